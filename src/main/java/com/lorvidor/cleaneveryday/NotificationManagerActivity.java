/*
 * Hosts one of two fragments in the full_fragment container, chosen by whether the system's
 * enabled notification listeners include this app's package. The permission fragment goes in when
 * they don't, and the notification manager fragment when they do. onCreate stores the activity in
 * the static context field, and isNotificationListenerEnabled reads that field. A header_right
 * view opens the URL from AdConfig.getRedUrl, either through an outside activity or in
 * WebViewActivity. Umeng analytics sessions follow onResume and onPause.
 */
package com.lorvidor.cleaneveryday;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.AcccessPermissionFragment;
import com.lorvidor.cleaneveryday.fragment.NotificationManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NotificationManagerActivity extends FragmentActivity implements OnClickListener {
	
	private TextView titleView;
	/**
	 * Assigned in onCreate and read by isNotificationListenerEnabled, so that method needs an
	 * onCreate to have run before it is called.
	 */
	public static Context context;
	private boolean notificationEnabled = false;
	/**
	 * Splits the secure setting into flattened component names on ':' and returns true on the
	 * first whose package equals this app's package. Example:
	 * "com.a/.X:com.lorvidor.cleaneveryday/.Svc" fails on the first entry and matches on the
	 * second.
	 */
	public static boolean isNotificationListenerEnabled() {
		String packageName = context.getPackageName();
		final String flat = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		// A null or empty setting skips the loop and yields false.
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				// Entries that unflattenFromString cannot parse come back null and are skipped
				// rather than ending the scan.
				if (cn != null) {
					if (TextUtils.equals(packageName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Only the title view is registered with this listener, so any other id falls through with
		// no effect.
		if (v.getId() == R.id.header_title) {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_manager_activity);
		PrefsUtil.init(this);
		// Must come before the check on the next steps, since isNotificationListenerEnabled reads
		// this static field.
		context = this;
		
		titleView = findViewById(R.id.header_title);
		titleView.setText("通知栏清理");
		titleView.setOnClickListener(this);
		
		// Evaluated once per onCreate; onResume does not check again, so the fragment shown
		// changes only when the activity is created anew.
		notificationEnabled = isNotificationListenerEnabled();
		
		if (!notificationEnabled) {
			AcccessPermissionFragment fragment = AcccessPermissionFragment.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// replace removes whatever fragment already sits in the container before adding this
			// one.
			transaction.replace(R.id.full_fragment, fragment, "acccessFragmentTag").commit();
		} else {
			NotificationManagerFragment fragment = NotificationManagerFragment.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.full_fragment, fragment, "nmFragmentTag").commit();
		}
		
		if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
			findViewById(R.id.header_right).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the header's layout space.
			findViewById(R.id.header_right).setVisibility(View.INVISIBLE);
		}
		
		findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is attached whatever the view's visibility, so the ad flag is
				// checked again on each click.
				if (!AdConfig.isAdEnabled()) return;
				if (AdConfig.isRedOutside()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(AdConfig.getRedUrl());
					intent.setData(content_url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Lists every activity that can VIEW the URL. When the list is empty, the
					// intent is started without an explicit component.
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(
						intent, PackageManager.GET_INTENT_FILTERS);
					int count = list.size();
					// Stays 0 when no handler is a system app, so the first result is used.
					// Example: [user browser, system browser] gives select = 1.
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
								// A package that cannot be found is skipped and the scan goes on
								// to the next handler.
								e.printStackTrace();
							}
						}
						
						// Naming the component sends the intent straight to the chosen handler
						// instead of leaving resolution to the system.
						intent.setClassName(list.get(select).activityInfo.packageName, list.get(select).activityInfo.name);
					}
					
					startActivity(intent);
				} else {
					// The in-app path hands WebViewActivity the URL and a title through the "_url"
					// and "_title" extras.
					Intent intent = new Intent(NotificationManagerActivity.this, WebViewActivity.class);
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
