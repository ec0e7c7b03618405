/*
 * Every ListAdapter method other than getView forwards unchanged to the wrapped adapter, so
 * counts, ids, view types and observers all refer to the inner adapter. getView builds a fresh
 * SwipeMenu on each call, tags it with the list type's ordinal, lets the creator fill it, and
 * binds it with the row content into a reused or new SwipeMenuLayout.
 */
package com.brinodex.mylists.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/*
 * Wraps the list's own adapter: each row it gives is put in a SwipeMenuLayout
 * together with the menu that the list's SwipeMenuCreator builds for that row.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private ListAdapter adapter;
    private SwipeMenuListView listView;

    public SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back views this adapter returned, and every one of them is a
        // SwipeMenuLayout. Its inner content view goes back to the wrapped adapter for recycling.
        SwipeMenuLayout row = (SwipeMenuLayout) convertView;
        View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);

        // A new menu on every call lets the creator tailor the buttons to this position.
        SwipeMenu menu = new SwipeMenu(listView.getContext());
        if (listView.getListType() != null) {
            menu.setViewType(listView.getListType().ordinal());
        }
        if (listView.getMenuCreator() != null) {
            listView.getMenuCreator().create(menu, position);
        }

        if (row == null) {
            row = new SwipeMenuLayout(listView);
        }
        // Swiping is on by default; only a BaseSwipListAdapter can switch it off, per position.
        boolean swipeEnabled = !(adapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
        row.bind(content, menu, position, swipeEnabled);
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // Because every row is wrapped the same way, a recycled view of any inner type is still a
        // SwipeMenuLayout.
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
