/*
 * Scans external storage for files over 10 MB, lists them with type icons, and deletes the checked
 * ones after the user confirms. Two AsyncTasks do the work: one scans and one deletes. Progress
 * and completion reach the UI through the Handler, as message 0 and message 1. Each row's check
 * box writes into selectedItems, keyed by list position. updateSelection then derives the clean
 * button label, the select-all state and the title from that map. Only the completion message
 * swaps in CleanOverFragment, and only when the list is empty.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FileManagerFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView statusText;
    protected View loadingView;
    private View bottomBar;
    private TextView cleanButton;
    private ListView fileList;
    private View emptyContainer;
    private FileAdapter adapter;
    /**
     * Selected rows keyed by their position in files, with the FileInfo taken from files at that
     * position, so keys stay valid only until files changes.
     */
    private Map<Integer, FileInfo> selectedItems;
    private ArrayList<FileInfo> files = new ArrayList<>();
    private Dialog progressDialog;
    private Dialog confirmDialog;
    /**
     * Lets the completion message replace this page with CleanOverFragment only once; onDestroy
     * sets it back to true.
     */
    private boolean cleanOverShown = true;
    /**
     * Passed to CleanOverFragment and recordCleanCount; it stays 0 until deleteSelected stores the
     * item count it was given.
     */
    private long cleanSize = 0;
    /**
     * Shared static instance; getInstance creates it lazily, while newInstance always replaces it
     * with a fresh fragment.
     */
    private static FileManagerFragment instance;

    public static FileManagerFragment getInstance() {
        if (instance == null)
            instance = new FileManagerFragment();
        return instance;
    }

    public static FileManagerFragment newInstance() {
        if (instance != null)
            instance = null;
        // Any earlier instance is dropped, so later getInstance calls return this new one.
        instance = new FileManagerFragment();
        return instance;
    }

    // 初始化控件
    private void initViews(View view) {
        statusText = view.findViewById(R.id.status_text);//正在扫描中:/
        loadingView = view.findViewById(R.id.loading_icon);
        bottomBar = view.findViewById(R.id.bottom_bar);
        cleanButton = view.findViewById(R.id.clean_button);
        // Starts the button at the formatted size of 0 bytes, before anything is selected.
        cleanButton.setText(String.format(getActivity().getResources().getString(R.string.dustmore_clean_format),
                CleanUtil.formatSize(0)));

        fileList = view.findViewById(R.id.file_list);
        emptyContainer = view.findViewById(R.id.empty_container);
        TextView emptyTextView = emptyContainer.findViewById(R.id.empty_text);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_icon, 0, 0);
        emptyTextView.setText("没有任何文档");
        // Both collections are recreated here, so any list or selection from an earlier view of
        // this fragment is discarded.
        selectedItems = new HashMap<Integer, FileInfo>();
        files = new ArrayList<>();
        adapter = new FileAdapter(getActivity());
        fileList.setAdapter(adapter);
    }

    /**
     * Sums the sizes of all selected entries for the clean button. The button stays disabled while
     * nothing is selected. Select-all is reported as checked when the selection count equals the
     * list size, which also holds when both are 0.
     */
    private void updateSelection(Context context) {
        long selectedSize = 0;
        Iterator<Map.Entry<Integer, FileInfo>> itor = selectedItems.entrySet().iterator();
        while (itor.hasNext() && files != null) {
            Map.Entry<Integer, FileInfo> entry = itor.next();
            if (entry == null) {
                continue;
            }
            selectedSize += entry.getValue().size;
        }
        boolean enabled = (selectedItems.size() != 0);
        if(selectedItems.size() == files.size()){
            ((FileManagerActivity)getActivity()).setSelectAllChecked(true);
        }else{
            ((FileManagerActivity)getActivity()).setSelectAllChecked(false);
        }
        cleanButton.setEnabled(enabled);
        String sizeFormat = context.getResources().getString(R.string.dustmore_clean_format);
        cleanButton.setText(String.format(sizeFormat, CleanUtil.formatSize(selectedSize)));
        ((FileManagerActivity)getActivity()).updateSelectAllText();
        // With 3 items selected, the title uses the format string with 3; with none it falls back
        // to the fixed title.
        if(selectedItems.size() != 0)
            ((FileManagerActivity)getActivity()).setTitleText(getString(R.string.file_manager_title_format,selectedItems.size()));
        else
            ((FileManagerActivity)getActivity()).setTitleText("大文件清理");
    }

    // 查找10M以上的文件,并放入file_list
    public ArrayList<String> findLargeFiles(File dir, ArrayList<String> file_list) {
        // Walks the tree depth first. A file is added only if it is strictly larger than 10 * 1024
        // * 1024 = 10485760 bytes, so a file of exactly 10 MiB is skipped.
        if (dir.isFile()) {
            if (dir.length() > 10 * 1024 * 1024) {// 10M以上
                try {
                    file_list.add(dir.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {// 遍历文件夹下的每个目录或文件
            // Each directory entered posts message 0 with its path before its children are read,
            // so the status line follows the walk. This runs on the scan thread, so the Handler
            // carries the text to its own thread.
            Message msg0 = Message.obtain();
            msg0.what = 0;//用于信息提示
            msg0.obj = dir.getAbsolutePath();
            handler.sendMessage(msg0);
            // listFiles gives null for an unreadable directory and an empty array for an empty
            // one; both add nothing.
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0)
                ;
            else
                for (File file : files) {
                    findLargeFiles(file, file_list);
                }
        }
        return file_list;
    }

    // handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 shows the folder being scanned. Message 1 ends a scan or a delete and
            // picks the empty page or the list from the current size of files.
            switch (msg.what) {
                case 0:  //更新提示信息:)
                    String path = (String) msg.obj;
                    emptyContainer.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    statusText.setText("正在扫描中:" + path);
                    break;
                case 1: //扫描&删除完成
                    // A scan or delete that ends after the page has left has nothing to show.
                    if (!isAdded()) {
                        break;
                    }
                    loadingView.setVisibility(View.GONE);
                    // An empty result hides the bottom bar and select-all, then hands over to
                    // CleanOverFragment once with the current cleanSize.
                    if (files != null && files.size() == 0) {
                        emptyContainer.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.GONE);
                        ((FileManagerActivity)getActivity()).setSelectAllVisibility(View.GONE);
                        if (cleanOverShown) {
                            cleanOverShown = false;
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    replace(R.id.layout_content, CleanOverFragment.newInstance(cleanSize,"FileManagerFragment"), "cleanover")
                                    .commit();
                        }
                    } else {
                        // Reached after every scan or delete that leaves files non-empty,
                        // including the first scan, when cleanSize is still 0.
                        CleanUtil.recordCleanCount(cleanSize,"FileManagerFragment");
                        fileList.setVisibility(View.VISIBLE);
                        bottomBar.setEnabled(true);
                        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                        statusText.setText("定期清理,释放更多空间");
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    /**
     * Fills found from the storage walk, then on the main thread swaps it into files and posts
     * message 1.
     */
    class ScanTask extends AsyncTask<Void, Void, String> {
        // Filled off the main thread; it becomes files, which the adapter reads, in onPostExecute.
        private final ArrayList<FileInfo> found = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            ArrayList<String> file_list = new ArrayList<>();
            // Blocks this background thread for the whole recursive walk of external storage. The
            // directory messages it posts are handled meanwhile.
            findLargeFiles(Environment.getExternalStorageDirectory(), file_list);
            for (int i = 0; i < file_list.size(); i++) {
                FileInfo fileInfo = CleanUtil.getFileInfo(file_list.get(i), true);
                // Paths for which getFileInfo gives null are dropped, so found can be shorter than
                // file_list.
                if (fileInfo != null) {
                    found.add(fileInfo);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The field gets the new list here. The adapter reads the field on every call, so it
            // sees this list after notifyDataSetChanged.
            files = found;
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(1, 0);
        }
    }

    /**
     * true adds every position from 0 to files.size() - 1 that is not already selected, keeping
     * existing entries; false empties the selection. The list and the button state are then
     * refreshed.
     */
    public void selectAll(boolean flag) {
        if (flag) {
            int size = files.size();
            for (int i = 0; i < size; i++) {
                if (!selectedItems.containsKey(i)) {
                    selectedItems.put(i, files.get(i));
                }
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        updateSelection(getActivity());
    }


    /**
     * Reads files from the fragment on each call, so replacing or shrinking that list only needs
     * notifyDataSetChanged. Rows show an icon, the name, the size, the date and a check box bound
     * to selectedItems.
     */
    class FileAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * Lower-case extension to drawable; several extensions share one icon, for example doc,
         * dot, docx and dotx.
         */
        HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            iconMap.put("doc", R.drawable.ic_doc);
            iconMap.put("dot", R.drawable.ic_doc);
            iconMap.put("wps", R.drawable.ic_wps);
            iconMap.put("docx", R.drawable.ic_doc);
            iconMap.put("dotx", R.drawable.ic_doc);

            iconMap.put("ppt", R.drawable.ic_ppt);
            iconMap.put("pps", R.drawable.ic_ppt);
            iconMap.put("pos", R.drawable.ic_ppt);
            iconMap.put("pptx", R.drawable.ic_ppt);
            iconMap.put("ppsx", R.drawable.ic_ppt);
            iconMap.put("potx", R.drawable.ic_ppt);
            iconMap.put("dps", R.drawable.ic_ppt);

            iconMap.put("xls", R.drawable.ic_excel);
            iconMap.put("xlt", R.drawable.ic_excel);
            iconMap.put("xlsx", R.drawable.ic_excel);
            iconMap.put("xltx", R.drawable.ic_excel);
            iconMap.put("et", R.drawable.ic_excel);

            iconMap.put("pdf", R.drawable.ic_pdf);
            iconMap.put("txt", R.drawable.ic_txt);
            iconMap.put("ebk", R.drawable.ic_ebook);
            iconMap.put("ebk3", R.drawable.ic_ebook);

            iconMap.put("htm", R.drawable.file_icon_html);
            iconMap.put("html", R.drawable.file_icon_html);
            iconMap.put("xht", R.drawable.file_icon_html);
            iconMap.put("xhtm", R.drawable.file_icon_html);
            iconMap.put("xhtml", R.drawable.file_icon_html);
        }

        /**
         * Fallback icon lookup by extension for rows whose category has no icon of its own.
         */
        private void setFileIcon(ImageView view, String file_name) {
            try {
                // Takes the text after the last dot, so "Report.DOCX" gives "docx" and ic_doc. A
                // name with no dot gives index -1 + 1 = 0, so the whole name becomes the key and
                // usually misses, giving default_icon.
                String suffix = file_name.substring(file_name.lastIndexOf(".") + 1);
                Integer iconRes = iconMap.get(suffix.toLowerCase(Locale.CHINA));
                if (iconRes != null)
                    view.setImageResource(iconRes);
                else
                    view.setImageResource(R.drawable.default_icon);

            } catch (Exception e) {
                // Any failure, such as a null name, also falls back to default_icon.
                view.setImageResource(R.drawable.default_icon);
            }
        }

        @Override
        public int getCount() {
            return FileManagerFragment.this.files.size();
        }

        @Override
        public Object getItem(int position) {
            return FileManagerFragment.this.files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        FileManagerFragment getFragment() {
            return FileManagerFragment.this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles row views: a new view is inflated and its children cached in a ViewHolder
            // only when the list has none to reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.file_manager_item, null);
                viewHolder.nameText = convertView.findViewById(R.id.file_name);
                viewHolder.sizeText = convertView.findViewById(R.id.file_length);
                viewHolder.dateText = convertView.findViewById(R.id.file_date);
                viewHolder.checkBox = convertView.findViewById(R.id.select_check);
                viewHolder.icon = convertView.findViewById(R.id.file_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is chosen in this order: music gets a fixed icon, video and picture get a
            // thumbnail from ImageLoader, APK and archive get fixed icons, and anything else is
            // looked up by extension.
            if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Music) {
                viewHolder.icon.setImageResource(R.drawable.ic_music);
            } else if (((FileInfo) getItem(position)).category == FileCategory.AppKind.Video
                    || ((FileInfo) getItem(position)).category == FileCategory.AppKind.Picture ) {
                // ImageLoader is given the file URI as a string, so the thumbnail is loaded from
                // the local file path.
                Uri uri = Uri.fromFile(new File(((FileInfo) getItem(position)).path));
                ImageLoader.getInstance().displayImage(uri + "", viewHolder.icon, DisplayImageOptions.createSimple());
            } else if (((FileInfo)getItem(position)).category == FileCategory.AppKind.Apk){
                viewHolder.icon.setImageResource(R.drawable.ic_apk);
            } else if (((FileInfo)getItem(position)).category == FileCategory.AppKind.Zip){
                viewHolder.icon.setImageResource(R.drawable.ic_zip);
            } else {
                setFileIcon(viewHolder.icon, ((FileInfo) getItem(position)).name);
            }
            viewHolder.nameText.setText(((FileInfo) getItem(position)).name);
            viewHolder.sizeText.setText(CleanUtil.formatSize(((FileInfo) getItem(position)).size));
            viewHolder.dateText.setText(CleanUtil.formatDate(((FileInfo) getItem(position)).date, "yyyy/MM/dd HH:mm"));
            // The check state is reset on every bind, because a recycled view still shows the
            // state of the row it last displayed.
            viewHolder.checkBox.setChecked(selectedItems.containsKey(position));
            // The position goes on the view's tag, and the listener reads it back, so a recycled
            // box updates the row it now shows.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // Checking stores files.get(pos) under pos, and unchecking removes that key;
                    // the clean button and the title are then recomputed.
                    int pos = (Integer) checkBox.getTag();
                    if (checkBox.isChecked()) {
                        selectedItems.put(pos, files.get(pos));
                    } else {
                        selectedItems.remove(pos);
                    }
                    getFragment().updateSelection(context);
                }
            });
            return convertView;
        }
    }

    // ui wrapper class
    class ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        CheckBox checkBox;
        ImageView icon;
    }

    @Override
    public void onClick(View v) {
        // Only the clean button is handled; it asks for confirmation using the number of selected
        // items.
        switch (v.getId()) {
            case R.id.clean_button:
                showConfirmDialog(selectedItems.size(), getActivity());
                break;
        }
    }

    /**
     * Confirming deletes, then closes the dialog; cancelling only closes it. Both listeners
     * dismiss whatever dialog the field holds at that moment, which is the most recently created
     * one.
     */
    private void showConfirmDialog(final int count, Activity activity) {
        confirmDialog = CleanUtil.createDialog(activity,
                R.layout.clean_dialog, "提示",
                getString(R.string.dustmore_clean_message, count),
                "确定",
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelected(count);
                        confirmDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void deleteSelected(int count) {
        // The item count, not a byte total, is stored here and later passed on by message 1.
        cleanSize = count;
        new AsyncTask<Void, Void, String>() {
            // Files deleted off the main thread; they leave files, which the adapter reads, in
            // onPostExecute.
            private final ArrayList<FileInfo> deleted = new ArrayList<>();

            @Override
            protected String doInBackground(Void... params) {
                Iterator<Map.Entry<Integer, FileInfo>> itor = selectedItems.entrySet().iterator();
                // Walks the selection. A file that deleteFile reports as not deleted is left out
                // of deleted and stays in the list. The loop also stops early once files is empty.
                while (itor.hasNext() && files != null && files.size() != 0) {
                    Map.Entry<Integer, FileInfo> entry = itor.next();
                    if (entry == null) {
                        continue;
                    }
                    if (CleanUtil.deleteFile(entry.getValue().path)) {
                        deleted.add(entry.getValue());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The deleted entries are the same objects that were taken from files when they
                // were selected, so removeAll drops exactly those rows.
                files.removeAll(deleted);
                adapter.notifyDataSetChanged();
                // Positions shift after removal, so the old position keys no longer match;
                // clearing the selection avoids pointing at the wrong rows.
                selectedItems.clear();
                updateSelection(getActivity());
                handler.sendEmptyMessageDelayed(1,0);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is built once and reused on later deletes. It cannot be
                // cancelled, so it stays up until onPostExecute dismisses it.
                if (progressDialog == null) {
                    progressDialog = CleanUtil.createLoadingDialog(
                            getActivity(), R.layout.little_progress_dialog);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.file_manager,
                container, false);
        initViews(rootView);
        // The scan runs off the main thread. Its results appear only from its onPostExecute on.
        new ScanTask().execute();
        // onPostExecute runs on the main thread, so it cannot hide the loading icon before this
        // method has finished showing it.
        loadingView.setVisibility(View.VISIBLE);
        cleanButton.setOnClickListener(this);
        bottomBar.setVisibility(View.VISIBLE);
        // The button starts disabled, since nothing is selected until updateSelection runs.
        cleanButton.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Both collections are nulled here; the completion message and the delete loop test files
        // for null before using it.
        if (selectedItems != null ) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (files != null ) {
            files.clear();
            files = null;
        }
        // Resets the one-time hand-over flag and the cleaned amount, so the next instance starts
        // fresh.
        cleanOverShown = true;
        cleanSize = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing for analytics is paired: ended here and started in onResume.
        MobclickAgent.onPageEnd("FileManagerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FileManagerFragment");
    }
}
