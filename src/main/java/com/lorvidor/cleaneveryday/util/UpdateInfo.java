/*
 * Plain holder with public fields and no checks, so each field keeps its default (null or 0) until
 * it is set.
 */
package com.lorvidor.cleaneveryday.util;

/** One answer of the update check: where the new APK is, what it brings, and whether it is forced. */
public class UpdateInfo {
    public String url;
    public String content;
    public int version;
    public String versionName;
    /** 1 when the update may not be declined. */
    public int force;
    /** The APK's size in bytes. */
    public long size;
}
