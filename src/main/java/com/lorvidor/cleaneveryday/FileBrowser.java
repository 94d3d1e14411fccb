/*
 * Lists one directory at a time, starting at external storage. open() rebuilds the entries list
 * and the adapter's labels in the same order, so a tapped position maps back to its File. Only
 * folder taps navigate; tapping a file does nothing. The current field tracks where the user is,
 * and back compares it with root to choose between stepping up and leaving.
 */
package com.lorvidor.cleaneveryday;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 所有文件: browses external storage, folders first; a tap opens a folder, back steps up to its
 * parent and, at the top, closes the screen.
 */
public class FileBrowser extends Activity implements AdapterView.OnItemClickListener {
    private File root;
    private File current;
    private TextView pathText;
    private ArrayAdapter<String> adapter;
    /**
     * Sorted children of the current directory; the adapter holds their display strings at the
     * same positions.
     */
    private List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        pathText = findViewById(R.id.browser_path);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.browser_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    private void open(File dir) {
        current = dir;
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        File[] children = dir.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error, and that shows as an
        // empty list.
        if (children != null) {
            entries.addAll(Arrays.asList(children));
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files, then names compare ignoring case, so "Music",
                // "alarms" and "b.txt" list as "alarms/", "Music/", "b.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : entries) {
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            open(f);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation only goes down from root, so stepping to parents always ends back at root,
        // where back closes the activity.
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            open(current.getParentFile());
        }
    }
}
