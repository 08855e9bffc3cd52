package com.mibelor.maid.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.content.avds.AdConfigUtil;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.AppCloneManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.ad.AdCallback;
import com.mibelor.maid.ad.banner.AdManager;
import com.mibelor.maid.ad.banner.BannerParallelStrategy;
import com.mibelor.maid.ad.banner.ShareManager;
import com.mibelor.maid.ad.banner.StreamDragLayout;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: the added apps of every clone space (a tap starts the app through
 * ShortcutActivity, as its shortcut would), the ad banner above them and the news stream
 * (StreamAdFragment) over the page's bottom, dragged up to open it.
 * Display style 9 lists the apps in one column, any other style in a grid.
 */
public class HomeFragment extends Fragment {
    private static final String TAG_STREAM = "stream";
    private final List<GameAppInfo> apps = new ArrayList<>();
    private final AppAdapter adapter = new AppAdapter();
    private GridView appGrid;
    private TextView emptyView;
    private StreamDragLayout streamContainer;
    private BannerParallelStrategy bannerStrategy;
    private boolean vip;
    private String pendingPkg;
    private int pendingUid;

    public static HomeFragment newInstance(int displayStyle) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("defDisplayStyle", displayStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.g_fragment_home, container, false);
        appGrid = root.findViewById(R.id.g_app_grid);
        emptyView = root.findViewById(R.id.g_home_empty);
        streamContainer = root.findViewById(R.id.g_stream_drag);
        streamContainer.setStreamPositionCallBack(new StreamDragLayout.StreamPositionCallback() {
            @Override
            public void onExpanded() {
                setStreamOpened(true);
            }

            @Override
            public void onCollapsed() {
                setStreamOpened(false);
            }
        });
        streamContainer.collapseAnimated(false);
        AdManager.getInstance().initBannerView(getContext(), (ViewGroup) root, false, false);
        loadBanner(getContext());
        int style = getArguments() == null ? -1 : getArguments().getInt("defDisplayStyle", -1);
        appGrid.setNumColumns(style == 9 ? 1 : 4);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchApp(apps.get(position));
            }
        });
        // A long press opens the per-app menu: rename/icon, shortcut, move, delete.
        appGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            new CustomPopupWindow().showPopup(getActivity(), view, position, apps.get(position), appMenuCallback);
            return true;
        });
        root.findViewById(R.id.g_home_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            }
        });
        root.findViewById(R.id.g_home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("from", "mainFragment"));
            }
        });
        root.findViewById(R.id.g_home_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddGameActivity.class));
            }
        });
        if (vip) {
            streamContainer.setVisibility(View.GONE);
        } else if (getChildFragmentManager().findFragmentByTag(TAG_STREAM) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.g_stream_container, new StreamAdFragment(), TAG_STREAM).commit();
        }
        return root;
    }

    /**
     * The banner: from the ad config's parallel strategy when it has one, else from AdManager's
     * banner slots; none for a user the ad rules keep ads from.
     */
    private void loadBanner(Context context) {
        if (!ShareManager.getInstance().shouldShowPrivateDialog(context)) {
            return;
        }
        ParallelStrategyBean config = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        if (config != null && config.isEnable()) {
            bannerStrategy = new BannerParallelStrategy();
            if (bannerStrategy.init(context, 1, null)) {
                bannerStrategy.loadMultiAd(context, null);
            }
        } else {
            AdManager.getInstance().loadHtcBanners(context);
            AdManager.getInstance().fetchBannerAds(context, new AdCallback(context));
        }
    }

    /** The opened stream shows its tabs on top and swipes between pages. */
    private void setStreamOpened(boolean opened) {
        Fragment stream = getChildFragmentManager().findFragmentByTag(TAG_STREAM);
        if (stream instanceof StreamAdFragment) {
            ((StreamAdFragment) stream).changeTitleButtonStatus(!opened);
        }
    }

    @Override
    public void onDestroyView() {
        if (bannerStrategy != null) {
            bannerStrategy.destroy();
        }
        AdManager.getInstance().destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshApps();
    }

    /** The per-app menu's list: a rename refreshes it; delete uninstalls the app from the engine and the list. */
    private final AppListCallback appMenuCallback = new AppListCallback() {
        @Override
        public void addList(List<GameAppInfo> list) {
            refreshApps();
        }

        @Override
        public void uninstallApp(GameAppInfo info) {
            AppInfoProvider.getInstance().remove(info.getUid(), info.getAppPackageName());
            CommonParams.getInstance().removeApp(info.getAppPackageName(), info.getUid(), info.isArm64());
            refreshApps();
        }
    };

    /** Reads the added apps of clone spaces 0 to the last one again. */
    public void refreshApps() {
        apps.clear();
        InitialData data = InitialData.getInstance(getContext());
        int maxUid = AppCloneManager.getMaxUid(getContext());
        for (int uid = 0; uid <= maxUid; uid++) {
            List<GameAppInfo> list = data.getDownloadedAppList(-1, uid);
            if (list != null) {
                apps.addAll(list);
            }
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; pendingPkg != null && appGrid != null && i < apps.size(); i++) {
            GameAppInfo info = apps.get(i);
            if (pendingPkg.equals(info.getAppPackageName()) && info.getUid() == pendingUid) {
                appGrid.setSelection(i);
                pendingPkg = null;
            }
        }
    }

    /** Scrolls the list to the app of this package in this clone space (once the list is up). */
    public void showApp(String pkgName, int uid) {
        pendingPkg = pkgName;
        pendingUid = uid;
        if (appGrid != null) {
            refreshApps();
        }
    }

    private void launchApp(GameAppInfo info) {
        Intent intent = new Intent(getActivity(), ShortcutActivity.class);
        intent.putExtra("gameid", info.getGameId());
        intent.putExtra("gamelib", info.getAppPackageName());
        intent.putExtra("user", info.getUid());
        startActivity(intent);
    }

    /** Lowers the opened news stream to the page's bottom (its close frame was tapped). */
    public void closeStream() {
        if (streamContainer != null) {
            streamContainer.collapse();
        }
    }

    /** Takes the news stream and its ads off the page. */
    public void removeStreamAd() {
        Fragment stream = isAdded() ? getChildFragmentManager().findFragmentByTag(TAG_STREAM) : null;
        if (stream != null) {
            getChildFragmentManager().beginTransaction().remove(stream).commitAllowingStateLoss();
        }
        if (streamContainer != null) {
            streamContainer.setVisibility(View.GONE);
        }
    }

    /** The VIP state the stream learned from the server; a VIP page carries no stream ads. */
    public void setVipState(boolean vip) {
        this.vip = vip;
        if (vip) {
            removeStreamAd();
        }
    }

    private class AppAdapter extends android.widget.BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.g_item_home_app, parent, false);
            GameAppInfo info = apps.get(position);
            // without a bitmap of its own the app shows its icon file (ppath)
            Bitmap icon = info.getAppIcon() != null ? info.getAppIcon() : BitmapFactory.decodeFile(info.getIconPath());
            ((ImageView) view.findViewById(R.id.g_app_icon)).setImageBitmap(icon);
            String name = info.getAppName();
            ((TextView) view.findViewById(R.id.g_app_name)).setText(info.getUid() == 0 ? name : name + " " + (info.getUid() + 1));
            return view;
        }
    }
}
