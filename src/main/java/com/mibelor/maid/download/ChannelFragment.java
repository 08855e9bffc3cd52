package com.mibelor.maid.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.mibelor.maid.ad.banner.StreamNewsAdapter;

import java.util.List;

/**
 * One news channel page. A channel whose id is a web address is shown as that web page;
 * otherwise its news rows (with ad rows) come from the news feed provider into a list.
 */
public class ChannelFragment extends Fragment {
    private ListView listView;
    private WebView webView;
    private StreamAd streamAd;
    private StreamNewsAdapter adapter;
    private RefreshCallback refreshCallback;
    private boolean loadWanted;
    private boolean loaded;
    private int adStyle;

    /**
     * @param from 1 the home stream, 2 the search page
     */
    public static ChannelFragment newInstance(int index, String channelId, String category, int from, int type) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("channelId", channelId);
        args.putString("category", category);
        args.putInt("from", from);
        args.putInt("type", type);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    private String channelId() {
        return getArguments() == null ? null : getArguments().getString("channelId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        String id = channelId();
        if (id != null && id.startsWith("http")) {
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    finishRefresh();
                }
            });
            root.addView(webView);
        } else {
            listView = new ListView(inflater.getContext());
            root.addView(listView);
        }
        loaded = false;
        if (loadWanted) {
            load();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }
    }

    /**
     * Loads the page once; before the view exists the load waits for it.
     */
    public void loadData() {
        loadWanted = true;
        if (!loaded && (webView != null || listView != null)) {
            load();
        }
    }

    private void load() {
        loaded = true;
        if (webView != null) {
            webView.loadUrl(channelId());
            return;
        }
        if (streamAd == null) {
            streamAd = new StreamAd(getContext(), getArguments().getString("category"));
        }
        streamAd.load(new StreamAd.Listener() {
            @Override
            public void onLoaded(List<StreamInfoBean> items) {
                if (listView == null || getContext() == null) {
                    return;
                }
                if (adapter == null) {
                    adapter = new StreamNewsAdapter(getContext(), items, streamAd);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(items);
                }
                finishRefresh();
            }
        });
    }

    public void refresh(RefreshCallback callback) {
        refreshCallback = callback;
        if (webView != null) {
            webView.reload();
        } else if (listView != null) {
            load();
        } else {
            finishRefresh();
        }
    }

    private void finishRefresh() {
        RefreshCallback callback = refreshCallback;
        refreshCallback = null;
        if (callback != null) {
            callback.onRefreshFinished();
        }
    }

    /**
     * True for the page the user sees.
     */
    public boolean isShowing() {
        return isResumed() && getUserVisibleHint();
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        } else if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    /**
     * The web page of a web channel, null for a news list.
     */
    public WebView getWebView() {
        return webView;
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
        listView = null;
        adapter = null;
    }
}
