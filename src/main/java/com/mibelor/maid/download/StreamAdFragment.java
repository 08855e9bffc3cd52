/*
 * Hosts a paged channel feed with its own header buttons. initViews wires the buttons and asks
 * ChannelManager for channels. When they arrive, channelListener builds one ChannelFragment per
 * channel, installs a ChannelPagerAdapter and binds the TabView. The channel list and the
 * channelListChanged and pendingPosition fields are static, so other screens can request a rebuild
 * or a page change that onResume then applies. Clicks are dispatched by the integer tag on each
 * view, and several actions reach the HomeFragment of a MainActivity host to close the stream,
 * remove it or mark VIP state.
 */
package com.mibelor.maid.download;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.util.base.NetworkUtil;
import com.mibelor.maid.download.banner.ChannelInfo;
import com.mibelor.maid.ad.banner.ChannelManager;
import com.mibelor.maid.ad.banner.ContentViewPager;
import com.mibelor.maid.ad.banner.EngineChecker;
import com.mibelor.maid.download.banner.TabView;
import com.mibelor.maid.ad.banner.VipRightsDialogUtil;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.List;

public class StreamAdFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set outside this fragment to ask onResume to rebuild the pages from channelList. onResume
     * clears it only after a rebuild, so it stays set while the pager or list is missing.
     */
    public static boolean channelListChanged = false;
    /**
     * Both hold the Context given to onAttach and stay null until the fragment is attached.
     */
    private Context context, hostContext;
    private View rootView;
    private ContentViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private TabView tabView;
    /**
     * One bean per channel, holding its fragment and title. buildChannelFragments clears and
     * refills this same list, which the pager adapter was built on, so it must be refilled before
     * the adapter is created or notified.
     */
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    private ImageView homeIcon, refreshButton, closeButton, closeLeftIcon, refreshRightTop, resetTopIcon, addButton;
    private View closeView, refreshAdView, shadowView, indicatorRoot;
    private RelativeLayout tabBottomLayout;
    private LinearLayout tabViewLayout;
    private int currentPosition = 0;
    private int tabWidth;
    /**
     * Used only to delay ending the refresh animation; its handleMessage does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private String deleteRefreshKey = "delete_refresh";
    private boolean fullScreenCleared;
    /**
     * Time of the last accepted click, used by onClick to drop repeated taps.
     */
    private long lastClickTime;
    /**
     * Created on the first refresh without a caller callback and reused after that.
     */
    private RefreshCallback refreshCallback;
    private ObjectAnimator refreshAnimator;
    private boolean pendingRefresh = false;
    /**
     * Shared by all instances; replaced with ChannelManager's list each time channels finish
     * loading.
     */
    public static List<ChannelInfo> channelList;
    long[] clickTimes = new long[2];
    private int paddingPx = 0;
    private int scrollOffset = 0;
    /**
     * Passed to every ChannelFragment when it is built and again when the view is destroyed.
     */
    private int adStyle = 0;
    /**
     * Page index requested from outside the fragment; -1 means no request. onResume applies it
     * once and then resets it.
     */
    public static int pendingPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 10 dp to pixels with the context that onAttach has already stored, since
        // onAttach runs before onCreate.
        paddingPx = ResourceUtil.dip2px(context, 10.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without a parent, so the layout's root parameters are not taken from
            // container. If inflation or wiring throws, the base class view is returned instead.
            rootView = inflater.inflate(R.layout.jrtt_content_layout_for_stream, null);
            initViews();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title skin colour is reapplied on every resume.
        View title = ViewUtil.findView(R.id.jrttStreamTitle, rootView);
        ViewUtil.applySkin(title, ResourceUtil2.getColor(hostContext, R.color.stream_ad_title), "top");
        if (StreamAdFragment.channelListChanged && viewPager != null && channelList != null && channelList.size() > 0) {
            Log.v("StreamAdFragment", "isUserChannelListChanged>>>>" + StreamAdFragment.channelListChanged);
            // Pages are rebuilt before the adapter is created or notified, so the adapter sees the
            // new channel fragments.
            buildChannelFragments();
            if (pagerAdapter == null) {
                pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), streamChannels);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            tabView.setViewPager(viewPager, channelList, 1);
            tabView.setCallBack(new TabView.TabCallback() {
                @Override
                public void onTabScrolled() {
                    syncMainFragment();
                }
            });
            // Read right after rebinding; a view that has not been laid out yet reports a width of
            // 0.
            tabWidth = tabView.getWidth();
            StreamAdFragment.channelListChanged = false;
        }
        if (viewPager != null) {
            // Moves to the requested page only when it differs from the current one, then clears
            // the request in every case. For example, with pendingPosition 2 and the pager on page
            // 0, it jumps to page 2 and pendingPosition returns to -1.
            currentPosition = viewPager.getCurrentItem();
            if (currentPosition != pendingPosition && pendingPosition != -1) {
                viewPager.setCurrentItem(pendingPosition);
            }
            pendingPosition = -1;
        }

        // With a single page, the first tab is selected on the tab strip directly.
        if (pagerAdapter != null && pagerAdapter.getCount() == 1 && tabView != null) {
            tabView.selectTab(0);
        }
    }

    @Override
    public void changeStyle() {
        Log.d("StreamAdFragment", "changeStyle: " + context + ", " + rootView);
        if (context == null) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        // Reapplies adStyle to each channel fragment. It also clears fullScreenCleared so the next
        // view created can set the full-screen flags again.
        super.onDestroyView();
        if (streamChannels != null && streamChannels.size() > 0) {
            for (StreamChannelBean bean : streamChannels) {
                ChannelFragment fragment = bean.getJrttChannelFragment();
                if (fragment != null) {
                    fragment.setAdStyle(adStyle);
                }
            }
        }
        fullScreenCleared = false;
    }

    /**
     * Runs at most once per view, because fullScreenCleared blocks repeat calls until
     * onDestroyView resets it. On API 16 and up it makes the status bar translucent and lays
     * content out behind it. LAYOUT_FULLSCREEN is added only above API 18, and API 16 to 18 get
     * LAYOUT_STABLE alone.
     */
    private void enterFullScreen(View rootView) {
        Log.d("StreamAdFragment", "clearFullScreen");
        if (fullScreenCleared) {
            return;
        }
        fullScreenCleared = true;
        if (Build.VERSION.SDK_INT >= 16) {
            Activity activity = getActivity();
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int flags = Build.VERSION.SDK_INT <= 18 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(flags);
            decorView.setFitsSystemWindows(false);
        }
    }

    private void initViews() {
        // The full-screen layout is applied only on full-screen or notched devices.
        if (ApkUtils.isFullScreenPhone(hostContext) || NotchUtil.hasNotch(hostContext)) {
            enterFullScreen(rootView);
        }
        closeLeftIcon = rootView.findViewById(R.id.iv_close_stream_left);
        // Each clickable view gets an integer tag that onClick switches on. Tag 4, shared with the
        // right close icon, leads to handleFreeTrialClick.
        closeLeftIcon.setTag(4);
        closeLeftIcon.setOnClickListener(this);
        homeIcon = rootView.findViewById(R.id.iv_home_stream);
        homeIcon.setVisibility(View.VISIBLE);
        closeView = rootView.findViewById(R.id.fl_close_stream);//关闭
        closeView.setTag(9);
        closeView.setOnClickListener(this);
        refreshRightTop = rootView.findViewById(R.id.iv_refresh_right_top);
        resetTopIcon = rootView.findViewById(R.id.iv_reset_top);
        View refreshFrame = rootView.findViewById(R.id.fl_refresh);
        // The refresh frame starts hidden but keeps tag 10, which in onClick chooses between
        // refresh and scroll-to-top depending on which icon is visible.
        refreshFrame.setVisibility(View.GONE);
        refreshFrame.setTag(10);
        refreshFrame.setOnClickListener(this);
        tabView = rootView.findViewById(R.id.jrttTabView);
        addButton = rootView.findViewById(R.id.iv_add);
        viewPager = rootView.findViewById(R.id.view_pager);
        indicatorRoot = rootView.findViewById(R.id.iv_indicator_root);
        LinearLayout right = rootView.findViewById(R.id.fl_right);
        closeButton = rootView.findViewById(R.id.iv_close_stream);
        shadowView = rootView.findViewById(R.id.shadow_view);

        ViewUtil.applySkin(shadowView, ResourceUtil2.getColor(context, R.color.priv_main_color_bg), "shadow_view");

        refreshButton = rootView.findViewById(R.id.iv_refresh);
        refreshAdView = rootView.findViewById(R.id.refresh_stream_ad);
        refreshAdView.setOnClickListener(this);
        refreshAdView.setTag(7);

        tabBottomLayout = rootView.findViewById(R.id.when_tab_bottom);
        tabViewLayout = rootView.findViewById(R.id.tab_view_id);
        // Starts in the first-screen state: bottom tab bar shown, top tab strip hidden and swiping
        // off. changeTitleButtonStatus switches between the two states.
        tabBottomLayout.setVisibility(View.VISIBLE);
        tabViewLayout.setVisibility(View.GONE);
        viewPager.setSlide(false);

        ImageView closeRight = rootView.findViewById(R.id.iv_close_stream_right);
        ImageView tabBottomRefresh = rootView.findViewById(R.id.iv_refresh_right_bottom);
        closeRight.setOnClickListener(this);
        closeRight.setTag(4);
        tabBottomRefresh.setOnClickListener(this);
        tabBottomRefresh.setTag(7);

        // Channel loading starts last, after every view the listener touches has been looked up.
        registerChannelListener();
    }

    private void registerChannelListener() {
        ChannelManager.getInstance().init(context).loadChannels(context, channelListener);
    }

    // Rebuilds the channel pages on the UI thread once the channel list is available
    ChannelManager.ChannelListener channelListener = new ChannelManager.ChannelListener() {
        @Override
        public void onChannelsLoaded() {
            // Skips the rebuild when the fragment is detached or its activity is finishing, since
            // there is no UI thread host to post to.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (channelList != null && channelList.size() > 0) {
                        channelList.clear();
                    }
                    channelList = ChannelManager.getInstance().init(context).getChannelList();
                    // Nothing is built when ChannelManager has no channels or the view was never
                    // created.
                    if (channelList == null || channelList.size() <= 0
                            || viewPager == null)
                        return;
                    buildChannelFragments();
                    // getChildFragmentManager needs the fragment attached, so a detached fragment
                    // stops here after the beans are built.
                    if (getHost() == null) return;
                    if (streamChannels == null || streamChannels.size() <= 0) {
                        return;
                    }
                    Log.v("StreamAdFragment", "mFragmentList.size()>>" + streamChannels.size());
                    // Installs a new adapter over any earlier one, whereas onResume notifies an
                    // existing adapter instead.
                    pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), streamChannels);
                    viewPager.setAdapter(pagerAdapter);
                    tabView.setViewPager(viewPager, channelList, 1);
                    tabWidth = tabView.getWidth();

                    Log.d("StreamAdFragment", "TabView.post22222 = " + tabWidth + ", " + tabView.getLeft());
                    // Expects the tab strip to have a first child once setViewPager has run; the
                    // child is only logged.
                    View tab1 = tabView.getChildAt(0);
                    Log.d("StreamAdFragment", "run: " + tab1.getLeft() + ", " + tab1.getRight() + ", " + tab1 + ", "
                            + tab1.getId());
                    tabView.setCallBack(new TabView.TabCallback() {
                        @Override
                        public void onTabScrolled() {
                            syncMainFragment();
                        }
                    });
                    // Only the first page is told to load its data at this point.
                    Fragment item = pagerAdapter.getItem(0);
                    if (item instanceof ChannelFragment) {
                        ((ChannelFragment) item).loadData();
                    }

                    // The add button gets its listener only after channels load, so taps on it
                    // before then do nothing.
                    if (addButton != null) {
                        addButton.setOnClickListener(StreamAdFragment.this);
                        addButton.setTag(1);
                    }

                }
            });
        }
    };

    /**
     * Builds a new ChannelFragment for each channel from its index, id, category, the value 1 and
     * channel type, and stores it with the channel's title. channelList must be non-null, and both
     * callers check that it is also non-empty. For example, three channels give three beans whose
     * fragments have indices 0, 1 and 2.
     */
    private void buildChannelFragments() {
        Log.d("StreamAdFragment", "initJrttFragments: " + (streamChannels != null ? streamChannels.size() : null));
        if (streamChannels != null) {
            streamChannels.clear();
            Log.d("StreamAdFragment", "initJrttFragments: " + channelList.size());
            for (int i = 0; i < channelList.size(); i++) {
                ChannelInfo info = channelList.get(i);
                StreamChannelBean streamChannelBean = new StreamChannelBean();

                ChannelFragment fragment = ChannelFragment.newInstance(i, info.getChannelId(), info.getCategory(), 1,
                        info.getChannelType());
                fragment.setAdStyle(adStyle);
                streamChannelBean.setFragment(fragment);
                streamChannelBean.setTitle(info.getTitle());
                streamChannels.add(streamChannelBean);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Ignore clicks that follow the previous one within 500 ms
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        // The time is recorded before dispatch, so a tap that an action then ignores still starts
        // a new 500 ms window. Math.abs also treats a clock that moved back by less than 500 ms as
        // a repeat.
        lastClickTime = System.currentTimeMillis();
        // Each wired view carries a tag whose string form is an integer; getTag() must not be null
        // here.
        int tag = Integer.parseInt(v.getTag().toString());
        Log.d("StreamAdFragment", "onClick: tag = " + tag);
        switch (tag) {
            // Add button: opens ChannelDetailActivity with the index of the page currently shown.
            case 1: {
                int currentItem = viewPager.getCurrentItem();
                Intent channelIntent = new Intent(context, ChannelDetailActivity.class);
                channelIntent.putExtra("currentItem", currentItem);
                channelIntent.putExtra("resource", 1);
                startActivity(channelIntent);
                break;
            }
            case 2:
                scrollToDown();
                break;
            case 3:
                resetTopNews();
                break;
            case 4:
                handleFreeTrialClick();
                break;
            case 5:
                Log.d("StreamAdFragment", "refresh");
                // A refresh is not started again while the refresh animation is still running; tag
                // 7 below follows the same rule.
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }
                Log.d("StreamAdFragment", "refresh 222 ");
                refreshStreamAd(null);
                break;
            case 7:
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }
                refreshStreamAd(null);
                break;
            case 9:
                // Closes the stream through HomeFragment, but only while the close frame is
                // visible and the host is a MainActivity.
                if (closeView.getVisibility() == View.VISIBLE) {
                    FragmentActivity activity = getActivity();
                    Log.d("StreamAdFragment", "activity = " + activity);
                    if (activity != null && activity instanceof MainActivity) {
                        Fragment mainFragment = ((MainActivity) activity).getHomeFragment();
                        Log.d("StreamAdFragment", "mainFragment = " + mainFragment);
                        if (mainFragment != null && mainFragment instanceof HomeFragment) {
                            ((HomeFragment) mainFragment).closeStream();
                        }
                    }
                }
                break;
            case 10:
                // The refresh frame acts on whichever top icon is visible, with refresh checked
                // first.
                if (refreshRightTop.getVisibility() == View.VISIBLE) {
                    refreshStreamAd(null);
                } else if (resetTopIcon.getVisibility() == View.VISIBLE) {
                    resetTopNews();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls to the top only the channel fragments whose user-visible hint is set.
     */
    private void resetTopNews() {
        Log.d("StreamAdFragment", "resetTopNews: " + streamChannels);
        if (streamChannels != null) {
            for (StreamChannelBean bean : streamChannels) {
                ChannelFragment fragment = bean.getJrttChannelFragment();
                if (fragment != null) {
                    boolean userVisibleHint = fragment.getUserVisibleHint();
                    Log.d("StreamAdFragment", "resetTopNews: userVisibleHint = " + userVisibleHint);
                    if (userVisibleHint) {
                        fragment.scrollToTop();
                    }
                }
            }
        }
    }

    /**
     * VIP users, or users with ad-free mode open or in trial, get the stream removed at once
     * through HomeFragment. Everyone else sends a tracking event and sees the VIP rights dialog.
     * Its primary button opens the VIP page, and its secondary button starts payment.
     */
    private void handleFreeTrialClick() {
        if (EngineChecker.isVip(hostContext) || NetworkUtil.isAdFreeOpen(context) || NetworkUtil.isAdFreeTrial(context)) {
            FragmentActivity activity = getActivity();
            Log.d("StreamAdFragment", "activity = " + activity);
            if (activity instanceof MainActivity) {
                Fragment mainFragment = ((MainActivity) activity).getHomeFragment();
                Log.d("StreamAdFragment", "mainFragment = " + mainFragment);
                if (mainFragment instanceof HomeFragment) {
                    ((HomeFragment) mainFragment).removeStreamAd();
                }
            }
        } else {
            EventTracker.getInstance().builder().setDescription("点击信息流【X】icon去广告").setPriKey(18000).setIntKey(2)
                    .build().send(hostContext);
            VipRightsDialogUtil.showVipRightsDialog(context, 101, new VipRightsDialogUtil.VipRightsCallback() {
                @Override
                public void onPrimaryClick() {
                    // The cast requires the attached context to be an Activity.
                    ApkUtils.openVipPage((Activity) context);
                }

                @Override
                public void onSecondaryClick() {
                    PayManager.getInstance().startPay(context, new PayHelper.PaySuccessCallback() {
                        @Override
                        public void onPayResult(int status) {
                            // The status is stored on PayManager before any branch runs. Status 3
                            // shows a network error. Any other status rechecks free-pay, and only
                            // when it is granted is the HomeFragment of a MainActivity host
                            // switched to VIP.
                            PayManager.getInstance().setPayStatus(status);
                            Log.d("StreamAdFragment", "status = " + status);
                            if (status == 3) {
                                ToastUtil.showShort(context, R.string.network_error);
                            } else {
                                boolean freePay = EngineChecker.isFreePay(context, true);
                                Log.d("StreamAdFragment", "freePay = " + freePay);
                                if (freePay) {
                                    ToastUtil.showLong(context, R.string.vip_rights_free_trial);
                                    if (hostContext instanceof MainActivity) {
                                        Fragment mainFragment = ((MainActivity) hostContext).getHomeFragment();
                                        if (mainFragment instanceof HomeFragment) {
                                            ((HomeFragment) mainFragment).setVipState(true);
                                        }
                                    }
                                } else {
                                    ToastUtil.showShort(context, R.string.free_trial_toast_2);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void scrollToDown() {
        Log.d("StreamAdFragment", "scrollToDown: ");
        FragmentActivity activity = getActivity();
        Log.d("StreamAdFragment", "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            Log.d("StreamAdFragment", "mainFragment = " + ((MainActivity) activity).getHomeFragment());
        }
    }

    private void syncMainFragment() {
        FragmentActivity activity = getActivity();
        Log.d("StreamAdFragment", "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            Fragment mainFragment = ((MainActivity) activity).getHomeFragment();
            Log.d("StreamAdFragment", "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof HomeFragment) {
            }
        }
    }

    //刷新信息流广告
    public void refreshStreamAd(RefreshCallback callback) {
        // Walks the channels and refreshes each fragment whose isShowing is true. Given a caller
        // callback, it refreshes only the first showing fragment and returns. Otherwise every
        // showing fragment gets the shared refreshCallback, which ends the refresh animation 500
        // ms after the refresh finishes if the animation is still running.
        Log.d("StreamAdFragment", "refreshStreamAd: " + (streamChannels != null ? streamChannels.size() : null));
        if (streamChannels != null) {
            for (StreamChannelBean bean : streamChannels) {
                ChannelFragment fragment = bean.getJrttChannelFragment();
                if (fragment != null) {
                    if (fragment.isShowing()) {
                        if (callback != null) {
                            fragment.refresh(callback);
                            return;
                        } else {
                            if (refreshCallback == null) {
                                refreshCallback = new RefreshCallback() {
                                    @Override
                                    public void onRefreshFinished() {
                                        if (refreshAnimator != null && refreshAnimator.isRunning()) {
                                            // The half-second delay keeps the animation running
                                            // briefly after the refresh reports done.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshAnimator.end();
                                                }
                                            }, 500);
                                        }
                                    }
                                };
                            }
                            fragment.refresh(refreshCallback);
                        }
                    }
                }
            }
        }
    }

    public void changeTitleButtonStatus(boolean isFirst) {
        // isFirst true gives the first-screen layout: bottom tab bar shown, top tab strip hidden,
        // swiping off. false reverses all three. The left close icon is hidden either way.
        Log.d("StreamAdFragment", "changeTitleButtonStatus: " + isFirst);
        hideCloseButton(View.GONE);
        if (viewPager != null) {
            viewPager.setSlide(!isFirst);
        }
        if (tabBottomLayout != null) {
            tabBottomLayout.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        }

        if (tabViewLayout != null) {
            tabViewLayout.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Always hides the left close icon, whatever status is passed.
     */
    private void hideCloseButton(int status) {
        if (closeLeftIcon != null) {
            closeLeftIcon.setVisibility(View.GONE);
        }
    }

}
