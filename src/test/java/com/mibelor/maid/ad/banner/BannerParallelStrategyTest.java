package com.mibelor.maid.ad.banner;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerParallelStrategyTest {

    @Test
    public void onlyRequestLoadShowAndErrorReachTheStrategyUnderItsCodes() {
        Application app = RuntimeEnvironment.getApplication();
        ParallelAdBean bean = new ParallelAdBean();
        bean.setAdPlat(1);
        NativeAvd ad = (NativeAvd) InitFactory.initAdFactory(app, 1).getAD(1);
        final List<Integer> forwarded = new ArrayList<>();
        BannerParallelStrategy.BannerCallBack callBack = new BannerParallelStrategy().new BannerCallBack(
                app, bean, (code, values) -> forwarded.add(code), 1, ad);
        Avds_TongjiData data = new Avds_TongjiData();
        data.supplier = 1;
        for (int sdkEvent : new int[]{100, 101, 109, 102, 107, 103, 104, 105, 106}) {
            Map<String, Object> values = new HashMap<>();
            values.put("ad_id", "local");
            values.put("tongji_data", data);
            callBack.onHandle(sdkEvent, values);
        }
        assertEquals(Arrays.asList(1000, 1001, 1004, 1002), forwarded);
    }
}
