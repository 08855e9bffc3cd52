package com.mibelor.maid;

/**
 * The folder of the virtual engine's files (jar, native libraries).
 */
public class PlatformDirProvider {
    public static String get() {
        return CommonParams.getInstance().getBasePath() + ".platformcache/";
    }
}
