/*
 * A process-wide singleton that stores a handled flag and a listener for splash screens and
 * converts splash ad status events into EventTracker reports. reportSplashEvent reads adPlat and
 * adId from the event map and builds a default event. For show and click statuses it may replace
 * that event with one keyed by tempLetId, and for a successful request it may also send a separate
 * timing report. The final event is sent in realtime or in the normal way depending on
 * includeImportant.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;

import java.util.Map;

public class SplashManager {
    private static final String TAG = "SplashManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SplashManager instance;

    /**
     * Only stored and returned here; callers decide what marks a splash as handled.
     */
    private boolean handled = false;

    private SplashListener listener;

    private SplashManager(){

    }

    /**
     * The lock is taken only while no instance exists, and the second null check inside stops two
     * threads from each creating one.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class){
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }


    public boolean getHandled() {
        return handled;
    }

    public void setHandled(boolean hasHandled) {
        this.handled = hasHandled;
    }

    public SplashListener getListener() {
        return listener;
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public interface SplashListener{
        void onFinish();
    }

    /**
     * The map must carry an adPlat whose string form is an integer: a missing key becomes "null"
     * and parseInt throws NumberFormatException. A missing adId simply becomes the text "null".
     */
    public void reportSplashEvent(Context context, int status, Map<String, Object> map, int splashType, boolean includeImportant) {
        LogUtil.log(TAG, "handleSplashStatistic: " + status + ", " + map + ", " + splashType);
        if (map == null) {
            Log.e(TAG, "handleSplashStatistic: map is null");
            return;
        }
        String statusName = null;
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));

        String adId = String.valueOf(map.get("adId"));
        // Default event of type 163 whose id is the numeric adId when adPlat is 28 and adPlat
        // otherwise, e.g. adPlat 5 with adId "abc" gives id 5; the params carry adId and the raw
        // status as action.
        EventTracker builder = EventTracker.getInstance().create()
                .setType(163)
                .setId(adPlat == 28 ? Integer.parseInt(adId) : adPlat)
                .setPosition(splashType)
                .setParams(JsonParamsBuilder.getInstance().create().put("adId", adId)
                        .put("action", status).build());
        // Status codes 1000 to 1006 are mapped to labels (request, success, failure, timeout,
        // show, click, exposure) that appear only in the log line below.
        switch (status) {
            case 1000:
                statusName = "请求";
                break;
            case 1001:
                statusName = "请求成功";
                // The timing report is sent only when the strategy asks for it for this adPlat,
                // startTime and adStatus are present, and adStatus is not LOAD_SUCCESS.
                if(AdParallelStrategy.needUploadS2s(adPlat)){
                    AdStatus adStatus = (AdStatus) map.get("adStatus");
                    Object startTimeObj = map.get("startTime");
                    Log.d(TAG, "handleSplashStatistic: startTimeObj = " + startTimeObj + ", " + adStatus);
                    if(startTimeObj != null && adStatus != null && adStatus != AdStatus.LOAD_SUCCESS){
                        // startTime is parsed from its string form, so a Long or a numeric String
                        // in the map both work; diffTime is the milliseconds elapsed since then.
                        long startTime = Long.parseLong(String.valueOf(startTimeObj));
                        long diffTime = System.currentTimeMillis() - startTime;
                        String mStrategy = JsonParamsBuilder.getInstance().create()
                                .put("adId", adId)
                                .put("adPlat", adPlat)
                                .put("position", splashType)
                                .put("diffTime", diffTime)
                                .build();
                        LogUtil.log(TAG, "handleSplashStatistic: startTime = " + startTime + ", adStatus = "
                                + adStatus + ", jsonStr = " + mStrategy);

                        String reportName = "";
                        int type = -1;
                        if(adStatus == AdStatus.STARTED){
                            type = 1;
                            reportName = "超时前请求成功";
                        }else if(adStatus == AdStatus.OUTTIME){
                            type = 2;
                            reportName = "超时后请求成功";
                        }

                        LogUtil.log(TAG, "handleSplashStatistic: indexType = " + type);
                        // STARTED gives position 1 (success before timeout) and OUTTIME gives
                        // position 2 (success after timeout); any other status leaves type at -1
                        // and sends nothing.
                        if (type != -1) {
                            EventTracker temp = EventTracker.getInstance().create()
                                    .setDescription(reportName)
                                    .setId(124000)
                                    .setPosition(type)
                                    .setParams(mStrategy);
                            if(includeImportant){
                                temp.reportRealtime(context);
                            }else {
                                temp.report(context);
                            }
                        }
                    }
                }
                break;
            case 1002:
                statusName = "请求失败";
                break;
            case 1003:
                statusName = "请求超时";
                break;
            case 1004:
                statusName = "展示";

                // For a show event with a positive tempLetId, the default event is replaced by a
                // type-171 event marked as shown; a parse failure is caught and the default event
                // is kept.
                try {
                    Object tempLetIdObject = map.get("tempLetId");
                     if(tempLetIdObject != null){
                         int tempLetId = Integer.parseInt(String.valueOf(tempLetIdObject));
                         if(tempLetId > 0){
                             builder = EventTracker.getInstance().create()
                                     .setType(171)
                                     .setId(tempLetId)
                                     .setPosition(splashType).markShow();
                         }

                     }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1005:
                statusName = "点击";
                // The click is recorded before the event is built, so it is counted even if
                // parsing tempLetId fails.
                AdReportUtil.recordClick(context);

                try {
                    Object tempLetIdObject = map.get("tempLetId");
                    if(tempLetIdObject != null){
                        int tempLetId = Integer.parseInt(String.valueOf(tempLetIdObject));
                        if(tempLetId > 0){
                            builder = EventTracker.getInstance().create()
                                    .setType(171)
                                    .setId(tempLetId)
                                    .setPosition(splashType).markClick();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1006:
                statusName = "曝光";
                break;
            default:
                break;
        }
        // Names the splash placement for the log only; unknown types log an empty name.
        String splashTypeName = "";
        switch (splashType) {
            case 1:
                splashTypeName = "主界面";
                break;
            case 2:
                splashTypeName = "应用开屏";
                break;
            case 3:
                splashTypeName = "快捷方式";
                break;
        }

        LogUtil.log(TAG, "handleSplashStatistic: \t"
                + adPlat + ", \t" + adId + ", \t\t" + status + ":" + statusName + ", \t\t" + splashType + ":" + splashTypeName + ", \t\t" + (includeImportant ? "实时" : "非实时"));

        // The application context is used for the final report instead of the caller's context.
        if(builder != null){
            if (includeImportant) {
                builder.reportRealtime(context.getApplicationContext());
            } else {
                builder.report(context.getApplicationContext());
            }
        }
    }
}
