/*
 * ListView that, when a touch goes down on a row, sets that row's background to one of four
 * selector drawables chosen by where the row sits in the list, then leaves all other touch
 * handling to ListView.
 */
package com.talvatro.passpod.corner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talvatro.esafetoken.R;

public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN changes backgrounds; moves, ups and cancels pass straight through to
        // the parent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int itemnum = pointToPosition(x, y);
                // pointToPosition返回适配器位置，子View下标需减去第一个可见位置
                View selectedView = getChildAt(itemnum - getFirstVisiblePosition());
                if (itemnum == ListView.INVALID_POSITION) { // 判断点击的位置是否为无效位置
                    break;
                }

                // Example with 3 items: row 0 gets the top drawable, row 2 the bottom one and row
                // 1 the center one, while a one-item list gets the fully rounded drawable.
                if (itemnum == 0) {
                    // 判断是否是第一行
                    if (itemnum == (getAdapter().getCount() - 1)) {
                        // 第一行也是最后一行
                        selectedView.setBackgroundResource(R.drawable.list_item_selector_round);
                    } else {
                        selectedView.setBackgroundResource(R.drawable.list_item_selector_top_round);
                    }
                    break;
                } else if (itemnum == (getAdapter().getCount() - 1)) {
                    // 判断是否是最后一行
                    selectedView.setBackgroundResource(R.drawable.list_item_selector_bottom_round);
                    break;
                }
                selectedView.setBackgroundResource(R.drawable.list_item_selector_center_round);

                break;
            }
        }
        // Always delegates and returns the parent's result, so scrolling and item clicks keep
        // working after the background change.
        return super.onTouchEvent(ev);
    }

}
