/*
 * Shows a grid of files from the shared static fileList and lets the user tick rows, then delete
 * or export the ticked ones. Ticks live in selectedItems, keyed by grid position. Every change
 * goes through updateSelectionState, which sums the selected sizes into the delete button's label
 * and syncs the select-all box. Delete and export each start only from a confirmation dialog, copy
 * the selection and do their file work in an AsyncTask. A finished delete posts message 1 to the
 * handler, which adds the freed bytes to stored counters and closes the screen once the list is
 * empty. Nothing here fills fileList; it is read as it stands when the screen opens.
 */
package com.lorvidor.cleaneveryday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

public class QQDetailActivity extends Activity implements View.OnClickListener {
    /**
     * 文件列表
     */
    public static ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 全选
     */
    private CheckBox selectAllBox;
    /**
     * 返回
     */
    private View backView;
    /**
     * 语音文件提示
     */
    private View voiceHintView;
    /**
     * 文件列表
     */
    private MyInnerGridView gridView;
    /**
     * 适配器
     */

    private FileAdapter adapter;
    /**
     * 导出按钮
     */
    private TextView exportButton;
    /**
     * 删除按钮
     */
    private TextView cleanButton;
    /**
     * 选中
     */
    private Map<Integer, FileInfo> selectedItems;
    /**
     * 对话框
     */
    private Dialog dialog;
    /**
     * 本次清空了的文件大小 总和
     */
    private long freedSize;

    /**
     * Runs on the main thread. Message 1 is the only case it acts on, and the delete task posts it
     * after fileList has lost the deleted files.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Adds this batch's freed bytes to the all-time counter in preferences.
                    // Example: a stored 3000 and a freedSize of 500 give 3500.
                    long storedSize = PrefsUtil.getLong("qqclean_size_total", 0L);
                    PrefsUtil.putLong("qqclean_size_total", storedSize + freedSize);
                    // 更新累计清理
                    String date = CleanUtil.getCurrentDate();
                    // 日期不一样，清空累积
                    if (!date.equals(PrefsUtil.getString("qqclean_last_time", ""))) {
                        // The today counter is zeroed before adding, so after a date change it
                        // holds only this delete's size.
                        PrefsUtil.putString("qqclean_last_time", date);
                        PrefsUtil.putLong("qqclean_size_today", 0L);
                    }
                    // On the same day the batch adds to what is already stored. Example: a stored
                    // 1200 plus a freedSize of 500 gives 1700.
                    storedSize = PrefsUtil.getLong("qqclean_size_today", 0L);
                    PrefsUtil.putLong("qqclean_size_today", storedSize + freedSize);


                    // An emptied list leaves nothing to show, so the screen closes. Otherwise the
                    // grid redraws from the shorter list.
                    if (fileList != null && fileList.size() == 0) {
                        QQDetailActivity.this.finish();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 删除选中文件
     */
    private void deleteSelected() {
        // 每次删除重新统计大小
        freedSize = 0;

        // freedSize is zeroed just above so the handler adds only this batch. File deletion runs
        // off the main thread, over a copy of the selection taken now; the deleted files leave
        // fileList, the selection is cleared and the message is posted in onPostExecute on the
        // main thread, where the grid reads them.
        final Map<Integer, FileInfo> toDelete = new HashMap<Integer, FileInfo>(selectedItems);
        // Collects only the files whose delete succeeded, so a file that failed stays in fileList
        // and its size is not counted.
        final ArrayList<FileInfo> deleted = new ArrayList<FileInfo>();
        AsyncTask<Void, Void, String> deleteTask;
        deleteTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                Iterator<?> iterator = toDelete.entrySet().iterator();
                Map.Entry<Integer, FileInfo> item = null;
                // Nothing is deleted when fileList is empty.
                while (iterator.hasNext() && fileList != null && fileList.size() != 0) {
                    item = (Map.Entry<Integer, FileInfo>) iterator.next();
                    if (item == null) {
                        continue;
                    }
                    // freedSize grows only when the delete succeeds. The handler reads it after
                    // onPostExecute has posted message 1.
                    if (CleanUtil.deleteFile(item.getValue().path)) {
                        // 累计删除的大小
                        freedSize += item.getValue().size;
                        deleted.add(item.getValue());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Clearing the selection right after the removal is needed because its keys are
                // grid positions, which shift once entries leave fileList. With nothing selected,
                // updateSelectionState then disables both buttons and shows a zero size on the
                // delete label.
                fileList.removeAll(deleted);
                selectedItems.clear();
                updateSelectionState();
                // A zero delay still queues the message, so the handler runs only after this
                // callback has returned.
                handler.sendEmptyMessageDelayed(1, 0);
            }

        };
        deleteTask.execute();
    }

    /**
     * 导出选中文件
     */
    private void exportSelected() {
        AsyncTask<Void, Void, String> exportTask;
        exportTask = new AsyncTask<Void, Void, String>() {

            int successCount;
            int failCount;
            int totalCount;
            // The target is a QQfile_export folder inside a storage folder on external storage.
            // The trailing separator lets a file name be appended directly.
            String exportDir = Environment.getExternalStorageDirectory()
                    + File.separator
                    + "storage" + File.separator
                    + "QQfile_export" + File.separator;
            // A copy of the selection as it was at the tap, which the background thread reads.
            Map<Integer, FileInfo> toExport = new HashMap<Integer, FileInfo>(selectedItems);

            {
                successCount = 0;
                failCount = 0;
                totalCount = 0;
            }

            @Override
            protected String doInBackground(Void... params) {
                // totalCount is the size of the whole selection. successCount and failCount count
                // only the entries the loop reaches.
                totalCount = toExport.size();
                Iterator<?> iterator = toExport.entrySet().iterator();
                Map.Entry<Integer, FileInfo> item = null;
                while (iterator.hasNext() && fileList != null && fileList.size() != 0) {
                    item = (Map.Entry<Integer, FileInfo>) iterator.next();
                    if (item == null) {
                        continue;
                    }

                    String src = item.getValue().path;

                    File desfile = new File(exportDir);
                    // mkdirs runs before every copy and creates any missing parent folders. It
                    // returns false without error when the folder already exists.
                    desfile.mkdirs();

                    // Each file keeps its own name in the export folder. The boolean from copyFile
                    // decides which counter grows.
                    if (CleanUtil.copyFile(src, exportDir + item.getValue().name)) {
                        successCount++;
                    } else {
                        failCount++;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the result dialog can be shown from
                // here.
                showExportResult(totalCount, successCount, failCount, exportDir);
            }
        };
        exportTask.execute();
    }

    /**
     * Recomputes the controls from selectedItems. Export and delete are enabled only when
     * something is selected, and select-all is checked only when every row is selected. Example:
     * with 2 of 5 files ticked, sized 100 and 300 bytes, both buttons are enabled, the label is
     * formatted with 400 bytes and select-all is unchecked.
     */
    private void updateSelectionState() {
        // 导出按钮状态
        Iterator<?> iterator = selectedItems.entrySet().iterator();
        Map.Entry<Integer, FileInfo> item = null;
        long fileSize = 0;
        while (iterator.hasNext() && fileList != null) {
            item = (Map.Entry<Integer, FileInfo>) iterator.next();
            if (item == null) {
                continue;
            }
            fileSize += item.getValue().size;
        }
        boolean enabled = (selectedItems.size() != 0);
        // Comparing counts works because the keys are positions within fileList, so a full
        // selection has exactly fileList.size() entries. An empty list with no selection also
        // counts as all selected.
        if (selectedItems.size() == fileList.size()) {
            setSelectAllChecked(true);
        } else {
            setSelectAllChecked(false);
        }
        exportButton.setEnabled(enabled);

        cleanButton.setEnabled(enabled);
        // The delete_trash string takes one format argument, the readable form of the summed size.
        String format = getResources().getString(R.string.delete_trash);
        cleanButton.setText(String.format(format, CleanUtil.formatSize(fileSize)));

        // 全选按钮
        updateSelectAllText();
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(int count) {
        // The dialog is kept in a field so its button listeners can dismiss it. Confirming starts
        // the delete before the dialog closes, and either button closes it.
        dialog = CleanUtil.createDialog(this, R.layout.dialog_common, getString(R.string.sure_delete, count),
                getString(R.string.message_clean_file_tip), "确定",
                "取消", new View.OnClickListener() {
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
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 导出的dialog
     */
    private void showExportDialog(int count) {
        // Confirming starts the background export. The count shown is the selection size at the
        // moment of the tap.
        dialog = CleanUtil
                .createDialog(this, R.layout.dialog_common,
                        getString(R.string.sure_export, count),
                        getString(R.string.export_tip), "确定",
                        "取消", new View.OnClickListener() {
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

    private void showExportResult(int totalCount, int successCount, int failCount, String exportDir) {

        // Reports the export's total, successes, target folder and failures in one message, with a
        // single acknowledge listener that closes the dialog.
        dialog = CleanUtil.createDialog(this, R.layout.dialog_common,
                "提示",
                getString(R.string.export_result_success, totalCount, successCount, exportDir, failCount),
                "我知道了",
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 全选图片
     */
    public void selectAll(boolean checked) {

        // Ticking adds every position not yet selected and leaves existing entries as they are;
        // unticking clears them all. notifyDataSetChanged then redraws each row's checkbox from
        // selectedItems.
        if (checked) {

            for (int position = 0, size = fileList.size(); position < size; position++) {
                if (!selectedItems.containsKey(position)) {
                    selectedItems.put(position, fileList.get(position));
                }
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * 设置全选的状态
     */
    public void setSelectAllChecked(boolean checked) {
        selectAllBox.setChecked(checked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:

                finish();
                break;
            case R.id.select_button:
                // 全选
                if (null != fileList) {
                    // The box has already toggled when the click arrives, so its new state decides
                    // whether to select or clear everything.
                    selectAll(selectAllBox.isChecked());
                }
                break;
            case R.id.bottom_delete_button:

                // These buttons are enabled only while something is selected, so the count passed
                // to the dialog is at least one.
                showDeleteDialog(selectedItems.size());
                break;
            case R.id.bottom_export_button:

                showExportDialog(selectedItems.size());
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_detail);

        freedSize = 0;
        // The title extra names the category. The voice file category hides export and shows a
        // hint in its place.
        String title = getIntent().getExtras().getString("title");

        backView = findViewById(R.id.back_btn);
        voiceHintView = findViewById(R.id.voice_tips_view);
        titleView = findViewById(R.id.title);
        titleView.setText(title);

        selectAllBox = findViewById(R.id.select_button);
        backView.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        selectAllBox.setVisibility(View.VISIBLE);
        cleanButton = findViewById(R.id.bottom_delete_button);
        exportButton = findViewById(R.id.bottom_export_button);
        exportButton.setOnClickListener(this);
        // Both buttons start disabled, and the label shows a zero size to match the empty
        // selection.
        exportButton.setEnabled(false);
        cleanButton.setText(String.format(getResources().getString(R.string.delete_trash), CleanUtil.formatSize(0L)));
        cleanButton.setOnClickListener(this);
        cleanButton.setEnabled(false);
        gridView = findViewById(R.id.picture_detali_view);
        if (title.equals("语音文件")) {

            voiceHintView.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.GONE);
        } else {
            voiceHintView.setVisibility(View.GONE);
            exportButton.setVisibility(View.VISIBLE);
        }
        // The selection map must exist before the adapter binds rows, because getView reads it.
        selectedItems = new HashMap<Integer, FileInfo>();

        adapter = new FileAdapter(this);

        // The adapter is attached only when fileList exists, because getCount reads the list
        // directly.
        if (fileList != null) {
            gridView.setAdapter(adapter);
        }
        // 广告条
        findViewById(R.id.ad_bar_btn).setVisibility(AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ? View.VISIBLE : View.GONE);
        // Does nothing while ads are off. Otherwise it opens the configured link, either in an
        // outside app or in WebViewActivity.
        findViewById(R.id.ad_bar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdConfig.isAdEnabled()) {
                    return;
                }
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Among the apps that can view the link, the first system app is preferred. If
                    // none is a system app, the first match is used. Example: matches [app A,
                    // system browser] pick index 1.
                    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int len = resInfos.size();
                    if (len > 0) {
                        // 优先使用系统应用打开
                        int pre = 0;
                        String pkgCurrent;
                        PackageManager pm = getPackageManager();
                        for (int i = 0; i < len; ++i) {
                            pkgCurrent = resInfos.get(i).activityInfo.packageName;
                            try {
                                PackageInfo pkgInfo = pm.getPackageInfo(pkgCurrent, 0);
                                if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    // is system, ready
                                    pre = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClassName(resInfos.get(pre).activityInfo.packageName, resInfos.get(pre).activityInfo.name);
                    }
                    // When nothing matched, the intent is sent without an explicit class.
                    startActivity(intent);
                } else {
                    Intent it = new Intent(QQDetailActivity.this, WebViewActivity.class);
                    it.putExtra("_url", AdConfig.getRedUrl());
                    it.putExtra("_title", "close");
                    startActivity(it);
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

    /**
     * Rows mirror fileList by index. The item id is the position, which is the same key that
     * selectedItems uses.
     */
    class FileAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        HashMap<String, Integer> iconedMap;

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            iconedMap = new HashMap<String, Integer>();
            // Maps lowercase extensions to office, text and exe icons. Any extension not listed
            // falls back to the unknown icon.
            iconedMap.put("doc", R.drawable.office_doc);
            iconedMap.put("dot", R.drawable.office_doc);
            iconedMap.put("wps", R.drawable.office_doc);
            iconedMap.put("docx", R.drawable.office_doc);
            iconedMap.put("dotx", R.drawable.office_doc);
            iconedMap.put("ppt", R.drawable.office_ppt);
            iconedMap.put("pps", R.drawable.office_ppt);
            iconedMap.put("pos", R.drawable.office_ppt);
            iconedMap.put("pptx", R.drawable.office_ppt);
            iconedMap.put("ppsx", R.drawable.office_ppt);
            iconedMap.put("potx", R.drawable.office_ppt);
            iconedMap.put("dps", R.drawable.office_ppt);
            iconedMap.put("xls", R.drawable.office_excel);
            iconedMap.put("xlt", R.drawable.office_excel);
            iconedMap.put("xlsx", R.drawable.office_excel);
            iconedMap.put("xltx", R.drawable.office_excel);
            iconedMap.put("et", R.drawable.office_excel);
            iconedMap.put("pdf", R.drawable.office_pdf);
            iconedMap.put("txt", R.drawable.file_txt);
            iconedMap.put("exe", R.drawable.fileexe);
        }

        private void setIconForName(ImageView imageView, String fileName) {
            try {

                // Takes the text after the last dot and lowercases it before the lookup. With no
                // dot, lastIndexOf returns -1, so the whole name is used. A null name throws and
                // lands in the catch. Example: Report.DOCX gives docx, which maps to office_doc.
                String icoKind = fileName.substring(fileName.lastIndexOf(".") + 1);
                Integer icoId = iconedMap.get(icoKind.toLowerCase(Locale.CHINA));

                if (icoId != null) {
                    imageView.setImageResource(icoId.intValue());
                } else {
                    // 默认图标
                    imageView.setImageResource(R.drawable.file_unkonw);
                }
            } catch (Exception e) {
                // 默认图标
                imageView.setImageResource(R.drawable.file_unkonw);
            }
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {

            return fileList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Recycled rows reuse their holder from the tag, so the inflate and the lookups happen
            // once per row view.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.cleaning_grid_detail_item2, parent, false);
                viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
                viewHolder.icon = convertView.findViewById(R.id.imageView);
                viewHolder.icon.setAdjustViewBounds(false);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Pictures and videos get a thumbnail loaded from the file URI. Music, apk and zip get
            // fixed icons, and anything else is chosen by extension.
            if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Picture
                    || ((FileInfo) getItem(position)).category == FileCategory.AppKind.Video) {
                Uri uri = Uri.fromFile(new File(((FileInfo) getItem(position)).path));
                ImageLoader.getInstance().displayImage(uri + "", viewHolder.icon, DisplayImageOptions.createSimple());

            } else if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Music) {
                viewHolder.icon.setImageResource(R.drawable.file_music);
            } else if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Apk) {
                viewHolder.icon.setImageResource(R.drawable.file_apk);
            } else if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Zip) {
                viewHolder.icon.setImageResource(R.drawable.file_zip);
            } else {
                setIconForName(viewHolder.icon, ((FileInfo) getItem(position)).name);
            }
            // The checked state and the position tag are reset on every bind, because a recycled
            // row still holds the state of the row it showed before. The listener reads the row it
            // now shows from the tag.
            viewHolder.checkBox.setChecked(selectedItems.containsKey(position));
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    int position = (Integer) checkBox.getTag();
                    if (checkBox.isChecked()) {
                        // The stored FileInfo is whatever fileList holds at that position when the
                        // box is clicked.
                        selectedItems.put(position, fileList.get(position));
                    } else {
                        selectedItems.remove(position);
                    }
                    updateSelectionState();
                }
            });

            return convertView;
        }
    }

    class ItemViewHolder {
        ImageView icon;
        CheckBox checkBox;
    }

    /**
     * The label offers the opposite of the box's state: the select-all text while unchecked and
     * the cancel text while checked.
     */
    public void updateSelectAllText() {
        // 更新文本
        String all = "全选";
        if (selectAllBox.isChecked()) {
            all = "取消";
        }
        selectAllBox.setText(all);
    }
}
