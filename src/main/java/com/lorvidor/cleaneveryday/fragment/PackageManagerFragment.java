/*
 * Archive-file page. BaseFileListFragment does the listing for the Zip category, and this subclass
 * only forwards selection state to the hosting PackageManagerActivity.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 压缩包清理: the archives on external storage (.zip, .rar, .7z, .tar, .gz).
 */
public class PackageManagerFragment extends BaseFileListFragment {
    /**
     * Shared by getInstance; newInstance overwrites it, so getInstance then returns the newest
     * fragment.
     */
    private static PackageManagerFragment instance;

    public static PackageManagerFragment getInstance() {
        if (instance == null) {
            instance = new PackageManagerFragment();
        }
        return instance;
    }

    public static PackageManagerFragment newInstance() {
        instance = new PackageManagerFragment();
        return instance;
    }

    public PackageManagerFragment() {
        // Passes the page title, the message for an empty list and the category to list.
        super("压缩包清理", "没有任何压缩包", FileCategory.AppKind.Zip);
    }

    @Override
    protected void showSelection(String title, boolean allSelected) {
        // The host must be a PackageManagerActivity, or this cast throws ClassCastException.
        PackageManagerActivity activity = (PackageManagerActivity) getActivity();
        activity.setSelectAllChecked(allSelected);
        activity.updateSelectAllText();
        activity.setTitleText(title);
    }

    @Override
    protected void hideSelectAll() {
        ((PackageManagerActivity) getActivity()).setSelectionBarVisibility(View.GONE);
    }
}
