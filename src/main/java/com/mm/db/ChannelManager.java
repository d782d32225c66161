/*
 * Reads and writes a device's rows in the channels table and maps each row to a Channel through
 * the column constants. A device has two kinds of rows: normal channels, whose previewNo is -1 and
 * whose num counts up from 0, and zero-channel rows from insertZeroChannel, which have negative
 * num and a previewNo of 4 or 16. Every method except getZeroChannelsByCid locks on the DBHelper
 * instance. That lock is re-entrant, so updateChannelNames and the String-count insert overload
 * can call other locked methods on the same thread. updateChannelNames reconciles stored rows with
 * a new name list and then updates the device's channel count through DeviceManager.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mm.buss.oem.OEMMoudle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description 设备通道管理类
 * 
 */

public class ChannelManager {

    /**
     * Lazily created shared instance.
     */
    private static ChannelManager channelManager;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ChannelManager instance() {
        if (channelManager == null) {
            channelManager = new ChannelManager();
        }
        return channelManager;
    }
    /**
     * Description 获取设备通道缓存的个数
     * @param did 设备Id
     * @return
     */
    public int getChannelCountByDid(int did) {
        synchronized (DBHelper.instance()) {
            int channelCount = 0;
            // Only normal channels (previewNo -1) are counted, so zero-channel rows do not raise
            // the count that updateChannelNames compares against.
            String sql = "SELECT count(*) FROM " + Channel.TAB_NAME + " WHERE did = ? and "+Channel.COL_PREVIEW_NO+" = -1";
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
            while(cursor.moveToNext()){
                channelCount = cursor.getInt(0);
            }
            cursor.close();
            return channelCount;
        }
    }

    /**
     * Description 获取设备的其中一个通道
     * @param channelID
     * @return Channel
     */
    public Channel getChannelByID(int channelID) {
        // Returns null when no row has this id or the query throws.
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            Channel channel = null;
            try {
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " where " + Channel.COL_ID + " = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(channelID) });
                // If more than one row matched, the last one read is returned.
                while (cursor.moveToNext()) {
                    channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    // isVTO is stored as an integer, and only 1 counts as true.
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return channel;
        }
    }

    /**
     * Description 根据设备ID和通道号获取通道对象
     * @param did
     * @param num
     * @return
     */
    public Channel getChannelByDIDAndNum(int did, int num) {
        // Matches on device id and num together and returns null when nothing matches. A negative
        // num can reach zero-channel rows.
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            Channel channel = null;
            try {
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " where " + Channel.COL_DID + " = ? and " + Channel.COL_NUM + " = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did), String.valueOf(num) });
                while (cursor.moveToNext()) {
                    channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return channel;
        }
    }
    
    /**
     * Description 根据设备ID插入通道数据
     * 
     * @param did
     * @param channelNames
     */
    public void insertChannelsByDid(int did, String[] channelNames) {
        synchronized (DBHelper.instance()) {
            // previewNo is not given here, so these rows take whatever default the table defines
            // for it.
            String sql = "INSERT INTO " + Channel.TAB_NAME + "(did,num,name) VALUES(?,?,?)";
            int channelCount = channelNames.length;
            // All names are inserted in one transaction with num equal to the array index. Any
            // failure rolls back every insert, and the exception is only printed.
            DBHelper.instance().getDatabase().beginTransaction();
            SQLiteStatement stat = null;
            try {
                stat = DBHelper.instance().getDatabase().compileStatement(sql);
                for (int i = 0; i < channelCount; ++i) {
                    stat.bindLong(1, did);
                    stat.bindLong(2, i);
                    stat.bindString(3, channelNames[i]);
                    stat.executeInsert();
                }

                DBHelper.instance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != stat) {
                    stat.close();
                }
                DBHelper.instance().getDatabase().endTransaction();
            }
        }
    }

    /**
     * Description 根据ID添加新的通道
     * @param did
     * @param channelCount
     * @param channelStr
     */
    public void insertChannelsByDid(int did, int channelCount, String channelStr) {
        synchronized (DBHelper.instance()) {
            String[] channelNames = new String[channelCount];
            for (int i = 0; i < channelCount; ++i) {
                // For example, channelStr "Channel" and count 3 give "Channel 01", "Channel 02"
                // and "Channel 03". A count of 0 inserts nothing.
                channelNames[i] = String.format(Locale.US, "%s %02d", channelStr, i + 1);
            }
            // Re-enters the same lock on this thread, which Java allows.
            insertChannelsByDid(did, channelNames);
        }
    }

    /**
     * Adds zero-channel rows for a device, based on its channel count.
     */
    public void insertZeroChannel(Device device, int chlCount) {
        synchronized (DBHelper.instance()) {
            // A device without preview support gets no zero-channel rows, and any it already had
            // are deleted.
            if (!device.isSupportPreview()) {
                deleteZeroChannelByDid(device.getId());
                return;
            }
            int zChlCount;
            int chl;
            // Integer division drops the remainder. chlCount 8 gives 2 rows of previewNo 4, 6
            // gives 1, and 3 gives 0. chlCount 32 gives 2 rows of previewNo 16, and 20 gives 1.
            if (chlCount <= 8) {
                zChlCount = chlCount / 4;
                chl = 4;
            } else {
                zChlCount = chlCount / 16;
                chl = 16;
            }
            String sql = "INSERT INTO " + Channel.TAB_NAME + "(did,num,name,previewNo) VALUES(?,?,?,?)";
            DBHelper.instance().getDatabase().beginTransaction();
            SQLiteStatement stat = null;
            try {
                stat = DBHelper.instance().getDatabase().compileStatement(sql);
                for (int i = 0; i < zChlCount; ++i) {
                    stat.bindLong(1, device.getId());
                    // num runs -1, -2 and so on, so these rows never share a num with normal
                    // channels numbered from 0. They are named "0Channel-0", "0Channel-1" and so
                    // on.
                    stat.bindLong(2, -i - 1);
                    stat.bindString(3, "0Channel" + "-" + i);
                    // A previewNo other than -1 is what marks these rows as zero channels for the
                    // other queries.
                    stat.bindLong(4, chl);
                    stat.executeInsert();
                }

                DBHelper.instance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != stat) {
                    stat.close();
                }
                DBHelper.instance().getDatabase().endTransaction();
            }
        }
    }

    /**
     * Description 根据设备ID删除通道
     * @param did
     */
    public void deleteChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            // Removes every row of the device, zero-channel rows included.
            DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, "did=?", new String[] { String.valueOf(did) });
        }
    }
    
    /**
     * Description 根据ID和大于等于某个整数删除通道
     * @param did 设备ID
     * @param len 删除通道的起始位置
     */
    public void deleteNotExsitChannelsByDid(int did,int len) {
        synchronized (DBHelper.instance()) {
            // For example, len 4 removes normal rows with num 4 and above. Zero-channel rows have
            // negative num and are kept.
            DBHelper.instance().getDatabase().delete(Channel.TAB_NAME, "did=? and num >=?", new String[] { String.valueOf(did), String.valueOf(len) });
        }
    }

    public void deleteZeroChannelByDid(int did) {
        synchronized (DBHelper.instance()) {
            // Removes only rows whose previewNo is not -1, that is, the zero-channel rows.
            DBHelper.instance().getDatabase()
                    .delete(Channel.TAB_NAME, "did=? and " + Channel.COL_PREVIEW_NO + " != -1", new String[] { String.valueOf(did) });
        }
    }

    /**
     * Description 更新或者插入某个设备的通道名称 
     * @param did
     * @param channelNames
     */
    public void updateChannelNames(int did,String[] channelNames){
    	// A null array changes nothing. Each step is a separate statement, so if one throws, the
    	// earlier changes stay and later steps are skipped.
    	synchronized (DBHelper.instance()) {
			try {
				if (channelNames != null) {
					int len = channelNames.length;
					int count = getChannelCountByDid(did);
					// For example, with 5 stored normal rows and 3 names, nums 3 and 4 are deleted
					// and nums 0 to 2 are renamed. With 2 stored rows and 4 names, nums 0 and 1
					// are renamed and nums 2 and 3 are inserted.
					if (len < count) {
						deleteNotExsitChannelsByDid(did, len);
					}
					for (int i = 0; i < len; i++) {
						if (i < count) {
							// updateChannelName ignores a null name, so a null entry keeps the
							// stored name, while insertChannel gives a null entry a default name.
							updateChannelName(channelNames[i], did, i);
						} else {
							insertChannel(channelNames[i], did, i);
						}
					}
					// The device's recorded channel count is set to the array length after the
					// rows are reconciled.
					DeviceManager.instance().updateChnCountById(did, channelNames.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Description 获取设备的通道List
     * @param did
     * @return
     */
    public List<Channel> getChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            List<Channel> channels = new ArrayList<Channel>();
            Cursor cursor = null;
            try {
                // Returns every row of the device, zero-channel rows included.
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " WHERE did = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did) });
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
                    channels.add(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return channels;
        }
    }
    public List<Channel> getZeroChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            List<Channel> channels = new ArrayList<Channel>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " WHERE did = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did) });
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
                    // The filter runs in Java after reading all rows. Only rows with previewNo
                    // other than -1 are kept.
                    if (channel.getPreviewNo() != -1) {
                        channels.add(channel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return channels;
        }
    }
    public List<Channel> getNormalChannelsByDid(int did) {
        synchronized (DBHelper.instance()) {
            List<Channel> channels = new ArrayList<Channel>();
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " WHERE did = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did) });
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setId(cursor.getInt(cursor.getColumnIndex(Channel.COL_ID)));
                    channel.setdId(cursor.getInt(cursor.getColumnIndex(Channel.COL_DID)));
                    channel.setNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_NUM)));
                    channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex(Channel.COL_IS_FAVORITE)));
                    channel.setPlayNum(cursor.getInt(cursor.getColumnIndex(Channel.COL_PLAY_NUM)));
                    channel.setName(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                    channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex(Channel.COL_PREVIEW_NO)));
                    channel.setVTO(cursor.getInt(cursor.getColumnIndex(Channel.COL_ISVTO)) == 1);
                    // The inverse filter: only normal channels with previewNo -1 are kept.
                    if (channel.getPreviewNo() == -1) {
                        channels.add(channel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return channels;

        }
    }
    
    /**
     * Description 获取某个设备的所有的通道名称
     * @param did
     * @return
     */
    public List<String> getAllChannelNamesByDid(int did) {
        synchronized (DBHelper.instance()) {
            List<String> channelNames = new ArrayList<String>();
            Cursor cursor = null;
            try {
                // Includes the names of zero-channel rows.
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " WHERE did = ?";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did) });
                while (cursor.moveToNext()) {
                    channelNames.add(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return channelNames;

        }
    }

    /**
     * Description 获取除0通道外的通道名称
     * @param did
     * @return
     */
    public List<String> getNormalChannelNamesByDid(int did) {
        synchronized (DBHelper.instance()) {
            List<String> channelNames = new ArrayList<String>();
            Cursor cursor = null;
            try {
                // Only normal channels, in the order the query returns them.
                String sql = "SELECT * FROM " + Channel.TAB_NAME + " WHERE did = ? and " + Channel.COL_PREVIEW_NO + " = -1";
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did) });
                while (cursor.moveToNext()) {
                    channelNames.add(cursor.getString(cursor.getColumnIndex(Channel.COL_NAME)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return channelNames;
        }
    }

    /**
     * Description 修改通道名称
     * @param name
     * @param did
     * @param num
     */
    public void updateChannelName(String name, int did, int num){
        synchronized (DBHelper.instance()) {
            // A null name leaves the row untouched.
            if (name != null) {
                String sql = "UPDATE " + Channel.TAB_NAME + " SET name =?  WHERE did = ? and num = ?";
                DBHelper.instance().getDatabase().execSQL(sql, new Object[] { name, did, num });
            }
        }
    }
    
    /**
     * Description 修改通道是否是VTO
     * @param isVTO
     * @param did
     * @param num
     */
    public void updateChannelVTO(int isVTO, int did, int num){
        synchronized (DBHelper.instance()) {
                String sql = "UPDATE " + Channel.TAB_NAME + " SET isVTO =?  WHERE did = ? and num = ?";
                // Callers pass 1 for a VTO, because the readers treat only 1 as true.
                DBHelper.instance().getDatabase().execSQL(sql, new Object[] { isVTO, did, num });
        }
    }
    
    /**
     * Inserts one normal channel row without setting previewNo.
     */
    public void insertChannel(String name,int did,int num){
    	synchronized (DBHelper.instance()) {
    		 String channelName = name;
             if (name == null) {
                 // A null name is replaced by the OEM default name plus num + 1 padded to two
                 // digits, so num 0 ends in " 01".
                 channelName = OEMMoudle.instance().getDefaultChnName() + " " + String.format(Locale.US, "%02d", num+1);
             }
             String sql = "INSERT INTO " + Channel.TAB_NAME + "(did,num,name) VALUES(?,?,?)";
             DBHelper.instance().getDatabase().execSQL(sql, new Object[] { did, num, channelName });
    	}
    }
    
    /**
     * Does not lock itself. It finds the device owning the channel id, then returns that device's
     * zero-channel rows, or an empty list if no device is found.
     */
    public List<Channel> getZeroChannelsByCid(int chid){
    	List<Channel> zeroChannels = new ArrayList<Channel>();
    	Device device = DeviceManager.instance().getDeviceByChannelID(chid);
        if (device != null) {
            zeroChannels = getZeroChannelsByDid(device.getId());
        }
        return zeroChannels;
    }
}
