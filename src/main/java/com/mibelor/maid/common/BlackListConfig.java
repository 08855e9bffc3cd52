package com.mibelor.maid.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Built-in package lists: apps never offered for cloning, apps that need special handling in the
 * virtual space. The server may extend the black list (GuideAddUtil).
 */
public class BlackListConfig {
    public static final String[] DEFAULT_BLACK_LIST = {"com.android.vending", "com.google.android.gms",
            "com.android.settings", "com.android.systemui", "com.android.packageinstaller"};
    public static final String[] blackPackages = DEFAULT_BLACK_LIST;
    public static String[] defaultBlackList = DEFAULT_BLACK_LIST;
    public static String[] extraBlackList = {"com.icbc", "com.chinamworld.main", "cmb.pb", "com.android.bankabc"};
    /** Apps that stay hidden when the phone reports them as filtered (PackageFilter). */
    public static final Set<String> filterPkgs = new HashSet<>(Arrays.asList("com.tencent.mm", "com.tencent.mobileqq"));
    /** Apps the virtual engine runs with its generic black-list flags. */
    public static final Set<String> blacklist = new HashSet<>(Arrays.asList("com.tencent.tmgp.pubgmhd",
            "com.netease.hyxd", "com.miHoYo.Yuanshen"));
    /** Apps that need the write-settings permission on some phones before they start. */
    public static final Set<String> defaultAppList = new HashSet<>(Arrays.asList("com.tencent.mm", "com.tencent.mobileqq"));
}
