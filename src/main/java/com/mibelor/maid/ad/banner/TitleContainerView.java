/*
 * Inflates a shared title layout into itself in every constructor and lets one listener see each
 * touch event that reaches the container before normal dispatch.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtenor.kxqp.util.ViewUtil;

public class TitleContainerView extends BaseTitleContainer{

    private TouchMoveListener touchMoveListener;


    public TitleContainerView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        addTitleView();
    }

    public TitleContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitleView();
    }

    public TitleContainerView(Context context) {
        super(context);
        addTitleView();
    }

    private void addTitleView(){

        //添加公共的标题布局
        View view = ViewUtil.getView(getContext(),"jrtt_stream_title");
        // Added during construction, so when the view is inflated from XML it comes before any
        // children declared there.
        addView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The listener sees every event type, not only moves, and cannot consume any of them;
        // dispatch always continues.
        if (touchMoveListener!=null){
            touchMoveListener.onTouchMove(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchMoveListener(TouchMoveListener touchMoveListener) {
        this.touchMoveListener = touchMoveListener;
    }

    public interface TouchMoveListener{
        void onTouchMove(MotionEvent ev);
    }
}
