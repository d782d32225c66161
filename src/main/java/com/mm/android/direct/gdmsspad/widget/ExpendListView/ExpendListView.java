/*
 * mParentList and mChildList are parallel by index. GroupAdapter binds each parent row and gives
 * it a BaseGridView driven by a ChildAdapter over that group's children. Clicks go to
 * onHeaderCheckClick or onChildClick. These change the select flags on the caller's ListElement
 * objects and check the limit through getSelectedChannels before any addition. Then syncChild
 * copies the state to duplicates and recomputes the headers, refresh redraws, and the listener is
 * told. Selection and expansion live only on the ListElement objects, so callers read the result
 * from the same lists or from getSelectedChannels.
 */
package com.mm.android.direct.gdmsspad.widget.ExpendListView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid form of the channel tree: one row per parent (header with check box, name and fold arrow),
 * and below an expanded header a grid of its children. Tapping a child toggles its selection, the
 * header check box selects or clears all children; selections beyond the maximum are refused and
 * reported by selectOutofSize. In filter mode (favourites) a channel may sit in several groups:
 * its copies follow its state and count once.
 */
public class ExpendListView extends ListView {

	public interface onExpendItemClickListener {
		void selectOutofSize();
	}

	public interface onItemHeaderCheckClickListener {
		void onItemHeaderCheckClick(ListElement parent);
	}

	public interface onGridItemClickListener {
		void onGridItemClick(ListElement parent, ListElement child);
	}

	/**
	 * Entry i of mParentList is the header of the children in mChildList.get(i). syncChild and
	 * getView tolerate either list being longer.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
	private ArrayList<ArrayList<ListElement>> mChildList = new ArrayList<ArrayList<ListElement>>();
	private boolean mIsFilterItem = false;
	/**
	 * Only the thumbnail choice in ChildAdapter depends on this.
	 */
	private boolean mIsViewMode = false;
	/**
	 * The limit on distinct selected channels. It is checked only when a selection adds channels,
	 * never when it removes them.
	 */
	private int mMaxSelect = 256;
	private int mNumColumns = 3;
	private onExpendItemClickListener mExpendItemClickListener;
	private onItemHeaderCheckClickListener mHeaderCheckClickListener;
	private onGridItemClickListener mGridItemClickListener;
	private GroupAdapter mAdapter;

	public ExpendListView(Context context) {
		super(context);
	}

	public ExpendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsFilterItem(boolean isFilterItem) {
		mIsFilterItem = isFilterItem;
	}

	public void setIsViewMode(boolean isViewMode) {
		mIsViewMode = isViewMode;
	}

	public void setMaxSelect(int maxSelect) {
		mMaxSelect = maxSelect;
	}

	/**
	 * The new count applies on the next bind. Before setListData there is no adapter, so the value
	 * is only stored.
	 */
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		refresh();
	}

	public void setListData(ArrayList<ListElement> parentList, ArrayList<ArrayList<ListElement>> childList) {
		mParentList = parentList;
		mChildList = childList;
		// A new adapter is made for each data set. The other setters only refresh the current one.
		mAdapter = new GroupAdapter();
		setAdapter(mAdapter);
	}

	public void setOnExpendItemClick(onExpendItemClickListener listener) {
		mExpendItemClickListener = listener;
	}

	public void setOnItemHeaderCheckClickListener(onItemHeaderCheckClickListener listener) {
		mHeaderCheckClickListener = listener;
	}

	public void setOnGridItemClickListener(onGridItemClickListener listener) {
		mGridItemClickListener = listener;
	}

	public void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Selected children of all groups, each id once in filter mode.
	 */
	public List<ListElement> getSelectedChannels() {
		// In filter mode the result list is searched by id for each child, so a channel selected
		// in groups A and B counts once.
		List<ListElement> selected = new ArrayList<ListElement>();
		for (ArrayList<ListElement> children : mChildList) {
			for (ListElement child : children) {
				if (child.isSelect() && !(mIsFilterItem && containsId(selected, child.getId()))) {
					selected.add(child);
				}
			}
		}
		return selected;
	}

	private boolean containsId(List<ListElement> list, int id) {
		for (ListElement e : list) {
			if (e.getId() == id) {
				return true;
			}
		}
		return false;
	}

	private boolean isOutOfSize(int addNum) {
		// For example, with a limit of 256 and 250 selected, a header adding 8 gives 258, which is
		// over 256. The action is refused, the listener is told and nothing changes.
		if (getSelectedChannels().size() + addNum > mMaxSelect) {
			if (mExpendItemClickListener != null) {
				mExpendItemClickListener.selectOutofSize();
			}
			return true;
		}
		return false;
	}

	/**
	 * Gives the copies of child in other groups its state (filter mode), then recomputes the
	 * parents' check boxes.
	 */
	private void syncChild(ListElement child) {
		if (mIsFilterItem) {
			for (ArrayList<ListElement> children : mChildList) {
				for (ListElement e : children) {
					// Copies are matched by id. The identity check skips the clicked element
					// itself.
					if (e != child && e.getId() == child.getId()) {
						e.setSelect(child.isSelect());
					}
				}
			}
		}
		// Every header is recomputed, not just the clicked one, because a copy in another group
		// may have completed or broken that group's full selection.
		for (int i = 0; i < mParentList.size() && i < mChildList.size(); i++) {
			mParentList.get(i).setSelect(isAllSelected(mChildList.get(i)));
		}
	}

	/**
	 * A group with no children counts as fully selected, so its header becomes checked at any
	 * sync.
	 */
	private static boolean isAllSelected(ArrayList<ListElement> children) {
		for (ListElement e : children) {
			if (!e.isSelect()) {
				return false;
			}
		}
		return true;
	}

	private void onHeaderCheckClick(int position) {
		ListElement parent = mParentList.get(position);
		ArrayList<ListElement> children = mChildList.get(position);
		// A checked header clears all its children, and in filter mode each cleared child also
		// clears its copies.
		if (parent.isSelect()) {
			for (ListElement child : children) {
				child.setSelect(false);
				syncChild(child);
			}
			parent.setSelect(false);
		} else {
			int addNum = 0;
			for (ListElement child : children) {
				// In filter mode, a child whose id is already selected elsewhere adds nothing to
				// the distinct count, so it is not counted.
				if (!child.isSelect() && !(mIsFilterItem && containsId(getSelectedChannels(), child.getId()))) {
					addNum++;
				}
			}
			// Selection is all or nothing: either every child of the group is selected or the
			// group stays as it was.
			if (isOutOfSize(addNum)) {
				return;
			}
			for (ListElement child : children) {
				child.setSelect(true);
				syncChild(child);
			}
			parent.setSelect(true);
		}
		refresh();
		if (mHeaderCheckClickListener != null) {
			mHeaderCheckClickListener.onItemHeaderCheckClick(parent);
		}
	}

	private void onChildClick(int groupPosition, int childPosition) {
		ListElement parent = mParentList.get(groupPosition);
		ListElement child = mChildList.get(groupPosition).get(childPosition);
		if (child.isSelect()) {
			child.setSelect(false);
		} else {
			// In filter mode, a channel already selected through a copy skips the limit check,
			// because selecting it does not raise the distinct count.
			if (!(mIsFilterItem && containsId(getSelectedChannels(), child.getId())) && isOutOfSize(1)) {
				return;
			}
			child.setSelect(true);
		}
		syncChild(child);
		refresh();
		if (mGridItemClickListener != null) {
			mGridItemClickListener.onGridItemClick(parent, child);
		}
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mParentList == null ? 0 : mParentList.size();
		}

		@Override
		public ListElement getItem(int position) {
			return mParentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every handler and the grid adapter are set again on each bind.
			// A reused row never keeps another position's listeners.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.expend_listview_item, parent, false);
			}
			final ListElement group = mParentList.get(position);
			ImageView check = (ImageView) convertView.findViewById(R.id.header_check_icon);
			TextView title = (TextView) convertView.findViewById(R.id.header_title);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.header_arrow);
			BaseGridView grid = (BaseGridView) convertView.findViewById(R.id.grid);

			title.setText(group.getName());
			check.setImageResource(group.isSelect() ? R.drawable.cameralist_body_check_h : R.drawable.cameralist_body_check_n);
			arrow.setImageResource(group.isExpanded() ? R.drawable.cameralist_unfold : R.drawable.cameralist_fold);
			check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeaderCheckClick(position);
				}
			});
			convertView.findViewById(R.id.group_title).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The expanded state is kept on the ListElement, so it survives row recycling
					// and refresh.
					group.setExpanded(!group.isExpanded());
					refresh();
				}
			});

			// A parent with no matching child list gets an empty grid.
			ArrayList<ListElement> children = position < mChildList.size() ? mChildList.get(position)
					: new ArrayList<ListElement>();
			grid.setNumColumns(mNumColumns);
			grid.setAdapter(new ChildAdapter(children));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int childPosition, long id) {
					onChildClick(position, childPosition);
				}
			});
			// A collapsed group still gets its adapter bound; only the grid's visibility changes.
			grid.setVisibility(group.isExpanded() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class ChildAdapter extends BaseAdapter {
		private ArrayList<ListElement> mChildren;

		ChildAdapter(ArrayList<ListElement> children) {
			mChildren = children;
		}

		@Override
		public int getCount() {
			return mChildren.size();
		}

		@Override
		public ListElement getItem(int position) {
			return mChildren.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cameralist_grid_channel_item, parent, false);
			}
			ListElement child = mChildren.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.channel_image);
			TextView name = (TextView) convertView.findViewById(R.id.channel_name);
			TextView devName = (TextView) convertView.findViewById(R.id.dev_name);
			ImageView checked = (ImageView) convertView.findViewById(R.id.channel_checked);

			name.setText(child.getName());
			checked.setImageResource(child.isSelect() ? R.drawable.cameralist_body_check_h : R.drawable.cameralist_body_check_n);
			// Views have no picture; channels show their last snapshot thumbnail when there is one.
			image.setImageResource(mIsViewMode ? R.drawable.cameralist_modepicture : R.drawable.cameralist_camera);
			// The file is checked for existence first, so a stale path keeps the default camera
			// icon.
			if (!mIsViewMode && child.getFilePath() != null && new File(child.getFilePath()).exists()) {
				image.setImageBitmap(BitmapFactory.decodeFile(child.getFilePath()));
			}
			devName.setVisibility(View.GONE);
			// In filter mode groups can mix devices, so the owning device's name is looked up on
			// each bind and shown when it is found.
			if (mIsFilterItem) {
				Device device = DeviceManager.instance().getDeviceByChannelID(child.getId());
				if (device != null) {
					devName.setText(device.getDeviceName());
					devName.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}
}
