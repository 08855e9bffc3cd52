/*
 * Feeds a list of ImageFolder entries to a list-style view: each row shows the folder's name with
 * its image count and loads the folder's cover file through GlideUtil. getCount and getFolder
 * treat a null or empty list as zero rows and a null folder, while getView reuses recycled rows
 * through a ViewHolder kept in each view's tag.
 */
package com.mibelor.maid.download.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.util.GlideUtil;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private Activity activity;
    private List<ImageFolder> folders;
    /**
     * Points at the holder of the row currently being bound; getView reassigns it on every call,
     * so it is only meaningful during that call.
     */
    private ViewHolder holder;

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    public ImageFolderAdapter(Activity activity, List<ImageFolder> list) {
        this.activity = activity;
        if (list == null || list.size() <= 0) {
            this.folders = new ArrayList();
            this.folders = list;
            return;
        }
        this.folders = list;
    }

    @Override
    public int getCount() {
        List<ImageFolder> list = this.folders;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public ImageFolder getFolder(int i) {
        List<ImageFolder> list = this.folders;
        if (list == null || list.size() <= 0) {
            return null;
        }
        return this.folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views looked up once; a recycled row gives back its holder from the tag instead.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.item_image_folder, viewGroup, false);
            this.holder = new ViewHolder();
            this.holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.holder.title = (TextView) view.findViewById(R.id.tv_item);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) view.getTag();
        }
        ImageFolder folder = this.folders.get(i);
        // For example a folder named Camera holding 12 images is shown as "Camera (12)".
        this.holder.title.setText(folder.name + " (" + folder.images.size() + ")");
        GlideUtil.setUseAppIcon(this.activity, "file://" + folder.cover.path, this.holder.icon);
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder() {
        }
    }
}
