package com.android.app.content.avds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's native ad. A request loads the local ad and reports, in order,
 * 100 (request), 101 (success), 109 (data ready), onAdLoaded and 102 with the view under
 * "ad_view"; a show reports 107 (exposure) and a click 103. Every event map carries "ad_id" and
 * "tongji_data".
 */
public class NativeAvd {
    public boolean isSupportNewCallBack = true;
    public boolean isApp;
    public AvdsFactory rootFactory;
    private int ad_source;
    private String adId = "local";
    private AvdCallBackImp callBack;
    private final Map<String, Object> infoMap = new HashMap<>();
    private final View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            send(103, null);
        }
    };

    public NativeAvd(AvdsFactory factory) {
        rootFactory = factory;
        ad_source = factory.getAd_source();
    }

    public void applyNativeAd(Context context, AvdCallBackImp callBack) {
        applyNativeAd(context, callBack, null);
    }

    /** The config's "adId", when given, is the ad id the events report. */
    public void applyNativeAd(final Context context, AvdCallBackImp callBack, Map<String, Object> config) {
        this.callBack = callBack;
        if (config != null && config.get("adId") != null) {
            adId = String.valueOf(config.get("adId"));
        }
        LocalAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                send(100, null);
                send(101, null);
                send(109, null);
                AvdCallBackImp back = NativeAvd.this.callBack;
                if (back == null) {
                    return;
                }
                ViewGroup view = LocalAd.view(context, click, null);
                back.onAdLoaded(view, LocalAd.data(ad_source));
                send(102, view);
            }
        });
    }

    private void send(int type, ViewGroup view) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("ad_id", adId);
        values.put("tongji_data", LocalAd.data(ad_source));
        if (view != null) {
            values.put("ad_view", view);
        }
        callBack.onHandle(type, values);
    }

    public void whenShow() {
        send(107, null);
    }

    public void showAd() {
        send(107, null);
    }

    /** The local view is complete when it is delivered. */
    public void renderAd() {
    }

    public void registerForViewInteraction(View view, List<View> clickViews) {
        view.setOnClickListener(click);
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
    }

    public void destroy() {
        callBack = null;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    /** The local ad has no logo image. */
    public String getAdLogo() {
        return "";
    }

    public String getAd_title() {
        return LocalAd.TITLE;
    }

    public String getAd_body() {
        return LocalAd.BODY;
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }
}
