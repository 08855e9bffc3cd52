/*
 * Holds process-wide key strings, membership-type codes and server endpoint URLs, and can repoint
 * those URLs to other hosts at run time. Each endpoint is a public static String built at class
 * load by joining a scheme, a host derived from domainName and a path, so it is a snapshot of its
 * host at that moment. To switch hosts, requestUrl runs changeSwitchDomain, then
 * changeSecondaryDomain, then reassigns its endpoints one by one, while request25Url does a
 * narrower switch for two hosts. The test-switch methods overwrite chosen URLs with fixed test
 * URLs, and a later requestUrl or request25Url overwrites many of them again.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.mibelor.maid.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and there is no instance state, so the fields act as one table shared by
 * the whole process, and the methods change that table in place instead of returning values.
 */
public class CommonData {
    /**
     * These final strings, through MM_ORDER, are compile-time constants, so the compiler copies
     * their values into any class that reads them; changing one means recompiling those readers
     * too.
     */
    public static final String DUE_321_TIME = "DUE_321_TIME";
    public static final String USER_PWD = "USER_P002";
    public static final String USER_VIP = "USER_V001";
    //超级VIP
    public static final String USER_SUPER_VIP = "USER_V002";
    public static final String SWITCH_ACCOUNT = "SWITCH_ACCOUNT";
    public static final String USER_INFO = "USERINFO";
    public static final String domainName = "multiapp.example";
    public static final String USER_TEMP_INFO = "USER_TEMP_INFO";
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    /**
     * The values of MSG_CODE, MSG_TIME and LOCK_PASS end in an underscore, unlike the keys around
     * them.
     */
    public static final String MSG_CODE = "MSG_CODE_";
    public static final String MSG_TIME = "MSG_TIME_";
    public static final String LOCK_PASS = "lockPass_";
    public static final String MSG_INDENTIFY_CODE = "MSG_INDENTIFY_CODE";
    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";
    public static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";
    /**
     * vip当前到期时间
     */
    public static final String VIP_CURRENT_TIME = "vip_current_time";
    /**
     * vip过期前的到期时间
     */
    public static final String VIP_CLOSE_TIME = "vip_close_time";
    /**
     * 标识用户已抵消到期时间
     */
    public static final String HASEXPIRATION = "HASEXPIRATION";
    public static final String MM_ORDER = "MM_ORDER";
    /**
     * 调试信息是否打开
     */
    public static boolean DEBUG_AD_LOG = false;
    public static boolean DEBUG_PAY_URL = false;
    /**
     * Holds 1, the same number as VIP_TYPE_LIFE, so a bare int can only be read as one or the
     * other by the field a caller compares it with.
     */
    public static final int SUPER_VIP_TYPE = 1;
    /**
     * 一般用户
     */
    public static final int VIP_TYPE_NO = 0;
    /**
     * The VIP_TYPE_ values run 0 through 4 with no gaps, from VIP_TYPE_NO at 0 to VIP_TYPE_OVERDUE
     * at 4; any other int matches none of them.
     */
    public static final int VIP_TYPE_LIFE = 1;
    public static final int VIP_TYPE_YEAR = 2;
    public static final int VIP_TYPE_MONTH = 3;
    /**
     * 已过期
     */
    public static final int VIP_TYPE_OVERDUE = 4;
    /**
     * TAG labels every Log.d call in this class, so filtering the log on it shows class
     * initialization and each domain or URL switch.
     */
    private static final String TAG = "CommonData";

    static {
        // Java runs static initializers in textual order, so this log fires after the fields above
        // are set but before installAppList and any URL field below is assigned.
        Log.d(TAG, "static initializer: ");
    }

    public static final int RSN = 1;
    /**
     * This is one shared list for the whole process and starts empty. Nothing clears it;
     * GameUtilBuild.initPkgList and SearchGameListUtil replace it.
     */
    public static List<String> installAppList = new ArrayList<String>();// 本地已安装产商列表
    /**
     * AESKey and the USER_ strings below are public and not final, so unlike the constants above
     * they are read at run time and any code may replace them; nothing in this class does.
     */
    public static String AESKey = "PLACEHOLDER_KEY_";
    public static String USER_STATUS = "USER_S003";
    public static String USER_NICKNAME = "USER_NICKNAME";
    public static String USER_SEX = "USER_SEX";
    public static String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static String USER_PROVINCE = "USER_PROVINCE";// 省
    public static String USER_CITY = "USER_CITY";
    public static String USER_JOB = "USER_JOB";
    public static String USER_PHONENUMBER = "USER_PH004";
    public static String USER_EMAIL = "USER_EMAIL";
    /**
     * The host strings are non-final so the switch methods can repoint them; each is a bare host
     * with a trailing slash and no scheme, e.g. folderServerHost starts as
     * "folder.multiapp.example/". Reassigning a host does not change any URL already built from
     * it.
     */
    public static String folderServerHost = "folder." + domainName + "/";
    public static String mtoServerHost = "mto." + domainName + "/";
    public static String USERICON_DUALAID_CN_HOST = "bus." + domainName + "/";
    public static String RD_MULTIOPEN_CN_HOST = "3rd." + domainName + "/";
    public static String AD_MULTIOPEN_CN_HOST = "ad." + domainName + "/";
    public static String PAY_CN_HOST = "pay." + domainName + "/";
    //h5用于放帮助手册
    public static String cdnServerHost = "cdn." + domainName + "/";
    /**
     * The cdn, h5, www and log hosts are never reassigned by any method here, so endpoints built
     * on them keep their class-load domains whichever switch runs.
     */
    public static String h5ServerHost = "h5." + domainName + "/";
    public static String wwwServerHost = "www." + domainName + "/";
    public static String logServerHost = "log." + domainName + "/";
    public static String staticServerHost = "statis." + domainName;

    /**
     * Both schemes end in "//" and the hosts carry no scheme, so scheme plus host forms a full
     * origin; both fields are non-final, and changeSecondaryDomain reads HTTPS each time it runs.
     */
    public static String HTTPS = "https://";
    public static String HTTP = "http://";

    /**
     * Built once from wwwServerHost and never rebuilt, so every URL on it, such as the privacy
     * links suffixed _16 to _31, stays on the www host.
     */
    public static String multiOpenServerHostUrlSsl = HTTPS + wwwServerHost;


    public static String folderHostUrlSsl = HTTPS + folderServerHost;
    public static String mtoHostUrlSsl = HTTPS + mtoServerHost;
    public static String cdnServerHostUrlSsl = HTTPS + cdnServerHost;
    public static String h5ServerHostUrlSsl = HTTPS + h5ServerHost;
    public static String userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
    public static String rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
    public static String adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;


    public static String PRIVACY_URL = h5ServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=10022-pro";
    /**
     * The fields suffixed _16 through _31 hold identical strings but are separate fields, so
     * reassigning one later leaves the others unchanged.
     */
    public static String PRIVACY_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/";
    public static String PRIVACY_SUMMARY_URL = h5ServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String PRIVACY_SUMMARY_MAJIA_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=summary";
    public static String APP_SERVICE_PROTOCOL_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement-pro";
    public static String APP_SERVICE_PROTOCOL_16_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_17_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_18_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_20_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_25_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";
    public static String APP_SERVICE_PROTOCOL_31_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=agreement";


    /**
     * WX_PAY_URL is rebuilt in requestUrl on the mto origin, whereas the MAJIA_ pay URLs are
     * joined directly from HTTPS and PAY_CN_HOST, which no method here changes, so they always
     * name the pay host.
     */
    public static String WX_PAY_URL = mtoHostUrlSsl + "wepay1/unifiedorder.php";
    public static String MAJIA_16_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_17_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_18_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    public static String MAJIA_20_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
    /**
     * YIN_LIAN_PAY_URL, ALI_PAY_YIN_LIAN_URL and YIN_LIAN_PAY_20_URL are not reassigned by
     * requestUrl, so after that switch they still name the hosts from class load;
     * YIN_LIAN_PAY_MAJIA_URL is rebuilt only by request25Url.
     */
    public static String YIN_LIAN_PAY_URL = userIconServerHostUrlSsl + "unionpay/unipaycreate.php";

    public static String YIN_LIAN_PAY_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unipaycreate.php";
    public static String ALI_PAY_YIN_LIAN_URL = userIconServerHostUrlSsl + "unionpay/unialicreate.php";
    public static String YIN_LIAN_PAY_20_URL = mtoHostUrlSsl + "/unionpayvest/unipaycreate.php";
    public static String registerUrl = folderHostUrlSsl + "register.php";
    public static String loginUrl = folderHostUrlSsl + "login.php";
    public static String userInfoUrl = folderHostUrlSsl + "userinfo.php";
    public static String switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
    /**
     * Built on userIconServerHostUrlSsl, whose host starts as "bus.", so this endpoint is already
     * on the bus host before any switch runs.
     */
    public static String urluserInfoDown = userIconServerHostUrlSsl + "userduplicate.php";//获取用户头像;

    //多开登陆相关url
    public static String diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";
    public static String INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
    public static String GETBACKPWD_URL = folderHostUrlSsl + "modifypwd.php";
    public static String BOUND_PHONE_URL = folderHostUrlSsl + "bindmobile.php";
    public static String EMAIL_IDENTIFY_URL = folderHostUrlSsl + "emailCode.php";
    public static String BIND_EMAIL_PHONE_URL = folderHostUrlSsl + "bindEmailPhone.php";
    public static String MY_TICKET_URL = folderHostUrlSsl + "commodity_activity_ticket.php";
    public static String ACTIVITY_ICON_URL = folderHostUrlSsl + "icon_activitynew.php";// 获取banner
    public static String CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";// 检查版本更新
    public static String ALIPAY_CONTINUE = mtoHostUrlSsl + "thirdpay/alipay/alimonth.php";
    public static String GDT_SPLASH_SETTING = mtoHostUrlSsl + "background_img.php";
    public static String SHARE_ADD_VIP_URL = folderHostUrlSsl + "share_add_vip.php";
    //观看激励广告
    public static String AD_AWARD_URL = folderHostUrlSsl + "readAdsGetVip.php";
    public static String LIB_SEAL_URL = mtoHostUrlSsl + "lib_seal.php";//查询包启动时是否出现 适配方案/脚本方案查询接口；
    public static String LAZY_SIGN_URL = mtoHostUrlSsl + "lazysign/signed.php";//lazy库签到相关;
    public static String LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
    public static String LAZY_SIGN_MALL_URL = mtoHostUrlSsl + "lazysign/lazyApp.php";
    public static String LAZY_SIGN_TOKEN_URL = mtoHostUrlSsl + "lazysign/lazy.php";//lazy令牌接口;
    /**
     * LAZY_SIGN_SIGN_URL, GDT_GAME_CENTER_URL, BAIDU_SEARCH_URL, PROCESS_LIMIT_CONFIG_URL and
     * PANGOLIN_PREDICT_URL are absolute strings that do not use domainName, so no domain switch
     * here changes them.
     */
    public static String LAZY_SIGN_SIGN_URL = HTTPS + "signin.example/?signDirect=1";

    public static String PUSH_ID_REPORT_URL = folderHostUrlSsl + "manufacturerPushId.php";
    public static String VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
    public static String SEARCH_URL = mtoHostUrlSsl + "search.php";
    public static String ALI_APP_CONFIG_URL = folderHostUrlSsl + "aliDist.php";
    //升级到vip界面的url
    public static String STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";// 会员购买
    public static String RANDOM_COUPON_URL = mtoHostUrlSsl + "coupon.php";
    //广点通专用游戏推广
    public static String GDT_GAME_CENTER_URL = "http://infotrack.gdt.qq.com/game_center";
    public static String ONE_YUAN_GET_VIP_URL = folderHostUrlSsl + "one_get_vip.php";
    public static String SHARE_REGISTER_URL = mtoHostUrlSsl + "v2/alipayshare.php";//  分享获取会员  和   余额查询;
    public static String SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
    public static String SHARE_URL = mtoHostUrlSsl + "invit/share.php";//  分享;

    public static String GET_IMAGE_UPLOAD_INFO_URL = folderHostUrlSsl + "qitoken.php";
    public static String CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";//客服咨询url
    //上传文件，目前只用到日志库上传;
    public static String FILE_UPLOAD = folderHostUrlSsl + "libcatch.php";
    /**
     * Ends with an empty word= parameter, so the link is only complete once a search term is
     * appended to it.
     */
    public static String BAIDU_SEARCH_URL = HTTPS + "m.baidu.com/from=1020847b/s?word=";
    public static String NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";//新用户帮助;
    public static String APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";//app投诉反馈
    public static String SDK_DESCRIPTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=SDK";
    public static String MJB_SDK_DESCRIPTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=SDK";
    public static String DEVICE_PERMISSION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=permission";
    public static String MJB_DEVICE_PERMISSION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=permission";
    public static String IN_COLLECTION_URL = h5ServerHostUrlSsl + "privacy/collection/?path=in-collection";
    public static String MJB_IN_COLLECTION_URL = multiOpenServerHostUrlSsl + "privacy/collection/?path=in-collection";
    /**
     * Among the fields changeSwitchTestUrl replaces; requestUrl rebuilds it, so its value depends
     * on which of the two ran last.
     */
    public static String GLOBAL_CONFIG_URL = folderHostUrlSsl + "multiOpenMain.php";
    public static String GLOBAL_CONFIG_ABI_64_URL = userIconServerHostUrlSsl + "bitDownload.php";
    public static String URL_VM_JAR_CONFIG = userIconServerHostUrlSsl + "chksdkupnew.php";

    public static String URL_PKG_BIT_CHECK = userIconServerHostUrlSsl + "bitCheck.php";

    //辅助apk下载地址获取
    public static String ASSISTENT_PKG_URL = mtoHostUrlSsl + "chkVersionSup.php";
    //主apk下载地址获取
    public static String MAIN_PKG_URL = mtoHostUrlSsl + "chkVersionBack.php";
    //注销账号
    public static String CANCELLATION_RUL = folderHostUrlSsl + "logout.php";
    public static String MULTI_APP_URL = mtoHostUrlSsl + "boundPkg.php";
    public static String PAY_MULTI_APP_URL = mtoHostUrlSsl + "engine/boundPrice.php";
    public static String MAJIA_SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "hot.php";
    public static String SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl + "substance_channel.php";
    public static String QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrlSsl + "questionSurvey";
    /********************************** 广告相关 ****************************/
    public static String NO_AD_UPGRADE_URL = mtoHostUrlSsl + "adbag.php";
    public static String SLIDESHOW_CONFIG_URL = folderHostUrlSsl + "userBanner.php";
    public static String VM_FLAG_PULL_URL = userIconServerHostUrlSsl + "chkAtr.php";
    public static String BAI_TIAO_INSTALLMENT_URL = mtoHostUrlSsl + "jd/querybt.php";
    public static String SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";//启动页广告
    public static String VIP_RIGHTS_DIALOG_URL = folderHostUrlSsl + "discountVipAlert.php";
    public static String FREE_TRIAL_URL = mtoHostUrlSsl + "userTrial.php";
    public static String NAD_CONTROLLER_NEW_URL = mtoHostUrlSsl + "nadcontrollernew.php";
    public static String GET_RECOMMEND_APPS = folderHostUrlSsl + "getRecomApps.php";
    //金币部分
    public static String COINS_RULE_URL = mtoHostUrlSsl + "coins/rule.php";
    public static String COINS_SIGN_CONFIG_URL = mtoHostUrlSsl + "coins/signConfig.php";
    public static String COINS_ADD_COINS_URL = mtoHostUrlSsl + "coins/addCoins.php";
    public static String COINS_BALANCE_URL = mtoHostUrlSsl + "coins/balance.php";
    public static String COINS_LOG_URL = mtoHostUrlSsl + "coins/log.php";
    public static String COINS_CONSUME_COINS_URL = mtoHostUrlSsl + "coins/consumeCoins.php";
    public static String COINS_TASK_CONFIG_URL = mtoHostUrlSsl + "coins/taskConfig.php";
    public static String COINS_EXCHANGE_CONFIG_URL = mtoHostUrlSsl + "coins/exchangeConfig.php";
    //金币部分结束
    /******************************配置信息相关********************************/
    public static String HIGH_PRAISE_CONFIG_URL = folderHostUrlSsl + "praise_to_members.php";
    public static String PUSH_MESS_URL = mtoHostUrlSsl + "pushmess.php";
    /*******************************录播部分********************************/
    public static String ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php";
    public static String UPGRADE_SVIP_URL = mtoHostUrlSsl + "svip/svipmoney.php";
    public static String UPGRADE_SVIP_RULE_URL = mtoHostUrlSsl + "rule.php";
    //新用户注册表 等基本信息--日志库---
    public static String BASE_STATIC_URL = HTTP + staticServerHost + "/newuserdata.php";
    //拉取广告控制状态接口--日志库---
    public static String ADV_CTRLINFO_URL = HTTP + staticServerHost + "/multiadctrol.php";
    //定期拉取ip控制信息--日志库---
    public static String CTRLINFO_URL = HTTP + staticServerHost + "/getctrl.php";
    //银联支付状态查询接口
    public static String UNION_PAY_STATUS_URL = mtoHostUrlSsl + "unionpay/unistatus.php";
    //银联支付 马甲会员状态查询接口
    public static String UNION_PAY_STATUS_MAJIA_URL = mtoHostUrlSsl + "unionpayvest/unistatus.php";
    public static String NON_STANDARD_AD_URL = userIconServerHostUrlSsl + "adIconList.php";

    //启动主程序
    public static String START_APP_CONFIG_URL = mtoHostUrlSsl + "spcapp.php";
    public static String BACK_UP_APP_CONFIG_URL = folderHostUrlSsl + "back_up_pkg_list.php";
    public static String CONFIG_VIP_TRIAL_URL = folderHostUrlSsl + "popUpTrial.php";
    //保存插件安装的时候api调用信息
    public static String DA_GEN_USER_URL = folderHostUrlSsl + "dagenuser.php";

    // -------------------------服务器接口url---------------------------------
    /*支付宝相关link*/
    public static String URL_CFG = mtoHostUrlSsl + "v5/aliaid.php";
    public static String URL_FOR_SIGN = mtoHostUrlSsl + "v5/alipay_rsasign.php";
    public static String URL_FOR_SERVER = mtoHostUrlSsl + "v5/orderinfo.php";
    public static String URL_FOR_CYCLE_PAY = userIconServerHostUrlSsl + "/alimon/trade.php";
    public static String URL_FOR_MARKETING_PAY = mtoHostUrlSsl + "v5/marketing.php";

    /**
     * URl_GET_IP and the report URLs after it are built on the ad and rd origins, which
     * changeSwitchDomain moves to the op host; SEARCH_ACTIVITY_URL is the only one of them that
     * requestUrl does not rebuild.
     */
    public static String URl_GET_IP = adServerHostUrlSsl + "get_ip.php";
    public static String ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";// 包次数上报
    public static String ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";// 包活跃上报
    public static String PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";// 包付费上报
    public static String REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";// 包注册上报
    public static String SEARCH_ACTIVITY_URL = rdServerHostUrlSsl + "tou/search/act.php";//包查询激活上报
    /* 日志Url */

    //获取查询anr上传地址
    public static String ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";
    //技术部中心服务器，获取日志收集服务器
    public static String SERVER_URL = HTTP + logServerHost + "log.php";
    //日志库日志提交地址
    public static String CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
    //调试日志
    public static String DEBUG_LOG_URL = HTTP + logServerHost + "debug.php";
    //日志库vip日志提交地址
    public static String CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";
    //多开日志库日志提交地址
    public static String VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
    //多开日志库vip日志提交地址
    public static String VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";

    //启动检查更新
    public static String CHECKVERSIONURL = mtoHostUrlSsl + "chkversion.php";
    public static String CHECKVERSIONURL_MULTI_PAY = mtoHostUrlSsl + "engine/chkver.php";

    /*京东*/
    public static String JD_URL_CFG = mtoHostUrlSsl + "jd/uniorder.php";
    /**
     * 拉取、上传订单信息
     */
    public static String STATISTICS_URL = folderHostUrlSsl + "statistics.php";
    public static String MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
    public static String CHECK_PAY_URL = mtoHostUrlSsl + "alipayregrequest.php";
    public static String USERFEEDBACK_URL = folderHostUrlSsl + "/userfeedback.php";
    //--------------------无广告屏蔽库相关--------------------------------------
    public static String NEW_OFFLINEAD_URL = folderHostUrlSsl + "/newofflinead.php";
    public static String DYNAMICK_SDK_URL = mtoHostUrlSsl + "dynamicsdk.php";
    public static String DYNAMICK_SDK_RES_URL = mtoHostUrlSsl + "dynamicphoneres.php";
    public static String OPENSTATE_URL = mtoHostUrlSsl + "openstate.php";
    public static String RECOMMBWLIST_URL = mtoHostUrlSsl + "recommbwlist.php";
    public static String SHAREADDR_URL = mtoHostUrlSsl + "shareaddr.php";
    public static String SDKSWITCHINFO_URL = mtoHostUrlSsl + "sdkswitchinfo.php";
    public static String BLACKLIST_URL = mtoHostUrlSsl + "blackList.php";
    public static String IPCFG_URL = mtoHostUrlSsl + "ipcfg.php";
    public static String ICON_PULL_TIME_URL = mtoHostUrlSsl + "icon_pull_time.php";
    public static String APPPREBLACK_URL = mtoHostUrlSsl + "apppreblack.php";
    //检查当前用户是否需要封印相关应用接口
    public static String PREVENT_SEAL_URL = folderHostUrlSsl + "prevent_seal.php";
    public static String BOUNDTIME_URL = mtoHostUrlSsl + "boundTime.php";
    public static String ICON_APISERVER_URL = adServerHostUrlSsl + "icon_apiserver.php";
    public static String DYZIP_URL = mtoHostUrlSsl + "dyzip.php";

    //签到分现
    public static String FLS_CONFIG_URL = mtoHostUrlSsl + "lazysign/profit.php";
    //活动优惠触发
    public static String DISCOUNT_TRIGGER_URL = mtoHostUrlSsl + "activity/trigger.php";

    public static String PROCESS_LIMIT_CONFIG_URL = "https://cdn-static.example/static_api/1/pkgBroadcastNum.json";
    public static String URL_API_REQ_CHECK = userIconServerHostUrlSsl + "apiReqCheck.php";
    //vip协议隐私相关协议
    public static String URL_MEMBERSHIP = h5ServerHostUrlSsl + "privacy/collection/?path=membership";
    public static String URL_MEMBERSHIP_MAJIA = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership";
    public static String URL_MEMBERSHIP_MAJIA_15 = multiOpenServerHostUrlSsl + "privacy/collection/?path=membership-15";
    public static String URL_AUTO_RENEWAL = h5ServerHostUrlSsl + "privacy/collection/?path=autorenewal";

    //obb列表上传与拉取
    public static String POST_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/sync.php";
    public static String GET_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/list.php";
    //开屏用户状态
    public static String URL_25_USER_STATUS = userIconServerHostUrlSsl + "user/userstatus.php";
    //vip价格
    public static String PAY_DISCOUNT_URL = userIconServerHostUrlSsl + "activity/payDiscount.php";
    //获取VIP状态优化
    public static String URL_SVIP_OPTIMIZE = userIconServerHostUrlSsl + "svip/pathoptimize.php";
    //获取OAID凭证
    public static String OAID_CERT_URL = userIconServerHostUrlSsl + "getOAIDCert.php";

    public static String BANNER_NEW_USER_URL = multiOpenServerHostUrlSsl + "tutorial";

    //穿山甲行为数据上报
    public static String PANGOLIN_PREDICT_URL = "https://mix.pangolin-sdk-toutiao.com/api/hybrid/v1/event";

    /*智能锁定区域接口*/
    public static String INTELLIGENT_ZONAL_URL = userIconServerHostUrlSsl + "activity/intelligentZonal.php";

    /**
     * Moves the folder, mto and user-icon hosts to "bus." and the rd and ad hosts to "op.", but
     * changes only the bare host strings; every derived origin and URL keeps its old text until
     * changeSecondaryDomain and the reassignments in requestUrl run. It assigns fixed strings, so
     * calling it again changes nothing.
     */
    public static void changeSwitchDomain() {
        Log.d(TAG, "changeSwitchDomain: ");
        folderServerHost = "bus." + domainName + "/";
        mtoServerHost = "bus." + domainName + "/";
        USERICON_DUALAID_CN_HOST = "bus." + domainName + "/";
        RD_MULTIOPEN_CN_HOST = "op." + domainName + "/";
        AD_MULTIOPEN_CN_HOST = "op." + domainName + "/";
    }

    /**
     * 切换测试服务器地址
     */
    public static void ChangeDebugPayUrl() {
        // Sets the debug flag and points five login and pricing endpoints at the test server over
        // plain http. requestUrl and request25Url both reassign all five of these URLs, so this
        // must run after them for the test values to stay; DEBUG_PAY_URL stays true either way.
        DEBUG_PAY_URL = true;
        loginUrl =
                "http://testserver.example/rgs/multiapi/login.php";
        registerUrl = "http://testserver.example/rgs/multiapi/register.php";
        diffloginUidUrl =
                "http://testserver.example/rgs/multiapi/difflogin_uid.php";
        switchDeviceUrl = "http://testserver.example/rgs/multiapi/difflogin.php";
        // The two literals are joined by the compiler into one constant ending in
        // "commodity_price.php", so the split has no effect at run time.
        VIP_TEST_PRICE_URL = "http://testserver.example/rgs/multiapi/commodity_price" +
                ".php";
    }

    /**
     * 内网切换测试地址
     */
    public static void changeSwitchTestUrl() {
        //总开关配置信息
        GLOBAL_CONFIG_URL = "http://testserver.example/rgs/multiapi/multiOpenMain.php";

        // changeSwitchTestUrl swaps nine endpoints for fixed test URLs and sets no flag.
        // requestUrl rebuilds eight of them, all except OAID_CERT_URL, so calling requestUrl
        // afterwards undoes the switch for the eight and leaves only OAID_CERT_URL on its test
        // value.
        ZM_AD_URL = "http://10.0.0.95:8029/multi3rd/terrace_api.php";//录播广告拉取

        SPLASH_AD_URL = "http://10.0.0.95:8028/nadList.php";//启动页广告

        URL_VM_JAR_CONFIG = "http://10.0.0.95:8029/multiapi/chksdkupnew.php";//静态sdk拉取

        NON_STANDARD_AD_URL = "http://10.0.0.95:8029/multiapi/adIconList.php";//上新icon拉取

        VM_FLAG_PULL_URL = "http://10.0.1.220:8080/chkAtr.php";  // vm_appboot_flag拉取

        //客服接口
        CUSTOMER_CONSULT = "http://testserver.example/rgs/multiapi/customer.php";

        //签到分现接口地址
        FLS_CONFIG_URL = "http://10.0.0.95:8027/lazysign/profit.php";

        //oaid cert地址
        OAID_CERT_URL = "http://10.0.0.95:8028/getOAIDCert.php";
    }


    /**
     * 内网切换测试地址
     */
    public static void changeSwitchTestUrlMjb() {
        // changeSwitchTestUrlMjb repoints three endpoints at the test server. Only URL_CFG is
        // rebuilt by requestUrl, so a later requestUrl undoes that one, while ALI_PAY_YIN_LIAN_URL
        // and INTELLIGENT_ZONAL_URL keep their test values because nothing in this class resets
        // them.
        ALI_PAY_YIN_LIAN_URL = "http://testserver.example/wkp/multiapi/unionpay/unialicreate.php";
        URL_CFG = "http://testserver.example/wkp/multisrv/v5/aliaid.php";

        INTELLIGENT_ZONAL_URL = "http://testserver.example/wkp/multiapi/activity/intelligentZonal.php";
    }

    public static void changeSwitchTestUrlMain() {
    }

    /**
     * The order is fixed: changeSwitchDomain sets the bare hosts, changeSecondaryDomain rebuilds
     * the five origins from them, and only then is each endpoint rebuilt. Swapping the first two
     * would rebuild the origins from the old hosts. Every value here comes from constants, so
     * running it twice gives the same strings, and fields it does not assign, such as
     * OAID_CERT_URL or YIN_LIAN_PAY_URL, keep what they held.
     */
    public static void requestUrl() {
        // The start and end log lines bracket the rebuild, each showing the result of
        // AnalyticsConfig.getInfo().
        Log.d(TAG, "requestUrl: start " + AnalyticsConfig.getInfo());
        changeSwitchDomain();
        changeSecondaryDomain();

        registerUrl = folderHostUrlSsl + "register.php";
        loginUrl = folderHostUrlSsl + "login.php";
        userInfoUrl = folderHostUrlSsl + "userinfo.php";
        switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
        diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";
        urluserInfoDown = userIconServerHostUrlSsl + "userduplicate.php";//获取用户头像;
        INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
        GETBACKPWD_URL = folderHostUrlSsl + "modifypwd.php";
        BOUND_PHONE_URL = folderHostUrlSsl + "bindmobile.php";
        EMAIL_IDENTIFY_URL = folderHostUrlSsl + "emailCode.php";
        BIND_EMAIL_PHONE_URL = folderHostUrlSsl + "bindEmailPhone.php";
        MY_TICKET_URL = folderHostUrlSsl + "commodity_activity_ticket.php";
        ACTIVITY_ICON_URL = folderHostUrlSsl + "icon_activitynew.php";// 获取banner
        // cdnServerHostUrlSsl is never rebuilt, so this line and the other cdn-based lines in this
        // method write back the string computed at class load.
        CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";// 检查版本更新
        ALIPAY_CONTINUE = mtoHostUrlSsl
                + "thirdpay/alipay/alimonth.php";
        GDT_SPLASH_SETTING = mtoHostUrlSsl
                + "background_img.php";
        SHARE_ADD_VIP_URL = folderHostUrlSsl + "share_add_vip.php";
        //观看激励广告
        AD_AWARD_URL = folderHostUrlSsl + "readAdsGetVip.php";

        //查询包启动时是否出现 适配方案/脚本方案查询接口；
        LIB_SEAL_URL = mtoHostUrlSsl
                + "lib_seal.php";
        //lazy库签到相关;
        LAZY_SIGN_URL = mtoHostUrlSsl
                + "lazysign/signed.php";
        LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
        LAZY_SIGN_MALL_URL = mtoHostUrlSsl
                + "lazysign/lazyApp.php";
        //lazy令牌接口;
        LAZY_SIGN_TOKEN_URL = mtoHostUrlSsl
                + "lazysign/lazy.php";

        PUSH_ID_REPORT_URL = folderHostUrlSsl + "manufacturerPushId.php";
        VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
        SEARCH_URL = mtoHostUrlSsl
                + "search.php";

        // The h5 origin is likewise never rebuilt, so these writes only restore the class-load
        // value if something replaced the field in between.
        APP_SERVICE_PROTOCOL_URL = h5ServerHostUrlSsl + "privacy/collection/?path=agreement";
        APP_SERVICE_PROTOCOL_PRO_URL= h5ServerHostUrlSsl + "privacy/collection/?path=agreement-pro";

        ALI_APP_CONFIG_URL = folderHostUrlSsl + "aliDist.php";
        //升级到vip界面的url
        STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";// 会员购买
        RANDOM_COUPON_URL = mtoHostUrlSsl
                + "coupon.php";
        ONE_YUAN_GET_VIP_URL = folderHostUrlSsl + "one_get_vip.php";
        //  分享获取会员  和   余额查询;
        SHARE_REGISTER_URL = mtoHostUrlSsl
                + "v2/alipayshare.php";
        // 分享
        SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
        //  分享;
        SHARE_URL = mtoHostUrlSsl
                + "invit/share.php";
        GET_IMAGE_UPLOAD_INFO_URL = folderHostUrlSsl + "qitoken.php";
        //客服咨询url
        CUSTOMER_CONSULT = mtoHostUrlSsl
                + "customer.php";
        //上传文件，目前只用到日志库上传;
        FILE_UPLOAD = folderHostUrlSsl + "libcatch.php";
        //新用户帮助;
        NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
        PRIVACY_URL = h5ServerHostUrlSsl + "privacy/collection/";
        PRIVACY_PRO_URL = h5ServerHostUrlSsl + "privacy/collection/?path=10022-pro";
        //app投诉反馈
        APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";

        //总开关配置信息
        GLOBAL_CONFIG_URL = folderHostUrlSsl + "multiOpenMain.php";
        //注销账号
        CANCELLATION_RUL = folderHostUrlSsl + "logout.php";

        MULTI_APP_URL = mtoHostUrlSsl
                + "boundPkg.php";

        PAY_MULTI_APP_URL = mtoHostUrlSsl
                + "engine/boundPrice.php";

        VIP_RIGHTS_DIALOG_URL = folderHostUrlSsl + "discountVipAlert.php";

        FREE_TRIAL_URL = mtoHostUrlSsl
                + "userTrial.php";
        //新开关广告信息接口
        NAD_CONTROLLER_NEW_URL = mtoHostUrlSsl
                + "nadcontrollernew.php";
        //获取推荐应用列表
        GET_RECOMMEND_APPS = folderHostUrlSsl + "getRecomApps.php";

        //马甲包录播
        MAJIA_SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl
                + "hot.php";
        //录播
        SUBSTANCE_CHANNEL_URL = mtoHostUrlSsl
                + "substance_channel.php";
        //问卷调查
        QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrlSsl + "questionSurvey";

        /********************************** 广告相关 **************************************/
        //换量广告
        NO_AD_UPGRADE_URL = mtoHostUrlSsl
                + "adbag.php";
        //轮播
        SLIDESHOW_CONFIG_URL = folderHostUrlSsl + "userBanner.php";
        // VM_FLAG_PULL_URL, SPLASH_AD_URL, URL_VM_JAR_CONFIG and NON_STANDARD_AD_URL are rebuilt
        // on the user-icon origin here, which replaces any test values changeSwitchTestUrl set for
        // them.
        VM_FLAG_PULL_URL = userIconServerHostUrlSsl + "chkAtr.php";
        //白条分期
        BAI_TIAO_INSTALLMENT_URL = mtoHostUrlSsl
                + "jd/querybt.php";
        //启动页广告
        SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";
        //金币部分
        COINS_RULE_URL = mtoHostUrlSsl
                + "coins/rule.php";
        COINS_SIGN_CONFIG_URL = mtoHostUrlSsl
                + "coins/signConfig.php";
        COINS_ADD_COINS_URL = mtoHostUrlSsl
                + "coins/addCoins.php";
        COINS_BALANCE_URL = mtoHostUrlSsl
                + "coins/balance.php";
        COINS_LOG_URL = mtoHostUrlSsl
                + "coins/log.php";
        COINS_CONSUME_COINS_URL = mtoHostUrlSsl
                + "coins/consumeCoins.php";
        COINS_TASK_CONFIG_URL = mtoHostUrlSsl
                + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = mtoHostUrlSsl
                + "coins/exchangeConfig.php";
        //金币部分结束
        //配置信息
        HIGH_PRAISE_CONFIG_URL = folderHostUrlSsl + "praise_to_members.php";
        PUSH_MESS_URL = mtoHostUrlSsl
                + "pushmess.php";
        //激励录播
        /*******************************录播部分********************************/
        ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php";
        UPGRADE_SVIP_URL = mtoHostUrlSsl
                + "svip/svipmoney.php";
        UPGRADE_SVIP_RULE_URL = mtoHostUrlSsl
                + "rule.php";
        //银联支付状态查询接口
        UNION_PAY_STATUS_URL = mtoHostUrlSsl
                + "unionpay/unistatus.php";
        // 包次数、活跃、付费、注册上报
        ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
        ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
        PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
        REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";
        POST_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/sync.php";
        GET_OBB_LIST = userIconServerHostUrlSsl + "pkgobb/list.php";
        START_APP_CONFIG_URL = mtoHostUrlSsl
                + "spcapp.php";
        BACK_UP_APP_CONFIG_URL = folderHostUrlSsl + "back_up_pkg_list.php";
        // 购买vip提醒配置
        CONFIG_VIP_TRIAL_URL = folderHostUrlSsl + "popUpTrial.php";
        //保存插件安装的时候api调用信息
        DA_GEN_USER_URL = folderHostUrlSsl + "dagenuser.php";
        // -------------------------服务器接口url---------------------------------

        /*支付宝相关link*/
        URL_CFG = mtoHostUrlSsl
                + "v5/aliaid.php";
        URL_FOR_SIGN = mtoHostUrlSsl
                + "v5/alipay_rsasign.php";
        URL_FOR_SERVER =
                mtoHostUrlSsl
                        + "v5/orderinfo.php";
        WX_PAY_URL = mtoHostUrlSsl
                + "wepay1/unifiedorder.php";

        URl_GET_IP = adServerHostUrlSsl + "get_ip.php";
        // --------------------------------------------日志库部分-------------------------------------------------------------------
        //获取查询anr上传地址
        ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";

        //技术部中心服务器，获取日志收集服务器
        SERVER_URL = HTTP + logServerHost + "log.php";
        //日志库日志提交地址
        CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
        //日志库vip日志提交地址
        CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";
        //多开日志库日志提交地址
        VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
        //多开日志库vip日志提交地址
        VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";

        // --------------------------------------------日志库部分结束-------------------------------------------------------------------

        CHECKVERSIONURL = mtoHostUrlSsl
                + "chkversion.php";
        // The log-library lines above are rebuilt from HTTP and logServerHost, neither of which
        // changes here, so they restore the class-load strings rather than switching host.
        CHECKVERSIONURL_MULTI_PAY = mtoHostUrlSsl
                + "engine/chkver.php";
        /*京东*/
        JD_URL_CFG = mtoHostUrlSsl
                + "jd/uniorder.php";
        /**
         * 拉取、上传订单信息
         */
        STATISTICS_URL = folderHostUrlSsl + "statistics.php";
        // The user-icon origin was already on the bus host at class load, so rebuilds on it, like
        // this one, leave the text the same unless the field was replaced in between.
        MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
        CHECK_PAY_URL = mtoHostUrlSsl
                + "alipayregrequest.php";
        URL_FOR_MARKETING_PAY = mtoHostUrlSsl
                + "v5/marketing.php";
        USERFEEDBACK_URL = folderHostUrlSsl + "/userfeedback.php";
        //--------------------无广告屏蔽库相关--------------------------------------
        NEW_OFFLINEAD_URL = folderHostUrlSsl + "/newofflinead.php";
        DYNAMICK_SDK_URL = mtoHostUrlSsl
                + "dynamicsdk.php";
        DYNAMICK_SDK_RES_URL = mtoHostUrlSsl
                + "dynamicphoneres.php";
        OPENSTATE_URL = mtoHostUrlSsl
                + "openstate.php";
        RECOMMBWLIST_URL = mtoHostUrlSsl
                + "recommbwlist.php";
        SHAREADDR_URL = mtoHostUrlSsl
                + "shareaddr.php";
        SDKSWITCHINFO_URL = mtoHostUrlSsl
                + "sdkswitchinfo.php";
        BLACKLIST_URL = mtoHostUrlSsl
                + "blackList.php";
        IPCFG_URL = mtoHostUrlSsl
                + "ipcfg.php";
        ICON_PULL_TIME_URL = mtoHostUrlSsl
                + "icon_pull_time.php";
        APPPREBLACK_URL = mtoHostUrlSsl
                + "apppreblack.php";
        //检查当前用户是否需要封印相关应用接口
        PREVENT_SEAL_URL = folderHostUrlSsl + "prevent_seal.php";

        BOUNDTIME_URL = mtoHostUrlSsl
                + "boundTime.php";
        ICON_APISERVER_URL = adServerHostUrlSsl + "icon_apiserver.php";
        DYZIP_URL = mtoHostUrlSsl
                + "dyzip.php";
        //签到分现
        FLS_CONFIG_URL = mtoHostUrlSsl
                + "lazysign/profit.php";

        //主apk下载地址获取
        MAIN_PKG_URL = mtoHostUrlSsl
                + "chkVersionBack.php";
        //辅助apk下载地址获取
        ASSISTENT_PKG_URL = mtoHostUrlSsl
                + "chkVersionSup.php";

        // URL_PKG_BIT_CHECK and URL_API_REQ_CHECK are also on the user-icon origin, so the switch
        // leaves their text unchanged; the rebuild only matters after a test switch or other
        // replacement.
        URL_PKG_BIT_CHECK = userIconServerHostUrlSsl + "bitCheck.php";

        URL_API_REQ_CHECK = userIconServerHostUrlSsl + "apiReqCheck.php";

        //马甲包不同配置下载接口
        GLOBAL_CONFIG_ABI_64_URL = userIconServerHostUrlSsl + "bitDownload.php";
        URL_VM_JAR_CONFIG = userIconServerHostUrlSsl + "chksdkupnew.php";
        //上新icon
        NON_STANDARD_AD_URL = userIconServerHostUrlSsl + "adIconList.php";

        URL_25_USER_STATUS = userIconServerHostUrlSsl + "user/userstatus.php";

        //vip优化，之前接口数据返回合并
        URL_SVIP_OPTIMIZE = userIconServerHostUrlSsl + "svip/pathoptimize.php";

        Log.d(TAG, "requestUrl: end " + AnalyticsConfig.getInfo());
    }

    /**
     * Rebuilds only the five origins from the current host strings and does not touch the cdn, h5,
     * www or log origins. It is private and only requestUrl calls it, after changeSwitchDomain, so
     * it always sees the switched hosts.
     */
    private static void changeSecondaryDomain() {
        folderHostUrlSsl = (HTTPS) + folderServerHost;
        mtoHostUrlSsl = (HTTPS) + mtoServerHost;
        userIconServerHostUrlSsl = (HTTPS) + USERICON_DUALAID_CN_HOST;
        rdServerHostUrlSsl = (HTTPS) + RD_MULTIOPEN_CN_HOST;
        adServerHostUrlSsl = (HTTPS) + AD_MULTIOPEN_CN_HOST;
    }

    /**
     * A narrower switch: it moves only the folder and mto hosts to the bus host and rebuilds those
     * two origins inline, not through changeSecondaryDomain, so the user-icon, rd and ad origins
     * are left alone. It then rebuilds ten endpoints; any other URL on those origins, such as
     * userInfoUrl, keeps its old text until requestUrl runs.
     */
    public static void request25Url() {

        folderServerHost = "bus." + domainName + "/";
        mtoServerHost = "bus." + domainName + "/";

        // The origins must be rebuilt after the two host assignments above; in the reverse order
        // they would still name the folder and mto hosts.
        folderHostUrlSsl = (HTTPS) + folderServerHost;
        mtoHostUrlSsl = (HTTPS) + mtoServerHost;
        CUSTOMER_CONSULT = mtoHostUrlSsl + "customer.php";

        VIP_TEST_PRICE_URL = folderHostUrlSsl + "commodity_price.php";
        switchDeviceUrl = folderHostUrlSsl + "difflogin.php";
        diffloginUidUrl = folderHostUrlSsl + "difflogin_uid.php";
        INDENTIFY_URL = folderHostUrlSsl + "sendmsgnew.php";
        CANCELLATION_RUL = folderHostUrlSsl + "logout.php";
        // YIN_LIAN_PAY_MAJIA_URL and UNION_PAY_STATUS_MAJIA_URL are rebuilt only here; requestUrl
        // leaves both as they were.
        YIN_LIAN_PAY_MAJIA_URL = mtoHostUrlSsl
                + "unionpayvest/unipaycreate.php";
        UNION_PAY_STATUS_MAJIA_URL = mtoHostUrlSsl
                + "unionpayvest/unistatus.php";

        registerUrl = folderHostUrlSsl + "register.php";

        loginUrl = folderHostUrlSsl + "login.php";
    }

}
