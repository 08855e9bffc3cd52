/*
 * Shows the installed apps a user can pick to add, as a "recent" section of at most eight entries
 * followed by an alphabetical list with letter headers. onCreate registers a broadcast receiver
 * and a search-done callback and starts background loading. onResume then either rebuilds the list
 * from the search lists (MSG_CACHE runs refreshGameList) or polls for an app-list cache through
 * loadAppListCache. All UI work goes through one main-looper Handler keyed by the MSG_ constants.
 * Tapping a row calls addGame, which launches the package; installGameAsync then reports and
 * broadcasts it off the main thread and posts MSG_REFRESH_ADAPTER with arg1 0, which closes the
 * activity through exitWithResult.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.EditState;
import com.mibelor.maid.PinyinHelper;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.AppComparator;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.common.BlackListConfig;
import com.mibelor.maid.common.PackageUtil;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.download.banner.AppListItem;
import com.mibelor.maid.download.banner.AppListGroup;
import com.mibelor.maid.download.banner.PayStateUtil;
import com.mibelor.maid.download.banner.AppListPathUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.permission.PermissionCallback;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.JsonUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddGameActivity extends BaseActivity implements PermissionCallback {
    /**
     * Static, so it is shared by every instance of this activity; onCreate empties it each time an
     * instance is created.
     */
    public static final LinkedList<String> addedPackages = new LinkedList<>();
    /**
     * Holds the PackageListUtil defaults only until onCreate replaces it with the list from
     * GuideManager.
     */
    public static String[] recommPkgs = PackageListUtil.defaultPackages;
    public static final String[] defaultPkgs = BlackListConfig.blackPackages;
    private static boolean defaultFlag = false;
    private long lastClickTime;
    private TextView backText;
    private ListView listView;
    private View listLayout;
    private PackageManager packageManager;
    private Dialog loadingDialog;
    private TextView noAppText;
    private View noAppLayout;
    private AppComparator appComparator;
    private boolean canReadAppList;
    /**
     * True when either EngineChecker test passes in onCreate; installGameAsync compares it with a
     * fresh check before it changes EditState.
     */
    private boolean payEnabled;
    private boolean hasFirstPkgs;
    private Thread cacheThread;
    private Thread loadThread;
    private PinyinHelper appCache;
    /**
     * Bound to the main looper, so messages sent from background threads (installGameAsync, the
     * search callbacks) are handled on the UI thread.
     */
    private final Handler handler;
    private final BroadcastReceiver installReceiver;
    /**
     * Static pair read in onCreate from PlatformUtil; the row click handler compares them (A equal
     * to 0 or B not equal to -1) to decide whether to clear the shared recommendation list.
     */
    private static int sdkLevelA = 1;
    private static int sdkLevelB = -1;
    /**
     * Upper bound for loadAppListCache polling. Each wait adds 1000 to waitedMs, so the call that
     * sees 31000 gives up, which allows up to 31 one-second waits.
     */
    final long loadTimeoutMs = 30000L;
    private boolean showOtherRecomm;
    /**
     * Alphabetical part of the list, rebuilt by refreshGameList; its size together with
     * recentGames decides whether the empty-state layout shows.
     */
    private List<GameInfo> searchedGames = new ArrayList<>();
    /**
     * Every package ever shown, keyed by package name; refreshGameList never clears it, and
     * installGameAsync submits a game only when its package is a key here.
     */
    private Map<String, GameInfo> gameMap = new HashMap<>();
    private Map<String, GameInfo> gameInfoMap = new HashMap<>();
    private List<GameInfo> recentGames = new ArrayList<>();
    private AppListAdapter adapter = new AppListAdapter();
    private Map<String, Boolean> checkedMap = new HashMap<>();
    private boolean initFinished = false;
    /**
     * Set by MSG_REFRESH_ADAPTER. Once true, refreshGameList stops rebuilding and the adapter
     * reports zero rows.
     */
    private boolean listLoaded = false;
    private boolean firstVisit = true;
    private int lastPosition = -1;
    private ImageView backButton;
    private ProgressDialog progressDialog = null;
    /**
     * When positive, the adapter uses it as the row count in place of the list sizes, and the
     * scroll listener shows its loading toast.
     */
    private int totalCount = 0;
    private int pageCount = 0;
    private boolean backPressed = false;
    CommonParams gameService;
    private boolean needGenerateCache;
    /**
     * Set after MSG_CACHE runs so that the next onResume skips one refresh; onResume clears it
     * either by consuming it or when the cache has to be regenerated.
     */
    public boolean noRefresh = false;
    /**
     * Total milliseconds loadAppListCache has already waited for the pending cache; compared
     * against loadTimeoutMs.
     */
    long waitedMs = 0L;
    private long startTime;
    private ArrayList<String> defaultRecomm;
    private ProgressBar loadingBar;
    private HashMap<String, Integer> indexMap;
    private ArrayList<GameInfo> recommList;
    private boolean pending = false;
    private Context context;
    private final int itemLimit = 8;
    private String[] firstPkgs;
    private Toast toast;


    /**
     * The handler and receiver are created here because they are final fields, and both read and
     * change this instance's state.
     */
    public AddGameActivity() {
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Rebuilds the list, then sets noRefresh so that the onResume which normally
                    // follows does not send another MSG_CACHE right away.
                    case MSG_CACHE: {
                        refreshGameList();
                        noRefresh = true;
                        break;
                    }
                    // Ends loading: dismisses dialogs, marks the list loaded and updates the empty
                    // view. arg1 0 means success and finishes the activity. Empty messages also
                    // carry arg1 0, so the delayed refreshes from MSG_CHECK_END and the receiver
                    // finish the activity too.
                    case MSG_REFRESH_ADAPTER: {
                        dismissDialogs();
                        listLoaded = true;
                        if (noAppLayout != null) {
                            noAppLayout.setVisibility(searchedGames.size() + recentGames.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                        int msgString = msg.arg1 == 0 ? R.string.add_success : R.string.add_fail;
                        getResources().getString(msgString);
                        if (toast != null) {
                            toast.cancel();
                        }
                        if (msg.arg1 == 0) {
                            exitWithResult();
                        }
                        break;
                    }
                    // Polls every 10 seconds while the pid stored under "currentGameProcess" is
                    // still running. The string in obj only decides whether polling continues;
                    // after that a refresh follows in 500 ms.
                    case MSG_CHECK_END: {
                        if (msg.obj != null && isGameProcessRunning((String) msg.obj)) {
                            Message m = handler.obtainMessage(MSG_CHECK_END);
                            m.obj = msg.obj;
                            handler.sendMessageDelayed(m, 10000);
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_ADAPTER, 500);
                        }
                        break;
                    }
                    // Runs on the main thread after installGameAsync and broadcasts the added
                    // package under an action made of this app's package name plus "add_game".
                    case MSG_INIT_OK: {
                        String pkg = (String) msg.obj;
                        final String action = getPackageName() + "add_game";
                        Intent intent = new Intent(action);
                        intent.putExtra("pkg", pkg);
                        sendBroadcast(intent);
                        break;
                    }

                    // Builds a confirm dialog whose cancel button is left out when ConfigHelper
                    // says so; the right button opens a fixed activity in this package as a new
                    // task.
                    case MSG_SHOW_SDK_DIALOG: {
                        String title = ResourceUtil2.getString(context, R.string.add_game_dialog);
                        String okText = ResourceUtil2.getString(context, R.string.add_dialog_sure);
                        boolean hideCancel = ConfigHelper.getInstance().isHideCancel(context);
                        String cancelText = hideCancel ? null : ResourceUtil2.getString(context, R.string.dialog_cancel);
                        Dialog dialog = CustomNoticeDialogUtil.showSimpleDialog(context, title, hideCancel, cancelText, okText, new CustomNoticeDialogUtil.ClickListener() {

                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AddGameActivity.this.startActivity(intent);
                                AddGameActivity.this.overridePendingTransition(0, R.anim.slide_right_out);
                            }
                        });
                        // The dialog is only shown while the context is an Activity that is not
                        // finishing, because a window added for a finishing activity is rejected
                        // by the window manager.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                            dialog.show();
                        }
                        break;
                    }
                    // One polling step: loadAppListCache sends this message to itself every second
                    // while a pending cache is expected.
                    case MSG_LOAD_APP_LIST: {
                        loadAppListCache();
                        break;
                    }
                    case MSG_SHOW_TOAST: {
                        if (msg.obj != null) {
                            String content = (String) msg.obj;
                            Toast.makeText(AddGameActivity.this, content, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }; // end of handler
        this.installReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                // The init-finish broadcast is handled only while initFinished is true, and the
                // flag is cleared at once, so one arming handles one broadcast. It replaces any
                // queued MSG_CHECK_END or MSG_REFRESH_ADAPTER with a single refresh 500 ms later.
                if (initFinished && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                    initFinished = false;
                    String pkg = intent.getStringExtra("pkg");
                    handler.removeMessages(MSG_CHECK_END);
                    handler.removeMessages(MSG_REFRESH_ADAPTER);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_ADAPTER, 500);
                } else if(intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")) {
                    handler.removeMessages(MSG_CACHE);
                    handler.sendEmptyMessageDelayed(MSG_CACHE, 0);
                }
            };
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        firstVisit = true;
        listLoaded = false;
        sdkLevelA = PlatformUtil.getSdkLevelA(this);
        sdkLevelB = PlatformUtil.getSdkLevelB(this);
        // Optional comma-separated extra; for example "a.b,c.d" becomes two entries, and
        // hasFirstPkgs records whether it was present.
        final String pkgs = getIntent().getStringExtra("first_pkgs");
        if (pkgs != null) {
            firstPkgs = pkgs.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }

        appCache = PinyinHelper.getInstance();
        appComparator = new AppComparator();
        setContentView(R.layout.add_game_main);
        // initViews must run before setListeners, because the listeners are attached to backButton
        // and listView, which are found there.
        initViews();
        setListeners();
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        showOtherRecomm = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (showOtherRecomm) {
            // The local variable shadows the field; the assignment copies it to the field, which
            // stays null when the extra is false.
            ArrayList<String> defaultRecomm = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
            this.defaultRecomm = defaultRecomm;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        filter.addAction("com.galtenor.kxqp.action.update.cacheap");
        // Registered here and unregistered in onDestroy; both actions are matched by string in
        // onReceive.
        this.registerReceiver(this.installReceiver, filter);
        // Evaluates to true when at least one of the two engine checks passes, and to false only
        // when both fail.
        payEnabled = ( !EngineChecker.isEngineOne(context)) && !EngineChecker.isEngineTwo(context) ? false : true;
        recommPkgs = GuideManager.getInstance().getRecommPackages(context);
        addedPackages.clear();

        gameService = CommonParams.getInstance();
        gameService.register(this);
        // The callbacks are reposted to the main-looper handler so that refreshGameList, which
        // changes views, runs on the UI thread whichever thread reports the search result.
        SearchGameListUtil.setSearchDoneCallback(new SearchGameListUtil.SearchDoneCallback() {

            @Override
            public void onHotListDone() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.info(TAG, "run: hotSearchDone");
                        refreshGameList();
                    }
                });
            }

            @Override
            public void onCommonListDone() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.info(TAG, "run: commonSearchDone");
                        refreshGameList();
                    }
                });
            }
        });
        // Both tasks are queued separately, and nothing here orders the hot-list refresh against
        // gameService.loadData.
        BackgroundExecutor.execute(() -> refreshCaches());
        BackgroundExecutor.execute(() -> initData());
    }

    private void refreshCaches() {
        SearchGameListUtil.loadHotList(context);
        SearchGameListUtil.checkNeedQueryAppInfo(context);
    }

    private void initData() {
        gameService.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApkUtils.setForeground(true);
        // On platforms that need a storage check, readability comes from PackageListUtil;
        // otherwise the app list is taken as readable.
        if (PlatformUtil.requiresStorageCheck(this)) {
            canReadAppList = PackageListUtil.canReadAppList(this, Boolean.FALSE, null);
        } else {
            canReadAppList = true;
        }
        // An invalid cache that can be read forces a refresh by clearing noRefresh, even right
        // after a MSG_CACHE pass.
        needGenerateCache = !PackageListUtil.isCacheValid(this) && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d(TAG, "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh + ", needGenerateCache = " + needGenerateCache);
        // When the list cannot be read and nothing is shown yet, the activity falls back to the
        // prebuilt list cache and its polling.
        if (!canReadAppList && (searchedGames == null || searchedGames.isEmpty())) {
            loadAppListCache();
        }
        // Either consumes the one-time skip or sends a fresh MSG_CACHE after removing a queued
        // one, so a resume never stacks two rebuilds.
        if (noRefresh || !canReadAppList) {
            noRefresh = false;
        } else {
            Log.d(TAG, "MSG_ON_RESUME");
            handler.removeMessages(MSG_CACHE);
            handler.sendEmptyMessage(MSG_CACHE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApkUtils.setForeground(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is recorded; the default handling then reaches
        // onBackPressed, which calls exitWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the data holders and removes every queued message and callback, so delayed polls such
     * as MSG_LOAD_APP_LIST and MSG_CHECK_END cannot run after destruction; the receiver registered
     * in onCreate is also unregistered here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasFirstPkgs = false;
        if (this.searchedGames != null) {
            searchedGames.clear();
        }
        if (this.gameMap != null) {
            gameMap.clear();
        }
        if (this.gameInfoMap != null) {
            gameInfoMap.clear();
        }
        if (this.recentGames != null) {
            recentGames.clear();
        }
        if (this.recommList != null) {
            recommList.clear();
        }
        if (this.indexMap != null) {
            indexMap.clear();
        }
        if (this.cacheThread != null) {
            this.cacheThread.interrupt();
            this.cacheThread = null;
        }
        if (this.loadThread != null) {
            this.loadThread.interrupt();
            this.loadThread = null;
        }
        if (this.handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (this.installReceiver != null) {
            unregisterReceiver(this.installReceiver);
        }
    }

    /**
     * Runs on the main thread. It copies the shared hot and common lists into new ArrayLists, so
     * the filtering and sorting here leave SearchGameListUtil's lists unchanged.
     */
    private void refreshGameList() {
        recentGames.clear();
        searchedGames.clear();
        List<GameInfo> hotGameList = new ArrayList<>(SearchGameListUtil.getHotList());
        List<GameInfo> searchedGameList = new ArrayList<>(SearchGameListUtil.getCommonList());
        ApkUtils.filterList(context, searchedGameList);
        Collections.sort(searchedGameList, appComparator);
        if (listLayout != null) {
            listLayout.setVisibility(View.VISIBLE);
        }
        // Rebuilds rows only before loading has ended; afterwards only the empty-state view is
        // updated.
        if (!listLoaded) {
            // The recent section defaults to shown; it stays empty only when
            // "privacy_setting_status" is stored as false.
            if (SpManager.getBoolean(context, "app_info", "privacy_setting_status", true)) {
                ApkUtils.filterList(context, hotGameList);
                // 最近使用列表最多取8个
                hotGameList = hotGameList.size() > 8 ? hotGameList.subList(0, 8) : hotGameList;
                // subList keeps the first eight after filtering; for example 12 hot entries become
                // 8, and blacklisted or null entries are then dropped, so fewer than 8 may remain.
                for (GameInfo info : hotGameList) {
                    if (info != null && !SearchGameListUtil.isInBlackList(context, info.packageName)) {
                        recentGames.add(info);
                        gameMap.put(info.packageName, info);
                    }
                }
            } else {
                recentGames.clear();
            }
            ApkUtils.filterList(context, searchedGameList);
            LogUtil.info(TAG, "handleMessage: searchedGameList=" + searchedGameList.size());
            for (GameInfo info : searchedGameList) {
                if (info != null && !SearchGameListUtil.isInBlackList(context, info.packageName)) {
                    searchedGames.add(info);
                    gameMap.put(info.packageName, info);
                }
            }
            // The adapter copies both lists, so later clears of these fields do not change the
            // rows already shown.
            adapter.updateItems(searchedGames, recentGames);
            dismissDialogs();
        }
        if (noAppLayout != null) {
            noAppLayout.setVisibility(searchedGames.size() + recentGames.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Accepts a click only if at least 1000 ms have passed since the last accepted click; rejected
     * clicks do not move the window. For example, clicks at 0, 600 and 1100 ms: the first and
     * third are accepted.
     */
    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long tempTime = currentTime - lastClickTime;
        if (tempTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.add_game_tv_back);
        LinearLayout background = (LinearLayout) findViewById(R.id.add_main_layout);
        ViewUtil.setBackground(background, ResourceUtil2.getColor(context, R.color.add_game_full_bg_color), "add_main_layout");
        backButton = findViewById(R.id.iv_back);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
        noAppText = (TextView) findViewById(R.id.add_game_no_apk_text);
        noAppText.setText(R.string.no_installed_app);
        noAppLayout = findViewById(R.id.add_game_no_apk_layout);
        loadingBar = (ProgressBar) findViewById(R.id.add_game_loading_progressBar);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.sg_progressbar_style));
        listView = (ListView) findViewById(R.id.add_game_lv);
        listView.setAdapter(adapter);
        listLayout = (View) findViewById(R.id.add_game_list_layout);
    }

    private void exitWithResult() {
        // commit writes synchronously before finish. On API 11 and above MODE_MULTI_PROCESS is
        // used, so other processes reading "statistics" reload the isFilter flag.
        SharedPreferences sf = getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        Editor editor = sf.edit();
        editor.putBoolean("isFilter", true);
        editor.commit();
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    private void setListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    backPressed = true;
                    exitWithResult();
                }
            });
        }
        // Shows a loading toast when scrolling stops on the last row and totalCount is positive. A
        // second stop at the same row and offset falls through and resets the memory, so the toast
        // shows on every other stop there.
        listView.setOnScrollListener(new OnScrollListener() {
            // This field belongs to the listener and hides the activity's field of the same name.
            int lastPosition = 0;
            int lastY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && totalCount > 0) {
                        View v = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
                        int y = location[1];
                        if (view.getLastVisiblePosition() != lastPosition && lastY != y) {// 第一次拖动到底部
                            String string = view.getContext().getResources().getString(R.string.loading);
                            Toast.makeText(view.getContext(), string, Toast.LENGTH_SHORT).show();
                            lastPosition = view.getLastVisiblePosition();
                            lastY = y;
                            return;
                        }
                    }
                }
                lastPosition = 0;
                lastY = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Codes for the handler switch; they only need to be distinct, and the gaps have no effect.
     */
    static final int MSG_CACHE = 0;
    static final int MSG_REFRESH_ADAPTER = 1;
    static final int MSG_CHECK_END = 3;
    static final int MSG_SHOW_TOAST = 5;
    static final int MSG_INIT_OK = 6;
    static final int MSG_SHOW_SDK_DIALOG = 8;
    static final int MSG_LOAD_APP_LIST = 9;

    static final String TAG = "AddGameActivity";

    /**
     * Also called by loadAppListCache as its fallback: it replaces any queued MSG_CACHE with an
     * immediate one and closes the loading dialogs.
     */
    @Override
    public void onPermissionGranted() {
        handler.removeMessages(MSG_CACHE);
        handler.sendEmptyMessageDelayed(MSG_CACHE, 0);
        dismissDialogs();
    }

    /**
     * Builds the dialog once and reuses it until dismissDialogs sets it to null. The key listener
     * swallows back so the user cannot dismiss it while polling continues.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null, false);
            ImageView progressBar = (ImageView) view.findViewById(R.id.custom_progress_dialog_img);
            progressBar.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            progressBar.startAnimation(animation);
            TextView text = (TextView) view.findViewById(R.id.progress_note);
            text.setText(R.string.loading3);
            loadingDialog = new Dialog(this, R.style.custom_dialog_theme);
            Window window = loadingDialog.getWindow();
            Drawable drawable = getResources().getDrawable(R.drawable.dialog_transparent_bg);
            window.setBackgroundDrawable(drawable);
            loadingDialog.setContentView(view);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            LinearLayout moreInfoLayout = (LinearLayout) view.findViewById(R.id.ll_more_info);
            ImageView moreInfoImage = (ImageView) view.findViewById(R.id.iv_more_info);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Cancels and nulls both dialogs, so the next showLoadingDialog builds a new one.
     */
    private void dismissDialogs() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameText;
        View addButton;
        View itemLayout;
        View header2Layout;
        TextView header2Text;
        View headerLayout;
        TextView headerText;
        View divider;
    }

    /**
     * Row order is every recommItems entry and then every items entry. With 3 recommended items,
     * position 5 is items[2]. Section numbers are the character codes of each item's upper-cased
     * first sort letter.
     */
    private class AppListAdapter extends BaseAdapter implements SectionIndexer {
        List<GameInfo> items = new ArrayList<GameInfo>();
        List<GameInfo> recommItems = new ArrayList<GameInfo>();

        protected void updateItems(List<GameInfo> items, List<GameInfo> recommItems) {
            this.items = new ArrayList<GameInfo>(items);
            this.recommItems = new ArrayList<GameInfo>(recommItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows once listLoaded is set; before that totalCount wins when it is
            // positive.
            return listLoaded ? 0 : (totalCount > 0 ? totalCount : items.size() + recommItems.size());
        }

        @Override
        public Object getItem(int item) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Binds either a recommended row or an alphabetical row, chooses which headers and
         * dividers are visible, loads missing icons, and attaches a click handler for the
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            getPackageName();
            if (packageManager == null) {
                packageManager = getPackageManager();
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.add_game_list_item, null);
                holder = new ViewHolder();

                holder.headerLayout = convertView.findViewById(R.id.game_item_header_layout);
                holder.headerText = (TextView) convertView.findViewById(R.id.game_item_header);
                holder.itemLayout = convertView.findViewById(R.id.game_item_ll);
                holder.header2Layout = convertView.findViewById(R.id.game_item_header2_layout);
                holder.header2Text = (TextView) convertView.findViewById(R.id.game_item_header2);
                holder.iconView = (ImageView) convertView.findViewById(R.id.add_game_iv);
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
                holder.nameText = (TextView) convertView.findViewById(R.id.add_game_tv);
                holder.addButton = convertView.findViewById(R.id.add_game_btn);
                holder.divider = convertView.findViewById(R.id.list_divider);
                convertView.setTag(holder);
                ViewUtil.setBackground(holder.itemLayout, ResourceUtil2.getDrawable(context, R.drawable.app_list_item_selector), "itemLl");
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first recommended row carries the "hot" group header, and the last one hides its
            // divider so the alphabetical group starts cleanly.
            if (position < recommItems.size()) {
                GameInfo info = recommItems.get(position);
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    String netGame = getResources().getString(R.string.hot_app);
                    holder.header2Text.setText(netGame);
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }
                if (position < (recommItems.size() - 1)) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
                // Icons are loaded on first bind and stored on the GameInfo, with PackageListUtil
                // tried before PackageManager. A lookup that throws leaves the icon null, so it is
                // retried on the next bind.
                if (recommItems.get(position).icon == null) {
                    try {
                        PackageInfo pi = PackageListUtil.getPackageInfo(recommItems.get(position).packageName);
                        if (pi == null) {
                            pi = packageManager.getPackageInfo(recommItems.get(position).packageName, 0);
                        }
                        if (pi != null) {
                            recommItems.get(position).icon = pi.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(recommItems.get(position).icon);
                holder.nameText.setText(recommItems.get(position).name);
            } else {
                int index = position - recommItems.size();
                GameInfo info = items.get(index);
                // A header shows on the first row of each letter, because getPositionForSection
                // returns the first index with that letter. Index 0 also shows the group title
                // with the item count, labelled "all" when there are no recommended rows and
                // "other" otherwise.
                int currentSection = getSectionForPosition(index);
                int nextSection = getSectionForPosition(index + 1);
                if (index == getPositionForSection(currentSection)) {
                    if (index == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.headerText.setText(info.getSortLetter().substring(0, 1));
                        if (recommItems.size() == 0) {
                            String name = getResources().getString(R.string.all_app);
                            holder.header2Text.setText(name + "(" + items.size() + ")");
                        } else {
                            String name = getResources().getString(R.string.other_app);
                            holder.header2Text.setText(name + "(" + items.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(info.getSortLetter().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }
                // The divider is hidden before the start of a new letter or after the last row.
                // For A, A, B: index 1 sees B start at 2 and hides it, and index 2 gets -1 and
                // hides it.
                if (nextSection < 0 || (getPositionForSection(nextSection) == (index + 1))) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                if (items.get(index).icon == null) {
                    try {
                        PackageInfo pi = PackageListUtil.getPackageInfo(items.get(index).packageName);
                        if (pi == null) {
                            pi = packageManager.getPackageInfo(items.get(index).packageName, 0);
                        }
                        if (pi != null) {
                            items.get(index).icon = pi.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(items.get(index).icon);
                holder.nameText.setText(items.get(index).name);
            }
            // Making the button non-clickable leaves touches on that row to the row layout's click
            // listener below.
            holder.addButton.setClickable(false);

            holder.itemLayout.setOnClickListener(new OnClickListener() {

                // The item is looked up again from the bound position when clicked, using the
                // adapter's current lists.
                @Override
                public void onClick(View arg0) {
                    if (!isDoubleClick()) {
                        GameInfo info;
                        if (position < recommItems.size()) {
                            info = recommItems.get(position);
                        } else {
                            info = items.get(position - recommItems.size());
                        }
                        GameInfo game = info;
                        CommonParams.getInstance().register(AddGameActivity.this);
                        // Under this SDK condition the shared ReceiverRegistrar list is emptied
                        // and a flag is stored before the game is added.
                        if (sdkLevelA == 0 || sdkLevelB != -1) {
                            List<GameInfo> recommNum = ReceiverRegistrar.recommNum;
                            if (recommNum != null && recommNum.size() > 0) {
                                recommNum.clear();
                                ReceiverRegistrar.recommNum = recommNum;
                            }
                            SpManager.putBoolean3(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
                        }
                        addGame(game);
                    }
                }
            });
            return convertView;
        }

        /**
         * For a sort letter starting with "b" this returns 66 ('B'); out-of-range positions return
         * -1, which getView treats as "no next row". Each item needs a non-empty sort letter.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position < items.size()) {
                return items.get(position).getSortLetter().toUpperCase().charAt(0);
            }
            return -1;
        }

        /**
         * A linear scan for the first item whose upper-cased first letter matches, so each bind,
         * which calls it twice, costs time in proportion to the list length.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < items.size(); i++) {
                String sortStr = items.get(i).getSortLetter();
                char c = sortStr.toUpperCase().charAt(0);
                if (c == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Reads the last stored game pid (0 when absent) from the "gameInfo" preferences and reports
     * whether any running process has that pid; the package name argument takes no part in the
     * check.
     */
    public boolean isGameProcessRunning(String pkgName) {
        int pid = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("currentGameProcess", 0);
        boolean isPidRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            if (pid == info.pid) {
                isPidRunning = true;
                break;
            }
        }
        return isPidRunning;
    }

    /**
     * Waits for a pending app-list cache. Past the timeout, or when the cache directory is missing
     * and no pending flag is set, it falls back to onPermissionGranted. While the flag is set it
     * shows the spinner and checks again every second.
     */
    private void loadAppListCache() {
        if (waitedMs > loadTimeoutMs) {
            String pendingFlag = PackageListUtil.getPendingFlag(this);
            if (!TextUtils.isEmpty(pendingFlag)) {
                PackageListUtil.clearPendingFlag(this);
            }
            onPermissionGranted();
            return;
        }
        String dstPath = AppListCacheUtil.getBaseDir(this) + PackageListUtil.getCacheName(this, "_applist");
        File dstDir = new File(dstPath);
        if (!dstDir.exists() || !dstDir.isDirectory()) {
            Log.e(TAG, dstDir.getAbsolutePath() + " is not exists");
            String pendingFlag = PackageListUtil.getPendingFlag(this);
            if (TextUtils.isEmpty(pendingFlag)) {
                onPermissionGranted();
            } else {
                showLoadingDialog();
                handler.sendEmptyMessageDelayed(MSG_LOAD_APP_LIST, 1000);
                waitedMs += 1000;
            }
        } else {
            // With the directory present, the list file is parsed and a cache is generated from
            // item 3 of the first group. An empty or unparsable list returns without a refresh and
            // without closing any dialog.
            String appListPath = AppListPathUtil.getAppListPath(this);
            ArrayList<AppListGroup> groups = AppListGroup.parse(appListPath);
            if (groups == null || groups.isEmpty()) {
                return;
            }
            AppListGroup group = groups.get(0);
            AppListItem item = group.getItem(3);
            if (item != null) {
                AppListCacheUtil.generate(appListPath, dstPath,//
                        item.getPackageName(), item.getVersion(), //
                        this, 0, false, item.getLabel(this), item.getSize());
            }
        }
    }

    /**
     * Replaces the default back behaviour so that the preference flag is written and the zoom-out
     * animation plays on every exit.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    /**
     * Launches the package with a mode code chosen by GameModeHelper.isNewMode and records the
     * same code and package. It then resets and enables ProcessHelper before the background
     * reporting starts.
     */
    private void addGame(final GameInfo info) {
        if (info == null) {
            return;
        }
        if (GameModeHelper.isNewMode()) {
            AppLauncher.launch(info.packageName, context, 6);
            GameModeHelper.setMode(6);
            GameModeHelper.setLastPackage(info.packageName);
        } else {
            AppLauncher.launch(info.packageName, context, 3);
            GameModeHelper.setMode(3);
            GameModeHelper.setLastPackage(info.packageName);
        }
        ProcessHelper.reset();
        ProcessHelper.setEnabled(true);
        GameModeHelper.setLastPackage(info.packageName);
        installGameAsync(info);
    }

    /**
     * Runs off the main thread. Submission happens only for packages in gameMap, and an exception
     * there abandons the whole add, so neither the broadcast nor the closing refresh is sent.
     */
    private void installGameAsync(final GameInfo info) {
        BackgroundExecutor.execute(new Runnable() {
        	
            @Override
            public void run() {
                try {
                    String savePath = ApkUtils.getInstance().getSavePath(info.packageName);
                    if (gameMap.containsKey(info.packageName)) {
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("gtype", String.valueOf(5));
                        extras.put("cid", String.valueOf(0));
                        extras.put("savepath", savePath);
                        gameService.submitGame(info.gameId, info.packageName, extras, gameService.getUserId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Builds "package/versionName" for the source report, for example "a.b/1.2". If
                // the lookup throws it falls back to the bare package name, and if no PackageInfo
                // is found it uses the bare name too.
                String pkg = null;
                try {
                    try {
                        PackageInfo pi = PackageListUtil.getPackageInfo(info.packageName);
                        if (pi == null) {
                            pi = getPackageManager().getPackageInfo(info.packageName, 0);
                        }
                        pkg = info.packageName + (pi != null ? ("/" + pi.versionName) : "");
                    } catch (Exception e) {
                    }
                    if (pkg == null) {
                        pkg = info.packageName;
                    }
                    gameService.reportSource(pkg, CommonParams.SOURCE_ADD_GAME);
                    String action = getPackageName() + CommonParams.ADD_GAME_ACTION;
                    Intent intent = new Intent(action);
                    // The broadcast carries the paid or free type, the engine flag and the
                    // GameInfo as JSON.
                    if (PayStateUtil.isPaid(AddGameActivity.this)) {
                        intent.putExtra("type", CommonParams.TYPE_PAID);
                    } else {
                        intent.putExtra("type", CommonParams.TYPE_FREE);
                    }
                    intent.putExtra("pay", EngineChecker.isEngineTwo(AddGameActivity.this) || EngineChecker.isEngineOne(AddGameActivity.this));
                    intent.putExtra("game", JsonUtil.toJson(info));
                    boolean playGame = EngineChecker.isEngineOne(context) || EngineChecker.isEngineTwo(context);
                    // payEnabled was set from the same engine checks in onCreate, so EditState is
                    // turned off only when the checks now pass although they failed at creation.
                    if (playGame && !payEnabled) {
                        EditState.enabled = false;
                    }
                    sendBroadcast(intent);
                    // Replaces any queued MSG_INIT_OK and MSG_REFRESH_ADAPTER. The refresh carries
                    // arg1 0, so the handler finishes the activity after the init broadcast.
                    handler.removeMessages(MSG_INIT_OK);
                    Message msg = handler.obtainMessage(MSG_INIT_OK);
                    msg.obj = info.packageName;
                    handler.sendMessage(msg);
                    handler.removeMessages(MSG_REFRESH_ADAPTER);
                    Message m = handler.obtainMessage(MSG_REFRESH_ADAPTER);
                    m.arg1 = 0;
                    handler.sendMessageDelayed(m, 0);
                    // For this one package name, when it is not actually installed,
                    // AppInfoProvider is notified with a connectivity-action intent listing it.
                    if (info.packageName.equals("com.tencent.mm") && !PackageUtil.isInstalled(context, "com.tencent.mm")) {
                        ArrayList<String> packageList = new ArrayList<>();
                        Intent pkgChangeintent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                        packageList.add("com.tencent.mm");
                        AppInfoProvider.getInstance().notifyPackages(pkgChangeintent, packageList);
                    }
                    List<String> rePkg = new ArrayList<>();
                    rePkg.add(info.packageName);
                    // The extra package is set before checkForUpdate and reset to null after the
                    // call returns, so later checks do not include this package.
                    AppUpdateChecker.getInstance(context).setExtraPackages(rePkg);
                    ServiceHelper.notifyInstalled(context, info.packageName);
                    AppUpdateChecker.getInstance(context).checkForUpdate(context, false);
                    AppUpdateChecker.getInstance(context).setExtraPackages(null);
                } catch (Exception e) {e.printStackTrace(); }
            }
        });
    }
}
