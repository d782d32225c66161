/*
 * Converts stream-type numbers between the scheme stored in the database and the schemes used by
 * live view and playback. Each method is a switch with one special case and a default for every
 * other input, so out-of-range values map to the default instead of failing.
 */
package com.mm.logic.utility;

/**
 * 存储时为云台控制类型,sdk中和实时/回放显示的是实时，所以需要转换. <br>
 * 和实时中的视频流类型也不一样， 所以需要转换.
 * 
 */
public class StreamTypeUtils {

    /**
     * 数据库中制定0-初始状态，1-普通，2-外置 <br/>
     * 实时中制定 1-主码流，2-从码流1，3-从码流2
     */
    public static int getRealPlayType(int streamInDB) {
        // Database value 1 maps to 3. Every other value, including 0 and 2, maps to 2.
        int realPlayType = 2;
        switch (streamInDB) {
            case 1:
                realPlayType = 3;
                break;
                
            default:
                break;
        }
        
        return realPlayType;
    }
    
    public static int getRealPlayTypeByPlayBackType(int playBackType) {
        // Playback type 2 maps to live type 3; anything else maps to 2.
        int realPlayType = 2;
        switch (playBackType) {
            case 2:
                realPlayType = 3;
                break;
                
            default:
                break;
        }
        
        return realPlayType;
    }
    
    /**
     * 数据库中制定0-初始状态，1-普通，2-外置 <br/>
     * 实时中制定 1-主码流，2-从码流1，3-从码流2
     * @return 1-普通，2-外置
     */
    public static int getPlayBackTypeByRealPlayType(int realPlayType) {
        // Only 3 maps to 2 and everything else maps to 1. A round trip is therefore not exact:
        // live 1 becomes playback 1, which getRealPlayTypeByPlayBackType turns into 2.
        int playBackType = 1;
        switch (realPlayType) {
            case 3:
                playBackType = 2;
                break;
                
            default:
                break;
        }
        
        return playBackType;
    }
    
    /**
     * 数据库中制定0-初始状态，1-普通，2-外置 <br/>
     * 回放中制定1-主码流，2-辅码流
     */
    public static int getPlaybackType(int streamInDB) {
        // Database value 1 maps to playback type 2; every other value, including 0, maps to 1.
        int playType = 1;
        switch (streamInDB) {
            case 1:
                playType = 2;
                break;
                
            default:
                break;
        }
        return playType;
    }
    
    public static int getAnotherPlaybackType(int playType) {
        // Swaps 1 and 2: input 2 gives 1, and any other input gives 2.
        int anotherType = 2;
        switch (playType) {
            case 2:
                anotherType = 1;
            	break;
            default:
            	break;
        }
        return anotherType;
    }
}
