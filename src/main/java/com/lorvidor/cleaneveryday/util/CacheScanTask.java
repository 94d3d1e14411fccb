/*
 * Declares the two cache folders to scan and fixes the reported category to DY; the type and
 * listener pass through to ScanCallbacks unchanged.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 抖音的缓存目录，报告 DY(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class CacheScanTask extends ScanCallbacks {

    public CacheScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.DY);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.ss.android.ugc.aweme/cache", "Android/data/com.ss.android.ugc.aweme.lite/cache"};
    }
}
