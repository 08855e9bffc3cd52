package com.mibelor.maid.download;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the version-check reply, an XML document whose elements carry the fields by name:
 * versionCode, versionName, url, md5, content, size, showDialog, targetUpdate, targetId, target.
 */
public class UpdateInfoParser {
    private static final UpdateInfoParser INSTANCE = new UpdateInfoParser();

    public static UpdateInfoParser getInstance() {
        return INSTANCE;
    }

    /** null when the reply is not XML or carries no version code. */
    public UpdateInfo parse(InputStream in) {
        Map<String, String> fields = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null) {
                    fields.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (fields.get("versionCode") == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.versionCode = fields.get("versionCode");
        info.versionName = fields.get("versionName");
        info.downloadUrl = fields.get("url");
        info.md5 = fields.get("md5");
        info.content = fields.get("content");
        info.size = fields.get("size");
        info.showDialog = fields.get("showDialog");
        info.targetUpdate = toInt(fields.get("targetUpdate"));
        info.targetId = toInt(fields.get("targetId"));
        info.target = fields.get("target");
        return info;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
