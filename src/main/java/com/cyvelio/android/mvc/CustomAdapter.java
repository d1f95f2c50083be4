/*
 * Shows one chapter of a CachedViewData source as list rows, picking for each row one of several
 * layouts: a button, an image strip, a status view or description, status text, editable text, a
 * status image, or a no-data placeholder. getView asks setAdapterView for a row view. That method
 * picks or reuses a layout and stores a new ViewHolder in the view's tag. getView then applies the
 * grouped background and fast-scroll padding and calls ViewHolder.setViews to fill the row. The
 * holder reads texts, images, progress, checkbox and status values from the data source. It also
 * builds live controls (switches, seek bars, tappable image segments) whose listeners report user
 * input back to that source. Night colors, script direction and chapter type are held on the
 * adapter and shape how rows look.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeableAdapter;
import com.cyvelio.android.widgets.WaypointEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter bound to a single chapter. The chapter index and chapter type are captured in the
 * constructor and used by nearly every method to query the data source.
 */
public class CustomAdapter extends BaseAdapter implements MergeableAdapter {
	
	private Context context;
	/**
	 * Shared data source for all rows. Many methods guard against null before reading it, and fall
	 * back to zero rows, a null item or an enabled row.
	 */
	public CachedViewData data;
	private int chapter;
	private boolean hasStatusIValue;
	private boolean grouped;
	private float mDensity;
	/**
	 * True for left-to-right scripts or below API 23. When false, getView never passes the
	 * recycled view on, so every row is inflated fresh.
	 */
	private boolean canReuseViews = UIUtils.IS_LTR_SCRIPT || Build.VERSION.SDK_INT < 23;
	/**
	 * Starts as a sentinel and is replaced by setNightColors during construction, before any row
	 * is bound.
	 */
	private int detailedTextDefaultColor = Integer.MIN_VALUE;
	private boolean nightColors;
	private UIGenericViewData.ChapterType mChapterType;
	/**
	 * Status icon edge in pixels, read once per chapter. Progress bars and icon parents are sized
	 * to 3/2 of it and the pause icon to 3/4, so 48 px gives 72 px and 36 px.
	 */
	private int statusIconSize;
	/**
	 * Read once at construction. It shows the per-row checkbox in edit mode and stops the content
	 * icon's layout params from being replaced.
	 */
	private boolean mItemsCanBeSelected;
	
	/**
	 * Records which kind of status widget a row layout carries. setAdapterView sets it on the
	 * holder, and setDataItemStatusView branches on it.
	 */
	public enum StatusType {
		ESTImage, ESTText, ESTView
	}
	
	/**
	 * Editable-text rows keyed by item position. Binding reuses a row instead of inflating a new
	 * edit text each time, and the cache is emptied whenever position 0 is built.
	 */
	Map<Integer, View> m_editTextViews = new HashMap<Integer, View>();

    /**
     * Captures the chapter's type and status icon size up front, so later calls do not ask the
     * data source again. setNightColors runs here so the default detailed-text color is never left
     * at its sentinel.
     */
    public CustomAdapter(Context context, CachedViewData data, int chapter, boolean hasStatusIValue, boolean groupedView, boolean nightColorsGrouped) {
		this.context = context;
		this.data = data;
		this.chapter = chapter;
		this.hasStatusIValue = hasStatusIValue;
		this.grouped = groupedView;
		this.setNightColors(nightColorsGrouped);
        mDensity = this.context.getResources().getDisplayMetrics().density;
        mChapterType = data.getType(chapter);
        statusIconSize = data.getChapterStatusImageSizeInPixels(chapter);
        if (data != null)
        	mItemsCanBeSelected = data.canSelectItems();
	}
	
	/**
	 * Picks the default detailed-text color: light gray (200,200,200) on night colors and dark
	 * gray (55,55,55) otherwise. Rows built later use the new color, and it also picks the grouped
	 * background variant in getView.
	 */
	public void setNightColors(boolean nightColorsGrouped) {
		this.nightColors = nightColorsGrouped;
		if (nightColorsGrouped) {
			detailedTextDefaultColor = Color.argb(255, 200, 200, 200);
		} else {
			detailedTextDefaultColor = Color.argb(255, 55, 55, 55);
		}
	}
	
	/**
	 * Returns an empty string instead of null when no data source is attached.
	 */
	public String getChapterName(){
		return data == null ?
				"" : data.getChapterTitle(chapter);
	}
	
	@Override
	public int getCount() {
		// A no-data chapter always reports one row, so the placeholder row is drawn even though
		// the source holds no items.
		if(mChapterType.equals(UIGenericViewData.ChapterType.NoDataChapter)) {
			return 1;
		}
		return data == null? 0 : data.getItemsCount(chapter);
	}
	
	@Override
	public Object getItem(int position) {
		return data == null? null : data.getItem(chapter, position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(data == null) return true;
		// The two Boolean answers may be null. A null or true selection-when-pressed defers to the
		// source's enabled flag, and a null enabled flag counts as enabled. Only an explicit false
		// selection flag disables the row outright.
		if(data.showSelectionWhenPressed(chapter, position) == null 
		   || data.showSelectionWhenPressed(chapter, position) == true){
			if(data.isEnabled(chapter, position) != null)
				return data.isEnabled(chapter, position);
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		
		ViewHolder holder = null;
		View newView = null;
		// When recycling is off, a null view is passed, so setAdapterView inflates a new layout
		// for this row.
		if(!canReuseViews) {
			newView = setAdapterView(position, parentView, null);
		} else {
			newView = setAdapterView(position, parentView, convertView);
		}

		if (newView != null) {
			// setAdapterView always stores a holder in the tag, so this cast finds the holder
			// built for this very call.
			holder = (ViewHolder) newView.getTag();
			
			// Image-strip rows keep their own background. Every other row gets a rounded variant
			// chosen by its position and by night colors.
			if(grouped && newView.getId() != R.id.generic_list_item_image_list) {
				if(getCount() == 1) {
					newView.setBackgroundResource(nightColors ? 
						R.drawable.generic_list_item_night_background : 
						R.drawable.generic_list_item_background);
				} else {
					// With three rows, positions 0 and 1 take the first-item drawable and position
					// 2 takes the plain item drawable. A single row takes the plain one from the
					// branch above.
					if(position < getCount() - 1) {
						newView.setBackgroundResource(nightColors ?
							R.drawable.generic_list_first_item_night_background : 
							R.drawable.generic_list_first_item_background);
					} else {
						newView.setBackgroundResource(nightColors ? 
								R.drawable.generic_list_item_night_background : 
								R.drawable.generic_list_item_background);
					}
				}
			}
			// Adds right padding of 30 dp so row content clears the fast-scroll thumb (60 px at
			// density 2.0). The padding is reset to zero otherwise, because a recycled view may
			// carry the old padding.
			if (data != null && data.supportFastScroll() && data.isFastScrollEnabled() && newView.getId() != R.id.generic_list_item_no_data) { 
				newView.setPadding(0, 0, (int)(30 * mDensity), 0);
			} else {
				newView.setPadding(0, 0, 0, 0);
			}
		}
		
		if(holder != null) {
			// Filling runs after the background and padding are set, so view state set by the
			// holder is applied on top of them.
			holder.setViews(position, data, chapter);
		}
		
		return newView;
	}
	
	/**
	 * Tells whether a row built with the given status type and cell style still matches the
	 * current data. A button style on only one side returns false. For default chapters with no
	 * progress, a status-value chapter needs ESTView, a row with simple status text needs ESTText,
	 * and any other row needs ESTImage.
	 */
	public boolean correctStatusType(StatusType statusType, int itemPosition, boolean hasProgress, int itemCellStyle) {
		if((data.getItemCellStyle(chapter, itemPosition) == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal() && itemCellStyle != UIGenericViewData.ItemCellStyle.EICSButton.getNumVal())||
		    (data.getItemCellStyle(chapter, itemPosition) != UIGenericViewData.ItemCellStyle.EICSButton.getNumVal() && itemCellStyle == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal()))
			return false;
		
		// Non-default chapters and rows with progress never match, whatever the status type.
		if(mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
			if(hasProgress)
				return false;
			
			if (hasStatusIValue) {
				if (statusType == StatusType.ESTView)
					return true;	
			} else {
				if(data.hasSimpleStatusText(chapter, itemPosition)) {
					if(statusType == StatusType.ESTText) {
						return true;
					}
				} else {
					if (statusType == StatusType.ESTImage)
						return true;
				}
			}	
		}
		return false;
	}
	
	@Override
	public int getViewId(int itemPosition) {
		int viewId = 0;
		if(mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
			if (hasStatusIValue) {
				// With no description support or no data, status-value rows use the plain status
				// view layout.
				if(data == null || !data.hasDescriptionText(chapter)){
					viewId = R.id.generic_list_item_status_view;
				} else {
					String descriptionTextString = data.getDescriptionText(chapter, itemPosition);
					if(descriptionTextString != null && descriptionTextString.length() > 0){
						viewId = R.id.generic_list_item_description_view;
					} else {
						viewId = R.id.generic_list_item_status_view;
					}
				}
			} else {
				if(data.hasSimpleStatusText(chapter, itemPosition)) {
					viewId = R.id.generic_list_item_status_text;
				} else {
					viewId = R.id.generic_list_item_status_image;
				}
			}
		} else {
			// Every non-default chapter maps to the no-data layout.
			viewId = R.id.generic_list_item_no_data;
		}
		return viewId;
	}

	/**
	 * Chooses the row layout in a fixed order: button style, image-strip style, status-value
	 * chapter, simple status text, editable text, then the default status image. Each branch
	 * reuses the recycled view only when its root id matches the layout that branch needs.
	 */
	public View setAdapterView(int itemPosition, ViewGroup parentView, View convertView) {
		// A fresh holder is made even when the view is recycled, so field values from an earlier
		// row never carry over.
		ViewHolder holder = new ViewHolder();
		View resultView = null;
		boolean canReuseEditText = false;

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
			holder.noData = false;
			holder.mItemCellStyle = data.getItemCellStyle(chapter, itemPosition);
			if(holder.mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal()) {
				// A recycled view of another layout is never reused, because the holder lookups
				// below depend on this layout's child ids.
				if (convertView == null || convertView.getId() != R.id.generic_list_item_button) {
					resultView = li.inflate(R.layout.generic_list_item_button, null);
				} else {
					resultView = convertView;
				}
				// The button background follows the global theme's night setting, not this
				// adapter's nightColors flag.
				int currentBackground = ThemeManager.areNightColorsSet() == false ?
						R.drawable.list_item_button_drawable :
						R.drawable.list_item_button_dark_drawable;
				if(resultView.findViewById(R.id.generic_item_button_view) != null) {
					resultView.findViewById(R.id.generic_item_button_view).setBackgroundResource(currentBackground);
				}
			} else if(holder.mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSImageList.getNumVal()) {
				if (convertView == null || convertView.getId() != R.id.generic_list_item_image_list) {
					resultView = li.inflate(R.layout.generic_list_item_image_list, null);
					// The strip's root is disabled, so taps go to the segment buttons added in
					// setDataItemViews rather than to the row.
					if(resultView != null)
						resultView.setEnabled(false);
				} else {
					resultView = convertView;
				}
				holder.mItemImageListContainer = (LinearLayout) resultView.findViewById(R.id.generic_list_item_image_list_container);
			} else if (hasStatusIValue) {
				int itemViewTypeId = R.id.generic_list_item_status_view;
				if(data != null && data.hasDescriptionText(chapter)){
					String descriptionTextString = data.getDescriptionText(chapter, itemPosition);
					if(descriptionTextString != null && descriptionTextString.length() > 0){
						itemViewTypeId = R.id.generic_list_item_description_view;
					}
				}
						
				if(itemViewTypeId == R.id.generic_list_item_status_view) {
					resultView = li.inflate(R.layout.generic_list_item_status_view, null);
				} else {
					resultView = li.inflate(R.layout.generic_list_item_description_view, null);
				}

				holder.mItemTextContainer = (LinearLayout) resultView.findViewById(R.id.generic_item_text);
				holder.mItemStatusViewContainer = (LinearLayout) resultView.findViewById(R.id.generic_item_status_view_container);
				holder.mProgressBar = (ProgressBar) resultView.findViewById(R.id.generic_item_progress_bar);
				holder.mItemStatusType = StatusType.ESTView;
				// Right-to-left scripts flip the progress bar so it fills from the trailing side.
				if(UIUtils.IS_LTR_SCRIPT == false) {
					holder.setRTLProgressBar();
				}
			} else if(data.hasSimpleStatusText(chapter, itemPosition)) { 
				// Reuses the recycled view only when it is already a status-text row.
				resultView = convertView != null && convertView.getId() == R.id.generic_list_item_status_text ?
						convertView : li.inflate(R.layout.generic_list_item_status_text, null);
				holder.mSimpleStatusText = (TextView) resultView.findViewById(R.id.generic_item_simple_status_text);
				holder.mDetailedStatusText = (TextView) resultView.findViewById(R.id.generic_item_detailed_status_text);
				holder.mProgressBar = (ProgressBar) resultView.findViewById(R.id.generic_item_progress_bar);
				holder.mItemStatusType = StatusType.ESTText;
				if(UIUtils.IS_LTR_SCRIPT == false) {
					holder.setRTLProgressBar();
				}
			} else if(data.simpleTextCanBeEdited(chapter, itemPosition)){
				if (convertView != null && convertView.getId() == R.id.generic_list_item_status_image_edit_text) {
					WaypointEditText editText = (WaypointEditText) convertView.findViewById(R.id.generic_item_simple_edit_text);
					// The recycled edit text must carry this row's index. Otherwise the cached
					// view for this position is used.
					canReuseEditText = editText != null && editText.getIndex() == itemPosition;
				} 
				// Building position 0 is treated as the start of a new pass and empties the cache.
				if(itemPosition == 0) {
					m_editTextViews.clear();
				}
				if (!canReuseEditText) {
					resultView = m_editTextViews.get(itemPosition); 
				} else {
					resultView = convertView;
					m_editTextViews.put(itemPosition, convertView);
				}

				// A cached view still attached to a parent cannot be added again, so a new one is
				// inflated and replaces the cache entry.
				if (resultView == null || resultView.getParent() != null) {
					resultView = li.inflate(R.layout.generic_list_item_status_image_edit_text, null);
					m_editTextViews.put(itemPosition, resultView);
				}
				holder.mSimpleEditText = (EditText) resultView.findViewById(R.id.generic_item_simple_edit_text);
				holder.mDeleteImage = (ImageView) resultView.findViewById(R.id.generic_item_delete_icon);
				holder.mStatusImage = (ImageView) resultView.findViewById(R.id.generic_item_status_icon);
				holder.mItemStatusType = StatusType.ESTImage;
				if(UIUtils.IS_LTR_SCRIPT == false) {
					holder.setRTLProgressBar();
				}
			} else {
				resultView = convertView != null && convertView.getId() == R.id.generic_list_item_status_image ?
						convertView : li.inflate(R.layout.generic_list_item_status_image, null);
				holder.mStatusImage = (ImageView) resultView.findViewById(R.id.generic_item_status_icon);
				holder.mCheckBoxImage = (ImageView) resultView.findViewById(R.id.checkbox);
				holder.mProgressBar = (ProgressBar) resultView.findViewById(R.id.generic_item_progress_bar);
				holder.mStatusImageParent = (RelativeLayout) resultView.findViewById(R.id.status_image_parent);
				holder.mStatusImageContainer = (FrameLayout) resultView.findViewById(R.id.frame_layout);
				holder.mItemStatusType = StatusType.ESTImage;
				// A chapter whose status image size is not normal resizes the icon to
				// statusIconSize, and the progress bar and icon parent to 3/2 of it.
				if(data.getChapterStatusImageSize(chapter) != UIGenericViewData.ItemSize.EISNormal) {
					holder.mStatusImage.setLayoutParams(new RelativeLayout.LayoutParams(statusIconSize, statusIconSize));
					holder.mProgressBar.setLayoutParams(new FrameLayout.LayoutParams(statusIconSize * 3 / 2, statusIconSize * 3 / 2));
					holder.mStatusImageParent.setLayoutParams(new FrameLayout.LayoutParams(statusIconSize * 3 / 2, statusIconSize * 3 / 2));
				}
				if(UIUtils.IS_LTR_SCRIPT == false) {
					holder.setRTLProgressBar();
				}
			}
		} else {
			// Placeholder rows only use the content icon and the simple and detailed texts found
			// below.
			holder.noData = true;
			resultView = convertView != null && convertView.getId() == R.id.generic_list_item_no_data ?
					convertView : li.inflate(R.layout.generic_list_item_no_data, null);
		}

		// These lookups are shared by every layout. A layout without one of these children leaves
		// the field null, and the holder's setters skip null fields.
		holder.mContentImage = (ImageView) resultView.findViewById(R.id.generic_item_content_icon);

		holder.mSimpleText = (TextView) resultView.findViewById(R.id.generic_item_simple_text);
		holder.mDetailedText = (TextView) resultView.findViewById(R.id.generic_item_detailed_text);
		holder.mDescriptionText = (TextView) resultView.findViewById(R.id.generic_item_description_text);

		// The holder goes into the tag so getView can read it back and call setViews.
		resultView.setTag(holder);

		// Default-chapter rows fill the list width and get at least the chapter's computed cell
		// height.
		if (mChapterType.equals(UIGenericViewData.ChapterType.DefaultChapter)) {
			resultView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			resultView.setMinimumHeight(getCellHeight());
		}
		
		return resultView;
	}
	
	public int getCurrentChapter()
	{
		return chapter;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public void clearCachedViewData() {
	}
	
	/**
	 * Holds the child views of one row layout plus per-row state. setViews fills them from the
	 * data source, and any field may be null when the chosen layout lacks that child.
	 */
	class ViewHolder {
			
		TextView mSimpleText;
		TextView mSimpleStatusText;
		EditText mSimpleEditText;
		TextView mDetailedText;
		TextView mDetailedStatusText;
		TextView mDescriptionText;
		ImageView mStatusImage;
		ImageView mDeleteImage;
		FrameLayout mStatusImageContainer;
		ProgressBar mProgressBar;
		ImageView mCheckBoxImage;
		RelativeLayout mStatusImageParent;
		StatusType mItemStatusType;
		ImageView mContentImage;
		LinearLayout mItemTextContainer;
		LinearLayout mItemStatusViewContainer;
		LinearLayout mItemImageListContainer;
		/**
		 * True when the data source marks the row as rich text. The simple text is then parsed as
		 * HTML before it is shown.
		 */
		boolean hasReachedText;
		boolean noData;
		int mItemCellStyle;
			
		/**
		 * Seek bar range, step and step count. setSeekBarView overwrites them and the value
		 * conversion helpers read them. The defaults apply only until the first seek bar is built,
		 * and stepsNumber starts at zero.
		 */
		private float minValue = 0.5f, maxValue = 4.0f, iterationStep = 0.05f;
		private int stepsNumber = 0;
		
		/**
		 * Flips the bar 180 degrees. The API check is there because View.setRotation exists only
		 * from API 11.
		 */
		public void setRTLProgressBar() {
			if (Build.VERSION.SDK_INT > 10 && mProgressBar != null)
				mProgressBar.setRotation(180.0f);
		}
		
		/**
		 * Line limits are set before contents, so the text views take their wrap and ellipsis
		 * rules before they receive text.
		 */
		public void setViews(int itemPosition, CachedViewData data, int chapter) {
			hasReachedText = data != null ? data.hasRichText(chapter, itemPosition) : false; 
			
			if(noData) {
				setNoDataItemViews(itemPosition, data, chapter);
			} else {
				setTextLinesNumber(itemPosition, data, chapter);
				setDataItemViews(itemPosition, data, chapter);
			}
		}
		
		/**
		 * Variable-height rows drop every line limit and ellipsis and add medium padding above the
		 * simple text and below the detailed text.
		 */
		private void setTextLinesNumber(int itemPosition, CachedViewData data, int chapter){
			if(data != null && data.getItemCellStyle(chapter, itemPosition) == UIGenericViewData.ItemCellStyle.EICSVariableHeight.getNumVal()){
				if(mSimpleText != null){
					mSimpleText.setSingleLine(false);
					mSimpleText.setMaxLines(Integer.MAX_VALUE);
					mSimpleText.setEllipsize(null);
					mSimpleText.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.gem_editText_mediumPadding), 0, 0);
				}
				if(mDetailedText != null){
					mDetailedText.setMaxLines(Integer.MAX_VALUE);
					mDetailedText.setEllipsize(null);
					mDetailedText.setPadding(0, 0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.gem_editText_mediumPadding));
				}
			} else {
				// Padding is reset to zero because a recycled text view may still carry
				// variable-height padding.
				if(mSimpleText != null){
					mSimpleText.setPadding(0, 0, 0, 0);
					if(data != null && data.allowSimpleTextWrapping(chapter)){
						mSimpleText.setSingleLine(false);
						mSimpleText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
					} else{
						mSimpleText.setSingleLine(true);
					}
					// An end ellipsis is used only for left-to-right scripts. Right-to-left text
					// is cut without one.
					mSimpleText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
				}
				if(mDetailedText != null){
					mDetailedText.setPadding(0, 0, 0, 0);
					if(data != null && data.allowDetailedTextWrapping(chapter)){
						mDetailedText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
					} else{
						mDetailedText.setMaxLines(GEMGenericActivity.LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED);
					}
					mDetailedText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
				} 
				if(mDescriptionText != null){
					if(data != null && data.allowDescriptionTextWrapping(chapter)){
						mDescriptionText.setSingleLine(false);
						mDescriptionText.setMaxLines(5);
					} else {
						mDescriptionText.setSingleLine(true);
					}
					mDescriptionText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
				}
			}
		}
		
		/**
		 * Fills the placeholder row from the no-data texts and image. Empty or null texts hide
		 * their views.
		 */
		public void setNoDataItemViews(int itemPosition, CachedViewData data, int chapter) {
			if(data == null){
				return;
			}
			
			String simpleText = data.getNoDataSimpleText(chapter, itemPosition);
            String detailedText = data.getNoDataDetailedText(chapter, itemPosition);

            if(mContentImage != null) {
            	if (data.getNoDataSectionImage(chapter, itemPosition) != null) {
		        	mContentImage.setVisibility(View.VISIBLE);
		        	mContentImage.setImageBitmap(data.getNoDataSectionImage(chapter, itemPosition));
		        } else {
		        	mContentImage.setVisibility(View.GONE);
		        }
            }
            
	        // Stays true when the simple text view is missing, so the detailed text then keeps its
	        // own gravity and padding.
	        boolean hasSimpleText = true;

	        if(mSimpleText != null)
	        {
	        	if(simpleText != null && simpleText.length() > 0)
	        	{
	        		mSimpleText.setVisibility(View.VISIBLE);
	        		Spanned formatted = null;
	        		// Rich text is parsed with Html.fromHtml. Otherwise the raw string is shown.
	        		if(hasReachedText)
	        		{
	        			formatted = Html.fromHtml(simpleText);
	        			mSimpleText.setText(formatted);
	        		}
	        		else
	        		{
	        			mSimpleText.setText(simpleText);
	        		}
	        	}
	        	else
	        	{
	        		mSimpleText.setVisibility(View.GONE);
	        		hasSimpleText = false;
	        	}
	        }
	        
	        if(mDetailedText != null)
	        {
	        	if(detailedText != null && detailedText.length() > 0 )
	        	{
	        		mDetailedText.setVisibility(View.VISIBLE);
	        		mDetailedText.setText(detailedText);
	        		// With no simple text, the detailed text is left-aligned and padded on both
	        		// sides by the list item padding, so it stands alone as the placeholder's
	        		// message.
	        		if(!hasSimpleText)
	        		{
	        			mDetailedText.setGravity(Gravity.LEFT);
	        			int horizontalPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
	        			mDetailedText.setPadding(horizontalPadding, 0, horizontalPadding, 0);
	        		}
	        	}
	        	else
	        	{
	        		mDetailedText.setVisibility(View.GONE);
	        	}
	        }
		}
		
		/**
		 * Fills a data row in this order: text sizes, checkbox, content icon, simple text,
		 * editable text, delete icon, detailed and description texts, enabled state, progress,
		 * image strip, then the status widget. Button rows stop before the image strip and the
		 * status widget.
		 */
		public void setDataItemViews(int itemPosition, CachedViewData data, int chapter) {
			if(data == null){
				return;
			}
			
			setSimpleTextAlignment(itemPosition, data, chapter);
			String simpleText = data.getSimpleText(chapter, itemPosition);
            String detailedText = data.getDetailedText(chapter, itemPosition);
            String descriptionText = data.getDescriptionText(chapter, itemPosition);
            // Delete and insert actions are read once here and used for the delete icon and the
            // content icon tint.
            boolean showTappableAction = data.hasTappableDeleteAction(chapter, itemPosition);       
            boolean showAddAction = data.hasTappableInsertAction(chapter, itemPosition);

            boolean showImage = mDeleteImage != null && showTappableAction;

            if(mCheckBoxImage != null) {
            	// The checkbox is shown only in edit mode on chapters whose items can be selected.
            	// Its icon still follows the row's selection state when hidden.
            	if(mItemsCanBeSelected && data.isEditModeEnabled()) {
            		mCheckBoxImage.setVisibility(View.VISIBLE);
            	} else
            		mCheckBoxImage.setVisibility(View.GONE);
	        	  if(data.isCheckBoxSelected(chapter, itemPosition)) {
	            		mCheckBoxImage.setBackgroundResource(R.drawable.ic_check_box_24dp);
	            	} else 
	            		mCheckBoxImage.setBackgroundResource(R.drawable.ic_check_box_outline_24dp);
	        }
            
            if(mContentImage != null) {
            	// Content icon placement is rebuilt only when there is no delete icon and no
            	// selection. It uses the chapter's image size, sits on the leading side with the
            	// list item padding, and is centered vertically.
            	if (!showImage && !mItemsCanBeSelected)
            	{
                    RelativeLayout.LayoutParams contentIconLayoutParams = new RelativeLayout.LayoutParams(
                		data.getChapterItemContentImageWidth(chapter), data.getChapterItemContentImageHeight(chapter));
            	    contentIconLayoutParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            	    contentIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    int horizontalPadding = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
                    contentIconLayoutParams.setMargins(UIUtils.IS_LTR_SCRIPT ? horizontalPadding : 0, 0, UIUtils.IS_LTR_SCRIPT ? 0 : horizontalPadding, 0);
                    mContentImage.setLayoutParams(contentIconLayoutParams);
            	}
            	if(data.hasContentImage(chapter)) {
	        		mContentImage.setVisibility(View.VISIBLE);
	        		Bitmap image = data.getContentImage(chapter, itemPosition);
	        		// A button row with no image hides its icon instead of showing an empty one.
	        		if (image == null && mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal()) {
	        			mContentImage.setVisibility(View.GONE);
	        		} else {
	                	mContentImage.setImageBitmap(image);
	        			// On rows with an insert action, a disabled row grays its icon and an
	        			// enabled row clears the tint left by a recycled view.
	        			if(showAddAction) {
	            			if(!data.isEnabled(chapter, itemPosition))
	            				mContentImage.setColorFilter(Color.LTGRAY);
	        				else 
	            				mContentImage.setColorFilter(null);
	                	}
	        		}
	        	} else
	                mContentImage.setVisibility(View.GONE);
            }
        	  
            if(simpleText != null && mSimpleText != null) {
            	Spanned formatted = null;
            	// The outer check already guarantees a non-null simple text view, so the inner
            	// null check always passes.
            	if(hasReachedText)
            	{
            		formatted = Html.fromHtml(simpleText);
            		mSimpleText.setText(formatted);
            	}
            	else if (mSimpleText != null)
            	{
            		mSimpleText.setText(simpleText);
            	}
            }
            
            if(mSimpleEditText != null){
            	boolean isWaypointEditText = mSimpleEditText instanceof WaypointEditText;
            	
            	// The refresh flag is set while the text and hint are written, and cleared right
            	// after.
            	if(isWaypointEditText) {
            		((WaypointEditText) mSimpleEditText).setRefreshText(true);
            	}
            	
            	// A null simple text leaves the edit text's current content unchanged.
            	if(simpleText != null) {
                	mSimpleEditText.setText(simpleText);
                }
                if(detailedText != null && detailedText.length() > 0){
                	mSimpleEditText.setHint(detailedText);
                }
                
                if(isWaypointEditText) {
                	((WaypointEditText) mSimpleEditText).setRefreshText(false);
                }
                
                // Waypoint fields are registered with the top activity only when it is a
                // GenericDoubleListActivity.
                if(isWaypointEditText) {
                	Activity mainActivity = Native.getTopActivity();
                	if(mainActivity != null && mainActivity instanceof GenericDoubleListActivity) {
                		int itemsCount = data.getItemsCount(chapter);
                		// A trailing insert row is left out of the count. With 4 items where the
                		// last is an insert row, the count is 3, so position 2 is the last
                		// tappable field.
                		int totalItemsCount = data.hasTappableInsertAction(chapter, itemsCount - 1) ? itemsCount - 1 : itemsCount;
                		boolean isLastItemTappable = itemPosition == totalItemsCount - 1;
                		((GenericDoubleListActivity)mainActivity).setRouteField((WaypointEditText) mSimpleEditText, data, chapter, itemPosition, isLastItemTappable);
                	    // A selected field takes focus only if it does not already have it.
                	    if(data.isSelected(chapter, itemPosition) && !mSimpleEditText.hasFocus()) {
                	    	mSimpleEditText.requestFocus();
                	    }
                	}
                } else if(data.isSelected(chapter, itemPosition)) {
                	mSimpleEditText.requestFocus();
                }            
            }
            if(mDeleteImage != null){
            	if(showTappableAction)
            	{
        			mDeleteImage.setVisibility(View.VISIBLE);
        			// The icon bitmap comes from Native. A tap sends the delete action's ordinal
        			// for this chapter and position to the data source.
        			mDeleteImage.setImageBitmap(Native.getDeleteIcon());
        			mDeleteImage.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				data.didChooseAction(chapter, itemPosition, UIGenericViewData.TItemActions.IADelete.ordinal());
	        			}
	        		});
            	}
            	else
            	{
            		mDeleteImage.setVisibility(View.GONE);
            	}
            }
            
            if(mDetailedText != null)
            {
            	if(detailedText != null && detailedText.length() > 0)
            	{
	            	mDetailedText.setText(detailedText);
	            	mDetailedText.setVisibility(View.VISIBLE);
	            	
	            	// A per-item custom color takes priority. Otherwise the day or night default
	            	// chosen by setNightColors is used.
	            	if(data.detailedTextHasCustomColor(chapter, itemPosition))
	            	{
	                mDetailedText.setTextColor(data.getDetailedTextCustomColor(chapter, itemPosition));	
	            	}
	            	else
	    			{
	            	mDetailedText.setTextColor(detailedTextDefaultColor);
	    			}
            	}
            	else
            	{
            		mDetailedText.setVisibility(View.GONE);
            	}
            }
            if(mDescriptionText != null) {
            	if(descriptionText != null && descriptionText.length() > 0){
            		mDescriptionText.setText(descriptionText);
	            	mDescriptionText.setVisibility(View.VISIBLE);
            	} else {
            		mDescriptionText.setVisibility(View.GONE);
            	}
            }
            
            // The row's enabled flag is copied to every text view present, so recycled views never
            // keep a stale state.
            if(data.isEnabled(chapter, itemPosition)){
            	if(mSimpleText != null)
            		mSimpleText.setEnabled(true);
            	if(mSimpleEditText != null)
            		mSimpleEditText.setEnabled(true);
            	if(mDetailedText != null)
            		mDetailedText.setEnabled(true);
            	if(mDescriptionText != null)
            		mDescriptionText.setEnabled(true);
            } else {
            	if(mSimpleText != null)
            		mSimpleText.setEnabled(false);
            	if(mSimpleEditText != null)
            		mSimpleEditText.setEnabled(false);
            	if(mDetailedText != null)
            		mDetailedText.setEnabled(false);
            	if(mDescriptionText != null)
            		mDescriptionText.setEnabled(false);
            }
            if(mProgressBar != null){
                if (data.itemHasProgress(chapter, itemPosition)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setMax(100);
                    // The data gives a fraction and the bar runs from 0 to 100, so a value of 0.37
                    // shows as 37.
                    mProgressBar.setProgress((int)(data.getProgressValue(chapter, itemPosition) * 100));
                } else 
                	mProgressBar.setVisibility(View.GONE);
            }
            // Button rows have no image strip or status widget, so binding ends here.
            if(mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal()) {
            	return;
            }
            
            //if imageList
            if(mItemCellStyle == UIGenericViewData.ItemCellStyle.EICSImageList.getNumVal() && mItemImageListContainer != null) {
            	// The strip is rebuilt from scratch on every bind, so old segments never stay
            	// behind.
            	mItemImageListContainer.removeAllViews();
            	int numberOfImages = data.getContentImagesCount(chapter, itemPosition);
            	int lastIndex = numberOfImages - 1;
            	int selectedImageIndex = data.getSelectedContentImageIndex(chapter, itemPosition);
            	
        		int colorGray = context.getResources().getColor(R.color.gray);
            	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	boolean isNightMod = ThemeManager.areNightColorsSet();
            	for(int i = 0; i < numberOfImages; i++) {
            		Bitmap buttonImage = data.getContentImage(chapter, itemPosition, i);
            		// Null bitmaps and failed inflations are skipped but still use up their index
            		// i. The first and last styles depend on i, not on how many segments were
            		// added.
            		if(buttonImage == null) continue;
            		RelativeLayout containerBtnView = (RelativeLayout) li.inflate(R.layout.gem_image_list_button, null);
            		if(containerBtnView == null) continue;
            		boolean isSelected = i == selectedImageIndex;
            		ImageView gemIcon = (ImageView) containerBtnView.findViewById(R.id.gem_actionIcon);
            		if(gemIcon != null) {
            			gemIcon.setImageBitmap(buttonImage);
            			View button = containerBtnView.findViewById(R.id.gem_img_container);
            			if(button != null) {
            				// segment background depends on the position of the button in the list
            				if(i == 0) {
            					if(isSelected) {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_left_selected_dark : R.drawable.button_left_selected);
            					} else {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_left_not_selected_dark : R.drawable.button_left_not_selected);
            					}
            				} else if(i == lastIndex) {
            					if(isSelected) {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_right_selected_dark : R.drawable.button_right_selected);
            					} else {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_right_not_selected_dark : R.drawable.button_right_not_selected);
            					}
            				} else {
            					if(isSelected) {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_middle_selected_dark : R.drawable.button_middle_selected);
            					} else {
            						button.setBackgroundResource(!isNightMod ? R.drawable.button_middle_not_selected_dark : R.drawable.button_middle_not_selected);
            					}
            				}
            				// The selected segment's icon is tinted white by day and gray by
            				// night. Unselected icons take the opposite tint.
            				if (isSelected) {
            					gemIcon.setColorFilter(isNightMod ? colorGray : Color.WHITE);
            				} else {
            					gemIcon.setColorFilter(isNightMod ? Color.WHITE : colorGray);
            				}
            			}
            		}
            		// The loop index is copied into the listener, so each segment reports its own
            		// image index to didTapContentImageView.
            		final int selectedIndex = i;
            		containerBtnView.setId(i);
            		containerBtnView.setOnClickListener(new View.OnClickListener() {
            			int index = selectedIndex;
                    	@Override
                    	public void onClick(View arg0) {
                    		data.didTapContentImageView(chapter, itemPosition, index);
                    	}
                    });
            		containerBtnView.setEnabled(true);
            		mItemImageListContainer.addView(containerBtnView);
            	}
            }
            
            // The status widget is bound last, using the row's current enabled flag.
            setDataItemStatusView(itemPosition, data, chapter, data.isEnabled(chapter, itemPosition));
		}
		
		/**
		 * Dispatches on the status type chosen when the layout was built. Image rows show the
		 * status icon and may make it tappable, text rows show status strings, and view rows build
		 * a control.
		 */
		public void setDataItemStatusView(int itemPosition, CachedViewData data, int chapter, boolean enabled) {
			if(mItemStatusType == StatusType.ESTImage){
				if(data.hasStatusImage(chapter, itemPosition)) {
    				mStatusImage.setVisibility(View.VISIBLE);
        			if(mStatusImageContainer != null)
        				mStatusImageContainer.setVisibility(View.VISIBLE);
        			int colorPrimaryDark = context.getResources().getColor(R.color.toolbar_bgnd_color);
        			BitmapDrawable bd = data.getStatusImageDrawable(chapter, itemPosition);
        			Drawable mDrawable = 
        					context.getResources().getDrawable(R.drawable.pause_icon_download_maps);
        			// A row with progress shows the pause drawable at 3/4 of the icon size, tinted
        			// with the toolbar color, instead of the item's status drawable.
        			boolean hasProgress = data.itemHasProgress(chapter, itemPosition);
        			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        					(statusIconSize * 3 / 4), (statusIconSize * 3 / 4));
        			if(hasProgress) {
        				mStatusImage.setImageDrawable(mDrawable);
        				mStatusImage.setColorFilter(colorPrimaryDark);
        				mStatusImage.setLayoutParams(params);
        			} else {
                		mStatusImage.setImageDrawable(bd);
        			}
        			// Checked rows are tinted with the toolbar color, provided a top activity
        			// exists.
        			if((Native.getTopActivity() != null && data.isChecked(chapter, itemPosition)))
        				mStatusImage.setColorFilter(colorPrimaryDark);
        			else{
        				boolean showBlue = false;
        				// Scans the item's actions. Once the status-image-tap action is seen, the
        				// icon stays tinted and later actions cannot clear it. With no actions the
        				// tint is cleared.
        				int count = data.getItemActionsCount(chapter, itemPosition);
        				if (count > 0) {
        					int id = UIGenericViewData.TItemActions.IAStatusImageTap.ordinal();
        					for (int i = 0; i < count; i++) {
        						int itemId = data.getItemActionId(chapter, itemPosition, i); 
        						if ( itemId != id && !showBlue )
        							mStatusImage.setColorFilter(null);
        						else {
        							mStatusImage.setColorFilter(colorPrimaryDark);
        							showBlue = true;
        						}
        					}
        				}else 
        					mStatusImage.setColorFilter(null);
                    	
        				// The icon's parent becomes the tappable target only when the row has a
        				// status-image-tap action. Otherwise it is disabled.
        				RelativeLayout rl = (RelativeLayout) mStatusImage.getParent();
        				if (rl != null) { 
        					if(showBlue) {
                    			rl.setEnabled(true);
                    			// Widens the touch area by 3 mm on each side around the icon's
                    			// parent.
                    			extendTouchableArea(rl, UIUtils.getSizeInPixelsFromMM(3));
                    			// Uses a raw touch listener so a tap can be told apart from a
                    			// drag. Tap thresholds are measured in millimetres converted to
                    			// pixels.
                    			rl.setOnTouchListener(new View.OnTouchListener() {
                    				private int CLICK_ACTION_THRESHOLD = UIUtils.getSizeInPixelsFromMM(10);
                    				private float startX;
                    			    private float startY;
                    			    private boolean bHadMove;
                    			    
									@Override
        							public boolean onTouch(View v, MotionEvent event) {
        								switch (event.getAction()) {
        							    case MotionEvent.ACTION_DOWN:
        							        bHadMove = false;
        							        startX = event.getX();
        							        startY = event.getY();
        							        break;
        							    case MotionEvent.ACTION_MOVE:
        							    	bHadMove = true;
        							        break;
        							    case MotionEvent.ACTION_CANCEL:
        							    	// A cancelled gesture with no move in between still
        							    	// counts as a tap.
        							    	if(!bHadMove)
        	            					data.didChooseAction(chapter, itemPosition, UIGenericViewData.TItemActions.IAStatusImageTap.ordinal());
        							        break;
        							    case MotionEvent.ACTION_UP:
        							        float endX = event.getX();
        							        float endY = event.getY();
        							        // On release, the action fires only if the finger
        							        // stayed within 10 mm of its start on both axes.
        							        if (isAClick(startX, endX, startY, endY)) {
        	            						data.didChooseAction(chapter, itemPosition, UIGenericViewData.TItemActions.IAStatusImageTap.ordinal());
        							        }
        							        break;
        								}
        								// Every event is consumed, so no other touch or click
        								// handling on this view sees it.
        								return true;
        							}
									// Each axis is tested on its own. A move of 5 mm across and 12
									// mm down is not a click, because one axis passes the
									// threshold.
									private boolean isAClick(float startX, float endX, float startY, float endY) {
									      float differenceX = Math.abs(startX - endX);
									      float differenceY = Math.abs(startY - endY);
									      if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
									           return false;
									      } else {
									          return true;
									      }
									}
                    			});
        					} else {
        						rl.setEnabled(false);
        					}
        				}
        			}
    			} else {
    				// The container stays visible while the row has progress, so its progress bar
    				// can still show without an icon.
    				mStatusImage.setVisibility(View.GONE);
    				if(!data.itemHasProgress(chapter, itemPosition))
    					if(mStatusImageContainer != null)
    						mStatusImageContainer.setVisibility(View.GONE);
    			}
			} else if(mItemStatusType == StatusType.ESTText) {
				// Status-text rows are assumed to have both status text views present, because the
				// status-text layout supplies them.
				String simpleStatusText = data.getSimpleStatusText(chapter, itemPosition);
				mSimpleStatusText.setText(simpleStatusText);
				mSimpleStatusText.setEnabled(enabled);
	        	// The detailed status line is hidden unless the data source reports one.
	        	if (data.hasDetailedStatusText(chapter, itemPosition)) {
					String detailesStatusText = data.getDetailedStatusText(chapter, itemPosition);
	        		mDetailedStatusText.setVisibility(View.VISIBLE);
	        		mDetailedStatusText.setEnabled(enabled);
	        		mDetailedStatusText.setText(detailesStatusText);
	        	} else {
	        		mDetailedStatusText.setVisibility(View.GONE);
	        	}
			} else {
				// Remaining rows are status-value rows, and their control is built into the status
				// container.
				setDataItemStatusOfTypeView(itemPosition, data, chapter, enabled);
			}
		}
		
		/**
		 * Runs after the parent's next layout pass, so the hit rectangle reflects the view's final
		 * position. Each side grows by addedPx: a (10,10,50,50) rectangle with 9 becomes
		 * (1,1,59,59). The parent holds a single touch delegate, so this replaces any earlier one.
		 */
		private void extendTouchableArea(final View topView, final int addedPx) {
		    final View parent = (View) topView.getParent();
		    parent.post(new Runnable() {
		        @Override public void run() {
		            final Rect rect = new Rect();
		            topView.getHitRect(rect);
		            rect.top -= addedPx;
		            rect.right += addedPx;
		            rect.bottom += addedPx;
		            rect.left -= addedPx;
		            parent.setTouchDelegate(new TouchDelegate(rect, topView));
		        }
		    });
		}
		
		/**
		 * Clears the container first, so rebinding never stacks a second control. Boolean values
		 * get a switch, and string values get text or an icon. Only bounded numbers get a seek
		 * bar, so unbounded numbers show nothing.
		 */
		public void setDataItemStatusOfTypeView(int itemPosition, CachedViewData data, int chapter, boolean enabled) {
			CachedViewData.StatusValueType statusValueType = data.getItemStatusValueType(chapter, itemPosition);
			if(mItemStatusViewContainer != null && mItemStatusViewContainer.getChildCount() > 0) 
				mItemStatusViewContainer.removeAllViews();
			if(statusValueType == CachedViewData.StatusValueType.ESVTBoolean) {
				setSettingValueLayoutParams();
				setBooleanItemStatus(itemPosition, data, chapter, enabled);
			} else if(statusValueType == CachedViewData.StatusValueType.ESVTString) {
				setSettingValueLayoutParams();
				String statusViewValueAsString = data.getViewStatusValueAsString(chapter, itemPosition);
				// An empty string with a status image present shows the image instead, tinted when
				// the row is checked and a top activity exists.
				if((statusViewValueAsString == null || statusViewValueAsString.length() == 0) && data.hasStatusImage(chapter, itemPosition)) {
					if(mItemStatusViewContainer != null)
	    	        {
						ImageView ivItemStatusImage = new ImageView(context);
	    	            ivItemStatusImage.setLayoutParams(getTextViewLayoutParams());
	    	            ivItemStatusImage.setImageDrawable(data.getStatusImageDrawable(chapter, itemPosition));
	    	            if((Native.getTopActivity() != null && data.isChecked(chapter, itemPosition)))
	    	            	ivItemStatusImage.setColorFilter(Native.getTopActivity().getResources().getColor(R.color.toolbar_bgnd_color));
	    	            else 
		    	            ivItemStatusImage.setColorFilter(null);
	    	            mItemStatusViewContainer.addView(ivItemStatusImage);
	    	            // The minimum height keeps the row tall enough for a generic icon.
	    	            mItemStatusViewContainer.setMinimumHeight(UIUtils.IconSizes.genericIcon.size);
	    	        }
				} else {
					// An empty string with no status image adds nothing.
					if(statusViewValueAsString != null && statusViewValueAsString.length() > 0) {
						if(mItemStatusViewContainer != null)
		    	        {
		    	            TextView tvItemValueText = new TextView(context);
		    	            tvItemValueText.setLayoutParams(getTextViewLayoutParams());
		    	            tvItemValueText.setText(statusViewValueAsString);
		    	            tvItemValueText.setTextAppearance(context, R.style.GenericListStatusTextAppearance_Custom);
		    	            tvItemValueText.setEnabled(enabled);
		    	            tvItemValueText.setSingleLine(true);
		    				tvItemValueText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
	    	                mItemStatusViewContainer.addView(tvItemValueText);
		    	        }
					}
				} 
			} else if(statusValueType == CachedViewData.StatusValueType.ESVTInt 
					|| statusValueType == CachedViewData.StatusValueType.ESVTReal) {
				// Integer and real values share the seek bar. Only the conversion in its listener
				// differs.
				if (data.isBounded(chapter, itemPosition))
					setSeekBarView(data, chapter, itemPosition, enabled);
			}
		}
		
		public void setBooleanItemStatus(int itemPosition, CachedViewData data, int chapter, boolean enabled) {
	    	// Below API 14 no switch is added.
	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
			if(mItemStatusViewContainer != null)
	        {
				SwitchCompat cbSwitch = new SwitchCompat(context);
				// The checked state is set before the listener is attached, so loading the initial
				// value does not report a change.
				cbSwitch.setChecked(data.getViewStatusValueAsBoolean(chapter, itemPosition));
				cbSwitch.setLayoutParams(getTextViewLayoutParams());
				cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		                @Override
		                public void onCheckedChanged(CompoundButton checkedItemButton, boolean isChecked) {
		                	data.onViewStatusValueChanged(chapter, itemPosition, isChecked);
		                }
		         });
				cbSwitch.setEnabled(enabled);
	            mItemStatusViewContainer.addView(cbSwitch);
	        }
	    }
		
		/**
		 * Places one of the three labels above the seek bar: 0 on the left, 1 in the center, 2 on
		 * the right. Any index is pinned to the top.
		 */
		private RelativeLayout.LayoutParams getSeekBarTvParams(int statusViewIdx) {
			RelativeLayout.LayoutParams statusViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (statusViewIdx == 0) {
				statusViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (statusViewIdx == 1) {
				statusViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (statusViewIdx == 2) {
				statusViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			statusViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			return statusViewLp;
		}
		
		//0 - min, 1 - value, 2 - max
		private String getSeekBarTvText(CachedViewData data, int chapter, int itemPosition, int statusViewIdx) {
			// Without data every label is empty. Any index outside 0 to 2 also gives an empty
			// string.
			if (data == null)
				return "";
			switch (statusViewIdx) {
				case 0: return data.getFormattedLowerBoundValue(chapter, itemPosition);
				case 1: return data.getFormattedValue(chapter, itemPosition);
				case 2: return data.getFormattedUpperBoundValue(chapter, itemPosition);
			}
			return "";
		}
		
		/**
		 * Maps a value string onto the bar's step scale. With a range of 0 to 10 and 20 steps,
		 * "2.5" becomes 5. A null or non-numeric string throws.
		 */
		private int makeValueForSeekBar(String value) {
			float realValue = Float.valueOf(value);
			return (int) (((realValue - minValue) / (maxValue - minValue)) * stepsNumber);
		}
		
		/**
		 * The reverse mapping: step 5 of 20 over 0 to 10 gives 2.5. It divides by stepsNumber, so
		 * it relies on setSeekBarView having set a non-zero step count.
		 */
		private float getValueFromSeekBar(int value) {
			return (minValue + ((value * (1.0f/(float)stepsNumber)) * (maxValue - minValue)));
		}

		/**
		 * Rounds to the nearest integer for integer items, so 2.5 becomes 3.
		 */
		private int getValueFromSeekBarAsInt(int value) {
			return Math.round(getValueFromSeekBar(value));
		}
		
		private double getValueFromSeekBarAsReal(int value) {
			return (double) getValueFromSeekBar(value);
		}
		
		public void setSeekBarView(final CachedViewData data, final int chapter, final int itemPosition, boolean enabled) {
			if (data == null)
				return;
			// Views are built with the current activity as their context. Without one nothing is
			// added.
			Activity mainActivity = Native.getCurrentActivity();
			if (mainActivity == null || mainActivity.getResources() == null)
				return;
			
			int verPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
			int horPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);
			// All control ids derive from this base: +201 for the label row, +202 for the bar and
			// +203 for the value label. With chapter 2 and position 3, the value label gets id
			// 226.
			final int baseId = chapter * 10 + itemPosition; 
			RelativeLayout valueAndRange = new RelativeLayout(mainActivity);
			LinearLayout.LayoutParams valueAndRangeLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			valueAndRange.setLayoutParams(valueAndRangeLp);
			final int rangeCtrlId = baseId+201; 
			valueAndRange.setId(rangeCtrlId);
			
			TextView statusView = null;
			// An optional description line is placed above the labels and aligned right for
			// right-to-left scripts.
			String statusText = data.getValueDescription(chapter, itemPosition);
			if (statusText != null && statusText.length() > 0) {
				statusView = new TextView(mainActivity);
				statusView.setText(statusText);
				// The single-argument setTextAppearance exists only from API 23, so older versions
				// pass the context.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					statusView.setTextAppearance(R.style.Text);
				} else {
					statusView.setTextAppearance(context, R.style.Text);
 	            }
				statusView.setEnabled(enabled);
				statusView.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, 0);
				if (!UIUtils.IS_LTR_SCRIPT)
					statusView.setGravity(Gravity.RIGHT);
			}
			
			// Builds the minimum, current and maximum labels in one row. Only the middle one gets
			// an id, so the listener can update it.
			final int statusViewsCount = 3;
			for (int i = 0; i < statusViewsCount; ++i) {
				TextView statusViews = new TextView(mainActivity);
				statusViews.setLayoutParams(getSeekBarTvParams(i));
				statusViews.setText(getSeekBarTvText(data, chapter, itemPosition, i));
				int bigDetailedTextSize = mainActivity.getResources().getInteger(R.integer.bigDetailedTextSize);
				statusViews.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigDetailedTextSize);
				if (i == 0) {
					statusViews.setPadding(horPadding, verPadding, 0, 0);
				} else if (i == 1) {
					statusViews.setId(baseId+203);
					statusViews.setPadding(0, verPadding, 0, 0);
				} else if (i == 2) {
					statusViews.setPadding(0, verPadding, horPadding, 0);
				}
				statusViews.setEnabled(enabled);
				valueAndRange.addView(statusViews);
			}
			// These values replace the holder's range fields. The conversion helpers read them
			// later, so a listener uses the range from this holder's latest seek bar build.
			minValue = Float.parseFloat(data.getLowerBoundValueAsString(chapter, itemPosition));
			maxValue = Float.parseFloat(data.getUpperBoundValueAsString(chapter, itemPosition));
			iterationStep = Float.parseFloat(data.getIterationStepAsString(chapter, itemPosition));
			// A zero step would divide by zero. The tiny step gives about a million positions per
			// unit of range.
			if (iterationStep == 0.0f) {
				iterationStep = 0.000001f;
			}
			// The step count is truncated: a range of 0 to 10 with step 0.5 gives 20.
			stepsNumber = (int) ((maxValue - minValue) / iterationStep);
			
			AppCompatSeekBar seekBarCnt = new AppCompatSeekBar(mainActivity);
			seekBarCnt.setIndeterminate(false);
			seekBarCnt.setMax(stepsNumber);
	        // The progress is set before the listener is attached, so showing the stored value
	        // does not report it back.
	        seekBarCnt.setProgress(makeValueForSeekBar(data.getViewStatusValueAsString(chapter, itemPosition)));
	        seekBarCnt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    		@Override
	    		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    			// Programmatic changes are ignored unless the testing-mode flag is set, so
	    			// only user drags update the data source.
	    			if(!fromUser && !GEMApplication.isInTestingMode) return;
	    			CachedViewData.StatusValueType statusValueType = data.getItemStatusValueType(chapter, itemPosition);
	    			if (statusValueType == CachedViewData.StatusValueType.ESVTInt) {
	    				data.didChangeValue(chapter, itemPosition, getValueFromSeekBarAsInt(progress));
	    			} else {
	    				data.didChangeValue(chapter, itemPosition, getValueFromSeekBarAsReal(progress));
	    			}
	    			// Looks up the value label by its +203 id inside the holder's container. If
	    			// found, the data source refreshes its formatted value and the label shows it.
	    			// Otherwise only the value is stored.
	    			TextView valueView = (TextView) mItemStatusViewContainer.findViewById(baseId+203);
	    			if (valueView != null) {
	    				data.refreshFormattedValue(chapter, itemPosition);
	    				valueView.setText(data.getFormattedValue(chapter, itemPosition));
	    			}
	    		}
	    
	    		@Override
	    		public void onStartTrackingTouch(SeekBar seekBar) {
	    		}
	    
	    		@Override
	    		public void onStopTrackingTouch(SeekBar seekBar) {
	    		}

    		});
	        seekBarCnt.setEnabled(enabled);
			seekBarCnt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	       	seekBarCnt.setPadding(horPadding, 0, horPadding, verPadding);
	       	seekBarCnt.setId(baseId+202);
			// Stacks the description, the label row and the bar vertically in one block inside the
			// status container.
			LinearLayout seekBarLo = new LinearLayout(mainActivity);
			seekBarLo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			seekBarLo.setOrientation(LinearLayout.VERTICAL);
			if (statusView != null) {
				statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				seekBarLo.addView(statusView);
			}
			seekBarLo.addView(valueAndRange);
			seekBarLo.addView(seekBarCnt);
			mItemStatusViewContainer.addView(seekBarLo);
	       	// The container is then pinned to the right edge and centered vertically, with list
	       	// item margins on both sides.
	       	int comBtnPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
	       	RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        containerParams.setMargins(comBtnPadding, 0, comBtnPadding, 0);
	        mItemStatusViewContainer.setLayoutParams(containerParams);
		}
		
		/**
		 * Puts the status container on the trailing side and makes the text container end before
		 * it. Both containers must exist, which holds for the status-value layouts.
		 */
		private void setSettingValueLayoutParams() {
        	int horizontalPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        	//calculate item status view container layout
            RelativeLayout.LayoutParams statusContainerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            //align it to the trailing side
            statusContainerLayoutParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            statusContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            statusContainerLayoutParams.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : horizontalPadding, 0, UIUtils.IS_LTR_SCRIPT ? horizontalPadding : 0, 0);
            mItemStatusViewContainer.setLayoutParams(statusContainerLayoutParams);

            //calculate item text container layout
            RelativeLayout.LayoutParams tcLp = (RelativeLayout.LayoutParams) mItemTextContainer.getLayoutParams();
            // Existing text container params are kept and get extra rules. New params start on the
            // leading side, or beside the content icon when that icon is shown.
            if (tcLp == null) {
            	tcLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            	if (mContentImage.isShown()) { 
            		tcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.generic_item_content_icon);
            	} else {
            		tcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            	}
            }
            // The text container ends where the status container starts, so long text cannot
            // overlap the control.
            tcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.generic_item_status_view_container);
	        tcLp.addRule(RelativeLayout.CENTER_VERTICAL);
	        tcLp.setMargins(horizontalPadding, 0, horizontalPadding, 0);
            mItemTextContainer.setLayoutParams(tcLp);
		}
		
		@SuppressWarnings("unused")
		private void resetSettingValueLayoutParams() {
        	int horizontalPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        	//Redraw the item view container layout parameters
            RelativeLayout.LayoutParams tcLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (mContentImage.isShown()) { 
        		tcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.generic_item_content_icon);
    		} else {
    			tcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
    		}
            tcLp.addRule(RelativeLayout.CENTER_VERTICAL);
            tcLp.setMargins(horizontalPadding, 0, horizontalPadding, 0);
            mItemTextContainer.setLayoutParams(tcLp);

            //Redraw the settings view container layout parameters
            RelativeLayout.LayoutParams stcLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            stcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            stcLp.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.generic_item_text);
            stcLp.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : horizontalPadding, 0, UIUtils.IS_LTR_SCRIPT ? horizontalPadding : 0, 0);
            stcLp.addRule(RelativeLayout.CENTER_VERTICAL);
            mItemStatusViewContainer.setLayoutParams(stcLp);
		}

		/**
		 * Despite its name, this sets text sizes in sp from the chapter's item size. Small and
		 * large sizes have their own values, and any other size uses the big values. Simple and
		 * status texts use the simple size, and the others use the detailed size.
		 */
		public void setSimpleTextAlignment(int itemPosition, CachedViewData data, int chapter) {
			Resources res = context.getResources();
			if(res != null) {
				UIGenericViewData.ItemSize itemSize = data.getChapterItemSize(chapter);
				int simpleTextSizeIdx = 0;
				int detailedTextSizeIdx = 0;
				if(itemSize == UIGenericViewData.ItemSize.EISSmall){
					simpleTextSizeIdx = res.getInteger(R.integer.smallSimpleTextSize);
					detailedTextSizeIdx = res.getInteger(R.integer.smallDetailedTextSize);
				} else if(itemSize == UIGenericViewData.ItemSize.EISLarge){
					simpleTextSizeIdx = res.getInteger(R.integer.largeSimpleTextSize);
					detailedTextSizeIdx = res.getInteger(R.integer.largeDetailedTextSize);
				} else {
					simpleTextSizeIdx = res.getInteger(R.integer.bigSimpleTextSize);
					detailedTextSizeIdx = res.getInteger(R.integer.bigDetailedTextSize);
				}

				if(mSimpleText != null) mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, simpleTextSizeIdx);
				if(mSimpleStatusText != null) mSimpleStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, simpleTextSizeIdx);
				if(mDetailedText != null) mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailedTextSizeIdx);
				if(mDescriptionText != null) mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailedTextSizeIdx);
				if(mDetailedStatusText != null) mDetailedStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailedTextSizeIdx);
			}
		}
		
		/**
		 * Returns wrap-content params with zero weight and gravity on the trailing side (right for
		 * left-to-right scripts), used for the status switch, text and image.
		 */
		public LinearLayout.LayoutParams getTextViewLayoutParams() {
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            tvLp.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.RIGHT : Gravity.LEFT;
            return tvLp;
	    }
	}
	
	/**
	 * Base height comes from the wrapping rules. Simple wrapping with a wrapping detailed text
	 * gives the large height. Simple wrapping with a detailed text that does not wrap gives
	 * medium-simple, and with no detailed text gives medium. Without simple wrapping, detailed
	 * wrapping gives medium-detailed and otherwise medium. The progress padding is added when the
	 * chapter has progress.
	 */
	private int getCellHeight() {
		int cellHeight = 0;
		int progressHeight = data.hasProgress(chapter) ? UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding) : 0;
		if(data.allowSimpleTextWrapping(chapter)) {
			if(data.hasDetailedText(chapter)) {
				if(data.allowDetailedTextWrapping(chapter))
					cellHeight = UIUtils.ListItemSizes.largeHeight.size + progressHeight;
				else
					cellHeight = UIUtils.ListItemSizes.mediumHeightSimple.size + progressHeight;
			} else 
				cellHeight = UIUtils.ListItemSizes.mediumHeight.size + progressHeight;
		} else {
			if(!data.allowDetailedTextWrapping(chapter)) {
				cellHeight = UIUtils.ListItemSizes.mediumHeight.size + progressHeight;
			}
			else {
				cellHeight = UIUtils.ListItemSizes.mediumHeightDetailed.size + progressHeight;
			}
		}
		
		// Large content images can raise the height to 1.2 times the image height. A 100 px image
		// needs 120 px, which wins if it exceeds the text-based height.
		if(data.getChapterContentImageSize(chapter) == UIGenericViewData.ItemSize.EISLarge) {
			int candidateHeight = (int) (1.2f * data.getChapterItemContentImageHeight(chapter));
			cellHeight = Math.max(cellHeight, candidateHeight);
		}
		return cellHeight;
	}
}
