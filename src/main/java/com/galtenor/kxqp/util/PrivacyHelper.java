package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.WebViewActivity;
import com.nxkj.bb18.R;

/**
 * The privacy consent dialog (agree / reject), the consent flag and the links to the user
 * agreement and privacy policy. The flag is written once, by HelloActivity on agree, in
 * user_phone_info/user_agree_privacy; every consent question reads it here.
 */
public class PrivacyHelper {
    private static PrivacyHelper instance;
    private Dialog dialog;

    public interface PrivacyCallback {
        void onReject();

        void onAgree();
    }

    public static PrivacyHelper getInstance() {
        if (instance == null) {
            instance = new PrivacyHelper();
        }
        return instance;
    }

    public static boolean isPrivacyAgreed(Context context) {
        return SpManager.getBoolean(context, "user_phone_info", "user_agree_privacy", false);
    }

    public static boolean isAgreed(Context context) {
        return isPrivacyAgreed(context);
    }

    public static boolean isUserAgreed(Context context) {
        return isPrivacyAgreed(context);
    }

    public void show(Context context, PrivacyCallback callback) {
        show(context, callback, null);
    }

    /** Shows the consent dialog; it cannot be cancelled, only agreed to or rejected. */
    public void show(Context context, final PrivacyCallback callback, DialogInterface.OnKeyListener keyListener) {
        dismiss();
        instance = this;
        String text = context.getString(R.string.c2_privacy_content, context.getString(R.string.app_name));
        SpannableString message = new SpannableString(text);
        int color = context.getResources().getColor(R.color.c2_privacy_link);
        link(message, text.indexOf("《"), text.indexOf("》") + 1, createUserSpan(context, false, color));
        link(message, text.lastIndexOf("《"), text.lastIndexOf("》") + 1, createPolicySpan(context, false, color));
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(R.string.c2_privacy_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.c2_privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onAgree();
                    }
                })
                .setNegativeButton(R.string.c2_privacy_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onReject();
                    }
                })
                .create();
        if (keyListener != null) {
            alert.setOnKeyListener(keyListener);
        }
        alert.show();
        TextView messageView = alert.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        dialog = alert;
    }

    private static void link(SpannableString message, int start, int end, ClickableSpan span) {
        if (start >= 0 && end > start) {
            message.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Dismisses the dialog and drops the shown helper. */
    public void clear() {
        dismiss();
        if (instance == this) {
            instance = null;
        }
    }

    /** Reports a consent-screen event (name, event id, value). */
    public static void showTip(Context context, String name, int eventId, int value) {
        EventTracker.getInstance().newEvent().setName(name).setEventId(eventId).setValue(value).build().send(context);
    }

    public static ClickableSpan createUserSpan(Context context, boolean pro, int color) {
        return linkSpan(context, pro ? CommonData.APP_SERVICE_PROTOCOL_PRO_URL : CommonData.APP_SERVICE_PROTOCOL_URL, color);
    }

    public static ClickableSpan createPolicySpan(Context context, boolean pro, int color) {
        return linkSpan(context, pro ? CommonData.PRIVACY_PRO_URL : CommonData.PRIVACY_URL, color);
    }

    public static ClickableSpan createAgreementSpan(Context context, int color) {
        return linkSpan(context, CommonData.PRIVACY_SUMMARY_URL, color);
    }

    /** A coloured, not underlined link that opens the page in the app's web screen. */
    private static ClickableSpan linkSpan(final Context context, final String url, final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("click_url", url);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }
}
