package com.galtenor.kxqp.model;

/**
 * The server's global app config.
 */
public class GlobalConfigBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** 1: the VIP protocol box starts checked (and hidden). */
        private int protocolCheckedStatus;

        public int getProtocolCheckedStatus() {
            return protocolCheckedStatus;
        }
    }
}
