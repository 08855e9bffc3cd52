/*
 * Draws a growing or shrinking ripple: onDraw paints one filled circle at the current center and
 * radius, and a Handler on the thread that built the view changes the radius every 50 ms.
 * startRipple sets the center and expands until the radius reaches the screen diagonal. stopRipple
 * cancels expansion, moves the center to the screen middle and shrinks to zero. While a shrink
 * runs, the stopping flag blocks further expansion, and the listener hears onRippleStart early in
 * expansion and onRippleEnd when the shrink finishes.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mibelor.maid.ad.RippleListener;
import com.galtenor.kxqp.util.ResourceUtil2;

/**
 * 涟漪扩散/收缩的动画效果View
 */
public class WindowHelper extends View {
    private int centerX;//涟漪点击点的x坐标
    private int centerY;//涟漪点击点的y坐标
    private Paint paint;//绘制涟漪的画笔
    private Context context;
    private float radius = 0;//半径
    private int radiusStep = 50;//半径的变化step
    private int fadeStep = 100;//收缩时半径的变化step
    private int maxRadius;//涟漪的最大半径（屏幕对角线长度）
    private boolean stopping = false;//涟漪效果是否停止中,立即触发了绘制停止的时候为true，直到涟漪完全结束后为false
    private int defaultCenterX;//默认的涟漪圆心x坐标
    private int defaultCenterY;//默认的涟漪圆心y坐标

    private RippleListener listener;

    public WindowHelper(Context context) {
        this(context,null);
    }

    public WindowHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both steps become 45 dp in pixels, replacing the field defaults, so expansion and
        // shrinking move by the same amount per tick.
        radiusStep = com.mibelor.maid.download.DimenUtil.dip2px(context,45f);
        fadeStep = com.mibelor.maid.download.DimenUtil.dip2px(context,45f);
        initPaint();
    }

    private void initPaint() {
        radius = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        int rippleColor = ResourceUtil2.getColorByName(context,"ripple_launcher_color");
        paint.setColor(rippleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // getMax also fills defaultCenterX and defaultCenterY, so the shrink center is known
        // before any ripple starts.
        maxRadius = getMax();
    }

    public void setStartAnimationLister(RippleListener listener){
        this.listener = listener;
    }

    /**
     * 开始扩散
     * @param centerX
     * @param centerY
     */
    public void startRipple(int centerX, int centerY){
        this.centerX = centerX;
        this.centerY = centerY;
        // Expansion continues from whatever radius is current; a fresh view starts at 0.
        handler.sendEmptyMessageDelayed(MSG_RADIUS_EXPAND,0);
    }

    /**
     * 停止涟漪
     */
    public void stopRipple(){
        stopping = true;
        // Pending expansion ticks are dropped and one shrink step runs at once; MSG_RADIUS_SHRINK
        // drives the rest.
        handler.removeMessages(MSG_RADIUS_EXPAND);
        centerX = defaultCenterX;
        centerY = defaultCenterY;
        shrinkRadius();
        handler.sendEmptyMessageDelayed(MSG_RADIUS_SHRINK,0);
    }

    /**
     * 缩小半径
     */
    private void shrinkRadius(){
        radius -= fadeStep;
        if(radius < 0){
            radius = 0f;
        }
        invalidate();
    }

    /**
     * 扩大半径
     */
    private void expandRadius(){
        radius += radiusStep;
        if(radius > maxRadius){
            radius = maxRadius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX,centerY,radius,paint);
    }

    private static final int MSG_RADIUS_EXPAND = 0;//半径扩展直到满屏
    private static final int MSG_RADIUS_SHRINK = 1;//半径缩小直到为0，然后消失
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what){
                case MSG_RADIUS_EXPAND:
                    // The test runs before expanding, so from radius 0 the first tick grows it to
                    // radiusStep and the second tick fires onRippleStart.
                    if(radius == radiusStep){//开启出现效果
                        if(listener != null){
                            listener.onRippleStart();
                        }
                    }
                    expandRadius();
                    // Removing any pending tick before posting the next keeps this path from
                    // stacking extra ticks.
                    if(radius < maxRadius && !stopping){//没有满屏
                        handler.removeMessages(MSG_RADIUS_EXPAND);
                        handler.sendEmptyMessageDelayed(MSG_RADIUS_EXPAND,50);
                    }
                    break;
                case MSG_RADIUS_SHRINK:
                    shrinkRadius();
                    // Reaching 0 ends the ripple: the listener gets onRippleEnd and stopping is
                    // cleared, so a later expansion can run past its first tick.
                    if(radius > 0f){
                        handler.removeMessages(MSG_RADIUS_SHRINK);
                        handler.sendEmptyMessageDelayed(MSG_RADIUS_SHRINK,50);
                    }else{
                        if(listener != null){
                            listener.onRippleEnd();
                        }
                        stopping = false;
                    }
                    break;
            }
        }
    };


    private int getMax(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        defaultCenterX = width/2;
        defaultCenterY = height/2;
        // The radius limit is the screen diagonal: a 1080x1920 display gives sqrt(1166400 +
        // 3686400) ≈ 2202, enough for the circle to cover the screen from any point on it.
        return (int) Math.sqrt(Math.abs(Math.pow(height, 2) + Math.pow(width, 2)));
    }
}
