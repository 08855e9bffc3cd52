// Stand-in for the outside red-pocket ad service of the search page: no campaign is fetched;
// when the ad config ("adSwitcher"/"redPocket2") names one, show() gives a plain local ad object
// that records its lifecycle.
package com.mibelor.maid.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class RedPocketHelper {
    private static final String TAG = "RedPocketHelper";
    public RedPocketAd ad;

    public static class RedPocketAd {
        public final int position;
        public String state = "shown";

        RedPocketAd(int position) {
            this.position = position;
        }

        public void onResume() {
            state = "resumed";
        }

        public void onPause() {
            state = "paused";
        }

        public void onDestroy() {
            state = "destroyed";
        }

        public void release(Context context) {
            state = "released";
        }
    }

    public void prefetch(Context context, int position) {
        Log.d(TAG, "prefetch " + position + ": no campaign");
    }

    public void show(Context context, Handler handler, int position) {
        String config = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getString("redPocket2", "");
        if (!TextUtils.isEmpty(config)) {
            ad = new RedPocketAd(position);
        }
    }
}
