/*
 * Lists installed apps so the user can lock or unlock each one, with locked apps grouped first
 * under their own header. reloadApps collects the app list for every uid on a background thread
 * and reads the comma-separated locked keys from the "lock_app" preferences. It then posts back to
 * the main thread to rebuild lockedKeys, drop stale locks and merge the sorted result into apps in
 * place. The handler's message 0 then attaches or refreshes the adapter. A row tap locks or
 * unlocks through LaunchAnimationManager and reloads, and the loading flag keeps only one reload
 * job running at a time.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.AppManager;
import com.mibelor.maid.BaseActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BackgroundExecutor;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;
import com.nxkj.bb18.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockAppActivity extends BaseActivity {
    private SharedPreferences prefs;
    /**
     * Keys of locked apps, mirrored from preferences on each reload; the adapter uses its size to
     * place the two section headers.
     */
    private List<String> lockedKeys;
    private ListView listView;
    private LockAppAdapter adapter;
    /**
     * The list the adapter reads directly, so reloads change its contents rather than replacing
     * the reference.
     */
    private List<GameAppInfo> apps;
    private LinearLayout loadingView;
    private Context context;
    private int resId;
    /**
     * 空白页面
     */
    private LinearLayout emptyView;

    private boolean showLoading = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_lockapp);
        context = this;
        int mode = Context.MODE_PRIVATE;
        // On API 11 and above, multi-process mode makes the preferences reread values that another
        // process has written.
        if (Build.VERSION.SDK_INT >= 11) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        prefs = getSharedPreferences("lock_app", mode);
        lockedKeys = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.app_listview_app);
        ViewUtil.setBackground(listView, ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "list");
        ViewUtil.setBackground(ViewUtil.find(R.id.fl, this), ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "list");
        loadingView = (LinearLayout) findViewById(R.id.ll_loading_all);
        emptyView= (LinearLayout) findViewById(R.id.add_no_app_layout);
        ViewUtil.setBackground(emptyView, ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "list");
        apps = new ArrayList<GameAppInfo>();
        reloadApps();
        setupItemClick();
        initBackButton();
    }

    private void initBackButton() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setImageDrawable(getResources().getDrawable(R.drawable.button_back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Last tapped row's holder, used to switch its lock button image at once before the reload
     * redraws the list.
     */
    AppItemHolder clickedHolder;

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                clickedHolder = (AppItemHolder) v.getTag();
                // position indexes apps because the adapter's count is apps.size().
                if (apps.size() > 0) {
                    GameAppInfo info = apps.get(position);
                    String key = LaunchAnimationManager.getInstance().getKey(info);
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    // Membership in lockedKeys decides the direction of the toggle: a locked app
                    // is unlocked, and any other app is locked.
                    if (lockedKeys.contains(key)) {
                        ViewUtil.setBackground(clickedHolder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_off), "lockapp_off");
                        LaunchAnimationManager.getInstance().unlock(context, info);
                    } else {
                        ViewUtil.setBackground(clickedHolder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_on), "lockapp_on");
                        LaunchAnimationManager.getInstance().lock(context, info);
                        //记录加密应用的点击打点
                        if (DualaidApkInfoUser.getFirstApkVersion(context) >= 423) {
                            final boolean isOpen = ConfigHelper.getInstance().isEnabled(context);
                            if (isOpen) {
                                EventTracker.getInstance().createEvent().setEventId(119).setSource(2).build().report(context);
                            } else {
                                EventTracker.getInstance().createEvent().setEventId(119).setSource(1).build().report(context);
                            }
                        }
                        ((AppItemHolder) v.getTag()).lockButton.setBackgroundResource(R.drawable.lockapp_on);
                    }
                    // Reloading re-sorts the list so the app just toggled moves into or out of the
                    // locked group, and the header counts are updated.
                    reloadApps();
                }
            }
        });
    }

    /**
     * 当所有数据都为空的时候，才会显示空白页面
     */
    private void showEmptyState() {
        if (listView != null && emptyView != null) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadApps();
    }

    /**
     * showLoading is never changed from true, so every call shows the spinner, even one that
     * returns at once because a job is still running; the handler's message 0 clears loading and
     * hides it again.
     */
    private void reloadApps() {
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loading == true) return;
        loading = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 首先获取当应用缓存的最大uid
                int nMax = AppManager.getMaxUid(context);
                // 所有已加入游戏
                final List<GameAppInfo> allDownloadedAppList = new ArrayList<GameAppInfo>();

                // Uids run from 0 to nMax inclusive, so nMax 2 queries uids 0, 1 and 2 and joins
                // their lists in that order.
                for (int j = 0; j < nMax + 1; j++) {
                    ArrayList<GameAppInfo> appList = InitialData.getInstance(LockAppActivity.this).getDownloadedAppList(
                            -1, j);
                    if (appList.size() != 0) {
                        allDownloadedAppList.addAll(appList);
                    }
                }

                // 从配置中取已加锁的应用
                final String[] lockedKeysString = prefs.getString("lock_app_package", "").split(",");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lockedKeysString != null && lockedKeysString.length > 0) {
                            lockedKeys.clear();
                            // 遍历单个已保存的游戏
                            for (int i = 0; i < lockedKeysString.length; i++) {
                                if (lockedKeysString[i].length() > 0) {
                                    lockedKeys.add(lockedKeysString[i]);
                                } else {
                                    break;
                                }
                            }
                        } else {
                            lockedKeys.clear();
                        }

                        // 需要加锁的游戏
                        List<String> lockedList = new ArrayList<String>();
                        // 将已加锁的游戏移到列表前面
                        int lockCount = 0;
                        // Each locked app is moved to index lockCount. Since lockCount is at most
                        // i, only indexes up to i shift, so each later app is still visited once
                        // and locked apps keep their relative order. Example: [A,L1,B,L2] becomes
                        // [L1,A,B,L2] at i=1, then [L1,L2,A,B] at i=3.
                        for (int i = 0; i < allDownloadedAppList.size(); i++) {
                            GameAppInfo info = allDownloadedAppList.get(i);
                            int uid = info.getUid();
                            String key = info.getAppPackageName() + "_" + uid;
                            if (lockedKeys.contains(key)) {
                                //list的remove方法消耗性能，此处大量remove需优化，仅remove已锁定数据
                                allDownloadedAppList.remove(info);
                                lockedList.add(key);
                                allDownloadedAppList.add(lockCount, info);
                                lockCount++;
                            }
                        }

                        // lockedList holds only the stored keys that matched an app found in this
                        // pass.
                        updateLockedApps(lockedList);

                        // The merge is done in place: index i is overwritten while it is below
                        // both sizes, new items past the old size are appended, and for old items
                        // past the new size, index newListSize is removed repeatedly. Example: old
                        // 5, new 3 removes index 3 at i=3 and again at i=4, leaving 3 items.
                        int oldListSize = LockAppActivity.this.apps.size();
                        int newListSize = allDownloadedAppList.size();
                        int size = Math.max(oldListSize, newListSize);
                        for (int i = 0; i < size; i++) {
                            GameAppInfo info = null;
                            if (i < newListSize) {
                                info = allDownloadedAppList.get(i);
                            } else {
                                // 删除多余的旧数据，直到与新列表大小一致
                                if (newListSize < LockAppActivity.this.apps.size()) {
                                    LockAppActivity.this.apps.remove(newListSize);
                                }
                            }

                            if (info != null) {
                                if (i < oldListSize) {
                                    LockAppActivity.this.apps.set(i, info);
                                } else {
                                    LockAppActivity.this.apps.add(info);
                                }
                            }
                        }
                        // dispatchMessage calls handleMessage directly on this thread, which is
                        // already the main thread inside the posted runnable, so the list
                        // refreshes before this runnable returns.
                        handler.dispatchMessage(handler.obtainMessage(0));
                    }
                });
            }
        });
    }

    /**
     * Runs only when some keys are stored and their count differs from the number matched. Stored
     * keys with no matching app get removeLock, and lockedKeys is cut down to the matched keys.
     * Example: stored [a_0,b_1,c_0] with matched [a_0,c_0] removes the lock on b_1.
     */
    private void updateLockedApps(List<String> lockedApps) {
        // 检查之前加锁的游戏，是否还在已加锁游戏列表里面，如果不在，这需要移除掉已加锁的应用。
        if (lockedKeys != null && lockedKeys.size() != 0 && lockedApps != null && lockedApps.size() != lockedKeys.size()) {
            for (String app : lockedApps) {
                lockedKeys.remove(app);
            }

            List<String> tempList = new ArrayList<String>();
            tempList.addAll(lockedKeys);
            for (String app : tempList) {
                LaunchAnimationManager.getInstance().removeLock(context, app);
            }
            lockedKeys.clear();
            lockedKeys.addAll(lockedApps);
        }
    }

    /**
     * Built on the main looper, so all adapter and view updates happen on the UI thread whatever
     * thread the message comes from.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                loading = false;
                if (adapter == null) {
                    adapter = new LockAppAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // INVISIBLE hides the spinner but keeps its space in the layout.
                loadingView.setVisibility(View.INVISIBLE);
                int size = adapter.getCount();
                if (size == 0) {
                    //数据为空时显示空白页面
                    showEmptyState();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    private class LockAppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Row view and holder are adapter fields overwritten on each getView call, not kept per
         * row.
         */
        View view;
        AppItemHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                view = convertView;
                holder = (AppItemHolder) convertView.getTag();
            } else {
                // resId is reused as scratch for the layout, each child id and later the header
                // string ids.
                resId = R.layout.listview_lockapp;
                if (resId > 0) {
                    view = View.inflate(getApplicationContext(), resId, null);
                    holder = new AppItemHolder();
                    resId = R.id.lock_game_item_root;
                    holder.rootView = view.findViewById(resId);
                    ViewUtil.setBackground(holder.rootView, ResourceUtil2.getDrawable(context, R.drawable.app_list_item_selector), "rootView");
                    resId = R.id.lock_rl_list_item;
                    holder.itemContainer = view.findViewById(resId);
                    resId = R.id.tv_app_name;
                    holder.nameText = (TextView) view.findViewById(resId);
                    ViewUtil.setBackground(holder.nameText, ResourceUtil2.getColor(context, R.color.add_game_app_color), "tv_app_name");
                    resId = R.id.iv_app_icon;
                    holder.iconView = (ImageView) view.findViewById(resId);
                    resId = R.id.but_lockapp;
                    holder.lockButton = (Button) view.findViewById(resId);
                    resId = R.id.lock_game_item_header_layout;
                    holder.headerLayout = view.findViewById(resId);
                    resId = R.id.lock_game_item_header;
                    holder.headerText = (TextView) view.findViewById(resId);
                    ViewUtil.setBackground(holder.headerText, ResourceUtil2.getColor(context, R.color.add_game_app_color), "holder.tvHeader");
                    ViewUtil.setBackground(ViewUtil.find(R.id.lock_game_item_header_ll, view), ResourceUtil2.getColor(context, R.color.security_lock_bg_color), "lock_game_item_header_ll");
                }
                view.setTag(holder);
            }

            GameAppInfo app = apps.get(position);

            // Icon lookup order: the bitmap on the info, then BitmapCache by icon path, then a
            // drawable resource named by the path, and otherwise GlideUtil.
            Bitmap iconBm = app.getAppIcon();
            if (iconBm != null) {
                holder.iconView.setImageDrawable(new BitmapDrawable(iconBm));
            } else {
                Bitmap bm = BitmapCache.getInstance(context).get(app.getIconPath());
                if (bm != null) {
                    holder.iconView.setImageDrawable(new BitmapDrawable(bm));
                } else {
                    String iconPath = app.getIconPath();
                    // An empty path, one holding a separator, or a name that is no drawable of
                    // this package goes to GlideUtil. Otherwise the path is taken as a drawable
                    // resource name in this package.
                    if (TextUtils.isEmpty(iconPath) || iconPath.contains(File.separator)
                            || context.getResources().getIdentifier(iconPath, "drawable", getPackageName()) == 0) {
                        GlideUtil.setUseAppIcon(context, app, holder.iconView);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(iconPath, "drawable", getPackageName()));
                        holder.iconView.setImageDrawable(drawable);
                    }
                }
            }

            // Uid 0 shows the bare name, and any other uid shows uid + 1, so uid 1 reads "Name 2".
            String uidStr = "";
            if (app.getUid() != 0) {
                uidStr = "" + (app.getUid() + 1);
            }
            holder.nameText.setText(app.getAppName() + " " + uidStr);

            String key = LaunchAnimationManager.getInstance().getKey(app);

            // Locked apps sit at the front after a reload, so the locked header goes on position 0
            // with lockedKeys.size(), and the unlocked header goes on the first unlocked row at
            // index lockedKeys.size(). Example: with 5 apps and 2 locked, headers appear at 0
            // "(2)" and at 2 "(3)".
            if (lockedKeys.size() > 0 && lockedKeys.contains(key)) {
                ViewUtil.setBackground(holder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_on), "lockapp_on");
                if (position != 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    resId = R.string.lockapp_lock;
                    String headerStr = getResources().getString(resId);
                    holder.headerText.setText(headerStr + "(" + lockedKeys.size() + ")");
                }
            } else {
                ViewUtil.setBackground(holder.lockButton, ResourceUtil2.getDrawable(context, R.drawable.lockapp_off), "lockapp_off");
                if (position != lockedKeys.size()) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    resId = R.string.lockapp_unlock;
                    String headerStr = getResources().getString(resId);
                    holder.headerText.setText(headerStr + "(" + (apps.size() - lockedKeys.size()) + ")");
                }
            }

            return view;
        }
    }

    /**
     * Child views of one row, found once when the row is inflated and stored as its tag, where the
     * item click listener also reads it.
     */
    static class AppItemHolder {
        public View rootView;
        public View itemContainer;
        public TextView nameText;
        public ImageView iconView;
        public Button lockButton;
        public View headerLayout;
        public TextView headerText;
    }

}
