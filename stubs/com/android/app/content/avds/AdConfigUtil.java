package com.android.app.content.avds;

import android.content.Context;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's ad config: a parallel strategy, switched on, whose splash, insert and
 * banner slots each hold the one local ad (a fresh config per call).
 */
public class AdConfigUtil {
    private static final AdConfigUtil INSTANCE = new AdConfigUtil();

    public static AdConfigUtil getInstance() {
        return INSTANCE;
    }

    public ParallelStrategyBean getParallelStrategyBean(Context context) {
        ParallelStrategyBean bean = new ParallelStrategyBean();
        bean.setSwitchX(1);
        bean.setSplash(slot());
        bean.setInsert(slot());
        bean.setBanner(slot());
        return bean;
    }

    private static ParallelStrategyBean.ParallelBean slot() {
        ParallelStrategyBean.ParallelBean slot = new ParallelStrategyBean.ParallelBean();
        slot.setMain(tiers());
        slot.setApp(tiers());
        slot.setShortX(tiers());
        return slot;
    }

    private static List<List<ParallelAdBean>> tiers() {
        ParallelAdBean ad = new ParallelAdBean();
        ad.setAdPlat(InitFactory.LOCAL);
        ad.setAdId("local");
        ad.setPrice(-1);
        ad.setOut_time(5000);
        List<ParallelAdBean> tier = new ArrayList<>();
        tier.add(ad);
        List<List<ParallelAdBean>> tiers = new ArrayList<>();
        tiers.add(tier);
        return tiers;
    }
}
