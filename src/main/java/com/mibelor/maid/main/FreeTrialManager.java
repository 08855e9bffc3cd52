/*
 * Wraps FreeTrialApi requests for the free trial, the coupon trial, the no-ad reward trial and
 * trial timeout checks, turning each server reply into local side effects before handing it on to
 * the caller's callback. Each entry point gets the shared FreeTrialApi for the context and passes
 * an anonymous callback. That callback logs, may write preferences or VIP flags through
 * ChannelHelper and PackageUtils, and then forwards to the caller. tryFreePay is built on
 * tryFreeTrial and reduces its reply to a number. A null context makes most entry points return
 * without calling back.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.download.ToastUtil;
import com.mibelor.maid.ad.banner.ShareManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.download.EventTracker;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.nxkj.bb18.R;
import com.mibelor.maid.download.SpUtil;

public class FreeTrialManager {

    /**
     * Created at most once by getInstance; the class has no other fields, so every effect lives in
     * FreeTrialApi and the preference stores it calls.
     */
    private static FreeTrialManager sInstance;

    private FreeTrialManager() {
    }

    /**
     * Double-checked lazy creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static FreeTrialManager getInstance() {
        if (sInstance == null) {
            synchronized (FreeTrialManager.class) {
                if (sInstance == null) {
                    sInstance = new FreeTrialManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Requests the no-ad free trial; the caller hears back only through onSuccessWithState, while
     * a plain onSuccess is just logged.
     */
    public void rewardToNoAdFreeTrial(final Context context, final RewardAdUtil.RewardCallback callback) {
        if (context == null) {
            LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial: context is null");
            return;
        }
        LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial: ");
        FreeTrialApi.getInstance(context).requestNoAdFreeTrial(new FreeCallbacks.StatusCallback() {

            @Override
            public void onError() {
                LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
                // Errors are not forwarded to the caller's callback; this toast is the only
                // feedback.
                ToastUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void onSuccess() {
                LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
            }

            @Override
            public void onSuccessWithState(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccessWithState: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                // With no callback the grant is not recorded either, because setFreeVip and the
                // success toast sit inside this null check.
                if (callback != null) {
                    if (isPay) {
                        ChannelHelper.getInstance().setFreeVip(context, true);
                        ToastUtil.showToast(context, R.string.no_ad_free_trial_toast);
                        // onRewarded fires before onRewardResult; with isPay false only
                        // onRewardResult(false) is sent.
                        callback.onRewarded();
                    }
                    callback.onRewardResult(isPay);
                }

            }
        });
    }

    /**
     * Requests the general free trial and records the outcome locally before forwarding every
     * reply to the caller.
     */
    public void tryFreeTrial(final Context context, final FreeCallbacks.StatusCallback callback) {
        if (context == null) {
            LogUtil.log("FreeTrialImpl", "tryFreeTrial: context is null");
            return;
        }
        LogUtil.log("FreeTrialImpl", "tryFreeTrial");
        FreeTrialApi.getInstance(context).requestFreeTrial(new FreeCallbacks.StatusCallback() {
            @Override
            public void onError() {
                LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSuccessWithState(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                // Only a granted trial marks the user VIP, first through PackageUtils and then
                // through ChannelHelper.
                if (isPay) {
                    PackageUtils.onVipGranted(context);
                    ChannelHelper.getInstance().setFreeVip(context, true);
                }
                // These three flags are written whether or not isPay is true, so any reply with
                // state records that free pay was opened, clears the first-start flag and hides
                // the free-trial entry.
                SpUtil.putBoolean3(context, "open_freePay", "hasOpenFreePay", true);
                SpUtil.putBoolean3(context, "firstStart", "isFirstStart", false);
                ShareManager.getInstance().setHideFreeTrial(context, true);
                // The callback runs after the writes above, so it can already read the updated
                // preferences.
                if (callback != null) {
                    callback.onSuccessWithState(isOpenFreePay, isPay);
                }
            }
        });
    }

    /**
     * Requests a trial paid for by a coupon ticket, then grants VIP and redeems the ticket code
     * when the reply allows it.
     */
    public void tryCouponFreeTrial(final Context context, final CouponTicket ticketBean, final FreeCallbacks.StatusCallback callback) {
        if (context == null) {
            LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial: context is null");
            return;
        }
        // A null ticket is only logged; the request still goes out with it.
        if (ticketBean == null) {
            LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial: ticketBean is null");
        }
        FreeTrialApi.getInstance(context).requestCouponFreeTrial(ticketBean, new FreeCallbacks.StatusCallback() {
            @Override
            public void onError() {
                LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onSuccessWithState(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccessWithState: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                // Everything below, including the VIP grant and the coupon exchange, runs only
                // when a callback was given.
                if (callback != null) {
                    // The caller is told the state before the VIP flags are set here, so inside
                    // this call it cannot yet see them updated.
                    callback.onSuccessWithState(isOpenFreePay, isPay);
                    if (isPay) {
                        ToastUtil.showToast(context, R.string.get_vip_success);
                        PackageUtils.onVipGranted(context);
                        ChannelHelper.getInstance().setFreeVip(context, true);
                    }
                    String code = ticketBean.getCode();
                    // An empty or null code skips both the exchange and the event; a non-empty
                    // code also passes the caller's callback on to CouponExchanger.exchange.
                    if (!TextUtils.isEmpty(code)) {
                        CouponExchanger exchanger = new CouponExchanger();
                        exchanger.exchange(context, callback);
                        // The analytics event is sent only for codes that CouponTicket.isTrialCode
                        // accepts, with the ticket id as its extra.
                        if (CouponTicket.isTrialCode(code)) {
                            EventTracker.getInstance().newBuilder().setDescription("一元抢购使用试用优惠券成功").setEventId(57000).setCategory(10).setAction(4).build().setExtra(ticketBean.getId() + "").send(context);
                        }
                    }

                }
            }
        });

    }

    /**
     * Reports 3 on error, 1 when the free trial is granted and 2 otherwise.
     */
    public void tryFreePay(final Context context, final FreeCallbacks.PayStatusCallback callback) {
        // A bare onSuccess produces no result code, so the caller hears back only through onError
        // or onSuccessWithState; with a null context tryFreeTrial returns early and no code is
        // ever reported.
        tryFreeTrial(context, new FreeCallbacks.StatusCallback() {

            @Override
            public void onError() {
                LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
                if (callback != null) {
                    callback.onResult(3);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.log("FreeTrialImpl", "tryFreePay onSuccess: ");
            }

            @Override
            public void onSuccessWithState(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                if (isPay) {
                    if (callback != null) {
                        callback.onResult(1);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            }
        });
    }

    /**
     * Runs the timeout check only for its local side effects, with no caller callback.
     */
    public void checkFreeTimeout(final Context context) {
        checkFreeTimeout(context, null);
    }


    /**
     * The three timeout branches first confirm the user is not VIP, and only then revoke the
     * lapsed feature and tell the caller, so a VIP user never receives a timeout callback.
     */
    public void checkFreeTimeout(final Context context, final FreeCallbacks.TimeoutCallback callback) {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout: ");

        // Unlike the other entry points, the log line above is written even when the context is
        // null.
        if (context == null) {
            return;
        }
        FreeTrialApi.getInstance(context).checkFreeTimeout(new FreeCallbacks.TimeoutCallback() {

            @Override
            public void onError() {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onVIPFreeTimeOut() {
                // This flag is cleared before the VIP check, so it is reset even for VIP users.
                SpUtil.putBoolean3(context, "firstStart", "isFirstStart", false);
                boolean isVip = VipChecker.isVip(context);
                // The short-circuit OR skips the network check when VipChecker already reports
                // VIP; for example, local false and NetworkUtil.checkVip true keeps the user as
                // VIP and skips the reset.
                isVip = isVip || NetworkUtil.checkVip(context, true);
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onVIPFreeTimeOut: " + "isVip = " + isVip);
                if (!isVip) {
                    // commit writes synchronously, so the emptied lock_app_package value is stored
                    // before the caller hears of the timeout.
                    context.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putString("lock_app_package", "").commit();
                    if (callback != null) {
                        callback.onVIPFreeTimeOut();
                    }
                }

            }

            @Override
            public void onMultiFreeTimeOut() {
                boolean isVip = VipChecker.isVip(context);
                isVip = isVip || NetworkUtil.checkVip(context, true);
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: " + "isVip = " + isVip);
                if (!isVip) {
                    // Turns off the shrink-folder icon setting for a non-VIP user once the multi
                    // trial lapses.
                    SpUtil.putBoolean3(context, "sundry_config", "show_shrink_folder_icon", false);
                    if (callback != null) {
                        callback.onMultiFreeTimeOut();
                    }
                }
            }

            @Override
            public void onNoAdFreeTimeOut() {
                boolean isVip = VipChecker.isVip(context);
                isVip = isVip || NetworkUtil.checkVip(context, true);
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: " + "isVip = " + isVip);
                if (!isVip) {
                    // The toast is shown whether or not a callback was given.
                    ToastUtil.showToast(context, R.string.no_ad_free_trial_time_out_toast);
                    if (callback != null) {
                        callback.onNoAdFreeTimeOut();
                    }
                }
            }

            // The status replies below are passed through unchanged, with no local state written.
            @Override
            public void onSuccessWithVIPFreeStatus(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithVIPFreeStatus: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                if (callback != null) {
                    callback.onSuccessWithVIPFreeStatus(isOpenFreePay, isPay);
                }
            }

            @Override
            public void onSuccessWithMultiFreeStatus(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithMultiFreeStatus: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                if (callback != null) {
                    callback.onSuccessWithMultiFreeStatus(isOpenFreePay, isPay);
                }
            }

            @Override
            public void onSuccessWithNoAdFreeStatus(boolean isOpenFreePay, boolean isPay) {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithNoAdFreeStatus: " + "freeB = " + isOpenFreePay + " freeA = " + isPay);
                if (callback != null) {
                    callback.onSuccessWithNoAdFreeStatus(isOpenFreePay, isPay);
                }
            }

            @Override
            public void onSuccessWithStatusChange() {
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithStatusChange: ");
                if (callback != null) {
                    callback.onSuccessWithStatusChange();
                }
            }
        });
    }

    /**
     * Goes through queryNoAdFreeStatus rather than checkFreeTimeout and passes no callback, so it
     * only starts the server query.
     */
    public void checkNoAdFreeTimeout(Context context) {
        queryNoAdFreeStatus(context, null);
    }

    public void queryNoAdFreeStatus(Context context, final FreeCallbacks.NoAdCallback noAdCallback) {
        FreeTrialApi api = FreeTrialApi.getInstance(context);
        // The query runs only when AdConfigManager reports pay status 0; for any other value
        // nothing is sent and noAdCallback is never called.
        if (AdConfigManager.getInstance(context).getPayStatus() == 0) {
            api.queryNoAdFreeStatus(noAdCallback);
        }
    }

}
