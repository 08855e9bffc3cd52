/*
 * Carries the launch-time settings that BiManager.init reads: an A/B group tag, first, current and
 * comp version codes, main and sub channel ids, oaid and abi. Every property has a private setter,
 * so values can only be filled through Builder, whose build call copies each staged field onto a
 * fresh BiConfig. Ints default to 0 and strings to null, and init rejects a config whose channel
 * ids are still 0.
 */
package com.example.bytedancebi

class BiConfig {

    var abField: String? = null
        private set

    var firstApkVersion = 0
        private set

    var currentApkVersion = 0

        private set

    var compVersion = 0
        private set

    var mainChannelId = 0
        private set

    var subChannelId = 0
        private set

    var oaid: String? = null
        private set

    var abi: String? = null
        private set

    /**
     * Stages values in its own private fields; each setter returns the same Builder so calls
     * chain, and setting a field twice keeps the last value.
     */
    class Builder {

        private var abField: String? = null

        private var firstApkVersion = 0

        private var currentApkVersion = 0

        private var compVersion = 0

        private var mainChannelId = 0

        private var subChannelId = 0

        private var oaid: String? = null

        private var abi: String? = null

        fun setAbField(abField: String?): Builder {
            this.abField = abField
            return this
        }

        fun setFirstApkVersion(firstApkVersion: Int): Builder {
            this.firstApkVersion = firstApkVersion
            return this
        }

        fun setCurrentApkVersion(currentApkVersion: Int): Builder {
            this.currentApkVersion = currentApkVersion
            return this
        }

        fun setCompVersion(compVersion: Int): Builder {
            this.compVersion = compVersion
            return this
        }

        fun setMainChannelId(mainChannelId: Int): Builder {
            this.mainChannelId = mainChannelId
            return this
        }

        fun setSubChannelId(subChannelId: Int): Builder {
            this.subChannelId = subChannelId
            return this
        }

        /**
         * Takes a non-null String, so oaid stays null only when this setter is never called; init
         * skips the oaid field in that case.
         */
        fun setOaid(oaid: String): Builder {
            this.oaid = oaid
            return this
        }

        fun setAbi(abi: String): Builder {
            this.abi = abi
            return this
        }

        /**
         * Each call creates a new BiConfig, so one Builder can produce several independent
         * configs.
         */
        fun build(): BiConfig {
            val config = BiConfig()
            config.abField = abField
            config.firstApkVersion = firstApkVersion
            config.currentApkVersion = currentApkVersion
            config.compVersion = compVersion
            config.mainChannelId = mainChannelId
            config.subChannelId = subChannelId
            config.oaid = oaid
            config.abi = abi
            return config
        }
    }

    /**
     * Joins the fields by plain concatenation, so null strings print as the text null.
     */
    override fun toString(): String {
        return "BIConfig{" + "aBField='" + abField + '\'' + ", firstApkVer=" +
                firstApkVersion + ", currentApkVer=" +
                currentApkVersion + ", compVersion=" + compVersion + ", mainChId=" +
                mainChannelId + ", subChId=" + subChannelId + ", oaid=" + oaid + ", abi=" +
                abi + '}'
    }
}
