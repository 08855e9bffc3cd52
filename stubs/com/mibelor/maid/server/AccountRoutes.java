package com.mibelor.maid.server;

// Stands in for the app's account server (sign-in, register, personal info). Sign-in is not
// rebuilt: any account with a password is accepted and answered as a logged-in user who is not
// VIP. Requests and replies are AES with CommonData.AESKey, Base64, as the app's code sends and
// reads them; a body the app encrypts with the withheld AES.AES_KEY arrives empty, and the
// personal-info reply then names the account last signed in here.

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AccountRoutes {
    /** account -> register time; the uid is the account's place in this map. */
    private static final Map<String, String> accounts = new LinkedHashMap<>();
    private static String lastAccount;

    static void register() {
        LocalServer.route(path(CommonData.loginUrl), request -> signIn(request, false));
        LocalServer.route(path(CommonData.registerUrl), request -> signIn(request, true));
        LocalServer.route(path(CommonData.urluserInfoDown), request -> userInfo());
    }

    /** The app URL's host + path. */
    private static String path(String url) {
        return url.substring(url.indexOf("://") + 3);
    }

    private static synchronized LocalServer.Response signIn(LocalServer.Request request, boolean register)
            throws Exception {
        JSONObject sent = new JSONObject(decrypt(request.body));
        String account = sent.optString("account").trim();
        if (account.isEmpty() || sent.optString("password").isEmpty()) {
            return reply(new JSONObject().put("code", 0).put("msg", "account or password missing"));
        }
        if (!accounts.containsKey(account)) {
            accounts.put(account, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
        lastAccount = account;
        return reply(new JSONObject().put("code", 1).put("data", user(account)));
    }

    private static synchronized LocalServer.Response userInfo() throws Exception {
        if (lastAccount == null) {
            return reply(new JSONObject().put("code", 0).put("msg", "not signed in"));
        }
        JSONObject user = user(lastAccount);
        return reply(new JSONObject().put("code", 1).put("data", new JSONObject()
                .put("user_name", lastAccount)
                .put("phone_num", user.getString("phone"))
                .put("reg_time", accounts.get(lastAccount))));
    }

    /** The user record a sign-in answers: an account of 11 digits is its phone number; never VIP. */
    private static JSONObject user(String account) throws Exception {
        int uid = 10000;
        for (String a : accounts.keySet()) {
            uid++;
            if (a.equals(account)) {
                break;
            }
        }
        return new JSONObject().put("uid", String.valueOf(uid))
                .put("phone", account.matches("\\d{11}") ? account : "")
                .put("nickname", "")
                .put("vip", 0);
    }

    private static String decrypt(String body) {
        byte[] data = AES.decrypt(Base64.getMimeDecoder().decode(body.trim()), key());
        return data == null ? "{}" : new String(data, StandardCharsets.UTF_8);
    }

    private static LocalServer.Response reply(JSONObject json) {
        return LocalServer.Response.text(Base64.getEncoder().encodeToString(
                AES.encrypt(json.toString().getBytes(StandardCharsets.UTF_8), key())));
    }

    private static byte[] key() {
        return CommonData.AESKey.getBytes(StandardCharsets.UTF_8);
    }
}
