/*
 * Lets a user sign in to a P2P or DDNS cloud account and import that account's devices. In
 * onCreate, initData reads the saved account, password, type and remember flag from the
 * "dss_config" preferences and builds the account-type choices; onCreateView then fills the form
 * from them. The login button runs login(), which passes the credentials to
 * DeviceModule.queryCloudDevices with this fragment as the listener. onQueryCloudDevicesResult
 * wraps the result in a QUERY_DEVICES message for mHandler, which hides the progress dialog and
 * reports to the main fragment through sendToActivity. Choosing an account type opens a
 * CommonSpinnerFragment, and the chosen position comes back through handleMessege.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.device.QueryCloudDevicesTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Device;
import com.mm.logic.utility.MD5Utiles;

import java.util.ArrayList;
import java.util.List;

/**
 * The HandlerLeak suppression covers the anonymous Handler subclass held in mHandler.
 */
@SuppressLint("HandlerLeak")
public class DeviceImportCloudFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,QueryCloudDevicesTask.OnQueryCloudDevicesResultListener {

	/** View control **/
	private View mContentLayout;
	/** circular list of device type of layout control */
	private View mAccountTypeLayout;
	/** circular list of device type of TextView control */
	private TextView mAccountTypeText;
	/** username login TextView control */
	private TextView mAccountTitleText;
	/** username login EditText control */
	private EditText mAccountEdit;
	/** password login EditText control */
	private EditText mPasswordEdit;
	/** remember password CheckBox control */
	private CheckBox mRememberPsdCheckBox;
	/** Forgot your password? TextView control link to the browser open page **/
	private TextView mForgetPsdText;
	/** Login Button control **/
	private View mLoginBtn;
	/** RegisterButton control **/
	private View mRegistBtn;

	/** Common variable **/
	/** Is Remember Password **/
	private boolean mIsRememberPsd = false;
	/** Account type, 0:p2p; 1, 2: DDNS accounts **/
	private int mAccountType;
	/**
	 * Account type string array, see @mAccountType 0:p2p; 1, 2: DDNS accounts
	 */
	private List<SpinnerItem> mAccountTypeStrings;
	/**
	 * Loaded from preferences, then replaced by login() with the trimmed input; for types 1 and 2
	 * mPassword then holds the MD5 form, and that form is what EVENT_LOGIN_CLOUD_ACCOUNT passes
	 * on.
	 */
	private String mAccount;
	private String mPassword;
	
	/** SharedPreferences **/
	private SharedPreferences mPreferences;
	/** Cloud device list **/
	private List<Device> mDeviceList = new ArrayList<Device>();
	/** Local device logic **/
	private LocalDeviceManager mCloudDeviceManager;

	/**
	 * Message code used only between onQueryCloudDevicesResult and mHandler.
	 */
	private static final int QUERY_DEVICES = 101;
	/**
	 * Forgot-password and register pages opened for type 2 and, as the default, for every type
	 * other than 1.
	 */
	private static final String DH_GETPAD = "http://www.ddns-a.example/users/getpass";
	private static final String DH_REGIST = "http://www.ddns-a.example/users/registerLink";	
	
	/**
	 * Forgot-password and register pages opened for account type 1.
	 */
	private static final String QUICK_GETPAD ="http://www.ddns-b.example/users/getpass";
	private static final String QUICK_REGIST ="http://www.ddns-b.example/users/registerLink";
	
	/**
	 * Read from the "titleTheme" argument, default 0, and passed to CommonTitle.setTheme.
	 */
	private int mTitleTheme = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager_import_fragment_layout, container, false);
		initViewElement(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initData() {
		// login() does nothing while this manager is null, so initData must run first; onCreate
		// runs before onCreateView, so the preferences and the type list exist before
		// initViewElement uses them.
		mCloudDeviceManager = new LocalDeviceManager(getActivity(), mHandler);
		mPreferences = getActivity().getSharedPreferences("dss_config", 0);
		mAccount = mPreferences.getString("ddnsName", "");
		mPassword = mPreferences.getString("ddnsPassword", "");
		mAccountType = mPreferences.getInt("ddnsType", 0);
		mIsRememberPsd = mPreferences.getBoolean("ddnsAutoLogin", false);
		mAccountTypeStrings = new ArrayList<SpinnerItem>();
		// Each SpinnerItem id is an account type value, so the list has ids 0 and 1, plus 2 only
		// when the OEM setting is the string "true".
		mAccountTypeStrings.add(new SpinnerItem(getString(R.string.p_to_p), 0));
		mAccountTypeStrings.add(new SpinnerItem(getString(R.string.quick_ddns), 1));
		if (OEMConfig.instance().getHasDahuaDDNS().equals("true")) {
			mAccountTypeStrings.add(new SpinnerItem(getString(R.string.dahua_ddns), 2));
		}
	
		// set default the account type
		switch(mAccountType) {
		// Stored types 0 and 4 both check the P2P entry; any other value is looked up by id, and a
		// type with no entry (for example 2 when the third entry was not added) checks entry 0.
		case 0:
		case 4:
			mAccountTypeStrings.get(getIndexByDeviceType(0)).isChecked = true;
			break;
		default:
			mAccountTypeStrings.get(getIndexByDeviceType(mAccountType)).isChecked = true;
			break;
		}

		Bundle bundle = getArguments();
		// getArguments() returns null when the fragment was created without arguments.
		if(bundle !=null){
			mTitleTheme = bundle.getInt("titleTheme",0);
		}	
	}

	private void initViewElement(View view) {
        mContentLayout = view.findViewById(R.id.content_view);
		mAccountTypeLayout = view.findViewById(R.id.devicemanager_accounttype_layout);
		mAccountTypeText = (TextView) view.findViewById(R.id.devicemanager_accounttype_text);
		mAccountTitleText = (TextView) view.findViewById(R.id.devicemanager_username_title);
		mAccountEdit = (EditText) view.findViewById(R.id.devicemanager_username_edittext);
		mPasswordEdit = (EditText) view.findViewById(R.id.devicemanager_password_edittext);
		mRememberPsdCheckBox = (CheckBox) view.findViewById(R.id.devicemanager_rememberpassword_checkbox);
		mForgetPsdText = (TextView) view.findViewById(R.id.devicemanager_forgetpassword_text);
		mLoginBtn = view.findViewById(R.id.devicemanager_login_btn);
		mRegistBtn = view.findViewById(R.id.devicemanager_register_btn);
		initTitle(view);
		// Must run after the findViewById calls above, since it changes mRegistBtn, mForgetPsdText
		// and mAccountTitleText.
		getUIByAccountType(mAccountType);
		mAccountEdit.setText(mAccount);
		mAccountTypeText.setText(getAccountTypeStr(mAccountType));
		mRememberPsdCheckBox.setChecked(mIsRememberPsd);
		// For DDNS types the stored password is already hashed; login() compares the field against
		// it so it is not hashed a second time.
		if (mIsRememberPsd) {
			mPasswordEdit.setText(mPassword);
		}
		// The checkbox listener is attached after setChecked, so restoring the saved state does
		// not call onCheckedChanged.
		mAccountTypeLayout.setOnClickListener(this);
		mRememberPsdCheckBox.setOnCheckedChangeListener(this);
		mLoginBtn.setOnClickListener(this);
		mForgetPsdText.setText(getString(R.string.ddns_find_pwd));
		mForgetPsdText.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
	}
	
	private void initTitle(View view){

		CommonTitle title = (CommonTitle) view.findViewById(R.id.title_layout);
		title.setTheme(mTitleTheme);
		title.setTitleText(getString(R.string.dev_import_cloud_dev));
		title.setLeftIcon(R.drawable.common_title_back);
		title.setLeftVisibility(View.VISIBLE);
		title.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				//pop
				FragmentManager fragmentManager = getFragmentManager();
				// Popping also undoes a spinner transaction, since switchContent adds it to the
				// back stack.
				fragmentManager.popBackStack();
			}
		});
	}
	
	private String getAccountTypeStr(int accountType){
		String accountTypeStr = "";
		// Uses the same mapping as initData, so type 4 shows the P2P title and an unknown id shows
		// the title of entry 0.
		switch (accountType) {
		case 0:
		case 4:
			accountTypeStr = mAccountTypeStrings.get(getIndexByDeviceType(0)).title;
			break;
		default:
			accountTypeStr = mAccountTypeStrings.get(getIndexByDeviceType(accountType)).title;
			break;
		}
		return accountTypeStr;
	}

	/**
	 * get enable ui layout, get Account type to registration button / forget
	 * password? View can be clicked (P2P can not be clicked)
	 * 
	 * @param type
	 */
	private void getUIByAccountType(int type) {
		// P2P types disable the register and forgot-password controls, since only types 1 and 2
		// have their own web pages; the username label changes as well.
		switch (type) {
		case 4:
		case 0:
			UIUtility.setEnabled(mRegistBtn, false);
			UIUtility.setEnabled(mForgetPsdText, false);
			mAccountTitleText.setText(getString(R.string.ddns_register_username_user));
			break;
		default:
			UIUtility.setEnabled(mRegistBtn, true);
			UIUtility.setEnabled(mForgetPsdText, true);
			mAccountTitleText.setText(getString(R.string.ddns_register_username));
			break;
		}
	}

	/**
	 * device type to find devices in the list list position
	 * 
	 * @param deviceType
	 * @return position
	 */
	private int getIndexByDeviceType(int deviceType) {
		// A linear search by id that returns 0 when the list is null or no id matches, so callers
		// always get a valid index, never -1.
		int postion = 0;
		if (mAccountTypeStrings != null) {
			for (int i = 0; i < mAccountTypeStrings.size(); i++) {
				if (mAccountTypeStrings.get(i).id == deviceType) {
					postion = i;
					break;
				}
			}
		}
		return postion;
	}

	private void login() {
		if (mCloudDeviceManager != null) {
			// get UIdata
			mAccount = mAccountEdit.getText().toString().trim();
			// An empty account stops the login with a toast; an empty password is still sent.
			if (mAccount.length() == 0) {
				showToast(R.string.dev_msg_username_null);
				return;
			}
			mPassword = mPasswordEdit.getText().toString().trim();
			
			// DDNS accounts send the MD5 of the password; a remembered one is stored hashed already
			if((mAccountType == 2
					|| mAccountType ==  1) && !(mIsRememberPsd && mPassword.equals(mPreferences.getString("ddnsPassword", "")))){
				mPassword = MD5Utiles.MD5Password(mPassword);
			}
			// The dialog is hidden only in mHandler's QUERY_DEVICES branch.
			showProgressDialog(getString(R.string.common_msg_wait), false);
			DeviceModule.instance().queryCloudDevices(getActivity(), mAccount, mPassword, mAccountType, mIsRememberPsd, this);
		}
	}

	/**
	 * Starts an implicit ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no
	 * app can open the URI.
	 */
	private void gotoWeb(String url) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		it.setData(uri);
		getActivity().startActivity(it);
	}

	private void goToSpinner(List<SpinnerItem> arrays, String title, int whichEvent) {
		SpinnerAdapter adapter = new SpinnerAdapter(arrays, false, getActivity());
		CommonSpinnerFragment spinnerFrag = CommonSpinnerFragment.createInstance(adapter);
		Bundle bundle = CommonSpinnerFragment.getBundleByParams(title, false, whichEvent);
		// putAll writes the spinner keys into this fragment's own arguments Bundle, replacing keys
		// of the same name, so keys such as "titleTheme" also reach the spinner.
		Bundle args = getArguments();
		if (args != null) {
			args.putAll(bundle);
			bundle = args;
		}
		spinnerFrag.setArguments(bundle);
		switchContent(spinnerFrag);
	}
	
	 private void switchContent(Fragment to) {
		 FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Hides the fragment in right_fragment and adds the new one to spinner_fragment in one
			// back-stack entry, so Back brings the form back. commitAllowingStateLoss does not
			// throw after onSaveInstanceState, but the change can be lost if state is restored.
			Fragment  from= fragmentManager.findFragmentById(R.id.right_fragment); 
			 transaction.hide(from);
				transaction.add(R.id.spinner_fragment, to);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
		}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.devicemanager_accounttype_layout:
			goToSpinner(mAccountTypeStrings, UIUtility.removeColon(getString(R.string.ddns_device)),
					AppDefine.EventId.EVENT_ACCOUNTTYPE_SPINNER);
			break;
		case R.id.devicemanager_forgetpassword_text:
			String getPsdUrl = DH_GETPAD;
			// Only type 1 gets a different page; 0, 2 and 4 keep the default.
			switch(mAccountType){
			case 1:
				getPsdUrl = QUICK_GETPAD;
				break;
			case 2:
				getPsdUrl = DH_GETPAD;
				break;
			}
			gotoWeb(getPsdUrl);
			break;
		case R.id.devicemanager_login_btn:
			FlurryAgent.logEvent("dmsshd:cloud_import_start");
			login();
			break;
		case R.id.devicemanager_register_btn:
			String registerUrl = DH_REGIST;
			switch(mAccountType){
			case 1:
				registerUrl = QUICK_REGIST;
				break;
			case 2:
				registerUrl = DH_REGIST;
				break;
			}
			gotoWeb(registerUrl);
			break;
		}
	}


	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.devicemanager_rememberpassword_checkbox:
			// Only kept in memory here; it is passed to queryCloudDevices, which receives the
			// remember flag.
			mIsRememberPsd = isChecked;
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if (bundle == null) {
			return;
		}
		// The position indexes mAccountTypeStrings directly; it matches because the same list
		// backs the spinner adapter.
		int index = bundle.getInt("position");
		switch (msg.what) {
		case AppDefine.EventId.EVENT_ACCOUNTTYPE_SPINNER:
			SpinnerItem type = mAccountTypeStrings.get(index);
			// A different type clears both fields and the remember box, and clearing the box sets
			// mIsRememberPsd to false through onCheckedChanged. A stored hash from another type is
			// therefore not reused; choosing the same type changes nothing.
			if (mAccountType != type.id) {
				mAccountType = type.id;
				mAccountTypeText.setText(type.title);
				mAccountEdit.setText("");
				mPasswordEdit.setText("");
				mRememberPsdCheckBox.setChecked(false);
				getUIByAccountType(mAccountType);
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message that arrives while the fragment is not visible is dropped, including the
			// dialog hide.
			if(!isVisible()){
				return;
			}
			switch (msg.what) {
			case QUERY_DEVICES:
				hindProgressDialog();
				// arg1 0 means success, and msg.obj tells whether any device came back. With 3
				// devices obj is true and the main device list is refreshed; with none, a cancel
				// event is sent. In both cases the account, password and type are published.
				if (msg.arg1 == 0) {
					boolean isRefresh = (Boolean) msg.obj;
					if (isRefresh) {
						sendToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.main_fragment);
					} else {
						sendToActivity(AppDefine.EventId.EVENT_DEVICE_CANCEL, null, R.id.main_fragment);
					}
					Bundle info = new Bundle();
					info.putString("cloudAccount", mAccount);
					info.putString("cloudPas", mPassword);
					info.putInt("cloudAccountType", mAccountType);
					sendToActivity(AppDefine.EventId.EVENT_LOGIN_CLOUD_ACCOUNT, info, R.id.main_fragment);
					showToast(R.string.ddns_dev_refresh);
				} else {
					int strId = R.string.common_msg_request_timeout;
					switch (msg.arg1) {
					/**
					 * No equipment pull cloud
					 */
					case 1:
						// Code 1 still publishes the account, so it is kept even though it has no
						// devices; 2 shows the login error, and -1 or any other code shows the
						// timeout text.
						strId = R.string.ddns_empty_dev;
						sendToActivity(AppDefine.EventId.EVENT_DEVICE_CANCEL, null, R.id.main_fragment);
						Bundle info2 = new Bundle();
						info2.putString("cloudAccount", mAccount);
						info2.putString("cloudPas", mPassword);
						info2.putInt("cloudAccountType", mAccountType);
						sendToActivity(AppDefine.EventId.EVENT_LOGIN_CLOUD_ACCOUNT, info2, R.id.main_fragment);
						break;
					case 2:
						strId = R.string.common_msg_pwd_modify_login_error;
						break;
					case -1:
						strId = R.string.common_msg_request_timeout;
						break;
					}
					showToast(strId);
				}
				break;
			}
		}
	};
	@Override
	public void onQueryCloudDevicesResult(int result, List<Device> deviceList){
		// Copies the list and posts the result, so the UI work runs on the thread of the Looper
		// that mHandler was created on; isRefresh is true when at least one device came back.
		if(!isVisible()){
			return;
		}
		mDeviceList.clear();
		mDeviceList.addAll(deviceList);
		Message msg = new Message();
		boolean isRefresh = false;
		isRefresh = mDeviceList.size() > 0;
		msg.obj = isRefresh;
		msg.what = QUERY_DEVICES;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}
}
