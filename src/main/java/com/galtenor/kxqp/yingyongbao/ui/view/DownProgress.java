package com.galtenor.kxqp.yingyongbao.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal download progress bar: a rounded track with the done part drawn over it, either
 * in a plain colour or with a given drawable.
 */
public class DownProgress extends View {
    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int BLUE = 0xFF2D8CF0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Drawable progressDrawable;
    private int progressColor = Color.GRAY;
    private int max = 100;
    private int progress;

    public DownProgress(Context context) {
        this(context, null);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the scale and the done part, e.g. (100, 30) fills 30 %. */
    public void setProgress(int max, int progress) {
        this.max = max <= 0 ? 100 : max;
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public void reset() {
        setProgress(100, 0);
    }

    /** Draws the done part with this drawable. */
    public void setProgressBaeDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    /** Draws the done part in the app's blue. */
    public void setBgBlueDrawable(Context context) {
        progressDrawable = null;
        progressColor = BLUE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float r = h / 2f;
        paint.setColor(TRACK_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        int done = (int) ((long) w * progress / max);
        if (done <= 0) {
            return;
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, done, h);
            progressDrawable.draw(canvas);
        } else {
            paint.setColor(progressColor);
            rect.set(0, 0, done, h);
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
