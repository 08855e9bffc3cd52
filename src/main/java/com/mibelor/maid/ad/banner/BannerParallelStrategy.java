/*
 * Runs the banner slot of a parallel ad strategy whose base class picks the winning ad
 * (bestParallelAd) and supplies the page number (adPosition). Each NativeAvd is bound with a
 * BannerCallBack, which turns SDK event codes into parallel-callback codes and EventTracker
 * statistics. On the load event (102) the callback caches a BannerItem per page in
 * carouselElements. It then shows the item either in the bannerView polling layout or through
 * AdManager's bannerPager, chosen by AdModeSwitch.isPollingMode. Destroying an ad is posted to
 * BackgroundExecutor, and renderBanner/showAd act only once the base class has set bestParallelAd.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.mibelor.maid.download.AdModeSwitch;
import com.mibelor.maid.download.AppToolsForUserUtil;
import com.mibelor.maid.download.DimenUtil;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.ToastUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.base.AppInfoUtil;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：横幅广告策略管理类
 */

public class BannerParallelStrategy extends AdParallelStrategy {
    /**
     * Holds one BannerItem per page number. A later load for the same page reuses the cached item
     * and overwrites its fields, so no duplicate entry is created for that page.
     */
    SparseArray<BannerItem> carouselElements=new SparseArray<>();
    /**
     * Target of the polling-mode display; showBanner does nothing while this is null.
     */
    private ViewPollingLayout bannerView;





    @Override
    protected int getAdType() {
        // Type code handed to the base strategy for this banner slot.
        return 1;
    }

    @Override
    protected Object getValueFromInfoMap(Object obj) {
        // Casts without checking, so any object other than a NativeAvd throws ClassCastException.
        // The result is the ParallelAdBean that bindNativeAd stored under "ad_info_key".
        NativeAvd nativeAvd = (NativeAvd) obj;
        return getAvdInfo(nativeAvd);
    }

    @Override
    protected void applyAvd(final Context c, final AvdParallelCallBack back, final ViewGroup viewGroup, final Map adConfig, Object obj, final ParallelAdBean parallelAdBean) {
        // Same cast rule as getValueFromInfoMap; binding itself is done by bindNativeAd.
        NativeAvd nativeAvd = (NativeAvd) obj;
        bindNativeAd(c, back, viewGroup, adConfig, nativeAvd, parallelAdBean);
    }

    @Override
    protected void destroyAd(Object obj) {
        NativeAvd nativeAvd = (NativeAvd) obj;
        destroyNativeAd(nativeAvd);
    }


    public static ParallelStrategyBean.ParallelBean getBannerBean(Context context) {
        // Returns the banner section of the parallel strategy config, or null (with an error log)
        // when no config is available.
        ParallelStrategyBean mParallelStrategyBean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        if (mParallelStrategyBean == null) {
            Log.e("BannerParallelStrategy", "init: error");
            return null;
        }
        return mParallelStrategyBean.getBanner();
    }


    /**
     * RenderBanner
     */
    public void renderBanner() {
        try {
            // Nothing happens until the base class has chosen a best ad; exceptions thrown by the
            // SDK render call are printed and swallowed.
            if (bestParallelAd != null) {
                NativeAvd nativeAvd = (NativeAvd) bestParallelAd;
                nativeAvd.renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示广告
     *
     * @return 是否显示了
     */
    @Override
    public boolean showAd(ViewGroup viewGroup) {
        LogUtil.info("BannerParallelStrategy", "showAd: " + viewGroup + ", " + bestParallelAd);
        // Stays false when there is no best ad or when the SDK showAd call throws, so the caller
        // can tell whether anything was displayed.
        boolean showed = false;
        try {
            if (bestParallelAd != null) {
                NativeAvd nativeAvd = (NativeAvd) bestParallelAd;
                nativeAvd.showAd();
                showed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showed;
    }

    protected Object getAvdInfo(NativeAvd avd) {
        // Reads back the key that bindNativeAd writes, so both methods must keep using the same
        // key string.
        return avd.getValueFromInfoMap("ad_info_key");
    }

    /**
     * 绑定原生广告
     */
    protected void bindNativeAd(final Context context, final AvdParallelCallBack callBack, final
    ViewGroup viewGroup, Map<String, Object> configMap, final NativeAvd avd, final ParallelAdBean parallelAdBean) {
        // The bean is stored before the request starts, so getAvdInfo and the callback can read it
        // back while events arrive.
        avd.putInfoMap("ad_info_key", parallelAdBean);
        // The callback captures adPosition at this moment as its page, so later changes to
        // adPosition do not affect events of this ad.
        avd.applyNativeAd(context, new BannerCallBack(context, parallelAdBean, callBack, adPosition, avd
        ), configMap);

    }

    protected void destroyNativeAd(NativeAvd avd) {
        final NativeAvd nativeAvd = avd;
        // The destroy call runs on the background executor rather than the caller's thread; the
        // null check happens inside the task.
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAvd != null) {
                    nativeAvd.destroy();
                }
            }
        });
    }

    @Override
    public void handleParallelAdStatistic(Context context, int typeStatistic, Map map, int paralleNum, boolean appTime) {
        // Only statistic type 1003 (logged as a request timeout) produces an event; other types
        // and a null map are ignored.
        if (map != null) {
            switch (typeStatistic) {
                case 1003:
                    // Precondition: "adPlat" must be present and numeric, because its string form
                    // is parsed as an int.
                    int adSource = Integer.parseInt(String.valueOf(map.get("adPlat")));
                    Object objOrder = map.get("order");
                    // A missing "order" counts as 0; a present value must be an Integer for the
                    // cast to succeed.
                    int order = objOrder == null ? 0 : (int) objOrder;
                    String tagId = String.valueOf(map.get("adId"));
                    JsonParamsBuilder paramsBuilder = JsonParamsBuilder.getInstance().newBuilder();
                    paramsBuilder.put("apkVer", AppInfoUtil.getApkVersion(context)).put
                            ("order", order).put("page", adPosition).put("adId", tagId).put("netType", NetworkUtil.isWifi
                            (context) ? 1 : 0);
                    // Reports event 164 with action 108, using the platform parsed from the map as
                    // the source id.
                    EventTracker tracter = EventTracker.getInstance().newBuilder().
                            setEventId(164).setSourceId(adSource).setAction(108).setData(paramsBuilder.build());
                    LogUtil.info("BannerParallelStrategy", "handleBannerStatistic: \t" + adSource + ", \t" +
                            tagId + ", \t\t" + typeStatistic + ": 请求超时" + ", \t\t" + (appTime ? "实时" : "非实时"));
                    if (tracter != null) {
                        // appTime selects immediate sending (sendNow) over the normal send path.
                        if (appTime) {
                            tracter.sendNow(context.getApplicationContext());
                        } else {
                            tracter.send(context.getApplicationContext());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 联盟横幅广告监听
     *
     */
    public class BannerCallBack extends AvdCallBackImp {

        /**
         * Per-request state: the bean gives request order, platform and real-time flag, and page
         * is the adPosition captured at bind time.
         */
        ParallelAdBean adBean;
        Context context;
        AvdParallelCallBack callBack;
        NativeAvd nativeAvd;
        int page;
        /**
         * Shared singleton that supplies the pager, the close listener and the show hook for the
         * non-polling path.
         */
        AdManager adHelper=AdManager.getInstance();

        public BannerCallBack(Context context, ParallelAdBean adBean, AvdParallelCallBack callBack,
                              int page, NativeAvd nativeAvd) {
            this.context = context;
            this.adBean = adBean;
            this.page = page;
            this.callBack = callBack;
            this.nativeAvd = nativeAvd;
        }

        @Override
        public void onHandle(int type, Map<String, Object> values) {
            // Works in two stages: it first forwards selected codes to the parallel callback, then
            // builds statistics. The forwarded codes are 100→1000, 101→1001, 102→1004 and
            // 105→1002; codes 103, 104, 107 and 109 are not forwarded.
            super.onHandle(type, values);
            Log.d("BannerParallelStrategy", "onHandle: "+type+", "+values);
            if(callBack!=null){
                int handType=0;
                switch (type){
                    case 100:
                        handType=1000;
                        break;
                    case 101:
                        handType=1001;
                        break;
                    case 102:
                        handType=1004;
                        break;
                    case 105:
                        handType=1002;
                        break;

                }
                if(handType!=0){
                    callBack.onAdHandle(handType,values);
                }
            }
            // A null map skips all statistics and display work, although the parallel callback has
            // already received the translated code.
            if (values != null) {
                // An absent "ad_id" becomes the string "null" here, and that value is passed on to
                // reportAdClick and the BannerItem.
                String tagId = String.valueOf(values.get("ad_id"));
                Avds_TongjiData tongjiData = (Avds_TongjiData) values.get("tongji_data");
                JsonParamsBuilder paramsBuilder = JsonParamsBuilder.getInstance().newBuilder();
                paramsBuilder.put("apkVer", AppInfoUtil.getApkVersion(context)).put
                        ("order", adBean.getRequestOrder()).put("page", page).put("adId", tagId).put
                        ("netType", NetworkUtil.isWifi(context) ? 1 : 0);

                // The source id is -1 when the SDK sends no statistics data.
                int realSource = tongjiData != null ? tongjiData.supplier : -1;
                Log.d("BannerParallelStrategy", realSource+", "+type);
                boolean appTime = adBean.getIs_now();//是否实时
                // The tracker is created up front; each case below sets its action and data, and
                // the shared send after the switch delivers it.
                EventTracker tracter = EventTracker.getInstance().newBuilder().setEventId(164).setSourceId(realSource);
                String desc;

                switch (type) {
                    case 100://开始拉取广告 开始请求
                        String dataJson = paramsBuilder.build();
                        Log.d("BannerParallelStrategy", realSource+ ", "+ type + ", "+"onHandle: fetBannerAd: " + dataJson);
                        tracter.setAction(100).setData(dataJson);
                        desc = "开始拉取";
                        break;
                    case 101://拉取广告成功  --- 请求成功
                        dataJson = paramsBuilder.build();
                        Log.d("BannerParallelStrategy", realSource+ ", "+ type + ", "+"onHandle: dataJson = " + dataJson);
                        tracter.setAction(101).setData(dataJson);
                        desc = "拉取广告成功";
                        break;
                    case 102://广告load
                        // Load event: this case returns before the shared send, so no
                        // action-100-style event is sent for it; the show report for the polling
                        // path comes from showBanner instead.
                        ViewGroup bannerLayout = (ViewGroup) values.get("ad_view");
                        BannerItem carouselElement = carouselElements.get(page);
                        Log.d("BannerParallelStrategy", "applyAvd: " + carouselElement +", "+carouselElements+", "+page);
                        if(carouselElement==null){
                            carouselElement=new BannerItem(page);
                            carouselElements.put(page,carouselElement);
                        }
                        // Copies the bean and SDK data into the cached item so the display and
                        // reporting methods can work from the item alone.
                        carouselElement.mAdGdtView=nativeAvd.rootFactory;
                        carouselElement.id=adBean.getAdPlat();
                        carouselElement.order=adBean.getRequestOrder();
                        carouselElement.setAd_source(adBean.getAdPlat());
                        carouselElement.nativeAd=nativeAvd;
                        carouselElement.realSource=realSource;
                        carouselElement.isNow=adBean.getIs_now();
                        carouselElement.view=bannerLayout;
                        carouselElement.adId=tagId;
                        Log.d("BannerParallelStrategy", "onHandle: realAdPlat = "+realSource+", "+carouselElement.id);
                        // Polling mode needs a non-null layout and otherwise shows nothing; the
                        // other mode goes to fillCarouselElement, which handles a null view
                        // itself.
                        if (AdModeSwitch.isPollingMode()) {
                            if(bannerLayout!=null){
                                setupCloseButton(carouselElement.view);
                                showBanner(carouselElement);
                            }
                        } else {
                            fillCarouselElement(bannerLayout,tagId,carouselElement);
                        }
                        return;
                    case 103://广告点击  --广告点击
                        // A click produces several reports: the general click report,
                        // reportAdClick and the action-103 event.
                        AdReportUtil.reportClick(context);
                        reportAdClick(tongjiData,tagId);
                        dataJson = paramsBuilder.build();
                        Log.d("BannerParallelStrategy", realSource+", "+ type + ", " + "onHandle: dataJson = " + dataJson);
                        tracter.setAction(103).setData(dataJson);
                        // Only source id 1012 also sends a marker event (source 64000, index 14),
                        // following the same real-time rule.
                        if (realSource == 1012) {
                            EventTracker resultTraker = EventTracker.getInstance().newBuilder()
                                    .setSourceId(64000).setIndex(14).markClick();
                            if (appTime) {
                                resultTraker.sendNow(context);
                            } else {
                                resultTraker.send(context);
                            }
                        }
                        desc = "广告点击";
                        break;
                    case 104://广告类型
                        Object objAdType = values.get("ad_type");

                        // A missing ad type counts as 0 and is added to the event data as
                        // "adType".
                        int adType = objAdType == null ? 0 : (int) objAdType;
                        dataJson = paramsBuilder.put("adType", adType).build();
                        Log.d("BannerParallelStrategy", realSource+", "+ type + ", "+ "onHandle: dataJson = " + dataJson);
                        tracter.setAction(104).setData(dataJson);
                        desc = "广告类型" ;
                        break;
                    case 109://有广告数据可用
                        desc = "有广告数据可用" ;
                        dataJson = paramsBuilder.build();
                        Log.d("BannerParallelStrategy", realSource+", "+ type + ", "+ "onHandle: dataJson = " + dataJson);
                        tracter.setAction(109).setData(dataJson);
                        break;

                    case 105:
                        String msg = String.valueOf(values.get("ERROR_MSG"));
                        String strErrorCode = String.valueOf(values.get("ERROR_CODE"));
                        // The error code stays -1 when the SDK value is absent or not numeric; it
                        // is only logged, and the event carries adError=1 with action 106.
                        int errorCode = -1;
                        try {
                            errorCode = Integer.parseInt(strErrorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("BannerParallelStrategy", "has exception = " + e.getMessage());
                        }
                        Log.d("BannerParallelStrategy", "onHandle: error = " + msg + ", " + errorCode);
                        dataJson = paramsBuilder.put("adError", 1).build();
                        Log.d("BannerParallelStrategy", realSource+", "+ type + ", "+ "onHandle: dataJson = " + dataJson);
                        tracter.setAction(106).setData(dataJson);
                        desc = "拉取广告错误" ;
                        break;
                    case 107:
                        dataJson = paramsBuilder.build();
                        Log.d("BannerParallelStrategy", realSource+", "+ type + ", "+ "onHandle: fetBannerAd: " + dataJson);
                        tracter.setAction(107).setData(dataJson);
                        desc = "广告平台曝光" ;
                        break;
                    default:
                        // Unlisted event types return here without sending anything.
                        return;
                }
                LogUtil.info("BannerParallelStrategy", "handleBannerStatistic: \t" + realSource + ", \t" +
                        tagId + ", \t\t" + type + ", \t\t" + desc + ", \t\t" + page + ", \t\t" + (appTime ? "实时" : "非实时"));


                if (tracter != null) {

                    // Both send paths use the application context, as the timeout statistic does.
                    if (appTime) {
                        tracter.sendNow(context.getApplicationContext());
                    } else {
                        tracter.send(context.getApplicationContext());
                    }
                }
            }
        }
        /**
         * 广告点击
         */
        public void reportAdClick(Avds_TongjiData tongjiData, String avdId) {
            // The index sent with the click event is the bean's request order.
            Log.d("BannerParallelStrategy", "onAdclickReal "+page+", "+tongjiData+", "+avdId);
            // The source is -1 when there is no statistics data. The click event is sent only when the ad id is
            // empty or absent (String.valueOf gives "null" for an absent one).
            int realPlat = tongjiData != null ? tongjiData.supplier : -1;
            if (TextUtils.isEmpty(avdId) || "null".equals(avdId)) {
                EventTracker.getInstance().newBuilder().setEventId(164).setSourceId(realPlat)
                        .setIndex(adBean.getRequestOrder()).markAdClick().send(context);
            }
        }

        /**
         * 填充轮播图元素.
         */
        public void fillCarouselElement(ViewGroup view,String tagId,BannerItem ce) {
            if(ce==null){
                Log.e("BannerParallelStrategy", "carouselement of BannerCallBack is null");
                return;
            }
            Log.v("BannerParallelStrategy", "carouselement.i:" + ce.position);
            Log.v("BannerParallelStrategy", "carouselement.ad_source:" + ce.getAd_source() + ", " + ce.nativeAd);


            // Reset before display so the item starts out unhandled each time it is filled.
            ce.handled = false;
            // The button text defaults to the "see" string and switches to the "download" string
            // when the ad is an app.
            String strButtonText = ResourceUtil2.getString(context, R.string.ad_click_see);

            if(ce.nativeAd!=null && ce.nativeAd.isApp){//下载
                strButtonText = ResourceUtil2.getString(context, R.string.ad_click_download);
            }
            if(ce.nativeAd!=null) {
                // Fills content slots 0 to 3 with title, button text, body and logo; they are
                // filled only when an SDK ad is attached.
                ce.contents.append(0, ce.nativeAd.getAd_title());
                ce.contents.append(1, strButtonText == null ? "" : strButtonText);
                ce.contents.append(2, ce.nativeAd!=null? ce.nativeAd.getAd_body():"");
                ce.contents.append(3, ce.nativeAd.getAdLogo());
            }

            // A null view is only logged, so the item keeps its contents but is neither registered
            // nor displayed.
            if(view==null){
                Log.v("BannerParallelStrategy", "view is null");
            }else{
                // ce.view was set to the same layout as view in onHandle; the layout is registered
                // with the SDK so it receives interaction.
                setupCloseButton(ce.view);
                ce.nativeAd.registerForViewInteraction(ce.view,null);

                // Display happens only when AdManager holds a pager; a pager shorter than the ad
                // view is logged but still displays it.
                if(adHelper.bannerPager!=null){
                    if(adHelper.bannerPager.getMeasuredHeight()<view.getMeasuredHeight()){
                        Log.v("BannerParallelStrategy","cb of height :"+adHelper.bannerPager.getMeasuredHeight()+"  < view of height:"+view.getMeasuredHeight());
                    }
                    adHelper.bannerPager.display(ce);
                    adHelper.onBannerShow(context,ce);
                    Log.v("BannerParallelStrategy", "carouselement:" + ce.nativeAd.getAd_title());
                }

            }
        }

        public void setupCloseButton(View v){
            // Requires a layout containing ad_but and close_ad. It moves the button to the start
            // edge with 2dp padding and small text and makes the close icon visible with
            // AdManager's listener.
            Button button=(Button) v.findViewById(R.id.ad_but);
            ImageView close=(ImageView)v.findViewById(R.id.close_ad);
            close.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            button.setLayoutParams(params);
            int paddingL= DimenUtil.dpToPx(context,2.0F);
            button.setPadding(paddingL,paddingL,paddingL,paddingL);
            button.setTextSize(10);
            button.setText(R.string.ad);
            close.setOnClickListener(adHelper.createCloseListener(context));
        }
        /**
         * 调用平台 sdk，显示轮播广告
         *
         */
        public void showBanner(BannerItem se){
            Log.d("BannerParallelStrategy", "showBanner: ");
            // Replaces the polling layout's whole view list with this single ad view, then reports
            // the show; the debug toast cannot break the display because its errors are caught.
            if(bannerView!=null){
                bannerView.setVisibility(View.VISIBLE);
                List<View>  list=new ArrayList<>();
                list.add(se.view);
                bannerView.setViews(list);

                // 横幅广告展示上报
                reportBannerStatistic(context, se);
                if(AppToolsForUserUtil.isDebugMode(context)){
                    try{
                        ToastUtil.show(context,"Banner-平台:"+se.nativeAd.getAd_source()+", 页数:"+se.position+", Id:"+se.adId);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }

            }
        }



        /**
         * 横幅广告展示上报
         */
        public void reportBannerStatistic(Context context, BannerItem carouses) {
            if (carouses != null && context != null) {
                LogUtil.info("BannerParallelStrategy", "bannerStatistic: " + carouses);
                // Items without a positive ad source are not reported. Source 34 is replaced by
                // the SDK-reported realSource; for example, ad_source 34 with realSource 1012
                // reports as 1012.
                if (carouses.getAd_source() >= 1) {
                    LogUtil.e("BannerParallelStrategy", " bd to show " + carouses.position + ", fg = " + carouses.getAd_flag_upload());
                    int real_id = carouses.getAd_source();
                    if(real_id==34)
                    {
                        real_id=carouses.realSource;
                    }

                    // SDKs without the new callback get a single ad-show event. Otherwise a marker
                    // event (source 64000, index 7) and an action-102 event with order, page and
                    // ad id are sent, plus a second marker for source 1012.
                    if (!carouses.nativeAd.isSupportNewCallBack) {
                        EventTracker tracker = EventTracker.getInstance().newBuilder().setEventId(164).setSourceId(real_id)
                                .setIndex(carouses.order).markAdShow();
                        if (carouses.isNow) {//是否实时
                            tracker.sendNow(context);
                        } else {
                            tracker.send(context);
                        }
                    } else {
                        EventTracker tracker99 = EventTracker.getInstance().newBuilder().
                                setSourceId(64000).setIndex(7).markShow();
                        tracker99.send(context);

                        String strParmars = JsonParamsBuilder.getInstance().newBuilder()
                                .put("apkVer", AppInfoUtil.getApkVersion(context))
                                .put("order", carouses.order)
                                .put("page", carouses.position)
                                .put("adId", carouses.adId).build();
                        Log.d("BannerParallelStrategy", "handleBannerStatistic: \t" + real_id + ", 102, onHandle: dataJson = " + strParmars);
                        EventTracker report = EventTracker.getInstance().newBuilder().setEventId(164).setSourceId(real_id).setAction(102).setData(strParmars);
                        if (carouses.isNow) {//是否实时
                            report.sendNow(context);
                        } else {
                            report.send(context);
                        }
                        if (real_id == 1012) {
                            EventTracker trackerBdClick = EventTracker.getInstance().newBuilder().setSourceId(64000)
                                    .setIndex(14).markShow();
                            trackerBdClick.send(context);
                        }
                    }
                }
            }
        }

    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        // Lets the base strategy read the same banner config section as getBannerBean.
        return getBannerBean(context);
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }




}
