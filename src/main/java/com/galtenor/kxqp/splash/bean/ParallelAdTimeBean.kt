/*
 * Holds ad timing settings in two nested holders, one for insert ads and one for banner ads, and
 * both may be null. The SerializedName annotation shows the fields are mapped from JSON by Gson.
 * Every number defaults to 0, so a key missing from the JSON reads as 0. Each toString prints the
 * values as text.
 */
package com.galtenor.kxqp.splash.bean

import com.google.gson.annotations.SerializedName

class ParallelAdTimeBean {
    var banner: BannerBean? = null
    var insert: InsertBean? = null

    override fun toString(): String {
        return "AdTimeBean{" +
                "insert='" + insert + "', " +
                "banner=" + banner +
                '}'
    }

    class InsertBean {
        var time = 0
        var min_time = 0
        var jump_time = 0

        var app_time = 0
        var app_min_time = 0
        var app_jump_time = 0

        var short_time = 0
        var short_min_time = 0
        var short_jump_time = 0

        override fun toString(): String {
            return "InsertBean(time=$time, min_time=$min_time, " +
                    "jump_time=$jump_time, app_time=$app_time, " +
                    "app_min_time=$app_min_time, app_jump_time=$app_jump_time, " +
                    "short_time=$short_time, short_min_time=$short_min_time, " +
                    "short_jump_time=$short_jump_time)"
        }

    }

    class BannerBean {
        /**
         * The JSON key pause_interval is mapped to this camel-case property; the other fields keep
         * their Kotlin names as their JSON keys.
         */
        @SerializedName("pause_interval")
        var pauseInterval = 0
        override fun toString(): String {
            return "BannerBean(pauseInterval=$pauseInterval)"
        }
    }
}
