/*
 * Hosts the large-file cleaning screen: a title bar with a back button and a select-all check box
 * sits above a content area that FileManagerFragment fills. The fragment drives the bar through
 * the public setters for title, checked state, box label and box visibility. Taps on the box go
 * the other way, into the fragment's selectAll. The bar also holds a red-box view that shows only
 * while the select-all box is gone and AdConfig reports both ads and the red box enabled. Tapping
 * it opens AdConfig's red URL, either in an outside app or in WebViewActivity. Analytics sessions
 * follow onResume and onPause.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.FileManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FileManagerActivity extends FragmentActivity implements View.OnClickListener {
    private View backButton;
    private TextView titleView;
    private CheckBox selectAllBox;
    public FileManagerActivity() {
        super();
    }

    public void setTitleText(String text){
        titleView.setText(text);
    }

    public void setSelectAllChecked(boolean checked){
        selectAllBox.setChecked(checked);
    }

    /**
     * The label follows the current checked state, so callers set the state first: checked gives
     * the deselect label and unchecked gives the select-all label.
     */
    public void updateSelectAllText(){
        String s;
        if(selectAllBox.isChecked()){
            s = "取消";
        }else{
            s = "全选";
        }

        selectAllBox.setText(s);
    }

    /**
     * The red box takes the select-all box's place. View.GONE with both AdConfig flags true shows
     * it. VISIBLE, INVISIBLE, or either flag false hides it.
     */
    public void setSelectAllVisibility(int visibility){
        selectAllBox.setVisibility(visibility);
        findViewById(R.id.mine_red_box_outlayer).setVisibility((visibility == View.GONE && AdConfig.isAdEnabled() && AdConfig.isRedEnabled())?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_back:{
                finish();
                break;
            }
            case R.id.cb_select_all:{
                // A CheckBox toggles before its click listener runs, so isChecked() is the state
                // the user just chose, and the fragment is told to select or clear every item to
                // match.
                FileManagerFragment.getInstance().selectAll(selectAllBox.isChecked());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        // PrefsUtil is initialised before the fragment below is attached.
        PrefsUtil.init(this);

        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("大文件清理");
        selectAllBox = findViewById(R.id.cb_select_all);

        backButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);

        selectAllBox.setVisibility(View.VISIBLE);
        FileManagerFragment fragment = FileManagerFragment.newInstance();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // replace() drops whatever fragment already sits in fl_content, so even a recreated
        // activity ends up with the new FileManagerFragment under the "file_manager" tag.
        trans.replace(R.id.fl_content, fragment,"file_manager").commit();
        findViewById(R.id.mine_red_box_outlayer).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // With ads switched off the red box does nothing, even if it is visible.
                if(!AdConfig.isAdEnabled()){
                    return;
                }

                if(AdConfig.isRedOutside()){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AdConfig.getRedUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Lists every activity that can open the URL. When the list is empty, the
                    // intent is started without a pinned class.
                    List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent,PackageManager.GET_INTENT_FILTERS);

                    int si = apps.size();
                    if(si > 0){
                        // prefer the first system app that can handle the link
                        int posi = 0;
                        // A package that can't be looked up is skipped. If no match carries
                        // FLAG_SYSTEM, posi stays 0 and the first resolver is used. For example,
                        // [browserA, systemBrowser] picks index 1, and [browserA, browserB] picks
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
                    // Otherwise the URL opens inside the app: it is handed to WebViewActivity as
                    // the "_url" extra, with "close" as the "_title" extra.
                    Intent intent = new Intent(FileManagerActivity.this, WebViewActivity.class);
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
        // Reports the pause to the analytics agent, paired with the onResume call below.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen each time it comes to the front.
        MobclickAgent.onResume(this);
    }
}
