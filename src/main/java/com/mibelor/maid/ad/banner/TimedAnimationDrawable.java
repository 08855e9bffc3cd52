/*
 * Copies the frames and durations of an existing AnimationDrawable into a one-shot animation. Each
 * start schedules the subclass's onFinished to run after 5/3 of the total frame time.
 */
package com.mibelor.maid.ad.banner;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class TimedAnimationDrawable extends AnimationDrawable{
    Handler handler;

    public TimedAnimationDrawable(AnimationDrawable clipAnim){
        //每次设置动画不反复播放
        setOneShot(true);

        // 复制传入动画的每一帧及其时长
        for (int i=0;i<clipAnim.getNumberOfFrames();i++){
            addFrame(clipAnim.getFrame(i),clipAnim.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();

        // A new Handler is created on each start, bound to the calling thread's Looper. Nothing
        // cancels an earlier pending callback, so each start leads to its own onFinished call.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFinished();
            }
        },(int) getTotalDuration() * 5 / 3);
    }

    @Override
    public void stop() {
        super.stop();
    }

    public long getTotalDuration(){
        int ret = 0;
        for (int i=0;i<getNumberOfFrames();i++) {
            ret += getDuration(i);
        }
        return  ret;
    }

    public abstract void onFinished();
}
