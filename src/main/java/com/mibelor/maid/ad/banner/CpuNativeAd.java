package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Channel;
import com.mibelor.maid.ad.AdCallback;
import com.mibelor.maid.download.WebViewActivity;

/**
 * A CPU content channel of the ad SDK presented as a native ad: a row with the channel name that
 * opens the channel's page.
 */
public class CpuNativeAd {
    private Channel channel;

    /**
     * @param factory the CPU factory the channel came from; the row needs nothing more of it
     */
    public CpuNativeAd(AvdsFactory factory) {
    }

    public void setChannelInfo(Channel channel) {
        this.channel = channel;
    }

    public void applyNativeAd(final Context context, AdCallback.CpuCallback callback) {
        if (channel == null) {
            return;
        }
        FrameLayout root = new FrameLayout(context);
        TextView name = new TextView(context);
        name.setText(channel.channel_name);
        root.addView(name);
        final String url = channel.url;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("click_url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        callback.onAdLoaded(root, null);
    }
}
