package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of pay, coupons, the free trial, sharing and the floating ball (FLS). Billing takes
 * no money: the paid-state query, the trial requests and the share answer unpaid / not granted,
 * unless a test sets "granted". The prices (pay_prices.json), the VIP rights dialog's unused
 * coupon (vip_coupon.json) and the user's coupons (my_tickets.json) are data files.
 */
public class PayRoutes {
    /** Test switch: billing answers paid / granted. Only a test sets it. */
    public static volatile boolean granted;
    /** Test switch: the trial check answers that the VIP, multi-open and no-ad trials are over. */
    public static volatile boolean trialOver;

    static void register() {
        LocalServer.route(LocalServer.path(CommonData.VIP_TEST_PRICE_URL),
                r -> Response.text(LocalServer.aesEncrypt(LocalServer.data("pay_prices.json"))));
        LocalServer.route(LocalServer.path(CommonData.VIP_RIGHTS_DIALOG_URL),
                r -> Response.json(LocalServer.data("vip_coupon.json")));
        LocalServer.route(LocalServer.path(CommonData.MY_TICKET_URL), r -> Response.text(LocalServer.aesEncrypt(tickets())));
        LocalServer.route(LocalServer.path(CommonData.CHECK_PAY_URL), r -> Response.text(LocalServer.aesEncrypt(
                "{\"alipay\":{\"status\":" + (granted ? 1 : 0) + ",\"type\":" + (granted ? 1 : 0) + "}}")));
        LocalServer.route(LocalServer.path(CommonData.FREE_TRIAL_URL), r -> Response.text(LocalServer.aesEncrypt(trial())));
        LocalServer.route(LocalServer.path(CommonData.SHARE_REGISTER_URL), r -> Response.json("{\"code\":0}"));
        LocalServer.route(LocalServer.path(CommonData.FLS_CONFIG_URL), r -> Response.json(
                "{\"data\":{\"status\":\"1\",\"close_num\":\"3\",\"picture\":\"\",\"app_key\":\"\",\"app_secret\":\"\","
                        + "\"red_dot_num\":1,\"red_dot_text\":\"\",\"red_dot_type\":\"1\",\"ad_show_day\":0,"
                        + "\"timestamp\":" + System.currentTimeMillis() / 1000 + "}}"));
    }

    /** The user's coupons; a full-reduce one that none of the prices reaches is not usable ("canUse" false). */
    private static String tickets() throws Exception {
        double top = 0;
        JSONArray prices = new JSONObject(LocalServer.data("pay_prices.json")).getJSONArray("data");
        for (int i = 0; i < prices.length(); i++) {
            top = Math.max(top, prices.getJSONObject(i).getDouble("currentPrice"));
        }
        JSONObject reply = new JSONObject(LocalServer.data("my_tickets.json"));
        JSONArray tickets = reply.getJSONArray("discount");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            ticket.put("canUse", ticket.getInt("ticketType") != 3 || ticket.getDouble("fullPrice") <= top);
        }
        return reply.toString();
    }

    /** One answer for every trial request (FreeTrialApi): not granted, or granted for an hour. */
    private static String trial() {
        String state = "{\"isOpenFreePay\":" + granted + ",\"isPay\":" + granted + ",\"timeout\":" + trialOver + "}";
        String end = granted ? ",\"trial_endTime\":" + (System.currentTimeMillis() / 1000 + 3600) : "";
        return "{\"code\":1,\"data\":{\"isOpenFreePay\":" + granted + ",\"isPay\":" + granted + end
                + ",\"vip\":" + state + ",\"multi\":" + state + ",\"noAd\":" + state + "}}";
    }
}
