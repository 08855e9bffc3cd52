/*
 * Inflates the bd_nativead layout with no parent and keeps its root plus the media image and the
 * ad button found by id, for callers to fill in and attach.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nxkj.bb18.R;

public class NativeAdViewHolder {
    public ViewGroup rootView;
    public ImageView mediaView;
    public TextView adButton;

    public NativeAdViewHolder(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bd_nativead, null);
        mediaView = rootView.findViewById(R.id.native_ad_media);
        adButton = rootView.findViewById(R.id.ad_but);
    }
}
