package com.mm.android.direct.gdmsspad.init;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.direct.gdmsspad.smartconfig.Step2Fragment;
import com.mm.logic.utility.StringUtility;

/**
 * Second step of the Wi-Fi init: Step2Fragment's sending and LAN search, with the serial number
 * matched in any case. An uninitialised device goes on to the password page, an initialised one
 * to the result page.
 */
public class InitStep2Fragment extends Step2Fragment {

	@Override
	protected boolean isWantedSN(String sn, String wanted) {
		return wanted != null && wanted.toUpperCase().equals(sn.toUpperCase());
	}

	@Override
	protected void onDeviceFound(DEVICE_NET_INFO_EX info) {
		InitConfigFragment parent = (InitConfigFragment) getParentFragment();
		// Only the last bit of the init status is read, as InitEditFragment does: 1 is
		// uninitialised.
		byte[] s = StringUtility.getByteArray(info.byInitStatus);
		if (s[s.length - 1] == 1) {
			parent.goPwdFragment(info);
		} else {
			parent.goResultFragment();
		}
	}
}
