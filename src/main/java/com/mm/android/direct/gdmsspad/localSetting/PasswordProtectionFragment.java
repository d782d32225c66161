/*
 * Lets the user turn a local password lock on or off and change its password, all through one
 * reused InPutDialog whose title, fields and confirm listener are reset for each step. The
 * protection flag and the password are kept in two private SharedPreferences files that initData
 * hands to LocalSettingManager, so initData must run before any view reads the flag. Turning the
 * lock off, turning it back on when a password already exists, and changing the password all go
 * through checkPsd first. Only a correct password leads on to updateProtection or modifyPsd, and
 * every change of the flag is shown on the switch and posted to the hosting activity.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.AesUtiles;

public class PasswordProtectionFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView mSwitchBtn;
	private View mModifyPsdLayout;
	private View mModifyPsdBtn;
	private SharedPreferences mConfigSharedPreferences;
	private SharedPreferences mPsdSharedPreferences;
	private LocalSettingManager mLocalSettingManager;
	private InPutDialog mDialog;

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With resize mode the layout shrinks when the soft keyboard opens, instead of being
		// covered by it.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = inflater.inflate(
				R.layout.localsetting_protection_fragment_layout, container,
				false);
		// initData has to come first because initViewElement calls getProtection on the manager
		// that initData creates.
		initData();
		initViewElement(view);
		return view;
	}

	private void initData() {
		mConfigSharedPreferences = getActivity().getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		mPsdSharedPreferences = getActivity().getSharedPreferences(
				"dss_password", Context.MODE_PRIVATE);
		mLocalSettingManager = LocalSettingManager.instance(
				mConfigSharedPreferences, mPsdSharedPreferences);
	}

	private void initViewElement(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
		title.setTitleText(getString(R.string.local_cfg_pwd_protect));

		title.setLeftVisibility(View.INVISIBLE);
		mSwitchBtn = (ImageView) view
				.findViewById(R.id.localconfig_protection_switch);
		mModifyPsdLayout = view.findViewById(R.id.localconfig_modifypwd_layout);
		mModifyPsdBtn = view.findViewById(R.id.localconfig_modifypwd_btn);

		// One dialog serves the create, verify and modify steps, and each step replaces the
		// confirm listener before the dialog is used.
		mDialog = new InPutDialog(getActivity(), R.style.myDialogActivity);

		// Clearing the fields on dismiss means the next step starts empty, whether the last one
		// ended by confirm or by cancel.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog.clearEditText();
				hindSoftKeyboard();
			}
		});

		mSwitchBtn.setOnClickListener(this);
		mModifyPsdBtn.setOnClickListener(this);
		// A stored protection of 1 shows the lock as on; any other value shows it as off and hides
		// the modify row.
		if (mLocalSettingManager.getProtection() == 1) {
			mSwitchBtn.setSelected(true);
			mModifyPsdLayout.setVisibility(View.VISIBLE);
		} else {
			mSwitchBtn.setSelected(false);
			mModifyPsdLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * A selected switch means the lock is on, so a correct password sets protection to 0. When the
	 * lock is off and no password is stored, a new one is created; otherwise the stored password
	 * must be entered to set protection back to 1.
	 */
	private void onSwitchBtnClick() {
		if (mSwitchBtn.isSelected()) {// 开关是打开的状态
			checkPsd(false, 0);
		} else {
			if (mLocalSettingManager.getPassword() == null) {
				creatPsd();
			} else {
				checkPsd(false, 1);
			}
		}
	}

	private void creatPsd() {
		mDialog.setTitle(getString(R.string.psd_protection_creat_psd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.psd_protection_enter_new_psd));

		mDialog.setSecondEditVisibility(View.VISIBLE);
		mDialog.setSecondEditHint(getString(R.string.psd_protection_confirm_psd));

		// If the two entries differ, the dialog stays open with its text so the user can try
		// again. If they match, the password is saved and protection is set to 1.
		mDialog.setOnConfirmListener(new InPutDialog.OnConfirmListener() {

			@Override
			public void onConfirmListener() {
				if (!mDialog.getFirstEditTextStr().equals(
						mDialog.getSecondEditTextStr())) {
					// 密码不一致
					showToast(R.string.common_msg_pwd_modify_dif_pwd);
				} else {
					// 密码保存到本地
					mLocalSettingManager.setPassword(mDialog
							.getFirstEditTextStr());
					// 开关状态改变
					updateProtection(1);
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * isModify chooses what a correct password leads to: either the modify step, or setting
	 * protection to the given value and closing the dialog.
	 */
	private void checkPsd(final boolean isModify, final int protection) {

		mDialog.setTitle(getString(R.string.psd_protection_enter_psd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.RC_account_enter_password));
		mDialog.setSecondEditVisibility(View.GONE);
		mDialog.setOnConfirmListener(new InPutDialog.OnConfirmListener() {

			@Override
			public void onConfirmListener() {
				try {
					String editPwd = mDialog.getFirstEditTextStr();
					// The typed text is accepted if either its AES form under the fixed key or the
					// raw text equals the stored password, so a stored value in either form
					// matches. Any exception during encryption is treated as a wrong password.
					String aesEditPwd = AesUtiles.encrypt(
							"YOUR_AES_KEY", editPwd);


					// 先判断输入的密码是AES加密的还是不加密的
					if (aesEditPwd.equals(mLocalSettingManager
							.getPassword())
							|| editPwd.equals(mLocalSettingManager
									.getPassword())) {

					} else {
						showToast(R.string.login_psw_error);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.login_psw_error);
					return;
				}
				// This point is reached only after a match; a wrong password has already returned
				// with the dialog still open.
				if (isModify) {// 点击的是修改密码按钮
					modifyPsd();
				} else {// 点击的是开关按钮
					updateProtection(protection);
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * This runs inside checkPsd's confirm handler while the dialog is still showing, so it clears
	 * the earlier entry and reuses the open dialog without calling show.
	 */
	private void modifyPsd() {
		mDialog.clearEditText();
		mDialog.setTitle(getString(R.string.local_cfg_modify_pwd));
		mDialog.setFirstEditVisibility(View.VISIBLE);
		mDialog.setFirstEditHint(getString(R.string.psd_protection_enter_new_psd));

		mDialog.setSecondEditVisibility(View.VISIBLE);
		mDialog.setSecondEditHint(getString(R.string.psd_protection_confirm_psd));

		// Unlike creatPsd, a match here only saves the new password and leaves the protection flag
		// as it is.
		mDialog.setOnConfirmListener(new InPutDialog.OnConfirmListener() {

			@Override
			public void onConfirmListener() {
				if (!mDialog.getFirstEditTextStr().equals(
						mDialog.getSecondEditTextStr())) {
					// 密码不一致
					showToast(R.string.common_msg_pwd_modify_dif_pwd);
				} else {
					// 密码保存到本地
					mLocalSettingManager.setPassword(mDialog
							.getFirstEditTextStr());

					mDialog.dismiss();
				}
			}
		});
	}

	private void onModifyBtnClick() {
		checkPsd(true, 1);
	}

	/**
	 * Stores the flag, updates the switch and the modify row to match, then posts the flag under
	 * the key position. The target container id depends on whether the host is DoorActivity.
	 */
	private void updateProtection(int protrction) {
		mLocalSettingManager.setProtection(protrction);
		if (protrction == 0) {
			mSwitchBtn.setSelected(false);
			mModifyPsdLayout.setVisibility(View.GONE);
		} else {
			mSwitchBtn.setSelected(true);
			mModifyPsdLayout.setVisibility(View.VISIBLE);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("position", protrction);
		if (getActivity() instanceof DoorActivity) {
			sendToActivity(AppDefine.EventId.EVENT_LOCALSET_PROTECTION_SPINNER, bundle,
					R.id.content);
		} else {
			sendToActivity(AppDefine.EventId.EVENT_LOCALSET_PROTECTION_SPINNER, bundle,
					R.id.main_fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localconfig_protection_switch:
			onSwitchBtnClick();
			break;
		case R.id.localconfig_modifypwd_btn:
			onModifyBtnClick();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {

	}

}
