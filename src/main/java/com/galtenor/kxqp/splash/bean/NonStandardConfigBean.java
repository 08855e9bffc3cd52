/*
 * Gson-mapped ad configuration. It holds two nested ad lists (gourd and through), a flat material
 * list, raw ad-id JSON and a RewardSceneBean for reward scenes. Fields without @SerializedName use
 * their own names as JSON keys. The m-prefixed fields are bound to snake_case keys such as ad_ids
 * and reward_scene. Nested beans keep some parts as JsonObject, so callers read those parts
 * themselves instead of getting typed values.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 非官方广告Bean
 */
public class NonStandardConfigBean {
    /**
     * A list of inner lists; JSON must supply an array of arrays of NonStandardBean objects here.
     */
    List<List<NonStandardBean>> gourd;

    /**
     * Same array-of-arrays shape as gourd.
     */
    List<List<NonStandardBean>> through;

    List<AdPlatBean> material;

    /**
     * Without this annotation Gson would look for a key named mAdIdBean, not ad_ids.
     */
    @SerializedName("ad_ids")
    AdIdBean mAdIdBean;

    @SerializedName("reward_scene")
    RewardSceneBean mRewardSceneBean;

    public List<List<NonStandardBean>> getGourd() {
        return gourd;
    }

    public void setGourd(List<List<NonStandardBean>> gourd) {
        this.gourd = gourd;
    }

    public List<List<NonStandardBean>> getThrough() {
        return through;
    }

    public void setThrough(List<List<NonStandardBean>> through) {
        this.through = through;
    }

    public List<AdPlatBean> getMaterial() {
        return material;
    }

    public void setMaterial(List<AdPlatBean> material) {
        this.material = material;
    }

    public AdIdBean getAdIdBean() {
        return mAdIdBean;
    }

    public void setAdIdBean(AdIdBean adIdBean) {
        mAdIdBean = adIdBean;
    }

    public RewardSceneBean getRewardSceneBean() {
        return mRewardSceneBean;
    }

    public void setRewardSceneBean(RewardSceneBean rewardSceneBean) {
        mRewardSceneBean = rewardSceneBean;
    }

    /**
     * Output starts with the label NonStandardAdBean, so log searches should use that text.
     */
    @Override
    public String toString() {
        return "NonStandardAdBean{" +
                "gourd=" + gourd +
                ", through=" + through +
                ", material=" + material +
                ", mAdIdBean=" + mAdIdBean +
                ", mRewardSceneBean=" + mRewardSceneBean +
                '}';
    }

    /**
     * Keeps the gourd and through ad-id sections as untyped JsonObject trees; keys inside them are
     * read by callers, not by Gson.
     */
    public static class AdIdBean {
        JsonObject gourd;
        JsonObject through;

        public JsonObject getGourd() {
            return gourd;
        }

        public void setGourd(JsonObject gourd) {
            this.gourd = gourd;
        }

        public JsonObject getThrough() {
            return through;
        }

        public void setThrough(JsonObject through) {
            this.through = through;
        }

        @Override
        public String toString() {
            // Each JsonObject is printed as JSON text inside single quotes.
            return "AdIdBean{" +
                    "gourd='" + gourd + '\'' +
                    ", through='" + through + '\'' +
                    '}';
        }
    }

    /**
     * One material entry. Gson leaves int fields at 0 and String or JsonObject fields at null when
     * their key is absent, so a missing ad_plat reads as 0.
     */
    public static class AdPlatBean {
        int id;
        @SerializedName("ad_plat")
        int mAdPlat;
        @SerializedName("img_url")
        String mImgUrl;
        @SerializedName("app_key")
        String mAppKey;
        @SerializedName("app_secret")
        String mAppSecret;
        @SerializedName("place_id")
        String mPlaceId;
        /**
         * Kept as a raw JsonObject, unlike the string ids beside it.
         */
        @SerializedName("plat_id")
        JsonObject mPlatId;
        @SerializedName("re_time")
        int mReTime;
        @SerializedName("show_times")
        int mShowTimes;
        @SerializedName("jump_style")
        int mJumpStyle;
        @SerializedName("jump_url")
        String mJumpUrl;
        /**
         * Unannotated, so it binds to the JSON key title as is.
         */
        String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getAdPlat() {
            return mAdPlat;
        }

        public void setAdPlat(int adPlat) {
            this.mAdPlat = adPlat;
        }

        public String getImgUrl() {
            return mImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.mImgUrl = imgUrl;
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

        public String getPlaceId() {
            return mPlaceId;
        }

        public void setPlaceId(String placeId) {
            this.mPlaceId = placeId;
        }

        public JsonObject getPlatId() {
            return mPlatId;
        }

        public void setPlatId(JsonObject platId) {
            this.mPlatId = platId;
        }

        public int getReTime() {
            return mReTime;
        }

        public void setReTime(int reTime) {
            this.mReTime = reTime;
        }

        public int getShowTimes() {
            return mShowTimes;
        }

        public void setShowTimes(int showTimes) {
            this.mShowTimes = showTimes;
        }

        public int getJumpStyle() {
            return mJumpStyle;
        }

        public void setJumpStyle(int jumpStyle) {
            this.mJumpStyle = jumpStyle;
        }

        public String getJumpUrl() {
            return mJumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.mJumpUrl = jumpUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "AdPlatBean{" +
                    "id=" + id +
                    ", mAdPlat=" + mAdPlat +
                    ", mImgUrl='" + mImgUrl + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mAppSecret='" + mAppSecret + '\'' +
                    ", mPlaceId='" + mPlaceId + '\'' +
                    ", mPlatId='" + mPlatId + '\'' +
                    ", mReTime=" + mReTime +
                    ", mShowTimes=" + mShowTimes +
                    ", mJumpStyle=" + mJumpStyle +
                    ", mJumpUrl='" + mJumpUrl + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}
