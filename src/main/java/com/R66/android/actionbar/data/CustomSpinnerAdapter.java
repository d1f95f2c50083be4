/*
 * Binds a list of ActionBarItem objects to a spinner, building rows from one layout and reusing
 * them through a ViewHolder kept in each view's tag. The closed spinner and the drop-down list
 * share one binding method that takes a flag. Drop-down rows show each item's label and icon,
 * while the closed view always shows the fixed app icon with no label.
 */
package com.R66.android.actionbar.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.util.UIUtils;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<ActionBarItem> {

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
		// Reports the item's action id instead of its position, so AdapterView selection callbacks
		// receive that id.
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

   static class ViewHolder {
      ImageView mIcon;
      TextView mLabel;
   }

   private View getNavigationListView(boolean isDropDown,  int position, View convertView,  ViewGroup parent) {
      View listItem = convertView;
      ViewHolder holder;

      // A new row is inflated only when no recycled view is offered; otherwise the holder stored
      // in its tag is reused, so the layout must contain both views looked up here.
      if (listItem == null) {
         listItem = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

         holder = new ViewHolder();

         holder.mIcon = (ImageView) listItem.findViewById(R.id.r66_spinner_item_img);
         holder.mLabel = (TextView) listItem.findViewById(R.id.r66_spinner_item_label);

         listItem.setTag(holder);
      } else {
         holder = (ViewHolder) listItem.getTag();
      }

      ActionBarItem item = data.get(position);

      // For a null entry the view is returned without being rebound.
      if (item != null) {
         holder.mLabel.setText(data.get(position).getActionBarItemLabel());
         holder.mLabel.setTypeface(null, Typeface.BOLD);
         // Padding and label visibility are reset on every bind because a recycled row may have
         // been collapsed by the no-icon branch below.
         int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginMedium);
         listItem.setPadding(margin, margin, margin, margin);

         if (isDropDown) {
            holder.mLabel.setVisibility(View.VISIBLE);
            if (data.get(position).getActionBarItemIcon() != null) {
               holder.mIcon.setVisibility(View.VISIBLE);
               holder.mIcon.setImageBitmap(data.get(position).getActionBarItemIcon());
            } else {
               // With no icon both views are gone and the padding is zeroed, so the row renders
               // empty.
               holder.mIcon.setVisibility(View.GONE);
               holder.mLabel.setVisibility(View.GONE);

               listItem.setPadding(0,0,0,0);
            }

         } else {
            // The closed view forces a square icon of the medium size, centered vertically, and
            // ignores the selected item's own icon and label.
            int imageSize = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_spinner_item_img_size_medium);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.mIcon.setLayoutParams(params);
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            holder.mIcon.setImageResource(R.drawable.icon);
            holder.mLabel.setVisibility(View.GONE);

            //add padding
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemDirectionPadding);
            listItem.setPadding(padding,0,0,0);
         }
      }

      return listItem;
   }
}
