/*
 * Gson-mapped bean reached through the reward_scene key of NonStandardConfigBean. It holds two
 * SceneAdBean entries bound to the JSON keys xiaoman and bxmao, since the fields have no
 * annotation. Either entry is null when its key is absent.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

public class RewardSceneBean {
    SceneAdBean xiaoman;
    SceneAdBean bxmao;

    public SceneAdBean getXiaoman() {
        return xiaoman;
    }

    public void setXiaoman(SceneAdBean xiaoman) {
        this.xiaoman = xiaoman;
    }

    public SceneAdBean getBxmao() {
        return bxmao;
    }

    public void setBxmao(SceneAdBean bxmao) {
        this.bxmao = bxmao;
    }

    @Override
    public String toString() {
        return "RewardSceneBean{" +
                "xiaoman=" + xiaoman +
                ", bxmao=" + bxmao +
                '}';
    }

    /**
     * Three credentials-style values for one scene, bound to the snake_case keys ad_plat, app_key
     * and app_secret.
     */
    public static class SceneAdBean {

        /**
         * A missing ad_plat key leaves 0; the two strings are null when their keys are missing.
         */
        @SerializedName("ad_plat")
        int mAdPlat;
        @SerializedName("app_key")
        String mAppKey;
        @SerializedName("app_secret")
        String mAppSecret;

        public int getAdPlat() {
            return mAdPlat;
        }

        public void setAdPlat(int adPlat) {
            this.mAdPlat = adPlat;
        }

        public String getAppKey() {
            return mAppKey;
        }

        public void setAppKey(String appKey) {
            this.mAppKey = appKey;
        }

        public String getAppSecret() {
            return mAppSecret;
        }

        public void setAppSecret(String appSecret) {
            this.mAppSecret = appSecret;
        }

        @Override
        public String toString() {
            return "SceneAdBean{" +
                    "mAdPlat=" + mAdPlat +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mAppSecret='" + mAppSecret + '\'' +
                    '}';
        }
    }
}
