package com.mibelor.maid.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.galtenor.kxqp.util.BackgroundExecutor;

/**
 * The one shared modal "loading" dialog. It is attached to the screen that shows it; every call
 * is posted to the main thread, in call order, since callers also use it from worker threads.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private Context context;
    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    /** Sets the screen the dialog shows in; null dismisses it and lets the screen go. */
    public void attach(final Context context) {
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                setContext(context);
            }
        });
    }

    public void init(Context context) {
        attach(context);
    }

    /** Shows the dialog with this text (or changes the text of the dialog shown). */
    public void setMessage(final int resId) {
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                showNow(resId);
            }
        });
    }

    public void show(int resId) {
        setMessage(resId);
    }

    public void show(final Context context) {
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                setContext(context);
                showNow(0);
            }
        });
    }

    public void dismiss() {
        BackgroundExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private void setContext(Context context) {
        if (context != this.context) {
            dismissNow();
            dialog = null;
            this.context = context;
        }
    }

    private void showNow(int resId) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        if (resId != 0) {
            dialog.setMessage(context.getString(resId));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissNow() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of its screen is already gone
            }
        }
    }
}
