/*
 * Runs the tabbed main screen: a ViewPager with home, tools and headline fragments, kept in step
 * with a TabLayoutView in both directions. It also runs a background update check. The check
 * fetches a JSON description and stores its ad switches in AdConfig, including the red-box switch
 * and a useTTAD switch that also requires the ad SDK's own initialisation to have succeeded. It
 * then offers an update dialog when the remote version code is higher than the installed one. A
 * back press finishes the screen and ends the whole process. Analytics sessions follow onResume
 * and onPause.
 */
package com.lorvidor.cleaneveryday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.NewHeadlineFragment;
import com.lorvidor.cleaneveryday.fragment.NewHomeFragment;
import com.lorvidor.cleaneveryday.fragment.NewToolsFragment;
import com.lorvidor.cleaneveryday.ui.TabLayoutView;
import com.lorvidor.cleaneveryday.util.ApkDownloadTask;
import com.lorvidor.cleaneveryday.util.HttpUtil;
import com.lorvidor.cleaneveryday.util.UpdateInfo;
import com.lorvidor.cleaneveryday.util.ViewPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayoutView tabLayout;
    /**
     * The three tab arrays are indexed by page position, so each needs one entry per fragment
     * added in setupViewPager, in the same order. For example, index 1 pairs the second title with
     * R.drawable.tools, R.drawable.tools_selected and NewToolsFragment.
     */
    private String[] tabTitles = {"主页", "工具箱", "头条"};
    private int[] tabIcons = {R.drawable.home, R.drawable.tools, R.drawable.touns};
    private int[] tabIconsSelected = {R.drawable.home_selected, R.drawable.tools_selected, R.drawable.touns_selected};

    private void setupViewPager() {
        // The order of this list is the page order: 0 NewHomeFragment, 1 NewToolsFragment, 2
        // NewHeadlineFragment. Reordering it means reordering the tab arrays too.
        List<Fragment> list = new ArrayList<>();
        list.add(NewHomeFragment.newInstance());
        list.add(NewToolsFragment.newInstance());
        list.add(NewHeadlineFragment.newInstance());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
    }

    /**
     * An inner class, so the dialog can be built on NewMainActivity.this and guarded by
     * isFinishing and isDestroyed. The Context passed in serves AdConfig, the version lookup and
     * the installer start.
     */
    class NewUpdateCheckTask extends AsyncTask<Void, Void, String> {
        private Context context;

        NewUpdateCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread, and its result, null included, reaches onPostExecute on
            // the main thread.
            return HttpUtil.get("http://static.updates.example/static/wifi/com.lorvidor.clean.json");
        }

        @Override
        protected void onPostExecute(String result) {
            // With no reply, AdConfig keeps its initialised values and no dialog appears.
            if(result == null){
                System.out.println("没有更新！");
            }else{
                System.out.println(result);
                JSONObject object = null;
                try {
                    // Each key below is read with getString, getInt or getLong, which throw
                    // JSONException when a key is missing or mistyped. Settings copied before the
                    // failing key stay applied, and the rest and the dialog are skipped.
                    object = new JSONObject(result);
                    final UpdateInfo info = new UpdateInfo();

                    AdConfig.init(context);
                    AdConfig.setAppId(object.getString("APPID"));
                    AdConfig.setBannerPosId(object.getString("BannerPosID"));
                    AdConfig.setNativePosId(object.getString("NativeExpressPosID"));
                    AdConfig.setInterstitialPosId(object.getString("InterteristalPosID"));
                    AdConfig.setSplashPosId(object.getString("SplashPosID"));
                    // Switches count as on only for exactly 1; 0 or any other number means off.
                    AdConfig.setRedOutside(object.getInt("redOutside") == 1);
                    AdConfig.setRedUrl(object.getString("redUrl"));
                    AdConfig.setAdEnabled(object.getInt("hasAD") == 1);
                    // This reply also sets AdConfig's red-box switch, from the "hasRed" key.
                    AdConfig.setRedEnabled(object.getInt("hasRed") == 1);
                    AdConfig.setUseSogouAd(object.getInt("useSogouAD") == 1);
                    boolean useTTAD = object.getInt("useTTAD") == 1;
                    // The useTTAD switch turns on only when the reply asks for it and TTAdSdk
                    // reports a successful initialisation. "useTTAD": 1 with the SDK not
                    // initialised still stores false.
                    if(useTTAD && TTAdSdk.isInitSuccess()) {
                        AdConfig.setUseTtAd(true);
                    }else{
                        AdConfig.setUseTtAd(false);
                    }
                    AdConfig.setOpenWx(object.getInt("openwx") == 1);
                    info.url = object.getString("url");
                    info.content = object.getString("content");
                    info.version = object.getInt("version");
                    info.versionName = object.getString("versionName");
                    info.force = object.getInt("isforce");
                    // "size" is required as a long. A missing or non-numeric value raises
                    // JSONException after AdConfig has already been updated, so only the dialog is
                    // lost.
                    info.size = object.getLong("size");

                    // Falls back to 1 when the package lookup fails, so any remote version above 1
                    // prompts.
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                    builder.setTitle("发现新版本"+info.versionName);
                    builder.setMessage(info.content);
                    //设置正面按钮
                    builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // A missing or unreadable cached file, or an archive older than
                            // info.version, leads to a fresh download. Otherwise the cached APK
                            // goes to the installer.
                            File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Clean/clean.apk");
                            if(apkFile.exists()){
                                PackageInfo pacInfo = getPackageManager().getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_ACTIVITIES);
                                // A null result means the file isn't a readable APK, for example a
                                // partial download. The dialog is dismissed here because the
                                // return skips the dismiss at the end.
                                if (pacInfo == null) {
                                    ApkDownloadTask apkDownloadTask = new ApkDownloadTask(NewMainActivity.this, info);
                                    apkDownloadTask.execute();
                                    dialog.dismiss();
                                    return;
                                }
                                ApplicationInfo appInfo = pacInfo.applicationInfo;
                                appInfo.sourceDir = apkFile.toString();
                                appInfo.publicSourceDir = apkFile.toString();

                                // With a remote version of 13, a cached 12 is downloaded again,
                                // while a cached 13 or 14 is installed from the file.
                                if(pacInfo.versionCode < info.version){
                                    ApkDownloadTask apkDownloadTask = new ApkDownloadTask(NewMainActivity.this, info);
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
                                        // Older releases take the plain file URI. NEW_TASK is set
                                        // because the start goes through the stored Context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        uri = Uri.fromFile(file);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                }

                            }else{
                                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(NewMainActivity.this, info);
                                apkDownloadTask.execute();
                            }

                            dialog.dismiss();
                        }
                    });
                    // A nonzero force value removes the cancel button. Cancelling the dialog then
                    // finishes this screen and ends the process.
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
                                NewMainActivity.this.finish();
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

        setContentView(R.layout.activity_new_main);

        // AdConfig is initialised before the update task starts. The task calls init again before
        // copying the reply's settings.
        AdConfig.init(this);

        new NewUpdateCheckTask(this).execute();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // Configures the image loader's global instance with defaults before the pages are set up.
        ImageLoader.getInstance().init(config);

        viewPager = findViewById(R.id.main_view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // The pager gets its adapter before the tabs are built and before tab clicks and page
        // changes are wired to each other.
        setupViewPager();

        tabLayout.setTabs(tabTitles, tabIcons, tabIconsSelected, 0);
        tabLayout.setIconSize(25, 25);
        tabLayout.setTextStyle(12, R.color.text_aler, R.color.text_gray);
        tabLayout.build();

        tabLayout.setOnItemOnclickListener(new TabLayoutView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tab taps move the pager to the same position with a scroll animation.
                viewPager.setCurrentItem(position, true);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes move the tab bar's selected style to the page shown. Positions line up
                // because the tabs and pages share one index order.
                viewPager.setCurrentItem(position, false);
                tabLayout.setSelectStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event acts, when getRepeatCount() is 0. The screen finishes,
        // System.exit ends the process, and returning true stops the default back handling. Repeat
        // events from a held key fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session each time this screen comes to the front.
        MobclickAgent.onResume(this);
    }
}
