/*
 * Shows a popup-sized list of every device that DeviceModule returns and lets the user pick one to
 * talk to. The caller passes the id of the device already in talk in the TALK_ID extra, defaulting
 * to -1. That row shows a talk icon, and tapping it only shows a toast. Tapping any other row
 * returns that row's id in TALK_ID with RESULT_OK and finishes the activity. onCreate must run
 * InitData before InitUI, because the adapter and its getCount read mDeviceList, which InitData
 * fills.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.buss.device.DeviceModule;
import com.mm.controller.title.CommonTitle;
import com.mm.db.Device;

import java.util.List;

public class DeviceTalkActivity extends Activity {

    private MyAdapter mAdapter;
    private List<Device> mDeviceList;

    /**
     * Read once from the launch Intent. It is -1 when the extra is absent, which matches no row
     * unless some device's id is -1.
     */
    private int mTalkDeviceId;
    /**
     * One Toast is reused for every message, so repeated taps replace the text instead of queuing
     * new toasts.
     */
    private Toast mToast;

    /**
     * Posts to the UI thread so it can be called from any thread, and does nothing once the
     * activity is finishing. The Toast is built with LENGTH_LONG on first use, but its duration is
     * reset to LENGTH_SHORT before each show, so every message displays short.
     */
    private void showToast(final int resId) {
        if (!this.isFinishing()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == mToast) {
                        mToast = Toast.makeText(DeviceTalkActivity.this, resId, Toast.LENGTH_LONG);
                    }
                    mToast.setText(resId);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livepreview_talk_list_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Sizes the window from dimension resources so the activity appears as a fixed popup. The
        // edited params only take effect after setAttributes below.
        params.height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);

        getWindow().setAttributes(params);

        InitData();
        InitUI();
    }

    private void InitUI() {
        initTitle();

        mAdapter = new MyAdapter(this, R.layout.device_item, mDeviceList);

        ListView listView = (ListView) findViewById(R.id.talk_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mDeviceList directly. This lines up with the rows because the
                // adapter's getCount returns that same list's size.
                int deviceId = mDeviceList.get(position).getId();
                // Choosing the device already in talk keeps the list open with a toast. Any other
                // choice ends the activity with that id as the result.
                if (deviceId == mTalkDeviceId) {
                    showToast(R.string.preview_talk_already_opend);
                } else {
                    intent.putExtra(AppDefine.IntentDefine.IntentKey.TALK_ID, deviceId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initTitle() {
        CommonTitle mTitle = (CommonTitle) findViewById(R.id.title_layout);
        mTitle.setTheme(3);

        // Hides the left, right and extra right controls, so the title bar shows only its text.
        mTitle.setLeftVisibility(View.INVISIBLE);
        mTitle.setRightVisibility(View.INVISIBLE);
        mTitle.setRightExVisibility(View.INVISIBLE);
        mTitle.setTitleText(getString(R.string.preview_talk));
    }

    private void InitData() {
        mTalkDeviceId = this.getIntent().getIntExtra(AppDefine.IntentDefine.IntentKey.TALK_ID, -1);
        // mDeviceList is null on the first call from onCreate, so clear only runs on a later call.
        // It empties the old list object before the field is replaced.
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
        mDeviceList = DeviceModule.instance().getAllDevice(0, this);
    }

    /**
     * Declared over Object and given a raw List. getCount and getView read the outer mDeviceList
     * rather than the adapter's own item storage.
     */
    private class MyAdapter extends ArrayAdapter<Object> {

        class ViewHolder {
            ImageView deviceIcon;
            TextView deviceName;
            ImageView talkIcon;
        }

        private LayoutInflater mInflater;
        private int mResouce;

        public MyAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent drops the layout parameters of the row's root
                // element. The holder is stored as the tag so recycled rows skip the findViewById
                // calls.
                convertView = mInflater.inflate(mResouce, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.talkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int deviceId = mDeviceList.get(position).getId();
            String name = mDeviceList.get(position).getDeviceName();

            holder.deviceName.setText(name);
            holder.deviceIcon.setBackgroundResource(R.drawable.devicemanager_device);
            // Reset to GONE on every bind because rows are recycled. Without this, a reused row
            // that last showed the talking device would keep its talk icon.
            holder.talkIcon.setVisibility(View.GONE);
            if (mTalkDeviceId == deviceId) {
                holder.talkIcon.setImageResource(R.drawable.livepreview_body_talk);
                holder.talkIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Only calls through to super; nothing is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
