/*
 * Transparent surface kept above the window that draws nothing of its own: once its surface
 * exists, a HorizontalRefreshTask thread calls drawOtp about every second. drawOtp gets the code
 * from the shared OtpGenerator, stores it in AppConstants.cachedOtp and sends message 1 to
 * PasspodActivity.uiHandler, which takes care of showing it. The surface callbacks start the
 * thread on creation and interrupt it on destruction.
 */
package com.talvatro.passpod.psw;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.passpod.PasspodActivity;
import com.talvatro.passpod.core.ScreenMetrics;

public class OtpHView extends SurfaceView implements SurfaceHolder.Callback {

    private Activity activity;
    private OtpGenerator otpGenerator = OtpGenerator.getInstance();

    Thread drawThread; // 声明一个线程

    /**
     * 两个参数的构造器，系统调用
     */
    public OtpHView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);
        setZOrderOnTop(true);// 将Surface置于窗口最上层
        getHolder().setFormat(PixelFormat.TRANSPARENT);// 设置为透明背景
        // The context must be an Activity; any other context throws ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * 生成Otp并通知界面刷新
     */
    protected final void drawOtp() {
        // Called on the refresh thread, not the UI thread; the code reaches the UI through
        // AppConstants and the handler message.
        if (activity != null) {
            String cachedOtp = otpGenerator.generateOtp(activity);
            if (cachedOtp != null) {
                // Its result is discarded; the call only updates the generator's stored second.
                otpGenerator.currentSecond();
                AppConstants.cachedOtp = cachedOtp;
                PasspodActivity.uiHandler.sendEmptyMessage(1);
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
            // Without an exact width, falls back to the screen width, capped by the parent's size
            // under AT_MOST.
            width = ScreenMetrics.getScreenWidth(activity);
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
            // Height falls back to ScreenMetrics.getItemWidth, capped the same way.
            height = ScreenMetrics.getItemWidth(activity);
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
        this.drawThread = new Thread(new HorizontalRefreshTask(this, holder));
        // A new thread is started on each surface creation; the earlier one is stopped only
        // through surfaceDestroyed.
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (drawThread != null) {
            // Does not wait for the thread; it returns at its next sleep.
            drawThread.interrupt();
            drawThread = null; // help gc
        }
    }
}
