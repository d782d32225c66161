/*
 * Lists the push nodes passed in its arguments and lets the user drill into one to pick its child
 * items. Tapping a row turns that node's children into spinner items and opens a multi-select
 * CommonSpinnerFragment in the right pane, hiding this fragment behind it on the back stack. When
 * a bundle holding "indexList" comes back, handleMessege rewrites the children's checked flags to
 * match. The title's back button pops this fragment and passes the whole node list on through
 * sendToActivity. A static field points at the live instance between onCreate or onResume and
 * onDestroy.
 */
package com.mm.android.direct.gdmsspad.push;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.PushSelectAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;

import java.util.ArrayList;

public class CommonPushSelectFragment extends  BaseFragment implements BaseFragment.onKeyDownLister
{
    public static final String TITLE = "title";
    public static final String DATA = "data";
    public static final String EVENTID = "eventId";
    private ListView mListView;
    private String mTitle;
    private PushSelectAdapter mAdapter;
    private ArrayList<PushNode> mPushNodes;
    private PushNode mPushNode;
    /**
     * Set in onCreate, set again in onResume if it is null, and cleared in onDestroy. It holds
     * whichever instance ran those callbacks last.
     */
    public static CommonPushSelectFragment instance = null;


    /**
     * The adapter given here is replaced when the view is built, because initViewElement always
     * creates a new one from the node list.
     */
    public static CommonPushSelectFragment createInstance(PushSelectAdapter adapter) {
        CommonPushSelectFragment f = new CommonPushSelectFragment();
        f.mAdapter = adapter;
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mAdapter = new PushSelectAdapter(savedInstanceState,getActivity());
        }
        instance = this;
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        // Before the view is created, the arguments must hold the title and a serializable
        // ArrayList of PushNode under DATA. initViewElement builds its adapter from that list.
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registers this fragment for back-key handling again each time it is shown, such as when
        // the spinner fragment added over it is popped.
        if(!hidden) {
            setOnBackKeyLister(this);
        }
    }

    private void initDate() {
        mTitle = getArguments().getString(TITLE);
        mPushNodes = (ArrayList<PushNode>)getArguments().getSerializable(DATA);
    }

    private void initViewElement(View view) {
        mListView = (ListView)view.findViewById(R.id.common_list);
		View headerView = new View(getActivity());
		// The empty header takes list position 0, so every click position is one more than its
		// index in mPushNodes.
		mListView.addHeaderView(headerView);
        mAdapter = new PushSelectAdapter(getActivity(), mPushNodes);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
            	// Example: tapping the first real row gives position 1, which reads mPushNodes
            	// index 0. The tapped node is kept so that handleMessege knows which node's
            	// children the returned indexes refer to.
            	mPushNode = mPushNodes.get(position - 1);
                // Always opens the spinner in multi-select mode with event id 0.
                gotoSpinnerFragment(transferSpinnerItems(mPushNode.getPushItems()), true, mPushNode.getTitle(),0);                
            }
            
        });
        initTitle(view);
    }

    private void initTitle(View view) {
        View parentView = view.findViewById(R.id.parent);
        // titleTheme defaults to 0, which adds no extra styling in the switch below.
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
                goBack();
                // Sends the node list, including any checked flags changed through
                // handleSpinnerResult, to the activity under event id 0 for R.id.main_fragment.
                Bundle bundle = new Bundle();
                bundle.putSerializable(DATA, mPushNodes);
                sendToActivity(0, bundle,R.id.main_fragment);
            }
        });
        title.setRightVisibility(View.INVISIBLE);
        title.setRightExVisibility(View.INVISIBLE);
        title.setTitleText(mTitle);
        // Theme 1 drops the header divider. Theme 2 clears the parent background and gives the
        // list the popup list background. Theme 3 does both.
        switch (mTitleTheme) {
        case 1:
            mListView.setHeaderDividersEnabled(false);
            break;
        case 2:
            parentView.setBackgroundDrawable(null);
            mListView.setBackgroundResource(R.drawable.common_popup_list_bg);
            break;
        case 3:
            mListView.setHeaderDividersEnabled(false);
            parentView.setBackgroundDrawable(null);
            mListView.setBackgroundResource(R.drawable.common_popup_list_bg);
            break;
        default:
            break;
        }
    }
    
    private void gotoSpinnerFragment(ArrayList<SpinnerItem> itemList, boolean isMutSelect, String title, int eventId) {
        SpinnerAdapter adapter = new SpinnerAdapter(itemList, isMutSelect, getActivity());       
        CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);
        Bundle bundle = getBundleByParams(title, isMutSelect, eventId);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }
    
    private Bundle getBundleByParams(String title, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CommonSpinnerFragment.MUTSELECT, isMutSelect);
        bundle.putInt(CommonSpinnerFragment.EVENTID, eventId);
        bundle.putString(CommonSpinnerFragment.TITLE, title);
        return bundle;
    }
    
    /**
     * Hides the fragment in R.id.right_fragment rather than replacing it, and records the
     * transaction on the back stack. Popping the stack therefore removes the new fragment and
     * shows the hidden one again. Allowing state loss lets the commit go through even after state
     * has been saved.
     */
    private void switchContent(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment oldFragment = getFragmentManager().findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    /**
     * Copies each child's title, id and checked flag into a SpinnerItem in the same order, so
     * spinner positions map back to the same list indexes.
     */
    private ArrayList<SpinnerItem> transferSpinnerItems(ArrayList<PushNode> pushNodes) {
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        for (PushNode pushNode : pushNodes) {
            SpinnerItem item = new SpinnerItem(pushNode.getTitle(), pushNode.getId());
            item.isChecked = pushNode.isChecked();
            items.add(item);
        }
        return items;
    }
    
    /**
     * Clears every flag before applying the returned indexes, so nodes deselected in the spinner
     * end up unchecked. Example: with four children and indexList [0, 2], children 0 and 2 end
     * checked and 1 and 3 unchecked. Each index must lie inside the list.
     */
    private void handleSpinnerResult(ArrayList<PushNode> list, ArrayList<Integer> indexList) {
        for (PushNode node : list) {
            node.setChecked(false);
        }
        for (Integer index : indexList) {
            list.get(index).setChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onBackPressed() {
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the back-key registration once the view is gone.
        setOnBackKeyLister(null);
    }

    @Override
    public void handleMessege(Message msg) {
        // Expects the "indexList" key that CommonSpinnerFragment's multi-select back button sends.
        // mPushNode must already have been set by a row tap.
        Bundle bundle  = msg.getData();
        if(bundle != null) {
            ArrayList<Integer> indexList = bundle.getIntegerArrayList("indexList");
            handleSpinnerResult(mPushNode.getPushItems(), indexList);
        }
    }
}
