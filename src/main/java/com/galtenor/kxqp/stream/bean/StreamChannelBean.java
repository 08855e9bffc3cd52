package com.galtenor.kxqp.stream.bean;

import com.mibelor.maid.download.ChannelFragment;

/**
 * One page of the news stream: its channel fragment and tab title.
 */
public class StreamChannelBean {
    private ChannelFragment fragment;
    private String title;

    public ChannelFragment getJrttChannelFragment() {
        return fragment;
    }

    public void setFragment(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
