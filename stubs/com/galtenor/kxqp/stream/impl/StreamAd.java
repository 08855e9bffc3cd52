// Stand-in for the outside news feed provider (the news stream SDK behind StreamAd): it serves,
// for a channel, one plain local row of each kind the app lays out (three images, one image, a
// large picture, a video, and the feed's ads: right image, large picture, three images), with
// pictures from the app's own resources, and records exposures and clicks.
package com.galtenor.kxqp.stream.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StreamAd {
    private static final String TAG = "StreamAd";
    private static final String ROWS = "["
            + "{'title':'%1$s 1','source':'local','publishTime':'1h','images':['%2$s','%2$s','%2$s']},"
            + "{'title':'%1$s 2','source':'local','publishTime':'2h','images':['%2$s']},"
            + "{'ad':true,'title':'Ad','desc':'A local ad','source':'local','imgUrl':'%2$s'},"
            + "{'title':'%1$s 3','source':'local','publishTime':'3h','bigPic':true,'images':['%2$s']},"
            + "{'title':'%1$s 4','source':'local','publishTime':'4h','video':true,'images':['%2$s']},"
            + "{'ad':true,'title':'Ad','desc':'A local large ad','bigPic':true,'imgUrl':'%2$s'},"
            + "{'ad':true,'title':'A local ad with three images','images':['%2$s','%2$s','%2$s']}]";
    /**
     * Feed platform: 1 jrtt, 2 gdt.
     */
    public int plat = 2;
    public int exposures;
    public int clicks;
    private final String category;
    private final String image;

    public interface Listener {
        void onLoaded(List<StreamInfoBean> items);
    }

    public StreamAd(Context context, String category) {
        this.category = category == null ? "" : category;
        image = "android.resource://" + context.getPackageName() + "/drawable/icon";
    }

    /**
     * Delivers the rows on the main thread.
     */
    public void load(final Listener listener) {
        final List<StreamInfoBean> items = new Gson().fromJson(String.format(ROWS, category, image),
                new TypeToken<List<StreamInfoBean>>() {
                }.getType());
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
