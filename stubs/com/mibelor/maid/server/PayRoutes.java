// The server stand-in's pay, coupon, trial, share and floating-ball (FLS) endpoints. Billing takes
// no money: orders, trials, shares and the paid-state query answer unpaid / not granted, unless a
// test sets the switch "granted". Encrypted replies use AES with CommonData.AESKey, as the app reads them.
package com.mibelor.maid.server;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PayRoutes {
    /** Test switch: billing answers paid / granted. Only a test sets it. */
    public static volatile boolean granted;
    /** Test switch: the trial check answers that the VIP, multi-open and no-ad trials are over. */
    public static volatile boolean trialOver;

    /** The price cards (the "data" array) and the pay ways (1 Alipay, 2 WeChat). */
    static final String PRICES = "{\"freePay\":0,\"paySwitch\":[{\"id\":1,\"status\":1},{\"id\":2,\"status\":1}],\"data\":["
            + "{\"id\":\"11\",\"type\":\"1\",\"title\":\"VIP 1 month\",\"time\":\"1 month\",\"currentPrice\":\"30\","
            + "\"originPrice\":\"45\",\"pricePerDay\":\"1.00/day\",\"orderKey\":\"month\"},"
            + "{\"id\":\"12\",\"type\":\"2\",\"title\":\"VIP 3 months\",\"time\":\"3 months\",\"currentPrice\":\"68\","
            + "\"originPrice\":\"135\",\"orderKey\":\"quarter\"},"
            + "{\"id\":\"13\",\"type\":\"3\",\"title\":\"VIP 12 months\",\"time\":\"12 months\",\"currentPrice\":\"168.5\","
            + "\"originPrice\":\"540\",\"orderKey\":\"year\"}]}";
    /** An unused coupon of the VIP rights dialog: 5 off. */
    static final String COUPON = "{\"code\":1,\"data\":{\"dialogStatus\":1,\"dialogRight\":\"\",\"isUse\":0,"
            + "\"ticketType\":1,\"ticketVal\":5,\"ticketId\":7,\"freeTop\":\"\"}}";

    static void register() {
        LocalServer.route(path(CommonData.VIP_TEST_PRICE_URL), r -> LocalServer.Response.text(aes(PRICES)));
        LocalServer.route(path(CommonData.VIP_RIGHTS_DIALOG_URL), r -> LocalServer.Response.json(COUPON));
        LocalServer.route(path(CommonData.MY_TICKET_URL), r -> LocalServer.Response.text(aes("{\"discount\":[]}")));
        LocalServer.route(path(CommonData.CHECK_PAY_URL), r -> LocalServer.Response.text(aes(
                "{\"alipay\":{\"status\":" + (granted ? 1 : 0) + ",\"type\":" + (granted ? 1 : 0) + "}}")));
        LocalServer.route(path(CommonData.FREE_TRIAL_URL), r -> LocalServer.Response.text(aes(trial())));
        LocalServer.route(path(CommonData.SHARE_REGISTER_URL), r -> LocalServer.Response.json("{\"code\":0}"));
        LocalServer.route(path(CommonData.FLS_CONFIG_URL), r -> LocalServer.Response.json(
                "{\"data\":{\"status\":\"1\",\"close_num\":\"3\",\"picture\":\"\",\"app_key\":\"\",\"app_secret\":\"\","
                        + "\"red_dot_num\":1,\"red_dot_text\":\"\",\"red_dot_type\":\"1\",\"ad_show_day\":0,\"timestamp\":"
                        + System.currentTimeMillis() / 1000 + "}}"));
    }

    /** One reply for every trial request: not granted (or granted, until an hour from now). */
    private static String trial() {
        String state = "{\"isOpenFreePay\":" + granted + ",\"isPay\":" + granted + ",\"timeout\":" + trialOver + "}";
        String end = granted ? ",\"trial_endTime\":" + (System.currentTimeMillis() / 1000 + 3600) : "";
        return "{\"code\":1,\"data\":{\"isOpenFreePay\":" + granted + ",\"isPay\":" + granted + end
                + ",\"vip\":" + state + ",\"multi\":" + state + ",\"noAd\":" + state + "}}";
    }

    private static String aes(String json) {
        return Base64.getEncoder().encodeToString(AES.encrypt(json.getBytes(StandardCharsets.UTF_8),
                CommonData.AESKey.getBytes(StandardCharsets.UTF_8)));
    }

    /** Host and path of an app URL, the route key. */
    private static String path(String url) {
        return url.substring(url.indexOf("://") + 3).split("\\?")[0];
    }
}
