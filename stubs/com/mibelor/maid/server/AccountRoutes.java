package com.mibelor.maid.server;

// Stands in for the app's account server (sign-in, register, personal info, phone binding).
// Sign-in is not rebuilt: any account with a password is accepted and answered as a logged-in
// user who is not VIP. Replies are AES with CommonData.AESKey, as the app reads them. The
// personal-info and phone-binding requests are encrypted with the withheld AES.AES_KEY, so they
// arrive empty: personal info names the account last signed in here, and a binding is accepted
// once a code was asked for (no text message is sent).

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class AccountRoutes {
    /** account -> register time; an account's uid follows its place here. */
    private static final Map<String, String> ACCOUNTS = new LinkedHashMap<>();
    private static String lastAccount;
    private static boolean codeSent;

    static void register() {
        LocalServer.route(LocalServer.path(CommonData.loginUrl), AccountRoutes::signIn);
        LocalServer.route(LocalServer.path(CommonData.registerUrl), AccountRoutes::signIn);
        LocalServer.route(LocalServer.path(CommonData.urluserInfoDown), request -> userInfo());
        LocalServer.route(LocalServer.path(CommonData.INDENTIFY_URL), request -> phoneCode(true));
        LocalServer.route(LocalServer.path(CommonData.BOUND_PHONE_URL), request -> phoneCode(false));
    }

    /** A code request is answered as sent; a binding succeeds when a code was asked for before it. */
    private static synchronized Response phoneCode(boolean send) throws Exception {
        boolean ok = send || codeSent;
        codeSent = send;
        return reply(new JSONObject().put("code", ok ? 1 : 0).put("msg", ok ? "" : "no code sent"));
    }

    /** Login and register: the account sent, with any password, is signed in. */
    private static synchronized Response signIn(Request request) throws Exception {
        JSONObject sent = request.json();
        String account = sent.optString("account").trim();
        if (account.isEmpty() || sent.optString("password").isEmpty()) {
            return reply(new JSONObject().put("code", 0).put("msg", "account or password missing"));
        }
        if (!ACCOUNTS.containsKey(account)) {
            ACCOUNTS.put(account, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
        lastAccount = account;
        return reply(new JSONObject().put("code", 1).put("data", user(account)));
    }

    private static synchronized Response userInfo() throws Exception {
        if (lastAccount == null) {
            return reply(new JSONObject().put("code", 0).put("msg", "not signed in"));
        }
        return reply(new JSONObject().put("code", 1).put("data", new JSONObject()
                .put("user_name", lastAccount)
                .put("phone_num", user(lastAccount).getString("phone"))
                .put("reg_time", ACCOUNTS.get(lastAccount))));
    }

    /** The user record a sign-in answers: an account of 11 digits is its phone number; never VIP. */
    private static JSONObject user(String account) throws Exception {
        int uid = 10000;
        for (String a : ACCOUNTS.keySet()) {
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

    private static Response reply(JSONObject json) throws Exception {
        return Response.text(LocalServer.aesEncrypt(json.toString()));
    }
}
