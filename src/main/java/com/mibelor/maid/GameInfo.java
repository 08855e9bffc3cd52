package com.mibelor.maid;

import android.graphics.drawable.Drawable;

/**
 * An app that can be added to the virtual space: an installed app, or one offered for download.
 */
public class GameInfo {
    public String gameId;
    public String version;
    public String versionCode;
    public String sizeText;
    public String name;
    public String appName;
    public String packageName;
    public Drawable icon;
    public int gameType;
    public String savePath;
    public String iconUrl;
    public String downloadUrl;
    public String md5;
    public int progress;
    public boolean isUpdate;
    public long totalSize;
    public String description;
    public int downloadState;
    public int position;
    public boolean isChecked;
    public String extraInfo;
    public String channel;
    public int installState;
    public String flag;
    public Object extraData;
    private String sortLetter = "#";

    public GameInfo() {
    }

    public GameInfo(String gameId, String version, String sizeText, String name, String packageName,
                    int gameType, int installState, int downloadState, int flag) {
        this.gameId = gameId;
        this.version = version;
        this.sizeText = sizeText;
        this.name = name;
        this.appName = name;
        this.packageName = packageName;
        this.gameType = gameType;
        this.installState = installState;
        this.downloadState = downloadState;
        this.flag = String.valueOf(flag);
    }

    /** The index letter: "A".."Z", or "#" when the name starts with no letter. */
    public String getSortLetter() {
        return sortLetter;
    }

    public void setFirstLetter(String letter) {
        sortLetter = letter;
    }
}
