/*
 * Feeds a horizontal list of square cells from a CachedViewData, reading every item through the
 * fixed chapter 0. getView inflates a cell or reuses one through its tagged ViewHolder, and
 * setViewWithText then sizes and styles the outer contour, inner container, icon and label. Which
 * layout a cell gets depends on whether the chapter has simple text and on each item's checked and
 * enabled flags, where a null flag falls back to a default. After binding, getView derives two
 * cell heights through getCellHeight and passes them to the optional listener.
 */
package com.cyvelio.android.widgets.horizontalscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.util.UIUtils;

public class CustomHorizontalListAdapter extends BaseAdapter {
	/**
	 * Every data lookup passes this index, so only one chapter of the data is ever shown.
	 */
	private final int chapter = 0;
	/**
	 * May be null, in which case the list reports no items and every position as disabled.
	 */
	public CachedViewData data = null;
	private Context context = null;
	private boolean nightColors = false;
	private OnCellHeightChanged cellHeightChangedListener = null;

	public interface OnCellHeightChanged {

		/**
		 * Receives two heights that differ only in the extra padding added.
		 */
		void onCellHeightChenged(int horizontalScrollCellHeight, int verticalCellHeight);
	}

	public CustomHorizontalListAdapter(Context context, CachedViewData data, boolean dayNightColors) {
		this.context = context;
		this.data = data;
		this.nightColors = dayNightColors;
	}

	public int getCount() {
		if (data == null)
			return 0;

		// Uses the overall item count, not a count for the chapter being read.
		return data.getAllItemsCount();
	}

	public Object getItem(int position) {
		if (data == null)
			return null;

		return data.getItem(chapter, position);
	}

	public long getItemId(int position) {
		// Every position reports the same id.
		return 0;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		if (data == null)
			return false;

		// An explicit false from showSelectionWhenPressed disables the item whatever isEnabled
		// says; null means no preference.
		if (data.showSelectionWhenPressed(chapter, position) != null && data.showSelectionWhenPressed(chapter, position) == false)
			return false;

		// A null enabled flag counts as enabled.
		if (data.isEnabled(chapter, position) == null)
			return true;

		return data.isEnabled(chapter, position);
	}

	class ViewHolder {
		public RelativeLayout mItemContour = null;
		public RelativeLayout mItem = null;
		public ImageView mIcon = null;
		public TextView mLabel = null;
		
		
		/**
		 * Returns whether the label is shown, so getView can include the text size when it
		 * computes heights.
		 */
		public boolean setViewWithText(int position){
			boolean hasText = false;
			if (data != null && context != null) {
				Boolean enabled = data.hasSimpleText(chapter);
				if (enabled != null)
					hasText = enabled.booleanValue();

				enabled = data.isEnabled(chapter, position);
				boolean isItemEnabled = enabled == null ? true : enabled.booleanValue();

				if (mLabel != null) {
					if (hasText) {
						mLabel.setSingleLine(true);
						mLabel.setVisibility(View.VISIBLE);
						mLabel.setText(data.getSimpleText(chapter, position));
						mLabel.setEnabled(isItemEnabled);
					}
					else {
						mLabel.setVisibility(View.GONE);
					}
				}

				
				if (mItemContour != null) {
					// The contour adds twice the vertical padding to what the inner container
					// gets. For example, with icon 48, vertical padding 8 and text size 16, the
					// container is 48 + 16 + 0 + 16 = 80 and the contour is 80 + 16 = 96.
					int contourSize = getCellHeight(hasText,
							UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2);

					TwoWayAbsListView.LayoutParams rlpContour = new TwoWayAbsListView.LayoutParams(contourSize, contourSize);
					mItemContour.setLayoutParams(rlpContour);

					// A null checked state is treated as unchecked, so the item gets the normal
					// background.
					enabled = data.isChecked(0, position);
					boolean selected = enabled == null ? false : enabled.booleanValue();

					if (selected) {
						mItemContour
								.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_item_checked_night_background
										: R.drawable.generic_horizontal_scroll_item_checked_background);
					}
					else {
						mItemContour.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_item_night_background
								: R.drawable.generic_horizontal_scroll_item_background);
					}
				}
				
				if (mItem != null){
					int itemSize = getCellHeight(hasText, 0);
					RelativeLayout.LayoutParams rlpItem = new RelativeLayout.LayoutParams(itemSize, itemSize);
					rlpItem.addRule(RelativeLayout.CENTER_IN_PARENT);
					mItem.setLayoutParams(rlpItem);
				}
				
				if (mIcon != null) {
					// The bitmap is replaced only when the chapter has content images, so a reused
					// cell otherwise keeps its previous image.
					if (data.hasContentImage(chapter))
						mIcon.setImageBitmap(data.getContentImage(chapter, position));

					mIcon.setEnabled(isItemEnabled);
					
					RelativeLayout.LayoutParams rlpImage = new RelativeLayout.LayoutParams(UIUtils.IconSizes.horizontalScrollIcon.size, UIUtils.IconSizes.horizontalScrollIcon.size);

					// Without text the icon is centred both ways; with text it is only centred
					// horizontally, leaving room for the label.
					if (!hasText) {
						rlpImage.addRule(RelativeLayout.CENTER_IN_PARENT);
					} 
					else{
						rlpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					}
					
					mIcon.setLayoutParams(rlpImage);
				}
			}
			return hasText;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vhHolder = null;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.generic_horizontal_list_item, null);

			vhHolder = new ViewHolder();
			
			vhHolder.mItemContour = (RelativeLayout)convertView.findViewById(R.id.generic_horizontal_list_item);
			vhHolder.mItem = (RelativeLayout)convertView.findViewById(R.id.generic_horizontal_list_item_container);
			vhHolder.mIcon = (ImageView) convertView.findViewById(R.id.generic_horizontal_list_item_content_icon);
			vhHolder.mLabel = (TextView) convertView.findViewById(R.id.generic_horizontal_list_item_simple_text);
			convertView.setTag(vhHolder);
		}
		else {
			// Reused cells carry their holder in the tag set when they were first inflated.
			vhHolder = (ViewHolder) convertView.getTag();
		}
		
		boolean hasText = false;
		
		if (vhHolder != null){
			hasText = vhHolder.setViewWithText(position);
		}
		
		
		//Calculate cell height and use the listener if we have one.
		int horizontalScrollCellHeight = getCellHeight(hasText, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) * 2);
		// The horizontal-scroll height adds left padding, while the vertical height adds vertical
		// padding.
		int verticalCellHeight = getCellHeight(hasText, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2);
		// The listener is called on every bind, even when the heights have not changed.
		if (cellHeightChangedListener != null)
			cellHeightChangedListener.onCellHeightChenged(horizontalScrollCellHeight, verticalCellHeight);

		return convertView;
	}
	
	private int getCellHeight(boolean hasText,  int paddingSize){
		// The height is the icon size, plus twice the vertical padding, plus the padding passed
		// in, plus the text size when a label is shown.
		int contourSize = UIUtils.IconSizes.horizontalScrollIcon.size + UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2 + 
							paddingSize + (hasText ? UIUtils.getSizeInPixelsFromRes(R.dimen.mediumTextSize): 0);
		
		return contourSize;
	}

	public void setCellHeightChangedListener(OnCellHeightChanged listener) {
		this.cellHeightChangedListener = listener;
	}
}
