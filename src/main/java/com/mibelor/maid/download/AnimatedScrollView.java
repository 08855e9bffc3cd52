package com.mibelor.maid.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls to a point in an animation and tells when it has got there.
 */
public class AnimatedScrollView extends ScrollView {
    private static final long DURATION_MS = 500;
    private OnAnimationFinishListener listener;

    public AnimatedScrollView(Context context) {
        super(context);
    }

    public AnimatedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls to (x, y), clamped to the content; the listener set by then hears the end. */
    public void animateScrollTo(int x, int y) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
                PropertyValuesHolder.ofInt("scrollY", getScrollY(), y));
        animator.setDuration(DURATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFinish(!cancelled);
                }
            }
        });
        animator.start();
    }

    public void setAnimationFinish(OnAnimationFinishListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationFinishListener {
        /** finish is false when the scroll was cancelled. */
        void onFinish(boolean finish);
    }
}
