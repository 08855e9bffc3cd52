package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * The app's event reports. getInstance() is the shared tracker; builder(), newBuilder(),
 * newEvent(), create() and createEvent() each start one event. Setters record fields, the build
 * steps return the same event, and every send form posts it as JSON to the statistics endpoint.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private final JSONObject fields = new JSONObject();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public EventTracker builder() { return new EventTracker(); }

    public EventTracker newBuilder() { return new EventTracker(); }

    public EventTracker newEvent() { return new EventTracker(); }

    public EventTracker create() { return new EventTracker(); }

    public EventTracker createEvent() { return new EventTracker(); }

    private EventTracker put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventTracker setEventId(int id) { return put("eventId", id); }

    public EventTracker eventId(int id) { return setEventId(id); }

    public EventTracker setEventType(int type) { return put("eventType", type); }

    public EventTracker setType(int type) { return put("type", type); }

    public EventTracker setType(int type, boolean flag) { return put("type", type).put("typeFlag", flag); }

    public EventTracker setId(int id) { return put("id", id); }

    public EventTracker setPageId(int id) { return put("pageId", id); }

    public EventTracker setSubId(int id) { return put("subId", id); }

    public EventTracker setSourceId(int id) { return put("sourceId", id); }

    public EventTracker setSource(int source) { return put("source", source); }

    public EventTracker setAdSource(int source) { return put("adSource", source); }

    public EventTracker setAction(int action) { return put("action", action); }

    public EventTracker setState(int state) { return put("state", state); }

    public EventTracker setIndex(int index) { return put("index", index); }

    public EventTracker setOrder(int order) { return put("order", order); }

    public EventTracker setPosition(int position) { return put("position", position); }

    public EventTracker setSlot(int slot) { return put("slot", slot); }

    public EventTracker setValue(int value) { return put("value", value); }

    public EventTracker param(int value) { return put("param", value); }

    public EventTracker setContent(int content) { return put("content", content); }

    public EventTracker setCategory(int category) { return put("category", category); }

    public EventTracker setTargetId(int id) { return put("targetId", id); }

    public EventTracker setTipId(int id) { return put("tipId", id); }

    public EventTracker setPlaceId(int id) { return put("placeId", id); }

    public EventTracker setThirdPartyType(int type) { return put("thirdPartyType", type); }

    public EventTracker setPriKey(int key) { return put("priKey", key); }

    public EventTracker setIntKey(int key) { return put("intKey", key); }

    public EventTracker setKey1(int key) { return put("key1", key); }

    public EventTracker setKey2(int key) { return put("key2", key); }

    public EventTracker setKey3(int key) { return put("key3", key); }

    public EventTracker setKey4(int key) { return put("key4", key); }

    public EventTracker setName(String name) { return put("name", name); }

    public EventTracker setEventName(String name) { return put("name", name); }

    public EventTracker setLabel(String label) { return put("label", label); }

    public EventTracker setDescription(String description) { return put("description", description); }

    public EventTracker setData(String data) { return put("data", data); }

    public EventTracker setParams(String params) { return put("params", params); }

    public EventTracker setExtra(String extra) { return put("extra", extra); }

    public EventTracker setTypeA() { return put("subType", "A"); }

    public EventTracker setTypeB() { return put("subType", "B"); }

    public EventTracker setTypeC() { return put("subType", "C"); }

    public EventTracker setTypeD() { return put("subType", "D"); }

    public EventTracker setTypeE() { return put("subType", "E"); }

    public EventTracker setTypeF() { return put("subType", "F"); }

    public EventTracker setTypeG() { return put("subType", "G"); }

    public EventTracker markShow() { return put("mark", "show"); }

    public EventTracker markClick() { return put("mark", "click"); }

    public EventTracker markAdShow() { return put("mark", "adShow"); }

    public EventTracker markAdClick() { return put("mark", "adClick"); }

    public EventTracker imeSearch() { return put("search", "ime"); }

    public EventTracker buttonSearch() { return put("search", "button"); }

    public EventTracker hintSearch() { return put("search", "hint"); }

    public EventTracker build() { return this; }

    public EventTracker buildEvent() { return this; }

    public EventTracker finish() { return this; }

    public EventTracker buildExposure() { return put("exposure", true); }

    /** Posts the event with a send time and the app package; failures are dropped. */
    public void send(Context context) {
        put("time", System.currentTimeMillis());
        if (context != null) {
            put("pkg", context.getPackageName());
        }
        HttpClient.getInstance().post(CommonData.STATISTICS_URL, fields.toString(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    public void sendNow(Context context) { send(context); }

    public void report(Context context) { send(context); }

    public void reportRealtime(Context context) { send(context); }

    public void upload(Context context) { send(context); }

    public void uploadAsync(Context context) { send(context); }
}
