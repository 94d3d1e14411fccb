/*
 * Each page builds its own WebView in onCreateView and loads the URL formed from the category's
 * first entry. The WebView is freed again when the view goes away.
 */
package com.lorvidor.cleaneveryday.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One headlines page: a WebView with the news page of one CategoryList entry (index 0 is its key).
 */
public class CategoryFragment extends Fragment {
    private static final String NEWS_URL = "http://static.updates.example/static/news/";

    private WebView webView;

    /** Kept in the arguments, so that a fragment restored after a recreate has it too. */
    public void setCategory(List<String> category) {
        Bundle args = new Bundle();
        // putStringArrayList takes an ArrayList, so the given list is copied into one.
        args.putStringArrayList("category", new ArrayList<>(category));
        setArguments(args);
    }

    private String getUrl() {
        // Needs setCategory to have run first; for the key "tech" this gives NEWS_URL followed by
        // "tech.html".
        return NEWS_URL + getArguments().getStringArrayList("category").get(0) + ".html";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // Links open in this page, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }

    /**
     * Loads the category's page again, e.g. once the network is back.
     */
    public void reload() {
        // Null after onDestroyView until the next onCreateView, and a reload in that gap is simply
        // skipped.
        if (webView != null) {
            webView.loadUrl(getUrl());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy releases the WebView's resources; the field is cleared so that reload no longer
        // touches it.
        webView.destroy();
        webView = null;
    }
}
