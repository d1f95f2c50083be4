/*
 * Turns a flat list of GenericFormListItem entries into list row views whose widget is chosen from
 * the CachedFormData row type. Booleans get a switch or checkbox, bounded int or real rows get a
 * slider, invalid rows get a text-and-images row, non-row items get a header label, and every
 * other row gets an edit field. getView reuses a recycled view when its ViewHolder type still
 * fits, otherwise it builds one through setAdapterView, and then the holder binds the widgets from
 * data. Switch and slider changes go to data at once. Typed text is only cached in editTextValues,
 * keyed by group*100+row, and reaches data when notifyButtonPressed runs.
 */
package com.cyvelio.android.mvc.genericformlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.mvc.GenericFormData;
import com.cyvelio.android.mvc.genericformlist.GenericFormListItem.FormListItemPosition;
import com.cyvelio.android.mvc.genericformlist.GenericFormListItem.FormListItemType;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.MergeableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter over mItems that reads every row's type, label and value from data and caches
 * in-progress edit text between rebinds; MergeableAdapter supplies getViewId and
 * clearCachedViewData.
 */
public class GenericFormListAdapter extends BaseAdapter implements MergeableAdapter,
        GenericFormListActivity.NotifyValueChangedListener {

    /**
     * Used for the layout inflater and for the text-size integer resource.
     */
    private Context context;
    protected ArrayList<GenericFormListItem> mItems = new ArrayList<GenericFormListItem>();
    /**
     * Latest text of each edit row, stored under group*100+row; for example group 1, row 3 is key
     * 103. An entry, once present, overrides the row value from data on every later bind.
     */
    private HashMap<Integer, String> editTextValues = new HashMap<Integer, String>();
    /**
     * Selects the night background drawables in getView; it is only read when dataIsGrouped is
     * true.
     */
    private boolean nightColors = false;
    /**
     * When false, getView leaves row backgrounds as the layouts define them.
     */
    private boolean dataIsGrouped = false;
    /**
     * May be null; most methods then return early or fall back to defaults instead of failing.
     */
    public CachedFormData data = null;

    /**
     * setRowInputType attaches this listener only to the last row of the last group, and only when
     * that row's keyboard type is KTSearchCoordinates.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Without a form there is nothing to submit, so the event is left to the default
            // handling.
            if (data == null) {
                return false;
            }

            // Hardware keys send a down and an up event; only the down event is used, so one Enter
            // press submits once.
            if (event != null && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                return false;
            }

            // A null event comes from the soft keyboard's action button, so any action id with a
            // null event submits, as does the search action or Enter. Cached edits are flushed
            // first so data holds the typed values before it is told the form was submitted.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                notifyButtonPressed();
                data.notifySubmitButtonPressed();
                return true;
            }

            return false;
        }
    };

    /**
     * data may be null; the adapter then shows default views and ignores edits.
     */
    public GenericFormListAdapter(Context context, CachedFormData data, boolean nightColors,
            boolean dataIsGrouped) {
        this.context = context;
        this.data = data;
        this.nightColors = nightColors;
        this.dataIsGrouped = dataIsGrouped;
    }

    /**
     * Writes the cached text of every edit-type row back to data by walking all groups and rows. A
     * row that was never bound has no cache entry, so HashMap.get gives null and null is passed to
     * didChangeValue.
     */
    public void notifyButtonPressed() {
        if (data == null) {
            return;
        }

        for (int iGroup = 0; iGroup < data.getGroupsCount(); iGroup++) {
            for (int iRow = 0; iRow < data.getRowsCount(iGroup); iRow++) {
                int keyValue = iGroup * 100 + iRow;
                if (getItemType(iGroup, iRow) == ItemType.EITEdit) {
                    data.didChangeValue(iGroup, iRow, editTextValues.get(keyValue));
                }
            }
        }
    }

    /**
     * Only changes how getView picks backgrounds; no data-set-changed notification is sent, so
     * visible rows keep their look until they are rebound.
     */
    public void setGroupedState(boolean dataIsGrouped) {
        this.dataIsGrouped = dataIsGrouped;
    }

    /**
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // Positions outside the list, and the case with no data, count as enabled.
        if (data == null || getItem(position) == null) {
            return true;
        }

        // A row that data allows to be moved is enabled whatever its type.
        if (data.canMoveRow(getItem(position).getGroup(), getItem(position).getRow())) {
            return true;
        }
        // Headers, footers and edit rows report false here; the edit field inside the row still
        // takes focus on its own.
        if (getItem(position).getItemType() != FormListItemType.EITRow
                || getItemType(getItem(position).getGroup(), getItem(position).getRow()) == ItemType.EITEdit) {
            return false;
        }

        return data.isRowEnabled(getItem(position).getGroup(), getItem(position).getRow());
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public GenericFormListItem getItem(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }

        return mItems.get(position);
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every position has id 0, so ids cannot tell items apart.
        return 0;
    }

    /**
     * Maps a position to the id that identifies its layout kind. getView compares the result with
     * list_header_title to find section headers, and an unknown value type yields -1.
     */
    @Override
    public int getViewId(int position) {
        int resId = R.id.list_header_title; // FormListItemType.EITSeparator

        // Out-of-range positions give a null type, which is not EITRow, so they also report the
        // header id.
        if (getItemType(position) != FormListItemType.EITRow)
            return resId;

        if (data == null || getItem(position) == null)
            return R.id.generic_form_list_item_edit; // default one

        int groupIdx = getItem(position).getGroup();
        int rowIdx = getItem(position).getRow();

        // Int and real rows split on isRowValueBounded in the same way as getItemType(group,row),
        // so the ids here match the layouts that setAdapterView inflates.
        CachedFormData.TValueType valueType = data.getRowType(groupIdx, rowIdx);

        switch (valueType) {
            case EInt:
                if (data.isRowValueBounded(groupIdx, rowIdx)) {
                    resId = R.id.generic_form_list_item_bounded;
                } else {
                    resId = R.id.generic_form_list_item_edit;
                }
                break;
            case EReal:
                if (data.isRowValueBounded(groupIdx, rowIdx)) {
                    resId = R.id.generic_form_list_item_bounded;
                } else {
                    resId = R.id.generic_form_list_item_edit;
                }
                break;
            case EString:
                resId = R.id.generic_form_list_item_edit;
                break;
            case EBool:
                resId = R.id.generic_form_list_item_bool;
                break;
            case EInvalid:
                resId = R.id.generic_list_item_status_image;
                break;
            default:
                resId = -1;
                break;
        }
        return resId;
    }

    /**
     * Null for positions outside the list.
     */
    public FormListItemType getItemType(int position) {
        if (getItem(position) == null)
            return null;

        return getItem(position).getItemType();
    }

    /**
     * Checks whether a recycled view holder of itemType can show the item at position; false when
     * position is out of range.
     */
    public boolean correctItemType(ItemType itemType, int position) {
        if (getItem(position) == null)
            return false;

        int group = getItem(position).getGroup();
        int row = getItem(position).getRow();
        return itemType == getItemType(group, row, position);
    }

    /**
     * Header, footer and other non-row items all use the separator layout, whatever their group
     * and row.
     */
    private ItemType getItemType(int group, int row, int position) {
        if (getItemType(position) != FormListItemType.EITRow) {
            return ItemType.EITSeparator;
        }

        return getItemType(group, row);
    }

    private FormListItemPosition getItemPosition(int position) {
        if (getItem(position) == null)
            return null;

        return getItem(position).getItemPosition();
    }

    /**
     * Checks run in order: bool, then bounded int or real, then invalid as plain text. Unbounded
     * numbers, strings and any other type fall through to an edit field. With no data every row is
     * treated as an edit row.
     */
    private ItemType getItemType(int group, int row) {
        if (data == null) {
            return ItemType.EITEdit;
        }

        if (data.getRowType(group, row) == CachedFormData.TValueType.EBool) {
            return ItemType.EITBool;
        }

        if (data.getRowType(group, row) == CachedFormData.TValueType.EInt
                || data.getRowType(group, row) == CachedFormData.TValueType.EReal) {
            if (data.isRowValueBounded(group, row)) {
                return ItemType.EITBounded;
            }
        }

        if (data.getRowType(group, row) == CachedFormData.TValueType.EInvalid) {
            return ItemType.EITText;
        }

        return ItemType.EITEdit;
    }

    /**
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built when nothing can be reused, when the recycled view carries no
        // holder, or when the holder's type no longer matches this position. Reusing a view of the
        // wrong type would leave the holder's widget fields null for that type.
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = setAdapterView(position, parent, convertView);
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder != null && !correctItemType(holder.mItemType, position)) {
                convertView = setAdapterView(position, parent, convertView);
                holder = (ViewHolder) convertView.getTag();
            }
        }

        // setAdapterView returns an untagged plain View for a missing item; the holder is then
        // null and binding is skipped.
        if (holder != null) {
            holder.setViews(data, position);
        }

        // Backgrounds for grouped data. Headers become transparent and a single-item list uses the
        // plain item background. Any other position before the last uses the plain background only
        // if headers sit on both sides of it, and otherwise the first-item background. For
        // example, in [H,R,H] position 1 is plain, while in [H,R,R,H] positions 1 and 2 both get
        // the first-item background. The last position uses the plain background.
        if (dataIsGrouped) {
            if (getViewId(position) == R.id.list_header_title) {
                convertView.setBackgroundColor(0x00000000);
            } else if (getCount() == 1) {
                convertView.setBackgroundResource(!nightColors ? R.drawable.generic_list_item_background
                        : R.drawable.generic_list_item_night_background);
            } else if (position < getCount() - 1) {
                // The earlier position < getCount()-1 check keeps position+1 inside the list.
                if (position > 0 && getViewId(position - 1) == R.id.list_header_title && getViewId(position + 1) == R.id.list_header_title) {
                    convertView.setBackgroundResource(!nightColors ? R.drawable.generic_list_item_background
                            : R.drawable.generic_list_item_night_background);
                } else {
                    convertView.setBackgroundResource(nightColors ? R.drawable.generic_list_first_item_night_background
                            : R.drawable.generic_list_first_item_background);
                }
            } else {
                convertView.setBackgroundResource(!nightColors ? R.drawable.generic_list_item_background
                        : R.drawable.generic_list_item_night_background);
            }
        }

        return convertView;
    }

    /**
     * Creates a fresh holder and fills only the widget fields of the item's type. convertView is
     * reused when its id equals the root id for that type and is inflated anew otherwise.
     * Inflating with a null parent leaves layout params to the list.
     */
    public View setAdapterView(int position, ViewGroup parent, View convertView) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The returned view has no tag, so getView skips binding and the next call rebuilds it.
        if(getItem(position) == null) {
            // not initialized
            return new View(context);
        }

        // The type is stored in the holder so getView can later test, through correctItemType,
        // whether the view fits another position.
        holder.mItemType = getItemType(getItem(position).getGroup(), getItem(position).getRow(),
                position);

        if (holder.mItemType == ItemType.EITBool) {
            // bool
            if (convertView == null || convertView.getId() != R.id.generic_form_list_item_bool) {
                convertView = inflater.inflate(R.layout.generic_form_list_item_bool, null);
            }

            holder.mItemBoolLabel = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_bool_label));
            holder.mItemBoolDetailedText = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_bool_detailed_text));
            holder.mItemBool = convertView
                    .findViewById(R.id.generic_form_list_item_status_bool);

        } else if (holder.mItemType == ItemType.EITEdit) {
            // edit
            if (convertView == null || convertView.getId() != R.id.generic_form_list_item_edit) {
                convertView = inflater.inflate(R.layout.generic_form_list_item_edit, null);
            }

            holder.mItemEditLabel = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_edit_label));
            holder.mItemEdit = ((EditText) convertView
                    .findViewById(R.id.generic_form_list_item_status_edit));

        } else if (holder.mItemType == ItemType.EITText) {
            // simple text
            if (convertView == null || convertView.getId() != R.id.generic_list_item_status_image) {
                convertView = inflater.inflate(R.layout.generic_list_item_status_image, null);
            }

            holder.mItemEditLabel = ((TextView) convertView
                    .findViewById(R.id.generic_item_simple_text));
            holder.mItemContentImage = ((ImageView) convertView
                    .findViewById(R.id.generic_item_content_icon));
            holder.mItemStatusImage = ((ImageView) convertView
                    .findViewById(R.id.generic_item_status_icon));

            // Text rows get the medium list item height as their minimum.
            convertView.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
        } else if (holder.mItemType == ItemType.EITBounded) {
            // progress (slider)
            if (convertView == null || convertView.getId() != R.id.generic_form_list_item_bounded) {
                convertView = inflater.inflate(R.layout.generic_form_list_item_bounded, null);
            }

            holder.mItemLowerBound = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_bounded_lower_bound));
            holder.mItemProgress = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_bounded_progress));
            holder.mItemUpperBound = ((TextView) convertView
                    .findViewById(R.id.generic_form_list_item_status_bounded_upper_bound));
            holder.mItemSeekBar = ((SeekBar) convertView
                    .findViewById(R.id.generic_form_list_item_status_bounded));

        } else if (holder.mItemType == ItemType.EITSeparator) {
            // header title
            if (convertView == null || convertView.getId() != R.id.list_header_title) {
                convertView = inflater.inflate(R.layout.generic_list_header, null);
            }

            holder.mItemEditLabel = ((TextView) convertView.findViewById(R.id.list_header_title));

            // Header rows use the header height dimension as their minimum.
            convertView.setMinimumHeight(UIUtils
                    .getSizeInPixelsFromRes(R.dimen.listItemHeightHeader));
        }

        // The tag carries the holder so getView can reuse this view without repeating the
        // findViewById lookups.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * The value-changed callback from the activity flushes the cached edit text into data, just as
     * a submit does.
     */
    @Override
    public void notifyValueChangedListener() {
        notifyButtonPressed();
    }

    /**
     * Only addNewData synchronizes on this object.
     */
    private Object lock = new Object();

    /**
     * Replaces the whole item list and then notifies observers; a null list leaves the adapter
     * empty. editTextValues is kept, so cached edits for the same group and row survive the
     * reload.
     */
    public void addNewData(ArrayList<GenericFormListItem> data) {
        synchronized (lock) {
            mItems.clear();
            if (data != null) {
                mItems.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the items and the edit cache without notifying observers.
     */
    public void removeData() {
        mItems.clear();
        editTextValues.clear();
    }

    @Override
    public void clearCachedViewData() {
        // Dropping the cache makes the next bind of each edit row read its value from data again.
        editTextValues.clear();
    }

    // Moves an item from one position in an adapter to another
    public void moveItem(int from, int to, int start, int end) {
        GenericFormListItem item = mItems.remove(from);
        mItems.add(to, item);
    }

    /**
     * Widget kinds a row can be shown as; EITText is used for rows whose value type is EInvalid.
     */
    private enum ItemType {
        EITBool, EITBounded, EITEdit, EITSeparator, EITText, // TValueType.EInvalid
    }

    /**
     * Holds the widgets of one recycled row view plus per-row slider state. It is an inner class,
     * so its binders use the adapter's getItem, editTextValues, context and editor listener.
     */
    class ViewHolder {
        TextView mItemBoolLabel;
        TextView mItemBoolDetailedText;
        View mItemBool;
        TextView mItemEditLabel;
        EditText mItemEdit;
        TextView mItemLowerBound;
        TextView mItemProgress;
        TextView mItemUpperBound;
        SeekBar mItemSeekBar;
        ImageView mItemContentImage;
        ImageView mItemStatusImage;

        /**
         * Slider defaults, used when the row gives no bounds or step. These fields live in the
         * holder and are set back to these defaults each time a bounded row is bound.
         */
        private static final float DEFAULT_MIN_VALUE = (float) 0.50;
        private static final float DEFAULT_MAX_VALUE = (float) 4.00;
        private static final float DEFAULT_ITERATION_STEP = (float) 0.05;
        private float minValue = DEFAULT_MIN_VALUE;
        private float maxValue = DEFAULT_MAX_VALUE;
        private float iterationStep = DEFAULT_ITERATION_STEP;
        /**
         * Slider maximum, recomputed as (max-min)/step on each bounded bind.
         */
        private int stepsNumber = 0;

        /**
         * Kept so that the watcher from the previous bind can be removed before a new one is
         * added.
         */
        MyTextWatcher myTextWatcher;

        /**
         * The layout kind this holder was built for; setViews dispatches on it.
         */
        ItemType mItemType;

        /**
         * Each binder returns early when data is null or the position is out of range, leaving the
         * recycled widgets as they were.
         */
        public void setViews(CachedFormData data_, int position) {
            // setup the shown values etc
            switch (mItemType) {
                case EITBool:
                    setItemBoolViews(data_, position);
                    break;
                case EITBounded:
                    setItemBoundedViews(data_, position);
                    break;
                case EITEdit:
                    setItemEditViews(data_, position);
                    break;
                case EITText:
                    setItemTextViews(data_, position);
                    break;
                case EITSeparator:
                    setItemSeparatorViews(data_, position);
                    break;
                default:
                    break;
            }
        }

        /**
         * Binds a boolean row: label, optional detail line, checked state and enabled state. A
         * null label keeps the text the recycled view already shows.
         */
        private void setItemBoolViews(final CachedFormData data, int position) {
            if (data == null || getItem(position) == null) {
                return;
            }

            final int iGroup = getItem(position).getGroup();
            final int iRow = getItem(position).getRow();

            boolean isRowEnabled = data.isRowEnabled(iGroup, iRow);
            String labelNameBool = data.getRowLabel(iGroup, iRow);
            String detailedTextBool = data.getRowDetailedText(iGroup, iRow);
            boolean valueBool = data.getRowValueAsBool(iGroup, iRow);

            if (mItemBoolLabel != null && labelNameBool != null) {
                mItemBoolLabel.setText(labelNameBool);
            }

            // The detail line is hidden rather than emptied when the row has none, so it takes no
            // space.
            if (mItemBoolDetailedText != null) {
                if (detailedTextBool != null) {
                    mItemBoolDetailedText.setText(detailedTextBool);
                    mItemBoolDetailedText.setVisibility(View.VISIBLE);
                } else {
                    mItemBoolDetailedText.setVisibility(View.GONE);
                }
            }

            if (mItemBool == null) {
                return;
            }

            // Above API 13 only a Switch is bound, and below that only a CheckBox; any other
            // widget returns early, leaving its checked and enabled state unchanged.
            if (Build.VERSION.SDK_INT > 13) {
                // The listener is removed before setChecked so restoring the stored value is not
                // reported to data as a user change, and is then added again for this row.
                if (mItemBool instanceof Switch) {
                    ((Switch) mItemBool).setOnCheckedChangeListener(null);
                    ((Switch) mItemBool).setChecked(valueBool);
                    ((Switch) mItemBool)
                            .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {
                                    data.onViewStatusValueChanged(iGroup, iRow, isChecked);
                                }
                            });
                } else {
                    return;
                }
            } else {
                if (mItemBool instanceof CheckBox) {
                    ((CheckBox) mItemBool).setOnCheckedChangeListener(null);
                    ((CheckBox) mItemBool).setChecked(valueBool);
                    ((CheckBox) mItemBool).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            data.onViewStatusValueChanged(iGroup, iRow, isChecked);
                        }
                    });
                } else {
                    return;
                }
            }

            // Only reached after a switch or checkbox has been bound.
            mItemBool.setEnabled(isRowEnabled);
        }

        /**
         * Binds a bounded numeric row to a slider and keeps the slider and data in step. The step
         * count and the value-to-progress mapping use the holder's min, max and step fields, so
         * those are set before the seek bar is touched.
         */
        private void setItemBoundedViews(final CachedFormData data, int position) {
            if (data == null || getItem(position) == null) {
                return;
            }

            final int iGroup = getItem(position).getGroup();
            final int iRow = getItem(position).getRow();

            boolean isRowEnabled = data.isRowEnabled(iGroup, iRow);
            String lowerBoundText = data.getRowValueLowerBound(iGroup, iRow);
            String upperBoundText = data.getRowValueUpperBound(iGroup, iRow);
            String iterationStepText = data.getRowValueIterationStep(iGroup, iRow);
            String formattedValueText = data.getRowFormattedValue(iGroup, iRow);
            double valueDouble;
            if (data.getRowType(iGroup, iRow) == CachedFormData.TValueType.EReal) {
                valueDouble = data.getRowValueAsReal(iGroup, iRow);
            } else {
                // Int rows are widened to double so both types share the same slider mapping.
                valueDouble = (double) data.getRowValueAsInt(iGroup, iRow);
            }

            // The holder is reused across rows, so values parsed for an earlier row would
            // otherwise carry over to a row that gives no bounds.
            minValue = DEFAULT_MIN_VALUE;
            maxValue = DEFAULT_MAX_VALUE;
            iterationStep = DEFAULT_ITERATION_STEP;

            if (lowerBoundText != null && !lowerBoundText.isEmpty()) {
                // Float.parseFloat throws NumberFormatException on text that is not a number.
                minValue = Float.parseFloat(lowerBoundText);
                if (mItemLowerBound != null) {
                    mItemLowerBound.setText(lowerBoundText);
                }
            }

            if (upperBoundText != null && !upperBoundText.isEmpty()) {
                maxValue = Float.parseFloat(upperBoundText);
                if (mItemUpperBound != null) {
                    mItemUpperBound.setText(upperBoundText);
                }
            }

            if (iterationStepText != null && !iterationStepText.isEmpty()) {
                iterationStep = Float.parseFloat(iterationStepText);
            }

            if (mItemProgress != null) {
                if (formattedValueText != null && !formattedValueText.isEmpty()) {
                    mItemProgress.setText(formattedValueText);
                } else {
                    // With no formatted text the raw double is shown, so an int value of 3 appears
                    // as "3.0".
                    mItemProgress.setText(String.valueOf(valueDouble));
                }
            }

            // The cast truncates. With bounds "0" and "10" and step "0.5" this gives 20 steps.
            stepsNumber = (int) ((maxValue - minValue) / iterationStep);
            if (mItemSeekBar != null) {
                mItemSeekBar.setMax(stepsNumber);

                // With those bounds a value of 3 maps to progress (int)(20 * 3/10) = 6.
                mItemSeekBar.setProgress(makeValueForSeekBar(valueDouble));

                mItemSeekBar
                        .setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
                                // setMax and setProgress above may fire this callback with
                                // fromUser false; the check keeps them from writing back to data.
                                if (fromUser) {
                                    // Progress 7 in the example maps back to 0 + 7 * (1/20) * 10 =
                                    // 3.5, which is passed to data before the label is refreshed
                                    // with data's formatting.
                                    data.didChangeValue(iGroup, iRow,
                                            getValueFromSeekBar(progress));
                                    if (mItemProgress != null) {
                                        mItemProgress.setText(data.getFormattedValue(iGroup, iRow));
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
                mItemSeekBar.setEnabled(isRowEnabled);
            }
        }

        /**
         * Binds an edit row: label, text, hint, keyboard type, enabled state and clear icon. The
         * text comes from the cache when present; otherwise the row value from data is cached as
         * the starting point.
         */
        private void setItemEditViews(final CachedFormData data, int position) {
            if (data == null || getItem(position) == null) {
                return;
            }

            final int iGroup = getItem(position).getGroup();
            final int iRow = getItem(position).getRow();
            // Same key scheme as notifyButtonPressed and MyTextWatcher, so all three address the
            // same cache entry.
            final int keyValue = iGroup * 100 + iRow;
            String valueString = data.getRowStringValue(iGroup, iRow);
            // prefer the value already edited by the user over the stored row value
            if (editTextValues != null && editTextValues.containsKey(keyValue)) {
                valueString = editTextValues.get(keyValue);
            } else {
                editTextValues.put(keyValue, valueString);
            }
            String labelName = data.getRowLabel(iGroup, iRow);
            String hintName = data.getRowHint(iGroup, iRow);
            boolean isRowEnabled = data.isRowEnabled(iGroup, iRow);

            // An empty label is cleared and hidden so the field takes the full row.
            if (mItemEditLabel != null) {
                if (labelName == null || labelName.isEmpty()) {
                    mItemEditLabel.setText("");
                    mItemEditLabel.setVisibility(View.GONE);
                } else {
                    mItemEditLabel.setText(labelName);
                    mItemEditLabel.setVisibility(View.VISIBLE);
                    mItemEditLabel.setEnabled(isRowEnabled);
                }
            }

            if (mItemEdit != null) {
                // Without removing it, a recycled field would keep the previous row's watcher, and
                // that watcher would write this row's text under the other row's key.
                mItemEdit.removeTextChangedListener(myTextWatcher);
                myTextWatcher = new MyTextWatcher(iGroup, iRow, mItemEdit);
                mItemEdit.addTextChangedListener(myTextWatcher);

                // reset the selection when the EditText focus changes
                mItemEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editTextView = (EditText) v;

                        if (editTextView == null) {
                            return;
                        }

                        Editable editableText = editTextView.getText();

                        if (hasFocus) {
                            // move cursor to the end
                            if (editableText != null && editableText.length() > 0) {
                                editTextView.setSelection(editableText.length());
                            }
                        } else {
                            editTextView.setSelection(0);
                        }
                    }
                });

                // The trailing boolean flags select which clear-icon drawables UIUtils sets on the
                // field.
                UIUtils.setEditTextClearIconCompoundDrawables(mItemEdit, true, false, false);

                // The watcher is already attached, so this setText runs through it too: the text
                // is checked with checkIsValueAllowed and written to the cache like typed input.
                if (valueString != null && !valueString.isEmpty()) {
                    String value = valueString;

                    // Int rows drop everything from the first dot on, so "12.7" shows as "12" with
                    // truncation, not rounding.
                    if (data.getRowType(iGroup, iRow) == CachedFormData.TValueType.EInt) {
                        value = getTextAsIntValue(valueString);
                    }

                    mItemEdit.setText(value);
                } else {
                    mItemEdit.setText("");
                }

                // Setting a hint also makes the field background transparent; without a hint the
                // recycled background is left as it is.
                if (hintName != null && !hintName.isEmpty()) {
                    mItemEdit.setHint(hintName);
                    mItemEdit.setBackgroundColor(Color.TRANSPARENT);
                }
                setRowInputType(data, mItemEdit, iGroup, iRow);
                mItemEdit.setEnabled(isRowEnabled);
                // A disabled row is also made unfocusable and unclickable, so the keyboard cannot
                // open on it.
                mItemEdit.setFocusable(isRowEnabled);
                mItemEdit.setClickable(isRowEnabled);

                // The integer resource is read as a size in sp.
                mItemEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        context.getResources().getInteger(R.integer.bigSimpleTextSize));

                // ensure edittext uses a minimal min-height
                Drawable clearDrawable = GEMApplication.getInstance().getResources().getDrawable(
                        R.drawable.gem_clear);
                if (clearDrawable != null) {
                    // larger multiplier on high density screens
                    float minHeightMultiplier;

                    // The minimum height is a multiple of the clear icon's height; an icon 24 px
                    // high gives 48 px at density 2 or more and 36 px below.
                    if (UIUtils.getScreenDensity() >= 2.0f) {
                        minHeightMultiplier = 2.0f;
                    } else {
                        minHeightMultiplier = 1.5f;
                    }

                    mItemEdit.setMinHeight((int) (clearDrawable.getIntrinsicHeight() * minHeightMultiplier));
                }
            }
        }

        /**
         * Binds an invalid-type row as plain text with optional content and status images, each
         * hidden when data has none. An empty label keeps the recycled text.
         */
        private void setItemTextViews(CachedFormData data, int position) {
            if (data == null || getItem(position) == null) {
                return;
            }

            final int iGroup = getItem(position).getGroup();
            final int iRow = getItem(position).getRow();

            String labelName = data.getRowLabel(iGroup, iRow);

            if (mItemEditLabel != null) {
                if (labelName != null && !labelName.isEmpty()) {
                    mItemEditLabel.setText(labelName);
                }

                mItemEditLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        context.getResources().getInteger(R.integer.bigSimpleTextSize));
            }

            if (data.hasContentImage(iGroup, iRow)) {
                if (mItemContentImage != null) {
                    mItemContentImage.setVisibility(View.VISIBLE);
                    mItemContentImage.setImageBitmap(data.getRowContentImage(iGroup, iRow));

                    try {
                        // Width is set to the height so the content image sits in a square slot;
                        // this applies only under a RelativeLayout parent, and any failure is
                        // printed and ignored.
                        if (mItemContentImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mItemContentImage
                                    .getLayoutParams();
                            params.width = params.height;

                            mItemContentImage.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (mItemContentImage != null) {
                    mItemContentImage.setVisibility(View.GONE);
                }
            }

            if (data.hasStatusImage(iGroup, iRow)) {
                if (mItemStatusImage != null) {
                    mItemStatusImage.setVisibility(View.VISIBLE);
                    mItemStatusImage.setImageBitmap(data.getRowStatusImage(iGroup, iRow));
                }
            } else {
                if (mItemStatusImage != null) {
                    mItemStatusImage.setVisibility(View.GONE);
                }
            }
        }

        private void setItemSeparatorViews(CachedFormData data, int position) {
            String header = null;

            // Separators have no row value, so only the group index of the item is used.
            if (data == null || getItem(position) == null) {
                return;
            }

            // Header items show the group header and every other separator shows the group footer.
            // A missing text clears the label.
            if (getItem(position).getItemType() == FormListItemType.EITHeader) {
                header = data.getGroupHeader(getItem(position).getGroup());
            } else {
                header = data.getGroupFooter(getItem(position).getGroup());
            }
            if (mItemEditLabel != null) {
                mItemEditLabel.setText(header != null ? header : "");
            }
        }

        /**
         * Sets the editor action, IME options and input type of an edit field from the row's
         * keyboard type. Every branch both sets and clears, because the field may have been
         * recycled from a row with other settings.
         */
        @SuppressLint("NewApi")
        private void setRowInputType(CachedFormData data_, EditText mEdit, int groupIdx, int rowIdx) {
            if (data_ == null) {
                return;
            }

            GenericFormData.TKeyboardType rowKeyboardType = data_.getRowKeyboardType(groupIdx, rowIdx);

            int lastGroup = data_.getGroupsCount() - 1;

            // Only the last row of the last group qualifies; with two groups where group 1 has 3
            // rows, that is group 1, row 2.
            if ((groupIdx == lastGroup) && (rowIdx == data_.getRowsCount(groupIdx) - 1)
                    && rowKeyboardType == GenericFormData.TKeyboardType.KTSearchCoordinates) {
                // the last row submits the form with a search action
                mEdit.setOnEditorActionListener(mOnEditorActionListener);
                mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            } else {
                // A field recycled from that last row would still submit on search, so both the
                // listener and the search action bits are removed. Clearing the IME_MASK_ACTION
                // bits leaves the action unspecified and keeps the other IME flags.
                mEdit.setOnEditorActionListener(null);
                if ((mEdit.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    mEdit.setImeOptions(mEdit.getImeOptions() & ~EditorInfo.IME_MASK_ACTION);
                }
            }

            // avoid the full screen (extract) keyboard
            if (Build.VERSION.SDK_INT > 10 || (Native.getTopActivity() != null)
                    && ((GEMActionBarActivity) Native.getTopActivity()).desiredScreenSize()) {
                if (mEdit != null) {
                    mEdit.setImeOptions(mEdit.getImeOptions()
                            | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                            | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }
            }

            // If the keyboard type is null, inputClass stays TYPE_NULL and the EditText keeps the
            // input type it already has. A type with no case below gets the layout's plain text.
            int inputClass = EditorInfo.TYPE_NULL;
            int inputFlags = EditorInfo.TYPE_NULL;

            if (rowKeyboardType != null) {
                switch (rowKeyboardType) {
                    case KTPhoneNumber:
                        inputClass = EditorInfo.TYPE_CLASS_PHONE;
                        break;
                    case KTEMail:
                        inputClass = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    case KTFPNumber:
                        // Decimal numbers use the number class plus the decimal flag; they are
                        // combined into one input type below.
                        inputFlags = EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
                        inputClass = EditorInfo.TYPE_CLASS_NUMBER;
                        break;
                    case KTUri:
                        inputClass = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;
                        break;
                    case KTIntNumber:
                        inputClass = EditorInfo.TYPE_CLASS_NUMBER;
                        break;
                    case KTSearchCoordinates:
                        inputClass = EditorInfo.TYPE_CLASS_TEXT;
                        break;
                    default:
                        inputClass = EditorInfo.TYPE_CLASS_TEXT;
                        break;
                }
            }

            // setInputType is only called when a keyboard type was found, so a null type keeps the
            // input type the field already has.
            if (inputClass != EditorInfo.TYPE_NULL) {
                if (inputFlags != EditorInfo.TYPE_NULL) {
                    mEdit.setInputType(inputClass | inputFlags);
                } else {
                    mEdit.setInputType(inputClass);
                }
            }
        }

        /**
         * Linear map of a value onto 0..stepsNumber, truncated; it relies on minValue, maxValue
         * and stepsNumber set by the current bounded bind. Values outside the bounds give progress
         * outside that range, which SeekBar clamps.
         */
        private int makeValueForSeekBar(double valueDouble) {
            float value = (float) valueDouble;

            return (int) (stepsNumber * ((value - minValue) / (maxValue - minValue)));
        }

        /**
         * Inverse of makeValueForSeekBar: each step adds (max-min)/stepsNumber to the minimum, so
         * progress 0 gives minValue and progress stepsNumber gives maxValue.
         */
        private float getValueFromSeekBar(int progress) {
            return (minValue + ((float) progress * (1.0f / (float) stepsNumber)
                    * (maxValue - minValue)));
        }

        /**
         * Cuts the string at its first dot; text without a dot is returned unchanged, so "-3.0"
         * becomes "-3" and "42" stays "42".
         */
        private String getTextAsIntValue(String valueString) {
            if (valueString.contains(".")) {
                valueString = valueString.substring(0, valueString.indexOf("."));
            }

            return valueString;
        }

        /**
         * Rejects edits that data does not allow and keeps the cache and clear icon current.
         * beforeTextChanged saves the old text, onTextChanged asks data whether the new text is
         * allowed, and afterTextChanged puts the old text back when it is not. The replace flag
         * makes the callbacks caused by that restore skip their work.
         */
        private class MyTextWatcher implements TextWatcher {

            int myGrpIdx;
            int myRowIdx;

            /**
             * Same group*100+row cache key that setItemEditViews uses.
             */
            int keyValue;

            /**
             * Text before the current change; a rejected change restores it.
             */
            String currentString = "";
            /**
             * Result of the validity check for the text produced by the current change; false when
             * there is no data.
             */
            boolean isValid = false;
            /**
             * True only while the watcher's own restore is running, so the nested callbacks
             * neither capture nor check the restored text.
             */
            boolean replace = false;
            EditText mEditText;

            public MyTextWatcher(int grpIdx, int rowIdx, EditText editText) {
                myGrpIdx = grpIdx;
                myRowIdx = rowIdx;

                keyValue = myGrpIdx * 100 + myRowIdx;

                mEditText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                // The saved text is not overwritten during a restore, so it still holds the last
                // accepted text.
                if (replace)
                    return;
                currentString = cs.toString();
            }

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (replace)
                    return;

                final String s = cs.toString();

                isValid = data == null ? false : data.checkIsValueAllowed(myGrpIdx, myRowIdx, s);
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The nested callback raised by edit.replace clears the flag and returns, and the
                // outer call then goes on with the restored text.
                if (replace) {
                    replace = false;
                    return;
                }

                // For example, if "12" becomes "12a" and data rejects it, the field goes back to
                // "12", and "12" is what gets cached below.
                if (!isValid) {
                    replace = true;
                    edit.replace(0, edit.length(), currentString);
                }

                // The cache is updated on every change, including a restore, so a rebind shows
                // what the field last held.
                editTextValues.put(keyValue, edit.toString());

                if (mEditText == null) {
                    return;
                }

                // The clear icon appears only while the field has text and focus. It is removed
                // when the field is empty or loses focus, and added when the field has no compound
                // drawables at all.
                if (edit == null || edit.length() == 0) {
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    if (mEditText.hasFocus()) {
                        Drawable[] eDrawables = mEditText.getCompoundDrawables();
                        boolean hasNoDrawables = true;

                        if (eDrawables != null) {
                            for (int iDrawable = 0; iDrawable < eDrawables.length; iDrawable++) {
                                if (eDrawables[iDrawable] != null) {
                                    hasNoDrawables = false;
                                    break;
                                }
                            }
                        }
                        // drawables already set on the EditText are kept
                        if (hasNoDrawables) {
                            Drawable drawable = GEMApplication.getInstance().getResources()
                                    .getDrawable(R.drawable.gem_clear);
                            // The icon is tinted dark gray unless night colors are active.
                            if(!ThemeManager.areNightColorsSet()) {
                                drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                            }
                            // The icon goes at the end of the text: on the right for left-to-right
                            // scripts and on the left otherwise.
                            if (UIUtils.IS_LTR_SCRIPT) {
                                mEditText.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        drawable,
                                        null
                                        );
                            } else {
                                mEditText.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable,
                                        null,
                                        null,
                                        null
                                        );
                            }
                        }
                    } else {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }
    }
}
