/*
 * Supplies the rows of an expandable list from a CachedViewData source, with chapters as groups
 * and each chapter's items as children. getChildView inflates a row only when none is recycled and
 * keeps its subviews in an ItemViewHolder stored as the row's tag. It sets the row's minimum
 * height from getCellHeight and then calls ItemViewHolder.setViews. That call sets the rich-text
 * flag, then the line limits, then gravity, text sizes, texts, image and enabled state.
 * getGroupView fills a header with the chapter title, fixed padding and a text size picked from
 * the chapter's item size.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

public class ExpandableListAdapter extends BaseExpandableListAdapter  
{
	/**
	 * Used to inflate rows and headers and to read dimensions and integer resources, so it must be
	 * set before the list binds any view.
	 */
	public Context context;
	public Activity activity;
	/**
	 * All counts, texts, images and layout flags come from here, indexed first by chapter (group
	 * position) and then by item (child position).
	 */
	public CachedViewData data;
	
	/**
	 * Holds the five subviews of one inflated row so a recycled row can be rebound without
	 * findViewById. It is an inner class, so it reads the adapter's context when sizing the image
	 * and text.
	 */
	class ItemViewHolder
	{
		
        /**
         * Set again on every bind and read by setDataItemViews to choose between HTML parsing and
         * plain text, so it must be assigned before that call, as setViews does.
         */
        boolean hasReachedText;
		TextView mSimpleStatusText;
		TextView mDetailedStatusText;
		ImageView mContentImage;
		TextView mSimpleText;
		TextView mDetailedText;
		
		/**
		 * Order matters: the flag must be set before setDataItemViews reads it, and the line
		 * limits are applied before the text is set.
		 */
		public void setViews( CachedViewData data, int nChapterIndex,
				int nItemIndex )
        {
            hasReachedText = data.hasRichText( nChapterIndex, nItemIndex );
            setTextLinesNumber( data, nChapterIndex );
            setDataItemViews( data, nChapterIndex, nItemIndex );
        }

		public void setDataItemViews( CachedViewData data, int nChapterIndex,
                int nItemIndex )
        {
            setSimpleTextAlignment( data, nChapterIndex, nItemIndex );

            String simpleText = data.getSimpleText( nChapterIndex, nItemIndex );
            String detailedText = data.getDetailedText( nChapterIndex, nItemIndex );
            
            // Built fresh on each bind with the chapter's image size, so a recycled row coming
            // from another chapter is resized; every item in a chapter shares one image size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.getChapterItemContentImageWidth(nChapterIndex), data.getChapterItemContentImageHeight(nChapterIndex));
            // The image hugs the start edge for the script direction and gets its margin on that
            // same edge: left-to-right gives left margin listItemLeftPadding and right 0,
            // right-to-left the reverse.
            params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // getDimension returns pixels as a float; the cast drops the fraction.
            int imageMargin = (int)(context.getResources().getDimension(R.dimen.listItemLeftPadding));
            params.setMargins(UIUtils.IS_LTR_SCRIPT ? imageMargin : 0, 0, UIUtils.IS_LTR_SCRIPT ? 0 : imageMargin, 0);
            
            mContentImage.setLayoutParams(params);
            // Whether an image shows is decided per chapter, while the bitmap itself is fetched
            // per item.
            if (data.hasContentImage(nChapterIndex))
            {
                mContentImage.setVisibility(View.VISIBLE);
                mContentImage.setImageBitmap(data.getContentImage(nChapterIndex,
                        nItemIndex));
            }
            else
            {
                mContentImage.setVisibility(View.GONE);
            }

            // A null text is set explicitly so a recycled row does not keep the previous item's
            // text.
            if (simpleText != null)
            {
                if (hasReachedText)
                {
                    // Html.fromHtml turns the markup into styled spans instead of showing the tags
                    // literally.
                    Spanned originalSpan = Html.fromHtml(simpleText);
                    mSimpleText.setText(originalSpan);
                }
                else
                {
                    mSimpleText.setText(simpleText);
                }
            }
            else
            {
                mSimpleText.setText(null);
            }

            // Null and empty are both treated as absent; GONE removes the view from layout, so the
            // simple text can take the space, centred by setSimpleTextAlignment.
            if (detailedText != null && detailedText.length() > 0)
            {
                mDetailedText.setText(detailedText);
                mDetailedText.setVisibility(View.VISIBLE);
            }
            else
            {                
                mDetailedText.setVisibility(View.GONE);
            }

            // One enabled state is applied to every text view of the row, so a disabled item greys
            // out all of its texts together.
            boolean bEnabled = data.isEnabled(nChapterIndex, nItemIndex);
            mSimpleText.setEnabled(bEnabled);
            mDetailedText.setEnabled(bEnabled);

            String simpleStatusText = data.getSimpleStatusText( nChapterIndex,
                    nItemIndex );

            // Set on every bind, even to null, so no stale status remains; its visibility is never
            // changed here.
            mSimpleStatusText.setText( simpleStatusText );
            mSimpleStatusText.setEnabled( bEnabled );

            boolean hasDetailedStatusText = data.hasDetailedStatusText(nChapterIndex, nItemIndex);
            if (hasDetailedStatusText)
            {
            	String detailedStatusText = data.getDetailedStatusText( nChapterIndex, nItemIndex );
                mDetailedStatusText.setVisibility(View.VISIBLE);
            	mDetailedStatusText.setEnabled( bEnabled );
            	mDetailedStatusText.setText( detailedStatusText );
            }
            else
            {
                // Cleared as well as hidden so a recycled row cannot show an old status if it is
                // later made visible.
                mDetailedStatusText.setText( null );
                mDetailedStatusText.setVisibility(View.GONE);
            }
        }

		/**
		 * Does two jobs: vertical gravity of the simple text, from whether detailed text exists,
		 * and text sizes for all four text views, from the chapter's item size.
		 */
		public void setSimpleTextAlignment( CachedViewData data,
                int nChapterIndex, int nItemIndex )
        {
            UIGenericViewData.VerticalAlignment verticalAlignment;
            // Top when detailed text is non-empty, so the two texts stack; otherwise the lone
            // simple text is centred.
            if (data.getDetailedText(nChapterIndex, nItemIndex) != null &&
            		data.getDetailedText(nChapterIndex, nItemIndex).length() != 0)
            {
            	// If detailed text is available, simple text is on the top
				verticalAlignment = UIGenericViewData.VerticalAlignment.ESTVATop;
			}
            else
            {
            	verticalAlignment = UIGenericViewData.VerticalAlignment.ESTVACenter;
            }
            
            // Any alignment other than top or bottom falls through to CENTER_VERTICAL.
            if (mSimpleText != null)
            {
                if (verticalAlignment == UIGenericViewData.VerticalAlignment.ESTVATop)
                {
                    mSimpleText.setGravity(Gravity.TOP);
                }
                else if (verticalAlignment == UIGenericViewData.VerticalAlignment.ESTVABottom)
                {
                    mSimpleText.setGravity(Gravity.BOTTOM);
                }
                else
                {
                    mSimpleText.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
            
            // set text sizes
            Resources r = context.getResources();
            if (r != null)
            {
            	// EISSmall and EISLarge pick their resource pairs; any other value, null included,
            	// uses the big sizes.
            	UIGenericViewData.ItemSize itemSize = data.getChapterItemSize(nChapterIndex);
            	int simpleTextSize;
            	int detailedTextSize;
            	if (itemSize == UIGenericViewData.ItemSize.EISSmall)
            	{
            		simpleTextSize = r.getInteger(R.integer.smallSimpleTextSize);
            		detailedTextSize = r.getInteger(R.integer.smallDetailedTextSize);
            	}
            	else if (itemSize == UIGenericViewData.ItemSize.EISLarge)
            	{
            		simpleTextSize = r.getInteger(R.integer.largeSimpleTextSize);
            		detailedTextSize = r.getInteger(R.integer.largeDetailedTextSize);
            	}
            	else
            	{
            		simpleTextSize = r.getInteger(R.integer.bigSimpleTextSize);
            		detailedTextSize = r.getInteger(R.integer.bigDetailedTextSize);
            	}
            	
            	// The status views reuse the matching text size, simple or detailed, and sizes are
            	// in sp, so the user's font scale still applies.
            	if (mSimpleText != null)
            		mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, simpleTextSize);
            	if (mSimpleStatusText != null)
            		mSimpleStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, simpleTextSize);
            	if (mDetailedText != null)
            		mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailedTextSize);
            	if (mDetailedStatusText != null)
            		mDetailedStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailedTextSize);
            }
        }

		/**
		 * Each chapter's wrapping flag picks a line limit, 2 when allowed and 1 otherwise, and
		 * text beyond it is cut with an ellipsis at the end.
		 */
		private void setTextLinesNumber( CachedViewData data, int nChapterIndex )
        {
            if (data.allowSimpleTextWrapping(nChapterIndex))
            {
                mSimpleText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
            }
            else
            {
                mSimpleText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED);
            }

            if (data.allowDetailedTextWrapping(nChapterIndex))
            {
                mDetailedText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
            }
            else
            {
                mDetailedText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED);
            }
            mSimpleText.setEllipsize(TextUtils.TruncateAt.END);
            mDetailedText.setEllipsize(TextUtils.TruncateAt.END);
        }

	}
	
	/**
	 * Keeps references only; the activity field is left unset here.
	 */
	public ExpandableListAdapter(Context context, CachedViewData data) 
	{
		this.context = context;
		this.data = data;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Every child can be selected, whatever its enabled state.
		return true;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	/**
	 * A row is inflated only when none is recycled. Its minimum height is set on every bind,
	 * from the group being shown.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ItemViewHolder itemViewHolder = null;
		// Views are looked up once per inflated row and cached in the tag; later binds reuse them.
		if (convertView == null) 
		{
			LayoutInflater inflater = 
				(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.generic_list_item_status_text, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.mSimpleStatusText = (TextView) convertView
					.findViewById(R.id.generic_item_simple_status_text);
			itemViewHolder.mDetailedStatusText = (TextView) convertView
					.findViewById(R.id.generic_item_detailed_status_text);
			itemViewHolder.mContentImage = (ImageView) convertView.
					findViewById(R.id.generic_item_content_icon);
			itemViewHolder.mSimpleText = (TextView) convertView
					.findViewById(R.id.generic_item_simple_text);
			itemViewHolder.mDetailedText = (TextView) convertView
					.findViewById(R.id.generic_item_detailed_text);
	        convertView.setTag(itemViewHolder);
	        
	        // The minimum height is set in both branches because a recycled row may have been
	        // sized for a different group.
	        convertView.setMinimumHeight(getCellHeight(groupPosition));
	        
	    } 
	    else 
	    {
	    	// Relies on every row passed back having been built by this method with a holder tag.
	    	itemViewHolder = (ItemViewHolder) convertView.getTag();
	    	convertView.setMinimumHeight(getCellHeight(groupPosition));
	    }

	    itemViewHolder.setViews(data, groupPosition, childPosition);
		return convertView;
	}

	@Override
    public CachedViewData.Item getChild(int groupPosition, int childPosition) 
	{
		// Child positions map directly to item indexes of the chapter.
		return data.getItem(groupPosition, childPosition);
	}

	@Override
    public long getChildId(int groupPosition, int childPosition) {
	    // Every child reports id 0, in line with hasStableIds returning false.
	    return 0;
	}

	@Override
    public int getChildrenCount(int groupPosition) 
	{
		return data.getItemsCount(groupPosition);
	}

	@Override
    public Object getGroup(int groupPosition) 
	{
		// No group object is provided; getGroupView reads header text straight from data.
		return null;
	}

	@Override
    public int getGroupCount() 
	{
		return data.getChaptersCount();
	}

	@Override
    public long getGroupId(int groupPosition) 
	{
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) 
	{		
		// No holder is used for headers, so the title view is looked up on every bind.
		if (convertView == null) 
		{
		    LayoutInflater inflater = (LayoutInflater) context
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.generic_expandable_list_group_header_layout, null);
		}
		
		if (convertView != null) 
		{
		    TextView headerTextView = (TextView) convertView
		            .findViewById(R.id.list_header_title);
		    if (headerTextView != null)
		    {
		    	headerTextView.setText(data.getChapterTitle(groupPosition));
		    	// Padding is left expandableChildML, top and bottom headerVM, and right 0, the
		    	// same in both script directions.
		    	headerTextView.setPadding(UIUtils
		    			.getSizeInPixelsFromRes(R.dimen.expandableChildML), UIUtils
		    			.getSizeInPixelsFromRes(R.dimen.headerVM), 0, UIUtils
		    			.getSizeInPixelsFromRes(R.dimen.headerVM));
		    	
		    	Resources r = context.getResources();
		    	if (r != null)
		    	{
		    		// Uses the same size mapping as a row's simple text, so a header matches the
		    		// text size of its chapter's rows.
		    		UIGenericViewData.ItemSize size = data.getChapterItemSize(groupPosition);
		    		int textSize;
		    		if (size == UIGenericViewData.ItemSize.EISSmall)
		    		{
		    			textSize = r.getInteger(R.integer.smallSimpleTextSize);
		    		}
		    		else if (size == UIGenericViewData.ItemSize.EISLarge)
		    		{
		    			textSize = r.getInteger(R.integer.largeSimpleTextSize);
		    		}
		    		else
		    		{
		    			textSize = r.getInteger(R.integer.bigSimpleTextSize);
		    		}
		    		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		    	}
		    }
		}

		return convertView;
	}
	
	/**
	 * Picks a base height from UIUtils.ListItemSizes by the chapter's wrapping flags and
	 * detailed-text presence, then adds bigPadding when the chapter shows progress.
	 */
	private int getCellHeight(int groupPosition)
	{
	    int cellHeight = 0;
	    if (data.hasProgress(groupPosition))
	    {
	        cellHeight = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
	    }
	    
		{
	        // Example: simple wrapping on, detailed text present and detailed wrapping on gives
	        // largeHeight; with detailed wrapping off it gives mediumHeightSimple; with no
	        // detailed text it gives mediumHeight.
	        if (data.allowSimpleTextWrapping(groupPosition))
	        {
	        	if (data.hasDetailedText(groupPosition))
	        	{
		        	if (data.allowDetailedTextWrapping(groupPosition))
		        	{
			    		return UIUtils.ListItemSizes.largeHeight.size + cellHeight;
		        	}
		        	return UIUtils.ListItemSizes.mediumHeightSimple.size + cellHeight;
	        	}
	        	return UIUtils.ListItemSizes.mediumHeight.size + cellHeight;
	        }
			// With simple wrapping off, only the detailed wrapping flag is checked here, not
			// whether detailed text exists.
			if(data.allowDetailedTextWrapping(groupPosition))
			{
				return UIUtils.ListItemSizes.mediumHeightDetailed.size + cellHeight;
			}
		}
		// Default for a chapter with no wrapping at all.
		return UIUtils.ListItemSizes.mediumHeight.size + cellHeight;
	}
	
	
}
