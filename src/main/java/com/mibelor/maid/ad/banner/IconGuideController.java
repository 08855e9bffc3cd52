/*
 * Drives guide animations over an app list item. A singleton keeps the anchor item, its icon, a
 * transparent overlay added to the anchor's root view and a floating hand window. startGuide or
 * setupAnchor must run first so the overlay exists. playFlyAnimation or playClickAnimation then
 * stack temporary images on the overlay and chain two animator phases through the shared
 * secondPhase flag. startHandGuide scrolls a list, then shows a hand in its own window that moves
 * between an icon and a gear until stopHandGuide clears guiding. reset tears down the overlay, the
 * hand window and the flags.
 */
package com.mibelor.maid.ad.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibelor.maid.EditState;
import com.mibelor.maid.download.AnimatedScrollView;
import com.mibelor.maid.download.DimenUtil;
import com.mibelor.maid.download.GuideTarget;
import com.nxkj.bb18.R;

public class IconGuideController {
    View anchorView;
    FrameLayout overlayLayout;
    /**
     * Created lazily by getInstance. Every caller shares it, so fields left by one guide persist
     * until reset or stopHandGuide clears them.
     */
    private static IconGuideController instance;
    ImageView iconView;
    View secondaryView;
    /**
     * False during the first animator phase and true once the fade phase is queued. The shared end
     * listener branches on it, and only reset clears it, so a second animation without reset skips
     * straight to the round animation.
     */
    boolean secondPhase = false;
    // 锚点位置
    int anchorLeft, anchorRight, anchorTop, anchorBottom;
    public AnimationDrawable roundAnimation;
    /**
     * Screen position of the anchor, filled by captureAnchorBounds. reset nulls it, which makes a
     * pending fly animation stop before it adds its round image.
     */
    int[] anchorLocation;
    int iconSizeRes;
    /**
     * True while the hand guide runs. The hand's frame callback keeps moving the hand while this
     * holds and removes the hand window once it is false.
     */
    public boolean guiding;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    GuideTarget target;
    ImageView handView;
    /**
     * How far the scroll view moved during startHandGuide's scroll. It is subtracted from the y of
     * both hand points because those were measured before scrolling.
     */
    int scrollOffset;
    TimedAnimationDrawable handAnimation;

    private IconGuideController() {

    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static IconGuideController getInstance() {
        if (instance == null) {
            synchronized (IconGuideController.class) {
                if (instance == null) {
                    instance = new IconGuideController();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before playFlyAnimation: it stores the views, creates the overlay if needed and
     * records the anchor's size and screen position. iconView must be an ImageView or the cast
     * throws.
     */
    public void startGuide(Context context, View anchorView, View iconView, View secondaryView) {
        this.anchorView = anchorView;
        this.iconView = (ImageView) iconView;
        this.secondaryView = secondaryView;
        captureAnchorBounds(context);
    }

    /**
     * Plays the fly-in effect at the anchor's app icon. It needs the overlay from startGuide and
     * an item_app_icon child inside anchorView. Without an anchor it returns after setting only
     * the edit flag.
     */
    public void playFlyAnimation(final Context context) {
        // The three overlay images share this fixed 41 dp size, whatever the real icon measures.
        iconPx = DimenUtil.dpToPx(context, 41.0f);
        EditState.editing = true;
        context.getPackageName();
        if (anchorView == null) {
            return;
        }
        ImageView viewIcon = (ImageView) anchorView.findViewById(R.id.item_app_icon);
        int[] location = new int[2];
        // Each overlay image is placed with the icon's screen coordinates as its left and top
        // margins.
        viewIcon.getLocationOnScreen(location);
        final ImageView imageView = new ImageView(context);
        Resources res = context.getResources();
        imageView.setImageDrawable(res.getDrawable(R.drawable.blank_icon));
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(iconPx, iconPx);
        fllp.leftMargin = location[0];
        fllp.topMargin = location[1];
        imageView.setLayoutParams(fllp);
        overlayLayout.addView(imageView);

        final ImageView bimageView = new ImageView(context);
        bimageView.setImageDrawable(res.getDrawable(R.drawable.blank_light_icon));
        FrameLayout.LayoutParams bfllp = new FrameLayout.LayoutParams(iconPx, iconPx);
        bfllp.leftMargin = location[0];
        bfllp.topMargin = location[1];
        bimageView.setLayoutParams(bfllp);
        // The light and front images start hidden; the first end callback makes them visible.
        bimageView.setVisibility(View.GONE);
        overlayLayout.addView(bimageView);

        final ImageView frontIcon = new ImageView(context);
        frontIcon.setImageDrawable(res.getDrawable(R.drawable.icon_front));
        FrameLayout.LayoutParams flfllp = new FrameLayout.LayoutParams(iconPx, iconPx);
        flfllp.leftMargin = location[0];
        flfllp.topMargin = location[1];
        frontIcon.setLayoutParams(flfllp);
        frontIcon.setVisibility(View.GONE);
        overlayLayout.addView(frontIcon);

        // Shrinks the stored icon view to nothing over 500 ms while the overlay images grow in its
        // place.
        ObjectAnimator anim = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.play(anim).with(anim1);
        animatorSet.start();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.0f, 1.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.0f, 1.1f);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f, 1.0f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f, 1.0f);

        ObjectAnimator bscaleX = ObjectAnimator.ofFloat(bimageView, "scaleX", 0.0f, 1.3f);
        ObjectAnimator bscaleY = ObjectAnimator.ofFloat(bimageView, "scaleY", 0.0f, 1.3f);

        // AnimatorSet applies its last setDuration value, 100 ms, to each child. The grow, the
        // settle back to 1.0 and the light image's grow therefore each last 100 ms. The settle
        // waits for the grow, and the light grow starts together with the grow.
        final AnimatorSet displaySetFront = new AnimatorSet();
        displaySetFront.play(scaleX).with(scaleY);
        displaySetFront.setDuration(300);
        displaySetFront.play(scaleX1).with(scaleY1).after(scaleX);
        displaySetFront.setDuration(100);
        displaySetFront.play(bscaleX).with(bscaleY);
        displaySetFront.setDuration(100);
        displaySetFront.start();
        // Adding the listener after start still catches the end, because the set finishes on a
        // later frame. The same listener object serves both phases.
        displaySetFront.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Phase one reveals the light and front images and fades the base and light images
                // out over 300 ms. Registering this listener on the fade set brings its end back
                // here with secondPhase now true. The front image is not faded and stays until the
                // overlay is cleared.
                if (!secondPhase) {
                    bimageView.setVisibility(View.VISIBLE);
                    bimageView.invalidate();

                    frontIcon.setVisibility(View.VISIBLE);
                    frontIcon.invalidate();

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(bimageView, "alpha", 1.0f, 0.0f);

                    AnimatorSet disSet = new AnimatorSet();
                    disSet.play(alpha).with(alpha2);
                    disSet.setDuration(300);
                    disSet.start();
                    disSet.removeAllListeners();
                    disSet.addListener(this);
                    secondPhase = true;
                } else {
                    ImageView roundImageView = new ImageView(context);
                    roundImageView.setImageResource(R.anim.round);
                    FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(anchorRight - anchorLeft,
                            anchorBottom - anchorTop);
                    // A reset between the phases nulls anchorLocation and overlayLayout, so these
                    // checks end the chain instead of adding views to a discarded overlay.
                    if (anchorLocation == null) {
                        return;
                    }
                    rllp.leftMargin = anchorLocation[0];
                    rllp.topMargin = anchorLocation[1];
                    roundImageView.setBackgroundColor(Color.TRANSPARENT);
                    roundImageView.setLayoutParams(rllp);
                    if (overlayLayout == null) {
                        return;
                    }
                    overlayLayout.addView(roundImageView);
                    // Kept in a field so that reset can stop the running frames.
                    roundAnimation = (AnimationDrawable) roundImageView.getDrawable();
                    if (roundAnimation == null) {
                        return;
                    }
                    roundAnimation.start();
                    // Finally the original icon is hidden and the secondary view shown, unless
                    // reset has already dropped them.
                    if (anchorView != null) {
                        if (iconView != null) {
                            iconView.setVisibility(View.GONE);
                        }
                        if (secondaryView != null) {
                            secondaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Lighter setup for playClickAnimation: it stores the anchor and ensures the overlay, but
     * captures no bounds and sets no icon or secondary view.
     */
    public void setupAnchor(Context context, View anchorView) {
        this.anchorView = anchorView;
        ensureOverlay(context);
    }

    /**
     * Same two-phase sequence as playFlyAnimation, but sized to the real icon's measured width and
     * height, with no front image and no shrinking of an icon view. The round animation covers the
     * icon rather than the whole anchor. It shows the secondary view at the end only if an earlier
     * startGuide set one.
     */
    public void playClickAnimation(final Context context) {
        EditState.editing = true;
        context.getPackageName();
        if (anchorView == null) {
            return;
        }
        ImageView viewIcon = (ImageView) anchorView.findViewById(R.id.item_app_icon);
        final int[] location = new int[2];
        viewIcon.getLocationOnScreen(location);
        // The width and height are final so the end listener can reuse them for the round image.
        final int width = viewIcon.getWidth();
        final int height = viewIcon.getHeight();
        final ImageView imageView = new ImageView(context);
        Resources res = context.getResources();
        imageView.setImageDrawable(res.getDrawable(R.drawable.blank_icon));
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(width, height);
        fllp.leftMargin = location[0];
        fllp.topMargin = location[1];
        imageView.setLayoutParams(fllp);
        overlayLayout.addView(imageView);

        final ImageView bimageView = new ImageView(context);
        bimageView.setImageDrawable(res.getDrawable(R.drawable.blank_light_icon));
        FrameLayout.LayoutParams bfllp = new FrameLayout.LayoutParams(width, height);
        bfllp.leftMargin = location[0];
        bfllp.topMargin = location[1];
        bimageView.setLayoutParams(bfllp);
        bimageView.setVisibility(View.GONE);
        overlayLayout.addView(bimageView);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.0f, 1.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.0f, 1.1f);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f, 1.0f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f, 1.0f);

        ObjectAnimator bscaleX = ObjectAnimator.ofFloat(bimageView, "scaleX", 0.0f, 1.3f);
        ObjectAnimator bscaleY = ObjectAnimator.ofFloat(bimageView, "scaleY", 0.0f, 1.3f);

        final AnimatorSet displaySetFront = new AnimatorSet();
        displaySetFront.play(scaleX).with(scaleY);
        displaySetFront.setDuration(300);
        displaySetFront.play(scaleX1).with(scaleY1).after(scaleX);
        displaySetFront.setDuration(100);
        displaySetFront.play(bscaleX).with(bscaleY);
        displaySetFront.setDuration(100);
        displaySetFront.start();
        displaySetFront.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!secondPhase) {
                    bimageView.setVisibility(View.VISIBLE);
                    bimageView.invalidate();

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(bimageView, "alpha", 1.0f, 0.0f);

                    AnimatorSet disSet = new AnimatorSet();
                    disSet.play(alpha).with(alpha2);
                    disSet.setDuration(300);
                    disSet.start();
                    disSet.removeAllListeners();
                    disSet.addListener(this);
                    secondPhase = true;
                } else {
                    ImageView roundImageView = new ImageView(context);
                    roundImageView.setImageResource(R.anim.round);
                    FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(width, height);
                    if (location == null) {
                        return;
                    }
                    rllp.leftMargin = location[0];
                    rllp.topMargin = location[1];
                    roundImageView.setBackgroundColor(Color.TRANSPARENT);
                    roundImageView.setLayoutParams(rllp);
                    if (overlayLayout == null) {
                        return;
                    }
                    overlayLayout.addView(roundImageView);
                    roundAnimation = (AnimationDrawable) roundImageView.getDrawable();
                    if (roundAnimation == null) {
                        return;
                    }
                    roundAnimation.start();
                    if (anchorView != null) {
                        if (secondaryView != null) {
                            secondaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the overlay once, as a full-size transparent FrameLayout added to the root of
     * anchorView, so anchorView must already be set. Later calls reuse it until reset detaches it.
     */
    private void ensureOverlay(Context context) {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            overlayLayout.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup rootView = (ViewGroup) anchorView.getRootView();
            rootView.addView(overlayLayout);
        }
    }

    /**
     * getLeft, getRight, getTop and getBottom are relative to the parent and serve only the
     * anchor's width and height. The position comes from getLocationOnScreen into a reused array.
     */
    private void captureAnchorBounds(Context context) {
        ensureOverlay(context);
        anchorLeft = anchorView.getLeft();
        anchorRight = anchorView.getRight();
        anchorTop = anchorView.getTop();
        anchorBottom = anchorView.getBottom();
        if (anchorLocation == null) {
            anchorLocation = new int[2];
        }
        anchorView.getLocationOnScreen(anchorLocation);
        // Stores the resource id itself, not a pixel size.
        iconSizeRes = com.nxkj.bb18.R.dimen.app_icon_new_size;
    }

    /**
     * Pixel size of the fly animation's images, set at the start of each playFlyAnimation call.
     */
    private int iconPx;

    /**
     * Clears the icon-guide state and the edit flag. The overlay's children are removed, the
     * overlay is detached from the root view and the reference is dropped, so ensureOverlay builds
     * a new overlay next time. An attached hand window is removed, and with handView nulled, a
     * pending hand callback returns without acting.
     */
    public void reset() {
        // guiding, handState and handAnimation are not touched here; stopHandGuide resets them.
        target = null;
        secondaryView = null;
        anchorLocation = null;
        // Clearing secondPhase lets the next fly or click animation begin with its first phase
        // again.
        secondPhase = false;
        iconView = null;
        if (handView != null && handView.getParent() != null) {
            windowManager.removeView(handView);
        }
        handView = null;
        scrollView = null;
        EditState.editing = false;
        if (anchorView != null) {
            anchorView.clearAnimation();
            anchorView = null;
        }
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (overlayLayout.getParent() != null) {
                ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
            }
            overlayLayout = null;
        }
        if (roundAnimation != null) {
            roundAnimation.stop();
            roundAnimation = null;
        }
    }

    /**
     * Which end the hand is at: 1 for the start point on the icon, 3 for the gear end.
     */
    int handState = 1;
    AnimatedScrollView scrollView;
    /**
     * Set when startHandGuide gets no icon view; the guide then shows nothing.
     */
    boolean noAnchor = false;

    /**
     * Shows a floating hand that taps alternately on iconView and gearView after the list scrolls.
     * With a null iconView it only sets noAnchor and handState 3, then returns. The scroll view's
     * finish listener adds the hand window and starts the frames. The frame callback then moves
     * the window between the two points while guiding stays true.
     */
    public void startHandGuide(final Context context, View iconView, View gearView, final AnimatedScrollView scrollView) {
        noAnchor = false;
        if (iconView == null) {
            noAnchor = true;
            // This handState survives until stopHandGuide. A following startHandGuide's first
            // callback therefore moves the hand to the start point it already shows.
            handState = 3;
            return;
        }
        context.getPackageName();
        guiding = true;
        this.scrollView = scrollView;
        windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();

        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        handView = new ImageView(context);
        int screenX = 0;
        int screenY = 0;
        int gearX;
        int gearY;
        int[] location = new int[2];
        if (!noAnchor) {
            iconView.getLocationOnScreen(location);
            // Each point is the view's screen position plus a quarter of its width and height. For
            // example, an 80 × 80 icon at (100, 400) gives (120, 420).
            screenX = location[0] + (iconView.getRight() - iconView.getLeft()) / 4;
            screenY = location[1] + (iconView.getBottom() - iconView.getTop()) / 4;
        }
        gearView.getLocationOnScreen(location);
        gearX = location[0] + (gearView.getRight() - gearView.getLeft()) / 4;
        gearY = location[1] + (gearView.getBottom() - gearView.getTop()) / 4;


        // The window is twice the gear dimension; the float is cast to int before doubling.
        windowParams.width = (int) context.getResources().getDimension(com.nxkj.bb18.R.dimen.open_app_gear_size)*2;
        windowParams.height = (int) context.getResources().getDimension(com.nxkj.bb18.R.dimen.open_app_gear_size)*2;

        // The hand neither takes focus nor receives touches, so input passes to the views below.
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        AnimationDrawable ad = (AnimationDrawable) context.getResources().getDrawable(R.drawable.hand_click);
        final int finalStartX = screenX;
        final int finalStartY = screenY;
        final int finalEndX = gearX;
        final int finalEndY = gearY;
        // onFinished is TimedAnimationDrawable's callback. A null handView means reset ran, so it
        // does nothing. While guiding, each call stops the frames, moves the window to the other
        // point and restarts them. Once guiding is false, it stops, restores scrollOffset and
        // handState and removes the window.
        handAnimation = new TimedAnimationDrawable(ad){
            @Override
            public void onFinished() {
                if(handView == null){
                    return;
                }
                if(guiding) {
                    // 手势在起点(1)与终点(3)之间往返
                    switch (handState){
                        case 1:
                            stop();
                            windowParams.x = finalEndX;
                            windowParams.y = finalEndY - scrollOffset;
                            windowManager.updateViewLayout(handView, windowParams);
                            handState = 3;
                            start();
                            break;
                        case 3:
                            stop();
                            windowParams.x = finalStartX;
                            windowParams.y = finalStartY - scrollOffset;
                            windowManager.updateViewLayout(handView, windowParams);
                            handState = 1;
                            start();
                            break;
                    }
                }else {
                    stop();
                    guiding = false;
                    scrollOffset = 0;
                    handState = 1;
                    windowManager.removeView(handView);
                }
            }
        };

        handView.setBackgroundDrawable(handAnimation);

        // Remembers the starting scroll position so the finish listener can measure how far the
        // list moved.
        final int sy = scrollView.getScrollY();
        // Scrolls toward y equal to twice the scroll view's bottom; the hand appears only after
        // this finishes.
        scrollView.animateScrollTo(0,scrollView.getBottom() * 2);
        scrollView.setAnimationFinish(new AnimatedScrollView.OnAnimationFinishListener() {
            @Override
            public void onFinish(boolean finish) {
                if (finish && guiding && handView != null) {
                    // Example: a scroll from 0 to 300 with a start point at y 900 places the
                    // window at y 600.
                    scrollOffset = scrollView.getScrollY() - sy;
                    windowParams.x = finalStartX;
                    windowParams.y = finalStartY - scrollOffset;
                    // The hand window is added only when the scroll reports it finished and the
                    // guide is still running. Otherwise nothing is shown.
                    windowManager.addView(handView, windowParams);

                    if(handAnimation != null){
                        handAnimation.start();
                    }

                }
            }
        });
    }

    /**
     * Ends the hand guide. With guiding false, a frame callback that still runs takes its removal
     * branch instead of moving the hand. The window itself is not removed here; reset removes it
     * if it is still attached.
     */
    public void stopHandGuide() {
        guiding = false;
        if(handAnimation != null){
            handAnimation.stop();
            handAnimation = null;
        }
        EditState.editing = false;
        EditState.pending = false;
        scrollOffset = 0;
        handState = 1;

    }
}
