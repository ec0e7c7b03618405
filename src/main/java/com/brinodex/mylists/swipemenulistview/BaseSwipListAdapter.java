/*
 * Base list adapter whose per-position check returns true for every row unless a subclass
 * overrides it.
 */
package com.brinodex.mylists.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

}
