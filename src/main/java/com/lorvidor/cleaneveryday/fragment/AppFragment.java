/*
 * The list view and CleanItemAdapter share the apps list. LoadTask reads the packages off the main
 * thread and then refills that list in place on the main thread.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.CleanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件管理的列表：已安装的用户应用(名称、图标、安装包大小)，卸载交给系统的卸载界面。
 * 每次回到本页重新读取，卸载掉的应用随之消失。
 */
public class AppFragment extends Fragment {

    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned.
     */
    private final List<CleanItem> apps = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new CleanItemAdapter(apps, true);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application context keeps the task from holding on to the activity while it runs.
        new LoadTask(getActivity().getApplicationContext()).execute();
    }

    class LoadTask extends AsyncTask<Void, Void, List<CleanItem>> {
        private final Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<CleanItem> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            List<CleanItem> result = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                // Skips system apps and this app itself, leaving the user-installed apps other
                // than this one.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) {
                    continue;
                }
                CleanItem app = new CleanItem();
                app.packageName = info.packageName;
                app.name = pm.getApplicationLabel(info).toString();
                app.icon = pm.getApplicationIcon(info);
                // Only the base package file at sourceDir is measured, not the app's data or
                // cache.
                app.size = new File(info.sourceDir).length();
                result.add(app);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<CleanItem> result) {
            // Runs on the main thread after the new list is fully built, so the adapter never sees
            // it half filled.
            apps.clear();
            apps.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
