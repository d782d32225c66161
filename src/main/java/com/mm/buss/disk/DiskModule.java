/*
 * Keeps one lazily created shared instance that starts hard-disk state queries for a logged-in
 * device and reports the results through a listener.
 */
package com.mm.buss.disk;

import com.mm.db.Device;

public class DiskModule {
    private static DiskModule mManager = null;

    public static DiskModule instance() {
        if (mManager == null) {
            mManager = new DiskModule();
        }
        return mManager;
    }

    /**
     * Drops the shared instance, so the next instance() call builds a new one.
     */
    public void unInit() {
        mManager = null;
    }

    public void queryDiskInfo(Device loginDevice, QueryDiskInfoTask.OnQueryDiskInfoListener listener) {
        QueryDiskInfoTask diskInfoTask = new QueryDiskInfoTask(loginDevice, listener);
        diskInfoTask.execute();
    }

}
