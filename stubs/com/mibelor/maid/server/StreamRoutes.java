package com.mibelor.maid.server;

import com.galtenor.kxqp.util.CommonData;

/**
 * The endpoints of the news stream: its channels (CommonParams.fetchChannels keeps the answer
 * where ChannelManager reads it). The stream's rows and ads come from outside SDKs (stand-ins
 * StreamAd and the ad SDK), whose ad config is the SDK's own (AdConfigUtil).
 */
class StreamRoutes {
    static void register() {
        LocalServer.route(LocalServer.path(CommonData.SUBSTANCE_CHANNEL_URL), request -> Response.json(
                "{\"channels\":["
                        + "{\"id\":\"hot\",\"category\":\"news_hot\",\"type\":0,\"title\":\"Hot\"},"
                        + "{\"id\":\"tech\",\"category\":\"news_tech\",\"type\":0,\"title\":\"Tech\"},"
                        + "{\"id\":\"sports\",\"category\":\"news_sports\",\"type\":0,\"title\":\"Sports\"}]}"));
    }
}
