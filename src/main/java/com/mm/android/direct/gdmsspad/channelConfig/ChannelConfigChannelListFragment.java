/*
 * Lists a device's normal channels and, when one is tapped, fetches that channel's encode
 * configuration before opening the channel config screen. The device id comes from the fragment
 * arguments. initDate looks up the device and loads its channels into mChannels, which the inner
 * adapter reads directly. Tapping a row stores the channel in mCurChannel and asks the
 * EncodeManager singleton for its encode config. The reply comes through onGetEncodeConfig, which
 * either shows an error toast or puts a ChannelConfigFragment into the right_fragment container,
 * passing the device id, channel number and name.
 */
package com.mm.android.direct.gdmsspad.channelConfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.encode.EncodeManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfigChannelListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EncodeManager.EncodeCallback {

    private ListView  mListView;
    private MyAdapter mAdapter;
    private Device    mLoginDevice;                             // 登录的设备对象
    /**
     * Channels shown by the list. It stays null until a device is loaded, and the adapter treats
     * null as an empty list.
     */
    private List<Channel> mChannels;
    /**
     * Channel last tapped. onGetEncodeConfig reads it again to fill the arguments of the next
     * screen.
     */
    private Channel          mCurChannel;

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        // Must run before initDate, because initDate calls notifyDataSetChanged on the adapter
        // that initViewElement creates.
        initViewElement(view);
        initDate();
        return view;
    }

    public void onResume() {
        // Registers this fragment for encode config replies each time it resumes.
        EncodeManager.instance().setCallback(this);
        super.onResume();
    }

    public void onDestroy() {
        // The callback is always cleared, whether or not a device was loaded in initDate.
        EncodeManager.instance().setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, for example after a child screen is popped off the back stack, this
        // takes back the callback and reloads the channels so the list shows current data.
        if (!hidden) {
            EncodeManager.instance().setCallback(this);
            if (mListView != null && mAdapter != null) {
                mChannels = ChannelManager.instance().getNormalChannelsByDid(mLoginDevice.getId());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViewElement(View view) {
        initTitle(view);
        mListView = (ListView) view.findViewById(R.id.common_list);
        View headerView = new View(getActivity());
        // The empty header takes list position 0, so each row's list position is one more than its
        // index in mChannels; onItemClick subtracts one to match.
        mListView.addHeaderView(headerView);
        mAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initTitle(View view) {
        CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
        title.setLeftVisibility(View.VISIBLE);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous back stack entry.
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().remove(ChannelConfigChannelListFragment.this);
            }
        });
        title.setRightVisibility(View.INVISIBLE);
        title.setTitleText(UIUtility.removeColon(getString(R.string.remote_chn_cfg)));
    }

    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to -1 when the argument is missing. If no device is found, mChannels stays
            // null and the list shows nothing.
            int deviceId = bundle.getInt("deviceId", -1);
            mLoginDevice = DeviceManager.instance().getDeviceByID(deviceId);
            if (mLoginDevice != null) {
                mChannels = ChannelManager.instance().getNormalChannelsByDid(mLoginDevice.getId());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This dialog stays up until onGetEncodeConfig hides it, which it does on every path.
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Undoes the header shift: tapping the first channel row gives position 1, which reads
        // mChannels index 0.
        mCurChannel = (Channel) mAdapter.getItem(position - 1);
        int mChannelNum = mCurChannel.getNum();
        EncodeManager.instance().getEncodeConfig(mLoginDevice, mChannelNum);
    }

    @Override
    public void onGetEncodeConfig(int result, CFG_ENCODE_INFO cfgEncodeInfo, EncodeCapabilities encodeCapabilitie, VideoStandar videoStandar) {
        // If the reply arrives while the fragment is not visible, only the dialog is dismissed and
        // no new screen is opened.
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }

        if (result != 0) {
            hindProgressDialog();
            // That one result code goes to ErrorHelper unchanged; any other nonzero code is shown
            // as the message for 20003.
            if (result == -2147483623) {
                showToast(ErrorHelper.getError(result, getActivity()));
            } else {
                showToast(ErrorHelper.getError(20003, getActivity()));
            }
            return;
        }
        hindProgressDialog();
        Fragment chennelConfigFragment = new ChannelConfigFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", mLoginDevice.getId());
        bundle.putInt("channelNum", mCurChannel.getNum());
        bundle.putString("channelName", mCurChannel.getName());
        chennelConfigFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment now in right_fragment is hidden, not removed, so popping the back stack
        // shows it again with its state kept.
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);
        fragmentTransaction.add(R.id.right_fragment, chennelConfigFragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state was already saved when the
        // reply arrives.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO cfgEncodeInfo, EncodeCapabilities encodeCapabilitie, VideoStandar videoStandar,
                                    ArrayList<String> chnTitle) {

    }

    @Override
    public void onSetEncodeConfig(int result) {

    }

    @Override
    public void onSetEncodeConfigEX(int result) {

    }

    /**
     * Reads the fragment's mChannels field on every call, so reassigning the list and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return mChannels == null ? 0 : mChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mChannels == null ? null : mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Builds a new row only when there is no recycled view to reuse.
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is hidden on every bind, because a recycled row keeps whatever state it had
            // before.
            holder.icon.setVisibility(View.GONE);
            // Uses the adapter position directly; the header offset is handled by ListView, not
            // here.
            holder.title.setText(mChannels.get(position).getName());
            return convertView;
        }

        /**
         * Keeps the row's two child views in its tag, so recycled rows skip findViewById.
         */
        class ViewHolder {

            TextView  title;
            ImageView icon;
        }

        private LayoutInflater mInflater;
    }

}
