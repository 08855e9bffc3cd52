/*
 * Shows a per-app context menu as a popup next to a tapped view, then runs the chosen action: add
 * a shortcut icon, rename or re-icon the app, move, delete, repair, check for an update, migrate
 * data or show app info. showPopup stores the context, app and list callback in fields and
 * measures the inflated menu. On the UI thread it then builds the rows with setupMenu, places the
 * window with layoutPopup and shows it over the activity's full_layout view. The two icon dialogs
 * write the name as "gname" and the icon as "ppath" through CommonParams, update the shared icon
 * cache keyed by package and uid, and after 50 ms refresh the caller's list or notify an
 * ActionCallback. The fields context, appInfo, listCallback and mainHandler are shared by all
 * these paths.
 */
package com.mibelor.maid.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.EditState;
import com.mibelor.maid.ServiceHelper;
import com.mibelor.maid.download.ActionCallback;
import com.mibelor.maid.main.HomeKeyWatcher;
import com.mibelor.maid.ad.banner.AppIconLoader;
import com.mibelor.maid.ad.banner.HeaderFooterAdapter;
import com.mibelor.maid.ad.banner.BaseViewHolder;
import com.mibelor.maid.ad.banner.BitmapUtil;
import com.mibelor.maid.ad.banner.IconEditView;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One instance can serve repeated showPopup calls, because each call first dismisses any earlier
 * display and then overwrites the fields that describe the target app.
 */
public class CustomPopupWindow extends PopupWindow {

    /**
     * Set by showPopup and by both dialog builders; hideKeyboard and saveIcon read whichever value
     * was stored last.
     */
    private Context context;
    private View anchorView;
    /**
     * Top-left screen coordinate computed by layoutPopup and passed to showAtLocation; it stays
     * null until layoutPopup has run.
     */
    private Point position;
    /**
     * True when the menu does not fit below the anchor and is placed above it instead.
     */
    private boolean aboveAnchor;
    /**
     * Only arrowPosition % 3 is used: 0 offsets the popup right of the anchor, 1 aligns it with
     * the anchor's left edge, 2 pins it near the right screen edge.
     */
    private int arrowPosition;
    /**
     * Parsed from the "width,height" string returned by DimenUtil.getScreenSize.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The activity view the popup is shown against; if the lookup finds nothing, the popup is
     * built but never shown.
     */
    private View fullLayout;
    /**
     * customDialog holds the rename/icon dialog and iconDialog holds the add-shortcut dialog; each
     * confirm handler dismisses its dialog and nulls the field.
     */
    private Dialog customDialog, iconDialog;
    private AppListCallback listCallback;
    private GameAppInfo appInfo;
    /**
     * Handler() binds to the looper of the constructing thread, so every runnable posted through
     * mainHandler runs on that thread.
     */
    private Handler mainHandler = null;
    private String packageName;
    /**
     * When true, buildMenuItems returns only the delete entry.
     */
    private boolean deleteOnly = false;

    /**
     * A menu row identified only by its string resource id; the same id labels the row and selects
     * the action in setupMenu's click handler.
     */
    public static class MenuItem {

        public MenuItem(int labelRes) {
            this.labelRes = labelRes;
        }

        private int labelRes;

        public int getLabelRes() {
            return labelRes;
        }
    }


    public CustomPopupWindow() {
        // The field starts as null, so this check always passes and each instance gets its own
        // Handler.
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
    }

    public void setDeleteOnly(boolean deleteOnly) {
        this.deleteOnly = deleteOnly;
    }

    /**
     * Removes every character outside ASCII letters, digits, '@', '_', '.' and the CJK ideograph
     * range U+4E00–U+9FA5, then trims; for example "My Game!" becomes "MyGame". The pattern is a
     * constant, so the declared PatternSyntaxException is not raised in practice.
     */
    private static String sanitizeName(String appName) throws PatternSyntaxException {
        String regStr = "[^a-zA-Z0-9@_.\u4e00-\u9fa5]";//特殊符号过滤
        Pattern p = Pattern.compile(regStr);
        Matcher matcher = p.matcher(appName);
        return matcher.replaceAll("").trim();
    }

    /**
     * Strips disallowed characters from a name field as the user types, so the saved name always
     * passes sanitizeName.
     */
    private class NameSanitizingWatcher implements TextWatcher {
        private EditText editText;

        private NameSanitizingWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than only the changed span, so pasted text is cleaned
            // in one pass.
            CharSequence unsanitized = editText.getText().toString();
            String sanitized = sanitizeName(unsanitized.toString());
            // The comparison stops the recursion: setText fires onTextChanged again, but on the
            // second call the text is already clean and nothing is replaced.
            if (!unsanitized.equals(sanitized)) {
                editText.setText(sanitized);
                // setText resets the caret, so it is moved back to the end of the cleaned text.
                editText.setSelection(sanitized.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The context must be an Activity, because it is cast to one to reach its decor view; the
     * popup is shown asynchronously after this method returns.
     */
    public void showPopup(Context context, View anchorView, int arrowPosition, GameAppInfo appInfo, AppListCallback listCallback) {
        // Closes any earlier display before the fields are overwritten for the new app.
        dismiss();
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.listCallback = listCallback;

        // full_layout is looked up before the anchor check, so it is refreshed even when the
        // method returns early.
        fullLayout = ((Activity) context).getWindow().getDecorView().findViewById(
                R.id.full_layout);
        this.anchorView = anchorView;
        if (anchorView == null) {
            return;
        }
        this.arrowPosition = arrowPosition;
        // A transparent window background, so only the layout's own drawables are visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.lyl_pop_window, null);
        if (contentView == null) {
            return;
        }
        setContentView(contentView);
        setOutsideTouchable(false);
        // Focusable so the popup receives key input while it is shown.
        setFocusable(true);

        // Width is fixed at exactly 168dp to match popWidth in layoutPopup; height is AT_MOST a
        // very large bound, so the content takes its natural height.
        int specWidth = View.MeasureSpec.makeMeasureSpec(DimenUtil.dpToPx(context, 168), View.MeasureSpec.EXACTLY);
        int specHeight = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        getContentView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        getContentView().measure(specWidth, specHeight);
        // getScreenSize is called once per dimension, and its result is split on the comma each
        // time.
        screenWidth = Integer.parseInt(DimenUtil.getScreenSize(context).split(",")[0]);
        screenHeight = Integer.parseInt(DimenUtil.getScreenSize(context).split(",")[1]);
        // Posting through a background task and back to the UI thread defers setupMenu,
        // layoutPopup and the show to a later main-thread turn, after the content view is set and
        // measured.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupMenu();
                        layoutPopup();
                        if (fullLayout != null) {
                            // With LEFT|TOP gravity, position.x and position.y are the window's
                            // top-left corner relative to full_layout's window.
                            showAtLocation(fullLayout, Gravity.LEFT | Gravity.TOP, position.x, position.y);
                        }
                    }
                });
            }
        });
    }


    /**
     * Only delegates to PopupWindow; showPopup and every menu click go through it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Needs anchorView and the inflated content. It sets position, aboveAnchor, the arrow layout,
     * and the popup's width, height and animation.
     */
    private void layoutPopup() {
        aboveAnchor = false;
        position = new Point();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        ImageView titleUp = (ImageView) getContentView().findViewById(R.id.pop_title_up);
        ImageView titleDown = (ImageView) getContentView().findViewById(R.id.pop_title_down);
        LinearLayout linearLayout = (LinearLayout) getContentView().findViewById(R.id.rootView);
        // Reduces arrowPosition to one of three horizontal placements; for example 4 % 3 = 1 gives
        // the anchor-aligned layout.
        int m = arrowPosition % 3;

        // measure(0, 0) uses UNSPECIFIED in both directions, so getMeasuredHeight below returns
        // the menu's full natural height.
        linearLayout.measure(0, 0);

        int popX = 0;
        int popY = 0;
        int popWidth = DimenUtil.dpToPx(context, 168);
        int popHeight;

        popHeight = linearLayout.getMeasuredHeight();
        int titleMargin = 0;

        // The menu box is 168dp wide and sits below pop_title_down in the RelativeLayout content.
        RelativeLayout.LayoutParams psparams = new RelativeLayout.LayoutParams(popWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setBackground(context.getResources().getDrawable(R.drawable.popup_window_backgound));
        psparams.addRule(RelativeLayout.BELOW, R.id.pop_title_down);
        linearLayout.setLayoutParams(psparams);

        // 左
        if (m == 0) {
            // 箭头偏移位置
            popX = location[0] + DimenUtil.dpToPx(context, 12);
            // Case 0: the popup starts 12dp right of the anchor's left edge, and the arrow is
            // inset 14dp from the popup's left.
            titleMargin = DimenUtil.dpToPx(context, 14);
        } else if (m == 1) {
            popX = location[0];
            // Case 1: the popup's left edge matches the anchor's left, and the arrow sits near the
            // middle: 168/2 − 8 = 76dp.
            titleMargin = popWidth / 2 - DimenUtil.dpToPx(context, 8);
        } else if (m == 2) {
            // Case 2: the popup's right edge is 12dp inside the screen. On a 1080px screen at
            // density 3 that gives 1080 − 36 − 504 = 540px; the arrow is at 168 − 30 = 138dp.
            popX = screenWidth - DimenUtil.dpToPx(context, 12) - popWidth;
            titleMargin = popWidth - DimenUtil.dpToPx(context, 30);
        }
        // The popup goes below only if the space under the anchor is strictly greater than the
        // menu height. Example: screen 2000px, anchor bottom 1700px, menu 400px; 300 is not
        // greater than 400, so it goes above at anchorTop − 400 + 11dp. The 11dp in either branch
        // overlaps the anchor by the arrow's height.
        if (screenHeight - (location[1] + anchorView.getHeight()) > popHeight) {
            popY = location[1] + anchorView.getHeight() - DimenUtil.dpToPx(context, 11);
            aboveAnchor = false;
        } else {
            popY = (location[1]) - popHeight + DimenUtil.dpToPx(context, 11);
            aboveAnchor = true;
        }
        position.x = popX;
        position.y = popY;

        // The arrow image is 22dp wide and 11dp tall, matching the 11dp added to the popup height.
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                DimenUtil.dpToPx(context, 22), DimenUtil.dpToPx(context, 11));

        // Both arrow images end up hidden in either branch; the branch only decides which arrow
        // gets the margin and, when above, the rule placing it under the menu.
        if (aboveAnchor) {
            titleUp.setVisibility(View.GONE);
            titleDown.setVisibility(View.GONE);
            titleparams.leftMargin = titleMargin;
            titleparams.addRule(RelativeLayout.BELOW, R.id.rootView);
            titleUp.setLayoutParams(titleparams);

        } else {
            titleDown.setVisibility(View.GONE);
            titleUp.setVisibility(View.GONE);
            titleparams.leftMargin = titleMargin;
            titleDown.setLayoutParams(titleparams);
        }
        setWidth(popWidth);
        // The window height is the menu height plus the 11dp arrow strip.
        setHeight(popHeight + DimenUtil.dpToPx(context, 11));
        setAnimationStyle(R.style.pop_window_animation);
    }

    /**
     * Fills the recycler view with rows from buildMenuItems and wires each row's click to the
     * action its label id names; must run before layoutPopup measures rootView.
     */
    private void setupMenu() {
        RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<MenuItem> items = buildMenuItems();
        HeaderFooterAdapter<MenuItem> adapter = new HeaderFooterAdapter<MenuItem>(context, R.layout.item_popup_view, items) {
            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                // data is the adapter's item list, which is the same list passed in from
                // buildMenuItems.
                MenuItem item = data.get(position);
                TextView tvRepair = (TextView) holder.findView(R.id.item_pop_repair_tv);
                tvRepair.setText(context.getString(item.getLabelRes()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action is chosen by comparing the row's label resource id, so labels
                        // and actions cannot diverge.
                        if (item.getLabelRes() == R.string.pop_add_icon) {
                            showCustomIconDialog(appInfo, context);
                        } else if (item.getLabelRes() == R.string.pop_custom_icon) {
                            showSelfIconDialog(appInfo, context, listCallback);
                        } else if (item.getLabelRes() == R.string.pop_move_icon) {
                            // EditState.movingUid is static state recording which uid is being
                            // moved. The switch-button broadcast, with behavior 1 and the uid, is
                            // sent only when a list callback is present.
                            EditState.movingUid = appInfo.getUid();
                            HintToast.show(context, R.string.long_click_icon_hint, HintToast.DURATION_SHORT);
                            if (listCallback != null) {
                                Intent intent = new Intent(packageName + ".action.switch.button");
                                intent.putExtra("behavior", 1);
                                intent.putExtra("uid", appInfo.getUid());
                                context.sendBroadcast(intent);
                            }
                        } else if (item.getLabelRes() == R.string.pop_delete_app) {
                            if (appInfo != null) {
                                listCallback.uninstallApp(appInfo);
                            }
                        } else if (item.getLabelRes() == R.string.pop_repair_app) {
                            // The popup closes first, so only the loading dialog is visible during
                            // the repair.
                            dismiss();
                            BackgroundExecutor.executeAsync(new Runnable() {
                                @Override
                                public void run() {
                                    // The repair runs on a worker thread. The message update and
                                    // the final dismiss are posted to mainHandler, and a failed
                                    // repair just closes the dialog with no toast.
                                    final LoadingDialog dialog = LoadingDialog.getInstance();
                                    dialog.show(context);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setMessage(R.string.repairing);
                                        }
                                    });
                                    AppRepairHelper.prepareRepair(context, null, appInfo);
                                    final boolean repairSuccess = ApkUtils.repairApp(context, appInfo);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            if (repairSuccess) {
                                                String string = ResourceUtil2.getString(context, R.string.repair_success);
                                                ToastUtil.showToast(context, string);
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (item.getLabelRes() == R.string.pop_app_update) {
                            checkAppUpdate();
                        } else if (item.getLabelRes() == R.string.pop_data_migration_icon) {
                            DataMigrator.migrate(context, appInfo);
                        } else if (item.getLabelRes() == R.string.pop_app_info) {
                            AppToolsForUserUtil.showDialogForAppInfo(context, appInfo);
                        }
                        // Every row click ends here, even after opening a dialog; those dialogs
                        // are separate windows and stay open.
                        dismiss();
                    }
                });
            }

        };

        // Dividers are added only when there are at least two rows, so the delete-only menu has
        // none.
        if (items.size() > 1) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    //由于每行都只有一个Item，所以这里直接做差处理。
                    int position = parent.getChildAdapterPosition(view);
                    // Every row but the first gets a 1dp gap above it; onDraw paints that gap in
                    // color_666666.
                    if (position > 0) {
                        outRect.top = DimenUtil.dpToPx(context, 1);    // item top
                    }
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    // Draws a 1dp strip above each visible child. For the first child the strip
                    // falls outside the reserved gaps.
                    final int N = parent.getChildCount();
                    for (int i = 0; i < N; i++) {
                        final View child = parent.getChildAt(i);
                        paint.setColor(context.getResources().getColor(R.color.color_666666));
                        paint.setStyle(Paint.Style.FILL);
                        //画分割线
                        c.drawRect(new RectF(child.getLeft(), child.getTop() - DimenUtil.dpToPx(context, 1), child.getRight(), child.getTop()), paint);
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row order is add icon, rename, move, delete, repair, then update, migration and app info
     * when their conditions hold; deleteOnly returns the single delete row instead.
     */
    private List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        MenuItem delete = new MenuItem(R.string.pop_delete_app);
        if (deleteOnly) {
            items.add(delete);
            return items;
        }

        MenuItem addIcon = new MenuItem(R.string.pop_add_icon);
        MenuItem rename = new MenuItem(R.string.pop_custom_icon);
        MenuItem moveIcon = new MenuItem(R.string.pop_move_icon);
        MenuItem repair = new MenuItem(R.string.pop_repair_app);
        items.add(addIcon);
        items.add(rename);
        items.add(moveIcon);
        items.add(delete);
        items.add(repair);
        // The update row needs a non-64-bit check, an install path containing this host's package
        // name, permission from UpdateChecker, and an existing install APK file.
        if (appInfo != null && !AbiHelper.checkIsAbi64()) {
            String pkg = appInfo.getAppPackageName();
            ApplicationInfo applicationInfo = AppInfoProvider.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
            if (applicationInfo != null) {
                String dir = applicationInfo.sourceDir;
                if (dir != null && dir.contains(context.getPackageName())) {
                    //apk在本地
                    String filePath = AppDownloadHelper.getInstallApkPath(context, pkg);
                    if (UpdateChecker.canCheckUpdate(context) && (new File(filePath)).exists()) {
                        MenuItem update = new MenuItem(R.string.pop_app_update);
                        items.add(update);
                    }
                }
            }
        }
        // Data migration is offered only when AbiHelper reports the assistant package installed.
        if (AbiHelper.checkAssistantPkgInstalled(context)) {
            MenuItem migration = new MenuItem(R.string.pop_data_migration_icon);
            items.add(migration);
        }
        if (AppToolsForUserUtil.isDebugMode(context)) {
            // This local shadows the appInfo field only inside the block.
            MenuItem appInfo = new MenuItem(R.string.pop_app_info);
            items.add(appInfo);
        }
        return items;
    }

    /**
     * Shows a loading dialog, starts the update service on a worker thread, then compares APK
     * version codes on the UI thread to decide between an update, a new-version dialog or a
     * "latest version" toast.
     */
    private void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(context);
        dialog.setMessage(R.string.now_check);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // startUpdateService runs off the UI thread; the file and version checks that
                // follow are posted back to the UI thread.
                ServiceHelper.startUpdateService(context);
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String apkPath = AppDownloadHelper.getInstallApkPath(context, appInfo.getAppPackageName());
                        File file = new File(apkPath);
                        dialog.dismiss();
                        // If the install APK is missing, the dialog just closes with no message.
                        if (file.exists()) {
                            // Three version codes are compared: the install APK, the backup APK
                            // and, where it matches, the APK at the installed path.
                            int apkIndex = ApkUtils.getVersionCode(context, apkPath);
                            String backupPath = AppDownloadHelper.getBackupApkPath(context, appInfo.getAppPackageName());
                            int backupPathIndex = ApkUtils.getVersionCode(context, backupPath);
                            String apkPathWithLocalPath = ApkUtils.getInstalledApkPath(context, appInfo.getAppPackageName());

                            // When the installed-path APK matches, it must be newer than both
                            // others. Example: installed 120, install 110, backup 115 leads to the
                            // update; installed 115 against backup 115 is not greater, so the user
                            // sees "latest version".
                            if (AppDownloadHelper.checkApkMatch(context, appInfo.getAppPackageName(), apkPathWithLocalPath)) {
                                int apkVersionWithLocalPath = ApkUtils.getVersionCode(context, apkPathWithLocalPath);
                                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " + apkVersionWithLocalPath + ", " + apkIndex + ", " + backupPathIndex);

                                if (apkVersionWithLocalPath > apkIndex && apkVersionWithLocalPath > backupPathIndex) {
                                    final LoadingDialog dialog = LoadingDialog.getInstance();
                                    dialog.show(context);
                                    dialog.setMessage(R.string.inner_apk_has_update_ing);
                                    // Download, repair preparation and repair all run on a worker
                                    // thread; only the dismiss and toast go back to the UI thread.
                                    BackgroundExecutor.executeTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateDownloader.download(context, appInfo.getAppPackageName(), true);
                                            AppRepairHelper.prepareRepair(context, null, appInfo);
                                            ApkUtils.repairApp(context, appInfo);
                                            BackgroundExecutor.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    ToastUtil.showToast(context, context.getResources().getString(R.string.inner_apk_has_update_last));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    //显示当前已为最新版本
                                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            } else {
                                // Without a matching installed APK, only apps with 64-bit
                                // libraries consult the remote update info; others always see
                                // "latest version".
                                boolean isArm64 = AppDownloadHelper.hasAbi64Lib(context, appInfo.getAppPackageName());
                                Log.d("CustomPopupWindow", "run: arm64 = " + isArm64);
                                if (isArm64) {
                                    ApkUpdateInfo info = AppDownloadHelper.getArmBean(context, appInfo.getAppPackageName());
                                    Log.d("CustomPopupWindow", (info == null ? 0 : info.getVersionCode()) + ", " + apkIndex + ", " + backupPathIndex);
                                    // The remote version code must exceed both local codes; a
                                    // missing info object counts as no update.
                                    if (info != null && (info.getVersionCode() > apkIndex && info.getVersionCode() > backupPathIndex)) {

                                        String apkMd5 = info.getMd5();
                                        String apkMd5WithBackup = ApkUtils.getInstance().getMd5(backupPath);

                                        Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + apkMd5WithBackup);

                                        // An MD5 equal to the backup's (ignoring hex case) means
                                        // the backup already holds this build, so no dialog
                                        // appears; a null remote MD5 always leads to the dialog.
                                        if (apkMd5 != null && apkMd5.equalsIgnoreCase(apkMd5WithBackup)) {
                                            //显示当前已为最新版本
                                            ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                            Log.d("CustomPopupWindow", "md5 is same");
                                            // Exits only the UI runnable; the rest of the check is
                                            // skipped.
                                            return;
                                        }
                                        showNewVersionDialog(appInfo.getAppPackageName());
                                    } else {
                                        //显示当前已为最新版本
                                        ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                    }
                                } else {
                                    //显示当前已为最新版本
                                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }
                        }
                    }
                });
            }
        };
        // Schedules the check as a task submitted from another background task; the loading dialog
        // is already showing by then.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.executeTask(runnable);
            }
        });
    }

    /**
     * Asks whether to update. The right button fetches the remote info again, stamps it with the
     * uid and package of the field appInfo, and starts the download; the left button only closes
     * the dialog.
     */
    private void showNewVersionDialog(final String packageName) {
        String content = context.getResources().getString(R.string.app_wechat_need_update);
        String leftText = context.getResources().getString(R.string.not_care);
        String rightText = context.getResources().getString(R.string.update_yes);

        Dialog dialog = new CustomNoticeDialogUtil.Builder()
                .setContent(content)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(new CustomNoticeDialogUtil.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog popDialog) {
                        if (popDialog != null && popDialog.isShowing()) {
                            popDialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog popDialog) {
                        if (popDialog != null && popDialog.isShowing()) {
                            popDialog.dismiss();
                        }
                        // Fetched at click time rather than reused, so a null result simply makes
                        // the click do nothing after closing.
                        final ApkUpdateInfo info = AppDownloadHelper.getArmBean(context, packageName);
                        if (info != null) {
                            info.setUid(appInfo.getUid());
                            info.setPkgName(appInfo.getAppPackageName());
                            AppDownloadHelper.downloadUpdate(context, info, false, appInfo, true, new AppDownloadHelper.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("CustomPopupWindow", "onSuccess: ");
                                }

                                @Override
                                public void onFailed(String msg) {
                                    Log.d("CustomPopupWindow", "onFailed: " + msg);
                                }
                            });
                        }
                    }
                })
                .show(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // Shows the dialog again only if the builder returned one that is not yet visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Variant that reports results through an ActionCallback instead of refreshing a list.
     */
    public void showSelfIconDialog(final GameAppInfo appInfo, final Context context, ActionCallback actionCallback) {
        createSelfIconDialog(appInfo, context, null, actionCallback);
    }

    /**
     * Variant that refreshes the app list after a change; no ActionCallback is notified.
     */
    public void showSelfIconDialog(final GameAppInfo appInfo, final Context context, AppListCallback listCallback) {
        createSelfIconDialog(appInfo, context, listCallback, null);
    }

    /**
     * Builds and shows the rename/icon dialog. Confirm saves the chosen icon and name, reset
     * restores the package label and default icon, and either one then refreshes through
     * appListCallback or calls callback after 50 ms.
     */
    private void createSelfIconDialog(final GameAppInfo info, final Context ctx, final AppListCallback appListCallback, final ActionCallback callback) {
        customDialog = null;
        context = ctx;
        // This local shadows the field and is used only to resolve drawable resource names.
        String packageName = ctx.getPackageName();
        ViewGroup dialogView = (ViewGroup) ResourceUtil2.inflate(ctx, R.layout.lyl_pop_self_icon_dialog);
        View mainView = dialogView.findViewById(R.id.dialog_main);
        ImageView back = (ImageView) dialogView.findViewById(R.id.dialog_image_back);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.pop_name_edit);
        //初始化文字
        if (!TextUtils.isEmpty(info.getAppName())) {
            // The current name is shown as a hint, not as text, so leaving the field empty keeps
            // the name unchanged.
            nameEdit.setHint(info.getAppName());
        }
        nameEdit.addTextChangedListener(new NameSanitizingWatcher(nameEdit));

        final IconEditView iconView = (IconEditView) dialogView.findViewById(R.id.custom_relaLayout);

        // 确认
        final Button sureButton = (Button) dialogView.findViewById(R.id.pop_sure_but);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sureButton);

                Bitmap bitmap = null;
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                String path = iconView.getSelectedIcon();
                // Nothing is saved only when no icon is chosen and both text and hint are empty; a
                // bare hint still lets the save go ahead without a new name.
                if (path == null && TextUtils.isEmpty(nameEdit.getText()) && TextUtils.isEmpty(nameEdit.getHint())) {
                    return;
                }

                Map<String, String> params = new HashMap<>();
                if (path != null) {
                    // A path containing a separator is an image file, decoded down to about 72x72;
                    // any other value is a drawable resource name, where an id of 0 means it was
                    // not found.
                    if (path.contains(File.separator)) {
                        bitmap = BitmapUtil.decodeSampled(path, 72, 72);
                    } else {
                        int resId = ctx.getResources().getIdentifier(path, "drawable", packageName);
                        if (resId > 0) {
                            // The drawable is cast straight to BitmapDrawable, so the named
                            // resource must be a bitmap drawable.
                            bitmap = ((BitmapDrawable) ctx.getResources().getDrawable(resId)).getBitmap();
                        }
                    }
                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        bitmap = ApkUtils.processIcon(bitmapDrawable);
                        //设置完后需要更新图标
                        LruCache<String, Bitmap> iconCache = ApkUtils.getIconCache();
                        if (iconCache != null) {
                            // The cache key is package, underscore, uid, matching the key that
                            // reset removes, so the new icon is shown without reloading.
                            iconCache.put(info.getAppPackageName() + "_" + info.getUid(), bitmap);
                        }
                    }
                    // The path is stored even if no bitmap could be decoded from it.
                    params.put("ppath", path);
                }

                // The in-memory info object is updated as well, so the current list item changes
                // at once.
                if (bitmap != null) {
                    info.setIcon(bitmap);
                }
                String source = nameEdit.getText().toString();
                if (!TextUtils.isEmpty(source)) {
                    params.put("gname", source);
                    info.setAppName(source);
                }
                // Persists only the keys that were set: "ppath" for the icon, "gname" for the
                // name.
                CommonParams.getInstance().update(info.getGameId(), info.getAppPackageName(), params, info.getUid(), info.isArm64());
                if (appListCallback != null) {
                    // After 50 ms the downloaded list for this uid (with -1 as the first argument)
                    // is reloaded and handed to the caller.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<GameAppInfo> appInfos = InitialData.getInstance(ctx).getDownloadedAppList(-1, info.getUid());
                            appListCallback.addList(appInfos);
                            listCallback=null;
                        }
                    }, 50);
                }
                if (callback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Confirm reports action 2, while reset reports action 1.
                            callback.onAction(2);
                        }
                    }, 50);

                }
            }
        });
        // 恢复默认
        final Button resetButton = (Button) dialogView.findViewById(R.id.pop_reset_but);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(resetButton);
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                // name is read but never used; the reset uses the PackageManager label instead.
                String name = info.getAppName();
                String iconPath = info.getIconPath();
                //更新图标; 名字还原
                Map<String, String> params = new HashMap<>();
                if (iconPath != null) {
                    // "0" is written as the icon path only when a custom path exists, and it
                    // clears it back to the default.
                    params.put("ppath", "0");
                }
                LruCache<String, Bitmap> iconCache = ApkUtils.getIconCache();
                //设置完后需要更新图标
                if (iconCache != null) {
                    iconCache.remove(info.getAppPackageName() + "_" + info.getUid());
                }
                // The original label is written only when it differs from the current name
                // ignoring case; a failed lookup returns null and leaves the name alone.
                String originName = getAppLabel(ctx, info.getAppPackageName());
                if (originName != null && !originName.equalsIgnoreCase(info.getAppName())) {
                    params.put("gname", originName);
                }
                CommonParams.getInstance().update(info.getGameId(), info.getAppPackageName(), params, info.getUid(), info.isArm64());
                if (appListCallback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<GameAppInfo> appInfos = InitialData.getInstance(ctx).getDownloadedAppList(-1, info.getUid());
                            appListCallback.addList(appInfos);
                            listCallback = null;
                        }
                    }, 50);
                }
                if (callback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAction(1);
                        }
                    }, 50);
                }

            }
        });

        dialogView.setBackgroundColor(ctx.getResources().getColor(R.color.transparent));

        // The listeners read customDialog when clicked, so creating the dialog after them still
        // lets them dismiss it.
        customDialog = new Dialog(ctx, R.style.pop_custom_dialog_theme);

        iconView.setDialog(customDialog);
        iconView.setGaltenorInfo(info);
        customDialog.setContentView(dialogView);
        Window window = customDialog.getWindow();
        // The window resizes for the keyboard, and the keyboard starts hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        int height = m.getDefaultDisplay().getHeight();
        // The dialog spans the full display width; height is read but unused.
        lp.width = width;
        window.setAttributes(lp);

        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    public void showCustomIconDialog(final GameAppInfo info, final Context context) {
        createCustomIconDialog(info, context, null);
    }

    /**
     * Builds and shows the add-shortcut dialog unless shortcuts are blocked. Confirm hands the
     * chosen icon and name to saveCustomIcon with actionCallback, which may be null.
     */
    public void createCustomIconDialog(final GameAppInfo info, final Context ctx, final ActionCallback actionCallback) {
        // Because this is reset to null, the check at 728 always passes and each call builds a new
        // dialog.
        iconDialog = null;
        context = ctx;
        // Shortcut state 1 means shortcuts cannot be added: a toast is shown, the popup closes and
        // no dialog is built.
        boolean cannotPinShortcut = ShortcutHelper.getShortcutState() == 1;
        if (cannotPinShortcut) {
            String string = ResourceUtil2.getString(ctx, R.string.can_not_add_shortcut);
            ToastUtil.showToast(ctx, string);
            dismiss();
            return;
        }
        if (iconDialog == null) {
            String packageName = ctx.getPackageName();
            ViewGroup dialogView = (ViewGroup) ResourceUtil2.inflate(ctx, R.layout.lyl_pop_custom_icon_dialog);
            View mainView = dialogView.findViewById(R.id.dialog_main);
            ImageView back = (ImageView) dialogView.findViewById(R.id.dialog_image_back);//返回键
            //设置有rc图标的话先设置rc图标
            String iconPath = info.getAppIconPath();
            // An icon path without a separator names a bundled icon, which is loaded and processed
            // so the dialog previews it.
            if (iconPath != null && !iconPath.contains(File.separator)) {
                Bitmap bitmap = AppIconLoader.getBitmap(ctx, iconPath);
                info.setIcon(ApkUtils.processIcon(ctx, new BitmapDrawable(bitmap), info.getAppPackageName(), info.getUid()));
            }
            final EditText nameEdit = (EditText) dialogView.findViewById(R.id.pop_name_edit);
            // Uses an empty hint when there is no name, so a null name is never set.
            nameEdit.setHint(TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName());
            nameEdit.addTextChangedListener(new NameSanitizingWatcher(nameEdit));
            final IconEditView iconView = (IconEditView) dialogView.findViewById(R.id.custom_relaLayout);

            // 确认
            final Button sureButton = (Button) dialogView.findViewById(R.id.pop_sure_but);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(sureButton);

                    if (iconDialog != null && iconDialog.isShowing()) {
                        iconDialog.dismiss();
                        iconDialog = null;
                    }
                    String path = iconView.getSelectedIcon();
                    String name = nameEdit.getText().toString();
                    // Saves even when no icon was picked and the name is empty; saveCustomIcon
                    // then writes an empty parameter map.
                    saveCustomIcon(ctx, info, name, path, actionCallback);
                }
            });

            dialogView.setBackgroundColor(ctx.getResources().getColor(R.color.transparent));

            iconDialog = new Dialog(ctx, R.style.pop_custom_dialog_theme);

            iconView.setDialog(iconDialog);
            iconView.setGaltenorInfo(info);
            iconDialog.setContentView(dialogView);
            Window window = iconDialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager m = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = m.getDefaultDisplay().getWidth();
            int height = m.getDefaultDisplay().getHeight();
            lp.width = width;
            window.setAttributes(lp);
        }
        if (!iconDialog.isShowing()) {
            iconDialog.show();
        }
    }

    /**
     * Shared save path for the add-shortcut dialog. It stores the icon and name through
     * CommonParams and the icon cache, refreshes the list, creates the icon through saveAppInfo,
     * and then may show the shortcut-permission dialog.
     */
    private void saveCustomIcon(Context context, GameAppInfo info, String name, String path, ActionCallback actionCallback) {
        Map<String, String> params = new HashMap<>();
        Bitmap bitmap = null;
        if (path != null) {
            if (path.contains(File.separator)) {
                //文件路径
                bitmap = BitmapUtil.decodeSampled(path, 72, 72);
            } else {
                //drawable资源名
                int resId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
                if (resId > 0) {
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                }
            }
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                bitmap = ApkUtils.processIcon(bitmapDrawable);
                //设置完后需要更新图标
                LruCache<String, Bitmap> iconCache = ApkUtils.getIconCache();
                if (iconCache != null) {
                    iconCache.put(info.getAppPackageName() + "_" + info.getUid(), bitmap);
                }
            }
            params.put("ppath", path);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("gname", name);
        }
        CommonParams.getInstance().update(info.getGameId(), info.getAppPackageName(), params, info.getUid(), info.isArm64());
        // Uses the field listCallback set by showPopup, which is cleared after its first refresh,
        // so later saves skip the reload.
        if (listCallback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<GameAppInfo> appInfos = InitialData.getInstance(context).getDownloadedAppList(-1, info.getUid());
                    listCallback.addList(appInfos);
                    listCallback = null;
                }
            }, 50);
        }
        // With an ActionCallback the passed info is saved and onIconAdded(2) is reported;
        // otherwise saveIcon uses the field appInfo from the last showPopup.
        if (actionCallback != null) {
            saveAppInfo(context, info, name, bitmap);
            actionCallback.onIconAdded(2);
        } else {
            saveIcon(name, bitmap);
        }

        // "not_remind" in the "permissionSp" preferences suppresses the permission prompt, and
        // MODE_MULTI_PROCESS lets other processes see the "from" marker.
        SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        boolean remind = permissionSp.getBoolean("not_remind", false);
        if (!remind) {
            permissionSp.edit().putString("from", "addIcon").apply();
            // In state 0 only the "from" marker is recorded; any other state also shows permission
            // dialog type 1.
            if (ShortcutHelper.getShortcutState() == 0) {
                permissionSp.edit().putString("from", "addIcon").apply();
            } else {
                HomeKeyWatcher.showPermissionDialog(context, 1);
            }
        }
    }


    /**
     * Applies the new name and icon to appInfo only long enough for ApkUtils.saveAppInfo, then
     * restores the old name, icon and icon path. The caller's object ends unchanged except the
     * rename flag, and the restore runs even if saving throws, because exceptions are ignored.
     */
    private void saveAppInfo(Context context, GameAppInfo appInfo, String name, Bitmap icon) {
        String oldName = appInfo.getAppName();
        Bitmap oldIcon = appInfo.getAppIcon();
        String iconPath = appInfo.getIconPath();

        String path = context.getPackageName();
        try {
            ApkUtils apkUtils = ApkUtils.getInstance();
            apkUtils.init(context);
            // The rename flag is cleared first and then set again only when a non-empty name is
            // given.
            if (appInfo.rename) {
                appInfo.rename = false;
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.rename = true;
                appInfo.setAppName(name);

            }
            if (icon != null) {
                // The icon path is set to this host's package name while the new bitmap is saved.
                appInfo.setIconPath(path);
                appInfo.setIcon(icon);
            }
            apkUtils.saveAppInfo(context, appInfo);
        } catch (Exception ignore) {
        }
        appInfo.setAppName(oldName);
        appInfo.setIcon(oldIcon);
        appInfo.setIcon(oldIcon);
        appInfo.setIconPath(iconPath);
    }

    /**
     * Relies on the fields context and appInfo, so it targets the app of the last showPopup call.
     */
    private void saveIcon(String name, Bitmap bitmap) {
        saveAppInfo(context, appInfo, name, bitmap);
    }

    /**
     * Returns the app's label from PackageManager, or null when the package is null or the lookup
     * throws, for example for a package that is not installed.
     */
    public String getAppLabel(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        String label;
        //获得应用信息  0代表什么都不用获得
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            label = applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return label;
    }

    /**
     * Does nothing without a view or stored context; otherwise hides the keyboard attached to the
     * view's window token.
     */
    private void hideKeyboard(View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
