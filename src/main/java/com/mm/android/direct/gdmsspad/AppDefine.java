/*
 * Collects the app's shared constants in one interface, so every field is implicitly public,
 * static and final and is read as AppDefine.X or through nested groups such as
 * AppDefine.IntentDefine.IntentKey. Most values are compile-time literals. PICTUREPATH and
 * CPU_NUMS are computed once, when the interface is first initialized, from the external storage
 * directory and from Runtime.availableProcessors(), so they reflect the device at that moment.
 * Nested interfaces group file path suffixes, keys under SharedDefine, Intent extra names and
 * values, request and result codes, and event ids. Several strings repeat across groups, such as
 * "startTime" and "password", so a reader must know which group a value belongs to.
 */
package com.mm.android.direct.gdmsspad;

import android.os.Environment;

/**
 * 主要定义APP中使用的常量
 *
 */
public interface AppDefine {
    /**
     * 应用模式，四画面模式
     */
    public static final int NORMALMODE = 0x0004;

    /**
     * 默认播放窗口个数
     */
    public static final int VIEWCOUNT = 16;

    /**
     * 墙内的可窗口个数
     */
    public static final int WINDOWCOUNT = 256;

    /**
     * 网络超时等待时间(通道编码最大时间设定为10s)
     */
    public static final int WIATTIME = 1000 * 10;

    /**
     * Holds 5000, exactly half of WIATTIME's 1000 * 10 = 10000.
     */
    public static final int TIME_OUT_5SEC = 5000;

    /**
     * 登陆模块
     */
    public static final String LOGIN_MDL = "login";

    /**
     * 启动实时预览模块
     */
    public static final String START_REALPLAY_MDL = "startRealPlay";

    /**
     * 打开单个通道
     */
    public static final String OPEN_ONE_CHANNEL = "singleopen";

    /**
     * 打开多个通道
     */
    public static final String OPEN_MULTI_CHANNELS = "multiopen";

    /**
     * 启动设备列表模块
     */
    public static final String START_DEVICELIST_MDL = "deviceList";

    /**
     * 抓图本地路径
     */
    public static final String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/" + FilePathDefine.SNAPSHOT;

    /**
     * Uses java.text.SimpleDateFormat syntax, where HH is the 0-23 hour. The pattern stops at
     * minutes, so a formatted value is always 16 characters long.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * This is DATE_FORMAT plus ":ss", giving 19 characters. Parsing a 16-character DATE_FORMAT
     * string with this pattern fails, because the seconds field is required.
     */
    public static final String DATE_FORMAT_SEC = "yyyy-MM-dd HH:mm:ss";

    /**
     * 30 * 1024 = 30720, which is thirty times CHANNELBUFLEN's 1024.
     */
    public static final int BUFFERLEN = 30 * 1024;

    public static final int CHANNELBUFLEN = 1024;

    /**
     * 空串
     */
    public static final String STRING_NULL = "NULL";


    /**
     * cpu核心数
     */
    int CPU_NUMS = Runtime.getRuntime().availableProcessors();

    /**
     * 线程池大小
     */
    public static final int POOL_SIZE = 3;

    /**
     * 最大下拉列表显示中,每类设备最大展示数目
     */
    public static final int SHOW_MAX_TIPS = 8;

    /**
     * 横屏下拉列表显示中，每类设备最大展示数目
     */
    public static final int SHOW_HOR_MAX_TIPS = 8;

    /**
     * 不支持的设备类型
     */
    public static final int NOT_SUPPORT_DEVICE = -1;

    /**
     * Enum constants are compared by identity, and ordinal() follows the listed order, so NORMAL
     * is 0 and NONE is 4. Inserting a value in the middle shifts the ordinals of every constant
     * after it.
     */
    public enum CENTER_ICON_MODE {
        NORMAL,
        REFRASH,
        PROGRESSBAR,
        REPLAY,
        NONE
    }


    /**
     * The four PUSH_ values are the distinct ints 0 to 3, so each can be its own case in a switch.
     * A new one needs an unused value.
     */
    public static final int PUSH_PLAYBACK_VIDEO = 0;
    public static final int PUSH_PLAYBACK_PIC = 1;
    public static final int PUSH_PREVIEW = 2;
    public static final int PUSH_NOANSWER_CALL = 3;


    /**
     * 分割模式定义
     */
    public interface SplitModeDefine {
        /**
         * The values are not consecutive (4, 6, 9, 16), so they cannot index an array of modes
         * directly. The largest equals VIEWCOUNT (16).
         */
        int SPLIT_MODE_FOUR = 4;
        int SPLIT_MODE_SIX = 6;
        int SPLIT_MODE_NINE = 9;
        int SPLIT_MODE_SIXTEEN = 16;

    }


    /**
     * 回放参数标志定义
     */
    public interface PlayerFlagDefine {
        /**
         * This is the same "startTime" text as IntentKey.START_TIME and
         * ShareDSSConfigDefine.SHSRED_TIMEPICKER_START. Within a single Bundle or key store, these
         * keys address the same entry.
         */
        String RECORD_START_TIME = "startTime";
        String PLAYBACK_WINCELL = "winCell";

    }

    /**
     * Each suffix ends in "/" so a file name can be appended directly. PICTUREPATH above joins
     * SNAPSHOT to the external storage path with one more "/", giving the storage root followed by
     * snapshot/.
     */
    public interface FilePathDefine {
        String SNAPSHOT = "snapshot/";
        String VIDEO = "video/";
        String DOOR = "door/";
    }

    /**
     * Inside this interface, the simple name FilePathDefine resolves to the nested copy declared
     * below, not to AppDefine.FilePathDefine. Code written here therefore reads the inner
     * constants.
     */
    public interface SharedDefine {
        String SHSRED_DSS_PSD = "dss_password";
        String SHSRED_DMSS_GUIDE = "dmss_guide";
        //Dss配置键
        String SHSRED_DSS_CONFIG = "dss_config";
        //推送消息
        String SHSRED_PUSH_MESSAGE = "pushMessage";

        /**
         * Repeats the three suffixes of AppDefine.FilePathDefine with equal strings, so equals
         * comparisons across the two succeed. Editing one copy does not change the other.
         */
        interface FilePathDefine {
            String SNAPSHOT = "snapshot/";
            String VIDEO = "video/";
            String DOOR = "door/";
        }

        interface SharedGuideDefine {
            //设备列表
            String SHSRED_GUIDE_LIST = "guideList";
            //实时预览
            String SHSRED_GUIDE_LIVE = "guideLive";
            //回放
            String SHSRED_GUIDE_PLAYBACK = "guidePlayback";
        }

        /**
         * SHSRED_LOCAL_PSD is "password", the same text as IntentKey.PROTECTION_PSD.
         * SHSRED_DSS_PSD in the enclosing interface is the different key "dss_password".
         */
        interface ShareDSSPsdDefine {
            //密码保护设置
            String SHSRED_PROTECTION = "isOpen";
            //密码保护密码
            String SHSRED_LOCAL_PSD = "password";
        }

        /**
         * 时间定义
         */
        interface TimeSection {

            /**
             * 每天能设置的最多时间段个数
             */
            int MAX_COUNT_OF_TS = 6; // 最多能设置的时间段的个数（一天）

            /**
             * 一周的天数
             */
            int DAYS_OF_WEEK = 7;
        }

        /**
         * Some keys here share text with IntentKey. SHSRED_TIMEPICKER_START and
         * SHSRED_TIMEPICKER_END use "startTime" and "endTime", like IntentKey.START_TIME and
         * END_TIME. SHSRED_PUSH_TIME "pushTime" equals IntentKey.PUSH_PUSH_TIME.
         */
        interface ShareDSSConfigDefine {

            //DDNS类型配置键
            String SHSRED_CLOUD_ACCOUNT_TYPE = "ddnsType";

            //DDNS账号名配置键
            String SHSRED_CLOUD_ACCOUNT = "ddnsName";

            //DDNS密码配置键
            String SHSRED_CLOUD_PASSWORD = "ddnsPassword";

            //自动登录Cloud配置键
            String SHSRED_CLOUD_REMEMBER_PSD = "ddnsAutoLogin";
            //设备预录时长配置键
            String SHSRED_REALTIME = "prePlaybackTime";
            //录像包时长配置键
            String SHSRED_PUSH_TIME = "pushTime";
            /**
             * Has no comment of its own. It sits with the push time key but holds the separate
             * value "pushDuration".
             */
            String SHSRED_PUSH_DURATION = "pushDuration";
            //被触发时间段配置键
            String SHSRED_TIMEPICKER_START = "startTime";
            String SHSRED_TIMEPICKER_END = "endTime";
            //ptz步幅配置键
            String SHSRED_PTZ_STEP = "ptz";
            //抓图配置相关配置键
            String SHSRED_CAPYTURE_MODE = "captureMode";
        }


    }


    /**
     * intent 定义
     */
    public interface IntentDefine {
        /**
         * Names of Intent extras. A receiver must read each one with the same constant and a
         * getter of the matching type. For example, DeviceTalkActivity reads TALK_ID with
         * getIntExtra and returns a chosen id under the same key.
         */
        public interface IntentKey {
            /**
             * 打开设备页面的请求类型
             */
            public static final String DEVICE_CANE_REQUEST = "request";
            public static final String TYPE = "type";
            public static final String DEVICE_TYPE = "deviceType";
            public static final String DVR_TYPE = "dvrType";
            public static final String DEVICE_ID = "deviceId";
            public static final String ENCODE_INFO = "encodeInfo";
            public static final String ALARMIN_COUNT = "alarmInCount";
            public static final String ALARMOUT_COUNT = "alarmOutCount";
            public static final String MOTION_DETECT = "motionDetect";
            public static final String STRING = "str";
            public static final String SOURCE = "source";
            public static final String TIME = "time";
            /**
             * 视频回放
             */
            public static final String RECORD_TYPE = "recordType";
            public static final String RECORD_PLAN = "recordPlan";
            public static final String START_TIME = "startTime";
            public static final String END_TIME = "endTime";
            public static final String CHANNEL_NUM = "channelNum";
            public static final String CHANNEL_ID = "channelId";
            public static final String CHOSED_CHANNELS = "usefulChannel";
            /**
             * 密码保护
             */
            public static final String PROTECTION_PSD = "password";
            public static final String CANCELABLE = "cancelable";
            /**
             * 报警推送是否重推
             */
            public static final String PUSH_IS_REPUSH = "isRepush";
            /**
             * The three STATUS_ strings are grouped with the extra names but read as values. Each
             * is distinct from the others.
             */
            public static final String STATUS_NOT_LAUNCHED = "status_not_launched";//app未启动
            public static final String STATUS_FOREGROUND = "status_foreground";//app已启动并在前台
            public static final String STATUS_BACKGROUND = "status_background";//app已启动并在后台
            public static final String PUSH_IS_VTO  = "NoAnswerCall";
            public static final String ALARM_INFO = "alarmMotionInfo";
            public static final String ALARM_NET_INFO = "alamrNetInfo";
            public static final String HELP_ID = "helpId";
            public static final String HELP_URL = "helpUrl";
            public static final String HELP_TITLE = "helpTitle";
            public static final String TALK_ID = "talkId";
            public static final String CLOUND_ACCOUNT = "cloudAccount";
            public static final String CLOUD_PASSWORD = "cloudPas";
            public static final String CLOUD_ACCOUNT_TYPE = "cloudAccountType";

            public static final String CHANNEL_NAME = "channelName";
            public static final String DISK_TITLE = "diskTitle";
            public static final String DISK_POSITION = "diskPosition";
            public static final String DISK_INFO = "diskInfo";
            public static final String VIDEO_STANDER = "videoStander";
            public static final String DEVICE_EDIT_TYPE = "editType";
            public static final String DEV_NAME = "devName";
            public static final String DEV_PWD = "devPassword";
            public static final String DEV_USERNAME = "devUsername";
            public static final String DEV_SN = "devSN";
            public static final String DIALOG_VIEW_NAME = "viewname";
            public static final String DIALOG_GROUP_NAME = "groupname";
            public static final String DIALOG_ALARMOUT_NAME = "alarmoutName";
            public static final String PUSH_PUSH_MSG = "msg";
            /**
             * 添加时传递模块类型
             */
            public static final String SCAN_MODULE_TYPE = "scanModuleType";

            /**
             * 透传推送的时间和类型
             */

            public static final String PUSH_PUSH_TIME = "pushTime";
            public static final String PUSH_PUSH_TYPE = "pushType";
            public static final String PUSH_IS_PUSH_EVENT = "isPushEvent";
            public static final String ENCODE_CAPABILITIES = "capabilities";
            public static final String ALARM_OUT_CHANNEL = "alarmChannels";

            public static final String CHANNEL_IDS = "channelIds";
            public static final String CHANNEL_NAMES = "channelNames";
            public static final String OPEN_CHANNELS = "openChannels";
            public static final String FLASH_LIGHT_INFO = "flashLightInfo";
            public static final String COMMON_SPINNER_LEFTBTN_VISBALE = "leftVisable";
            public static final String COMMON_SPINNER_CLICK_BACK = "isBack";
            public static final String COMMON_SPINNER_KEY_BACK = "isKeyBack";
            public static final String TITLE_THEME = "titleTheme";
            public static final String VIDEO_STREAM_TYPE = "streamType";
        }

        /**
         * These are values carried inside extras, not extra names. The DIALOG_ and PUSH_RESOURCE_
         * ints run from 1 to 11 with no gaps or repeats.
         */
        public interface IntentValue {
            /**
             * 设备列表启动业务模块区分值
             */
            public static final String DEVICE_LIST_LIVE_MULTI = "multi";
            public static final String DEVICE_LIST_LIVE_SINGLE = "single";
            public static final String DEVICE_LIST_PLAYBACK_SINGLE = "playback_single";
            public static final String DEVICE_LIST_PICTURE = "picture";
            public static final String DEVICE_LIST_EMAP = "emap";
            /**
             * 设备编辑根据type区分值
             */
            public static final String DEVICE_EDIT_UPDATE = "update";
            public static final String DEVICE_EDIT_ADD = "add";
            /**
             * add view弹窗dialog进行判断的type
             */
            public static final int DIALOG_ADD_VIEW = 1;
            public static final int DIALOG_MODIFY_VIEW = 2;
            public static final int DIALOG_ADD_GROUP = 3;
            public static final int DIALOG_MODIFY_GROUP = 4;
            public static final int DIALOG_MODIFY_ALARMOUT = 5;
            public static final int DIALOG_ADD_EMAP = 6;
            public static final int DIALOG_MODIFY_EMAP = 7;
            public static final int DIALOG_PSD_PROTECTION = 8;
            public static final int PUSH_RESOURCE_CCTV = 9;
            public static final int PUSH_RESOURCE_DOOR = 10;
            public static final int PUSH_RESOURCE_DOOR_CALL = 11;

        }

        /**
         * onActivityResult receives the request code and the result code as separate arguments.
         * That is why OPEN_DEVICE_REQUEST_CODE and OPEN_DEVICE_RESULT_CODE can both be 100. The
         * other values here run from 0x65 (101) to 0x7F (127), plus 0x92.
         */
        public interface IntentCode {

            int OPEN_DEVICE_REQUEST_CODE = 100;  // 通用回调接口
            /**
             * 0x70 is 112, the same number as FRAME_RATE_REQUEST_CODE. An onActivityResult that
             * handles both cannot tell them apart by requestCode alone.
             */
            int LIVE_OPEN_TALK_LIST_REQUEST_CODE = 0x70;
            int OPEN_DEVICE_RESULT_CODE = 100;
            /**
             * 0x6e (110) also appears as LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE; one is a request
             * code and the other a result code.
             */
            int RESOLUTION_REQUEST_CODE = 0x6e;
            /**
             * 0x6c (108) is also the value of MDY_ALARMOUT_RESULT_CODE.
             */
            int ENCODE_MODE_REQUEST_CODE = 0x6c;
            int LIVE_ADD_DEVICE_REQUEST_CODE = 0x6d;
            int LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE = 0x6e;
            int LIVE_ADD_DEVICE_SUCCESS_RESULT_CODE = 0x6f;
            int ADD_VIEWNAME_REQUEST_CODE = 0x67;
            int ADD_GROUPNAME_REQUEST_CODE = 0x68;
            int MDY_GROUPNAME_REQUEST_CODE = 0x69;
            int MDY_VIEWNAME_REQUEST_CODE = 0x6a;
            int MDY_ALARMOUT_REQUEST_CODE = 0x6b;
            int MDY_ALARMOUT_RESULT_CODE = 0x6c;
            /**
             * This request code and OPEN_SACN_RESULT_SUCCESS_CODE are both 0x65 (101).
             */
            int OPEN_SCAN_REQUEST_CODE = 0x65;
            int OPEN_SACN_RESULT_SUCCESS_CODE = 0x65;
            int OPEN_STREAM_CUSTOM = 0x66;
            int FRAME_RATE_REQUEST_CODE = 0x70;
            int BIT_RATE_CONTROL_REQUEST_CODE = 0x72;
            /**
             * 本地设备文件分享requestCode
             */
            int LOCALFILE_SHARE_CODE = 0x71;
            int CAPTUER_REQUEST_CODE = 0x7c;
            int CHECK_NET_REQUEST_CODE = 0x75;
            int QUALITY_REQUEST_CODE = 0x74;
            int CHECK_PROTECTION_REQUEST_CODE = 0x73;
            int CAPTUER_DEVICE_CAED_REQUEST_CODE = 0x79;
            int LIVE_QUERY_ALARMOUT_REQUEST_CODE = 0x77;

            int OPEN_DEVICE_LIST = 0x78;
            int SMARTCONFIG_REQUEST_CODE = 0x7e;
            int FORCE_CHANGE_PWD = 0x7F;
            /**
             * 0x92 is 146, the highest code in this group.
             */
            int DEVICE_ADD_REQUEST_CODE = 0x92;
        }

    }

    /**
     * 事件Id定义
     */
    public interface EventId {
        /**
         * Ids switch from hex to decimal at 14 (0x0e). Every id in this interface is distinct, 21
         * is unused, and 38 is declared between 28 and 29. A new event therefore needs its value
         * checked against the whole list.
         */
        public static final int EVENT_OPEN_PREVIEW_CHANNEL = 0x00;
        public static final int EVENT_OPEN_PREVIEW_VIEW = 0x01;

        public static final int EVENT_SHOWTOAST = 0x02;

        public static final int EVENT_SHOWPROGRESS = 0x03;

        public static final int EVENT_HIDEPROGRESS = 0x04;

        public static final int EVENT_START_PREVIEW = 0x05;

        public static final int EVENT_LOGIN_CLOUD_ACCOUNT = 0x06;
        public static final int EVENT_DELETE_DEVICE = 0x07;
        public static final int EVENT_DEVICE_CANCEL = 0x08;
        public static final int EVENT_PUSH_PUSHTYPE = 0x09;
        //隐藏报警推送详情页中报警通道视频
        public static final int EVENT_PUSH_VIDEO_MOTION = 0x0a;
        public static final int EVENT_PUSH_VIDEO_BLIND = 0x0b;
        public static final int EVENT_PUSH_ALARM_LOCAL = 0x0c;
        public static final int EVENT_PUSH_STORAGE = 0x0d;
        public static final int EVENT_MODIFY_ALARMOUT_NAME = 14;
        public static final int EVENT_ENCODETYPE_SPINNER = 15;
        public static final int EVENT_RESOLUTION_SPINNER = 16;
        public static final int EVENT_FRAMERATE_SPINNER = 17;
        public static final int EVENT_BITRATETYPE_SPINNER = 18;
        public static final int EVENT_QUALITY_SPINNER = 19;
        public static final int EVENT_BITRATE_SPINNER = 20;
        public static final int EVENT_PUSH_NEW_MESSAGE_NUM = 22;
        public static final int EVENT_PUSH_NEW_MESSAGE = 23;
        public static final int EVENT_DEVICETYPE_SPINNER = 24;
        //视频码流切换
        public static final int EVENT_LIVE_STREAM_SPINNER = 25;
        public static final int EVENT_PLAYBACK_STREAM_SPINNER = 26;
        public static final int EVENT_REFRESH_DEVICELIST = 27;
        public static final int EVENT_TEST_ADD_DEVICE = 28;

        /**
         * Out of numeric order: the ids 29 to 37 follow below this one.
         */
        public static final int EVENT_DELETE_DEVICE_SUCCESS = 38;
        public static final int EVENT_UPDATE_DEVICE = 29;
        public static final int EVENT_ACCOUNTTYPE_SPINNER = 30;
        public static final int EVENT_CONFIG_CHANGE = 31;
        public static final int EVENT_LOCALSET_PTZ_SPINNER = 32;
        public static final int EVENT_LOCALSET_CAPTURE_SPINNER = 33;
        public static final int EVENT_LOCALSET_PUSH_SPINNER = 34;
        public static final int EVENT_LOCALSET_REALTIME_SPINNER = 35;
        public static final int EVENT_LOCALSET_PROTECTION_SPINNER = 36;
        public static final int EVENT_DISKTITLE_SPINNER = 37;

        public static final int EVENT_GUIDE_LIVE = 39;

        public static final int EVENT_GUIDE_PLAYBACK = 40;

        public static final int EVENT_REPUSH_SAVE = 41;

        public static final int EVENT_REPUSH_CANCLE = 42;

        public static final int EVENT_HIDE_ALARMOUT = 43;

        /**
         * 44 is the highest id, so the free values are 21 and anything from 45 up.
         */
        public static final int EVENT_HIDE_STREAM = 44;

    }
}
