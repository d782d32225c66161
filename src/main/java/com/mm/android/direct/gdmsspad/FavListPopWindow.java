/*
 * Builds a popup list of the favourite groups from ViewManager, followed by one extra row for a
 * new group. Tapping a group, or naming a new one in showAddGroupDialog, leads to addToGroup.
 * addToGroup stores the group if it is new, appends the channel when it is absent, tells the
 * listener and closes the popup. mGroups is refilled on each show and maps list rows to groups.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mm.buss.oem.OEMMoudle;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.FavoriteView;
import com.mm.db.Group;
import com.mm.db.ViewChannel;
import com.mm.db.ViewChannelManager;
import com.mm.db.ViewManager;
import com.mm.logic.utility.StreamTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the favourite groups (views of type 0, their channels in the view channel table,
 * as the channel lists read them); tapping one adds the channel to it. With no group yet the
 * default group is offered and created on the first tap. The last row makes a new group.
 */
public class FavListPopWindow {
	private Activity mActivity;
	private int mChannelId;
	private PopupWindow mPopupWindow;
	private FavListPopListener mListener;
	private List<FavoriteView> mGroups = new ArrayList<FavoriteView>();

	public FavListPopWindow(Activity activity, int channelId) {
		mActivity = activity;
		mChannelId = channelId;
	}

	public void setFavListPopListener(FavListPopListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the list, width x height, in the middle of parent moved by (x, y). Returns false when
	 * it could not be shown.
	 */
	public boolean showPopWindow(View parent, int width, int height, int x, int y) {
		if (mActivity == null || mActivity.isFinishing() || parent == null) {
			return false;
		}
		View view = View.inflate(mActivity, R.layout.livepreview_favorite_list_layout, null);
		ListView list = (ListView) view.findViewById(R.id.fav_list);
		View empty = view.findViewById(R.id.favorite_group_empty_layout);

		// Group list is reread on each show, so groups made since the last show appear.
		mGroups = ViewManager.instance().getViewsByType(0);
		// The default group exists only in memory at this point; addToGroup stores any group whose
		// id is 0.
		if (mGroups.isEmpty() && OEMMoudle.instance().getDefaultGroupName() != null) {
			mGroups.add(new FavoriteView(OEMMoudle.instance().getDefaultGroupName(), 0));
		}
		List<String> names = new ArrayList<String>();
		for (FavoriteView group : mGroups) {
			names.add(group.getName());
		}
		// The add row always comes last, at position mGroups.size(); with two groups, rows 0 and 1
		// add to a group and row 2 opens the name dialog.
		names.add(mActivity.getString(R.string.add_group));
		list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, names));
		list.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				if (position == mGroups.size()) {
					showAddGroupDialog();
				} else {
					addToGroup(mGroups.get(position));
				}
			}
		});

		// Focusable, so the popup takes key and touch input; with outside touch on and a
		// background set, a tap outside it dismisses it.
		mPopupWindow = new PopupWindow(view, width, height, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
		// Runs on every dismissal, including the one at the end of addToGroup.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
		return true;
	}

	/**
	 * Asks the new group's name: an empty or taken name is refused, else the group is made with
	 * the channel in it.
	 */
	private void showAddGroupDialog() {
		final Dialog dialog = new Dialog(mActivity, R.style.myDialogActivity);
		dialog.setContentView(R.layout.group_name);
		final EditText edit = (EditText) dialog.findViewById(R.id.groupname_edit);
		dialog.findViewById(R.id.group_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edit.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(mActivity, R.string.common_name_null, Toast.LENGTH_SHORT).show();
				} else if (!ViewManager.instance().volidateGroupName(name, 0)) {
					Toast.makeText(mActivity, R.string.common_name_exist, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// The new group is not stored yet; addToGroup stores it because its id is
					// still 0.
					addToGroup(new FavoriteView(name, 0));
				}
			}
		});
		dialog.findViewById(R.id.group_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void addToGroup(FavoriteView view) {
		// After the insert, the group's id is read from the "view" sequence so the channel row can
		// point to it.
		if (view.getId() == 0) {
			ViewManager.instance().addView(view);
			view.setId(DBHelper.instance().getSequence("view"));
		}
		// A channel already in the group is not added twice, but the toast and the listener call
		// still follow.
		if (!ViewChannelManager.instance().getChannelIdsByViewId(view.getId()).contains(mChannelId)) {
			Device device = DeviceManager.instance().getDeviceByChannelID(mChannelId);
			List<ViewChannel> channels = ViewChannelManager.instance().getChannelsByViewId(view.getId());
			// The new channel's index in the group is the current channel count, so it goes to the
			// end: a group with 3 channels gives it index 3.
			ViewChannelManager.instance().insertChannelByViewid(view.getId(), new ViewChannel(mChannelId, device.getId(),
					channels.size(), StreamTypeUtils.getRealPlayType(device.getPreviewType()), view.getId()));
		}
		Group group = new Group();
		group.setGroupId(view.getId());
		group.setGroupName(view.getName());
		Toast.makeText(mActivity, R.string.fav_channel_success, Toast.LENGTH_SHORT).show();
		if (mListener != null) {
			mListener.onClick(group);
		}
		dismiss();
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface FavListPopListener {
		void onDismiss();

		void onClick(Group group);
	}
}
