/*
 * Looks up a per-package tip in the start-app configuration, decides whether it should be shown
 * now, and builds the dialog that carries it out. getTipForApp uses findStartAppData and the
 * stored record of tips already handled, updates that record and saves it. buildTipDialog reports
 * an event and returns a builder whose buttons run the tip's action or add a never-remind entry to
 * the same stored record.
 */
package com.mibelor.maid.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.nxkj.bb18.R;

import java.util.List;

/**
 * 特定 App 开启
 */
public class StartOrAddAppCheckUtil {
    /**
     * 从特殊 App 配置，根据 appPackageName 查找是否有对应配置
     *
     * @param context
     * @param appPackageName App 包名
     * @return 配置
     */
    public static StartAppConfigBean.DataBean findStartAppData(Context context, String appPackageName) {
        // Returns the first entry whose pkg equals the given name; a missing config, a null list
        // or no match gives null.
        StartAppConfigBean startAppConfig = StartAppConfigStore.getStartAppConfig(context);
        if (startAppConfig != null) {
            List<StartAppConfigBean.DataBean> data = startAppConfig.getData();
            if (data != null) {
                for (StartAppConfigBean.DataBean dataBean : data) {
                    if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                        Log.d("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + dataBean.getPkg() + "  appPackageName = " + appPackageName);
                        return dataBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 1.通过 appPackageName 查找特殊配置 2.通过 tip_id 确定是否弹窗 3.根据 tip_type 确定弹窗多次还是一次 4.已弹过或不应该弹的跳过等逻辑
     *
     * @param context
     * @param appPackageName 应用包名
     * @return 跟进情况返回特殊配置或 null
     */
    public static StartAppConfigBean.DataBean.TipBean getTipForApp(Context context, String appPackageName) {
        StartAppConfigBean.DataBean dataBean = findStartAppData(context, appPackageName);
        if (dataBean == null) {
            return null;
        }
        StartAppConfigBean.DataBean.TipBean tip = dataBean.getTip();
        if (tip == null) {
            return null;
        }

        // A tip id of 0 marks an entry without a tip.
        if (tip.getTip_id() == 0) {
            return null;
        }

        UsedStartAppConfigBean usedStartAppConfig = StartAppConfigStore.getUsedStartAppConfig(context);
        boolean hasPop = false;
        UsedStartAppConfigBean.UsedDataBean target = null;
        // At most one stored record per package is examined because of the break; a record holding
        // the same tip id returns null without saving anything.
        for (UsedStartAppConfigBean.UsedDataBean usedDataBean : usedStartAppConfig.getData()) {
            if (TextUtils.equals(usedDataBean.getPkg(), appPackageName)) {
                if (usedDataBean.getTip_id() == tip.getTip_id()) {
                    return null;
                }
                hasPop = true;

                // Type 0 is show-once, so the record's id moves to the new tip: record (pkg, 5)
                // with tip 7 becomes (pkg, 7), the tip is returned, and the next call returns
                // null. For other types the record is removed, so the tip returns on each call
                // until never-remind is ticked in buildTipDialog.
                if (tip.getTip_type() == 0) {
                    usedDataBean.setTip_id(tip.getTip_id());
                } else {
                    target = usedDataBean;
                }
                break;
            }
        }
        if (target != null) {
            // The removal happens after the loop rather than while the list is being iterated.
            usedStartAppConfig.getData().remove(target);
        }

        // A package seen for the first time with a type-0 tip gets a new record, so the tip is not
        // returned again.
        if (!hasPop && tip.getTip_type() == 0) {
            usedStartAppConfig.getData().add(new UsedStartAppConfigBean.UsedDataBean(appPackageName, tip.getTip_id(), 0));
        }

        // The record is saved before the check below, so for type 0 a tip suppressed there still
        // counts as handled.
        StartAppConfigStore.saveUsedStartAppConfig(context, usedStartAppConfig);

        // Action 4 with market 1 is suppressed when the package named in this check isn't
        // installed.
        if (tip.getTip_action() == 4 && tip.getMarket() == 1 && !ApkUtils.isInstalled(context, "com.android.vending")) {
            return null;
        }

        return tip;
    }


    /**
     * Each call reports the tip event before building, and the caller must show the returned
     * builder; the checkbox appears only for tip type 1, the type that getTipForApp does not
     * record by itself.
     */
    public static CustomNoticeDialogUtil.Builder buildTipDialog(final StartAppConfigBean.DataBean.TipBean tip, Context context, final ClickCallback clickCallback, final CancelCallback cancelCallback, String leftText, String appPackageName) {
        /*
         * 特殊应用弹窗事件
         * action：弹窗中action的类型 tip_id：弹窗对应的tip_id
         * */
        EventTracker.getInstance().newEvent().setEventName("特殊应用弹窗").setEventId(101000)
                .setAction(tip.getTip_action()).setTipId(tip.getTip_id())
                .build().report(context);

        // A one-element array holds the checkbox state that the listeners share.
        final boolean[] checked = {false};
        return new CustomNoticeDialogUtil.Builder()
                .setTitleCentered(true)
                .setTitle(tip.getTip_title())
                .setContent(tip.getTip_content())
                .setCheckBoxVisible(tip.getTip_type() == 1)
                .setCheckBoxText(context.getResources().getString(R.string.remind_never))
                .setCheckedChangeListener(new CustomNoticeDialogUtil.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        checked[0] = isChecked;
                    }
                })
                .setCancelListener(new CustomNoticeDialogUtil.CancelListener() {
                    @Override
                    public void onCanceled() {
                        if (cancelCallback != null) {
                            cancelCallback.onCanceled();
                        }

                    }
                })
                .setLeftText(TextUtils.isEmpty(leftText) ? context.getResources().getString(R.string.still_open) : leftText)
                .setRightText(context.getResources().getString(R.string.sure))
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                        // Only the left button saves the never-remind choice, by appending a
                        // record with this tip id, which makes getTipForApp return null for this
                        // tip afterwards.
                        if (checked[0]) {
                            UsedStartAppConfigBean usedStartAppConfig = StartAppConfigStore.getUsedStartAppConfig(context);
                            usedStartAppConfig.getData().add(new UsedStartAppConfigBean.UsedDataBean(appPackageName, tip.getTip_id(), 0));
                            StartAppConfigStore.saveUsedStartAppConfig(context, usedStartAppConfig);
                        }

                        clickCallback.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        int tip_action = tip.getTip_action();
                        // Action 1 continues like the left button, 2 opens tip_h5 and 3 opens
                        // tip_url in WebViewActivity, and 4 opens the market for target_pkg; any
                        // other action leaves the dialog open and calls nothing.
                        switch (tip_action) {
                            case 1:
                                clickCallback.onClick();
                                dialog.dismiss();
                                break;
                            case 2:
                                openClickUrl(dialog, context, tip.getTip_h5());
                                dialog.dismiss();
                                break;
                            case 3:
                                openClickUrl(dialog, context, tip.getTip_url());
                                dialog.dismiss();
                                break;
                            case 4:
                                MarketJumpUtil.openMarket(context, tip.getTarget_pkg(), tip.getMarket());
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    /**
     * 跳转页面
     *
     * @param context
     */
    private static void openClickUrl(Dialog dialog, Context context, String url) {
        // The URL reaches WebViewActivity under the click_url extra, and the dialog is dismissed
        // here as well as by the caller.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url);
        context.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 点击确定
     */
    public interface ClickCallback {
        /**
         * Called when the user proceeds, either with the left button or with the right button
         * under action 1.
         */
        void onClick();
    }

    public interface CancelCallback {
        /**
         * Called from the dialog's cancel listener.
         */
        void onCanceled();
    }
}
