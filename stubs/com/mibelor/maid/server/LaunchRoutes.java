package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The endpoints of a shortcut launch: the engine config and the newer engine jar it offers, the
 * per-package VM flags, the OBB list, the login-status check and the debug-log upload.
 */
public class LaunchRoutes {
    /** The engine version the server offers, one above the one the APK ships (88603). */
    static final int VM_VERSION = 88604;
    static final String VM_JAR_URL = CommonData.cdnServerHostUrlSsl + "vm/ngrb1.jar";
    /** Package -> VM flag bits the flag config hands out; none unless a test puts its own. */
    public static final Map<String, Long> VM_FLAGS = new ConcurrentHashMap<>();
    /** The body of the last debug-log upload, null before one. */
    public static volatile String lastLogUpload;

    static void register() {
        byte[] jar = jar();
        LocalServer.route(LocalServer.path(CommonData.URL_VM_JAR_CONFIG), r -> Response.json("{\"code\":1,\"msg\":\"ok\",\"data\":"
                + "{\"ver\":" + VM_VERSION + ",\"md5\":\"" + md5(jar) + "\",\"size\":" + jar.length + ",\"durl\":\""
                + VM_JAR_URL + "\",\"up_mode\":0,\"alert_msg\":\"\"}}"));
        LocalServer.route(LocalServer.path(VM_JAR_URL), r -> Response.bytes(jar, "application/java-archive"));
        LocalServer.route(LocalServer.path(CommonData.VM_FLAG_PULL_URL), r -> Response.json(flags()));
        // the OBB list answers encrypted: rate in seconds, obbType 1 = black list
        LocalServer.route(LocalServer.path(CommonData.GET_OBB_LIST), r -> Response.text(LocalServer.aesEncrypt(
                "{\"code\":1,\"data\":{\"rate\":3600,\"list\":[],\"obbCheck\":0,\"obbType\":1}}")));
        // logged in on this device only, not VIP
        LocalServer.Handler login = r -> Response.json("{\"flag\":1,\"vip\":0,\"svip\":0}");
        LocalServer.route(LocalServer.path(CommonData.switchDeviceUrl), login);
        LocalServer.route(LocalServer.path(CommonData.diffloginUidUrl), login);
        LocalServer.route(LocalServer.path(CommonData.DEBUG_LOG_URL), r -> {
            lastLogUpload = r.body;
            return Response.json("{\"code\":1}");
        });
    }

    private static String flags() {
        StringBuilder sb = new StringBuilder("{\"code\":1,\"data\":[");
        for (Map.Entry<String, Long> e : VM_FLAGS.entrySet()) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"pkg\":\"").append(e.getKey())
                    .append("\",\"flag\":").append(e.getValue()).append(",\"sandbox\":0}");
        }
        return sb.append("]}").toString();
    }

    /** The engine jar: a jar whose one entry says what it stands in for. */
    private static byte[] jar() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README"));
            zip.write(("Stands in for the virtual engine jar, version " + VM_VERSION).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
