package com.brinodex.mylists.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/*
 * One row of a SwipeMenuListView: the adapter's row view with the menu buttons laid out
 * beside it, just outside the row (right of it when the swipe direction is 1, left when -1).
 * Swiping scrolls the row sideways by up to the menu's width, which brings the buttons in.
 */
public class SwipeMenuLayout extends ViewGroup {

    private SwipeMenuListView listView;
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    private int position;
    private int menuWidth;
    private int offset;
    boolean swipeEnabled;

    SwipeMenuLayout(SwipeMenuListView listView) {
        super(listView.getContext());
        this.listView = listView;
    }

    View getContentView() {
        return contentView;
    }

    void bind(View content, SwipeMenu menu, int position, boolean swipeEnabled) {
        this.menu = menu;
        this.position = position;
        this.swipeEnabled = swipeEnabled;
        removeAllViews();
        contentView = content;
        addView(content);

        menuView = new LinearLayout(getContext());
        menuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuButtonClick(SwipeMenuLayout.this, SwipeMenuLayout.this.position,
                            SwipeMenuLayout.this.menu, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView);
        setOffset(0);
    }

    public boolean isOpen() {
        return offset > 0;
    }

    int getOffset() {
        return offset;
    }

    // offset: how much of the menu shows, from 0 (closed) to the menu's width (open)
    void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(offset, menuWidth));
        scrollTo(this.offset * listView.getSwipeDirection(), 0);
    }

    // at the end of a swipe the menu opens fully if more than half of it shows, else it closes
    boolean settle() {
        setOffset(offset > menuWidth / 2 ? menuWidth : 0);
        return isOpen();
    }

    void close() {
        setOffset(0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        if (listView.getSwipeDirection() == 1) {
            menuView.layout(width, 0, width + menuWidth, height);
        } else {
            menuView.layout(-menuWidth, 0, 0, height);
        }
    }
}
