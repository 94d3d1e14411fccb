/*
 * Rounded button for a single downloadable file that shows the file's state text and paints
 * download progress. Progress events compute a fill fraction and then relabel the button through
 * refreshState; clicks call the file's performAction. onDraw paints the same translucent pill
 * overlay as the app download button.
 */
package com.lorvidor.storelib.page.view;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import core.DownloadFile;
import core.DrawableLoader;

import com.liulishuo.okdownload.DownloadTask;
import com.lorvidor.storelib.R;
import com.lorvidor.storelib.widget.RoundButton;

import graphics.RoundDrawable;

@SuppressLint("DefaultLocale,DrawAllocation")
public class DownFileButton extends RoundButton implements View.OnClickListener, DownloadFile.Listener {

    int styleCache;
    RoundDrawable drawable;
    AttributeSet attrs;
    DownloadFile fileInfo;

    protected DownFileButton() {
        super(null, null);
    }

    @Override
    public DownloadFile getFileInfo() {
        return fileInfo;
    }

    @Override
    public boolean isEnabledState() {
        return false;
    }

    @Override
    public void onProgress(int type, DownloadFile info, DownloadTask task) {
        // The overlay is cleared when the size is unknown or the download is complete; otherwise
        // 300 of 1200 bytes gives a progress of 0.25.
        if (info.totalBytes <= 0)
            progress = -1;
        else if (info.currentBytes >= info.totalBytes)
            progress = -1;
        else
            progress = info.currentBytes * 1.0f / info.totalBytes;
        refreshState();
    }

    /**
     * The text always comes from the file itself; the state only picks the style. A null fileInfo
     * returns UNKNOWN with no change.
     */
    public DownloadFile.State refreshState() {
        if (fileInfo == null)
            return DownloadFile.State.UNKNOWN;
        String text = fileInfo.getStateText();
        switch (fileInfo.state) {
            case INSTALLED:
            case INSTALLING:
            case DOWNLOADBREAK:
            case DOWNLOADED:
                setText(text);
                setStyle(1);
                break;
            default:
                setStyle(0);
                setText(text);
        }
        return fileInfo.state;
    }

    @Override
    public void onClick(View v) {
        // Requires fileInfo to be set, since it is dereferenced without a check.
        fileInfo.performAction();
    }

    /**
     * Starts at 0, which onDraw treats as no overlay.
     */
    float progress;

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0) {
            super.onDraw(canvas);
            return;
        }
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
        super.onDraw(canvas);
    }

    /**
     * Both style values apply the same colours here; the argument matters only for the early
     * return when it equals styleCache.
     */
    void setStyle(int style) {
        if (styleCache == style)
            return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.C);
        int strockWidth = array.getDimensionPixelSize(R.styleable.F, DrawableLoader.getDimension(R.dimen.a));
        array.recycle();
        drawable.setFillColor(AppCompatResources.getColorStateList(getContext(), R.color.a));
        drawable.setStroke(strockWidth, AppCompatResources.getColorStateList(getContext(), R.color.b));
        setTextColor(DrawableLoader.getColor(R.color.c));
        setBackgroundDrawable(drawable);
    }
}
