package com.lorvidor.cleaneveryday.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
     * 查询某一类文件，第 1 列是路径；音乐和视频另有 duration 列。查不到时给出空的游标。
     */
    public Cursor query(AppKind kind, QueryConfig.SortOrder sort) {
        Uri uri;
        String[] projection = config.projection;
        switch (kind) {
            case Music:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = withDuration(projection);
                break;
            case Video:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = withDuration(projection);
                break;
            case Picture:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = MediaStore.Files.getContentUri("external");
                break;
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                QueryConfig.orderBy(sort));
        return cursor != null ? cursor : new MatrixCursor(projection);
    }

    private static String[] withDuration(String[] projection) {
        String[] ret = new String[projection.length + 1];
        System.arraycopy(projection, 0, ret, 0, projection.length);
        ret[projection.length] = MediaStore.Audio.Media.DURATION;
        return ret;
    }
}
