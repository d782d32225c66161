/*
 * Singleton that gets a per-channel VK string from devices through INetSDK and publishes each one
 * as a VKEvent on the default EventBus. init starts a polling thread that takes the head of a task
 * queue every 200 ms. It answers from the cache or queries the device, then attaches a VK-change
 * callback whose updates arrive in invoke. addTask, removeTask, removeCahce and detachVK hand
 * their changes to a cached thread pool, so they take effect later. Every access to the queue, the
 * VK cache and the attach map holds the VKManager class lock. unInit stops the loop, detaches each
 * recorded attachment and calls INetSDK.Cleanup.
 */
package com.mm.buss.vk;

import android.content.Context;

import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ATTACH_VK;
import com.company.NetSDK.NET_IN_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_IN_GET_VKINFO;
import com.company.NetSDK.NET_OUT_ATTACH_VK;
import com.company.NetSDK.NET_OUT_GET_MEDIA_ENCRYPT_CAPS;
import com.company.NetSDK.NET_OUT_GET_VKINFO;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class VKManager implements CB_fAttachVK{
    
    /**
     * Channel IDs waiting to be served, head first; duplicates are allowed and each is served in
     * turn.
     */
    private LinkedList<Integer> tasks = new LinkedList<Integer>();
    
    /**
     * Last known VK per channel ID, filled by the polling loop and by invoke; a non-empty entry
     * lets a repeated request skip the device queries.
     */
    private HashMap<Integer, String> vkCache = new HashMap<Integer, String>();
    
    /**
     * Maps channel ID to a "loginHandle,attachHandle" string; invoke matches callbacks against
     * this string, and the detach paths parse its second part.
     */
    private HashMap<Integer, String> attackCahce = new HashMap<Integer, String>();
    
    private ExecutorService pool = Executors.newCachedThreadPool();
    
    /**
     * volatile so the polling thread sees unInit's write without holding the lock.
     */
    private volatile boolean stop = false;
    
    private VKManager() {}
    
    /**
     * Holder idiom: class initialization creates the single instance on the first getInstace call.
     */
    private static class Holder {
        private static final VKManager mInstance = new VKManager();
    }
    
    public static VKManager getInstace() {
        return Holder.mInstance;
    };
    
    /**
     * Each call starts one more thread running this loop.
     */
    public void init(Context context) {  
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                while (!stop) {
                    // The whole iteration runs under the class lock, including SDK calls with 5000
                    // ms timeouts, so queued changes, invoke and unInit wait until it ends.
                    synchronized (VKManager.class) {
                        // stop is checked again under the lock because unInit may have set it
                        // while this thread was waiting.
                        if (!stop && tasks.size() > 0) {
                            int channelId = tasks.getFirst();
                            // A cached non-empty VK is posted without contacting the device.
                            if (StringUtils.isNotEmpty(vkCache.get(channelId))) {
                                EventBus.getDefault().post(new VKEvent(channelId, vkCache.get(channelId)));
                                tasks.removeFirst();
                                continue;
                            }
                            Channel channel = ChannelManager.instance().getChannelByID(channelId);
                            Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
                            // An unknown channel or device gets an empty VK, and its task is
                            // dropped.
                            if (channel == null || device == null) {
                                EventBus.getDefault().post(new VKEvent(channelId, ""));
                                tasks.removeFirst();
                                continue;
                            }
                            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                            NET_IN_GET_MEDIA_ENCRYPT_CAPS stIn = new NET_IN_GET_MEDIA_ENCRYPT_CAPS();
                            // The SDK calls use the device-side channel.getNum(), while events and
                            // maps are keyed by channel ID.
                            stIn.nChannelOffset = channel.getNum();
                            stIn.nChannelCount = 1;
                            // One capability slot for the one requested channel, read as
                            // pstuCapsInfo[0] below.
                            NET_OUT_GET_MEDIA_ENCRYPT_CAPS stOut = new NET_OUT_GET_MEDIA_ENCRYPT_CAPS(1);
                            if (!INetSDK.GetMediaEncryptCaps(loginHandle.handle, stIn, stOut, 5000)) {
                                EventBus.getDefault().post(new VKEvent(channelId, ""));
                                tasks.removeFirst();
                                continue;
                            }
                            // When the device reports no encryption support for this channel, an
                            // empty VK is posted and GetVK is not called.
                            if (!stOut.pstuCapsInfo[0].bSupport) {
                                EventBus.getDefault().post(new VKEvent(channelId, ""));
                                tasks.removeFirst();
                                continue;
                            }
                            // 获取vk
                            NET_IN_GET_VKINFO getIn = new NET_IN_GET_VKINFO();
                            getIn.nChannelID = channel.getNum();
                            NET_OUT_GET_VKINFO getOut = new NET_OUT_GET_VKINFO();
                            if (!INetSDK.GetVK(loginHandle.handle, getIn, getOut, 5000)) {
                                EventBus.getDefault().post(new VKEvent(channelId, ""));
                                tasks.removeFirst();
                                continue;
                            } else {
                                // The VK is cached and posted before attaching, so subscribers get
                                // it even if the attach fails.
                                String vk = StringUtility.getVk(getOut.stuVKInfo.szVKID, getOut.stuVKInfo.szVK);
                                vkCache.put(channelId, vk);
                                EventBus.getDefault().post(new VKEvent(channelId, vk));
                                // 监听vk变化情况
                                NET_IN_ATTACH_VK stAttachIn = new NET_IN_ATTACH_VK();
                                stAttachIn.nChannelID = channel.getNum();
                                stAttachIn.cbAttachVK = VKManager.this;
                                NET_OUT_ATTACH_VK stAttachOut = new NET_OUT_ATTACH_VK();
                                long lAttachHandle = INetSDK.AttachVK(loginHandle.handle, stAttachIn, stAttachOut, 5000);
                                // A zero handle means the attach failed; nothing is recorded, so
                                // invoke can't map callbacks for this channel and detachVK has
                                // nothing to release.
                                if (lAttachHandle != 0) {
                                    attackCahce.put(channelId, loginHandle.handle + "," + lAttachHandle);
                                }
                            }
                            // The task is removed only after it is fully processed.
                            tasks.removeFirst();
                        }
                    }
                    try {
                        // The sleep happens outside the lock so pool tasks and invoke can take it
                        // between iterations.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    };

    @Override
    public void invoke(long lLoginID, long lAttachHandle, int nChannelID, NET_VKINFO pstVKInfo) {
        synchronized (VKManager.class) {
        int channelid = -1;
        Set<Entry<Integer, String>> set = attackCahce.entrySet();
        for (Entry<Integer, String> entry : set) {
            if (entry.getValue().equals(lLoginID + "," + lAttachHandle)) {
                channelid = entry.getKey();
                break;
            }
        }
        if (channelid != -1) {
            String vk = StringUtility.getVk(pstVKInfo.szVKID, pstVKInfo.szVK);
            EventBus.getDefault().post(new VKEvent(channelid, vk));
            vkCache.put(channelid, vk);
        }
        }
    }
    
    
    public void unInit() {
        // Set first so the loop exits after its current iteration; the detach thread below waits
        // for the lock.
        stop = true;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                synchronized (VKManager.class) {
                if (attackCahce.size() > 0) {
                    Set<Entry<Integer, String>> set = attackCahce.entrySet();
                    for (Entry<Integer, String> entry : set) {
                        String[] arr = entry.getValue().split(",");
                        // Only the attach handle, the second part, is passed to DetachVK; the map
                        // itself is left in place.
                        if (arr.length == 2) {
                            try {
                                INetSDK.DetachVK(Long.parseLong(arr[1]), 5000);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Cleanup runs after every detach, still inside the lock.
                INetSDK.Cleanup();
                }
            }
        }).start();
    }
    
    /**
     * Runs on the pool, so the channel may not be queued yet when this returns; a cached pool can
     * run calls on separate threads, so the order between addTask and removeTask calls is not
     * fixed.
     */
    public void addTask(final Integer channelid) {
        pool.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (VKManager.class) {
                    tasks.add(channelid);
                }
            }
        });
    }
    
    public void removeTask(final Integer channelid) {
        pool.execute(new Runnable() {
            
            @Override
            public void run() {
                synchronized (VKManager.class) {
                    // Passing an Integer selects remove(Object), which drops only the first
                    // occurrence of that channel ID, not an index.
                    tasks.remove(channelid);
                }
            }
        });
    }
    
    public void removeCahce(final Integer channelid) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (VKManager.class) {
                    // Once the entry is cleared, the next task for this channel queries the device
                    // again.
                    vkCache.remove(channelid);
                }
            }
        });
    }
    
    public void detachVK(final Integer channelid) {
        pool.execute(new Runnable() {
            
            @Override
            public void run() {
                synchronized (VKManager.class) {
                    String attachInfo = attackCahce.get(channelid);
                    if (attachInfo == null) {
                        return;
                    }
                    String[] arr = attachInfo.split(",");
                    if (arr.length == 2) {
                        long attid = Long.parseLong(arr[1]);
                        // The mapping is removed before DetachVK, so later callbacks for this
                        // handle no longer match in invoke.
                        attackCahce.remove(channelid);
                        INetSDK.DetachVK(attid, 5000);
                    }
                }
            }
        });
    }

}
