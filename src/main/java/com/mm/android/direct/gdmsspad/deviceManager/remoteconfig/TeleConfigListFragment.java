/*
 * Shows a two-level remote-configuration menu for one device and opens the matching settings page
 * in the right-hand pane when a leaf row is tapped. onCreate registers this fragment as the
 * callback for six config singletons. onCreateView builds the list and then calls checkCaps, which
 * parses the menu from the tele_config raw XML and starts an alarm-capability query whose result
 * prunes unsupported items. mAllList keeps every parsed item and mParentList holds the rows
 * currently shown; expanding copies children from the first into the second, and collapsing
 * removes them. Each leaf tap starts an asynchronous read on channel 0 behind a progress dialog,
 * and the matching callback hides the dialog and pushes a detail fragment carrying the result in a
 * Bundle.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.account.ModifyPasswordFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.alarmipcoutline.AlarmIpcOutlineModule;
import com.mm.buss.alarmipcoutside.AlarmIpcOutsideModule;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.alarmmotion.QueryAlarmCapsTask;
import com.mm.buss.alarmnet.AlarmNetModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.encode.EncodeManager;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程配置
 */
public class TeleConfigListFragment extends BaseFragment implements
		EncodeManager.EncodeCallback, AlarmMotionModule.AlarmMotionCallBack, AlarmNetModule.AlarmNetCallBack,
		AlarmIpcOutsideModule.AlarmIpcOutsideCallBack, AlarmIpcOutlineModule.AlarmIpcOutlineCallBack,
		GetMotionDetectTask.OnGetMotionDetectResultListener, GetBlindDetectTask.OnGetBlindDetectResultListener,
		GetRecordPlanTask.OnGetRecordPlanResultListener, ConfigManager.ConfigCallback,
		QueryAlarmCapsTask.OnQueryAlarmCapsResultListener, AdapterView.OnItemClickListener {
	public static final String ACTION_INTENT_DISCONNECT = "disconnect";

	/**
	 * Menu item ids, compared against the <id> values read from the tele_config XML; a renumbered
	 * XML item stops matching its case in onItemClick.
	 */
	private static final int MOTION_DETECT = 11;
	private static final int BLIND_DETECT = 12;
	private static final int PIR_ALARM = 21;
	private static final int FLASHLIGHT = 22;
	private static final int ALARM_LOCAL = 23;
	private static final int ALARM_NETWORK = 24;
	private static final int ALARM_IPC_OUTSIDE = 25;
	private static final int ALARM_IPC_OUTLINE = 26;
	private static final int STREAM = 31;
	private static final int TIME_SECTION = 41;
	private static final int PASSWORD = 51;

	/**
	 * Read from the "id" argument, or -1 when absent; every DeviceManager lookup and every Bundle
	 * passed to a detail page uses it.
	 */
	private int mDeviceId;

	/**
	 * Looked up again on each tap, so requests use the latest stored device record.
	 */
	private Device mDevice;

	/**
	 * Rows currently shown by the adapter, in display order. After parsing it holds only the
	 * top-level items; children are inserted after their parent when it expands and removed when
	 * it collapses.
	 */
	private List<ListElement> mParentList = new ArrayList<ListElement>();

	/**
	 * The row last tapped; its id picks the request in onItemClick.
	 */
	private ListElement mCurrentElement;

	/**
	 * Every item parsed from the XML, top-level and child, in file order; expansion copies
	 * children from here, so items removed here no longer appear on later expansion.
	 */
	private List<ListElement> mAllList = new ArrayList<ListElement>();

	private TreeViewAdapter mAdapter = null;

	/**
	 * Both flags keep these defaults until OnQueryAlarmCapsResult succeeds, so a page opened
	 * before then receives mHasFlash as true.
	 */
	private boolean mHasAlarm = true;

	private boolean mHasFlash = true;

	/**
	 * Starts false and nothing shown sets it, so the PIR item is dropped on every successful
	 * capability query.
	 */
	private boolean mHasPir = false;

	/**
	 * Set by checkCaps to the parsed items with ids PIR_ALARM, FLASHLIGHT and 2, so
	 * OnQueryAlarmCapsResult can remove them; each stays null if no such id exists, and removing
	 * null from a list that holds no null changes nothing.
	 */
	private ListElement mPirAlarm = null;

	private ListElement mFlashAlarm = null;

	private ListElement mAlarm = null;

	private ListView mList = null;

	/**
	 * Left padding in pixels per tree level; a level-0 row gets 0 * 35 = 0.
	 */
	private static final int EXPANDWIDTH = 35;

	@Override
	public void handleMessege(Message msg) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens here, before any view exists, so results of requests made from this
		// page are routed back to it.
		initData();
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listtree, container, false);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// checkCaps must follow initViewElement: the capability result calls
		// mAdapter.notifyDataSetChanged, so the adapter has to exist first.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViewElement(view);

		checkCaps();

		return view;
	}

	private void initData() {
		// 获得设备id
		mDeviceId = getArguments().getInt("id", -1);
		// Same registrations as setCallback below; each of these singletons then reports its get
		// and set results to this fragment.
		EncodeManager.instance().setCallback(this);
		AlarmMotionModule.instance().setCallback(this);
		ConfigManager.instance().setCallback(this);
		AlarmNetModule.instance().setCallback(this);
		AlarmIpcOutsideModule.instance().setCallback(this);
		AlarmIpcOutlineModule.instance().setCallback(this);
	}

	private void initViewElement(View view) {

		// 返回按钮
		ImageView title_left = (ImageView) view
				.findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		// 右侧图标
		ImageView title_right = (ImageView) view
				.findViewById(R.id.title_right_image);
		title_right.setImageResource(R.drawable.title_bg_drawable);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 标题
		TextView title_center = (TextView) view.findViewById(R.id.title_center);
		// No null check here, so the "id" argument must name an existing device or getDeviceName
		// throws.
		Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
		title_center.setText(device.getDeviceName());

		mList = (ListView) view.findViewById(android.R.id.list);
		mList.setOnItemClickListener(this);

		// The adapter reads mParentList directly, so every change to that list must be followed by
		// notifyDataSetChanged.
		mAdapter = new TreeViewAdapter(getActivity());
		mList.setAdapter(mAdapter);

	}

	/**
	 * 查询设备能力
	 */
	private void checkCaps() {
		// 提示等待
		showProgressDialog(R.string.common_msg_connecting, false);

		// The progress dialog shown above is hidden in OnQueryAlarmCapsResult; with no device no
		// task starts and the dialog stays.
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);

		if (null != mDevice) {
			// Both lists are cleared first because parseDemosXml adds parents straight into
			// mParentList; without this a second call would duplicate every row.
			mAllList.clear();
			mParentList.clear();
			mAllList.addAll(parseDemosXml());

			mPirAlarm = null;
			mFlashAlarm = null;
			mAlarm = null;

			// Remembers the optional items so they can be removed once the device's capabilities
			// are known.
			for (ListElement element : mAllList) {
				if (element.getId() == PIR_ALARM) {
					mPirAlarm = element;
				}
                if (element.getId() == FLASHLIGHT) {
                    mFlashAlarm = element;
                }
                if (element.getId() == PIR_ALARM) {
                    mPirAlarm = element;
                }
                if (element.getId() == 2) {
                    mAlarm = element;
                }
			}
			// Runs asynchronously; OnQueryAlarmCapsResult receives the result.
			QueryAlarmCapsTask task = new QueryAlarmCapsTask(mDevice, this);
			task.execute();
		}
	}

	private List<ListElement> parseDemosXml() {
		// Builds the item list with android.sax listeners: child elements fill one shared scratch
		// item, and the end of each <item> stores a copy.
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");

		// Fields are not reset between items, so an <item> missing a child element keeps the
		// previous item's value for that field.
		final ListElement currentItem = new ListElement(0, 0, "", true, true,
				0, "", 0, false, 0, 0, 0);
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// A new element is copied out because currentItem is reused for the next <item>;
				// storing it directly would leave every entry equal to the last.
				ListElement listElement = new ListElement(
						currentItem.getId(), currentItem.getNum(),
						currentItem.getName(), currentItem.isMhasParent(),
						currentItem.isMhasChild(), currentItem.getParent(),
						currentItem.getParentName(), currentItem.getLevel(),
						currentItem.isExpanded(), currentItem.getIsOnline(),
						currentItem.getIsFavorite(), currentItem.getGroupId());
				// Only items with children, which are exactly those whose parent is -1, become
				// visible rows at start.
				if (listElement.isMhasChild()) {
					mParentList.add(listElement);
				}
				items.add(listElement);
			}
		});

		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String parentId) {
						currentItem.setId(Integer.parseInt(parentId));
					}
				});
		item.getChild("num").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String groupId) {
						currentItem.setNum(Integer.parseInt(groupId));
					}
				});
		item.getChild("parent").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String ischild) {
						// A parent of -1 marks a level-0 group row that can expand; any other
						// value makes a level-1 leaf under the item whose id equals that value.
						// For example, parent 2 gives level 1 with mhasParent true.
						if (Integer.parseInt(ischild) == -1) {
							currentItem.setMhasParent(false);
							currentItem.setMhasChild(true);
							currentItem.setLevel(0);
						} else {
							currentItem.setMhasParent(true);
							currentItem.setMhasChild(false);
							currentItem.setLevel(1);
						}
						currentItem.setParent(Integer.parseInt(ischild));
					}
				});
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String isExpand) {
						// The title text is a resource name looked up with no default type, so it
						// has to carry its type, as in "string/name"; an unknown name gives id 0,
						// getString then throws, and the catch below rethrows it.
						int resId = getResources().getIdentifier(isExpand, null,
								getActivity().getPackageName());
						currentItem.setName(getString(resId));
					}
				});
		InputStream in = null;
		try {

			in = this.getResources().openRawResource(R.raw.tele_config);
			// All listeners run synchronously inside this call, so items is complete when it
			// returns.
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());

		} catch (Exception e) {
			// Any parse, number or resource failure is rethrown unchecked, which stops checkCaps
			// and so the whole page setup.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return items;
	}

	/**
	 * Renders mParentList as a flat list, with indentation and icon choice derived from each
	 * element's level and flags.
	 */
	private class TreeViewAdapter extends BaseAdapter {

		private int mIconCollapse = R.drawable.cameralist_downopen_select;

		private int mIconExpand = R.drawable.cameralist_rightopen_select;

		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Only the visible rows count; mAllList is never shown directly.
			return mParentList == null ? 0 : mParentList.size();
		}

		class ViewHolder {
			ImageView Expandicon;
			ImageView deviceIcon;
			TextView deviceName;
			TextView channelName;
			ImageView channelIcon;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the element; callers index mParentList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled through a ViewHolder kept in the view's tag, to avoid repeated
			// findViewById.
			ViewHolder holder = null;
			// 判断加载哪个模板
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.Expandicon = (ImageView) convertView
						.findViewById(R.id.changel_id);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.changel_icon);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.changel_item_dname);
				holder.channelName = (TextView) convertView
						.findViewById(R.id.changel_item_cname);
				holder.channelIcon = (ImageView) convertView
						.findViewById(R.id.change_item_icon);

				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility, size, typeface and background are reset before branching because a
			// recycled view may still carry the other row type's settings.
			convertView.setVisibility(View.VISIBLE);

			// 根据level 判断距离左边距，level越大，距离越大
			int level = mParentList.get(position).getLevel();

			// set the expend image left padding
			holder.Expandicon.setPadding(level * EXPANDWIDTH,
					holder.Expandicon.getPaddingTop(), 0,
					holder.Expandicon.getPaddingBottom());

			ListElement element = mParentList.get(position);

			holder.channelIcon.setVisibility(View.GONE);
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.deviceIcon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);

			// Group row: large title in channelName with the expand arrow. Leaf rows, which have a
			// parent and no children, use deviceName and hide the arrow.
			if (!element.isMhasParent()) {

				// 设置按钮背景
				convertView
						.setBackgroundResource(R.drawable.cameralist_list_bg_selector);

				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(element.getName());
				holder.channelName.setTextSize(18);

				holder.deviceName.setVisibility(View.GONE);
				holder.Expandicon.setVisibility(View.VISIBLE);
				// The drawable follows isExpanded, which onItemClick flips on each tap of a group
				// row.
				holder.Expandicon.setImageResource(element.isExpanded() ? mIconExpand
						: mIconCollapse);
			} else if (!element.isMhasChild()) {
				// 设置按钮背景
				convertView
						.setBackgroundResource(R.drawable.cameralist_list_bg_selector);

				// Overrides the padding set above; for a level-1 leaf this is (1 - 1) * 35 = 0.
				holder.Expandicon
						.setPadding((level - 1) * EXPANDWIDTH,
								holder.Expandicon.getPaddingTop(), 0,
								holder.Expandicon.getPaddingBottom());
				holder.Expandicon.setVisibility(View.INVISIBLE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceIcon.setImageResource(R.drawable.icon);
				holder.deviceName.setVisibility(View.VISIBLE);
				holder.deviceName.setText(element.getName());
				holder.channelName.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Pops the top back-stack entry, which is this page's entry unless a detail page pushed by
	 * addContent is still on top.
	 */
	private void exit() {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mParentList is indexed directly because the adapter's rows are exactly that list.
		mCurrentElement = mParentList.get(position);
		// Read again: a password changed on the account page is stored in the database only.
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);

		// Leaf rows send a request; group rows fall through to expand or collapse.
		if (!mCurrentElement.isMhasChild()) {
			int itemId = mCurrentElement.getId();
			switch (itemId) {
			case MOTION_DETECT:
				// Every request case except PASSWORD shows a blocking dialog and reads channel 0;
				// the matching callback below hides it and opens the page.
				showProgressDialog(R.string.common_msg_wait, false);
				MotionDetectManager.instance().getMotionDetectConfig(mDevice,
						0, this);
				break;
			case BLIND_DETECT:
				showProgressDialog(R.string.common_msg_wait, false);
				BlindDetectManager.instance().getBlindDetectConfig(mDevice, 0,
						this);
				break;
			// Only request whose result comes back through onGetNewDevConfigResult, where the
			// CFG_FLASH_LIGHT type picks the page.
			case FLASHLIGHT:
				showProgressDialog(R.string.common_msg_wait, false);
				// 闪光灯
				ConfigManager.instance().getNewDevConfigAsync(mDevice, 0,
						"FlashLight", new CFG_FLASH_LIGHT());
				break;
			case ALARM_LOCAL:
				showProgressDialog(R.string.common_msg_wait, false);
				// 报警联动
				AlarmMotionModule.instance()
						.getAlarmMotionInfoAsync(mDevice, 0);
				break;
			case ALARM_NETWORK:
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmNetModule.instance().getAlarmNetInfoAsync(mDevice, 0);
				break;
			case ALARM_IPC_OUTSIDE:
				showProgressDialog(R.string.common_msg_wait, false);
				// 外部报警
				AlarmIpcOutsideModule.instance().getAlarmIpcOutsideAsync(
						mDevice, 0);
				break;
			case ALARM_IPC_OUTLINE:
				showProgressDialog(R.string.common_msg_wait, false);
				// 外部掉线
				AlarmIpcOutlineModule.instance().getAlarmIpcOutlineAsync(
						mDevice, 0);
				break;
			case STREAM:
				showProgressDialog(R.string.common_msg_wait, false);
				EncodeManager.instance().getEncodeConfigEx(mDevice, 0);
				break;
			case TIME_SECTION:
				showProgressDialog(R.string.common_msg_wait, false);
				RecordPlanManager.instance().getRecordPlanConfig(mDevice, 0,
						this);
				break;
			// The password page needs no device read, so it opens at once with only the device id.
			case PASSWORD:
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				ModifyPasswordFragment fragment = new ModifyPasswordFragment();
				fragment.setArguments(bundle);
				addContent(fragment);
				break;
			default:
				break;
			}
		} else {
			// Collapse removes every following row with a higher level, stopping at the next row
			// of equal or lower level. For example, a level-0 group at position 1 with two
			// children at positions 2 and 3 removes those two and stops at the next group at
			// position 4.
			if (mCurrentElement.isExpanded()) {
				mCurrentElement.setExpanded(false);
				ArrayList<ListElement> temp = new ArrayList<ListElement>();
				int i = position + 1;
				while (i < mParentList.size()
						&& mCurrentElement.getLevel() < mParentList.get(i)
								.getLevel()) {
					temp.add(mParentList.get(i));
					i++;
				}
				mParentList.removeAll(temp);
				mAdapter.notifyDataSetChanged();
			} else {
				mCurrentElement.setExpanded(true);
				// Only top-level rows add children here, since the tree has two levels.
				if (!mCurrentElement.isMhasParent()) {
					// Scanning backwards and inserting each match at position + 1 keeps file
					// order. For example, children at mAllList indexes 4 then 5: 5 goes in first,
					// then 4 goes in front of it.
					for (int i = mAllList.size() - 1; i > 0; i--) {
						if (mCurrentElement.getId() == mAllList.get(i)
								.getParent()) {
							mAllList.get(i).setExpanded(false);
							mParentList.add(position + 1, mAllList.get(i));
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each alarm result callback below follows one pattern: hide the dialog, stop if the fragment
	 * is detached, show an error toast on failure (the code -0x7FFFFFE7 gets its own message,
	 * every other failure the generic message for 20003), otherwise open the detail page with the
	 * result.
	 */
	@Override
	public void onGetAlarmIpcOutlineConfig(int result, LoginHandle paramsHandle,
			Integer alarmInCount, Integer alarmOutCount,
			CFG_NET_MONITOR_ABORT_INFO alarmInfo) {
		if (this.isDetached()) {
			hindProgressDialog();
		} else {
			hindProgressDialog();
			if (result != 0) {
				if (result == -0x7FFFFFE7) {
					this.showToast(ErrorHelper.getError(result, getActivity()));
				} else {
					this.showToast(ErrorHelper.getError(20003,
							getActivity()));
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				// putInt unboxes alarmInCount and alarmOutCount, so a successful result must carry
				// non-null counts.
				bundle.putInt("dvrType", paramsHandle.dvrType);
				bundle.putInt("alarmInCount", alarmInCount);
				bundle.putInt("alarmOutCount", alarmOutCount);
				// The key "alamrNetInfo" is kept as written because the receiving page reads its
				// data under this exact key.
				bundle.putSerializable("alamrNetInfo", alarmInfo);
				// Passes the flash capability from the last capability query, or the default true
				// if it has not returned yet.
				bundle.putSerializable("flashLightInfo", mHasFlash);
				Fragment fragment = AlarmIpcOutlineFragment
						.getInstance(TeleConfigListFragment.this);
				fragment.setArguments(bundle);
				addContent(fragment);
			}
		}
	}

	@Override
	public void onSetAlarmIpcOutlineConfig(int result) {

	}

	/**
	 * Same pattern as the offline callback above, for the external-alarm page.
	 */
	@Override
	public void onGetAlarmIpcOutsideConfig(int result, LoginHandle loginHandle,
			Integer alarmInCount, Integer alarmOutCount, CFG_EXALARMINPUT_INFO alarmInfo) {
		if (this.isDetached()) {
			hindProgressDialog();
		} else {
			hindProgressDialog();
			if (result != 0) {
				if (result == -0x7FFFFFE7) {
					this.showToast(ErrorHelper.getError(result, getActivity()));
				} else {
					this.showToast(ErrorHelper.getError(20003,
							getActivity()));
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				bundle.putInt("dvrType", loginHandle.dvrType);
				bundle.putInt("alarmInCount", alarmInCount);
				bundle.putInt("alarmOutCount", alarmOutCount);
				bundle.putSerializable("alamrNetInfo", alarmInfo);
				bundle.putSerializable("flashLightInfo", mHasFlash);
				Fragment fragment = AlarmIpcOutsideFragment
						.getInstance(TeleConfigListFragment.this);
				fragment.setArguments(bundle);
				addContent(fragment);
			}
		}
	}

	@Override
	public void onSetAlarmIpcOutsideConfig(int result) {

	}

	/**
	 * Same pattern, for the local alarm-link page; the config goes under "alarmMotionInfo".
	 */
	@Override
	public void onGetAlarmInfoConfig(int result, final LoginHandle loginHandle,
			Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo) {
		if (this.isDetached()) {
			hindProgressDialog();
		} else {
			hindProgressDialog();
			if (result != 0) {
				if (result == -0x7FFFFFE7) {
					this.showToast(ErrorHelper.getError(result, getActivity()));
				} else {
					this.showToast(ErrorHelper.getError(20003,
							getActivity()));
				}
			} else {

				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				bundle.putInt("dvrType", loginHandle.dvrType);
				bundle.putInt("alarmInCount", alarmInCount);
				bundle.putInt("alarmOutCount", alarmOutCount);
				bundle.putSerializable("alarmMotionInfo", alarmInfo);
				bundle.putSerializable("flashLightInfo", mHasFlash);
				Fragment fragment = AlarmMotionFragment.getInstance(TeleConfigListFragment.this);
				fragment.setArguments(bundle);
				addContent(fragment);

			}
		}
	}

	@Override
	public void onSetAlarmInfoConfig(int result) {

	}

	/**
	 * Same pattern, for the network-alarm page.
	 */
	@Override
	public void onGetAlarmNetInfoConfig(int result, LoginHandle loginHandle,
			Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO alarmInfo) {
		if (this.isDetached()) {
			hindProgressDialog();
		} else {
			hindProgressDialog();
			if (result != 0) {
				if (result == -0x7FFFFFE7) {
					this.showToast(ErrorHelper.getError(result, getActivity()));
				} else {
					this.showToast(ErrorHelper.getError(20003,
							getActivity()));
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				bundle.putInt("dvrType", loginHandle.dvrType);
				bundle.putInt("alarmInCount", alarmInCount);
				bundle.putInt("alarmOutCount", alarmOutCount);
				bundle.putSerializable("alamrNetInfo", alarmInfo);
				bundle.putSerializable("flashLightInfo", mHasFlash);
                Fragment fragment = AlarmNetFragment
                        .getInstance(TeleConfigListFragment.this);
				fragment.setArguments(bundle);
				addContent(fragment);
			}
		}
	}

	@Override
	public void onSetAlarmNetInfoConfig(int result) {

	}

	@Override
	public void onGetNewDevConfigResult(int result, int chennelNum,
			Object config) {
		// Unlike the alarm callbacks, the dialog is hidden before the detached check, and any
		// failure uses the generic message.
		hindProgressDialog();
		if (isDetached()) {
			return;
		}
		if (result != 0) {
			showToast(ErrorHelper.getError(20003,
					getActivity()));
		} else {
			// Other config types arriving here are ignored, so no page opens for them.
			if (config instanceof CFG_FLASH_LIGHT) {
				//闪光灯
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", mDeviceId);
				bundle.putSerializable("flashLightInfo", (CFG_FLASH_LIGHT) config);
                Fragment fragment = FlashlightConfigFragment
                        .getInstance(TeleConfigListFragment.this);
				fragment.setArguments(bundle);
				addContent(fragment);
			}
		}
	}

	@Override
	public void OnSetNewDevConfigResult(int result) {

	}

	@Override
	public void OnQueryNewSystemInfoResult(int result, int chennelNum,
			Object config) {

	}

	@Override
	public void OnQueryIOControlResult(int result, int ioCount, Object config) {

	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities capabilities, VideoStandar stander) {
		LogHelper.i("info", "onGetEncodeConfig-11", null);
		// In this path the detail page opens even after an error toast; only a detached fragment
		// skips it.
		if (this.isDetached()) {
			hindProgressDialog();
		} else {
			if (result != 0) {
				if (result == -0x7FFFFFE7) {
					this.showToast(getString(R.string.common_msg_no_permission)
							+ "," + ErrorHelper.getError(20003, getActivity()));
				} else {
					hindProgressDialog();
					this.showToast(ErrorHelper.getError(20003,
							getActivity()));
				}
			}

			// Only the device id is passed; the page receives none of the returned configuration.
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			Fragment fragment = ChannelConfigFragment
					.getInstance(TeleConfigListFragment.this);
			fragment.setArguments(bundle);
			addContent(fragment);

		}
	}

	@Override
	public void onGetEncodeConfigEX(int result,
									CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
									VideoStandar stander, ArrayList<String> channelNames) {
		LogHelper.i("info", "onGetEncodeConfig-22", null);
		// The dialog is hidden before the detached check so it cannot outlive the request.
		hindProgressDialog();
		if (this.isDetached()) {
			return;
		}

		// For this code, or when the login failed (no channel names), the page is not opened. For
		// any other failure the page still opens.
		if (result == -0x7FFFFFE7) {
			this.showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(20003, getActivity()));
		} else {
			if (result != 0) {
				this.showToast(ErrorHelper.getError(20003,
						getActivity()));
				if (channelNames == null) return;
			}
			// On success or on a failure that still has names, the page opens with the channel
			// names from the device.
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			LogHelper.i("info", "size:" + channelNames.size(), null);
			for(String name:channelNames)
			{
				LogHelper.i("info", "name:" + name, null);
			}
			bundle.putStringArrayList("channelNames", channelNames);
			
			Fragment fragment = ChannelConfigFragment
					.getInstance(TeleConfigListFragment.this);
			fragment.setArguments(bundle);
			addContent(fragment);

		}

	}

	/**
	 * Repeats the registrations from initData so this fragment can be made the callback target
	 * again.
	 */
	public void setCallback() {
		EncodeManager.instance().setCallback(this);
		AlarmMotionModule.instance().setCallback(this);
		ConfigManager.instance().setCallback(this);
		AlarmNetModule.instance().setCallback(this);
		AlarmIpcOutsideModule.instance().setCallback(this);
		AlarmIpcOutlineModule.instance().setCallback(this);
	}

	@Override
	public void onSetEncodeConfigEX(int result) {

	}

	@Override
	public void onSetEncodeConfig(int result) {

	}

	@Override
	public void OnGetBlindDetectResult(int result, LoginHandle hand,
	                                   int alarmOutCount, CFG_SHELTER_INFO motion) {
		hindProgressDialog();

		if (this.isDetached()) {
			return;
		}

		// Here the permission code shows only the permission text, without the generic message
		// used elsewhere.
		if (result == -0x7FFFFFE7) {
			this.showToast(getString(R.string.common_msg_no_permission));
		} else {
			if (result != 0) {
				this.showToast(ErrorHelper.getError(20003,
						getActivity()));
				// Other failures still open the page, with a null config in the Bundle.
				motion = null;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			// No handle comes back when the login failed.
			bundle.putInt("dvrType", hand == null ? 0 : hand.dvrType);
			bundle.putSerializable("motionDetect", motion);
			bundle.putInt("alarmChannels", alarmOutCount);

			// Created directly with arguments rather than through getInstance(this) as the alarm
			// pages are.
			Fragment fragment = new BlindDetectConfigFragment();
			fragment.setArguments(bundle);
			addContent(fragment);

		}
	}

	@Override
	public void OnGetMotionDetectResult(int result, LoginHandle hand,
	                                    int alarmOutCount, CFG_MOTION_INFO motion) {
		hindProgressDialog();

		if (this.isDetached()) {
			return;
		}

		// The permission code shows a toast and opens nothing; other failures open the page with a
		// null config.
		if (result == -0x7FFFFFE7) {
			this.showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(20003, getActivity()));
		} else {
			if (result != 0) {
				this.showToast(ErrorHelper.getError(20003,
						getActivity()));
				motion = null;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			// No handle comes back when the login failed.
			bundle.putInt("dvrType", hand == null ? 0 : hand.dvrType);
			// Stored with putBoolean here, while the alarm pages store the same flag under
			// "flashLightInfo" with putSerializable.
			bundle.putBoolean("flashLightInfo", mHasFlash);
			bundle.putSerializable("motionDetect", motion);
			bundle.putInt("alarmChannels", alarmOutCount);

			Fragment fragment = new MotionDetectConfigFragment();
			fragment.setArguments(bundle);
			addContent(fragment);

		}
	}

	@Override
	public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO record) {
		hindProgressDialog();

		if (this.isDetached()) {
			return;
		}

		// Same handling as motion detect: no page for the permission code, a page with a null plan
		// for other failures.
		if (result == -0x7FFFFFE7) {
			this.showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(20003, getActivity()));
		} else {
			if (result != 0) {
				this.showToast(ErrorHelper.getError(20003,
						getActivity()));
				record = null;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDeviceId);
			bundle.putSerializable("recordPlan", record);

			Fragment fragment = new RecordPlanConfigFragment();
			fragment.setArguments(bundle);
			addContent(fragment);

		}
	}

	@Override
	public void OnQueryAlarmCapsResult(int result, int alarmCount,
	                                   boolean isSupportLinghtAlarm) {
		hindProgressDialog();
		if (result != 0) {
			// Stops when the fragment has no activity, because showMyDialog needs one to reach the
			// UI thread.
			if (getActivity() == null) {
				return;
			}
			// The dialog's confirm button leaves this page, since exit is true.
			showMyDialog(ErrorHelper.getError(result, getActivity()), true);
		} else {
			// Any positive alarm count enables the alarm group; for example, 0 removes the element
			// with id 2.
			mHasAlarm = alarmCount > 0 ? true : false;
			mHasFlash = isSupportLinghtAlarm;
			if (!mHasPir) {
				// Removed only from mAllList, so it stays out of rows added on later expansions;
				// rows already shown in mParentList are not touched.
				mAllList.remove(mPirAlarm);
			}
			if (!mHasFlash) {
				mAllList.remove(mFlashAlarm);
			}

			// The element with id 2 is removed from both lists, so it disappears at once if it is
			// a visible row.
			if (!mHasAlarm) {
				mAllList.remove(mAlarm);
				mParentList.remove(mAlarm);
			}

			// Refreshes the list after pruning so the adapter matches mParentList.
			mAdapter.notifyDataSetChanged();
		}

	}

	private void showMyDialog(final String msg, final boolean exit) {
		Activity activity = this.getActivity();
		// Runs on the UI thread through runOnUiThread, so callers need not be on it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A detached fragment shows nothing; any error while building the dialog is
				// printed and ignored.
				if (!TeleConfigListFragment.this.isDetached()) {
					try {
						TeleConfigListFragment.this.hindProgressDialog();
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setTitle(R.string.common_msg_title);
						dialog.setMessage(msg);
						// Not cancelable, so the user must press confirm, which leaves the page
						// when exit is true.
						dialog.setCancelable(false);
						dialog.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										if (exit) {
											TeleConfigListFragment.this.exit();
										}
									}
								});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

    private void addContent(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Adds the page on top in the right_fragment container without removing this list.
        fragmentTransaction.add(R.id.right_fragment, fragment);
        // Back-stack entry so that back, or exit(), removes the detail page.
        fragmentTransaction.addToBackStack(TeleConfigListFragment.class.getName());
        // Allows the commit after state is saved, since results can arrive late; such a commit can
        // be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
	}

}
