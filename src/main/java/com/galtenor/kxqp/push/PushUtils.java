/*
 * Maps the device manufacturer to a push-control class name and to a list of app components, and
 * switches those components on or off through PackageManager. getManufacturer feeds
 * getPushControlClassName (used by PushFactory) and isCurrentVendorSpecial. enableComponents and
 * disableComponents share a PushSwitchStore mark per manufacturer: enabling records it, and
 * disabling only proceeds when it is present, then clears it. That mark keeps repeated enable or
 * disable calls from touching components again.
 */
package com.galtenor.kxqp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PushUtils {

    private final String tag = "PushUtils";
    /**
     * Only used by buildPushName.
     */
    private final String prefix = "push";
    /**
     * The vendors isSpecialVendor accepts; other names in the class-name and component tables,
     * such as oppo and huawei, are not included.
     */
    public static final String[] pushVendors = new String[]{"xiaomi", "meizu"};
    /**
     * Lazily created singleton; getInstance does no locking.
     */
    private static PushUtils instance;

    public static PushUtils getInstance() {
        if (instance == null) {
            instance = new PushUtils();
        }
        return instance;
    }

    private PushUtils() {

    }

    /**
     * Keeps the caller's casing: "xiaomi" gives "pushxiaomi" and "Xiaomi" gives "pushXiaomi",
     * while "oppo" gives the empty string.
     */
    public String buildPushName(String vendor) {
        return isSpecialVendor(vendor) ? prefix + vendor : "";
    }

    public String getPushControlClassName() {
        return getPushControlClass(getManufacturer());
    }

    /**
     * Matches ignoring case, so "Xiaomi" and "XIAOMI" pick the same class; any other value,
     * including empty, returns "", which PushFactory treats as no push control.
     */
    public String getPushControlClass(String manufacturer) {
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return "com.galtenor.kxqp.push.xiaomi.MiPushControl";
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            return "com.galtenor.kxqp.push.oppo.OPPOPushControl";
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            return "com.galtenor.kxqp.push.huawei.HuaweiPushControl";
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            return "com.galtenor.kxqp.push.meizu.MeizuPushControl";
        } else {
            return "";
        }
    }

    public boolean isCurrentVendorSpecial() {
        return isSpecialVendor(getManufacturer());
    }

    /**
     * A null argument matches nothing, because equalsIgnoreCase(null) is false.
     */
    public boolean isSpecialVendor(String str) {
        for (String s : pushVendors) {
            if (s.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception while reading or lowercasing the build value leaves the empty string, which
     * maps to no push control class.
     */
    public String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * Returns fully qualified class names that the enable and disable methods pair with this app's
     * own package; oppo returns null, and any unmatched manufacturer, including empty, gets the
     * five-entry fallback list.
     */
    public String[] getPushComponents(String manufacturer) {
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return new String[]{"com.xiaomi.push.service.XMPushService",
                    "com.xiaomi.push.service.XMJobService",
                    "com.xiaomi.mipush.sdk.PushMessageHandler",
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"};
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            return null;
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            return new String[]{"com.huawei.hms.activity.BridgeActivity",
                    "com.galtenor.kxqp.push.huawei.HuaweiPushService",
                    "com.galtenor.kxqp.push.huawei.ResolveMessageActivity"};
        } else if ("meizu".equalsIgnoreCase(manufacturer)) {
            return new String[]{"com.meizu.cloud.pushsdk.NotificationService",
                    "com.meizu.cloud.pushsdk.SystemReceiver",
                    "com.galtenor.kxqp.push.meizu.MyPushMessageReceiver",
                    "com.meizu.cloud.pushsdk.MzPushSystemReceiver"};
        } else {
            return new String[]{"com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver",
                    "com.xiaomi.mipush.sdk.NotificationClickedActivity"};
        }
    }

    public void enableComponents(Context context, String manufacturer) {
        String[] components = getPushComponents(manufacturer);
        // The null from the oppo branch ends here, before the store is read, so nothing is
        // recorded.
        if (components == null || components.length <= 0) {
            return;
        }
        PushSwitchStore store = PushSwitchStore.getInstance(context);
        // already enabled for this vendor
        if (store.contains(manufacturer)) {
            return;
        }
        String packageName = context.getPackageName();
        for (String className : components) {
            ComponentName componentName = new ComponentName(packageName, className);
            setComponentEnabled(context, componentName);
        }
        // The mark is written only after the loop, and since setComponentEnabled swallows its
        // exceptions, a component that failed to enable still counts as done.
        store.store(manufacturer);
    }

    public void setComponentEnabled(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // DONT_KILL_APP applies the state change without the system stopping the app's
            // process.
            packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of enableComponents: same component list, same store key, with the opposite state and
     * check.
     */
    public void disableComponents(Context context, String manufacturer) {
        String[] components = getPushComponents(manufacturer);
        if (components == null || components.length <= 0) {
            return;
        }
        PushSwitchStore store = PushSwitchStore.getInstance(context);
        // only disable what was enabled before
        if (!store.contains(manufacturer)) {
            return;
        }
        String packageName = context.getPackageName();
        for (String className : components) {
            ComponentName componentName = new ComponentName(packageName, className);
            setComponentDisabled(context, componentName);
        }
        // Clearing the mark lets a later enableComponents call run again for this manufacturer.
        store.remove(manufacturer);
    }

    public void setComponentDisabled(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
