package com.galtenor.kxqp.util;

// Stands in for the virtual engine's loader (the host program's code that loads the dynamic SDK
// jars and starts their SDKs). Loading goes through the HackUtil stand-in; no SDK is started.

import android.content.Context;
import android.util.Log;

import java.io.File;

public class JarLoader {

    public static void load(Context context, String name, String path) {
        String dir = new File(path).getParent();
        HackUtil.addJarToClassLoaderList(path, dir, dir + "/lib", context.getClassLoader(), false, true);
    }

    public static void initSdk(Context context, String name, File dir, String assetName) {
        Log.d("JarLoader", "initSdk " + name + " from " + dir + ": no SDK in this build");
    }
}
