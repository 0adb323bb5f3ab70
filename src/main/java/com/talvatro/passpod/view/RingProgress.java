/*
 * Shows an image inside a frame and spins it endlessly about its centre. Construction inflates the
 * ring_progress layout and keeps its iv_progress image, and startRotation then turns that image
 * starting from an angle taken from the progress value.
 */
package com.talvatro.passpod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvatro.esafetoken.R;

public class RingProgress extends FrameLayout {

    private ImageView progressImage;

    public RingProgress(Context context) {
        super(context);
        initView();
    }

    public RingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, since startRotation needs progressImage to be set.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.ring_progress, null);
        progressImage = (ImageView) view.findViewById(R.id.iv_progress);
        addView(view);
    }


    public final void startRotation(int progress) {
        // Stops any running rotation so the new one begins at the angle for the new progress.
        progressImage.clearAnimation();
        // Each progress step is 6 degrees, so 60 steps make a full circle; progress 15 starts at
        // 90 degrees and turns to 450.
        RotateAnimation rotation = new RotateAnimation(6 * progress, 6 * progress + 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(60000); // One full turn per minute, starting at 6 degrees per progress step
        rotation.setRepeatCount(Animation.INFINITE); // Keep repeating the animation indefinitely
        progressImage.startAnimation(rotation);
    }

}
