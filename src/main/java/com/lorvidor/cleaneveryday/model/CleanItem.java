/*
 * Plain holder with public fields; which of packageName or path is set depends on the item's kind.
 */
package com.lorvidor.cleaneveryday.model;

import android.graphics.drawable.Drawable;

/**
 * 可清理的一项：一个后台进程(packageName)或一个缓存文件(path)。
 */
public class CleanItem {
    public String name;
    public String packageName;
    public String path;
    public long size;
    public Drawable icon;
}
