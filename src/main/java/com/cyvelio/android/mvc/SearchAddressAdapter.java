/*
 * Builds the result-list rows for SearchAddressActivity straight from SearchAddressData by
 * position: the count, the row text and an optional image. Each row view is inflated once and
 * reused, with its ViewHolder stored in the view's tag.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.android.R;

public class SearchAddressAdapter extends BaseAdapter {
	Context context;
	SearchAddressData data;
	/**
	 * Holds only the holder from the most recent getView call; each row keeps its own holder in
	 * its tag.
	 */
	ViewHolder holder;

	public SearchAddressAdapter(Context context, SearchAddressData data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getItemsCount();
	}

	/**
	 * Returns the shared data object for every position, and getItemId reports 0 for all rows, so
	 * callers work with the position.
	 */
	@Override
	public SearchAddressData getItem(int position) {
		return data;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_address_item, null);
			holder = new ViewHolder();
			holder.mItemIcon = (ImageView) convertView.findViewById(R.id.address_icon);
			holder.mItemLabel = (TextView) convertView.findViewById(R.id.address_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setViews(position);
		return convertView;
	}

	class ViewHolder {
		private TextView mItemLabel;
		private ImageView mItemIcon;

		/**
		 * The label is always bold; the icon is set to GONE when the row has no image, so a
		 * recycled view does not show a previous row's icon.
		 */
		public void setViews(int position) {
			mItemLabel.setText(data.getItemText(position));
			mItemLabel.setTypeface(null, Typeface.BOLD);

			if (data.itemHasContentImage(position)) {
				mItemIcon.setVisibility(View.VISIBLE);
				mItemIcon.setImageBitmap(data.getItemContentImage(position));
			} else
				mItemIcon.setVisibility(View.GONE);
		}
	}

}
