package com.mm.android;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that shows a header row over each group of items. The adapter tells the groups
 * (HeaderAdapter.getHeaderId) and draws the headers; each header takes a whole row, and a group
 * that ends inside a row leaves the rest of that row empty. Positions given to the click
 * listeners are the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {

	public interface HeaderAdapter extends ListAdapter {
		/** Items with the same id form one group; groups follow each other in adapter order. */
		long getHeaderId(int position);

		/** The header of the group starting at position. */
		View getHeaderView(int position, View convertView, ViewGroup parent);
	}

	private int mNumColumns;
	private boolean mHeadersIgnorePadding = false;
	private Wrapper mWrapper;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public StickyGridHeadersGridView(Context context) {
		this(context, null);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Headers are wider than the first column they sit in.
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof HeaderAdapter) {
			mWrapper = new Wrapper((HeaderAdapter) adapter);
			super.setAdapter(mWrapper);
		} else {
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns > 0 ? numColumns : 1;
		if (mWrapper != null) {
			mWrapper.rebuild();
			mWrapper.notifyDataSetChanged();
		}
	}

	public void setHeadersIgnorePadding(boolean ignore) {
		mHeadersIgnorePadding = ignore;
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int item = toItem(position);
				if (item >= 0) {
					mOnItemClickListener.onItemClick(parent, view, item, id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int item = toItem(position);
				return item >= 0 && mOnItemLongClickListener.onItemLongClick(parent, view, item, id);
			}
		});
	}

	private int toItem(int position) {
		if (mWrapper == null) {
			return position;
		}
		return mWrapper.kinds.get(position) == Wrapper.ITEM ? mWrapper.refs.get(position) : -1;
	}

	/**
	 * Grid cells for the adapter: items, a header followed by empty cells up to the row end, and
	 * empty cells closing a group's last row.
	 */
	private class Wrapper extends BaseAdapter {
		static final int ITEM = 0;
		static final int HEADER = 1;
		static final int FILLER = 2;

		private final HeaderAdapter mAdapter;
		final ArrayList<Integer> kinds = new ArrayList<Integer>();
		final ArrayList<Integer> refs = new ArrayList<Integer>();
		private int mObservers;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		Wrapper(HeaderAdapter adapter) {
			mAdapter = adapter;
			rebuild();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			if (mObservers++ == 0) {
				mAdapter.registerDataSetObserver(mObserver);
				rebuild();
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (--mObservers == 0) {
				mAdapter.unregisterDataSetObserver(mObserver);
			}
		}

		void rebuild() {
			kinds.clear();
			refs.clear();
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
					fillRow(i);
					add(HEADER, i);
					fillRow(i);
				}
				add(ITEM, i);
			}
		}

		private void fillRow(int ref) {
			while (kinds.size() % mNumColumns != 0) {
				add(FILLER, ref);
			}
		}

		private void add(int kind, int ref) {
			kinds.add(kind);
			refs.add(ref);
		}

		@Override
		public int getCount() {
			return kinds.size();
		}

		@Override
		public Object getItem(int position) {
			return kinds.get(position) == ITEM ? mAdapter.getItem(refs.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return kinds.get(position) == ITEM ? mAdapter.getItemId(refs.get(position)) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return kinds.get(position) == ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = kinds.get(position);
			if (kind == ITEM) {
				return mAdapter.getItemViewType(refs.get(position));
			}
			return mAdapter.getViewTypeCount() + kind - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = kinds.get(position);
			int ref = refs.get(position);
			if (kind == ITEM) {
				return mAdapter.getView(ref, convertView, parent);
			}
			if (kind == HEADER) {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = mAdapter.getHeaderView(ref, old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				return cell;
			}
			FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(getContext());
			filler.mPosition = position;
			return filler;
		}

		/** One column wide for the grid, but shows its header across the whole row. */
		private class HeaderCell extends FrameLayout {
			HeaderCell(Context context) {
				super(context);
				setClipChildren(false);
			}

			private int rowWidth() {
				int width = StickyGridHeadersGridView.this.getWidth();
				return mHeadersIgnorePadding ? width : width - getPaddingLeftOfGrid() - getPaddingRightOfGrid();
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int height = 0;
				if (getChildCount() > 0) {
					View child = getChildAt(0);
					int rowWidth = Math.max(rowWidth(), MeasureSpec.getSize(widthMeasureSpec));
					child.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					height = child.getMeasuredHeight();
				}
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				if (getChildCount() > 0) {
					View child = getChildAt(0);
					int left = mHeadersIgnorePadding ? -l : getPaddingLeftOfGrid() - l;
					child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				}
			}
		}

		/**
		 * Empty cell, as high as the first cell of its row (already measured when the grid makes
		 * the row), since the grid puts the next row under the last cell of this one.
		 */
		private class FillerCell extends View {
			int mPosition;

			FillerCell(Context context) {
				super(context);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int height = 0;
				View first = getChildAt(mPosition - mPosition % mNumColumns - getFirstVisiblePosition());
				if (first != null && first != this) {
					height = first.getMeasuredHeight();
				}
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
			}
		}
	}

	private int getPaddingLeftOfGrid() {
		return getPaddingLeft();
	}

	private int getPaddingRightOfGrid() {
		return getPaddingRight();
	}
}
