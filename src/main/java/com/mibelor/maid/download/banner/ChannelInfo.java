package com.mibelor.maid.download.banner;

/**
 * One news channel: its id (the address of its page), category, type and tab title.
 */
public class ChannelInfo {
    private final String channelId;
    private final String category;
    private final int channelType;
    private final String title;

    public ChannelInfo(String channelId, String category, int channelType, String title) {
        this.channelId = channelId;
        this.category = category;
        this.channelType = channelType;
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCategory() {
        return category;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getTitle() {
        return title;
    }
}
