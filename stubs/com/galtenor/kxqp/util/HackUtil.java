package com.galtenor.kxqp.util;

// Stands in for the virtual engine's loader (the host program's code that injects the engine
// and SDK jars into the app's class loader). No dex is loaded on this host: a jar counts as
// injected when its file exists, and the given loader is returned.

import android.util.Log;

import java.io.File;

public class HackUtil {

    public static ClassLoader addJarToClassLoaderList(String jarPath, String optimizedDir, String libDir,
                                                      ClassLoader loader, boolean first, boolean isolated) {
        boolean exists = jarPath != null && new File(jarPath).isFile();
        Log.d("HackUtil", "addJarToClassLoaderList " + jarPath + " exists = " + exists);
        return exists ? loader : null;
    }

    public static ClassLoader addJarToClassLoader(String jarPath, String optimizedDir, String libDir,
                                                  ClassLoader loader, boolean first, boolean isolated) {
        return addJarToClassLoaderList(jarPath, optimizedDir, libDir, loader, first, isolated);
    }
}
