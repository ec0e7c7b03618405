package com.brinodex.mylists.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/*
 * The buttons of one row. The view type is the ordinal of the list's ListType (0 when none is set).
 */
public class SwipeMenu {

    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return menuItems.get(index);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
