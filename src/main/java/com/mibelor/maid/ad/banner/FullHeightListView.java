/*
 * Makes a ListView take the summed height of its items whenever the height spec is not EXACTLY,
 * and reports the summed height of its attached children to a listener from draw. onMeasure gets
 * up to 99 item views from the adapter and measures each one. The scroll and touch callbacks share
 * the scrollState field, which onScrollStateChanged keeps up to date. Both callbacks shift the
 * view by one pixel during a fling when the list has more than 99 items. The constructor registers
 * the view as its own scroll and touch listener, so any listener a caller sets later replaces that
 * behavior.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FullHeightListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener{
    //滚动状态
    private int scrollState = -1;
    /**
     * Set through setOnListViewHeightChanged and may stay null, which draw checks before calling
     * it.
     */
    private HeightChangedListener heightListener;

    public FullHeightListView(Context context) {
        this(context, null);
    }

    public FullHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A later setOnScrollListener or setOnTouchListener call from outside replaces these
        // registrations and stops the fling shifts in onScroll and onTouch.
        this.setOnScrollListener(this);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        //如果heightSize这个值不是一个确定值 那么它所需要的高度就是listView中所有view的高度之和
        if (heightMode != MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();// 所有的列表都是基于Adapter的
            if (adapter == null || adapter.isEmpty()) {
                height = 0;
            } else {
                // 即adapter里面的view的数量
                int count = adapter.getCount();
                // 最多测量前99个item
                int i = 0;
                // Each item view is built fresh with a null convertView, so measuring costs one
                // getView per item. For example, an adapter with 150 items yields 99 measured
                // heights.
                for (; i < count && i < 99; i++) {
                    View temp = adapter.getView(i, null, this);
                    // 设置子view的宽高为wrap_content
                    if (temp instanceof ViewGroup) {
                        // Only ViewGroup items get new wrap_content params. Inside a ListView
                        // subclass, LayoutParams resolves to the inherited
                        // AbsListView.LayoutParams, and a plain View keeps whatever params the
                        // adapter gave it.
                        ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                , ViewGroup.LayoutParams.WRAP_CONTENT);
                        temp.setLayoutParams(params);
                    }
                    // 调用系统的方法去测量，计算出高度
                    temp.measure(widthMeasureSpec, heightMeasureSpec);
                    // 测量完毕，获取高度
                    height += temp.getMeasuredHeight();
                }
                // 每个测量过的item各加一条分割线的高度
                height += (i * getDividerHeight());
            }
            // wrap_content时高度不超过给定的最大值
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
            }
        } else {
            // An EXACTLY spec keeps the height that super.onMeasure already set.
            height = getMeasuredHeight();
        }
        // The width always comes from super.onMeasure; only the height is replaced.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // This runs while a fling is active on a list with more than 99 items. Each scroll
        // callback shifts the view's scroll offset by -1px, the opposite of the shift in onTouch.
        if (getAdapter() != null
                && getAdapter().getCount() > 99
                //滚动的condition
                && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, -1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This mirrors onScroll with a +1px shift. Returning false leaves the touch to ListView's
        // own handling.
        if (getAdapter() != null
                && getAdapter().getCount() > 99
                //滚动的condition
                && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, 1);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Sums the measured heights of the attached children only, which are the rows currently
        // laid out rather than the adapter's full count. Dividers are not included.
        int childCount = getChildCount();
        int height = 0;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                height +=  child.getMeasuredHeight();
            }
        }
        // A zero sum, as with no children, sends no callback. A nonzero sum is sent on every draw,
        // even when it has not changed.
        if (height > 0) {
            if (heightListener != null) {
                heightListener.onHeightChanged(height);
            }
        }

    }

    public void setOnListViewHeightChanged(HeightChangedListener listener) {
        heightListener = listener;
    }

    public interface HeightChangedListener {

        /**
         * 绘制时回调当前所有子view的高度之和
         * @param height 子view高度之和
         */
        void onHeightChanged(int height);
    }
}
