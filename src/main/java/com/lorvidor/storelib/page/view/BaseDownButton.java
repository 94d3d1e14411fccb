/*
 * Rounded button base that binds to a page, listens for app download events, and paints download
 * progress. bind registers the button as an AppInfo listener and as its own click listener.
 * Subclasses fill in appInfo and the progress and state hooks, and they set progress, which onDraw
 * paints as a translucent fill under the label.
 */
package com.lorvidor.storelib.page.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import core.DrawableLoader;

import com.liulishuo.okdownload.DownloadTask;
import com.lorvidor.storelib.R;
import com.lorvidor.storelib.page.MainAppPage;
import com.lorvidor.storelib.widget.RoundButton;

import graphics.RoundDrawable;

import model.AppInfo;

public class BaseDownButton extends RoundButton implements View.OnClickListener, AppInfo.Listener {

    View parentPage;
    RoundDrawable drawable;
    AttributeSet attrs;
    boolean pressed = false;
    /**
     * Copied into AppInfo by subclasses on click, and it selects their colour scheme.
     */
    public boolean isDownloadTask;

    public BaseDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        drawable = RoundDrawable.create(context, attrs);
    }

    /**
     * Registers the button with AppInfo.addListener; the shown code never removes it.
     */
    public void bind(MainAppPage page, boolean download) {
        parentPage = page;
        isDownloadTask = download;
        AppInfo.addListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * True while pressed or before bind has supplied a page.
     */
    @Override
    public boolean isEnabledState() {
        if (pressed)
            return true;
        return parentPage == null;
    }

    @Override
    public AppInfo appInfo() {
        return null;
    }

    @Override
    public void onProgress(int id, DownloadTask task) {

    }

    @Override
    public void onStateChanged() {

    }

    /**
     * A value of zero or less means no overlay; otherwise it is the filled fraction of the width.
     */
    float progress = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The pill is two half circles of radius height/2 joined by a rectangle, clipped to the
        // progress width. With width 200, height 40 and progress 0.25, the clip spans x 1 to 50,
        // so only the left end is tinted, at alpha 100 of 255.
        Rect r = new Rect();
        getDrawingRect(r);
        Paint p = new Paint();
        p.setColor(DrawableLoader.getColor(R.color.b));
        p.setAlpha(100);
        float radius = r.height() / 2;
        canvas.save();
        canvas.clipRect(new Rect(1, 1, (int)(r.width() * progress), r.height() - 1));
        // 画左半圆
        canvas.drawArc(0, 0, r.height(), r.height(), 90, 180, false, p);
        // 画中间
        canvas.drawRect(radius, 0, r.width() - radius, radius * 2, p);
        // 画右半圆
        canvas.drawArc(r.width() - 2 * radius, 0, r.width(), r.height(), 270, 180, false, p);
        canvas.restore();
        // Drawn last, so the label sits on top of the overlay.
        super.onDraw(canvas);
    }
}
