/*
 * Measures, in pixels, how far a scrolling view is from its top edge when sliding upwards, or from
 * its bottom edge otherwise. ScrollView uses exact offsets. ListView and RecyclerView estimate the
 * distance from a visible child's height, which assumes every item has the same height. A null
 * view, an unsupported type, an empty list or a missing adapter yields 0.
 */
package com.R66.android.map.slider;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {
    public int getScrollableViewScrollPosition (View scrollableView, boolean isSlidingUpwards) {
        if (scrollableView==null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUpwards) {
                return scrollableView.getScrollY();
            }
            else {
                ScrollView castedScrollView=(ScrollView) scrollableView;
                // Space left below is the content bottom minus the viewport bottom, e.g. 1000 −
                // (400 + 500) = 100.
                return castedScrollView.getChildAt(0).getBottom()-(castedScrollView.getHeight()+castedScrollView.getScrollY());
            }
        }
        else if (scrollableView instanceof ListView) {
            ListView castedListView=(ListView) scrollableView;
            // A list with no laid-out children skips to the final return of 0.
            if (castedListView.getChildCount()>0)  {
                if (castedListView.getAdapter()==null) {
                    return 0;
                }
                if (isSlidingUpwards) {
                    View firstChild=castedListView.getChildAt(0);
                    // Items above are estimated as position × child height, plus the hidden part
                    // of the first child, e.g. 3 × 50 − (−20) = 170.
                    return (castedListView.getFirstVisiblePosition()*firstChild.getHeight()-firstChild.getTop());
                }
                else {
                    View lastChild=castedListView.getChildAt(castedListView.getChildCount()-1);
                    // Items after the last visible one are estimated as (count − lastVisible − 1)
                    // × height, e.g. (20 − 15 − 1) × 50 = 200, plus how far the last child extends
                    // past the list's bottom.
                    return ((castedListView.getAdapter().getCount()-castedListView.getLastVisiblePosition()-1)*lastChild.getHeight()+lastChild.getBottom()-castedListView.getBottom());
                }
            }
        }
        else if (scrollableView instanceof RecyclerView) {
            RecyclerView castedRecyclerView=(RecyclerView) scrollableView;

            if (castedRecyclerView.getChildCount()>0)  {
                RecyclerView.LayoutManager manager=castedRecyclerView.getLayoutManager();

                if (castedRecyclerView.getAdapter()==null) {
                    return 0;
                }
                if (isSlidingUpwards) {
                    View firstChild=castedRecyclerView.getChildAt(0);
                    // Decorated sizes include item decorations, so spacing added by decorations
                    // counts toward the distance.
                    return (castedRecyclerView.getChildLayoutPosition(firstChild)*manager.getDecoratedMeasuredHeight(firstChild)-manager.getDecoratedTop(firstChild));
                }
                else {
                    View lastChild=castedRecyclerView.getChildAt(castedRecyclerView.getChildCount()-1);
                    return ((castedRecyclerView.getAdapter().getItemCount()-castedRecyclerView.getChildLayoutPosition(lastChild)-1)*manager.getDecoratedMeasuredHeight(lastChild)+manager.getDecoratedBottom(lastChild)-castedRecyclerView.getBottom());
                }
            }
        }

        return 0;
    }
}
