/*
 * Scans two app cache folders under Android/data and reports their files together as kind HS; the
 * Context and type play no part in which folders are walked.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 火山的缓存目录，报告 HS(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class KuaishouScanTask extends ScanCallbacks {

    public KuaishouScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.HS);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.ss.android.ugc.live/cache", "Android/data/com.ss.android.ugc.livelite/cache"};
    }
}
