package com.galtenor.kxqp.util;

// Stands in for the virtual engine's loader (the host program's code that installs a dynamic
// SDK jar): the jar is copied from the app's assets when it is not in place yet.

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JarInstaller {

    public static boolean install(Context context, String name, File jar, String assetName) {
        if (jar.exists() || assetName == null) {
            return jar.exists();
        }
        jar.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(jar)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.d("JarInstaller", "install " + name + ": " + e);
            jar.delete();
            return false;
        }
    }
}
