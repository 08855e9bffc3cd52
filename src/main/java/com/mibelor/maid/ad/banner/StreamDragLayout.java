/*
 * A LinearLayout that drags its own content vertically between two scroll positions: -maxScroll,
 * where the content sits maxScroll pixels lower (collapsed), and 0 (expanded). dispatchTouchEvent
 * records the gesture's origin and per-move delta in shared fields before normal dispatch, so
 * onInterceptTouchEvent and onTouchEvent can read them. On release, onTouchEvent snaps to one end
 * with ScrollAnimation, which moves the view by scrollTo on each frame. Long drags report the end
 * reached through StreamPositionCallback, and collapse and collapseAnimated force the collapsed
 * end from code.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.mibelor.maid.download.DimenUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class StreamDragLayout extends LinearLayout {
    /**
     * Which end the last completed snap or collapse reached; ACTION_DOWN turns it into
     * originPosition.
     */
    boolean collapsed = true;
    /**
     * Scroll position at the start of the gesture, either -maxScroll or 0; the release logic
     * measures the drag from it.
     */
    int originPosition = 0;
    /**
     * Finger movement since the previous event, negative when moving up. It is reset to 0 on up or
     * cancel before the event reaches onTouchEvent.
     */
    float offsetY = 0;
    float lastY = 0;
    /**
     * Set only while a long-drag snap animates; it blocks a new snap on release until that
     * animation ends.
     */
    private boolean animating;
    private int maxScroll;
    private Context context;

    public StreamDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // How far the content is pushed down when collapsed, leaving 300 dp visible. For example,
        // a 1920 px screen at density 3 gives 1920 - 900 = 1020.
        maxScroll = ResourceUtil.getScreenHeight(context) - DimenUtil.dpToPx(this.context, 300.0f);
    }

    public StreamDragLayout(Context context) {
        this(context, null);
    }

    public StreamDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private StreamPositionCallback positionCallback;

    public void setStreamPositionCallBack(StreamPositionCallback positionCallBack) {
        this.positionCallback = positionCallBack;
    }

    /**
     * Runs before the children see the event, so the shared gesture fields are current when the
     * intercept and touch handlers run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        Log.d("StreamDragLayout", "dispatchTouchEvent: ev=" + y + "mLastY=" + lastY + ", ev.getActionMasked()=" + ev.getActionMasked());

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                originPosition = collapsed ? -maxScroll : 0;
                lastY = y;
                Log.d("StreamDragLayout", "dispatchTouchEvent: getScrollY()=" + getScrollY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastY = 0;
                offsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY = y - lastY;
                lastY = y;
                if (Math.abs(offsetY) > 5 && originPosition < 0 && offsetY < 0) {
                    onInterceptTouchEvent(ev);
                }
                break;
        }

        boolean b = super.dispatchTouchEvent(ev);
        Log.d("StreamDragLayout", "dispatchTouchEvent: dispatchTouchEvent=" + b);
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);

        Log.d("StreamDragLayout", "onInterceptTouchEvent: " + b + ",offsetY=" + offsetY);

        return (Math.abs(offsetY) > 5 && offsetY < 0 && originPosition < 0)? true : b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        float y = ev.getY();
        Log.d("StreamDragLayout", "onTouchEvent: ev=" + y + "mLastY=" + lastY + ", ev.getActionMasked()=" + ev.getActionMasked());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("StreamDragLayout", "onTouchEvent: getScrollY()=" + getScrollY());
                // When scrolled down, the content begins at y = -scrollY in view coordinates. A
                // press below that point is consumed, so later moves come here. Example: at
                // scrollY -1020, a press at y 1100 is kept, while one at y 500 falls through to
                // super.
                if(y > -getScrollY()){
                    if(getScrollY() < 0){
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //回弹逻辑
                int dragDistance = getScrollY() - originPosition;
                int snapThreshold = DimenUtil.dpToPx(context, 100.0f);
                Log.d("StreamDragLayout", "onTouchEvent: dragDistance=" + dragDistance + ",snapThreshold=" + snapThreshold + ",getScrollY()=" + getScrollY() + ",originPosition=" + originPosition);

                if (dragDistance != 0 && !animating) {
                    // A drag longer than 100 dp snaps in its own direction and reports the end
                    // reached: a negative distance goes to -maxScroll (collapsed), otherwise to 0
                    // (expanded).
                    if (Math.abs(dragDistance) > snapThreshold) {
                        ScrollAnimation animation = new ScrollAnimation(getScrollY(), dragDistance < 0 ? -maxScroll : 0);

                        animation.setDuration(500);
                        animation.setInterpolator(new LinearInterpolator());
                        startAnimation(animation);
                        animating = true;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.d("StreamDragLayout", "onAnimationEnd: ");
                                animating = false;
                                // collapsed is updated even without a callback.
                                collapsed = dragDistance < 0;
                                if (positionCallback == null) {
                                    return;
                                }
                                if (dragDistance < 0) {
                                    positionCallback.onCollapsed();
                                    collapsed = true;
                                } else {
                                    positionCallback.onExpanded();
                                    collapsed = false;
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        // A shorter drag animates without a callback and leaves collapsed
                        // unchanged: a positive distance returns to -maxScroll, a negative one
                        // goes to 0.
                        ScrollAnimation animation = new ScrollAnimation(getScrollY(), dragDistance >= 0 ? -maxScroll : 0);

                        animation.setDuration(500);
                        animation.setInterpolator(new LinearInterpolator());
                        startAnimation(animation);

                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //底 -maxScroll 顶 0
                //yes : 向上滑动 y0大，y1小  自然滚动 y < 0
                //no : 向下滑动

                if (!(getScrollY() - offsetY >= 0 && offsetY < 0)) {
                    scrollBy(0, (int) -offsetY);
                    invalidate();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Always animates; collapseAnimated(false) jumps instead.
     */
    public void collapse() {
        collapseAnimated(true);
    }

    /**
     * Animates from the current scroll. The callback fires at once rather than
     * at the end, and collapsed is set whether or not a callback exists.
     */
    public void collapseAnimated(boolean animated) {
        if (animated) {
            ScrollAnimation animation = new ScrollAnimation(getScrollY(), -maxScroll);

            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            startAnimation(animation);
        } else {
            scrollTo(0, -maxScroll);
        }

        collapsed = true;
        if (positionCallback != null) {
            positionCallback.onCollapsed();
        }
    }

    /**
     * A view Animation used only for its timing. Each frame scrolls the layout to the linear point
     * between startY and targetY; for example, from -1020 to 0 at half time gives -510.
     */
    class ScrollAnimation extends Animation {

        int targetY;
        int startY;

        public ScrollAnimation(int startY, int targetY) {
            this.targetY = targetY;
            this.startY = startY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

            // Forces a linear interpolator, replacing whatever was set before the animation
            // started.
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            float y = startY + (targetY - startY) * interpolatedTime;
            Log.d("StreamDragLayout", "applyTransformation: interpolatedTime=" + interpolatedTime + ", y=" + y);
            scrollTo(0, (int) y);
            // Cancels once the scroll passes above 0, so the content does not overshoot the
            // expanded end.
            if (getScrollY() > 0) {
                this.cancel();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Receives the end state after a long-drag snap finishes, and immediately from
     * collapseAnimated.
     */
    public interface StreamPositionCallback {
        void onExpanded();

        void onCollapsed();
    }
}
