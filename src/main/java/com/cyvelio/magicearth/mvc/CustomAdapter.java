/*
 * Supplies the rows of one chapter of a CachedViewData to an Android list, choosing per row among
 * a button layout, three status layouts and a no-data placeholder. getView reuses a row's
 * ViewHolder only when correctStatusType confirms it fits the position. Otherwise setAdapterView
 * keeps the view if its root id already matches, or inflates a new one, and attaches a fresh
 * ViewHolder as its tag. The ViewHolder then fills text, images, progress and status widgets from
 * the data, rebuilds status-view controls on each bind and sends toggle and slider changes back
 * through onViewStatusValueChanged. getViewId must pick the same root id as setAdapterView for
 * each position, and layout direction follows UIUtils.IS_LTR_SCRIPT throughout.
 */
package com.cyvelio.magicearth.mvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.mvc.UIGenericViewData.ChapterType;
import com.cyvelio.magicearth.mvc.UIGenericViewData.ItemCellStyle;
import com.cyvelio.magicearth.util.UIUtils;
import com.cyvelio.magicearth.widgets.MergeableAdapter;

public class CustomAdapter extends BaseAdapter implements MergeableAdapter {
	/**
	 * Used to get the layout inflater and resources and to construct the status controls built at
	 * bind time.
	 */
	private Context context;
	public CachedViewData data;
	/**
	 * Index of the chapter within data that this adapter shows; every data query passes it along
	 * with the row position.
	 */
	private int chapter;
	/**
	 * Screen density, multiplied by dp constants to get pixels; for example, 30 dp at density 2.0
	 * gives 60 px.
	 */
	private float mDensity;
	/**
	 * When true, every non-button row in a default chapter uses the status-view layout, whose
	 * container receives a switch, text or slider at bind time.
	 */
	private boolean hasStatusIValue;
	/**
	 * Whether getView gives rows group backgrounds chosen by their position in the chapter.
	 */
	private boolean grouped;
	/**
	 * Selects the night variants of the group backgrounds.
	 */
	private boolean nightColors;
	/**
	 * Read once in the constructor, so getCount, getViewId and setAdapterView keep using this type
	 * even if the data later reports another one.
	 */
	private ChapterType mChapterType;

	/**
	 * Caches the density and the chapter type once; data must be non-null here because getType is
	 * called on it.
	 */
	public CustomAdapter(Context context, CachedViewData data, int chapter, boolean hasStatusIValue, boolean grouped, boolean nightColors) {
		this.context = context;
		this.data = data;
		this.chapter = chapter;
		this.hasStatusIValue = hasStatusIValue;
		this.grouped = grouped;
		this.nightColors = nightColors;
		
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mChapterType = data.getType(chapter);
	}

	public String getChapterName() {
		// Gives an empty title when data has been cleared to null.
		return (data == null ? "" : data.getChapterTitle(chapter));
	}

	@Override
	public int getCount() {
		// A no-data chapter always shows exactly one placeholder row, whatever its item count.
		return (mChapterType.equals(ChapterType.NoDataChapter) ? 1 : (data == null ? 0 : data.getItemsCount(chapter)));
	}

	@Override
	public Object getItem(int position) {
		return (data == null ? null : data.getItem(chapter, position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled about each row separately.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows default to enabled. A false from showSelectionWhenPressed disables the row even
		// when isEnabled says true, and a null from either query leaves the other rule or the
		// default in force.
		boolean isEnabled = true;
		if (data != null) {
			if ((data.showSelectionWhenPressed(chapter, position) != null && !data.showSelectionWhenPressed(chapter, position))){
				isEnabled = false;
			} else if (data.isEnabled(chapter, position) != null) {
				isEnabled = data.isEnabled(chapter, position);
			}
		}
		return isEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomAdapter.ViewHolder viewHolder;
		// A view without a tag has no ViewHolder to rebind, so it is handled like a fresh view.
		if (convertView == null || convertView.getTag() == null) {
			convertView = setAdapterView(position, parent,
					convertView);
			viewHolder = (CustomAdapter.ViewHolder) convertView.getTag();
		} else {
			viewHolder = (CustomAdapter.ViewHolder) convertView.getTag();
			// A holder built for another layout, such as an image-status holder arriving at a
			// text-status row, is replaced; setAdapterView still keeps the view itself when its
			// root id already matches.
			if (!correctStatusType(viewHolder.mItemStatusType, position,
					viewHolder.noData, viewHolder.mItemCellStyle)) {
				convertView = setAdapterView(position, parent,
						convertView);
				viewHolder = (CustomAdapter.ViewHolder) convertView.getTag();
			}
		}

		// Only grouped lists set a background here; ungrouped rows keep the background from their
		// layout.
		if (this.grouped) {
			// Pick the background by the item's position in the group
			if (getCount() == 1) {
				convertView
						.setBackgroundResource(this.nightColors ? R.drawable.group_view_night_background
								: R.drawable.group_view_background);
			} else if (position == 0) {
				// With three rows, position 0 gets the first-item background, 1 the middle one and
				// 2 the last; a single row gets the whole-group background.
				convertView
						.setBackgroundResource(this.nightColors ? R.drawable.generic_list_first_item_night_background
								: R.drawable.generic_list_first_item_background);
			} else if (position == getCount() - 1) {
				convertView
						.setBackgroundResource(this.nightColors ? R.drawable.generic_list_last_item_night_background
								: R.drawable.generic_list_last_item_background);
			} else {
				convertView
						.setBackgroundResource(this.nightColors ? R.drawable.generic_list_item_night_background
								: R.drawable.generic_list_item_background);
			}
		}

		/* Add padding to list element so fast scroll does not overlay it */
		if (data != null && data.supportFastScroll() && data.isFastScrollEnabled() && convertView.getId() != R.id.generic_list_item_no_data) {
			// At density 1.5 the 30 dp right padding is 45 px; the no-data placeholder never gets
			// it.
			convertView.setPadding(0, 0, (int) (30 * this.mDensity), 0);
		} else {
			// Padding is reset in every other case because the view may be recycled from a padded
			// row.
			convertView.setPadding(0, 0, 0, 0);
		}


		// Binding comes last, after any rebuild, so the holder bound is always the one tagged on
		// the returned view.
		viewHolder.setViews(position, data, chapter);
		return convertView;
	}

	/**
	 * Which status layout a ViewHolder was built for: an icon, text lines, or a container filled
	 * with a control at bind time.
	 */
	public enum StatusType {
		ESTImage, ESTText, ESTView;
	}
	
	/**
	 * Returns true only when a recycled holder can be rebound as it is: the holder and the row
	 * agree on being a button, the chapter is a default one, the holder is not a no-data holder,
	 * and its status type is the one this position needs.
	 */
	public boolean correctStatusType(StatusType statusType, int position, boolean noData, int adapterViewCellStyle){
		boolean correct = false;
		// The first two clauses together mean the cell style is a button exactly when the holder's
		// style is. No-data holders and non-default chapters always give false, and button holders
		// never get a status type, so those rows go through setAdapterView on every bind.
		if ((data.getItemCellStyle(chapter, position).intValue() != ItemCellStyle.EICSButton.ordinal() || adapterViewCellStyle == ItemCellStyle.EICSButton.ordinal()) && 
				(data.getItemCellStyle(chapter, position).intValue() == ItemCellStyle.EICSButton.ordinal() || adapterViewCellStyle != ItemCellStyle.EICSButton.ordinal()) &&  mChapterType.equals(ChapterType.DefaultChapter) && !noData){
			// The required status type follows the same test order as setAdapterView: status view
			// first, then simple status text, then image.
			if (hasStatusIValue){
				if (statusType == StatusType.ESTView){
					correct = true;
				}
			}else if (data.hasSimpleStatusText(chapter, position)){
				if (statusType == StatusType.ESTText){
					correct = true;
				}
			}else{
				if (statusType == StatusType.ESTImage){
					correct = true;
				}
			}
		}
		return correct;
	}
	
	
	@Override
	public int getViewId(int position) {
		int resource = 0;
		if (mChapterType.equals(ChapterType.DefaultChapter)){
			if (data.getItemCellStyle(chapter, position).intValue() == ItemCellStyle.EICSButton.ordinal()) {
				resource = R.id.generic_list_item_button;
			} else if (hasStatusIValue) {
				resource = R.id.generic_list_item_status_view;
			} else {
				if (data.hasSimpleStatusText(chapter, position)) {
					resource = R.id.generic_list_item_status_text;
				} else {
					resource = R.id.generic_list_item_status_image;
				}
			}
		}else
			resource = R.id.generic_list_item_no_data;
		
		return resource;
	}

	/**
	 * Builds a new ViewHolder and returns a view whose root id matches the needed layout, reusing
	 * convertview when its id fits and inflating otherwise. Each branch records noData, the cell
	 * style and, for status layouts, the status type that correctStatusType checks later.
	 */
	public View setAdapterView(int index, ViewGroup parent, View convertview) {
		ViewHolder viewHolder = new ViewHolder();
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mChapterType.equals(ChapterType.DefaultChapter)) {
			viewHolder.noData = false;
			viewHolder.mItemCellStyle = data.getItemCellStyle(chapter, index);
			// Button rows never look up a progress bar, so mProgressBar stays null and
			// setDataItemViews skips progress for them.
			if (data.getItemCellStyle(chapter, index).intValue() == ItemCellStyle.EICSButton.ordinal()){
				if (convertview == null || convertview.getId() != R.id.generic_list_item_button)
					convertview = layoutInflater.inflate(
						R.layout.generic_list_item_button, null);
				int backgroundResource = R.drawable.list_item_button_drawable;
				// When Native.getMapColorSetting() returns 1 the dark button drawable is used; any
				// other value keeps the default one.
				if (Native.getMapColorSetting() == 1)
					backgroundResource = R.drawable.list_item_button_dark_drawable;
				// The background is set only if the inflated layout contains the button view.
				if (convertview.findViewById(R.id.generic_item_button_view) != null)
					convertview.findViewById(R.id.generic_item_button_view).setBackgroundResource(backgroundResource);
			} else if (hasStatusIValue) {
				// Inflating with a null parent drops the XML root's layout params, which is why
				// default-chapter rows get explicit params further down.
				if (convertview == null || convertview.getId() != R.id.generic_list_item_status_view)
					convertview = layoutInflater.inflate(
						R.layout.generic_list_item_status_view, null);
				viewHolder.mItemTextContainer = (LinearLayout) convertview
						.findViewById(R.id.generic_item_text);
				viewHolder.mItemStatusViewContainer = (LinearLayout) convertview
						.findViewById(R.id.generic_item_status_view_container);
				viewHolder.mProgressBar = (ProgressBar) convertview
						.findViewById(R.id.generic_item_progress_bar);
				viewHolder.mItemStatusType = StatusType.ESTView;
				// For right-to-left scripts the progress bar is mirrored so that it fills from the
				// right.
				if (!UIUtils.IS_LTR_SCRIPT)
					viewHolder.setRTLProgressBar();
			} else {
				if (data.hasSimpleStatusText(chapter, index)) {
					if (convertview == null
							|| convertview.getId() != R.id.generic_list_item_status_text)
						convertview = layoutInflater.inflate(
							R.layout.generic_list_item_status_text, null);
					viewHolder.mSimpleStatusText = (TextView) convertview
							.findViewById(R.id.generic_item_simple_status_text);
					viewHolder.mDetailedStatusText = (TextView) convertview
							.findViewById(R.id.generic_item_detailed_status_text);
					viewHolder.mProgressBar = (ProgressBar) convertview
							.findViewById(R.id.generic_item_progress_bar);
					viewHolder.mItemStatusType = StatusType.ESTText;
					if (!UIUtils.IS_LTR_SCRIPT)
						viewHolder.setRTLProgressBar();
				} else {
					if (convertview == null
							|| convertview.getId() != R.id.generic_list_item_status_image)
						convertview = layoutInflater.inflate(
							R.layout.generic_list_item_status_image, null);
					viewHolder.mStatusImage = (ImageView) convertview
							.findViewById(R.id.generic_item_status_icon);
					viewHolder.mProgressBar = (ProgressBar) convertview
							.findViewById(R.id.generic_item_progress_bar);
					viewHolder.mItemStatusType = StatusType.ESTImage;
					if (!UIUtils.IS_LTR_SCRIPT)
						viewHolder.setRTLProgressBar();
				}
			}
		} else {
			viewHolder.noData = true;
			if (convertview == null
					|| convertview.getId() != R.id.generic_list_item_no_data)
				convertview = layoutInflater.inflate(
					R.layout.generic_list_item_no_data, null);
		}
		// These three lookups run for every layout, and a layout without one of the ids leaves
		// that field null.
		viewHolder.mContentImage = (ImageView) convertview.findViewById(R.id.generic_item_content_icon);
		viewHolder.mSimpleText = (TextView) convertview
				.findViewById(R.id.generic_item_simple_text);
		viewHolder.mDetailedText = (TextView) convertview
				.findViewById(R.id.generic_item_detailed_text);
		// getView reads this tag back when the view is recycled.
		convertview.setTag(viewHolder);

		if(mChapterType.equals(ChapterType.DefaultChapter)){
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			convertview.setLayoutParams(params);
			// The minimum height comes from chapter-wide flags, so every row in the chapter gets
			// the same one.
			convertview.setMinimumHeight(getCellHeight());
		}
			
		return convertview;
	}

	public int getCurrentChapter() {
		return chapter;
	}
	
	@Override
	public void clearCachedViewData() {
	}

	/**
	 * Caches one row's child views and the layout kind they came from. Each setAdapterView call
	 * creates a new holder, and getView rebinds it through setViews.
	 */
	class ViewHolder {
		LinearLayout mItemTextContainer;
		LinearLayout mItemStatusViewContainer;
		TextView mSimpleText;
		TextView mDetailedText;
		View mItemStatusView;
		ProgressBar mProgressBar;
		ImageView mStatusImage;
		TextView mSimpleStatusText;
		TextView mDetailedStatusText;
		ImageView mContentImage;
		/**
		 * Set only for status layouts; button and no-data holders leave it null.
		 */
		StatusType mItemStatusType;
		boolean noData;
		/**
		 * True when the simple text is parsed as HTML with Html.fromHtml rather than shown
		 * verbatim.
		 */
		boolean hasReachedText;
		/**
		 * Ordinal of the ItemCellStyle the holder was built for, compared against EICSButton.
		 */
		int mItemCellStyle;

		 /**
		  * Upper bound of the last slider built here; the slider itself is given the bound minus
		  * one as its maximum.
		  */
		 private int maxValue = 0;
		 
		 @SuppressLint("NewApi")
		 public void setRTLProgressBar(){
			 // View.setRotation exists only from API 11, so older devices keep the bar unmirrored.
			 if (android.os.Build.VERSION.SDK_INT > 10)
				 mProgressBar.setRotation(180);
		 }
		 
		public void setViews(int index, CachedViewData data, int chapter) {
			// The rich-text flag is refreshed on each bind because the holder moves between items;
			// with null data it is false.
			hasReachedText = data != null ? data.hasRichText(chapter, index) : false;
			// No-data holders skip the line setup and show the placeholder texts and image
			// instead.
			if (noData) {
				setNoDataItemViews(index, data, chapter);
			} else {
				setTextLinesNumber(index, data, chapter);
				setDataItemViews(index, data, chapter);
			}
		}

		private void setTextLinesNumber(final int index,
				final CachedViewData data, final int chapter) {
			// Variable-height cells allow unlimited lines without ellipsis and add medium padding
			// above the title and below the detail.
			if (data != null && data.getItemCellStyle(chapter, index).intValue() == UIGenericViewData.ItemCellStyle.EICSVariableHeight.ordinal()){
				mSimpleText.setSingleLine(false);
				mSimpleText.setMaxLines(Integer.MAX_VALUE);
				mSimpleText.setEllipsize(null);
				mSimpleText.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding), 0, 0);
				mDetailedText.setMaxLines(Integer.MAX_VALUE);
				mDetailedText.setEllipsize(null);
				mDetailedText.setPadding(0, 0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding));
			}else{
				// Padding is zeroed here because a recycled holder may still carry the
				// variable-height padding.
				mSimpleText.setPadding(0, 0, 0, 0);
				mDetailedText.setPadding(0, 0, 0, 0);
				if (data != null && data.allowSimpleTextWrapping(chapter)) {
					mSimpleText.setSingleLine(false);
					mSimpleText.setMaxLines(R66GenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
				} else {
					mSimpleText.setSingleLine(true);
				}
				if (data != null && data.allowDetailedTextWrapping(chapter)) {
					mDetailedText.setMaxLines(R66GenericActivity.LINES_NUMBER_WHEN_WRAPPING_ALOWED);
				} else {
					mDetailedText.setMaxLines(R66GenericActivity.LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED);
				}
				// An ellipsis is added only for left-to-right scripts; right-to-left text is cut
				// without one.
				mSimpleText
						.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END : null);
				mDetailedText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END
						: null);
			}
		}

		public void setNoDataItemViews(int index, CachedViewData data,
				int chapter) {
			// With null data nothing is set and the views keep their current content.
			if (data != null) {
				String simpleData = data.getNoDataSimpleText(chapter, index);
				String detailedData = data.getNoDataDetailedText(chapter, index);

				if (mContentImage != null) {
					Bitmap nodataImage = data.getNoDataSectionImage(chapter,
							index);
					// The image is shown only when the data supplies a bitmap; otherwise GONE
					// removes it from the layout.
					if (nodataImage != null) {
						mContentImage.setVisibility(View.VISIBLE);
						mContentImage.setImageBitmap(data.getNoDataSectionImage(
								chapter, index));
					} else
						mContentImage.setVisibility(View.GONE);
				}
				// A null simple text leaves the text view as it was.
				if (simpleData != null) {
					if (hasReachedText){
						Spanned spanned = Html.fromHtml(simpleData);
						mSimpleText.setText(spanned);
					} else {
						mSimpleText.setText(simpleData);
					}
				}
				// Detailed text is hidden when it is null or empty, so an empty string takes no
				// space.
				if (detailedData != null && detailedData.length() > 0) {
					mDetailedText.setText(detailedData);
					mDetailedText.setVisibility(View.VISIBLE);
				} else {
					mDetailedText.setVisibility(View.GONE);
				}
			}
		}

		public void setDataItemViews(int index, CachedViewData data,
				int chapter) {
			if (data != null) {
				// Text sizes are applied before the texts themselves.
				setSimpleTextAlignment(index, data, chapter);

				String simpleData = data.getSimpleText(chapter, index);
				String detailedData = data.getDetailedText(chapter, index);

				// The content icon gets the chapter-wide size and is pinned to the start edge and
				// centred vertically. Its start margin is listItemLeftPadding, giving margins
				// (pad, 0, 0, 0) in left-to-right scripts and (0, 0, pad, 0) in right-to-left
				// ones.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						data.getChapterItemContentImageWidth(chapter),
						data.getChapterItemContentImageHeight(chapter));
				params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT
						: RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				
				int offsetSides = (int)context.getResources().getDimension(R.dimen.listItemLeftPadding);
				int leftOffset = UIUtils.IS_LTR_SCRIPT ? offsetSides : 0;
				int rightOffset = UIUtils.IS_LTR_SCRIPT ? 0 : offsetSides;
				params.setMargins(leftOffset, 0, rightOffset, 0);
				mContentImage.setLayoutParams(params);

				// When the chapter has content images, a null bitmap still clears the icon on
				// ordinary rows but keeps its space; only button rows hide the icon when the
				// bitmap is missing.
				if (data.hasContentImage(chapter)) {
					mContentImage.setVisibility(View.VISIBLE);
					Bitmap image = data.getContentImage(chapter, index);
					if (image != null || mItemCellStyle != ItemCellStyle.EICSButton.ordinal())
						mContentImage.setImageBitmap(image);
					else
						mContentImage.setVisibility(View.GONE);
				} else {
					mContentImage.setVisibility(View.GONE);
				}
				if (simpleData != null) {
					if (hasReachedText){
						Spanned spanned = Html.fromHtml(simpleData);
						mSimpleText.setText(spanned);
					} else {
						mSimpleText.setText(simpleData);
					}
				}
				if (detailedData != null && detailedData.length() > 0) {
					mDetailedText.setText(detailedData);
					mDetailedText.setVisibility(View.VISIBLE);
				} else {
					mDetailedText.setVisibility(View.GONE);
				}

				Boolean itemEnabled = data.isEnabled(chapter, index);
				// A null enabled flag counts as enabled, the same default the adapter's isEnabled
				// uses.
				boolean enabled = itemEnabled == null || itemEnabled;
				if (enabled){
					mSimpleText.setEnabled(true);
					mDetailedText.setEnabled(true);
				}else{
					mSimpleText.setEnabled(false);
					mDetailedText.setEnabled(false);
				}
				
				if (mProgressBar != null) {
					// The progress value is scaled to 0–100 and truncated; for example, 0.375
					// becomes 37.
					if (data.itemHasProgress(chapter, index)) {
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setMax(100);
						mProgressBar.setProgress((int)(data.getProgressValue (chapter, index)*100));
					} else {
						mProgressBar.setVisibility(View.GONE);
					}
				}
				
				// Button rows have no status widgets, so the status step is skipped for them.
				if (data.getItemCellStyle(chapter, index).intValue() != ItemCellStyle.EICSButton.ordinal())
					setDataItemStatusView(index, data, chapter, enabled);
			}
		}

		/**
		 * Dispatches on the status type recorded in setAdapterView, so each branch touches only
		 * the views that its layout looked up.
		 */
		public void setDataItemStatusView(int index, CachedViewData data,
				int chapter, boolean enabled) {
			if (mItemStatusType == StatusType.ESTImage) {
				if (data.hasStatusImage(chapter, index)) {
					mStatusImage.setVisibility(View.VISIBLE);
					BitmapDrawable drawable = data.getStatusImageDrawable(chapter,
							index);
					mStatusImage.setImageDrawable(drawable);
				} else {
					mStatusImage.setVisibility(View.GONE);
				}
			} else if (mItemStatusType == StatusType.ESTText) {
				// The simple status text is always set, and a null value shows as empty; the
				// detailed line appears only when hasDetailedStatusText is true.
				String simpleStatusData = data.getSimpleStatusText(chapter, index);

				mSimpleStatusText.setText(simpleStatusData);
				mSimpleStatusText.setEnabled(enabled);

				if (data.hasDetailedStatusText(chapter, index)) {
					String detailedStatusData = data.getDetailedStatusText(
							chapter, index);

					mDetailedStatusText.setVisibility(View.VISIBLE);
					mDetailedStatusText.setEnabled(enabled);
					mDetailedStatusText.setText(detailedStatusData);
				} else
					mDetailedStatusText.setVisibility(View.GONE);
			} else {
				setDataItemStatusOfTypeView(index, data, chapter, enabled);
			}
		}

		public void setDataItemStatusOfTypeView(int index,
				CachedViewData data, int chapter, boolean enabled) {
			CachedViewData.StatusValueType statusType = data
					.getItemStatusValueType(chapter, index);
			
			// The container is emptied first because the holder, and with it the container, is
			// reused across items.
			if (mItemStatusViewContainer.getChildCount() > 0)
				mItemStatusViewContainer.removeAllViews();
				
			// Booleans pin the status container to the end edge and place the text before it.
			// Strings restore the layout where the text comes first, and ints leave the layout
			// params unchanged.
			if (statusType == CachedViewData.StatusValueType.ESVTBoolean) {
				setSettingValueLayoutParams();
				setBooleanItemStatus(index, data, chapter, enabled);
			} else if (statusType == CachedViewData.StatusValueType.ESVTString) {
				resetSettingValueLayoutParams();

				TextView itemStatusView = new TextView(context);
				itemStatusView.setLayoutParams(getTextViewLayoutParams());
				itemStatusView.setText(data.getViewStatusValueAsString(chapter, index));
				itemStatusView.setTextAppearance(context, R.style.GenericListStatusTextAppearance_Custom);
				itemStatusView.setEnabled(enabled);
				itemStatusView.setSingleLine(true);
				itemStatusView
						.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END
								: null);
				
				mItemStatusViewContainer.addView(itemStatusView);
			} else if (statusType == CachedViewData.StatusValueType.ESVTInt) {
				// Unbounded ints add no control, so the container stays empty.
				if (data.isBounded(chapter, index)) {
					setBoundedIntItemStatus(index, data, chapter, enabled);
				}
			}
		}

		public void setBooleanItemStatus(final int index, final CachedViewData data,
				final int chapter, boolean enabled) {
			// Switch needs API 14, so older versions get a CheckBox instead; both report changes
			// the same way.
			if (Build.VERSION.SDK_INT < 14) {
				CheckBox itemStatusCheck = new CheckBox(context);
				// The checked state is set before the listener is attached, so loading the value
				// does not call onViewStatusValueChanged.
				itemStatusCheck.setChecked(data.getViewStatusValueAsBoolean(chapter, index));
				itemStatusCheck.setLayoutParams(getTextViewLayoutParams());
				itemStatusCheck
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								data.onViewStatusValueChanged(chapter, index, isChecked);
							}
						});
				itemStatusCheck.setEnabled(enabled);
				mItemStatusViewContainer.addView(itemStatusCheck);
			} else {
				Switch itemStatusSwitch = new Switch(context);
				// As with the CheckBox, the state is set before the listener is attached so the
				// initial value is not reported back.
				itemStatusSwitch.setChecked(data.getViewStatusValueAsBoolean(chapter, index));
				itemStatusSwitch.setLayoutParams(getTextViewLayoutParams());
				itemStatusSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								data.onViewStatusValueChanged(chapter, index, isChecked);
							}
						});
				itemStatusSwitch.setEnabled(enabled);
				mItemStatusViewContainer.addView(itemStatusSwitch);
			}
		}

		public void setBoundedIntItemStatus(final int index,
				final CachedViewData data, final int chapter, boolean enabled) {
			SeekBar seekBar = new SeekBar(context);
			seekBar.setIndeterminate(false);

			// The slider runs from 0 to bound−1 and stands for the values 1 to bound. With bound 5
			// the maximum is 4, a stored value of 3 shows as progress 2, and dragging to the end
			// reports 5.
			maxValue = data.getUpperBoundValueAsInt(chapter, index);

			seekBar.setMax(maxValue - 1);
			seekBar.setProgress(data.getViewStatusValueAsInt(chapter, index) - 1);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is sent only when a drag ends, so each gesture produces one
					// change, shifted back to the 1-based range.
					data.onViewStatusValueChanged (chapter, index, seekBar.getProgress()+1);
				}
			});
			// The slider has a fixed width of 150 dp and 15 dp of side padding, which is 300 px
			// and 30 px at density 2.0.
			seekBar.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (150 * mDensity),
					LinearLayout.LayoutParams.WRAP_CONTENT, 0));
			seekBar.setPadding((int) (15 * mDensity), 0,
					(int) (15 * mDensity), 0);
			seekBar.setEnabled(enabled);
			
			mItemStatusViewContainer.addView(seekBar);
		}
		
		/**
		 * Lays out a toggle row: the status container sits at the end edge with
		 * listItemLeftPadding on its end side, and the text container is placed before it.
		 */
		private void setSettingValueLayoutParams() {
			int leftOffset = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
			
			RelativeLayout.LayoutParams statusContainerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			statusContainerParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT
					: RelativeLayout.ALIGN_PARENT_LEFT);
			statusContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			statusContainerParams.setMargins(UIUtils.IS_LTR_SCRIPT ? 0
					: leftOffset, 0, UIUtils.IS_LTR_SCRIPT ? leftOffset : 0, 0);
			mItemStatusViewContainer.setLayoutParams(statusContainerParams);

			// Any existing params of the text container are reused and new rules are added on top,
			// so rules set earlier remain in force.
			RelativeLayout.LayoutParams settingValueParams = (RelativeLayout.LayoutParams) mItemTextContainer.getLayoutParams();
			
			// Only when the text container has no params yet is its start anchor chosen: beside
			// the content icon if that is shown, or else the parent's start edge.
			if (settingValueParams == null) {
				settingValueParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// First time
				if (mContentImage.isShown()){
					settingValueParams
						.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF
						        : RelativeLayout.LEFT_OF, (R.id.generic_item_content_icon));
				} else {
					settingValueParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT
					        : RelativeLayout.ALIGN_PARENT_RIGHT);
				}			
			}
			
			settingValueParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF
			        : RelativeLayout.RIGHT_OF, (R.id.generic_item_status_view_container));
			
			settingValueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			settingValueParams.setMargins(leftOffset, 0, leftOffset, 0);
			mItemTextContainer.setLayoutParams(settingValueParams);
		}

		/**
		 * Builds fresh params for both containers, dropping any rule the toggle layout added, and
		 * puts the status container after the text at the end edge.
		 */
		private void resetSettingValueLayoutParams() {
			int leftOffset = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
			
			RelativeLayout.LayoutParams settingValueParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (mContentImage.isShown()){
				settingValueParams
					.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF
					        : RelativeLayout.LEFT_OF, (R.id.generic_item_content_icon));					
			} else {
				settingValueParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT
				        : RelativeLayout.ALIGN_PARENT_RIGHT);
			}		

			settingValueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			settingValueParams.setMargins(leftOffset, 0, leftOffset, 0);
			mItemTextContainer.setLayoutParams(settingValueParams);

			RelativeLayout.LayoutParams statusContainerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			statusContainerParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT
					: RelativeLayout.ALIGN_PARENT_LEFT);
			statusContainerParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF
					: RelativeLayout.LEFT_OF, R.id.generic_item_text);

			statusContainerParams.setMargins(UIUtils.IS_LTR_SCRIPT ? 0
					: leftOffset, 0, UIUtils.IS_LTR_SCRIPT ? leftOffset : 0, 0);

			statusContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);

			mItemStatusViewContainer.setLayoutParams(statusContainerParams);
		}

		public void setSimpleTextAlignment(int index, CachedViewData data, int chapter) {
			UIGenericViewData.ItemSize textSize = data.getChapterItemSize(chapter);
			// Small items use the small sp sizes; every other size uses the big sizes and a bold
			// title.
			if (textSize == UIGenericViewData.ItemSize.EISSmall) {
				mSimpleText.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						context.getResources().getInteger(
								R.integer.smallSimpleTextSize));
				mDetailedText.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						context.getResources().getInteger(
								R.integer.smallDetailedTextSize));
			} else {
				mSimpleText.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						context.getResources().getInteger(
								R.integer.bigSimpleTextSize));
				mSimpleText.setTypeface(null, Typeface.BOLD);
				mDetailedText.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						context.getResources().getInteger(
								R.integer.bigDetailedTextSize));
			}
		}
		
		public LinearLayout.LayoutParams getTextViewLayoutParams(){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			// Gravity pushes each status control to the end side: right in left-to-right scripts
			// and left otherwise.
			layoutParams.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.RIGHT : Gravity.LEFT;
			return layoutParams;
		}
	}

	/**
	 * The minimum height follows the chapter's wrapping flags, plus bigPadding when the chapter
	 * has progress.
	 */
	private int getCellHeight() {
		int listItemHeight = 0;
		// The bigPadding is added when the chapter as a whole has progress, whether or not a given
		// row shows a bar.
		int progress = data.hasProgress(chapter) ? UIUtils
				.getSizeInPixelsFromRes(R.dimen.bigPadding) : 0;
		// For example, with simple wrapping on, detailed text present and detailed wrapping off,
		// the height is mediumHeightSimple, plus bigPadding in pixels if the chapter has progress.
		if (data.allowSimpleTextWrapping(chapter)) {
			if (data.hasDetailedText(chapter)) {
				if (data.allowDetailedTextWrapping(chapter))
					listItemHeight = UIUtils.ListItemSizes.largeHeight.size + progress;
				else
					listItemHeight = UIUtils.ListItemSizes.mediumHeightSimple.size + progress;
			} else
				listItemHeight = UIUtils.ListItemSizes.mediumHeight.size + progress;
		} else if (data.allowDetailedTextWrapping(chapter)) {
			listItemHeight = UIUtils.ListItemSizes.mediumHeightDetailed.size + progress;
		} else {
			// Default
			listItemHeight = UIUtils.ListItemSizes.mediumHeight.size + progress;
		}

		return listItemHeight;
	}
}
