/*
 * Reads and writes push-subscription rows in the SQLite table pushs through the database returned
 * by DBHelper.instance().getDatabase(), and turns each row into a PushItem. Every method holds the
 * monitor of the DBHelper.instance() object for its whole body, so calls through this class run
 * one at a time with each other and with any other code that locks that same object. Each query
 * opens a Cursor, copies its columns into PushItem setters, and closes the cursor in a finally
 * block. Query failures are printed and come back as null, false or an empty list, while the
 * insert, device-delete and update methods let exceptions reach the caller.
 */
package com.mm.db;

import android.database.Cursor;

import com.mm.android.dahua.utility.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushManager {
    /**
     * Lazily created single instance; the class holds no other state, so all data lives in the
     * pushs table.
     */
    private static PushManager pushManager;

    /**
     * Static and synchronized, so two threads calling at the same moment still get one shared
     * instance; the first call creates it.
     */
    public static synchronized PushManager instance() {
        if (null == pushManager) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    /**
     * 是否有记录
     */
    public boolean hasRecord() {
        // count(*) yields a single row, and the answer is whether that count is above zero.
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT count(*) FROM pushs", null);
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) > 0) {
                        return true;
                    } else
                        return false;

                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed query is reported the same way as an empty table.
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return true;
        }
    }

    /**
     * 获取PushItem - id
     */
    public PushItem getPushItemByID(int id) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            PushItem pushItem = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM pushs where id = ?",
                                new String[] { String.valueOf(id) });

                // If several rows match, each pass overwrites pushItem, so the last row wins. Only
                // id, channelId, type and pushType are copied; deviceId, uid and period are not
                // set from the row. Null is returned when no row matches or the query throws.
                while (cursor.moveToNext()) {
                    pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            return pushItem;
        }
    }

    /**
     * 获取PushItem - channelId, type
     */
    public PushItem getPushItemByChannelIDAndType(int channelId, String type) {
        // The lookup keys are logged before the lock is taken.
        LogHelper.d("C2DM", "根据channelId和type查pushItem,channelID:" + channelId
                + ",type:" + type, null);
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            PushItem pushItem = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                "SELECT * FROM pushs where channelId = ? and type = ?",
                                new String[] { String.valueOf(channelId), type });

                // Same mapping as getPushItemByID: the last matching row wins, deviceId, uid and
                // period are not copied, and null means no match or a failed query.
                while (cursor.moveToNext()) {
                    pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            return pushItem;
        }
    }

    /**
     * 获取PushItem - devId, type
     */
    public PushItem getPushItemByDevIDAndType(int devId, String type) {
        LogHelper
                .d("C2DM",
                        "根据DevId和type查pushItem,devID:" + devId + ",type:" + type,
                        null);
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            PushItem pushItem = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(
                                "SELECT * FROM pushs where deviceId = ? and type = ?",
                                new String[] { String.valueOf(devId), type });

                // The rows are filtered on deviceId, yet only the same four fields as the other
                // single lookups are copied, so the returned item's deviceId is not taken from the
                // row.
                while (cursor.moveToNext()) {
                    pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            return pushItem;
        }
    }

    /**
     * 获取pushItems - deviceId
     */
    public List<PushItem> getPushItemsByDid(int deviceId) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            // The list is created before the query, so callers get an empty list rather than null
            // when nothing matches or the query fails.
            List<PushItem> pushItems = new ArrayList<PushItem>();
            String sql = "SELECT * FROM pushs WHERE deviceId = ?";
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(sql, new String[] { String.valueOf(deviceId) });
                // Unlike the single-item lookups, all seven columns are copied here, including
                // deviceId, uid and period.
                while (cursor.moveToNext()) {
                    PushItem pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex("deviceId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    pushItem.setPeriod(cursor.getLong(cursor
                            .getColumnIndex("period")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                    pushItems.add(pushItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return pushItems;
        }
    }

    public boolean isDeviceSubscribed(int did) {
        synchronized (DBHelper.instance()) {
            // count(*) returns exactly one row, so the first pass of the loop decides. The result
            // is false when the count is zero or the query throws.
            String sql = "select count(*) from pushs where deviceId = ?";
            String params[] = { String.valueOf(did) };
            Cursor cursor = null;

            try {
                cursor = DBHelper.instance().getDatabase().rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) > 0)
                        return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
    }

    /**
     * 删除订阅 - deviceId
     */
    public boolean delPushByDeviceId(int deviceId) {
        synchronized (DBHelper.instance()) {
            // String.format fills in the table and column names; the deviceId itself is bound
            // through the ? argument.
            String delPush = "DELETE FROM %s where %s=?";
            delPush = String.format(delPush, "pushs",
                    "deviceId");
            // There is no try/catch, so an SQL error propagates to the caller. True only means the
            // statement ran; it does not say whether any row matched.
            DBHelper.instance()
                    .getDatabase()
                    .execSQL(delPush,
                            new String[] { String.valueOf(deviceId) });
            return true;
        }
    }

    /**
     * 删过期订阅 - period
     */
    public boolean delPushByTime(long period) {
        synchronized (DBHelper.instance()) {
            try {
                // Deletes every row whose period is below the argument. For example, period 1000
                // removes a row with period 999 but keeps one with 1000. Unlike delPushByDeviceId,
                // errors are caught and reported as false.
                String delPush = "DELETE FROM %s where period < ?";
                delPush = String.format(delPush, "pushs");
                DBHelper.instance()
                        .getDatabase()
                        .execSQL(delPush,
                                new String[] { String.valueOf(period) });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * 插入订阅
     */
    public boolean insertPushItem(PushItem pushItem) {
        synchronized (DBHelper.instance()) {
            // Six placeholders are bound in the order channelId, deviceId, type, uid, period,
            // pushtype. No id value is supplied by this insert.
            String insertPush = "INSERT INTO pushs(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)";
            insertPush = String.format(insertPush, "channelId",
                    "deviceId", "type", "uid",
                    "period", "pushtype");
            // Exceptions are not caught, so true is returned only after the insert statement has
            // run.
            DBHelper.instance()
                    .getDatabase()
                    .execSQL(insertPush,
                            new Object[] { pushItem.getChannelId(),
                                    pushItem.getDeviceId(), pushItem.getType(),
                                    pushItem.getUid(), pushItem.getPeriod(),
                                    pushItem.getPushType() });

            return true;
        }
    }

    /**
     * 更新订阅 - 按id更新
     */
    public void updatePushItems(List<PushItem> pushItems) {
        synchronized (DBHelper.instance()) {
            // Runs one UPDATE per item, keyed by its id. Every other column is overwritten with
            // the item's current getter values, so an item built by the single lookups writes its
            // uncopied deviceId, uid and period as well. An empty list does nothing. Each
            // statement runs on its own, so an exception partway through stops the loop and leaves
            // the earlier items already updated.
            for (PushItem pushItem : pushItems) {
                String updatePush = "UPDATE pushs SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? where %s=?";
                // The pattern holds only %s with String arguments, so the text is the same in any
                // locale. The seventh bound value, the id, fills the WHERE placeholder.
                updatePush = String.format(Locale.US, updatePush,
                        "channelId", "deviceId",
                        "type", "uid",
                        "period", "pushtype",
                        "id");
                DBHelper.instance()
                        .getDatabase()
                        .execSQL(updatePush,
                                new Object[] { pushItem.getChannelId(),
                                        pushItem.getDeviceId(),
                                        pushItem.getType(), pushItem.getUid(),
                                        pushItem.getPeriod(),
                                        pushItem.getPushType(),
                                        pushItem.getId() });
            }
        }
    }

    /**
     * 查询订阅 - type
     */
    public List<PushItem> getPushByType(String type) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            List<PushItem> pushItems = new ArrayList<PushItem>();
            String sql = "SELECT * FROM pushs WHERE type = ?";
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery(sql, new String[] { type });
                // All seven columns are mapped, as in getPushItemsByDid; an empty list means no
                // match or a failed query.
                while (cursor.moveToNext()) {
                    PushItem pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex("deviceId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    pushItem.setPeriod(cursor.getLong(cursor
                            .getColumnIndex("period")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                    pushItems.add(pushItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return pushItems;
        }
    }

    /**
     * Overload that narrows getPushByType(String) to one device: a row must match both deviceId
     * and type.
     */
    public List<PushItem> getPushByType(int deviceId, String type) {
        synchronized (DBHelper.instance()) {
            Cursor cursor = null;
            List<PushItem> pushItems = new ArrayList<PushItem>();
            String sql = "SELECT * FROM pushs WHERE deviceId = ? and type = ?";
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery(sql,
                                new String[] { String.valueOf(deviceId), type });
                while (cursor.moveToNext()) {
                    PushItem pushItem = new PushItem();
                    pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    pushItem.setChannelId(cursor.getInt(cursor
                            .getColumnIndex("channelId")));
                    pushItem.setDeviceId(cursor.getInt(cursor
                            .getColumnIndex("deviceId")));
                    pushItem.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    pushItem.setUid(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    pushItem.setPeriod(cursor.getLong(cursor
                            .getColumnIndex("period")));
                    pushItem.setPushType(cursor.getInt(cursor
                            .getColumnIndex("pushtype")));
                    pushItems.add(pushItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return pushItems;
        }
    }
}
