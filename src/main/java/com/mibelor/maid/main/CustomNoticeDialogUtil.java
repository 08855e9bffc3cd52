/*
 * Builds a styled notice dialog from one inflated layout. It fills a content frame with a text
 * view, shows or hides a cancel button and a checkbox row, and sends button taps and checkbox
 * changes to listeners the caller supplies. The long createNoticeDialog does all the work, and the
 * short overload fixes centered text and no checkbox. Several checks return null instead of a
 * dialog, so callers must test the result; the dialog is returned without being shown.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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

import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

public class CustomNoticeDialogUtil {
    /**
     * Both callbacks receive the dialog whose button was tapped; nothing in this class dismisses
     * it, so the callback must do that if the dialog should close.
     */
    public interface NoticeButtonListener{
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }

    public static Dialog createNoticeDialog(Context context,
                                            CharSequence content, boolean hideLeft, String left, String right, NoticeButtonListener listener){
        // Delegates with showLeft false for centered text, needNoToast false and a null checkbox
        // listener, so the checkbox row is hidden.
        return createNoticeDialog(context,false,content,hideLeft,left,right,listener,false,null);
    }

    /**
     * Called with the checkbox's new state on every change, and only when the dialog was built
     * with needNoToast true.
     */
    public interface NoToastListener{
        void onNoToastChanged(boolean noToast);
    }

    /**
     * 获取自定义弹窗
     * @param context
     * @param showLeft 内容文字是否靠左对齐，否则居中
     * @param content
     * @param hideLeft 是否隐藏取消的按钮
     * @param left ：取消的按钮上的文字
     * @param right ： 确定按钮的文字
     * @param needNoToast 是否同时需要noToast功能
     * @param noToastListener 如果不需要noToast功能则传null即可。
     * @return dialog
     */
    public static Dialog createNoticeDialog(Context context,
                                            boolean showLeft,
                                            CharSequence content,
                                            boolean hideLeft, String left, String right,
                                            NoticeButtonListener listener,
                                            boolean needNoToast, NoToastListener noToastListener){

        // Null is returned, not thrown, for a null context, empty content, a failed inflate, or a
        // context that is not a live Activity.
        if(context == null){
            Log.d("CustomNoticeDialogUtil","getNoticeDialog context is null");
            return null;
        }

        if(TextUtils.isEmpty(content)){
            Log.d("CustomNoticeDialogUtil","content is empty");
            return null;
        }

        View dialogView = ResourceUtil2.inflate(context, R.layout.dialog_custom_ly);
        if(dialogView == null){
            return null;
        }

        Dialog dialog = new Dialog(context,R.style.pop_custom_dialog_theme);

        // Only a non-finishing Activity is accepted; any other Context, such as an application
        // context, yields null even though the Dialog object was already constructed above.
        if(!(context instanceof Activity) || ((Activity) context).isFinishing()){
            Log.d("CustomNoticeDialogUtil","activity is finish");
            return null;
        }
        dialog.setContentView(dialogView);
        //让checkbox显示出来
        if(needNoToast){
            // The checkbox row may be absent from the layout; when it is present it is made
            // visible and its listener wired, otherwise needNoToast has no visible effect.
            LinearLayout checkboxLayout = dialogView.findViewById(R.id.ll_checkbox);
            if(checkboxLayout != null){
                checkboxLayout.setVisibility(View.VISIBLE);
                CheckBox cb = dialogView.findViewById(R.id.cb_noToast);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(noToastListener != null){
                            noToastListener.onNoToastChanged(isChecked);
                        }
                    }
                });
            }
        }else{
            LinearLayout checkboxLayout = dialogView.findViewById(R.id.ll_checkbox);
            if(checkboxLayout != null){
                checkboxLayout.setVisibility(View.GONE);
            }
        }
        // The window spans the full width and wraps its content's height, centered, over a
        // background taken from a color resource.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams wp = window.getAttributes();
        wp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wp.gravity = Gravity.CENTER;
        window.setAttributes(wp);


        FrameLayout rl = dialogView.findViewById(R.id.fl_content);
        // The content test repeats the one above, so in practice only a missing fl_content frame
        // skips this block.
        if(rl != null && !TextUtils.isEmpty(content)){
            TextView tv = new TextView(context);
            tv.setText(content);
            tv.setTextColor(ResourceUtil2.getColor(context,R.color.dialog_content_color));
            tv.setTextSize(16);
            tv.setLineSpacing(15f, 1f);
            if(showLeft){
                tv.setGravity(Gravity.LEFT);
            }else{
                tv.setGravity(Gravity.CENTER);
            }
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The text view is wrapped in a RelativeLayout centered in its parent, and any views
            // already in the frame are removed first so only this text shows.
            RelativeLayout r = new RelativeLayout(context);
            r.setLayoutParams(params);
            r.addView(tv);
            if(rl.getChildCount() > 0){
                rl.removeAllViews();
            }
            rl.addView(r);
        }

        TextView leftTextView = dialogView.findViewById(R.id.tv_left);
        if(hideLeft){
            leftTextView.setVisibility(View.GONE);
        }else{
            leftTextView.setVisibility(View.VISIBLE);
        }

        // An empty or null label keeps whatever text the layout defines for the button.
        if(!TextUtils.isEmpty(left)){
            leftTextView.setText(left);
        }
        // Left taps go to onLeftClick and right taps to onRightClick, each passing this dialog.
        if(leftTextView != null){
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLeftClick(dialog);
                }
            });
        }

        TextView rightTextView = dialogView.findViewById(R.id.tv_right);
        if(!TextUtils.isEmpty(right)){
            rightTextView.setText(right);
        }
        if(rightTextView != null){
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightClick(dialog);
                }
            });
        }
        return dialog;
    }

}
