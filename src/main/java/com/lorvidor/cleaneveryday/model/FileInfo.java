/*
 * Plain file record; category stays Other unless a creator sets it, as CleanUtil.getFileInfo does.
 */
package com.lorvidor.cleaneveryday.model;

/**
 * 扫描、列表中的一个文件。
 */
public class FileInfo {
    public String path;
    public String name;
    /** 字节数 */
    public long size;
    /** 最后修改时间(毫秒) */
    public long date;
    /** 音视频时长(毫秒) */
    public int duration;
    public FileCategory.AppKind category = FileCategory.AppKind.Other;
}
