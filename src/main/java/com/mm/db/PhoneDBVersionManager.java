/*
 * Migrates a local SQLite schema through versions 100 to 104. upgradeDatabase runs the steps in
 * order and stops early if step 100 or step 102 did not reach its version, so step 101 onward
 * waits on 100 and step 103 onward waits on 102. Each step locks on the DBHelper singleton,
 * compares db.getVersion() with its own number and does its SQL in a transaction. The new version
 * is set only after the work succeeds, so a failed step leaves the version unchanged and is tried
 * again on the next call.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

public class PhoneDBVersionManager {
	
	private static PhoneDBVersionManager dbVersionManager;
		
	/**
	 * Lazily creates the single shared instance; synchronized so concurrent callers share one
	 * object.
	 */
	synchronized public static PhoneDBVersionManager instance()
	{
		if(dbVersionManager == null)
		{
			dbVersionManager = new PhoneDBVersionManager();
		}
		return dbVersionManager;
	}
	
	public void upgradeDatabase(SQLiteDatabase db, Context context)
	{
		upgradeToVersion100(db,context);
		// Step 100 may already have run step 101 when the version was 100 or more; the later call
		// to 101 then does nothing because of its own version check.
		if (db.getVersion() < 100) {
			return;
		}
		upgradeToVersion101(db);
		upgradeToVersion102(db);
		if (db.getVersion() < 102) {
			return;
		}
		upgradeToVersion103(db);
		upgradeToVersion104(db);


	}
	/**
	 * phone更新
	 * 1、给push表添加一个pushtype字段
	 * 2、为每个设备插入报警输出通道
	 * @Title: 	upgradeToVersion100   
	 * void
	 */
	private void upgradeToVersion100(SQLiteDatabase db,Context context){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			// At 100 or above this branch calls step 101 directly instead of doing the version 100
			// work.
			if(version >= 100){ //100及以上版本的数据库
				// 通过版本控制直接升级至下一个版本
				upgradeToVersion101(db);
			}else{
				db.beginTransaction();
				try {
					String alertPushSql3 = "ALTER TABLE pushs ADD pushtype INTEGER";
					db.execSQL(alertPushSql3);
	
					String updateSql2 = "UPDATE pushs SET pushtype = ? WHERE id = ?";
					SQLiteStatement update2 = db.compileStatement(updateSql2);
					String selectPushSql = "SELECT id FROM pushs";
					Cursor c2 = db.rawQuery(selectPushSql, null);
					// Existing push rows would read NULL in the new column, so each one is set to
					// pushtype 0.
					while(c2.moveToNext()){
						update2.bindLong(1, 0);
						update2.bindLong(2, c2.getInt(0));
						update2.execute();
					}
					c2.close();
					
					//实例化alarmchannel表，alarmchannel（id，did，num，name）不存在表中数据，需要手动插入
					String insertSql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
					SQLiteStatement insert = db.compileStatement(insertSql);
					String selectDeviceSql = "SELECT id FROM devices";
					Cursor dCursor = db.rawQuery(selectDeviceSql, null);
					// Every device gets 20 alarmchannel rows with num 0 to 19, names "Alarm out
					// channel 1" to "Alarm out channel 20" and state 0; a device with id 7 gains
					// 20 rows with did 7. Locale.US keeps the digits ASCII under any device
					// locale.
					while (dCursor.moveToNext()) {
						int dId = dCursor.getInt(0);
						int channelCount = 20;
						for (int i=0;i<channelCount;i++) {
							String channelName = "Alarm out channel"
									+ " "
									+ String.format(Locale.US, "%d", (i + 1));
							insert.bindLong(1, dId);
							insert.bindLong(2, i);
							insert.bindString(3, channelName);
							insert.bindLong(4, 0);
							insert.execute();
						}
					}
					dCursor.close();
					
					db.setTransactionSuccessful();
					db.setVersion(100);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
			}
		}
	}
	
	
	/**
	 * 1、device表新增预览、回放播放方式的字段
	 * @Title: 	upgradeToVersion101              
	 * void
	 */
	private void upgradeToVersion101(SQLiteDatabase db){
		
		synchronized (DBHelper.instance()) 
		{
			int version = db.getVersion();
			if( version < 101)
			{ 
				db.beginTransaction();
				// Both ALTER strings are built before the try. Existing rows read previewType 1
				// and playbackType 2 from the column defaults.
				String alertDeviceSql = "ALTER TABLE devices ADD previewType INTEGER default 1";
				String alertDeviceSql2 = "ALTER TABLE devices ADD playbackType INTEGER default 2";
				try
				{
					db.execSQL(alertDeviceSql);
					db.execSQL(alertDeviceSql2);
					db.setTransactionSuccessful();
					db.setVersion(101);
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				finally
				{
					db.endTransaction();
				}
			}
		}
	}
	
	/**
	 * 对102版本进行处理
	 * 1.device表增加3个字段：devicetype、isSupportPreview、hasVTO
	 * 2.channels表增加通道预览索引previewno和isVTO
	 * 3.groups表的channelMap只保留通道id
	 * @Title: 	upgradeToVersion102
	 * void
	 */
	private void upgradeToVersion102(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 102){ //低于102版本的数据库
				db.beginTransaction();
				
				try {
					String alertDeviceSql = "ALTER TABLE devices ADD devicetype INTEGER default 3";//设备的默认分割模式
					String alertDeviceSql2 = "ALTER TABLE devices ADD isSupportPreview INTEGER default 0";//支持云台控制
					String alertDeviceSql3 = "ALTER TABLE devices ADD hasVTO INTEGER default 0";// 支持vto为1，不支持为0
					db.execSQL(alertDeviceSql);
					db.execSQL(alertDeviceSql2);
					db.execSQL(alertDeviceSql3);
					
					String alertChannelSql = "ALTER TABLE channels ADD previewno INTEGER default -1";//add number channel preview index
					String alertChannelSql2 = "ALTER TABLE channels ADD isVTO INTEGER default 0";
					db.execSQL(alertChannelSql);
					db.execSQL(alertChannelSql2);
					
					String selectAllgroupSql = "select * from groups";
					Cursor gCursor = db.rawQuery(selectAllgroupSql, null);
					
					// Each group's channelMap keeps only the text before the first '&' of each
					// comma entry, so '8&0&0&0,9&0&0&0' becomes '8,9'. The row id is taken from
					// column 0 of SELECT *, and a new statement is compiled for every group.
					while (gCursor.moveToNext())//每个分组的通道只保留通道id
					{
						StringBuffer newChannelStr = new StringBuffer();
						String channelStr = gCursor.getString(gCursor.getColumnIndex("channelMap"));
						String[] channels = channelStr.split(",");//8&0&0&0,9&0&0&0
						int channelsLen = channels.length;
						for(int i=0;i < channelsLen; i++)
						{
							String newChannelValue = channels[i].split("&")[0];//去除原有的各种属性值，只保留下他原来在groups表中channelmap值列表
							if(i == 0)
							{
								newChannelStr.append(newChannelValue);// id
							}else
							{
								newChannelStr.append("," + newChannelValue);// ,id2
							}
						}
						String updateSql = "UPDATE groups SET channelMap = ? WHERE id = ?";
						SQLiteStatement update = db.compileStatement(updateSql);
						update.bindString(1,newChannelStr.toString());
						update.bindLong(2,gCursor.getInt(0));
						update.execute();
					}
					gCursor.close();
					
					
					db.setTransactionSuccessful();
					db.setVersion(102);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}finally
				{
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion103(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 103){ //低于103版本的数据库
				db.beginTransaction();
				
				try {
					// Only the type column is added; existing devices read its default 0.
					String deviceTypeSql = "ALTER TABLE devices ADD type INTEGER default 0";//（0:普通设备）
					
					db.execSQL(deviceTypeSql);
					
					db.setTransactionSuccessful();
					db.setVersion(103);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}finally
				{
					db.endTransaction();
				}
			}
		}	
	}

	private void upgradeToVersion104(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 104){ //低于104版本的数据库
				db.beginTransaction();
					try {
						// Without a device of id 1, the step returns inside the transaction.
						// finally ends it without the success mark, so nothing is committed and
						// the version stays below 104, and the check repeats on each upgrade.
						Device demo = DeviceManager.instance().getDeviceByID(1);
						if (demo == null) {
							return;
						}
						// Only when device 1 still has one fixed address and port 37777 is it
						// pointed at another address with fixed guest credentials. Any other
						// device 1 is left alone, and the version still moves to 104.
						if (demo.getIp().equals("203.0.113.1") && demo.getPort().equals("37777")) {
							demo.setIp("203.0.113.2");
							demo.setPort("37777");
							demo.setUserName("guest");
							demo.setPassWord("DEMO_PASSWORD_PLACEHOLDER");
							DeviceManager.instance().updateDevice(demo);
						}
						
						db.setTransactionSuccessful();
						db.setVersion(104);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
			}
		}	
	}
}
