/*
 * Deletes a locally stored device after the user confirms, then reports back to the caller through
 * a Handler message with what = 38 and arg1 set to the list position. Deletion removes the
 * name-resolution entry, the device row, its channels, its view-channel links, any views left
 * empty, and its push messages. If the device is subscribed to push, the work runs on a background
 * thread behind a progress dialog, because it first logs in and cancels the push alarm on the
 * device. Otherwise the same local cleanup runs straight away in the click handler. The caller
 * provides the Activity, which is used for dialogs, strings and the push registration ID, and the
 * Handler that receives the result.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.dialog.MyAlertDialog;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.db.PushMessageManager;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;

public class LocalDeviceManager
{
    /**
     * In the subscribed path this handler is sent the result from the worker thread, not the
     * thread that showed the dialog.
     */
    private Handler mUIhHandler;
    private Activity mContext;

    public LocalDeviceManager(Activity context, Handler handler)
    {
        this.mContext = context;
        this.mUIhHandler = handler;
    }

    /**
     * position is never used to find the device; it is only echoed back in msg.arg1 so the caller
     * knows which row to remove.
     */
    public void deleteDevice(final Device device, final int position)
    {
        // With setCancelableEx(false) the user has to pick delete or cancel to leave the dialog.
        new MyAlertDialog(mContext, R.style.myDialogActivity)
                .setMessage(R.string.device_delete_push_cancel)
                .setTitles(R.string.common_msg_title).setCancelableEx(false)
                .setPositiveButton(R.string.common_title_del,
                        new MyAlertDialog.OnClickListener()
                        {
                            @Override
                            public void onClick(MyAlertDialog dialog, int id)
                            {
                                // The subscription check decides the path: a subscribed device
                                // needs a device-side push cancel first, which is done off the
                                // click thread.
                                boolean isSubscribed = PushManager.instance()
                                        .isDeviceSubscribed(device.getId());
                                if (isSubscribed)
                                {
                                    UIUtility
                                            .showProgressDialog(
                                                    mContext,
                                                    mContext.getString(R.string.common_msg_wait),
                                                    false);
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            LoginHandle login = LoginModule
                                                    .instance().getLoginHandle(
                                                            device);
                                            // With a handle of 0, push cancellation is skipped and
                                            // only the local cleanup below runs.
                                            if (login.handle != 0)
                                            {
                                                // The registration ID from PushHelper tells the
                                                // device which client subscription to stop.
                                                boolean isCancel = PushHelper
                                                        .instance()
                                                        .stopPushAlarm(
                                                                login.handle,
                                                                PushHelper
                                                                        .instance()
                                                                        .getRegisterID(
                                                                                mContext,
                                                                                false));
                                                // Whichever branch runs, the local delete below
                                                // still happens, so a failed cancel does not stop
                                                // the device being removed.
                                                if (isCancel)
                                                {// 退出登录，清理对应关系
                                                    LoginModule.instance()
                                                            .logOut(
                                                                    device.getId());
                                                }
                                                else
                                                {// 释放句柄
                                                    LoginManager
                                                            .instance()
                                                            .release(
                                                                    String.valueOf(device
                                                                            .getId()));
                                                }
                                            }
                                            // 完全删除device记录
                                            // 删除推送消息
                                            INameSolution.instance()
                                                    .deletePreLoginDevice(
                                                            String.valueOf(device
                                                                    .getId()));
                                            // The device row goes first, then its channels and
                                            // view-channel rows; delEmptyView runs after these so
                                            // that views emptied by those deletes are removed too.
                                            DeviceManager.instance()
                                                    .delDeviceById(device.getId());
                                            ChannelManager.instance()
                                                    .deleteChannelsByDid(device.getId());
                                            // 同步删除ViewChannel表数据
                                            ViewChannelManager.instance()
                                                    .deleteChannelByDeviceId(device.getId());

                                            // delete null views
                                            ViewManager.instance()
                                                    .delEmptyView();

                                            PushMessageManager.instance(
                                                    mContext)
                                                    .deleteMsgByDeviceId(device.getId());
                                            // Same message as the unsubscribed path, so the caller
                                            // handles both paths alike.
                                            Message msg = new Message();
                                            msg.what = 38;
                                            msg.arg1 = position;
                                            mUIhHandler.sendMessage(msg);
                                            // The progress dialog is hidden from the worker thread
                                            // right after the result message is posted.
                                            UIUtility.hideProgressDialog();
                                        }
                                    }).start();
                                }
                                else
                                {
                                    // Same cleanup as the worker path, but nothing is done with a
                                    // login handle, because the device has no push subscription to
                                    // cancel.
                                    INameSolution.instance()
                                            .deletePreLoginDevice(
                                                    String.valueOf(device.getId()));
                                    DeviceManager.instance().delDeviceById(
                                            device.getId());
                                    ChannelManager.instance()
                                            .deleteChannelsByDid(device.getId());
                                    // 同步删除ViewChannel表数据
                                    ViewChannelManager.instance()
                                            .deleteChannelByDeviceId(device.getId());

                                    // delete null views
                                    ViewManager.instance().delEmptyView();

                                    PushMessageManager.instance(mContext)
                                            .deleteMsgByDeviceId(device.getId());
                                    Message msg = new Message();
                                    msg.what = 38;
                                    msg.arg1 = position;
                                    mUIhHandler.sendMessage(msg);
                                    // Dismisses the confirmation only after the cleanup and the
                                    // result message are done.
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNegativeButton(R.string.common_cancel, new MyAlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(MyAlertDialog dialog, int id)
                    {
                        // Cancelling only closes the dialog; no data is touched and no message is
                        // sent.
                        dialog.dismiss();
                    }
                }).show();
    }
}
