/*
 * Feeds a grid with BannerItem entries, showing each entry's name in a freshly inflated row whose
 * background depends on AdModeSwitch.useGridSelector(). The adapter keeps the caller's list
 * itself, so removeItem and addItem change that same list and then call notifyDataSetChanged to
 * redraw the grid.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.maid.download.AdModeSwitch;
import com.nxkj.bb18.R;

import java.util.List;

/**
 * 网格列表适配器
 */
public class ItemGridAdapter extends BaseAdapter {

    /**
     * Same list object passed to the constructor; changes made to it from outside appear only
     * after notifyDataSetChanged.
     */
    public List<BannerItem> items;
    private Context context;
    private TextView nameView;
    private View itemView;

    public BannerItem getItemAt(int position) {
        // A null or empty list yields null; any other out-of-range position throws from List.get.
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    public ItemGridAdapter(Context context, List<BannerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with no parent on every call and convertView is not reused;
        // nameView and itemView end up holding the last row built.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_jrtt_other_grid, null);
        View rl_root = itemView.findViewById(R.id.rl_root);
        if (rl_root != null) {
            if (AdModeSwitch.useGridSelector()) {
                rl_root.setBackgroundResource(R.drawable.selector_user_grid_item);
            } else {
                rl_root.setBackgroundResource(R.drawable.jrtt_shadow_bg);
            }
        }
        nameView = itemView.findViewById(R.id.tv);
        BannerItem info = getItemAt(position);
        nameView.setText(info.getName());
        return itemView;
    }

    public List<BannerItem> getItems() {
        return items;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(BannerItem bannerModel) {
        items.add(bannerModel);
        notifyDataSetChanged();
    }

}
