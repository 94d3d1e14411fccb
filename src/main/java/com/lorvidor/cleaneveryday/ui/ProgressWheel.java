/*
 * Draws a circular progress ring with two centred texts. Each setter stores its value and calls
 * invalidate. onDraw recomputes all geometry from the current view size, so nothing is measured in
 * advance.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress in degrees (0 to 360), with a main text in its middle and a
 * smaller second text under it.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Sweep angle in degrees, drawn clockwise from the top; 360 closes the ring.
     */
    private float progress;
    private String text = "";
    private String text2 = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#FF9800"));
        textPaint.setColor(Color.parseColor("#222222"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText2(String text2) {
        this.text2 = text2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes scale with the shorter side, so the ring stays round in a non-square view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the thick line inside the view. For a view of 240 by
        // 200 pixels, size is 200 and the stroke about 16.7, so the oval spans about 28.3 to 211.7
        // across and 8.3 to 191.7 down.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90 degrees, the top, and is drawn over the full grey rim.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        textPaint.setTextSize(size / 5);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + size / 14, textPaint);
        textPaint.setTextSize(size / 10);
        canvas.drawText(text2, getWidth() / 2f, getHeight() / 2f + size / 4, textPaint);
    }
}
