package com.mibelor.maid;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): the highest virtual uid in use, from the engine record.

import android.content.Context;

public class AppManager {
    public static int getMaxUid(Context context) {
        return AppStarter.getMaxUid(context);
    }
}
