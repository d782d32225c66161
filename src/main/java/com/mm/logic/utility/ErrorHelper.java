/*
 * Turns a numeric error code into a localized message from the app's string resources. Two groups
 * of codes are recognised: fixed hexadecimal values, and the app-defined constants built on
 * BASE_CUSTOM_ERROR. Any other code is logged and falls back to the connection-failed message, so
 * a non-empty context always yields some text.
 */
package com.mm.logic.utility;

import android.content.Context;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.R;

public class ErrorHelper {

	/**
	 * Custom codes sit just above 20000 (UNKNOW_ERROR is 20001, NO_ALARMOUT_CHANNEL is 20005).
	 * They cannot collide with the hexadecimal cases, because those literals have the high bit set
	 * and are negative as Java ints.
	 */
	public static final int BASE_CUSTOM_ERROR = 20000;
	public static final int UNKNOW_ERROR = BASE_CUSTOM_ERROR + 1;
	public static final int NOT_SUPPORT_DEVICE_ERROR = BASE_CUSTOM_ERROR + 2;
	public static final int GET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 3;
	public static final int SET_CONFIG_ERROR = BASE_CUSTOM_ERROR + 4;
	public static final int NO_ALARMOUT_CHANNEL = BASE_CUSTOM_ERROR + 5; /*获取外部告警失败，因为没有外部告警*/

	public static String getError(int errorcode, Context context) {
		String ret = "";
		// Without a context no resource can be loaded, so the empty string is returned instead.
		if (context == null) {
			return ret;
		}
		int strId = R.string.login_timeout;
		switch (errorcode) {
		case 0x80000018:
			strId = R.string.pb_no_record;
			break;
		case 0x80000019:
			strId = R.string.common_msg_no_permission;
			break;
		case 0x80000064:
		case 0x80000065:
		case 0x80000075:
		    strId = R.string.common_msg_pwd_modify_login_error;
			break;
		case 0x80000066:
		case 0x8000006B:
		    strId = R.string.login_timeout;
			break;
		case 0x80000067:
			strId = R.string.login_user_logined;
			break;
		case 0x80000068:
			strId = R.string.login_user_locked;
			break;
		case 0x80000069:
			strId = R.string.login_user_in_black_list;
			break;
		case 0x8000006A:
			strId = R.string.login_system_busy;
			break;
		case 0x8000006C:
			strId = R.string.common_connect_failed;
			break;
		case 0x8000006E:
			strId = R.string.login_out_of_max_con;
			break;
		case 0x8000017B:
			strId = R.string.common_msg_no_permission;
			break;

		case UNKNOW_ERROR:
			strId = R.string.common_msg_unknow_error;
			break;
		case NOT_SUPPORT_DEVICE_ERROR:
			strId = R.string.common_msg_dev_not_supported;
			break;
		case GET_CONFIG_ERROR:
			strId = R.string.common_msg_get_cfg_failed;
			break;
		case SET_CONFIG_ERROR:
			strId = R.string.common_msg_save_cfg_failed;
			break;
		case NO_ALARMOUT_CHANNEL:
			strId = R.string.remote_no_alarm_out;
			break;
		// -1 marks an unrecognised code so that the fallback message is chosen after the switch.
		default:
			strId = -1;
			LogHelper.d("errorcode", "" + errorcode, null);
			// Logs only the low 16 bits as well. For example, 0x8000006D is logged as 109 (0x6D).
			LogHelper.d("errorcode", "" + (errorcode & 0x0000FFFF), null);
			break;
		}
        if (strId == -1)
        	ret = context.getString(R.string.common_connect_failed);
        else ret = context.getString(strId);
		return ret;
	}
}
