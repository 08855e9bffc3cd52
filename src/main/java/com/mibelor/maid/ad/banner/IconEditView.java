package com.mibelor.maid.ad.banner;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibelor.maid.download.GameAppInfo;
import com.nxkj.bb18.R;

/**
 * The icon picker of the rename/icon dialogs: the app's current icon followed by the preset
 * icons (drawables named in R.array.d_custom_icons). A tap selects one; getSelectedIcon gives
 * its drawable name, or null when none was picked.
 */
public class IconEditView extends RelativeLayout implements View.OnClickListener {
    private final LinearLayout row;
    private final ImageView currentIcon;
    private String selectedIcon;
    private View selectedView;
    private Dialog dialog;

    public IconEditView(Context context) {
        this(context, null);
    }

    public IconEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
        currentIcon = addIcon(null);
        for (String name : context.getResources().getStringArray(R.array.d_custom_icons)) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id > 0) {
                addIcon(name).setImageResource(id);
            }
        }
    }

    private ImageView addIcon(String name) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        ImageView view = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 4;
        row.addView(view, lp);
        if (name != null) {
            view.setTag(name);
            view.setAlpha(0.6f);
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (selectedView != null) {
            selectedView.setAlpha(0.6f);
        }
        v.setAlpha(1f);
        selectedView = v;
        selectedIcon = (String) v.getTag();
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    /** The dialog this picker sits in. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the app's current icon first. */
    public void setGaltenorInfo(GameAppInfo info) {
        if (info != null && info.getAppIcon() != null) {
            currentIcon.setImageBitmap(info.getAppIcon());
        }
    }
}
