/*
 * Fills a triangle inside the drawable's bounds in the given color. The apex points up for
 * Gravity.TOP and down for Gravity.BOTTOM. The path is rebuilt from getBounds() on every draw, so
 * the shape follows bounds changes. Any other gravity leaves the path empty, so only the logging
 * runs.
 */
package com.mibelor.maid.ad.banner;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {
    private Path trianglePath;
    private Paint fillPaint;
    private final PaintFlagsDrawFilter drawFilter;
    private Rect bounds;
    private final int gravity;
    public TriangleDrawable(int color, int gravity){

        fillPaint= new Paint();
        fillPaint.setAntiAlias(true);//抗锯齿
        //设置paint的颜色
        fillPaint.setColor (color);
        //设置抗锯齿标志
        fillPaint.setFlags (Paint.ANTI_ALIAS_FLAG);

        // Set on the canvas in draw. It clears no flags and adds anti-aliasing and bitmap
        // filtering for everything drawn on that canvas from then on.
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

        this.gravity = gravity;
    }
    @Override
    public void draw(Canvas canvas) {
        //抗锯齿
        canvas.setDrawFilter(drawFilter);
        //首先取得Drawable的bound，之后Path的画线都是依据这个bound来画的。
        bounds=this.getBounds();
        trianglePath= new Path();

        if(bounds==null){
            Log.v("TriangleDrawable","rectf==null");
        }else{


            if (gravity == Gravity.TOP){
                // The apex sits at the top center and the base runs along the bottom. For example,
                // bounds (0,0,20,10) give the points (10,0), (0,10) and (20,10).
                trianglePath.moveTo((bounds.left + bounds.right) / 2, bounds.top);
                trianglePath.lineTo(bounds.left,bounds.bottom);
                trianglePath.lineTo(bounds.right,bounds.bottom);

            }else if (gravity == Gravity.BOTTOM){
                // Mirror of the TOP case: the apex sits at the bottom center and the base runs
                // along the top edge.
                trianglePath.moveTo((bounds.left + bounds.right) / 2, bounds.bottom);
                trianglePath.lineTo(bounds.left,bounds.top);
                trianglePath.lineTo(bounds.right,bounds.top);
            }
            canvas.drawPath(trianglePath,fillPaint);
            // Logs the color and bounds at verbose level on every draw.
            Log.v("TriangleDrawable","color:"+fillPaint.getColor());
            Log.v("TriangleDrawable","left:"+bounds.left+" right:"+bounds.right+"  bottom:"+bounds.bottom);

        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }
}
