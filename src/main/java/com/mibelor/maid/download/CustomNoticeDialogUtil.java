/*
 * Builds the app's custom confirmation dialog, with optional title, text or custom content, two
 * buttons and an optional checkbox, and returns it to the caller without displaying it. Most entry
 * points funnel into showDialog through a Builder: showFullDialog copies its arguments into a
 * Builder, and showLegacyDialog forwards to showFullDialog. showNoticeDialogWithTitle and
 * showCustomViewDialog repeat the same steps on their own: inflate a layout, create the Dialog
 * with the shared theme, size the window through adjustDialogWidth, then fill the views and wire
 * the button callbacks. Each path returns null when the context is not a live Activity or there is
 * nothing to display.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ad.banner.AppIconLoader;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;
import com.nxkj.bb18.R;

/**
 * 定制的带有"取消，设置"的提示弹框
 */
public class CustomNoticeDialogUtil {

    /**
     * 初始化弹框
     *
     * @deprecated 该弹窗已废弃使用{@link #showFullDialog(Context, CharSequence, boolean, boolean, CharSequence, boolean, String, int, int, String, int, int, ClickListener, boolean, CheckedChangeListener, String)}
     */
    @Deprecated
    public static Dialog showNoticeDialog(Context context,
                                          boolean isTextCenter, CharSequence sb,
                                          boolean hideTvCancel, String textCancel, String textSet, ClickListener clickListener,
                                          boolean isShowCheckBox, final CheckedChangeListener checkedChangeListener) {
        // Passes null tips, so the title keeps the layout's own text but is still centered by the
        // shared title step.
        return showNoticeDialogWithTitle(context, isTextCenter, sb, hideTvCancel, textCancel, textSet, clickListener,
                isShowCheckBox, checkedChangeListener, null);
    }

    /**
     * 初始化弹框
     *
     * @deprecated 该弹窗已废弃使用{@link #showFullDialog(Context, CharSequence, boolean, boolean, CharSequence, boolean, String, int, int, String, int, int, ClickListener, boolean, CheckedChangeListener, String)}
     */
    @Deprecated
    public static Dialog showNoticeDialogWithTitle(Context context,
                                                   boolean isTextCenter, CharSequence sb,
                                                   boolean hideTvCancel, String textCancel, String textSet, ClickListener clickListener,
                                                   boolean isShowCheckBox, final CheckedChangeListener checkedChangeListener, String tips) {
        // A null context also fails the instanceof test; the Activity requirement matters because
        // the isFinishing check below casts the context.
        if (context == null || !(context instanceof Activity)) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }

        if (TextUtils.isEmpty(sb)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        // Inflation goes through ResourceUtil2 instead of LayoutInflater; a null result aborts the
        // whole dialog.
        View parent = ResourceUtil2.inflateLayout(context, R.layout.dialog_custom_ly);
        if (parent == null) {
            return null;
        }
        ViewGroup rootView = parent.findViewById(R.id.ll_dialog);
        // setClipToOutline exists only from API 21, so older devices skip clipping and children
        // may paint over the rounded corners of ll_dialog.
        if (Build.VERSION.SDK_INT >= 21) {
            rootView.setClipToOutline(true);   // 裁剪圆角
        }
        // The Dialog is created before the isFinishing check; for a finishing Activity it is
        // dropped without being shown and the caller gets null.
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(parent);

        // 多选框
        if (isShowCheckBox) {
            // When shown, the checkbox only forwards its new state; a null CheckedChangeListener
            // makes toggling a no-op.
            LinearLayout llCheckBox = parent.findViewById(R.id.ll_checkbox);
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = parent.findViewById(R.id.cb_noToast);
                cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkedChangeListener != null) {
                            checkedChangeListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            // The row is hidden explicitly so the layout's default visibility for ll_checkbox
            // never leaks through.
            LinearLayout llCheckBox = parent.findViewById(R.id.ll_checkbox);
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.GONE);
            }
        }

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Must follow the MATCH_PARENT assignment, because adjustDialogWidth only overwrites the
        // width on wide screens and otherwise leaves MATCH_PARENT in place.
        adjustDialogWidth(context, layoutParams);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        //设置提示标题
        View titleView = ViewUtil.findViewById(com.qamob.R.id.tv_title, parent);
        // The title text is replaced only for non-empty tips on a TextView; otherwise the layout's
        // default title text stays.
        if (!TextUtils.isEmpty(tips) && titleView instanceof TextView) {
            ViewUtil.setText((TextView) titleView, tips, "tv_title");
        }
        // Centering is applied whether or not tips was given; the cast requires the title's parent
        // in the layout to be a RelativeLayout.
        if (titleView != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(rl);
        }

        FrameLayout flContent = parent.findViewById(R.id.fl_content);
        // The text is wrapped in a RelativeLayout centered in fl_content, and any views already in
        // fl_content are removed first so only this text shows.
        if (flContent != null && !TextUtils.isEmpty(sb)) {
            TextView tvContent = new TextView(context);
            tvContent.setText(sb);
            tvContent.setTextColor(ResourceUtil2.getColor(context, R.color.dialog_content_color));
            tvContent.setTextSize(16);
            // Adds 15 px of extra spacing per line with a multiplier of 1, so lines are their
            // natural height plus 15 px.
            tvContent.setLineSpacing(15, 1);
            if (isTextCenter) {
                tvContent.setGravity(Gravity.LEFT);
            } else {
                tvContent.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvContent.setLayoutParams(tvLp);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout rlContainer = new RelativeLayout(context);
            rlContainer.setLayoutParams(rl);
            rlContainer.addView(tvContent);

            if (flContent.getChildCount() > 0) {
                flContent.removeAllViews();
            }
            flContent.addView(rlContainer);
        }

        // An empty textCancel keeps whatever label the layout defines for tv_left.
        TextView tvCancel = parent.findViewById(R.id.tv_left);
        if (hideTvCancel) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(textCancel)) {
            tvCancel.setText(textCancel);
        }
        if (tvCancel != null) {
            // The click only forwards the dialog to the listener; nothing here dismisses it, so
            // the listener must call dismiss if needed.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickLeft(dialog);
                }
            });
        }

        TextView tvSet = parent.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(textSet)) {
            tvSet.setText(textSet);
        }
        if (tvSet != null) {
            tvSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }
        // The dialog is returned fully configured but not shown; callers must call show()
        // themselves.
        return dialog;
    }

    /**
     * 简单弹框，默认tvCancel，tvSet显示
     *
     * @deprecated 该弹窗已废弃使用{@link #showFullDialog(Context, CharSequence, boolean, boolean, CharSequence, boolean, String, int, int, String, int, int, ClickListener, boolean, CheckedChangeListener, String)}
     */
    @Deprecated
    public static Dialog showSimpleDialog(Context context, CharSequence sb, boolean isVisibility,
                                          String textLeft, String textRight, ClickListener clickListener) {
        // isVisibility is passed in the hideTvCancel position, so true hides the left button; no
        // title and no checkbox are used.
        return showNoticeDialog(context, false, sb, isVisibility, textLeft, textRight, clickListener, false, null);
    }

    /**
     * 旧版本弹窗样式
     *
     * @param leftHidden 左按钮是否隐藏
     * @deprecated 该弹窗已废弃使用{@link #showFullDialog(Context, CharSequence, boolean, boolean, CharSequence, boolean, String, int, int, String, int, int, ClickListener, boolean, CheckedChangeListener, String)}
     */
    @Deprecated
    public static Dialog showLegacyDialog(Context context, CharSequence title, boolean centerTitle, boolean alignLeft, CharSequence sb,
                                          boolean leftHidden, String textLeft, String textRight, ClickListener clickListener,
                                          boolean isShowCheckBox, final CheckedChangeListener checkedChangeListener) {

        // The four -1 values are the sentinel for keeping the layout's own button backgrounds and
        // text colors, and the null checkBoxText keeps the layout's checkbox label.
        return showFullDialog(context, title, centerTitle, alignLeft, sb, leftHidden, textLeft, -1, -1,
                textRight, -1, -1, clickListener, isShowCheckBox, checkedChangeListener, null);
    }


    /**
     * 全参数弹窗
     *
     * @param title                标题(有默认值)
     * @param centerTitle          标题居中显示
     * @param alignLeft            内容左对齐(no 居中)
     * @param sb                   正文(有默认值)
     * @param leftHidden           左按钮是否隐藏(true 隐藏)
     * @param textLeft             左按钮文本(有默认值)
     * @param leftBackgroundRes    可空 左按钮自定义背景
     * @param leftTextColorRes     可空 左按钮自定义文本色值
     * @param textRight            右按钮文本(有默认值)
     * @param rightBackgroundRes   可空 右按钮自定义背景
     * @param rightTextColorRes    可空 右按钮自定义文本色值
     * @param isShowCheckBox       是否显示checkbox
     * @param checkBoxText         可空 checkbox文本(有默认值)
     */
    public static Dialog showFullDialog(Context context, CharSequence title, boolean centerTitle, boolean alignLeft, CharSequence sb,
                                        boolean leftHidden, String textLeft, int leftBackgroundRes, int leftTextColorRes,
                                        String textRight, int rightBackgroundRes, int rightTextColorRes,
                                        ClickListener clickListener,
                                        boolean isShowCheckBox, final CheckedChangeListener checkedChangeListener, String checkBoxText) {

        // Each argument maps to one Builder setter; no cancel listener or content view is set, so
        // this path needs non-empty text and leaves cancelability unchanged.
        return showDialog(context, new Builder()
                .setTitle(title)
                .setTitleCentered(centerTitle)
                .setContentLeftAligned(alignLeft)
                .setContent(sb)
                .setLeftHidden(leftHidden)
                .setLeftText(textLeft)
                .setLeftBackground(leftBackgroundRes)
                .setLeftTextColor(leftTextColorRes)
                .setRightText(textRight)
                .setRightBackground(rightBackgroundRes)
                .setRightTextColor(rightTextColorRes)
                .setClickListener(clickListener)
                .setCheckBoxVisible(isShowCheckBox)
                .setCheckedChangeListener(checkedChangeListener)
                .setCheckBoxText(checkBoxText));
    }

    /**
     * 通过构造器弹窗
     */
    public static Dialog showDialog(Context context, Builder builder) {
        // Null and non-Activity contexts are rejected separately, the second logged at error level
        // together with the actual context.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (!(context instanceof Activity)) {
            Log.e("CustomNoticeDialogUtil", "getNoticeDialog: context not instanceof Activity " + "= " + context);
            return null;
        }
        // Either text or a custom view is enough; when both are present the text wins and
        // contentView is ignored further down.
        if (TextUtils.isEmpty(builder.content) && (builder.contentView == null)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        // Inflating with a null root means the layout's root-level layout params are not applied;
        // the window attributes set below decide the size instead.
        View parent = LayoutInflater.from(context).inflate(R.layout.dialog_custom_ly, null);
        if (parent == null) {
            return null;
        }
        // The Dialog is built before the finishing check, so a finishing Activity yields null and
        // the unused Dialog is simply discarded.
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);    //自定义theme
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(parent);
        ViewGroup rootView = parent.findViewById(R.id.ll_dialog);
        if (Build.VERSION.SDK_INT >= 21) {
            rootView.setClipToOutline(true);   // 裁剪圆角
        }
        // 多选框
        LinearLayout llCheckBox = parent.findViewById(R.id.ll_checkbox);
        // The checkbox row is shown or hidden explicitly; when ll_checkbox is missing from the
        // layout both branches do nothing.
        if (builder.checkBoxVisible) {
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = parent.findViewById(R.id.cb_noToast);
                // An empty or null checkBoxText keeps the label defined in the layout.
                if (!TextUtils.isEmpty(builder.checkBoxText)) {
                    cbNoToast.setText(builder.checkBoxText);
                }
                cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener is read from the builder at click time, not copied, so
                        // changing the builder after showDialog changes which listener is called.
                        if (builder.checkedChangeListener != null) {
                            builder.checkedChangeListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            if (llCheckBox != null) {
                llCheckBox.setVisibility(View.GONE);
            }
        }

        // 设置了取消监听时允许取消及点击外部取消
        if (builder.cancelListener != null) {
            // Only a dialog with a cancel listener is made cancelable by back press and outside
            // touch; without one, cancelability is left as the Dialog and theme give it.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // onCancel fires for back press, outside touch or a cancel() call; a plain
                    // dismiss() does not reach it.
                    builder.cancelListener.onCanceled();
                }
            });
        }

        Window window = dialog.getWindow();
        // Unlike the deprecated paths, a null window is tolerated here; the dialog is then
        // returned without the background and size changes.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adjustDialogWidth(context, layoutParams);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        //设置提示标题
        TextView titleTv = parent.findViewById(com.qamob.R.id.tv_title);

        // The title is set and made visible only for non-empty text; otherwise tv_title keeps the
        // visibility and text the layout gives it.
        if (!TextUtils.isEmpty(builder.title)) {
            titleTv.setText(builder.title);
            titleTv.setVisibility(View.VISIBLE);
        }
        // This overwrites the builder's value, so setTitleCentered has no effect on the layout and
        // the Builder itself is left with titleCentered true.
        builder.titleCentered = true;   // 强制标题居中
        if (builder.titleCentered) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleTv.setLayoutParams(rl);
        }
        FrameLayout flContent = parent.findViewById(R.id.fl_content);
        if (flContent != null) {
            // Text content is wrapped the same way as in showNoticeDialogWithTitle: a full-width
            // TextView inside a RelativeLayout centered in fl_content, replacing existing
            // children.
            if (!TextUtils.isEmpty(builder.content)) {
                TextView tvContent = new TextView(context);
                tvContent.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                tvContent.setTextSize(16);
                tvContent.setLineSpacing(15, 1);
                tvContent.setText(builder.content);
                if (builder.contentLeftAligned) {
                    // START follows the layout direction, so in right-to-left locales left-aligned
                    // content is placed at the right edge.
                    tvContent.setGravity(Gravity.START);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(tvLp);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout rlContainer = new RelativeLayout(context);
                rlContainer.setLayoutParams(rl);
                rlContainer.addView(tvContent);

                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(rlContainer);
            } else if (builder.contentView != null) {
                // 其他类型content view
                flContent.addView(builder.contentView);
            }
        }

        TextView leftView = parent.findViewById(R.id.tv_left);

        // -1 means keep the layout's background; any other value, including 0, is passed to
        // setBackgroundResource as a resource id.
        if (builder.leftBackgroundRes != -1) {
            leftView.setBackgroundResource(builder.leftBackgroundRes);
        }

        if (builder.leftTextColorRes != -1) {
            // The color is resolved once, at build time, from the given resource id.
            leftView.setTextColor(context.getResources().getColor(builder.leftTextColorRes));
        }

        leftView.setVisibility(builder.leftHidden ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(builder.leftText)) {
            leftView.setText(builder.leftText);
        }
        // With a null clickListener the left button does nothing, and the dialog stays open
        // because no dismiss happens here.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.clickListener != null) {
                    builder.clickListener.onClickLeft(dialog);
                }
            }
        });
        TextView rightTv = parent.findViewById(R.id.tv_right);
        // The Builder offers no setter for rightHidden, so outside this package it stays false and
        // the right button is always visible.
        rightTv.setVisibility(builder.rightHidden ? View.GONE : View.VISIBLE);
        if (builder.rightBackgroundRes != -1) {
            rightTv.setBackgroundResource(builder.rightBackgroundRes);

        }
        if (builder.rightTextColorRes != -1) {
            rightTv.setTextColor(context.getResources().getColor(builder.rightTextColorRes));
        }
        
        if (!TextUtils.isEmpty(builder.rightText)) {
            rightTv.setText(builder.rightText);
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the left button, the right button only reports the click; dismissing is
                    // left to the listener.
                    if (builder.clickListener != null) {
                        builder.clickListener.onClickRight(dialog);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * 显示自定义布局的弹框
     *
     * @deprecated 该弹窗已废弃使用{@link #showFullDialog(Context, CharSequence, boolean, boolean, CharSequence, boolean, String, int, int, String, int, int, ClickListener, boolean, CheckedChangeListener, String)}
     */
    @Deprecated
    public static Dialog showCustomViewDialog(Context context, View view,
                                              boolean hideTvCancel, String textCancel, String textSet, ClickListener clickListener) {
        // Unlike the text dialogs, this one uses dialog_custom_view_ly, with no title, checkbox or
        // outline clipping.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (view == null) {
            Log.d("CustomNoticeDialogUtil", "view is null");
            return null;
        }

        View parent = ResourceUtil2.inflateLayout(context, R.layout.dialog_custom_view_ly);
        if (parent == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The Activity check is joined with the finishing check here, and it runs only after the
        // layout has been inflated and the Dialog created.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(parent);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        adjustDialogWidth(context, layoutParams);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        // Existing children of fl_content are cleared first, so the given view is the only
        // content.
        FrameLayout flContent = parent.findViewById(R.id.fl_content);
        if (flContent != null) {
            if (flContent.getChildCount() > 0) {
                flContent.removeAllViews();
            }
            flContent.addView(view);
        }

        // Button labels behave as in showNoticeDialogWithTitle: an empty text keeps the layout's
        // label.
        TextView tvCancel = parent.findViewById(R.id.tv_left);
        if (hideTvCancel) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(textCancel)) {
            tvCancel.setText(textCancel);
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog so it can dismiss it; nothing else closes
                    // the dialog on click.
                    clickListener.onClickLeft(dialog);
                }
            });
        }

        TextView tvSet = parent.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(textSet)) {
            tvSet.setText(textSet);
        }
        if (tvSet != null) {
            tvSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }
        // Returned unshown, like every other path here.
        return dialog;
    }

    /**
     * Narrows the dialog only on wide windows, where MATCH_PARENT would stretch it across the
     * whole screen; it never touches the height.
     */
    public static void adjustDialogWidth(Context context, WindowManager.LayoutParams lp) {
        int screenWidth = AppIconLoader.getScreenWidth(context);
        int screenHeight = AppIconLoader.getScreenHeight(context);
        // Height over width: for 1080 wide by 2340 high the ratio is about 2.17 and the width
        // stays MATCH_PARENT, while for 1920 wide by 1080 high it is 0.5625.
        double ratio = screenHeight * 1.0 / screenWidth;
        // With 0.5625 the width is replaced by LayoutModeHelper.getDialogWidth; a near-square 1200
        // by 1400 window (1.17) is narrowed too. A zero width gives Infinity or NaN, both fail the
        // test, so the width is left unchanged.
        if (ratio < 1.3f) {    //横向且小窗口需要调整下弹窗大小
            lp.width = LayoutModeHelper.getDialogWidth(context);
        }
    }

    /**
     * Called only by dialogs built through showDialog with a cancel listener set, once per cancel
     * event.
     */
    public interface CancelListener {
        /**
         * 弹框被取消时回调
         */
        void onCanceled();
    }

    /**
     * Both callbacks receive the dialog that was clicked, so one listener can serve several
     * dialogs and must dismiss them itself.
     */
    public interface ClickListener {
        /**
         * 左按钮被点击时回调
         *
         * @param dialog 弹框对象
         */
        void onClickLeft(Dialog dialog);

        /**
         * 右按钮被点击时回调
         *
         * @param dialog 弹框对象
         */
        void onClickRight(Dialog dialog);
    }

    /**
     * Receives the new checked state on each user or programmatic toggle of the checkbox.
     */
    public interface CheckedChangeListener {
        /**
         * 多选框被选中/取消时回调
         *
         * @param isChecked 选中状态
         */
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * 建造器
     */
    public static class Builder {
        /**
         * The fields are package-private and read directly by showDialog; empty strings are
         * treated like unset, so the layout's own texts stay.
         */
        CharSequence title = "";    // 标题
        /**
         * This default and any setTitleCentered value are overwritten with true inside showDialog.
         */
        boolean titleCentered = true;  // 标题居中
        boolean contentLeftAligned = false; // 内容左对齐
        /**
         * Left empty, showDialog returns null unless contentView is set from inside this package.
         */
        CharSequence content = "";
        boolean leftHidden = false;    // 左键隐藏
        boolean rightHidden = false;    // 右键隐藏
        String leftText = "";
        /**
         * -1 is the sentinel for the layout's default button background or color; the four
         * resource fields share it.
         */
        int leftBackgroundRes = -1;
        int leftTextColorRes = -1;
        String rightText = "";
        int rightBackgroundRes = -1;
        int rightTextColorRes = -1;
        ClickListener clickListener = null; // 按钮点击监听
        boolean checkBoxVisible = false;    // 多选框可见
        CheckedChangeListener checkedChangeListener = null; // 多选框状态切换监听
        CancelListener cancelListener = null;   // 取消事件
        /**
         * No setter exists for contentView, so only code in this package can provide a custom
         * content view through the Builder.
         */
        View contentView; // 自定义View
        String checkBoxText = ""; // checkbox文本

        /**
         * Each setter stores its argument unchanged and returns this, so calls can be chained;
         * null strings act like empty ones because showDialog tests them with TextUtils.isEmpty.
         */
        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleCentered(boolean titleCentered) {
            this.titleCentered = titleCentered;
            return this;
        }

        public Builder setContentLeftAligned(boolean contentLeftAligned) {
            this.contentLeftAligned = contentLeftAligned;
            return this;
        }

        /**
         * 设置正文内容
         */
        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setLeftHidden(boolean leftHidden) {
            this.leftHidden = leftHidden;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftBackground(int leftBackgroundRes) {
            this.leftBackgroundRes = leftBackgroundRes;
            return this;
        }

        /**
         * @param leftTextColorRes colorRes
         */
        public Builder setLeftTextColor(int leftTextColorRes) {
            this.leftTextColorRes = leftTextColorRes;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightBackground(int rightBackgroundRes) {
            this.rightBackgroundRes = rightBackgroundRes;
            return this;
        }

        /**
         * @param rightTextColorRes colorRes
         */
        public Builder setRightTextColor(int rightTextColorRes) {
            this.rightTextColorRes = rightTextColorRes;
            return this;
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setCheckBoxVisible(boolean checkBoxVisible) {
            this.checkBoxVisible = checkBoxVisible;
            return this;
        }

        public Builder setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
            this.checkedChangeListener = checkedChangeListener;
            return this;
        }

        public Builder setCancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Only builds the dialog through showDialog; the result may be null and is not displayed
         * until the caller calls show() on it.
         */
        public Dialog show(Context ctx) {
            return showDialog(ctx, this);
        }

    }
}
