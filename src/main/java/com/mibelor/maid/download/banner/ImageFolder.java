package com.mibelor.maid.download.banner;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures on the phone (the icon picker's album list): its name, pictures and cover.
 */
public class ImageFolder {
    public String name;
    public List<Image> images = new ArrayList<>();
    public Image cover;

    public static class Image {
        public String path;
    }
}
