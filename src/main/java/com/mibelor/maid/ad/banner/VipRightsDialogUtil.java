/*
 * Fetches VIP discount data from the server and then shows a full-screen VIP-rights dialog whose
 * text and buttons depend on an int type code (100, 101 or 102). showVipRightsDialog shows a
 * loading spinner, posts the AES-encrypted common params, and on either outcome hands the raw
 * response to showDialog. The static discountInfo is shared state: the request sets it, showDialog
 * and the back-key handler read or clear it, and getDiscountPrice uses it to price a purchase. The
 * static countDownTimer links startCountDown with the dialog's dismiss listener. Button taps close
 * the dialog and then report to a VipRightsCallback.
 */
package com.mibelor.maid.ad.banner;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.net.ServerUrl;
import com.mibelor.maid.download.DateUtil;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.LoadingDialog;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.VipStatusManager;
import com.galtenor.kxqp.model.DiscountInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nxkj.bb18.R;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示会员权益
 */
public class VipRightsDialogUtil {

    /**
     * Set only when the response has code 1, non-null data and dialogStatus 1. It is cleared at
     * the start of every request and on the back key. While it is null, getDiscountPrice applies
     * no discount.
     */
    public static DiscountInfo discountInfo;

    /**
     * Holds the most recently started superscript countdown, so that the dialog's dismiss listener
     * can cancel it.
     */
    private static CountDownTimer countDownTimer;

    public static void showVipRightsDialog(Context context, int type, VipRightsCallback vipRightsCallback) {
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        // Both response callbacks dismiss this spinner before the VIP dialog is built.
        loadingDialog.show(R.string.loading);

        Map<String, Object> params = CommonParams.getParams(context);
        params.put("showType", 1);

        // Clears any discount left from an earlier call, so a failed or rejected request leaves no
        // coupon in the dialog or in getDiscountPrice.
        discountInfo = null;

        String dialogUrl = ServerUrl.getUrl(CommonData.VIP_RIGHTS_DIALOG_URL);
        JSONObject jsonObject = ServiceHelper.toJson(params);
        // The request body is the params JSON, AES-encrypted and Base64-encoded; the logs above
        // print both the plain and the encrypted form.
        String json = AES.encryptToBase64(jsonObject.toString());
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + jsonObject.toString());
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + json + ", dialogUrl=" + dialogUrl);
        HttpClient.getInstance().post(dialogUrl, json, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.d("VipRightsDialogUtil", "onSuccess: response=" + response);
                // When the network is reported unavailable, parsing is skipped and discountInfo
                // stays null. The raw response is still passed on, and showDialog reads freeTop
                // from it on its own.
                boolean noNet = NetworkUtil.isNetworkUnavailable(context);
                if(!noNet && !TextUtils.isEmpty(response)){
                    //保证json没问题都缓存下来用优惠券
                    try {
                        ResponseData<DiscountInfo> responseData = new Gson().fromJson(response,
                                new TypeToken<ResponseData<DiscountInfo>>(){}.getType());
                        if(responseData != null && responseData.code == 1 && responseData.data != null) {
                            DiscountInfo data = responseData.data;
                            if(data.getDialogStatus() == 1) {
                                discountInfo = data;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called whether or not parsing succeeded, so the dialog always appears once the
                // request returns.
                showDialog(context, type, response, vipRightsCallback);
            }

            @Override
            public void onFailed(String response) {
                loadingDialog.dismiss();
                // An empty response gives no freeTop and leaves discountInfo null, so the
                // superscript stays hidden for every type.
                showDialog(context, type, "", vipRightsCallback);
                Log.d("VipRightsDialogUtil", "onFailed: " + response);
            }
        });
    }

    /**
     * Builds, shows and wires up one new dialog per call. A type outside 100 to 102 keeps the
     * layout's default texts and sends no tracking event.
     */
    private static void showDialog(Context context, int type, String response, VipRightsCallback vipRightsCallback) {
        Dialog dialog;
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(R.layout.dialog_show_vip_rights);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        String freeTop = "";
        // optString yields an empty string when "freeTop" is absent, and a parse error also leaves
        // freeTop empty.
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                if(data != null) {
                    freeTop = data.optString("freeTop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ImageView imgCloseDialog = dialog.findViewById(R.id.close_dialog);
        // The close icon is hidden, so the dialog closes through the buttons, the back key or, for
        // type 100, the auto-close timer.
        imgCloseDialog.setVisibility(View.GONE);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });

        LinearLayout llButton = dialog.findViewById(R.id.ll_button);
        //打开会员或去除广告
        TextView tvLeft = dialog.findViewById(R.id.tv_vip_right_left);
        //免广告试用入口
        TextView tvRight = dialog.findViewById(R.id.tv_vip_right_right);
        //右上角文案
        TextView btnSuperscript = dialog.findViewById(R.id.btn_superscript);
        // The secondary button starts hidden. Only the freeTop branch below can show it, and only
        // when no flash sale is running.
        tvRight.setVisibility(View.GONE);

        TextView tvTitle = dialog.findViewById(R.id.vip_rights_title);
        TextView tvAds = dialog.findViewById(R.id.vip_rights_content);

        // True while VipStatusManager reports that the flash sale is not over; this switches the
        // button labels and the trial button.
        boolean isLimitedActivity = !VipStatusManager.getInstance(context).isFlashSaleOver();

        //免广告试用
        if (type == 100) {
            // The highlight is added by wrapping the phrase in a font tag before Html.fromHtml; if
            // the resource string lacks the phrase, the text shows without colour.
            String string = context.getString(R.string.vip_rights_free_trial);
            String color = string.replace("VIP会员",
                    "<font color='#FFCC32'>VIP会员</font>");
            Spanned spanned = Html.fromHtml(color);
            tvAds.setText(spanned);
            tvLeft.setText(R.string.i_got_it);
        }
        //不用广告
        if (type == 101) {
            String string = context.getString(R.string.vip_rights_no_ad);
            String color = string.replace("无广告",
                    "<font color='#FFCC32'>无广告</font>");
            Spanned spanned = Html.fromHtml(color);
            tvAds.setText(spanned);
            tvLeft.setText(isLimitedActivity? R.string.flash_sales_open_now : R.string.open_right_now);
        }
        //无限多开
        if (type == 102) {
            String string = context.getString(R.string.vip_rights_for_multi);
            String color = string.replace("无限多开",
                    "<font color='#FFCC32'>无限多开</font>");
            Spanned spanned = Html.fromHtml(color);
            tvAds.setText(spanned);
            // Server-provided button text from the discount overrides the default label when it is
            // non-empty.
            if (discountInfo != null && !TextUtils.isEmpty(discountInfo.getDialogRight())) {
                tvLeft.setText(discountInfo.getDialogRight());
            } else {
                tvLeft.setText(R.string.flash_sales_open_now);
            }
        }

        // An unused coupon (isUse 0) takes priority over freeTop: it shows a countdown in the
        // superscript instead.
        if (discountInfo !=null && discountInfo.isUse == 0) {
            // Milliseconds left until the next local midnight, using the raw zone offset, which
            // ignores daylight saving. For example, at 18:00 local time (now+offset)%day is
            // 64,800,000, so 86,400,000-64,800,000 = 21,600,000 ms, which is 6 hours.
            long millionSeconds = 24 * 60 * 60 * 1000 - (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
            btnSuperscript.setVisibility(View.VISIBLE);
            startCountDown(context, btnSuperscript, millionSeconds);
        } else {
            // The freeTop badge and the trial button apply only to types 101 and 102.
            if(!TextUtils.isEmpty(freeTop) && (type == 101 || type == 102)) {
                btnSuperscript.setVisibility(View.VISIBLE);
                btnSuperscript.setText(freeTop);
                tvRight.setVisibility(isLimitedActivity? View.GONE : View.VISIBLE);
                tvRight.setText(R.string.free_trial_vip);
            } else {
                btnSuperscript.setVisibility(View.GONE);
            }
        }

        // Each button dismisses the dialog before calling back, so the callback runs with the
        // dialog already closing.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                if (vipRightsCallback != null) {
                    vipRightsCallback.onPrimaryClick();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                if (vipRightsCallback != null) {
                    vipRightsCallback.onSecondaryClick();
                }
            }
        });
        try {
            // Stops the superscript countdown once the dialog goes away, so it no longer updates a
            // view that is no longer shown.
            dialog.setOnDismissListener(dialog2 -> {
                if (countDownTimer != null) countDownTimer.cancel();
            });
            // Clearing discountInfo on back means later getDiscountPrice calls return the full
            // price. Returning false leaves the key unconsumed, so the dialog's default back
            // handling still runs.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("VipRightsDialogUtil", "onKey: " + "KeyEvent.KEYCODE_BACK");
                    if (type == 102 && discountInfo != null && discountInfo.isUse == 0) {
                        EventTracker.getInstance().newEvent().setEventId(121000).setAction(32).build().send(context);
                    }
                    discountInfo = null;
                }
                return false;
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends one of two tracking actions for type 102, depending on whether an unused coupon
        // was shown.
        if (type == 102) {
            if (discountInfo != null && discountInfo.isUse == 0) {
                EventTracker.getInstance().newEvent().setEventId(121000).setAction(31).build().send(context);
            } else {
                EventTracker.getInstance().newEvent().setEventId(121000).setAction(8).build().send(context);
            }
        }

        // Type 100 closes itself after 3000 ms; dismissDialog does nothing if the user already
        // closed it.
        if (type == 100) {
            //自动关闭
            new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    dismissDialog(dialog);
                }
            }.start();
        }
    }

    /**
     * Ticks once a second and rewrites the badge as the at_end_time prefix plus the remaining
     * whole seconds formatted by DateUtil. onFinish does nothing, so the last tick's text stays.
     */
    private static void startCountDown(Context context, TextView btnSuperscript, Long milliSeconds) {
        try {
            countDownTimer = new CountDownTimer(milliSeconds, 1000) {

                @Override
                public void onTick(long l) {
                    String text = context.getString(R.string.at_end_time)
                            .concat(DateUtil.formatSeconds(l / 1000));
                    btnSuperscript.setText(text);
                }

                @Override
                public void onFinish() {

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据会员折扣优惠券获取优惠后价格
     */
    public static String getDiscountPrice(float origin) {
        // Ticket type 1 subtracts ticketVal from the price, type 2 multiplies the price by it, and
        // any other type leaves the price unchanged. Nothing is applied unless discountInfo is set
        // and its coupon is unused.
        Log.d("VipRightsDialogUtil", "getDiscountPrice: " + discountInfo + ", " + origin);
        if(discountInfo != null && discountInfo.isUse == 0) {
            int ticketType = discountInfo.getTicketType();
            switch (ticketType) {
                case 1:
                    origin = origin - discountInfo.getTicketVal();
                    break;
                case 2:
                    origin = origin * discountInfo.getTicketVal();
                    break;
                default:
                    break;
            }
        }
        // Clamps a discount larger than the price. For example, a price of 30 with a subtract
        // value of 40 gives -10, which becomes "0.00".
        if(origin < 0.0f) {
            origin = 0.0f;
        }
        // Always a "." separator: the price goes into the pay order.
        return String.format(Locale.ENGLISH,"%.2f", origin);
    }

    /**
     * onPrimaryClick comes from the left button and onSecondaryClick from the right trial button;
     * a null callback is allowed.
     */
    public interface VipRightsCallback{
        void onPrimaryClick();
        void onSecondaryClick();
    }

    /**
     * A no-op for a null dialog or one that is not showing. Any exception from dismiss is printed
     * and swallowed.
     */
    private static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
