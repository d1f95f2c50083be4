/*
 * Turns a flat list of form items (group headers, footers and rows) into Android list views backed
 * by a CachedFormData model addressed by group and row. getView builds or reuses a layout that
 * matches each item's kind and tags it with a ViewHolder. The holder fills in labels, a switch or
 * check box, a seek bar, an edit field, or a text row with images, and attaches listeners that
 * write user changes back into the data. Edit-field text is cached in editTextValues under the key
 * group*100+row, so typed text survives view recycling. notifyButtonPressed copies that cache into
 * the data, and it runs on the keyboard search action and on the activity's value-changed
 * callback.
 */
package com.R66.android.mvc.genericformlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.mvc.GenericFormData;
import com.R66.android.mvc.genericformlist.GenericFormListItem.FormListItemPosition;
import com.R66.android.mvc.genericformlist.GenericFormListItem.FormListItemType;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.MergeableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericFormListAdapter extends BaseAdapter implements MergeableAdapter, GenericFormListActivity.NotifyValueChangedListener{
    /**
     * Display order of the list: each item carries its group, its row and its kind (row, header or
     * other separator). addNewData replaces the contents, and moveItem reorders them.
     */
    protected ArrayList<GenericFormListItem> mItems = new ArrayList<GenericFormListItem>();
    private Context context;
    /**
     * May be null, and most methods check for that: they return early or fall back to the edit-row
     * kind.
     */
    public CachedFormData data;
    /**
     * Latest text of each edit row, keyed by group*100+row; for example, group 2 row 5 gives key
     * 205. It is filled on first bind from the data and then by the text watcher.
     */
    private HashMap<Integer, String> editTextValues = new HashMap<>();
    /**
     * Selects the night drawables when getView sets grouped backgrounds.
     */
    private boolean nightColors = false;
    /**
     * When false, getView leaves each view's background as the layout defines it.
     */
    private boolean dataIsGrouped = false;

    public GenericFormListAdapter(Context context, CachedFormData data, boolean nightColors, boolean dataIsGrouped) {
        this.context = context;
        this.data = data;
        this.nightColors = nightColors;
        this.dataIsGrouped = dataIsGrouped;
    }

    /**
     * Walks every group and row of the data and hands each edit row's cached text to
     * didChangeValue. A row whose text was never bound has no map entry, so null is passed for it.
     * Bool and bounded rows are skipped because their listeners already write changes as they
     * happen.
     */
    public void notifyButtonPressed(){
       if(this.data == null) return;

        for (int i=0;i<data.getGroupsCount();i++){
            for (int j=0;j<data.getRowsCount(i);j++){
                // Same key formula as setItemEditViews and MyTextWatcher; group 1 row 3 gives 103.
                int key = i*100+j;
                if(getItemType(i, j) == ItemType.EITEdit){ // edit text
                    String value = editTextValues.get(key);
                    data.didChangeValue(i, j, value);
                }
            }
        }
    }

    /**
     * Only read by the next getView; this method does not refresh the list.
     */
    public void setGroupedState(boolean dataIsGrouped) {
        this.dataIsGrouped = dataIsGrouped;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GenericFormListItem getItem(int position) {
        // A position outside the list gives null, and callers treat null as "no item".
        if((mItems != null) && (position >= 0) && (position < mItems.size())) {
            return mItems.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rules are tried in order. With no data or no item, the position is enabled. A movable row is
     * enabled. A row of any kind other than edit takes the data's enabled flag. Everything else,
     * which means headers, footers and edit rows, is not clickable as a list item.
     */
    @Override
    public boolean isEnabled(int position) {
        if(this.data == null) return true;
        if((getItem(position) == null)) return true;

        if(data.canMoveRow(getItem(position).getGroup(), getItem(position).getRow())) return true;

        if(getItem(position).getItemType() == FormListItemType.EITRow
                && getItemType(getItem(position).getGroup(), getItem(position).getRow()) != ItemType.EITEdit)
            return data.isRowEnabled(getItem(position).getGroup(), getItem(position).getRow());

        return false;
    }

    /**
     * Maps a position to the root view id of the layout it needs. getView compares against the
     * header id to pick backgrounds. Bounded int and real rows get the bounded id, bool rows get
     * the bool id, invalid rows get the status-image id, and string and unbounded number rows keep
     * the edit id. Any other row type gives -1, and every non-row item gives the header id.
     */
    @Override
    public int getViewId(int position) {
        int viewType = R.id.generic_form_list_item_edit; // edit text type of rows
        if(getItemType(position) == FormListItemType.EITRow){
            // Without data, a row falls back to the edit id, matching getItemType(group, row).
            if(data == null) return viewType;

            if(getItem(position) == null) return viewType;

            int group = getItem(position).getGroup();
            int row = getItem(position).getRow();

            switch(data.getRowType(group, row)){
                case EInt:
                    viewType = (data.isRowValueBounded(group, row)) ? R.id.generic_form_list_item_bounded : viewType;
                    break;
                case EBool:
                    viewType = R.id.generic_form_list_item_bool;
                    break;
                case EReal:
                    viewType = (data.isRowValueBounded(group, row)) ? R.id.generic_form_list_item_bounded : viewType;
                    break;
                case EInvalid:
                    viewType = R.id.generic_list_item_status_image;
                    break;
                case EString:
                    break;
                default:
                    viewType = -1;
            }
        }else{ // separator
            viewType = R.id.list_header_title;
        }

        return viewType;
    }

    /**
     * A view is rebuilt when none was passed in, when it carries no holder tag, or when its
     * holder's kind differs from the kind this position needs. Otherwise it is reused as is, and
     * in every case the holder then rebinds it to the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = setAdapterView(position, parent, convertView);
            holder = (ViewHolder)convertView.getTag();
        } else {
            holder = (ViewHolder)convertView.getTag();

            if (holder != null){
                // For example, a recycled bool row offered for an edit position fails this check,
                // so setAdapterView inflates the edit layout instead.
                if(!correctItemType(holder.mItemType, position)){
                    convertView = setAdapterView(position, parent, convertView);
                    holder = (ViewHolder)convertView.getTag();
                }
            }

        }

        // The holder is null only when setAdapterView returned a bare placeholder view for a
        // missing item.
        if(holder != null) holder.setViews(this.data, position);

        // Example with grouped data: for items header, row, header, the middle row has headers on
        // both sides and gets the single-item background. For items header, row, row, the first
        // row gets the first-item background and the last position gets the plain item background.
        // Position 0, if it is a row, also gets the first-item background because the position > 0
        // test fails.
        if (dataIsGrouped) {
            // Handle 'Grouping' and 'night colors'
            int viewType = getViewId(position);
            if (viewType == R.id.list_header_title) {
                // Headers and footers show no card background.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (getCount() == 1) {
                    // only one element in the list.
                    convertView.setBackgroundResource(nightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);

                } else {
                    // Because this branch needs position < getCount()-1, the lookup at position+1
                    // stays inside the list.
                    if (position < getCount() - 1) {
                        if (position > 0
                                && getViewId(position - 1) == R.id.list_header_title
                                && getViewId(position + 1) == R.id.list_header_title) {
                            convertView.setBackgroundResource(nightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);

                        } else {
                            convertView.setBackgroundResource(nightColors ? R.drawable.generic_list_first_item_night_background : R.drawable.generic_list_first_item_background);

                        }
                    } else {
                        convertView.setBackgroundResource(nightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * View kinds a holder can be built for. getItemType(group, row, position) derives one per
     * position, and getView compares it with the holder's recorded kind.
     */
    private enum ItemType{
        EITBool,
        EITBounded,
        EITEdit,
        EITSeparator,
        EITText
    }

    /**
     * Returns the item's own kind (row or separator kind), or null when the position is out of
     * range.
     */
    public FormListItemType getItemType(int position){
        if(getItem(position) != null)
            return getItem(position).getItemType();
        else
            return null;
    }

    /**
     * A missing item counts as a mismatch, so getView rebuilds the view.
     */
    public boolean correctItemType(ItemType type, int position) {
        if(getItem(position) == null) return false;

        return type == getItemType(getItem(position).getGroup(), getItem(position).getRow(), position);
    }

    /**
     * Every non-row item, header or footer, becomes EITSeparator. Only rows consult the data for
     * their value type.
     */
    private ItemType getItemType(int group, int row, int position) {

        if(getItemType(position) == FormListItemType.EITRow)
            return getItemType(group, row);

        return ItemType.EITSeparator;
    }

    /**
     * Returns the item's placement value, or null for an out-of-range position.
     */
    private FormListItemPosition getItemPosition(int position) {
        if(getItem(position) != null)
            return getItem(position).getItemPosition();
        else
            return null;
    }

    /**
     * Checks in this order: bool gives EITBool, then an int or real with bounds gives EITBounded,
     * then invalid gives EITText. Strings and unbounded numbers fall through to EITEdit. This
     * mirrors the layout choice in getViewId.
     */
    private ItemType getItemType(int group, int row) {
        if(this.data == null) return ItemType.EITEdit;

        if(data.getRowType(group, row) == CachedFormData.TValueType.EBool)
            return ItemType.EITBool;

        if((data.getRowType(group, row) == CachedFormData.TValueType.EInt || data.getRowType(group, row) == CachedFormData.TValueType.EReal)
                && data.isRowValueBounded(group, row))
            return ItemType.EITBounded;

        if(data.getRowType(group, row) == CachedFormData.TValueType.EInvalid)
            return ItemType.EITText;

        return ItemType.EITEdit;
    }

    /* Sets the view of each 'row' for the list.
     * It is a different view if it is for a 'separator' than a 'item'     */
    public View setAdapterView(int position, ViewGroup parent, View convertView){

        // A fresh holder is made on every call and replaces any old tag at the end. A passed-in
        // view is kept only if its root id already matches the target layout; otherwise the layout
        // is inflated with no parent.
        ViewHolder mViewHolder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder gets no tag, so getView skips binding and the next getView for it
        // rebuilds from scratch.
        if(getItem(position) == null) return new View(context);
        // The kind is recorded so later getView calls can test whether this view can be reused.
        mViewHolder.mItemType = getItemType(getItem(position).getGroup(), getItem(position).getRow(), position);

        // The list is different depending on the item type
        if(mViewHolder.mItemType == ItemType.EITBool){ // Different layout for a boolean

            //-- inflate the layout
            if(convertView == null || (convertView != null && convertView.getId() != R.id.generic_form_list_item_bool))
                convertView = mInflater.inflate(R.layout.generic_form_list_item_bool, null);

            // set the various views
            mViewHolder.mItemBoolLabel = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_bool_label);
            mViewHolder.mItemBoolDetailedText = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_bool_detailed_text);
            // Kept as a plain View because it may be a Switch or a CheckBox; setItemBoolViews
            // checks which one by SDK level.
            mViewHolder.mItemBool = convertView.findViewById(R.id.generic_form_list_item_status_bool);

        }else if(mViewHolder.mItemType == ItemType.EITEdit){ // Different layout for an edit item
            //-- inflate the layout
            if(convertView == null ||(convertView != null && convertView.getId() != R.id.generic_form_list_item_edit))
                convertView = mInflater.inflate(R.layout.generic_form_list_item_edit, null);

            // set the various views
            mViewHolder.mItemEditLabel = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_edit_label);
            mViewHolder.mItemEdit = (EditText) convertView.findViewById(R.id.generic_form_list_item_status_edit);
            if(mViewHolder.mItemEdit != null){
                // The layout's own input type and IME options are saved here so setRowInputType
                // can restore them when a recycled field's new row has no custom keyboard.
                mViewHolder.mDefaultInputType = mViewHolder.mItemEdit.getInputType();
                mViewHolder.mDefaultImeOptions = mViewHolder.mItemEdit.getImeOptions();
            }
        }else if(mViewHolder.mItemType == ItemType.EITText){
            //-- inflate the layout
            // Different layout for a simple text item
            if(convertView == null || (convertView != null && convertView.getId() != R.id.generic_list_item_status_image))
                convertView = mInflater.inflate(R.layout.generic_list_item_status_image, null);

            // -- set the various views
            mViewHolder.mItemEditLabel = (TextView) convertView.findViewById(R.id.generic_item_simple_text);
            // Status-image rows reuse mItemEditLabel for their text, alongside two optional
            // images.
            mViewHolder.mItemContentImage = (ImageView) convertView.findViewById(R.id.generic_item_content_icon);
            mViewHolder.mItemStatusImage = (ImageView) convertView.findViewById(R.id.generic_item_status_icon);

            // Set the minimum height of the item.
            convertView.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
        }else if(mViewHolder.mItemType == ItemType.EITBounded){ // Different layout for a seek bar
            //-- inflate the layout
            if(convertView == null ||(convertView != null && convertView.getId() != R.id.generic_form_list_item_bounded))
                convertView = mInflater.inflate(R.layout.generic_form_list_item_bounded, null);

            // set the various views
            mViewHolder.mItemLowerBound = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_bounded_lower_bound);
            mViewHolder.mItemProgress = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_bounded_progress);
            mViewHolder.mItemUpperBound = (TextView) convertView.findViewById(R.id.generic_form_list_item_status_bounded_upper_bound);
            // The bounded layout shows the lower bound, the current value and the upper bound
            // around a seek bar.
            mViewHolder.mItemSeekBar = (SeekBar) convertView.findViewById(R.id.generic_form_list_item_status_bounded);
        }else{ // Different layout for a separator

            //-- inflate the layout
            if(convertView == null || (convertView != null && convertView.getId() != R.id.list_header_title))
                convertView = mInflater.inflate(R.layout.generic_list_header, null);

            // set the various views
            mViewHolder.mItemEditLabel = (TextView) convertView.findViewById(R.id.list_header_title);

            // Set the minimum height of the separator
            convertView.setMinimumHeight(UIUtils.getSizeInPixelsFromRes(R.dimen.listItemHeightHeader));
        }

        // each row in the list stores some data
        // that can be used later when updating the views.
        convertView.setTag(mViewHolder);
        // The tag is what getView later reads to reuse this view and check its kind.
        return convertView;
    }

    /**
     * The view holder for an item in the 'combination of lists'.
     * It can be a list item or a separator in the list of lists
     */
    class ViewHolder {
        /**
         * Shared by three kinds: the label of edit rows, the text of status-image rows, and the
         * title of headers and footers.
         */
        TextView mItemEditLabel;
        TextView mItemBoolDetailedText;
        EditText mItemEdit; // in a case of an item
        /**
         * Filled only for edit layouts in setAdapterView.
         */
        int mDefaultInputType;
        int mDefaultImeOptions;
        /**
         * Typed as View so the same field can hold a Switch or a CheckBox.
         */
        View mItemBool; //in a case of an item
        /**
         * Defaults used when the data gives no bound or step. They live in the holder and are set
         * back to these defaults each time a bounded row is bound.
         */
        private float minValue = 0.5f, maxValue = 4f, iterationStep = 0.05f;
        /**
         * Seek-bar maximum, recomputed on each bounded bind. With the default values it is
         * (4-0.5)/0.05 = 70.
         */
        private int stepsNumber = 0;
        ImageView mItemStatusImage; //in case of a simple item
        ImageView mItemContentImage; //in case of a simple item
        /**
         * Set once in setAdapterView and used by setViews to choose which bind method runs.
         */
        ItemType mItemType;
        /**
         * Kept so the next bind can detach it. Without that, a recycled field would keep writing
         * into the cache slot of the row it showed before.
         */
        MyTextWatcher myTextWatcher;
        TextView mItemBoolLabel;
        TextView mItemLowerBound;
        TextView mItemUpperBound;
        TextView mItemProgress;
        SeekBar mItemSeekBar;

        /**
         * Runs on every getView and delegates to the bind method for the holder's kind.
         */
        public void setViews(CachedFormData data, int position){

            switch(mItemType){
                case EITBool:
                    setItemBoolViews(data, position);
                    break;
                case EITBounded:
                    setItemBoundedViews(data, position);
                    break;
                case EITEdit:
                    setItemEditViews(data, position);
                    break;
                case EITText:
                    setItemTextViews(data, position);
                    break;
                case EITSeparator:
                    setItemSeparatorViews(data, position);
                    break;
                default: // Should never get here
                    break;
            }
        }

        /**
         * Values are read by group and row from the data. The listener is detached before
         * setChecked because setChecked fires it, which would write the shown value back as if the
         * user had changed it. If the widget is not the expected class for the SDK level, the
         * method returns before the enabled state is applied.
         */
        @SuppressLint("NewApi")
        private void setItemBoolViews(final CachedFormData data, int position) {
            if(data == null || GenericFormListAdapter.this.getItem(position) == null) return;

            final int group = GenericFormListAdapter.this.getItem(position).getGroup();
            final int row = GenericFormListAdapter.this.getItem(position).getRow();
            boolean rowEnabled = data.isRowEnabled(group, row);
            String rowLabel = data.getRowLabel(group, row);
            String detailedText = data.getRowDetailedText(group, row);
            boolean rowValueBoolean = data.getRowValueAsBool(group, row);

            // set the label
            if(mItemBoolLabel != null && rowLabel != null){
                mItemBoolLabel.setText(rowLabel);
            }

            // The detail line is hidden when there is no detailed text, so the label takes its
            // space.
            if(mItemBoolDetailedText != null){
                if(detailedText != null){
                    mItemBoolDetailedText.setText(detailedText);
                    mItemBoolDetailedText.setVisibility(View.VISIBLE);
                }else{
                    mItemBoolDetailedText.setVisibility(View.GONE);
                }
            }

            // identify and set the boolean item (check box, switch or etc)
            if(mItemBool == null) return;

            // API level 14 and up expects a Switch; older levels expect a CheckBox.
            if(android.os.Build.VERSION.SDK_INT > 13) {
                if(!(mItemBool instanceof Switch)) return;

                // drop the listener of a recycled row before setting the new value
                ((Switch)mItemBool).setOnCheckedChangeListener(null);

                // set the value for the boolean item
                ((Switch)mItemBool).setChecked(rowValueBoolean);

                ((Switch)mItemBool).setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The captured group and row tie this listener to the row bound now; the
                        // next bind replaces the listener.
                        data.onViewStatusValueChanged(group, row, isChecked);
                    }
                });
            }else{
                if(!(mItemBool instanceof CheckBox)) return;

                // drop the listener of a recycled row before setting the new value
                ((CheckBox)mItemBool).setOnCheckedChangeListener(null);

                // set the value for the boolean item
                ((CheckBox)mItemBool).setChecked(rowValueBoolean);

                ((CheckBox)mItemBool).setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.onViewStatusValueChanged(group, row, isChecked);
                    }
                });
            }
            //Enabled?
            mItemBool.setEnabled(rowEnabled);
        }

        /* Seek bar item */
        private void setItemBoundedViews(final CachedFormData data, int position){
            // Reads the bounds and the step as text, parses them into floats, and maps the row's
            // value onto an integer seek-bar range. The seek-bar listener maps user progress back
            // to a value and writes it into the data.
            if(data == null || GenericFormListAdapter.this.getItem(position) == null) return;

            final int group = GenericFormListAdapter.this.getItem(position).getGroup();
            final int row = GenericFormListAdapter.this.getItem(position).getRow();
            boolean rowEnabled = data.isRowEnabled(group, row);
            String rowLowerValue = data.getRowValueLowerBound(group, row);
            String rowUpperValue = data.getRowValueUpperBound(group, row);
            String rowStepValue = data.getRowValueIterationStep(group, row);
            String formattedValue = data.getRowFormattedValue(group, row);

            // Real rows use the real value and all other bounded rows use the int value, widened
            // to double.
            double num_value = (data.getRowType(group, row) == CachedFormData.TValueType.EReal) ?
                    data.getRowValueAsReal(group, row) : data.getRowValueAsInt(group, row);

            // Resetting the defaults here keeps a row without bound text from inheriting the
            // bounds of the row this holder showed before.
            minValue = 0.5f; maxValue = 4f; iterationStep = 0.05f;

            // set lower bound
            if(rowLowerValue != null && !rowLowerValue.isEmpty()){
                // Float.parseFloat throws NumberFormatException for non-numeric text, and nothing
                // here catches it.
                minValue = Float.parseFloat(rowLowerValue);
                if(mItemLowerBound != null){
                    mItemLowerBound.setText(rowLowerValue);
                }
            }

            // set upper bound
            if(rowUpperValue != null && !rowUpperValue.isEmpty()){
                maxValue = Float.parseFloat(rowUpperValue);
                if(mItemUpperBound != null){
                    mItemUpperBound.setText(rowUpperValue);
                }
            }

            // calculate the progress bar steps
            if(rowStepValue != null && !rowStepValue.isEmpty()){
                iterationStep = Float.parseFloat(rowStepValue);
            }

            // set the formatted progress
            if(mItemProgress != null){
                // Without formatted text, the raw double is shown; an int value of 3 appears as
                // "3.0".
                String progress = String.valueOf(num_value);
                if(formattedValue != null && !formattedValue.isEmpty()){
                    progress = formattedValue;
                }
                mItemProgress.setText(progress);
            }

            // The count is truncated toward zero. For bounds 0 and 10 with step 0.5 it is 20; for
            // bounds 1 and 2 with step 0.3 it is 3.33, stored as 3.
            stepsNumber = (int) ((maxValue - minValue) / iterationStep);

            // Set the seek bar step and value
            if(mItemSeekBar != null) {
                mItemSeekBar.setMax(stepsNumber);

                // With bounds 0 and 10 and 20 steps, a value of 2.5 maps to progress 5.
                mItemSeekBar.setProgress(makeValueForSeekBar(num_value));

                // listener for the change of the progress bar
                mItemSeekBar.setOnSeekBarChangeListener(
                        new OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Progress set by the bind itself arrives with fromUser false, so
                                // it is not written back into the data.
                                if(fromUser == true){
                                    // Progress 5 with bounds 0 and 10 and 20 steps gives 0 + 5 *
                                    // (1/20) * 10 = 2.5, which is passed as a float.
                                    data.didChangeValue(group, row, getValueFromSeekBar(progress));
                                    // progress changed changed by user, so set the formatted progress.
                                    if(mItemProgress != null) mItemProgress.setText(data.getFormattedValue(group, row));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        }
                );
                //Enabled?
                mItemSeekBar.setEnabled(rowEnabled);
            }
        }

        /**
         * The text comes from the cache when an entry exists and from the data otherwise, and the
         * first bind caches the data's value. Later changes in the data therefore stay hidden
         * until clearCachedViewData or removeData empties the cache.
         */
        private void setItemEditViews(final CachedFormData data, int position){
            if(data == null || GenericFormListAdapter.this.getItem(position) == null) return;

            final int group = GenericFormListAdapter.this.getItem(position).getGroup();
            final int row = GenericFormListAdapter.this.getItem(position).getRow();
            // Example: group 0 row 7 gives key 7, the same key MyTextWatcher writes to.
            int key = group*100+row;
            String rowValue = data.getRowStringValue(group, row);
            if(GenericFormListAdapter.this.editTextValues != null && GenericFormListAdapter.this.editTextValues.containsKey(key)){
                rowValue = GenericFormListAdapter.this.editTextValues.get(key);
            } else {
                GenericFormListAdapter.this.editTextValues.put(key, rowValue);
            }

            String rowLabel = data.getRowLabel(group, row);
            String rowHint = data.getRowHint(group, row);
            boolean rowEnabled = data.isRowEnabled(group, row);

            // Set the label of the 'Edit item'
            if(mItemEditLabel != null){
                // The label is enabled or disabled only when it is shown; a hidden label keeps its
                // previous enabled state.
                if(rowLabel != null && !rowLabel.isEmpty()) {
                    mItemEditLabel.setText(rowLabel);
                    mItemEditLabel.setVisibility(View.VISIBLE);
                    //Enabled
                    mItemEditLabel.setEnabled(rowEnabled);
                } else {
                    mItemEditLabel.setText("");
                    mItemEditLabel.setVisibility(View.GONE);
                }
            }

            if(mItemEdit != null) {

                // Each bind swaps in a watcher tied to the current group and row.
                if (myTextWatcher != null)
                    mItemEdit.removeTextChangedListener(myTextWatcher);
                myTextWatcher = new MyTextWatcher(group, row, mItemEdit);
                mItemEdit.addTextChangedListener(myTextWatcher);

                // On focus the caret moves to the end of any text; on losing focus it returns to
                // the start, so a long value is shown from its beginning.
                mItemEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean focused) {
                        if(v == null) return;
                        EditText tempEditText = (EditText)v;
                        if(tempEditText == null) return;
                        Editable tempText = tempEditText.getText();
                        if(focused){
                            if(tempText != null){
                                if(tempText.length()>0) tempEditText.setSelection(tempText.length());
                            }
                        }else{
                            tempEditText.setSelection(0);
                        }
                    }
                });

                UIUtils.setEditTextClearIconCompoundDrawables(mItemEdit, true, false, false);

                // Because the watcher is already attached, this setText runs through validation
                // and updates the cache. A value the data rejects is replaced by the text that was
                // in the field before.
                if (rowValue != null && !rowValue.isEmpty()) {
                    if (data.getRowType(group, row) == CachedFormData.TValueType.EInt) {
                        // Int rows drop everything from the first dot, so "12.75" is shown as
                        // "12".
                        rowValue = getTextAsIntValue(rowValue);
                    }
                    // set the value of the item
                    mItemEdit.setText(rowValue);
                }else{
                    mItemEdit.setText("");
                }

                // A hint is only applied when one exists, and applying it also clears the field's
                // background.
                if(rowHint != null && !rowHint.isEmpty()) {
                    mItemEdit.setHint(rowHint);
                    mItemEdit.setBackgroundColor(Color.TRANSPARENT);
                }

                // This must run after the text is set; it adjusts the keyboard and the IME action
                // for this row.
                setRowInputType(data, mItemEdit, group, row);

                //Enabled?
                mItemEdit.setEnabled(rowEnabled);
                // Disabled rows can neither take focus nor take clicks, so the keyboard cannot
                // open for them.
                mItemEdit.setFocusable(rowEnabled);
                mItemEdit.setClickable(rowEnabled);

                // The integer resource is read as a size in sp units.
                int textSize = GenericFormListAdapter.this.context.getResources().getInteger(R.integer.bigSimpleTextSize);
                mItemEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                // Set minimum height relative to the height of the clear icon.
                Drawable clearIcon = R66Application.getInstance().getResources().getDrawable(R.drawable.r66_clear);
                if(clearIcon != null) {

                    float screenDensity = UIUtils.getScreenDensity();
                    // Example: a clear icon 48 px tall on a density-3 screen gives a minimum
                    // height of 96 px; on a density-1.5 screen it gives 72 px.
                    float multiplyer = (screenDensity >= 2.0f) ? 2f : 1.5f;
                    int height = clearIcon.getIntrinsicHeight();

                    mItemEdit.setMinHeight((int)(height*multiplyer));
                }
            }
        }

        /**
         * Binds rows of invalid value type: label text, an optional content image and an optional
         * status image, each hidden when the data has none.
         */
        private void setItemTextViews(final CachedFormData data, int position){
            if(data == null || GenericFormListAdapter.this.getItem(position) == null) return;

            final int group = GenericFormListAdapter.this.getItem(position).getGroup();
            final int row = GenericFormListAdapter.this.getItem(position).getRow();

            String rowLabel = data.getRowLabel(group, row);

            // Set the text and the text size
            if(mItemEditLabel != null){
                // The label text is only replaced when the data gives a non-empty label, while the
                // text size is set on every bind.
                if(rowLabel != null && !rowLabel.isEmpty()) {
                    mItemEditLabel.setText(rowLabel);
                }
                mItemEditLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericFormListAdapter.this.context.getResources().getInteger(R.integer.bigSimpleTextSize));
            }

            // Set the content image
            if(data.hasContentImage(group, row)){
                if(mItemContentImage != null){
                    mItemContentImage.setVisibility(View.VISIBLE);
                    mItemContentImage.setImageBitmap(data.getRowContentImage(group, row));

                    try {
                        // Update the layout parameters, so the image icon will be a square.
                        if (mItemContentImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            // Copying the height into the width makes the icon square. If the
                            // height is a layout constant rather than pixels, that constant is
                            // copied too.
                            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) mItemContentImage.getLayoutParams();
                            // Update the layout params with the width of image icon equal to the height.
                            imageLayoutParams.width = imageLayoutParams.height;
                            mItemContentImage.setLayoutParams(imageLayoutParams);
                        }
                    } catch (Exception e) {
                        // A failure here is printed and the image keeps its previous size.
                        e.printStackTrace();
                    }
                }
            }else {
                if(mItemContentImage != null)
                    mItemContentImage.setVisibility(View.GONE);
            }

            // Set the image status
            if(data.hasStatusImage(group, row)){
                // The status image is shown only when the data reports one and the layout has the
                // view.
                if(mItemStatusImage != null) {
                    mItemStatusImage.setVisibility(View.VISIBLE);
                    mItemStatusImage.setImageBitmap(data.getRowStatusImage(group, row));
                }
            }else {
                if(mItemStatusImage != null)
                    mItemStatusImage.setVisibility(View.GONE);
            }
        }

        /**
         * A header item shows the group header, and any other non-row item shows the group footer.
         * Missing or empty text becomes "", so a recycled separator drops its old title.
         */
        private void setItemSeparatorViews(final CachedFormData data, int position) {
            if(data == null || GenericFormListAdapter.this.getItem(position) == null) return;

            String groupHeader;
            if(GenericFormListAdapter.this.getItem(position).getItemType() == FormListItemType.EITHeader)
                groupHeader = data.getGroupHeader(GenericFormListAdapter.this.getItem(position).getGroup());
            else
                groupHeader = data.getGroupFooter(GenericFormListAdapter.this.getItem(position).getGroup());

            // Set the header or the footer of the group
            if(mItemEditLabel != null){
                if (groupHeader != null && !groupHeader.isEmpty())
                    mItemEditLabel.setText(groupHeader);
                else
                    mItemEditLabel.setText("");
            }
        }

        /**
         * Steps run in order: choose the IME action, add the no-fullscreen flags, then set the
         * input type. Values the layout defined are restored whenever the row asks for nothing
         * special.
         */
        private void setRowInputType(CachedFormData data, EditText editText, int group, int row){
            if (data == null)
                return;

            // set input type for the keyboard
            GenericFormData.TKeyboardType rowKeyboardType = data.getRowKeyboardType(group, row);

            int inputTypeCustom = -1;

            // Look if it's the last row
            boolean isLastRow = false;
            // The last row means the final row of the final group.
            if (group == data.getGroupsCount() - 1)
                if (row == data.getRowsCount(group) - 1) {
                    isLastRow = true;
                }

            // If it's the last row set the search button on the keyboard.
            if (isLastRow && rowKeyboardType == GenericFormData.TKeyboardType.KTSearchCoordinates) {
                // Only that final row, with a search-coordinates keyboard, gets the search key and
                // the submit listener. Every other row clears both so a recycled field cannot keep
                // them.
                editText.setOnEditorActionListener(mOnEditorActionListener);

                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            } else {
                editText.setOnEditorActionListener(null);
                editText.setImeOptions(mDefaultImeOptions);
            }

            // On SDK levels above 10, or when the top activity reports desiredScreenSize, the
            // keyboard is kept out of fullscreen extract mode.
            if ((Build.VERSION.SDK_INT > 10) ||
                    (Native.getTopActivity() != null && ((R66ActionBarActivity)Native.getTopActivity()).desiredScreenSize())) {
                // Set the imeOptions to no fullscreen and no extract UI.
                if (editText != null)
                    editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }

            // Phone, URI, integer, decimal and email keyboards map to input types. Search
            // coordinates and any other type leave the custom type at -1, so the layout's default
            // is used.
            if (rowKeyboardType == GenericFormData.TKeyboardType.KTPhoneNumber) {
                inputTypeCustom = InputType.TYPE_CLASS_PHONE;
            } else if (rowKeyboardType == GenericFormData.TKeyboardType.KTUri) {
                inputTypeCustom = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            } else if (rowKeyboardType == GenericFormData.TKeyboardType.KTIntNumber) {
                inputTypeCustom = InputType.TYPE_CLASS_NUMBER;
            } else if (rowKeyboardType == GenericFormData.TKeyboardType.KTFPNumber) {
                inputTypeCustom = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
            } else if (rowKeyboardType == GenericFormData.TKeyboardType.KTEMail) {
                inputTypeCustom = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else if (rowKeyboardType == GenericFormData.TKeyboardType.KTSearchCoordinates) {
                inputTypeCustom = -1;
            }

            if (inputTypeCustom != -1) {
                editText.setInputType(inputTypeCustom);
            } else {
                editText.setInputType(mDefaultInputType);
            }
        }


        /**
         * Cuts at the first dot without rounding: "-3.9" becomes "-3", and text with no dot is
         * returned unchanged.
         */
        private String getTextAsIntValue(String typedText)
        {
            if(typedText.contains("."))
                typedText = typedText.substring(0, typedText.indexOf("."));
            return typedText;
        }

        /**
         * Linear map from the range between minValue and maxValue onto 0 to stepsNumber, truncated
         * to an int.
         */
        private int makeValueForSeekBar(double value){
            return (int)(((float) value - minValue) / (maxValue - minValue) * stepsNumber);
        }

        /**
         * Inverse of makeValueForSeekBar. Progress 0 gives minValue and progress stepsNumber gives
         * maxValue.
         */
        private float getValueFromSeekBar(int progress){
            return (float)(minValue + (progress * (1.0f / (float)stepsNumber) * (maxValue - minValue)));
        }

    }

    /* This listener is set when the field is the last one and the method is called
    if the search button is pressed on the keyboard.*/
    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {
        // Acts only on key-down events or when no event is given. It fires on the search action,
        // on any call without an event, or on the Enter key. It first copies the cached texts into
        // the data, then reports the submit, and returns true to consume the action.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (data == null)
                return false;

            // This skips the key-up half of an Enter press, so one press submits once.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                return false;

            if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                notifyButtonPressed();
                data.notifySubmitButtonPressed();
                return true;
            }
            return false;
        }
    };

    /**
     * Validates each edit against the data and restores the previous text when the edit is
     * rejected. For example, a field showing "12" that becomes "12a" is put back to "12" if
     * checkIsValueAllowed refuses it.
     */
    private class MyTextWatcher implements TextWatcher{
        /**
         * Text before the current edit, saved so a rejected edit can be restored.
         */
        String currentString = "";
        boolean isValid = false;
        /**
         * Set around the restoring replace() so the nested callbacks it triggers skip saving,
         * validating and reverting.
         */
        boolean replace = false;
        int myGroup, myRow, key;
        EditText mEditText;

        public MyTextWatcher(int group, int row, EditText editText){
            myGroup = group;
            myRow = row;
            // Same group*100+row key as the adapter's cache.
            key = myGroup*100+myRow;
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if(replace) return;

            currentString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(replace) return;

            isValid = false;
            // With no data, every edit is judged invalid and is reverted.
            if(data != null) isValid = data.checkIsValueAllowed(myGroup, myRow, s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(replace){
                // This is the nested call caused by the replace below. Clearing the flag here lets
                // the next real edit be checked.
                replace = false;
                return;
            }
            if(!isValid){
                replace = true;
                s.replace(0, s.length(), currentString);
            }

            // Stored after any revert, so the cache holds the accepted text that
            // notifyButtonPressed later sends.
            editTextValues.put(key, s.toString());

            // The clear icon appears only while the field has focus and non-empty text and has no
            // compound drawable yet. In every other case all compound drawables are removed.
            if (mEditText != null) {
                if (s != null && s.length() != 0) {
                    if (mEditText.hasFocus() == true) {
                        boolean hasDrawables = false;

                        Drawable[] drawables = mEditText.getCompoundDrawables();

                        // Try to see if we have any icons set.
                        if (drawables != null) {
                            for (int indexD = 0; indexD < drawables.length; indexD++) {
                                if (drawables[indexD] != null) {
                                    hasDrawables = true;
                                    break;
                                }
                            }
                        }

                        // If we don't have any icons set, set the built-in X icon.
                        if (!hasDrawables) {
                            Drawable clearIcon = R66Application.getInstance().getResources().getDrawable(R.drawable.r66_clear);
                            // Outside night colors the icon is tinted dark gray.
                            if (!ThemeManager.areNightColorsSet())
                                clearIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);

                            // The icon goes on the trailing side: right for left-to-right scripts,
                            // left otherwise.
                            if (UIUtils.IS_LTR_SCRIPT)
                                mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                            else
                                mEditText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
                        }
                    } else {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

        }

    }

    @Override
    public void notifyValueChangedListener() {
        // The activity's value-changed callback copies the cached edit texts into the data.
        notifyButtonPressed();
    }

    /**
     * Guards only the swap of mItems inside addNewData.
     */
    private Object lock = new Object();

    /**
     * A null list leaves the adapter empty. The refresh runs outside the lock. Cached edit texts
     * are kept, so rows with the same group and row show the same text again.
     */
    public void addNewData(ArrayList<GenericFormListItem> formItems){
        synchronized (lock) {
            mItems.clear();

            if(formItems != null)
                mItems.addAll(formItems);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears both the items and the cached texts without refreshing the list, so the caller must
     * trigger a redraw.
     */
    public void removeData(){
        mItems.clear();
        editTextValues.clear();
    }

    @Override
    public void clearCachedViewData() {
        // After this, each edit row reloads its text from the data on its next bind.
        editTextValues.clear();
    }

    /**
     * Removes the item, then inserts it at toPosition counted in the shortened list; [A,B,C,D]
     * moving 1 to 3 gives [A,C,D,B]. Neither the data nor the list display is updated here.
     */
    public void moveItem(int fromPosition, int toPosition, int group, int row){
        GenericFormListItem item = mItems.remove(fromPosition);
        mItems.add(toPosition, item);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
