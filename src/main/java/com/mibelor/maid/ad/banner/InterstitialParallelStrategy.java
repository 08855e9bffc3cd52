package com.mibelor.maid.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.mibelor.maid.download.SplashParallelStrategy;

import java.util.Map;

/**
 * Interstitial ads loaded from several platforms in parallel; the best one is shown over the
 * activity that loaded it. Its results and reports are the splash strategy's: the splash codes (1001 ready, 1002 error, 1003
 * timeout, 1004 shown, 1005 click).
 */
public class InterstitialParallelStrategy extends SplashParallelStrategy {
    private Activity activity;

    @Override
    protected int getAdType() {
        return 2;
    }

    @Override
    protected void applyAvd(Context c, final AvdParallelCallBack back, ViewGroup viewGroup, Map adConfig, Object obj, ParallelAdBean parallelAdBean) {
        InterstitialAvd ad = (InterstitialAvd) obj;
        beans.put(ad, parallelAdBean);
        activity = (Activity) c;
        ad.applyInterstitialAd(activity, callBack(back));
    }

    @Override
    protected void destroyAd(Object obj) {
        ((InterstitialAvd) obj).destroy();
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        if (bestParallelAd == null || activity == null || activity.isFinishing()) {
            return false;
        }
        ((InterstitialAvd) bestParallelAd).showAd(activity);
        return true;
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean bean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        return bean == null ? null : bean.getInsert();
    }

    @Override
    public String getAdTypeName() {
        return "<Interstitial>";
    }
}
