/*
 * The view starts a ScanTask that fills files, and showFiles then picks between the list and the
 * result page. Checking a row or calling selectAll changes selectedItems, and updateSelection then
 * updates the clean button and, through the abstract hooks, the host's title and select-all box.
 * The clean button asks for confirmation, deleteSelected removes files on a background task, and
 * showFiles runs again. So files, selectedItems and cleanSize are shared by the scan, the adapter
 * and the delete step.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import java.util.Map;

/**
 * What the installer-package, picture, video and archive cleaners share: walks external storage
 * for the files of one kind, lists them with select boxes, deletes the checked ones after a confirm
 * dialog and, once none is left, puts CleanOverFragment in its own place under the subclass's
 * simple name. Selection is keyed by list position, as in FileManagerFragment.
 */
public abstract class BaseFileListFragment extends Fragment implements View.OnClickListener {
    /**
     * Shown as the title whenever nothing is selected.
     */
    private final String title;
    private final String emptyText;
    /**
     * Decides which scanned files are kept and which icon each row gets.
     */
    private final FileCategory.AppKind kind;

    /**
     * Application context, handed to createInfo on the scan thread.
     */
    private Context context;
    private TextView statusText;
    private View loadingView;
    private View bottomBar;
    private TextView cleanButton;
    private View emptyContainer;
    private FileAdapter adapter;
    /**
     * Keys are row positions in files and are valid only until files changes; the delete step
     * clears the map for that reason.
     */
    private Map<Integer, FileInfo> selectedItems = new HashMap<>();
    private ArrayList<FileInfo> files = new ArrayList<>();
    private Dialog confirmDialog;
    private Dialog progressDialog;
    /**
     * Counts the files removed by the last delete, one per file rather than bytes; showFiles
     * passes it on and then resets it.
     */
    private long cleanSize = 0;

    protected BaseFileListFragment(String title, String emptyText, FileCategory.AppKind kind) {
        this.title = title;
        this.emptyText = emptyText;
        this.kind = kind;
    }

    /**
     * Shows the title and the select-all box's state and text on the activity.
     */
    protected abstract void showSelection(String title, boolean allSelected);

    /**
     * Hides the activity's select-all box; its ad slot may show instead.
     */
    protected abstract void hideSelectAll();

    /**
     * The row for a file of this kind; runs on the scan thread.
     */
    protected FileInfo createInfo(Context context, FileInfo info) {
        return info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_manager, container, false);
        context = getActivity().getApplicationContext();
        statusText = view.findViewById(R.id.status_text);
        loadingView = view.findViewById(R.id.loading_icon);
        bottomBar = view.findViewById(R.id.bottom_bar);
        cleanButton = view.findViewById(R.id.clean_button);
        emptyContainer = view.findViewById(R.id.empty_container);
        ((TextView) view.findViewById(R.id.empty_text)).setText(emptyText);
        adapter = new FileAdapter();
        ((ListView) view.findViewById(R.id.file_list)).setAdapter(adapter);
        // Starts at size zero and disabled, since nothing is checked yet.
        cleanButton.setText(getString(R.string.dustmore_clean_format, CleanUtil.formatSize(0)));
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this);
        loadingView.setVisibility(View.VISIBLE);
        // A fresh scan runs whenever the view is created again.
        new ScanTask().execute();
        return view;
    }

    class ScanTask extends AsyncTask<Void, String, ArrayList<FileInfo>> {
        @Override
        protected ArrayList<FileInfo> doInBackground(Void... voids) {
            ArrayList<FileInfo> found = new ArrayList<>();
            find(Environment.getExternalStorageDirectory(), found);
            return found;
        }

        private void find(File dir, ArrayList<FileInfo> found) {
            // Sends each directory to onProgressUpdate, which shows it on the main thread.
            publishProgress(dir.getAbsolutePath());
            File[] children = dir.listFiles();
            // listFiles gives null for an unreadable directory, and that directory is skipped.
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    find(child, found);
                } else {
                    FileInfo info = CleanUtil.getFileInfo(child.getAbsolutePath(), true);
                    // getFileInfo may return null; only files whose category equals this
                    // fragment's kind are kept.
                    if (info != null && info.category == kind) {
                        found.add(createInfo(context, info));
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... dir) {
            statusText.setText("正在扫描中:" + dir[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> found) {
            // The adapter reads the files field on each call, so assigning the new list is enough
            // before notifying.
            files = found;
            showFiles();
        }
    }

    /**
     * After a scan or a delete: the list, or with nothing left the result page with the count
     * deleted.
     */
    private void showFiles() {
        loadingView.setVisibility(View.GONE);
        // Reached both when the first scan finds nothing, with cleanSize 0, and when a delete
        // removes the last file.
        if (files.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            hideSelectAll();
            // getId() is this fragment's container, so the result page takes this fragment's place
            // there.
            getFragmentManager().beginTransaction()
                    .replace(getId(), CleanOverFragment.newInstance(cleanSize, getClass().getSimpleName()), "cleanover")
                    .commit();
        } else {
            // Records the previous delete's count under the subclass's name before zeroing it, so
            // no delete is counted twice; after a plain scan the count is 0.
            CleanUtil.recordCleanCount(cleanSize, getClass().getSimpleName());
            cleanSize = 0;
            statusText.setText("定期清理,释放更多空间");
            adapter.notifyDataSetChanged();
        }
    }

    private void updateSelection() {
        long size = 0;
        // For example, checked files of 1 MB and 3 MB make the button show the format filled with
        // 4 MB.
        for (FileInfo info : selectedItems.values()) {
            size += info.size;
        }
        cleanButton.setEnabled(!selectedItems.isEmpty());
        cleanButton.setText(getString(R.string.dustmore_clean_format, CleanUtil.formatSize(size)));
        // With files empty and nothing selected, 0 equals 0, so the host is told that all rows are
        // selected.
        showSelection(selectedItems.isEmpty() ? title
                        : getString(R.string.file_manager_title_format, selectedItems.size()),
                selectedItems.size() == files.size());
    }

    /**
     * true selects every row by position and false clears all; either way the rows are redrawn so
     * their boxes match.
     */
    public void selectAll(boolean flag) {
        selectedItems.clear();
        if (flag) {
            for (int i = 0; i < files.size(); i++) {
                selectedItems.put(i, files.get(i));
            }
        }
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        // The message carries the number of checked files.
        confirmDialog = CleanUtil.createDialog(getActivity(), R.layout.clean_dialog, "提示",
                getString(R.string.dustmore_clean_message, selectedItems.size()), "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        deleteSelected();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    private void deleteSelected() {
        progressDialog = CleanUtil.createLoadingDialog(getActivity(), R.layout.little_progress_dialog);
        // Not cancelable, so the user cannot act on the list while files are being deleted.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A file whose delete fails stays listed.
                for (FileInfo info : selectedItems.values()) {
                    if (CleanUtil.deleteFile(info.path)) {
                        files.remove(info);
                        // Each successful delete adds one, whatever the file's size.
                        cleanSize++;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
                // Positions shift after removals; deleting row 0, for example, moves the old row 1
                // to 0. The old keys are therefore dropped before redrawing.
                selectedItems.clear();
                updateSelection();
                showFiles();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one passed to onPageEnd, so each visit is paired.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_manager_item, parent, false);
            }
            FileInfo info = files.get(position);
            ImageView icon = view.findViewById(R.id.file_icon);
            // Apk and Zip rows get a fixed icon; other kinds load a thumbnail from the file's URI
            // through ImageLoader.
            if (kind == FileCategory.AppKind.Apk) {
                icon.setImageResource(R.drawable.ic_apk);
            } else if (kind == FileCategory.AppKind.Zip) {
                icon.setImageResource(R.drawable.ic_zip);
            } else {
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(info.path)) + "", icon,
                        DisplayImageOptions.createSimple());
            }
            ((TextView) view.findViewById(R.id.file_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.file_length)).setText(CleanUtil.formatSize(info.size));
            ((TextView) view.findViewById(R.id.file_date)).setText(CleanUtil.formatDate(info.date, "yyyy/MM/dd HH:mm"));
            CheckBox checkBox = view.findViewById(R.id.select_check);
            // Rows are recycled, so the box is set from selectedItems on every bind rather than
            // kept in the view.
            checkBox.setChecked(selectedItems.containsKey(position));
            // A new listener is set on each bind and captures this row's position, replacing the
            // one from the row's earlier use.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        selectedItems.put(position, files.get(position));
                    } else {
                        selectedItems.remove(position);
                    }
                    updateSelection();
                }
            });
            return view;
        }
    }
}
