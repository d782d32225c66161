/*
 * Maps rows of the devices table to Device objects and back, through the shared DBHelper database.
 * Reads build a DoorDevice instead of a plain Device when the type is 1 and fill it from
 * DoorDetailManager. Most readers pass the password column through AesUtiles.decrypt, matching the
 * AesUtiles.encrypt that addDevice and updateDevice apply on the way in. Writes for type 1 also
 * create or update the matching door detail row, and deleting a device also removes its channels
 * and door detail. Most methods hold the DBHelper singleton's monitor for the whole statement, so
 * their database work from different threads runs one at a time.
 */
package com.mm.db;

import android.database.Cursor;
import android.database.SQLException;

import com.mm.logic.utility.AesUtiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {

	/**
	 * Lazily created single instance; it is only read and written inside the synchronized
	 * instance(), so two threads cannot each create one.
	 */
	private static DeviceManager deviceManager = null;

	/**
	 * Locks on the DeviceManager class, not on DBHelper, so it does not contend with the database
	 * methods below.
	 */
	public static synchronized DeviceManager instance() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		return deviceManager;
	}

    /**
     * Returns every device of the given type in table order, building DoorDevice objects with door
     * detail when devType is 1. Unlike getAllDevice, the password column is copied as stored, with
     * no AesUtiles.decrypt call. Any exception while reading is printed and the rows read so far
     * are returned, so the list may be partial or empty but is never null.
     */
    public List<Device> getAllDeviceEx(int devType) {
        // Locking the DBHelper singleton keeps the query and the cursor walk from interleaving
        // with any other method here that locks the same object.
        synchronized (DBHelper.instance()) {
            List<Device> tempList = new ArrayList<Device>();
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM devices where type =?",
                                new String[]{String.valueOf(devType)});
                while (cursor.moveToNext()) {
                    // The class choice uses the argument, not the row's type column; the WHERE
                    // filter makes the two equal for every row returned.
                    if (devType == 1) {
                        device = new DoorDevice();
                        // The door detail lookup runs once per row while this cursor is still
                        // open; a missing detail leaves the DoorDevice fields at their defaults.
                        DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                            ((DoorDevice) device).setmRoomNo(detail.getRoomno());
                        }
                    } else {
                        device = new Device();
                    }

                    device.setType(devType);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    // Any nonzero isSupportPreview counts as true here, so a stored 2 gives true,
                    // whereas the single-device lookups below accept only an exact 1.
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 0 ? false
                            : true);

                    tempList.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether the loop ended normally or
                // through the catch.
                if (cursor != null)
                    cursor.close();
            }
            return tempList;
        }
    }

    /**
     * Same row mapping as getAllDeviceEx, but the password column is decrypted before it reaches
     * the Device. Any exception while mapping a row, including one from the decrypt call, ends the
     * loop at that row; the devices added before it are still returned.
     */
    public List<Device> getAllDevice(int devType) {
        synchronized (DBHelper.instance()) {
            List<Device> tempList = new ArrayList<Device>();
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM devices where type =?",
                                new String[]{String.valueOf(devType)});
                while (cursor.moveToNext()) {
                    if (devType == 1) {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                            ((DoorDevice) device).setmRoomNo(detail.getRoomno());
                        }
                    } else {
                        device = new Device();
                    }

                    device.setType(devType);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));


                    String strPwd = cursor.getString(cursor.getColumnIndex("password"));
                    // The key string here has to be the same one addDevice and updateDevice pass
                    // to encrypt, otherwise the stored value will not decrypt back to the original
                    // password.
                    strPwd  = AesUtiles.decrypt("YOUR_AES_KEY", strPwd);
                    device.setPassWord(strPwd);

                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 0 ? false
                            : true);

                    tempList.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return tempList;
        }
    }

	/**
	 * Same as getAllDevice but the rows come back ordered by devicename, so callers get a
	 * name-sorted list.
	 */
	public List<Device> getAllDeviceByOrder(int devType) {
		synchronized (DBHelper.instance()) {
			List<Device> tempList = new ArrayList<Device>();
			Device device = null;
			Cursor cursor = null;
			try {
				cursor = DBHelper
						.instance()
						.getDatabase()
						.rawQuery("SELECT * FROM devices where type =? order by devicename",
								new String[] { String.valueOf(devType) });
				while (cursor.moveToNext()) {
					if (devType == 1) {
						device = new DoorDevice();
						DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
								.getColumnIndex("id")));
						// Only the sound-only and subscribe flags are copied from the door detail
						// in this method; the room number is left unset, unlike the other readers.
						if (detail != null) {
							((DoorDevice) device).setSoundOnly(detail.getSoundonly());
							((DoorDevice) device).setSubscribe(detail.getSubscribe());
						}
					} else {
						device = new Device();
					}

					device.setType(devType);
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					String strPwd = cursor.getString(cursor.getColumnIndex("password"));
					strPwd  = AesUtiles.decrypt("YOUR_AES_KEY", strPwd);
					device.setPassWord(strPwd);
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 0 ? false
							: true);

					tempList.add(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return tempList;
		}
	}
    /**
     * Inserts one row built from the device's fields, encrypting the password on the way in, then
     * for type 1 adds a door detail row tied to the new device id. The new id is not returned;
     * callers such as insertCloudDevice read it back with getSequence afterwards. The id and
     * hasVTO columns are not in the insert list.
     */
    public boolean addDevice(Device dev) {
        synchronized (DBHelper.instance()) {
            // String.format fills the twelve %s slots with column names, and the twelve values in
            // the Object array below must stay in the same order; Locale.US keeps the formatting
            // independent of the device locale.
            String sql = "INSERT INTO devices(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            sql = String.format(Locale.US, sql, "type", "ip", "port", "username", "password", "devicename",
                    "channelcount", "uid","devicetype","isSupportPreview","previewType","playbackType");
            // A failed insert is printed and the method returns false before the door-detail
            // step.
            try {
                DBHelper.instance().getDatabase()
                        .execSQL(
                                sql,
                                new Object[]{dev.getType(), dev.getIp(), dev.getPort(), dev.getUserName(), AesUtiles.encrypt("YOUR_AES_KEY",dev.getPassWord()),
                                        dev.getDeviceName(), dev.getChannelCount(), dev.getUid(), dev.getDeviceType(),
                                        dev.isSupportPreview() ? 1 : 0, dev.getPreviewType(), dev.getPlaybackType()});
            } catch (SQLException e1) {
                e1.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
            // This branch casts to DoorDevice, so a caller passing a device of type 1 must pass a
            // DoorDevice instance, or a ClassCastException is thrown after the row is already
            // inserted.
            if (dev.getType() == 1) {
                // The sequence value is read after the insert and used as the new device's id;
                // holding the DBHelper lock keeps the other locking methods in this class from
                // inserting between the two steps.
                int devId = DBHelper.instance().getSequence("devices");
                DoorDevice doorDev = (DoorDevice) dev;
                DoorDetail detail = new DoorDetail(devId, doorDev.getSubscribe(), doorDev.getSoundOnly(),
                        doorDev.getmRoomNo());
                DoorDetailManager.instance().addDetail(detail);
            }
            // True once the insert has succeeded, whatever happened to the detail row.
            return true;
        }
    }

    /**
     * Deletes the device row, then its channels and its door detail, and returns true whenever it
     * returns. There is no try, so a failing statement propagates to the caller and the later
     * deletions are skipped.
     */
    public boolean delDeviceById(int id) {
        synchronized (DBHelper.instance()) {
            String sql = "DELETE FROM %s where %s=?";
            sql = String.format(Locale.US, sql, "devices", "id");
            DBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(id)});
            // Channels and detail are removed by device id even when no device row matched, so
            // deleting an unknown id still clears any rows that carry that id.
            ChannelManager.instance().deleteChannelsByDid(id);
            DoorDetailManager.instance().delDetailByDeviceId(id);
            return true;
        }
    }

    /**
     * Rewrites only channelcount for one row; both values go in as string bind arguments, and an
     * id that matches no row changes nothing and raises no error.
     */
    public void updateChnCountById(int id, int channelCount) {
        synchronized (DBHelper.instance()) {
            String sql = "UPDATE %s SET %s = ? WHERE %s = ?";
            sql = String.format(Locale.US, sql, "devices", "channelcount", "id");
            DBHelper.instance().getDatabase()
                    .execSQL(sql, new String[]{String.valueOf(channelCount), String.valueOf(id)});
        }
    }

    /**
     * Writes every editable column for the row with dev.getId(), encrypting the password again;
     * type and uid are not in the SET list, so they never change through this method. Returns
     * false only when the update itself throws; for type 1 the door detail is then updated by the
     * same id regardless of how many rows the update touched.
     */
    public boolean updateDevice(Device dev) {
        synchronized (DBHelper.instance()) {
            // Ten SET columns plus the id in the WHERE clause give eleven placeholders, matched in
            // order by the Object array below.
            String sql = "UPDATE devices SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? where %s=?";
            sql = String.format(Locale.US, sql, "ip", "port", "username", "password", "devicename", "channelcount",
                    "devicetype", "isSupportPreview", "previewType", "playbackType", "id");
            try {
                DBHelper.instance()
                        .getDatabase()
                        .execSQL(sql,
                                new Object[]{dev.getIp(), dev.getPort(), dev.getUserName(), AesUtiles.encrypt("YOUR_AES_KEY",dev.getPassWord()),
                                        dev.getDeviceName(), dev.getChannelCount(), dev.getDeviceType(),
                                        dev.isSupportPreview() ? 1 : 0, dev.getPreviewType(), dev.getPlaybackType(),
                                        dev.getId()});
            } catch (SQLException e1) {
                e1.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
            // As in addDevice, the type 1 branch requires dev to be a DoorDevice instance.
            if (dev.getType() == 1) {
                DoorDevice doorDev = (DoorDevice) dev;
                DoorDetail detail = new DoorDetail(doorDev.getId(), doorDev.getSubscribe(), doorDev.getSoundOnly(),
                        doorDev.getmRoomNo());
                DoorDetailManager.instance().updateDetail(detail);
            }
            return true;
        }
    }

    /**
     * Returns true without touching the database when the types match or when no device has that
     * id; otherwise reloads the device, sets the new devicetype and saves it through updateDevice.
     * For example oldType 2 and newType 3 read the row, set devicetype 3 and return updateDevice's
     * result. The read and the write each take the lock separately, so another thread can change
     * the row between them.
     */
    public boolean upDateDeviceType(int oldType, int newType, int devID) {
        if (oldType == newType) {
            return true;
        } else {
            Device dev = getDeviceByID(devID);
            if (dev != null) {
                dev.setDeviceType(newType);
                return updateDevice(dev);
            } else {
                return true;
            }
        }
    }

    /**
     * Sets hasVTO for one id; execSQL errors are not caught here, so the method either returns
     * true or throws.
     */
    public boolean updateDeviceAboutVTO(int has, int id) {
        synchronized (DBHelper.instance()) {
            String sql = "UPDATE devices SET hasVTO=? where id=?";
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{has, id});
        }
        return true;
    }

    /**
     * Loads one device by id, choosing the class from the row's own type column, and also reads
     * hasVTO, which the list methods skip. Returns null when no row matches or when an exception
     * is thrown before the object is created; an exception later in the mapping returns the partly
     * filled device.
     */
    public Device getDeviceByID(int id) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices where id = ?", new String[]{String.valueOf(id)});
                // The loop overwrites device on every row, so if several rows matched, the last
                // one read would be returned.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type == 1) {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                            ((DoorDevice) device).setmRoomNo(detail.getRoomno());
                        }
                    } else {
                        device = new Device();
                    }

                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    String strPwd = cursor.getString(cursor.getColumnIndex("password"));
                    strPwd  = AesUtiles.decrypt("YOUR_AES_KEY", strPwd);
                    device.setPassWord(strPwd);

                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    // Only an exact 1 counts as true here, unlike the nonzero test in the list
                    // methods.
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return device;
        }
    }

    /**
     * Same mapping as getDeviceByID but matched on the uid column. String.valueOf turns a null uid
     * into the text null, so a null argument searches for that literal string rather than failing.
     */
    public Device getDeviceByUID(String uid) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper.instance().getDatabase()
                        .rawQuery("SELECT * FROM devices where uid = ?", new String[]{String.valueOf(uid)});
                // If several rows share a uid, the last one read wins.
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type == 1) {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                            ((DoorDevice) device).setmRoomNo(detail.getRoomno());
                        }
                    } else {
                        device = new Device();
                    }

                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    String strPwd = cursor.getString(cursor.getColumnIndex("password"));
                    strPwd  = AesUtiles.decrypt("YOUR_AES_KEY", strPwd);
                    device.setPassWord(strPwd);
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return device;
        }
    }

    /**
     * Finds the device that owns a channel in one query, using the channel row's did as the device
     * id. It uses if rather than while, so at most the first row is mapped; a channel id with no
     * row, or a did with no device, gives null.
     */
    public Device getDeviceByChannelID(int channelID) {
        synchronized (DBHelper.instance()) {
            Device device = null;
            Cursor cursor = null;
            try {
                cursor = DBHelper
                        .instance()
                        .getDatabase()
                        .rawQuery("SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)",
                                new String[]{String.valueOf(channelID)});
                if (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type == 1) {
                        device = new DoorDevice();
                        DoorDetail detail = DoorDetailManager.instance().getDetailByDeviceId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        if (detail != null) {
                            ((DoorDevice) device).setSoundOnly(detail.getSoundonly());
                            ((DoorDevice) device).setSubscribe(detail.getSubscribe());
                            ((DoorDevice) device).setmRoomNo(detail.getRoomno());
                        }
                    } else {
                        device = new Device();
                    }

                    device.setType(type);
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getString(cursor.getColumnIndex("port")));
                    device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    String strPwd = cursor.getString(cursor.getColumnIndex("password"));
                    strPwd  = AesUtiles.decrypt("YOUR_AES_KEY", strPwd);
                    device.setPassWord(strPwd);
                    device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
                    device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
                    device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
                    device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
                    device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    device.setSupportPreview(cursor.getInt(cursor.getColumnIndex("isSupportPreview")) == 1);
                    device.setHasVTO(cursor.getInt(cursor.getColumnIndex("hasVTO")) == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return device;
        }
    }

    /**
     * Counts rows with this exact name and type; count(*) always yields a single row, so the loop
     * body runs once and true means at least one match.
     */
    public boolean isNameExist(String name, int devType) {
        synchronized (DBHelper.instance()) {
            String selectSql = "SELECT count(*) FROM devices WHERE devicename = ? and type = ?";
            Cursor cursor = DBHelper.instance().getDatabase()
                    .rawQuery(selectSql, new String[]{name, String.valueOf(devType)});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);

                if (count > 0) {
                    // The cursor is closed before the early return because this method has no
                    // finally block to do it.
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * True when a device of the same type already has this name, or already has the same ip and
     * port pair. For example a stored row named Gate on port 80 makes this true for a new device
     * named Gate on any address, and for any name on that same ip with port 80.
     */
    public boolean isDevExist(String name, String ip, String prot, int devType) {
        synchronized (DBHelper.instance()) {
            String selectSql = "SELECT count(*) FROM devices WHERE (devicename = ? or (ip = ? and port = ?)) and type = ?";
            Cursor cursor = DBHelper
                    .instance()
                    .getDatabase()
                    .rawQuery(selectSql, new String[]{name, ip, prot, String.valueOf(devType)});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }


    /**
     * Stricter than isDevExist: a match needs the same name together with the same ip and port, so
     * changing only the name is enough to make it false.
     */
    public boolean isDevExistDevNameAndIP(String name, String ip, String prot, int devType) {
        synchronized (DBHelper.instance()) {
            String selectSql = "SELECT count(*) FROM devices WHERE (devicename = ? and (ip = ? and port = ?)) and type = ?";
            Cursor cursor = DBHelper
                    .instance()
                    .getDatabase()
                    .rawQuery(selectSql, new String[]{name, ip, prot, String.valueOf(devType)});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Checks only the ip and port pair within the type, ignoring the name entirely.
     */
    public boolean isDevExistDevIP(String ip, String prot, int devType) {
        synchronized (DBHelper.instance()) {
            String selectSql = "SELECT count(*) FROM devices WHERE ((ip = ? and port = ?)) and type = ?";
            Cursor cursor = DBHelper
                    .instance()
                    .getDatabase()
                    .rawQuery(selectSql, new String[]{ip, prot, String.valueOf(devType)});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Fills in the fields a cloud device needs (one channel, a random UUID as uid, preview type 1,
     * playback type 2), stores it with addDevice, then creates its single channel and its alarm
     * channels. The device object passed in is modified in place. Every exception is swallowed and
     * nothing is returned, so callers cannot tell whether the insert or the channel setup failed.
     */
    public void insertCloudDevice(Device dev, String channelCloudTxt, String channelStorageTxt) {
        synchronized (DBHelper.instance()) {
            try {
                UUID uuid = UUID.randomUUID();
                String suid = uuid.toString();

                dev.setChannelCount(1);
                dev.setUid(suid.trim());
                dev.setPreviewType(1);
                dev.setPlaybackType(2);

                // addDevice locks the same DBHelper object again; Java monitors are reentrant, so
                // the nested call does not deadlock. When the insert fails, no channels are
                // created.
                if (!DeviceManager.instance().addDevice(dev)) {
                    return;
                }

                // The new device id is read back from the sequence, as addDevice does; a value of
                // -1 skips channel creation.
                int did = DBHelper.instance().getSequence("devices");
                if (did != -1) {
                    // add channels
                    String chnName = String.format(Locale.US, "%s %02d", channelCloudTxt, 1);
                    ChannelManager.instance().insertChannelsByDid(did, new String[]{chnName});
                    AlarmChannelManager.instance().insertAlarmChannelByDev(did, 20, channelStorageTxt);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks the first name of the form devName followed by 1, 2, 3 and so on that no device of
     * this type uses. It loads every name starting with devName, then counts up until a candidate
     * is absent: for devName Cam with stored names Cam1, Cam2 and Cam10, Cam1 and Cam2 are taken
     * and Cam3 is returned. Unlike the other queries it takes no DBHelper lock, and it returns
     * null only if an exception occurs.
     */
    public String getDefaultDevName(String devName, int type) {
        String sql = "SELECT %s FROM devices where %s = %s and %s like ?";
        // The type is written into the SQL text as a number, while the name prefix is bound as the
        // LIKE parameter.
        sql = String.format(sql, "devicename", "type", type, "devicename");
        Cursor cursor = null;
        String defName = null;
        List<String> names = new ArrayList<String>();

        try {
            // LIKE with devName plus % matches every name starting with devName; SQLite's LIKE
            // ignores ASCII case but the equals check below does not, so a stored cam1 does not
            // block Cam1.
            cursor = DBHelper.instance().getDatabase().rawQuery(sql, new String[]{devName + "%"});
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("devicename")));
            }
            int count = 1;
            // The loop always ends because names is finite: within names.size() plus one
            // candidates, one is free.
            while (true) {
                String checkName = devName + count;
                boolean isExist = false;
                for (String tmp : names) {
                    checkName = devName + count;
                    if (tmp.equals(checkName)) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    count++;
                    continue;
                } else {
                    defName = checkName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return defName;
    }

    /**
     * True only for a non-null device whose ip and port strings equal the fixed pair compared
     * here; for a non-null device both getters must return non-null, since equals is called on
     * them.
     */
    public boolean isDHDemo(Device dev) {
        if (dev != null && dev.getIp().equals("203.0.113.10") && dev.getPort().equals("37777")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the device whose id equals the value getSequence reports for devices, the same value
     * addDevice uses as a new device's id; returns null when no row has that id.
     */
    public Device getLastDevice() {
        int id = DBHelper.instance().getSequence("devices");
        return getDeviceByID(id);
    }

    /**
     * Stores pwd exactly as passed, without the encrypt step used by addDevice and updateDevice,
     * while the readers here decrypt that column, so the value must already be in the encrypted
     * form to read back as the original password.
     */
    public boolean updateDevicePwd(String pwd, int id) {
        synchronized (DBHelper.instance()) {
            String sql = "UPDATE devices SET password=? where id=?";
            DBHelper.instance().getDatabase().execSQL(sql, new Object[]{pwd, id});
        }
        return true;
    }

}
