package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.HackUtil;

import java.io.File;

/**
 * Puts the split APKs of an app-bundle install on the app's class path.
 */
public class AabLoader {
    private static AabLoader instance;

    public static synchronized AabLoader getInstance() {
        if (instance == null) {
            instance = new AabLoader();
        }
        return instance;
    }

    public void load(Context context) {
        String[] splits = context.getApplicationInfo().splitSourceDirs;
        if (splits == null) {
            return;
        }
        for (String split : splits) {
            String dir = new File(split).getParent();
            HackUtil.addJarToClassLoaderList(split, dir, dir + "/lib", context.getClassLoader(), false, true);
        }
    }
}
