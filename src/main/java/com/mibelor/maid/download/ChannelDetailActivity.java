package com.mibelor.maid.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibelor.maid.download.banner.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the stream (extra resource 1) or of the search page (2), with the current
 * page (extra currentItem) checked; picking a channel makes the caller show that page on resume.
 */
public class ChannelDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean fromSearch = getIntent().getIntExtra("resource", 1) == 2;
        List<ChannelInfo> channels = fromSearch ? SearchActivity.channels : StreamAdFragment.channelList;
        List<String> titles = new ArrayList<>();
        if (channels != null) {
            for (ChannelInfo info : channels) {
                titles.add(info.getTitle());
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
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
