package com.mibelor.maid.download.banner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * One group of the saved app list: a JSON array of groups, each {"items":[{"pkg","version","label","size"}]}.
 */
public class AppListGroup {
    private final ArrayList<AppListItem> items = new ArrayList<>();

    /** The groups of the file; null when it is missing or cannot be read. */
    public static ArrayList<AppListGroup> parse(String path) {
        try {
            JSONArray groups = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            ArrayList<AppListGroup> list = new ArrayList<>();
            for (int i = 0; i < groups.length(); i++) {
                AppListGroup group = new AppListGroup();
                JSONArray items = groups.getJSONObject(i).optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    group.items.add(new AppListItem(item.optString("pkg"), item.optString("version"),
                            item.optString("label"), item.optLong("size")));
                }
                list.add(group);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public AppListItem getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }
}
