/*
 * Video page. BaseFileListFragment does the listing for the Video category, and this subclass only
 * forwards selection state to the hosting VideoManagerActivity.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 视频清理: the videos on external storage.
 */
public class VideoManagerFragment extends BaseFileListFragment {
    /**
     * Shared by getInstance; newInstance overwrites it, so getInstance then returns the newest
     * fragment.
     */
    private static VideoManagerFragment instance;

    public static VideoManagerFragment getInstance() {
        if (instance == null) {
            instance = new VideoManagerFragment();
        }
        return instance;
    }

    public static VideoManagerFragment newInstance() {
        instance = new VideoManagerFragment();
        return instance;
    }

    public VideoManagerFragment() {
        // Passes the page title, the message for an empty list and the category to list.
        super("视频清理", "没有任何视频", FileCategory.AppKind.Video);
    }

    @Override
    protected void showSelection(String title, boolean allSelected) {
        // The host must be a VideoManagerActivity, or this cast throws ClassCastException.
        VideoManagerActivity activity = (VideoManagerActivity) getActivity();
        activity.setSelectAllChecked(allSelected);
        activity.updateSelectAllText();
        activity.setTitleText(title);
    }

    @Override
    protected void hideSelectAll() {
        ((VideoManagerActivity) getActivity()).setSelectAllVisibility(View.GONE);
    }
}
