/*
 * Implements an on/off switch drawn from three bitmaps: the off background, the on background
 * drawn over it with alpha proportional to the slider offset, and the slider drawn at
 * sliderOffset. State changes come from a click, which animates through animHandler, from a drag
 * snapped to the nearer side on release, or from setToggle and setToggleIndrect. Sizes are
 * computed in onLayout, and the first layout places the slider for the current state. Listeners
 * are told of a change when an animation ends or a drag is released.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.nxkj.bb18.R;

public class ToggleSwitchView extends View implements View.OnClickListener, View.OnTouchListener {
    private boolean toggled;
    private Context context;
    private Bitmap offBitmap;
    private Bitmap onBitmap;
    private Bitmap sliderBitmap;
    private Paint basePaint;
    private Paint overlayPaint;

    /**
     * Horizontal slider position in pixels, clamped by updateSliderAlpha to 0 through viewWidth
     * minus switchWidth.
     */
    private float sliderOffset;
    private int viewHeight;
    private int viewWidth;
    private int switchWidth;
    /**
     * Rightmost slider position, equal to the maxLeft that updateSliderAlpha clamps to, so the
     * right-hand animation can reach it exactly.
     */
    private int maxOffset;
    /**
     * Ensures the slider is placed for the current state only on the first layout and not moved by
     * later layouts.
     */
    private boolean laidOut = false;

    private int downX;
    private int lastX;
    private boolean moved;
    private long lastClickTime;
    private SwitchChangeListener switchListener;

    /**
     * Message 100 slides right and 101 slides left, moving 10 px per step while more than 10 px
     * remain and 1 px after that, reposting with no delay until the end is reached. For example,
     * with maxOffset 40 it moves 0, 10, 20, 30, then 1 px at a time to 40 before notifying.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if ((int) (maxOffset - sliderOffset) > 10) {
                        sliderOffset += 10;
                    } else {
                        sliderOffset += 1;
                    }
                    updateSliderAlpha();
                    // Clamping inside updateSliderAlpha stops the offset at maxOffset, so this
                    // test ends the animation and notifies the listener exactly once.
                    if (sliderOffset >= (maxOffset)) {
                        animHandler.removeMessages(100);
                        notifyListener();
                    } else {
                        animHandler.sendEmptyMessageDelayed(100, 0);
                    }
                    break;

                case 101:
                    if (sliderOffset > 10) {
                        sliderOffset -= 10;
                    } else {
                        sliderOffset -= 1;
                    }

                    updateSliderAlpha();
                    if (sliderOffset <= 0) {
                        animHandler.removeMessages(101);
                        notifyListener();
                    } else {
                        animHandler.sendEmptyMessageDelayed(101, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ToggleSwitchView(Context context) {
        this(context, null);
    }

    /**
     * The view registers itself as its own touch and click listener; its focusable state follows
     * toggled.
     */
    public ToggleSwitchView(Context context, AttributeSet aSet) {
        super(context, aSet);

        this.context = context;

        setOnTouchListener(this);
        setOnClickListener(this);

        toggled = false;
        this.setFocusable(false);

        initBitmaps();
    }

    private void initBitmaps() {
        offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_off);
        onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_on);
        sliderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_slider);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
    }

    /**
     * Animates to the new state and notifies the listener when the animation ends;
     * setToggleIndrect below jumps straight to the end position without notifying.
     */
    public void setToggle(boolean aToggle) {
        if (toggled != aToggle) {
            toggled = aToggle;
            animateToggle();
        }
    }

    public void setToggleIndrect(boolean aToggle) {
        if (toggled != aToggle) {
            toggled = aToggle;
            resetSlider();
        }
    }

    public void toggle() {
        toggled = !toggled;
        animateToggle();
    }

    /**
     * Removing both pending messages lets a reversal in mid-slide continue from the current offset
     * instead of running two animations against each other.
     */
    private void animateToggle() {
        this.setFocusable(toggled);
        animHandler.removeMessages(101);
        animHandler.removeMessages(100);

        if (toggled) {
            animHandler.sendEmptyMessageDelayed(100, 0);
        } else {
            animHandler.sendEmptyMessageDelayed(101, 0);
        }
    }

    private void resetSlider() {
        this.setFocusable(toggled);
        if (toggled) {
            sliderOffset = maxOffset;
        } else {

            sliderOffset = 0;
        }
        updateSliderAlpha();
    }

    /**
     * Sets the on-layer alpha to offset times 255 divided by maxLeft after clamping, e.g. maxLeft
     * 40 and offset 20 give 20 times 6.375, which truncates to 127.
     */
    private void updateSliderAlpha() {
        int maxLeft = viewWidth - switchWidth;
        sliderOffset = sliderOffset > 0 ? sliderOffset : 0;
        sliderOffset = sliderOffset < maxLeft ? sliderOffset : maxLeft;

        int dex = Integer.parseInt("FF", 16);
        Log.d("CustomToggleButton", "maxLeft = " + maxLeft + ", finalWidth = " + viewWidth + " ," +
                "" + ""
                + "finalSwitchWidth = " + switchWidth);
        float diff = (float) (dex * 1.0 / maxLeft);
        Log.d("CustomToggleButton", "dex = " + dex + ", diff = " + diff);
        int alphaDex = (int) (sliderOffset * diff);
        overlayPaint.setAlpha(alphaDex);

        invalidate();
    }

    /**
     * With both dimensions wrap-style (AT_MOST), the height is 3/5 of the available height and the
     * width 2.1 times that, so 100 gives 60 by 126. With only the width AT_MOST, it uses 1/8 of
     * the available width at full height. With both exact, a ratio over 2.06 narrows the width, so
     * 300 by 100 becomes 206 by 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int wrapHeight = viewHeight / 5 * 3;
        int defaultWidth = viewWidth / 8;
        Log.d("CustomToggleButton", "mode = " + (widthMode == MeasureSpec.AT_MOST));
        Log.d("CustomToggleButton", "mode1 = " + (heightMode == MeasureSpec.AT_MOST));
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) (2.1 * wrapHeight), wrapHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, viewHeight);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) (2.1 * wrapHeight), wrapHeight);
        } else {
            // 宽高比超过 2.06 时按高度限制宽度
            if (viewWidth * 1.0 / viewHeight > 2.06) {
                viewWidth = (int) (viewHeight * 2.06);
                setMeasuredDimension(viewWidth, viewHeight);
            }
        }
    }

    /**
     * The slider is two thirds of the width, so a width of 126 gives a slider of 84 and a travel
     * of 42. The bitmaps are rescaled from their current scaled copies on every layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();
        this.switchWidth = viewWidth / 3 * 2;
        this.maxOffset = viewWidth - switchWidth;
        Log.d("CustomToggleButton", "height = " + viewHeight + ", width = " + viewWidth + ", " +
                "switch = " + switchWidth + ", open = " + maxOffset);
        offBitmap = Bitmap.createScaledBitmap(offBitmap, viewWidth, viewHeight, true);
        onBitmap = Bitmap.createScaledBitmap(onBitmap, viewWidth, viewHeight, true);
        sliderBitmap = Bitmap.createScaledBitmap(sliderBitmap, switchWidth, viewHeight, true);

        if (!laidOut) {
            laidOut = true;
            resetSlider();
        }
    }

    /**
     * The on layer is drawn over the off layer with overlayPaint, whose alpha fades it in as the
     * slider moves right; the slider is drawn last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int step = viewHeight / 8;
        canvas.drawBitmap(offBitmap, 0, 0, basePaint);
        canvas.drawBitmap(onBitmap, 0, 0, overlayPaint);
        canvas.drawBitmap(sliderBitmap, sliderOffset, 0, basePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        return super.onTouchEvent(aEvent);
    }

    /**
     * Returns super.onTouchEvent for down, cancel and an up without movement, so the view's normal
     * click handling runs and onClick toggles with animation; a drag instead moves the slider
     * directly and snaps it on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent aEvent) {
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) aEvent.getX();
                lastX = (int) aEvent.getX();
                moved = false;
                ViewParent parent = getParent();
                if (null != parent) {
                    // Checks the view three levels up and, if it is a ListView, asks it not to
                    // intercept, so a horizontal drag is not taken over as list scrolling.
                    ViewParent ancester = parent.getParent();// ListItem
                    if (null != ancester) {
                        ViewParent anAnceparent = ancester.getParent();//ListView
                        if (null != anAnceparent && anAnceparent instanceof ListView) {
                            anAnceparent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                return super.onTouchEvent(aEvent);
            case MotionEvent.ACTION_MOVE:
                // Movement counts as a drag only once the finger is more than 5 px from where it
                // went down; until then a release is still treated as a click.
                if (Math.abs(aEvent.getX() - downX) > 5.0) {
                    moved = true;
                }
                int dis = (int) (aEvent.getX() - lastX);
                lastX = (int) aEvent.getX();
                sliderOffset = sliderOffset + dis;
                Log.d("CustomToggleButton", "onTouch move left_margin = " + sliderOffset);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    return super.onTouchEvent(aEvent);
                }

                int maxLeft = viewWidth - switchWidth;
                // Snaps to the side the slider is nearer to, e.g. with maxLeft 42 an offset of 25
                // is past 21 and turns the switch on.
                if (sliderOffset > (maxLeft / 2)) {
                    //重新设置toggle的状态
                    toggled = true;
                } else {
                    toggled = false;
                }

                resetSlider();
                moved = false;
                // The listener is notified after every drag release, even when the snapped state
                // is the same as before.
                notifyListener();
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                resetSlider();
                return super.onTouchEvent(aEvent);
        }
        // Reached after a move, where it clamps the dragged offset to the track and redraws.
        updateSliderAlpha();
        return true;
    }

    /**
     * Ignores clicks that come within 300 ms of the last accepted one, so a double tap does not
     * flip the switch twice.
     */
    @Override
    public void onClick(View v) {

        if (System.currentTimeMillis() - lastClickTime < 300) {
            return;
        }

        toggle();
        lastClickTime = System.currentTimeMillis();
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(ToggleSwitchView changedSwitch, boolean toggled);
    }

    public void setOnSwitchButtonClickListener(SwitchChangeListener switchButtonClickListener) {
        this.switchListener = switchButtonClickListener;
    }

    private void notifyListener() {
        if (switchListener != null) {
            switchListener.onSwitchChanged(this, toggled);
        }
    }
}
