/*
 * Lets the user pick weekdays for a schedule setting and hands the choice back to the fragment
 * that opened it. The caller passes itself to getInstance and puts "type" (plus "usefulDays" or
 * "index") in the arguments, which initData reads before the title bar and list are built.
 * Selected days live in mUsefulDays as day indices; the adapter draws each row's check state from
 * that list and stores it as an "on"/"off" tag on the check icon, which IconClick reads to decide
 * between selecting and deselecting. The result goes back either at once on a single pick or
 * through the save button, and the screen then pops itself off the back stack.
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
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public class WeekdayChooseFragment extends BaseFragment {
    /**
     * Row labels. In SINGLE mode row N is day N; in MORE and COPY row 0 is an extra "all days"
     * row, so row N stands for day N-1.
     */
    private String[] mDayStrings;
    /**
     * Selected day indices, never row positions. SINGLE and MORE replace this list with the one
     * from the arguments; COPY keeps the empty list created here and seeds it with the source day.
     */
    private ArrayList<Integer> mUsefulDays = new ArrayList<Integer>();
    /**
     * The fragment that receives the result. It is set only through getInstance, not through the
     * arguments, and is matched by its concrete class when results are delivered.
     */
    private Fragment mFragment;
    private ListView mList;
    private TreeViewAdapter mAdapter;

    public final static int MORE = 2; 
    public final static int SINGLE = 1; 
    public final static int COPY = 3; 
    /**
     * Chosen mode from the "type" argument, defaulting to SINGLE. It decides the label array,
     * whether row 0 means "all days" and whether the save button is shown.
     */
    private int mType;
    /**
     * Day being copied from in COPY mode; IconClick refuses to deselect it, so the selection can
     * never be empty.
     */
    private int mSrcIndex;

    public static WeekdayChooseFragment getInstance(Fragment fragment) {
        WeekdayChooseFragment frag = new WeekdayChooseFragment();
        frag.mFragment = fragment;
        return frag;
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mType must be known before the title bar is set up
        initData();

        getViewElement(view);

        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listtree, container, false);
        return view;
    }

    private void initData() {
        mType = getArguments().getInt("type", SINGLE);
        if(mType == SINGLE)
        {
            mDayStrings = getResources().getStringArray(R.array.week);
            mUsefulDays = getArguments().getIntegerArrayList("usefulDays");
        }
        else if(mType == MORE)
        {
            mDayStrings = getResources().getStringArray(R.array.week_all);
            mUsefulDays = getArguments().getIntegerArrayList("usefulDays");
        }
        else if(mType == COPY)
        {
            // COPY starts with only the source day selected. For example, index 2 gives
            // mUsefulDays [2], which the adapter shows as row 3 checked.
            mSrcIndex = getArguments().getInt("index", 0);
            mDayStrings = getResources().getStringArray(R.array.week_all);
            mUsefulDays.add(mSrcIndex);
        }
    }

    private void getViewElement(View view) {
        ImageView title_left = (ImageView) view
                .findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        TextView mCurTitle = (TextView) view.findViewById(R.id.title_center);
        mCurTitle.setText(R.string.common_title_date);
        // The save button is shown for MORE and COPY only, because SINGLE returns its result as
        // soon as a day is tapped.
        ImageView title_right = (ImageView)view.findViewById(R.id.title_right_image);
        title_right.setVisibility(View.VISIBLE);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        if(mType == SINGLE)
        {
            title_right.setVisibility(View.INVISIBLE);
        }
        
        title_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the whole day list to whichever of the three known parent types opened
                // this screen, then closes even if none of them matched.
                if(null != mFragment && mFragment instanceof DetectSettingFragment)
                {
                    ((DetectSettingFragment)mFragment).setOpenDayActivityByCopyResult(mUsefulDays);                    
                }                    
                if(null != mFragment && mFragment instanceof RecordPlanSettingFragment)
                {
                    ((RecordPlanSettingFragment)mFragment).setOpenDayActivityByCopyResult(mUsefulDays);
                }
                if(null != mFragment && mFragment instanceof FlashlightConfigFragment)
                {
                    ((FlashlightConfigFragment)mFragment).setOpenDayActivityByCopyResult(mUsefulDays);
                }
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
        });

        mList = (ListView) view.findViewById(android.R.id.list);

        // Tapping anywhere on a row is routed through that row's check icon, so IconClick sees the
        // same tag it would get from a direct tap on the icon.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ImageView icon = (ImageView) view.findViewById(R.id.device_arrow);
                IconClick(icon, position);
            }
        });
        mAdapter = new TreeViewAdapter(getActivity());
        mList.setAdapter(mAdapter);
    }

    private void exit() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Applies a tap on a row, using the icon's "on"/"off" tag set by getView as its current state.
     * In SINGLE mode, tapping a day that is already checked does nothing.
     */
    private void IconClick(ImageView v, int position) {        
        if(mType == SINGLE)
        {
            if (!v.getTag().equals("on")) {
                // Replaces rather than adds, so a single pick holds one day. Only
                // DetectSettingFragment and RecordPlanSettingFragment are told the position before
                // the screen closes.
                mUsefulDays.clear();
                mUsefulDays.add(position);
                mAdapter.notifyDataSetChanged();
                if(null != mFragment && mFragment instanceof DetectSettingFragment)
                {
                    ((DetectSettingFragment)mFragment).setOpenDayActivityResult(position);
                }
                else if(null != mFragment && mFragment instanceof RecordPlanSettingFragment)
                {
                    ((RecordPlanSettingFragment)mFragment).setOpenDayActivityResult(position);
                }
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }            
        }
        else
        {        
            // Row 0 toggles every day. It counts as "on" only when all seven days are selected, so
            // a partial selection switches it to all.
            if(position == 0)
            {
                if (v.getTag().equals("on")) {
                    // Deselecting all still keeps the source day in COPY mode, so the list is
                    // never empty there.
                    mUsefulDays.clear();
                    if(mType == COPY)
                    {
                        mUsefulDays.add(mSrcIndex);
                    }
                }
                else 
                {
                    // Adds only the missing days, which keeps the list free of duplicates. For
                    // example, [1,3] becomes [1,3,0,2,4,5,6]; its size reaches 7, so row 0 shows
                    // as checked.
                    for(int i = 0; i < 7; i++)
                    {
                        if(!mUsefulDays.contains(i))
                        {
                            mUsefulDays.add(i);
                        }
                    }
                }
            }
            else
            {
                if (v.getTag().equals("on")) {
                    if(mType == COPY)
                    {
                        //复制模式下必须有一个选上
                        if(mSrcIndex == (position - 1))
                        {
                            return ;
                        }
                        // The Integer cast makes this remove(Object), which drops the day value;
                        // without the cast, remove(int) would delete by list index instead.
                        mUsefulDays.remove((Integer)(position - 1));
                    }
                    else
                    {
                        mUsefulDays.remove((Integer)(position - 1));
                    }
                }
                else 
                {
                    // Maps row to day (row 4 means day 3) and adds it only if absent, so that row
                    // 0's size-7 test keeps working.
                    if(!mUsefulDays.contains(position - 1))
                    {
                        mUsefulDays.add(position - 1);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one row per label and shows it checked or unchecked from mUsefulDays; it reads the
     * fragment's fields directly and has no data of its own.
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TreeViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Empty list when the labels are not loaded yet.
            return mDayStrings == null ? 0 : mDayStrings.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.deviceIcon = (ImageView) convertView
                        .findViewById(R.id.device_icon);
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceIcon.setVisibility(View.GONE);
            holder.deviceName.setText(mDayStrings[position]);
            // Clears any foreground image so that the background resource set below is the only
            // thing showing the check state.
            holder.checkIcon.setImageDrawable(null);
            if(mType == SINGLE)
            {
                if (mUsefulDays.contains(position)) {
                    holder.checkIcon.setTag("on");
                    holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_h);
                } else {
                    holder.checkIcon.setTag("off");
                    holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_n);
                }
            }
            else
            {
                // Rows after the first are offset by one because row 0 is the "all days" row in
                // these modes.
                if(position != 0)
                {                    
                    if (mUsefulDays.contains(position - 1)) {
                        holder.checkIcon.setTag("on");
                        holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_h);
                    } else {
                        holder.checkIcon.setTag("off");
                        holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_n);
                    }
                }
                else 
                {
                    // Size 7 stands for all days, because the add paths in IconClick never store a
                    // day twice.
                    if(mUsefulDays.size() == 7)
                    {
                        holder.checkIcon.setTag("on");
                        holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_h);
                    }
                    else
                    {
                        holder.checkIcon.setTag("off");
                        holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_check_n);
                    }
                }
            }
            // The listener is set again on every bind so a recycled row acts on its current
            // position, not the one it was first built for.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    IconClick((ImageView)v, position);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            ImageView checkIcon;
            ImageView deviceIcon;
        }
    }

}
