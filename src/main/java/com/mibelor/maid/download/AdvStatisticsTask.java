/*
 * Schedules a repeating ad statistics report for one function id. The constructor sets the
 * interval and the first due time, and stores the id in the task tag as "funid:" followed by the
 * id. execute later passes that tag and the id parsed back out of it to the listener set through
 * setListener.
 */
package com.mibelor.maid.download;

import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;

public class AdvStatisticsTask extends BaseTask {

    public interface ReportListener {
        void onReport(String tag, String funId);
    }
    private ReportListener listener;
    public AdvStatisticsTask(Context context, Long interval, String funId, int timeSpan) {
        this.setInterval(interval);
        // timeSpan counts in ten-second steps, so a timeSpan of 3 delays the first run by 30000 ms
        // beyond the interval; the long cast keeps the product in long arithmetic.
        long extraDelayMs = (long)timeSpan * 10 * 1000L;
        this.setNextTime(System.currentTimeMillis() + interval + extraDelayMs);
        this.init(context, "funid:" + funId);
        if (LogUtil.debugEnabled) {
            LogUtil.log("StatisticsManager", "adv task construct:" + funId + "\t" + interval);
        }
    }

    @Override
    public void execute() {
        if (LogUtil.debugEnabled) {
            LogUtil.log("StatisticsManager", "adv task execute:" + this.getTag() + ",interval:" + this.getInterval());
        }

        // Without a listener the run only logs, so setListener must be called before the task
        // first fires for anything to be reported.
        if(listener != null){
            String funId = getFunId();
            listener.onReport(this.getTag(),funId);
        }
    }

    /**
     * Relies on the tag format written by the constructor: a tag of "funid:42" yields "42".
     */
    public String getFunId() {
        String tag = this.getTag();
        // Skips the "funid:" prefix of the tag and returns the rest up to any further colon.
        return tag.substring(6, tag.length()).split(":")[0];
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }
}
