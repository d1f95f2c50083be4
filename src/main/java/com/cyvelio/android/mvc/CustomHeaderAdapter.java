/*
 * Supplies one disabled title row for a merged list. A recycled view is reused only when it is, or
 * contains, the title TextView; otherwise the header layout is inflated. The text colour follows
 * the night-colour setting each time the row is bound. The background is cleared in grouped style
 * and set to the transparent header colour otherwise. The chapter number is kept for the code that
 * merges the adapter.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.widgets.MergeableAdapter;

/**
 * The title row of one chapter of an engine list, merged before the chapter's items. In grouped style the row has
 * no background of its own, so it sits on the group background; its text follows the day or night colours.
 */
public class CustomHeaderAdapter extends BaseAdapter implements MergeableAdapter {
    private final Context context;
    private final String title;
    private final boolean grouped;
    /**
     * This field is not final so that clearCachedViewData can drop it; getView does not read it.
     */
    private CachedViewData data;
    private final int chapter;

    public CustomHeaderAdapter(Context context, String title, boolean grouped, CachedViewData data, int chapter) {
        this.context = context;
        this.title = title;
        this.grouped = grouped;
        this.data = data;
        this.chapter = chapter;
    }

    public int getChapter() {
        return chapter;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return title;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Because && binds tighter than ||, the recycled view is kept when it is the title view
        // itself or contains one. Any other row is replaced by a freshly inflated header.
        if (view == null || view.getId() != R.id.list_header_title && view.findViewById(R.id.list_header_title) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.generic_list_header, parent, false);
        }
        TextView text = view.getId() == R.id.list_header_title ? (TextView) view : (TextView) view.findViewById(R.id.list_header_title);
        boolean night = ThemeManager.areNightColorsSet();
        if (text != null) {
            text.setText(title);
            // The colour is read again on each bind, so recycled rows follow a switch between day
            // and night colours.
            text.setTextColor(context.getResources().getColor(night ? R.color.white : R.color.dark_gray));
        }
        view.setBackgroundResource(grouped ? 0 : R.color.headerBackgroundTransparent);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled row cannot be clicked or selected.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void clearCachedViewData() {
        data = null;
    }

    @Override
    public int getViewId(int position) {
        // This is the same id that getView looks for in a recycled view.
        return R.id.list_header_title;
    }
}
