/*
 * Lists received chat files as kind All: type 1 walks the QQ folder, and any other value the
 * WECHAT folder; neither has a *, so expand returns each entry unchanged.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 聊天中接收的文件，分类 All。type 0 微信，1 QQ。
 */
public class VideoFileTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/Download"};
    private static final String[] QQ = {"Tencent/QQfile_recv"};

    public VideoFileTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.All);
    }

    @Override
    protected String[] getFolders() {
        return ScanTask.expand(type == 1 ? QQ : WECHAT);
    }
}
