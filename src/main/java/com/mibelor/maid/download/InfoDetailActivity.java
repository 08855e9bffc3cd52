/*
 * Shows one push message as a page and records that it was opened. onCreate inflates the layout
 * and, only when that gives a view, wires the two buttons and fills the text views from the intent
 * extras. It then reports the notification open for the target or batch type when the index is
 * positive, and marks the message at that index read. The back button and the system back key both
 * go through closePage, and the feedback button starts the feedback screen with a slide-left
 * animation.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushInfo;
import com.android.spush.PushMessageCenter;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Handler handler = new Handler();

    private ImageView backButton;
    private View feedButton;
    private View contentView;

    private TextView titleText;
    private TextView contentText;
    private TextView tailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = InfoDetailActivity.this;
        contentView = ResourceUtil2.inflate(this, R.layout.activity_info_detail);
        setContentView(contentView);
        // Without an inflated view there is nothing to find widgets in, so binding is skipped and
        // the fields stay null.
        if(contentView!=null) {
            initViews();
            bindMessage();
        }
        String notification = getIntent().getStringExtra("notification");
        // A missing extra gives 0, which fails both index > 0 checks, so no open event is
        // reported; markRead below still runs with that index.
        int index = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notification + ", index = " + index);
        if (TextUtils.equals(notification, PushInfo.TYPE_TARGET) && index > 0) {
            ApkUtils.handleNotificationOpened(context, PushInfo.TYPE_TARGET, index);
        } else if (TextUtils.equals(notification, PushInfo.TYPE_BATCH) && index > 0) {
            ApkUtils.handleNotificationOpened(context, PushInfo.TYPE_BATCH, index);
        }
        PushMessageCenter.getInstance().markRead(context, index);
    }

    /**
     * 就只显示标题文字 & 内容文字 & 备注文字
     */
    private void bindMessage(){
        // Each of the three extras is handled the same way: a null or empty value hides its view
        // with GONE, so the layout closes the gap, and any other value is shown.
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");
        if(titleText!=null){
            if(!TextUtils.isEmpty(title)){
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        if(contentText!=null) {
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        }
        if(tailText!=null){
            if(!TextUtils.isEmpty(tail)){
                tailText.setVisibility(View.VISIBLE);
                tailText.setText(tail);
            } else {
                tailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.from(context);
        backButton = (ImageView) viewFinder.find(contentView, R.id.iv_back, 1);
        backButton.setOnClickListener(this);
        // The page title is looked up in the activity's hierarchy with an id from another R class,
        // not through contentView like the buttons.
        TextView pageTitle = (TextView) findViewById(com.qq.e.R.id.title);
        backButton.setImageResource(R.drawable.button_back_normal_black);
        pageTitle.setTextColor(getResources().getColor(R.color.color_333333));

        feedButton = viewFinder.find(contentView, R.id.iv_go_feed, 2);
        feedButton.setOnClickListener(this);

        // These lookups run after setContentView, so they search the inflated page; bindMessage
        // null-checks each one because an id may be absent from that layout.
        titleText = (TextView) findViewById(R.id.tv_message_title);
        contentText = (TextView) findViewById(R.id.tv_message_content);
        tailText = (TextView) findViewById(R.id.tv_message_tail);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their tag, parsed as an int: 1 closes the page and 2 opens
        // feedback. A view with no tag or a non-numeric tag would throw here.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 1:
                closePage();
                break;
            case 2:
                // The implicit "show_feedback" action is limited to this app's package, so only a
                // matching activity of this app receives it.
                Intent intent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        finish();
        // Enter animation 0 leaves the screen underneath unanimated while this page slides out to
        // the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

}
