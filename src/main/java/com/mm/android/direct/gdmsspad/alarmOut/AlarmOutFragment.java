/*
 * Shows a device's alarm output channels as a list of switch rows and sends on/off changes to the
 * device through AlarmOutModule. initDate copies the channels from the arguments into mAlarmItems,
 * which drives the display, and builds mAlarmControls, a parallel array of index and state that
 * serves as the outgoing request; both keep the same order. Tapping a switch flips one entry of
 * mAlarmControls and sends the whole array, and onControlListener then handles the result. On
 * success it calls refresh, which stores the returned states through AlarmChannelManager and
 * reloads mAlarmItems from it. Long-pressing a row opens DialogActivity to rename the channel, and
 * a rename event also ends in refresh.
 */
package com.mm.android.direct.gdmsspad.alarmOut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.emptyLayout.CommonEmptyLayout;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.alarmout.IOControlTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutFragment extends BaseFragment implements View.OnClickListener, IOControlTask.IOControlListener,
        AdapterView.OnItemLongClickListener {
    /**
     * THEME_NORMAL shows the title and the list. THEME_DIALOG hides the title and draws the list
     * on a popup background. THEME_NORMAL_NULL is set internally when there are no channels and
     * shows the empty layout.
     */
    public static final int THEME_NORMAL = 1;
    public static final int THEME_DIALOG = 2;
    public static final int THEME_NORMAL_NULL = 3;
    private int mTheme;

    /**
     * 标题
     */
    private CommonTitle mTitle;
    private Device mLoginDevice;
    private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();

    private ALARM_CONTROL[] mAlarmControls;

    private ListView mListView;
    private MyAdapter mAdapter;

    /**
     * A rename event calls refresh with the current mAlarmControls, so states stay as they are
     * while mAlarmItems is reloaded from AlarmChannelManager with the stored names.
     */
    @Override
    public void handleMessege(Message aMsg) {

        switch (aMsg.what) {
            case AppDefine.EventId.EVENT_MODIFY_ALARMOUT_NAME:
                refresh(this.mAlarmControls);
                break;
            default:
                break;
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in onCreateView instead, which is overridden below.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        // initDate must run before initViewElement, because it sets mTheme, including the switch
        // to THEME_NORMAL_NULL, and that choice picks the list or the empty layout.
        initDate();
        initViewElement(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // After this, MyAdapter.getCount returns 0, and onControlListener skips its rollback
        // because both fields are null.
        mAlarmControls = null;

        if (mAlarmItems != null) {
            mAlarmItems.clear();
        }
        mAlarmItems = null;
        super.onDestroy();
    }

    private void initDate() {
        Bundle bundle = getArguments();
        // Without arguments mTheme stays 0, which matches no theme constant, so initViewElement
        // builds the plain list with the initial empty mAlarmItems.
        if (bundle != null) {

            mTheme = bundle.getInt("titleTheme", THEME_NORMAL);
            int deviceId = bundle.getInt("deviceId", -1);
            mLoginDevice = DeviceManager.instance().getDeviceByID(deviceId);
            // If no device matches the id, the channels are not read, so mAlarmItems stays empty
            // and mAlarmControls stays null.
            if (mLoginDevice != null) {
                List<AlarmChannel> channels = (List<AlarmChannel>) bundle.getSerializable("alarmChannels");
                // The channels are copied into a new list, so clearing mAlarmItems later does not
                // touch the list held in the arguments.
                mAlarmItems = channels == null ? null : new ArrayList<AlarmChannel>(channels);
                if (mAlarmItems == null || mAlarmItems.size() == 0) {
                    mTheme = THEME_NORMAL_NULL;
                } else {
                    // Entry i of mAlarmControls mirrors entry i of mAlarmItems. For example, a
                    // channel with num 3 and state 1 becomes index 3, state 1, and the switch in
                    // row i later toggles entry i.
                    mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
                    for (int i = 0; i < mAlarmItems.size(); i++) {
                        ALARM_CONTROL alarmControl = new ALARM_CONTROL();
                        alarmControl.index = (short) mAlarmItems.get(i).getNum();
                        alarmControl.state = (short) mAlarmItems.get(i).getState();
                        mAlarmControls[i] = alarmControl;
                    }
                }

            }

        }
    }

    private void initViewElement(View view) {
        initTitle(view);
        if (this.mTheme == THEME_NORMAL_NULL) {
            initEmptyView(view);
        } else {
            initAlarmList(view);
        }
        // The dialog theme is applied last because it changes mListView, which is assigned only
        // once initEmptyView or initAlarmList has run.
        if (mTheme == THEME_DIALOG) {
            mTitle.setVisibility(View.GONE);
            mListView.setBackgroundResource(R.drawable.common_body_pop_bg);
            mListView.setHeaderDividersEnabled(false);
            ((View) mListView.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (mTheme == THEME_NORMAL_NULL) {
            mTitle.setTheme(THEME_NORMAL);
        }

    }

    private void initTitle(View view) {
        mTitle = (CommonTitle) view.findViewById(R.id.common_title);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View aView) {
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().remove(AlarmOutFragment.this);
            }

        });
        mTitle.setRightVisibility(View.INVISIBLE);
        mTitle.setTitleText(getString(R.string.dev_fun_alarmout));
    }

    private void initEmptyView(View view) {
        mListView = (ListView) view.findViewById(R.id.common_list);
        CommonEmptyLayout emptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_layout);
        mListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void initAlarmList(View view) {
        mListView = (ListView) view.findViewById(R.id.common_list);
        // An empty View is added as a header, which shifts list positions by one.
        View header = new View(getActivity());
        mListView.addHeaderView(header);
        mListView.setHeaderDividersEnabled(true);
        mAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(this);
        mAdapter.notifyDataSetInvalidated();
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAlarmItems == null ? 0 : mAlarmItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlarmItems == null ? null : mAlarmItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.device_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Dialog rows get a transparent background and the common_list_text30_white text color
            // so they sit on the popup background.
            if (mTheme == THEME_DIALOG) {
                convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.title.setTextColor(getResources().getColor(R.color.common_list_text30_white));
            }
            holder.icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The check image is resized to 52 by 28 dp, converted to pixels by UIUtility.dip2px,
            // and shown with the switch drawable. Its selected state is on when the channel state
            // is 1.
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.checkBox
                    .getLayoutParams();
            params.width = UIUtility.dip2px(getActivity(), 52);
            params.height = UIUtility.dip2px(getActivity(), 28);
            holder.checkBox.setImageResource(R.drawable.common_body_switch);
            holder.title.setText(mAlarmItems.get(position).getName());
            if (mAlarmItems.get(position).getState() == 1) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }

            // The switch image is not flipped here. Only mAlarmControls[position] changes, 0 to 1
            // or 1 to 0 with other values left as they are, and the whole array is sent, so the
            // row shows the new state only after refresh reloads mAlarmItems.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View aView) {

                    switch (mAlarmControls[position].state) {
                        case 0:
                            mAlarmControls[position].state = 1;
                            break;
                        case 1:
                            mAlarmControls[position].state = 0;
                            break;
                        default:
                            break;
                    }

                    AlarmOutModule.instance().ioControl(mLoginDevice, mAlarmControls, AlarmOutFragment.this);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView icon, checkBox;
            TextView title;
        }
    }

    @Override
    public void onClick(View aView) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        // The dialog theme disables renaming. Returning false in every case leaves the event
        // unconsumed.
        if (mTheme == THEME_DIALOG) {
            return false;
        }
        // the list has one header view before the items
        int nPosition = aPosition - 1;
        AlarmChannel alarmChannel = (AlarmChannel) mAdapter.getItem(nPosition);
        Intent intent = new Intent();
        intent.putExtra("type", DialogActivity.TYPE_ALARMOUT_NAME);
        intent.putExtra("deviceId", mLoginDevice.getId());
        intent.putExtra("channelId", alarmChannel.getNum());
        intent.putExtra("alarmoutName", alarmChannel.getName());
        intent.setClass(getActivity(), DialogActivity.class);
        // startActivityForResult is called on the parent fragment, so the result with request code
        // 108 is delivered there and not to this fragment.
        this.getParentFragment().startActivityForResult(intent, 108);
        return false;
    }

    @Override
    public void onControlListener(int aResult, ALARM_CONTROL[] aAlarmCtrols) {
        // A late callback after the fragment is gone or hidden is dropped. On a non-zero result
        // nothing refreshes, and mAlarmControls is set back to the shown states.
        if (aResult != 0 && mAlarmControls != null && mAlarmItems != null) {
            for (int i = 0; i < mAlarmControls.length && i < mAlarmItems.size(); i++) {
                mAlarmControls[i].state = (short) mAlarmItems.get(i).getState();
            }
        }
        if (getActivity() == null || !isVisible()) {
            return;
        }
        if (aResult == 0) {
            refresh(aAlarmCtrols);
        }


    }

    /**
     * Turns each returned control into an AlarmChannel with only num and state set and writes them
     * for this device through AlarmChannelManager. It then adopts the returned array as
     * mAlarmControls and reloads mAlarmItems from the manager, so names and states match what was
     * stored.
     */
    private void refresh(ALARM_CONTROL[] aAlarmCtrols) {
        List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
        for (int i = 0; i < aAlarmCtrols.length; i++) {
            AlarmChannel channel = new AlarmChannel();
            channel.setNum(aAlarmCtrols[i].index);
            channel.setState(aAlarmCtrols[i].state);
            alarmChannels.add(channel);
        }
        AlarmChannelManager.instance().updateAlarmChannlsByDev(mLoginDevice.getId(), alarmChannels, getString(R
                .string
                .remote_alarm_out));
        mAlarmControls = aAlarmCtrols;
        mAlarmItems.clear();
        mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mLoginDevice.getId());
        mAdapter.notifyDataSetInvalidated();
    }

}
