/*
 * Lists every device as a row with an on/off switch and lets one device at a time be chosen for
 * simulated push. The chosen id is kept in the simlutePush preferences under deviceId; initDate
 * reads it to mark that row, and it is written only after a successful login. Tapping another row
 * starts a LoginTask, and onLoginResultListener then moves the pushed mark, stops the previous
 * PushTestService push and starts one for the new device. mDeviceId and mOldDeviceId carry the
 * pending choice and the previous choice from the tap to the login callback.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.PushTestService;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.login.task.LoginTask;
import com.mm.android.direct.gdmsspad.push.PushDevice;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.buss.device.DeviceModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.List;

public class SimlutePushFragment extends BaseFragment implements
		LoginTask.OnLoginResultListener {

	private static String SIMLUTEPUSH = "simlutePush";
	private Activity mActivity;
	private ListView mListView;
	private TreeViewAdapter mAdapter = null;
	private List<PushDevice> mPushDevices;

	/**
	 * -1 means no device is chosen; the preference default and the old-id check both use this
	 * value.
	 */
	private int mDeviceId = -1;
	/**
	 * Holds the previous choice: it is restored into mDeviceId if login fails, and its row is
	 * cleared after a successful login.
	 */
	private int mOldDeviceId = -1;
	private SharedPreferences simlutePush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout,
				container, false);
		// initDate must fill mPushDevices before initViewElement builds the adapter that reads it.
		initDate();
		initViewElement(view);
		return view;
	}

	private void initDate() {

		mActivity = this.getActivity();

		simlutePush = getActivity().getSharedPreferences(SIMLUTEPUSH, 0);
		mDeviceId = simlutePush.getInt("deviceId", -1);

		// The list is reused when the view is created again, and its old rows are removed before
		// it is rebuilt.
		if (mPushDevices == null) {
			mPushDevices = new ArrayList<PushDevice>();
		} else {
			mPushDevices.clear();
		}

		// 删除messageId过期的推送消息
		long nowTimes = System.currentTimeMillis();
		// Deletes push records whose time has passed, as of the current time, before the list is
		// built.
		PushManager.instance().delPushByTime(nowTimes);

		List<Device> devices = DeviceModule.instance().getAllDevice(0, mActivity);
		// Rows follow the order of getAllDevice, so a list position is also the index into
		// mPushDevices. Only the row whose id equals the saved id starts switched on.
		for (Device device : devices) {
			PushDevice pushDevice = new PushDevice();
			if (device.getId() == mDeviceId) {
				pushDevice.setPushed(true);
			} else {
				pushDevice.setPushed(false);
			}

			pushDevice.setDeviceId(device.getId());
			pushDevice.setName(device.getDeviceName());
			pushDevice.setShowPromt(false);
			mPushDevices.add(pushDevice);
		}
	}

	/**
	 * Searches the rows in order by id and returns null when no row has that id.
	 */
	private PushDevice getPushDeviceByDid(int did) {
		PushDevice device = null;
		for (int i = 0; i < mPushDevices.size(); i++) {
			if (mPushDevices.get(i).getDeviceId() == did) {
				device = mPushDevices.get(i);
				return device;
			}
		}
		return device;
	}

	private void initViewElement(View view) {
		initTitle(view);
		mListView = (ListView) view.findViewById(R.id.common_list);
		mAdapter = new TreeViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores a repeated tap on the same view that falls inside the fast-click window.
				if (UIUtility.isFastDoubleClick(view.getId())) {
					return;
				}

				PushDevice device = mPushDevices.get(position);
				// Tapping the row that is on switches it off on screen and stops the push without
				// logging in. A second tap on that row then fails the isPushed check and takes the
				// login path.
				if (mDeviceId == device.getDeviceId() && device.isPushed()) {
					device.setPushed(false);
					mAdapter.notifyDataSetChanged();
					// 停止服务
					PushTestService.getInstance().stopPush();
				} else {
					showProgressDialog(getString(R.string.common_msg_wait),
							false);

					// The current choice is saved as the old one before the tapped id becomes
					// pending, so the login callback can either undo it or replace it.
					mOldDeviceId = mDeviceId;
					mDeviceId = mPushDevices.get(position).getDeviceId();
					// The login result comes back through onLoginResultListener, because this
					// fragment is passed in as the listener.
					LoginTask task = new LoginTask(
							DeviceManager.instance().getDeviceByID(mDeviceId),
							0, SimlutePushFragment.this);
					task.execute();
				}
			}

		});
	};

	private void initTitle(View view) {
		CommonTitle mTitle = (CommonTitle) view.findViewById(R.id.common_title);
		mTitle.setTheme(1);
		mTitle.setLeftVisibility(View.INVISIBLE);
		mTitle.setRightVisibility(View.INVISIBLE);
		mTitle.setRightExVisibility(View.INVISIBLE);
		mTitle.setTitleText(getResources().getString(R.string.fun_push_config));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class TreeViewAdapter extends BaseAdapter {

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list gives no rows.
			return mPushDevices == null ? 0 : mPushDevices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.check = (ImageView) convertView
						.findViewById(R.id.device_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PushDevice pushDevice = mPushDevices.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);

			// The switch image is set to 52 by 28 dp, converted to pixels, on every bind,
			// including binds of recycled views.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.check
					.getLayoutParams();
			params.width = UIUtility.dip2px(getActivity(), 52);
			params.height = UIUtility.dip2px(getActivity(), 28);
			holder.check.setImageResource(R.drawable.common_body_switch);
			holder.name.setText(mPushDevices.get(position).getName());

			// The selected state picks the on or off look of common_body_switch.
			if (pushDevice.isPushed()) {
				holder.check.setSelected(true);
			} else {
				holder.check.setSelected(false);
			}
			return convertView;
		}

		@Override
		public PushDevice getItem(int position) {
			return mPushDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater;

		class ViewHolder {
			ImageView icon;
			TextView name;
			ImageView check;
		}
	}

	@Override
	public void onLoginResultListener(int result, LoginHandle loginHandle,
			int requestID) {
		hindProgressDialog();
		// If the fragment is no longer visible, a successful login is only released; nothing is
		// saved and no push is started.
		if (!isVisible()) {
			if (result == 0) {
				LoginManager.instance().release(String.valueOf(mDeviceId));
			}
			return;
		}
		if (result == 0) {// 登录成功开启服务
			// The new id is saved first. The previous row is cleared and its push stopped only if
			// an earlier choice exists (not -1). For example, with device 3 on and device 7
			// tapped, old is 3: row 3 goes off, the push stops, row 7 goes on and startPush(7)
			// runs.
			SharedPreferences.Editor editor = simlutePush.edit();
			editor.putInt("deviceId", mDeviceId);
			editor.commit();
			if (mOldDeviceId != -1) {
				PushDevice oldDevice = getPushDeviceByDid(mOldDeviceId);
				if (oldDevice != null) {
					oldDevice.setPushed(false);
				}
				// 停止上一个服务
				PushTestService.getInstance().stopPush();
			}
			getPushDeviceByDid(mDeviceId).setPushed(true);
			mAdapter.notifyDataSetChanged();
			PushTestService.getInstance().startPush(mDeviceId);

			// The login handle is released after startPush, so the service receives only the id.
			LoginManager.instance().release(String.valueOf(mDeviceId));
		} else {
			// On failure the previous id is restored, and the rows and the saved preference stay
			// as they were.
			mDeviceId = mOldDeviceId;
			showToast(ErrorHelper.getError(result, mActivity));
		}
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if (bundle != null) {
			// Both repush events clear the prompt flag on the matching row; an id of -1 is
			// ignored.
			int deviceId = bundle.getInt("deviceId", -1);
			switch (msg.what) {
			case AppDefine.EventId.EVENT_REPUSH_SAVE:
				if (deviceId != -1) {
					PushDevice pushDevice = getPushDeviceByDid(deviceId);
					pushDevice.setShowPromt(false);
				}
				break;
			case AppDefine.EventId.EVENT_REPUSH_CANCLE:
				if (deviceId != -1) {
					PushDevice pushDevice = getPushDeviceByDid(deviceId);
					pushDevice.setShowPromt(false);
				}
				break;
			default:
				break;
			}
		}
	}

}
