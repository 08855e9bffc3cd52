package com.mibelor.maid.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Launch images decoded ahead of the first screen: the image saved for a key is the file
 * files/launch_image/<key>, kept in memory once decoded.
 */
public class LaunchImageCache {
    private static LaunchImageCache instance;
    private final File dir;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private LaunchImageCache(Context context) {
        dir = new File(context.getFilesDir(), "launch_image");
    }

    public static synchronized LaunchImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new LaunchImageCache(context);
        }
        return instance;
    }

    /** null when no image is saved for the key. */
    public synchronized Bitmap decodeBitmap(String key) {
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            File file = new File(dir, key);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    bitmaps.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }
}
