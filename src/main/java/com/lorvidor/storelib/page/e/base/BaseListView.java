/*
 * Page item that shows a RecyclerView list whose row layouts come from two child items. When
 * MainAppPage parses a page, the list becomes the parent of the elements that follow it, unless
 * its data sets "end". The first child it receives supplies layout type 0 and the second supplies
 * type 1. createView builds the RecyclerView and the adapter once; the load and refresh hooks then
 * call into that adapter.
 */
package com.lorvidor.storelib.page.e.base;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvidor.storelib.R;
import com.lorvidor.storelib.page.MainAppPage;
import com.lorvidor.storelib.widget.XLinearLayoutManager;
import com.lorvidor.storelib.widget.recyclerview.BaseRecyclerAdapter;
import com.lorvidor.storelib.widget.recyclerview.RecyclerViewHolder;

import util.JsonReader;

@SuppressLint("NotifyDataSetChanged")
public abstract class BaseListView<T> extends PageItem {

    public class BaseListAdapter extends BaseRecyclerAdapter<T> {

        protected BaseListAdapter() {
        }

        /**
         * View type 0 uses the first child's layout and type 1 the second's; any other type
         * returns 0.
         */
        @Override
        protected int getLayoutId(int viewType) {
            if (viewType == 0)
                return prevItem.getItemLayout();
            else if (viewType == 1)
                return nextItem.getItemLayout();
            return 0;
        }

        @Override
        protected void bindItem(@NonNull RecyclerViewHolder holder, int position, T item) {

        }

        public boolean isLoadingDone() {
            return false;
        }

        public void onDataChanged() {

        }

        public boolean canLoadMore() {
            // True while the list is not loaded; once loaded, it depends on the "loadMore" flag,
            // which defaults to true.
            return !BaseListView.this.loaded || BaseListView.this.data.optBoolean("loadMore", true);
        }
    }

    protected PageItem prevItem = null, nextItem = null;
    RecyclerView recyclerView = null;
    protected BaseListAdapter listAdapter = null;

    protected BaseListView(MainAppPage page, String id, JsonReader data) {
        super(page, id, data);
    }

    protected abstract BaseListAdapter createAdapter();

    /**
     * Only the first two children are kept; later ones are ignored silently.
     */
    @Override
    public void addChild(PageItem child) {
        if (child == null)
            return;
        if (prevItem == null) {
            prevItem = child;
            return;
        }
        if (nextItem == null) {
            nextItem = child;
            return;
        }
    }

    @Override
    public ViewGroup createView(View old) {
        // Repeat calls return the same RecyclerView, so the adapter is created once per item.
        if (recyclerView != null)
            return recyclerView;
        recyclerView = (RecyclerView) page.inflateLayout(R.layout.t);
        initView(recyclerView);
        recyclerView.setLayoutManager(new XLinearLayoutManager(recyclerView.getContext()));
        listAdapter = createAdapter();
        recyclerView.setAdapter(listAdapter);
        return recyclerView;
    }

    @Override
    public boolean hasMore() {
        // Unless the data sets "end" to true, MainAppPage treats this list as a container for the
        // elements that follow it.
        return !data.optBoolean("end", false);
    }

    @Override
    public void loadMore() {
        if (data.optBoolean("loadMore", true))
            listAdapter.canLoadMore();
    }

    /**
     * listAdapter is set only in createView, so this method and the page hooks below require
     * createView to have run first.
     */
    @Override
    public void refreshList() {
        if (data.optBoolean("loadMore", true)) {
            listAdapter.onDataChanged();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageShown() {
        listAdapter.isLoadingDone();
    }

    @Override
    public void onPageHidden() {
        listAdapter.onDataChanged();
        listAdapter.notifyDataSetChanged();
    }
}
