package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nxkj.bb18.R;

/**
 * The notice before a clone's first start, that the install into the virtual space takes a
 * moment. The listener hears its dismissal: 1 after the button, 0 otherwise.
 */
public class AppLaunchDialog {
    private Context context;
    private boolean confirmed;

    public void setContext(Context context) {
        this.context = context;
    }

    public void show(String pkg, int uid, final OnDialogDismissListener listener) {
        String label = AppInstallUtil.getAppLabel(context, pkg);
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(context.getString(R.string.d_launch_dialog, TextUtils.isEmpty(label) ? pkg : label))
                .setLeftHidden(true)
                .setRightText(context.getString(R.string.d_dialog_ok))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        confirmed = true;
                        dialog.dismiss();
                    }
                }).show(context);
        if (dialog == null) {
            listener.onDismiss(0);
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss(confirmed ? 1 : 0);
            }
        });
        dialog.show();
    }

    public interface OnDialogDismissListener {
        void onDismiss(int which);
    }
}
