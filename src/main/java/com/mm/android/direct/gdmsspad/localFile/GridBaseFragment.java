/*
 * Abstract base for grid screens that list local files under sticky headers and support a
 * multi-select edit mode. A subclass must call bindAdapter before onCreate, because onCreateView
 * then wires the grid, the action bar, the export popup and the title buttons, which it borrows
 * from the parent fragment's view. The adapter holds the edit-mode flag and the selection, and
 * setEditMode keeps the title icons and the action bar in step with it. Item taps either toggle a
 * selection or open a file through gotoDetail. The back key first cancels a showing export popup,
 * then leaves edit mode, and only then lets the key pass on.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mm.android.StickyGridHeadersGridView;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.adapter.StickyLocalAdapter;
import com.mm.android.direct.gdmsspad.localFile.ui.ExportPopWindow;
import com.mm.android.direct.gdmsspad.localFile.ui.FileActionBar;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.dialog.MyAlertDialog;
import com.mm.buss.dav2mp4.ExportVideoTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseImageLoader;
import com.mm.common.utility.FlurryUtility;

import java.util.ArrayList;

public abstract class GridBaseFragment extends BaseFragment implements
		FileActionBar.OnActionBarClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, StickyLocalAdapter.OnDataSetEmptyChanged,
		AbsListView.OnScrollListener {
	protected View mRoot;
	protected StickyGridHeadersGridView mGrid;
	protected FileActionBar mActionBar;

	protected ArrayList<String> mInputData;
	protected ArrayList<String> mInputThumbData;
	/**
	 * Set through setGridViewEventListener; a long press asks it to flip edit mode instead of
	 * flipping it here.
	 */
	protected GridViewEventListener mListener;
	protected StickyLocalAdapter mAdapter;
	protected ImageView mMenuBtn;
	protected ImageView mTitleLeftBtn;
	protected ImageView mTitleRigheBtn;
	/**
	 * Read by the back-key handler to decide whether back cancels the export; cancelExportTask
	 * clears it.
	 */
	protected boolean is_show_popup = false;

	protected ExportPopWindow mExportPop;
	protected ExportVideoTask mExportTask;

	/**
	 * Registers this fragment as the adapter's empty-state listener, so isDataSedEmpty can hide or
	 * show the grid.
	 */
	protected void bindAdapter(StickyLocalAdapter adapter) {
		mAdapter = adapter;
		mAdapter.setDataSetEmptyListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later callbacks dereference mAdapter without checks, so a missing bindAdapter call fails
		// here rather than as a null dereference later.
		if (mAdapter == null) {
			throw new RuntimeException(
					"GridLocalFragment should bind Adapter before onCreate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root view's own layout_ attributes are ignored.
		mRoot = inflater.inflate(R.layout.localfile_grid_fragment, null);
		initTitle();
		// Returns true when back was consumed, by cancelling the export or leaving edit mode, and
		// false only when neither applied.
		setOnBackKeyLister(new onKeyDownLister() {
			
			@Override
			public boolean onBackPressed() {
				boolean isEdit = true;
				if (is_show_popup) {
					cancelExportTask();
				}
				else if(getEditMode()) {
					setEditMode(false);
				}
				else {
					isEdit = false;
				}
				return isEdit;
			}
		});
		
		mExportPop = new ExportPopWindow(getActivity());
		mExportPop.setOnCloseClickListener(new ExportPopWindow.onCloseClickListener()
		{
			@Override
			public void onCloseClick() {
				cancelExportTask();
			}
		});
		mGrid = (StickyGridHeadersGridView) mRoot.findViewById(R.id.grid);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		mGrid.setOnItemLongClickListener(this);
		mGrid.setOnScrollListener(this);
		mGrid.setHeadersIgnorePadding(true);
		// Sets the grid's starting visibility from the adapter's current count; isDataSedEmpty
		// updates it when the adapter reports a change.
		if (mAdapter.getCount() == 0)
			mGrid.setVisibility(View.GONE);
		mActionBar = (FileActionBar) mRoot.findViewById(R.id.action_bar);
		mActionBar.setActivity(getActivity());
		mActionBar.setOnActionBarClickListener(this);
		mActionBar.setBtnState(mAdapter.isHaveSelected()); // 初次设置ActionBar的状态
		return mRoot;
	}

	/**
	 * The title buttons live in the parent fragment's view, so that view must already exist when
	 * this runs from onCreateView.
	 */
	protected void initTitle() {
		mMenuBtn = (ImageView) getParentFragment().getView().findViewById(R.id.title_left); // MENU标志
		mTitleLeftBtn = (ImageView) getParentFragment().getView()
				.findViewById(R.id.title_left_ex); // Cancel
		mTitleRigheBtn = (ImageView) getParentFragment().getView()
				.findViewById(R.id.title_right); // Edit

		mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hindMainMenu();
				setEditMode(false);
			}
		});

		// Outside edit mode this button enters edit mode. Inside it, the button works as a
		// select-all toggle driven by its own selected state: not selected means select all,
		// selected means clear all.
		mTitleRigheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hindMainMenu();
				if (getEditMode()) {
					onSelectAllClick(!view.isSelected());
				} else {
					setEditMode(true);
				}
			}
		});
	}
	
	private void hindMainMenu() {
		Activity act = getActivity();
		if(act != null && act instanceof MainActivity) {
			((MainActivity)act).hideMainMenu();
		}
	}

	/**
	 * Stops the running export, closes its popup and clears the flag the back handler reads.
	 */
	protected void cancelExportTask() {
		mExportTask.cancelTask();
		mExportPop.dismiss();
		is_show_popup = false;
	}
	
	protected abstract void gotoDetail(int position);

	@Override
	public void onActionDelete() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Entering edit mode is refused while the adapter is empty, but leaving it is always allowed.
	 * Each call clears the action bar buttons and the select-all state, so a fresh mode starts
	 * with nothing selected. The title views are used without null checks and are assumed to be
	 * set by initTitle.
	 */
	public void setEditMode(boolean editMode) {
		if (mAdapter != null && mAdapter.getCount() == 0 && editMode) {
			return;
		}

		if (mActionBar != null) {
			mActionBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
			mActionBar.setBtnState(false);
			selectAllStateChanged(false);
		}
		if (mAdapter != null) {
			mAdapter.setEditMode(editMode);
		}

		if (editMode) {
			mMenuBtn.setVisibility(View.GONE);
			mTitleLeftBtn.setVisibility(View.VISIBLE);
			mTitleRigheBtn.setImageResource(R.drawable.localfile_softkey_selectall);
		} else {
			mMenuBtn.setVisibility(View.VISIBLE);
			mTitleLeftBtn.setVisibility(View.INVISIBLE);
			mTitleRigheBtn.setImageResource(R.drawable.common_title_edit);
		}
	}

	/**
	 * The right title button's selected state doubles as the select-all flag that its click
	 * handler reads.
	 */
	private void selectAllStateChanged(boolean select) {
		mTitleRigheBtn.setSelected(select);
	}

	/**
	 * Falls back to false with a log entry when no adapter is bound.
	 */
	public boolean getEditMode() {
		if (mAdapter == null) {
			LogHelper.e("GridLocalFragment", "adapter is null", null);
			return false;
		}
		return mAdapter.getEditMode();
	}

	/**
	 * Updates the title button, the action bar buttons and every item's selection together, then
	 * redraws the grid.
	 */
	public void onSelectAllClick(boolean selectAll) {
		selectAllStateChanged(selectAll);
		mActionBar.setBtnState(selectAll);
		mAdapter.changeAllSelect(selectAll);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActionShare() {
		FlurryUtility.logEvent(getActivity(), "localfile_softkey_share_n");
	}

	@Override
	public void onActionExport() {

	}

	@Override
	public void isDataSedEmpty(boolean empty) {
		if (empty) {
			mGrid.setVisibility(View.GONE);
		} else
			mGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Returning true consumes the long press, so onItemClick does not also fire for the same
	 * touch.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		if (mListener != null)
			mListener.onChangeEditMode(!getEditMode());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// In edit mode a tap toggles one item, enables the action bar only if something is still
		// selected, and marks select-all only when every item is selected.
		if (mAdapter.getEditMode()) {
			mAdapter.changeItemSelect(position);
			mActionBar.setBtnState(mAdapter.isHaveSelected());
			selectAllStateChanged(mAdapter.isAllSelected());
		} else {
			// Rapid repeat taps on the same view id are dropped, so the detail screen is not
			// opened twice.
			if (UIUtility.isFastDoubleClick(view.getId()))
				return;
			gotoDetail(position);
		}
	}

	/**
	 * Image loading pauses during a fling and resumes once scrolling stops; a touch scroll leaves
	 * the current state alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			BaseImageLoader.resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			BaseImageLoader.pause();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void setGridViewEventListener(GridViewEventListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Does nothing when the activity is null. The dialog cannot be cancelled from outside, and
	 * only the confirm button runs the listener.
	 */
	static public void showConfirmAndCancelDialog(Activity act, String msg,
			MyAlertDialog.OnClickListener listener) {
		if (null != act) {
			new MyAlertDialog(act, R.style.myDialogActivity)
					.setTitles(R.string.common_msg_title).setMessage(msg)
					.setCancelableEx(false)
					.setPositiveButton(R.string.common_confirm, listener)
					.setNegativeButton(R.string.common_cancel, null).show();
		}
	}

	/**
	 * Same dialog as above, but with a confirm button only.
	 */
	static public void showConfirmDialog(Activity act, String msg,
			MyAlertDialog.OnClickListener listener) {
		if (null != act) {
			new MyAlertDialog(act, R.style.myDialogActivity)
					.setTitles(R.string.common_msg_title).setMessage(msg)
					.setCancelableEx(false)
					.setPositiveButton(R.string.common_confirm, listener)
					.show();
		}
	}

	/**
	 * Swaps the parent's right-hand container and adds the swap to the back stack.
	 * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
	 */
	public void switchContent(Fragment fragment) {
		Fragment parentfragment = getParentFragment();
		FragmentTransaction fragmentTransaction = parentfragment
				.getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the back handler so it no longer acts on this fragment's views once they are gone.
		setOnBackKeyLister(null);
	}
	
	public static interface GridViewEventListener {
		public void onChangeEditMode(boolean editMode);
	}
}
