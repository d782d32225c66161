/*
 * Lets the user pick device channels from a list of names and reports the pick to the config
 * fragment that opened it. mType selects the mode. CHANNEL_NUM picks exactly one channel, reports
 * it as a position and closes on the first tap. Any other type toggles checks freely and reports
 * an array of channel indexes only when the save button is pressed. mChosedChannelNum holds the
 * current picks and is read by the adapter to draw check marks, while row clicks and icon clicks
 * both go through IconClick, which changes the picks and then either closes or refreshes the list.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChannelChooseFragment extends BaseFragment {

    private int mType;

    private String[] mChannelNames;

    /**
     * Used as a set of chosen channel indexes; each key maps to itself, so only the keys matter.
     */
    private Map<Integer, Integer> mChosedChannelNum = new HashMap<Integer, Integer>();

    /**
     * The value of the "type" argument that switches to single-channel mode, which also hides the
     * save button.
     */
    public static final int CHANNEL_NUM = 100;

    private ListView mList;

    private TreeViewAdapter mAdapter;

    private Fragment mFragment;

    /**
     * The caller is held only in this field and is the target of every result; the arguments must
     * be set separately.
     */
    public static ChannelChooseFragment getInstance(Fragment fragment) {
        ChannelChooseFragment frg = new ChannelChooseFragment();
        frg.mFragment = fragment;
        return frg;
    }

    public void handleMessege(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initData();
        getViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listtree, container, false);
        return view;
    }

    /**
     * Leaves without reporting anything, so changes made in multi-select mode are dropped.
     */
    private void exit() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    private void initData() {
        // The expected arguments are "type", "channelNames", "usefulChannel" and, read when
        // reporting, "requestCode"; usefulChannel must be present or the loop below throws
        // NullPointerException.
        mType = getArguments().getInt("type", 0);
        mChannelNames = getArguments().getStringArray("channelNames");
        int[] useful = getArguments().getIntArray("usefulChannel");
        for (int i = 0; i < useful.length; i++) {
            // Pre-checks the channels already in use, so for [0, 3] the map becomes {0=0, 3=3}.
            mChosedChannelNum.put(useful[i], useful[i]);
        }
    }

    /**
     * 功能描述：设置标题栏信息及通道列表
     */
    private void getViewElement(View view) {

        ImageView title_left = (ImageView) view.findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.remote_chn_chose);

        ImageView titleRight = (ImageView) view.findViewById(R.id.title_right_image);

        // In single-channel mode a tap already reports and closes, so no save button is offered.
        if (mType == CHANNEL_NUM) {
            titleRight.setVisibility(View.INVISIBLE);
        } else {
            titleRight.setVisibility(View.VISIBLE);
            titleRight.setBackgroundResource(R.drawable.title_save_btn);
            titleRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] chosedChannels;
                    // Copies the chosen keys into an int array sized to the map, in the map's
                    // iteration order rather than the order of taps.
                    int len = mChosedChannelNum.size();
                    chosedChannels = new int[len];
                    Set<Map.Entry<Integer, Integer>> set = mChosedChannelNum.entrySet();
                    Iterator<Map.Entry<Integer, Integer>> it = set.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        Map.Entry<Integer, Integer> entry = it.next();
                        chosedChannels[i] = entry.getKey();
                        i++;
                    }
                    // Six caller types receive the multi-select result, each with the request code
                    // argument and -1 as the position; any other caller gets nothing, and the
                    // screen closes either way.
                    if (mFragment != null && mFragment instanceof MotionDetectConfigFragment) {
                        ((MotionDetectConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }else if (mFragment != null && mFragment instanceof BlindDetectConfigFragment) {
                        ((BlindDetectConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }else if (mFragment != null && mFragment instanceof AlarmIpcOutsideFragment){
                        ((AlarmIpcOutsideFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }else if(mFragment != null && mFragment instanceof AlarmIpcOutlineFragment){
                        ((AlarmIpcOutlineFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }else if(mFragment != null && mFragment instanceof AlarmNetFragment){
                        ((AlarmNetFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }else if(mFragment != null && mFragment instanceof AlarmMotionFragment){
                        ((AlarmMotionFragment) mFragment).setChoseChannelResult(getArguments().getInt(
                            "requestCode"), chosedChannels, -1);
                    }
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();

                }
            });

        }

        // Tapping anywhere on a row acts like tapping its check icon, which carries the row's
        // current on/off tag.
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageView icon = (ImageView) view.findViewById(R.id.device_arrow);
                IconClick(icon, position);
            }

        });
        // Created after the listeners are set; it reads mChannelNames and mChosedChannelNum
        // directly.
        mAdapter = new TreeViewAdapter(getActivity());
        mList.setAdapter(mAdapter);
    }

    /**
     * Decides from the icon's tag, which reflects the picks at the row's last bind, rather than
     * from the map itself.
     */
    private void IconClick(ImageView view, int position) {
        if (view.getTag().equals("on")) {
            // A checked channel cannot be unpicked in single-channel mode, so the tap is ignored
            // and the screen stays open.
            if (mType == CHANNEL_NUM) {
                return;
            }
            mChosedChannelNum.remove(position);

        } else {
            if (mType == CHANNEL_NUM) {
                // Clearing first keeps at most one pick, so tapping channel 2 while 0 is picked
                // leaves {2=2}.
                mChosedChannelNum.clear();
                mChosedChannelNum.put(position, position);
            } else {
                mChosedChannelNum.put(position, position);

            }
        }

        // Single-channel mode reports at once and closes, while the other modes only redraw to
        // show the new check state.
        if (mType == CHANNEL_NUM) {

            // Eight caller types are handled here, adding RecordPlanConfigFragment and
            // ChannelConfigFragment to the six served by save; the array is null and the tapped
            // position carries the result.
            if (mFragment != null && mFragment instanceof MotionDetectConfigFragment) {
                ((MotionDetectConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if (mFragment != null && mFragment instanceof BlindDetectConfigFragment) {
                ((BlindDetectConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if (mFragment != null && mFragment instanceof RecordPlanConfigFragment) {
                ((RecordPlanConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if (mFragment != null && mFragment instanceof AlarmIpcOutsideFragment){
                ((AlarmIpcOutsideFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if(mFragment != null && mFragment instanceof AlarmIpcOutlineFragment){
                ((AlarmIpcOutlineFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if(mFragment != null && mFragment instanceof AlarmNetFragment){
                ((AlarmNetFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }else if(mFragment != null && mFragment instanceof AlarmMotionFragment){
                ((AlarmMotionFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }
            else if (mFragment != null && mFragment instanceof ChannelConfigFragment){
                ((ChannelConfigFragment) mFragment).setChoseChannelResult(getArguments().getInt("requestCode"),
                    null, position);
            }
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * As an inner class it reads the outer fragment's channel names and picks, and its items and
     * ids are simply positions.
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TreeViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // No names gives an empty list rather than an error.
            return mChannelNames == null ? 0 : mChannelNames.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.deviceIcon.setVisibility(View.GONE);
            holder.deviceName.setText(mChannelNames[position]);
            // Clears any foreground image, because check state is shown through the background
            // alone.
            holder.checkIcon.setImageDrawable(null);
            // IconClick reads the tag written here, so each bind must set it to match the map.
            if (mChosedChannelNum.containsKey(position)) {
                holder.checkIcon.setTag("on");
                holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_h);
            } else {
                holder.checkIcon.setTag("off");
                holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_n);
            }
            // Reset on every bind so that a recycled row reports its current position, not the one
            // it was first inflated for.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IconClick((ImageView) v, position);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView checkIcon;

            TextView deviceName;

            ImageView deviceIcon;

        }
    }
}
