package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mibelor.maid.AppComparator;
import com.mibelor.maid.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLetterSortTest {

    private static void install(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The add screen indexes apps by the first letter of their (pinyin) name, "#" last. */
    @Test
    public void lettersFromNamesAndHashLast() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.a.zebra", "Zebra");
        install(context, "com.a.apple", "apple");
        install(context, "com.a.chat", "微信");
        install(context, "com.a.digit", "1号店");

        SearchGameListUtil.updateCommonList(context, true);
        List<GameInfo> list = new ArrayList<>(SearchGameListUtil.getCommonList());
        Collections.sort(list, new AppComparator());

        List<String> letters = new ArrayList<>();
        for (GameInfo game : list) {
            letters.add(game.getSortLetter() + ":" + game.packageName);
        }
        assertEquals("[A:com.a.apple, W:com.a.chat, Z:com.a.zebra, #:com.a.digit]", letters.toString());
    }
}
