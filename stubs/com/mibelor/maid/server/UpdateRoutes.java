package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app update: the version check of AppUpdateChecker and the user centre (the latest version of
 * the request's channel from data/version.json, as the XML UpdateInfoParser reads) and the APK file
 * it names on the app's cdn host. The APK is made here (a zip, the same bytes for a version); the
 * check's answer carries its size and MD5. The app's query data is encrypted with the withheld key,
 * so it arrives empty and the default channel answers; a test sets another answer in LATEST.
 */
public class UpdateRoutes {
    /** A test's switch: fields (versionCode, showDialog, ...) that replace the data file's; a test clears it. */
    public static final Map<String, String> LATEST = new ConcurrentHashMap<>();
    /** A test's switch: while set, the APK download breaks off (only its first half arrives). */
    public static volatile boolean broken;

    static void register() {
        LocalServer.route(LocalServer.path(CommonData.CHECKVERSIONURL), UpdateRoutes::version);
    }

    private static Response version(Request request) throws Exception {
        JSONObject v = StartRoutes.forChannel(new JSONObject(LocalServer.data("version.json")), request.json());
        for (Map.Entry<String, String> e : LATEST.entrySet()) {
            v.put(e.getKey(), e.getValue());
        }
        String url = CommonData.cdnServerHostUrlSsl + v.remove("file");
        byte[] apk = apk(v.getString("versionCode"));
        LocalServer.route(LocalServer.path(url), r -> Response.bytes(broken ? Arrays.copyOf(apk, apk.length / 2) : apk,
                "application/vnd.android.package-archive"));
        v.put("url", url).put("size", apk.length)
                .put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
        for (Iterator<String> keys = v.keys(); keys.hasNext(); ) {
            String key = keys.next();
            xml.append("<").append(key).append(">").append(v.get(key).toString().replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</").append(key).append(">\n");
        }
        return Response.bytes(xml.append("</update>\n").toString().getBytes("UTF-8"), "text/xml; charset=utf-8");
    }

    /** The APK of a version: a zip of about 64 KB, its entries dated 0 so the bytes never change. */
    private static byte[] apk(String versionCode) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(0);
            zip.putNextEntry(manifest);
            zip.write(("versionCode=" + versionCode).getBytes("UTF-8"));
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(0);
            zip.putNextEntry(dex);
            byte[] body = new byte[64 * 1024];
            new Random(versionCode.hashCode()).nextBytes(body);
            zip.write(body);
        }
        return out.toByteArray();
    }
}
