package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.download.DownloadDialogUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * A self-served banner ad (source 3) read from the ad config under its pref key, and the
 * download of the APK it advertises (also the download task of DownloadProgressDialog).
 */
public class BannerAdInfo {
    private Context context;
    private int id;
    private String title;
    private String url;
    public Bitmap bitmap;
    private int adSource;
    private int adFlagUpload;
    private String adBid;
    /**
     * True while the download service has this task; clearing it lets a retry start again.
     */
    public boolean running;
    public OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public BannerAdInfo() {
    }

    public BannerAdInfo(Context context) {
        this.context = context;
    }

    /**
     * Reads id, title, download url and the stored image path under the given slot key.
     */
    public void setPrefKey(String pref) {
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        id = prefs.getInt(pref + "id", 0);
        title = prefs.getString(pref + "title", null);
        url = prefs.getString(pref + "url", null);
        String img = prefs.getString(pref + "img", null);
        bitmap = TextUtils.isEmpty(img) ? null : BitmapFactory.decodeFile(img);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public int getAd_source() {
        return adSource;
    }

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public int getAd_flag_upload() {
        return adFlagUpload;
    }

    public void setAd_flag_upload(int adFlagUpload) {
        this.adFlagUpload = adFlagUpload;
    }

    public String getAd_bid() {
        return adBid;
    }

    public void setAd_bid(String adBid) {
        this.adBid = adBid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A click downloads the advertised APK.
     */
    public void onClick() {
        if (!TextUtils.isEmpty(url)) {
            download(true);
        }
    }

    public static String getDownloadDir(Context context) {
        return DownloadDialogUtil.getDownloadDir(context);
    }

    /**
     * Returns true when the APK is already downloaded (a progress-100 broadcast is sent for it).
     * Otherwise hands the url to the download service unless it already has it, and returns
     * false. The finish listener hears of the hand-off either way.
     */
    public boolean download(boolean showToast) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.length() > 50) {
            fileName = fileName.substring(0, 51);
        }
        String dir = getDownloadDir(context);
        File file = new File(dir, fileName);
        boolean done = false;
        if (file.exists()) {
            try {
                new ZipFile(file).close();
                done = true;
            } catch (Exception e) {
                done = false;
            }
        }
        if (done) {
            running = false;
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            intent.putExtra("urlpath", url);
            intent.putExtra("filename", fileName);
            context.sendBroadcast(intent);
        } else if (!running) {
            running = true;
            Intent intent = new Intent(context.getPackageName() + ".action.dcomp");
            intent.putExtra("filename", fileName);
            intent.putExtra("isShowUpatePrompt", false);
            intent.putExtra("filepath", dir);
            intent.putExtra("urlpath", url);
            intent.putExtra("type", "apk");
            intent.setPackage(context.getPackageName());
            ServiceHelper.startService(context, intent);
            if (showToast) {
                Toast.makeText(context, R.string.banner_ad_downloading, Toast.LENGTH_SHORT).show();
            }
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
        return done;
    }
}
