/*
 * Background loop for the horizontal view: about once a second it locks the surface, clears it to
 * transparent, asks the view to regenerate the code, posts the frame and sleeps, ending only when
 * that sleep is interrupted.
 */
package com.talvatro.passpod.psw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

final class HorizontalRefreshTask implements Runnable {

    private final SurfaceHolder holder;
    final OtpHView view;

    HorizontalRefreshTask(OtpHView view, SurfaceHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void run() {
        while (true) {
            Canvas c = null;
            try {
                c = this.holder.lockCanvas();

                synchronized (this.holder) {
                    if (c != null) {
                        // The view draws nothing itself: the cleared frame lets the digits beneath show.
                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                    // Runs even when lockCanvas returned null, so the code keeps refreshing while
                    // the surface has no canvas to give.
                    view.drawOtp();// 调用真正的绘制类
                }
            }
            finally {
                if ((c != null)) {
                    this.holder.unlockCanvasAndPost(c);
                }
            }
            // An interrupt that lands while drawing leaves the thread's flag set, so this sleep
            // throws at once and the loop still ends.
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }
}
