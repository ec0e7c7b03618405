/*
 * Touch handling follows one row per gesture. On ACTION_DOWN the code finds the row under the
 * finger and closes any other row that is open. On ACTION_MOVE the gesture becomes a swipe once
 * horizontal travel passes the touch slop and exceeds vertical travel. On ACTION_UP or
 * ACTION_CANCEL the row settles open or closed. openRow records the row whose menu is showing.
 * setAdapter wraps any adapter it is given, so getAdapter returns the wrapper.
 */
package com.brinodex.mylists.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinodex.mylists.ListType;

/*
 * A ListView whose rows can be swiped sideways to show buttons. The creator adds the
 * buttons of each row; a tap on one reaches the OnMenuItemClickListener and then closes
 * the menu (unless the listener returns true).
 * Swipe direction 1: swipe left, buttons at the right (default); -1: swipe right, buttons at the left.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private ListType listType;
    /**
     * Acts as a multiplier in the offset arithmetic and in the layout's scrollTo; values other
     * than 1 and -1 are not checked.
     */
    private int swipeDirection = 1;

    private int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean swiping;
    private SwipeMenuLayout touchedRow;
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum movement in pixels before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    ListType getListType() {
        return listType;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    int getSwipeDirection() {
        return swipeDirection;
    }

    void onMenuButtonClick(SwipeMenuLayout row, int position, SwipeMenu menu, int index) {
        // With no listener set, the menu always closes after a button tap.
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            row.close();
            if (row == openRow) {
                openRow = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // Off the rows, pointToPosition gives -1, so the child index falls outside the visible
            // range and getChildAt returns null. Example: if the first visible position is 10 and
            // the touch lands on position 12, the child index is 2.
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchedRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // Any new touch elsewhere, even one outside every row, closes the open menu.
            if (openRow != null && openRow != touchedRow) {
                openRow.close();
                openRow = null;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // Example: with touchSlop 8, dx -20 and dy 5 starts a swipe, while dx 6 does not.
            if (!swiping && touchedRow != null && touchedRow.swipeEnabled
                    && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // Starting from the current offset lets a swipe on a partly open row continue from
                // where that row is.
                startOffset = touchedRow.getOffset();
                // Cancelling stops the ListView's press, click and scroll; disallowing intercept
                // keeps parent views from taking over the gesture.
                cancelListTouch(ev);
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (swiping) {
                // Example: with direction 1, start 0 and dx -120, the offset becomes 120, capped
                // at the menu width. A rightward dx of +50 gives -50, which is clamped to 0.
                touchedRow.setOffset(startOffset - (int) dx * swipeDirection);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // settle snaps the row open or shut and reports which; an open row becomes
                // openRow.
                openRow = touchedRow.settle() ? touchedRow : null;
                return true;
            }
            // a tap on an open row closes its menu instead of clicking the row
            if (touchedRow != null && touchedRow == openRow) {
                openRow.close();
                openRow = null;
                cancelListTouch(ev);
                return true;
            }
            break;
        }
        // Events not consumed above reach ListView for normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    // ends the ListView's own handling of this touch (no row click, press or scroll)
    private void cancelListTouch(MotionEvent ev) {
        // Works on a copy so the caller's event is not changed, then returns the copy to the pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
