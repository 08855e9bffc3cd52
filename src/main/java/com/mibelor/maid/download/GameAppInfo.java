package com.mibelor.maid.download;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An app added to the virtual space (one "glist" entry of an app_list config), for one virtual user id.
 * Every screen that lists, launches or edits added apps works on this record.
 */
public class GameAppInfo {
    private String appPackageName;
    private String appName;
    private Bitmap appIcon;
    private String iconPath;
    private String path;
    private String flag;
    private String gameType;
    private String gameId;
    private long gsid;
    private String adt;
    private int uid;
    private boolean arm64;
    private boolean ralArm64;
    private boolean safe;
    private boolean inAssistant;
    private boolean importFromSdCard;
    private String belongFfhPkg;
    private int downloadStatus;
    private boolean forceUpdate;
    private int playTime;
    private int waitInstall;
    private int appSize;
    private int downloadProgress;
    private boolean isNew;
    private String url;
    private String patch;
    private String dmd5;
    private String nmd5;
    private String omd5;
    private String probabity;
    private String tm;
    private String notifymsg;
    private String notifytitle;

    public int cid;
    public int count;
    public String iconPath1;
    /** Set while the user's new name is being saved (CustomPopupWindow). */
    public boolean rename;
    public boolean withPlugin;

    public GameAppInfo(Context context, String packageName, String name, Bitmap icon, String iconPath, String path,
                       String flag, String gameType, String gameId, long gsid) {
        this.appPackageName = packageName;
        this.appName = name;
        this.appIcon = icon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.gsid = gsid;
    }

    public GameAppInfo(Context context, String packageName, String name, Bitmap icon, String iconPath, String path,
                       String flag, String gameType, String gameId, long gsid, String adt, String adp, String getime,
                       String promsg, String proic) {
        this(context, packageName, name, icon, iconPath, path, flag, gameType, gameId, gsid);
        this.adt = adt;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getAppIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /** The APK of the app (or its saved package). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAdt() {
        return adt;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public void setNmd5(String nmd5) {
        this.nmd5 = nmd5;
    }

    public void setOmd5(String omd5) {
        this.omd5 = omd5;
    }

    public void setProbabity(String probabity) {
        this.probabity = probabity;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setNotifymsg(String notifymsg) {
        this.notifymsg = notifymsg;
    }

    public void setNotifytitle(String notifytitle) {
        this.notifytitle = notifytitle;
    }

    @Override
    public String toString() {
        return "GameAppInfo{" + appPackageName + ", uid=" + uid + ", name=" + appName + ", path=" + path + "}";
    }
}
