package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The endpoints of the start path: the activation and active-start reports, the global config,
 * the guide's app lists and the stream's news channels (the version check is in UpdateRoutes).
 * Each reads its data file and answers for what the request carries (channel, SDK level, tab, device id).
 */
class StartRoutes {
    private static final Map<String, Integer> REPORTS = new ConcurrentHashMap<>();

    static void register() {
        LocalServer.Handler report = StartRoutes::report;
        LocalServer.route(LocalServer.path(CommonData.ACTIVATION_URL), report);
        LocalServer.route(LocalServer.path(CommonData.ACTIVE_URL), report);
        LocalServer.route(LocalServer.path(CommonData.GLOBAL_CONFIG_URL), StartRoutes::globalConfig);
        LocalServer.route(LocalServer.path(CommonData.GET_RECOMMEND_APPS), StartRoutes::recommendApps);
        LocalServer.route(LocalServer.path(CommonData.SUBSTANCE_CHANNEL_URL), StartRoutes::channels);
    }

    /** AdReportUtil's reports: counted per type and device; the answer carries the count. */
    private static Response report(Request request) throws Exception {
        JSONObject json = request.json();
        String key = json.optString("type") + "/" + json.optString("aid");
        int count = REPORTS.merge(key, 1, Integer::sum);
        return Response.json(new JSONObject().put("code", 1).put("type", json.optString("type"))
                .put("count", count).toString());
    }

    /** The config of the request's channel: the default merged with that channel's entries. */
    static JSONObject forChannel(JSONObject data, JSONObject request) throws Exception {
        JSONObject result = new JSONObject(data.getJSONObject("default").toString());
        JSONObject channel = data.getJSONObject("channels").optJSONObject(request.optString("chid", "0"));
        if (channel != null) {
            for (Iterator<String> keys = channel.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, channel.get(key));
            }
        }
        return result;
    }

    /** The global config (GlobalConfigBean): {"code":1,"data":{...}} for the request's channel. */
    private static Response globalConfig(Request request) throws Exception {
        JSONObject data = forChannel(new JSONObject(LocalServer.data("global_config.json")), request.json());
        return Response.json(new JSONObject().put("code", 1).put("data", data).toString());
    }

    /** GuideManager's lists: the recommended and hot packages that run on the request's SDK level. */
    private static Response recommendApps(Request request) throws Exception {
        int sdk = request.json().optInt("sdk", Integer.MAX_VALUE);
        JSONArray apps = new JSONArray(LocalServer.data("recommend_apps.json"));
        JSONObject result = new JSONObject().put("recommend", new JSONArray()).put("hot", new JSONArray());
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.optInt("minSdk") <= sdk) {
                result.getJSONArray(app.getString("list")).put(app.getString("pkg"));
            }
        }
        return Response.json(result.toString());
    }

    /** The stream's news channels ({"channels":[...]}, as ChannelManager reads them) of the request's tab. */
    private static Response channels(Request request) throws Exception {
        JSONObject tabs = new JSONObject(LocalServer.data("channels.json"));
        JSONArray channels = tabs.optJSONArray(request.json().optString("tab", "0"));
        return Response.json(new JSONObject().put("channels", channels != null ? channels : tabs.getJSONArray("0")).toString());
    }
}
