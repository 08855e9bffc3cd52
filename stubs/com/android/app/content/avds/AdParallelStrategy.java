package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's parallel ad strategy. The config list of the position (1 main, 2 app,
 * 3 short) holds tiers of ParallelAdBean; the ads of a tier are requested together through
 * applyAvd, each with its own AvdParallelCallBack. When every ad of the tier has answered 1001
 * (loaded) or 1002 (error), or the longest out_time (ms) has passed (each late ad is reported to
 * handleParallelAdStatistic as 1003), the best loaded ad (ParallelAdBean order) becomes
 * bestParallelAd, 1001 goes to the CallBackForAdAction and onDone runs; with none loaded the next
 * tier is tried. Later events of the best ad go to the CallBackForAdAction. Event maps carry
 * "adPlat", "adId", "price" and "order".
 */
public abstract class AdParallelStrategy {
    protected Object bestParallelAd;
    protected int adPosition;
    /** Subclasses pass their ad's dismissal to it (onAdDismiss). */
    protected CallBackForAdAction callBackForAdAction;
    private List<List<ParallelAdBean>> tiers;
    private Runnable onDone;
    private Context context;
    private ViewGroup viewGroup;
    private int tier;
    private boolean done;
    private final List<Object> ads = new ArrayList<>();
    private final List<ParallelAdBean> waiting = new ArrayList<>();
    private final List<ParallelAdBean> loaded = new ArrayList<>();
    private final Map<ParallelAdBean, Object> adOfBean = new HashMap<>();

    public interface CallBackForAdAction {
        void onAdDismiss();

        void onHandle(int code, Map<String, Object> map);

        void onRemember();
    }

    protected abstract int getAdType();

    protected abstract Object getValueFromInfoMap(Object ad);

    protected abstract void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup viewGroup,
                                     Map adConfig, Object ad, ParallelAdBean bean);

    protected abstract void destroyAd(Object ad);

    public abstract boolean showAd(ViewGroup viewGroup);

    protected abstract ParallelStrategyBean.ParallelBean getParallelBean(Context context);

    protected abstract String getAdTypeName();

    public void handleParallelAdStatistic(Context context, int typeStatistic, Map map, int parallelNum, boolean appTime) {
    }

    /** S2S reports are not used by the local ad. */
    public static boolean needUploadS2s(int adPlat) {
        return false;
    }

    /** False when the position has no config. */
    public boolean init(Context context, int position, Runnable onDone) {
        adPosition = position;
        this.onDone = onDone;
        ParallelStrategyBean.ParallelBean bean = getParallelBean(context);
        if (bean != null) {
            tiers = position == 2 ? bean.getApp() : position == 3 ? bean.getShortX() : bean.getMain();
        }
        return tiers != null && !tiers.isEmpty();
    }

    public void setCallBackForAdAction(CallBackForAdAction callBack) {
        callBackForAdAction = callBack;
    }

    public void loadMultiAd(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.viewGroup = viewGroup;
        loadTier(0);
    }

    private void loadTier(final int index) {
        tier = index;
        if (done || tiers == null || index >= tiers.size()) {
            finish();
            return;
        }
        List<ParallelAdBean> beans = tiers.get(index);
        waiting.addAll(beans);
        int outTime = 0;
        for (int i = 0; i < beans.size(); i++) {
            final ParallelAdBean bean = beans.get(i);
            bean.setArrayIndex(index);
            bean.setRequestOrder(i + 1);
            outTime = Math.max(outTime, bean.getOut_time());
            AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
            final Object ad = factory == null ? null : factory.getAD(getAdType());
            if (ad == null) {
                answered(index, bean, false);
                continue;
            }
            ads.add(ad);
            adOfBean.put(bean, ad);
            applyAvd(context, new AvdParallelCallBack() {
                @Override
                public void onAdHandle(int code, Map<String, Object> values) {
                    onAdEvent(index, bean, ad, code, values);
                }
            }, viewGroup, info(bean), ad, bean);
        }
        if (outTime > 0 && index == tier && !done) {
            LocalAd.MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeOut(index);
                }
            }, outTime);
        }
    }

    private void onAdEvent(int index, ParallelAdBean bean, Object ad, int code, Map<String, Object> values) {
        if (code == 1001 || code == 1002) {
            answered(index, bean, code == 1001);
        } else if (done && ad == bestParallelAd && callBackForAdAction != null) {
            Map<String, Object> map = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
            map.putAll(info(bean));
            callBackForAdAction.onHandle(code, map);
        }
    }

    private void answered(int index, ParallelAdBean bean, boolean ok) {
        if (done || index != tier || !waiting.remove(bean)) {
            return;
        }
        if (ok) {
            loaded.add(bean);
        }
        if (waiting.isEmpty()) {
            endTier();
        }
    }

    private void timeOut(int index) {
        if (done || index != tier || waiting.isEmpty()) {
            return;
        }
        for (ParallelAdBean bean : waiting) {
            handleParallelAdStatistic(context, 1003, info(bean), tiers.get(index).size(), bean.getIs_now());
        }
        waiting.clear();
        endTier();
    }

    private void endTier() {
        if (loaded.isEmpty()) {
            loadTier(tier + 1);
        } else {
            finish();
        }
    }

    private void finish() {
        if (done) {
            return;
        }
        done = true;
        if (!loaded.isEmpty()) {
            Collections.sort(loaded);
            bestParallelAd = adOfBean.get(loaded.get(0));
            Log.d("AdParallelStrategy", getAdTypeName() + " best: " + getValueFromInfoMap(bestParallelAd));
            if (callBackForAdAction != null) {
                callBackForAdAction.onHandle(1001, info(loaded.get(0)));
            }
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    private static Map<String, Object> info(ParallelAdBean bean) {
        Map<String, Object> map = new HashMap<>();
        map.put("adPlat", bean.getAdPlat());
        map.put("adId", bean.getAdId());
        map.put("price", bean.getPrice());
        map.put("order", bean.getRequestOrder());
        return map;
    }

    public Object getBestSplash() {
        return bestParallelAd;
    }

    public boolean isParallelAdSuccess() {
        return bestParallelAd != null;
    }

    public void destroy() {
        done = true;
        for (Object ad : ads) {
            destroyAd(ad);
        }
        ads.clear();
        bestParallelAd = null;
    }
}
