package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push and statistics endpoints: the push messages the app pulls (data/push_messages.json),
 * the vendor push id report, the ad statistics control (data/adv_ctrl.json: which fun ids to report
 * and how often), the statistics events and the user's feedback. Reports, events and feedback are kept, in order,
 * for tests.
 */
public class PushRoutes {
    public static final List<JSONObject> PUSH_IDS = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> FEEDBACK = new CopyOnWriteArrayList<>();

    static void register() {
        LocalServer.route(LocalServer.path(CommonData.PUSH_MESS_URL), r -> Response.json(LocalServer.data("push_messages.json")));
        LocalServer.route(LocalServer.path(CommonData.ADV_CTRLINFO_URL), r -> Response.json(LocalServer.data("adv_ctrl.json")));
        LocalServer.route(LocalServer.path(CommonData.PUSH_ID_REPORT_URL), r -> record(PUSH_IDS, r));
        LocalServer.route(LocalServer.path(CommonData.STATISTICS_URL), r -> record(EVENTS, r));
        LocalServer.route(LocalServer.path(CommonData.USERFEEDBACK_URL), r -> record(FEEDBACK, r));
    }

    private static Response record(List<JSONObject> list, Request request) {
        list.add(request.json());
        return Response.json("{\"code\":1}");
    }
}
