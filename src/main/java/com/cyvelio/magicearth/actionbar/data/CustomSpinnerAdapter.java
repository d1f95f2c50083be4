/*
 * Adapts a list of action bar items for a navigation spinner. The closed spinner shows the fixed
 * app icon with the label hidden. Each drop-down row shows the item's bold label and its own icon.
 * Both paths share one row builder, which reuses recycled rows through a holder stored as the view
 * tag. Item ids come from the action ids rather than from list positions.
 */
package com.cyvelio.magicearth.actionbar.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.util.UIUtils;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<ActionBarItem> {

	/**
	 * Caches the row's icon and label views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView mIcon;
		TextView mLabel;
	}

	ArrayList<ActionBarItem> data = null;
	Context context;
	int layoutResourceId;
	boolean showHome;

	public CustomSpinnerAdapter(Context context, int layoutResourceId, ArrayList<ActionBarItem> data, boolean showHome) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.showHome = showHome;
	}

	@Override
	public long getItemId(int position) {
		// Returns the action id, so selection callbacks report that id instead of the list
		// position.
		return data.get(position).getActionBarItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNavigationListView(false, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getNavigationListView(true, position, convertView, parent);
	}

	/**
	 * showIcon is true for drop-down rows and false for the closed spinner view.
	 */
	private View getNavigationListView(boolean showIcon, int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.r66_spinner_item_img);
			holder.mLabel = (TextView) convertView.findViewById(R.id.r66_spinner_item_label);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the row as it was inflated or recycled.
		if (data.get(position) != null) {
			holder.mLabel.setText(data.get(position).getActionBarItemLabel());
			holder.mLabel.setTypeface(null, Typeface.BOLD);

			int paddingMedium = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginMedium);
			convertView.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);

			// Visibility is set again on each path because a row reused from an earlier item may
			// still have hidden views.
			if (showIcon) {
				holder.mLabel.setVisibility(View.VISIBLE);
				if (data.get(position).getActionBarItemIcon() != null) {
					holder.mIcon.setVisibility(View.VISIBLE);
					holder.mIcon.setImageBitmap(data.get(position).getActionBarItemIcon());
				} else {
					// An item without an icon collapses to an empty row: icon and label are both
					// hidden and the padding is dropped.
					holder.mIcon.setVisibility(View.GONE);
					holder.mLabel.setVisibility(View.GONE);

					convertView.setPadding(0, 0, 0, 0);
				}
			} else {
				// Sizes the icon to a square of the medium dimension and centres it vertically.
				int iconDimensionSize = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_spinner_item_img_size_medium);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconDimensionSize, iconDimensionSize);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

				holder.mIcon.setLayoutParams(layoutParams);
				holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				holder.mIcon.setImageResource(R.drawable.icon);

				holder.mLabel.setVisibility(View.GONE);

				convertView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemDirectionPadding), 0, 0, 0);
			}
		}

		return convertView;
	}
}
