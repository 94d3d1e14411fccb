/*
 * Draws a filled sine wave that keeps moving: each onDraw shifts the phase and requests the next
 * frame.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving water wave filling the lower half of the view, behind the scan header texts.
 */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    // Wave height in thousandths of the view height (0..100)
    private int amplitudeRatio = 50;
    private float phase;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66FFFFFF);
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a height of 200 and a ratio of 50, the wave rises and falls 10 px around the middle.
        float amplitude = height * amplitudeRatio / 1000f;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // One full sine period across the width, sampled every 4 px; Math.max avoids dividing
            // by zero before layout.
            path.lineTo(x, height / 2f + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(width, 1) + phase));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
        phase += 0.1f;
        // Schedules the next frame, so the view redraws continuously while shown.
        postInvalidateOnAnimation();
    }
}
