/*
 * Plain data holder for one row of the channels table, plus the column-name constants that
 * ChannelManager uses to build its SQL and read cursors. Most fields map to a column; the stream
 * type has no column constant and lives only on the object.
 */
package com.mm.db;

/**
 * Description 通道
 * 
 */
public class Channel {
    /**
     * ChannelManager builds its table and column references from these constants, so renaming one
     * changes the SQL it runs.
     */
    public static final String TAB_NAME = "channels"; //表名
    public static final String COL_ID = "id"; //表唯一id
    public static final String COL_DID = "did"; //设备在数据中的id
    public static final String COL_NUM = "num"; //IPC、NVR有此字段，DVR真实通道号，从0开始，0、1、2、3、4、5 ...
    public static final String COL_PLAY_NUM = "playNum"; //播放的时候指定的通道号，从0开始，0、1、2、3、4、5...
    public static final String COL_NAME = "name"; //通道名字
    public static final String COL_IS_PLAY = "isplay";
    public static final String COL_IS_FAVORITE = "isfavorite"; //是否已添加收藏夹
    public static final String COL_PREVIEW_NO = "previewno"; //当前窗口数
    public static final String COL_ISVTO = "isVTO"; //是否是VTO

    private int id; //表唯一id
    private int dId; //设备在数据中的id
    private int num; //IPC、NVR有此字段，DVR真实通道号，从0开始，0、1、2、3、4、5 ...
    private int playNum; //播放的时候指定的通道号，从0开始，0、1、2、3、4、5...
    private int isPlay;
    private int isFavorite; //是否已添加收藏夹
    /**
     * No column constant exists for this, and ChannelManager neither reads nor writes it.
     */
    private int StreamType; //播放时，希望接收的主码流还是辅码流
    /**
     * -1 marks a normal channel. ChannelManager stores 4 or 16 here for the zero-channel rows it
     * creates, and it filters normal rows from zero rows by this value.
     */
    private int previewNo = -1; //当前窗口数
    private String name; //通道名字
    /**
     * Stored as an integer column. ChannelManager maps only the value 1 to true.
     */
    private boolean isVTO=false;
    
    
    public Channel() {

    }

    /**
     * The third argument becomes id, and dId stays 0 until setdId is called.
     */
    public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId, String nChannelShowName) {
        this.num = nChannelNum;
        this.playNum = nPlayNum;
        this.id = nLocalChannelId;
        this.name = nChannelShowName;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getdId() {
        return dId;
    }

    public void setdId(int dId) {
        this.dId = dId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * <ul>
     * <p>
     * Description: 通道播放通道号，用来给播放传参</p>
     * </ul>
     * @return
     */
    public int getPlayNum() {
        return playNum;
    }

    /**
     * <ul>
     * <p>
     * Description: 设置通道播放通道号</p>
     * </ul>
     * @param playNum
     */
    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getStreamType() {
        return StreamType;
    }

    public void setStreamType(int streamType) {
        StreamType = streamType;
    }

	public int getPreviewNo() {
		return previewNo;
	}

	public void setPreviewNo(int previewNo) {
		this.previewNo = previewNo;
	}
	
    public boolean isVTO() {
		return isVTO;
	}

	public void setVTO(boolean isVTO) {
		this.isVTO = isVTO;
	}

}
