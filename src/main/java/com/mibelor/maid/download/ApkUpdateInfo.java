package com.mibelor.maid.download;

/**
 * A downloadable build of a cloned app: package, version code, URL and md5, and the virtual uid
 * it is fetched for.
 */
public class ApkUpdateInfo {
    private String pkgName;
    private int uid;
    private final int versionCode;
    private final String url;
    private final String md5;

    public ApkUpdateInfo(String pkgName, int versionCode, String url, String md5) {
        this.pkgName = pkgName;
        this.versionCode = versionCode;
        this.url = url;
        this.md5 = md5;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "ApkUpdateInfo{" + pkgName + ", uid=" + uid + ", ver=" + versionCode + ", url=" + url + "}";
    }
}
