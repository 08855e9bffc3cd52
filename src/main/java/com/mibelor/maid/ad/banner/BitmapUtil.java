package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

/** The user's avatar ("usericon" + uid in the icon folder): decode, crop and round it. */
public class BitmapUtil {

    /** Decodes the file scaled down by powers of two to about width x height; null if there is none. */
    public static Bitmap decodeSampled(String path, int width, int height) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeSampled(path, width, height);
    }

    public static String getIconDir(Context context) {
        return new File(context.getFilesDir(), "icon").getPath();
    }

    /** getIconDir with a trailing separator, for callers that append the file name to it. */
    public static String getImageDir(Context context) {
        return getIconDir(context) + File.separator;
    }

    /** Scales src to cover width x height and keeps the centre, moved by (x, y). */
    public static Bitmap cropCenter(Bitmap src, int width, int height, int x, int y) {
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - src.getWidth() * scale) / 2f + x, (height - src.getHeight() * scale) / 2f + y);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** cropCenter cut to a circle. */
    public static Bitmap createRoundBitmap(Bitmap src, int width, int height, int x, int y) {
        Bitmap square = cropCenter(src, width, height, x, y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return out;
    }
}
