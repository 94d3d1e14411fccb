/*
 * Download button for an app that maps the app's state to a label and a colour style and turns
 * clicks into actions. The app comes from AppRegistry when appId is set, and from appInfoCache
 * otherwise. Download progress events update the percentage text and the progress overlay
 * inherited from BaseDownButton. State-change events and clicks go through update, which re-reads
 * the state before onClick chooses install, pause, download or launch.
 */
package com.lorvidor.storelib.page.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import core.DrawableLoader;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.lorvidor.storelib.R;

import util.AppLauncher;

import loader.ResourceDownloader;

import model.AppRegistry;
import model.AppInfo;

@SuppressLint("DefaultLocale,DrawAllocation")
public class DownButton extends BaseDownButton {

    int styleCache = -1;
    /**
     * Stays -1 until setAppId receives a non-negative id.
     */
    int appId = -1;
    AppInfo appInfoCache = null;

    public DownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AppInfo appInfo() {
        if (appId >= 0)
            return AppRegistry.find(appId);
        return appInfoCache;
    }

    @Override
    public void onProgress(int type, DownloadTask task) {
        if (type == 0) {
            setStyle(0);
            setText("下载");
            return;
        }
        setStyle(0);
        Object total = task.getTag(100), current = task.getTag(101);
        if (total == null)
            return;
        long downTotal = (long)total;
        long downCurrent = (long)current;
        if (downTotal <= 0) {
            progress = -1;
            return;
        }
        setText(String.format("%d%%", (100 * downCurrent) / downTotal));
        progress = downCurrent * 1.0f / downTotal;
        StatusUtil.getStatus(task);
        if ((StatusUtil.isCompleted(task))) {
            Log.e("status", "Completed!!!!!!");
        }
        if (type == 9) {
            progress = -1;
            update();
        }
    }

    @Override
    public void onStateChanged() {
        update();
    }

    /**
     * A negative id keeps the current one, so update, which passes -1, only re-reads the state.
     */
    public AppInfo.State setAppId(int appId) {
        if (appId >= 0)
            this.appId = appId;
        return refreshState();
    }

    /**
     * Returns UNKNOWN with no UI change when no app is found. DOWNLOADING changes only the style
     * and leaves the percentage text set by onProgress.
     */
    public AppInfo.State refreshState() {
        AppInfo app = appInfo();
        if (app == null)
            return AppInfo.State.UNKNOWN;
        AppInfo.State state = app.getState();
        switch (state) {
            case DOWNLOADED:
                setText("安装");
                setStyle(1);
                break;
            case INSTALLING:
                setText("正在安装");
                setStyle(1);
                break;
            case INSTALLED:
                setText("打开");
                setStyle(1);
                break;
            case DOWNLOADING:
                setStyle(0);
                break;
            case DOWNLOADBREAK:
                setText("继续");
                setStyle(1);
                break;
            case UPGRADE:
                setText("更新");
                setStyle(0);
                break;
            default:
                setText("下载");
                setStyle(0);
                break;
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        if (!ResourceDownloader.getInstance().canDownload(v.getContext()))
            return;
        AppInfo info = appInfo();
        if (info == null)
            return;
        info.downloadTask = isDownloadTask;
        AppInfo.State state = update();
        switch (state) {
            case DOWNLOADED:
                info.install();
                break;
            case DOWNLOADING:
                info.pause();
                break;
            case DOWNLOADBREAK:
            case UPGRADE:
            case UNINSTALLED:
                info.download(true);
                break;
            case INSTALLED:
                AppLauncher.startActivity(info.packageName);
                break;
            case UNKNOWN:
            case INSTALLING:
                // 什么都不用做
                break;
        }
    }

    /**
     * The stroke width comes from the styled attribute, with a dimension resource as the default.
     * Style 0 on a button that is not a download task gets one set of colours; style 1, and every
     * style on a download-task button, gets the other.
     */
    void setStyle(int style) {
        if (styleCache == style)
            return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.C);
        int strockWidth = array.getDimensionPixelSize(R.styleable.F, DrawableLoader.getDimension(R.dimen.a));
        array.recycle();
        if (style == 0 && !isDownloadTask) {
            drawable.setFillColor(AppCompatResources.getColorStateList(getContext(), R.color.a));
            drawable.setStroke(strockWidth, AppCompatResources.getColorStateList(getContext(), R.color.b));
            setTextColor(DrawableLoader.getColor(R.color.c));
        } else {
            drawable.setFillColor(AppCompatResources.getColorStateList(getContext(), R.color.d));
            drawable.setStroke(strockWidth, AppCompatResources.getColorStateList(getContext(), R.color.e));
            setTextColor(DrawableLoader.getColor(R.color.f));
        }
        setBackgroundDrawable(drawable);
    }

    public AppInfo.State update() {
        return setAppId(-1);
    }
}
