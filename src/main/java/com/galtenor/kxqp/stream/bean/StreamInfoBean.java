package com.galtenor.kxqp.stream.bean;

import java.util.List;

/**
 * One row of the news stream: a news item, an ad, or a placeholder (temp).
 */
public class StreamInfoBean {
    private boolean temp;
    private boolean ad;
    private boolean bigPic;
    private boolean video;
    private String imgUrl;
    private List<String> images;
    private String title;
    private String source;
    private String commentNum;
    private String publishTime;
    private String desc;

    public StreamInfoBean(String title, String source, String publishTime) {
        this.title = title;
        this.source = source;
        this.publishTime = publishTime;
    }

    public boolean isTemp() {
        return temp;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isBigPic() {
        return bigPic;
    }

    public boolean isVideo() {
        return video;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
