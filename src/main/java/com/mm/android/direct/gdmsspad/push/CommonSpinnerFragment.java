/*
 * Shows the spinner items of the adapter given at creation and lets the user pick one or several.
 * The arguments supply the title, the selection mode, the event id and optional back behaviour. In
 * single-select mode, a tap checks only that row, may close the fragment, and sends the chosen
 * index to the activity under the event id. In multi-select mode, taps toggle rows and collect
 * their indexes, which the title's back button sends as "indexList". The adapter's state is saved
 * with the instance state and rebuilt from it in onCreate.
 */
package com.mm.android.direct.gdmsspad.push;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;

import java.util.ArrayList;

public class CommonSpinnerFragment extends BaseFragment implements BaseFragment.onKeyDownLister {
    public static final String TITLE = "title";
    public static final String MUTSELECT = "isMutSelect";    
    public static final String POSITION = "position";
    public static final String EVENTID = "eventId";
    private ListView mListView;
    private String mTitle;
    private SpinnerAdapter mAdapter;
    private boolean mIsMutSelect;
    /**
     * Read from "isKeyBack", default true. When false, onBackPressed returns false and does not
     * close the fragment.
     */
    private boolean mKeyBack;
    /**
     * Read from "isBack", default true. When false, a single-select tap keeps the fragment open
     * and only refreshes the rows.
     */
    private boolean mIsBack;
    private int mEnventId;
    /**
     * Indexes of checked rows in multi-select mode. The list starts from the adapter's selected
     * list and is changed by each toggle.
     */
    private ArrayList<Integer> mSelectIndexes;
    public static CommonSpinnerFragment instance = null; 
    
    /**
     * mAdapter must be set here, or restored in onCreate, before the view is built, because
     * initDate reads it at once.
     */
    public static CommonSpinnerFragment createInstance(SpinnerAdapter adapter) {
        CommonSpinnerFragment f = new CommonSpinnerFragment();
        f.mAdapter = adapter;
        return f;
    }
    
    /**
     * Fills the argument keys that initDate reads. isBack and isKeyBack are not set, so they take
     * their default of true.
     */
    public static Bundle getBundleByParams(String title, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MUTSELECT, isMutSelect);
        bundle.putInt(EVENTID, eventId);
        bundle.putString(CommonSpinnerFragment.TITLE, title);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mAdapter = new SpinnerAdapter(savedInstanceState,getActivity());
        }
        instance = this;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built in onCreateView instead, which this class overrides directly.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        initDate();
        initViewElement(view);
        setOnBackKeyLister(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(instance != null) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (instance == null) {
            instance = this;
        }
        hindSoftKeyboard();
    }

    private void initDate() {
        // getArguments must not be null. Missing keys read as null, false or 0, except isBack and
        // isKeyBack, which default to true.
        mSelectIndexes = mAdapter.getSeletedList();
        mTitle = getArguments().getString(TITLE);
        mIsMutSelect = getArguments().getBoolean(MUTSELECT);
        mEnventId = getArguments().getInt(EVENTID);
        mIsBack = getArguments().getBoolean("isBack",true);
        mKeyBack = getArguments().getBoolean("isKeyBack",true);
    }
    
    private void initViewElement(View view) {
        mListView = (ListView)view.findViewById(R.id.common_list);
		View headerView = new View(getActivity());
		mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                if (mIsMutSelect) {
                    SpinnerItem item = mAdapter.getItem(position - 1);
                    if (item.isChecked) {
                        item.isChecked = false;
                        // The cast to Integer selects remove(Object), which drops the value
                        // position - 1 rather than the element at that index. Example: with [3,
                        // 0], a second tap on row 0 removes the value 0 and leaves [3].
                        mSelectIndexes.remove((Integer)(position - 1));
                    }
                    else {
                        item.isChecked = true;
                        mSelectIndexes.add((position - 1));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    int count = mAdapter.getCount();
                    // The loop runs over adapter items, not list rows, so the header offset is
                    // applied once, in the comparison. Example: tapping position 3 checks item 2
                    // and clears all others.
                    for(int i = 0; i < count; i++) {
                        SpinnerItem item = mAdapter.getItem(i);
                        if(i == (position - 1)) {
                            item.isChecked = true;
                        }
                        else {
                            item.isChecked = false;
                        }
                    }
                    if (mIsBack) {
                        goBack();
                    }
                    else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The chosen index, with the header offset removed, is sent under the event id
                    // whether or not the fragment was closed.
                    Bundle bundle = new Bundle();
                    bundle.putInt(POSITION, (position - 1));
                    sendToActivity(mEnventId, bundle,R.id.main_fragment);
                }
            }
        });
        initTitle(view);
    }
    
    private void initTitle(View view) {
        View parentView = view.findViewById(R.id.parent);
        int mTitleTheme = getArguments().getInt("titleTheme", 0);
        CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
        title.setTheme(mTitleTheme);
        int visibility = getArguments().getInt("leftVisable",
                View.VISIBLE);
        title.setLeftVisibility(visibility);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                // Only multi-select mode reports on back, since single-select has already reported
                // on the tap.
                if (mIsMutSelect) {
                    goBack();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("indexList", mSelectIndexes);
                    sendToActivity(mEnventId, bundle,R.id.main_fragment);
                }
                else {
                    goBack();
                }
            }
        });
        title.setRightVisibility(View.INVISIBLE);
        title.setRightExVisibility(View.INVISIBLE);
        title.setTitleText(mTitle);
        // Unlike CommonPushSelectFragment, no theme changes backgrounds here. Themes 1 and 3 only
        // drop the header divider.
        switch (mTitleTheme) {
        case 1:
            mListView.setHeaderDividersEnabled(false);
            break;
        case 3:
            mListView.setHeaderDividersEnabled(false);
            break;
        default:
            break;
        }
    }  
    
    @Override
    public boolean onBackPressed() {
        if (!mKeyBack) {
            return false;
        }
        goBack();
        return true;
    }      
    
    /**
     * Pops the back stack and also removes this fragment in a separate transaction. Does nothing
     * once the fragment has no manager.
     */
    public void goBack() {
        if(getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();     
        }              
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the adapter's state so that onCreate can rebuild it through the SpinnerAdapter
        // constructor that takes the saved bundle.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setOnBackKeyLister(null);
    }

    /**
     * Handles nothing; this fragment only sends results out.
     */
    @Override
    public void handleMessege(Message msg) {
        
    }
}
