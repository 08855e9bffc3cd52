/*
 * Helpers for checking whether the launcher is busy and for loading app icons. checkBusy reads
 * shared EditState flags and can show a toast naming the first busy state found. Icon loading
 * tries an icon path, then the installed package's icon, then the bundled default icon.
 * loadAppIcon puts the icon already held by a GameAppInfo and a shared BitmapCache in front of
 * that chain.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.AppManager;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.EditState;
import com.mibelor.maid.ad.banner.AppIconLoader;
import com.nxkj.bb18.R;

import java.io.File;

public class StoreUtil {

    public static boolean checkBusy(Context context) {
        return checkBusy(context, true);
    }

    /**
     * States are checked in a fixed order (ad animation, editing, selecting to add), so when
     * several hold at once only the first one's message is shown. A null context counts as not
     * busy.
     */
    public static boolean checkBusy(Context context, boolean isToast) {
        if (context == null) {
            return false;
        }

        int busyResId = 0;
        if (EditState.advAnimating) {
            busyResId = R.string.toast_adv_animation;
        } else if (EditState.editingPosition != -1) {
            busyResId = R.string.toast_editting;
        } else if (EditState.selectingToAdd) {
            busyResId = R.string.toast_select_to_add;
        }

        // Resource ids are positive, so 0 means none of the three states held.
        if (busyResId > 0) {
            if (isToast) {
                ToastUtil.showLong(context, busyResId);
            }
            return true;
        }

        return false;
    }

    /**
     * A non-empty path that is not an existing file is handed to AppIconLoader, while an existing
     * file is decoded directly. A null result from either is turned into an exception so control
     * drops into the package lookup. An empty path skips straight to that lookup.
     */
    public static Bitmap loadAppIconByPath(final String iconPath, final String appPackage, final String appPath, Context context) {
        Bitmap icon = null;
        try {
            if (!TextUtils.isEmpty(iconPath)) {
                if (!new File(iconPath).exists()) {
                    icon = AppIconLoader.getBitmap(context, iconPath);
                    if (icon != null) {
                        return icon;
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    Log.d("StoreUtil", "ZMKJTEST getAppIcon iconPath exits " + iconPath);
                    icon = BitmapFactory.decodeFile(iconPath);
                    if (icon != null) {
                        return icon;
                    } else {
                        throw new NullPointerException();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon exception: " + e.getMessage());
        }

        // getApplicationInfo throws when the package is not installed, which also lands in the
        // default icon below.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(appPackage, 0);
            icon = ApkUtils.drawableToBitmap(info.loadIcon(pm));
            if (icon != null) {
                return icon;
            } else {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon: " + e);
        }
        // Last resort when neither the path nor the package produced a bitmap.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
    }

    /**
     * Returns null for a null context or app. Otherwise it checks the icon held by the AppInfo,
     * then the cache keyed by icon path, then loads from disk. Whatever is loaded, including the
     * default icon, is cached under the icon path when that path is not empty.
     */
    public static Bitmap loadAppIcon(final GameAppInfo appInfo, Context context) {
        if (context == null || appInfo == null) {
            return null;
        }
        Bitmap icon = appInfo.getAppIcon();

        if (icon == null) {
            final String iconPath = appInfo.getIconPath();
            icon = TextUtils.isEmpty(iconPath) ? null : BitmapCache.getInstance(context).get(iconPath);
            if (icon != null) {
                return icon;
            }
            // A cache miss runs the full path, package and default chain.
            icon = loadAppIconByPath(iconPath, appInfo.getAppPackageName(), appInfo.getPath(), context);
            if (!TextUtils.isEmpty(iconPath)) {
                BitmapCache.getInstance(context).put(iconPath, icon);
            }
            return icon;
        } else {
            return icon;
        }
    }


}
