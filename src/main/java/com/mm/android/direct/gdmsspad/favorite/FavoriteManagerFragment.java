/*
 * Lists ViewManager entries of the current type, group (0) or view (1), each labelled with its
 * channel count, and lets the user rename or delete them. The two tab buttons set mViewType and
 * call refresh, which reloads mItems and rebuilds the adapter. Taps and long presses index into
 * mItems by position, so mItems must stay in step with the list shown. Rename and delete both go
 * through ViewManager and end with refresh.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.db.FavoriteView;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites manager: lists the channel groups (views of type 0) or the saved views (type 1),
 * each with its channel count. A tap renames the entry; a long press deletes it with its channels
 * after a confirm.
 */
public class FavoriteManagerFragment extends BaseFragment implements View.OnClickListener {

	private static final int TYPE_GROUP = 0;
	private static final int TYPE_VIEW = 1;

	private View mGroupBtn;
	private View mViewBtn;
	private ListView mListView;
	private View mEmptyView;
	private int mViewType = TYPE_GROUP;
	/**
	 * Entries in list order; the list is replaced, not updated, on every refresh.
	 */
	private List<FavoriteView> mItems = new ArrayList<FavoriteView>();

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_manager_fragment_layout, container, false);
		// The title lives in the activity's layout, as for the e-map screen.
		TextView center = (TextView) getActivity().findViewById(R.id.title_layout).findViewById(R.id.title_center);
		// The title is reached through the activity's view, so the activity's layout must already
		// be set when this fragment's view is created.
		center.setText(R.string.fun_favorite);
		mGroupBtn = view.findViewById(R.id.favorite_devicecollection_btn);
		mViewBtn = view.findViewById(R.id.favorite_viewcollection_btn);
		mListView = (ListView) view.findViewById(R.id.favorite_list);
		mEmptyView = view.findViewById(R.id.favorite_group_empty_layout);
		mGroupBtn.setOnClickListener(this);
		mViewBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showRenameDialog(mItems.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				// position is read again when the user confirms, so the item taken is whatever
				// mItems holds at that moment.
				showConfirmAndCancelDialog(getActivity(), R.string.fav_msg_delete, new MyAlertDialog.OnClickListener() {
					@Override
					public void onClick(MyAlertDialog dialog, int which) {
						deleteItem(mItems.get(position));
					}
				});
				// Returning true consumes the press, so no rename tap follows it.
				return true;
			}
		});
		refresh();
		return view;
	}

	private void showRenameDialog(final FavoriteView item) {
		final EditText edit = new EditText(getActivity());
		edit.setSingleLine(true);
		edit.setText(item.getName());
		// Puts the caret at the end of the current name.
		edit.setSelection(edit.length());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.fav_group_rename).setView(edit)
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						renameItem(item, edit.getText().toString().trim());
					}
				}).show();
	}

	/**
	 * The name must not be empty nor taken by another entry of the same kind.
	 */
	private void renameItem(FavoriteView item, String name) {
		if (name.length() == 0) {
			showToast(R.string.common_name_null);
			return;
		}
		// An unchanged name returns before the uniqueness check and writes nothing.
		if (name.equals(item.getName())) {
			return;
		}
		if (!ViewManager.instance().volidateGroupName(name, item.getViewType())) {
			showToast(R.string.common_name_exist);
			return;
		}
		// The item is changed in place before updateView, then refresh reloads the list from
		// ViewManager.
		item.setName(name);
		ViewManager.instance().updateView(item);
		refresh();
	}

	private void deleteItem(FavoriteView item) {
		ViewManager.instance().delViewById(item.getId());
		refresh();
	}

	private void refresh() {
		mGroupBtn.setSelected(mViewType == TYPE_GROUP);
		mViewBtn.setSelected(mViewType == TYPE_VIEW);
		mItems = ViewManager.instance().getViewsByType(mViewType);
		List<String> names = new ArrayList<String>();
		for (FavoriteView item : mItems) {
			// One channel query per entry; e.g. a group "Lobby" with 4 channels shows as "Lobby
			// (4)".
			int count = ViewChannelManager.instance().getChannelsByViewId(item.getId()).size();
			names.add(item.getName() + " (" + count + ")");
		}
		// The adapter holds only the labels; the entries themselves stay in mItems at the same
		// positions.
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.favorite_channel_item, R.id.item_text,
				names));
		// With no entries the list is hidden and the empty layout is shown in its place.
		mListView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_devicecollection_btn:
			mViewType = TYPE_GROUP;
			refresh();
			break;
		case R.id.favorite_viewcollection_btn:
			mViewType = TYPE_VIEW;
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {
	}
}
