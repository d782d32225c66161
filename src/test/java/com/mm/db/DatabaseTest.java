/*
 * Tests DBHelper and the table managers on a database in the test application. A fresh database
 * ends at version 109 with the later columns present, a second initDataBase keeps both version and
 * rows, and devices, channels, push items and emaps read back as written. setUp closes any
 * database left open, then calls init, open and initDataBase in that order, which every test
 * depends on. One test rebuilds a version-100 push table to check that the upgrade keeps an
 * existing subscription.
 */
package com.mm.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// DBHelper is a singleton, so a database opened by an earlier test is closed before init
		// and open run again.
		DBHelper.instance().close();
		DBHelper.instance().init(mApp);
		assertTrue(DBHelper.instance().open());
		// Creates or upgrades the schema; the manager calls below rely on it having run.
		DBHelper.instance().initDataBase(mApp, DBHelper.DB_TYPE.PAD);
	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				if (column.equals(c.getString(c.getColumnIndex("name")))) {
					return true;
				}
			}
			return false;
		} finally {
			// Closed in finally so the cursor is released on the early return too.
			c.close();
		}
	}

	@Test
	public void createdDatabaseIsUpgradedToTheLastVersion() {
		SQLiteDatabase db = DBHelper.instance().getDatabase();
		assertEquals(109, db.getVersion());
		assertTrue(hasColumn(db, "devices", "devicetype"));
		assertTrue(hasColumn(db, "devices", "hasVTO"));
		assertTrue(hasColumn(db, "devices", "type"));
		assertTrue(hasColumn(db, "pushs", "pushtype"));
		assertTrue(hasColumn(db, "doordetail", "roomno"));
		assertTrue(hasColumn(db, "devicestrategy", "strategy"));
		assertTrue(hasColumn(db, "viewchannel", "viewId"));
		// Initialising also stores a pushId in the "demoDevice" preferences.
		assertNotNull(mApp.getSharedPreferences("demoDevice", 0).getString("pushId", null));
	}

	@Test
	public void secondStartKeepsVersionAndRows() {
		Device dev = newDevice("Cam", "pwd");
		DeviceManager.instance().addDevice(dev);
		// Running initDataBase on a database already at 109 must neither change its version nor
		// drop the row just added.
		DBHelper.instance().initDataBase(mApp, DBHelper.DB_TYPE.PAD);
		assertEquals(109, DBHelper.instance().getDatabase().getVersion());
		assertTrue(DeviceManager.instance().isNameExist("Cam", 0));
	}

	private static Device newDevice(String name, String password) {
		Device dev = new Device();
		dev.setDeviceName(name);
		dev.setIp("127.0.0.1");
		dev.setPort("37777");
		dev.setUserName("admin");
		dev.setPassWord(password);
		dev.setChannelCount(2);
		// The uid is built from the name, so devices with different names get different uids.
		dev.setUid("uid-" + name);
		dev.setDeviceType(3);
		dev.setPreviewType(1);
		dev.setPlaybackType(2);
		return dev;
	}

	@Test
	public void deviceAndChannelsAreReadBack() {
		DeviceManager.instance().addDevice(newDevice("Hall", "secret1"));
		// getLastDevice returns the row just inserted, with its database id set, which the channel
		// insert below needs.
		Device dev = DeviceManager.instance().getLastDevice();
		assertEquals("Hall", dev.getDeviceName());
		assertEquals("127.0.0.1", dev.getIp());
		assertEquals("37777", dev.getPort());
		assertEquals(2, dev.getPlaybackType());

		// Names are stored in array order, so index 1 is "Yard".
		ChannelManager.instance().insertChannelsByDid(dev.getId(), new String[] { "Door", "Yard" });
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(dev.getId());
		assertEquals(2, channels.size());
		assertEquals("Yard", channels.get(1).getName());
		// Goes from a channel id back to its owning device.
		assertEquals(dev.getId(), DeviceManager.instance().getDeviceByChannelID(channels.get(1).getId()).getId());
	}

	@Test
	public void devicePasswordIsStoredEncryptedAndReadInClear() {
		DeviceManager.instance().addDevice(newDevice("Gate", "admin123"));
		Device dev = DeviceManager.instance().getLastDevice();
		// Reads the raw column, bypassing DeviceManager, to see the value as stored.
		Cursor c = DBHelper.instance().getDatabase().rawQuery("SELECT password FROM devices WHERE id = ?",
				new String[] { String.valueOf(dev.getId()) });
		c.moveToFirst();
		String stored = c.getString(0);
		c.close();
		// The stored value differs from the clear password, while reads through DeviceManager give
		// the clear one back.
		assertNotEquals("admin123", stored);
		assertEquals("admin123", dev.getPassWord());
		assertEquals("admin123", DeviceManager.instance().getAllDevice(0).get(0).getPassWord());
	}

	@Test
	public void pushItemIsReadBack() {
		// Per the getters below: channelId 5, deviceId 7, uid, type, pushType 1 and period.
		PushManager.instance().insertPushItem(new PushItem(5, 7, "uid-7", "VideoMotion", 1, 123456789L));
		List<PushItem> items = PushManager.instance().getPushItemsByDid(7);
		assertEquals(1, items.size());
		PushItem item = items.get(0);
		assertEquals(5, item.getChannelId());
		assertEquals("uid-7", item.getUid());
		assertEquals("VideoMotion", item.getType());
		assertEquals(1, item.getPushType());
		assertEquals(123456789L, item.getPeriod());
		assertTrue(PushManager.instance().isDeviceSubscribed(7));
	}

	@Test
	public void subscriptionKeepsItsAlarmTypeWhenAnOldDatabaseIsUpgraded() {
		DBHelper.instance().close();
		// Deleting the file makes open start from an empty database that the test then shapes like
		// version 100.
		mApp.deleteDatabase("devicechannel.db");
		assertTrue(DBHelper.instance().open());
		SQLiteDatabase db = DBHelper.instance().getDatabase();
		// the push table as version 100 left it, before pushtype was added
		db.execSQL("CREATE TABLE pushs(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)");
		// This row exists before the upgrade and must survive it.
		db.execSQL("INSERT INTO pushs(channelId,deviceId,type,uid,period) VALUES(5,7,'VideoMotion','uid-7',123456789)");
		// Version 100 makes initDataBase run the upgrade path from there up to 109.
		db.setVersion(100);
		DBHelper.instance().initDataBase(mApp, DBHelper.DB_TYPE.PAD);
		assertEquals(109, db.getVersion());
		List<PushItem> items = PushManager.instance().getPushItemsByDid(7);
		assertEquals(1, items.size());
		assertEquals("VideoMotion", items.get(0).getType());
		// The old row, which had no pushtype, reads 0 in it after the upgrade.
		assertEquals(0, items.get(0).getPushType());
	}

	@Test
	public void emapIsReadBack() {
		Emap emap = new Emap();
		emap.setEmapName("Floor 1");
		emap.setEmapPath("/sdcard/emap/floor1.jpg");
		emap.setEmapDesc("ground floor");
		// The id is assigned on insert; it is read back from getAllEmap and used to fetch the row
		// again.
		EmapManager.instance().insertEMap(emap);
		List<Emap> maps = EmapManager.instance().getAllEmap();
		assertEquals(1, maps.size());
		Emap read = EmapManager.instance().getEMapById(maps.get(0).getEmapId());
		assertEquals("Floor 1", read.getEmapName());
		assertEquals("/sdcard/emap/floor1.jpg", read.getEmapPath());
		assertEquals("ground floor", read.getEmapDesc());
	}
}
