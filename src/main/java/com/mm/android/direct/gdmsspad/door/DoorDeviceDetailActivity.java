/*
 * Adds or edits a stored door device through a dialog-sized form, checks the input, saves it
 * through DeviceManager and can register the device for push alarms. onCreate reads the intent
 * extras "type", "deviceType" and "id", binds the views, then fills them with defaults or with the
 * stored device before wiring the save button. Saving, preview testing and the subscribe switch
 * run login and push calls on worker threads that share mDeviceId, mSubscribeValue, mType and
 * mIsShowing with the UI thread. The device type code decides which rows are visible and whether
 * the address comes from the serial-number field or the address field. Results go back to the
 * caller through setResult, with "index" or "gIds" extras.
 */
package com.mm.android.direct.gdmsspad.door;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.common.baseClass.BaseActivity;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.ErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DoorDeviceDetailActivity extends BaseActivity implements View.OnClickListener{


	
	/**
	 * Shown as the address hint for device type 2. setAddressHint also clears the field when it
	 * holds nothing but this suffix.
	 */
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	/**
	 * Shown as the address hint for device type 1. It is cleared in the same way as
	 * DAHUA_DDNS_HINT.
	 */
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	/**
	 * Values of the "type" intent extra. The save button treats any value other than TYPE_ADD as
	 * an edit.
	 */
	public static final String TYPE_EDIT = "edit";
	public static final String TYPE_ADD = "add";
	
	
	/**
	 * validate accepts ports from 1 up to and including this value. Zero, negative and non-numeric
	 * ports are rejected.
	 */
	static final private int PORT_MAX = 65535;
	/**
	 * validate rejects a trimmed name longer than 80 characters.
	 */
	static final private int NAME_LENGHT = 80;
	/**
	 * cancleSubscribe passes this to startPushAlarmCfg in the argument where subscribe passes its
	 * own mode value.
	 */
	private static final int PERIOD = 1000;

	/**
	 * In add mode the switch only flips this flag, and it is applied on save. In edit mode it
	 * mirrors the stored value and changes only through enableSubscribeBtn after a push call
	 * succeeds.
	 */
	private int mSubscribeValue = 1;  // 0 1
	private int mSoundOnlyValue = 0;
	/**
	 * Zero-based room number taken from the stored device or from the fourth field of a scanned
	 * code. It is shown plus one, and when it is non-empty the username and password rows are
	 * hidden.
	 */
	private String roomNo = "";
	
	/*******Edit*******/
	
	private ImageView title_left;
	
	private ImageView title_right;
	
	private View mPreviewBtn;

	private EditText mNameView;

	private View mAddressRow; //ip地址项
	
	private EditText mAddressView; 
	
	private View mSNRow;  //设备的序列号项
	
	private EditText mSNView;

	private TextView mRoomNoName;  //设置房间号，只对室内机设置
	
	private View mRoomNoRow;  //设置房间号，只对室内机设置

	
	private View mPortRow;
	private EditText mPortView;

	private View mUsernameRow;
	private EditText mUserNameView;

	private View mPasswordRow;
	private EditText mPassWordView;
	
	private ImageView mSubscribeImage;
	private ImageView mSoundOnly;  //0关闭    1 打开    初始值为0
	
	private TextView registerModeText;
	
	private View deviceTypeLayout;
	
	/**
	 * -1 means no stored record yet. insertDevice sets it from the database sequence, and a failed
	 * test or subscribe after an insert deletes that record and sets it back to -1.
	 */
	private int mDeviceId = -1;
	/**
	 * testDevice and testDevice2 switch this to TYPE_EDIT after a successful login, so a later
	 * save updates the record and does not insert it again.
	 */
	private String mType;
	
	/**
	 * The package name, passed to startPushAlarmCfg as the application id.
	 */
	private String mAPPID;
	
	private View mNextBtn;

	/**
	 * Set on the first back press that would drop a filled, unsaved device, so only the second
	 * press leaves.
	 */
	private boolean notifyed = false;
	
	/**
	 * True while a progress dialog is shown for a worker thread. testDevice and testDevice2 start
	 * nothing while it is set.
	 */
	private boolean mIsShowing = false;
	
	private String[] mSubTypes;

	/**
	 * Snapshot of the stored values. validate uses it to skip the name and address duplicate
	 * checks when those values are unchanged.
	 */
	private String mPreName;
	private String mPreAddress;
	private String mPrePort;
	private String mPreUserName;
	private String mPrePassWord;
	/**
	 * Address of the device when editing began. Saving or testing with a different address is
	 * refused while push is subscribed.
	 */
	private String mFirstAddress;

	private View subscribeLayout;
	
	/**
	 * Type codes: 0, 4 and 5 read the serial-number field; 1 and 2 read the address field with a
	 * DDNS hint; 3 reads the address field plus a port. initData defaults the code to 3.
	 */
	private int mDeviceType = 0;
	
	/**
	 * Only an unsaved add (mDeviceId == -1) with name, address, port and username all filled is
	 * held back once, by a toast. An empty field, an edit or a second press finishes with
	 * RESULT_CANCELED.
	 */
	private void exit(){
		if (mDeviceId == -1){
			boolean deviceSave = true;
			if ( mNameView.getText().toString().length() <= 0){
				deviceSave = false;
			}
			
			if ( getIP(mDeviceType).length() <=0 ){
				deviceSave = false;
			}
			
			if ( mPortView.getText().toString().length() <= 0){
				deviceSave = false;
			}

			if ( mUserNameView.getText().toString().length() <= 0 ){
				deviceSave = false;
			}
			
			if ( deviceSave && !notifyed ){
				notifyed = true;
				showToast(R.string.dev_msg_no_save);
				return;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Height is the smaller of the usable screen height and popup_body_height, and width is fixed.
	 * For example, an 800 px screen with a 40 px status bar gives 760, so a 600 px dimension wins.
	 */
	private void setWindowsSize(){
		 WindowManager m = getWindowManager();  
		 Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
		 int wHeight =  d.getHeight() - UIUtility.getStatusBarHeight(this);
		 int dHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		 android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
		 p.height = wHeight >dHeight ? dHeight : wHeight;
		 int wWidth = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		 p.width = wWidth;
		 getWindow().setAttributes(p);
	}
	
	
	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
 		// Back goes to exit() and is not passed to super, so the unsaved-add warning can keep the
 		// activity open.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			exit();
 			return false;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
	
	/**
	 * Order matters: initData sets mType and mDeviceType, which initTitle reads. getViewElement
	 * binds the views that setAddressHint and getEdit fill. getEdit replaces mDeviceType with the
	 * stored type before setUIByDevType uses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_device_edit);
		setWindowsSize();
		initData();
		getViewElement();
		setAddressHint();
		
		if( mType.equals(TYPE_ADD) ){
			// Defaults for a new device. getDefaultDevName supplies the proposed name.
			mUserNameView.setText("admin");
			mNameView.setText( DeviceManager.instance().getDefaultDevName("Device", 1)  );			
		}else// edit
			if (mType.equals(TYPE_EDIT)){
				// The device id arrives as the "id" extra. getEdit loads it into the form and
				// keeps the snapshot values.
				int id = getIntent().getIntExtra("id", -1);
				mDeviceId = id;
				getEdit(id);
				Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
				
				if ( ((DoorDevice)device).getSubscribe() == 0 ){
					mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
				}
			}
	
		// Save: add mode validates, inserts and, if push is wanted, subscribes on a worker thread.
		// Edit mode validates and updates the stored record.
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("dmss:doordevicemanager_save");
				if ( mType.equals(TYPE_ADD) ){
					// The caller's "index" extra is handed back unchanged through gotoBack.
					final int index = getIntent().getIntExtra("index", -1);
					
					if ( validate() ){
						// The record is inserted before subscribing because the worker thread
						// reloads it by mDeviceId.
						insertDevice();
						
						if ( mSubscribeValue == 1 ){
							showProgressDialog(getString(R.string.common_msg_connecting), false);
							mIsShowing = true;
							// Login and push configuration run off the UI thread. On failure the
							// just-inserted record is deleted and mDeviceId reset, so a retry
							// inserts a fresh record.
							new Thread(){
								@Override
								public void run() {
									
									if (   !subscribe( DeviceManager.instance().getDeviceByID(mDeviceId) ) ){
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												enableSubscribeBtn(false);
											}
										});
										
										DeviceManager.instance().delDeviceById(mDeviceId);
										mDeviceId = -1;
										hindProgressDialog();
										mIsShowing = false;
									}else{
										gotoBack(index);
										finish();
									}
								}
							}.start();
						}else{
							gotoBack(index);
						}
					}
				}else{
					//cancle pre push
					if ( validate() ){
						
						// The save is refused only when push is on and neither the address field
						// nor the serial field still equals mFirstAddress. For example, a device
						// first stored as "ABC" whose serial field now reads "XYZ" with push on
						// gets a toast and is not saved.
						if (    !mAddressView.getText().toString().trim().equals(mFirstAddress) &&
								!mSNView.getText().toString().trim().equals(mFirstAddress)
								&& mSubscribeValue == 1){
						
							showToast(R.string.door_cancel_prepush);
							hindProgressDialog();
							return;
						}
						
						// createDoorDeviceByUI(false) loads the stored record and overwrites it
						// with the form values. The device is then logged out by id.
						DeviceManager.instance().updateDevice(createDoorDeviceByUI(false));
						LoginModule.instance().logOut( mDeviceId );
						gotoBack(-1);
						
					}
				}
			}
		});
		setUIByDevType(mDeviceType);
		
		String main = getString(R.string.dev_stream_main);
		String extra = getString(R.string.dev_stream_extra);
		mSubTypes = new String[]{ main, extra };
		
		new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSubTypes ).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * An index of -1 means no "index" extra is returned. Both paths end the activity with
	 * RESULT_OK.
	 */
	private void gotoBack( int index ){
		if ( index != -1 ){
			Intent intent = new Intent();
			intent.putExtra("index", index);
			this.setResult(RESULT_OK, intent);
			
		}else{
			this.setResult(RESULT_OK);
		}
		finish();
	}
	
	/**
	 * With bCreate true, a new DoorDevice gets a random UUID. With false, the stored record for
	 * mDeviceId is loaded and its fields are overwritten.
	 */
	private DoorDevice createDoorDeviceByUI(boolean bCreate){
		DoorDevice doordevice;
		
		if ( !bCreate ){
			doordevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
		}else{
			doordevice = new DoorDevice();
			
			UUID uid = UUID.randomUUID();
			doordevice.setUid(uid.toString().trim());
		}
		
		doordevice.setType(1);
		doordevice.setDeviceName( mNameView.getText().toString().trim() );
		// The address is upper-cased with Locale.US here even for type 3, whose getIP keeps the
		// typed case.
		doordevice.setIp( getIP(mDeviceType).toUpperCase(Locale.US) );
		doordevice.setPort( mPortView.getText().toString().trim() );
		doordevice.setUserName( mUserNameView.getText().toString().trim() );
		doordevice.setPassWord( mPassWordView.getText().toString().trim() );
		doordevice.setDeviceType( mDeviceType );
		doordevice.setSubscribe( mSubscribeValue );
		doordevice.setSoundOnly(mSoundOnlyValue);
		
		try{
			// The shown room number is one-based and the stored one zero-based, so "3" is stored
			// as "2". Text that is not a number, such as an empty field, leaves the room number as
			// it was.
			int rno = Integer.parseInt(mRoomNoName.getText().toString().trim()) - 1 ;
			doordevice.setmRoomNo(rno + "");
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return doordevice;
	}
	private void initData(){
		mAPPID = getPackageName();
		mType = getIntent().getStringExtra("type");
		// With no "deviceType" extra the form opens as type 3 (IP or domain).
		mDeviceType = getIntent().getIntExtra("deviceType", 3);
	}
	
	
	/**
	 * Types 1 and 2 get a DDNS suffix as the hint, and other types get none.
	 */
	private void setAddressHint(){

		String ddnsHint = null;
		switch ( mDeviceType){
		
			case 1: // quick DDNS
				ddnsHint = QUOCK_DDNS_HINT;
				break;
				
			case 2: // dahua DDNS
				ddnsHint = DAHUA_DDNS_HINT;
				break;
			default:
				break;
		}
		
		mAddressView.setHint(ddnsHint);
		
		String addStr = mAddressView.getText().toString().trim();
		if (DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr)){
			mAddressView.setText("");
		}
	
		
		final String finalHint = ddnsHint;
		
		mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// When the empty field gains focus, the suffix is written in and the cursor placed
				// before it, so the user types only the host part. For example, typing "door" into
				// an empty type-1 field gives "door.quickddns.com".
				if (mAddressView.getText().toString().length() == 0 && hasFocus){
					mAddressView.setText( finalHint );
					mAddressView.setSelection(0);
				}
				
			}
		});
	}
	
	// on tdcode click
	public void onTDCodeClick(View view) {
		// The scanner opens only once camera permission is granted. Its result arrives in the last
		// branch of onActivityResult.
		HiPermission.create(this)
				.checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
					@Override
					public void onClose() {}

					@Override
					public void onFinish() {}

					@Override
					public void onDeny(String permission, int position) {}

					@Override
					public void onGuarantee(String permission, int position) {
						Intent openCameraIntent = new Intent(DoorDeviceDetailActivity.this, CaptureActivity.class);
						startActivityForResult(openCameraIntent, AppDefine.IntentDefine.IntentCode.CAPTUER_REQUEST_CODE);
					}
				});
	}

	
	/**
	 * The new record's id is read as the last value of the "devices" table sequence. If that read
	 * returns -1, mDeviceId keeps its old value.
	 */
	private void insertDevice(){
		try{
			DoorDevice device = createDoorDeviceByUI(true);
			
			DeviceManager.instance().addDevice(device);
			
			int deviceId = DBHelper.instance().getSequence("devices");
			if (deviceId != -1){
				mDeviceId = deviceId;
			}
			
			// Snapshot of the saved values, so that validate later treats them as unchanged.
			mPreName = device.getDeviceName();
			mPreAddress = device.getIp();
			mPrePort = device.getPort();
			mPreUserName = device.getUserName();
			mPrePassWord = device.getPassWord();
			
		}catch(Exception e){
			e.printStackTrace();
			new AlertDialog.Builder(this).setMessage(R.string.dev_insert_database_error)
				.setTitle(R.string.common_msg_title)
				.setPositiveButton( R.string.common_confirm , new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				} ).show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Each field's current error is set again on a configuration change, so any shown error is
		// re-applied to the view.
		resertError();
		super.onConfigurationChanged(newConfig);
	}

	private void resertError(){
		mNameView.setError( mNameView.getError());
		mAddressView.setError( mAddressView.getError());
		mPortView.setError( mPortView.getError());
		mUserNameView.setError( mUserNameView.getError());
		mPassWordView.setError( mPassWordView.getError());
	}
	
	private void getViewElement(){
		
		// initTitle runs first because it binds mPreviewBtn, mNextBtn and title_right, which
		// setUIByDevType later changes.
		initTitle();

		mPortRow = findViewById(R.id.port_row);
		mSNRow = findViewById(R.id.sn_row);
		mAddressRow = findViewById(R.id.address_row);
		
		mNameView = (EditText) findViewById(R.id.device_edit_name);
		mAddressView = (EditText) findViewById(R.id.device_edit_address);
		mSNView = (EditText) findViewById(R.id.device_edit_sn);
		mPortView = (EditText) findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) findViewById(R.id.device_edit_password);
		mUsernameRow = findViewById(R.id.username_row);
		mPasswordRow = findViewById(R.id.password_row);
		
		mRoomNoRow = findViewById(R.id.roomNoRow);
		mRoomNoName = (TextView)findViewById(R.id.room_no_name);
		
		mSubscribeImage = (ImageView) findViewById(R.id.subscribeitemimage);
		mSubscribeImage.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// In edit mode the switch acts at once: a worker thread cancels or registers push
				// and stores the new value only when the call succeeds. In add mode it only flips
				// the local flag.
				if ( mType.equals( TYPE_EDIT ) ){ 
					showProgressDialog(getString(R.string.common_msg_connecting), false);
					mIsShowing = true;
					Thread pushRegister = new Thread(){
						@Override
						public void run() {
							DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID( mDeviceId );
							if ( mSubscribeValue == 1 ){
								// On failure the value and switch stay unchanged. cancleSubscribe
								// has already shown the reason.
								if (   cancleSubscribe( device ) ){
									
									device.setSubscribe(0);
									DeviceManager.instance().updateDevice(device);
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											enableSubscribeBtn(false);
										}
									});
									
									showToast(R.string.push_cancel_push);
								}
								hindProgressDialog();
								mIsShowing = false;
							}else{
								if ( subscribe( device ) ){
									
									device.setSubscribe(1);
									DeviceManager.instance().updateDevice(device);
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											enableSubscribeBtn(true);
										}
									});
									
									showToast(R.string.push_push_success);
								}
								hindProgressDialog();
								mIsShowing = false;
							}
						}
					};
					pushRegister.start();
				}else{
					mSubscribeValue = mSubscribeValue == 1 ? 0 : 1;
					if (mSubscribeValue == 1){
						mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
					}else{
						mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
					}
				}
			}
		} );
		
		mSoundOnly = (ImageView) findViewById(R.id.soundOnlyImage);
		mSoundOnly.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sound-only is always a local toggle. It is stored when the device is saved.
				mSoundOnlyValue = mSoundOnlyValue == 1 ? 0 : 1;
				
				if (mSoundOnlyValue == 1){
					mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
				}else{
					mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
				}
			}
		} );

		
		registerModeText = (TextView) findViewById(R.id.register_mode_text);
		deviceTypeLayout = findViewById(R.id.register_mode_row);
		// This row always starts hidden, but setUIByDevType still writes its label.
		deviceTypeLayout.setVisibility(View.GONE);
		
	}
	

	private void initTitle() {
		title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		TextView title_center = (TextView) findViewById(R.id.title_center);
		
		String titleName = null;
		
		// In add mode the title comes from the type code, and types 0 and 4 share a label. A code
		// outside 0 to 5 leaves the title null. In edit mode the caller's "name" extra is shown.
		if( mType.equals(TYPE_ADD) ){
			switch (mDeviceType) {
			case 0:
			case 4:
				titleName = getString(R.string.p_to_p);
				break;

			case 1:
				titleName = getString(R.string.quick_ddns);
				break;

			case 2:
				titleName = getString(R.string.dahua_ddns);
				break;
				
			case 3:
				titleName = getString(R.string.ip_domian);
				break;
			case 5:
				titleName = getString(R.string.dev_type_smart_cinfig);
				break;
			}		
		}else{//edit device ,show device name
			titleName = getIntent().getStringExtra("name");
		}
		title_center.setText(titleName);
		
		title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		
		mPreviewBtn = findViewById(R.id.preview_btn);
		mPreviewBtn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preview runs testDevice only after the form passes validate.
				if (validate()){
					testDevice(true);
				}
			}
		});

		mNextBtn = findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);

	}
	
	/**
	 * Pairs a label with an id. toString returns the label so that an adapter displays it.
	 */
	public class DeviceTypeItem{

		public String deviceType;
		public int id;
		
		public DeviceTypeItem( String deviceType, int id ){
			this.deviceType = deviceType;
			this.id = id;
		}
		
		@Override
		public String toString() {

			return deviceType;
		}
	}
	
	/**
	 * Sets which of the port, address and serial rows show for the type and picks the mode label.
	 * Any other code leaves the rows as they are and sets a null label.
	 */
	private void setUIByDevType(int devType){

		mDeviceType = devType;
		
		String modeText = null;
		
		switch(devType){
			case 4:
			case 0: // P2P
				mPortRow.setVisibility(View.GONE);
				mAddressRow.setVisibility(View.GONE);
				mSNRow.setVisibility(View.VISIBLE);
				modeText = getString(R.string.p_to_p);
				break;
			case 1: // quick DDNS
				mPortRow.setVisibility(View.GONE);
				mAddressRow.setVisibility(View.VISIBLE);
				mSNRow.setVisibility(View.GONE);
				modeText = getString(R.string.quick_ddns);
				break;
			case 2: // dahua DDNS
				mPortRow.setVisibility(View.GONE);
				mAddressRow.setVisibility(View.VISIBLE);
				mSNRow.setVisibility(View.GONE);
				modeText = getString(R.string.dahua_ddns);

				break;
			case 3: // IP / domain
				mPortRow.setVisibility(View.VISIBLE);
				mAddressRow.setVisibility(View.VISIBLE);
				mSNRow.setVisibility(View.GONE);
				modeText = getString(R.string.ip_domian);
				break;
			case 5: // smart config
				mPortRow.setVisibility(View.GONE);
				mAddressRow.setVisibility(View.GONE);
				mSNRow.setVisibility(View.VISIBLE);
				// Adding a type-5 device hides preview and save and shows only Next, so it goes
				// through the smart-config flow in onClick.
				if( mType.equals(TYPE_ADD) ){
					deviceTypeLayout.setVisibility(View.GONE);
					mPreviewBtn.setVisibility(View.GONE);
					mNextBtn.setVisibility(View.VISIBLE);
					title_right.setVisibility(View.INVISIBLE);
				}else if( mType.equals(TYPE_EDIT) ){
					mPreviewBtn.setVisibility(View.VISIBLE);
					mNextBtn.setVisibility(View.GONE);
				}
				
				modeText = getString(R.string.dev_type_smart_cinfig);
				
				break;
		}
		registerModeText.setText(modeText);
	}
	
	/**
	 * Needs the views already bound and a stored DoorDevice with this id. It copies the record
	 * into the snapshot fields and toggles, then cancelEdit fills the form.
	 */
	private void getEdit(int id) {
		Device device = DeviceManager.instance().getDeviceByID(id);

		mPreAddress = device.getIp();
		mPrePort = device.getPort();
		mPreUserName = device.getUserName();
		mPrePassWord = device.getPassWord();
		mPreName = device.getDeviceName();
		mDeviceType = device.getDeviceType();
		mSubscribeValue = ((DoorDevice)device).getSubscribe();
		mSoundOnlyValue = ((DoorDevice)device).getSoundOnly();

		roomNo = ((DoorDevice)device).getmRoomNo();

		
		cancelEdit();
		
		// for cancel pre push
		mFirstAddress=device.getIp();
	}

	/**
	 * Writes the snapshot back into the form: errors cleared, the address placed by type through
	 * setIP, and both switch images matched to their values.
	 */
	private void cancelEdit() {
		
		mNameView.setError(null);
		mAddressView.setError(null);

		mPortView.setError(null);
		mUserNameView.setError(null);
		mPassWordView.setError(null);
		setIP(mDeviceType);

		mNameView.setText(mPreName);
		mPortView.setText(mPrePort);
		mUserNameView.setText(mPreUserName);
		mPassWordView.setText(mPrePassWord);
		
		if (mSubscribeValue == 1){
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
		}else{
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
		
		if (mSoundOnlyValue == 1){
			mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
		}else{
			mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
		//为smart init
		if (roomNo!=null&&!roomNo.equals("")){
		
			mUsernameRow.setVisibility(View.GONE);
			mPasswordRow.setVisibility(View.GONE);
			mRoomNoRow.setVisibility(View.VISIBLE);
			try{
				// Stored room "0" is shown as "1". A value that is not a number leaves the room
				// text unchanged.
				int roomShowNo = Integer.parseInt(roomNo) + 1;
				mRoomNoName.setText(roomShowNo+ "");
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps mSubscribeValue and the switch image in step. Worker threads call it through
	 * runOnUiThread because it touches a view.
	 */
	private void enableSubscribeBtn(boolean enable){
		if (enable){
			mSubscribeValue = 1;
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
		}else{
			mSubscribeValue = 0;
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
	}
	
	/**
	 * Checks that the form's device can log in. A new device is inserted first, while an existing
	 * one is reloaded and overwritten in memory only. isGoToPreview decides whether it is then
	 * stored and handed to the caller for preview.
	 */
	private void testDevice(final boolean isGoToPreview){
		if (!mIsShowing){
			
			showProgressDialog(getString(R.string.common_msg_connecting), false);
			mIsShowing = true;
			Thread testThread = new Thread(){
				
				@Override
				public void run() {
					
					// Any existing login for this id is logged out before logging in with the new
					// values.
					LoginModule.instance().logOut(mDeviceId);
					
					boolean add = false;
					DoorDevice tempDevice;
					
					if ( mDeviceId == -1 ){
						add = true;
						insertDevice();
						
						tempDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						
					}else{

						//cancle pre push
						if (    !mAddressView.getText().toString().trim().equals(mFirstAddress) &&
								!mSNView.getText().toString().trim().equals(mFirstAddress)
								&& mSubscribeValue == 1){
						
							showToast(R.string.door_cancel_prepush);
							hindProgressDialog();
							mIsShowing = false;
							return;
						}
						
						tempDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						
						tempDevice.setDeviceName(mNameView.getText().toString().trim());
						tempDevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
						tempDevice.setPort(mPortView.getText().toString().trim());
						tempDevice.setUserName(mUserNameView.getText().toString().trim());
						tempDevice.setPassWord(mPassWordView.getText().toString().trim());
						tempDevice.setDeviceType(mDeviceType);
						tempDevice.setSoundOnly(mSoundOnlyValue);
						tempDevice.setmRoomNo(roomNo);
					}
					
					LoginHandle handle = LoginModule.instance().getLoginHandle(tempDevice);
					
					// A handle of 0 means the login failed. A record inserted by this run is
					// removed, so nothing half-made is left stored.
					if ( handle.handle == 0 ){
						if ( add ){
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
						}
						showToast( ErrorHelper.getError(handle.errorCode, DoorDeviceDetailActivity.this) );
						hindProgressDialog();
						mIsShowing = false;
					}else{
						
						// Only a newly inserted device with push wanted subscribes here. If that
						// fails, the record is removed as well.
						if (add && mSubscribeValue == 1){
							if ( !subscribe(tempDevice) ){
								
								tempDevice.setSubscribe(0);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										enableSubscribeBtn(false);
									}
								});
								
								
								DeviceManager.instance().delDeviceById(mDeviceId);
								mDeviceId = -1;
								hindProgressDialog();
								mIsShowing = false;
								return;
							}
							tempDevice.setSubscribe(1);
						}
						
						// From here on, the form refers to a stored device.
						mType = TYPE_EDIT;
						
						LoginModule.instance().logOut(mDeviceId);
						
						if ( isGoToPreview ){
							
							DeviceManager.instance().updateDevice(tempDevice);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();		
							bundle.putInt("gIds", mDeviceId);
							intent.putExtras(bundle);
							// The caller gets REQUEST_STARTPREVIEW with the device id under
							// "gIds".
							setResult(DoorDefine.REQUEST_STARTPREVIEW, intent);
							finish();
						}
						hindProgressDialog();
					}
				}
			};
			
			testThread.start();
		}
	}
	
	/**
	 * Follows the same flow as testDevice, without the first logOut or the room-number copy. It
	 * always stores the device and returns REQUEST_STARTPREVIEW, and onActivityResult runs it for
	 * request code 127.
	 */
	private void testDevice2(){
		if (!mIsShowing){
			
			showProgressDialog(getString(R.string.common_msg_connecting), false);
			mIsShowing = true;
			Thread testThread = new Thread(){
				
				@Override
				public void run() {
					
					boolean add = false;
					DoorDevice tempDevice;
					
					if ( mDeviceId == -1 ){
						add = true;
						insertDevice();
						
						tempDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						
					}else{

						//cancle pre push
						if (    !mAddressView.getText().toString().trim().equals(mFirstAddress) &&
								!mSNView.getText().toString().trim().equals(mFirstAddress)
								&& mSubscribeValue == 1){
						
							showToast(R.string.door_cancel_prepush);
							hindProgressDialog();
							mIsShowing = false;
							return;
						}
						
						tempDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						
						tempDevice.setDeviceName(mNameView.getText().toString().trim());
						tempDevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
						tempDevice.setPort(mPortView.getText().toString().trim());
						tempDevice.setUserName(mUserNameView.getText().toString().trim());
						tempDevice.setPassWord(mPassWordView.getText().toString().trim());
						tempDevice.setDeviceType(mDeviceType);
						tempDevice.setSoundOnly(mSoundOnlyValue);
					}
					
					LoginHandle handle = LoginModule.instance().getLoginHandle(tempDevice);
					
					if ( handle.handle == 0 ){
						if ( add ){
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
						}
						showToast( ErrorHelper.getError(handle.errorCode, DoorDeviceDetailActivity.this) );
						hindProgressDialog();
						mIsShowing = false;
					}else{
						
						if (add && mSubscribeValue == 1){
							if ( !subscribe(tempDevice) ){
								
								tempDevice.setSubscribe(0);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										enableSubscribeBtn(false);
									}
								});
								
								
								DeviceManager.instance().delDeviceById(mDeviceId);
								mDeviceId = -1;
								hindProgressDialog();
								mIsShowing = false;
								return;
							}
							tempDevice.setSubscribe(1);
						}
						
						mType = TYPE_EDIT;
						
						LoginModule.instance().logOut(mDeviceId);
						
						DeviceManager.instance().updateDevice(tempDevice);
						
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();		
						bundle.putInt("gIds", mDeviceId);
						intent.putExtras(bundle);
						setResult(DoorDefine.REQUEST_STARTPREVIEW, intent);
						finish();
						
						hindProgressDialog();
					}
				}
			};
			
			testThread.start();
		}
	}
	
	/**
	 * Logs in, gets the push register id, sends the door push map (built for the room number when
	 * one is set) through startPushAlarmCfg, then releases the login keyed by the device id as a
	 * string. It returns true only when the configuration call succeeds, and each failure shows a
	 * toast.
	 */
	private boolean subscribe(Device device){
		
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);

		if ( handle.handle == 0 ){		
			showToast( ErrorHelper.getError(handle.errorCode, DoorDeviceDetailActivity.this) );
			return false;
		}
		String registerID = PushHelper.instance().getRegisterID(this, false);
		if(registerID == null){
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast( R.string.push_subscribe_failed );
			LoginManager.instance().release( String.valueOf(  device.getId() ) );
			return false;
		}
		
		boolean bRet = false;
		// The same mode value is sent whether or not a room number is set.
		long pushMode = 500654080L;
		if(((DoorDevice)device).getmRoomNo()!=null && !"".equals(((DoorDevice)device).getmRoomNo())){
			bRet = PushHelper.instance().startPushAlarmCfg(
					handle.handle,
					registerID,
					mAPPID,
					pushMode,
					PushHelper.instance().getDoorPushMap(((DoorDevice)device).getmRoomNo()),
					device.getUid(),
					device.getDeviceName());
		}else{
			bRet = PushHelper.instance().startPushAlarmCfg(
					handle.handle,
					registerID,
					mAPPID,
					pushMode,
					PushHelper.instance().getDoorPushMap(),
					device.getUid(),
					device.getDeviceName());
		}
		
		
		LoginManager.instance().release( String.valueOf(  device.getId() ) );
		
		if (!bRet) {
			showToast( R.string.push_push_failed );
			return false;
		}
		
		return true;
	
	}
	
	/**
	 * Logs in and gets the register id like subscribe, then sends PERIOD with a new, empty map.
	 * The login is released after that call, and the result of the call is returned.
	 */
	private boolean cancleSubscribe(Device device){
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);

		if ( handle.handle == 0 ){		
			showToast( ErrorHelper.getError(handle.errorCode, DoorDeviceDetailActivity.this) );
			return false;
		}
		String registerID = PushHelper.instance().getRegisterID(this, false);
		if(registerID == null){
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast( R.string.push_subscribe_failed );
			return false;
		}
		
		// an empty push map cancels the subscription
		boolean bRet = PushHelper.instance().startPushAlarmCfg(
				handle.handle,
				registerID,
				mAPPID,
				PERIOD,
				new HashMap<>(),
				device.getUid(),
				device.getDeviceName());
		
		LoginManager.instance().release( String.valueOf(  device.getId() ) );
		
		if (!bRet) {
			showToast( R.string.push_cancel_push_failed );
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which sets an error and focus on
	 * that field: name, port, address, duplicate address, username, password. Only a fully passing
	 * form returns true.
	 */
	private boolean validate(){
		
		if (mNameView.getText().toString().trim().length() == 0) {
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
		}
		else if (!UIUtility.stringFilter(mNameView.getText().toString()
				.trim())) {
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
		}
		else if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
			mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
			mNameView.requestFocus();			
		}else if (
				!mNameView.getText().toString().trim().equals(mPreName) && 
				DeviceManager.instance().isNameExist(
						mNameView.getText().toString().trim(), 
						1)) {
			mNameView.setError(getString(R.string.dev_msg_dev_exsit));
			mNameView.requestFocus();			
		}else 
			if ( mPortView.getText().toString().length() == 0 ) {
			mPortView.setError(getString(R.string.dev_msg_port_null));
			mPortView.requestFocus();
		} else{

			try{
				// Parsing and range are checked together: "0", "70000" and "abc" all give
				// dev_msg_port_invalid.
				int port = Integer.parseInt(mPortView.getText().toString());
				
				if ( port > PORT_MAX  || port <=0 ){
					mPortView.setError(getString(R.string.dev_msg_port_invalid));
					mPortView.requestFocus();
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
				mPortView.setError(getString(R.string.dev_msg_port_invalid));
				mPortView.requestFocus();
				return false;
			}
				
			if (getIP(mDeviceType).length() == 0) {
				// An empty address is flagged on the serial field for types 0, 4 and 5, and on the
				// address field for the others.
				switch ( mDeviceType){
					case 4:
					case 0:
					case 5:
						mSNView.setError(getString(R.string.dev_msg_sn_null));
						mSNView.requestFocus();
						break;
					default:	
							mAddressView.setError(getString(R.string.dev_msg_ip_null));
							mAddressView.requestFocus();
						break;
				}
			} else {
				if (
					(getIP(mDeviceType).equals(mPreAddress) && mPortView.getText().toString().trim().equals(mPrePort) ) || 
					!DeviceManager.instance().isDevExist(
						mNameView.getText().toString().trim(), 
						getIP(mDeviceType).toUpperCase(Locale.US),
						mPortView.getText().toString().trim(),
						1)
					) {
					
					if (mUserNameView.getText().toString().trim().length() == 0) {
						mUserNameView.setError(getString(R.string.dev_msg_username_null));
						mUserNameView.requestFocus();
					} else if (!UIUtility.stringFilter(mUserNameView.getText()
							.toString().trim())) {
						mUserNameView
								.setError(getString(R.string.dev_msg_username_invalid));
						mUserNameView.requestFocus();
					} else if (!checkPasswordLen()) {
						mPassWordView
								.setError(getString(R.string.dev_msg_password_invalid));
						mPassWordView.requestFocus();
					}else{
						return true;
					}
				}else{
					switch ( mDeviceType){
						case 4:
						case 0:
					    case 5:
							mSNView
							.setError(getString(R.string.dev_msg_dev_exsit));
							mSNView.requestFocus();
							break;
						default:
							mAddressView
							.setError(getString(R.string.dev_msg_dev_exsit));
							mAddressView.requestFocus();
							break;
					}
					
				}
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private boolean checkWIFI(){
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi != NetworkInfo.State.CONNECTED) {
			showToast( R.string.smartconfig_msg_no_wifi );
			return false;
		}
		
		return true;
	}

	/**
	 * Reverse of getIP: the snapshot address goes into the field that getIP reads for the same
	 * type.
	 */
	private void setIP(int deviceType){
		switch ( deviceType ){
		case 2:
			mAddressView.setText(mPreAddress);
			break;
		case 1:
			mAddressView.setText(mPreAddress);
			break;
		case 3:
			mAddressView.setText(mPreAddress);
			break;
		case 4:
		case 0:
		case 5:
			mSNView.setText(mPreAddress);
			break;
		}
	}
	
	/**
	 * Types 1, 2 and the serial types 0, 4 and 5 are upper-cased with Locale.US, while type 3
	 * keeps the typed case. Any other code returns null.
	 */
	private String getIP(int deviceType) {

		String ip = null;
		switch ( deviceType ){
			case 2:
				ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
				break;
			case 1:
				ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
				break;
			case 3:
				ip = mAddressView.getText().toString().trim();
				break;
			case 4:
			case 0:
			case 5:
				ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
				break;
		}
		
		return ip;
	}
	

	/**
	 * The limit counts UTF-8 bytes, not characters. For example, 11 characters of 3 bytes each are
	 * 33 bytes and are rejected. If the encoding is unavailable, the check returns false.
	 */
	private boolean checkPasswordLen() {
		boolean flag = false;
		byte[] psd_buffer;
		try {
			psd_buffer = mPassWordView.getText().toString().trim().getBytes("utf-8");
			flag = psd_buffer.length <= 32;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 127 runs testDevice2 whatever the result code.
		if(requestCode == 127 ){
			testDevice2();
		}else if (requestCode == AppDefine.IntentDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) {
			
			// Any non-null smart-config result is passed on to the caller with RESULT_SMARTCONFIG,
			// and the activity ends.
			if (data!=null) {
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(DoorDefine.RESULT_SMARTCONFIG, intent);
				finish();
			}
		}else if (requestCode == AppDefine.IntentDefine.IntentCode.SMARTCONFIG_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data.getExtras().containsKey("deviceId")) {
				mDeviceId = data.getIntExtra("deviceId", -1);
			}
		} else {
			// Results for every other request code, including the scanner, are read as a scan
			// string.
			if (resultCode == RESULT_OK) {
				String scanResult = data.getExtras().getString("result");
				// A four-part scan "serial,user,password,room" supplies the serial and room
				// number. Any other shape is used whole as the serial. For example,
				// "ABC,admin,pw,2" gives serial "ABC" and shows room "3".
				String[] scans=scanResult.split(",");
				if(scans!=null&&scans.length==4){
					scanResult = scans[0];
					roomNo=scans[3];
				}
				// A scan always switches the form to type 0 (P2P), so the serial row is visible.
				setUIByDevType(0);
				if (!TextUtils.isEmpty(scanResult)) {
		            mSNView.setError(null);
				}
					mSNView.setText(scanResult);
				//为smart init
				if (roomNo!=null&&!roomNo.equals("")&&scans.length==4){
					mUsernameRow.setVisibility(View.GONE);
					mPasswordRow.setVisibility(View.GONE);
					mRoomNoRow.setVisibility(View.VISIBLE);
					mUserNameView.setText(scans[1]);
					mPassWordView.setText(scans[2]);
					try{
						int roomShowNo = Integer.parseInt(roomNo) + 1;
						mRoomNoName.setText(roomShowNo+ "");
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
		
			}

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Hides any progress dialog still shown by a worker thread before the activity goes away.
		hindProgressDialog();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.next_btn:
			// Smart config goes ahead only after validate and a Wi-Fi check. The form values
			// travel as extras, and the reply is handled under SMARTCONFIG_REQUEST_CODE in
			// onActivityResult.
			if (validate() && checkWIFI()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("type",1);
				bundle.putString("devName", mNameView.getText().toString().trim());
				bundle.putString("devSN", getIP(mDeviceType));
				bundle.putString("devUsername", mUserNameView.getText().toString().trim());
				bundle.putString("devPassword", mPassWordView.getText().toString().trim());
				bundle.putInt("devSubscribe", mSubscribeValue);
				bundle.putInt("devSoundOnly", mSoundOnlyValue);
				bundle.putString("devRoomNo", roomNo);
				intent.putExtras(bundle);
				startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.SMARTCONFIG_REQUEST_CODE);
			}
			break;
		}
	}
}
