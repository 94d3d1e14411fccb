/*
 * Scans a set of WeChat file categories, lists them with their sizes, and deletes the ones the
 * user selects. onCreate builds the header, the five list items and the adapter, then starts a
 * ScanTask. Each onScanResult call fills one item by index and, for every category except Video,
 * launches the next scan task into currentTask, so results arrive one after another until
 * finishedCount reaches 5. Positions 0 and 1 are checkable, and their file lists are kept in
 * selectedFiles. The clean button deletes a copy of that map in the background, sums the freed
 * bytes into selectedSize and posts message 1, which persists the totals and shows
 * CleanOverFragment.
 */
package com.lorvidor.cleaneveryday;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.ui.AnimImageView;
import com.lorvidor.cleaneveryday.ui.SGTextView;
import com.lorvidor.cleaneveryday.ui.WaveLoadingView;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.MusicFileTask;
import com.lorvidor.cleaneveryday.util.OtherFileTask;
import com.lorvidor.cleaneveryday.util.OtherFilesScanTask;
import com.lorvidor.cleaneveryday.util.PictureFileTask;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.ScanCallbacks;
import com.lorvidor.cleaneveryday.util.ScanTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeChatActivity extends FragmentActivity
		implements ScanCallbacks.ScanListener {
	private ListView listView;
	private ItemAdapter adapter;
	private ArrayList<CleanItem> itemList;
	/**
	 * Maps an item index (only 0 or 1, the checkable rows) to the file list queued for deletion.
	 * An entry is added when a scan result has a nonzero size, and the row checkbox toggles it.
	 */
	private Map<Integer, ArrayList<FileInfo>> selectedFiles;

	private View titleBar;
	private View headerView;
	private RelativeLayout bottomLayout;
	private TextView cleanButton;

	/**
	 * Byte sum of every scanned category, grown by sumSize. It is shown in the header and tested
	 * to decide whether anything was found.
	 */
	private long totalSize;
	/**
	 * Number of category results received so far; 5 means every item has been filled.
	 */
	private int finishedCount;
	/**
	 * Bytes actually removed by the last clean, counting only files for which deleteFile returned
	 * true.
	 */
	private long selectedSize;
	private WaveLoadingView waveView;
	private SGTextView sizeText;
	private SGTextView summaryText;
	/**
	 * The scan task running now. It is replaced each time a result triggers the next task, and
	 * startScan cancels it before starting a new chain.
	 */
	private ScanCallbacks currentTask;

	/**
	 * Both messages end on the finish screen. Message 0 passes CleanOverFragment zero bytes, for
	 * the case where nothing was scanned or found; message 1 first records the freed size and then
	 * passes it on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showCleanOver();
				WeChatActivity.this
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment,
								CleanOverFragment.newInstance(0L,
										"WeChatActivity"), "wechat").commitAllowingStateLoss();
				break;
			case 1:
				// Example: a stored total of 10,000,000 and a clean that freed 3,000,000 bytes
				// leaves 13,000,000.
				long savedTotal = PrefsUtil.getLong("wechatclean_size_total", 0L);
				PrefsUtil.putLong("wechatclean_size_total",
						selectedSize + savedTotal);
				String today = CleanUtil.getCurrentDate();
				// The daily counter restarts at zero when the stored date (none yet counts) differs from today.
				if(!today.equals(PrefsUtil.getString("wechatclean_last_time", ""))){
					PrefsUtil.putString("wechatclean_last_time", today);
					PrefsUtil.putLong("wechatclean_size_today", 0);
				}
				long savedToday = PrefsUtil.getLong("wechatclean_size_today", 0L);
				// Cleans on the same day accumulate, so 2,000,000 then 500,000 gives 2,500,000; on
				// a new day the counter starts from the freed amount alone.
				PrefsUtil.putLong("wechatclean_size_today",selectedSize + savedToday);
				showCleanOver();
				WeChatActivity.this
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment,
								CleanOverFragment.newInstance(
										selectedSize, "WeChatActivity"),
								"wechat").commitAllowingStateLoss();

				break;
			}

		}
	};

	/**
	 * Hides the scan view and the clean button bar, and reveals the container that the finish
	 * fragment is placed into.
	 */
	private void showCleanOver() {
		findViewById(R.id.scanning_layout).setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		findViewById(R.id.fragment).setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the header holding the wave animation and the size texts as the first ListView row.
	 * onCreate calls it before setAdapter, which older platform versions require for header views.
	 */
	private void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.layout_clean_header,
				listView, false);
		listView.addHeaderView(headerView);

		waveView = headerView.findViewById(R.id.wave_loading);
		waveView.setAmplitudeRatio(33);
		sizeText = headerView.findViewById(R.id.size_value);
		summaryText = headerView.findViewById(R.id.content_summary);

		// The listener does nothing but unregister itself at the first layout pass. The version
		// check chooses the removal method that exists on the running platform.
		ViewTreeObserver vto = headerView.getViewTreeObserver();
		if (vto.isAlive())
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						headerView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						return;
					}
					headerView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
	}

	private void showScanning() {
		findViewById(R.id.fragment).setVisibility(View.GONE);
		findViewById(R.id.scanning_layout).setVisibility(View.VISIBLE);
	}

	// Each finished category starts the scan of the next one.
	@Override
	public void onScanResult(FileCategory.AppKind category,
			ArrayList<FileInfo> list) {
		// sumSize also adds this category to totalSize, so the header below shows the running sum
		// over all results so far.
		long size = sumSize(list);
		if (category.equals(FileCategory.AppKind.Other)) {
			// Indices 0 and 1 are the checkable rows, and their nonempty lists are preselected for
			// deletion. Later rows only hold files for the detail screen.
			itemList.get(0).setChecked(true);
			itemList.get(0).setSize(size);
			itemList.get(0).setFiles(list);
			if (size > 0L) {
				selectedFiles.put(0, list);
			}
			finishedCount++;

			// Starting the next task from inside this callback is what chains the scans; the Video
			// branch is the only one that starts nothing.
			currentTask = (new OtherFilesScanTask(this, 0, this));
			currentTask.execute(new Void[0]);
		} else if (category
				.equals(FileCategory.AppKind.OtherPic)) {
			itemList.get(1).setChecked(true);
			itemList.get(1).setSize(size);
			itemList.get(1).setFiles(list);
			if (size > 0L) {
				selectedFiles.put(1, list);
			}
			finishedCount++;

			currentTask = (new OtherFileTask(this, 0, this));
			currentTask.execute(new Void[0]);
		} else if (category
				.equals(FileCategory.AppKind.Picture)) {
			finishedCount++;
			itemList.get(2).setChecked(true);
			itemList.get(2).setSize(size);
			itemList.get(2).setFiles(list);

			currentTask = (new PictureFileTask(this, 0, this));
			currentTask.execute(new Void[0]);
		} else if (category
				.equals(FileCategory.AppKind.Music)) {
			itemList.get(3).setChecked(true);
			itemList.get(3).setSize(size);
			itemList.get(3).setFiles(list);
			finishedCount++;

			currentTask = (new MusicFileTask(this, 0, this));
			currentTask.execute(new Void[0]);
		} else if (category
				.equals(FileCategory.AppKind.Video)) {
			itemList.get(4).setChecked(true);
			itemList.get(4).setSize(size);
			itemList.get(4).setFiles(list);
			finishedCount++;

		}

		// When all five results are in, every row is marked visible, and the clean bar is shown
		// only if a checkable row (0 or 1) has bytes to delete.
		if (finishedCount == 5) {
			for (int i = 0; i < itemList.size(); i++) {
				itemList.get(i).setVisible(true);
			}

			if ((itemList.get(0).getSize() > 0L)
					|| (itemList.get(1).getSize() > 0L)) {
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
		}

		// The two formatted parts of totalSize go to the header: part 1 to the size text and part
		// 0 to the summary.
		ArrayList<String> sizeParts = CleanUtil.formatSizeParts(totalSize);
		sizeText.setText(sizeParts.get(1));
		summaryText.setText(sizeParts.get(0));

		adapter.notifyDataSetChanged();

		// Once all five categories are in, nothing found switches to the finish screen.
		if (finishedCount == 5 && totalSize <= 0)
			handler.sendEmptyMessageDelayed(0, 0);
	}

	/**
	 * Sets up the views, then decides whether to scan. If WeChat is missing, or a clean was tapped
	 * less than 30 seconds ago, it goes straight to the finish screen with zero bytes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		showScanning();
		PrefsUtil.init(this);
		titleBar = findViewById(R.id.title_bar);
		TextView title = findViewById(R.id.titlebar_name);
		title.setText("微信清理");
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				WeChatActivity.this.finish();
			}
		});
		ViewTreeObserver vto = titleBar.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						titleBar.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						return;
					}
					titleBar.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		}
		listView = findViewById(R.id.list);
		selectedFiles = new HashMap<>();
		initHeader();
		initItems();
		adapter = new ItemAdapter(this);
		listView.setAdapter(adapter);
		bottomLayout = findViewById(R.id.bottom_layout);
		cleanButton = findViewById(R.id.clean_button);
		cleanButton.setEnabled(true);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored at the tap, before deletion finishes; onCreate uses it to skip rescanning
				// for 30 seconds.
				PrefsUtil.putLong("last_wechatclean_time", System.currentTimeMillis());
				// The background thread works on a copy of the selection as it is at this tap.
				final Map<Integer, ArrayList<FileInfo>> toDelete = new HashMap<>(selectedFiles);
				// Deletion runs off the UI thread, and files whose delete fails are not counted.
				new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void[] params) {
						Iterator iterator = toDelete
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry entry = (Map.Entry) iterator
									.next();
							if (entry != null) {
								ArrayList<FileInfo> files = (ArrayList<FileInfo>) entry
										.getValue();
								for (int i = 0; i < files.size(); i++) {
									if (CleanUtil.deleteFile(files
											.get(i).path)) {
										// Example: lists of 1,000 and 2,000 bytes where the second
										// delete fails add 1,000 to selectedSize.
										selectedSize += files.get(i).size;
									}
								}
							}
						}
						return null;
					}

					protected void onPostExecute(String result) {
						// onPostExecute runs on the UI thread after every delete attempt has
						// finished, so only then is the selection cleared and message 1 handed to
						// the handler.
						selectedFiles.clear();
						handler.sendEmptyMessageDelayed(1, 0);
					}
				}.execute(new Void[0]);
			}
		});
		// The ad button is visible only when both ad flags are on; INVISIBLE keeps its space in
		// the layout.
		if(AdConfig.isAdEnabled() &&AdConfig.isRedEnabled()){
			findViewById(R.id.btn_ad).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.btn_ad).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.btn_ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!AdConfig.isAdEnabled()){
					return;
				}
				// Outside mode opens the URL with ACTION_VIEW in another app. Among the matching
				// activities, the first one from a system package is targeted; if none is a system
				// app, the first match (pos 0) is used.
				if(AdConfig.isRedOutside()){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(AdConfig.getRedUrl());
					intent.setData(content_url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
					int count = infos.size();
					if(count>0){
						int pos = 0;
						for (int i = 0; i < count; i++) {
							String pkgName = infos.get(i).activityInfo.packageName;
							try {
								ApplicationInfo ai = getPackageManager().getPackageInfo(pkgName, 0).applicationInfo;
								if((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
									pos=i;
									break;
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
						intent.setClassName(infos.get(pos).activityInfo.packageName,infos.get(pos).activityInfo.name);
					}

					startActivity(intent);
				}else {
					// Otherwise the URL loads inside WebViewActivity, passed through the _url and
					// _title extras.
					Intent intent = new Intent(WeChatActivity.this,WebViewActivity.class);
					intent.putExtra("_url",AdConfig.getRedUrl());
					intent.putExtra("_title","close");
					startActivity(intent);
				}

			}
		});

		// The counters are reset before any scan starts, because sumSize and onScanResult
		// only add to them.
		totalSize = 0;
		selectedSize = 0;
		finishedCount = 0;

		// Without the WeChat package there is nothing to scan, so the finish screen is shown with
		// zero bytes and the method returns before any scan starts.
		if(!CleanUtil.isAppInstalled(this,"com.tencent.mm")){
			handler.sendEmptyMessageDelayed(0, 0);
			Toast.makeText(WeChatActivity.this,"未安装微信！",Toast.LENGTH_SHORT).show();
			return;
		}

		long lastTime = PrefsUtil.getLong("last_wechatclean_time", 0L);
		// Example: reopening 20,000 ms after a clean tap gives 20,000, which is not above 30000,
		// so no scan runs and the finish screen shows instead.
		if ((System.currentTimeMillis() - lastTime > 30000L))
			startScan(0);
		else
			handler.sendEmptyMessageDelayed(0, 0);
	}

	/**
	 * Pause and resume are reported to the analytics agent in step with the activity lifecycle.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Adds up the file sizes of one result and also adds that sum to totalSize, so calling it
	 * twice for the same list counts it twice. An empty list returns 0 and leaves totalSize
	 * unchanged.
	 */
	public long sumSize(ArrayList<FileInfo> list) {

		long size = 0;
		for (int i = 0; i < list.size(); i++) {
			size += list.get(i).size;
		}
		totalSize += size;
		return size;
	}

	/**
	 * The order of these arrays fixes each item's index. onScanResult writes to items by
	 * index, and the adapter treats positions 0 and 1 as checkable and the rest as links.
	 */
	void initItems() {
		String[] title = { "运行文件", "朋友圈缓存", "图片文件", "语音文件", "聊天视频" };

		String[] description = { "使用过程产生的垃圾文件", "浏览过的图片和视频文件缓存", "聊天图片，包括个人和群消息",
				"聊天语音，包括个人和群消息", "聊天产生的视频及预览图，包括个人和群消息" };

		int[] iconRes = { R.drawable.app_corrode,R.drawable.app_cache, R.drawable.app_image,
				R.drawable.app_music, R.drawable.app_movie };

		itemList = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			CleanItem item = new CleanItem();
			item.setTitle(title[i]);
			item.setDescription(description[i]);
			item.setIconRes(iconRes[i]);
			itemList.add(item);
		}
	}

	/**
	 * Cancels any running task and starts the chain with a ScanTask, whose results come back
	 * through onScanResult.
	 */
	protected void startScan(int type) {
		if ((currentTask != null) && (!currentTask.isCancelled())) {
			currentTask.cancel(true);
		}

		currentTask = (new ScanTask(this, 0, this));
		currentTask.execute(new Void[0]);
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ItemViewHolder {
		ImageView icon;
		TextView titleText;
		TextView descText;
		TextView sizeText;
		ImageView checkBox;
		View container;
		View divider;
		AnimImageView animIcon;
		ImageView badgeIcon;
		TextView subtitleText;

		ItemViewHolder() {
		}
	}

	/**
	 * Adapter positions match itemList indices, and the click handlers rely on this for the
	 * selectedFiles keys and the detail lists.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int i) {
			return itemList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View view, ViewGroup viewgroup) {
			ItemViewHolder holder;
			if (view == null) {
				holder = new ItemViewHolder();
				view = inflater.inflate(R.layout.layout_clean_item_item, null);
				holder.container = view.findViewById(R.id.container);
				holder.divider = view.findViewById(R.id.divider);
				holder.titleText = view.findViewById(R.id.title);
				holder.animIcon = view.findViewById(R.id.anim_image);
				holder.icon = view.findViewById(R.id.icon);
				holder.badgeIcon = view.findViewById(R.id.badge_icon);
				holder.subtitleText = view.findViewById(R.id.subtitle);
				holder.descText = view.findViewById(R.id.desc);
				holder.sizeText = view.findViewById(R.id.size_text);
				holder.checkBox = view.findViewById(R.id.check_icon);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			holder.titleText.setText(itemList.get(position).getTitle());
			holder.subtitleText.setText(itemList.get(position).getTitle());
			holder.icon.setImageResource(itemList.get(position).getIconRes());
			holder.badgeIcon.setImageResource(itemList.get(position)
					.getIconRes());
			// Every item is marked checked when its result arrives, so the spinner image appears
			// row by row as the scans finish.
			if (itemList.get(position).isChecked())
				holder.animIcon.setImageResource(R.drawable.list_spinner);
			holder.descText.setText(itemList.get(position).getDescription());
			holder.divider.setVisibility(View.GONE);
			holder.sizeText.setText(CleanUtil.formatSize(itemList.get(
					position).getSize()
					));
			// Until all five results are in, visible is false and this block leaves the container
			// and divider as they were. Afterwards the divider shows only for rows with bytes.
			if (itemList.get(position).isVisible()) {
				if (itemList.get(position).getSize() <= 0) {
					holder.container.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.container.setVisibility(View.GONE);
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			// Rows after 1 open WeChatDetailActivity and hand over their file list through a
			// static field rather than the intent, so that field is set before startActivity.
			if (position > 1) {
				holder.checkBox.setImageResource(R.drawable.list_arrow);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								WeChatActivity.this,
								WeChatDetailActivity.class);
						intent.putExtra("title", itemList.get(position)
								.getTitle());

						WeChatDetailActivity.fileList = itemList.get(
								position).getFiles();
						startActivity(intent);
					}
				});
			} else {
				// Rows 0 and 1 toggle their entry in selectedFiles. The checkbox's selected state
				// mirrors whether the key is present, and the tag carries the row index to the
				// listener.
				holder.checkBox.setImageResource(R.drawable.btn_checked);
				view.setOnClickListener(null);

				holder.checkBox.setSelected(selectedFiles
						.containsKey(position));
				holder.checkBox.setTag(position);
				holder.checkBox
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								int i = ((Integer) v.getTag())
										.intValue();
								if (v.isSelected()) {
									v.setSelected(false);
									selectedFiles.remove(Integer
											.valueOf(i));
								} else {
									selectedFiles.put(Integer
											.valueOf(i),
											itemList.get(
													position)
													.getFiles());
									v.setSelected(true);
								}

								// The clean button is enabled only while at least one row is
								// selected; deselecting both rows disables it.
								if (selectedFiles.size() <= 0)
									cleanButton.setEnabled(false);
								else
									cleanButton.setEnabled(true);
							}
						});
			}
			return view;
		}
	}

	/**
	 * One row of the list, filled in by onScanResult; size is the byte total of files.
	 */
	class CleanItem {
		String title;
		String description;
		int iconRes;
		/**
		 * Set once the item's result arrives; the adapter then shows the spinner image.
		 */
		boolean checked;
		long size;
		/**
		 * Set for every item once all five results are in; the adapter changes row visibility only
		 * after that.
		 */
		boolean visible;
		/**
		 * The list from the scan result, held by reference and shared with selectedFiles and the
		 * detail screen.
		 */
		ArrayList<FileInfo> files;

		CleanItem() {
		}

		public String getDescription() {
			return this.description;
		}

		public int getIconRes() {
			return this.iconRes;
		}

		public ArrayList<FileInfo> getFiles() {
			return this.files;
		}

		public String getTitle() {
			return this.title;
		}

		public long getSize() {
			return this.size;
		}

		public boolean isVisible() {
			return this.visible;
		}

		public boolean isChecked() {
			return this.checked;
		}

		public void setVisible(boolean b) {
			this.visible = b;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void setFiles(ArrayList<FileInfo> files) {
			this.files = files;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSize(long size) {
			this.size = size;
		}
	}
}
