/*
 * Gson-mapped parallel-request strategy. It holds a ParallelBean for each of splash, insert and
 * banner, an on/off switch and a ParallelAdTimeBean. The JSON keys switch and short are Java
 * keywords, so they bind to switchX and shortX through @SerializedName. Each ParallelBean holds
 * three array-of-arrays lists of ParallelAdBean.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParallelStrategyBean {
    private ParallelBean splash;
    private ParallelBean insert;
    private ParallelBean banner;

    /**
     * An absent key leaves 0, which isEnable reads as off.
     */
    @SerializedName("switch")
    private int switchX;

    private ParallelAdTimeBean time;

    public ParallelBean getSplash() {
        return splash;
    }

    public void setSplash(ParallelBean splash) {
        this.splash = splash;
    }

    public ParallelBean getInsert() {
        return insert;
    }

    public void setInsert(ParallelBean insert) {
        this.insert = insert;
    }

    public ParallelBean getBanner() {
        return banner;
    }

    public void setBanner(ParallelBean banner) {
        this.banner = banner;
    }

    public int getSwitchX() {
        return switchX;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }

    public ParallelAdTimeBean getTime() {
        return time;
    }

    public void setTime(ParallelAdTimeBean time) {
        this.time = time;
    }

    /**
     * True only when switch is exactly 1; for example 0, 2 and a missing key all give false.
     */
    public boolean isEnable() {
        return switchX == 1;
    }

    @Override
    public String toString() {
        return "ParallelStrategyBean{" +
                "splash=" + splash +
                ", insert=" + insert +
                ", banner=" + banner +
                ", switchX=" + switchX +
                ", time=" + time +
                '}';
    }

    public static class ParallelBean {
        /**
         * Outer list of inner lists, so JSON must give an array of arrays of ParallelAdBean
         * objects; app and short share this shape.
         */
        private List<List<ParallelAdBean>> main;
        private List<List<ParallelAdBean>> app;
        @SerializedName("short")
        private List<List<ParallelAdBean>> shortX;

        public List<List<ParallelAdBean>> getMain() {
            return main;
        }

        public void setMain(List<List<ParallelAdBean>> main) {
            this.main = main;
        }

        public List<List<ParallelAdBean>> getApp() {
            return app;
        }

        public void setApp(List<List<ParallelAdBean>> app) {
            this.app = app;
        }

        public List<List<ParallelAdBean>> getShortX() {
            return shortX;
        }

        public void setShortX(List<List<ParallelAdBean>> shortX) {
            this.shortX = shortX;
        }

        @Override
        public String toString() {
            return "ParallelBean{" +
                    "main=" + main +
                    ", app=" + app +
                    ", shortX=" + shortX +
                    '}';
        }
    }
}
