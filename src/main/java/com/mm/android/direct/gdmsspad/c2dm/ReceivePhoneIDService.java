/*
 * Logs the Firebase registration token under tag "info" on each refresh; nothing here stores or
 * sends it.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ReceivePhoneIDService extends FirebaseInstanceIdService {
    @SuppressLint("WrongThread")
    @Override
    public void onTokenRefresh() {
        String s = FirebaseInstanceId.getInstance().getToken();
        Log.i("info","registrationId="+s);

    }
}
