package com.mibelor.maid.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.server.LocalServer;
import com.nxkj.bb18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void newProcess() {
        ProcessRestart.run();
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** The search page as the main screen's search box opens it. */
    private static ActivityController<SearchActivity> openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.g_home_search).performClick();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return search;
    }

    @Test
    public void emptySearchShowsItsToastAndAQueryOpensTheSearchPage() {
        SearchActivity search = openSearch().get();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());

        EditText box = search.findViewById(R.id.et_search_frame);
        box.setText("x y");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent page = shadowOf(search).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://m.baidu.com/from=1020847a/s?word=x+y", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void historyKeepsTheFiveLatestSearchesNewestFirst() {
        ActivityController<SearchActivity> controller = openSearch();
        EditText box = controller.get().findViewById(R.id.et_search_frame);
        for (String query : new String[]{"a", "b", "c", "d", "e", "f", "c"}) {
            box.setText(query);
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        controller.pause().stop().destroy();

        SearchActivity again = openSearch().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_listView).getVisibility());
        ListView hints = again.findViewById(R.id.lv_search_hint);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < hints.getAdapter().getCount(); i++) {
            shown.add(hints.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("c", "f", "e", "d", "b"), shown);
    }

    @Test
    public void theChannelsPaneShowsTheServersChannelsAndOpensThePickedOne() throws Exception {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity search = controller.get();
        LinearLayout tabs = (LinearLayout) ((ViewGroup) search.findViewById(R.id.jrttTabView)).getChildAt(0);
        ProcessRestart.idleUntil(() -> tabs.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "娱乐", "游戏", "科技"), titles);

        search.findViewById(R.id.rl_add).performClick();
        ActivityController<ChannelDetailActivity> pane = Robolectric.buildActivity(ChannelDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        AbsListView list = (AbsListView) ((ViewGroup) pane.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        controller.pause().resume();
        assertEquals(2, ((ViewPager) search.findViewById(R.id.content_view_pager)).getCurrentItem());
    }
}
