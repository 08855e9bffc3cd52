package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Whether the server's lists (hot apps, recommendations) have been fetched.
 */
public class RemoteDataUtil {
    public static boolean hasRemoteData(Context context) {
        return GuideManager.getInstance().getHotPackageList(context).length > 0;
    }
}
