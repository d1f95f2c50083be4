/*
 * Fills an expandable list from a CachedViewData source, with its chapters as groups and its items
 * as children. Group headers show the chapter title. Child rows are inflated once, keep their
 * views in an ItemViewHolder stored as the row tag, and are rebound on every call. A row's minimum
 * height and line limits depend only on its chapter, so all rows of a chapter share them, while
 * text, image, status fields and enabled state come from the single item.
 */
package com.R66.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.mvc.UIGenericViewData.ItemSize;
import com.R66.android.mvc.UIGenericViewData.VerticalAlignment;
import com.R66.android.util.UIUtils;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	
	public Activity activity;
	/**
	 * Source of every count, title and row value; the adapter keeps no copy, so each bind reads
	 * the current contents.
	 */
	public CachedViewData data;
	public Context context;
	
	/**
	 * The context supplies the layout inflater and resources in every view method, so it must be
	 * non-null before the list asks for views.
	 */
	public ExpandableListAdapter(Context cntxt, CachedViewData dataObj) {
		context = cntxt;
		data = dataObj;
	}
	
	@Override
	public CachedViewData.Item getChild(int groupPosition, int childPosition) {
		return data.getItem(groupPosition, childPosition);
	}
	
	/**
	 * A null convertView means a fresh row: it is inflated, its five views are looked up once and
	 * stored as the tag. A recycled row reuses that tag, so convertView must be a row made here.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				View v;
				ItemViewHolder holder;
				
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.generic_list_item_status_text, null);
					holder = new ItemViewHolder();
					
					holder.mSimpleStatusText = (TextView) v.findViewById(R.id.generic_item_simple_status_text);
					holder.mDetailedStatusText = (TextView) v.findViewById(R.id.generic_item_detailed_status_text);
					holder.mContentImage = (ImageView) v.findViewById(R.id.generic_item_content_icon);
					holder.mSimpleText = (TextView) v.findViewById(R.id.generic_item_simple_text);
					holder.mDetailedText = (TextView) v.findViewById(R.id.generic_item_detailed_text);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ItemViewHolder) v.getTag();
				}
				// The minimum height is set on every bind, and it is computed
				// from the current section.
				v.setMinimumHeight(getCellHeight(groupPosition));
				
				holder.setViews(data, groupPosition, childPosition);
				
				return v;
	}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return data.getItemsCount(groupPosition);
	}
	
	/**
	 * Every child reports id 0; hasStableIds returns false, so these ids are not declared stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		// Headers are built from data.getChapterTitle in getGroupView, not from this object.
		return null;
	}
	
	@Override
	public int getGroupCount() {
		return data.getChaptersCount();
	}
	
	@Override
	public long getGroupId(int groupPosition) 
	{
		return 0;
	}
	
	/**
	 * Reuses convertView when given, but sets the title and padding on each call because a
	 * recycled header may belong to another chapter. Padding is expandableChildML on the left,
	 * headerVM on top and bottom, and none on the right.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
				View v = convertView;
				
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.generic_expandable_list_group_header_layout, null);
				}
				
				TextView tv = (TextView) v.findViewById(R.id.list_header_title);
				tv.setText(data.getChapterTitle(groupPosition));
				tv.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.expandableChildML), UIUtils.getSizeInPixelsFromRes(R.dimen.headerVM), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.headerVM));
				
				return v;
	}
	
	@Override
	public boolean hasStableIds() 
	{
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition,int childPosition) {
		return true;
	}
	
	/**
	 * Starts from 0, adds bigPadding when the chapter has progress, then adds exactly one size
	 * constant. For example, progress with simple wrapping, detailed text and detailed wrapping
	 * gives bigPadding + largeHeight. Simple wrapping with no detailed text gives mediumHeight,
	 * whatever the detailed wrapping setting.
	 */
	private int getCellHeight(int section) {
		int nCellHeight = 0;
		
		if (data.hasProgress(section)) 
			nCellHeight += UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
		
		if (data.allowSimpleTextWrapping(section)) {
			
			// Each else binds to the nearest if. The first gives mediumHeightSimple when detailed
			// text exists but cannot wrap; the second gives mediumHeight when there is no detailed
			// text.
			if (data.hasDetailedText(section)) 
				if (data.allowDetailedTextWrapping(section))
					nCellHeight += UIUtils.ListItemSizes.largeHeight.size; 
				else 
					nCellHeight += UIUtils.ListItemSizes.mediumHeightSimple.size;  
			else 
				nCellHeight += UIUtils.ListItemSizes.mediumHeight.size;
		} 
		else if (data.allowDetailedTextWrapping(section)) 
			nCellHeight += UIUtils.ListItemSizes.mediumHeightDetailed.size;
		else 
			nCellHeight += UIUtils.ListItemSizes.mediumHeight.size;
		
		return nCellHeight; 
	}
	
	class ItemViewHolder {
		TextView mSimpleText;
		TextView mDetailedText;
		ImageView mContentImage;
		TextView mSimpleStatusText;
		TextView mDetailedStatusText;
		/**
		 * Whether the current item's simple text is HTML; it is refreshed at the start of each
		 * bind and read when the simple text is set.
		 */
		boolean hasReachedText;
		
		/**
		 * Line limits are applied before the content, and both steps run on every bind because a
		 * recycled row may come from another chapter.
		 */
		public void setViews(CachedViewData data, int section, int position) {
			hasReachedText = data.hasRichText(section,position);
			
			setTextLinesNumber(data,section);
			setDataItemViews(data,section,position);
		}
		
		public void setDataItemViews(CachedViewData data,int section,int position) {
			setSimpleTextAlignment(data,section,position);
			
			String simpleText = data.getSimpleText(section, position);
			String detailedText = data.getDetailedText(section, position);
			
			// Image layout params are rebuilt on each bind with the chapter's image width and
			// height and vertical centring; visibility is then decided per chapter, but the bitmap
			// per item.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.getChapterItemContentImageWidth(section), data.getChapterItemContentImageHeight(section));
			//For RTL Layouts, images should be added to the right edge
			params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// The margin is set on the edge the image is aligned to.
			int imageMargin = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
			params.setMargins(UIUtils.IS_LTR_SCRIPT ? imageMargin : 0, 0, UIUtils.IS_LTR_SCRIPT ? 0 : imageMargin, 0);
			mContentImage.setLayoutParams(params);
			if (data.hasContentImage(section)) {
				mContentImage.setVisibility(View.VISIBLE);
				mContentImage.setImageBitmap(data.getContentImage(section,position));
			}
			else
				mContentImage.setVisibility(View.GONE);
			
			// A null simple text clears the view so a recycled row does not keep the previous
			// item's text; rich text is parsed as HTML first.
			if (simpleText != null) {
				if (hasReachedText) {
					@SuppressWarnings("deprecation")
					Spanned spannedText = Html.fromHtml(simpleText);
					mSimpleText.setText(spannedText);
				}
				else
					mSimpleText.setText(simpleText);
			} else
				mSimpleText.setText(null);
			
			// Null or empty detailed text only hides the view; its old text stays in place but is
			// not shown.
			if (detailedText != null && detailedText.length() > 0) {
				mDetailedText.setText(detailedText);
				mDetailedText.setVisibility(View.VISIBLE);
			} else
				mDetailedText.setVisibility(View.GONE);
			
			// The item's enabled state goes to the simple, detailed and simple status views; the
			// detailed status view gets it only when shown.
			boolean enabled = data.isEnabled(section, position);
			mSimpleText.setEnabled(enabled);
			mDetailedText.setEnabled(enabled);
			
			String simpleStatusText = data.getSimpleStatusText(section, position);
			mSimpleStatusText.setText(simpleStatusText);
			mSimpleStatusText.setEnabled(enabled);
			
			if (data.hasDetailedStatusText(section, position)) {
				String detailedStatusText = data.getDetailedStatusText(section,position);
				mDetailedStatusText.setVisibility(View.VISIBLE);
				mDetailedStatusText.setEnabled(enabled);
				mDetailedStatusText.setText(detailedStatusText);
			} else
				mDetailedStatusText.setVisibility(View.GONE);
		}
		
		/**
		 * Null or empty detailed text gives the simple text CENTER_VERTICAL gravity; otherwise it
		 * gets TOP.
		 */
		public void setSimpleTextAlignment(CachedViewData data,int section,int position) {
			// if detailed text is not empty
			VerticalAlignment vAlign;
			if (data.getDetailedText(section, position) == null || data.getDetailedText(section, position).length() == 0 )
				vAlign = VerticalAlignment.ESTVACenter;
			else
				vAlign = VerticalAlignment.ESTVATop;
			
			if ( vAlign == VerticalAlignment.ESTVATop )
				mSimpleText.setGravity(Gravity.TOP);
			else if ( vAlign == VerticalAlignment.ESTVABottom )
				mSimpleText.setGravity(Gravity.BOTTOM);
			else
				mSimpleText.setGravity(Gravity.CENTER_VERTICAL);
			
			// EISSmall chapters use the small integer resources as sp sizes; any other value,
			// including null, uses the big ones.
			ItemSize cellHeight = data.getChapterItemSize(section);
			if (cellHeight == ItemSize.EISSmall) {//use different font-size if this is smallHeight type
				mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallSimpleTextSize));
				mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
			} else {
				mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigSimpleTextSize));
				mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
			}
		}
		
		/**
		 * Two lines when the chapter allows wrapping and one otherwise, each ending with an
		 * ellipsis when cut.
		 */
		private void setTextLinesNumber(CachedViewData data, int section) {
			if (data.allowSimpleTextWrapping(section)) 
				mSimpleText.setMaxLines(2);
			else 
				mSimpleText.setMaxLines(1);
			if (data.allowDetailedTextWrapping(section)) 
				mDetailedText.setMaxLines(2);
			else 
				mDetailedText.setMaxLines(1);
			mSimpleText.setEllipsize(TextUtils.TruncateAt.END);
			mDetailedText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
}
