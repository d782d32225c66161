/*
 * Collects a new password and an optional email or phone contact for the device's "admin" account,
 * then initialises the device through INetSDK.InitDevAccount. The device data comes from the
 * "devicNetInfo" argument put there by the search screen, and its password-reset byte decides
 * whether the contact field takes an email or a phone number. onClick validates the input, shows
 * the progress layout and runs the SDK call on a new thread, which reports back only through
 * mHandler messages. handleMessege turns these into InitResultFragment screens; on failure the
 * result screen gets a reference to this fragment so it can call tryAgain(), which reruns the same
 * submission through a TRY_AGAIN message.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.gdmsspad.widget.PwdStrengthBar.PwdStrengthBar;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.common.utility.UIUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.logic.utility.StringUtility;

public class InitPwdFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.common_title)
	private CommonTitle mTitle;

	@InjectView(R.id.content_layout)
	private View mContentLayout;

	@InjectView(R.id.ing_layout)
	private View mIngLayout;

	@InjectView(R.id.main_layout)
	private View mMainLayout;

	@InjectView(R.id.devicemanager_next)
	private View mSure;

	@InjectView(R.id.device_username)
	private TextView userName;

	@InjectView(R.id.device_password)
	private EditText newPwd;

	@InjectView(R.id.device_password_again)
	private EditText confirmPwd;

	@InjectView(R.id.username_mail)
	private EditText contact;

	@InjectView(R.id.device_new_pwd_strength)
	private PwdStrengthBar newPwdBar;

	@InjectView(R.id.device_new_pwd_strength_layout)
	private View newPwdBarLayout;

	@InjectView(R.id.device_again_pwd_strength)
	private PwdStrengthBar confirmPwdBar;

	private DEVICE_NET_INFO_EX devicNetInfo;

	/**
	 * 1 means the contact is an email and 0 a phone number; it stays 0 when no device data was
	 * passed.
	 */
	private int contactType;
	
	private int mTitleTheme = 0;

	public static final int INIT_SUCCESS = 11;

	public static final int INIT_FAILD = 12;
	
	public static final int TRY_AGAIN = 13;

	public static final int CLOSE_DEVICE_INIT = 40004;

	@Override
	public void handleMessege(Message msg) {
        // Messages can arrive from the worker thread after the activity has gone, and such
        // messages are dropped here instead of switching fragments.
        if(getActivity() == null|| getActivity().isFinishing()){
            return;
        }
		hindProgressDialog();
		switch (msg.what) {
			case INIT_SUCCESS:
				hideIng();
				InitResultFragment resut = new InitResultFragment();
				getArguments().putInt("result", INIT_SUCCESS);
				resut.setArguments(getArguments());
				switchContent(resut);
				break;
			case INIT_FAILD:
				hideIng();
				InitResultFragment initResut = new InitResultFragment();
				getArguments().putInt("result", INIT_FAILD);
				// Lets the result screen call back into tryAgain() on this instance.
				initResut.setInitPwdFragment(this);
				initResut.setArguments(getArguments());
				switchContent(initResut);
				break;
			case TRY_AGAIN:
				showIng();
				// Resubmits using the values still in the fields, exactly as a press on the
				// confirm button would.
				onClick(mSure);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initViewElement(v);
		return v;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.init_pwd_list_layout, container, false);
		return v;
	}

	public void tryAgain(){
		// Goes through the handler so the retry runs on the handler's thread rather than on the
		// caller's stack.
		mHandler.sendEmptyMessage(TRY_AGAIN);
	}
	
	private void initDate() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitleTheme = bundle.getInt("titleTheme", 0);
			devicNetInfo = (DEVICE_NET_INFO_EX)bundle.getSerializable("devicNetInfo");
			if(devicNetInfo != null){
				byte[] s = StringUtility.getByteArray(devicNetInfo.byPwdResetWay);
				// Only the second-to-last byte of the reset-way bytes decides the contact type,
				// and an array of two bytes or fewer always gives phone (0).
				if(s.length > 2 && s[s.length - 2] == 1){
					contactType = 1;
				}else{
					contactType = 0;
				}
			}
		}
	}

	private void showIng(){
		mIngLayout.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.GONE);
		mSure.setVisibility(View.GONE);
		mTitle.setLeftVisibility(View.INVISIBLE);
	}
	
	private void hideIng(){
		mIngLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.VISIBLE);
		mSure.setVisibility(View.VISIBLE);
		mTitle.setLeftVisibility(View.VISIBLE);
	}
	private void initViewElement(View v) {
        initTitle();

		mSure.setOnClickListener(this);
		// The label is fixed to "admin", matching the user name copied into szUserName in onClick.
		userName.setText(getResources().getString(R.string.dev_username) + "admin" );

		newPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				newPwdBar.updateBar(StringUtility.getPwdStrength(s.toString()));
			}
		});
		
		confirmPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				confirmPwdBar.updateBar(StringUtility.getPwdStrength(s.toString()));
			}
		});

		newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ){
					newPwdBarLayout.setVisibility(View.VISIBLE);
				}else{
					newPwdBarLayout.setVisibility(View.GONE);
				}
				
			}
		});
		
		confirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ){
					// This listener toggles the strength bar itself, while the one for newPwd
					// toggles the bar's surrounding layout.
					confirmPwdBar.setVisibility(View.VISIBLE);
				}else{
					confirmPwdBar.setVisibility(View.GONE);
				}
				
			}
		});
		
		if(contactType == 1 ){
			contact.setHint(getResources().getString(R.string.device_init_email));
		}else{
			contact.setInputType(InputType.TYPE_CLASS_PHONE);
			contact.setHint(getResources().getString(R.string.device_init_phone));
			// With the 11-character limit here and the under-11 check in onClick, a phone contact
			// must be empty or exactly 11 characters, for example 10 digits are rejected and a
			// 12th cannot be typed.
			contact.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		}
	}

	@Override
	public void onClick(View arg0) {
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		switch (arg0.getId()) {
			case R.id.devicemanager_next:
				hindSoftKeyboard();
				String newPassword = newPwd.getText().toString();
				String confirmPassword = confirmPwd.getText().toString();

				// The codes 60001, 60002 and 60003 are mapped to their own toasts, and any other
				// result falls through to the contact checks.
				int res = StringUtility.checkDevPwd(newPassword, confirmPassword);
				if (res == 60001) {
					showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
				} else if (res == 60002) {
					showToast(getResources().getString(R.string.device_password_rule));
				}else if(res == 60003){
					showToast(getResources().getString(R.string.device_password_rule_length));
				} else if (contact.getText().toString().length() > 0 && contactType == 1 && (!StringUtility.checkEmail(contact.getText().toString())
						|| contact.getText().toString().getBytes().length > new NET_IN_INIT_DEVICE_ACCOUNT().szMail.length)) {
					showToast(getResources().getString(R.string.ddns_invalid_email));
				} else if (contactType != 1 && contact.getText().toString().length() < 11 && contact.getText().toString().length() > 0) {
					showToast(getResources().getString(R.string.device_init_china_tips));
				}else{
					showIng();
					// Field values are read once on the UI thread into finals so the worker thread
					// never touches the views.
					final String contactStr = contact.getText().toString();
					final String newPwdStr = newPwd.getText().toString();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if(devicNetInfo != null){
								NET_IN_INIT_DEVICE_ACCOUNT in = new NET_IN_INIT_DEVICE_ACCOUNT();
								// The status and reset-way values found in the search are sent
								// back to the device unchanged.
								in.byInitStatus = devicNetInfo.byInitStatus;
								in.byPwdResetWay = devicNetInfo.byPwdResetWay;
								System.arraycopy(devicNetInfo.szMac, 0, in.szMac, 0, devicNetInfo.szMac.length);
								System.arraycopy(newPwdStr.getBytes(), 0, in.szPwd, 0, newPwdStr.getBytes().length);
								System.arraycopy("admin".getBytes(), 0, in.szUserName, 0, "admin".getBytes().length);
								if(contactStr.length() != 0){
									if(contactType == 1){
										// The contact goes into szMail or szCellPhone according to
										// contactType, and an empty contact leaves both buffers
										// untouched.
										System.arraycopy(contactStr.getBytes(), 0, in.szMail, 0, contactStr.getBytes().length);
									}else{
										System.arraycopy(contactStr.getBytes(), 0, in.szCellPhone, 0, contactStr.getBytes().length);
									}							
								}
								NET_OUT_INIT_DEVICE_ACCOUNT out = new NET_OUT_INIT_DEVICE_ACCOUNT();
								
								boolean init = INetSDK.InitDevAccount(in, out, 5000, null);
								if(init){
									InitPwdFragment.this.mHandler.obtainMessage(INIT_SUCCESS).sendToTarget();
								}else{
									// The SDK's last error code is sent as the message object so
									// the result screen gets the failure code.
									final Message message = InitPwdFragment.this.mHandler.obtainMessage(INIT_FAILD, INetSDK.GetLastError());
									InitPwdFragment.this.mHandler.sendMessage(message);
								}
							}else{
								// Without device data no SDK call is made, and the failure is
								// reported straight away with -404 as the message object.
								final Message message = InitPwdFragment.this.mHandler.obtainMessage(INIT_FAILD, -404);
								InitPwdFragment.this.mHandler.sendMessage(message);
							}
							
						}
					}).start();
				}
				break;

			default:
				break;
		}
	}

	private void initTitle() {
		mTitle.setTitleText(StringUtility.removeColon(getString(R.string.device_init)));
		mTitle.setTheme(mTitleTheme);

		mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				// The back target depends on the hosting activity type, and under any other
				// activity the back icon does nothing.
				if(getActivity() instanceof MainActivity || getActivity() instanceof AddDeviceActivity){
					AddDeviceTypeFragment fragment = new AddDeviceTypeFragment();
					fragment.setArguments(getArguments());
					switchContent(fragment);
				}else if(getActivity() instanceof DoorAddDeviceActivity){
					Fragment fragment = new DoorAddDeviceTypeFragment();
					fragment.setArguments(getArguments());
					switchContent(fragment);
				}else if(getActivity() instanceof DoorActivity){
                    DoorDeviceTypeFragment fragment = new DoorDeviceTypeFragment();
					fragment.setArguments(getArguments());
					switchContent(fragment);
				}
			}
		});

		mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightListener(new TitleClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(InitPwdFragment.this.getActivity(), CaptureActivity.class);
				getParentFragment().startActivityForResult(openCameraIntent, 121);
			}
		});

		// Themes 0 to 3 hide the scan icon; themes 2 and 3 also apply the popup form background,
		// unlike the search screen.
		switch (mTitleTheme) {
		case 0:
		case 1:
			mContentLayout.setBackgroundDrawable(null);
			mTitle.setRightVisibility(View.INVISIBLE);
			break;
		case 2:
		case 3:
			mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);
			mTitle.setRightVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	private void switchContent(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(InitPwdFragment.class.getName());
		// As in the search screen, state loss is allowed because results arrive from a background
		// thread through the handler.
		ft.commitAllowingStateLoss();
	}

}
