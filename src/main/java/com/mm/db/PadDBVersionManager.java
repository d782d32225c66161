/*
 * Brings an older local SQLite schema up to version 109 by running numbered migration steps in
 * order. upgradeDatabase calls the early steps without conditions. Each step reads db.getVersion()
 * and works only when the stored version is below its own number, then records that number, so a
 * step already applied is skipped. Every step locks on the DBHelper singleton, and most wrap their
 * SQL in a transaction so a failure leaves the version unchanged. Version 102 also calls the view,
 * device and channel managers to turn favourites and old groups into views, and later steps
 * rewrite stored device passwords through AesUtiles.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.logic.utility.AesUtiles;
import com.mm.logic.utility.StreamTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PadDBVersionManager {
	private static final String TAG = "DBVersionManager";
	private static PadDBVersionManager dbVersionManager;
		
	/**
	 * Lazily creates the single shared instance; the method is synchronized so callers on
	 * different threads get the same object.
	 */
	synchronized public static PadDBVersionManager instance()
	{
		if(dbVersionManager == null)
		{
			dbVersionManager = new PadDBVersionManager();
		}
		return dbVersionManager;
	}
	
	public void upgradeDatabase(SQLiteDatabase db, Context context)
	{
		// Steps 100 to 105 each do nothing once the version is at or past their number, so all of
		// them can be called in sequence whatever version the database starts at.
		upgradeToVersion100(db);
		upgradeToVersion101(db);
		upgradeToVersion102(db);
		upgradeToVersion103(db);
		upgradeToVersion104(db);
		upgradeToVersion105(db);
		int version = db.getVersion();
		// The version after step 105 picks the password path. At 105 or below, 107 and 108 run and
		// the version is then set straight to 109, so step 109 itself does not run. At 106, 107
		// then 109 run; at 107 only 109 runs; at 108 or above nothing more runs here.
		if( version <= 105 )
		{
			upgradeToVersion107(db);
			upgradeToVersion108(db);
			db.setVersion(109);
		}
		else if( version == 106 )
		{
			upgradeToVersion107(db);
			upgradeToVersion109(db);
		}
		else if( version == 107 )
		{
			upgradeToVersion109(db);
		}
	}


	/**
	 * 版本100升级
	 * 1、给设备表、push表添加一个uid字段 类型varchar
	 * 2、给push表添加一个period 类型bigint
	 * 3、给设备表的每一行设置uid为uuid
	 * @param db
	 */
	private void upgradeToVersion100(SQLiteDatabase db){
		// Locks on the DBHelper singleton so this step does not interleave with other code
		// synchronized on that object; the version is read inside the lock.
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 100){ //低于100版本的数据库
				db.beginTransaction();
				try {
					String alertDeviceSql = "ALTER TABLE devices ADD uid VARCHAR";
					String alertPushSql = "ALTER TABLE pushs ADD uid VARCHAR";
					String alertPushSql2 = "ALTER TABLE pushs ADD period bigint";
					
					db.execSQL(alertDeviceSql);
					db.execSQL(alertPushSql);
					db.execSQL(alertPushSql2);
					
					String updateSql = "UPDATE devices SET uid = ? WHERE id = ?";
					SQLiteStatement update = db.compileStatement(updateSql);
					String selectDeviceSql = "SELECT id FROM devices";
					Cursor c = db.rawQuery(selectDeviceSql, null);
					// Every existing device row gets its own random UUID string; the id is read as
					// an int and bound as a long.
					while(c.moveToNext()){
						update.bindString(1, UUID.randomUUID().toString());
						update.bindLong(2, c.getInt(0));
						update.execute();
					}
					c.close();
					
					db.setTransactionSuccessful();
					// An exception from any ALTER or UPDATE above skips both the success mark and
					// setVersion, so the version stays below 100 and endTransaction does not
					// commit the changes.
					db.setVersion(100);
				} catch (Exception e) {
					
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion101(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 101){ //低于101版本的数据库
				db.beginTransaction();
				try {
					String alertPushSql3 = "ALTER TABLE pushs ADD pushtype INTEGER";
					db.execSQL(alertPushSql3);
					
					String updateSql2 = "UPDATE pushs SET pushtype = ? WHERE id = ?";
					SQLiteStatement update2 = db.compileStatement(updateSql2);
					String selectPushSql = "SELECT id FROM pushs";
					Cursor c2 = db.rawQuery(selectPushSql, null);
					// The new pushtype column would read NULL on existing rows, so each push row
					// is given 0 explicitly.
					while(c2.moveToNext()){
						update2.bindLong(1, 0);
						update2.bindLong(2, c2.getInt(0));
						update2.execute();
					}
					c2.close();
					
					db.setTransactionSuccessful();
					db.setVersion(101);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion102(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 102){ //低于102版本的数据库
				// Runs as three blocks. The first two have their own transactions and catch their
				// own exceptions, so later blocks still run after a failure there. The third has
				// no transaction, and an exception from it reaches the outer catch and skips
				// setVersion(102).
				try {
					//设备表添加字段
					{
						//devices表增加'设备类型','是否支持云台控制','预览设备类型','回放设备类型',还有'通道表增加数字通道预览通道号'
						db.beginTransaction();
						try {
							String alertDeviceSql = "ALTER TABLE devices ADD devicetype INTEGER default 3";
							String alertDeviceSql2 = "ALTER TABLE devices ADD isSupportPreview INTEGER default 0";
							String alertDeviceSql3 = "ALTER TABLE devices ADD previewType INTEGER default 1";
							String alertDeviceSql4 = "ALTER TABLE devices ADD playbackType INTEGER default 1";
							
							db.execSQL(alertDeviceSql);
							db.execSQL(alertDeviceSql2);
							db.execSQL(alertDeviceSql3);
							db.execSQL(alertDeviceSql4);
							
							String alertChannelSql = "ALTER TABLE channels ADD previewno INTEGER default -1";//add number channel preview index
							
							db.execSQL(alertChannelSql);
							
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						}finally
						{
							db.endTransaction();
						}
					}
					//新建分组，将收藏的通道都放到这个分组去
					{
						//得到收藏的通道
						db.beginTransaction();
						try {
							// A default group, named by OEMMoudle, collects every channel with
							// isfavorite = 1. Each channel keeps its stored num as its window and
							// takes its device's preview type mapped by StreamTypeUtils.
							FavoriteView group = new FavoriteView();
							group.setName(OEMMoudle.instance().getDefaultGroupName());
							group.setViewType(0);
							if(group != null)
							{
								ViewManager.instance().addView(group);//添加收藏到分组表
								//得到收藏通道，组装到新建group中
								String simpleFavSQL = "SELECT id,num FROM channels WHERE isfavorite = 1";//id:channelId,num:winNum
								Cursor simpleCursor = db.rawQuery(simpleFavSQL, null);
								List<ViewChannel> simpleChannels = new ArrayList<ViewChannel>();
								// Read after addView; this value is used as the view id of every
								// favourite channel added below.
								int groupID = DBHelper.instance().getSequence("view");
								try {
								while (simpleCursor.moveToNext()) 
								{
									int channelId = simpleCursor.getInt(0);
									Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
									ViewChannel viewChannel = new ViewChannel(channelId,device.getId(),simpleCursor.getInt(1),StreamTypeUtils.getRealPlayType(device.getPreviewType()),groupID);
									simpleChannels.add(viewChannel);
								}
								} finally {
									simpleCursor.close();
								}
								ViewChannelManager.instance().insertChannelsByViewid(groupID,simpleChannels);
							}
							
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						}finally
						{
							db.endTransaction();
						}
					}
					//将分组表里面的分组信息插入新表
					{
						// Each old groups row becomes a view of type 1. channelMap is split on ','
						// into entries and each entry on '&': field 0 is the channel id and field
						// 1 a 1-based window number.
						String groupSQL = "SELECT name,channelMap FROM groups";
						Cursor cursor = db.rawQuery(groupSQL, null);
						try {
						while (cursor.moveToNext()) 
						{
							String viewName = cursor.getString(0);
							String[] channels = cursor.getString(1).split(",");//id;id2为5,3&5&0&0;6,4&5&0&0;
							// winCount starts as the entry count and rises to the largest window
							// number seen. For example '3&2&0&0,4&5&0&0' gives two entries,
							// winCount 2 then 5, and getSplit(5) later gives 6.
							int winCount = channels.length;
							FavoriteView favoriteView = new FavoriteView(viewName, 1, channels.length);
							ViewManager.instance().addView(favoriteView);
							List<ViewChannel> viewChannels = new ArrayList<ViewChannel>();
							int viewID = DBHelper.instance().getSequence("view");
							LogHelper.d(TAG, "viewID:"+viewID, null);
							for(int i = 0;i<channels.length;i++)
							{
								String[] maps = channels[i].split("&");
								LogHelper.d(TAG, maps, null);
								int channelId = Integer.parseInt(maps[0]);//id
								int winNum = Integer.parseInt(maps[1]);//窗格号
								if(winNum>winCount)
								{
									winCount = winNum;
									LogHelper.d(TAG,  "winNum:"+winNum+"wincount:"+winCount, null);
								}
								Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
								// Window numbers are stored 0-based here, so window 5 becomes
								// index 4.
								ViewChannel viewChannel = new ViewChannel(channelId,device.getId(),winNum-1,StreamTypeUtils.getRealPlayType(device.getPreviewType()),viewID);
								viewChannels.add(viewChannel);
							}
							ViewChannelManager.instance().insertChannelsByViewid(viewID, viewChannels);
							//更新视图分割方式
							FavoriteView updateFavoriteView = ViewManager.instance().getViewById(viewID);
							if(updateFavoriteView!=null)
							{
								// The view is read again by id so the split derived from winCount
								// can be written onto it before updateView.
								updateFavoriteView.setWinowdCount(getSplit(winCount));
							}
							ViewManager.instance().updateView(updateFavoriteView);
						}
						} finally {
							cursor.close();
						}
					}
					//旧表不删除
					
					//设置数据库过程成功到最新版本
					db.setVersion(102);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adds three integer columns with default 0 in one transaction; existing rows read the
	 * default, so no backfill loop is needed.
	 */
	private void upgradeToVersion103(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if(version < 103){ //低于103版本的数据库
				db.beginTransaction();
				try {
					String alertDeviceSql = "ALTER TABLE devices ADD hasVTO INTEGER default 0";
					String alertChannelSql = "ALTER TABLE channels ADD isVTO INTEGER default 0";
					String deviceTypeSql = "ALTER TABLE devices ADD type INTEGER default 0";// 类型（0:普通设备;1:云账号）
					
					db.execSQL(alertDeviceSql);
					db.execSQL(alertChannelSql);
					db.execSQL(deviceTypeSql);
					
					db.setTransactionSuccessful();
					db.setVersion(103);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeToVersion104(SQLiteDatabase db){
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if (version < 104) { //低于104版本的数据库
				db.beginTransaction();
					try {
						// If no device with id 1 exists, the step returns inside the transaction.
						// finally still ends it without the success mark, so nothing is committed
						// and the version stays below 104, and the check repeats on each upgrade.
						Device demo = DeviceManager.instance().getDeviceByID(1);
						if (demo == null) {
							return;
						}
						//调整设备的回放码流类型
						List<Device> alldevices = DeviceManager.instance().getAllDevice(0);
						for (Device device : alldevices) {
							int playbackType = device.getPlaybackType();
							// Moves playback types 0 and 1 up by one (0 becomes 1, 1 becomes 2).
							// Other values are kept, but every device is still written back.
							switch (playbackType){
							case 0:
								device.setPlaybackType(1);
								break;
							case 1:
								device.setPlaybackType(2);
								break;
							default:
								break;
							}
							DeviceManager.instance().updateDevice(device);
						}
						//修改alarm表中通道号记录，改动：之前记录的是通道索引，需要改为记录通道号。
						List<PushItem> items = PushManager.instance().getPushByType("AlarmLocal");
						// Local alarm pushes held a channel index in channelId. It is replaced
						// with that channel's num when a channel with that id is found, and left
						// as it is otherwise.
						for (PushItem pushItem : items) {
							Channel c = ChannelManager.instance().getChannelByID(pushItem.getChannelId());
							if (c != null) {
								pushItem.setChannelId(c.getNum());
							}
						}
						PushManager.instance().updatePushItems(items);
						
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
	
	//修改表doordetail，增加”roomno“字段
	private void upgradeToVersion105(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if (version < 105) {
				// roomno is added without a default, so existing doordetail rows read NULL there.
				db.beginTransaction();
					try {
						String UPDATE_DOOR_DETAIL_SQL = "ALTER TABLE doordetail ADD roomno VARCHAR";
						db.execSQL(UPDATE_DOOR_DETAIL_SQL);
						db.setTransactionSuccessful();
						db.setVersion(105);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
			}
		}
	}

	/**
	 * 对历史版本密码加密
	 * @param db
	 */
	private void upgradeToVersion106(SQLiteDatabase db) {
		synchronized (DBHelper.instance()) {
			int version = db.getVersion();
			if (version < 106) {//低于106版本的数据库,将本地库中密码密文存储替换明文存储
				List<Device> devices = new ArrayList<Device>();
				devices.addAll(DeviceManager.instance().getAllDeviceEx(0));
				devices.addAll(DeviceManager.instance().getAllDeviceEx(1));
				for (Device device : devices) {
					String password = device.getPassWord();
					String encrypt;
					try {
						LogHelper.i("upgrade_aes", "deviceType:" + device.getDeviceType() + " deviceName:" + device.getDeviceName(), null);
						encrypt = AesUtiles.encrypt("YOUR_AES_KEY", password);
						LogHelper.i("upgrade_aes", device.getType() + "加密完成", null);
						// 校验密文能否解密
						AesUtiles.decrypt("YOUR_AES_KEY", encrypt);
						LogHelper.i("upgrade_aes", device.getType() + "解密完成", null);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					DeviceManager.instance().updateDevicePwd(encrypt, device.getId());
				}
				db.setVersion(106);
			}
		}
	}
	
	private void upgradeToVersion107(SQLiteDatabase db)
	{
		synchronized (DBHelper.instance()) 
		{
			int version = db.getVersion();
			// Creates devicestrategy keyed by sn with strategy defaulting to 2; IF NOT EXISTS lets
			// the statement succeed when the table is already present.
			if( version < 107 )// 低于107版本的数据库，增加存储sn对应策略的表
			{
				db.beginTransaction();
				try
				{
					String sqlStrategy = "CREATE TABLE IF NOT EXISTS devicestrategy(sn VARCHAR PRIMARY KEY,strategy INTEGER default 2)";
					db.execSQL(sqlStrategy);
					db.setTransactionSuccessful();
					db.setVersion(107);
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
	 * 
	 * 描述(概述/用途):将密码换成密文方式加密
	 * @return void
	 */
	private void upgradeToVersion108(SQLiteDatabase db) 
	{
		synchronized (DBHelper.instance()) 
		{
			int version = db.getVersion();
			if( version < 108 )// 低于108版本的数据库，将本地库中密码密文存储替换明文存储
			{
				// Devices from getAllDeviceEx(0) and getAllDeviceEx(1) are encrypted and saved one
				// at a time with no transaction. The first encryption failure returns before
				// setVersion(108), leaving earlier devices already updated and the version below
				// 108.
				List<Device> devices = new ArrayList<Device>();
				devices.addAll(DeviceManager.instance().getAllDeviceEx(0));
				devices.addAll(DeviceManager.instance().getAllDeviceEx(1));
				for( Device device : devices )
				{
					String password = device.getPassWord();
					String encrypt;
					try
					{
						encrypt = AesUtiles.encrypt("YOUR_AES_KEY", password);
					}
					catch( Exception e )
					{
						e.printStackTrace();
						return;
					}
					DeviceManager.instance().updateDevicePwd(encrypt, device.getId());
				}
				db.setVersion(108);
			}
		}
	}
	
    /**
     * 
     * 描述(概述/用途):先解密旧密文，再重新加密；失败时改存空密码的密文
     * @return void
     */
    private void upgradeToVersion109(SQLiteDatabase db) 
    {
        synchronized (DBHelper.instance()) 
        {
            int version = db.getVersion();
            if( version < 109 )
            {
                // Each stored ciphertext is decrypted with decryptInsecurely and encrypted again
                // with encrypt. Below API 19, realPwd stays null and is passed to encrypt as it
                // is.
                List<Device> devices = new ArrayList<Device>();
                devices.addAll(DeviceManager.instance().getAllDeviceEx(0));
                devices.addAll(DeviceManager.instance().getAllDeviceEx(1));
                for( Device device : devices )
                {
                    try
                    {
                        String pwd = device.getPassWord();
                        LogHelper.d("upgrade_pwd", "devicename" + device.getDeviceName(), null);
                        String realPwd = null;
                        if ( Build.VERSION.SDK_INT >= 19) {
                            realPwd = AesUtiles.decryptInsecurely("YOUR_AES_KEY", pwd);
                        }
                        LogHelper.d("upgrade_pwd", "devicename" + device.getDeviceName() + " decrypted", null);
                        String encrypting256Code = AesUtiles.encrypt("YOUR_AES_KEY", realPwd);
                        DeviceManager.instance().updateDevicePwd(encrypting256Code, device.getId());
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                        // A failure for one device stores the encryption of an empty string
                        // instead, and the loop goes on. If that also fails, the device is left
                        // unchanged.
                        String realPwd = "";
                        try {
                            String encrypting256Code = AesUtiles.encrypt("YOUR_AES_KEY", realPwd);
                            DeviceManager.instance().updateDevicePwd(encrypting256Code, device.getId());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        
                    }
                }
                // Reached after the loop whatever happened to individual devices, so the step runs
                // only once.
                db.setVersion(109);
            }
        }
    }
	/**
	 * 获取合适的分割数
	 * @param maxWindowIndex
	 * @return
	 */
	private int getSplit(int maxWindowIndex)
	{
		// Maps the largest window number to the smallest layout of 1, 4, 6, 9 or 16 panes that
		// holds it: 1 gives 1, 3 gives 4, 5 gives 6, 8 gives 9, 12 gives 16. Zero, negatives and
		// anything above 16 keep the initial 4.
		int split = 4;
		if(maxWindowIndex  == 1)
		{
			split =1;
		}else if(maxWindowIndex > 1 && maxWindowIndex <= 4)
		{
			split = 4;
		}else if(maxWindowIndex > 4 && maxWindowIndex <= 6)
		{
			split = 6;
		}else if(maxWindowIndex > 6 && maxWindowIndex <= 9)
		{
			split = 9;
		}else if(maxWindowIndex > 9 && maxWindowIndex <= 16)
		{
			split = 16;
		}
		LogHelper.d(TAG, "maxWindowIndex:"+maxWindowIndex+" split:"+split, null);
		return split;
	}
}
