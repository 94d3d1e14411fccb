package com.lorvidor.cleaneveryday.data;

import android.provider.MediaStore;

/**
 * 媒体库查询的列与排序。
 */
public class QueryConfig {

    public enum SortOrder {
        name, size, date, type
    }

    /** 第 1 列总是文件路径 */
    public String[] projection;

    public void prepare() {
        projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
    }

    public static String orderBy(SortOrder sort) {
        switch (sort) {
            case name:
                return MediaStore.MediaColumns.TITLE + " asc";
            case size:
                return MediaStore.MediaColumns.SIZE + " desc";
            case date:
                return MediaStore.MediaColumns.DATE_MODIFIED + " desc";
            default:
                return MediaStore.MediaColumns.MIME_TYPE + " asc, " + MediaStore.MediaColumns.TITLE + " asc";
        }
    }
}
