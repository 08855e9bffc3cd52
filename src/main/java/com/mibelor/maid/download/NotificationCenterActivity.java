package com.mibelor.maid.download;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.PushMessageCenter;
import com.mibelor.maid.BaseActivity;
import com.nxkj.bb18.R;

import java.util.List;

/**
 * The stored push messages, unread ones (status 0) marked.
 */
public class NotificationCenterActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_list);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_notification_center);
        ListView listView = findViewById(R.id.f_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        final View emptyView = findViewById(R.id.f_tv_empty);
        PushMessageCenter.getInstance().loadMessages(this, new PushMessageCenter.MessagesCallback() {
            @Override
            public void onMessagesLoaded(final List<PushMessage> messages) {
                runOnUiThread(() -> show(messages, emptyView));
            }
        });
    }

    private void show(List<PushMessage> messages, View emptyView) {
        adapter.clear();
        if (messages != null) {
            for (PushMessage message : messages) {
                adapter.add(message.getStatus() == 0
                        ? getString(R.string.f_unread, message.getType()) : message.getType());
            }
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
