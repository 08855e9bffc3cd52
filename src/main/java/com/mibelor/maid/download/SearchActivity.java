/*
 * Runs a screen that shows channel feeds in a tabbed pager, with a search box above them backed by
 * a short local history. onCreate puts the window inside a swipe-back layout, finds and wires the
 * views, then loads channels. If no cached channel data exists, channels are fetched on a
 * background thread and message 1 brings control back to initChannels. Typed text filters the
 * history into displayList, which SearchHintAdapter shows, and doSearch records the query and
 * opens a web page. The history is stored as a semicolon-joined string, and the static fields
 * channels, channelsChanged and pendingPage are read again in onResume.
 */
package com.mibelor.maid.download;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.download.banner.ChannelInfo;
import com.mibelor.maid.ad.banner.ChannelManager;
import com.mibelor.maid.ad.banner.ContentViewPager;
import com.mibelor.maid.download.stream.SwipeBackLayout;
import com.mibelor.maid.download.banner.TabView;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for every view passed to bindClick, choosing the action by the view's
 * integer tag. It also listens to the swipe-back pane, so opening the pane fully finishes the
 * activity.
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener, SlidingPaneLayout.PanelSlideListener {

    private ContentViewPager viewPager;
    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout clearHistoryView, addChannelView;
    private ImageView clearButton, backButton;
    private ListView hintList;
    private LinearLayout hintContainer;
    /**
     * When set to true, the next onResume rebuilds the fragments and tabs from channels and then
     * resets this flag to false.
     */
    public static boolean channelsChanged = false;
    /**
     * Most recent entry first, capped at MAX_HISTORY by addHistory; loaded in initSearchListeners
     * and written back in onStop.
     */
    private LinkedList<String> history;
    /**
     * The adapter holds this same list object, so its contents are always replaced in place with
     * clear then addAll and the list is never reassigned.
     */
    private LinkedList<String> displayList;
    private SearchHintAdapter historyAdapter;
    /**
     * Raw stored history string as read by loadSearchHistory; saveHistory compares against it
     * before writing.
     */
    private String savedHistory;

    /**
     * 1 shows the history together with the clear-history row; 2 shows history entries that match
     * the typed prefix, with the match highlighted.
     */
    private int searchMode = 1;          //历史 或 建议
    private final int MAX_HISTORY = 5;   //历史条数

    private Context context;
    private ViewGroup rootView;
    private Resources resources;
    private String packageName;
    private View shieldView;

    private int enterAnim, exitAnim;

    private CommonParams configManager;
    /**
     * Replaced on every channel load; buildFragmentList creates one fragment per entry, in the
     * same order and with the same index.
     */
    public static List<ChannelInfo> channels;
    private String logTag = "JrttContentActivity";

    /**
     * Handed to ChannelPagerAdapter as is, so rebuilding clears and refills this same list rather
     * than making a new one.
     */
    private List<StreamChannelBean> channelFragments = new ArrayList<StreamChannelBean>();
    private int currentPage = 0;
    /**
     * -1 means no page is pending; onResume moves the pager to any other value once and then
     * resets it to -1.
     */
    public static int pendingPage = -1;
    private ChannelPagerAdapter pagerAdapter;
    private TabView tabIndicator;

    /**
     * Click tags matched in onClick; the clear button uses the literal 3 and the back button uses
     * 100.
     */
    private final int TAG_SEARCH = 1;
    private final int TAG_CLEAR_HISTORY = 2;
    private final int TAG_REFRESH = 4;

    private ImageView refreshButton;
    private ObjectAnimator rotateAnimator;
    /**
     * Created lazily by setRefreshCallback and then reused for every later refresh.
     */
    private RefreshCallback refreshCallback;

    private RedPocketHelper redPocketHelper;
    /**
     * Message 1 runs initChannels on the main thread after the background fetch; message 2 focuses
     * the search box, which makes the focus listener show the keyboard and hints.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    initChannels();
                    break;
                case 2:
                    searchInput.requestFocus();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the decor view's current first child
        // is the one moved into the swipe layout.
        setupSlidingPane();
        super.onCreate(savedInstanceState);

        context = this;
        Log.v(logTag, "onCreate");

        rootView = (ViewGroup) ResourceUtil2.inflate(context, R.layout.jrtt_content_layout);
        setContentView(rootView);
        resources = getResources();
        packageName = getPackageName();
        enterAnim = (R.anim.slide_left_in);
        exitAnim = (R.anim.slide_left_out);

        initViews();
        initSearchListeners();
        // An empty cached value under this key means the channels must be fetched first.
        // MODE_MULTI_PROCESS is added only on API 11 and above.
        if (TextUtils.isEmpty(context.getSharedPreferences("jrttStream", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)).getString("jrttNewsAndChannels", ""))) {
            configManager = CommonParams.getInstance();
            configManager.init(context);

            // fetchChannels blocks, so it runs off the main thread, and the handler message
            // returns control to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    configManager.fetchChannels();
                    Message msg = uiHandler.obtainMessage(1);
                    uiHandler.sendMessage(msg);
                }
            }).start();
        } else {
            initChannels();
        }

        redPocketHelper = new RedPocketHelper();
        String redPocket = context.getSharedPreferences("adSwitcher", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)).getString("redPocket2", "");
        Log.d(logTag, "firstQueryRedPocket redPocket = " + redPocket);
        // With no cached value, prefetch starts first and show is delayed 1500 ms. Otherwise show
        // runs at once and prefetch runs after it.
        if (TextUtils.isEmpty(redPocket)) {
            redPocketHelper.prefetch(context, 2);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redPocketHelper.show(context, uiHandler, 2);
                }
            }, 1500L);
        } else {
            redPocketHelper.show(context, uiHandler, 2);
            redPocketHelper.prefetch(context, 2);
        }

        // Opening from "mainFragment" focuses the search box 200 ms later through message 2.
        if ("mainFragment".equals(getIntent().getStringExtra("from"))) {
            Message msg = uiHandler.obtainMessage(2);
            uiHandler.sendMessageDelayed(msg, 200);
        }

    }

    /**
     * Loads the channel list asynchronously and posts the result to the main thread. There it
     * replaces the static channels, rebuilds the fragments, installs a new pager adapter and binds
     * the tabs. It asks only the fragment at index 0 to load data, and sets the add-channel row to
     * open ChannelDetailActivity with the current pager index and resource 2. Nothing is built
     * when the list is empty or the pager was not found.
     */
    private void initChannels() {
        ChannelManager.getInstance().init(context).loadChannels(context, new ChannelManager.ChannelListener() {
            @Override
            public void onChannelsLoaded() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (channels != null && channels.size() > 0) {
                            channels.clear();
                        }
                        channels = ChannelManager.getInstance().init(context).getChannelList();
                        if (channels != null && channels.size() > 0 && viewPager != null) {
                            buildFragmentList();
                            if (channelFragments != null && channelFragments.size() > 0) {
                                Log.v(logTag, "mFragmentList.size()>>" + channelFragments.size());
                                pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelFragments);
                                viewPager.setAdapter(pagerAdapter);
                                tabIndicator.setViewPager(viewPager, channels, 2);
                                Fragment fragment = pagerAdapter.getItem(0);
                                if (fragment instanceof ChannelFragment) {
                                    ((ChannelFragment) fragment).loadData();
                                }

                                addChannelView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        int currentItem = viewPager.getCurrentItem();
                                        Intent intent = new Intent(context, ChannelDetailActivity.class);
                                        intent.putExtra("currentItem", currentItem);
                                        intent.putExtra("resource", 2);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs channels to be non-null, because only channelFragments is checked. For example, three
     * channels give beans whose fragments get indices 0, 1 and 2, each with its channel's id,
     * category and type, the constant 2, and the channel title.
     */
    private void buildFragmentList() {
        if (channelFragments != null) {
            channelFragments.clear();
            for (int i = 0; i < channels.size(); i++) {
                ChannelInfo channelInfo = channels.get(i);
                StreamChannelBean streamChannelBean = new StreamChannelBean();
                streamChannelBean.setFragment(ChannelFragment.newInstance(
                        i,
                        channelInfo.getChannelId(),
                        channelInfo.getCategory(),
                        2,
                        channelInfo.getChannelType()));
                streamChannelBean.setTitle(channelInfo.getTitle());
                channelFragments.add(streamChannelBean);
            }
        }
    }

    /**
     * Wraps the whole window content in a SwipeBackLayout. A full-size empty View becomes child 0,
     * the pane revealed behind the content, and the original decor child moves in at index 1 with
     * a white background. The fade color is transparent. A private SlidingPaneLayout field named
     * "l" is set to 0 by reflection; any failure is printed and ignored.
     */
    private void setupSlidingPane() {
        SwipeBackLayout sliding = new SwipeBackLayout(this);
        try {
            Field left = SlidingPaneLayout.class.getDeclaredField("l");
            left.setAccessible(true);
            left.set(sliding, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sliding.setPanelSlideListener(this);
        sliding.setSliderFadeColor(ResourceUtil2.getColor(this, R.color.transparent));
        View leftView = new View(this);
        leftView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        sliding.addView(leftView);

        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundColor(ResourceUtil2.getColor(this, R.color.app_title_white));
        decor.removeView(decorChild);
        decor.addView(sliding);
        sliding.addView(decorChild, 1);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * The pane opens when the content has been swiped fully aside, and that closes the screen.
     */
    @Override
    public void onPanelOpened(View panel) {
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On any touch, an ad held by the helper is taken through resume, pause and destroy and
        // then dropped, so this happens at most once per ad.
        if(redPocketHelper.ad!=null){
            redPocketHelper.ad.onResume();
            redPocketHelper.ad.onPause();
            redPocketHelper.ad.onDestroy();
            redPocketHelper.ad=null;
        }
        //当停留的tab不为第一个tab时，禁止父布局拦截横滑
        if (null != viewPager && viewPager.getCurrentItem() != 0) {
            // On tab 0 the parent may still take the gesture, so a horizontal swipe there can
            // close the screen through the swipe-back layout.
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with leavePosition(this, 5) in onPause.
        AdPositionManager.enterPosition(5);
        if (channelsChanged && viewPager != null && channels != null && channels.size() > 0) {
            Log.v(logTag, "isUserChannelListChanged>>>>" + channelsChanged);
            buildFragmentList();
            // The adapter is still null when channels changed before initChannels created it;
            // otherwise the existing adapter is told that the shared list changed.
            if (pagerAdapter == null) {
                pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelFragments);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            tabIndicator.setViewPager(viewPager, channels, 2);
            channelsChanged = false;
        }

        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            // For example, on page 0 with pendingPage 3, the pager jumps to 3; pendingPage is then
            // reset, so the jump happens only once.
            if (currentPage != pendingPage && pendingPage != -1) {
                viewPager.setCurrentItem(pendingPage);
            }
            pendingPage = -1;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AdPositionManager.leavePosition(this, 5);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(logTag, "onStop()");
        // History is written on every stop, so entries survive even if onDestroy never runs.
        boolean cacheResult = saveHistory();
        LogUtil.debug(logTag, "addSpHistory:" + cacheResult);

        if(redPocketHelper.ad!=null){
            redPocketHelper.ad.release(context);
            redPocketHelper.ad=null;
        }
    }

    @Override
    public void onDestroy() {
        // Each channel fragment is released before the activity is torn down.
        if (channelFragments != null) {
            for (StreamChannelBean scb : channelFragments) {
                ChannelFragment fragment = scb.getJrttChannelFragment();

                if (fragment != null) {
                    fragment.release();
                }
            }
        }

        super.onDestroy();
    }

    //物理返回键
    @Override
    public void onBackPressed() {
        // Clearing focus makes the focus listener hide the hint list and keyboard, so Back first
        // closes the hints.
        if (hintContainer.getVisibility() == View.VISIBLE) {
            searchInput.clearFocus();
            return;
        }
        int currenItem = viewPager.getCurrentItem();
        Log.v(logTag, "currenItem=" + currenItem);
        if (currenItem < 0) {
            finish();
        } else {
            // Back goes through the current tab's WebView history while it can go back, and
            // finishes the activity when there is no fragment, no WebView or no history.
            if (channelFragments != null && channelFragments.size() > 0
                    && (currenItem < channelFragments.size())) {
                StreamChannelBean channelBean = channelFragments.get(currenItem);
                ChannelFragment jrttFragment = channelBean.getJrttChannelFragment();
                WebView webView = null;
                if (jrttFragment != null) {
                    webView = jrttFragment.getWebView();
                }
                if (null == webView || !webView.canGoBack()) {
                    finish();
                } else {
                    webView.goBack();
                    Log.v(logTag, "webView.goBack()  url=" + webView.getUrl());
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Resolves the id by resource name at runtime; getIdentifier returns 0 for an unknown name,
     * which gives null and a log line.
     */
    protected View findViewByName(String name) {
        View view = null;
        int id = resources.getIdentifier(name, "id", packageName);
        if (id > 0) {
            view = findViewById(id);
        } else {
            LogUtil.debug(logTag, "id:" + name + "为空");
        }
        return view;
    }

    /**
     * Skips null views. The tag is stored as an Integer and onClick parses it back from its string
     * form.
     */
    protected void bindClick(View view, int tag) {
        if (view == null) return;

        view.setOnClickListener(SearchActivity.this);
        view.setTag(tag);
    }

    /**
     * 初始化各个View
     */
    protected void initViews() {
        tabIndicator = (TabView) findViewByName("jrttTabView");
        addChannelView = (RelativeLayout) findViewByName("rl_add");
        viewPager = (ContentViewPager) findViewByName("content_view_pager");
        searchInput = (EditText) findViewByName("et_search_frame");
        hintContainer = (LinearLayout) findViewByName("ll_listView");
        searchButton = (TextView) findViewByName("tv_search");
        bindClick(searchButton, TAG_SEARCH);

        clearHistoryView = (RelativeLayout) findViewByName("rl_clear_history");
        bindClick(clearHistoryView, TAG_CLEAR_HISTORY);

        clearButton = (ImageView) findViewByName("iv_search_clear");
        bindClick(clearButton, 3);

        backButton = (ImageView) findViewByName("iv_search_back");
        bindClick(backButton, 100);

        hintList = (ListView) findViewByName("lv_search_hint");
        shieldView = findViewByName("view_shielded");

        //软键盘点击搜索按钮
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EventTracker.getInstance().newEvent()
                            .setSource(122).setContent(1003)
                            .imeSearch()
                            .send(context);
                }
                return false;
            }
        });

        // The click is bound to the surrounding frame, while the rotation animates only the image
        // inside it.
        refreshButton = (ImageView) findViewById(R.id.iv_main_refresh);
        FrameLayout refresh = (FrameLayout) findViewById(R.id.refresh_stream_ad);
        bindClick(refresh, TAG_REFRESH);
    }

    /**
     * Must run after initViews, because it uses searchInput, hintList, shieldView and clearButton.
     * It loads the history, installs the focus, text, key and shield listeners, and attaches the
     * adapter to displayList, which is first filled with the history.
     */
    protected void initSearchListeners() {

        displayList = new LinkedList<String>();
        history = loadSearchHistory();

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.debug(logTag, "hasFocus:" + hasFocus);
                // Gaining focus shows the hints only when there is something to show; losing focus
                // always hides both the keyboard and the hints, so clearFocus is how other code
                // closes them.
                if (hasFocus) {
                    showKeyboard(searchInput);
                    if (displayList.size() != 0) {
                        showHintList();
                    }
                } else {
                    hideKeyboard(searchInput);
                    hideHintList();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                String input = searchInput.getText().toString();
                if (input.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (input.trim().length() == 0) {
                    searchMode = 1;
                    displayList.clear();
                    displayList.addAll(history);
                } else {
                    searchMode = 2;
                    displayList.clear();
                    displayList.addAll(getHints(input));
                }

                LogUtil.debug(logTag, "数据刷新");
                if (displayList.size() == 0) {
                    hideHintList();
                } else {
                    showHintList();
                }
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.log(event.getKeyCode() + "");
                // Acts on key release only, so one Enter press starts one search; returning false
                // leaves the key for default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                return false;
            }
        });

        // The shield covers the content while the hints show; any touch on it clears focus and is
        // consumed, so the content below never receives it.
        shieldView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();
                return true;
            }
        });
        displayList.addAll(history);
        historyAdapter = new SearchHintAdapter(context, displayList);
        hintList.setAdapter(historyAdapter);
    }

    /**
     * Time of the previous click and the current click, used by onClick to drop rapid repeat
     * clicks.
     */
    private long[] clickTimes = new long[2];

    @Override
    public void onClick(View view) {
        // The timestamps shift on every click, including dropped ones. With an initial {0, 0}, a
        // click at 1000 passes. Further clicks at 1200 and 1400 are each within 300 ms of the one
        // before, so both are dropped, even when they land on different views.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case TAG_SEARCH:
                doSearch();

                EventTracker.getInstance().newEvent()
                        .setSource(122).setContent(1003)
                        .buttonSearch()
                        .send(context);
                break;
            // Empties both the shown list and the history; onStop then saves an empty string.
            case TAG_CLEAR_HISTORY:
                displayList.clear();
                history.clear();
                hideHintList();
                break;
            case 3:
                searchInput.setText("");
                break;
            case TAG_REFRESH:
                // A tap while the icon is already spinning does nothing; otherwise the spin starts
                // and the showing fragments refresh with the shared callback.
                ObjectAnimator refresh = rotateAnimator;
                if (refresh != null && refresh.isRunning()) {
                    return;
                }
                startRotate(refreshButton);
                setRefreshCallback(null);
                break;
            case 100:
                hideKeyboard(searchInput);
                finish();
                break;
        }
    }

    /**
     * Splits on ";" and skips empty pieces. For example, "b;;a" gives [b, a], and an empty stored
     * string gives an empty list.
     */
    private LinkedList<String> loadSearchHistory() {
        LinkedList<String> linked = new LinkedList<String>();
        savedHistory = SpManager.getString(context, "search_history", "local_history_string", "");
        String[] histories = savedHistory.split(";");
        if (histories == null) {
            return linked;
        }

        for (String histor : histories) {
            if (!TextUtils.isEmpty(histor)) {
                linked.add(histor);
            }
        }
        LogUtil.debug(logTag, "getHistory() size:" + linked.size());
        return linked;
    }

    /**
     * Case-sensitive prefix match on the untrimmed input, in history order. For example, history
     * [apple, apricot, banana] with "ap" gives [apple, apricot], while "ap " with a trailing space
     * gives nothing.
     */
    private LinkedList<String> getHints(String input) {
        LogUtil.debug(logTag, "getHint(),input:" + input);

        LinkedList<String> data = new LinkedList<String>();
        LogUtil.debug(logTag, "getHint(),size:" + history.size());
        for (String str : history) {
            if (str.startsWith(input)) {
                data.add(str);
            }
        }
        Log.d(logTag, "getHint()data.size()=" + data.size());
        for (String str : data) {
            Log.d(logTag, "getHint()str=" + str);
        }
        return data;
    }

    /**
     * Keeps entries unique and newest first. With [e, d, c, b, a] and a cap of 5, adding f gives
     * [f, e, d, c, b], and adding c moves it to the front to give [c, e, d, b, a]. Empty input
     * returns false.
     */
    private boolean addHistory(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        if (history.contains(input)) {
            history.remove(input);
            history.addFirst(input);
            return true;
        } else if (history.size() == MAX_HISTORY) {
            history.removeLast();
            history.addFirst(input);
            return true;
        } else if (history.size() < MAX_HISTORY) {
            history.addFirst(input);
            return true;
        }
        return false;
    }

    /**
     * Puts ";" after every entry, so [b, a] becomes "b;a;", which loadSearchHistory reads back as
     * [b, a]. Returns false only when the history was never loaded.
     */
    private boolean saveHistory() {
        if (history == null) {
            return false;
        }
        String cache = "";
        for (String histor : history) {
            cache += histor + ";";
        }
        if (savedHistory == cache) {
            return true;
        }
        SpManager.putString3(context, "search_history", "local_history_string", cache);
        return true;
    }


    private void showKeyboard(View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The clear-history row shows only in history mode. The adapter is notified because
     * displayList was changed in place.
     */
    private void showHintList() {
        hintContainer.setVisibility(View.VISIBLE);
        clearHistoryView.setVisibility((searchMode == 1) ? View.VISIBLE : View.GONE);
        shieldView.setVisibility(View.VISIBLE);
        shieldView.setClickable(true);
        historyAdapter.notifyDataSetChanged();

    }

    /**
     * Turns off the shield's clickability too, so touches reach the content again.
     */
    private void hideHintList() {
        hintContainer.setVisibility(View.GONE);
        shieldView.setVisibility(View.GONE);
        shieldView.setClickable(false);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 进入搜索引擎页面
     */
    private void doSearch() {
        String input = searchInput.getText().toString();
        if (input.trim().length() == 0) {
            Toast.makeText(context, "搜索内容为空", Toast.LENGTH_LONG).show();
            return;
        }
        hideKeyboard(searchInput);
        searchInput.clearFocus();

        boolean addFlag = addHistory(input);
        // The single-argument encode uses the platform default charset.
        String enInput = URLEncoder.encode(input);

        LogUtil.debug(logTag, "addHistory flag=" + addFlag);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", "https://m.baidu.com/from=1020847a/s?word=" + enInput);
        startActivity(intent);

        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * A non-null callback goes only to the first showing fragment, and then the method
     * returns. A null argument installs one shared callback on every showing fragment; it ends
     * the rotation 500 ms after any of them finishes, but only if the rotation is still running.
     */
    public void setRefreshCallback(RefreshCallback callback) {
        if (channelFragments != null) {
            for (StreamChannelBean scb : channelFragments) {
                ChannelFragment jrttfm = scb.getJrttChannelFragment();
                if (jrttfm != null && jrttfm.isShowing()) {
                    if (callback != null) {
                        jrttfm.refresh(callback);
                        return;
                    } else {
                        // Built once and reused, so every showing fragment reports to the same
                        // instance.
                        if (refreshCallback == null) {
                            refreshCallback = new RefreshCallback() {
                                @Override
                                public void onRefreshFinished() {
                                    // Does nothing when the rotation has already stopped, so
                                    // repeated finish reports from several fragments stop it only
                                    // once.
                                    if (rotateAnimator == null || !rotateAnimator.isRunning()) {
                                        return;
                                    }
                                    // Ends the spin 500 ms after the first finish report while it
                                    // is still running.
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rotateAnimator.end();
                                        }
                                    }, 500);
                                }
                            };
                        }
                        jrttfm.refresh(refreshCallback);
                    }
                }
            }
        }
    }

    /**
     * One full turn per 1000 ms, repeated 1000 times, unless the refresh callback ends it first.
     * Each call replaces the field with a new animator.
     */
    private void startRotate(View target) {
        rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", new float[]{0, 360});
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(1000);
        rotateAnimator.start();
    }

    /**
     * Reads the live contents of the list it was given, which is displayList. Rows are recycled,
     * and each row keeps its ViewHolder in its tag.
     */
    public class SearchHintAdapter extends BaseAdapter {

        private LinkedList<String> items = new LinkedList<String>();
        private Context context;
        private ViewHolder holder;

        public SearchHintAdapter(Context context, LinkedList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            Log.d(logTag, "getCount()" + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(com.qq.e.R.id.content);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.d(logTag, "" + position + '/' + items.get(position));
            if (position > 5) {
                return convertView;
            }

            // In mode 2 only the first occurrence of the trimmed query is colored blue. For
            // example, item "apple pie" with query "pie" finds index 6 and colors characters 6 to
            // 9.
            if (searchMode == 1) {
                holder.title.setText(items.get(position));
            } else {
                String query = searchInput.getText().toString().trim();
                String item = items.get(position);
                Log.d(logTag, "query=" + query + " item=" + item);
                int index = item.indexOf(query);
                if (index != -1) {
                    SpannableString ss = new SpannableString(item);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
                    ss.setSpan(fcs, index, index + query.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.title.setText(ss);
                } else {
                    holder.title.setText(item);

                }
            }
            // A new listener is set on every bind. A click copies the item into the search box,
            // which refreshes the hints through afterTextChanged, then runs the search and records
            // an event.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.valueOf(v.getTag().toString());
                    switch (tag) {
                        case 1:
                            String str = items.get(position);
                            searchInput.setText(str);
                            doSearch();
                            EventTracker.getInstance().newEvent()
                                    .setSource(122).setContent(1003)
                                    .hintSearch()
                                    .send(SearchActivity.this.context);

                            LogUtil.debug(logTag, "搜索");
                            break;
                    }
                }
            });
            // Set on every bind; the click listener parses it back and acts only on 1.
            holder.title.setTag(1);

            return convertView;
        }

        class ViewHolder {
            TextView title;
        }

    }
}
