package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;
import com.mibelor.maid.download.banner.PayMoreCountsActivity;
import com.nxkj.bb18.R;

/**
 * The overlays a shortcut launch can stop at: the owner app being unavailable, and the VIP
 * rights offer for a clone that needs VIP.
 */
public class BaseOverlayView {

    /** Tells that the app this clone belongs to is unavailable; closing it ends the screen. */
    public void show(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(activity.getString(R.string.d_owner_unavailable))
                .setLeftHidden(true)
                .setRightText(activity.getString(R.string.d_dialog_ok))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show(activity);
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.finish();
            }
        });
        dialog.show();
    }

    /** The VIP rights dialog: buying opens the pay screen, the trial button earns no reward here. */
    public void showVipRights(final Context context, VipRightDialogInfo info, final RewardAdUtil.RewardCallback callback) {
        VipRightsDialogUtil.showVipRightsDialog(context, 0, new VipRightsDialogUtil.VipRightsCallback() {
            @Override
            public void onPrimaryClick() {
                Intent intent = new Intent(context, PayMoreCountsActivity.class);
                intent.putExtra("from", "shortcut");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onSecondaryClick() {
                if (callback != null) {
                    callback.onRewardResult(false);
                }
            }
        });
    }
}
