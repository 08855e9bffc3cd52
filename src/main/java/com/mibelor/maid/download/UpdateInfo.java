package com.mibelor.maid.download;

/**
 * The version-check reply (see UpdateInfoParser). showDialog "2" or "3" is a forced update;
 * targetUpdate 1 marks an update directed at the app versions listed in target.
 */
public class UpdateInfo {
    String versionCode;
    String versionName;
    String downloadUrl;
    String md5;
    String content;
    String size;
    String showDialog;
    int targetUpdate;
    int targetId;
    String target;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + versionCode + ", " + versionName + ", " + downloadUrl + ", showDialog=" + showDialog
                + ", target=" + targetUpdate + "/" + targetId + "/" + target + "}";
    }
}
