/*
 * Gathers the string keys, table and column names, server endpoints, date patterns, resource names
 * and timing periods that the SDK's update, feedback, message, statistics and payment code share
 * by value. Every field is a constant in an interface, so code that uses one gets the value
 * itself, and a change here takes effect only once the code that uses it is rebuilt. Several
 * groups describe one piece of data from two sides, such as the JSON keys parsed from the server
 * and the column keys stored for the same messages. Renaming one value can therefore split two
 * ends that must agree.
 */
package com.calnera.api;

import java.io.File;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers repeat what the language already gives; EnhancedAgent reads them qualified, as
 * Constants.L and Constants.O.
 */
public interface Constants
{
    /********************global*******************************/
    public static final String LOG_TAG = "eoeSDK";
    
    /**
     * A compile-time false, so any branch guarded by it stays off until the value is changed and
     * the code using it is rebuilt.
     */
    public static final boolean LOGD = false;
    
    /**
     * Holds the same text as FILE further down; the two are separate constants, so changing one
     * leaves the other as it is.
     */
    public static final String UPLOAD_FILE = "file";
    
    public static final String UPLOAD_HARDWARE = "hardware";
    
    public static final String USE_DATA = "usedata";
    
    public static final String STR_SDK_SHAREDPREF_NAME = "sdk_shared";
    
    public static final String STR_MSG_SERVICE_URL = "msg_service_url";
    
    /**
     * Declared with the fully qualified java.lang.String, which is the same type as plain String;
     * its value equals STAT_INFOS_KEY_SESSION_ID.
     */
    public static final java.lang.String PREFERENCE_SESSION_ID = "session_id";
    
    /**
     * Same text as STR_VERSYNC, so the preference key and the JSON key of that name are one word
     * in two constants.
     */
    public static final String PREFERENCE_VERSYNC = "ver_sync";
    
    public static final String PREFERENCE_REQUEST_MESSAGE_DATE = "request_message_date";
    
    public static final String STR_DATABASE_NAME = "sdk.db";
    
    public static final String TABLE_STAT_INFOS = "stat_infos";
    
    public static final String TABLE_MSGS = "msgs";
    
    public static final String TABLE_INTENTS = "intents";
    
    public static final String TABLE_UBANALYSIS = "ubanalysis";
    
    /**
     * CursorAdapter requires a column named exactly "_id", so this value must stay as it is for
     * any cursor over these tables that feeds such an adapter.
     */
    public static final String KEY_ROW_ID = "_id";
    
    /**
     * File.separator is set at run time rather than being a compile-time constant, so this field
     * is read when Constants is initialized instead of being copied into callers; on Android it is
     * "/".
     */
    public static final String SEPARATOR = File.separator;
    
    /** 获取消息的服务器地址 */
    public static final String MODULE_URL_MSG_SERVICE = "http://sdk.vendor.example/libs/apps/msg";
    /** 检查更新的服务器地址 */
    public static final String MODULE_URL_UPDATE_CHECK = "http://sdk.vendor.example/libs/apps/check_version";
    /** 发送反馈数据的地址 */
    public static final String MODULE_URL_FEEDBACK = "http://sdk.vendor.example/libs/apps/feedback";
    /** 发送操作系统行为统计文件 */
    public static final String MODULE_URL_STAT_UPLOAD_FILE = "http://sdk.vendor.example/libs/logger/receive_file";
    /** 发送硬件数据的地址 */
    public static final String MODULE_URL_STAT_UPLOAD_DEVICE = "http://sdk.vendor.example/libs/logger/device";
    /** 发送打点事件数据的地址 */
    public static final String MODULE_URL_EVENT_UPLOAD_DEVICE = "http://sdk.vendor.example/libs/logger/rev_event";
    /** 发送应用App数据 */
    public static final String MODULE_URL_USE_UN_LING = "http://sdk.vendor.example/libs/logger/rev_usedata";
    /** 向服务器发送数据 */
    public static final String MODULE_URL_PAY_ORDER = "http://sdk.vendor.example/libs/payments/order";
    
    /*****************图标相应用户动作获取消息*******************************/
    
    public static final String STR_MSG_TIMECODE = "?timecode=";
    
    /**
     * Starts with '&', so it must follow a fragment that already opened the query with '?', such
     * as STR_MSG_TIMECODE: base + "?timecode=" + "0" + "&validtype=" + value.
     */
    public static final String STR_MSG_VALIDTYPE = "&validtype=";
    
    /**********************更新检查*******************************************************/
    
    public static final String URL_APPEND_UPDATE_CHECK = "?latestver=";
    
    public static final String URL_ALIPAY_APK = "https://file1.vendor.example/vendor/apps/alipay/mobile_sp.apk";
    
    /**********************时间格式*********************************************************/
    
    public static final String FORMAT_SIMPLE_DATA = "yyyy-MM-dd";
    
    /**
     * For SimpleDateFormat, HH is the 24-hour field and mm the minutes, while MM is the month;
     * swapping their case reads a different field.
     */
    public static final String FORMAT_DETAIL_DATE = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * No separators and a fixed width of eight digits, so strings in this pattern sort lexically
     * in the same order as the dates they hold.
     */
    public static final String FORMAT_STR_DATA = "yyyyMMdd";
    
    /*********************意见反馈**********************************************************/
    public static final String EXTRA_WEB_FEEDBACK_URL = "extra_web_feedback_url";
    
    /**********************更新******************************************************/
    public static final String LABEL_UPDATE = "update";
    
    /**
     * These attribute texts must match the server's exactly, case included: ATTR_VERSIONCODE is
     * the short "ver" while ATTR_VERSIONNAME is the camel-case "versionName".
     */
    public static final String ATTR_PACKAGENAME = "package";
    
    public static final String ATTR_VERSIONCODE = "ver";
    
    public static final String ATTR_VERSIONNAME = "versionName";
    
    public static final String ATTR_FORCE = "force";
    
    public static final String ATTR_URI = "uri";
    
    /**
     * ATTR_TIMESTAMP and PREFS_KEY_TIMESTAMP share the text "timestamp" but are separate
     * constants.
     */
    public static final String ATTR_TIMESTAMP = "timestamp";
    
    public static final String ATTR_TITLE = "title";
    
    public static final String ATTR_FILESIZE = "size";
    
    /**
     * Named ARRR_ as it stands; its value "sizeString" differs from ATTR_FILESIZE's "size", so the
     * two keys can sit side by side without clashing.
     */
    public static final String ARRR_FILESIZESTRING = "sizeString";
    
    public static final String ATTR_MD5 = "md5";
    
    /**
     * LABEL_MSG and STR_MESSAGE both hold "msg" as separate constants.
     */
    public static final String LABEL_MSG = "msg";
    
    public static final String ATTR_CODE = "code";
    
    public static final String PREFS_KEY_PACKAGENAME = "package_name";
    
    /**
     * Preference keys differ in text from the ATTR_ names of similar meaning, e.g.
     * "latest_version" here against "ver" for ATTR_VERSIONCODE, so one cannot stand in for the
     * other.
     */
    public static final String PREFS_KEY_APKVERSION = "latest_version";
    
    public static final String PREFS_KEY_TIMESTAMP = "timestamp";
    
    public static final String PREFS_KEY_FORCE_UPDATE = "force_update";
    
    /************************用户反馈WEB*****************************************************/
    public static final String DIALOG_TITLE = "user feedback";
    
    public static final String PROP_RATE = "rate";
    
    /**
     * The value is "content", the same text as MSGS_KEY_CONTENT and STR_CONTENT, not "comment".
     */
    public static final String PROP_COMMENT = "content";
    
    public static final String PROP_GENDER = "gender";
    
    public static final String PROP_AGE = "age";
    
    /**
     * Named TITME as it stands; its value "create_time" is the text that is matched.
     */
    public static final String PROP_CREATE_TITME = "create_time";
    
    /**
     * A prefix to join with a property name, e.g. PROP_CUSTOM_PROP_PREFIX + "city" gives
     * "eoe_feedback_city".
     */
    public static final String PROP_CUSTOM_PROP_PREFIX = "eoe_feedback_";
    
    /*********************用户反馈图标界面**********************************************************/
    public static final String EOESDK_FEEDBACK_TITLE = "eoesdk_feedback_title";
    
    /**
     * These EOESDK_FEEDBACK_ values are lowercase identifiers rather than display text, and any
     * lookup by them matches the value character for character.
     */
    public static final String EOESDK_FEEDBACK_RATING = "eoesdk_feedback_rating";
    
    public static final String EOESDK_FEEDBACK_COMMENT = "eoesdk_feedback_comment";
    
    public static final String EOESDK_FEEDBACK_COMMENT_HINT = "eoesdk_feedback_comment_hint";
    
    public static final String EOESDK_FEEDBACK_AGE = "eoesdk_feedback_age";
    
    public static final String EOESDK_FEEDBACK_GENDER = "eoesdk_feedback_gender";
    
    public static final String EOESDK_FEEDBACK_SUBMIT = "eoesdk_feedback_submit";
    
    public static final String EOESDK_FEEDBACK_SUBMIT_SUCCESS = "eoesdk_feedback_submit_success";
    
    public static final String EOESDK_FEEDBACK_SUBMIT_FAIL = "eoesdk_feedback_submit_fail";
    
    public static final String EOESDK_FEEDBACK_AGE_CONFIDENTIAL = "eoesdk_feedback_age_confidential";
    
    public static final String EOESDK_FEEDBACK_AGE_BELOW_18 = "eoesdk_feedback_age_below_18";
    
    public static final String EOESDK_FEEDBACK_AGE_18_24 = "eoesdk_feedback_age_18_24";
    
    public static final String EOESDK_FEEDBACK_AGE_25_30 = "eoesdk_feedback_age_25_30";
    
    public static final String EOESDK_FEEDBACK_AGE_31_35 = "eoesdk_feedback_age_31_35";
    
    public static final String EOESDK_FEEDBACK_AGE_36_40 = "eoesdk_feedback_age_36_40";
    
    public static final String EOESDK_FEEDBACK_AGE_41_50 = "eoesdk_feedback_age_41_50";
    
    public static final String EOESDK_FEEDBACK_AGE_51_59 = "eoesdk_feedback_age_51_59";
    
    public static final String EOESDK_FEEDBACK_AGE_ABOVE_60 = "eoesdk_feedback_age_above_60";
    
    /**
     * Split over two lines only for width; the value is a single literal.
     */
    public static final String EOESDK_FEEDBACK_GENDER_CONFIDENTIAL =
            "eoesdk_feedback_gender_confidential";
    
    public static final String EOESDK_FEEDBACK_GENDER_MALE = "eoesdk_feedback_gender_male";
    
    /**
     * The value ends in "femail"; whatever reads this constant uses that exact text, not the
     * constant's name.
     */
    public static final String EOESDK_FEEDBACK_GENDER_FEMALE = "eoesdk_feedback_gender_femail";
    
    public static final String EOESDK_FEEDBACK_SENDING = "eoesdk_feedback_sending";
    
    public static final String EOESDK_FEEDBACK_WAITING = "eoesdk_feedback_waiting";
    
    public static final String EOESDK_FEEDBACK_CONNECTING = "eoesdk_feedback_connecting";
    
    /**
     * The stored text is "eoesdk_feedback_network_available"; code and resources meet on this
     * value, not on the constant's name.
     */
    public static final String EOESDK_FEEDBACK_NETWORK_UNAVAILABLE =
            "eoesdk_feedback_network_available";
    
    /**
     * Unlike its neighbours, this holds a finished English sentence rather than an identifier.
     */
    public static final String NETWORK_CONNECTING_SLOWING = "the net is bad ,please connet later";
    
    /********************************应用内图表消息*********************************************************/
    
    public static final String MSGS_KEY_MSG_ID = "msgid";
    
    /** start_time */
    public static final String MSGS_KEY_START_TIME = "start_time";
    
    /** over_time */
    public static final String MSGS_KEY_OVER_TIME = "over_time";
    
    /** forceover */
    public static final String MSGS_KEY_FORCEOVER = "forceover";
    
    /** title */
    public static final String MSGS_KEY_TITLE = "title";
    
    /** content */
    public static final String MSGS_KEY_CONTENT = "content";
    
    /** is_action */
    public static final String MSGS_KEY_IS_ACTION = "is_action";
    
    /**
     * The words "true" and "false" as text, for comparing string-valued fields with equals;
     * Boolean.parseBoolean reads the first as true and anything other than a case-insensitive
     * "true" as false.
     */
    public static final String KEY_TURE = "true";
    
    public static final String KEY_FALSE = "false";
    
    /**
     * Held as the text "1", so it matches a string field with equals, not a numeric comparison.
     */
    public static final String FORCEOVER = "1";
    
    /***********************************消息列表*********************************************************/
    
    public static final String INTENTS_KEY_MSG_ID = "msgid";
    
    /**
     * INTENTS_KEY_MSG_ID above shares the text "msgid" with MSGS_KEY_MSG_ID as a separate
     * constant.
     */
    public static final String INTENTS_KEY_CATEGORY = "category";
    
    /**
     * Its value "mine_type" equals STR_MINE_TYPE, so the JSON key and this key coincide.
     */
    public static final String INTENTS_KEY_MINE_TYPE = "mine_type";
    
    public static final String INTENTS_KEY_ACTION = "action";
    
    public static final String INTENTS_KEY_URI = "uri";
    
    public static final String INTENTS_KEY_PROPNAME = "propname";
    
    public static final String INTENTS_KEY_PROPVALUES = "propvalues";
    
    /*******************************json解析过程*****************************************************/
    public static final String STR_VERSION = "version";
    
    public static final String STR_MESSAGE = "msg";
    
    public static final String STR_CONTENT = "content";
    
    public static final String STR_INTENT = "intent";
    
    public static final String STR_DATA = "data";
    
    public static final String STR_VERSYNC = "ver_sync";
    
    /**
     * The JSON key is the text "illegal", not a form of the constant's name.
     */
    public static final String STR_DELEMSGID = "illegal";
    
    /**
     * The JSON id key is "id" while MSGS_KEY_MSG_ID is "msgid", so a copy between the two must map
     * one to the other.
     */
    public static final String STR_MSGID = "id";
    
    /**
     * JSON uses "starttime" and "overtime" without underscores, while MSGS_KEY_START_TIME and
     * MSGS_KEY_OVER_TIME are "start_time" and "over_time"; each pair must be mapped by hand.
     */
    public static final String STR_STARTTIME = "starttime";
    
    public static final String STR_OVERTIME = "overtime";
    
    public static final String STR_FORCEOVER = "forceover";
    
    public static final String STR_TITLE = "title";
    
    public static final String STR_CATEGORY = "category";
    
    public static final String STR_MINE_TYPE = "mine_type";
    
    public static final String STR_ACTIONE = "action";
    
    public static final String STR_URI = "uri";
    
    public static final String STR_NAME = "name";
    
    /**
     * Held as the text "0", ready to follow STR_MSG_TIMECODE, e.g. "?timecode=0".
     */
    public static final String STR_DEFAULT_TIMECODE = "0";
    
    /**
     * A comma-joined list such as "3,7" splits back with split(",") into "3" and "7".
     */
    public static final String STR_DELETE_DIVIDER = ",";
    
    /********************************常量*************************************************************/
    public static final String STR_DIVIDER = "#EOESDK#";
    
    public static final String STR_ALLOWMSGTYPE = "15";
    
    /**
     * The constants are named EODSDK_ as they stand, while their values begin "eoesdk_".
     */
    public static final String EODSDK_MSG_CLEAR = "eoesdk_msg_clear";
    
    public static final String EODSDK_MSG_EMPTY = "eoesdk_msg_empty";
    
    public static final String EODSDK_MSG_CHOOSE = "eoesdk_msg_choose";
    
    /***************************************埋点************************************************************/
    
    public static final String STAT_INFOS_KEY_TYPE = "type";
    
    /**
     * STAT_INFOS_KEY_SESSION_ID equals PREFERENCE_SESSION_ID, and STAT_INFOS_KEY_TAG below equals
     * UBANALYSIS_INFOS_KEY_TAG.
     */
    public static final String STAT_INFOS_KEY_SESSION_ID = "session_id";
    
    public static final String STAT_INFOS_KEY_TAG = "tag";
    
    public static final String STAT_INFOS_KEY_TIME = "time";
    
    public static final String STAT_INFOS_KEY_STACK = "stack";
    
    public static final String STAT_INFOS_KEY_CAUSE = "cause";
    
    public static final String STAT_INFOS_KEY_BOARD = "board";
    
    public static final String STAT_INFOS_KEY_VERSION_SDK = "version_sdk";
    
    public static final String STAT_INFOS_KEY_VERSION_RELEASE = "version_release";
    
    public static final String STAT_INFOS_KEY_APP_VERSION_CODE = "app_version_code";
    
    public static final String STAT_INFOS_KEY_LOCALE = "locale";
    
    public static final String STAT_INFOS_KEY_UNIQUELY_CODE = "uniquely_code";// 唯一地：被唯一地指定或设定的。
    
    public static final String STAT_INFOS_KEY_PACKAGENAME = "packagename";
    
    public static final String STAT_INFOS_KEY_ACTIVITYNAME = "activityname";
    
    public static final String STAT_INFOS_KEY_DATE = "date";
    
    public static final String TYPE_EXCEPTION = "exception";
    
    public static final String TYPE_HABIT = "habit";
    
    /**
     * Start and end tags are the texts "0" and "1", compared as strings rather than as numbers.
     */
    public static final String TAG_ACTIVITY_START = "0";
    
    public static final String TAG_ACTIVITY_END = "1";
    
    /**
     * MCC_START to MCC_END and MNC_START to MNC_END form adjacent ranges meeting at index 3; used
     * as half-open substring bounds on "12345", they give "123" and "45".
     */
    public static final int MCC_START = 0;
    
    public static final int MCC_END = 3;
    
    public static final int MNC_START = 3;
    
    public static final int MNC_END = 5;
    
    /**
     * FILE_PATH, ZIP_PATH, EVENT_PATH and EVENT_ZIP_PATH are keys, while the _FOLDER values below
     * are directory names, each text folder paired with a zip folder.
     */
    public static final String FILE_PATH = "filePath";
    
    public static final String ZIP_PATH = "zipPath";
    
    public static final String EVENT_PATH = "eventPath";
    
    public static final String EVENT_ZIP_PATH = "eventZipPath";
    
    public static final String STAT_FOLDER = "sdk_stat_txtfiles";
    
    public static final String STAT_ZIP_FOLDER = "sdk_stat_zipfiles";
    
    public static final String EVENT_FOLDER = "sdk_event_txtfiles";
    
    public static final String EVENT_ZIP_FOLDER = "sdk_event_zipfiles";
    
    /**
     * EnhancedAgent passes L and O as the last argument of recordEvent.
     */
    public static final String A = "A";
    
    public static final String O = "O";
    
    public static final String L = "L";
    
    public static final String EVENT = "event";
    
    public static final String FILE = "file";
    
    public static final String USE = "use";
    
    public static final String EVENT_ZIP_NAME = "events.zip";
    
    public static final String ZIP_NAME = "statInfo.zip";
    
    public static final String HABITFILENAME = "habitinfo.txt";
    
    public static final String EXCEPTIONFILENAME = "exceptioninfo.txt";
    
    /**
     * Each event file name is one of the letters above followed by ".txt", so A + ".txt" equals
     * EVENTAFILENAME; a letter changed in one place must change in both.
     */
    public static final String EVENTAFILENAME = "A.txt";
    
    public static final String EVENTOFILENAME = "O.txt";
    
    public static final String EVENTLFILENAME = "L.txt";
    
    public static final String LAST_SEND_DATE = "lastSendDate";
    
    public static final String LAST_SEND_EVENT_DATA = "lastSendEventData";
    
    /**
     * Computed in int and then widened: 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    public static final long SEND_DATE_CYCLE = 6 * 60 * 60 * 1000;// 发送数据的周期 6小时
    
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final long SEND_EVENT_DATA_CYCLE = 30 * 60 * 1000; // 半小时
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in an int; a period longer than about
     * 24.8 days would overflow unless one factor were written as a long literal.
     */
    public static final long SEND_USE_UN_LING_CYCLE = 24 * 60 * 60 * 1000; // 一天
    
    public static final String HF = "hardwareOrfile";
    
    public static final String UPT = "upt";
    
    public static final String USE_UN_LING = "use_un_ling";
    
    /***********************事件数据库表常量******************************************************************************/
    
    public static final String UBANALYSIS_INFOS_KEY_LABELNAME = "labelname";
    
    public static final String UBANALYSIS_INFOS_KEY_TAG = "tag";
    
    /**
     * The value is the plural "counts".
     */
    public static final String UBANALYSIS_INFOS_KEY_COUNT = "counts";
    
    public static final String UBANALYSIS_INFOS_KEY_OBJECTNAME = "objectname";
    
    public static final String UBANALYSIS_INFOS_KEY_STARTTIME = "starttime";
    
    public static final String UBANALYSIS_INFOS_KEY_ENDTIME = "endtime";
    
    /**
     * Named UNANALYSIS_ as it stands; the other column keys in this group use UBANALYSIS_.
     */
    public static final String UNANALYSIS_INFOS_KEY_CURRENTTIME = "currenttime";
    
    /**********************string常量****************************************************************************/
    /**********************Update*******************************************/
    public static final String EOESDK_UPDATE_NOTIFY = "eoesdk_update_notify";
    
    /**
     * As with the feedback names, the text of each EOESDK_UPDATE_ value, not the constant's name,
     * is what gets matched.
     */
    public static final String EOESDK_UPDATE_DOWNLOAD_FAILED = "eoesdk_update_download_failed";
    
    public static final String EOESDK_UPDATE_DOWNLOAD_AGAIN = "eoesdk_update_download_again";
    
    public static final String EOESDK_UPDATE_DOWNLOAD_WARNING = "eoesdk_update_download_warning";
    
    public static final String EOESDK_UPDATE_VERSIONNAME = "eoesdk_update_versionname";
    
    public static final String EOESDK_UPDATE_FILESIZE = "eoesdk_update_filesize";
    
    public static final String EOESDK_UPDATE_UPDATETIME = "eoesdk_update_updatetime";
    
    public static final String EOESDK_UPDATE_UPDATELEVEL = "eoesdk_update_updatelevel";
    
    public static final String EOESDK_UPDATE_UPDATEFORCE = "eoesdk_update_updateforce";
    
    public static final String EOESDK_UPDATE_UPDATEADVICE = "eoesdk_update_updateadvice";
    
    public static final String EOESDK_UPDATE_UPDATEMESSAGE = "eoesdk_update_updatemessage";
    
    public static final String EOESDK_UPDATE_NETBREAK = "eoesdk_update_netbreak";
    
    public static final String EOESDK_UPDATE_SUCCESSEDCLICK = "eoesdk_update_successedclick";
    
    public static final String EOESDK_UPDATE_FAILEDCLICK = "eoesdk_update_failedclick";
    
    public static final String EOESDK_UPDATE_UNKNOW = "eoesdk_update_unknow";
    
    public static final String EOESDK_UPDATE_ERROR = "eoesdk_update_error";
    
    public static final String EOESDK_UPDATE_CONNECTING = "eoesdk_update_connecting";
    
    public static final String EOESDK_UPDATE_LOADING = "eoesdk_update_loading";
    
    public static final String EOESDK_UPDATE_ATTENTION = "eoesdk_update_attention";
    
    public static final String EOESDK_UPDATE_ALREADY_NEW = "eoesdk_update_already_new";
    
    public static final String EOESDK_UPDATE_PROGRESS_BAR = "eoesdk_update_progress_bar";
    
    public static final String EOESDK_UPDATE_PROGRESS_TEXT = "eoesdk_update_progress_text";
    
    public static final String EOESDK_UPDATE_TITLE = "eoesdk_update_title";
    
    /**
     * The value has mixed case, "appIcon"; Android resource names are case-sensitive, so a
     * matching entry must use the same case.
     */
    public static final String EOESDK_UPDATE_APPICON = "eoesdk_update_appIcon";
    
    public static final String EOESDK_UPDATE_TEXT = "eoesdk_update_text";
    
    public static final String EOESDK_UPDATE_TIMES = "eoesdk_update_times";
    
    public static final String EOESDK_UPDATE_ICON = "eoesdk_update_icon";
    
    /**
     * The stored text ends in "download_complete", and that is the name a lookup uses.
     */
    public static final String EOESDK_UPDATE_STAT_SYS_INSTALL_COMPLETE =
            "eoesdk_update_stat_sys_download_complete";
    
    public static final String EOESDK_UPDATE_STATUS_BAR_LATEST_EVENT =
            "eoesdk_update_status_bar_latest_event_content";
    
    public static final String EOESDK_UPDATE_STATUS_BAR_ONGOING_EVENT =
            "eoesdk_update_status_bar_ongoing_event_progress_bar";
    
    /***********************************支付**************************************************/
    public static final String IF_PAY_SUBJECT = "subject";
    
    public static final String IF_PAY_BODY = "body";
    
    public static final String IF_PAY_TOTAL_FEE = "total_fee";
    
    public static final String IF_PAY_PARTNER = "partner";
    
    public static final String IF_PAY_SELLER = "seller";
    
    public static final String ALIPAY_PARTNER = "ALIPAY_PARTNER_ID_PLACEHOLDER";
    
    public static final String ALIPAY_SELLER = "ALIPAY_PARTNER_ID_PLACEHOLDER";
    
    public static final String ALIPAY_PACKAGENAME = "com.alipay.android.app";
    
    /** 服务器数据解析 */
    public static final String LABEL_PAYMENT = "payment";
    
    /**
     * Attribute names that go with LABEL_PAYMENT, kept in the snake_case the server text uses.
     */
    public static final String ATTR_OUT_TRADE_NO = "out_trade_no";
    
    public static final String ATTR_NOTIFY_URL = "notify_url";
    
    /************************* 支付界面Dialog*******************************************************************/
    public static final String EODSDK_PAY_COMPONENT_NOT_INSTALLED =
            "eoesdk_pay_component_not_installed";
    
    /**
     * This constant is named EOESDK_ while the one above is EODSDK_; both values begin "eoesdk_".
     */
    public static final String EOESDK_PAY_COMPONENT_INSTALLED = "eoesdk_pay_component_installed";
    
    public static final String EOESDK_PAY_SUCCESS = "eoesdk_pay_success";
    
    public static final String EOESDK_PAY_FAIL = "eoesdk_pay_fail";
    
    public static final String EOESDK_PAY_FAIL_SYSTEM = "eoesdk_pay_fail_system";
    
    public static final String EOESDK_PAY_FAIL_ACCOUNT_LOCK = "eoesdk_pay_fail_account_lock";
    
    public static final String EOESDK_PAY_FAIL_ORDER = "eoesdk_pay_fail_order";
    
    public static final String EOESDK_PAY_FAIL_SYSTEM_UPDATE = "eoesdk_pay_fail_system_update";
    
    public static final String EOESDK_PAY_PAY = "eoesdk_pay_pay";
    
    public static final String EOESDK_PAY_PAYING = "eoesdk_pay_paying";
    
    public static final String EOESDK_PAY_BACK = "eoesdk_pay_back";
    
    public static final String EOESDK_PAY_INSTALL = "eoesdk_pay_install";
    
    public static final String EOESDK_PAY_DOWN = "eoesdk_pay_down";
    
    public static final String EOESDK_PAY_DOWN_TITLE = "eoesdk_pay_down_title";
    
    public static final String EOESDK_PAY_CONNECTING = "eoesdk_pay_connecting";
    
    public static final String EOESDK_PAY_LOADING = "eoesdk_pay_loading";
    
    /**
     * The values are Android resource type names, the form Resources.getIdentifier takes as its
     * type argument.
     */
    public static final String RES_LAYOUT = "layout";
    
    public static final String RES_DRAWABLE = "drawable";
    
    public static final String RES_ID = "id";
    
    public static final String RES_STRING = "string";
}
