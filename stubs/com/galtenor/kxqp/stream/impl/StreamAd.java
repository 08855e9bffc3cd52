// Stand-in for the outside news feed provider (the news stream SDK behind StreamAd): it serves a
// few plain local rows for a channel, one of them an ad row, and records exposures and clicks.
// The app's own server feeds the stream later.
package com.galtenor.kxqp.stream.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;

import java.util.ArrayList;
import java.util.List;

public class StreamAd {
    private static final String TAG = "StreamAd";
    /**
     * Feed platform: 1 jrtt, 2 gdt.
     */
    public int plat = 2;
    public int exposures;
    public int clicks;
    private final String category;

    public interface Listener {
        void onLoaded(List<StreamInfoBean> items);
    }

    public StreamAd(Context context, String category) {
        this.category = category == null ? "" : category;
    }

    /**
     * Delivers the rows on the main thread.
     */
    public void load(final Listener listener) {
        final List<StreamInfoBean> items = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            items.add(new StreamInfoBean(category + " " + i, "local", ""));
        }
        StreamInfoBean ad = new StreamInfoBean("Ad", "local", "");
        ad.setAd(true);
        ad.setDesc("A local ad");
        ad.setImgUrl("file:///android_asset/stream_ad.png");
        items.add(2, ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(items);
            }
        });
    }

    public void expouseView(View view, int position) {
        exposures++;
        Log.d(TAG, "exposure " + position);
    }

    public void clickView(View view, int position) {
        clicks++;
        Log.d(TAG, "click " + position);
    }
}
