package com.mibelor.maid.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mibelor.maid.ad.banner.BannerItem;
import com.mibelor.maid.ad.banner.ItemGridAdapter;
import com.mibelor.maid.download.banner.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the stream (extra resource 1) or of the search page (2) in a grid of named items,
 * the current page (extra currentItem) checked; picking a channel makes the caller show that page
 * on resume.
 */
public class ChannelDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean fromSearch = getIntent().getIntExtra("resource", 1) == 2;
        List<ChannelInfo> channels = fromSearch ? SearchActivity.channels : StreamAdFragment.channelList;
        List<BannerItem> titles = new ArrayList<>();
        if (channels != null) {
            for (ChannelInfo info : channels) {
                BannerItem item = new BannerItem(titles.size());
                item.titles.put(0, info.getTitle());
                titles.add(item);
            }
        }
        GridView list = new GridView(this);
        list.setNumColumns(4);
        list.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ItemGridAdapter(this, titles));
        int current = getIntent().getIntExtra("currentItem", 0);
        if (current < titles.size()) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fromSearch) {
                    SearchActivity.pendingPage = position;
                } else {
                    StreamAdFragment.pendingPosition = position;
                }
                finish();
            }
        });
        setContentView(list);
    }
}
