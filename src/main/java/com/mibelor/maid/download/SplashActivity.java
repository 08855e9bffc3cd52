package com.mibelor.maid.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.ad.banner.AdManager;
import com.mibelor.maid.ad.banner.InsertTimeChecker;
import com.mibelor.maid.ad.banner.InterstitialAdManager;
import com.mibelor.maid.ad.banner.InterstitialParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.LogUtil;
import com.mibelor.maid.main.HomeKeyWatcher;
import com.nxkj.bb18.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class SplashActivity extends FragmentActivity {
    private static final String TAG = "SplashActivity";
    private View rootView;
    private ViewGroup splashContainer;
    private ViewGroup adContainer;
    private View bottomView;
    private ImageView logoView;
    private TextView appNameView;
    private View clickAdView;
    private View descriptView;
    /**
     * Game extras passed on to ShortcutActivity; they are read only when either position is 2 or
     * 3, and otherwise stay null and 0.
     */
    private String gameLib;
    private int userId;
    private String gameId;
    private SplashAvd splashAd;
    /**
     * Set on result 1004; while it is true and adClicked is false, onBackPressed ignores the back
     * key.
     */
    private boolean adShown = false;
    /**
     * Set on splash result 1005. While it is true, a countdown reaching zero does not finish the
     * screen, and the next resume check (message 2) does the finishing instead.
     */
    private boolean adClicked;
    /**
     * Seconds left before the splash closes itself, seeded from InsertTimeChecker.jumpTime and
     * decremented once per message 1.
     */
    private int countDown;
    Context activityContext;

    private boolean paused = false;
    /**
     * Records a dismissal that arrived while paused, so that resumeSplash can finish the splash
     * once the activity is visible again.
     */
    private boolean dismissPending;
    private SplashAdCallback splashCallback;

    /**
     * -1 means no splash ad is wanted. The values 1, 2 and 3 select the ad factory, the place id,
     * the time keys written by rememberSplashTime and the exit path in finishSplash.
     */
    private int splashPosition;
    private int interstitialPosition;

    /**
     * Set just before launchGameActivity so that ShortcutActivity is started at most once, even if
     * finishSplash runs again.
     */
    boolean toLaunchApp;
    /**
     * Set by the load timeout (message 3); showSplashAd then refuses to show an ad that loads
     * late.
     */
    private boolean splashTimedOut = false;
    /**
     * Set when finishSplash runs with events 4 and a splash position. It makes a second finish
     * with both ads configured return early, and it changes what isContinueShowInsert answers.
     */
    private boolean splashFinished;
    private boolean interstitialClicked;
    /**
     * Marks a jump timeout (message 4) that fired while the user was in the clicked interstitial
     * or away from the app; message 2 shows the ad after the user returns.
     */
    private boolean interstitialTimeout;
    /**
     * Set by the home/recent watcher. The message 2 and 4 checks and the delayed finish in onStop
     * use it to tell that the user left.
     */
    private boolean leftApp;
    /**
     * Set in onStop and by the monitored ad activity; finishSplash does not launch the game while
     * it is true, and resumeSplash clears it.
     */
    private boolean stopped;

    private InterstitialParallelStrategy interstitialLoader;
    private SplashParallelStrategy parallelStrategy;
    /**
     * Ad source of the factory splash ad; only loadSplashAd sets it, so on the parallel path it
     * stays 0.
     */
    private int adSource;
    /**
     * True when the interstitial should be shown as soon as it is ready. It starts true only when
     * there is no splash, and isContinueShowInsert sets it once the splash is done.
     */
    private boolean insertShowPending;
    /**
     * Interstitial progress: none until its ready callback runs, loading after it, shown after
     * results 1002–1004.
     */
    private final int stateNone = 0;
    private final int stateLoading = 1;
    private final int stateShown = 2;
    private int insertState = stateNone;
    /**
     * Preference key prefix for this splash position, used for the failure count and last-show
     * time in "adSwitcher".
     */
    private String splashKey;
    SharedPreferences prefs;


    /**
     * Runs on the main thread, so every message and posted finish touches the activity fields on
     * the UI thread. onDestroy clears all pending messages.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                // Countdown tick. For example, with countDown 3, ticks at 1 s and 2 s leave 2 and
                // 1 and reschedule, and the tick at 3 s reaches 0 and finishes unless the ad was
                // clicked.
                case 1:
                    countDown--;
                    Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + countDown);
                    // Drops any duplicate pending tick so that only one chain of one-second ticks
                    // is live.
                    handler.removeMessages(1);
                    if (countDown <= 0) {
                        countDown = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    if (countDown == 0 && !adClicked) {
                        finishSplash(4);
                    }
                    break;
                // Resume check, posted 300 ms after each resume, that acts only when the user
                // comes back from an ad click or from leaving the app.
                case 2:
                    Log.d(TAG, "handleMessage: adHasClicked = " + adClicked + ", " + interstitialClicked + ", " + leftApp);
                    if (adClicked || interstitialClicked || leftApp) {
                        int bestAdPlat = getBestInterstitialAdSource();
                        boolean clearClickOnReturn = bestAdPlat == 70;
                        if (interstitialPosition != -1) {
                            // && binds tighter than ||, so a stored jump timeout alone is enough;
                            // a click counts only when the best interstitial source is 67 or 70.
                            if (interstitialTimeout || interstitialClicked && (bestAdPlat == 67 || clearClickOnReturn)) {
                                // For source 70 the click flag is cleared before showing, so the
                                // onAdDismiss that follows is no longer ignored and can skip the
                                // splash.
                                if (clearClickOnReturn) {
                                    interstitialClicked = false;
                                }
                                boolean showAd = InterstitialAdManager.getInstance().showAd(interstitialLoader);
                                if (!showAd) {
                                    skipSplash();
                                }
                            }
                        }
                        // With a splash configured, the return from a click or from leaving always
                        // closes the splash side.
                        if (splashPosition != -1) {
                            finishSplash(4);
                        }
                        adClicked = false;
                        interstitialClicked = false;
                        leftApp = false;
                    }
                    break;
                // Splash load timeout scheduled by loadSplashAd from "splashOutTime"; showSplashAd
                // removes it once an ad is ready.
                case 3:
                    Log.e(TAG, "handleMessage: load ad time out ");
                    splashTimedOut = true;
                    finishSplash(4);
                    break;
                // Interstitial jump timeout scheduled on result 1004.
                case 4:
                    LogUtil.d(TAG, "handleMessage: load interstitial ad time out , " + paused + ", " + interstitialClicked);
                    // Parsed as (clicked and paused) or leftApp. In those cases the timeout is
                    // only recorded, and message 2 acts on it after the return.
                    if (interstitialClicked && paused || leftApp) {
                        interstitialTimeout = true;
                    } else {
                        boolean showAd = InterstitialAdManager.getInstance().showAd(interstitialLoader);
                        if (!showAd) {
                            skipSplash();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before super.onCreate and setContentView, because requestWindowFeature throws
        // once content is set.
        setupFullscreenWindow();
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Marks a splash as in progress in SplashManager; finishSplash and the home-key handler
        // set it back to false.
        SplashManager.getInstance().setHandled(true);
        setContentView(R.layout.activity_splash);
        // Preference file holding the ad switches, jump times and splash time keys read and
        // written below.
        prefs = AppGlobal.getAppContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);

        Intent intent = getIntent();

        // Home or recent presses close a splash at once. They also set leftApp, so pending timers
        // and checks treat the user as gone instead of showing ads.
        HomeKeyWatcher.registerReceiver(this, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "User click home or recent");
                if (splashPosition != -1) {
                    finish();
                    SplashManager.getInstance().setHandled(false);
                }
                leftApp = true;
                overridePendingTransition(0, 0);
            }
        });
        leftApp = false;
        dismissPending = false;

        splashPosition = intent.getIntExtra("position", -1);
        interstitialPosition = intent.getIntExtra("interstitial_position", -1);
        Log.d(TAG, "onCreate: splashPosition = " + splashPosition + ", " + interstitialPosition);
        // Nothing to show, so the screen is left straight away through finishSplash(-1) and the
        // views are never bound.
        if (splashPosition == -1 && interstitialPosition == -1) {
            skipSplash();
            return;
        }

        bindViews();

        // Positions 2 and 3 are the exits that hand back to a game, so only they read the game
        // extras; position 2 also drops the root background.
        if (splashPosition == 3 || splashPosition == 2
                || interstitialPosition == 3 || interstitialPosition == 2) {
            if (splashPosition == 2 || interstitialPosition == 2) {
                rootView.setBackground(null);
            }
            gameLib = intent.getStringExtra("gamelib");
            userId = intent.getIntExtra("user", 0);
            gameId = intent.getStringExtra("gameid");
        }

        // Key for this splash position; rememberSplashTime and loadSplashAd use it.
        splashKey = InitFactory.getPref("sl", splashPosition);
        ParallelStrategyBean parallelStrategyBean = AdConfigUtil.getInstance().getParallelStrategyBean(getApplicationContext());
        if (splashPosition != -1) {
            if (parallelStrategyBean != null && parallelStrategyBean.isEnable()) {
                parallelStrategy = new SplashParallelStrategy();
                // This runnable runs when the parallel load has settled. If no ad can be shown it
                // treats the splash as dismissed.
                boolean init = parallelStrategy.init(getApplicationContext(), splashPosition, new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: showSplash ");
                        if (isFinishing()) {
                            return;
                        }
                        if (parallelStrategy != null) {
                            if (!parallelStrategy.showAd(adContainer)) {
                                handleSplashDismiss();
                            }
                        } else {
                            if (!isFinishing()){
                                finishSplash(4);
                            }
                        }

                    }
                });
                Log.d(TAG, "onCreate: SplashAdParallelStrategy init = " + init);
                if (init) {
                    // The parallel path sends dismissals and results through the same handlers as
                    // the factory path's SplashAdCallback.
                    parallelStrategy.setCallBackForAdAction(new AdParallelStrategy.CallBackForAdAction() {
                        @Override
                        public void onAdDismiss() {
                            Log.d(TAG, "onCreate onAdDismiss: ");
                            handleSplashDismiss();
                        }

                        @Override
                        public void onHandle(int result, Map<String, Object> map) {
                            handleSplashResult(result, map);
                        }

                        @Override
                        public void onRemember() {
                            rememberSplashTime();
                        }
                    });
                    parallelStrategy.loadMultiAd(this, adContainer);
                }
            } else {
                loadSplashAd();
            }
        }

        // Runs for every position pair that was not skipped, so the interstitial loads alongside
        // the splash.
        initInterstitialAd(parallelStrategyBean);
    }

    /**
     * Loads the interstitial through InterstitialParallelStrategy. With a splash present the ad is
     * only shown once isContinueShowInsert asks for it; without one it is shown as soon as it is
     * ready.
     */
    private void initInterstitialAd(ParallelStrategyBean parallelStrategyBean) {
        insertShowPending = splashPosition == -1;
        insertState = stateNone;

        if (interstitialPosition != -1) {
            // Without an insert config nothing is loaded and insertState stays none; finishSplash
            // then relies on isContinueShowInsert to decide.
            if (parallelStrategyBean == null || parallelStrategyBean.getInsert() == null) {
                return;
            }
            interstitialLoader = new InterstitialParallelStrategy();
            // Ready callback. It moves the state to loading, shows the ad if showing is already
            // pending, and leaves the screen if the parallel load did not succeed.
            boolean init = interstitialLoader.init(activityContext, interstitialPosition, new Runnable() {
                @Override
                public void run() {
                    insertState = stateLoading;
                    LogUtil.d(TAG, "run: showInterstitialAd =" + interstitialLoader.isParallelAdSuccess() + ", " + insertShowPending);
                    if (((Activity) activityContext).isFinishing()) {
                        return;
                    }
                    if (interstitialLoader.isParallelAdSuccess()) {
                        if (insertShowPending) {
                            interstitialLoader.showAd(null);
                            LogUtil.d(TAG, "run: showAd");
                        }
                    } else {
                        skipSplash();
                    }
                }
            });
            LogUtil.d(TAG, "onCreate: InsertParallelStrategy init = " + init);
            if (init) {
                interstitialLoader.setCallBackForAdAction(new AdParallelStrategy.CallBackForAdAction() {
                    @Override
                    public void onAdDismiss() {
                        LogUtil.d(TAG, "onAdDismiss: " + interstitialClicked);
                        // A dismiss of source 70 that follows a click is ignored here; message 2
                        // handles it when the user returns.
                        if (getBestInterstitialAdSource() == 70 && interstitialClicked) {
                            return;
                        }
                        // Cancels the jump timeout so that it cannot try to show the ad again
                        // after this dismissal.
                        handler.removeMessages(4);
                        skipSplash();
                    }

                    @Override
                    public void onHandle(int result, Map<String, Object> map) {
                        handleAdResult(result, map);
                    }

                    @Override
                    public void onRemember() {
                        InterstitialAdManager.getInstance().rememberShowTime(interstitialPosition);
                    }

                    private void handleAdResult(int result, Map<String, Object> map) {
                        LogUtil.d(TAG, "handleAdResult: " + result + ", " + map);
                        // The map must carry "adPlat" as text that parses to an int, otherwise
                        // parseInt throws.
                        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
                        String adId = String.valueOf(map.get("adId"));
                        LogUtil.d(TAG, "handleAdResult: " + adPlat + ", " + adId + ", " + result);
                        switch (result) {
                            case 1002:
                            case 1003:
                                insertState = stateShown;
                                skipSplash();
                                break;
                            case 1004: {
                                String splashKey = InitFactory.getPref("interstitial", interstitialPosition);
                                // The stored value is in seconds and defaults to 5, giving 5000
                                // ms; a stored 0 schedules no jump timeout.
                                int jumpTime = prefs.getInt(splashKey + "interstitial_jump_time", 5) * 1000;
                                LogUtil.d(TAG, "onHandle: jumpTime=" + jumpTime);
                                if (jumpTime != 0) {
                                    interstitialTimeout = false;
                                    handler.sendEmptyMessageDelayed(4, jumpTime);
                                }
                                insertState = stateShown;
                                if (adPlat == 31) {
                                    // For adPlat 31 the activity with this class name is watched:
                                    // its resume runs resumeSplash, and its pause and stop set
                                    // paused and stopped as if this screen had paused or stopped.
                                    ActivityMonitor.register("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity", new ActivityMonitor.Callback() {
                                        @Override
                                        public void onResumed(Activity activity) {
                                            LogUtil.d(TAG, "onActivityResumed: ");
                                            resumeSplash();
                                        }

                                        @Override
                                        public void onPaused(Activity activity) {
                                            LogUtil.d(TAG, "onActivityPaused: ");
                                            paused = true;
                                        }

                                        @Override
                                        public void onCreated(Activity activity) {

                                        }

                                        @Override
                                        public void onStarted(Activity activity) {

                                        }

                                        @Override
                                        public void onStopped(Activity activity) {
                                            Log.d(TAG, "onActivityStopped: ");
                                            stopped = true;
                                        }

                                        @Override
                                        public void onDestroyed(Activity activity) {

                                        }
                                    });
                                }
                                // Records the interstitial show time through
                                // InterstitialAdManager, the same call the strategy makes through
                                // onRemember.
                                onRemember();
                                break;
                            }
                            case 1005: {
                                interstitialClicked = true;
                                break;
                            }
                        }
                    }
                });
                interstitialLoader.loadMultiAd(activityContext, null);
            }
        }
    }

    /**
     * Loads one splash ad from a factory. Position 1 uses AdManager's splash factories and other
     * positions use an InsertTimeChecker keyed by splashKey. It finishes at once when no ad exists
     * or applying it throws.
     */
    private void loadSplashAd() {
        AvdsFactory splashAdFactory = null;
        if (splashPosition == 1) {
            AdManager.getInstance().initSplashFactories(getApplicationContext());
            splashAdFactory = AdManager.getInstance().getSplashFactory(getApplicationContext());
        } else {
            InsertTimeChecker checker = new InsertTimeChecker(this, splashPosition);
            splashAdFactory = checker.getFactory(splashKey);
        }
        Log.d(TAG, "loadSplashAd: splashAdFactory = " + splashAdFactory + ", " + splashKey + ", " + splashPosition);

        splashCallback = new SplashAdCallback();
        if (splashAdFactory == null || splashAdFactory.getAD(4) == null) {
            Log.d(TAG, "onCreate: finish self");
            finishSplash(4);
        } else {
            splashAd = (SplashAvd) splashAdFactory.getAD(4);
            adSource = splashAd.getAd_source();
            Log.d(TAG, "ad_source = " + adSource);
            // Place id by position: 1→4, 2→5, 3→6; any other position keeps 4.
            int placeId = 4;
            if (splashPosition == 1) {
                placeId = 4;
            } else if (splashPosition == 2) {
                placeId = 5;
            } else if (splashPosition == 3) {
                placeId = 6;
            }
            splashAd.setPlaceId(placeId);

            SharedPreferences configProfile = getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            // The timeout is in milliseconds, since it is passed straight to
            // sendEmptyMessageDelayed; -1 or 0 means no load timeout.
            int splashTimeout = configProfile.getInt("splashOutTime", -1);
            if (splashTimeout > 0) {
                splashAd.timeout = splashTimeout;
                handler.sendEmptyMessageDelayed(3, splashTimeout);
            }

            if (splashAd != null && !splashAd.isSupportNewCallBack) {
                EventTracker.getInstance().newEvent().setEventId(163).setAdSource(adSource).setPosition(splashPosition).build().report(activityContext);
            }
            try {
                if (splashAd != null) {
                    splashAd.applySplashAd(this, splashCallback, adContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "loadSplashAd: has exception = " + e.getMessage());
                finishSplash(4);
            }
        }
    }

    /**
     * Called on result 1001. It stops the load timeout and shows the ad only if that timeout has
     * not fired yet.
     */
    public void showSplashAd() {
        Log.d(TAG, "showSplashAd: " + splashAd + ", splashHasTimeOut = " + splashTimedOut);
        handler.removeMessages(3);
        if (splashAd != null && !splashTimedOut) {
            splashAd.showAd(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeSplash();
    }

    /**
     * Shared by onResume and the monitored ad activity. It clears paused and stopped, completes a
     * deferred dismissal, or else forwards onResume to the ads and schedules the message 2 check.
     */
    private void resumeSplash() {
        Log.d(TAG, "onResume: adHasClicked = " + adClicked + ", " + dismissPending);
        paused = false;
        stopped = false;
        // A dismissal deferred while paused wins over everything else, and returning early keeps
        // the resume check from finishing the splash twice.
        if (dismissPending && !splashFinished) {
            handleSplashDismiss();
            return;
        }
        if (splashAd != null) {
            splashAd.onResume();
        }
        if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
            ((SplashAvd) parallelStrategy.getBestSplash()).onResume();
        }
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause: adHasClicked = " + adClicked);
        // Cancels a resume check that has not run yet, so it cannot act while the screen is
        // paused.
        handler.removeMessages(2);
        paused = true;
        if (splashAd != null) {
            splashAd.onPause();
        }
        if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
            ((SplashAvd) parallelStrategy.getBestSplash()).onPause();
        }
    }

    /**
     * Returns the ad source of the parallel strategy's best splash ad, or -1 when that path is not
     * used or has no ad.
     */
    private int getBestSplashAdSource() {
        int adSource = -1;
        if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
            adSource = ((SplashAvd) parallelStrategy.getBestSplash()).getAd_source();
        }
        Log.d(TAG, "getBestAdPlat: adSource=" + adSource);
        return adSource;
    }

    /**
     * Same as getBestSplashAdSource, but for the interstitial strategy; -1 when there is none.
     */
    private int getBestInterstitialAdSource() {
        int adPlat = -1;
        if (interstitialLoader != null && interstitialLoader.getBestSplash() != null) {
            adPlat = ((InterstitialAvd) interstitialLoader.getBestSplash()).getAd_source();
        }
        Log.d(TAG, "getBestInterstitialAdPlat: adSource=" + adPlat);
        return adPlat;
    }

    @Override
    protected void onStop() {
        // Exceptions from super.onStop are caught and printed so that the flag updates below still
        // run.
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the best splash source is 68, stopping sets no flag and schedules no finish.
        if (getBestSplashAdSource() == 68) {
            return;
        }
        stopped = true;
        // One second after a stop the screen closes itself, unless the stop came from an ad click,
        // from leaving the app, or while an interstitial is configured.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onPause: postDelayed = " + adClicked + ", " + leftApp + ", " + interstitialPosition);
                if (!adClicked && !leftApp && interstitialPosition == -1) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }, 1000);

    }

    /**
     * Restarts the one-second tick chain, dropping any pending tick first so the count never runs
     * twice as fast.
     */
    private void startJumpCountdown() {
        Log.d(TAG, "jumpTimeStart: " + countDown);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void bindViews() {
        rootView = findViewById(R.id.rl_root);
        splashContainer = findViewById(R.id.splash_container);
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.adsRl);
        bottomView = findViewById(R.id.splashBottomView);
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
        clickAdView = findViewById(R.id.rl_click_ad);
        descriptView = findViewById(R.id.tv_descript);
    }

    /**
     * Stops the countdown. It then finishes now if visible, or sets dismissPending for
     * resumeSplash when paused.
     */
    private void handleSplashDismiss() {
        Log.d(TAG, "handleSplashDismiss: " + paused);
        handler.removeMessages(1);
        if (!paused) {
            finishSplash(4);
            dismissPending = false;
        } else {
            dismissPending = true;
        }
    }

    /**
     * Reacts to splash result codes: 1001 shows the loaded ad, 1002 and 1003 finish, 1004 records
     * the show and starts the countdown, 1005 marks a click.
     */
    private void handleSplashResult(int resultCode, Map<String, Object> map) {
        LogUtil.d(TAG, "handleSplashResult: " + resultCode + ", " + map);
        int adPlat = Integer.valueOf(String.valueOf(map.get("adPlat")));
        String adId = String.valueOf(map.get("adId"));
        map.get("price");
        LogUtil.d(TAG, "handleSplashResult: " + adPlat + ", " + adId + ", " + resultCode + ", " + adSource);
        switch (resultCode) {
            case 1001:
                showSplashAd();
                // adSource is set only on the factory path, so this immediate finish never runs
                // for parallel splash ads.
                if (adSource == 50) {
                    Log.d(TAG, "xiaomi ad");
                    rememberSplashTime();
                    finishSplash(4);
                }
                break;
            case 1002:
            case 1003:
                finishSplash(4);
                break;
            case 1004:
                rememberSplashTime();
                showSplashUi();
                startCountdown();
                adShown = true;
                // In debug mode a toast shows the platform and id of the displayed ad.
                if (AppToolsForUserUtil.isDebugMode(activityContext)) {
                    ToastUtil.show(activityContext, "\u5f00\u5c4f-\u5e73\u53f0:" + adPlat + ", Id:" + adId);
                }
                break;
            case 1005:
                adClicked = true;
                break;
        }
    }

    /**
     * Resets the failure count and stores the show time under splashKey, then writes two time keys
     * into "adSwitcherTime". For example, position 2 writes "icon_lasttime" and
     * "shortcut_splash_lasttime", and position 1 writes "lasttime" and "main_splash_lasttime".
     */
    private void rememberSplashTime() {
        LogUtil.d(TAG, "rememberSplashTime: " + splashKey);
        prefs.edit().putInt(splashKey + "failedcount", 0).apply();
        prefs.edit().putLong(splashKey + "lasttime", System.currentTimeMillis()).apply();
        SharedPreferences splashTime = AppGlobal.getAppContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        String lastTimeKey = "lasttime";
        String extraKey = "shortcut_splash_lasttime";
        if (splashPosition == 1) {
            extraKey = "main_splash_lasttime";
        } else if (splashPosition == 2) {
            lastTimeKey = "icon_lasttime";
        } else if (splashPosition == 3) {
            lastTimeKey = "shortcut_lasttime";
        }
        Log.d(TAG, "rememberSplashTime: lastTimeKey = " + lastTimeKey + ", " + splashPosition);
        splashTime.edit().putLong(lastTimeKey, currentTimeMillis).apply();
        splashTime.edit().putLong(extraKey, currentTimeMillis).apply();
    }

    /**
     * Leaves without the splash-specific steps: the container stays visible, splashFinished is not
     * set and no cleanup task is posted.
     */
    private void skipSplash() {
        finishSplash(-1);
    }

    /**
     * Common exit. events 4 hides the splash and marks it finished, and -1 skips that. Position 1
     * then finishes, position 2 calls the listener and position 3 starts the game, unless the
     * interstitial should still be shown. A finish is also posted after 200 ms.
     */
    private void finishSplash(int events) {
        LogUtil.d(TAG, "finishSelf: adHasClicked = " + adClicked + ", toLaunchApp = " + toLaunchApp +
                ", hasOnPause = " + paused + ", splashPosition" + splashPosition + ", " + interstitialPosition + ", "
                + splashFinished + ", " + events);
        if (events == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        // With both ads configured, a second splash finish after the first one does nothing more.
        if (events == 4 && splashPosition != -1 && interstitialPosition != -1) {
            if (splashFinished) {
                return;
            }
        }
        if (events == 4) {
            // 200 ms later, if the best splash source is 68, the activity matched in
            // destroyKlevinSplash is closed.
            BackgroundExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBestSplashAdSource() == 68) {
                        destroyKlevinSplash();
                    }
                }
            }, 200);
        }

        if (splashPosition != -1 && events == 4) {
            splashFinished = true;
        }
        if (splashPosition == 1) {
            finish();
        } else if (splashPosition == 2 || interstitialPosition == 2) {
            if (interstitialPosition == 2 && isContinueShowInsert()) {
                return;
            }

            // The listener is cleared before it is called, so a second finishSplash cannot call it
            // again.
            SplashManager.SplashListener listener = SplashManager.getInstance().getListener();
            if (listener != null) {
                SplashManager.getInstance().setListener(null);
                listener.onFinish();
            }
        } else if (splashPosition == 3 || interstitialPosition == 3) {
            if (interstitialPosition == 3 && isContinueShowInsert()) {
                return;
            }

            Log.d(TAG, "finishSelf: mHasStop=" + stopped);
            // Starting the game is skipped once it has started or after this screen has been
            // stopped.
            if (!toLaunchApp && !stopped) {
                toLaunchApp = true;
                launchGameActivity();
            }
        }

        SplashManager.getInstance().setHandled(false);
        overridePendingTransition(0, 0);

        // The posted finish covers the paths that did not call finish themselves; the isFinishing
        // check avoids a second finish after position 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SplashActivity.this.isFinishing()) {
                    finish();
                }
            }
        }, 200);
    }

    /**
     * Tells finishSplash whether to keep the screen open for the interstitial. For example, a
     * finish with events 4 sets splashFinished first, so while the interstitial is still loading
     * without success this returns false and the exit goes on.
     */
    private boolean isContinueShowInsert() {
        if (splashPosition == -1) {
            return false;
        }
        Log.d(TAG, "isContinueShowInsert: mInsertStrategyDone=" + insertState);
        switch (insertState) {
            case stateNone:
                // Nothing is ready yet, so the ready callback is asked to show the ad when it
                // arrives, and the screen stays open.
                insertShowPending = true;
                break;
            case stateLoading:
                if (interstitialLoader != null && interstitialLoader.isParallelAdSuccess()) {
                    LogUtil.d(TAG, "showInterstitialAd: parallelAdSuccess");
                    interstitialLoader.showAd(null);
                } else {
                    if (splashFinished) {
                        return false;
                    } else {
                        return true;
                    }

                }
                break;
            case stateShown:
                // The interstitial has already been shown or ended, so the exit may go ahead.
                return false;
            default:
        }
        return true;
    }

    /**
     * Starts ShortcutActivity with the user, gamelib and gameid extras read in onCreate, plus
     * "from" set to TAG.
     */
    private void launchGameActivity() {
        Log.d(TAG, "toLaunchApp: " + userId + ", " + gameLib);
        Intent intent = new Intent(activityContext, ShortcutActivity.class);
        intent.putExtra("user", userId);
        intent.putExtra("gamelib", gameLib);
        intent.putExtra("gameid", gameId);
        intent.putExtra("from", TAG);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: adHasShow = " + adShown + ", adHasClicked = " + adClicked + ", " + interstitialPosition);
        // The back key works only before an ad shows or after a click, and never while an
        // interstitial is configured.
        if (adClicked || !adShown) {
            if (interstitialPosition != -1) {
                return;
            }
            super.onBackPressed();
            skipSplash();
        }
    }

    @Deprecated
    @Override
    public void finish() {
        super.finish();
        Log.d(TAG, "finish: ");
    }


    /**
     * Seeds the seconds from InsertTimeChecker.jumpTime and starts ticking one second later.
     */
    private void startCountdown() {
        countDown = InsertTimeChecker.jumpTime;
        startJumpCountdown();
    }

    /**
     * Reveals the bottom branding bar; position 1 shows the app name and icon, and the other
     * positions show the description view.
     */
    private void showSplashUi() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if (splashPosition == 1) {
            descriptView.setVisibility(View.GONE);
            appNameView.setText(com.qq.e.R.string.app_name);
            logoView.setImageResource(R.drawable.icon);
        } else {
            descriptView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for the factory splash ad. It feeds the same dismiss and result handling as the
     * parallel path and reports each result through SplashManager.
     */
    public class SplashAdCallback extends AvdSplashCallBackImp {

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            Log.d(TAG, "onAdDismissed: ");
            handleSplashDismiss();
        }

        @Override
        public void onAdHandle(int result, Map<String, Object> map) {
            super.onAdHandle(result, map);
            handleSplashResult(result, map);
            SplashManager.getInstance().reportSplashEvent(activityContext, result, map, splashPosition, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + splashAd);
        HomeKeyWatcher.unregisterReceiver(this);
        // The factory ad is not destroyed when its source is 50.
        if (splashAd != null && adSource != 50) {
            splashAd.destory();
        }
        // Removes every pending tick, check, timeout and posted finish so that none of them runs
        // on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (parallelStrategy != null) {
            parallelStrategy.destroy();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
        }
    }

    /**
     * Hides the title bar and draws the window edge to edge, behind a transparent status bar and
     * into the display cutout.
     */
    private void setupFullscreenWindow() {
        /**
         * Remove the title bar
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must before setContentView() or throw exception
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Class lpCls = lp.getClass();
                // Sets the field by reflection to 1, the value of
                // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; if this fails the error is printed
                // and the default mode stays.
                Field field = lpCls.getDeclaredField("layoutInDisplayCutoutMode");
                field.setAccessible(true);
                field.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

            // Lays the content out behind the status bar and hides it, without the layout jumping
            // when system bars change.
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0x00000000);
            }
        }
    }

    /**
     * Finishes the first tracked activity whose class name matches the given SDK splash activity;
     * nothing happens if none is found.
     */
    private void destroyKlevinSplash() {
        List<Activity> activities = ActivityMonitor.getActivities();
        Log.d(TAG, "destroyKlevinSplash: " + activities);
        for (Activity activity : activities) {
            String className = activity.getComponentName().getClassName();
            Log.d(TAG, "destroyKlevinSplash: activity=" + className + ", " + activity);
            if (TextUtils.equals("com.tencent.klevin.ads.view.SplashAdActivity", className)) {
                activity.finish();
                break;
            }
        }
    }
}
