/*
 * Keeps one shared SQLite connection to a private database file, creates the app's tables and
 * seeds first-run data. Callers get the singleton from instance(), store a Context with init(),
 * open the connection, then call initDataBase to create tables, run the phone or pad upgrade step
 * and seed. The managers in this package lock on the DBHelper instance and reach the connection
 * through getDatabase, which reopens it from the stored Context when it is null. SharedPreferences
 * flags record what has been seeded, so demo devices and groups are inserted only once.
 */
package com.mm.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.buss.oem.OEMMoudle;
import com.mm.logic.utility.AesUtiles;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DBHelper {

	/**
	 * Name of the private database file that both open overloads open or create.
	 */
	private static final String DBNAME = "devicechannel.db";

	/**
	 * The one shared connection; it is null until an open succeeds and again after close().
	 */
	private SQLiteDatabase mDataBase;

	private static DBHelper dbHelper;

	private static final String DEVICE_SQL = "CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY autoincrement,ip VARCHAR,port INTEGER,username VARCHAR,password VARCHAR,devicename VARCHAR,channelcount INTEGER,uid VARCHAR)";

	/**
	 * In the channels table, did holds the owning devices.id and num is the channel's zero-based
	 * index, as the demo seeding below writes it.
	 */
	private static final String CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY autoincrement,did INTEGER,num INTEGER,name VARCHAR,isplay INTEGER DEFAULT 0,playNum INTEGER DEFAULT 0,isfavorite INTEGER DEFAULT 0)";

	private static final String GROUP_SQL = "CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,channelMap VARCHAR)";

	private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,type VARCHAR,uid VARCHAR,period bigint)";

	private static final String ALARM_SQL = "CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,did INTEGER,num INTEGER,state INTEGER)";

	/**
	 * Keyed by sn, so each serial has at most one row; strategy becomes 2 when an insert leaves it
	 * out.
	 */
	public static final String DEVICESTRATEGY_SQL = "CREATE TABLE IF NOT EXISTS devicestrategy(sn VARCHAR PRIMARY KEY,strategy INTEGER default 2)";

	private static final String EMAP_SQL = "CREATE TABLE IF NOT EXISTS emap(id INTEGER PRIMARY KEY autoincrement,name VARCHAR,path VARCHAR,desc VARCHAR)";

	private static final String PRECHANNEL_SQL = "CREATE TABLE IF NOT EXISTS prechannels(id INTEGER PRIMARY KEY autoincrement,split INTEGER,memorymsg VARCHAR)";

	private static final String DOOR_DETAIL_SQL = "CREATE TABLE IF NOT EXISTS doordetail(id INTEGER PRIMARY KEY autoincrement,deivceid INTEGER,subscribe INTEGER,soundonly INTEGER)";

	/**
	 * Context saved by init() and used by open() and by the lazy reopen in getDatabase.
	 */
	private Context context;

	// pad dataBase below
	private static final String VIEW_SQL = "CREATE TABLE IF NOT EXISTS view(id INTEGER PRIMARY KEY autoincrement,viewtype INTEGER,name VARCHAR,windowcount INTEGER)";

	private static final String VIEW_CHANNEL_SQL = "CREATE TABLE IF NOT EXISTS viewchannel(id INTEGER PRIMARY KEY autoincrement,channelId INTEGER,deviceId INTEGER,windownum INTEGER,stream INTEGER DEFAULT 1,viewId INTEGER)";

	public enum DB_TYPE {
		PHONE, PAD
	}

	/**
	 * Lazy singleton; the static synchronized method ensures only one instance is created even
	 * with concurrent first calls.
	 */
	public synchronized static DBHelper instance() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	/**
	 * Must run before open() or getDatabase(); with a null context the openOrCreateDatabase call
	 * throws inside open's try, so open returns false.
	 */
	public synchronized void init(Context context) {
		this.context = context;

	}

	/**
	 * Returns false when opening throws or yields no connection; the exception is logged, not
	 * rethrown.
	 */
	public synchronized boolean open() {
		boolean ret = true;

		try {
			mDataBase = context.openOrCreateDatabase(DBNAME,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}

		if (mDataBase == null) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Setting the field back to null lets a later getDatabase call reopen the connection.
	 */
	public synchronized void close() {
		if (null != mDataBase) {
			mDataBase.close();
			mDataBase = null;
		}
	}

	/**
	 * Reopens from the stored Context when needed; the result can still be null if that reopen
	 * fails.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (null == mDataBase) {
			open(this.context);
		}
		return mDataBase;
	}
	
	/**
	 * 获取自增字段当前号.
	 * @param tableName 表名称
	 * @return
	 */
	public synchronized int getSequence(String tableName){
		// sqlite_sequence holds the largest rowid issued for each AUTOINCREMENT table; the result
		// stays -1 when there is no connection or the table has no row yet because nothing was
		// inserted.
		int seq = -1;
		if(mDataBase != null){
			String getAutoIncrementSql = "SELECT seq FROM  sqlite_sequence WHERE name = ?";
			Cursor cursor = mDataBase.rawQuery(getAutoIncrementSql, new String[]{tableName});
			while (cursor.moveToNext()) {
				seq = cursor.getInt(0);
			}
			cursor.close();
		}
		return seq;
	}

	/**
	 * Like open(), but uses the given context, which is not stored; a null context returns false
	 * and leaves the current connection as it was.
	 */
	public synchronized boolean open(Context context) {
		boolean ret = false;
		if (context != null) {
			ret = true;
			try {

				mDataBase = context.openOrCreateDatabase(DBNAME,
						Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}

			if (mDataBase == null) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Does nothing unless a connection is open. The CREATE IF NOT EXISTS statements make repeat
	 * calls harmless, and the upgrade step runs after table creation and before seeding.
	 */
	public void initDataBase(Context context, DB_TYPE type) {
		if (mDataBase != null) {
			mDataBase.execSQL(DEVICE_SQL);
			mDataBase.execSQL(CHANNEL_SQL);
			mDataBase.execSQL(GROUP_SQL);
			mDataBase.execSQL(PUSH_SQL);
			mDataBase.execSQL(ALARM_SQL);
			mDataBase.execSQL(EMAP_SQL);
			mDataBase.execSQL(PRECHANNEL_SQL);
			if (type == DB_TYPE.PAD) {		
				mDataBase.execSQL(VIEW_SQL);
				mDataBase.execSQL(VIEW_CHANNEL_SQL);
			}
			
			mDataBase.execSQL(DOOR_DETAIL_SQL);
			if (type == DB_TYPE.PHONE) {
				PhoneDBVersionManager.instance().upgradeDatabase(mDataBase,
						context);
			} else {
				PadDBVersionManager.instance()
						.upgradeDatabase(mDataBase, context);
			}
			
			
			// The push id is ensured first, then demo devices and their channels, then demo
			// groups.
			InitDeviceUID(context);
			InitDemoDevice(context);
			initDemoGroup(context);
		}
	}
	
	
	/**
	 * Generates a random UUID once and keeps it under pushId in the demoDevice preferences;
	 * commit() writes synchronously.
	 */
	private void InitDeviceUID(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("demoDevice",
				Context.MODE_PRIVATE);
		String uid = sp.getString("pushId", null);
		if (uid == null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("pushId", UUID.randomUUID().toString());
			editor.commit();
		}
	}

	private void InitDemoDevice(Context context) {
		SharedPreferences sp = context.getSharedPreferences("demoDevice",
				Context.MODE_PRIVATE);
		// The init flag is written only after every insert succeeds; on an exception the
		// transaction rolls back and the flag stays false, so seeding is retried next time.
		boolean isInit = sp.getBoolean("init", false);
		if (!isInit) {
			mDataBase.beginTransaction();
			try {
				String insertSql = "INSERT INTO devices(ip,port,username,password,devicename,channelcount,uid,devicetype) VALUES(?,?,?,?,?,?,?,?)";
				List<Device> demoDevices = OEMMoudle.instance()
						.getDemoDevices();
				for (Device demo : demoDevices) {
					int id = -1;
					// Count, port and device type are parsed from strings; a non-numeric value
					// throws NumberFormatException, which the catch below logs while the whole
					// batch rolls back.
					int channelCount = Integer
							.valueOf(demo.getChannelCount());
					UUID uuid = UUID.randomUUID();
					String deviceName = demo.getDeviceName();
					String ip = demo.getIp();
					int port = Integer.valueOf(demo.getPort());
					String userName = demo.getUserName();
					String password = demo.getPassWord();
					// The password column receives the output of AesUtiles.encrypt, not the plain
					// value.
					password = AesUtiles.encrypt("YOUR_AES_KEY", password);
					int devType = Integer.valueOf(demo.getDeviceType());
					mDataBase.execSQL(insertSql, new Object[] { ip,
							port, userName, password, deviceName,
							channelCount, uuid.toString(), devType });

					// get device's data base id
					String getAutoIncrementSql = "SELECT seq FROM  sqlite_sequence WHERE name = ?";
					// Right after an insert into devices, its sqlite_sequence entry equals the new
					// row's id, which the channel rows then reference.
					Cursor cursor = mDataBase.rawQuery(getAutoIncrementSql,
							new String[] { "devices" });
					while (cursor.moveToNext()) {
						id = cursor.getInt(0);
					}
					cursor.close();

					if (id != -1) {

						String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
						// For a channel count of 4 this inserts nums 0 to 3 named Channel 01 to
						// Channel 04; Locale.US keeps the zero-padded digits ASCII.
						for (int i = 0; i < channelCount; i++) {
							String channelName = "Channel"
									+ " "
									+ String.format(Locale.US, "%02d", i + 1);
							Object[] objects = new Object[] { id, i,
									channelName };
							mDataBase.execSQL(insertChannelSql, objects);
						}
					}
				}

				// Marks the transaction for commit; the commit itself happens in endTransaction in
				// the finally block.
				mDataBase.setTransactionSuccessful();
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("init", true);
				editor.commit();

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				mDataBase.endTransaction();
			}
			
		}else{
			// Even when the demos are already seeded, this ensures a pushId exists.
			String uid = sp.getString("pushId", null);
			if (uid == null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pushId", UUID.randomUUID().toString());
				editor.commit();
			}
		}
	}

	/**
	 * Uses its own demoGroup preferences. The flag is set only when the group list is non-null, so
	 * a null list leads to a retry on the next call. Groups are added through GroupManager,
	 * outside any transaction here.
	 */
	private void initDemoGroup(Context context) {
		SharedPreferences sp = context.getSharedPreferences("demoGroup",
				Context.MODE_PRIVATE);
		boolean isInit = sp.getBoolean("init", false);
		if (!isInit) {
			List<Group> groups = OEMMoudle.instance()
					.getDemoGroups();
			if (groups != null) {
				for (Group group : groups) {
					GroupManager.instance().addGroup(group);
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("init", true);
				editor.commit();
			}
		}
	}
}
