package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Splash ads loaded from several platforms in parallel into the splash container; the best one
 * is shown. Results are the splash SDK's codes (1001 ready, 1002 error, 1003 timeout, 1004 shown,
 * 1005 click), passed on unchanged.
 */
public class SplashParallelStrategy extends AdParallelStrategy {
    protected final Map<Object, ParallelAdBean> beans = new IdentityHashMap<>();
    private CallBackForAdAction action;

    @Override
    public void setCallBackForAdAction(CallBackForAdAction action) {
        super.setCallBackForAdAction(action);
        this.action = action;
    }

    @Override
    protected int getAdType() {
        return 4;
    }

    @Override
    protected Object getValueFromInfoMap(Object obj) {
        return beans.get(obj);
    }

    @Override
    protected void applyAvd(Context c, final AvdParallelCallBack back, ViewGroup viewGroup, Map adConfig, Object obj, ParallelAdBean parallelAdBean) {
        SplashAvd ad = (SplashAvd) obj;
        beans.put(ad, parallelAdBean);
        // Place ids 4, 5, 6 for positions 1, 2, 3, as SplashActivity sets them.
        ad.setPlaceId(adPosition + 3);
        ad.applySplashAd((Activity) c, callBack(back), viewGroup);
    }

    /** The SDK's results go to the strategy; a closed ad dismisses the screen's ad. */
    protected AvdSplashCallBackImp callBack(final AvdParallelCallBack back) {
        return new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                if (action != null) {
                    action.onAdDismiss();
                }
            }

            @Override
            public void onAdHandle(int code, Map<String, Object> map) {
                back.onAdHandle(code, map);
            }
        };
    }

    @Override
    protected void destroyAd(Object obj) {
        ((SplashAvd) obj).destory();
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        if (bestParallelAd == null) {
            return false;
        }
        ((SplashAvd) bestParallelAd).showAd(viewGroup);
        return true;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int typeStatistic, Map map, int paralleNum, boolean appTime) {
        SplashManager.getInstance().reportSplashEvent(context, typeStatistic, map, adPosition, appTime);
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean bean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        return bean == null ? null : bean.getSplash();
    }

    @Override
    public String getAdTypeName() {
        return "<Splash>";
    }
}
