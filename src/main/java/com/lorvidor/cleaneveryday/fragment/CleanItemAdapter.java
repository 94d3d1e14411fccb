/*
 * Binds each CleanItem into a recycled boost_item row. The adapter keeps the caller's list itself,
 * so the caller edits it and then calls notifyDataSetChanged.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.CleanItem;
import com.lorvidor.cleaneveryday.util.CleanUtil;

import java.util.List;

/**
 * 应用与缓存列表的行：图标、名称、大小；uninstall 时每行带卸载按钮，交给系统的卸载界面。
 */
class CleanItemAdapter extends BaseAdapter {
    private final List<CleanItem> items;
    /**
     * Fixed for each adapter, so every recycled row was built under the same setting.
     */
    private final boolean uninstall;

    CleanItemAdapter(List<CleanItem> items, boolean uninstall) {
        this.items = items;
        this.uninstall = uninstall;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.boost_item, parent, false);
        }
        final CleanItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.item_size)).setText(CleanUtil.formatSize(item.size));
        // Rows built with uninstall false leave the action view as the layout defines it.
        if (uninstall) {
            View action = convertView.findViewById(R.id.item_action);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DELETE with a package URI opens the system's uninstall prompt. The
                    // list is not changed here; AppFragment reloads on its next resume.
                    parent.getContext().startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.packageName)));
                }
            });
        }
        return convertView;
    }
}
