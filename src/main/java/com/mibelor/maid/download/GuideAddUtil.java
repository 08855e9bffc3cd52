/*
 * Shows a full-screen dialog of installed apps that the user can check and then import, and hands
 * the checked package names to ServiceHelper.addApps and to a caller-supplied callback. show()
 * builds the dialog and adapter, then loads the list on an I/O thread and hands it to setAppList
 * on the UI thread, which fills the adapter and shows the dialog. The import button runs addApps.
 * addApps registers a receiver for the done broadcast, schedules a service check every 20 s,
 * starts the add in the background and, through startAdding, closes the dialog and reports the
 * selection. All of this state lives in one lazily created instance and is shared by the dialog,
 * the handler and the receiver.
 */
package com.mibelor.maid.download;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.AnalyticsConfig;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.common.BlackListConfig;
import com.mibelor.maid.common.PackageUtil;
import com.mibelor.maid.ad.banner.HeaderFooterAdapter;
import com.mibelor.maid.ad.banner.BaseViewHolder;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.GuideManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RecommendConfig;
import com.galtenor.kxqp.util.SdkInitializer;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance, held in the static field, keeps the context, callback, adapter and adding flags
 * between show() and the later handler and receiver events.
 */
public class GuideAddUtil {
    private static final String TAG = "GuideAddUtil";
    /**
     * Upper bound on how many app entries buildAppList returns; show() overwrites this default
     * before the list is built.
     */
    private int maxCount = 12;
    /**
     * True from startAdding until the done broadcast arrives; the service check only scans running
     * services while it is true.
     */
    private boolean isAdding;
    private boolean isAdding64;
    private Context context;
    private AddCallback callback;
    /**
     * Guards the receiver so it is registered at most once per add and unregistered only when it
     * was registered, since unregistering an unknown receiver throws.
     */
    private boolean receiverRegistered;
    private Map<String, String> tipMap;
    private AppListAdapter adapter;
    private static GuideAddUtil instance;
    /**
     * Static flag set when the import button is pressed, readable through isImported()
     * independently of any instance.
     */
    private static boolean imported = false;
    private Resources resources;
    private String packageName;
    private LoadingDialog doneListener;
    /**
     * Replaced wholesale by the I/O task in show(); the adapter keeps its own copy of the entries
     * via updateItems.
     */
    private ArrayList<AppEntry> appList = new ArrayList<>();
    /**
     * Package name used as a marker entry: the adapter binds it as a button that opens
     * AddGameActivity instead of as a checkable app.
     */
    private final String addTag = "add";
    private Button importButton;

    /**
     * Handles the completion broadcast sent under the host package's name plus
     * ".action.addList.done", the same action addApps registers for.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ((context.getPackageName() + ".action.addList.done").equals(intent.getAction())) {
                isAdding = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE " + 32 + "位 isAdding_32=" + isAdding
                        + " isAdding_64=" + isAdding64);
                // Cleanup runs only when the isAdding64 flag is clear; it dismisses any loading
                // dialog, unregisters this receiver, notifies the callback with null and cancels
                // the pending service check so no retry fires after completion.
                if (!isAdding64) {
                    if (doneListener != null) {
                        doneListener.dismiss();
                    }
                    if (receiverRegistered) {
                        try {
                            GuideAddUtil.this.context.unregisterReceiver(receiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }
                    if (callback != null) {
                        callback.onAppsSelected(null);
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_CHECK_ACTIVE_SRV);
                    }
                }
            }
        }
    };

    /**
     * Handler message codes: one for the periodic service-alive check, one for pushing the stored
     * list into the dialog.
     */
    private final int MSG_CHECK_ACTIVE_SRV = 1;
    private final int MSG_SHOW_DIALOG = 2;

    private Dialog dialog;
    /**
     * Process id of the first running SmtServService seen in this add; 0 means none has been
     * recorded yet, and addApps resets it to 0 for each new add.
     */
    private int mainProcessPid = 0;
    private RecyclerView recyclerView;

    /**
     * Created lazily on first call without locking; later calls return the same object.
     */
    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }

        return instance;
    }

    public static boolean isImported() {
        return imported;
    }

    public static void setImported(boolean imported) {
        GuideAddUtil.imported = imported;
    }

    /**
     * Runs on the main looper, so the dialog and adapter calls it makes happen on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case MSG_CHECK_ACTIVE_SRV:
                    // When no add is in progress the service is treated as running and the check
                    // is simply rescheduled.
                    boolean isRun = !isAdding;
                    if (!isRun) {
                        ActivityManager activityManager =
                                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Looks through at most 400 running services for SmtServService in this
                        // app's own package.
                        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(400);
                        if (serviceList != null) {
                            final int size = serviceList.size();
                            int cpid = 0;
                            Log.d(TAG, "serviceList size = " + size);
                            for (int i = 0; i < size; i++) {
                                Log.d(TAG, "serviceList[" + i + "] = " + serviceList.get(i).service.getClassName()
                                        + ",serviceList PackageName = " + serviceList.get(i).service.getPackageName());
                                if (SmtServService.class.getName().equals(serviceList.get(i).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                                        cpid = serviceList.get(i).pid;
                                        Log.d(TAG, "MSG_CHECK_ACTIVE_SRV cpid = " + cpid + ", mMainProcess = " + mainProcessPid);
                                        // The first match records its pid. A later check counts as
                                        // running only if the match has that same pid. Example:
                                        // first check sees pid 1234 and stores it; a later check
                                        // that only finds pid 5678 leaves isRun false.
                                        if (mainProcessPid == 0) {
                                            mainProcessPid = cpid;
                                            isRun = true;
                                        } else if (mainProcessPid == cpid) {
                                            isRun = true;
                                        }
                                        if (isRun) {
                                            break;
                                        }
                                    } else if ((context.getPackageName() + ".b64").equals(serviceList.get(i).service.getPackageName())) {
                                    }
                                }
                            }
                        }
                    }
                    Log.d(TAG, "isRun = " + isRun);
                    // If the service was not found running with the recorded pid, the add is
                    // started again with the adapter's current checked map; addApps then resets
                    // the pid and schedules a new check.
                    if (!isRun) {
                        if (adapter != null) {
                            addApps(adapter.applySpanSize());
                        }
                    } else {
                        // Pending checks are removed before queuing one more, so this branch
                        // leaves a single check due 20 s later.
                        handler.removeMessages(MSG_CHECK_ACTIVE_SRV);
                        Message newMsg = handler.obtainMessage(MSG_CHECK_ACTIVE_SRV);
                        handler.sendMessageDelayed(newMsg, 20 * 1000);
                    }
                    break;
                // Pushes the stored appList into the dialog; setAppList must run on the UI thread,
                // which this handler provides.
                case MSG_SHOW_DIALOG:
                    setAppList(appList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing if either argument is null. Otherwise it replaces the stored context and
     * callback, so later events of an earlier show() reach the new callback.
     */
    public void show(Context context, AddCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        this.context = context;
        packageName = context.getPackageName();
        resources = context.getResources();
        this.callback = callback;

        // The dialog, adapter and handler all use the context stored here, so this must be set
        // before any list loading or add starts.
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view3 = LayoutInflater.from(this.context).inflate(R.layout.dialog_guide_add_new1, null);
        dialog.setContentView(view3);
        recyclerView = (RecyclerView) view3.findViewById(R.id.recycler_guide_add);
        adapter = new AppListAdapter(context, R.layout.item_guide_add_new1, appList);

        // List layout uses one column. Otherwise the grid defaults to 4 columns and drops to 3 for
        // grid, medium or compact layouts. A tablet layout on a tablet device then overrides that
        // with 2.
        if (AdModeSwitch.isListLayout()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            int spanCount = 4;
            if (AdModeSwitch.isGridLayout() || AdModeSwitch.isMediumLayout() || AdModeSwitch.isCompactLayout()) {
                spanCount = 3;
            }
            if (AdModeSwitch.isTabletLayout() && DeviceModeUtil.isTablet(context)) {
                spanCount = 2;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }

        recyclerView.setAdapter(adapter);

        // In grid layout every cell gets a 4 dp gap on each side, whatever its position.
        if (AdModeSwitch.isGridLayout()) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int itemPosition = parent.getChildAdapterPosition(view);
                    outRect.top = DimenUtil.dp2px(GuideAddUtil.this.context, 4f);
                    outRect.left = DimenUtil.dp2px(GuideAddUtil.this.context, 4f);
                    outRect.right = DimenUtil.dp2px(GuideAddUtil.this.context, 4f);
                    outRect.bottom = DimenUtil.dp2px(GuideAddUtil.this.context, 4f);
                }
            });
        }

        importButton = (view3.findViewById(R.id.guide_add_import));
        // In compact layout the button keeps the text from its layout; elsewhere the free or
        // regular import string is chosen by device mode.
        if (!AdModeSwitch.isCompactLayout()) {
            String importStr = DeviceModeUtil.isFreeVersion(context) ?
                    this.context.getString(R.string.free_guide_add_import) :
                    this.context.getString(R.string.guide_add_import);
            importButton.setText(importStr);
        }
        // Reads the live checked map at click time, so any toggles made before the click are
        // included.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addApps(adapter.applySpanSize());
                imported = true;
            }
        });

        // The skip button reports a null selection and then onDismissed, the same pair the back
        // key sends.
        view3.findViewById(R.id.guide_add_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.logJumpClick(context);
                dismissDialog();

                if (GuideAddUtil.this.callback != null) {
                    GuideAddUtil.this.callback.onAppsSelected(null);
                    GuideAddUtil.this.callback.onDismissed();
                }
            }
        });

        // Stretches the dialog window to the full screen and centres it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // maxCount is set here, before the background load below reads it in buildAppList. Once
        // the SDK is initialized the limit starts at 16 and the first matching layout lowers it,
        // for example to 9 for grid; otherwise only one app is listed.
        if (SdkInitializer.isInitialized(context)) {
            maxCount = 16;
            if (AdModeSwitch.isGridLayout()) {
                maxCount = 9;
            } else if (AdModeSwitch.isMediumLayout()) {
                maxCount = 12;
            } else if (AdModeSwitch.isListLayout()) {
                maxCount = 8;
            } else if (AdModeSwitch.isCompactLayout()) {
                maxCount = 6;
            } else if (AdModeSwitch.isTabletLayout() && DeviceModeUtil.isTablet(context)) {
                maxCount = 4;
            }
        } else {
            maxCount = 1;
        }

        // Outside touches are ignored, so the dialog only closes through skip, import, back or the
        // add-game entry.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed for both key down and key up. The callback fires only while the
                // dialog is still showing, so the first back event that closes it is the one
                // reported.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppLauncher.logBackClick(context);

                    if (GuideAddUtil.this.dialog != null && GuideAddUtil.this.dialog.isShowing()) {
                        GuideAddUtil.this.dialog.dismiss();

                        if (GuideAddUtil.this.callback != null) {
                            GuideAddUtil.this.callback.onAppsSelected(null);
                            GuideAddUtil.this.callback.onDismissed();
                        }
                    }

                    return true;
                }

                return false;
            }
        });

        // The package list is built off the UI thread. An empty result returns early, so the
        // dialog is not shown at all.
        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                appList = buildAppList(context);
                if (appList.size() == 0) {
                    return;
                }

                BackgroundExecutor.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setAppList(appList);
                    }
                });
            }
        });
    }

    /**
     * Only grid layout shows a count in the import button. The string is formatted with the number
     * of checked apps, for example 2 when two entries are checked.
     */
    private void refreshImportText() {
        if (AdModeSwitch.isGridLayout() && adapter != null && importButton != null) {
            int count = getCheckedPackages(adapter.applySpanSize()).size();
            String importStr = String.format(context.getString(R.string.guide_add_import), count);
            importButton.setText(importStr);
        }
    }

    /**
     * The order matters: items and checked states are reset first, then the button text reflects
     * the new checks, then the dialog appears.
     */
    public void setAppList(ArrayList<AppEntry> appList) {
        Log.d(TAG, "showDialog: " + (appList != null ? appList.size() : null));

        adapter.updateItems(appList);
        refreshImportText();
        showDialog();
    }

    /**
     * If show() throws, the reference is dropped, so later show or dismiss calls do nothing until
     * show() creates a new dialog.
     */
    public void showDialog() {
        Log.d(TAG, "showDialog: ");
        try {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                    AppLauncher.logShow(context);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * The reference is cleared only when the dialog was showing or when dismissing throws; a
     * created but hidden dialog is kept.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            dialog = null;
        }
    }

    /**
     * Binds AppEntry items and keeps each entry's checked state in a map that the import and the
     * service check read.
     */
    private class AppListAdapter extends HeaderFooterAdapter<AppEntry> {

        PackageManager packageManager = context.getPackageManager();
        /**
         * Keyed by AppEntry object identity, since AppEntry does not override equals. Insertion
         * order keeps the checked packages in list order.
         */
        private LinkedHashMap<AppEntry, Boolean> checkedMap = new LinkedHashMap<>();

        public AppListAdapter(Context context, int layoutRes, List<AppEntry> data) {
            super(context, layoutRes, data);
        }

        /**
         * Returns the live map itself, so changes made by later clicks are visible to any holder.
         */
        public HashMap<AppEntry, Boolean> applySpanSize() {
            return checkedMap;
        }

        /**
         * Clears both the items and all checks before refilling, so earlier selections are lost on
         * each call.
         */
        public void updateItems(ArrayList<AppEntry> appList) {
            data.clear();
            checkedMap.clear();
            // Only the first 30 recommended package names are considered for pre-checking.
            List<String> recommendApps = Arrays.asList(RecommendConfig.recommendedPkgs);
            if (recommendApps != null && recommendApps.size() >= 30) {
                recommendApps = recommendApps.subList(0, 30);
            }
            for (int i = 0; i < appList.size(); i++) {
                AppEntry app = appList.get(i);
                data.add(app);
                // Pre-checks only entries whose list index is below 1 on small screens or below 3
                // otherwise, and only if they are recommended. Example: with entries a, b, c, d
                // and a, c, d recommended on a normal screen, a and c start checked and d does
                // not.
                int checkSize = DeviceModeUtil.isSmallScreen(context) ? 1 : 3;
                if (i < checkSize && recommendApps != null && recommendApps.contains(app.getPackageName())) {
                    checkedMap.put(app, true);
                } else {
                    checkedMap.put(app, false);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Binds one row: the add marker becomes a launcher, while other entries show a checkbox
         * driven by checkedMap, plus their label and icon and an optional tip.
         */
        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            final AppEntry entry = data.get(position);
            RelativeLayout item = (RelativeLayout) holder.getView(R.id.root_relative);
            if (!AdModeSwitch.isGridLayout() && !AdModeSwitch.isListLayout()) {
                item.setBackgroundColor(Color.WHITE);
            }
            // Grid cells are made square: the screen width minus 56 dp, divided by 3. Example:
            // 1080 px wide at 3x density gives (1080 − 168) / 3 = 304 px.
            if (AdModeSwitch.isGridLayout()) {
                int margin = DimenUtil.dp2px(context, 56);
                int itemWidth = (DimenUtil.getScreenWidth(this.context) - margin) / 3;
                item.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            }
            TextView nameText = (TextView) holder.getView(R.id.item_app_name);
            TextView tipText = (TextView) holder.getView(R.id.item_app_tip);
            ImageView iconImg = (ImageView) holder.getView(R.id.item_app_icon);
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.item_checkbox);

            if (AdModeSwitch.isTabletLayout() && DeviceModeUtil.isTablet(context)) {
                ViewGroup.LayoutParams iconLp = iconImg.getLayoutParams();
                iconLp.width = DimenUtil.dp2px(context, 70);
                iconLp.height = DimenUtil.dp2px(context, 70);
            }
            final String packageName = entry.getPackageName();
            // The marker entry has no checkbox; tapping it closes the dialog and opens
            // AddGameActivity.
            if (addTag.equals(packageName)) {
                checkBox.setVisibility(View.GONE);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        context.startActivity(new Intent(context, AddGameActivity.class));
                    }
                });
            } else {
                Boolean aBoolean = checkedMap.get(entry);
                final boolean initialChecked = aBoolean == null ? false : aBoolean;
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(initialChecked);
                // The checkbox is display-only; the whole row handles taps, so the map stays the
                // single source of truth.
                checkBox.setClickable(false);
                Log.d(TAG, "getView: , " + item + ", " + initialChecked);
                item.setSelected(initialChecked);
                // In tablet layout a checked box is drawn at 20 dp and an unchecked one at 18 dp;
                // on tablet devices it also gets a 61 dp start margin.
                if (AdModeSwitch.isTabletLayout()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                    lp.width = initialChecked ? DimenUtil.dp2px(context, 20f) : DimenUtil.dp2px(context, 18f);
                    lp.height = initialChecked ? DimenUtil.dp2px(context, 20f) : DimenUtil.dp2px(context, 18f);
                    if (DeviceModeUtil.isTablet(context)) {
                        lp.setMarginStart(DimenUtil.dp2px(context, 61f));
                    }
                    checkBox.setLayoutParams(lp);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In every listed layout no more than 3 apps may be checked. A tap on an
                        // entry that was unchecked when bound is refused with a toast once 3 are
                        // checked, while unchecking stays allowed.
                        if (AdModeSwitch.isTabletLayout()
                                || AdModeSwitch.isGridLayout()
                                || AdModeSwitch.isMediumLayout()
                                || AdModeSwitch.isListLayout()
                                || AdModeSwitch.isCompactLayout()) {
                            int size = getCheckedPackages(checkedMap).size();
                            if (size >= 3 && !initialChecked) {
                                ToastUtil.showToast(context, R.string.max_checked_app_three);
                                return;
                            }
                        }
                        // The new state is the inverse of what the box currently shows. The full
                        // rebind then redraws every row from the map and refreshes the import
                        // count.
                        final boolean isChecked = checkBox.isChecked();
                        checkedMap.put(entry, !isChecked);
                        notifyDataSetChanged();
                        refreshImportText();
                    }
                });
            }

            // A label or icon failure is logged and leaves the row's name and icon unset rather
            // than breaking the bind.
            try {
                ApplicationInfo appInfo = entry.getAppInfo();

                if (appInfo != null) {
                    String appName = appInfo.loadLabel(packageManager).toString();
                    Drawable drawable = appInfo.loadIcon(packageManager);
                    nameText.setText(appName);
                    iconImg.setImageDrawable(drawable);
                } else {
                    // An entry without ApplicationInfo gets a name and icon only when it is
                    // WeChat; buildAppList adds WeChat this way on 64-bit devices.
                    if (TextUtils.equals(entry.getPackageName(), "com.tencent.mm")) {
                        nameText.setText("微信");
                        iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wechat));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleIconAndName getView: has exception = " + e.getMessage());
            }

            // Tips are written only for rows 0, 1 and 3, and only when tips are enabled and tipMap
            // is set; a package with no tip gets null text.
            boolean showTip = false;
            if (position == 0 || position == 1 || position == 3) {
                showTip = true;
            }
            if (DeviceModeUtil.isTipEnabled(context) && tipMap != null) {
                if (showTip) {
                    boolean containsKey = tipMap.containsKey(packageName);
                    String text = tipMap.get(packageName);
                    Log.d(TAG, "getView: packageName=" + packageName + ",text=" + text + ", " + containsKey);
                    tipText.setText(text);
                }
            }
        }
    }

    /**
     * Pairs a package name with its ApplicationInfo. The info may be null, as for the WeChat entry
     * added without a lookup.
     */
    class AppEntry {
        private String packageName;
        private ApplicationInfo appInfo;

        public ApplicationInfo getAppInfo() {
            return appInfo;
        }

        public AppEntry(String packageName, ApplicationInfo appInfo) {
            this.packageName = packageName;
            this.appInfo = appInfo;
        }

        public String getPackageName() {
            return packageName;
        }

    }

    /**
     * Returns at most maxCount entries. Guide packages come first, then the extra recommended
     * packages, with duplicates and blacklisted names removed; WeChat may be put at the front on
     * 64-bit devices.
     */
    private ArrayList<AppEntry> buildAppList(Context context) {
        Log.d(TAG, "getPackageNameList: ");
        ArrayList<AppEntry> appList = new ArrayList<>();

        ArrayList<String> blackList = getBlackList(context);
        // Duplicates are removed by list lookups, and the first occurrence keeps its place in the
        // order.
        ArrayList<String> packageList = new ArrayList<>();
        List<String> guidePackages = GuideManager.getInstance().getGuidePackages(this.context);
        for (String pn : guidePackages) {
            if (!packageList.contains(pn)) {
                packageList.add(pn);
            }
        }
        for (String pkg : RecommendConfig.extraPkgs) {
            if (!packageList.contains(pkg)) {
                packageList.add(pkg);
            }
        }
        String wechatPck = "com.tencent.mm";
        boolean hasNonWechat = false;
        for (String packageName : packageList) {
            if (blackList.contains(packageName)) {
                continue;
            }

            try {
                // Packages for which this lookup returns null are left out of the list.
                ApplicationInfo appInfo = com.android.b.a.b(context, packageName);
                if(appInfo == null){
                    continue;
                }
                // Packages in filterPkgs are dropped only when PackageListUtil also reports them as
                // filtered.
                if (BlackListConfig.filterPkgs.contains(packageName) && PackageListUtil.isFilteredApp(appInfo)) {
                    Log.d(TAG, "getAppInfoList: filter " + packageName);
                    continue;
                }
                // Despite its name, this flag becomes true when WeChat itself was found, and that
                // stops the 64-bit prepend below.
                if (TextUtils.equals(packageName, wechatPck)) {
                    hasNonWechat = true;
                }
                AppEntry entry = new AppEntry(packageName, appInfo);
                appList.add(entry);
                // Stops as soon as the limit is reached, so later packages are never looked up.
                if (appList.size() == maxCount) {
                    break;
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "2getAppInfoList: has exception = " + e.getMessage());
            }
        }
        // On 64-bit ABIs a missing WeChat is inserted at the front without ApplicationInfo, and
        // the last entry is dropped if that exceeds the limit. Example: maxCount 9 with 9 found
        // gives 10, then trimmed back to 9.
        if (AbiHelper.checkIsAbi64() && !hasNonWechat) {
            appList.add(0, new AppEntry(wechatPck, null));
            if (appList.size() > maxCount) {
                appList.remove(appList.size() - 1);
            }
        }
        Log.d(TAG, "getPackageNameList: end");
        return appList;
    }

    /**
     * 获取黑名单列表。
     */
    public ArrayList<String> getBlackList(Context context) {
        // Builds the names buildAppList skips: the stored ext_app_info package if one is set, plus
        // either the saved list or the default list.
        ArrayList<String> blackList = new ArrayList<>();
        String extApp = SpManager.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(extApp)) {
            blackList.add(extApp);
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "appsConfig", Context.MODE_PRIVATE);
        // A missing black_list preference falls back to the default array. A saved value, even an
        // empty one, replaces the defaults completely.
        String blackListString = prefs.getString("black_list", null);
        if (blackListString == null) {
            blackList.addAll(Arrays.asList(BlackListConfig.defaultBlackList));
        } else {
            // Entries are separated by ';' and empty pieces are dropped, so "a;;b" yields a and b.
            String[] tmp = blackListString.split(";");
            for (String black : tmp) {
                if (!TextUtils.isEmpty(black)) {
                    blackList.add(black);
                }
            }
        }
        return blackList;
    }

    /**
     * Rewrites the shared static default blacklist in place, so it affects every later
     * getBlackList call that falls back to the defaults.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d(TAG, "updateDefaultBlackList: start " + context + ", " + context.getApplicationContext() + ", " + AnalyticsConfig.getChannel());
        if (PackageUtil.isBlackListEnabled(context)) {
            if (PhoneInfo.isHuaweiPhone()) {
                // Extras are merged only on Huawei phones, either below SDK 28 with under 4 GB of
                // memory, or for the matched model check.
                if ((Build.VERSION.SDK_INT < 28 && PhoneInfo.isMemoryLessThan4G(context)) || PhoneInfo.isHuaweiModel()) {
                    Log.d(TAG, "updateDefaultBlackList: count = " + BlackListConfig.defaultBlackList.length);
                    List<String> list = new ArrayList<>(Arrays.asList(BlackListConfig.defaultBlackList));
                    List<String> extras = new ArrayList<>(Arrays.asList(BlackListConfig.extraBlackList));
                    for (String extra : extras) {
                        if (!list.contains(extra)) {
                            list.add(extra);
                        }
                    }
                    // The defaults come first and extras are appended only if not already present,
                    // so a repeated call leaves the array unchanged.
                    BlackListConfig.defaultBlackList = list.toArray(new String[0]);
                    Log.d(TAG, "2updateDefaultBlackList: count = " + BlackListConfig.defaultBlackList.length);
                }
            }
        }
        Log.d(TAG, "updateDefaultBlackList: end");
    }

    /**
     * Takes the checked packages, starts monitoring only if any are checked, runs
     * ServiceHelper.addApps on an I/O thread, then reports the selection through startAdding.
     */
    private void addApps(HashMap<AppEntry, Boolean> checkedMap) {
        final ArrayList<String> packageList = getCheckedPackages(checkedMap);
        // Registered before the add starts, so its done broadcast is not missed; the service
        // check then runs every 20 s until that broadcast arrives.
        if (!packageList.isEmpty()) {
            if (!receiverRegistered) {
                context.registerReceiver(receiver, new IntentFilter(packageName + ".action.addList.done"));
                receiverRegistered = true;
            }
            // Clears the recorded pid so the first check of this add records the service's current
            // process.
            mainProcessPid = 0;
            handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE_SRV, 20 * 1000);
        }
        // The background add runs even when the list is empty; startAdding then reports a null
        // selection.
        BackgroundExecutor.runOnIo(new Runnable() {
            @Override
            public void run() {
                ServiceHelper.addApps(context, packageList);
            }
        });
        startAdding(packageList);
    }

    /**
     * A null map gives an empty list. Otherwise the result holds the package names mapped to true,
     * in the map's iteration order.
     */
    private ArrayList<String> getCheckedPackages(HashMap<AppEntry, Boolean> checkedMap) {
        final ArrayList<String> packageList = new ArrayList<>();
        if (checkedMap == null) {
            return packageList;
        }
        Set<AppEntry> keySet = checkedMap.keySet();
        for (AppEntry entry : keySet) {
            Boolean isChecked = checkedMap.get(entry);
            if (isChecked != null && isChecked) {
                packageList.add(entry.getPackageName());
            }
        }
        return packageList;
    }

    /**
     * An empty selection closes the dialog and reports null without setting isAdding. A non-empty
     * one marks the add as running, closes the dialog and passes the list to the callback.
     */
    private void startAdding(ArrayList<String> packageList) {
        if (packageList.isEmpty()) {
            AppLauncher.logEmpty(context);
            if (callback != null) {
                dismissDialog();
                callback.onAppsSelected(null);
            }
            return;
        }
        isAdding = true;
        // The joined string only feeds the log below. Example: a and b become "a;b", with no
        // trailing separator.
        String pkgString = "";
        for (int i = 0; i < packageList.size(); i++) {
            if (i == packageList.size() - 1) {
                pkgString += packageList.get(i);
            } else {
                pkgString += packageList.get(i) + ";";
            }
        }
        Log.d(TAG, "addApps(): " + 32 + "位=" + pkgString);
        // The callback can be called twice for one add: here with the list, and again with null
        // when the done broadcast arrives.
        if (callback != null) {
            dismissDialog();
            callback.onAppsSelected(packageList);
        }
    }

    /**
     * Both hooks do nothing by default, so callers override only the events they need.
     */
    public static class AddCallback {
        public void onAppsSelected(List<String> pkgList) {

        }

        public void onDismissed() {

        }
    }
}
