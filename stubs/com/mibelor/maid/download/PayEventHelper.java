// Stand-in for the pay analytics SDK: records nothing outside the app.
package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PayEventHelper {

    private static final PayEventHelper INSTANCE = new PayEventHelper();

    public static void init(Activity activity) {
    }

    public static PayEventHelper getInstance() {
        return INSTANCE;
    }

    public void onPaySuccess(Context context) {
        Log.d("PayEventHelper", "onPaySuccess");
    }

    public void onPushClicked(Context context, int type) {
        Log.d("PayEventHelper", "onPushClicked: " + type);
    }
}
