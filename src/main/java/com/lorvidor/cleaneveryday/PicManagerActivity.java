/*
 * Hosts a PicManagerFragment under a header with a title, a close view and a select-all checkbox.
 * The checkbox reaches the fragment through PicManagerFragment.getInstance(). Public methods let
 * callers set the title, the checkbox state and label, and hide or show the bar. The header_right
 * view is shown only when that bar is gone and both ad flags are on. Tapping it opens AdConfig's
 * URL through an outside handler or in WebViewActivity.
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.PicManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PicManagerActivity extends FragmentActivity implements OnClickListener {
	
	private View closeBtn;
	private TextView titleView;
	private CheckBox selectAll;
	
	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	/**
	 * Leaves the label as it is; follow with updateSelectAllText to keep text and state matched.
	 */
	public void setSelectAllChecked(boolean checked) {
		selectAll.setChecked(checked);
	}
	
	public void updateSelectAllText() {
		// The text picked depends only on the current checked state.
		String text = selectAll.isChecked() ? "取消" : "全选";
		selectAll.setText(text);
	}
	
	public void setSelectionBarVisibility(int visibility) {
		selectAll.setVisibility(visibility);
		// Showing the bar hides header_right; hiding it with GONE shows header_right only if
		// isAdEnabled and isRedEnabled are both true. INVISIBLE hides header_right too.
		findViewById(R.id.header_right).setVisibility(visibility == View.GONE && AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelAll:
				// The checkbox has already toggled when this runs, so the fragment receives the
				// state the user just chose.
				PicManagerFragment.getInstance().selectAll(selectAll.isChecked());
				break;
			case R.id.header_text:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_activity);
		PrefsUtil.init(this);
		closeBtn = findViewById(R.id.header_text);
		titleView = findViewById(R.id.title);
		titleView.setText("图片清理");
		selectAll = findViewById(R.id.cancelAll);
		closeBtn.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		// Nothing here sets header_right's visibility, so it starts as the layout defines it.
		selectAll.setVisibility(View.VISIBLE);
		
		PicManagerFragment fragment = PicManagerFragment.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace drops any fragment already in full_fragment before adding the new one.
		transaction.replace(R.id.full_fragment, fragment, "pic_manager").commit();
		
		findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Checked per click because the listener stays attached even when the view is
				// hidden.
				if (!AdConfig.isAdEnabled()) return;
				if (AdConfig.isRedOutside()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(AdConfig.getRedUrl());
					intent.setData(content_url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(
						intent, PackageManager.GET_INTENT_FILTERS);
					int count = list.size();
					// Defaults to the first resolved activity; the loop below moves it to the
					// first handler from a system app. Example: [user app, system app] gives 1.
					int select = 0;
					if (count > 0) {
						// Prefer a handler that belongs to a system app
						for (int i = 0; i < count; i++) {
							String packageName = list.get(i).activityInfo.packageName;
							try {
								PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
								if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
									select = i;
									break;
								}
							} catch (PackageManager.NameNotFoundException e) {
								// A handler whose package cannot be found is passed over and the
								// loop continues.
								e.printStackTrace();
							}
						}
						
						// Runs only when the query returned at least one activity; an empty list
						// leaves the intent without an explicit component.
						intent.setClassName(list.get(select).activityInfo.packageName, list.get(select).activityInfo.name);
					}
					
					startActivity(intent);
				} else {
					// In-app path: WebViewActivity gets the URL and title in the "_url" and
					// "_title" extras.
					Intent intent = new Intent(PicManagerActivity.this, WebViewActivity.class);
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
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
}
