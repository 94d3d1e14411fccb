/*
 * Scans one app cache folder under Android/data and reports its files as kind WS; neither the
 * Context nor type changes the folder it walks.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 微视的缓存目录，报告 WS(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class HaokanScanTask extends ScanCallbacks {

    public HaokanScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.WS);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.tencent.weishi/cache"};
    }
}
