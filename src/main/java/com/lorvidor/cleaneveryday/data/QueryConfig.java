/*
 * Holds the projection and the sort text used when querying the media store.
 */
package com.lorvidor.cleaneveryday.data;

import android.provider.MediaStore;

/**
 * 媒体库查询的列与排序。
 */
public class QueryConfig {

    public enum SortOrder {
        size
    }

    /** 第 1 列总是文件路径 */
    public String[] projection;

    /**
     * projection stays null until prepare runs; the column order is fixed, so readers can fetch
     * values by index.
     */
    public void prepare() {
        projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION};
    }

    /** size, the only order asked for, lists the largest first. */
    public static String orderBy(SortOrder sort) {
        return MediaStore.MediaColumns.SIZE + " desc";
    }
}
