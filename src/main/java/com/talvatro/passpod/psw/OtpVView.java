/*
 * Opaque surface that renders the current code as block digits: once its surface exists, a
 * VerticalRefreshTask thread locks the canvas about every second and calls drawOtp with it.
 * drawOtp clears to black, fetches the code from the shared OtpGenerator, whose per-minute cache
 * returns the same string between ticks, and hands it to DigitRenderer, which sizes the glyphs
 * from this surface's height. Unlike the horizontal view, it passes the code to no other
 * component.
 */
package com.talvatro.passpod.psw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvatro.passpod.core.ScreenMetrics;

public class OtpVView extends SurfaceView implements SurfaceHolder.Callback {

    private Activity activity;

    private OtpGenerator otpGenerator = OtpGenerator.getInstance();


    Thread drawThread; // 声明一个线程

    // 两个参数的构造器，系统调用
    public OtpVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 注册SurfaceHolder回调
        getHolder().addCallback(this);
        // The context must be an Activity or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }

    /**
     * 绘制Otp
     *
     * @param canvas 画布
     */
    protected final void drawOtp(Canvas canvas) {
        // A fresh default Paint each frame, so its style is fill and DigitRenderer's paths come
        // out solid; the green set below is set again inside drawDigits.
        Paint paint = new Paint();

        canvas.drawColor(Color.BLACK); // 用黑色来清屏
        paint.setColor(Color.GREEN);

        // When there is no activity or the generator returns null, only the black frame is posted.
        if (activity != null) {
            String cachedOtp = otpGenerator.generateOtp(activity);
            if (cachedOtp != null) {
                DigitRenderer.drawDigits(canvas, paint, cachedOtp);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        }
        else {
            // The axes are crossed: without an exact size, width falls back to the digit column width
            // and height to the content height, each capped under AT_MOST.
            width = ScreenMetrics.getDigitColumnWidth(activity);
            if (widthMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                width = Math.min(width, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        }
        else {
            height = ScreenMetrics.getContentHeight(activity);
            if (heightMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                height = Math.min(height, heightSize);
            }
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // 由于需要动画即需要刷新就要把线程启动
        this.drawThread = new Thread(new VerticalRefreshTask(this, holder));
        // The thread is tied to this surface's holder and ends when surfaceDestroyed interrupts
        // it.
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (drawThread != null) {
            // Returns without joining; the thread stops once its sleep is interrupted.
            drawThread.interrupt();
            drawThread = null; // help gc
        }
    }
}
