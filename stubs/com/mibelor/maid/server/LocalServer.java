package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.net.ServerUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own servers: the hosts CommonData builds from domainName (folder., mto.,
 * bus., cdn., h5., op., pay., log., statis., ...), its test addresses and the full URLs other
 * classes hold. An HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at a free port.
 * start() turns on the app's one server setting (ServerUrl.SETTING): the app then sends
 * http(s)://host/path to http://127.0.0.1:port/host/path, and the request's path here is
 * "host/path". Each area registers its endpoints in its <Area>Routes.register(), called from
 * start(), under the app URL's host + path written from CommonData (path(url) makes it).
 * The app's hosts are one server: a path not routed under the host it came to (requestUrl moves
 * folder. and mto. to bus., the test addresses add a prefix) goes to the route whose path after
 * its host is the longest ending of the request's. The small data files the routes read are in
 * DATA (stubs/com/mibelor/maid/server/data, from the project root). aesEncrypt/aesDecrypt speak
 * the protocol of the bodies and answers the app encrypts with CommonData.AESKey.
 */
public class LocalServer {
    public static final File DATA = new File("stubs/com/mibelor/maid/server/data");
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String previous;

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Starts the server (once) and points the app at it; returns the port. */
    public static synchronized int start() {
        if (server == null) {
            // one line per area
            StartRoutes.register();
            UpdateRoutes.register();
            PayRoutes.register();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", LocalServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "LocalServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            previous = System.getProperty(ServerUrl.SETTING);
            System.setProperty(ServerUrl.SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return server.getAddress().getPort();
    }

    /** Stops the server and gives the setting back the value it had before start(). */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        server = null;
        if (previous == null) {
            System.clearProperty(ServerUrl.SETTING);
        } else {
            System.setProperty(ServerUrl.SETTING, previous);
        }
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** The route path of an app URL: its host and path, without scheme and query. */
    public static String path(String url) {
        String p = url.substring(url.indexOf("://") + 3);
        return p.contains("?") ? p.substring(0, p.indexOf('?')) : p;
    }

    /** A data file's text. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    public static String aesEncrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text of a Base64 body the app encrypted with CommonData.AESKey; null when it is not one. */
    public static String aesDecrypt(String base64) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher aes(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(CommonData.AESKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static Handler find(String path) {
        Handler handler = ROUTES.get(path);
        if (handler != null) {
            return handler;
        }
        String rest = path.substring(path.indexOf('/') + 1);
        int best = -1;
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            String tail = e.getKey().substring(e.getKey().indexOf('/') + 1);
            if (tail.length() > best && (rest.equals(tail) || rest.endsWith("/" + tail))) {
                best = tail.length();
                handler = e.getValue();
            }
        }
        return handler;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        Handler handler = find(path);
        Response response;
        try {
            response = handler == null ? Response.status(404, "no route: " + path)
                    : handler.handle(new Request(exchange.getRequestMethod(), path,
                    query(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()),
                    exchange.getRequestHeaders()));
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        if (response.code >= 400) {
            System.out.println("LocalServer: " + response.code + " " + path + " " + new String(response.body, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
