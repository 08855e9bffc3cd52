/*
 * Runs the app's in-house ads from one process-wide singleton: the home banner carousel, the icon
 * list ads, the splash factories and the content-channel ads, all configured by slot values in the
 * "adSwitcher" preferences. loadHtcBanners turns the banner slot settings into BannerItems, and
 * initBannerView binds the pager and title views and adds the share banner and the bitmap banners.
 * fetchBannerAds then requests a native ad for each platform-backed item, and onBannerShow reveals
 * the pager and reports each position once. For splash, initSplashFactories fills an ordered
 * factory list, isSplashTimeOk decides whether a splash may run, and getSplashFactory rotates
 * through the list by a stored request count. destroy frees ads while keeping the manager; release
 * frees them and drops the singleton.
 */
package com.mibelor.maid.ad.banner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.Channel;
import com.android.app.content.avds.CpuAvd;
import com.android.app.content.avds.CpuChannelType;
import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.ad.AdCallback;
import com.mibelor.maid.ad.AdConfig;
import com.mibelor.maid.download.AppGlobal;
import com.mibelor.maid.download.EventTracker;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.SplashTimeUtil;
import com.mibelor.maid.download.StoreUtil;
import com.mibelor.maid.download.ToastUtil;
import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理的广告
 * 1. banner
 * 2. icon
 * 3. sp1,sp2
 * 4. conchannel
 */
public class AdManager {
    private static final String TAG = "AdManagerOfMain";
    /**
     * Slot configuration and counters: per-slot "con", "con2", "con3", "time", "failedcount" and
     * similar keys built from InitFactory.getPref, plus a few global keys.
     */
    private SharedPreferences adPrefs;
    /**
     * Timestamps only: the splash "lasttime", the shortcut splash time and "BannerLastTime".
     */
    private SharedPreferences timePrefs;
    /**
     * Channel settings: "bdChannelTypes" and one "channelType<n>" URL per loaded content channel.
     */
    private SharedPreferences channelPrefs;
    private String packageName;
    private RelativeLayout bannerLayout;
    /**
     * Last list ad requested by fetchNativeListAd or fetchNativeList2Ad; release destroys it.
     */
    public NativeListAvd nativeListAd;

    private AdHolder adHolder;
    /**
     * Set to true while the user drags the pager and back to false when it settles, but only when
     * the pager holds more than one item.
     */
    private boolean userScrolling;
    /**
     * URL of the most recent content-channel ad loaded by the non-16 branch of fetchCpuAd.
     */
    private String cpuUrl;
    private TextView titleView;
    private RelativeLayout titleLayout;
    private TextView tvButton;
    private ImageView logoView;
    private View littleContent;
    private TextView littleTitle;
    private TextView littleDesc;
    private static AdManager instance;
    /**
     * Has no message handling of its own; destroy and release remove all its pending callbacks and
     * messages.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Platform-backed banners keyed by slot pref. loadHtcBanners reuses the object stored for a
     * pref, so reloading keeps the same BannerItem; fetchBannerAds, resumeAds, destroy and release
     * walk this map.
     */
    Map<String, BannerItem> bannerMap = new HashMap<>();
    /**
     * Bitmap banners (source 3) built by loadHtcBanners; cleared at the start of each load and
     * copied into the pager by initBannerView.
     */
    ArrayList<BannerItem> htcBanners = new ArrayList<>();
    /**
     * Key under which each banner view stores its NativeAdViewHolder tag; zero until
     * initBannerView or createBannerItem sets it.
     */
    int bannerViewId = 0;
    // 保存上一次展示过的banner id 数据
    private HashSet<String> shownBanners = new HashSet<>();
    public BannerPager bannerPager;
    /**
     * Factory behind the icon list ad; each fetchNativeList call replaces it.
     */
    AvdsFactory listFactory;
    private AvdsFactory cpuFactory;
    /**
     * While true, initBannerView skips the title view lookups and the title text is never updated.
     */
    private boolean bannerClosed = false;
    /**
     * sp1，sp2 的广告工厂
     */
    private ArrayList<AvdsFactory> splashFactories = new ArrayList<>();

    /**
     * Fixed share banner; initShareBanner builds its view once and initBannerView puts it first in
     * the pager.
     */
    BannerItem shareBanner;

    /**
     * The pager calls update() when its content changes, which re-reads the title of the current
     * item.
     */
    public BannerPager.UpdateListener pagerCallback = new BannerPager.UpdateListener() {
        @Override
        public void update() {
            refreshBannerTitle();
        }
    };

    // 当前展示的 banner 位置，用于统计
    private int realPosition = 0;

    /**
     * destroy and release call destroy() on this holder when it is set.
     */
    public void setAdHolder(AdHolder adHolder) {
        this.adHolder = adHolder;
    }


    /**
     * Reads the application context from AppGlobal, so that context must be set before the first
     * getInstance call.
     */
    private AdManager() {
        Context mc = AppGlobal.getAppContext();
        initPrefs(mc);
    }

    /**
     * All three preference files are private to the app; the handles are kept for the life of the
     * singleton.
     */
    private void initPrefs(Context context) {
        packageName = context.getPackageName();
        adPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        timePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelPrefs = context.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }

    /**
     * The singleton is created on first use with the application context taken from AppGlobal.
     */
    public static AdManager getInstance() {
        // The check outside the lock avoids synchronizing on every call, and the second check
        // stops two racing threads from each building a manager. After release sets instance to
        // null, the next call builds a fresh manager with empty maps.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新banner
     */
    public void fetchBannerAd(Context context, BannerItem baseCarouselElement, AdCallback.BannerCallback callback) {
        // Requests one native ad for a banner item and stores it on the item, so onBannerShow,
        // destroy and release can reach it later. getAD(1) asks the factory for its native banner
        // ad; if the factory has none, or the item has no factory, only an error is logged.
        // "BannerLastTime" is stamped only when a request is actually started.
        Log.d(TAG, "fetBannerAd: " + baseCarouselElement.adsFactory);
        if (baseCarouselElement.adsFactory != null) {
            baseCarouselElement.nativeAd = (NativeAvd) baseCarouselElement.adsFactory.getAD(1);
            Log.d(TAG, "fetBannerAd: nativeAd = " + baseCarouselElement.nativeAd);
            if (baseCarouselElement.nativeAd != null) {
                baseCarouselElement.nativeAd.applyNativeAd(context, callback);
                timePrefs.edit().putLong("BannerLastTime", System.currentTimeMillis()).apply();
            } else {
                Log.e(TAG, "adsFactory have not native ad!!");
            }
        } else {
            Log.e(TAG, "fetBannerAd: adsFactory is null");
        }
    }

    /**
     * Adds one bitmap banner straight to the pager. It does nothing when htcBanners already holds
     * an item whose position equals the info id, and nothing when the info has no bitmap
     * (createBannerItem returns null). bannerPager must already be bound by initBannerView,
     * otherwise the built item is dropped.
     */
    public void addHtcBanner(Context context, BannerAdInfo info) {
        Log.v(TAG, "addHtcBanner: " + info);
        BannerItem carouselelement;
        boolean isAlreay = false;
        for (int i = 0; i < htcBanners.size(); i++) {
            if (htcBanners.get(i).position == info.getId()) {
                isAlreay = true;
                break;
            }
        }
        if (isAlreay) {
            Log.v(TAG, "addHtcBanner: " + info.getId() + " alreay exist!");
            return;
        }

        carouselelement = createBannerItem(context, info);
        Log.v(TAG, "carouselement==null :" + (carouselelement == null));
        if (carouselelement != null && bannerPager != null) {
            carouselelement.cloneBaseData(info);
            bannerPager.addBanner(carouselelement);
            Log.v(TAG, "addHtcBanner:" + carouselelement.titles);
        }
    }

    /**
     * 初始化banner广告
     *
     * @param context
     */
    public void loadHtcBanners(Context context) {
        // Nothing is loaded, and the previous lists are kept, when
        // ShareManager.shouldShowPrivateDialog returns false.
        if (!ShareManager.getInstance().shouldShowPrivateDialog(context)) {
            return;
        }
        htcBanners.clear();
        // Any positive stored count is reduced to 1, so only slot 1 is processed: a stored b_total
        // of 4 still runs the loop once, for i = 1.
        InitFactory.b_total = adPrefs.getInt("b_total", 0);
        if (InitFactory.b_total > 0) {
            InitFactory.b_total = 1;
        }
        Log.v(TAG, "InitFactory.b_total:" + InitFactory.b_total);
        for (int i = 1; i <= InitFactory.b_total; i++) {
            BannerItem carouselelement = null;
            // The pref prefix for slot i; the suffixes "con", "flag", "bid", "pos", "con2" and
            // "con3" read below and in getBackupAdPlatforms all hang off it.
            String pref = InitFactory.getPref("bl", i);
            int type = adPrefs.getInt(pref + "con", -1);
            int flag = adPrefs.getInt(pref + "flag", 0);
            String bid = adPrefs.getString(pref + "bid", null);
            Log.v(TAG, "type:" + type + "  flag:" + flag + "  bid:" + bid + " pref:" + pref);

            // Source 3 builds a bitmap banner from BannerAdInfo instead of a platform factory; an
            // info without a bitmap gives null and is skipped.
            if (type == 3) {
                BannerAdInfo info = new BannerAdInfo(context);
                info.setPrefKey(pref);
                info.setAd_source(type);
                info.setAd_flag_upload(flag);
                info.setAd_bid(bid);
                int id = info.getId();
                carouselelement = createBannerItem(context, info);
                Log.v(TAG, "carouselement==null :" + (carouselelement == null));
                if (carouselelement != null) {
                    carouselelement.cloneBaseData(info);
                    htcBanners.add(carouselelement);
                }
            } else {
                // Reusing the cached item keeps the same object across reloads, so anything
                // holding a reference to it still sees the updated factory.
                if (bannerMap.containsKey(pref)) {
                    BannerItem cache = bannerMap.get(pref);
                    if (cache != null) {
                        carouselelement = cache;
                    }
                }
                if (carouselelement == null) {
                    // The pager position comes from the "pos" pref, and falls back to the slot
                    // index when unset.
                    carouselelement = new BannerItem(adPrefs.getInt(pref + "pos", i));
                }
                carouselelement.adsFactory = InitFactory.initAdFactory(context, type);
                // When the configured platform gives no factory, the backups are tried in order
                // (con2, then con3) and the first that builds wins. For example, with con = 7
                // giving no factory and con2 = 9 giving one, type becomes 9, so adSource and the
                // statistics name the platform actually used.
                if (carouselelement.adsFactory == null){
                    // 尝试加载备用广告处理方案
                    ArrayList<Integer> backupAdPlatforms = getBackupAdPlatforms(context,i);
                    if (backupAdPlatforms != null && backupAdPlatforms.size() > 0) {
                        for (Integer adPlat : backupAdPlatforms) {
                            carouselelement.adsFactory = InitFactory.initAdFactory(context, adPlat);
                            Log.d(TAG, "initFactory: adPlat = " + adPlat + ", " + carouselelement.adsFactory);
                            if (carouselelement.adsFactory != null) {
                                type = adPlat;
                                Log.d(TAG, "initFactory: use backup " + type);
                                break;
                            }
                        }
                    }
                }
                Log.d(TAG, "initFactory: " + carouselelement.adsFactory + ", " + type);
                carouselelement.pref = pref;
                carouselelement.adSource = type;
                // Sent as the "order" value in the banner statistics.
                carouselelement.order = 1;
                Log.d(TAG, "initFactory: " + carouselelement.adsFactory);
                // Only items that end up with a factory enter bannerMap, so an item with no
                // platform available is never fetched.
                if (carouselelement.adsFactory != null) {
                    carouselelement.adsFactory.setAd_source(type);
                    carouselelement.adsFactory.setAd_flag_upload(flag);
                    carouselelement.adsFactory.setAd_bid(bid);
                    // The source, flag and bid are set on the factory first because cloneBaseData
                    // copies them from it onto the item.
                    carouselelement.cloneBaseData(carouselelement.adsFactory);
                    bannerMap.put(pref, carouselelement);
                    int position = carouselelement.position;
                }
            }
        }
        onResume();
    }

    /**
     * 初始化sp1，sp2加入的广告工厂
     *
     * @param context
     */
    public void initSplashFactories(Context context) {
        // Builds the splash factory list from the "sl" slot 1 settings: con as p1, con2 as p2 and
        // con3 as p3.
        Log.d(TAG, "initSplashFactory: " + context);
        splashFactories.clear();
        int p1 = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con", -1);
        int p2 = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con2", -1);
        int p3 = adPrefs.getInt(InitFactory.getPref("sl", 1) + "con3", -1);
        ArrayList<Integer> integers = new ArrayList<>();
        ArrayList<Integer> integers_sp = new ArrayList<>();
        // Each insert goes to index 0, so the three inserts in reverse order leave the list as
        // [p1, p2, p3].
        if (p2 != -1 && p3 != -1) {
            integers_sp.add(0, p3);
            integers_sp.add(0, p2);
            integers_sp.add(0, p1);
        } else {
            integers_sp = FactoryData.getOrderAdsFactory(false, context, 4);
            if (integers_sp == null) {
                integers_sp = new ArrayList<>();
            }
            // list的第一位始终是sp1，后面是默认顺序
            integers_sp.add(0, p1);
        }
        // With p1 unset the list stays empty, even when con2 and con3 are set. Each listed type is
        // tried; types that give no factory are left out, but they are still logged in integers.
        if (p1 != -1 && integers_sp != null) {
            for (Integer integer : integers_sp) {
                integers.add(integer);
                AvdsFactory avdsfactory = InitFactory.initAdFactory(context, integer);
                if (avdsfactory != null) {
                    avdsfactory.setAd_source(integer);
                    splashFactories.add(avdsfactory);
                }
            }
        }
        Log.v(TAG, "integers_sp:" + integers.toString());
    }

    /**
     * 获取Banner的备用广告Ids
     * @param context
     */
    public ArrayList<Integer> getBackupAdPlatforms(Context context, int i) {
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);

        ArrayList<Integer> integers = new ArrayList<>();

        String pref = InitFactory.getPref("bl", i);
        int p2 = prefs.getInt(pref + "con2", -1);
        int p3 = prefs.getInt(pref + "con3", -1);

        if (p2 != -1 && p3 != -1) {
            integers.add(p2);
            integers.add(p3);
        }

        return integers;
    }

    /**
     * Does nothing while AdConfig.isAdEnabled is false. Each entry gets its own BannerCallback
     * bound to that item; it is built with callback.new because it is an inner class of the given
     * AdCallback.
     */
    public void fetchBannerAds(Context context, AdCallback callback) {
        Log.v(TAG, "fetBannerAd");
        if (!AdConfig.isAdEnabled(context)) {
            return;
        }
        Log.d(TAG, "fetBannerAd: " + bannerMap.size());
        for (Map.Entry<String, BannerItem> entry : bannerMap.entrySet()) {
            BannerItem value = entry.getValue();
            Log.d(TAG, "fetBannerAd: " + value + ", " + (bannerMap != null ? bannerMap.size() : ""));
            fetchBannerAd(context, value, callback.new BannerCallback(value));
        }
    }

    public void resumeAds() {
        // The banner list in AvdImageFilterManager is cleared before the factories resume.
        AvdImageFilterManager.getInstance().cleanBannerList();
        Log.v(TAG, "fetResumeAd");
        for (Map.Entry<String, BannerItem> entry : bannerMap.entrySet()) {
            BannerItem value = entry.getValue();
            if (value != null && value.adsFactory != null) {
                value.adsFactory.resumAd();
            }
        }
    }

    /**
     * The platform type is read from the "ic" slot 1 pref with no suffix, and getAD(3) asks for a
     * list ad. A type that gives no factory ends the call without any log.
     */
    public void fetchNativeListAd(Context context, AdCallback callback) {
        int p1 = adPrefs.getInt(InitFactory.getPref("ic", 1), -1);
        Log.v(TAG, "factory type:" + p1);
        listFactory = InitFactory.initAdFactory(context, p1);
        if (listFactory != null) {
            nativeListAd = (NativeListAvd) listFactory.getAD(3);
            if (nativeListAd != null) {
                nativeListAd.applyNativeAd(context, callback.new NativeListCallback(nativeListAd));
            } else {
                Log.e(TAG, "adsFactory have not nativeList ad!");
            }
        }
    }

    /**
     * Skipped when shouldShowPrivateDialog returns false. The platform comes from the "icon" JSON,
     * and getAD(6) asks for the second kind of list ad, which is tagged with its source before
     * loading.
     */
    public void fetchNativeList2Ad(Context context, AdCallback callback) {
        if (!ShareManager.getInstance().shouldShowPrivateDialog(context)) {
            return;
        }
        int p1 = getIconAdType();
        Log.v(TAG, "factory type:" + p1);
        listFactory = InitFactory.initAdFactory(context, p1);
        if (listFactory != null) {
            nativeListAd = (NativeListAvd) listFactory.getAD(6);
            if (nativeListAd != null) {
                nativeListAd.setAd_source(p1);
                nativeListAd.applyNativeAd(context, callback.new NativeList2Callback(nativeListAd));
            } else {
                Log.e(TAG, "adsFactory have not nativeList2 ad!");
            }
        }
    }

    /**
     * Reads "con" from the JSON string stored under "icon". A missing pref gives a null string and
     * a parse failure, so both that and malformed JSON return -1; fetchCpuAd treats -1 as "no icon
     * ad".
     */
    private int getIconAdType() {
        try {
            JSONObject jsonObject = new JSONObject(adPrefs.getString("icon", null));
            return jsonObject.getInt("con");
        } catch (Exception e) {
            Log.e(TAG, "bdallice:" + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Returns null without touching the counters when there is no context, the engine is running,
     * or the device is offline or behind a proxy.
     */
    public AvdsFactory getSplashFactory(Context context) {
        Log.d(TAG, "getSplashFactory: " + context);
        if (context == null
                || EngineChecker.isEngineRunning(context)
                || NetworkUtil.isOffline(context)
                || NetworkUtil.isProxied(context)) {
            return null;
        }

        // failedcount counts splash requests since the last reset; a positive "splashRequestCount"
        // replaces InitFactory.failedMaxCount, and p1time is the slot interval in hours.
        int failedcount = adPrefs.getInt(InitFactory.getPref("sl", 1) + "failedcount", 0);
        int sp_max_count = adPrefs.getInt("splashRequestCount", 0);
        if (sp_max_count > 0) {
            InitFactory.failedMaxCount = sp_max_count;
        }
        long sp_lasttime = timePrefs.getLong("lasttime", 0);
        long difftime = System.currentTimeMillis() - sp_lasttime;

        int p1time = adPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
        // At the cap, if no time was ever stored, no interval is set, or at most 2 × p1time hours
        // have passed, the time is stamped, the count reset to 0 and no splash is given. Otherwise
        // the counter restarts at 1 and the first factory is used.
        if (failedcount >= InitFactory.failedMaxCount) {
            // 失败次数达到上限
            adPrefs.getLong("lasttime", 0);
            if (sp_lasttime == 0 || p1time <= 0 || difftime <= ((p1time * 2 * 60 * 60 * 1000L))) {
                // 未超过 p1time 的 2 倍时，重置时间和失败次数，不获取sp广告
                adPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                timePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).apply();
                Log.v(TAG, "failed to:" + failedcount);
                return null;
            } else {
                adPrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                timePrefs.edit().putLong("lasttime", System.currentTimeMillis()).apply();
                adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).apply();
                failedcount = 1;
            }
        } else if (sp_lasttime != 0 && p1time > 0 && difftime > ((p1time * 2 * 60 * 60 * 1000L))) {
            // After more than twice the interval, the timestamp is set to p1time hours in the past
            // and the count restarts at 1. The old-rule check in isSplashTimeOk, which needs more
            // than p1time hours since this time, is then met almost at once.
            timePrefs.edit().putLong("lasttime", System.currentTimeMillis() - (p1time * 60 * 60 * 1000L)).apply();
            adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).apply();
            failedcount = 1;
        } else {
            Log.v(TAG, "failed to:" + failedcount);
            // In the normal case the stored count is incremented before use: a stored 0 becomes 1.
            adPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", ++failedcount).apply();
        }

        Log.v(TAG, "failed_count:" + failedcount);

        // The count picks the factory in a cycle of three: key 1 gives index 0, key 2 gives index
        // 1 and key 0 gives index 2, each falling back to index 0 when the list is shorter. For
        // example, a stored 2 becomes 3, key 0, and the third factory is used if there is one.
        int key = failedcount % 3;

        if (splashFactories != null) {
            if (key == 1) {
                if (splashFactories.size() > 0) {
                    return splashFactories.get(0);
                }
            } else if (key == 2) {
                if (splashFactories.size() > 1) {
                    return splashFactories.get(1);
                } else if (splashFactories.size() > 0) {
                    return splashFactories.get(0);
                }
            } else if (key == 0) {
                if (splashFactories.size() > 2) {
                    return splashFactories.get(2);
                } else if (splashFactories.size() > 0) {
                    return splashFactories.get(0);
                }
            }
        }

        return null;
    }


    /**
     * Binds the banner area inside viewGroup and must run before addHtcBanner, refreshBannerTitle,
     * showAdContent or the close guide, all of which use the views it finds. bannerViewId is set
     * before initShareBanner because that method tags the share view with it.
     */
    public void initBannerView(Context context, ViewGroup viewGroup, boolean isCombineView, boolean isCombineText) {
        if (viewGroup == null) {
            return;
        }
        bannerViewId = R.id.viewholder;
        // 初始化share banner
        initShareBanner(context, isCombineView, isCombineText);
        Log.d(TAG, "initAdvNew");
        titleLayout = viewGroup.findViewById(R.id.adv_title_fl);
        bannerLayout = viewGroup.findViewById(R.id.fl_banner);
        bannerLayout.setVisibility(NetworkUtil.isOffline(context) ? View.GONE : View.VISIBLE);
        if (!bannerClosed) {
            initTitleViews(viewGroup);
        }

        bannerPager = viewGroup.findViewById(R.id.cb);
        Button removeAd = viewGroup.findViewById(R.id.close_ad_btn);
        if (removeAd != null) {
            removeAd.setOnClickListener(createCloseListener(context));
        }

        // The pager and title start hidden in both branches; the banner area stays visible only
        // when online, not proxied and the engine is not running. The pager itself is shown later
        // by showBanner or showAdContent.
        if (bannerPager != null) {
            try {
                if (EngineChecker.isEngineRunning(context)
                        || NetworkUtil.isOffline(context)
                        || NetworkUtil.isProxied(context)) {
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            bannerPager.updateListener = pagerCallback;
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performBannerClick();
                }
            });

            // On each selection the title shows the item's first title, and whenShow fires only
            // when the selected item differs from the previous one, so returning to the same
            // object does not count it twice.
            bannerPager.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                // 上一个广告，用于与当前广告是否相同判断
                BannerItem lastItem = null;

                @Override
                public void onPageSelected(int position) {

                    BannerItem item = bannerPager.getItemAt(position, true);

                    if (null != item) {
                        if (!bannerClosed) {
                            titleView.setText(item.titles.get(0));
                        }
                        // 切换到另一个广告时才回调 whenShow
                        if (lastItem != item) {
                            lastItem = item;
                            if (item.nativeAd != null) {
                                item.nativeAd.whenShow();
                            }
                        }

                        realPosition = position;
                        Log.v(TAG, "realPosition:" + position + "  pos:" + item.position + "  con(ad source):" + item.getAd_source() + "  bid:" + item.getAd_bid() +" flag:"+item.getAd_flag_upload());
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:// 0 停止滚动
                            if (bannerPager.getCount() > 1) {
                                userScrolling = false;
                            }
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:// 1 正在滚动
                            if (bannerPager.getCount() > 1) {
                                userScrolling = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            // The share banner is added before the bitmap banners, so it comes first in the pager;
            // auto carousel is enabled only when shouldShowPrivateDialog returns true.
            if (bannerPager != null && shareBanner != null && shareBanner.view != null) {
                bannerPager.addBanner(shareBanner);
                if (ShareManager.getInstance().shouldShowPrivateDialog(context)) {
                    bannerPager.getCarouseUtil().autoCarousel = true;
                }
            }
            Log.v(TAG, "htcbanners.size():" + htcBanners.size());
            if (htcBanners.size() > 0) {
                for (BannerItem ce : htcBanners) {
                    bannerPager.addBanner(ce);
                }
            }
        }
    }

    /**
     * 点击首页banner,执行点击过程
     */
    private void performBannerClick() {
        try {
            if (null != bannerPager) {
                int currentItem = bannerPager.getCurrentItem();
                BannerItem carouseItem = bannerPager.getItemAt(currentItem, false);
                if (null != carouseItem) {
                    ViewGroup view = (ViewGroup) carouseItem.view;
                    FrameLayout mFlNative = view.findViewById(R.id.fl_native);
                    int adSource = carouseItem.getAd_source();
                    if (31 == adSource) {
                        boolean clickJrttNewSuc = false;
                        int childCount = mFlNative.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = mFlNative.getChildAt(i);
                            if (null != childAt) {
                                Object tag = childAt.getTag();
                                if (TextUtils.equals((String) tag, "jrtt_new_button")) {
                                    childAt.performClick();
                                    clickJrttNewSuc = true;
                                }
                            }
                        }

                        if (!clickJrttNewSuc) {
                            view.performClick();
                        }
                    } else {
                        view.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The pager is made visible whatever show is; the flag only controls the title bar.
     */
    public void showBanner(boolean show) {
        if (bannerPager != null) {
            bannerPager.setVisibility(View.VISIBLE);
        }
        if (titleLayout != null) {
            Log.d(TAG, "showBanner: " + show);
            titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);//轮播图的标题
        }
    }

    /**
     * Loads the content-channel ad for the "cl" slot. It is skipped when AdConfig.isCpuAdEnabled
     * is false or the configured type gives no factory, and getAD(5) asks the factory for its
     * content ad.
     */
    public void fetchCpuAd(final Context context, ViewGroup mObserverRoot, AdCallback.CpuCallback callback) {
        Log.v(TAG, "fetCpuAd");
        if (!AdConfig.isCpuAdEnabled(context)) {
            return;
        }
        // The CPU platform is configured under the "cl" slot like the other slots' "con".
        int cpuType = adPrefs.getInt(InitFactory.getPref("cl", 1) + "con", -1);
        cpuFactory = InitFactory.initAdFactory(context, cpuType);
        if (cpuFactory != null) {
            cpuFactory.setAd_source(cpuType);
            CpuAvd cpuAd = (CpuAvd) cpuFactory.getAD(5);
            final String title = adPrefs.getString(InitFactory.getPref("cl", 1) + "title", "");
            if (cpuAd != null) {
                // For source 16 the loaded URL is wrapped in a CpuNativeAd only when no icon ad
                // type is configured; the channel id is -1 and its name is the slot title.
                if (cpuFactory.getAd_source() == 16) {
                    cpuAd.applyCpuAd(context, new AvdCallBackImp() {
                        @Override
                        public void onAdLoaded(ViewGroup v, Avds_TongjiData data) {
                            Log.v(TAG, "jrtt cpuAd:" + cpuAd.url);
                            if (getIconAdType() == -1) {
                                // getIconAdType() 返回 -1 表示无图标广告
                                CpuNativeAd cpuNativeAd = new CpuNativeAd(cpuFactory);
                                Channel channel = new Channel(-1, context);
                                channel.channel_name = title;
                                channel.url = cpuAd.url;
                                cpuNativeAd.setChannelInfo(channel);
                                callback.cpuAd = cpuNativeAd;
                                cpuNativeAd.applyNativeAd(context, callback);
                            }
                        }
                    });
                } else {
                    // Otherwise a channel is chosen from the "ch" pref and the last used type;
                    // when CpuChannelType gives none, the main request is skipped, but the
                    // per-channel loading below still runs.
                    String pref = InitFactory.getPref("cl", 1);
                    int p1 = adPrefs.getInt(pref + "ch", 0);
                    int lastType = adPrefs.getInt(pref + "lasttype", -1);
                    Channel _channel = CpuChannelType.getChannel(p1, lastType, context);
                    if (_channel != null) {
                        int time = adPrefs.getInt(pref + "time", 0);
                        long lastTime = adPrefs.getLong(pref + "lasttime", 0);
                        // Rotation: once more than "time" hours have passed, the time is stamped.
                        // On every call after the first, the current type is saved as "lasttype"
                        // and the next channel is taken. With time = 0, every later call rotates;
                        // the first call (lastTime 0) only stamps the time.
                        if (System.currentTimeMillis() - lastTime > (time * 60 * 60 * 1000L)) {
                            adPrefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
                            if (lastTime != 0) {
                                adPrefs.edit().putInt(pref + "lasttype", _channel.channel_type).apply();
                                // Without a next channel the current one stays.
                                Channel next = CpuChannelType.getChannel(p1, _channel.channel_type, context);
                                if (next != null) {
                                    _channel = next;
                                }
                            }
                        }
                        // A non-empty slot title replaces the channel name.
                        if (!TextUtils.isEmpty(title)) {
                            _channel.channel_name = title;
                        }
                        if (_channel != null) {
                            String channel_name = _channel.channel_name;
                        }
                        int i = _channel.channel_type;
                        final CpuAvd cpuAd1 = cpuAd;
                        cpuAd1.setChannel(i);
                        final Channel channel1 = _channel;
                        // On load the URL is stored on the channel and in cpuUrl, then the channel
                        // is wrapped in a CpuNativeAd that is handed to the callback.
                        cpuAd1.applyCpuAd(context, new AvdCallBackImp() {
                            @Override
                            public void onAdLoaded(ViewGroup v, Avds_TongjiData data) {
                                Log.v(TAG, "cpu:" + cpuAd1.url);
                                cpuUrl = cpuAd1.url;
                                channel1.url = cpuAd1.url;
                                CpuNativeAd cpuNativeAd = new CpuNativeAd(cpuFactory);
                                cpuNativeAd.setChannelInfo(channel1);
                                callback.cpuAd = cpuNativeAd;
                                cpuNativeAd.applyNativeAd(context, callback);
                            }
                        });
                    }

                    // Each channel type listed by "bdChannelTypes" gets its own content ad, and
                    // the URL each one loads is saved as "channelType<n>" in channelPrefs.
                    int bdChannelTypes = channelPrefs.getInt("bdChannelTypes", 0);
                    ArrayList<Channel> channelsList = CpuChannelType.getChannels(bdChannelTypes, context);
                    if (channelsList != null && channelsList.size() > 0) {
                        for (int i = 0; i < channelsList.size(); i++) {
                            final CpuAvd channelAd = (CpuAvd) cpuFactory.getAD(5);
                            Channel singleChannel = channelsList.get(i);
                            channelAd.setChannel(singleChannel.channel_type);
                            channelAd.setChannelType(singleChannel.channel_type);
                            Log.v(TAG, "bdChannelTypes:" + bdChannelTypes + ",singleChannel.channel_type:" + singleChannel.channel_type);
                            channelAd.applyCpuAd(context, new AvdCallBackImp() {
                                @Override
                                public void onAdLoaded(ViewGroup v, Avds_TongjiData data) {
                                    Log.v(TAG, "channelAd.getChannelType():" + channelAd.getChannelType() + ",cpuAd.url:" + channelAd.url);
                                    channelPrefs.edit().putString("channelType" + channelAd.getChannelType(), channelAd.url).apply();
                                }
                            });

                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the title bar views; the button starts hidden, and showAdContent keeps it hidden.
     */
    private void initTitleViews(ViewGroup mObserverRoot) {
        if (mObserverRoot == null) {
            return;
        }
        titleView = mObserverRoot.findViewById(R.id.adv_title);
        tvButton = mObserverRoot.findViewById(R.id.tv_button);
        tvButton.setVisibility(View.GONE);
        littleContent = mObserverRoot.findViewById(R.id.rl_little_content);
        littleTitle = mObserverRoot.findViewById(R.id.adv_title_little);
        littleDesc = mObserverRoot.findViewById(R.id.adv_dec_little);
        logoView = mObserverRoot.findViewById(R.id.iv_ad_logo);
    }



    /**
     * Shows the first title (key 0) of the current pager item; it relies on initTitleViews and
     * initBannerView having run, and does nothing while bannerClosed is true.
     */
    public void refreshBannerTitle() {
        if (bannerClosed) {
            return;
        }
        titleView.setText(bannerPager.getItemAt(bannerPager.getCurrentItem(), false).titles.get(0));
    }

    /**
     * Builds the share banner view once, on the first call with a shareBanner whose view is still
     * null; later calls, and calls before shareBanner exists, do nothing. Both title slots hold
     * the share string, and a tap opens ShortcutActivity.
     */
    public void initShareBanner(Context context, boolean isCombineView, boolean isCombineText) {
        if (shareBanner == null) {
            return;
        }
        Log.v(TAG, "clSharebanner.i:" + shareBanner.position);
        if (shareBanner.view == null) {
            NativeAdViewHolder holder = new NativeAdViewHolder(context);
            holder.adButton.setVisibility(View.GONE);
            shareBanner.enabled = false;
            AdConfig.prepareShareBanner(context);

            shareBanner.view = holder.rootView;
            shareBanner.view.setTag(bannerViewId, holder);
            holder.mediaView.setImageDrawable(context.getResources().getDrawable(R.drawable.share));
            String title = context.getString(R.string.ic_share);
            shareBanner.titles.append(0, title);
            shareBanner.titles.append(1, title);
            shareBanner.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShortcutActivity(context);
                }
            });

        }

    }


    /**
     * 构造 other 的简单 banner view
     */
    private BannerItem createBannerItem(Context context, final BannerAdInfo info) {
        BannerItem banner = null;
        if (bannerViewId == 0) {
            bannerViewId = R.id.viewholder;
        }
        Log.v(TAG, "otherbannerID:" + info.getId());
        if (info.bitmap != null) {
            banner = new BannerItem(info.getId());
            NativeAdViewHolder holder = new NativeAdViewHolder(context);
            banner.enabled = false;
            String title = context.getString(R.string.tx_ad);
            // Title 0 is the info title when it has text, otherwise the generic ad string; title 1
            // is always the generic ad string.
            banner.titles.append(0, info.hasText(info.getTitle()) ? info.getTitle() : title);
            banner.titles.append(1, title);
            banner.view = holder.rootView;
            banner.view.setTag(bannerViewId, holder);
            holder.mediaView.setImageBitmap(info.bitmap);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.onClick();
                }
            });
        }

        return banner;
    }

    /*    与统计相关的逻辑    */

    /**
     * 清空已展示记录，当前展示的 other banner 仍视为已展示
     */
    public void resetBannerStatistic() {
        if (shownBanners != null && shownBanners.size() > 0) {
            synchronized (shownBanners) {
                shownBanners.clear();
            }
            Log.d(TAG, "mRealPosition = " + realPosition);
            if (realPosition >= 0) {
                BannerItem item = bannerPager.getItemAt(realPosition, true);
                if (item != null) {
                    if (item.getAd_source() == 3) {
                        if (item != null && !shownBanners.contains(String.valueOf(item.position))) {
                            shownBanners.add(String.valueOf(item.position));
                        }
                    } else {
                        item.getAd_source();
                    }
                }
            }
        }
    }

    /**
     * Returns subCon unchanged after logging, so the reported sub id is the source the caller
     * chose.
     */
    private static int resolveAdSource(int subCon, BannerItem item) {
        Log.d(TAG, "subCon = " + subCon);
        return subCon;
    }

    /**
     * 销毁所有的广告实例
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, BannerItem> entry : bannerMap.entrySet()) {
            BannerItem value = entry.getValue();
            if (value.nativeAd != null) {
                value.nativeAd.destroy();
            }
            if (value.adsFactory != null) {
                value.adsFactory.destory();
            }
        }
        ArrayList<AvdsFactory> avdss = new ArrayList<>();
        avdss.add(listFactory);
        avdss.add(cpuFactory);
        avdss.addAll(splashFactories);
        for (int i = 0; i < avdss.size(); i++) {
            if (avdss.get(i) != null) {
                avdss.get(i).destory();
            }
        }

        if (bannerPager != null) {
            bannerPager.pause();
            bannerPager.clearAll();
        }
        bannerMap.clear();
        if (adHolder != null) {
            adHolder.destroy();
        }

    }

    /**
     * Like destroy, but it also destroys nativeListAd, calls destroyAll on the pager instead of
     * pause, clears the image filter list and sets instance to null, so the next getInstance
     * builds a new manager.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, BannerItem> entry : bannerMap.entrySet()) {
            BannerItem value = entry.getValue();
            if (value.nativeAd != null) {
                value.nativeAd.destroy();
            }
            if (value.adsFactory != null) {
                value.adsFactory.destory();
            }
        }
        ArrayList<NativeAvd> avds = new ArrayList<>();

        avds.add(nativeListAd);
        for (int i = 0; i < avds.size(); i++) {
            if (avds.get(i) != null) {
                avds.get(i).destroy();
            }
        }
        avds.clear();

        ArrayList<AvdsFactory> avdss = new ArrayList<>();
        avdss.add(listFactory);
        avdss.add(cpuFactory);
        avdss.addAll(splashFactories);
        for (int i = 0; i < avdss.size(); i++) {
            if (avdss.get(i) != null) {
                avdss.get(i).destory();
            }
        }
        if (bannerPager != null) {
            bannerPager.destroyAll();
            bannerPager.clearAll();
        }
        bannerMap.clear();
        AvdImageFilterManager.getInstance().cleanBannerList();
        instance = null;
        if (adHolder != null) {
            adHolder.destroy();
        }
    }

    public void onResume() {
    }

    /**
     * 打开分享界面
     *  @param context
     */
    public void openShortcutActivity(Context context) {
        if (isClickTooFast()) {
            return;
        }
        if (StoreUtil.checkBusy(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(new ComponentName(context.getPackageName(), ShortcutActivity.class.getName()));
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    private long lastClickTime;

    /**
     * Rejected clicks do not move the timestamp: with an accepted click at t = 1000, t = 1300 is
     * rejected (300 < 500) and t = 1600 is accepted.
     */
    private boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        if ((now - lastClickTime) < 500L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }


    /**
     * showBanner(true) first shows the title bar; when a native ad is loaded, showAdContent then
     * hides it again and stops auto scroll. The banner is reported once per position, and with the
     * "ad_debug" flag a toast shows the platform, page and id; a failure while formatting it, such
     * as a missing native ad, is caught.
     */
    public void onBannerShow(Context context, BannerItem banner) {
        showBanner(true);
        Log.d(TAG, "onePageBannerWhenShow: " + InitFactory.b_total + ", " + banner);
        if (banner != null) {
            if (banner.nativeAd != null) {
                banner.nativeAd.whenShow();
                // 当轮播图加载成功后，必须要显示如下内容
                showAdContent(banner);

            }
            reportBannerStatistic(context, banner);
            // 调试模式下提示广告信息
            if (SpManager.getBoolean(context, "user_phone_info", "ad_debug", false)) {
                try {
                    String format = String.format("平台:%s, 页数:%s, Id:%s", banner.nativeAd.getAd_source(), banner.position, banner.adId);
                    ToastUtil.showToast(context, format);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Once a native ad is loaded, shows the pager and banner area, hides the title bar and button,
     * and turns off auto scroll.
     */
    private void showAdContent(BannerItem bannerItem) {
        Log.d(TAG, "showAdContent: " + bannerItem.nativeAd.getAdLogo());
        if (bannerItem.nativeAd != null) {
            Log.d(TAG, "showAdContent: ishide");
                bannerPager.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                if (bannerPager != null) {
                    bannerPager.setAutoScroll(false);
                }
                tvButton.setVisibility(View.GONE);
            }

    }

    /**
     * Source 3 only records the position and uploads nothing, and sources below 1 do nothing. Any
     * other source is reported the first time its position appears; source 34 reports the item's
     * alternateSource instead.
     */
    private void reportBannerStatistic(Context context, BannerItem bannerItem) {
        Log.d(TAG, "bannerStatistic: " + bannerItem.getAd_source());
        if (bannerItem.getAd_source() == 3) {
            if (bannerItem != null && !shownBanners.contains(String.valueOf(bannerItem.position))) {
                Log.v(TAG, "bannerStatistic other to show " + bannerItem.position + ", fg = " + bannerItem.getAd_flag_upload());
                shownBanners.add(String.valueOf(bannerItem.position));
            }
        } else {
            if (bannerItem.getAd_source() >= 1) {
                Log.d(TAG, "bannerStatistic: contains = " + (bannerItem != null ? shownBanners.contains(String.valueOf(bannerItem.position)) : ""));
                if (bannerItem != null && !shownBanners.contains(String.valueOf(bannerItem.position))) {
                    Log.v(TAG, "bannerStatistic bd to show " + bannerItem.position + ", fg = " + bannerItem.getAd_flag_upload());
                    shownBanners.add(String.valueOf(bannerItem.position));
                    int adSource = bannerItem.getAd_source();
                    if (adSource == 34) {
                        adSource = bannerItem.alternateSource;
                    }
                    int subCon = resolveAdSource(adSource, bannerItem);
                    // A native ad without isSupportNewCallBack sends event 164 with the sub id and
                    // order. Otherwise, including when there is no native ad, a 64000 event with
                    // order 7 is sent, then event 164 with type 102 and JSON data; sub id 1012
                    // also sends a 64000 event with order 14. asyncReport chooses asynchronous or
                    // blocking upload.
                    if (bannerItem.nativeAd != null && !bannerItem.nativeAd.isSupportNewCallBack) {
                        // 老版数据上报逻辑实现
                        EventTracker tracker = EventTracker.getInstance().newBuilder()
                                .setEventId(164)
                                .setSubId(subCon)
                                .setOrder(bannerItem.order)
                                .finish();
                        if (bannerItem.asyncReport) {
                            tracker.uploadAsync(context);
                        } else {
                            tracker.upload(context);
                        }
                    } else {
                        EventTracker.getInstance().newBuilder().setSubId(64000).setOrder(7).build()
                                .upload(context);
                        String onHandle = JsonParamsBuilder.getInstance().newBuilder()
                                .put("apkVer", AppInfoUtil.getApkVersion(context))
                                .put("order", bannerItem.order)
                                .put("page", bannerItem.position)
                                .put("adId", bannerItem.adId)
                                .build();
                        Log.d(TAG, "handleBannerStatistic: \t" + subCon + ", 102, onHandle: dataJson = " + onHandle);
                        EventTracker bannerWebOness = EventTracker.getInstance().newBuilder()
                                .setEventId(164)
                                .setSubId(subCon)
                                .setType(102)
                                .setData(onHandle);
                        if (bannerItem.asyncReport) {
                            bannerWebOness.uploadAsync(context);
                        } else {
                            bannerWebOness.upload(context);
                        }
                        if (subCon == 1012) {
                            EventTracker.getInstance().newBuilder().setSubId(64000).setOrder(14).build().upload(context);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether a splash may show now, from the "sl" slot 1 interval p1time in hours, the
     * minimum gap minInterTime in minutes, and an optional start minute.
     */
    public boolean isSplashTimeOk(Context context) {
        String pref = InitFactory.getPref("sl", 1);

        int p1time = adPrefs.getInt(pref + "time", -1);
        int minInterTime = adPrefs.getInt(pref + "minInterTime", 0);
        int splashStartMinute = adPrefs.getInt(pref + "splashStartMinute", -2);

        // Global "minInterTime" and "splashStartMinute" values are moved once into slot-scoped
        // keys and then removed; 0 marks minInterTime as unset and -2 marks the start minute as
        // unset. The values are read again after the move.
        int global_minInterTime = adPrefs.getInt("minInterTime", 0);
        if (minInterTime == 0 && global_minInterTime > 0) {
            adPrefs.edit().putInt(pref + "minInterTime", global_minInterTime).apply();
            adPrefs.edit().remove("minInterTime").apply();
        }

        int global_splashStartMinute = adPrefs.getInt("splashStartMinute", -2);
        if (splashStartMinute == -2 && global_splashStartMinute != -2) {
            adPrefs.edit().putInt(pref + "splashStartMinute", global_splashStartMinute).apply();
            adPrefs.edit().remove("splashStartMinute").apply();
        }

        minInterTime = adPrefs.getInt(pref + "minInterTime", 0);
        splashStartMinute = adPrefs.getInt(pref + "splashStartMinute", -2);

        long sp1_lasttime = adPrefs.getLong("lasttime", 0);
        long curr = System.currentTimeMillis();
        long difftime = Math.abs(curr - sp1_lasttime);

        long oldSplashLasttime = timePrefs.getLong("lasttime", 0);// 老的上次时间

        // A time kept only in adPrefs is copied into timePrefs. Math.abs keeps the elapsed time
        // positive even if the clock moved back.
        if (oldSplashLasttime == 0 && sp1_lasttime != 0) {
            timePrefs.edit().putLong("lasttime", sp1_lasttime).apply();
            oldSplashLasttime = sp1_lasttime;
        }

        long oldSplashDiffTime = Math.abs(curr - oldSplashLasttime);

        Log.d(TAG, "sp1 time:" + p1time + "  difftime:" + difftime + "  lasttime:" + sp1_lasttime + ", context = " + context);
        Log.d(TAG, "sp1 time:" + p1time + "  2 difftime:" + oldSplashDiffTime + "  2 lasttime:" + oldSplashLasttime);

        boolean compareTime1;
        // With no time stored at all, both files are stamped and the first call returns false.
        if (oldSplashLasttime == 0) {
            adPrefs.edit().putLong("lasttime", curr).apply();
            timePrefs.edit().putLong("lasttime", curr).apply();
            compareTime1 = false;
        } else {
            // 同时控制启动时间和失败时间
            if (splashStartMinute == -1 || splashStartMinute == -2) {
                // 使用旧的逻辑
                compareTime1 = p1time > 0 && oldSplashDiffTime > p1time * 60 * 60 * 1000L;
            } else {
                // 添加了开始的时间+分钟
                SplashTimeUtil.setStartMinute(context, splashStartMinute);
                // 按照时间比较逻辑
                compareTime1 = SplashTimeUtil.checkSplashTime(context, p1time, oldSplashLasttime, minInterTime);
            }
        }

        boolean checkOldman = ShareManager.getInstance().shouldShowPrivateDialog(context);
        Log.d(TAG, "getTimeIsOk: checkOldMan = " + checkOldman);
        // Forced to false whenever shouldShowPrivateDialog returns false.
        if (!checkOldman) {
            compareTime1 = false;
        }
        long ms;
        // 是否允许展示广告
        if (compareTime1) {
            // 距离上次快捷方式开屏未超过最小间隔时不展示
            long shortcutTime = timePrefs.getLong("shortcut_splash_lasttime", 0);
            Log.d(TAG, "shortcutSplashLastTime = " + shortcutTime + " minInterTime = " + minInterTime);
            ms = Math.abs(System.currentTimeMillis() - shortcutTime);
            if (ms < minInterTime * 60 * 1000L) {
                compareTime1 = false;
            }
        } else {
            ms = 0L;
        }
        Log.d(TAG, "ms diffTime = " + (ms / 1000 / 60) + ", timeIsOk = " + compareTime1 + ", miniTime = " + minInterTime);
        return compareTime1;
    }



    // 删除广告提示

    public View.OnClickListener createCloseListener(Context context) {
        // The returned listener keeps the given context, which showCloseGuide later uses to
        // inflate the guide and to start the pay screen.
        return v -> showCloseGuide(context, v);
    }

    /**
     * Covers the pager with a popup of the same size, placed at the pager's window coordinates, so
     * the pager must already be laid out. The transparent background lets outside touches dismiss
     * it.
     */
    private void showCloseGuide(Context context, View view) {
        PopupWindow pop = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.ly_banner_close_guide, null);

        contentView.findViewById(R.id.btn_close_ad).setOnClickListener(v -> closeBanner(pop, v));

        contentView.findViewById(R.id.go_to_pay).setOnClickListener(view1 -> goToPay(context, pop, view1));

        pop.setContentView(contentView);
        pop.setBackgroundDrawable(new ColorDrawable(0));

        pop.setWidth(bannerPager.getWidth());
        pop.setHeight(bannerPager.getHeight());

        int[] location = new int[2];
        bannerPager.getLocationInWindow(location);

        pop.setOutsideTouchable(true);
        pop.showAtLocation(bannerPager, Gravity.NO_GRAVITY, location[0], location[1]);

        Log.d(TAG, "getRemoveAdListener: " + context);
    }

    /**
     * Hides the pager and banner area until showBanner or showAdContent makes them visible again;
     * bannerClosed is left unchanged.
     */
    private void closeBanner(PopupWindow pop, View v) {
        bannerPager.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        pop.dismiss();
    }

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so the context must be an Activity for
     * startActivity to succeed.
     */
    private static void goToPay(Context context, PopupWindow pop, View view) {
        Intent intent = new Intent(context, PayMoreCountsActivity.class);
        intent.putExtra("check_order", "5");
        context.startActivity(intent);
        pop.dismiss();
    }
}
