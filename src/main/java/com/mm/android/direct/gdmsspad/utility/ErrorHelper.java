/*
 * Turns numeric error codes into user-facing messages taken from the app's string resources.
 * getError handles the app-defined codes declared here plus a fixed set of negative codes, and
 * falls back to the connect-failed message for anything it does not match. getTalkError maps small
 * talk result codes onto the preview talk messages. Both read the text through the passed Context.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;

public class ErrorHelper {
    /**
     * Base of the app-defined codes. The constants below count up from it and, being positive,
     * never clash with the negative codes matched in getError.
     */
    public final static int BASE_CUSTOM_ERROR =20000;
    
    public final static int UNKNOW_ERROR =20001;
    public final static int NOT_SUPPORT_DEVICE_ERROR=20002;
    public final static int GET_CONFIG_ERROR=20003;
    public final static int SET_CONFIG_ERROR=20004;
    
    public final static int NO_ALARMOUT_CHANNEL = 20005;
    
    public static String getError(int errorcode, Context mContext) {

        // A null Context yields an empty string rather than an exception, since no resource can be
        // looked up without it.
        String ret = "";
        if (mContext == null) {
            return ret;
        }
        // -1 means "no specific message" and is turned into the connect-failed text after the
        // switch.
        int resId = -1;
        switch (errorcode) {
            case SET_CONFIG_ERROR:
                resId = R.string.common_msg_save_cfg_failed;
                break;
            case GET_CONFIG_ERROR:
                resId = R.string.common_msg_get_cfg_failed;
                break;
            case NOT_SUPPORT_DEVICE_ERROR:
                resId = R.string.common_msg_dev_not_supported;
                break;
            case UNKNOW_ERROR:
                resId = R.string.common_msg_unknow_error;
                break;
            case NO_ALARMOUT_CHANNEL:
                resId = R.string.remote_no_alarm_out;
                break;
            // These three codes share one message.
            case -2147483548:
            case -2147483547:
            case -2147483531: {
                resId = R.string.common_msg_pwd_modify_login_error;
                break;
            }
            case -2147483546:
                resId = R.string.login_timeout;
                break;
            case -2147483545:
                resId = R.string.login_user_logined;
                break;
            case -2147483544:
                resId = R.string.login_user_locked;
                break;
            case -2147483543:
                resId = R.string.login_user_in_black_list;
                break;
            case -2147483542:
                resId = R.string.login_system_busy;
                break;
            case -2147483540:
                resId = R.string.common_connect_failed;
                break;
            // This code and the one above it both map to the login timeout text.
            case -2147483541:
                resId = R.string.login_timeout;
                break;

            case -2147483538:
                resId = R.string.login_out_of_max_con;
                break;
            case -2147483269:
                resId = R.string.common_msg_no_permission;
                break;

            case -2147483623:
                resId = R.string.common_msg_no_permission;
                break;

            case -2147483624:
                resId = R.string.pb_no_record;
                break;

            // Unmatched codes are logged twice, in full and with only their low 16 bits kept. For
            // example, 0x10005 logs 65541 and then 5.
            default: {
                resId = -1;
                LogHelper.d("errorcode", "" + errorcode, null);
                LogHelper.d("errorcode", "" + (errorcode & 0xffff), null);

            }
        }
        // An unknown code still yields text rather than an empty string, e.g. 12345 returns the
        // common_connect_failed message.
        if (resId == -1) {
            ret = mContext.getString(R.string.common_connect_failed);
        } else {
            ret = mContext.getString(resId);
        }
        return ret;
    }

    /**
     * Codes 1 and 4 and any unlisted value give the generic talk-failed text; only 2 and 3 have
     * their own messages. mContext must be non-null, because nothing checks it before getString.
     */
    public static String getTalkError(int errorCode, Context mContext) {

        int resId = -1;
        switch (errorCode) {

            case 1:
                resId = R.string.preview_talk_failed;
                break;
            case 2:
                resId = R.string.preview_talk_not_supportd;
                break;
            case 4:
                resId = R.string.preview_talk_failed;
                break;
            case 3:
                resId = R.string.preview_talk_format_not_support;
                break;
            default:
                resId = R.string.preview_talk_failed;
                break;
        }
        return mContext.getString(resId);
    }

}
