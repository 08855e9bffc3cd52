/*
 * Runs a VIP purchase screen. It shows order packages parsed from the cached or freshly fetched
 * price configuration, a pay-type list built from that configuration's paySwitch array, and the
 * user's coupons fetched from the server. Selection state lives in the adapter's OrderBean check
 * flags and counts, plus checkedTicket, checkedPayType and totalPrice. Shown and paid prices are
 * recomputed from that state by calculatePrices and buildBatchOrderJson. goPay hands a
 * PayOrderInfo to PayManager. Each payment outcome returns as a message on messageHandler, which
 * updates stored VIP state, reloads coupons and then closes or navigates.
 */
package com.mibelor.maid.download.banner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushInfo;
import com.android.spush.PushMessageCenter;
import com.android.util.encrypt.AES;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.banner.BaseViewHolder;
import com.mibelor.maid.ad.banner.BitmapUtil;
import com.mibelor.maid.ad.banner.HeaderFooterAdapter;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.ad.banner.PayQueryResult;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;
import com.mibelor.maid.download.AdPositionManager;
import com.mibelor.maid.download.ArmStatusReporter;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.download.EventTracker;
import com.mibelor.maid.download.FeedbackActivity;
import com.mibelor.maid.download.GlobalConfigManager;
import com.mibelor.maid.download.HintToast;
import com.mibelor.maid.download.HttpClient;
import com.mibelor.maid.download.LoadingDialog;
import com.mibelor.maid.download.LoginActivity;
import com.mibelor.maid.download.MyTicketActivity;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.OrderAdapter;
import com.mibelor.maid.download.OrderBean;
import com.mibelor.maid.download.PayAdManager;
import com.mibelor.maid.download.PayEventHelper;
import com.mibelor.maid.download.PayManager;
import com.mibelor.maid.download.PayResultReceiver;
import com.mibelor.maid.download.PayTypeBean;
import com.mibelor.maid.download.PermissionUtil;
import com.mibelor.maid.download.RemoteConfig;
import com.mibelor.maid.download.SpManager;
import com.mibelor.maid.download.TicketBean;
import com.mibelor.maid.download.TicketResponseBean;
import com.mibelor.maid.download.ToastUtil;
import com.mibelor.maid.download.UserInfoManagerActivity;
import com.mibelor.maid.download.UserUtil;
import com.mibelor.maid.download.VipApi;
import com.mibelor.maid.download.VipStatusManager;
import com.mibelor.maid.download.VipReporter;
import com.mibelor.maid.download.WebViewActivity;
import com.mibelor.maid.download.pay.PayState;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.AdReportUtil;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view that registers this class as its click listener is handled by the single onClick
 * switch below, behind a one-second fast-click guard.
 */
public class PayMoreCountsActivity extends BaseActivity implements View.OnClickListener {


    public static String buildStamp = "YOUR_APP_ID";
    private static final String TAG = "PayMoreCountsActivity";
    /**
     * Static, so every instance in the process shares it. It starts at 0, so the first
     * loadVipPrices call in a process always sees more than two minutes elapsed and fetches from
     * the network.
     */
    private static long lastPriceFetchTime;
    private Context context;
    /**
     * Pay id handed to PayManager. buildPayTypeList sets it from the row that is built checked,
     * and each pay-type row click replaces it, so it holds one of the family ids such as 1, 6, 2
     * or 5 taken from paySwitch.
     */
    private int checkedPayType;
    /**
     * Parcel copies of the server coupons whose canUse flags applyTicketList recomputes.
     * buildTicketsJson serialises this list for the coupon picker, so it must be non-null before
     * that call.
     */
    private ArrayList<TicketBean> tickets;
    private RecyclerView orderRecyclerView;
    private OrderAdapter orderAdapter;
    /**
     * Order-type filter for coupons in applyTicketList. initViews sets it to 1 and afterPaySuccess
     * resets it to -1. A value of -1 marks every coupon unusable, while a coupon of order type 3
     * passes any other filter value.
     */
    private int payTypeFilter = -1;
    /**
     * Compared with -1 in onResume, together with fromPage and returnedFromTicket, to decide
     * whether coupons and the customer-service icon are refreshed.
     */
    private int resumeStatus = -1;
    /**
     * Set to "MyTicketActivity" when the coupon picker (request 1000) returns. The next onResume
     * then skips its coupon reload once and clears the value.
     */
    private String returnedFromTicket;
    private String packageName;
    /**
     * The "from" intent extra. The value "MyTicketActivity" forces the onResume reload branch and
     * stops loadMyTickets from overwriting the coupon hint.
     */
    private String fromPage;
    private SharedPreferences userInfoPrefs;
    private SharedPreferences aliPayPrefs;
    /**
     * Login state seen at the last refreshUserInfo. onResume compares it with the current state to
     * notice a login or logout made on another screen.
     */
    private boolean loggedIn = false;
    /**
     * Set when the member profile screen is opened. The next onResume then refreshes the user
     * header and rebuilds the order list even if login state did not change.
     */
    private boolean waitingForMemberReturn = false;
    /**
     * Index of the checked order, counted in the list passed to bindOrders, and used by
     * scrollToDefaultOrder to bring that order into view.
     */
    private int defaultOrderPosition;
    /**
     * Price string compared with a full-reduce coupon's fullPrice in applyTicketList. It starts
     * from EngineChecker.currentOrderPrice and becomes "-1" after a successful payment; an empty
     * value skips the comparison.
     */
    private String ticketThreshold;
    /**
     * Coupon currently applied to pricing and to the pay flag. It is set only from the
     * "ticketBean" parcelable of an intent and is cleared whenever it stops matching the checked
     * order.
     */
    private TicketBean checkedTicket;
    /**
     * Last coupon response parsed in loadMyTickets. applyTicketList rebuilds tickets from it, and
     * a null value makes that call do nothing.
     */
    private TicketResponseBean myTicketResponse;
    /**
     * One-shot flag, so only the first window focus scrolls the page to the top.
     */
    private boolean scrollToTop = true;
    private ScrollView scrollView;
    /**
     * Order key from the "check_order" extra. When non-empty, bindOrders checks only the order
     * with this key instead of the first one.
     */
    private String checkOrder;
    /**
     * The same list object handed to OrderAdapter in initViews. bindOrders clears and refills it
     * before passing it to setOrders again.
     */
    ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
    /**
     * Inflated pay-type rows. A row click walks this list to check its own box and uncheck the
     * rest, comparing views by identity.
     */
    ArrayList<View> payTypeViews = new ArrayList<>();
    /**
     * Sum of count times current price over multi-count orders, recomputed from zero on every
     * buildBatchOrderJson call. When non-zero it takes priority over the single-order price in
     * updatePayPrice and goPay.
     */
    private float totalPrice;
    private LinearLayout payTypeContainer;
    private CheckBox protocolCheckBox;
    /**
     * LoadingDialog singleton. loadMyTickets dismisses it on both the no-network path and the
     * success path.
     */
    private LoadingDialog sessionManager;
    private PayResultReceiver payResultReceiver;
    private ImageView backButton;
    private TextView titleView;
    private ImageView feedbackButton;
    private ImageView giftButton;
    private RelativeLayout memberLayout;
    private ImageView avatarView;
    private ImageView sexIcon;
    private TextView userNameView;
    private ImageView vipLogo;
    private TextView advertiseView;
    private TextView freeTrialView;
    private View freeTrialNotice;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private TextView payPriceView;
    private TextView chosenTicketView;
    private ImageView contactServiceIcon;
    /**
     * Main-looper handler that receives payment and trial outcomes from other threads and
     * callbacks. what 1 carries an Alipay result map, 3 the outcome of pollPayResult, 9 the
     * free-trial request result, 10 a result code from the other pay types, and 14 the navigation
     * after an account-switch check.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 1: {
                    showProgress(false);
                    // Wraps the raw result map so the status code, signature, signed content,
                    // timestamp and both trade numbers can be read by name.
                    PayQueryResult pqResult = new PayQueryResult((Map) msg.obj);

                    String resultStatus = pqResult.getResultStatus();
                    String sign = pqResult.getSign();
                    String signContent = pqResult.getSignContent();
                    String timestamp = pqResult.getTimestamp();
                    String aliTradeNo = pqResult.getAliTradeNo();
                    String orderNo = pqResult.getOutTradeNo();
                    pqResult.getMemo();
                    // Cleared before branching, so success, pending, cancel and failure all leave
                    // the paying flag false. The pending branch relies on pollPayResult to finish
                    // the flow.
                    PayState.setPaying(context.getApplicationContext(), false);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success bookkeeping (report 19, the success event, coupon reload and
                        // tracking) runs as soon as the status is 9000, before the signature is
                        // checked.
                        VipReporter.report(context, 19);
                        PayEventHelper.getInstance().onPaySuccess(context);
                        afterPaySuccess();

                        EventTracker.getInstance().newEvent().setKey2(121000).setKey3(4).build().send(context);
                        EventTracker.getInstance().newEvent().setDescription("支付成功-用户状态").setKey2(99000)
                                .setParams(JsonParamsBuilder.getInstance().newParams()
                                        .put("status", NetworkUtil.getVipLevel(context, true) > 0 ? "2" : "1").build())
                                .sendNow(context);

                        // The stored trade data, toast and navigation run only when sign and
                        // signContent are both present and the signature verifies against the
                        // embedded public key with UTF-8. An empty field or a failed check skips
                        // them. For example, a 9000 result with no sign shows no success toast and
                        // leaves the page open.
                        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(signContent)) {
                            if (!EngineChecker.verifySign(signContent, sign,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                    "UTF-8")) break;
                            ToastUtil.showToastRes(context, R.string.pay_over_success);
                            EngineChecker.onOrderPaid(getCheckedOrder(), context);
                            // Resets the per-user expiration marker to 0, so the expiry state is
                            // not carried past this payment. The key is the uid followed by
                            // HASEXPIRATION.
                            userInfoPrefs.edit()
                                    .putInt(ConfigHelper.getInstance().getUid(context) + "HASEXPIRATION", 0)
                                    .commit();
                            // Each edit is committed synchronously, so the Alipay trade number,
                            // our order number, the timestamp and the first-dialog flag are on
                            // disk before navigation starts.
                            aliPayPrefs.edit().putString("aliTrade", aliTradeNo).commit();
                            aliPayPrefs.edit().putString("ourTrade", orderNo).commit();
                            aliPayPrefs.edit().putString("timestamp", timestamp).commit();
                            aliPayPrefs.edit().putBoolean("first_pop_dialog", true).commit();

                            // Clearing the shared discount keeps it from being applied to a later
                            // order's price or batch JSON.
                            if (VipRightsDialogUtil.discountInfo != null) {
                                VipRightsDialogUtil.discountInfo = null;
                            }

                            // A guest payment is recorded in pay_pre_use_file so
                            // pullVipStatusFromServer, and the diff-login route in
                            // requestVipStatus, can attach the purchase. A logged-in user goes
                            // straight to finishPayAndNavigate.
                            if (!ConfigHelper.getInstance().isLogin(context)) {
                                SpManager.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                SpManager.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                pullVipStatusFromServer();
                            } else {
                                finishPayAndNavigate();
                            }
                        }
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // 支付结果确认中
                        showProgress(true);
                        // 轮询支付结果
                        pollPayResult();
                    } else {
                        // Any status other than 9000, 8000 or 6004 is reported as failure (20).
                        // 6001 only shows the cancel toast; every other code also shows the
                        // exception toast and sends the failure event.
                        VipReporter.report(context, 20);
                        if (TextUtils.equals(resultStatus, "6001")) { // 6001是用户取消
                            ToastUtil.showToastRes(context, R.string.pay_cancel);
                        } else {
                            ToastUtil.showToastRes(context, R.string.pay_over_exception1);
                            EventTracker.getInstance().newEvent().setKey2(121000).setKey3(5).build().send(context);
                        }
                    }
                    break;
                }
                // Result posted by pollPayResult. arg1 3 means the server confirmed a paid VIP
                // type and the success path runs; 4 shows the first exception toast; any other
                // value shows the third.
                case 3: {
                    PayState.setPaying(context.getApplicationContext(), false);
                    int payStatus = msg.arg1;
                    if (payStatus == 3) {
                        VipReporter.report(context, 19);
                        PayEventHelper.getInstance().onPaySuccess(context);
                        afterPaySuccess();
                        showProgress(false);
                        ToastUtil.showToastRes(context, R.string.pay_over_success);
                        finishPayAndNavigate();
                    } else if (payStatus == 4) {
                        ToastUtil.showToastRes(context, R.string.pay_over_exception1);
                        showProgress(false);
                    } else {
                        ToastUtil.showToastRes(context, R.string.pay_over_exception3);
                        showProgress(false);
                    }
                    break;
                }
                // Free-trial result from requestFreeTrial: arg1 3 means no free time left, 1
                // success, and 2 a completed request without success. The rights dialog opens for
                // all three. Only 1 and 2 mark the trial as applied and hide the trial views, and
                // only 1 also sets the VIP flag.
                case 9: {
                    int code = msg.arg1;
                    showProgress(false);
                    VipRightsDialogUtil.showVipRightsDialog(context, 100, null);
                    if (code != 3) {
                        VipStatusManager.getInstance(context).setFreeTrialApplied(context, true);
                        freeTrialView.setVisibility(View.GONE);
                        freeTrialNotice.setVisibility(View.GONE);
                        refreshUserInfo();

                        if (code == 1) {
                            ConfigHelper.getInstance().setVip(context, true);
                        }
                    }
                    break;
                }
                // Result code from the non-Alipay pay flows: 0 success, 1 cancelled, 2 exception.
                // Any other code leaves toastTip empty, so nothing is shown. arg2 carries the pay
                // type set by goPay.
                case 10: {
                    int iResult = msg.arg1;
                    showProgress(false);
                    PayState.setPaying(context.getApplicationContext(), false);
                    // Reset here so the WeChat no-login check in onResume does not run again for a
                    // payment whose result has already arrived.
                    PayManager.isWxPay = false;
                    String toastTip = "";
                    if (2 == iResult) {  //支付异常
                        toastTip = ResourceUtil2.getString(context, R.string.pay_over_exception1);
                        EventTracker.getInstance().newEvent().setKey2(121000).setKey3(5).build().send(context);
                    } else if (1 == iResult) {  //取消支付
                        toastTip = ResourceUtil2.getString(context, R.string.pay_cancel);
                    } else if (0 == iResult) {  //支付成功
                        EventTracker.getInstance().newEvent().setKey2(121000).setKey3(4).build().send(context);
                        EventTracker.getInstance().newEvent().setDescription("支付成功-用户状态").setKey2(99000)
                                .setParams(JsonParamsBuilder.getInstance().newParams()
                                        .put("status", NetworkUtil.getVipLevel(context, true) > 0 ? "2" : "1").build())
                                .sendNow(context);
                        toastTip = ResourceUtil2.getString(context, R.string.pay_over_success);
                        EngineChecker.onOrderPaid(getCheckedOrder(), context);
                        // apply writes asynchronously here, unlike the committed writes in the
                        // Alipay branch.
                        userInfoPrefs.edit().putInt(ConfigHelper.getInstance().getUid(context) + "HASEXPIRATION", 0).apply();
                        if (VipRightsDialogUtil.discountInfo != null) {
                            VipRightsDialogUtil.discountInfo = null;
                        }

                        // afterPaySuccess runs before the login branch, so the coupon reload is
                        // started even when finishPayAndNavigate closes the page.
                        afterPaySuccess();
                        if (!ConfigHelper.getInstance().isLogin(context)) {
                            SpManager.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                            SpManager.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatusFromServer();
                        } else {
                            finishPayAndNavigate();
                        }
                    }
                    // Only a non-empty tip is shown, which is how unknown result codes stay
                    // silent.
                    if (!TextUtils.isEmpty(toastTip)) {
                        ToastUtil.showToast(context, toastTip);
                    }
                    break;
                }
                // Sent by requestVipStatus after an account-switch check. The payPreToLogin flag
                // is passed to ApkUtils.navigate and this page is closed.
                case 14: {
                    Map<String, Object> params = new HashMap<>();
                    params.put("payPreToLogin", true);
                    ApkUtils.navigate(PayMoreCountsActivity.this, params);
                    closePage();
                    break;
                }

            }
        }
    };


    /**
     * Tells the ad-report service about the purchase, then resets the coupon filter and threshold
     * before reloading coupons. With payTypeFilter at -1, applyTicketList marks every coupon
     * unusable. The reloaded list therefore hides the coupon hint instead of offering coupons for
     * an order that is already paid.
     */
    private void afterPaySuccess() {
        // 通知第三方支付成功
        AdReportUtil.pushPayAction(context, AdReportUtil.buildPayActionParams(context, "1"),
                new AdReportUtil.Callback() {
                    @Override
                    public void onSuccess(String jsonResult) {
                        LogUtil.d(TAG, "pushPayAction onSuccess: " + jsonResult);
                    }
                });
        payTypeFilter = -1;
        ticketThreshold = "-1";
        loadMyTickets();
    }

    /**
     * Scrolls the page to the top on the first focus gain only, once the layout exists.
     * scrollToTop is then false, so later focus changes, such as returning from a dialog, keep the
     * user's position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (scrollToTop && scrollView != null) {
            scrollView.scrollTo(0, 0);
            scrollToTop = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set first because nearly every helper below reads this field rather than
        // this.
        context = this;
        packageName = getPackageName();
        userInfoPrefs = this.getSharedPreferences("USERINFO",
                Context.MODE_PRIVATE);
        // Only writes a shared preference flag, so it does not depend on the layout set next.
        markProNavShown();
        setContentView(R.layout.activity_pay_more_counts);

        Intent startIntent = getIntent();
        fromPage = startIntent.getStringExtra("from");
        checkOrder = startIntent.getStringExtra("check_order");
        Log.d(TAG, "from = " + fromPage + ", " + checkOrder);
        // aliPayPrefs must be ready before initViews, which reads the share_sign value from it to
        // choose the gift icon.
        aliPayPrefs = getSharedPreferences("alipay", Context.MODE_PRIVATE);
        userInfoPrefs = this.getSharedPreferences("USERINFO",
                Context.MODE_PRIVATE);
        loggedIn = ConfigHelper.getInstance().isLogin(context);
        // A VIP push notification is counted, reported and marked read only when the intent
        // carries that type and a positive index. The index defaults to 0 when the extra is
        // absent.
        String intentFrom = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        Log.d(TAG, "notification = " + intentFrom + ", index = " + index);
        if (TextUtils.equals(intentFrom, PushInfo.TYPE_VIP) && index > 0) {
            // 会员推送数据统计
            EventTracker.getInstance().newEvent().setKey1(106).setKey2(1).setKey3(index).build().send(context);
            PayEventHelper.getInstance().onPushClicked(context, 1);
            PushMessageCenter.getInstance().markRead(context, index);
        }
        // initViews comes before refreshUserInfo and loadVipPrices because both write to views and
        // to the adapter it creates.
        initViews();
        this.sessionManager = LoadingDialog.getInstance();
        refreshUserInfo();
        loadVipPrices();
        EventTracker.getInstance().newEvent().setKey2(121000).setKey3(2).build().send(context);
        PayEventHelper.init(this);

        //本地缓存的更新时间
        long updateTime = SpManager.getLong(context, "customer_service_info",
                "customer_service_update_time", 0L);
        // Customer-service info is refreshed in the background only for VIP users, and only when
        // the current time is past the stored update time. With no stored value the default 0 lets
        // any VIP qualify.
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "run: updateTime=" + updateTime + ", l=" + currentTime);
        if (NetworkUtil.isVip(context, false) && currentTime > updateTime) {  // 当前时间大于更新时间
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CommonParams params = CommonParams.getInstance();
                    params.updateCustomerServiceInfo(context); // 更新客服信息
                    params.updateConfig();
                }
            });
        }
    }

    /**
     * Builds the pay-type rows from the paySwitch array of the cached price JSON. Ids 1 and 6
     * belong to the Alipay row and 2 and 5 to the WeChat row. The first enabled id in each family
     * becomes that family's default in PayTypeDefaults, and the first row added is checked.
     * Example: [{id:1,status:1},{id:5,status:1}] with WeChat ready gives aliPayId 1, weChatPayId
     * 5, a checked Alipay row and an unchecked WeChat row.
     */
    private void buildPayTypeList() {
        // Reset on every build so defaults from an earlier configuration cannot survive a switch
        // that disables them.
        PayTypeDefaults.aliPayId = -1;
        PayTypeDefaults.weChatPayId = -1;
        ArrayList<PayTypeBean> payTypeList = new ArrayList<>();
        PayTypeBean aliPayType = createAlipayPayType();
        PayTypeBean wxPayType = createWeChatPayType();
        String paySwitch = EngineChecker.getVipPriceJson(this);
        // An empty cache or the literal "[]" skips parsing entirely. Both defaults then stay at
        // -1, which triggers the Alipay fallback below.
        if (!TextUtils.isEmpty(paySwitch) && !paySwitch.equalsIgnoreCase("[]")) {
            try {
                JSONObject switchJson = new JSONObject(paySwitch);
                JSONArray switchArray = switchJson.optJSONArray("paySwitch");
                if (switchArray != null) {
                    boolean firstHasChecked = false;
                    for (int i = 0; i < switchArray.length(); i++) {
                        JSONObject type = switchArray.getJSONObject(i);
                        int payId = type.optInt("id");
                        int payStatus = type.optInt("status");// 1-开启
                        type.optString("tip");
                        boolean pgStatus;
                        // 1、6:支付宝
                        if (payId == 1 || payId == 6) {
                            if (payStatus == 1 && PayTypeDefaults.aliPayId == -1) { // 该支付方式可用且为-1
                                PayTypeDefaults.aliPayId = payId; // 设置该方式为default
                            }
                            // The Alipay row needs no device check, so its status alone decides
                            // whether it is listed.
                            pgStatus = true;
                            if (payStatus == 1 && pgStatus) { // 完成支付列表制作
                                if (!firstHasChecked) {
                                    aliPayType.setChecked(true);
                                    firstHasChecked = true;
                                }
                                aliPayType.setPayId(PayTypeDefaults.aliPayId);
                                payTypeList.add(aliPayType);
                            }
                        } else if (payId == 2 || payId == 5) { // 2、5:微信
                            if (payStatus == 1 && PayTypeDefaults.weChatPayId == -1) {
                                PayTypeDefaults.weChatPayId = payId;
                            }
                            // The WeChat row is listed only when the switch is on and
                            // PayHandleUtil reports that WeChat pay can be used on this device.
                            pgStatus = PayHandleUtil.checkWeChatPayStatus(context);
                            if (payStatus == 1 && pgStatus) {
                                wxPayType.setPayId(PayTypeDefaults.weChatPayId);
                                if (!firstHasChecked) {
                                    wxPayType.setChecked(true);
                                    firstHasChecked = true;
                                }
                                payTypeList.add(wxPayType);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; rows added before the failure stay in the list.
                e.printStackTrace();
            }
        }
        // When no family has an enabled id, the Alipay row is offered checked with id 1, so the
        // user can still pay.
        if (PayTypeDefaults.aliPayId == -1 && PayTypeDefaults.weChatPayId == -1) {
            // 微信和支付宝都不可用时默认使用支付宝
            aliPayType.setChecked(true);
            aliPayType.setPayId(1);
            payTypeList.add(aliPayType);
        }

        // The container is emptied before the rows are inflated again, so repeated calls do not
        // stack duplicate rows on screen.
        payTypeContainer.removeAllViews();
        for (final PayTypeBean payType : payTypeList) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.layout_vip_order_pay_type, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            payTypeContainer.addView(v, params);
            ImageView payTypeIcon = v.findViewById(R.id.pay_type_icon);
            TextView payType_text = v.findViewById(R.id.pay_type_text);
            CheckBox checkPayTypeBox = v.findViewById(R.id.check_pay_type_box);
            payTypeViews.add(v);
            // The checkbox ignores touches. The row's click listener below is the only thing that
            // changes it, which keeps one box checked.
            checkPayTypeBox.setClickable(false);
            boolean checked = payType.isChecked();
            checkPayTypeBox.setChecked(checked);
            // checkedPayType ends up with the pay id of the row that was built checked.
            if (checked) {
                checkedPayType = payType.getPayId();
            }

            payTypeIcon.setImageResource(payType.getIconRes());
            payType_text.setText(payType.getName());
            final ViewGroup itemView = v;
            // Row click: checks this row's box, unchecks every other row in payTypeViews, and
            // records this row's pay id as the pay type to use.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (View payTypeView : payTypeViews) {
                        CheckBox target = payTypeView.findViewById(R.id.check_pay_type_box);
                        target.setChecked(payTypeView == itemView);
                    }
                    checkedPayType = payType.getPayId();
                    Log.d(TAG, "onClick: checkPayType = " + checkedPayType);
                }
            });
        }
    }

    /**
     * Sets only the WeChat row's label and icon; buildPayTypeList sets its pay id and checked
     * state.
     */
    private PayTypeBean createWeChatPayType() {
        PayTypeBean wxType = new PayTypeBean();
        wxType.setName(context.getString(R.string.wx));
        wxType.setIconRes(R.drawable.item_wechat_pay);
        return wxType;
    }

    /**
     * Sets only the Alipay row's label and icon; buildPayTypeList sets its pay id and checked
     * state.
     */
    private PayTypeBean createAlipayPayType() {
        PayTypeBean aliPayType = new PayTypeBean();
        aliPayType.setName(context.getString(R.string.pay_type_alipay_1001));
        aliPayType.setIconRes(R.drawable.item_alipay);
        return aliPayType;
    }

    /**
     * 预载入页面vip价格
     */
    private void loadVipPrices() {
        // Loads the order packages and then the pay types. Without a network it only shows the
        // network toast, so neither the order list nor the pay-type rows are built.
        if (!PhoneInfo.isNetworkAvailable(this)) {
            ToastUtil.showToast(context,
                    ResourceUtil2.getString(context, R.string.umcsdk_network_error));
            return;
        }

        String vipPrice = EngineChecker.getVipPriceJson(this);
        Log.d(TAG, "vipPrice = " + vipPrice);

        // Fetches again when more than two minutes (120000 ms) have passed since the last good
        // fetch, or when the cache is empty or "[]". Example: a last fetch 90 s ago with a
        // non-empty cache gives 90000, not above 120000, so the cached list is shown at once.
        // Math.abs also treats a clock moved back by more than two minutes as stale.
        if (Math.abs(System.currentTimeMillis() - lastPriceFetchTime) > 1000 * 2 * 60
                || TextUtils.isEmpty(vipPrice)
                || vipPrice.equalsIgnoreCase("[]")) {
            showProgress(true);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final CommonParams params = CommonParams.getInstance();
                    // Runs on the background executor because fetchPayConfig works over the
                    // network. An empty result, or the literal compared here, counts as a server
                    // error.
                    final String result = params.fetchPayConfig(1);
                    Log.d(TAG, "result = " + result);
                    if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("YWc=")) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                ToastUtil.showToast(
                                        context,
                                        ResourceUtil2.getString(context,
                                                R.string.server_exception));
                            }
                        });
                    } else { // 获取到了合法信息
                        // The fetch time is recorded only for a usable response, so a failed fetch
                        // is retried on the next call.
                        lastPriceFetchTime = System.currentTimeMillis();
                        // The response is decrypted with CommonData.AESKey before parsing.
                        // parseOrders may return null, which bindOrders turns into the
                        // server-error toast.
                        String mJsonData = EngineChecker
                                .decrypt(result, CommonData.AESKey, "utf-8"); // 解析VIP服务器返回的结果集
                        final List<OrderBean> orders = EngineChecker.parseOrders(mJsonData);       // 将数据集转化为list
                        try {
                            // Views and the adapter are touched only inside these posted
                            // runnables, which run on the main looper.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    onOrdersLoaded(orders);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    ToastUtil.showToast(
                                            context,
                                            ResourceUtil2.getString(context,
                                                    R.string.server_exception));
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Cached path: the list is bound on the calling thread at once, and a background fetch
            // refreshes the stored configuration for later calls. The fetch's return value is not
            // used here.
            onOrdersLoaded(EngineChecker.parseOrders(vipPrice));
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CommonParams.getInstance().fetchPayConfig(1);
                }
            });
        }
    }

    /**
     * Orders are bound before pay types, and both read the price configuration. A null list still
     * lets pay types be built after the error toast in bindOrders.
     */
    private void onOrdersLoaded(List<OrderBean> orders) {
        bindOrders(orders);
        buildPayTypeList();
    }

    /**
     * Rebuilds the shown order list. Types 101 and 100 are always dropped, and 103 is kept only
     * when shouldShowFreePayOrder allows it. A non-empty checkOrder checks the order with that
     * key. Otherwise only the order at index 0 of the input is checked, with count 1 if it is a
     * multi-count order.
     */
    private void bindOrders(List<OrderBean> orders) {
        if (orders == null) {
            showProgress(false);
            ToastUtil.showToast(context,
                    ResourceUtil2.getString(context, R.string.server_exception));
            return;
        }

        this.orders.clear();
        boolean positionChanged = false;
        for (int j = 0; j < orders.size(); j++) {
            OrderBean o = orders.get(j);
            if (TextUtils.equals(o.getType(), "101")
                    || TextUtils.equals(o.getType(), "100")
                    || (TextUtils.equals(o.getType(), "103") && !shouldShowFreePayOrder())) {
                continue;
            }
            if (!TextUtils.isEmpty(checkOrder)) {
                o.setChecked(TextUtils.equals(o.getOrderKey(), checkOrder));
            } else {
                if (j == 0) {
                    // 默认选中第一个
                    if (o.isMultiple()) {
                        o.setNum(1);
                    }
                    o.setChecked(true);
                } else {
                    o.setChecked(false);
                }
            }
            // When several orders end up checked, the last one sets the scroll position.
            if (o.isChecked()) {
                defaultOrderPosition = j;
            }
            String orderMonth = o.getCurrentPrice();

            // "#.##" drops trailing zeros and rounds to two places: "30.00" becomes "30" and
            // "19.90" becomes "19.9". A non-numeric price throws NumberFormatException from
            // parseFloat.
            NumberFormat format = new DecimalFormat("#.##");
            orderMonth = format.format(Float.parseFloat(orderMonth));
            String totalPrice = o.getOriginPrice();
            totalPrice = format.format(Float.parseFloat(totalPrice));

            o.setCurrentPrice(orderMonth);
            o.setOriginPrice(totalPrice);

            this.orders.add(o);
            // positionChanged tells the adapter that at least one multi-count order is present.
            if (o.isMultiple()) {
                positionChanged = true;
            }
        }
        orderAdapter.setOrders(this.orders, positionChanged);
        // Posted so the scroll happens after the RecyclerView has laid out the new data.
        orderRecyclerView.post(() -> scrollToDefaultOrder());
        // Runs after setOrders because getCheckedOrder reads the adapter's data, not the orders
        // argument.
        updatePayPrice();

        if (orderRecyclerView != null) {
            OrderBean orderBean = getCheckedOrder();
            Log.d(TAG, "orderBean = " + orderBean);
            // The exposure event uses the order id parsed as an int, so it is sent only for a
            // non-empty id.
            if (orderBean != null && !TextUtils.isEmpty(orderBean.getId())) {
                EventTracker.getInstance().newEvent().setKey1(132).setKey2(Integer.parseInt(orderBean.getId())).buildExposure().send(context);
            }
        }
        // Reapplies a coupon passed in the starting intent with create true, which also moves the
        // selection to the first order that coupon supports.
        applyTicketFromIntent(getIntent(), true);
    }

    private void scrollToDefaultOrder() {
        orderRecyclerView.scrollToPosition(defaultOrderPosition);
    }

    /**
     * Returns the first checked order in adapter order, or null when the adapter is missing or
     * nothing is checked. With several multi-count orders checked the earliest one wins, and
     * callers use it for the coupon, the pay flag and the order type.
     */
    private OrderBean getCheckedOrder() {
        if (orderAdapter != null) {
            for (int i = 0; i < orderAdapter.getData().size(); i++) {
                OrderBean orderBean = orderAdapter.getData().get(i);
                if (orderBean.isChecked()) {
                    return orderBean;
                }
            }
        }
        return null;
    }

    /**
     * Finds and wires every view and both adapters. It must run before anything that calls
     * updatePayPrice or refreshUserInfo, since those read the fields assigned here.
     */
    private void initViews() {
        backButton = findViewById(R.id.pay_nav_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.pay_nat_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        feedbackButton = findViewById(R.id.btn_feedback);
        feedbackButton.setOnClickListener(this);
        feedbackButton.setTag(9);
        giftButton = findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(this);
        giftButton.setTag(12);
        giftButton.setVisibility(getIntent().getBooleanExtra("showShare", false) ? View.VISIBLE : View.GONE);
        // The gift icon falls back to the share-award image when this user's share_sign is 12 or
        // EngineChecker disallows the gift. The iv_gift click applies the same test to choose its
        // target.
        int shareSigns = aliPayPrefs.getInt("share_sign" + ConfigHelper.getInstance().getUid(context), -1);
        int giftResource = (shareSigns == 12 || !EngineChecker.canShowGift(context)) ? R.drawable.share_awards : R.drawable.gift;
        giftButton.setImageResource(giftResource);
        memberLayout = findViewById(R.id.ll_member);
        memberLayout.setOnClickListener(this);
        avatarView = findViewById(R.id.icon_pay_main);
        sexIcon = findViewById(R.id.pay_iv_sex);
        userNameView = findViewById(R.id.user_name);
        vipLogo = findViewById(R.id.vip_logo);
        advertiseView = findViewById(R.id.pay_adv);
        freeTrialView = findViewById(R.id.tv_free_trial);
        freeTrialNotice = findViewById(R.id.free_trial_notification);
        freeTrialView.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.arrow_white);
        // setCompoundDrawables draws with the drawable's own bounds. They must be set here (10 by
        // 20 pixels) or the arrow would have no size.
        drawable.setBounds(0, 0, 10, 20);
        freeTrialView.setCompoundDrawables(null, null, drawable, null);

        progressLayout = findViewById(R.id.progress_layout);
        progressImage = findViewById(R.id.progerss_img);

        // While this value stays 1, coupons of order type 1 and of type 3 pass the filter in
        // applyTicketList.
        payTypeFilter = 1;

        ticketThreshold = EngineChecker.currentOrderPrice;
        orderRecyclerView = findViewById(R.id.order_recycle_view);
        // Orders scroll horizontally, which is why scrollToDefaultOrder brings the checked order
        // into view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderAdapter(context, R.layout.item_order_layout, orders);
        orderRecyclerView.setAdapter(orderAdapter);

        orderAdapter.setOnOrderActionListener(new OrderAdapter.OnOrderActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<OrderBean> orders = orderAdapter.getData();
                OrderBean orderBean = orders.get(position);
                // Taps on type 101 and on multi-count orders are ignored; multi-count orders are
                // chosen with the plus and minus controls instead.
                if (TextUtils.equals(orderBean.getType(), "101") || orderBean.isMultiple()) {
                    return;
                }
                try {
                    String orderId = orderBean.getId();
                    if (!TextUtils.isEmpty(orderId)) {
                        EventTracker.getInstance().newEvent().setKey1(132).setKey2(Integer.parseInt(orderId)).build().send(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Selecting a single order clears every check and every count. Any multi-count
                // selection is dropped, and totalPrice returns to 0 on the next recomputation.
                for (OrderBean o : orders) {
                    o.setChecked(false);
                    o.setNum(0);
                }
                orderBean.setChecked(true);
                // The coupon is revalidated against the newly checked order. With no coupon, the
                // hint is rebuilt from the response. A coupon whose order ids lack this order is
                // dropped. A coupon that matches but fails updateTicketHint is dropped too, for
                // example a full-reduce coupon with fullPrice 50 on an order priced 30.
                if (checkedTicket == null) {
                    if (chosenTicketView != null) {
                        chosenTicketView.setVisibility(View.GONE);
                    }
                    applyTicketResponse(myTicketResponse);
                } else {
                    String orderId = orderBean.getId();
                    boolean match = checkedTicket.getOrderIds().contains(orderId);
                    Log.d(TAG, "contains = " + match);
                    if (!match) {
                        checkedTicket = null;
                        applyTicketResponse(myTicketResponse);
                    } else {
                        boolean validate = updateTicketHint(false);
                        if (!validate) {
                            checkedTicket = null;
                            applyTicketResponse(myTicketResponse);
                        }
                    }
                }
                // Price is recomputed before the list is redrawn, so both reflect the new
                // selection.
                updatePayPrice();
                orderAdapter.notifyDataSetChanged();
            }

            // First unchecks every order whose count is 0, which clears single-order selections,
            // then lowers this order's count. Example: count 1 becomes 0 and the order is
            // unchecked. At count 0 the order is only unchecked, and the method returns without
            // refreshing the list or the price.
            @Override
            public void onDecreaseClick(View view, int position) {
                List<OrderBean> orders = orderAdapter.getData();
                for (OrderBean orderBean : orders) {
                    if (orderBean.getNum() == 0) {
                        orderBean.setChecked(false);
                    }
                }
                OrderBean orderBean = orders.get(position);
                int number = orderBean.getNum();
                if (number == 0) {
                    orderBean.setChecked(false);
                    return;
                } else {
                    number--;
                    orderBean.setNum(number);
                }
                orderBean.setChecked(orderBean.getNum() > 0);
                orderAdapter.notifyDataSetChanged();
                updatePayPrice();
            }

            // Unchecks zero-count orders, then raises this order's count and checks it. Example: a
            // single order is checked with count 0 and the user taps plus on a multi-count order
            // priced 15. The single order is unchecked, the multi-count order gets count 1, and
            // updatePayPrice shows 15.
            @Override
            public void onIncreaseClick(View view, int position) {
                List<OrderBean> orders = orderAdapter.getData();
                for (OrderBean orderBean : orders) {
                    if (orderBean.getNum() == 0) {
                        orderBean.setChecked(false);
                    }
                }
                OrderBean orderBean = orders.get(position);
                int number = orderBean.getNum();
                number++;
                orderBean.setNum(number);
                orderBean.setChecked(orderBean.getNum() > 0);
                orderAdapter.notifyDataSetChanged();
                updatePayPrice();
            }
        });

        payPriceView = findViewById(R.id.tv_pay_price);
        findViewById(R.id.tv_sure_for_pay).setOnClickListener(this);
        chosenTicketView = findViewById(R.id.tv_chosen_ticket);
        chosenTicketView.setOnClickListener(this);
        scrollView = findViewById(com.qq.e.R.id.scrollView);

        // The grid uses one column per right, so all three rights sit in a single row.
        RecyclerView vipRightRecycler = findViewById(R.id.vip_right_recycler);
        List<VipRightItem> vipRightItems = new ArrayList<>();
        vipRightItems.add(new VipRightItem(R.drawable.icon_more_multi, context.getString(R.string.more_multi)));
        vipRightItems.add(new VipRightItem(R.drawable.icon_no_ad, context.getString(R.string.no_advertise)));
        vipRightItems.add(new VipRightItem(R.drawable.vip_right_logo, context.getString(R.string.noble_identity)));
        HeaderFooterAdapter vipRightsAdapter = new HeaderFooterAdapter<VipRightItem>(context, R.layout.item_new_vip_rights, vipRightItems) {
            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                // Each cell shows the right's icon and label in a fixed text colour.
                VipRightItem vipRightItem = data.get(position);
                ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                TextView itemDescribe = (TextView) holder.getView(R.id.item_describe);
                itemImg.setImageResource(vipRightItem.iconRes);
                itemDescribe.setTextColor(PayMoreCountsActivity.this.context.getResources().getColor(R.color.color_333333));
                itemDescribe.setText(vipRightItem.label);
            }
        };
        vipRightRecycler.setLayoutManager(new GridLayoutManager(context, vipRightItems.size()));
        vipRightRecycler.setHasFixedSize(true);
        vipRightRecycler.setAdapter(vipRightsAdapter);

        payTypeContainer = findViewById(R.id.pay_type_container);
        contactServiceIcon = findViewById(R.id.contact_customer_service);
        contactServiceIcon.setOnClickListener(this);
        protocolCheckBox = findViewById(R.id.check_vip_protocol);

        // The agreement checkbox starts checked and hidden only when there is a network and the
        // global config's protocol status is 1. Otherwise it is shown unchecked, and the pay
        // button opens the privacy guide until the box is ticked.
        GlobalConfigBean globalConfigBean =
                GlobalConfigManager.parseConfig(GlobalConfigManager.getConfig());
        boolean protocolChecked = PhoneInfo.isNetworkAvailable(this) && globalConfigBean != null
                && globalConfigBean.getData() != null
                && globalConfigBean.getData().getProtocolCheckedStatus() == 1;
        LogUtil.d(TAG, "initProtocolView: " + protocolChecked);
        protocolCheckBox.setChecked(protocolChecked);
        protocolCheckBox.setVisibility(protocolChecked ? View.GONE : View.VISIBLE);

        TextView userProtocolTextView = findViewById(R.id.vip_user_protocol);
        String userProtocolString = getString(R.string.vip_user_protocol);
        SpannableString spannableString = new SpannableString(userProtocolString);
        String subProtocolString = getString(R.string.user_protocol);
        // The link span is added only when the agreement text contains the sub-string; otherwise
        // the text is shown plain.
        int startIndex = userProtocolString.indexOf(subProtocolString);
        if (startIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Sets a transparent highlight so the tapped link does not stay tinted.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding without calling super keeps only this colour, so the link text is
                    // not underlined.
                    ds.setColor(context.getResources().getColor(R.color.color_666666));
                }
            }, startIndex, startIndex + subProtocolString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        userProtocolTextView.setText(spannableString);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        userProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the price in priority order. First the multi-count totalPrice when non-zero; then
     * calculatePrices' needPayMoney, passed through the shared discount unless the checked order's
     * type is 103; then "0" when calculatePrices returns null. Example: a multi-count order priced
     * 15 with count 2 gives totalPrice 30 and the text "30".
     */
    private void updatePayPrice() {
        Map<String, String> priceMap = calculatePrices();
        boolean isVipOrder = false;
        OrderBean orderBean = getCheckedOrder();
        if (orderBean != null) {
            isVipOrder = TextUtils.equals(orderBean.getType(), "103");
        }
        // 计算批量购买的总价
        buildBatchOrderJson();
        // The buildBatchOrderJson call just above is made for its side effect of recomputing
        // totalPrice; its returned JSON is not needed here.
        if (totalPrice != 0) {
            String payPrice = new DecimalFormat("#.##").format(totalPrice);
            payPriceView.setText(payPrice);
        } else if (priceMap != null) {
            String needPayMoney = priceMap.get("needPayMoney");
            String originMoney = priceMap.get("originMoney");
            Log.d(TAG, "updatePayPrice: needPayMoney=" + needPayMoney);
            if (needPayMoney != null) {
                if (!isVipOrder) {
                    needPayMoney = VipRightsDialogUtil.getDiscountPrice(Float.parseFloat(needPayMoney));
                }
                payPriceView.setText(needPayMoney);
            }
        } else {
            payPriceView.setText("0");
        }
    }

    /**
     * Requests VIP status with the progress overlay and without the account-switch route.
     */
    private void refreshVipStatus(SharedPreferences userInfoPrefs) {
        requestVipStatus(userInfoPrefs, true, false);
    }

    /**
     * Posts the AES-encrypted user params and updates the VIP header from the reply's flag, vip,
     * endtime and current fields. The diff-login route is used when checkAccountSwitch holds
     * without a stored user status, or when a guest payment flag exists without one. Otherwise the
     * switch-device route is used. Empty params show the server-error toast and send nothing.
     */
    public void requestVipStatus(final SharedPreferences prefs, boolean showProgressDialog, final boolean checkAccountSwitch) {
        String params = UserUtil.getInstance().buildRequestParams(prefs, context);
        if (TextUtils.isEmpty(params)) {
            String tip = ResourceUtil2.getString(this.context,
                    R.string.server_exception);
            ToastUtil.showToast(this.context, tip);
            return;
        }
        Log.d(TAG, "requestParams = " + params);
        final String requestParams = AES.encryptToBase64(params);
        if (showProgressDialog) {
            showProgress(true);
        }
        final String url;
        boolean userStatus = ConfigHelper.getInstance().getBoolean(prefs, CommonData.USER_STATUS);
        final Boolean payedBefore = SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        final boolean differentUidLoginPayedBefore = !userStatus && payedBefore;
        boolean isDiffLogin = false;
        // Example: checkAccountSwitch false, USER_STATUS false and user_pay_success true give
        // differentUidLoginPayedBefore true, so the diff-login URL is used.
        if ((checkAccountSwitch && !userStatus) || differentUidLoginPayedBefore) {
            url = CommonData.diffloginUidUrl;
            isDiffLogin = true;
        } else {
            url = CommonData.switchDeviceUrl;
        }
        LogUtil.d(TAG, "toServer: url = " + url + ", " + isDiffLogin);
        final boolean diffUidLogin = isDiffLogin;
        HttpClient.getInstance().post(url, requestParams, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String jsonData) {
                Log.d(TAG, "success " + jsonData);
                if (TextUtils.isEmpty(jsonData)) {
                    Log.d(TAG, "server return empty");
                    showProgress(false);
                    return;
                }
                try {
                    JSONObject localObject = new JSONObject(jsonData);
                    int flag = localObject.optInt("flag");
                    int vipInt = localObject.optInt("vip");
                    Log.d(TAG, "flag = " + flag + "v_p = " + vipInt);
                    String vipEndTime = localObject.optString("endtime");
                    String current = localObject.optString("current");

                    // The text colour is reset to the normal tone before any branch can switch it
                    // to red for an expired membership.
                    advertiseView.setTextColor(context.getResources().getColor(R.color.color_5e4626));
                    // Diff-login reply: vip 4 shows the expired text. A vip above 1 refreshes the
                    // guest payment flags, shows the end date (with the trial title during a
                    // trial), saves the VIP type, and requests navigation when this was an
                    // account-switch check. This branch returns before updateVipLogo and the later
                    // message.
                    if (diffUidLogin) {
                        if (vipInt == 4) {
                            advertiseView.setTextColor(context.getResources().getColor(R.color.coloer_ff0000));
                            advertiseView.setText(R.string.has_due_time);
                        } else if (vipInt > 1) {
                            //刷新时间
                            SpManager.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            SpManager.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                            Log.d(TAG, "endtime = " + vipEndTime);

                            if (!TextUtils.isEmpty(vipEndTime)) {
                                String time = formatEndTime(vipEndTime);
                                String endtimeTitel = context.getResources().getString(R.string.vip_pay_close_title);
                                boolean tryTime = NetworkUtil.isTrialVip(context);
                                if (tryTime) {
                                    endtimeTitel = context.getResources().getString(R.string.try_use_endtime_title);
                                }
                                endtimeTitel = endtimeTitel + time;
                                advertiseView.setText(endtimeTitel);
                            }
                            NetworkUtil.saveVipType(context, vipInt);
                            ConfigHelper.getInstance().setVip(context, true);
                            if (checkAccountSwitch && !userStatus) {
                                // Removing pending 14 messages first keeps at most one navigation
                                // queued.
                                messageHandler.removeMessages(14);
                                messageHandler.sendEmptyMessage(14);
                            }
                            if (VipRightsDialogUtil.discountInfo != null) {
                                VipRightsDialogUtil.discountInfo = null;
                            }
                        }
                        showProgress(false);
                        return;
                    }

                    // flag 1 stores the VIP value under USER_V001 and updates the header; any
                    // other flag only hides the progress overlay.
                    if (flag == 1) {

                        ConfigHelper.getInstance().putInt(userInfoPrefs, "USER_V001", vipInt);

                        Log.d(TAG, "无其他设备登录该账号");
                        if (vipInt == 4) {
                            advertiseView.setTextColor(context.getResources().getColor(R.color.coloer_ff0000));
                            advertiseView.setText(R.string.has_due_time);
                            updateFreeTrialText();
                        } else if (vipInt > 1) {
                            Log.d(TAG, "endtime = " + vipEndTime);
                            if (!TextUtils.isEmpty(vipEndTime)) {
                                String endtimeTitel = context.getString(R.string.vip_pay_close_title);
                                // vip 5 outside a free trial uses the no-ad end-time title.
                                if (vipInt == 5 && !EngineChecker.isFreeTrialVip(context)) {
                                    endtimeTitel = context.getString(R.string.no_ad_vip_end_time);
                                }
                                // 试用中取会员到期时间与试用到期时间中较晚的一个
                                if (EngineChecker.isFreeTrialVip(context)) {
                                    long trailEndTime = aliPayPrefs.getLong(
                                            "trial_endTime", 0);
                                    // Both values are epoch seconds. Example: a server endtime of
                                    // 1000 and a stored trial end of 2000 give 2000, which
                                    // formatEndTime then shows.
                                    vipEndTime = String.valueOf(Math.max(
                                            Long.parseLong(vipEndTime),
                                            trailEndTime));
                                }
                                String time = formatEndTime(vipEndTime);
                                endtimeTitel = endtimeTitel + time;
                                advertiseView.setText(endtimeTitel);
                            }
                            NetworkUtil.saveVipType(context, vipInt);
                            ConfigHelper.getInstance().setVip(context, true);
                            try {
                                // Days left = |endtime - current| / 86400. Example: 345600 seconds
                                // gives 4.0, which is above 3, so the expiration marker is reset
                                // to 0. Parse failures, such as an empty current, are only logged.
                                int result = Math.abs(Integer.parseInt(vipEndTime) - Integer.parseInt(current));
                                double finalResult = result * 1.0 / (60 * 60 * 24);
                                boolean diffResult = finalResult > 3;
                                Log.d(TAG, "diffTime = " + result + ", result = " + finalResult
                                        + ", diffResult = " + diffResult);
                                if (diffResult) {
                                    userInfoPrefs.edit().putInt(ConfigHelper.getInstance().getUid(context)
                                            + "HASEXPIRATION", 0).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (VipRightsDialogUtil.discountInfo != null) {
                                VipRightsDialogUtil.discountInfo = null;
                            }
                        }
                        showProgress(false);
                    } else {
                        Log.d(TAG, "先不管");
                        showProgress(false);
                    }
                    // Runs after the flag is handled, so the logo reflects the status just saved.
                    updateVipLogo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                    showProgress(false);
                }
                // Account-switch checks always take the diff-login route, which returns inside the
                // try once the reply parses. For those checks, this send therefore runs only after
                // a JSON parse failure.
                if (checkAccountSwitch && !userStatus) {
                    messageHandler.removeMessages(14);
                    messageHandler.sendEmptyMessage(14);
                }
            }

            @Override
            public void onFailed(String result) {
                Log.d(TAG, "failed = " + result);
                // A failed request only hides the overlay; the header keeps the text set by
                // refreshUserInfo.
                showProgress(false);
            }
        });
    }

    /**
     * Treats the string as epoch seconds, appends "000" to get milliseconds, and formats as
     * yyyy.MM.dd in the default locale and time zone. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    private String formatEndTime(String vipEndTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(Long.parseLong(vipEndTime + "000"));
        String time = format.format(date);
        return time;
    }

    @Override
    protected void onResume() {
        // Status bar styling is applied before super.onResume, and the top background after it.
        updateStatusBar(false);
        super.onResume();
        setTopBackground(this, context.getResources().getDrawable(R.drawable.bg_pay_more_top));
        // Enters ad position 2 here and leaves it in onPause, so each resume is paired with a
        // leave.
        AdPositionManager.enterPosition(2);
        // User info and orders are rebuilt from the cache when login state changed since the last
        // refresh, or when the member profile screen was opened.
        if (loggedIn != ConfigHelper.getInstance().isLogin(context)
                || waitingForMemberReturn) {
            waitingForMemberReturn = false;
            refreshUserInfo();
            reloadOrders();
        }
        // The trial views are hidden once a trial has been applied or a valid VIP exists, and
        // shown again otherwise.
        boolean isShow = VipStatusManager.getInstance(context).isFreeTrialApplied(context) || NetworkUtil.isVipValid(context);
        freeTrialView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        freeTrialNotice.setVisibility(isShow ? View.GONE : View.VISIBLE);
        Log.d(TAG, "onResume " + returnedFromTicket + ", " + resumeStatus);
        // Example: the first resume has resumeStatus -1 and returnedFromTicket null, so coupons
        // reload. After the coupon picker returns, returnedFromTicket is "MyTicketActivity", so
        // that resume only clears it.
        if ((resumeStatus == -1 || TextUtils.equals(fromPage, "MyTicketActivity")) && !TextUtils.equals("MyTicketActivity", returnedFromTicket)) {
            loadMyTickets();
            boolean isNoLoginPayAction = SpManager.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
            Log.d(TAG, "onResume: isWXPay=" + PayManager.isWxPay);
            // A WeChat payment started without login is resolved by pulling VIP status on return.
            // The WeChat flag is then cleared so this happens once.
            if (isNoLoginPayAction && PayManager.isWxPay) {
                pullVipStatusFromServer();
                PayManager.isWxPay = false;
            }
            checkContactServiceVisibility();
            PayManager.getInstance().setPayInProgress(false);
        } else {
            returnedFromTicket = "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay on pause so it is not left animating behind another screen.
        showProgress(false);
        AdPositionManager.leavePosition(this, 2);
    }

    /**
     * Redraws the user header from stored prefs. For logged-in users it also starts a VIP status
     * request, whose reply can later replace the advert text set here. Guests get the default
     * avatar and name.
     */
    private void refreshUserInfo() {
        loggedIn = ConfigHelper.getInstance().isLogin(context);
        advertiseView.setText(String.format(
                context.getString(R.string.pay_adv),
                context.getString(com.qq.e.R.string.app_name)));
        if (loggedIn) {// 已经登陆的
            // 设置头像
            final Bitmap bitmap = BitmapUtil.decodeFile(
                    BitmapUtil.getImageDir(context) + "usericon"
                            + ConfigHelper.getInstance().getUid(context),
                    200 * 2, 200 * 2);
            // The avatar file is stored under the image directory as usericon plus uid and decoded
            // at 400 by 400. When it cannot be decoded, the login icon is shown instead of the
            // rounded bitmap.
            if (bitmap != null) {
                avatarView.setImageBitmap(BitmapUtil.createRoundBitmap(bitmap,
                        200 * 2, 200 * 2, 0, 0));
            } else {// 设置默认图片
                avatarView.setImageResource(R.drawable.icon_login);
            }

            //用户名/用户号码
            String userName = ConfigHelper.getInstance().getString(userInfoPrefs,
                    CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(userName)) {
                String userPhoneNumber = ConfigHelper.getInstance().getString(userInfoPrefs,
                        CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(userPhoneNumber)) {
                    userName = context.getString(R.string.has_login);
                } else {
                    // Masks the middle of the phone number: "13812345678" becomes "138****5678",
                    // built from the first three characters plus everything from index 7.
                    userName = userPhoneNumber.substring(0, 3) + "****"
                            + userPhoneNumber.substring(7);
                }
                userNameView.setText(userName);
            } else {
                userNameView.setText(userName);
            }

            //sexIcon
            int sex = ConfigHelper.getInstance().getInt(userInfoPrefs, CommonData.USER_SEX);
            sexIcon.setVisibility(View.VISIBLE);
            // Sex 1 and 2 pick the male and female badge; any other value hides it.
            if (sex == 1) {
                sexIcon.setImageResource(R.drawable.man_superscript);
            } else if (sex == 2) {
                sexIcon.setImageResource(R.drawable.woman_superscript);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
            refreshVipStatus(userInfoPrefs);
        } else { // 未登陆
            avatarView.setImageResource(R.drawable.icon_unlogin);
            userNameView.setText(R.string.no_login);
            sexIcon.setVisibility(View.GONE);
        }
        updateVipLogo();
        updateFreeTrialText();
    }

    /**
     * The VIP logo is in colour for a valid VIP, a no-ad VIP or a free-trial VIP, and grey
     * otherwise.
     */
    private void updateVipLogo() {
        // 是否会员
        boolean isShow = NetworkUtil.isVipValid(context)
                || NetworkUtil.isNoAdVip(context) || EngineChecker.isFreeTrialVip(context);
        if (isShow) {
            ApkUtils.setGray(vipLogo, false);
        } else {
            ApkUtils.setGray(vipLogo, true);
        }
    }

    /**
     * During a free trial the advert text shows the stored trial_endTime, read as seconds. Outside
     * a trial the text is left as it is.
     */
    private void updateFreeTrialText() {
        boolean isFree = EngineChecker.isFreeTrialVip(context);
        Log.d(TAG, "changeFreeTrialStatus: checkFreePay=" + isFree);
        if (isFree) {
            Long endTime = aliPayPrefs.getLong("trial_endTime", 0);
            String time = formatEndTime(String.valueOf(endTime));
            advertiseView.setTextColor(context.getResources().getColor(R.color.color_5e4626));
            advertiseView.setText(context.getString(R.string.vip_pay_close_title) + time);
        }
    }

    @Override
    public void onClick(final View v) {
        // Any click within one second of the previous one is dropped, for every button handled
        // here.
        if (ApkUtils.isFastClick(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_sure_for_pay: {
                // Payment needs the agreement ticked and a network; otherwise a guide or a toast
                // is shown and nothing is paid.
                if (!protocolCheckBox.isChecked()) {
                    PermissionUtil.showPrivacyGuidePopup(context, protocolCheckBox);
                    return;
                }
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showToast(context,
                            ResourceUtil2.getString(context, R.string.umcsdk_network_error));
                    return;
                }
                OrderBean orderBean = getCheckedOrder();
                // Ad-free VIPs buying an upgrade order see a pay ad first. When the ad finishes,
                // goPay runs on the main looper. The ad's pay callback forwards type 1 results as
                // message 1 and types 2 and 5 as message 10.
                boolean showUnionAd = NetworkUtil.isAdFreeVip(context, false) && orderBean != null && EngineChecker.isUpgradeOrder(orderBean);
                if (showUnionAd) {
                    PayAdManager.getInstance().showPayAd(context, 5, new PayAdManager.AdCallback() {
                        @Override
                        protected void onAdFailed() {

                        }

                        @Override
                        protected void onAdFinished() {
                            PayMoreCountsActivity.this.messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    goPay();
                                }
                            });
                        }
                    }, new PayManager.PayCallback() {
                        @Override
                        public void onPayStyle(int payStyle) {

                        }

                        @Override
                        public void onPayStart() {
                            showProgress(true);
                        }

                        @Override
                        public void onPayFinish(Map<String, Object> params) {
                            try {
                                LogUtil.d(TAG, "payFinish: map=" + params);
                                if (params == null) {
                                    return;
                                }
                                // The casts throw on missing or differently typed values, and the
                                // surrounding catch only logs that.
                                int type = (int) params.get("type");
                                Object result = params.get("result");
                                Object object = params.get("object");

                                LogUtil.d(TAG, "payFinish: type = " + type + ", result = " + result);
                                boolean payResult = false;
                                if (type == 1) {
                                    Message message = messageHandler.obtainMessage(1);
                                    message.obj = object;
                                    messageHandler.sendMessage(message);
                                    // payResult is true for Alipay status 9000, or for code 0 from
                                    // types 2 and 5. Only then is the upgrade-success event sent.
                                    payResult = TextUtils.equals((String) result, "9000");
                                } else if (type == 2 || type == 5) {
                                    Message msg = messageHandler.obtainMessage(10);
                                    msg.arg1 = (int) result;
                                    messageHandler.sendMessage(msg);
                                    payResult = ((int) result == 0);
                                }
                                if (payResult) {
                                    // 去广告会员补差价支付成功事件
                                    EventTracker.getInstance().newEvent()
                                            .setDescription("去广告会员补差价,实际支付成功次数")
                                            .setKey2(89000).setKey3(5).setKey4(3).build().send(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    goPay();
                }
                break;
            }
            case R.id.pay_nav_back: { // 返回
                // The keyboard is hidden before finishing so it does not linger over the previous
                // screen.
                hideKeyboard(v);
                closePage();
            }
            break;
            case R.id.ll_member: { // 会员按钮
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showToast(
                            this.context,
                            ResourceUtil2.getString(this.context,
                                    R.string.umcsdk_network_error));
                    return;
                }
                // Logged-in users open the profile screen and set waitingForMemberReturn so
                // onResume refreshes; guests open the login screen.
                if (ConfigHelper.getInstance().isLogin(context)) {
                    Intent intent = new Intent(this.context,
                            UserInfoManagerActivity.class);
                    this.context.startActivity(intent);
                    waitingForMemberReturn = true;
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(this.context, LoginActivity.class);
                    this.context.startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                }
            }
            break;
            case R.id.btn_feedback: {//意见反馈
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
            break;

            case R.id.tv_free_trial: {// 点击免费试用按钮
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this.context, ResourceUtil2.getString(this.context, R.string.umcsdk_network_error));
                    return;
                }
                VipReporter.report(context, 13);
                // The alipay prefs are opened in multi-process mode on API 11 and above, so values
                // written by other processes are seen.
                SharedPreferences sp2 = this.context.getSharedPreferences(
                        "alipay",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                int freeTime = sp2.getInt("free_time", 0);
                int freeTimeStrategy = EngineChecker.getFreeTimeStrategy(context);
                // Strategy 2 removes the stored free time, but freeTime was read before the
                // removal. This click still uses the old value, and the next one sees 0.
                if (freeTimeStrategy == 2) {
                    sp2.edit().remove("free_time").remove("free_time_change").apply();
                }
                // With free time left the user only gets a toast (1 when already in a trial, 2
                // otherwise); with none, the trial request is sent.
                if (freeTime > 0) {
                    boolean checkFreePay = EngineChecker.isFreeTrialVip(context);
                    if (checkFreePay) {
                        showFreeTrialToast(1);
                    } else {
                        showFreeTrialToast(2);
                    }
                } else {
                    requestFreeTrial();
                }
            }
            break;
            case R.id.iv_gift: { // 点击礼包图标
                // Uses the same share_sign and gift test as initViews. The gift page opens when
                // allowed; otherwise the share screen is started by its class name.
                int shareResource = aliPayPrefs.getInt("share_sign" + ConfigHelper.getInstance().getUid(context), -1);
                if (shareResource != 12 && EngineChecker.canShowGift(context)) {
                    Intent giftIntent = new Intent(context, GiftActivity.class);
                    startActivity(giftIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    return;
                }
                Intent shareIntent = new Intent();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ComponentName componentName = new ComponentName(getPackageName(), "com.mibelor.maid.ShareActivity");
                shareIntent.setComponent(componentName);
                startActivity(shareIntent);
            }
            break;
            case R.id.tv_chosen_ticket: { // 进入我的优惠券页面
                // Coupon usability is recomputed with fromClick true, which leaves the hint text
                // alone. The picker opens only when at least one coupon exists, receiving the list
                // as JSON with request code 1000 for onActivityResult.
                applyTicketList(myTicketResponse, true);
                if (tickets != null && tickets.size() > 0) {
                    Intent ticketList = new Intent(context, MyTicketActivity.class);
                    JSONArray jsonArray = buildTicketsJson();
                    Log.d(TAG, "jsonArray = " + jsonArray.toString());
                    ticketList.putExtra("from", TAG);
                    ticketList.putExtra("ticketsJsonArray", jsonArray.toString());
                    startActivityForResult(ticketList, 1000);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.no_other_used_ticket));
                }
                break;
            }
            case R.id.contact_customer_service: { // 联系客服
                Intent intent = new Intent(context, CustomerConsultActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
        }
    }


    /**
     * Recomputes totalPrice from zero and builds the order JSON sent with the payment. Each
     * multi-count order with a count above 0 adds count times its price plus {id, num}. Each
     * checked single order adds {id, num 1}, plus the shared discount's ticket id outside type 103
     * when that id is not -1. Example: price "15" with count 2 adds 30 and {"id":..,"num":2}. An
     * empty array returns null.
     */
    private String buildBatchOrderJson() {
        totalPrice = 0;
        JSONArray jsonArray = new JSONArray();
        if (orderAdapter != null) {
            List<OrderBean> orders = orderAdapter.getData();
            for (int i = 0; i < orders.size(); i++) {
                OrderBean orderBean = orders.get(i);
                int num = orderBean.getNum();
                if (orderBean.isMultiple()) {
                    if (num > 0) {
                        String orderMonth = orderBean.getCurrentPrice();
                        totalPrice = totalPrice + (num * Float.parseFloat(orderMonth));

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", orderBean.getId());
                            jsonObject.put("num", orderBean.getNum());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (orderBean.isChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", orderBean.getId());
                        jsonObject.put("num", 1);
                        //去广告会员补差价不用传递票
                        if (!TextUtils.equals(orderBean.getType(), "103") && VipRightsDialogUtil.discountInfo != null
                                && VipRightsDialogUtil.discountInfo.ticketId != -1) {
                            jsonObject.put("tid", VipRightsDialogUtil.discountInfo.ticketId);
                        }
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.d(TAG, "getBatchOrderInfo: batchJson=" + jsonArray);
        if (jsonArray.length() == 0) {
            return null;
        }
        return jsonArray.toString();
    }

    /**
     * Starts a payment for the checked order. Sub-channel 52 requires login first. A null price
     * map (no checked order or an unparsable price) stops here, as do types 100 and 101 and a pay
     * type of -1. Otherwise the paying flag is set, the pay flag, batch JSON and price are built,
     * and PayManager pays with messageHandler.
     */
    private void goPay() {
        EventTracker.getInstance().newEvent().setKey2(121000).setKey3(3).build().send(context);

        boolean accountLogined = ConfigHelper.getInstance().isLogin(context);
        boolean ifevent = DualaidApkInfoUser.getSubChId(context) == 52;
        if (ifevent && !accountLogined) {
            openLoginPage(false);
            return;
        }
        OrderBean orderBean = getCheckedOrder();
        Map<String, String> moneyMap = calculatePrices();
        if (moneyMap == null) {
            return;
        }
        String needPayMoney = moneyMap.get("needPayMoney");
        String favourableMoney = moneyMap.get("favourableMoney");
        String originMoney = moneyMap.get("originMoney");

        boolean isVipOrder = false;
        if (orderBean != null) {
            isVipOrder = TextUtils.equals(orderBean.getType(), "100")
                    || TextUtils.equals(orderBean.getType(), "101");
        }
        if (orderBean != null && !isVipOrder) {
            PayManager.isWxPay = false;
            if (checkedPayType == -1) {
                return;
            }
            // The paying flag is set before the pay call and cleared by the handler's result
            // cases.
            PayState.setPaying(getApplicationContext(), true);
            // 获取支付所需要的flag参数
            String payFlag = buildPayFlag();
            String realBatchJson = buildBatchOrderJson();
            // 如果支付自定义的对应数量，计算出支付费用
            if (totalPrice != 0) {
                // A non-zero multi-count total replaces both the amount to pay and the original
                // amount, formatted with "#.##".
                NumberFormat format = new DecimalFormat("#.##");
                needPayMoney = format.format(totalPrice);
                originMoney = needPayMoney;
            }
            try {
                // The shared discount applies to every order type except 103. An unparsable amount
                // is logged and kept unchanged.
                if (needPayMoney != null && !TextUtils.equals(orderBean.getType(), "103")) {
                    needPayMoney = VipRightsDialogUtil.getDiscountPrice(Float.parseFloat(needPayMoney));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            PayManager payManager = PayManager.getInstance();
            PayOrderInfo info = new PayOrderInfo(payFlag, needPayMoney, originMoney, orderBean.getTitle());
            info.setOrderType(orderBean.getType());
            info.setBatchJson(realBatchJson);
            Log.d(TAG, "goPay: mCheckedPayType = " + checkedPayType + ", " + info);
            payManager.pay(this, checkedPayType, info, messageHandler);
            payManager.setPayCallback(new PayManager.PayCallback() {
                @Override
                public void onPayStyle(int payStyle) {

                }

                @Override
                public void onPayStart() {

                }

                @Override
                public void onPayFinish(Map<String, Object> params) {
                    LogUtil.d(TAG, "payFinish: " + params);
                    // Type 1 forwards the raw map as message 1. Types 2, 5 and 6 forward the int
                    // result as message 10, with the type in arg2. Other types are only logged.
                    int type = (int) params.get("type");
                    Object result = params.get("result");
                    Object object = params.get("object");

                    if (type == 1) {
                        Message message = messageHandler.obtainMessage(1);
                        message.obj = object;
                        messageHandler.sendMessage(message);
                    } else if (type == 2 || type == 5 || type == 6) {
                        Message msg = messageHandler.obtainMessage(10);
                        msg.arg1 = (int) result;
                        msg.arg2 = type;
                        messageHandler.sendMessage(msg);
                    }
                    LogUtil.d(TAG, "payFinish: type = " + type + ", result = " + result);
                }
            });
        }
    }

    /**
     * Opens the login screen, adding the ticket_login "from" extra only when fromTicket is true.
     */
    private void openLoginPage(boolean fromTicket) {
        Intent login = new Intent(context, LoginActivity.class);
        if (fromTicket) {
            login.putExtra("from", "ticket_login");
        }
        startActivity(login);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Prices the checked order. With a coupon that matches any listed order, the value is: type 1
     * = price x 0.1 x discount; type 2 = fixed price; type 3 = price - reducePrice once price
     * reaches fullPrice; others = 0. The map gets needPayMoney, favourableMoney and originMoney,
     * with 0 mapped to an empty string. Without such a coupon, only needPayMoney is set, to the
     * price at two places. Returns null when no order is checked or the price is bad.
     */
    private Map<String, String> calculatePrices() {
        OrderBean orderBean = getCheckedOrder();
        if (orderBean == null) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        String orderMonth = orderBean.getCurrentPrice();
        Log.d(TAG, "orderCurrentPrice = " + orderMonth);
        // 需要支付的金额
        String needPayMoney;
        String favourableMoney;
        boolean hasApplicableTicket = hasApplicableTicket();
        if (checkedTicket != null && hasApplicableTicket) {
            float discount = 0;
            float realOrderMonth = Float.parseFloat(orderMonth);
            switch (checkedTicket.getTicketType()) {
                case 1:
                    // Example: price 30 with discount 8 gives 30 x 0.8 = 24, so needPayMoney is
                    // "24.00" and favourableMoney is "6.00".
                    discount = (float) (realOrderMonth
                            * (0.1 * checkedTicket.getDiscount()));
                    break;
                case 2:
                    discount = checkedTicket.getFixedPrice();
                    break;
                case 3:
                    float fullPrice = checkedTicket.getFullPrice();
                    float reducePrice = checkedTicket.getReducePrice();
                    if (realOrderMonth >= fullPrice) {
                        // Example: price 30, fullPrice 20 and reducePrice 5 give 25, so
                        // needPayMoney is "25.00" and favourableMoney is "5.00". Below fullPrice
                        // the value stays 0.
                        discount = realOrderMonth - reducePrice;
                    }
                    break;
                default:
                    discount = 0;
                    break;
            }
            float realPay = realOrderMonth - discount;
            needPayMoney = discount == 0 ? "" : formatPrice(discount);
            favourableMoney = realPay == 0 ? "" : formatPrice(realPay);
            result.put("needPayMoney", needPayMoney);
            result.put("favourableMoney", favourableMoney);
            result.put("originMoney", orderMonth);
        } else {
            try {
                Log.d(TAG, "orderCurrentPrice = " + orderMonth);
                // Locale.ENGLISH keeps a dot as the decimal separator, so "30" becomes "30.00". A
                // parse failure returns null, which stops goPay.
                needPayMoney = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(orderMonth));
                result.put("needPayMoney", needPayMoney);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    /**
     * Formats with two decimals and a dot in any device locale, so 24f becomes "24.00".
     */
    private String formatPrice(float cutMoney) {
        Log.d(TAG, "before str = " + cutMoney);
        String str = String.format(Locale.ENGLISH, "%.2f", cutMoney);
        return str;
    }

    /**
     * Serialises every coupon, including its current canUse and its order ids, for the coupon
     * picker. A field that fails to go in leaves a partial object, which is still added.
     */
    private JSONArray buildTicketsJson() {
        JSONArray ticketArray = new JSONArray();
        for (int i = 0; i < tickets.size(); i++) {
            JSONObject ticketJson = new JSONObject();
            TicketBean ticket = tickets.get(i);
            try {
                ticketJson.put("ticketId", ticket.getTicketId());
                ticketJson.put("reducePrice", ticket.getReducePrice());
                ticketJson.put("fullPrice", ticket.getFullPrice());
                ticketJson.put("fixedPrice", ticket.getFixedPrice());
                ticketJson.put("experienceDays", ticket.getExperienceDays());
                ticketJson.put("orderType", ticket.getOrderType());
                ticketJson.put("ticketDiscount", ticket.getDiscount());
                ticketJson.put("ticketStartTime", ticket.getStartTime());
                ticketJson.put("ticketEndTime", ticket.getEndTime());
                ticketJson.put("ticketText", ticket.getTicketText());
                ticketJson.put("ticketType", ticket.getTicketType());
                ticketJson.put("canUse", ticket.canUse());
                ticketJson.put("orderIds", new JSONArray(ticket.getOrderIds()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ticketArray.put(ticketJson);
        }
        return ticketArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Marks the return from the coupon picker for onResume, whatever the result code.
        if (requestCode == 1000) {
            returnedFromTicket = "MyTicketActivity";
        }
        if (requestCode == 1000) {
            // Only RESULT_OK applies the returned coupon. create false keeps the current order
            // selection.
            if (resultCode == Activity.RESULT_OK) {
                applyTicketFromIntent(data, false);
                updatePayPrice();
            }
        }
    }

    /**
     * Applies the coupon in the intent's ticketBean extra, dropping the previous coupon first, so
     * an intent without one leaves none. A coupon whose order ids match no listed order hides the
     * hint and shows a toast before any selection change. With create true, the selection moves to
     * the first coupon order id that isOrderSupportedByTicket accepts. When none is accepted, the
     * coupon is dropped and the previously checked index is checked again. Exceptions are only
     * logged.
     */
    private void applyTicketFromIntent(Intent data, boolean create) {
        if (data != null) {
            try {
                checkedTicket = null;
                Object ticket = data.getParcelableExtra("ticketBean");
                if (ticket instanceof TicketBean) {
                    checkedTicket = (TicketBean) ticket;
                }
                Log.d(TAG, "checkedTicketBean = " + checkedTicket);
                if (checkedTicket == null) {
                    return;
                }
                boolean hasApplicableTicket = hasApplicableTicket();
                if (!hasApplicableTicket) {
                    if (chosenTicketView != null) {
                        chosenTicketView.setVisibility(View.GONE);
                    }
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.can_not_use_free_multi));
                    return;
                }

                Log.d(TAG, "isOnCreate = " + create);
                if (create && orderAdapter != null) {
                    // 选择上次使用的套餐
                    boolean support = false;
                    int currentPos = 0;
                    for (int i = 0; i < orderAdapter.getData().size(); i++) {
                        OrderBean order = orderAdapter.getData().get(i);
                        if (order.isChecked()) {
                            // currentPos remembers the last checked index so it can be restored
                            // when the coupon fits no order.
                            currentPos = i;
                        }
                        order.setChecked(false);
                    }
                    String targetId = "";
                    if (checkedTicket.getOrderIds().size() > 0) {
                        // 取到第一个能够使用优惠券的套餐
                        for (int i = 0; i < checkedTicket.getOrderIds().size(); i++) {
                            targetId = checkedTicket.getOrderIds().get(i);
                            if ((support = isOrderSupportedByTicket(targetId))) {
                                break;
                            }
                        }
                        Log.d(TAG, "support = " + support + ", orderId = " + targetId);
                        for (int i = 0; i < orderAdapter.getData().size(); i++) {
                            String id = orderAdapter.getData().get(i).getId();
                            if (support && TextUtils.equals(id, targetId)) {
                                Log.d(TAG, "support order = " + orderAdapter.getData().get(i));
                                orderAdapter.getData().get(i).setChecked(true);
                                break;
                            }
                        }
                    }
                    Log.d(TAG, "checkedPosition = " + currentPos);
                    if (!support) {
                        checkedTicket = null;
                        if (chosenTicketView != null) {
                            chosenTicketView.setVisibility(View.GONE);
                        }
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.can_not_use_free_multi));
                        if (orderAdapter.getData().size() > currentPos) {
                            orderAdapter.getData().get(currentPos).setChecked(true);
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                }
                updateTicketHint(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the coupon label for the checked order and reports whether the coupon still applies.
     * Type 1 shows its discount, type 2 its fixed price, and type 3 its full and reduce amounts
     * truncated to int. Type 4 returns false; other types return true. Example: fullPrice 50 on
     * price "30" drops the coupon and returns false, with a toast only when fromIntent.
     */
    private boolean updateTicketHint(boolean fromIntent) {
        OrderBean checkedOrder = getCheckedOrder();
        // With no checked order there is nothing to price, so the coupon is treated as not
        // applicable.
        if (checkedOrder == null) {
            return false;
        }
        switch (checkedTicket.getTicketType()) {
            case 1: {
                int ticketDiscount = checkedTicket.getDiscount();
                Log.d(TAG, "ticketDiscount = " + ticketDiscount);
                if (chosenTicketView != null) {
                    chosenTicketView.setVisibility(View.VISIBLE);
                    chosenTicketView.setText("使用" + ticketDiscount + "折优惠券");
                }
                break;
            }
            case 3: {
                float fullPrice = checkedTicket.getFullPrice();
                float reducePrice = checkedTicket.getReducePrice();
                String orderCurrentPrice = checkedOrder.getCurrentPrice();
                Log.d(TAG, "fullPrice = " + fullPrice
                        + ", reducePrice = " + reducePrice
                        + ", currentPrice = " + orderCurrentPrice);

                if (fullPrice > 0) {
                    // 原价低于优惠券指定价格，不可以使用
                    if (fullPrice > Float.parseFloat(orderCurrentPrice)) {
                        checkedTicket = null;
                        if (fromIntent) {
                            ToastUtil.showToast(
                                    context,
                                    ResourceUtil2.getString(context,
                                            R.string.can_not_use_free_multi));
                        }
                        return false;
                    }
                }
                if (chosenTicketView != null) {
                    chosenTicketView.setVisibility(View.VISIBLE);
                    chosenTicketView.setText("使用满" + (int) fullPrice + "减"
                            + (int) reducePrice + "优惠券");
                }
                break;
            }
            case 2: {
                float fixdPrice = checkedTicket.getFixedPrice();
                Log.d(TAG, "fixdPrice = " + fixdPrice);
                if (chosenTicketView != null) {
                    chosenTicketView.setVisibility(View.VISIBLE);
                    chosenTicketView.setText("使用￥" + fixdPrice + "定额优惠券");
                }
                break;
            }
            case 4:
                return false;
        }
        return true;
    }

    /**
     * True when any order in the adapter appears in the coupon's order ids. It does not look at
     * which order is checked.
     */
    private boolean hasApplicableTicket() {
        if (checkedTicket == null) {
            return false;
        }
        // 该优惠券是否是属于当前支付可支持的优惠券
        boolean hasApplicableTicket = false;
        List<String> supportIds = checkedTicket.getOrderIds();
        if (orderAdapter != null) {
            List<OrderBean> orders = orderAdapter.getData();
            for (int i = 0; i < orders.size(); i++) {
                String orderId = orders.get(i).getId();
                if (supportIds.contains(orderId)) {
                    hasApplicableTicket = true;
                    break;
                }
            }
        }
        return hasApplicableTicket;
    }

    /**
     * Accepts an order id only when it is not "100" or "101" and is present in the adapter's data.
     */
    private boolean isOrderSupportedByTicket(String orderId) {
        boolean support = false;
        if (TextUtils.equals("100", orderId) || TextUtils.equals("101", orderId)) {
            return support;
        }
        if (orderAdapter != null) {
            List<OrderBean> orders = orderAdapter.getData();
            for (int i = 0; i < orders.size(); i++) {
                String id = orders.get(i).getId();
                Log.d(TAG, "orderId = " + orderId + ", " + id);
                if (TextUtils.equals(orderId, id)) {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }

    /**
     * Builds the pay flag as the checked order id followed directly by the coupon id, with no
     * separator: order "12" with coupon "345" gives "12345". An empty order id shows a toast and
     * returns null.
     */
    private String buildPayFlag() {
        String payFlag = "";
        String torderId;
        String ticketId;
        Log.d(TAG, "getPayFlag");
        torderId = getCheckedOrder().getId();
        Log.d(TAG, "orderId = " + torderId);
        if (TextUtils.isEmpty(torderId)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.pay_over_exception2));
            return null;
        }
        payFlag = torderId;
        if (checkedTicket != null) {
            ticketId = checkedTicket.getTicketId();
            Log.d(TAG, "length = " + ticketId.length());
            Log.d(TAG, "ticketId = " + ticketId);
            payFlag = payFlag + ticketId;
        }
        Log.d(TAG, "flag = " + payFlag);
        return payFlag;
    }

    /**
     * Shows or hides the loading overlay and starts or stops its frame animation. The null check
     * lets it run before initViews has assigned the views. The image drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    private void showProgress(boolean show) {
        if (progressLayout != null && progressImage != null) {
            AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
            if (show) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setFocusable(true);
                drawable.start();
            } else {
                progressLayout.setVisibility(View.GONE);
                progressLayout.setFocusable(false);
                drawable.stop();
            }
        }
    }

    /**
     * 处理支付结果，用以轮询接口调用
     */
    private void pollPayResult() {
        // Waits five seconds on a new thread, queries the pay result once, and posts message 3.
        // arg1 is 3 when the query result is positive and the pay type is 1 to 3; that type is
        // also saved as the VIP type. A type of 0 or 4 and above, a non-positive result, or any
        // exception gives 4. The message is obtained before the thread starts.
        final Message message = messageHandler.obtainMessage();
        message.what = 3;
        Thread thread;
        try {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int errCode = 4;
                    try {
                        Thread.sleep(1000 * 5);
                        PayQueryResult payRes = VipStatusManager.getInstance(context).queryPayResult(context);
                        int payType = payRes.getPayType();
                        int result = payRes.getQueryResult();
                        noOp("type:" + payType);
                        if (result > 0) {
                            if (payType == 0 || payType >= 4) {
                                errCode = 4;
                            } else {
                                ConfigHelper.getInstance().setVipType(context, payType);
                                errCode = 3;
                            }
                        }
                        message.arg1 = errCode;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = errCode;
                        messageHandler.sendMessage(message);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Runs after a successful payment. A targetActivity extra containing "HelloActivity" starts
     * that activity; any other targetActivity sets the VIP flag and only closes. Without a
     * targetActivity, an "activity" extra is started; with neither extra, the VIP flag is set and
     * the page closes. A started activity is pinned to this package and opens with the zoom
     * animation.
     */
    private void finishPayAndNavigate() {
        String targetActivity = getIntent().getStringExtra("targetActivity");
        String activityStr = getIntent().getStringExtra("activity");
        Intent activityIntent = new Intent();
        if (targetActivity != null) {
            if (targetActivity.contains("HelloActivity")) {
                activityIntent.setComponent(new ComponentName(getPackageName(), targetActivity));
            } else {
                ConfigHelper.getInstance().setVip(context, true);
                closePage();
                return;
            }
        } else {
            if (activityStr != null) {
                activityIntent.setComponent(new ComponentName(getPackageName(), activityStr));
            } else {
                ConfigHelper.getInstance().setVip(context, true);
                closePage();
                return;
            }
        }
        activityIntent.setPackage(packageName);
        startActivity(activityIntent);
        overridePendingTransition(R.anim.zoom_in, 0);
        closePage();
    }

    /**
     * Back goes to the "activity" extra in a new task only when that extra names a MainActivity;
     * every other case just closes the page.
     */
    @Override
    public void onBackPressed() {
        String targetActivity = getIntent().getStringExtra("activity");
        if (targetActivity != null) {
            Intent targetIntent = new Intent();
            if (targetActivity.contains("MainActivity")) {
                targetIntent.setComponent(new ComponentName(getPackageName(),
                        targetActivity));
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.setPackage(packageName);
                startActivity(targetIntent);
                closePage();
            } else {
                closePage();
            }
        } else {
            closePage();
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Resets the shared pay flag, pay count and discount so the next pay screen starts from empty
     * values, and unregisters the receiver when one is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EngineChecker.setPayFlag("");
        EngineChecker.setPayCount(0);
        if (VipRightsDialogUtil.discountInfo != null) {
            VipRightsDialogUtil.discountInfo = null;
        }
        if (payResultReceiver != null) {
            context.unregisterReceiver(payResultReceiver);
        }
    }

    //免费试用请求
    private void requestFreeTrial() {
        // Shows the overlay and maps the trial callbacks to message 9. No free time gives arg1 3;
        // a result gives 1 on success and 2 otherwise. The clear argument is not used.
        showProgress(true);
        ArmStatusReporter.getInstance().requestFreeTrial(context, new VipApi.FreeTrialCallback() {
            @Override
            public void onNoFreeTime() {
                Message msg = messageHandler.obtainMessage(9);
                msg.arg1 = 3;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResult(boolean clear, boolean success) {
                Message msg = messageHandler.obtainMessage(9);
                msg.arg1 = success ? 1 : 2;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示免费试用提示
     */
    private void showFreeTrialToast(int type) {
        // Hides the overlay and shows the trial hint for type 1, 2 or 3. Any other type leaves
        // strResId at 0 and shows nothing.
        int strResId = 0;
        try {
            showProgress(false);
            if (type < 0 && type > 3)
                return;
            if (type == 1) {
                strResId = R.string.free_trial_toast_1;
            } else if (type == 2) {
                strResId = R.string.free_trial_toast_2;
            } else if (type == 3) {
                strResId = R.string.free_trial_toast_3;
            }
            if (strResId > 0) {
                HintToast.show(context, strResId, HintToast.DURATION_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's coupons. Guests get nothing, and without a network only the loading
     * dialog is dismissed. A reply is decrypted, parsed into myTicketResponse, and applied to the
     * hint unless this page was opened from the coupon picker. Failures are only logged.
     */
    private void loadMyTickets() {
        boolean logined = ConfigHelper.getInstance().isLogin(context);
        if (!logined) {
            return;
        }
        boolean isNetworkConnected = PhoneInfo.isNetworkAvailable(context);
        if (!isNetworkConnected) {
            sessionManager.dismiss();
            return;
        }
        // USERINFO is opened in multi-process mode on API 11 and above, unlike the private-mode
        // handle held in userInfoPrefs.
        SharedPreferences userPrefs = getSharedPreferences(
                "USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String requestJson = UserUtil.getInstance().buildRequestParams(userPrefs, context);
        showProgress(true);
        String encodeRequestJson = AES.encryptToBase64(requestJson);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, encodeRequestJson,
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        showProgress(false);
                        sessionManager.dismiss();

                        Log.d(TAG, "response = " + result);

                        if (!TextUtils.isEmpty(result)) {
                            try {
                                String jsonData = EngineChecker.decrypt(result,
                                        CommonData.AESKey, "utf-8");
                                // MyTicketActivity's parser turns the decrypted JSON into the
                                // response that later coupon checks reuse.
                                myTicketResponse = MyTicketActivity.parseResponse(jsonData);
                                Log.d(TAG, "mResponseBean = " + myTicketResponse);
                                if (!TextUtils.equals("MyTicketActivity", fromPage)) {
                                    applyTicketResponse(myTicketResponse);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "exception = " + e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        showProgress(false);
                        Log.d(TAG, "onfalied = " + result);
                        Log.d(TAG, ResourceUtil2.getString(
                                PayMoreCountsActivity.this.context,
                                R.string.server_exception));
                    }
                });

    }

    /**
     * Passes fromClick false so the coupon hint is updated from the response.
     */
    private void applyTicketResponse(TicketResponseBean myTicketResponse) {
        applyTicketList(myTicketResponse, false);
    }


    /**
     * Recomputes coupon usability. A null response or an empty list returns and leaves tickets
     * unchanged. Each coupon is copied through a Parcel, so changing canUse does not touch the
     * response's beans. A coupon becomes unusable when it is type 4, when payTypeFilter is -1, or
     * when its order type is neither 3 nor the filter value. A full-reduce coupon is also unusable
     * when ticketThreshold is below its fullPrice. Coupons that pass keep their own canUse.
     */
    private void applyTicketList(TicketResponseBean mResponseBean,
                                 boolean fromClick) {
        if (mResponseBean == null) {
            return;
        }
        Log.d(TAG, "parseResonseBean start = " + mResponseBean.toString());
        List<TicketBean> ticketBeans = mResponseBean.getTickets();
        if (ticketBeans == null || ticketBeans.size() == 0) return;
        tickets = new ArrayList<>();
        for (int i = 0; i < ticketBeans.size(); i++) {
            TicketBean bean = ticketBeans.get(i);
            TicketBean ticket =
                    new TicketBean();
        }
        tickets.clear();
        try {
            for (int i = 0; i < ticketBeans.size(); i++) {
                TicketBean ticketBean = ticketBeans
                        .get(i);
                tickets.add(copyParcelable(ticketBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < tickets.size(); i++) {
            TicketBean item = tickets.get(i);
            int type = item.getOrderType();
            int ticketType = item.getTicketType();
            if (ticketType == 4) {
                item.setCanUse(false);
            } else if (payTypeFilter == -1) {
                item.setCanUse(false);
            } else if (type == 3 || payTypeFilter == type) {
                // 满减券需要满足金额条件
                if (item.getTicketType() == 3) {
                    // Example: threshold "30" with fullPrice 50 makes the coupon unusable; an
                    // empty threshold skips the check.
                    if (!TextUtils.isEmpty(ticketThreshold) && Float.parseFloat(ticketThreshold) < item.getFullPrice()) {
                        item.setCanUse(false);
                    }
                }
            } else {
                item.setCanUse(false);
            }
        }
        // 是否有可用券
        boolean hasUsableRedPacket = false;
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).canUse()) {
                hasUsableRedPacket = true;
                break;
            }
        }

        // Without fromClick, the hint shows the generic use-coupon text when any coupon is usable
        // and is hidden otherwise.
        if (!fromClick) {
            Log.d(TAG, "hasUsableTicket = " + hasUsableRedPacket);
            if (hasUsableRedPacket) {
                if (chosenTicketView != null) {
                    chosenTicketView.setText(ResourceUtil2.getString(context, R.string.use_ticket));
                    chosenTicketView.setVisibility(View.VISIBLE);
                }
            } else {
                if (chosenTicketView != null) {
                    chosenTicketView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 通过 Parcel 复制一个 Parcelable 对象
     */
    public static <T> T copyParcelable(Parcelable orig) {
        // Deep-copies a Parcelable: it writes the object to a pooled Parcel, rewinds to position 0
        // and reads it back with the class's own loader. The Parcel is recycled in finally even if
        // reading throws. The cast to T is unchecked, so a mismatched target type fails at the
        // caller.
        Parcel src = null;
        try {
            src = Parcel.obtain();
            src.writeParcelable(orig, 0);
            src.setDataPosition(0);
            return (T) src.readParcelable(orig.getClass().getClassLoader());
        } finally {
            if (src != null) {
                src.recycle();
            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param view view
     */
    private void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window when the input method
        // service exists.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void noOp(Object o){}

    /**
     * Icon resource and label for one cell of the VIP rights grid.
     */
    private static class VipRightItem {
        private int iconRes;
        private String label;

        public VipRightItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    /**
     * 标记pronav已显示
     */
    private void markProNavShown() {

        // 获取本地hello文件
        SharedPreferences sp = this.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        // Sets the pronav flag in the hello prefs to true once, committing synchronously; later
        // calls find it set and write nothing.
        if (!sp.getBoolean("pronav", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("pronav", true);
            editor.commit();
        }
    }

    /**
     * The free-pay order (type 103) is shown only when free pay is enabled and the user is not a
     * VIP. The user must also either not be a no-ad VIP or have the remote config enable it.
     * Example: a no-ad VIP with the remote switch off does not see it.
     */
    private boolean shouldShowFreePayOrder() {
        return EngineChecker.isFreePayEnabled() && !NetworkUtil.isVip(context, false) && (!NetworkUtil.isNoAdVip(context) || RemoteConfig.getInstance(context).isFreePayOrderEnabled());
    }

    /**
     * Rebuilds orders and pay types from the cached price JSON only, without a network fetch.
     */
    public void reloadOrders() {
        String vipPrice = EngineChecker.getVipPriceJson(context);
        final List<OrderBean> orders = EngineChecker.parseOrders(vipPrice);
        onOrdersLoaded(orders);
    }

    /**
     * Resolves a payment made without login. When the user is a guest with the paid flag, or the
     * no-login pay action flag is set, VIP status is requested without the overlay and with the
     * account-switch route, and the paying flag is cleared. Example: a guest after a successful
     * payment has user_pay_success true, so the request is sent.
     */
    private void pullVipStatusFromServer() {
        Log.d(TAG, "pullVipStatusFromServer: ");
        boolean login = ConfigHelper.getInstance().isLogin(context);
        final Boolean payedBefore = SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean aciton = SpManager.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        boolean isNoLoginPayAciton = (!login && payedBefore) || aciton;
        Log.d(TAG, "pullVipStatusFromServer: " + payedBefore + ", " + login + ", " + payedBefore + ", " + aciton);
        if (isNoLoginPayAciton) {
            //从服务端拉取数据
            requestVipStatus(userInfoPrefs, false, true);
            //重置标识
            PayState.setPaying(context.getApplicationContext(), false);
        }
    }

    /**
     * 检查联系客服按钮的显示：登录用户按本地会员状态决定，
     * 未登录用户在没有记录时查询服务器
     */
    private void checkContactServiceVisibility() {
        // The icon is hidden first and shown only when a rule below allows it. A positive server
        // answer is stored as union_pay_ever, so later checks for the same guest skip the request.
        boolean login = ConfigHelper.getInstance().isLogin(context);
        contactServiceIcon.setVisibility(View.GONE);
        if (login) {
            boolean isCheckedOrder = NetworkUtil.isVip(context, false);
            boolean unionPayShow = NetworkUtil.isAdFreeVip(context, false);
            boolean showService = isCheckedOrder || unionPayShow;
            if (showService) {
                contactServiceIcon.setVisibility(View.VISIBLE);
            }
        } else {
            boolean payEver = SpManager.getBoolean(context, "alipay", "union_pay_ever", false);
            if (payEver) {
                contactServiceIcon.setVisibility(View.VISIBLE);
            } else {
                EngineChecker.checkCustomerService(context, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply is decrypted with this constant key before its data.status is
                        // read; only a true status shows the icon.
                        String success = EngineChecker.decrypt(result, "YOUR_RESPONSE_KEY", "utf-8");
                        LogUtil.d(TAG, "checkContactCustomerServiceShow: response=" + success);
                        try {
                            JSONObject jsonObject = new JSONObject(success);
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                boolean status = dataObj.optBoolean("status");
                                if (status) {
                                    contactServiceIcon.setVisibility(View.VISIBLE);
                                    SpManager.putBoolean(context, "alipay", "union_pay_ever", true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        Log.d(TAG, "checkContactCustomerServiceShow onFailed: info=" + result);
                    }
                });
            }
        }
    }
}
