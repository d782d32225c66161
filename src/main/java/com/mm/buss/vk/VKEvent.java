/*
 * Event posted on EventBus that pairs a channel ID with its VK string; VKManager posts an empty
 * string when no VK was obtained.
 */
package com.mm.buss.vk;

public class VKEvent {
    
    private int cid;
    
    private String vk;
    
    public VKEvent(int cid, String vk) {
        this.cid = cid;
        this.vk = vk;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }
    
}
