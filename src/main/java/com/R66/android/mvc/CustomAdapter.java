/*
 * Binds one chapter of a CachedViewData model to an Android list. getView asks setAdapterView to
 * pick and inflate (or reuse) a row layout for the row's kind, tags the view with a fresh
 * ViewHolder, and then has the holder fill its widgets from the model. The chapter type, read once
 * in the constructor, decides between a single no-data row and data rows. Data rows split further
 * into button rows, rows with a status view area (a switch, value text or seek bar built at bind
 * time), rows with status text, rows with an editable field and rows with a status image. Delete
 * icons, switches and seek bars write user actions back to the model, while a lazily captured
 * detailed-text colour and a per-position cache of edit rows are shared across bindings.
 */
package com.R66.android.mvc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.engine.Native;
import com.R66.android.mvc.CachedViewData.StatusValueType;
import com.R66.android.mvc.UIGenericViewData.ChapterType;
import com.R66.android.mvc.UIGenericViewData.ItemCellStyle;
import com.R66.android.mvc.UIGenericViewData.TItemActions;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeableAdapter;
import com.R66.android.widgets.WaypointEditText;

import java.util.HashMap;
import java.util.Map;

public class CustomAdapter extends BaseAdapter implements MergeableAdapter {
	/**
	 * Used to inflate layouts, read resources and create the status widgets that are built at bind
	 * time.
	 */
	private Context context;
	/**
	 * The model that every row reads from and that the listeners write back to; it is public, so
	 * callers can reach it directly.
	 */
	public CachedViewData data;
	/**
	 * Index of the model chapter this adapter shows; it is passed to every data call together with
	 * the row position.
	 */
	private int chapter;
	/**
	 * When true, non-button data rows use the status view layouts, whose controls are built per
	 * value type. When false, rows use status text, an edit field or a status image.
	 */
	private boolean hasStatusIValue;
	/**
	 * Turns on the group backgrounds in getView that make the chapter's rows look like one block.
	 */
	private boolean grouped;
	/**
	 * Selects the night drawables for grouped backgrounds and the night fallback for the
	 * detailed-text colour.
	 */
	private boolean nightColors;
    /**
     * Read once in the constructor, so later changes to the chapter's type in the model are not
     * seen by this adapter.
     */
    private ChapterType mChapterType;
	/**
	 * Screen density, used to turn the 30 dp fast-scroll padding into pixels.
	 */
	private float mDensity;
	/**
	 * Views are reused only when the script is left-to-right or the platform is older than M.
	 * Otherwise getView passes null to setAdapterView, so every row is built fresh.
	 */
	private boolean canReuseViews = UIUtils.IS_LTR_SCRIPT || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

	
	/**
	 * Integer.MIN_VALUE means "not yet known". setAdapterView fills it from the first
	 * detailed-text view it finds, and setDataItemViews applies it to every row without a custom
	 * colour, so a reused row drops a colour it was given for another position.
	 */
	private int detailedTextDefaultColor = Integer.MIN_VALUE;
	
	/**
	 * The kind of status area a holder fills: an image view, status text views, or a container
	 * that gets controls built per value type.
	 */
	public enum StatusType {
		ESTImage,
		ESTText,
		ESTView
	}

    /**
     * Edit-text rows keyed by position, so a row being edited keeps its view across rebinds. The
     * editable branch of setAdapterView fills it, and it is emptied each time row 0 is built.
     */
    Map<Integer, View> m_editTextViews = new HashMap<Integer, View>();

	/**
	 * Stores the flags as given and caches the density and the chapter type. For the adapter's
	 * lifetime, the type decides whether it shows one no-data row or the chapter's items.
	 */
	public CustomAdapter(Context context, CachedViewData data, int chapter, boolean hasStatusIValue, boolean grouped, boolean nightColors) {
		super();
		this.context = context;
		this.data = data;
		this.chapter = chapter;
		this.hasStatusIValue = hasStatusIValue;
		this.grouped = grouped;
		this.nightColors = nightColors;
		mDensity = context.getResources().getDisplayMetrics().density;
        mChapterType= data.getType(chapter);
	}

	@Override
	public int getCount() {
        // A no-data chapter always has exactly one row, the placeholder, whatever the model holds.
        // In other chapters a null model gives 0 rows.
        return mChapterType.equals(ChapterType.NoDataChapter) ? 1 : (data == null ? 0 : data.getItemsCount(chapter));
	}
	
	/**
	 * Returns an empty string when there is no model, so a header can be filled without a null
	 * check.
	 */
	public String getChapterName() {
		if (data == null)
			return "";
		return data.getChapterTitle(chapter);
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.getItem(chapter, position);
	}

	@Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
        // Each model check below returns a Boolean in which null means no setting. With no model,
        // every row counts as enabled.
        if (data == null)
            return true;
		// An explicit false for showing the pressed selection disables the row before isEnabled is
		// asked. Such a row cannot be tapped even if the model marks it enabled.
		if (data.showSelectionWhenPressed(chapter, position) != null) {
			if (!data.showSelectionWhenPressed(chapter, position)) {
				return false;
			}
		}

		// Null from the model falls back to enabled; only an explicit false disables the row.
		return data.isEnabled(chapter, position) == null ? true : data.isEnabled(chapter, position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row instead of treating all rows
		// as tappable.
		return false;
	}

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
		View currentView;
        final ViewHolder holder;

		// When reuse is off, the recycled convertView is ignored and setAdapterView inflates new
		// layouts.
		if (!canReuseViews) {
			currentView = setAdapterView(position,parent, null);
		} else {
			currentView = setAdapterView(position,parent, convertView);
		}

        if (currentView != null) {
            // setAdapterView always tags the view with a fresh ViewHolder, so this cast gets the
            // holder made for this binding.
            holder = (ViewHolder) currentView.getTag();

			if(grouped) {
				//make all the cells in a list group to look as one
				if (getCount() == 1) {
					currentView.setBackgroundResource(nightColors
							? R.drawable.generic_list_item_night_background
							: R.drawable.generic_list_item_background);
				}
				else {
					if (position < (getCount() - 1)) {
						currentView.setBackgroundResource(nightColors
								? R.drawable.generic_list_first_item_night_background
								: R.drawable.generic_list_first_item_background);
					}
					else {
						currentView.setBackgroundResource(nightColors
								? R.drawable.generic_list_item_night_background
								: R.drawable.generic_list_item_background);
					}
				}
			}

			// A right padding of 30 dp leaves room for the fast-scroll thumb, for example 60 px at
			// density 2.0. The no-data row and lists without fast scroll get zero padding, which
			// also clears padding left on a reused view.
			if (data != null && data.supportFastScroll() && data.isFastScrollEnabled() && currentView.getId() != R.id.generic_list_item_no_data) {
				//special padding for fast scroller only if the fast scroller is enabled
				//and row is not "no data" 
				currentView.setPadding(0, 0, (int)(30 * mDensity), 0);
			} else {
				currentView.setPadding(0, 0, 0, 0);	
			}

        } else {
            holder = null;
        }

		if (holder != null) {
			// Fills the widgets found by setAdapterView with this row's model values. The holder's
			// listeners capture this position and chapter.
			holder.setViews(position, data, chapter);
		}
		return currentView;
    }

    /**
     * Reports whether a row's status area would be of statusType, given hasImage and a cell style.
     * A mismatch between the row's own button style and itemCellStyle returns false first. In a
     * default chapter a row with an image gives false. Otherwise the answer is true only for
     * ESTView when hasStatusIValue is set, for ESTText when the row has simple status text, and
     * for ESTImage in the remaining case. A no-data chapter always gives false.
     */
    public boolean correctStatusType(StatusType statusType, int i, boolean hasImage, int itemCellStyle) {
        // This condition is an exclusive-or: it holds when exactly one of the row's style and
        // itemCellStyle is the button style.
        if (((data.getItemCellStyle(chapter, i) == ItemCellStyle.EICSButton.getNumVal())
                    && !((itemCellStyle == ItemCellStyle.EICSButton.getNumVal()))) ||
            ((data.getItemCellStyle(chapter, i) != ItemCellStyle.EICSButton.getNumVal())
                && (itemCellStyle == ItemCellStyle.EICSButton.getNumVal())))
                {
            return false;
        }

        if (mChapterType.equals(ChapterType.DefaultChapter)) {
            if (hasImage)
                return false;
            if (hasStatusIValue) {
                if (statusType == StatusType.ESTView)
                    return true;
            }
            else {
                if (data.hasSimpleStatusText(chapter, i)) {
                    if (statusType == StatusType.ESTText)
                        return true;
                }
                else {
                    if (statusType == StatusType.ESTImage)
                        return true;
                }
            }
        }
        else//NoDataChapter
        {
            if (hasImage)
                return false;
        }
        return false;
    }

    /**
     * Returns the root id of the layout that row i is expected to use, following the tests in
     * setAdapterView. With hasStatusIValue set, a non-empty description gives the description
     * layout and anything else the status view layout. Without it, simple status text gives the
     * status text id and its absence the status image id. A no-data chapter gives the no-data id.
     */
    @Override
    public int getViewId(int i) {
        int result;
        if (mChapterType.equals(ChapterType.DefaultChapter)) {
        if (hasStatusIValue) {
            // Only a non-null, non-empty description string for this row chooses the description
            // layout. A chapter that has description text but none for row i still gets the status
            // view id.
            if (data != null && data.hasDescriptionText(chapter)) {
                String string = data.getDescriptionText(chapter, i);
                if (string != null && string.length() > 0)
                    result = R.id.generic_list_item_description_view;
                else
                    result = R.id.generic_list_item_status_view;
            }
            else
            {
                result = R.id.generic_list_item_status_view;
            }
        } else {
            if (data.hasSimpleStatusText(chapter, i)) {
                result = R.id.generic_list_item_status_text;
            } else {
                result = R.id.generic_list_item_status_image;

            }
        }
        } else {
            result = R.id.generic_list_item_no_data;
        }
        return result;
    }

	/**
	 * Chooses the row layout, keeping convertView only when its root id already matches the needed
	 * layout. It then finds the row's widgets into a new ViewHolder and tags the view with it. The
	 * order of tests fixes the row kind: button style first, then hasStatusIValue, then simple
	 * status text, then editable text, and the status image layout last. A no-data chapter always
	 * gets the no-data layout.
	 */
	public View setAdapterView(int position, final ViewGroup parent, View convertView){
		final ViewHolder holder;
        holder = new ViewHolder();

        View item = convertView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mChapterType.equals(ChapterType.DefaultChapter)) {
            holder.noData = false;
            // Stored so the holder can later hide a null content image on button rows.
            holder.mItemCellStyle = data.getItemCellStyle(chapter, position);
            if (data.getItemCellStyle(chapter, position) == ItemCellStyle.EICSButton.getNumVal()) {
                if (item == null || item.getId() != R.id.generic_list_item_button) {
                    // Inflated with a null parent, so the root's parameters from the layout are
                    // dropped; default chapters get AbsListView parameters further down.
                    item = inflater.inflate(R.layout.generic_list_item_button, null);
                }
                int resourceId = R.drawable.list_item_button_drawable;
                // A map colour setting of 1 picks the dark button background. The background is
                // set on every bind, so a reused button row follows the current setting.
                if (Native.getMapColorSetting() == 1)
                    resourceId = R.drawable.list_item_button_dark_drawable;

                if (item.findViewById(R.id.generic_item_button_view) != null)
                    item.findViewById(R.id.generic_item_button_view).setBackgroundResource(resourceId);
            }
            else if (hasStatusIValue) {
                // Rows with a non-empty description use the longer description layout. These
                // status view rows are always inflated fresh, so convertView is never reused for
                // them.
                boolean shortForm = true;
                if (data != null && data.hasDescriptionText(chapter)) {
                    String string = data.getDescriptionText(chapter, position);
                    if (string != null && string.length() > 0)
                        shortForm = false;
                }
                if (shortForm) {
                    item = inflater.inflate(R.layout.generic_list_item_status_view, null);
                }
                else
                {
                    item = inflater.inflate(R.layout.generic_list_item_description_view, null);
                }
                holder.mItemTextContainer = (LinearLayout) item.findViewById(R.id.generic_item_text);
                holder.mItemStatusViewContainer = (LinearLayout) item.findViewById(R.id.generic_item_status_view_container);
                holder.mProgressBar = (ProgressBar) item.findViewById(R.id.generic_item_progress_bar);
                // ESTView routes binding to setDataItemStatusOfTypeView, which builds controls
                // inside mItemStatusViewContainer.
                holder.mItemStatusType = StatusType.ESTView;
                // In right-to-left scripts the progress bar is flipped so it fills from the right;
                // the same call follows each non-button layout below.
                if (!UIUtils.IS_LTR_SCRIPT)
                    holder.setRTLProgressBar();
            } else {
                // Kept only when convertView is already the status text layout; otherwise a new
                // one is inflated.
                if (data.hasSimpleStatusText(chapter, position)) {
                    if (item != null && item.getId() == R.id.generic_list_item_status_text) {
                        //Do nothing
                    } else {
                        item = inflater.inflate(R.layout.generic_list_item_status_text, null);
                    }
                    holder.mSimpleStatusText = (TextView) item.findViewById(R.id.generic_item_simple_status_text);
                    holder.mDetailedStatusText = (TextView) item.findViewById(R.id.generic_item_detailed_status_text);
                    holder.mProgressBar = (ProgressBar) item.findViewById(R.id.generic_item_progress_bar);
                    holder.mItemStatusType = StatusType.ESTText;
                    if (!UIUtils.IS_LTR_SCRIPT)
                        holder.setRTLProgressBar();
                } else if (data.simpleTextCanBeEdited(chapter, position)) {
                    // textChanged starts true. It turns false only when convertView is an
                    // edit-text row whose WaypointEditText index equals this position, that is,
                    // when the list handed back this row's own view.
                    boolean textChanged = true;
                    if (item != null && item.getId() == R.id.generic_list_item_status_image_edit_text) {
                        WaypointEditText editText = (WaypointEditText) item.findViewById(R.id.generic_item_simple_edit_text);
                        if (editText != null)
                            textChanged = (editText.getIndex() != position);
                    }
                    // Each time row 0 is built the cache is emptied, and it is refilled as
                    // positions are built again.
                    if (position == 0)
                        m_editTextViews.clear();
                    // For a foreign or missing convertView, the cached view for this position is
                    // tried. When convertView is already this row's own view, it is recorded in
                    // the cache instead.
                    if (textChanged) {
                        item = m_editTextViews.get(position);
                    } else {
                        m_editTextViews.put(position, item);
                    }
                    // A cached view that is still attached to a parent cannot be returned again.
                    // In that case, or when nothing is cached, a new edit row is inflated and
                    // replaces the cache entry.
                    if (item == null || item.getParent() != null) {
                        item = inflater.inflate(R.layout.generic_list_item_status_image_edit_text, null);
                        m_editTextViews.put(position, item);
                    }

                    holder.mSimpleEditText = (EditText) item.findViewById(R.id.generic_item_simple_edit_text);
                    holder.mDeleteImage = (ImageView) item.findViewById(R.id.generic_item_delete_icon);
                    holder.mStatusImage = (ImageView) item.findViewById(R.id.generic_item_status_icon);
                    // Editable rows take the image status path, so a status icon is bound next to
                    // the edit field. mProgressBar stays null here, which the RTL call checks for.
                    holder.mItemStatusType = StatusType.ESTImage;
                    if (!UIUtils.IS_LTR_SCRIPT)
                        holder.setRTLProgressBar();
                } else {
                    // Same reuse rule as for the status text layout: only a matching root id is
                    // kept.
                    if (item != null && item.getId() == R.id.generic_list_item_status_image) {
                        //Do nothing
                    } else {
                        item = inflater.inflate(R.layout.generic_list_item_status_image, null);
                    }
                    holder.mStatusImage = (ImageView) item.findViewById(R.id.generic_item_status_icon);
                    holder.mProgressBar = (ProgressBar) item.findViewById(R.id.generic_item_progress_bar);
                    holder.mItemStatusType = StatusType.ESTImage;
                    if (!UIUtils.IS_LTR_SCRIPT)
                        holder.setRTLProgressBar();
                }
            }
        }
        else//NoDataChapter
        {
            holder.noData = true;
            // The no-data layout is reused when convertView already has its id. The holder's
            // noData flag routes binding to setNoDataItemViews.
            if (item == null || item.getId() != R.id.generic_list_item_no_data) {
                item = inflater.inflate(R.layout.generic_list_item_no_data, null);
            }
        }

        // These lookups run for every layout. A view the layout lacks leaves its field null, and
        // the binding code checks most of these fields before use.
        holder.mContentImage = (ImageView) item.findViewById(R.id.generic_item_content_icon);
        holder.mSimpleText = (TextView) item.findViewById(R.id.generic_item_simple_text);
        holder.mDetailedText = (TextView) item.findViewById(R.id.generic_item_detailed_text);
        holder.mDescriptionText = (TextView) item.findViewById(R.id.generic_item_description_text);
        // The tag carries the holder to getView, which binds it right after this method returns.
        item.setTag(holder);

        if (mChapterType.equals(ChapterType.DefaultChapter)) {
            // Only data rows get full-width, wrap-content list parameters and the minimum height
            // from getCellHeight; the no-data row keeps what inflation gave it.
            item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.setMinimumHeight(this.getCellHeight());
        }

        // The default detailed-text colour is captured once, from the first inflated layout that
        // has a detailed text view. A view without a colour list falls back to light gray with
        // night colours and to dark gray otherwise.
        if (detailedTextDefaultColor == Integer.MIN_VALUE) {
            if (holder.mDetailedText != null) {
                if (holder.mDetailedText.getTextColors() != null) {
                    detailedTextDefaultColor = holder.mDetailedText.getTextColors().getDefaultColor();
                } else {
                    if (nightColors) {
                        detailedTextDefaultColor = Color.argb(255, 200, 200, 200);//gray
                    } else {
                        detailedTextDefaultColor = Color.argb(255, 55, 55, 55);//dark gray
                    }
                }
            }
        }

        return item;
    }

    /**
     * Holds per-row widget references plus the seek bar range used by that row's listener. A new
     * holder is made for each binding, and listeners created during binding keep their holder
     * alive.
     */
    class ViewHolder {
        /**
         * Range and step defaults for the seek bar. setSeekBarView overwrites them from the model
         * before the bar is created, and the listener converts progress with whatever values the
         * holder holds at that moment.
         */
        private float minValue = 0.5f;
        private float maxValue = 4f;
        private float iterationStep = 0.05f;
        /**
         * The seek bar's maximum, that is, the number of steps from minValue to maxValue. It stays
         * 0 until setSeekBarView runs.
         */
        private int stepsNumber = 0;

        TextView mSimpleText;
        EditText mSimpleEditText;
        TextView mDetailedText;
        TextView mDescriptionText;
        TextView mSimpleStatusText;
        TextView mDetailedStatusText;

        /**
         * Set by setAdapterView; it picks the branch of setDataItemStatusView that fills the
         * status area. It stays null for button and no-data rows.
         */
        StatusType mItemStatusType;
        View mItemStatusView;
        ImageView mStatusImage;
        ImageView mContentImage;
        ImageView mDeleteImage;
        LinearLayout mItemTextContainer;
        LinearLayout mItemStatusViewContainer;
        ProgressBar mProgressBar;
        /**
         * True for the no-data row; it switches setViews to setNoDataItemViews.
         */
        boolean noData;
        /**
         * The model's cell style number for the row, compared against the button style's number.
         */
        int mItemCellStyle;
        /**
         * Whether the model marks this row as rich text. Set in setViews and read when simple text
         * is written, where it chooses Html.fromHtml over plain text.
         */
        boolean hasReachedText;

        /**
         * Rotates the progress bar half a turn so it fills from right to left. Skipped at API
         * level 10 and below, where View.setRotation does not exist.
         */
        public void setRTLProgressBar() {
            if (Build.VERSION.SDK_INT > 10) {
                if (mProgressBar != null)
                    mProgressBar.setRotation(180);
            }
        }

    /**
     * Entry point for binding. It records the rich-text flag first, since both fill paths read it,
     * and sets line limits before filling data rows so the texts follow this row's wrapping rules.
     */
    public void setViews(int position, CachedViewData data, int chapter) {
        hasReachedText = data != null ? data.hasRichText(chapter, position) : false;

        if (noData) {
            setNoDataItemViews(position, data, chapter);
        } else {
            setTextLinesNumber(position, data, chapter);
            setDataItemViews(position, data, chapter);
        }
    }

    /**
     * Resets line count, ellipsis and padding on every bind, because a reused view may still carry
     * the settings of a row with another cell style. Variable-height rows get unlimited lines, no
     * ellipsis, and a medium padding above the simple text and below the detailed text. Other rows
     * get zero padding and a limit of one or two lines, or five for the description, depending on
     * the chapter's wrapping flags.
     */
    private void setTextLinesNumber(int position, CachedViewData data, int chapter) {
        if (data != null && data.getItemCellStyle(chapter, position) == ItemCellStyle.EICSVariableHeight.getNumVal()) {
            if (mSimpleText != null) {
                mSimpleText.setSingleLine(false);
                mSimpleText.setMaxLines(Integer.MAX_VALUE);
                mSimpleText.setEllipsize(null);
                mSimpleText.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding), 0, 0);
            }
            if (mDetailedText != null) {
                mDetailedText.setMaxLines(Integer.MAX_VALUE);
                mDetailedText.setEllipsize(null);
                mDetailedText.setPadding(0, 0, 0,UIUtils.getSizeInPixelsFromRes(R.dimen.r66_editText_mediumPadding));
            }
        } else {
            if (mSimpleText != null) {
                mSimpleText.setPadding(0, 0, 0, 0);
                if (data != null && data.allowSimpleTextWrapping(chapter)) {
                    mSimpleText.setSingleLine(false);
                    mSimpleText.setMaxLines(2);
                } else {
                    mSimpleText.setSingleLine(true);
                }
                // An ellipsis at the end is used only in left-to-right scripts; in right-to-left
                // scripts the text is cut without one.
                mSimpleText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END : null);
            }

            if (mDetailedText != null) {
                mDetailedText.setPadding(0, 0, 0, 0);
                if (data != null && data.allowDetailedTextWrapping(chapter)) {
                    mDetailedText.setMaxLines(2);
                } else {
                    mDetailedText.setMaxLines(1);
                }
                mDetailedText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END : null);
            }

            // The description text is adjusted only in this branch; the variable-height branch
            // leaves it as it is.
            if (mDescriptionText != null) {
                if (data != null && data.allowDescriptionTextWrapping(chapter)) {
                    mDescriptionText.setSingleLine(false);
                    mDescriptionText.setMaxLines(5);
                } else {
                    mDescriptionText.setSingleLine(true);
                }
                mDescriptionText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END : null);
            }
        }
    }

    /**
     * Fills the placeholder row: the section image when the model has one, the simple text as HTML
     * or plain text, and the detailed text. Null or empty strings hide their view.
     */
    public void setNoDataItemViews(int position, CachedViewData data, int chapter) {
        if (data == null)
            return;

        String simpleText = data.getNoDataSimpleText(chapter, position);
        String detailedText = data.getNoDataDetailedText(chapter, position);

        if (mContentImage != null) {
            if (data.getNoDataSectionImage(chapter, position) != null) {
                mContentImage.setVisibility(View.VISIBLE);
                mContentImage.setImageBitmap(data.getNoDataSectionImage(chapter, position));
            } else {
                mContentImage.setVisibility(View.GONE);
            }
        }

        boolean simpleTextVisible = true;

        if (mSimpleText != null) {
            if ((simpleText != null) && (simpleText.length() > 0)) {
                mSimpleText.setVisibility(View.VISIBLE);
                if (hasReachedText) {
                    Spanned html = Html.fromHtml(simpleText);
                    mSimpleText.setText(html);
                } else {
                    mSimpleText.setText(simpleText);
                }
            } else {
                mSimpleText.setVisibility(View.GONE);
                simpleTextVisible = false;
            }
        }

        if (mDetailedText != null) {
            if ((detailedText != null) && (detailedText.length() > 0)) {
                mDetailedText.setVisibility(View.VISIBLE);
                mDetailedText.setText(detailedText);
                // With no simple text, the detailed text is the only line, so it is left-aligned
                // and given the list's side padding on both sides.
                if (!simpleTextVisible) {
                    mDetailedText.setGravity(Gravity.LEFT);
                    final int leftPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
                    mDetailedText.setPadding(leftPadding, 0, leftPadding, 0);
                }
            } else
                mDetailedText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a data row from the model in a fixed order: text sizes, content image, simple text or
     * edit field, delete icon, detailed and description texts, enabled state, progress and, last,
     * the status area. Each widget is set and also shown or hidden on every bind, so reused views
     * do not keep another row's values.
     */
    public void setDataItemViews(int position, CachedViewData data, int chapter) {
        if (data == null)
            return;

        setSimpleTextAlignment(position, data, chapter);

        String simpleText = data.getSimpleText(chapter, position);
        String detailedText = data.getDetailedText(chapter, position);
        String descriptionText = data.getDescriptionText(chapter, position);

        // The delete icon counts only when the model asks for it and the layout has the view.
        // mDeleteImage is found only for edit-text rows, so only those rows can show it.
        boolean hasDeleteImage = data.hasTappableDeleteAction(chapter, position);
        boolean hasInsertImage = data.hasTappableInsertAction(chapter, position);
        if (mDeleteImage != null && hasDeleteImage) {
            hasDeleteImage = true;
        } else {
            hasDeleteImage = false;
        }

        // The content image box uses the chapter's fixed width and height. It is pinned to the
        // start edge (left in LTR, right in RTL), centred vertically, with listItemLeftPadding on
        // that edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.getChapterItemContentImageWidth(chapter), data.getChapterItemContentImageHeight(chapter));
        if (UIUtils.IS_LTR_SCRIPT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        int paddingTen = (int) context.getResources().getDimension(R.dimen.listItemLeftPadding);
        params.setMargins(UIUtils.IS_LTR_SCRIPT ? paddingTen : 0, 0,
                UIUtils.IS_LTR_SCRIPT ? 0 : paddingTen, 0);
        // Rows with a delete icon keep the image parameters from their layout.
        if (!hasDeleteImage) {
            mContentImage.setLayoutParams(params);
        }
        if (data.hasContentImage(chapter)) {
            mContentImage.setVisibility(View.VISIBLE);

            Bitmap bitmap = data.getContentImage(chapter, position);
            // A button row with no bitmap hides the image instead of showing an empty box; other
            // rows show the view even with a null bitmap.
            if (bitmap == null && mItemCellStyle == ItemCellStyle.EICSButton.getNumVal()) {
                mContentImage.setVisibility(View.GONE);
            } else {
                mContentImage.setImageBitmap(bitmap);
                // Rows with an insert action dim the image with light gray only when the model
                // says explicitly that the row is disabled. Any other answer clears a filter that
                // a reused view might still carry.
                if (hasInsertImage) {
                    if (Boolean.FALSE.equals(data.isEnabled(chapter, position))) {
                        mContentImage.setColorFilter(Color.LTGRAY);
                    } else {
                        mContentImage.setColorFilter(null);
                    }
                }
            }

        } else {
            mContentImage.setVisibility(View.GONE);
        }

        if (simpleText != null) {
            if (mSimpleText != null) {
                if (hasReachedText) {
                    Spanned html = Html.fromHtml(simpleText);
                    mSimpleText.setText(html);
                } else
                    mSimpleText.setText(simpleText);
            }
        }

        if (mSimpleEditText != null) {
            boolean isWaypoint = false;
            // On a WaypointEditText, setRefreshText(true) before and setRefreshText(false) after
            // bracket the text and hint updates, so the flag is true only while the model's values
            // are written in.
            if (mSimpleEditText instanceof WaypointEditText) {
                isWaypoint = true;
                ((WaypointEditText)mSimpleEditText).setRefreshText(true);
            }

            if (simpleText != null)
                mSimpleEditText.setText(simpleText);
			// The detailed text doubles as the edit field's hint. An empty one leaves the previous
			// hint in place.
			if ((detailedText != null) && (detailedText.length() > 0))
				mSimpleEditText.setHint(detailedText);

            if (isWaypoint) {
                ((WaypointEditText)mSimpleEditText).setRefreshText(false);
            }

            // Route fields are handed to the top activity only when it is a
            // GenericDoubleListActivity. Any other activity gets no route wiring and no focus
            // change.
            if (isWaypoint) {
                Activity activity = Native.getTopActivity();
				if (activity != null && activity instanceof GenericDoubleListActivity) {
					int size= data.getItemsCount(chapter);

					// last marks the final editable field; when the model's last row has an insert
					// action, that row is excluded. Example: with 4 rows and an insert action on
					// row 3, last is true for position 2. With no insert action, it is true for
					// position 3.
					boolean last = (position == ((data.hasTappableInsertAction(chapter, size - 1)) ? size - 1 : size) - 1);
					((GenericDoubleListActivity) activity).setRouteField((WaypointEditText) mSimpleEditText, data, chapter, position, last);
					// Focus is requested only if the field lacks it, so rebinding a selected row
					// does not repeat the request.
					if (data.isSelected(chapter, position)) {
						if (!mSimpleEditText.hasFocus())
                            mSimpleEditText.requestFocus();
					}
				}
            } else {
                // A plain edit field is focused whenever the model marks the row selected.
                if (data.isSelected(chapter, position)) {
                	mSimpleEditText.requestFocus();
				} 
            }
        }

		if (mDeleteImage != null) {
			if (hasDeleteImage) {
				mDeleteImage.setVisibility(View.VISIBLE);
                mDeleteImage.setImageBitmap(Native.getDeleteIcon());
                // The listener captures this binding's chapter and position and reports a delete
                // action to the model by the ordinal of IADelete.
                mDeleteImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        data.didChooseAction(chapter, position, TItemActions.IADelete.ordinal());
                    }
                });
			} else {
				mDeleteImage.setVisibility(View.GONE);
			}
		}

        if (mDetailedText != null) {
            if ((detailedText != null) && (detailedText.length() > 0)) {
                mDetailedText.setText(detailedText);
				mDetailedText.setVisibility(View.VISIBLE);
                // Custom colours must be undone on reuse, so rows without one get the
                // detailedTextDefaultColor captured in setAdapterView.
                if (data.detailedTextHasCustomColor(chapter, position)) {
                    mDetailedText.setTextColor(data.getDetailedTextCustomColor(chapter, position));
                } else {
                    mDetailedText.setTextColor(detailedTextDefaultColor);
                }
            } else {
				mDetailedText.setVisibility(View.GONE);
            }
        }

        if (mDescriptionText != null) {
            if ((descriptionText != null) && (descriptionText.length() > 0)) {
                mDescriptionText.setText(descriptionText);
                mDescriptionText.setVisibility(View.VISIBLE);
            } else {
                mDescriptionText.setVisibility(View.GONE);
            }
        }

        // Only an explicit false from the model disables the texts; null counts as enabled, as in
        // isEnabled.
        if (!Boolean.FALSE.equals(data.isEnabled(chapter, position))) {
            if (mSimpleText != null) {
                mSimpleText.setEnabled(true);
            }
            if (mSimpleEditText != null) {
                mSimpleEditText.setEnabled(true);
            }
            if (mDetailedText != null) {
                mDetailedText.setEnabled(true);
            }
            if (mDescriptionText != null) {
                mDescriptionText.setEnabled(true);
            }
        } else {
            if (mSimpleText != null) {
                mSimpleText.setEnabled(false);
            }
            if (mSimpleEditText != null) {
                mSimpleEditText.setEnabled(false);
            }
            if (mDetailedText != null) {
                mDetailedText.setEnabled(false);
            }
            if (mDescriptionText != null) {
                mDescriptionText.setEnabled(false);
            }
        }

        if (mProgressBar != null) {
            if (data.itemHasProgress(chapter, position)) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax(100);
                // The model's progress is a fraction scaled to a 0 to 100 bar and truncated, so
                // 0.375 gives 37.
                mProgressBar.setProgress((int) (data.getProgressValue(chapter, position) * 100));
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        // Button rows have no status area. Only other rows reach setDataItemStatusView, which uses
        // the same explicit-false rule for the enabled state.
        if (data.getItemCellStyle(chapter, position) == ItemCellStyle.EICSButton.getNumVal()) {
            //do nothing
        } else {
            setDataItemStatusView(position, data, chapter, !Boolean.FALSE.equals(data.isEnabled(chapter, position)));
        }
    }

    /**
     * Fills the status area by the holder's status type. ESTImage sets or hides the status icon,
     * and ESTText sets the simple status text and the optional detailed one. Any other type,
     * including ESTView, goes to setDataItemStatusOfTypeView.
     */
    public void setDataItemStatusView(int position, CachedViewData data, int chapter, boolean enabled) {
        if (this.mItemStatusType == StatusType.ESTImage) {
            if (data.hasStatusImage(chapter, position)) {
                this.mStatusImage.setVisibility(View.VISIBLE);

                BitmapDrawable drawable = data.getStatusImageDrawable(chapter, position);
                this.mStatusImage.setImageDrawable(drawable);

                // A checked row tints the icon with the toolbar background colour, read from the
                // top activity's resources. With no top activity, or for an unchecked row, the
                // filter is cleared.
                if (Native.getTopActivity() != null && data.isChecked(chapter, position))
                    this.mStatusImage.setColorFilter(Native.getTopActivity().getResources().getColor(R.color.toolbar_bgnd_color));
                else {
                    this.mStatusImage.setColorFilter(null);
                }
            } else {
                this.mStatusImage.setVisibility(View.GONE);
            }
        } else if (this.mItemStatusType == StatusType.ESTText) {
            String statusText = data.getSimpleStatusText(chapter, position);
            // The status texts follow the enabled flag worked out by the caller, so a disabled row
            // greys them along with its other texts.
            this.mSimpleStatusText.setText(statusText);
            this.mSimpleStatusText.setEnabled(enabled);
            if (data.hasDetailedStatusText(chapter, position)) {
                String detailedStatusText = data.getDetailedStatusText(chapter, position);
                this.mDetailedStatusText.setVisibility(View.VISIBLE);
                this.mDetailedStatusText.setEnabled(enabled);
                this.mDetailedStatusText.setText(detailedStatusText);
            } else {
                this.mDetailedStatusText.setVisibility(View.GONE);
            }
        } else {
            setDataItemStatusOfTypeView(position, data, chapter, enabled);
        }
    }

    /**
     * Builds the controls of a status view row from the model's value type. Booleans get a switch,
     * strings get a value text or, failing that, a status image, and bounded integer or real
     * values get a seek bar. Unbounded numbers and other types leave the container empty.
     */
    public void setDataItemStatusOfTypeView(int position, CachedViewData data, int chapter, boolean enabled) {
        StatusValueType statusValueType = data.getItemStatusValueType(chapter, position);

        // Existing children are removed first, so binding the same holder again does not stack a
        // second control.
        if (mItemStatusViewContainer != null && mItemStatusViewContainer.getChildCount() > 0) {
            mItemStatusViewContainer.removeAllViews();
        }

        if (statusValueType == StatusValueType.ESVTBoolean) {
            //place the simple text such that it won't intersect with switch if needed
            setSettingValueLayoutParams();
            setBooleanItemStatus(position, data, chapter, enabled);
        } else if (statusValueType == StatusValueType.ESVTString) {
            //place the simple text such that it won't intersect with string if needed
            setSettingValueLayoutParams();

            String statusValueAsString = data.getViewStatusValueAsString(chapter, position);
            // A non-empty string wins over the status image. The image is shown only when the
            // string is null or empty and the model has one.
            if (statusValueAsString != null && statusValueAsString.length() > 0) {
                if (mItemStatusViewContainer != null) {
                    TextView valueText = new TextView(context);
                    valueText.setLayoutParams(getTextViewLayoutParams());
                    valueText.setText(statusValueAsString);
                    valueText.setTextAppearance(context, R.style.GenericListStatusTextAppearance_Custom);
                    valueText.setEnabled(enabled);

                    //force the text view in order to wrap the content
                    valueText.setSingleLine(true);
                    valueText.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TruncateAt.END : null);

                    mItemStatusViewContainer.addView(valueText);
                }
            } else {
                if (data.hasStatusImage(chapter, position)) {
                    if (mItemStatusViewContainer != null) {
                        ImageView valueImage = new ImageView(context);
                        valueImage.setLayoutParams(getTextViewLayoutParams());
                        BitmapDrawable drawable = data.getStatusImageDrawable(chapter, position);
                        valueImage.setImageDrawable(drawable);

                        if (Native.getTopActivity() != null && data.isChecked(chapter, position))
                            valueImage.setColorFilter(Native.getTopActivity().getResources().getColor(R.color.toolbar_bgnd_color));
                        else {
                            valueImage.setColorFilter(null);
                        }
                        mItemStatusViewContainer.addView(valueImage);
                        mItemStatusViewContainer.setMinimumHeight(UIUtils.IconSizes.genericIcon.size);
                    }
                }
            }
        } else if (statusValueType == StatusValueType.ESVTInt || statusValueType == StatusValueType.ESVTReal) {
            // Only bounded values get a seek bar. Without bounds nothing is added, and the
            // container stays empty after the clear above.
            if (!data.isBounded(chapter, position))
                return;

            setSeekBarView(data, chapter, position, enabled);
        }
    }

    /**
     * Adds a SwitchCompat that shows the model's boolean and reports toggles back through
     * onViewStatusValueChanged. Below API 14 nothing is added.
     */
    public void setBooleanItemStatus(int position, CachedViewData data, int chapter, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (mItemStatusViewContainer != null) {
                SwitchCompat valueSwitch = new SwitchCompat(context);
                // The checked state is set before the listener is attached, so setting the initial
                // value does not report a change to the model.
                valueSwitch.setChecked(data.getViewStatusValueAsBoolean(chapter, position));
                valueSwitch.setLayoutParams(getTextViewLayoutParams());
                valueSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.onViewStatusValueChanged(chapter, position, isChecked);
                    }
                });
                valueSwitch.setEnabled(enabled);

                mItemStatusViewContainer.addView(valueSwitch);
            }
        }
    }

    /**
     * Places the three labels above the bar by index: 0 at the left edge, 1 centred and 2 at the
     * right edge, all at the top. Any other index gets only the top rule.
     */
    private RelativeLayout.LayoutParams getSeekBarTvParams(int position) {
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else
            if (position == 1) {
                tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            else
                if (position == 2) {
                    tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return tvParams;
    }

    /**
     * Label texts by the same index: the lower bound, the current value and the upper bound,
     * already formatted by the model. An unknown index or a null model gives an empty string.
     */
    private String getSeekBarTvText(CachedViewData data, int chapter, int position, int tvId) {
        if (data == null)
            return "";

        switch (tvId) {
            case 0:
                return data.getFormattedLowerBoundValue(chapter, position);
            case 1:
                return data.getFormattedValue(chapter, position);
            case 2:
                return data.getFormattedUpperBoundValue(chapter, position);
            default:
                return "";
        }
    }

    /**
     * Maps a model value to a progress step: its fraction of the range times stepsNumber,
     * truncated toward zero. With minValue 0, maxValue 10 and 20 steps, "2.5" gives 0.25 × 20 = 5.
     * A string that is not a number throws NumberFormatException.
     */
    private int makeValueForSeekBar(String value) {
        float toAdd = (Float.valueOf(value) - minValue) / (maxValue - minValue);
        return (int)(toAdd * stepsNumber);
    }

    /**
     * The inverse mapping: progress over stepsNumber, as a fraction of the range, added to
     * minValue. With the same range, progress 5 gives 0 + 5 × (1/20) × 10 = 2.5, up to float
     * rounding.
     */
    private float getValueFromSeekBar(int progress) {
        return minValue + progress * (1.0f / stepsNumber) * (maxValue - minValue);
    }

    /**
     * Rounds to the nearest whole number for integer values, so 2.5 becomes 3 and 2.4 becomes 2.
     */
    private int getValueFromSeekBarAsInt(int progress) {
        return Math.round(getValueFromSeekBar(progress));
    }

    /**
     * Widens the float result to double; the precision stays that of a float.
     */
    private double getValueFromSeekBarAsReal(int progress) {
        return getValueFromSeekBar(progress);
    }

    /**
     * Builds a vertical block for a bounded number: an optional description line, a row of three
     * labels (lower bound, value, upper bound) and a seek bar. It adds the block to the status
     * container and pins the container to the right. The range is stored in the holder fields
     * before the bar is created, because the bar's listener converts progress through them.
     * Nothing is built if there is no current activity or it has no resources.
     */
    public void setSeekBarView(final CachedViewData data, final int chapter, final int position, boolean enabled) {
        if (data == null)
            return;

        Activity activity = Native.getCurrentActivity();//verify if the current activity is available

        if (activity == null || activity.getResources() == null) {
            return;
        }

        int textBigPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
        int textExtraPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding);
        // Ids for the created views derive from chapter and position. For chapter 2 and position
        // 3, commonId is 23, so the label row gets 224, the seek bar 225 and the value label 226.
        int commonId = chapter * 10 + position;
        
        //put the text tvs aligned to each other above the seek bar
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams linearTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(linearTextParams);
        //give the relative layout an identifier
        relativeLayout.setId(commonId + 201);


        // The description line is made only for a non-empty string. Before API 23, where the
        // single-argument setTextAppearance is missing, the form taking a context is used.
        String valueDescription = data.getValueDescription(chapter, position);
        TextView textViewDescription = null;
        if (valueDescription != null && valueDescription.length() > 0) {
            textViewDescription = new TextView(activity);//create the text views
            textViewDescription.setText(valueDescription);
            //set the text size and style
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textViewDescription.setTextAppearance(R.style.Text);
            } else {
                textViewDescription.setTextAppearance(context, R.style.Text);
            }
            textViewDescription.setEnabled(enabled);

            //add some padding on top of the tvs
            textViewDescription.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, 0);
            if (!UIUtils.IS_LTR_SCRIPT) {
                textViewDescription.setGravity(Gravity.RIGHT);
            }
        }

        //put the text tvs aligned to each other above the seek bar
        for (int i = 0; i < 3; ++i) {
            //create the text views
            TextView textView = new TextView(activity);

            // The index i picks each label's place and text: label 0 is the lower bound on the
            // left, 1 the value in the centre and 2 the upper bound on the right.
            textView.setLayoutParams(getSeekBarTvParams(i));
            String text = getSeekBarTvText(data, chapter, position, i);
            textView.setText(text);
            //set the text size
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) activity.getResources().getInteger(R.integer.bigDetailedTextSize));

            //add some padding on top of the tvs
            if (i == 0) {
                // The outer labels get extra padding on their outer side, matching the seek bar's
                // side padding, so the bound labels line up with the bar's ends. All three get the
                // big padding on top.
                textView.setPadding(textExtraPadding, textBigPadding, 0,0);
            } else if (i == 1) {
                //also give an id to the tv where the value is shown
                textView.setId(commonId + 203);
                textView.setPadding(0, textBigPadding, 0, 0);
            } else if (i == 2) {
                textView.setPadding(0, textBigPadding, textExtraPadding, 0);
            }
            textView.setEnabled(enabled);
            //and add them to the relative layout
            relativeLayout.addView(textView);
        }

        //define the values for the seek bar
        minValue = Float.parseFloat(data.getLowerBoundValueAsString(chapter, position));
        // Both bounds and the step arrive as strings and are parsed as floats; a non-numeric
        // string throws NumberFormatException.
        maxValue = Float.parseFloat(data.getUpperBoundValueAsString(chapter, position));

        iterationStep = Float.parseFloat(data.getIterationStepAsString(chapter, position));

        if (iterationStep == 0) {
            iterationStep = 1e-6f; //adding a rather arbitrarily chosen small number to prevent division by zero
        }

        // The step count is truncated, yet progress always maps across the full range, so the step
        // sets the resolution rather than fixed values. Example: min 0, max 10 and step 3 give 3
        // steps, and progress 0 to 3 maps to 0, 3.33, 6.67 and 10; integer values round these to
        // 0, 3, 7 and 10.
        stepsNumber = (int)((maxValue - minValue) / iterationStep);

        //create the seek bar and assign the step values to it
        AppCompatSeekBar seekBar = new AppCompatSeekBar(activity);
        seekBar.setIndeterminate(false);
        seekBar.setMax(stepsNumber);
        // The initial progress comes from the model's current value and is set before the listener
        // is attached, so it is not reported back.
        seekBar.setProgress(makeValueForSeekBar(data.getValueAsString(chapter, position)));
        final int commonItemId = commonId;
        //on value change update the value
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user reach the model, sent as an int or a double
                // depending on the model's value type. The centre label, found by id commonId +
                // 203 inside the container, then shows the model's newly formatted value.
                if (fromUser){
                    if (data.getValueType(chapter, position) == StatusValueType.ESVTInt) {
                        data.didChangeValue(chapter, position, getValueFromSeekBarAsInt(progress));
                    } else {
                        data.didChangeValue(chapter, position, getValueFromSeekBarAsReal(progress));
                    }

                    TextView tv = (TextView)mItemStatusViewContainer.findViewById(commonItemId + 203);
                    if (tv != null) {
                        tv.setText(data.getFormattedValue(chapter, position));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setEnabled(enabled);
        //add it to the linear layout
        LinearLayout.LayoutParams linearSeekBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(linearSeekBarParams);
        seekBar.setPadding(textExtraPadding, 0, textExtraPadding, textBigPadding);
        //give the seek bar an identifier
        seekBar.setId(commonId + 202);

        //add the relative linear layout to the status view and the seek bar below it
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams linearTotalParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(linearTotalParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The description, when present, goes first, then the label row, then the bar, stacked
        // vertically.
        if (textViewDescription != null) {
            textViewDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.addView(textViewDescription);
        }

        layout.addView(relativeLayout);
        layout.addView(seekBar);

        // The block goes into the status container, which setDataItemStatusOfTypeView emptied
        // before this call.
        mItemStatusViewContainer.addView(layout);

        //place the status container correctly (not intersect the text)
        int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        // Unlike setSettingValueLayoutParams, these container parameters always align to the
        // parent's right, with listItemLeftPadding on both sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(padding, 0, padding, 0);
        mItemStatusViewContainer.setLayoutParams(params);
    }

    /**
     * Lays out a status view row that holds a switch or value text. The status container sits at
     * the end edge (right in LTR, left in RTL), centred vertically with padding on that edge, and
     * the text container is kept on the start side of it so the two do not overlap. It reads
     * mItemStatusViewContainer and mItemTextContainer, which setAdapterView finds only for status
     * view layouts.
     */
    private void setSettingValueLayoutParams() {
        int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(
                UIUtils.IS_LTR_SCRIPT ? 0 : padding,
                0,
                UIUtils.IS_LTR_SCRIPT ? padding : 0,
                0);
        mItemStatusViewContainer.setLayoutParams(params);

        // The text container's existing parameters are changed in place when it has them. Only
        // when it has none are new ones made, placed after the content icon if that is shown or
        // against the start edge otherwise.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mItemTextContainer.getLayoutParams();
        if (textParams == null) {
            textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (mContentImage.isShown())
                textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF,
                        R.id.generic_item_content_icon);
            else
                textParams.addRule(!UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Places the text before the status container: LEFT_OF in LTR and RIGHT_OF in RTL.
        textParams.addRule(!UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF,
                R.id.generic_item_status_view_container);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        //Add some padding so the name text view and the description won't overlap
        textParams.setMargins(
                UIUtils.IS_LTR_SCRIPT ? padding : padding,
                0,
                UIUtils.IS_LTR_SCRIPT ? padding : padding,
                0);
        mItemTextContainer.setLayoutParams(textParams);
    }

    /**
     * Restores the default arrangement with new parameter objects. The text goes after the content
     * icon, or at the start edge when the icon is not shown. The status container goes at the end
     * edge after the text container, with padding on the end side. Both are centred vertically.
     */
    private void resetSettingValueLayoutParams() {
        int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mContentImage.isShown())
            textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF,
                    R.id.generic_item_content_icon);
        else
            textParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.setMargins(
                padding, 0,
                padding, 0);
        mItemTextContainer.setLayoutParams(textParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(!UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF,
                R.id.generic_item_text);
        params.setMargins(
                UIUtils.IS_LTR_SCRIPT ? 0 : padding,
                0,
                !UIUtils.IS_LTR_SCRIPT ? 0 : padding,
                0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mItemStatusViewContainer.setLayoutParams(params);
    }

    /**
     * Sets the text sizes, in sp from integer resources, for the simple, detailed and description
     * texts. Chapters whose item size is EISSmall get the small sizes and all others the big ones;
     * the description shares the detailed size.
     */
    public void setSimpleTextAlignment(int position, CachedViewData data, int chapter) {
        //common simple text size
        if (data.getChapterItemSize(chapter) == UIGenericViewData.ItemSize.EISSmall) {
            if (mSimpleText != null)
                mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallSimpleTextSize));
            if (mDetailedText != null)
                mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
            if (mDescriptionText != null)
                mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.smallDetailedTextSize));
        } else {
            if (mSimpleText != null)
                mSimpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigSimpleTextSize));
            if (mDetailedText != null)
                mDetailedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
            if (mDescriptionText != null)
                mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.bigDetailedTextSize));
        }
    }

    /**
     * Wrap-content parameters with zero weight and gravity toward the end edge. The value text,
     * status image and switch all use them, so they sit against the row's end inside the
     * container.
     */
    public LinearLayout.LayoutParams getTextViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        params.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.RIGHT : Gravity.LEFT;
        return params;
    }
}

    /**
     * Nothing is cleared here. m_editTextViews is left to setAdapterView, which empties it when
     * row 0 is built.
     */
    @Override
    public void clearCachedViewData() {
    }

    /**
     * The chapter index given to the constructor; no code here changes it.
     */
    public int getCurrentChapter() {
        return chapter;
    }

    /**
     * Minimum height for data rows, chosen from the chapter's wrapping flags. Simple wrapping
     * gives largeHeight when detailed text also wraps, mediumHeightSimple when detailed text
     * exists but does not wrap, and mediumHeight when there is no detailed text. Without simple
     * wrapping, detailed wrapping gives mediumHeightDetailed and anything else mediumHeight.
     * Chapters with progress add the big padding for the bar.
     */
    private int getCellHeight() {
        int itemHeight = 0;
        int progressBarHeight = 0;
        if (data.hasProgress(chapter))
            progressBarHeight = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

        if (data.allowSimpleTextWrapping(chapter)) {
            if (data.hasDetailedText(chapter)) {
                if (data.allowDetailedTextWrapping(chapter))
                    itemHeight = UIUtils.ListItemSizes.largeHeight.size + progressBarHeight;
                else
                    itemHeight = UIUtils.ListItemSizes.mediumHeightSimple.size + progressBarHeight;
            } else {
                itemHeight = UIUtils.ListItemSizes.mediumHeight.size + progressBarHeight;
            }
        } else {
            if (data.allowDetailedTextWrapping(chapter)) {
                itemHeight = UIUtils.ListItemSizes.mediumHeightDetailed.size + progressBarHeight;
            } else {
                itemHeight = UIUtils.ListItemSizes.mediumHeight.size + progressBarHeight;
            }
        }

        UIGenericViewData.ItemSize contentImageSize = data.getChapterContentImageSize(chapter);
        // A large content image can raise the height to 120% of the image height, truncated, so a
        // 100 px image needs at least 120 px.
        if (contentImageSize == UIGenericViewData.ItemSize.EISLarge) {
            itemHeight = Math.max(itemHeight, (int) (1.20f * (float) data.getChapterItemContentImageHeight(chapter)));
        }

        return itemHeight;
    }
}
