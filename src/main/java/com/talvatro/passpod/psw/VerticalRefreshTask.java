/*
 * Refresh loop for the vertical view: about once a second it locks the surface canvas, lets the
 * view draw the code into it and posts it, stopping when its sleep is interrupted.
 */
package com.talvatro.passpod.psw;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class VerticalRefreshTask implements Runnable {

    private final SurfaceHolder holder;
    final OtpVView view;

    VerticalRefreshTask(OtpVView view, SurfaceHolder holder) {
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
                    // Unlike the horizontal loop, the code is fetched only when a canvas is
                    // available.
                    if (c != null) {
                        view.drawOtp(c);// 调用真正的绘制类
                    }
                }
            }
            finally {
                if ((c != null)) {
                    this.holder.unlockCanvasAndPost(c);
                }
            }
            // An interrupt during drawing keeps the flag set, so this sleep throws and the loop
            // returns.
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }
}
