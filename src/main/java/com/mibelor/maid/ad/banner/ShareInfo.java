/*
 * Holds one user's invite-code, device, app-version and channel values, plus VIP counters, as a
 * mutable bean. Callers fill it through the setters and then call toJson, which turns a fixed
 * subset of those fields into a JSON string. It also adds the app's package name and its formatted
 * display name, both read from the global app context. toString dumps every field and is separate
 * from toJson.
 */
package com.mibelor.maid.ad.banner;

import android.text.TextUtils;

import com.mibelor.maid.download.AppGlobal;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.common.AppNameUtil;
import com.qq.e.R;

import org.json.JSONObject;

/**
 * 分享信息
 */
public class ShareInfo {

    private String shareCode; // 邀请码
    private String shareNum;
    private String otherCode; // 拉新码
    /**
     * Only setShare writes this flag and only toString reads it; toJson does not send it.
     */
    private boolean isShare;
    private String androidId;
    private String imei;
    private String uid;

    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainversion;
    private String chid;
    private String subChid;
    private String OTAVersion;

    private String shareContent; // 分享内容
    private String shareMsg; // 分享描述
    private String type;

    /**
     * sign is explicitly 0, and time and update also start at 0 as int defaults. None of these
     * three goes into toJson.
     */
    private int sign = 0;
    private int time;
    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    private int update;
    private String rid;

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    /**
     * Backs the "otaver" key in toJson. The getter and setter names use a different case from the
     * field OTAVersion.
     */
    public String getOtaVersion() {
        return OTAVersion;
    }

    public void setOtaVersion(String otaVersion) {
        OTAVersion = otaVersion;
    }

    /**
     * toJson sends the invite code under the key "code".
     */
    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getOtherCode() {
        return otherCode;
    }

    public void setOtherCode(String otherCode) {
        this.otherCode = otherCode;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCompVersion() {
        return compVersion;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    /**
     * Reads the lowercase field mainversion, which toJson sends as "mainver".
     */
    public String getMainVersion() {
        return mainversion;
    }

    public void setMainVersion(String mainversion) {
        this.mainversion = mainversion;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getSubChid() {
        return subChid;
    }

    public void setSubChid(String subChid) {
        this.subChid = subChid;
    }

    /**
     * 用户是否为vip
     */
    private int vip;
    /**
     * Like couponNum and version, remaining has only a setter here and shows up only in toString.
     */
    private int remaining;
    /**
     * 优惠券数量
     */
    private int couponNum;
    /**
     * 购买会员弹窗版本
     */
    private int version;


    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * The data argument only gates the call: null or empty data returns null at once, and its
     * contents never appear in the JSON.
     */
    public String toJson(String data) {
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Keys are short wire names, not field names. Android's JSONObject.put with a null
                // value removes the key, so any field never set is left out. For example, with uid
                // unset the output has no "uid" entry at all. The "pkg" and "appName" values come
                // from the app context and the app_name string resource.
                jsonObject.put("otaver", getOtaVersion())
                        .put("vc", getVersionCode())
                        .put("vn", getVersionName())
                        .put("compver", getCompVersion())
                        .put("mainver", getMainVersion())
                        .put("chid", getChid())
                        .put("subchid", getSubChid())
                        .put("uid", getUid())
                        .put("im", getImei())
                        .put("aid", getAndroidId())
                        .put("code", getShareCode())
                        .put("ocode",getOtherCode())
                        .put("type", getType())
                        .put("rid",getRid())
                        .put("pkg", AppGlobal.getAppContext().getPackageName())
                        .put("appName", AppNameUtil.format(ResourceUtil2.getString(AppGlobal.getAppContext(), R.string.app_name)));
                return jsonObject.toString();
            } catch (Exception e) {
                // Any exception while building, including one raised while reading the context or
                // the resource, is printed and falls through to return null. Callers get null both
                // for empty data and for a failed build.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints every field, including those toJson leaves out, such as shareNum, shareContent,
        // shareMsg, sign, time, update, vip, remaining, couponNum and version.
        return "ShareInfo{" +
                "shareCode='" + shareCode + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", otherCode='" + otherCode + '\'' +
                ", isShare=" + isShare +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", uid='" + uid + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", compVersion='" + compVersion + '\'' +
                ", mainversion='" + mainversion + '\'' +
                ", chid='" + chid + '\'' +
                ", subChid='" + subChid + '\'' +
                ", OTAVersion='" + OTAVersion + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", type='" + type + '\'' +
                ", sign=" + sign +
                ", time=" + time +
                ", update=" + update +
                ", rid='" + rid + '\'' +
                ", vip=" + vip +
                ", remaining=" + remaining +
                ", couponNum=" + couponNum +
                ", version=" + version +
                '}';
    }
}
