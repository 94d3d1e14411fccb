/*
 * Runs a one-shot cleanup screen. On creation it either shows the result page straight away, when
 * the last clean was under three minutes ago, or puts a scanning fragment in the container. The
 * single action button keeps its state in its tag: it starts as stop, which closes the screen, and
 * setScanFinished switches it to scanFinish. A click in the finished state asks the system to trim
 * storage, then starts one background task per process group to kill those packages and one per
 * cache group to delete their paths. Each cache task swaps in the clean-over fragment when it
 * finishes, and a banner view opens a configured link externally or in an in-app web page.
 */
package com.lorvidor.cleaneveryday;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.model.CleanGroup;
import com.lorvidor.cleaneveryday.model.CleanItem;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.fragment.CleaningFragment;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class SilverActivity extends FragmentActivity implements View.OnClickListener{

    private TextView actionButton;
    /**
     * Kept so the finished-state click can read the scanned groups; it stays null when the screen
     * opened straight on the result page, and that click then does nothing.
     */
    private CleaningFragment cleaningFragment;

    /**
     * Passed to the clean-over fragment when that fragment is built, so the result page receives
     * whatever value this holds at that moment; this class itself never changes it.
     */
    public long cleanedSize = 0;

    /**
     * Returns true when CleanUtil reports at most 180000 ms (three minutes) since the last clean.
     * Otherwise it stores the current time under clear_date and returns false, so opening the
     * screen then counts as a new clean. For example, a delta of 200000 stores now and leads to a
     * scan, while a delta of exactly 180000 returns true and shows the result page.
     */
    private boolean isRecentlyCleaned() {
        long now = System.currentTimeMillis();
        long delta = CleanUtil.getTimeSinceLastClean(now);
        if (delta > 180000) {
            PrefsUtil.putLong("clear_date", now);
            return false;
        }
        return true;
    }

    // Asks the system to free caches by requesting the whole data partition size
    private void freeStorage() {
        PackageManager packageManager = this.getPackageManager();
        File path = Environment.getDataDirectory();
        if (path != null && path.exists()) {
            StatFs stat = new StatFs(path.getAbsolutePath());
            long requiredSize;
            // From API 18 the request is block count times block size, e.g. 1000000 blocks of 4096
            // bytes request 4096000000 bytes; older releases lack the long getters, so the largest
            // long is requested instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                requiredSize = stat.getBlockCountLong() * stat.getBlockSizeLong();
            } else {
                requiredSize = Long.MAX_VALUE;
            }
            try {
                // The method is looked up by reflection on the runtime PackageManager class, so
                // any lookup or call failure lands in the catch below and is only printed. The
                // observer's callback is empty, so the caller never learns whether anything was
                // freed.
                Method freeStorageAndNotify = packageManager.getClass().getMethod(
                        "freeStorageAndNotify", new Class[] { long.class,
                                IPackageDataObserver.class });
                freeStorageAndNotify.invoke(packageManager, requiredSize,
                        new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(
                                    String packageName, boolean succeeded)
                                    throws RemoteException {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks ActivityManager to kill the background processes of one package;
     * killProcessesInBackground calls it on a worker thread.
     */
    private void killBackgroundProcess(String pkgName){
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(pkgName);
    }

    /**
     * Deletes each item's path on a worker thread, then shows the result page back on the main
     * thread. onClick starts one of these per cache group, so with several cache groups the result
     * fragment is replaced once per finished task.
     */
    private void clearCacheInBackground(final Map<Integer,CleanItem> items) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                for (Map.Entry<Integer,CleanItem> entry : items.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    CleanItem item = entry.getValue();
                    CleanUtil.deleteFile(item.path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                showCleanOver();
            }
        }.execute();
    }

    /**
     * Kills each item's package on a worker thread. Unlike the cache task it has no follow-up
     * step, so process groups alone never bring up the result page.
     */
    private void killProcessesInBackground(final Map<Integer,CleanItem> items) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                for (Map.Entry<Integer,CleanItem> entry : items.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    CleanItem item = entry.getValue();
                    killBackgroundProcess(item.packageName);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute();
    }

    private void showScanFragment(){
        cleaningFragment = CleaningFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Puts the scan fragment in the shared container under the tag scanning; showCleanOver
        // later replaces it in the same container.
        fragmentTransaction.replace(R.id.id_fragment_container,cleaningFragment,"scanning").commit();
    }

    private void initViews(){
        actionButton = findViewById(R.id.id_action_btn);
        TextView txtClose = findViewById(R.id.toolbar_back);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(this);
        // The tag, not the text, drives onClick: stop closes the screen until setScanFinished
        // changes the tag.
        actionButton.setTag("stop");
        actionButton.setText("停止");
    }

    private void showCleanOver(){
        // This can run from an AsyncTask callback after the user has left, so a finishing activity
        // skips the swap.
        if (isFinishing()){
            return;
        }

        actionButton.setVisibility(View.GONE);
        CleanOverFragment cleanOverFragment = CleanOverFragment.newInstance(cleanedSize,"SilverActivity");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the swap go through even after the activity's state was
        // saved, where a plain commit would throw.
        fragmentTransaction.replace(R.id.id_fragment_container,cleanOverFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.id_action_btn || v.getTag() == null){
            return;
        }

        if ("stop".equals(v.getTag().toString())){

            finish();

        }else if ("scanFinish".equals(v.getTag().toString())) {

            if (cleaningFragment == null){
                return;
            }

            // Runs synchronously on the main thread before any background task starts.
            freeStorage();

            // Groups are handled by type: this pass takes only process groups and the next only
            // cache groups, so a group of any other type is ignored.
            for (int i = 0; i < cleaningFragment.groups.size(); i++){
                CleanGroup group = cleaningFragment.groups.get(i);
                if (group.getType() != CleanGroup.TYPE_PROCESS){
                    continue;
                }

                killProcessesInBackground(group.getItems());
            }

            for (int i=0; i < cleaningFragment.groups.size(); i++){
                CleanGroup group = cleaningFragment.groups.get(i);
                if (group.getType() != CleanGroup.TYPE_CACHE){
                    continue;
                }

                clearCacheInBackground(group.getItems());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silver);

        // Prefs must be ready before isRecentlyCleaned reads and writes the last clean time.
        PrefsUtil.init(this);

        initViews();

        if (isRecentlyCleaned()){
            showCleanOver();
        }else {
            showScanFragment();
        }

        // INVISIBLE rather than GONE keeps the banner's space in the layout.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()){
            findViewById(R.id.id_mobvista_rl).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.id_mobvista_rl).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.id_mobvista_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad flag is read again at click time, so the banner does nothing once ads are
                // switched off.
                if (!AdConfig.isAdEnabled()){
                    return;
                }
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager pm = getPackageManager();
                    // Lists the activities that can view the link. The loop below pins the first
                    // one that belongs to a system app and otherwise falls back to the first
                    // entry, so a non-system browser at 0 and a system one at 1 give index 1. A
                    // package that can no longer be found is skipped, and with no match at all the
                    // intent stays implicit.
                    List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int size = resInfos.size();
                    int indexPosition = 0;
                    if (size > 0) {
                        // Prefer a system app to handle the link
                        for (int i = 0; i < size; ++i) {
                            String packageName = resInfos.get(i).activityInfo.packageName;
                            try {
                                PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
                                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
                                    indexPosition = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClassName(resInfos.get(indexPosition).activityInfo.packageName, resInfos.get(indexPosition).activityInfo.name);
                    }

                    startActivity(intent);
                }else {
                    // Otherwise the link opens in the app's own web page, which gets the URL and a
                    // title through the _url and _title extras.
                    Intent intent = new Intent(SilverActivity.this, WebViewActivity.class);
                    intent.putExtra("_url", AdConfig.getRedUrl());
                    intent.putExtra("_title", "close");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics; paired with onResume, this lets it time the page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Moves the button to the scanFinish state so the next click runs the clean; the caller
     * chooses the label.
     */
    public void setScanFinished(String actionText){
        actionButton.setTag("scanFinish");
        actionButton.setText(actionText);
    }
}
