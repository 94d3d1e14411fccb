/*
 * Picture page. BaseFileListFragment does the listing for the Picture category, and this subclass
 * only forwards selection state to the hosting PicManagerActivity.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 图片清理: the pictures on external storage.
 */
public class PicManagerFragment extends BaseFileListFragment {
    /**
     * Shared by getInstance; newInstance overwrites it, so getInstance then returns the newest
     * fragment.
     */
    private static PicManagerFragment instance;

    public static PicManagerFragment getInstance() {
        if (instance == null) {
            instance = new PicManagerFragment();
        }
        return instance;
    }

    public static PicManagerFragment newInstance() {
        instance = new PicManagerFragment();
        return instance;
    }

    public PicManagerFragment() {
        // Passes the page title, the message for an empty list and the category to list.
        super("图片清理", "没有任何图片", FileCategory.AppKind.Picture);
    }

    @Override
    protected void showSelection(String title, boolean allSelected) {
        // The host must be a PicManagerActivity, or this cast throws ClassCastException.
        PicManagerActivity activity = (PicManagerActivity) getActivity();
        activity.setSelectAllChecked(allSelected);
        activity.updateSelectAllText();
        activity.setTitleText(title);
    }

    @Override
    protected void hideSelectAll() {
        ((PicManagerActivity) getActivity()).setSelectionBarVisibility(View.GONE);
    }
}
