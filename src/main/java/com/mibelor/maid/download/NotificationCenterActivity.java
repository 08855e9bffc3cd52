package com.mibelor.maid.download;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.PushInfo;
import com.android.spush.PushMessageCenter;
import com.galtenor.kxqp.push.handler.NotifyHandler;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored push messages by title, unread ones (status 0) marked.
 */
public class NotificationCenterActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;
    private final List<PushMessage> shown = new ArrayList<>();
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_list);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_notification_center);
        ListView listView = findViewById(R.id.f_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // A row opens its message as its notification does; vip on the VIP page, the others on the message page.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PushMessage message = shown.get(position);
            startActivity(NotifyHandler.intent(this, PushInfo.TYPE_VIP.equals(message.getType())
                    ? PayMoreCountsActivity.class : InfoDetailActivity.class, message));
        });
        emptyView = findViewById(R.id.f_tv_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on each return, so a message read on its page loses its unread mark.
        PushMessageCenter.getInstance().loadMessages(this, new PushMessageCenter.MessagesCallback() {
            @Override
            public void onMessagesLoaded(final List<PushMessage> messages) {
                runOnUiThread(() -> show(messages));
            }
        });
    }

    private void show(List<PushMessage> messages) {
        adapter.clear();
        shown.clear();
        if (messages != null) {
            shown.addAll(messages);
            for (PushMessage message : messages) {
                adapter.add(message.getStatus() == 0
                        ? getString(R.string.f_unread, message.get("title")) : message.get("title"));
            }
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
