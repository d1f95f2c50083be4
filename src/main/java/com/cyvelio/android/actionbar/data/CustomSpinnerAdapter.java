/*
 * ArrayAdapter that draws ActionBarItem entries in a spinner, inflating one layout per row and
 * caching the row's icon and label views in a ViewHolder stored in the row's tag. The closed
 * spinner view and the drop-down rows share one builder that branches on a flag. Drop-down rows
 * show the item's label and icon, while the closed view shows only a fixed app icon. Item ids come
 * from the ActionBarItem ids, not from list positions.
 */
package com.cyvelio.android.actionbar.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<ActionBarItem> {

    // List of toolbar items
    ArrayList<ActionBarItem> data = null;
    // Layout resource id
    int layoutResourceId;
    // Application context
    Context context;
    boolean showHome;

    /** Constructor */
    public CustomSpinnerAdapter(Context context, int resource, ArrayList<ActionBarItem> objects, boolean _showHome) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.context = context;
        this.data = objects;
        this.showHome = _showHome;
    }

    /** Returns the item id */
    @Override
    public long getItemId(int position) {
        // AdapterView passes this value as the id in selection callbacks, so listeners receive the
        // item's action bar id instead of its position.
        return data.get(position).getActionBarItemId();
    }

    /** Returns the actionbar view */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNavigationListView(false, position, convertView, parent);
    }

    /** Returns the drop down navigation view */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getNavigationListView(true, position, convertView, parent);
    }

    /** Creates an actionbar item */
    private View getNavigationListView(boolean isDropDown, int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in; its tag then holds the ViewHolder
        // created when it was inflated.
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with attachToRoot false lets the layout params from the row layout
            // apply without adding the row to parent here.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) row.findViewById(R.id.gem_spinner_item_img);
            holder.mLabel = (TextView) row.findViewById(R.id.gem_spinner_item_label);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Setup the item
        ActionBarItem item = data.get(position);
        // For a null item nothing is set, so a recycled row keeps showing its previous content.
        if (item != null) {
            holder.mLabel.setText(data.get(position).getActionBarItemLabel());
            holder.mLabel.setTypeface(null, Typeface.BOLD);
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginMedium);
            // Padding is set again on every call because a recycled row may still have the zero
            // padding of an icon-less drop-down row.
            row.setPadding(padding, padding, padding, padding);
            if (isDropDown) {
                holder.mLabel.setVisibility(View.VISIBLE);
                if (data.get(position).getActionBarItemIcon() != null) {
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mIcon.setImageBitmap(data.get(position).getActionBarItemIcon());
                } else {
                    holder.mIcon.setVisibility(View.GONE);
                    // A drop-down entry without an icon hides the label as well and drops all
                    // padding, so the row shows nothing.
                    holder.mLabel.setVisibility(View.GONE);
                    row.setPadding(0, 0, 0, 0);
                }
            } else {
                // The closed spinner ignores the item's icon and label and always shows the fixed
                // icon resource in a square of the medium size, centred vertically.
                int size = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_spinner_item_img_size_medium);
                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(size, size);
                relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.mIcon.setLayoutParams(relativeLayout);
                holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.mIcon.setImageResource(R.drawable.icon);
                holder.mLabel.setVisibility(View.GONE);
                row.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemDirectionPadding), 0, 0, 0);
            }
        }
        return row;
    }

    /** ViewHolder class holding the corresponding item images and labels */
    static class ViewHolder {
        ImageView mIcon;
        TextView mLabel;
    }
}
