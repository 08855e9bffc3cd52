package com.android.app.content.avds;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The stand-in SDK's one plain local ad: a view with a title and body text, made on the device.
 */
final class LocalAd {
    static final String TITLE = "Local ad";
    static final String BODY = "A plain ad served by the ad SDK stand-in.";
    /** Results arrive on the main thread after the request returns, as from a real SDK. */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LocalAd() {
    }

    static Avds_TongjiData data(int supplier) {
        Avds_TongjiData data = new Avds_TongjiData();
        data.supplier = supplier;
        return data;
    }

    /**
     * Title and body, the "ad_but" label button and the "close_ad" button (shown only with a
     * close listener); the ids are the SDK's resource names in the app.
     */
    static ViewGroup view(Context context, View.OnClickListener click, View.OnClickListener close) {
        RelativeLayout root = new RelativeLayout(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(TITLE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView body = new TextView(context);
        body.setText(BODY);
        texts.addView(title);
        texts.addView(body);
        root.addView(texts);
        Button label = new Button(context);
        label.setId(id(context, "ad_but"));
        label.setText("AD");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        root.addView(label, lp);
        ImageView closeView = new ImageView(context);
        closeView.setId(id(context, "close_ad"));
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setVisibility(close != null ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(close);
        lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        root.addView(closeView, lp);
        root.setOnClickListener(click);
        label.setOnClickListener(click);
        return root;
    }

    private static int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }
}
