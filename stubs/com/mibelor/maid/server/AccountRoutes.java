package com.mibelor.maid.server;

// Stands in for the app's account server (sign-in, register, personal info). Sign-in is not
// rebuilt: any account with a password is accepted and answered as a logged-in user who is not
// VIP. Replies are AES with CommonData.AESKey, as the app reads them. The personal-info request
// is encrypted with the withheld AES.AES_KEY, so it arrives empty: its reply names the account
// last signed in here.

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

    static void register() {
        LocalServer.route(LocalServer.path(CommonData.loginUrl), AccountRoutes::signIn);
        LocalServer.route(LocalServer.path(CommonData.registerUrl), AccountRoutes::signIn);
        LocalServer.route(LocalServer.path(CommonData.urluserInfoDown), request -> userInfo());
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
