/*
 * Draws three concentric circles: a thin translucent line, a thick opaque band just outside it,
 * and a second thin line at the band's outer edge.
 */
package com.talvatro.passpod.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {
    Paint paint = new Paint();
    Context context;

    public RingView(Context context, AttributeSet attrs){
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        this.context = context;
    }

    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 83 dp at density 1.5 gives 125
        // px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas){
        int width = getWidth();
        int x0 = width/2;
        // Both centre coordinates come from the width.
        int y0 = x0;
        int rOut = dpToPx(context,83);
        int rIn = dpToPx(context,5);

        paint.setARGB(155, 0xA7,0xBE,0xCE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(x0, y0, rOut, paint);

        paint.setARGB(0xFF,0xD4,0xE1,0xE9);
        paint.setStrokeWidth(rIn);
        // Strokes are centred on their radius, so at density 2 this 10 px band sits at radius 172
        // and covers 167 to 177.
        canvas.drawCircle(x0, y0, rOut+1+rIn/2, paint);

        paint.setARGB(155, 0xA7,0xBE,0xCE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(x0, y0, rOut + rIn, paint);
    }

}
