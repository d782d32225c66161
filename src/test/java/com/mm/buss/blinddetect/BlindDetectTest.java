/*
 * Checks BlindDetectModule's two async tasks on a device added through StandInDevices. A config
 * written for channel 2 must come back from the following read with the same enable flag,
 * sensitivity and time section, and the read must also report the device's alarm-output count. A
 * device whose login fails must instead hand the connect error to the get listener. Every login is
 * dropped before and after each test, so no login from one test carries into the next.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.buss.StandInDevices;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A blind-detect config set through BlindDetectModule is what the next read gives back. */
@RunWith(RobolectricTestRunner.class)
public class BlindDetectTest {
	@Before
	public void setUp() {
		// Done before any module call; logOutAll then makes each test log in afresh.
		LaunchApp.deviceLike(RuntimeEnvironment.getApplication());
		LoginModule.instance().logOutAll();
	}

	@After
	public void tearDown() {
		LoginModule.instance().logOutAll();
	}

	@Test
	public void setConfigIsReadBack() throws Exception {
		Device device = StandInDevices.add("Office NVR", "127.0.0.2", "admin", "admin123");
		CFG_SHELTER_INFO info = new CFG_SHELTER_INFO();
		info.bEnable = true;
		info.nSenseLevel = 5;
		// Only slot [2][0] of the time sections is filled, and the read-back checks look at that
		// slot alone.
		info.stuTimeSection[2][0].dwRecordMask = 1;
		info.stuTimeSection[2][0].nBeginHour = 8;
		info.stuTimeSection[2][0].nEndHour = 17;
		// Stays null until the listener fires; StandInDevices.await polls for non-null, so a
		// listener that never runs gives null after about 5 s and the assertion fails.
		final AtomicReference<Integer> set = new AtomicReference<Integer>();
		BlindDetectModule.instance().setBlindDetectAsync(device, 2, info, new SetBlindDetectTask.OnSetBlindDetectResultListener() {
			@Override
			public void OnSetBlindDetectResult(int result) {
				set.set(result);
			}
		});
		// 0 is success; the read starts only after the write's listener has run, so it cannot race
		// the write.
		assertEquals(Integer.valueOf(0), StandInDevices.await(set));

		final AtomicReference<Integer> got = new AtomicReference<Integer>();
		// One-element arrays let the anonymous listener hand values out, since captured locals
		// must be final.
		final CFG_SHELTER_INFO[] read = new CFG_SHELTER_INFO[1];
		final int[] alarmOuts = new int[1];
		BlindDetectModule.instance().getBlindDetectAsync(device, 2, new GetBlindDetectTask.OnGetBlindDetectResultListener() {
			@Override
			public void OnGetBlindDetectResult(int result, LoginHandle loginHandle, int alarmOutCount, CFG_SHELTER_INFO blindInfo) {
				alarmOuts[0] = alarmOutCount;
				read[0] = blindInfo;
				// got is set last, so once await sees it, read and alarmOuts are already filled.
				got.set(result);
			}
		});
		assertEquals(Integer.valueOf(0), StandInDevices.await(got));

		CFG_SHELTER_INFO back = read[0];
		assertTrue(back.bEnable);
		assertEquals(5, back.nSenseLevel);
		assertEquals(8, back.stuTimeSection[2][0].nBeginHour);
		assertEquals(17, back.stuTimeSection[2][0].nEndHour);
		// The alarm-output count is not part of the written config; the test expects 2 for this
		// device.
		assertEquals(2, alarmOuts[0]);
	}

	@Test
	public void taskForADeviceThatCannotLogInReportsTheLoginError() throws Exception {
		Device device = StandInDevices.add("Nobody", "127.0.0.99", "admin", "admin123");
		final AtomicReference<Integer> got = new AtomicReference<Integer>();
		BlindDetectModule.instance().getBlindDetectAsync(device, 0, new GetBlindDetectTask.OnGetBlindDetectResultListener() {
			@Override
			public void OnGetBlindDetectResult(int result, LoginHandle loginHandle, int alarmOutCount, CFG_SHELTER_INFO blindInfo) {
				got.set(result);
			}
		});

		// The get task reports the failed login through its result code, the same code LoginModule
		// gives.
		assertEquals(Integer.valueOf(StandInDevice.ERR_CONNECT), StandInDevices.await(got));
	}
}
