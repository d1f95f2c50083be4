/*
 * Supplies a single disabled list row that shows one title string, inflated from the given
 * text-view layout resource. It reports that same resource id through MergeableAdapter.getViewId.
 * As a SectionIndexer it exposes exactly one section, the title, and maps every position and
 * section to 0.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.cyvelio.android.R;
import com.cyvelio.android.widgets.MergeableAdapter;

/**
 * Adapter representing the title of an item's group.
 */
public class HeaderAdapter extends ArrayAdapter<String> implements MergeableAdapter,
        SectionIndexer {
    private String title;
    private int textViewResourceId;
    private boolean transparentBackground;

    public HeaderAdapter(Context context, int textViewResourceId, String title,
            boolean transparentBackground) {
        // The backing data is a one-element array, so the adapter always has exactly one row.
        super(context, textViewResourceId, new String[] {
            title
        });

        this.title = title;
        this.textViewResourceId = textViewResourceId;
        this.transparentBackground = transparentBackground;
    }

    @Override
    public int getViewId(int position) {
        // Returns the layout resource id passed to the constructor, whatever the position.
        return textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            // A resource id of 0 removes the background when transparentBackground is true;
            // otherwise the row gets R.color.headerBackgroundTransparent.
            view.setBackgroundResource(transparentBackground ? 0
                    : R.color.headerBackgroundTransparent);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int i) {
        // Returning false makes the header row non-selectable and non-clickable in a ListView.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False tells the ListView to ask isEnabled for each row instead of treating every row as
        // enabled.
        return false;
    }

    @Override
    public void clearCachedViewData() {
    }

    @Override
    public int getPositionForSection(int section) {
        // With a single section, every section index maps to the only row.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new String[] {
            title
        };
    }
}
