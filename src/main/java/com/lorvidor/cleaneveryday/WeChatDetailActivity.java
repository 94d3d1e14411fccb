/*
 * Shows one category of chat files from the shared static fileList in a grid and lets the user
 * tick items, then either delete them or copy them to an export folder on external storage. Ticks
 * go into selectedItems, keyed by list position, and each change runs updateSelectionState to
 * total the selected sizes, enable the buttons and sync the select-all box. Delete and export each
 * ask for confirmation in a dialog, then run on an AsyncTask over a copy of the selection. After a
 * delete, the list and selection are updated on the main thread. A handler message then adds the
 * freed bytes to all-time and per-day counters in preferences, and either refreshes the grid or
 * closes the screen when nothing is left.
 */
package com.lorvidor.cleaneveryday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ui.MyInnerGridView;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener itself, so the back, select-all, delete and export clicks all go
 * through one switch on the view id.
 */
public class WeChatDetailActivity extends Activity implements OnClickListener{
	
	private View backView;
	private View exportTabView;
	private TextView titleView;
	private MyInnerGridView gridView;
	private FileAdapter adapter;
	private CheckBox selectAllBox;
	private TextView deleteButton;
	private TextView exportButton;
	//该类型文件列表
	public static ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		//选中的项
	private Map<Integer, FileInfo> selectedItems;
	/**
	 * Bytes freed by the latest delete run: reset before each run, added to on the background
	 * thread for each removed file, then read by the handler to update the stored counters.
	 */
	private long deletedSize;
	/**
	 * Holds whichever of the three dialogs was shown last; each dialog's button listeners dismiss
	 * through this field.
	 */
	private Dialog dialog;
	
	
	/**
	 * Handles message 1, which deleteSelected's onPostExecute posts; any other what value is
	 * ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The all-time counter grows by this run's bytes, so a stored 5000 plus 2000 freed
				// stores 7000.
				long originalSize = PrefsUtil.getLong("wechatclean_size_total", 0);
				long nowSize = originalSize + deletedSize;
				PrefsUtil.putLong("wechatclean_size_total", nowSize);
				// 根据日期 判断是否重置 今日清理总量
				String currentDate = CleanUtil.getCurrentDate();
				// No saved date yet counts as a new day, so the date gets saved.
				if (!currentDate.equals(PrefsUtil.getString("wechatclean_last_time",
						""))) {//若当前日期不等于上次的日期  表明进入了第二天  将当前日期保存起来
					PrefsUtil.putString("wechatclean_last_time", currentDate);
					PrefsUtil.putLong("wechatclean_size_today", 0);//并将今日微信垃圾置零
				}
				originalSize = PrefsUtil.getLong("wechatclean_size_today", 0);//再将今日微信数据取出
				nowSize = originalSize + deletedSize;
				PrefsUtil.putLong("wechatclean_size_today", nowSize);
				
				// Closes the screen once the last file is gone; otherwise the grid redraws without
				// the removed items.
				if (fileList != null && fileList.size() == 0) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sidebar_back:
			finish();
			break;
		case R.id.checkbox_select_all:
			if( fileList != null ){
				selectAll(selectAllBox.isChecked());//点击全选按钮 将相应的项状态全选/取消全选
			}
			break;
			
		case R.id.tv_delete:
			//点击了删除按钮
			showDeleteDialog(selectedItems.size());//选择“确定”删除
			break;
		// Export is reachable only for non-voice categories; the count shown in the dialog is the
		// number of ticked items.
		case R.id.tv_export:
			showExportDialog(selectedItems.size());
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleaning_detail);
		// Each screen starts with no freed bytes, so the handler adds nothing until a delete runs.
		deletedSize = 0;
		
		// The starting intent must carry extras with a "title" string, which becomes the header
		// and also picks the export layout below.
		final Bundle bundle = getIntent().getExtras();
		//获取从主界面传过来的标题栏文字：微信图片、视频、语音...
		final String title = bundle.getString("title");
		backView = findViewById(R.id.sidebar_back);
		exportTabView = findViewById(R.id.ll_export);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(title);
		selectAllBox = findViewById(R.id.checkbox_select_all);
		backView.setOnClickListener(this);
		selectAllBox.setOnClickListener(this);
		selectAllBox.setVisibility(View.VISIBLE);
		deleteButton = findViewById(R.id.tv_delete);
		exportButton = findViewById(R.id.tv_export);
		// Both action buttons start disabled, with a zero-size label, until something is ticked.
		exportButton.setEnabled(false);
		exportButton.setOnClickListener(this);
		deleteButton.setText(String.format(getResources().getString(R.string.delete_trash),CleanUtil.formatSize(0)));
		deleteButton.setOnClickListener(this);
		deleteButton.setEnabled(false);
		
		gridView = findViewById(R.id.messagefilegrid);
		
		// For the voice-files title the export tab row is shown and the inline export button
		// hidden; every other title gets the reverse.
		if (title.equals("语音文件")){
			exportTabView.setVisibility(View.VISIBLE);
			exportButton.setVisibility(View.GONE);
		}else{
			exportTabView.setVisibility(View.GONE);
			exportButton.setVisibility(View.VISIBLE);
		}
		// Keys are positions in fileList; values are the FileInfo at that position when it was
		// ticked.
		selectedItems = new HashMap<Integer, FileInfo>();
		adapter = new FileAdapter(this);
		if(fileList != null){
			gridView.setAdapter(adapter);
		}
		
		// The floating button is visible only when both the ad switch and its own switch are on;
		// the click handler checks the ad switch again.
		findViewById(R.id.iv_float_window).setVisibility(AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_float_window).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 广告是否开启
				if(!AdConfig.isAdEnabled()){
					return;
				}
				// Outside mode opens the URL with a VIEW intent in a new task instead of the
				// in-app web view.
				if( AdConfig.isRedOutside() ){//外部打开
				    Intent implicitIntent = new Intent();
				    implicitIntent.setAction(Intent.ACTION_VIEW);
				    /**
				    　　* 找到系统中所有可以满足这个intent的应用程序
				    　　*/
				    implicitIntent.setData(Uri.parse(AdConfig.getRedUrl()));
				    implicitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    PackageManager pm = getPackageManager();
				    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(implicitIntent, PackageManager.GET_INTENT_FILTERS);

				    int resolveInfosSize = resolveInfos.size();
				    // Among the activities that can open the URL, the first one whose package
				    // carries the system flag is pinned as the target. If none does, chosen stays
				    // 0 and the first result is used. A package that cannot be looked up is
				    // skipped.
				    if (resolveInfosSize > 0) {
				       int chosen = 0;
				       for(int i = 0; i < resolveInfosSize; i++){
				            String packageName = resolveInfos.get(i).activityInfo.packageName;
				            // 不是用户安装的应用
				            try {
				                if((pm.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
				                	chosen = i;
				                	break;
				               }
				            } catch (PackageManager.NameNotFoundException e) {
				                e.printStackTrace();
				            }
				        }
				        /**
				        　　* 具体启动选择系统里的那个应用程序了（根据上面的数据进行修改）
				        　　*/
				       implicitIntent.setClassName(resolveInfos.get(chosen).activityInfo.packageName, resolveInfos.get(chosen).activityInfo.name);
				    }
				    startActivity(implicitIntent);
				} else {
					// Otherwise the URL goes to WebViewActivity with a fixed title extra.
					Intent intent = new Intent(WeChatDetailActivity.this,
							WebViewActivity.class);
					intent.putExtra("_url", AdConfig.getRedUrl());
					intent.putExtra("_title", "close");
					startActivity(intent);	
				}
			}
		});
	}

		@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the call in onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}
		
		@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		CheckBox checkBox;

	}

	
	class FileAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Maps a lower-case file extension to an icon resource; used only for items that are not
		 * picture, video, music, apk or zip.
		 */
		HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
		public FileAdapter(Context c){
			inflater = LayoutInflater.from(c);
	        // 添加Office的后缀名
	        iconMap.put("doc", R.drawable.office_doc);
	        iconMap.put("dot", R.drawable.office_doc);
	        iconMap.put("wps", R.drawable.office_doc);
	        iconMap.put("docx", R.drawable.office_doc);
	        iconMap.put("dotx", R.drawable.office_doc);
	        
	        iconMap.put("ppt", R.drawable.office_ppt);
	        iconMap.put("pps", R.drawable.office_ppt);
	        iconMap.put("pos", R.drawable.office_ppt);
	        iconMap.put("pptx", R.drawable.office_ppt);
	        iconMap.put("ppsx", R.drawable.office_ppt);
	        iconMap.put("potx", R.drawable.office_ppt);
	        iconMap.put("dps", R.drawable.office_ppt);
	        
	        iconMap.put("xls", R.drawable.office_excel);
	        iconMap.put("xlt", R.drawable.office_excel);
	        iconMap.put("xlsx", R.drawable.office_excel);
	        iconMap.put("xltx", R.drawable.office_excel);
	        iconMap.put("et", R.drawable.office_excel);
	        
	        iconMap.put("pdf", R.drawable.office_pdf);
	        iconMap.put("txt", R.drawable.file_txt);
	        iconMap.put("exe", R.drawable.fileexe);
		}
		
		 private void setFileIcon(ImageView icon, String filename){
		        try {
		            // 先取出文件的后缀名
		            String ext = filename.substring(filename.lastIndexOf("." ) + 1);
		            Integer imgId = iconMap.get(ext.toLowerCase(Locale.CHINA));
		            if (imgId != null)
		            {
		                icon.setImageResource(imgId);
		            } else {
		                icon.setImageResource(R.drawable.file_unkonw);
		            }
		        } catch (Exception e) {
		            // Any exception, such as one from a null name, falls back to the unknown-file
		            // icon.
		            icon.setImageResource(R.drawable.file_unkonw);
		        }
		    }
		@Override
		public int getCount() {
			// The adapter reads the static list directly, so removals from it show up after
			// notifyDataSetChanged.
			return fileList.size();
		}
		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when the grid has no view to recycle.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cleaning_grid_detail_item2, parent, false);
				
				viewHolder.checkBox = convertView.findViewById(R.id.file_checkbox);
				viewHolder.icon = convertView.findViewById(R.id.file_iv_icon);
				viewHolder.icon.setAdjustViewBounds(false);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//传过来文件项的类型：图片和视频显示缩略图 其他的显示图标
			if(((FileInfo) this.getItem(position)).category == FileCategory.AppKind.Picture
					|| ((FileInfo) this.getItem(position)).category == FileCategory.AppKind.Video){
				// Pictures and videos get a thumbnail loaded by ImageLoader from a file URI; other
				// categories get a fixed icon or one chosen by extension.
				Uri uri = Uri.fromFile(new File(((FileInfo) this.getItem(position)).path));
				
				ImageLoader.getInstance().displayImage("" + uri, viewHolder.icon, DisplayImageOptions.createSimple());
			}else if(((FileInfo) this.getItem(position)).category == FileCategory.AppKind.Music){
				viewHolder.icon.setImageResource(R.drawable.file_music);
			}
			else if(((FileInfo) this.getItem(position)).category == FileCategory.AppKind.Apk){
				viewHolder.icon.setImageResource(R.drawable.file_apk);
			}
			else if(((FileInfo) this.getItem(position)).category == FileCategory.AppKind.Zip){
				viewHolder.icon.setImageResource(R.drawable.file_zip);
			}else{
				setFileIcon(viewHolder.icon, ((FileInfo) this.getItem(position)).name);						
			}
			
			// The tick is recomputed from selectedItems on each bind, because a recycled row may
			// still show the state of the item it last held.
			viewHolder.checkBox.setChecked(selectedItems.containsKey(position));
			// The position is stored on the checkbox so the listener reads the row it is bound to
			// now, not the one it was created for.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					int position = (Integer) cb.getTag();
					
					if(cb.isChecked()){
						selectedItems.put(position, fileList.get(position ));
					}else{
						selectedItems.remove(position);
					}
					// Every tick or untick recomputes the total size, the button state and the
					// select-all box.
					updateSelectionState();
					
				}
				
			});
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@SuppressWarnings("deprecation")
	public void selectAll(boolean isSelect) {
		if (isSelect) {
			for (int i = 0, count = fileList.size(); i < count; i++) {
				if (!selectedItems.containsKey(i )) {
					selectedItems.put(i , fileList.get(i ));
				}
			}
		} else {
			selectedItems.clear();
		}

		adapter.notifyDataSetChanged();
		updateSelectionState();

	}
	

	public void setSelectAllChecked(boolean value){
		selectAllBox.setChecked(value);
	}

	/**
	 * Sums the sizes of the selected entries for the delete label. The select-all box is checked
	 * exactly when the selection count equals the list size: ticking 3 of 3 files checks it, and
	 * unticking one clears it. An empty list with no selection also counts as all selected. Both
	 * buttons are enabled whenever at least one item is ticked.
	 */
	private void updateSelectionState() {
		long totalSize = 0;

		Iterator<Map.Entry<Integer, FileInfo>> iter = selectedItems.entrySet().iterator(); // 获得map的Iterator
		while (iter.hasNext() && fileList!=null) {
			Map.Entry<Integer, FileInfo> entry = iter.next();
			if( entry == null ) continue;
			FileInfo fileInfo = entry.getValue();
			totalSize += fileInfo.size;
		}
		boolean clickable = selectedItems.size() != 0;
		if(selectedItems.size() == fileList.size()){
			this.setSelectAllChecked(true);
		}else{
			this.setSelectAllChecked(false);
		}
		exportButton.setEnabled(clickable);
		deleteButton.setEnabled(clickable);


		String text = getResources().getString(R.string.delete_trash);
		text = String.format(text,CleanUtil.formatSize(totalSize));
		deleteButton.setText(text);
		
		updateSelectAllText();
	}

	public void updateSelectAllText(){
		// The label names the action a tap would take next: cancel when checked, select all when
		// not.
		String text = selectAllBox.isChecked() ? "取消":"全选";
		selectAllBox.setText(text);
	}

	private void deleteSelected() {
		// Reset before the run so that the handler adds only this run's bytes.
		deletedSize = 0;
		// The background thread works on a copy of the selection taken now; the deleted files
		// leave fileList in onPostExecute, on the main thread that the grid reads it on.
		final Map<Integer, FileInfo> toDelete = new HashMap<Integer, FileInfo>(selectedItems);
		final ArrayList<FileInfo> deleted = new ArrayList<FileInfo>();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Iterator<Map.Entry<Integer, FileInfo>> it = toDelete.entrySet()
						.iterator();
				while (it.hasNext()) {
					// Nothing is deleted when the list is empty.
					if( fileList == null || fileList.size()==0 ){
						break;
					}
					Map.Entry<Integer, FileInfo> entry = it.next();
					if(entry == null) continue;
					
					// Only files that the delete reports as removed count toward the freed size
					// and leave the list; a failed delete leaves the file listed.
					if (CleanUtil.deleteFile(entry.getValue().path)) {
						// 收集数据
						deletedSize += entry.getValue().size;

						deleted.add(entry.getValue());
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// On the main thread: drops the deleted files, then clears the selection because
				// its positions no longer match the shortened list. It then resets the buttons and
				// posts message 1 for the counters and refresh.
				fileList.removeAll(deleted);
				selectedItems.clear();
				updateSelectionState();
				handler.sendEmptyMessageDelayed(1, 0);
			}

		}.execute();

	}
	
	private void exportSelected() {
		new AsyncTask<Void, Void, String>() {
			int exportSuccessCount = 0;
			int exportFailCount = 0;
			int exportTotalCount = 0;
			// Files are copied flat into a wechatfile_export folder under a storage directory on
			// external storage, each keeping its own name.
			String exportDirPath = Environment.getExternalStorageDirectory()
					+ File.separator+"storage"+File.separator+"wechatfile_export"+File.separator;
			// A copy of the selection as it was at the tap, which the background thread reads.
			Map<Integer, FileInfo> toExport = new HashMap<Integer, FileInfo>(selectedItems);

			@Override
			protected String doInBackground(Void... params) {
				// The total is the selection size, so if the loop stops early on an empty list,
				// success plus failure can be less than the total.
				exportTotalCount = toExport.size();
				Iterator<Map.Entry<Integer, FileInfo>> it = toExport.entrySet()
						.iterator();
				while (it.hasNext()) {
					if( fileList == null || fileList.size()==0 ){
						break;
					}
					Map.Entry<Integer, FileInfo> entry = it.next();
					if(entry == null) continue;
					final String srcPath = entry.getValue().path;
					// The folder is created before each copy; mkdirs leaves an existing folder as
					// it is.
					new File(exportDirPath).mkdirs();
					if( CleanUtil.copyFile(srcPath, exportDirPath+entry.getValue().name) ){
						exportSuccessCount++;
					}else{
						exportFailCount++;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The result dialog shows the total, the success count, the folder path and the
				// failure count, for example 4 selected with 3 copied and 1 failed.
				showExportResultDialog(exportTotalCount, exportSuccessCount, exportFailCount, exportDirPath);
			}

		}.execute();

	}
	// 删除文件的对话框
	private void showDeleteDialog(int count) {
		// The confirm button starts the delete before dismissing; the title includes the selected
		// count.
		dialog = CleanUtil.createDialog(WeChatDetailActivity.this, R.layout.dialog_common, getString(R.string.sure_delete, count),
				getString(R.string.message_clean_file_tip), "确定", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteSelected();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Back or a touch outside closes the dialog without deleting.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	

	// 转存文件的对话框
	private void showExportDialog(int count) {
		// Same shape as the delete dialog, but confirming starts the export.
		dialog = CleanUtil.createDialog(WeChatDetailActivity.this, R.layout.dialog_common, getString(R.string.sure_export, count),
				getString(R.string.export_tip), "确定", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exportSelected();
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 转存结果的对话框
	private void showExportResultDialog(int totalCount, int successCount, int failCount, String dirPath) {
		// A single-button dialog: the second label and its listener are both null.
		dialog = CleanUtil.createDialog(WeChatDetailActivity.this, R.layout.dialog_common, "提示",
				getString(R.string.export_result_success, totalCount, successCount, dirPath, failCount),
				"我知道了", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, null);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
