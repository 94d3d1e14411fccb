/*
 * Queries the media store for files. init must run before query, since it creates the QueryConfig
 * whose projection query uses.
 */
package com.lorvidor.cleaneveryday.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.lorvidor.cleaneveryday.data.QueryConfig;

/**
 * 文件分类，并按分类查询媒体库。
 */
public class FileCategory {

    /**
     * 文件分类；DY 以下是短视频应用的缓存，OtherPic 是朋友圈缓存，All 是 QQ 接收的文件。
     */
    public enum AppKind {
        All, Music, Video, Picture, Apk, Zip, Other, OtherPic, DY, KS, HS, HK, WS, XG
    }

    private Context context;
    private QueryConfig config;

    public FileCategory(Context context) {
        this.context = context;
    }

    public void init() {
        config = new QueryConfig();
        config.prepare();
    }

    /**
     * 查询某一类文件(只有音乐清理查询，即 Music)，第 1 列是路径，另有 duration 列。查不到时给出空的游标。
     */
    public Cursor query(AppKind kind, QueryConfig.SortOrder sort) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                config.projection, null, null, QueryConfig.orderBy(sort));
        // A null result from the resolver becomes an empty cursor with the same columns, so
        // callers never get null.
        return cursor != null ? cursor : new MatrixCursor(config.projection);
    }
}
