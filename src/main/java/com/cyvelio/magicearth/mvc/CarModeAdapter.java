/*
 * Backs the car mode grid with a fixed list of six shortcuts, each pairing an icon, a label
 * resource and a URI string. initData builds the list once in the constructor. It chooses a
 * tap-to-set label for home and work when their settings are missing or false. getView recycles
 * square cells through a ViewHolder kept in the tag, and ViewHolder.setView sizes the icon and
 * fills the icon and label. getItemUri returns a position's URI.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.widgets.R66GridViewItemIcon;
import com.cyvelio.magicearth.widgets.SimpleGridAdapter;

import java.util.ArrayList;

public class CarModeAdapter extends SimpleGridAdapter{
	
	/**
	 * Holds the icon and label of one recycled cell. Either may be null when findViewById finds
	 * nothing, and setView checks for that.
	 */
	class ViewHolder {
		public ImageView mIcon;
		public TextView mLabel;
		
		public void setView(int position){
			CarModeItem item  = getItem(position);
			// An out-of-range position yields a null item, so the cell is left as it was.
			if(item == null || context == null) {
				return;
			}
			if(mIcon != null) {
				// The icon is half the cell, capped by the dimension. An itemSize of 100 gives 50,
				// while 300 with a 64 px dimension gives 64.
				int iconSize = Math.min( CarModeAdapter.this.itemSize / 2, context.getResources().getDimensionPixelSize(R.dimen.carModeGridIconSize));
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
				iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mIcon.setLayoutParams(iconParams);
				mIcon.setImageResource(item.getIconId());
			}
			if(mLabel != null) {
				mLabel.setTextColor(nightColors ? Color.WHITE : Color.BLACK);
				mLabel.setSingleLine(true);
				mLabel.setText(context.getResources().getString(item.getLableId()));
			}
		}
	}
	
	/**
	 * Its fields are set only in the constructor. uri is the string that getItemUri returns.
	 */
	class CarModeItem { 
        private int iconId; 
        private int labelId; 
        private String uri;
  
        public CarModeItem(int iconId, int lableId, String uri) { 
            this.iconId = iconId; 
            this.labelId = lableId; 
            this.uri = uri;
        } 
  
        public int getIconId() { 
            return iconId; 
        } 
        
        public int getLableId() { 
            return labelId; 
        } 
        
        public String getUri() { 
            return uri; 
        } 
	}

	private ArrayList<CarModeItem> data = new ArrayList<CarModeItem>();
	private Context context;
	private boolean nightColors;
	
	public CarModeAdapter(Context context, int itemSize, boolean nightColors){
		this.context = context;
		this.itemSize = itemSize;
		this.nightColors = nightColors;
		// The parent size is static and shared with other adapters, so getView restores it if it
		// has changed.
		R66GridViewItemIcon.setParentSize(itemSize);
		initData();
	}
	
	private void initData(){
		int homeBtnId;
		int workBtnId;
		String homeSet = AppUtils.getSettingValue("HOME");
		// A missing setting or the literal "false" shows the tap-to-set label, and any other value
		// shows the home label. Work follows the same rule below.
		if (homeSet == null || homeSet.equals("false")) {
			homeBtnId = R.string.eStrTapToSet;
		} else {
			homeBtnId = R.string.eStrHome;
		}
		String workSet = AppUtils.getSettingValue("WORK");
		if (workSet == null || workSet.equals("false")) {
			workBtnId = R.string.eStrTapToSet;
		} else {
			workBtnId = R.string.eStrWork;
		}
		
		// The add order fixes the grid positions, from home at 0 to exit at 5. The last entry's
		// string is a plain action name, not a magicearth link.
		data.add(new CarModeItem(R.drawable.grid_view_home, homeBtnId, "magicearth://?navigate_home"));
		data.add(new CarModeItem(R.drawable.grid_view_office, workBtnId, "magicearth://?navigate_work"));
		data.add(new CarModeItem(R.drawable.grid_view_directions, R.string.eStrTempDirections, "magicearth://?open_directions"));
		data.add(new CarModeItem(R.drawable.grid_view_search, R.string.eStrSearch, "magicearth://?open_search"));
		data.add(new CarModeItem(R.drawable.grid_view_map, R.string.eStrMap, "magicearth://?open_map"));
		data.add(new CarModeItem(R.drawable.grid_view_exit, R.string.eStrExit, "exit_application"));
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CarModeItem getItem(int position) {
		// Returns null instead of throwing for a position outside 0 to size minus 1.
		return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public String getItemUri(int position) {
		CarModeItem item = getItem(position);
		return item != null ? item.getUri() : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching lets the layout's root attributes
			// resolve. The square AbsListView params set below then replace them.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_grid_item, parent, false);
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
		if (itemSize != R66GridViewItemIcon.getParentSize()) {
			R66GridViewItemIcon.setParentSize(itemSize);
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		convertView.invalidate();
		holder.setView(position);
		return convertView;
	}

}
