/*
 * Reuses the base scanner for the Apk kind and replaces each found file's name with its app label
 * and version. Selection state is forwarded to ApkManagerActivity, which must be the host.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;

/**
 * 安装包清理: the installer packages on external storage, each named by its app and version.
 */
public class ApkManagerFragment extends BaseFileListFragment {
    /**
     * getInstance hands back this one instance, creating it on first use; newInstance always
     * replaces it.
     */
    private static ApkManagerFragment instance;

    public static ApkManagerFragment getInstance() {
        if (instance == null) {
            instance = new ApkManagerFragment();
        }
        return instance;
    }

    public static ApkManagerFragment newInstance() {
        instance = new ApkManagerFragment();
        return instance;
    }

    public ApkManagerFragment() {
        super("安装包清理", "没有任何安装包", FileCategory.AppKind.Apk);
    }

    /**
     * Names the package by the app inside it and its version (the label alone without one); an
     * unreadable one keeps its file name.
     */
    @Override
    protected FileInfo createInfo(Context context, FileInfo info) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkg = pm.getPackageArchiveInfo(info.path, 0);
        if (pkg != null && pkg.applicationInfo != null) {
            // loadLabel reads the label from the archive through these paths, so they must point
            // at the file before it is called.
            pkg.applicationInfo.sourceDir = info.path;
            pkg.applicationInfo.publicSourceDir = info.path;
            // For the label "Notes" and versionName "2.1", the row shows "Notes 2.1".
            info.name = pkg.applicationInfo.loadLabel(pm) + (pkg.versionName == null ? "" : " " + pkg.versionName);
        }
        return info;
    }

    @Override
    protected void showSelection(String title, boolean allSelected) {
        // The cast fails with a ClassCastException if any other activity hosts this fragment.
        ApkManagerActivity activity = (ApkManagerActivity) getActivity();
        activity.setCheckedState(allSelected);
        activity.updateCheckText();
        activity.setTitleText(title);
    }

    @Override
    protected void hideSelectAll() {
        ((ApkManagerActivity) getActivity()).setSelectAllVisibility(View.GONE);
    }
}
