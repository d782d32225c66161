/*
 * Keeps each device's alarm channel rows in the alarmchannel table, keyed by device id and a
 * 0-based channel number. It can seed them, reconcile them with a list, read them back, check that
 * a name is unused and rename a channel. One shared instance serves all callers. Every method
 * except getAlarmChannelsByDev locks on the DBHelper instance, which ChannelManager also locks on,
 * so their database work does not interleave.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description 报警通道管理类
 * 
 */
public class AlarmChannelManager {

    /**
     * Lazily created shared instance, returned by instance().
     */
    private static AlarmChannelManager alarmChannelManager;

    /**
     * Synchronized so that two threads calling this first at the same moment still create only one
     * instance.
     */
    public static synchronized AlarmChannelManager instance() {
        if (alarmChannelManager == null) {
            alarmChannelManager = new AlarmChannelManager();
        }
        return alarmChannelManager;
    }


    /**
     * Description 初始化报警控制信息
     * 
     * @param did
     * @param chanelCount
     *            通道数量
     * @param channelStr
     *            通道名
     */
    public void insertAlarmChannelByDev(int did, int chanelCount, String channelStr) {
        synchronized (DBHelper.instance()) {
            String sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
            // All rows commit together. If any insert throws, setTransactionSuccessful is skipped
            // and endTransaction rolls everything back, so no rows are added. The exception is
            // only printed and the caller is not told.
            DBHelper.instance().getDatabase().beginTransaction();
            SQLiteStatement stat = null;
            try {
                stat = DBHelper.instance().getDatabase().compileStatement(sql);
                for (int i = 0; i < chanelCount; ++i) {
                    stat.bindLong(1, did);
                    // The stored num is the 0-based index while the name uses index + 1 with no
                    // padding. For example, channelStr "Zone" and count 2 give num 0 "Zone 1" and
                    // num 1 "Zone 2". Every row starts with state 0.
                    stat.bindLong(2, i);
                    stat.bindString(3, channelStr + " " + String.format(Locale.US, "%d", i + 1));
                    stat.bindLong(4, 0);
                    stat.execute();
                }

                DBHelper.instance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != stat) {
                    stat.close();
                }
                // Runs in finally so the transaction is closed on both success and failure.
                DBHelper.instance().getDatabase().endTransaction();
            }
        }
    }
    
    /**
     * Description 修改报警输入通道信息
     * @param did
     * @param alarmChannels
     * @param channelStr
     */
    public void updateAlarmChannlsByDev(int did,List<AlarmChannel> alarmChannels,String channelStr){
    	// Order matters: rows at or beyond the list size are deleted first, then the remaining
    	// rows are counted, so that count decides which entries are updated and which are
    	// inserted.
    	synchronized (DBHelper.instance()) {
    		//插入sql
            String sql = "INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)";
            //更改sql
            String updateSql = "UPDATE alarmchannel SET state =? WHERE did = ? and num = ?";
            //获取数据库报警通道个数sql
            String querySql = "SELECT count(*) FROM alarmchannel WHERE did = " + did;
            //删除多余的通道数据
            DBHelper.instance().getDatabase().delete("alarmchannel", "did=? and num >=?", new String[] { String.valueOf(did), String.valueOf(alarmChannels.size()) });
            //获取通道个数 
            int channelCount = 0;
            // count(*) yields a single row, so the loop reads one value. It stays 0 if no row is
            // returned.
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(querySql, null);
            while (cursor.moveToNext()) {
            	channelCount = cursor.getInt(0);
            }
            cursor.close();
            for (int i = 0; i < alarmChannels.size(); i++) {
				AlarmChannel alarmChannel = alarmChannels.get(i);
				//如果已经有通道数据则更新
				if (alarmChannel.getNum() < channelCount) {
					DBHelper.instance().getDatabase().execSQL(updateSql,
							new Object[] { alarmChannel.getState(), did, alarmChannel.getNum() });
				} 
				//不存在则插进数据库
				else {
					// Inserted names are padded to two digits here. For example, channelStr "Zone"
					// and num 2 give "Zone 03".
					String channelName = channelStr + " " + String.format(Locale.US, "%02d", alarmChannel.getNum()+1);
					DBHelper.instance().getDatabase().execSQL(sql,
							new Object[] { did, alarmChannel.getNum(), channelName, alarmChannel.getState() });
				}
			}
		}
	}
    
    /**
     * Description 从数据库获取通道信息
     * @param did
     * @return
     */
    public List<AlarmChannel> getAlarmChannelsByDev(int did) {
        // An empty list comes back if the device has no rows or the query throws.
        List<AlarmChannel> list = new ArrayList<AlarmChannel>();
        Cursor cursor = null;
        try {
            cursor = DBHelper.instance().getDatabase()
                    .rawQuery("SELECT * FROM alarmchannel WHERE did = ?", new String[] { String.valueOf(did) });
            while (cursor.moveToNext()) {
                AlarmChannel alarmChannel = new AlarmChannel();
                // Columns are found by name, so the column order in the table does not matter.
                alarmChannel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                alarmChannel.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                alarmChannel.setName(cursor.getString(cursor.getColumnIndex("name")));
                alarmChannel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                alarmChannel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                list.add(alarmChannel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Description 判断同一设备是否有相同的报警控制名称，有则返回false
     * 
     * @param did
     * @param name
     * @return
     */
    public boolean isNameFree(int did, String name) {
        synchronized (DBHelper.instance()) {
            boolean ret = true;
            String sql = "SELECT id FROM alarmchannel WHERE did = ? and name = ?";
            Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(did), name });
            // Any matching row of the same device makes the name taken. Rows of other devices are
            // not checked.
            if (cursor.getCount() > 0) {
                ret = false;
            }
            cursor.close();
            return ret;
        }
    }

    /**
     * Description 修改报警通道名称
     * 
     * @param name
     * @param did
     * @param num
     */
    public void updateChannelName(String name, int did, int num) {
        synchronized (DBHelper.instance()) {
            String sql = "UPDATE alarmchannel SET name = ? WHERE did = ? and num = ?";
            // If no row has this did and num, nothing changes and no row is created.
            DBHelper.instance().getDatabase().execSQL(sql, new Object[] { name, did, num });
        }
    }

}
