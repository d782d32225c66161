/*
 * Reports whether the device has a usable network by asking the platform connectivity service for
 * the mobile and Wi-Fi link states. Mobile is checked first, and a link that is still connecting
 * already counts as available.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtility {
    /** 检查网络是否可用 */
    public static boolean checkNetworkInfo(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        // The mobile entry can be null on devices without a mobile network type, in which case
        // mobile stays null and only Wi-Fi decides.
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // mobile
        }
        
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi
        if (mobile != null && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
            return true;
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return true;
        }else{
            return false;
        }
    }
}
