/*
 * Tests QueryRecoedModule.queryRecord on channel number 3 of a logged-in device, querying one
 * whole day at a time. A day with files returns 0 and lists them. A day without files returns the
 * no-record error with an empty list. setUp adds the device, logs it in and picks the channel, and
 * query builds the day's range and waits for the task's listener through StandInDevices.await.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.StandInDevice;
import com.mm.android.direct.gdmsspad.LaunchApp;
import com.mm.buss.StandInDevices;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Record files of a day through QueryRecoedModule: the NVR's "Office" channel recorded on 2024-05-06 only. */
@RunWith(RobolectricTestRunner.class)
public class QueryRecordTest {
	private Device mDevice;
	private Channel mOffice;

	@Before
	public void setUp() {
		LaunchApp.deviceLike(RuntimeEnvironment.getApplication());
		LoginModule.instance().logOutAll();
		// Asserting the handle here makes a failed login fail in setup rather than show up later
		// as a record error.
		mDevice = StandInDevices.add("Office NVR", "127.0.0.2", "admin", "admin123");
		assertNotEquals(0, LoginModule.instance().getLoginHandle(mDevice).handle);
		for (Channel c : ChannelManager.instance().getChannelsByDid(mDevice.getId())) {
			// If no stored channel has number 3, mOffice stays null.
			if (c.getNum() == 3) {
				mOffice = c;
			}
		}
	}

	@After
	public void tearDown() {
		LoginModule.instance().logOutAll();
	}

	/**
	 * Every query uses the same year and month; only the day and the time of day vary.
	 */
	private static NET_TIME time(int day, int hour, int minute, int second) {
		NET_TIME t = new NET_TIME();
		t.dwYear = 2024;
		t.dwMonth = 5;
		t.dwDay = day;
		t.dwHour = hour;
		t.dwMinute = minute;
		t.dwSecond = second;
		return t;
	}

	/** Queries all record types of the Office channel for the day; returns the task's result, files in {@code files}. */
	private int query(int day, final List<NET_RECORDFILE_INFO>[] files) throws Exception {
		final AtomicReference<Integer> result = new AtomicReference<Integer>();
		// From 00:00:00 to 23:59:59 the range covers the whole day.
		QueryRecoedModule.instance().queryRecord(0, mDevice, mOffice, time(day, 0, 0, 0), time(day, 23, 59, 59), -1,
				new QueryRecordFileTask.OnQueryRecordResultListener() {
					@Override
					public void onQueryRecordResult(int r, int windowNum, Device loginDevice, int channelID, int channelNum,
							List<NET_RECORDFILE_INFO> recordfiles, int playbackStreamType, int recordType, String vk, long attachHandle) {
						files[0] = recordfiles;
						result.set(r);
					}
				});
		return StandInDevices.await(result);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dayWithRecordsListsThem() throws Exception {
		// A raw one-element List array, hence the suppressed unchecked warning; it lets the
		// listener hand its list out.
		List<NET_RECORDFILE_INFO>[] files = new List[1];

		assertEquals(0, query(6, files));

		assertEquals(2, files[0].size());
		// ch is 3, the number of the channel queried.
		assertEquals(3, files[0].get(0).ch);
		assertEquals(10, files[0].get(0).starttime.dwHour);
		assertEquals(11, files[0].get(1).starttime.dwHour);
		// The second file starts at hour 11 and ends at minute 30, after the first, which starts
		// at hour 10.
		assertEquals(30, files[0].get(1).endtime.dwMinute);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dayWithoutRecordsGivesNoRecordError() throws Exception {
		List<NET_RECORDFILE_INFO>[] files = new List[1];

		assertEquals(StandInDevice.ERR_NO_RECORD, query(7, files));

		// With the error the listener still gets a list, empty rather than null.
		assertTrue(files[0].isEmpty());
	}
}
