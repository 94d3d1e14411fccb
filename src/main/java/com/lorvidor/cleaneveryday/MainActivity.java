/*
 * Runs the older single-page main screen: a ViewPager holding one home fragment, a red-box entry,
 * and an update check started once from onCreate. The check fetches a JSON description in the
 * background and copies its ad settings into the shared AdConfig. When the remote version code is
 * higher than the installed one, it shows a dialog. That dialog either installs a cached APK from
 * external storage or starts ApkDownloadTask. AdConfig is initialised in onCreate before the check
 * runs, and the red box's visibility is read from it only there. Settings arriving with the reply
 * therefore reach only later reads, such as the red box's click handler.
 */
package com.lorvidor.cleaneveryday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.NewHomeFragment;
import com.lorvidor.cleaneveryday.util.ApkDownloadTask;
import com.lorvidor.cleaneveryday.util.HttpUtil;
import com.lorvidor.cleaneveryday.util.UpdateInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {


    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Serves exactly one page, and getItem builds a new NewHomeFragment whenever the pager asks
     * for position 0.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return NewHomeFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }



    /**
     * An inner class, so onPostExecute can check this activity's isFinishing and isDestroyed and
     * build the dialog on MainActivity.this. The Context passed in is used for AdConfig, the
     * version lookup, the FileProvider and starting the installer.
     */
    class UpdateCheckTask extends AsyncTask<Void, Void, String> {
        private Context context;

        UpdateCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.get("http://static.updates.example/static/wifi/com.lorvidor.clean.json");
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply leaves AdConfig untouched and shows no dialog.
            if(result == null){
                System.out.println("没有更新！");
            }else{
                System.out.println(result);
                JSONObject object = null;
                try {
                    // Every key below is read with getString or getInt, which throw JSONException
                    // when a key is missing or of the wrong type. The catch then skips the rest,
                    // so settings already copied stay applied, while later ones and the dialog are
                    // dropped.
                    object = new JSONObject(result);
                    final UpdateInfo info = new UpdateInfo();

                    AdConfig.init(context);
                    AdConfig.setAppId(object.getString("APPID"));
                    AdConfig.setBannerPosId(object.getString("BannerPosID"));
                    AdConfig.setNativePosId(object.getString("NativeExpressPosID"));
                    AdConfig.setInterstitialPosId(object.getString("InterteristalPosID"));
                    AdConfig.setSplashPosId(object.getString("SplashPosID"));
                    // Numeric switches count as on only for exactly 1: "redOutside": 1 gives true,
                    // while 0 or 2 give false.
                    AdConfig.setRedOutside(object.getInt("redOutside") == 1);
                    AdConfig.setRedUrl(object.getString("redUrl"));
                    AdConfig.setAdEnabled(object.getInt("hasAD") == 1);
                    AdConfig.setUseSogouAd(object.getInt("useSogouAD") == 1);
                    AdConfig.setUseTtAd(object.getInt("useTTAD") == 1);
                    AdConfig.setOpenWx(object.getInt("openwx") == 1);
                    info.url = object.getString("url");
                    info.content = object.getString("content");
                    info.version = object.getInt("version");
                    info.versionName = object.getString("versionName");
                    // Any value other than 0 makes the update forced; see the dialog buttons
                    // below.
                    info.force = object.getInt("isforce");

                    // Falls back to 1 if the app's own package can't be looked up, so any remote
                    // version above 1 still prompts.
                    int currentVer = 1;
                    try {
                        currentVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    System.out.println(info);
                    // A screen closed or rotated away before the reply shows no dialog; its new instance asks again.
                    if(currentVer >= info.version || isFinishing() || isDestroyed()){
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("发现新版本"+info.versionName);
                    builder.setMessage(info.content);
                    //设置正面按钮
                    builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // The cached download is looked for at Clean/clean.apk under external
                            // storage. A missing or unparsable file downloads again. An archive
                            // older than info.version downloads again. Otherwise the cached file
                            // is handed to the installer.
                            File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Clean/clean.apk");
                            if(apkFile.exists()){
                                PackageInfo pacInfo = getPackageManager().getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_ACTIVITIES);
                                // getPackageArchiveInfo returns null for a file it can't read as
                                // an APK, such as a partial download. This path dismisses the
                                // dialog itself, because the return skips the dismiss at the end
                                // of the handler.
                                if (pacInfo == null) {
                                    ApkDownloadTask apkDownloadTask = new ApkDownloadTask(MainActivity.this, info);
                                    apkDownloadTask.execute();
                                    dialog.dismiss();
                                    return;
                                }
                                ApplicationInfo appInfo = pacInfo.applicationInfo;
                                appInfo.sourceDir = apkFile.toString();
                                appInfo.publicSourceDir = apkFile.toString();

                                // With a remote version of 13, a cached archive of 12 is
                                // downloaded again, while a cached 13 or 14 is installed straight
                                // from the file.
                                if(pacInfo.versionCode < info.version){
                                    ApkDownloadTask apkDownloadTask = new ApkDownloadTask(MainActivity.this, info);
                                    apkDownloadTask.execute();
                                }else{
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    File file = new File(apkFile.toString());
                                    Uri uri = null;
                                    //判断版本是否在7.0以上
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                                    } else {
                                        // Older releases accept the plain file URI. NEW_TASK is
                                        // set because the start goes through the stored Context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        uri = Uri.fromFile(file);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                }

                            }else{
                                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(MainActivity.this, info);
                                apkDownloadTask.execute();
                            }

                            dialog.dismiss();
                        }
                    });
                    // An unforced update gets a cancel button. A forced one gets none, and
                    // cancelling the dialog instead finishes this screen and ends the process, so
                    // the user either updates or leaves the app.
                    if(info.force == 0) {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }else{
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        });
                    }
                    builder.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // AdConfig is initialised before anything here reads it, including the visibility check
        // below. The update task calls init again before it writes.
        AdConfig.init(this);

        // The task holds this activity as its Context until the reply arrives.
        new UpdateCheckTask(this).execute();

        // Sets the image loader's global instance to default settings before the pager is given
        // its adapter.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);


        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Read only once, at creation: a reply that later changes AdConfig does not change the
        // box's visibility on this screen.
        if(AdConfig.isAdEnabled() && AdConfig.isRedEnabled()){
            findViewById(R.id.mine_red_box_outlayer).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.mine_red_box_outlayer).setVisibility(View.GONE);
        }
        findViewById(R.id.mine_red_box_outlayer).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The handler reads AdConfig at tap time, so it follows settings applied by the
                // update reply.
                if(!AdConfig.isAdEnabled()){
                    return;
                }

                if(AdConfig.isRedOutside()){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AdConfig.getRedUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Lists every activity that can open the red URL. An empty list leaves the
                    // intent unpinned.
                    List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent,PackageManager.GET_INTENT_FILTERS);

                    int si = apps.size();
                    if(si > 0){
                        // prefer the first system app that can handle the link
                        int posi = 0;
                        // A lookup failure skips that package. With no system package found, posi
                        // stays 0, so [appA, systemApp] opens index 1 while [appA, appB] opens
                        // index 0.
                        for(int i = 0;i < si;i++){
                            String packageName = apps.get(i).activityInfo.packageName;
                            try {
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    posi = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClassName(apps.get(posi).activityInfo.packageName,apps.get(posi).activityInfo.name);
                    }

                    startActivity(intent);

                }else{
                    // Opens the URL inside the app instead, passing it as the "_url" extra and
                    // "close" as the "_title" extra.
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("_url",AdConfig.getRedUrl());
                    intent.putExtra("_title","close");
                    startActivity(intent);
                }

            }


        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
