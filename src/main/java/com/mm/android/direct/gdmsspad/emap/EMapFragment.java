/*
 * Shows the stored e-maps in a grid and lets the user open one, add one, or switch into an edit
 * mode where maps can be deleted. getEmapData refills mEMapList from EmapManager, and the adapter
 * holds that same list, so it has to be changed in place. After a return from EMapManagerActivity
 * or after a deletion, the list is reloaded and the adapter is notified. That notification calls
 * back into isDataSedEmpty, which shows or hides the grid and the edit button. The edit-mode flag
 * lives in the adapter, and changeEidtMode keeps the title buttons matched to it.
 */
package com.mm.android.direct.gdmsspad.emap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.emap.adapter.EMapAdapter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.BaseGridView;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.utility.FlurryUtility;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.db.Emap;
import com.mm.db.EmapManager;

import java.util.ArrayList;

public class EMapFragment extends BaseFragment implements View.OnClickListener, EMapAdapter.OnAdapterChanged{

	private BaseGridView mGridView;
	private View mGridViewLy;
	private ImageView titleRight;
	private ImageView titleRightEx;
	private EMapAdapter mAdapter;
	/**
	 * True when width <= height, so a square screen counts as portrait; setGridNum uses 2 columns
	 * for portrait and 4 for landscape.
	 */
	private boolean mIsPortrait;

	/**
	 * Request code for EMapManagerActivity, checked in onActivityResult.
	 */
	private int OPEN_EMAP = 101;

	/**
	 * Static reference to the live fragment: set in initDate and onResume, cleared in onDestroy.
	 */
	public static EMapFragment instance = null;
	/**
	 * The adapter keeps this exact list object, so reloads must use clear/addAll; assigning a new
	 * list would leave the grid showing stale data.
	 */
	private ArrayList<Emap> mEMapList = new ArrayList<Emap>();
	
	@Override
	public void handleMessege(Message message) {
		
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.emap_fragment_layout, container, false);
		
		// Must run before initViewElement, because the adapter wraps mEMapList and the empty-list
		// visibility check reads it.
		initDate();
		
		initViewElement(view);
		
		// Back key leaves edit mode first instead of closing the page
		setOnBackKeyLister(new onKeyDownLister() {
			
			@Override
			public boolean onBackPressed() {
				// Returns true, consuming the key, only when the press was used to leave edit
				// mode.
				boolean isOnBack = false;
				if (mAdapter.getEditMode()) {
					changeEidtMode();
					isOnBack = true;
				}
				return isOnBack;
			}
		});
		return view;
	}
	
	private void initDate(){
		getScreenConfig();
		
		instance = this;
		getEmapData();
	}

	private void getEmapData() {
		if (!mEMapList.isEmpty()) {
			mEMapList.clear();
		}
		ArrayList<Emap> list = (ArrayList<Emap>) EmapManager.instance().getAllEmap();
		mEMapList.addAll(list);
	}
	
	private void getScreenConfig() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Example: 800x1280 gives portrait, 1280x800 gives landscape.
		mIsPortrait = (width <= height);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (instance == null) {
			instance = this;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}
	
	private void initViewElement(View view) {
		initTitle();
		mGridView = (BaseGridView) view.findViewById(R.id.emap_list);
		mGridViewLy = view.findViewById(R.id.emap_list_ly);
		mAdapter = new EMapAdapter(getActivity(), mEMapList);
	    mAdapter.setAdapterListener(this);
		mGridView.setAdapter(mAdapter);
		setGridNum();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Taps are ignored in edit mode; deletion goes through each item's delete icon
				// instead.
				if (!mAdapter.getEditMode()) {
					openEMap(mEMapList.get(position));
				}
				
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// A long press toggles edit mode in either direction and consumes the event.
				changeEidtMode();
				return true;
			}
		});
		
		// An empty list hides the grid and the edit button; the add button stays visible.
		if (mEMapList.isEmpty()) {
			mGridViewLy.setVisibility(View.GONE);
			titleRightEx.setVisibility(View.GONE);
		} else {
			mGridViewLy.setVisibility(View.VISIBLE);
			titleRightEx.setVisibility(View.VISIBLE);
		}
		titleRight.setOnClickListener(this);
		titleRightEx.setOnClickListener(this);
	}
	
	private void initTitle() {
		// The title bar belongs to the activity's layout, not to this fragment's view, so it is
		// looked up through getActivity().
		View titleLayout = getActivity().findViewById(R.id.title_layout);
		titleRight = (ImageView) titleLayout.findViewById(R.id.title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setImageResource(R.drawable.emap_title_add);
		titleRightEx = (ImageView) titleLayout.findViewById(R.id.title_right_ex);
		titleRightEx.setVisibility(View.VISIBLE);
		titleRightEx.setImageResource(R.drawable.common_title_edit);
		TextView center = (TextView) titleLayout.findViewById(R.id.title_center);
		center.setText(R.string.fun_E_MAP);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation is recomputed first so setGridNum picks the column count for the new shape.
		getScreenConfig();
		setGridNum();
		super.onConfigurationChanged(newConfig);
	}

	
	private void setGridNum() {
		if (mIsPortrait) {
			mGridView.setNumColumns(2);
		} else {
			mGridView.setNumColumns(4);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_ex:
			// Each title button hides the main menu, does its action and then logs an analytics
			// event.
			MainActivity.getInstance().hideMainMenu();
			changeEidtMode();
			FlurryUtility.logEvent(getActivity(), "map_softkey_edit_n");
			break;
		case R.id.title_right:
			MainActivity.getInstance().hideMainMenu();
			openEMap(null);
			FlurryUtility.logEvent(getActivity(), "map_nav_add_n");
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the current mode before flipping it. Entering edit mode hides the add button and swaps
	 * the edit icon for the confirm icon; leaving restores both. setEditMode redraws the grid.
	 */
	private void changeEidtMode() {
		boolean is_edit = mAdapter.getEditMode();
		if (is_edit) {
			titleRight.setVisibility(View.VISIBLE);
			titleRightEx.setImageResource(R.drawable.common_title_edit);
		} else {
			titleRight.setVisibility(View.GONE);
			titleRightEx.setImageResource(R.drawable.emap_title_ok);
		}
		mAdapter.setEditMode(!is_edit);
	}

	private void openEMap(Emap map) {
		Intent i = new Intent();
		i.setClass(getActivity(), EMapManagerActivity.class);
		// "add" is always true. "type" picks MODE_VIEW with the map's id, name, path and
		// description, or MODE_ADD with no map fields when map is null.
		i.putExtra("add", true);
		if (map != null) {
			i.putExtra("id", map.getEmapId());
			i.putExtra("name", map.getEmapName());
			i.putExtra("path", map.getEmapPath());
			i.putExtra("desc", map.getEmapDesc());
			i.putExtra("type", EMapManagerActivity.MODE_VIEW);
		} else {
			i.putExtra("type", EMapManagerActivity.MODE_ADD);
		}
		startActivityForResult(i, OPEN_EMAP);
		getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code is, so any change made in the manager activity shows
		// up.
		if (requestCode == OPEN_EMAP) {
			getEmapData();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void isDataSedEmpty(boolean b) {
		// When the list becomes empty during edit mode, edit mode is ended directly so the add
		// button comes back and the edit icon is restored.
		if (b) {
			mGridViewLy.setVisibility(View.GONE);
			titleRightEx.setVisibility(View.GONE);
			if (mAdapter != null && mAdapter.getEditMode()) {
				titleRight.setVisibility(View.VISIBLE);
				titleRightEx.setImageResource(R.drawable.common_title_edit);
				mAdapter.setEditMode(false);
			}
		} else {
			mGridViewLy.setVisibility(View.VISIBLE);
			titleRightEx.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDeleteAction(final Emap eMap) {
		// Nothing is deleted until the user confirms. Then the database record and the map's
		// folder are removed and the list is reloaded; the notify call then runs isDataSedEmpty.
		showConfirmAndCancelDialog(getActivity(), R.string.common_msg_del_confirm, new MyAlertDialog.OnClickListener() {
			
			@Override
			public void onClick(MyAlertDialog dialog, int which) {
				EmapManager.instance().delDeviceById(eMap.getEmapId());
				UIUtility.DeleteFolder(eMap.getEmapPath());
				getEmapData();
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the back-key handler so the back key no longer reaches this fragment's adapter
		// once its view is gone.
		setOnBackKeyLister(null);
	}
}
