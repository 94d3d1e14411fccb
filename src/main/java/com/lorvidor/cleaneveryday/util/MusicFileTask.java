/*
 * Lists chat video files as kind Video: type 1 walks the QQ folder, and any other value walks the
 * WECHAT pattern, whose * ScanTask.expand turns into one folder per existing subfolder.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 聊天视频，分类 Video。type 0 微信，1 QQ。
 */
public class MusicFileTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/*/video"};
    private static final String[] QQ = {"tencent/MobileQQ/shortvideo"};

    public MusicFileTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.Video);
    }

    @Override
    protected String[] getFolders() {
        return ScanTask.expand(type == 1 ? QQ : WECHAT);
    }
}
