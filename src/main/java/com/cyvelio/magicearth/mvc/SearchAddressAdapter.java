/*
 * Fills the result list's rows from SearchAddressData by position. The row count, the text and an
 * optional image all come from the model when each row is drawn, so the list shows what the model
 * holds at that moment and refreshes when notifyDataSetChanged is called.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelio.magicearth.R;

public class SearchAddressAdapter extends BaseAdapter
{
    Context context;
    SearchAddressData data;
    /**
     * One shared holder field, overwritten on every getView call; the holder for each row lives in
     * that row view's tag.
     */
    ViewHolder holder;

        public SearchAddressAdapter(Context context,
                                        SearchAddressData data)
        {
            this.context = context;
            this.data = data;
        }

        // How many items are in the data set represented by this Adapter.
        @Override
        public int getCount()
        {
            return data.getItemsCount();
        }

        // Get the data item associated with the specified position in the data set.
        @Override
        public SearchAddressData getItem(int position)
        {
            // Every position returns the same whole model object, not a single row.
            return data;
        }

        // Get the row id associated with the specified position in the list.
        @Override
        public long getItemId(int position)
        {
            // Every row id is 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = layoutInflater.inflate(R.layout.search_address_item, null);

                holder = new ViewHolder();
                holder.mItemIcon = (ImageView) v.findViewById(R.id.address_icon);
                holder.mItemLabel = (TextView) v.findViewById(R.id.address_item);

                v.setTag(holder);
            } else
            {
                // A recycled row reuses the holder stored in its tag, so findViewById runs only
                // when a row is first inflated.
                holder = (ViewHolder)v.getTag();
            }
            holder.setViews(position);

            return v;
        }

        class ViewHolder
        {
            private ImageView mItemIcon;
            private TextView mItemLabel;
            public void setViews(int index)
            {
                mItemLabel.setText(data.getItemText(index));
                mItemLabel.setTypeface(null, Typeface.BOLD);

                // Visibility is set in both branches because recycled rows may keep an icon from
                // an earlier position; GONE also frees the icon's space.
                if (data.itemHasContentImage(index))
                {
                    mItemIcon.setVisibility(View.VISIBLE);

                    mItemIcon.setImageBitmap(data.getItemContentImage(index));
                }
                else
                    mItemIcon.setVisibility(View.GONE);
            }
        }
    }
