package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner carousel: a looping ViewPager over BannerItem views. Pager positions run over
 * LOOP copies of three or more items; item indexes are the real ones.
 */
public class BannerPager extends FrameLayout {
    private static final int LOOP = 1000;
    private static final long INTERVAL = 3000;

    public interface UpdateListener {
        void update();
    }

    public UpdateListener updateListener;
    private final List<BannerItem> items = new ArrayList<>();
    private final ViewPager pager;
    private final Carousel carousel = new Carousel();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Turns the pages by itself every INTERVAL while autoCarousel is set and scrolling is on.
     */
    public class Carousel implements Runnable {
        public boolean autoCarousel;
        boolean scrolling = true;

        @Override
        public void run() {
            if (autoCarousel && scrolling && items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    }

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new Adapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(carousel);
        handler.postDelayed(carousel, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(carousel);
        super.onDetachedFromWindow();
    }

    public Carousel getCarouseUtil() {
        return carousel;
    }

    public void setAutoScroll(boolean autoScroll) {
        carousel.scrolling = autoScroll;
    }

    public void pause() {
        carousel.scrolling = false;
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /**
     * Adds an item with a view once; items without a view are not shown.
     */
    public void addBanner(BannerItem item) {
        if (item == null || item.view == null || items.contains(item)) {
            return;
        }
        items.add(item);
        changed();
    }

    /**
     * Shows the item, adding it first when it is new.
     */
    public void display(BannerItem item) {
        addBanner(item);
        int index = items.indexOf(item);
        if (index >= 0) {
            int current = pager.getCurrentItem();
            pager.setCurrentItem(current - current % items.size() + index, false);
        }
    }

    /**
     * @param pagerPosition true when position is a pager position, false for an item index
     */
    public BannerItem getItemAt(int position, boolean pagerPosition) {
        if (items.isEmpty() || position < 0) {
            return null;
        }
        if (pagerPosition) {
            return items.get(position % items.size());
        }
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * Index of the shown item.
     */
    public int getCurrentItem() {
        return items.isEmpty() ? 0 : pager.getCurrentItem() % items.size();
    }

    public int getCount() {
        return items.size();
    }

    public void clearAll() {
        items.clear();
        pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Stops the carousel and takes the page views off the pager.
     */
    public void destroyAll() {
        handler.removeCallbacks(carousel);
        pager.removeAllViews();
    }

    private void changed() {
        pager.getAdapter().notifyDataSetChanged();
        if (items.size() > 2 && pager.getCurrentItem() < items.size()) {
            // Start in the middle of the loop so both directions can be swiped.
            pager.setCurrentItem(LOOP / 2 * items.size(), false);
        }
        if (updateListener != null) {
            updateListener.update();
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two items don't loop: both neighbours of a page would need the one view of the other.
            return items.size() > 2 ? items.size() * LOOP : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = items.get(position % items.size()).view;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (((View) object).getParent() == container) {
                container.removeView((View) object);
            }
        }
    }
}
