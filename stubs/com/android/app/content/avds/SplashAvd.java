package com.android.app.content.avds;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's splash ad. A request reports 1000 (request) and 1001 (loaded); a show
 * puts the local ad into the container (or a dialog when there is none) and reports 1004 (shown)
 * and 1006 (exposure); a click reports 1005 and the close button calls onAdDismissed. Event maps
 * carry "adPlat", "adId" and "price".
 */
public class SplashAvd {
    public int timeout;
    public boolean isSupportNewCallBack = true;
    private final int ad_source;
    private int placeId;
    private Activity activity;
    private ViewGroup container;
    private AvdSplashCallBackImp callBack;
    private View view;
    private Dialog dialog;

    public SplashAvd(AvdsFactory factory) {
        ad_source = factory.getAd_source();
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void applySplashAd(Activity activity, AvdSplashCallBackImp callBack, ViewGroup container) {
        this.activity = activity;
        this.callBack = callBack;
        this.container = container;
        LocalAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                send(1000);
                send(1001);
            }
        });
    }

    public void showAd(ViewGroup viewGroup) {
        if (callBack == null || view != null) {
            return;
        }
        view = LocalAd.view(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1005);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvdSplashCallBackImp back = callBack;
                destory();
                if (back != null) {
                    back.onAdDismissed();
                }
            }
        });
        ViewGroup target = viewGroup != null ? viewGroup : container;
        if (target != null) {
            target.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
        LocalAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                send(1004);
                send(1006);
            }
        });
    }

    private void send(int code) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adPlat", ad_source);
        map.put("adId", "local" + placeId);
        map.put("price", -1);
        callBack.onAdHandle(code, map);
    }

    /** The local ad has nothing to pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        callBack = null;
        if (dialog != null) {
            dialog.dismiss();
        } else if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
