/*
 * Fills a grid with square cells taken from a CachedViewData, reading every item from chapter 0.
 * getCount and getItem pass straight through to the data object. isEnabled combines the data's
 * showSelectionWhenPressed and isEnabled answers. getView reuses cells through a ViewHolder kept
 * in the view tag, sizes each cell to itemSize and hands the position to ViewHolder.setView, which
 * sizes the icon and fills both the icon and the label.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.widgets.R66GridViewItemIcon;
import com.cyvelio.android.widgets.SimpleGridAdapter;

public class CustomGridAdapter extends SimpleGridAdapter {

	public CachedViewData data;
	/**
	 * Every lookup into data uses this fixed chapter index, so only chapter 0 is ever shown.
	 */
	private final int chapter = 0;
	private Context context;
	private boolean nightColors;
	
	public CustomGridAdapter(Context context, CachedViewData data, int itemSize, boolean nightColors){
		this.context = context;
		this.data = data;
		this.itemSize = itemSize;
		// The parent size is set through a static call, so it is shared by all adapters rather
		// than held by this one.
		R66GridViewItemIcon.setParentSize(itemSize);
		this.nightColors = nightColors;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.getAllItemsCount();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.getItem(chapter, position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
    	// Returns false when data is null or showSelectionWhenPressed returns false. Otherwise it
    	// returns the item's isEnabled value, with null counting as true. For example, null and
    	// null gives true, while false for the first call gives false whatever isEnabled says.
    	return data != null && 
    			(data.showSelectionWhenPressed(chapter, position) == null || data.showSelectionWhenPressed(chapter, position)) ?
    			(data.isEnabled(chapter, position) != null ? data.isEnabled(chapter, position) : true) : false;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The cell is inflated without a parent, so its size comes only from the layout params
			// set below.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_grid_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView)convertView.findViewById(R.id.generic_grid_item_icon);
			holder.mLabel = (TextView)convertView.findViewById(R.id.generic_grid_item_label);
			if(convertView.findViewById(R.id.generic_grid_item_icon_bckg) != null) {
				((R66GridViewItemIcon)convertView.findViewById(R.id.generic_grid_item_icon_bckg)).setBackgroundResource(nightColors ? R.drawable.generic_grid_item_background_night : R.drawable.generic_grid_item_background);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Another adapter may have changed the shared static size since this one was built, so it
		// is restored before binding.
		if (itemSize != R66GridViewItemIcon.getParentSize()) {
			R66GridViewItemIcon.setParentSize(itemSize);
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		convertView.invalidate();
		holder.setView(position);
		return convertView;
	}
			
			
	class ViewHolder {
		public ImageView mIcon;
		public TextView mLabel;
		
		public void setView(int position){
			if(data == null || context == null) {
				return;
			}
			boolean isEnabled = data.isEnabled(chapter, position) != null ? data.isEnabled(chapter, position) : true;
			if(mIcon != null) {
				// The icon is half the cell, capped by the car mode dimension. An itemSize of 100
				// gives 50, while 300 with a 64 px dimension gives 64.
				int iconSize = Math.min( itemSize / 2, context.getResources().getDimensionPixelSize(R.dimen.carModeGridIconSize));
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
				iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mIcon.setLayoutParams(iconParams);
				if(data.hasContentImage(chapter)) {
					mIcon.setImageBitmap(data.getContentImage(chapter, position));
				}
				mIcon.setEnabled(isEnabled);
			}
			if(mLabel != null) {
				mLabel.setTextColor(nightColors ? Color.WHITE : Color.BLACK);
				if(data.allowSimpleTextWrapping(chapter)) {
					mLabel.setSingleLine(false);
					mLabel.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
				} else {
					mLabel.setSingleLine(true);
				}
				mLabel.setText(data.getSimpleText(chapter, position));
				mLabel.setEnabled(isEnabled);
			}
		}
	}

}
