package com.mibelor.maid.download;

import android.content.Context;

/**
 * A repeating task: a tag naming it, the interval between runs and the time of its next run.
 */
public abstract class BaseTask {
    private Context context;
    private String tag;
    private Long interval;
    private long nextTime;

    public void init(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    public abstract void execute();
}
