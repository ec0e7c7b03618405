/*
 * Contract for filling a SwipeMenu for the list row at a given position.
 */
package com.brinodex.mylists.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int position);
}
