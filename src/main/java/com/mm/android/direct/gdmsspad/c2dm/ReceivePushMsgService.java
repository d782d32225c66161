/*
 * Passes the "msg" string from Firebase data messages, unchanged, to CCTVDataCenter and then to
 * DoorDataCenter.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.db.DBHelper;

import java.util.Map;

public class ReceivePushMsgService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("info","onMessageReceived");
        if (remoteMessage == null)
            return;
        // Only messages with a null or empty collapse key are read, and messages carrying one are
        // ignored.
        String from = remoteMessage.getCollapseKey();
        if (from == null || "".equals(from)) {
            Map payload = remoteMessage.getData();
            String msgContent = (String)payload.get("msg");
            if (msgContent == null || "".equals(msgContent)) {
                return;
            }
            try {
                // An exception from the CCTV center skips the door center for that message. The
                // database helper is closed afterwards in every case.
                CCTVDataCenter.instance().handleMessage(this.getApplicationContext(), msgContent);
                DoorDataCenter.instance().handleMessage(this.getApplicationContext(), msgContent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.instance().close();
            }
        }
    }

}
