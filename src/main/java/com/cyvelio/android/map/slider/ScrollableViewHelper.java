/*
 * Reports, in pixels, how far a scrollable view has scrolled from its top or how much content
 * remains hidden below its visible area, as chosen by the isSlidingUp flag. ScrollView offsets
 * come straight from the view. ListView and RecyclerView offsets are estimates: one visible item's
 * height is multiplied by the number of items above or below it, and that item's partial overhang
 * is added. Null views, other view types, lists with no children and lists without adapters all
 * yield 0.
 */
package com.cyvelio.android.map.slider;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        int totalItemCount = 0;
        int totalSize = 0;

        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) scrollableView;
                View view = scrollView.getChildAt(0);
                // Child bottom 2000, height 800 and scrollY 1000 leave 200 pixels hidden below,
                // and the result reaches 0 at the end of the content.
                int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                return diff;
            }
        }
        if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    // Item height 100, first visible position 4 and top -30 give 4 * 100 + 30 =
                    // 430 pixels scrolled.
                    totalSize = firstVisibleItemView.getHeight() * listView.getFirstVisiblePosition() - firstVisibleItemView.getTop();
                } else {
                    totalItemCount = listView.getAdapter().getCount();
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    // With 20 items, last visible position 15 and item height 100, the 4 items
                    // after it add 400, plus however far that item's bottom extends past the
                    // list's bottom.
                    totalSize = lastVisibleItemView.getHeight() * (totalItemCount - listView.getLastVisiblePosition() - 1)
                            + lastVisibleItemView.getBottom() - listView.getBottom();

                }
                return totalSize;
            }
        }
        if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    View firstVisibleItemView = recyclerView.getChildAt(0);
                    // Decorated sizes include item decoration insets, so spacing or dividers added
                    // around each item count toward the estimate.
                    totalSize = recyclerView.getChildLayoutPosition(firstVisibleItemView) * manager.getDecoratedMeasuredHeight(firstVisibleItemView)
                            - manager.getDecoratedTop(firstVisibleItemView);
                } else {
                    totalItemCount = recyclerView.getAdapter().getItemCount();
                    View lastVisibleItemView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    totalSize = (totalItemCount - recyclerView.getChildLayoutPosition(lastVisibleItemView) - 1) * manager.getDecoratedMeasuredHeight(lastVisibleItemView)
                            + manager.getDecoratedBottom(lastVisibleItemView) - recyclerView.getBottom();
                }
                return totalSize;
            }
        }

        return 0;
    }
}
