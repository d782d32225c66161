/*
 * Collects constants shared by the app logic: client kinds, buffer and pool sizes, timeouts in
 * milliseconds, event ids, file subfolders, player and intent keys, and push type strings. The
 * nested interfaces only group names. Interface fields are implicitly public static final, so the
 * explicit modifiers in some of them change nothing.
 */
package com.mm.logic;

public class Define {
	/**
	 * Event ids are offsets from this base, giving values 1001 through 1007.
	 */
	private static final int EVENT_ID_BASE = 1000;
	public static final String C2DM_TAG = "C2DM";
	/**
	 * Evaluated once when Define is loaded; it is the processor count available to the JVM at that
	 * moment and is not refreshed later.
	 */
	public static final int CPU_NUMS = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Logic starts with CLIENT_PHONE as its client type until setClientType replaces it.
	 */
	public static final int CLIENT_PHONE = 0;
	public static final int CLIENT_PAD = 1;
	public static final int BUFFER_LEN = 10240;
	public static final int POOL_SIZE = 3;
	/**
	 * Values are in milliseconds: 5 * 1000 gives 5000, and the next line gives 10000.
	 */
	public static final int TIME_OUT_5SEC = 5 * 1000;
	public static final int TIME_OUT_10SEC = 10 * 1000;

	public interface EventId {
		public static final int LOGIC_SMART_STEP_ONE = EVENT_ID_BASE + 1;
		public static final int LOGIC_SMART_STEP_TWO = EVENT_ID_BASE + 2;
		public static final int LOGIC_SMART_STEP_THREE = EVENT_ID_BASE + 3;
		public static final int LOGIC_STRAT_PREVIEW = EVENT_ID_BASE + 4;
		public static final int LOGIC_ADD_SMARTCONFIG = EVENT_ID_BASE + 5;
		public static final int LOGIC_ENABLE_FREEZE_MODE = EVENT_ID_BASE + 6;
		public static final int LOGIC_DISENABLE_FREEZE_MODE = EVENT_ID_BASE + 7;
	}

	public interface FilePathDefine {
		/**
		 * Folder names end in a slash so a file name can be appended directly.
		 */
		public static final String SNAPSHOT = "snapshot/";
		public static final String VIDEO = "video/";
	}

	public interface PlayerFlagDefine {
		public static final String RECORD_START_TIME = "startTime";
		public static final String STATUS_FRAME = "framePlay";
		public static final String PLAYBACK_WINCELL = "winCell";
	}

	public interface PushType {
		/**
		 * These undecorated declarations are still public static final constants because they sit
		 * in an interface.
		 */
		String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";// 本地报警
		String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";// 移动侦测
		String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";// 视频遮挡
		String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";// 磁盘空间不足
		String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";// 存储设备错误或存储分区错误
		String PUSH_TYPE_NET_ALARM = "AlarmNet";// 网络报警
		String PUSH_TYPE_IPC_OUTSIDE = "AlarmIPC";// 外接IPC报警
		String PUSH_TYPE_IPC_OUTLINE = "NetMonitorAbort";// 外接IPC断线
		String PUSH_TYPE_CROSS_LINE_DETECTION = "CrossLineDetection"; // 警戒线
		String PUSH_TYPE_CROSS_REFION_DETECTION = "CrossRegionDetection"; // 警戒区
		String PUSH_TYPE_SCENE_CHANGE = "SceneChange"; // 场景变更
		String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist"; // 无存储设备
		String PUSH_TYPE_TEMPERATURE = "HeatImagingTemper"; // 红外温度测温
		String PUSH_TYPE_HIGH_TEMPERATURE = "HighTemperature"; // 警戒高温
		String PUSH_TYPE_LOW_TEMPERATURE = "LowTemperature" ; // 警戒低温
		String PUSH_TYPE_VIDEO_ABNORMAL_DETECTION = "VideoAbnormalDetection"; // 视频异常
		String PUSH_TYPE_AUDIO_DETECTION = "AudioAnomaly"; // 音频检测
		String PUSH_TYPE_FACE_DETECTION = "FaceDetection"; // 人脸检测（人脸识别）
		String PUSH_TYPE_TAKEAWAY_DETECTION = "TakenAwayDetection"; // 物品搬移
		String PUSH_TYPE_LEFT_DETECTION = "LeftDetection"; // 物品遗留
		String PUSH_TYPE_FIRE_WARNING = "FireWarning"; // 火警
		String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall"; // 未接来电
		String PUSH_TYPE_UNFOCUS_DETECTION = "VideoUnFocus"; // 失焦检测
		String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered"; // 呼叫无应答
        String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit"; // 可见光联动热成像
	}

	public interface IntentKey {
		String SSID = "ssid";
		String SSID_PWD = "ssidPassword";
		String TITLE_THEME = "titleTheme";
		String DEVICE = "device";
		String CHANNEL_IDS = "channelIds";
	}
}
