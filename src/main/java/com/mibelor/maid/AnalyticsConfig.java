package com.mibelor.maid;

import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.mibelor.maid.download.AppGlobal;

import java.io.FileInputStream;

/**
 * Facts about the running process that logs and analytics carry: its name (readable before
 * Application.onCreate), whether it hosts the virtual engine, the channel and a timestamp.
 */
public class AnalyticsConfig {
    private static final AnalyticsConfig DEFAULT = new AnalyticsConfig();
    private static String processName;

    public static AnalyticsConfig getDefault() {
        return DEFAULT;
    }

    public static String getProcessName() {
        if (processName == null) {
            String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
            processName = TextUtils.isEmpty(name) ? readCmdline() : name;
        }
        return processName;
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Virtual-engine processes: the engine core ":lbcore" and the numbered stub processes
     * (":p0", ":p1", ...) that host cloned apps.
     */
    public static boolean isVmMode() {
        String name = getProcessName();
        return name != null && (name.endsWith(":lbcore") || name.matches(".*:p\\d+"));
    }

    public static String getTag() {
        return getProcessName();
    }

    public static String getInfo() {
        return "process=" + getProcessName() + ", pid=" + Process.myPid();
    }

    /** Meta-data keys of an SDK are "<id>Version". */
    public static String getMetaPrefix(String id) {
        return id;
    }

    public static String getChannel() {
        Application app = AppGlobal.getAppContext();
        return app == null ? "" : DualaidApkInfoUser.getMainChId(app) + "-" + DualaidApkInfoUser.getSubChId(app);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
