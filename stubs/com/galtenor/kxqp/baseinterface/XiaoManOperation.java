// Stand-in for the XiaoMan earn-money SDK's launcher interface.
package com.galtenor.kxqp.baseinterface;

import android.app.Activity;

public interface XiaoManOperation {
    void LaunchXiaoMan(Activity activity, String uid, String placeId, String source, String extra1, String extra2);
}
