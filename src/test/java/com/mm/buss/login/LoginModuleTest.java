/*
 * Exercises LoginModule's synchronous login and its cloud-account device listing. getLoginHandle
 * is checked for a right password, where the handle's channel count is written back to the device
 * and channel tables. It is also checked for a wrong password, with its error code, the
 * ErrorHelper message and a falling count of tries left, and for an unreachable address.
 * getDeviceListByAccount is checked for its return codes and the devices it adds to the caller's
 * list. All devices are logged out before and after each test.
 */
package com.mm.buss.login;

import android.app.Application;

import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.StandInDevices;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.MD5Utiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Logins and the cloud device list through LoginModule, against the stand-in devices (stubs/.../devices.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {
	/**
	 * Kept so ErrorHelper can turn error codes into the app's message strings.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		LaunchApp.deviceLike(mApp);
		LoginModule.instance().logOutAll();
	}

	@After
	public void tearDown() {
		LoginModule.instance().logOutAll();
	}

	@Test
	public void rightPasswordGivesHandleAndStoresTheChannels() {
		Device device = StandInDevices.add("Office NVR", "127.0.0.2", "admin", "admin123");

		// Unlike the module tasks, this login runs synchronously and returns the handle directly.
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);

		assertNotEquals(0, handle.handle);
		assertEquals(4, handle.channelNumber);
		// The device was stored with 1 channel; after login the stored device and the channel
		// table both hold the 4 channels the handle reports.
		assertEquals(4, DeviceManager.instance().getDeviceByID(device.getId()).getChannelCount());
		assertEquals(4, ChannelManager.instance().getChannelCountByDid(device.getId()));
		// the NVR offers a multi-preview, so its zero channel is stored too
		assertTrue(DeviceManager.instance().getDeviceByID(device.getId()).isSupportPreview());
		// 4 regular channels plus the zero channel make 5 rows.
		assertEquals(5, ChannelManager.instance().getChannelsByDid(device.getId()).size());
	}

	@Test
	public void wrongPasswordCountsTheTriesDownUntilTheRightOne() {
		Device device = StandInDevices.add("Garden IPC", "127.0.0.3", "admin", "wrong");

		LoginHandle first = LoginModule.instance().getLoginHandle(device);
		LoginHandle second = LoginModule.instance().getLoginHandle(device);

		assertEquals(0, first.handle);
		assertEquals(StandInDevice.ERR_PASSWORD, first.errorCode);
		assertEquals("Wrong password", ErrorHelper.getError(first.errorCode, mApp));
		// The starting count is not pinned, only kept above 1 so the second failure still has a
		// try to count down, and at most 5.
		assertTrue(first.leftLogTimes > 1 && first.leftLogTimes <= 5);
		assertEquals(first.leftLogTimes - 1, second.leftLogTimes);
		device.setPassWord("admin123");
		assertNotEquals(0, LoginModule.instance().getLoginHandle(device).handle);
		// After a successful login and a logout, a wrong password reports 4 tries left, so the
		// count went back up; the last login shows the device still accepts the right password.
		LoginModule.instance().logOut(device.getId());
		device.setPassWord("wrong");
		assertEquals(4, LoginModule.instance().getLoginHandle(device).leftLogTimes);
		device.setPassWord("admin123");
		assertNotEquals(0, LoginModule.instance().getLoginHandle(device).handle);
	}

	@Test
	public void addressTheSettingsDoNotHoldFails() {
		Device device = StandInDevices.add("Nobody", "127.0.0.99", "admin", "admin123");

		LoginHandle handle = LoginModule.instance().getLoginHandle(device);

		assertEquals(0, handle.handle);
		assertEquals("Connection failed", ErrorHelper.getError(handle.errorCode, mApp));
	}

	@Test
	public void cloudListGivesTheDevicesWithTheirLogins() {
		List<Device> devices = new ArrayList<Device>();

		// Type 4 with the plain password; 0 means success and the devices are added to the given
		// list.
		assertEquals(0, LoginModule.instance().getDeviceListByAccount("demo@example.com", "demo1234", 4, devices));

		assertEquals(2, devices.size());
		// For this account type the ip field holds a name string rather than a dotted address.
		assertEquals("NVR4CH0000001", devices.get(0).getIp());
		assertEquals("Office NVR", devices.get(0).getDeviceName());
		assertEquals("admin", devices.get(0).getUserName());
		assertEquals("admin123", devices.get(0).getPassWord());
		assertEquals("VTO2LK0000004", devices.get(1).getIp());
	}

	@Test
	public void cloudListOfDdnsAccountsEmptyAccountsAndWrongPasswords() {
		List<Device> ddns = new ArrayList<Device>();
		// Type 1 is called with the password hashed through MD5Utiles, and its devices carry host
		// names in the ip field.
		assertEquals(0, LoginModule.instance().getDeviceListByAccount("demo@example.com",
				MD5Utiles.MD5Password("demo1234"), 1, ddns));
		assertEquals("office-nvr.ddns-one.example", ddns.get(0).getIp());
		assertEquals(2, ddns.size());

		List<Device> none = new ArrayList<Device>();
		// 1 for an account with no devices, 2 for a wrong password; neither call adds anything to
		// the list.
		assertEquals(1, LoginModule.instance().getDeviceListByAccount("empty@example.com", "demo1234", 4, none));
		assertEquals(2, LoginModule.instance().getDeviceListByAccount("demo@example.com", "wrong", 4, none));
		assertTrue(none.isEmpty());
	}
}
