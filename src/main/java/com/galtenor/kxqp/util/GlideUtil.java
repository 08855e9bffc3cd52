package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mibelor.maid.download.GameAppInfo;
import com.mibelor.maid.net.ServerUrl;

/** Image loading through Glide. */
public class GlideUtil {

    public interface ImageLoadListener {
        void onLoadingComplete(String uri, View view, Bitmap loadedImage);
    }

    /** Loads url into view, showing placeholderRes until it arrives; the listener gets the bitmap. */
    public static void setImageDrawable(Context context, final String url, int placeholderRes,
                                        final ImageView view, final ImageLoadListener listener) {
        Glide.with(context).asBitmap().load(ServerUrl.local(url)).placeholder(placeholderRes)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete(url, view, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    public static void setUseAppIcon(Context context, String url, ImageView view) {
        Glide.with(context).load(ServerUrl.local(url)).into(view);
    }

    /** The record's stored icon file; without one, the icon of the app installed on the device. */
    public static void setUseAppIcon(Context context, GameAppInfo app, ImageView view) {
        String iconPath = app.getIconPath();
        if (!TextUtils.isEmpty(iconPath)) {
            setUseAppIcon(context, iconPath, view);
            return;
        }
        try {
            view.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getAppPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GlideUtil", "setUseAppIcon: no icon for " + app.getAppPackageName());
        }
    }
}
