package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.net.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's app lists for the first-run guide and the add screen: recommended apps and hot apps,
 * kept in the "guide_config" preferences; the built-in recommendations stand until they arrive.
 */
public class GuideManager {
    private static GuideManager instance;

    public static synchronized GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("guide_config", Context.MODE_PRIVATE);
    }

    private static String[] read(Context context, String key) {
        try {
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            String[] list = new String[array.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = array.getString(i);
            }
            return list;
        } catch (Exception e) {
            return new String[0];
        }
    }

    public String[] getRecommPackages(Context context) {
        String[] list = read(context, "recommend");
        return list.length > 0 ? list : RecommendConfig.recommendedPkgs;
    }

    public List<String> getRecommendPackageList(Context context) {
        return new ArrayList<>(Arrays.asList(getRecommPackages(context)));
    }

    public List<String> getGuidePackages(Context context) {
        return getRecommendPackageList(context);
    }

    public String[] getHotPackageList(Context context) {
        return read(context, "hot");
    }

    /** Before the first-run guide: fetches the recommended and hot apps from the server. */
    public void showGuide(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.post(ServerUrl.getUrl(CommonData.GET_RECOMMEND_APPS),
                            ServiceHelper.buildBaseJson(context).toString(), 10000, 10000);
                    JSONObject json = new JSONObject(result);
                    SharedPreferences.Editor editor = prefs(context).edit();
                    if (json.has("recommend")) {
                        editor.putString("recommend", json.getJSONArray("recommend").toString());
                    }
                    if (json.has("hot")) {
                        editor.putString("hot", json.getJSONArray("hot").toString());
                    }
                    editor.apply();
                } catch (Exception e) {
                    LogUtil.e("GuideManager", "showGuide: " + e);
                }
            }
        });
    }
}
