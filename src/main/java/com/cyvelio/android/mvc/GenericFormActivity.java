/*
 * Builds an Android form screen from a GenericFormData controller and keeps the two in step.
 * onCreate reads the view id from the intent extras, creates the data object and calls
 * setFormView. setFormView inflates one card per group and one widget per row: a switch for
 * boolean rows, a seek bar with labels for bounded rows, and otherwise a text field, either alone,
 * beside a label, or shown as a read-only value with a forward arrow. Typed text is cached in
 * editTextValues and reaches the controller only through updateValues, which runs before button,
 * back-key and keyboard-submit notifications and on destroy. The controller calls back into
 * didUpdateValue to refresh single rows and into didUpdateAllValues to rebuild the whole form.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

/**
 * Views are found again through computed ids. Group cards use GROUP_ID minus the group index. Text
 * fields use offset * group + row. Seek bar parts use 10 * group + row plus a fixed constant.
 * Switch rows use group * 100 plus a constant plus row.
 */
public class GenericFormActivity extends GEMGenericFormActivity
{
    /**
     * Latest text per field, keyed by offset * group + row. The text watchers and getValue fill
     * it, and updateValues reads it. A row that was never shown as a text field or value has no
     * entry, so get returns null for it.
     */
    private HashMap<Integer, String> editTextValues = new HashMap<Integer, String>();
    /**
     * Multiplier that turns a (group, row) pair into a field id and map key; group 2 row 3 gives
     * 203.
     */
    private int offset = 100;

    /**
     * Range of the seek bar currently being converted. setSeekBarFormView overwrites these fields
     * for each bounded row. Each seek bar listener restores its own row's values before
     * converting, so the conversion helpers read the range of the row being handled.
     */
    private float minValue = (float)0.5;
    private float maxValue = (float)4;
    private float iterationStep = (float)0.05;
    /**
     * Number of seek bar steps between minValue and maxValue, as computed by getStepsNumber.
     */
    private int stepsNumber = 0;

    /**
     * Added to 10 * group + row to give the ids of a bounded row's header layout, its seek bar and
     * its current-value label.
     */
    private final int SEEK_BAR_VALUES_ID = 101;
    private final int SEEK_BAR_ID = 102;
    private final int CURRENT_VALUE_ID = 103;

    /**
     * Added to group * 100 + row to give the ids of a boolean row's layout, label and switch;
     * updateSwitchItemFormView rebuilds the same sums to find them.
     */
    private final int SWITCH_FIELD_ID                = 50001;
    private final int SWITCH_LABEL_ID                = 20001;
    private final int SWITCH_VIEW_ID                 = 30001;

    /**
     * Group card ids count down from this value: group 0 gets 60001, group 1 gets 60000.
     */
    private final int GROUP_ID                       = 60001;

    /**
     * Form style read from the controller in onCreate. EVSDialog selects the popover layout, the
     * alert-style button bar, no card styling and isThemable false.
     */
    private UIGenericViewData.TViewStyle    viewStyle;
    private boolean                         isThemable;

    /**
     * Controller for this form. It stays null when onCreate runs without an SD card or an
     * initialized engine, which is why the handlers check it first.
     */
    protected GenericFormData               data;
    /**
     * When true, setFormView hands all buttons to the action bar instead of building a bar below
     * the groups.
     */
    protected boolean                       hasButtonsInActionBar = false;
    /**
     * Set to true by updateValues after it pushes cached text, and reset by every text change;
     * onDestroy pushes values only while it is false.
     */
    protected boolean                       valuesHasBeenUpdated = false;

    /**
     * Vertical container that holds the group cards followed by the button bar.
     */
    private LinearLayout mGroupsContainer;
    private UIGenericViewData.TKeyboardType currentKeyboardType;

    /**
     * Submits the form from the keyboard. setRowInputType attaches this listener only to the last
     * row of the last group.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() 
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
            if(data == null)
                return false;
            
            // Hardware keys send a down and an up event; only the down event goes on, so one key
            // press submits once.
            if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN))
                return false;
            
            // A null event means the action came from the soft keyboard's action button, so it
            // also submits. updateValues runs first so the controller sees the typed text.
            if( (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) )
            {
                updateValues();
                data.notifySubmitButtonPressed();            
                return true;
            }
            return false;
        }
    };
    
    /**
     * Shared by every form button. The view id it reports is the button index that addButton
     * assigned.
     */
    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener()
    {    
        @Override
        public void onClick(View v)
        {
            if(data == null)
                return;
            
            // Cached text is pushed first, so the controller acts on the current input.
            updateValues();
            if (v != null)
                data.notifyButtonPressed(v.getId());

            // hide keyboard when dialogView's button is pressed
            if (mGroupsContainer != null && mGroupsContainer.getChildAt(0) != null)
            {
                // Uses the first group card only to obtain the window token needed to hide the
                // soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(), 0);
            }
        }  
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Without an SD card or a running engine, the form is never built and data stays null;
        // only the base onCreate runs.
        if (GEMApplication.isSdCardPresent() && GEMApplication.getInstance().isEngineInitialized())
        {
            Bundle extras = getIntent().getExtras();
            // Id under which addActivityToStack registers this activity; it is -1 when the extra
            // is missing.
            long activityId = getIntent().getLongExtra("gem.activityId", -1);
            isThemable = true;
            // The extras must hold "gem.viewId". The controller is created from it before the
            // style is known, because the style comes from the controller.
            data = new GenericFormData(extras.getLong("gem.viewId"));
            viewStyle = data.getFormStyleType();
            if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle)
                isThemable = false;

            // The style ordinal is put into the bundle handed to super.onCreate, so a bundle is
            // created when none was saved.
            if (savedInstanceState == null)
                savedInstanceState = new Bundle();
            savedInstanceState.putInt("gem.activity.type", viewStyle.ordinal()); 

            super.onCreate(savedInstanceState);
            addActivityToStack(activityId, this);
            if (viewStyle == UIGenericViewData.TViewStyle.EVSDialog)
            {
                // if it is dialog form
                setTitle(UIUtils.getResizedText(data.getTitle(), R.fraction.gem_dialog_text_size_scale));

                // and put 'generic_popover_form' as activity view
                setContentView(R.layout.generic_popover_form);
            }
            else
            {
                setContentView(R.layout.generic_form_activity);

                // The root background follows the night-color setting.
                if(findViewById(R.id.generic_form_activity_root) != null)
                {
                    findViewById(R.id.generic_form_activity_root).setBackgroundResource(
                            ThemeManager.areNightColorsSet() ?
                                    R.color.generic_form_view_root_night : R.color.generic_form_view_root);
                }
            }
            
            // Forces the window to full width in both styles.
            WindowManager.LayoutParams params = getWindow().getAttributes();  
            params.width = LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);

            mGroupsContainer = (LinearLayout)findViewById(R.id.form_groups_container);
            
            currentKeyboardType = UIGenericViewData.TKeyboardType.KTNormal;        
            // Views are built before data.setActivity, once mGroupsContainer has been looked up.
            setFormView();

            data.setActivity(this);

            return;
        }
        super.onCreate(savedInstanceState);
    }

    public boolean isThemable()
    {
        return isThemable;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Keyboard visibility is reapplied for the currently focused view, but only when the form
        // was actually built.
        if (GEMApplication.isSdCardPresent() && GEMApplication.getInstance().isEngineInitialized())
            setKeyboardVisibilityState(getCurrentFocus());
    }

    public void onDestroy()
    {
        // Pending text is pushed unless updateValues already ran since the last edit. Then the
        // controller is detached and asked to close the view, and a true answer starts the destroy
        // timer. Finally the controller is unregistered. removeActivityFromStack runs even when
        // data is null.
        super.onDestroy();

        if(data != null)
        {
            if(!valuesHasBeenUpdated)
                updateValues();

            data.setActivity(null);
            if(notifyCloseView())
                startDestroyActivityTimer();

            data.unregister();
        }

        removeActivityFromStack(this);
    }

    public void destroyActivity()
    {
        // Closes the controller's view only when it no longer has a view attached; otherwise
        // nothing happens.
        if(data != null && data.getView() == null)
            data.notifyCloseView();
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event)
    {
        // Back pushes cached text before the controller decides. When the controller handles a key
        // and returns true, the default handling is skipped. Unhandled keys and other key codes
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            updateValues();
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
                return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal()))
                return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal()))
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false when there is no controller, so the key gets the default handling.
     */
    private boolean onHardwareButtonPressed(int type)
    {
        if ( data == null )
            return false;
        return data.onHardwareButtonPressed(type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        setKeyboardVisibilityState(getCurrentFocus(), newConfig);
    }

    public void didUpdateValue(int group, int row) 
    {
        // Boolean rows refresh their switch in place. Real-valued and bounded rows are not redrawn
        // here. All other rows are rebuilt. Groups with no rows are skipped.
        if(data.getRowsCount(group) > 0 && data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTBoolean)
            updateSwitchItemFormView(group, row);
        else
        if(data.getRowsCount(group) > 0 && data.getValueType(group, row) != CachedViewData.StatusValueType.ESVTReal && !data.isValueBounded(group, row))
            updateItemFormView(group, row);
    }

    public void didUpdateAllValues()
    {
        // Hides the keyboard at once, then rebuilds the whole form 100 ms later on the UI handler.
        // removeAllViews drops the cards and the button bar so setFormView can add them fresh.
        // editTextValues is not cleared, but each new text field overwrites its own entry when
        // setText fires its watcher.
        if (mGroupsContainer != null && mGroupsContainer.getChildAt(0) != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(), 0);
        }
        
        GEMApplication.getInstance().getUIHandler().postDelayed(new Runnable() {
            public void run() {
                if (mGroupsContainer != null)
                {
                    mGroupsContainer.removeAllViews();
                    setFormView();
                }
            }
        }, 100);
    }

    private void setFormView()
    {
        if(data == null)
            return;
        
        // Each row adds exactly one child to its group's rows container, so the child index equals
        // the row index. updateItemFormView relies on this.
        final int groupsCount = data.getGroupsCount();
        boolean needTitle = false;
        
        // add groups
        for(int i = 0; i < groupsCount; i++)
        {
            LinearLayout itemLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.generic_form_item, null);
            itemLayout.setId(GROUP_ID - i);

            TextView headerView = (TextView) itemLayout.findViewById(R.id.form_list_item_header);
            TextView footerView = (TextView) itemLayout.findViewById(R.id.form_list_item_footer);
            LinearLayout rowsContainer = (LinearLayout) itemLayout.findViewById(R.id.form_list_item_rows_container);

            // An empty header or footer string hides that view instead of leaving blank space.
            if(data.getGroupHeader(i).length() > 0)
                headerView.setText(data.getGroupHeader(i));
            else
                headerView.setVisibility(View.GONE);

            if(data.getGroupFooter(i).length() > 0)
                footerView.setText(data.getGroupFooter(i));
            else
                footerView.setVisibility(View.GONE);
            
            int rowsCount = data.getRowsCount(i);
            for(int j = 0; j < rowsCount; j++)
            {
                // Checks run in order: boolean type wins over bounded, and bounded wins over the
                // label and text-field cases.
                if(data.getValueType(i, j) == CachedViewData.StatusValueType.ESVTBoolean)
                {
                    rowsContainer.addView(setSwitchItemFormView(i, j));
                    continue;
                }
                
                // setSeekBarFormView returns null only without a controller, and data was already
                // checked on entry here.
                if(data.isValueBounded(i, j))
                {
                    LinearLayout seekBarLayout = setSeekBarFormView(i, j);
                    if(seekBarLayout != null)
                        rowsContainer.addView(seekBarLayout);
                    continue;
                }

                // A non-empty label gives a labelled row; without a label the text field takes the
                // full width.
                if(data.getLabel(i, j).length() > 0)
                    rowsContainer.addView(getLabeledField(i, j, data.hasForwardIndicator(i, j)));
                else
                    rowsContainer.addView(getEditField(i, j, true));
            }

            mGroupsContainer.addView(itemLayout);

            if(this.viewStyle != UIGenericViewData.TViewStyle.EVSDialog)
            {
                // Outside dialogs, every card gets margins on its sides and top, but only the last
                // card gets a bottom margin, so neighbouring cards are separated by one margin.
                // With three groups, cards 0 and 1 have bottom margin 0 and card 2 has the margin.
                if(itemLayout.getLayoutParams() != null && itemLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)
                {
                    int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding);
                    ((LinearLayout.LayoutParams)itemLayout.getLayoutParams()).setMargins(margin, margin, margin, 
                            (i == groupsCount - 1) ? margin : 0);
                    itemLayout.requestLayout();
                }
                itemLayout.setBackgroundResource(ThemeManager.areNightColorsSet() ? 
                        R.drawable.group_view_night_background : R.drawable.group_view_background);
            }
        }
        
        // add buttons
        int bCount = data.getButtonsCount();
        if(!hasButtonsInActionBar)
        {
            LinearLayout buttonsBarContainerView = new LinearLayout(this);
            // Outside dialogs, a single button goes to the action bar. Several buttons go into a
            // horizontal bar of equal-width buttons. With no buttons nothing is added. In the last
            // two cases the title goes to the action bar instead. In dialogs, an alert-style bar
            // sits under a 1-pixel divider.
            if(viewStyle != UIGenericViewData.TViewStyle.EVSDialog)
            {
                if(bCount > 0)
                {
                    if(bCount == 1)
                    {
                        addButtonsToActionBar(data, mOnButtonClickListener);
                    }
                    else
                    {
                        buttonsBarContainerView.setOrientation(LinearLayout.HORIZONTAL);
                        for(int i = 0; i < bCount; i++)
                        {
                            addButton(false, buttonsBarContainerView, i, bCount, data.getButtonLabel(i));
                        }
                        needTitle = true;
                    }
                }
                else
                {
                    needTitle = true;
                }
            }
            else
            {
                buttonsBarContainerView.setOrientation(LinearLayout.VERTICAL);
                LinearLayout buttonLayout = null;
                LayoutInflater inf = LayoutInflater.from(this);           

                // in case of GEMDialog we have to use special layout as 'Alert dialog'
                buttonLayout = (LinearLayout) inf.inflate(R.layout.generic_dialog_style_buttons_bar, null);

                buttonsBarContainerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
    
                if(buttonLayout != null)
                {
                    buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            
                    // insert vertical divider
                    View divider = LayoutInflater.from(this).inflate(R.layout.generic_divider_vertical, null);
                    if(divider != null)
                    {
                        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UIUtils
                                .getSizeInPixels(1)));
                        buttonsBarContainerView.addView(divider);
                    }
    
                    // add buttons to group
                    buttonsBarContainerView.addView(buttonLayout);
    
                    if(bCount == 0)
                    {
                        // Dialogs always get a button: when the controller defines none, an OK
                        // button with index 0 is added, so a tap reports id 0.
                        addButton(true, buttonLayout, 0, 1, getResources().getString(R.string.eStrOk));
                    }
                    else
                    {
                        for(int i = 0; i < bCount; i++)
                        {
                            addButton(true, buttonLayout, i, bCount, data.getButtonLabel(i));
                        }
                    }
                }
            }
            // The bar is added after the groups so it sits below them; in the single-button case
            // it stays empty.
            mGroupsContainer.addView(buttonsBarContainerView);
        }
        else
        {
            addButtonsToActionBar(data, mOnButtonClickListener);
        }
        
        // The title is added only in the non-dialog cases that did not place a single button in
        // the action bar.
        if(needTitle && viewStyle != UIGenericViewData.TViewStyle.EVSDialog)
            addTitleToActionBar(data.getTitle());
    }
    
    private void updateItemFormView(int group, int row)
    {
        // Replaces a row's view in place: the child at index row is removed and a freshly built
        // view is inserted at the same index. The method returns without changes when the card or
        // rows container is missing or the row index is out of range.
        View groupItemView = mGroupsContainer.findViewById(GROUP_ID - group);
        if(groupItemView == null)
            return;
        
        View rowsContainerView = groupItemView.findViewById(R.id.form_list_item_rows_container);
        if(rowsContainerView == null || !(rowsContainerView instanceof LinearLayout))
            return;
        
        int rowsCount = data.getRowsCount(group);
        if(row < 0 || row >= rowsCount)
            return;
        
        LinearLayout rowsContainer = (LinearLayout)rowsContainerView;
        rowsContainer.removeViewAt(row);
        
        if(data.getLabel(group, row).length() > 0)
            rowsContainer.addView(getLabeledField(group, row, data.hasForwardIndicator(group, row)), row);
        else
            rowsContainer.addView(getEditField(group, row, true), row);
    }

    private EditText getEditField(final int group, final int row, boolean fullWidth)
    {
        AppCompatEditText editText = new AppCompatEditText(this);
        // The id is offset * group + row, so group 1 row 4 gives 104. The same value is the key in
        // editTextValues.
        final int id = offset * group + row;
        editText.setId(id);

        LinearLayout.LayoutParams layoutEditTextParams = getEditFieldLayoutParams( fullWidth );

        editText.setLayoutParams(layoutEditTextParams);
        editText.setSingleLine(true);
        // Rejects edits the controller disallows by restoring the text from before the change,
        // then caches the resulting text.
        TextWatcher tw = new TextWatcher()
        {
            boolean replace = false;
            String currentString = "";
            boolean isValid = false;

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
                if(replace == true)
                    return;

                // Remembers the text before each change so it can be restored if the change is
                // rejected.
                currentString = charSequence.toString();
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                if(replace == true)
                    return;
                
                // Validity is decided on the full new text; without a controller every change
                // counts as invalid.
                isValid = data != null ? data.checkIsValueAllowed(group, row, charSequence.toString()) : false;
            }

            public void afterTextChanged(Editable editText_start2)
            {
                if(replace == true)
                {
                    replace = false;
                    return;
                }
                
                if(!isValid)
                {
                    // replace is set before restoring, so the callbacks that the restore itself
                    // triggers return early instead of validating again.
                    replace = true;
                    editText_start2.replace(0, editText_start2.length(), currentString);
                    editText.setText(currentString);
                    if (currentString != null)
                        editText.setSelection(currentString.length());
                    editText_start2 = editText.getText();
                }
                
                // The text that is kept is cached under this field's id and marked as not yet
                // pushed to the controller.
                editTextValues.put( id, editText_start2.toString() );
                valuesHasBeenUpdated = false;

                // No clear icon is shown for empty text or an unfocused field. When the field is
                // focused and has no compound drawable yet, the gem_clear icon goes on the end
                // side: right for left-to-right scripts, left otherwise. It is tinted dark gray
                // unless night colors are set.
                if (editText_start2 == null || editText_start2.length() == 0)
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                {
                    if (editText.hasFocus())
                    {
                        Drawable crossImg = null;
                        Drawable drawables[] = editText.getCompoundDrawables();
    
                        boolean needClearImage = true;
                        
                        if (drawables != null)
                        {
                            for (int i = 0; i < drawables.length; i++)
                            {
                                if (drawables[i] != null)
                                    needClearImage = false;
                            }
                        }
    
                        if (needClearImage)
                        {
                            crossImg = GEMApplication.getInstance().getResources().getDrawable(R.drawable.gem_clear);
                            if (!ThemeManager.areNightColorsSet())
                                crossImg.setColorFilter(android.graphics.Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                            
                            int h = crossImg.getIntrinsicHeight();
                            if (UIUtils.IS_LTR_SCRIPT)
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, crossImg, null);
                            else
                                editText.setCompoundDrawablesWithIntrinsicBounds(crossImg, null, null, null);
                        }
                    }
                    else
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        };

        editText.addTextChangedListener(tw);

        setRowInputType(editText, group, row);
        UIUtils.setEditTextClearIconCompoundDrawables(editText, true, false, true);
        if(this.data != null)
        {
            String hint = data.getHint(group, row);
            // A non-empty hint also makes the field background transparent.
            if(hint != null && hint.length() > 0)
            {
                editText.setHint(hint);
                editText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            // Integer keyboards show the value without its fraction, so "12.75" becomes "12".
            if(this.data.getKeyboardType(group, row) == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal())
            {
                editText.setText(getTextAsIntValue(this.data.getValueAsString(group, row)));
            }
            else
            {
                editText.setText(this.data.getValueAsString(group, row));
            }
        }

        // Only the first field of the first group asks for focus; every other field drops it.
        if(group == 0 && row == 0)
            editText.requestFocus();
        else
            editText.clearFocus();

        // Disabled rows cannot be edited, focused or clicked.
        if(this.data != null && !this.data.isRowEnabled(group, row))
        {
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setClickable(false);
        }
        
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize));
        
        // The field is at least as tall as the clear icon times 1.5 on screen densities below 2,
        // and times 2 otherwise. A 24 px icon gives 36 or 48 px.
        final Drawable cross = GEMApplication.getInstance().getResources().getDrawable(R.drawable.gem_clear);
        if(cross != null)
        {
            int crossSize = cross.getIntrinsicHeight();
            final float scaleFactor = (UIUtils.getScreenDensity() < 2) ? (float)1.5 : (float)2.0;
            crossSize = (int)(scaleFactor * crossSize);
            editText.setMinHeight(crossSize);
        }
        
        return editText;
    }

    protected LinearLayout.LayoutParams getEditFieldLayoutParams( boolean fullWidth )
    {
        LinearLayout.LayoutParams res;

        // Full width means fill parent with weight 0. Otherwise the width is 0 with weight 5, so
        // the field takes the space left beside the wrap-content label.
        if( fullWidth ) res = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0 );
        else res = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5);
        
        return res;
    }
    
    private String getTextAsIntValue(String value)
    {        
        // Keeps everything before the first '.': "12.75" gives "12" and "7" stays "7". value must
        // not be null.
        if(value.contains("."))
            return value.substring( 0, value.indexOf(".") );
        else
            return value;
    }
    
    protected TextView getName( final int group, final int row )
    {
        // Bold single-line label capped at 40% of the smaller surface side; a 1080 x 1920 surface
        // gives 432 px. The text is cut with an ellipsis at the end only in left-to-right scripts.
        // The padding of 2 × bigPadding goes on the side facing the field.
        TextView label = new TextView(this);
        LinearLayout.LayoutParams layoutLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutLabelParams.gravity=Gravity.CENTER_VERTICAL;
        label.setLayoutParams(layoutLabelParams);
        label.setMaxWidth(Math.min(Native.surfaceWidth, Native.surfaceHeight) * 4 / 10);
        label.setSingleLine();
        label.setTextAppearance(this, R.style.Text);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setText(data.getLabel(group, row));
        label.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
        label.setClickable(false);
        label.setFocusable(false);
        
        final int padding = 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
        if(UIUtils.IS_LTR_SCRIPT) 
            label.setPadding(0, 0, padding, 0);
        else            
            label.setPadding(padding, 0, 0, 0);
        
        return label;
    }
    
    protected TextView getForwardIndicator( final int group, final int row )
    {
        // Shows '>' at the right in left-to-right scripts and '<' at the left otherwise. A tap
        // reports IATap for the row, with the row as both source and target.
        TextView arrow = new TextView(this);
        
        LinearLayout.LayoutParams layoutLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(UIUtils.IS_LTR_SCRIPT)
        {
            layoutLabelParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            arrow.setText(">");
            arrow.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0);
        }    
        else
        {
            layoutLabelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            arrow.setText("<");
            arrow.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
        }
        arrow.setLayoutParams(layoutLabelParams);
        arrow.setSingleLine();
        arrow.setTextAppearance(this, R.style.Text_Big);
        arrow.setTextColor(android.graphics.Color.GRAY);    
        arrow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(data != null)
                    data.didChooseAction(group, row, group, row, UIGenericViewData.TItemActions.IATap.ordinal());
            }
        });
        
        return arrow;
    }
    
    protected TextView getValue(final int group, final int row )
    {
        // Read-only value that fills the remaining width with weight 1. Its text is also stored in
        // editTextValues, so updateValues sends the unchanged value back for this row. Taps report
        // the same IATap action as the arrow.
        TextView value = new TextView(this);

        String fieldValue = data.getValueAsString(group, row);
        final int id = offset * group + row;

        LinearLayout.LayoutParams layoutLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layoutLabelParams.gravity=Gravity.CENTER_VERTICAL;
        value.setLayoutParams(layoutLabelParams);
        value.setSingleLine();
        value.setTextAppearance(this, R.style.Text);
        value.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
        value.setText(fieldValue);
        editTextValues.put( id, fieldValue );
        value.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(data != null)
                    data.didChooseAction(group, row, group, row, UIGenericViewData.TItemActions.IATap.ordinal());
            }
        });

        return value;
    }

    private LinearLayout getLabeledField(final int group, final int row, boolean hasForwardIndicator)
    {
        // With an indicator, the value is inserted at index 1, between the two other views: name,
        // value, arrow for left-to-right scripts, and arrow, value, name otherwise. Without an
        // indicator, the name comes before the edit field, swapped for right-to-left scripts. When
        // data is null, an empty layout without settings is returned.
        LinearLayout fieldWithLabel = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParamsForLabel = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        if(data != null)
        {
            layoutParamsForLabel.bottomMargin = getResources().getDimensionPixelSize(R.dimen.defaultPadding);
            fieldWithLabel.setLayoutParams( layoutParamsForLabel );
            fieldWithLabel.setOrientation( LinearLayout.HORIZONTAL );
            
            if(hasForwardIndicator)
            {
                if(UIUtils.IS_LTR_SCRIPT)
                {
                    fieldWithLabel.addView( getName(group, row) );
                    fieldWithLabel.addView( getForwardIndicator(group, row) );
                    fieldWithLabel.addView( getValue(group, row), 1);
                }
                else
                {
                    fieldWithLabel.addView( getForwardIndicator(group, row) );
                    fieldWithLabel.addView( getName(group, row) );
                    fieldWithLabel.addView( getValue(group, row), 1);
                }
            }
            else
            {
                if(UIUtils.IS_LTR_SCRIPT)
                {
                    fieldWithLabel.addView( getName(group, row), 0 );
                    fieldWithLabel.addView( getEditField(group, row, false), 1 );
                }
                else
                {
                    fieldWithLabel.addView( getEditField(group, row, false), 0 );
                    fieldWithLabel.addView( getName(group, row), 1);
                }
            }
        }

        return fieldWithLabel;
    }

    private void setRowInputType(EditText editText, int group, int row)
    {
        if(data == null)
            return;
        
        int keyboardType = data.getKeyboardType(group, row);
        final int groupCount = data.getGroupsCount();
        
        // Only the last row of the last group gets the submit listener: a Search action for
        // coordinate-search keyboards and Done for normal ones. setFieldImeOptions then runs for
        // every field.
        if ((group == groupCount - 1) && (row == data.getRowsCount(group) - 1))
        {
            if (keyboardType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal())
            {
                editText.setOnEditorActionListener(mOnEditorActionListener);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
            else if (keyboardType == UIGenericViewData.TKeyboardType.KTNormal.ordinal())
            {
                editText.setOnEditorActionListener(mOnEditorActionListener);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        setFieldImeOptions(editText);

        // -1 means unset. Keyboard types not listed below keep the field's default input type, and
        // types without a variation get the class alone.
        int inputType = -1;
        int inputTypeVariation = -1;
        if (keyboardType == UIGenericViewData.TKeyboardType.KTPhoneNumber.ordinal())
        {
            inputType = InputType.TYPE_CLASS_PHONE;
        }
        else if (keyboardType == UIGenericViewData.TKeyboardType.KTUri.ordinal())
        {
            inputType = InputType.TYPE_CLASS_TEXT;
            inputTypeVariation = InputType.TYPE_TEXT_VARIATION_URI;
        }
        else if (keyboardType == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal())
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        else if (keyboardType == UIGenericViewData.TKeyboardType.KTFPNumber.ordinal())
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
            inputTypeVariation = InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        else if (keyboardType == UIGenericViewData.TKeyboardType.KTEMail.ordinal())
        {
            inputType = InputType.TYPE_CLASS_TEXT;
            inputTypeVariation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        else if (keyboardType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal())
        {
            inputType = InputType.TYPE_CLASS_TEXT;
        }

        if(inputType != -1)
        {
            if(inputTypeVariation != -1)
                editText.setInputType(inputType | inputTypeVariation);
            else
                editText.setInputType(inputType);
        }
    }
    
    private void addButton(boolean dialogButton, LinearLayout containerLayout, int index, int bCount, String label)
    {
        // Dialog buttons are inflated from the alert button layout; other buttons are created
        // directly. The id is the button index, which the shared click listener reports to the
        // controller. Width 0 with weight 1 gives every button in a bar equal width. In the
        // non-dialog bar, each added button also sets the container to full width.
        Button currencyButton = null;
        if(dialogButton)
        {   
            LayoutInflater inf = LayoutInflater.from(this);
            final Button buttonLayout = (Button) inf.inflate(R.layout.gem_alert_dialog_button, null);
            
            currencyButton = buttonLayout;
        }
        else
        {
            currencyButton = new Button(this);
        }

        if(currencyButton == null)
            return;
        currencyButton.setText( label );
        currencyButton.setId(index);
        currencyButton.setOnClickListener(mOnButtonClickListener);
        currencyButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        if(!dialogButton)
            containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
        containerLayout.addView(currencyButton);
    }

    protected LinearLayout setSeekBarFormView(int group, int row)
    {
        // Builds a bounded row: a header with the lower bound, current value and upper bound
        // texts, above a seek bar whose integer progress maps onto the row's range.
        if(data == null)
            return null;

        boolean enabled = data.isRowEnabled(group, row);

        final int paddingX = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
        final int paddingY = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
        final int vPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.smallPadding);
        
        // The id base is 10 * group + row. Group 1 row 2 gives 12, so the header gets 113, the
        // seek bar 114 and the current-value label 115.
        final int id = 10 * group + row;

        RelativeLayout slideValueLayout = new RelativeLayout(this);
        slideValueLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle)
        {
            slideValueLayout.setPadding(paddingX, paddingX, paddingX, paddingY);
        }
        else
        {
            slideValueLayout.setPadding(vPadding, 0, paddingY, 0);
        }
        slideValueLayout.setId(id + SEEK_BAR_VALUES_ID);

        // Three labels: index 0 is the lower bound at the left, 1 the current value centred, and 2
        // the upper bound at the right. Only the centred one gets an id, so the listener can
        // update it.
        for (int i = 0; i < 3; i++)
        {
            TextView cvv = new TextView(this);
            cvv.setLayoutParams(getSeekBarTvParams(i));
            cvv.setText(getSeekBarTvText(group, row, i));
            cvv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigDetailedTextSize));
            if (i == 1)
                cvv.setId(id + CURRENT_VALUE_ID);
            cvv.setEnabled(enabled);
            slideValueLayout.addView(cvv);
        }

        // Bounds and step arrive as strings and are parsed here; a string Float.parseFloat cannot
        // read throws NumberFormatException. They go into the shared fields that
        // makeValueForSeekBar reads, and are copied into finals for the listener.
        minValue = Float.parseFloat(data.getLowerBoundValueAsString(group, row));
        maxValue = Float.parseFloat(data.getUpperBoundValueAsString(group, row));
        iterationStep = Float.parseFloat(data.getIterationStepAsString(group, row));
        stepsNumber = getStepsNumber();
        final float rowMinValue = minValue;
        final float rowMaxValue = maxValue;
        final int rowStepsNumber = stepsNumber;

        AppCompatSeekBar seekBar = new AppCompatSeekBar(this);
        seekBar.setIndeterminate(false);
        seekBar.setMax(stepsNumber);
        // The current value becomes progress. With range 0 to 10 and 20 steps, a value of 2.5
        // starts the bar at 5.
        seekBar.setProgress(makeValueForSeekBar(data.getValueAsString(group, row)));
        
        final int finalId = id;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar arg0, int value, boolean isUserAction)
            {
                // check: isUserAction is true only
                if (!isUserAction)
                    return;

                // Bounded rows built later overwrote the shared range fields, so this row's
                // captured values are restored before converting progress.
                minValue = rowMinValue;
                maxValue = rowMaxValue;
                stepsNumber = rowStepsNumber;

                // send new value to view controller
                if (data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTInt)
                {
                    data.didChangeValue(group, row, getValueFromSeekBarAsInt(value));
                }
                else
                {
                    data.didChangeValue(group, row, getValueFromSeekBarAsReal(value));
                }

                // query updated formatted view's control text
                TextView ccv = (TextView) mGroupsContainer.findViewById(finalId + CURRENT_VALUE_ID);
                if (ccv != null)
                    ccv.setText(data.getFormattedValue(group, row));             
            }

            public void onStartTrackingTouch(SeekBar arg0)
            {
            }

            public void onStopTrackingTouch(SeekBar arg0)
            {
            }
        });
        seekBar.setEnabled(enabled);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setPadding(paddingX,
                (UIGenericViewData.TViewStyle.EVSDialog != viewStyle ? 0 : paddingY), paddingX, paddingX);
        seekBar.setId(id + SEEK_BAR_ID);
        
        LinearLayout forSeekBar = new LinearLayout(this);
        forSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        forSeekBar.setOrientation(LinearLayout.VERTICAL);
        forSeekBar.addView(slideValueLayout);
        forSeekBar.addView(seekBar);
        return forSeekBar;
    }

    private RelativeLayout setSwitchItemFormView(int group, int row)
    {
        if(data == null)
            return null;

        RelativeLayout switchRelativeLayout = new RelativeLayout(this);
        switchRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        switchRelativeLayout.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding),
                0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding));

        // Group 1 row 2 gives ids 50101 for the layout, 20101 for the label and 30101 for the
        // switch.
        int id = group * 100;
        switchRelativeLayout.setId(id + SWITCH_FIELD_ID + row);

        TextView switchLabel = new TextView(this);
        switchLabel.setTextAppearance(this, R.style.Text);
        switchLabel.setId(id + SWITCH_LABEL_ID + row);
        switchLabel.setText(data.getLabel(group, row));
        switchLabel.setTypeface(Typeface.DEFAULT_BOLD);

        RelativeLayout.LayoutParams layoutSwitchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutSwitchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The switch sits on the end side, and the label runs from the start side up to the
        // switch, so long labels stop before it.
        layoutSwitchParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        int switchId = id + SWITCH_VIEW_ID + row;

        SwitchCompat staticSwitch = new SwitchCompat(this);
        staticSwitch.setId(switchId);
        staticSwitch.setChecked(data.getViewStatusValueAsBoolean(group, row));
        staticSwitch.setLayoutParams(layoutSwitchParams);
        staticSwitch.setEnabled(data.isRowEnabled(group, row));
        staticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each checked-state change is forwarded to the controller at once, without
                // waiting for updateValues.
                data.onViewStatusValueChanged(group, row, isChecked);
            }
        });
        switchRelativeLayout.addView(staticSwitch);

        RelativeLayout.LayoutParams layoutLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutLabelParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutLabelParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, switchId);
        switchLabel.setLayoutParams(layoutLabelParams);

        switchRelativeLayout.addView(switchLabel);

        return switchRelativeLayout;
    }

    private void updateSwitchItemFormView(int group, int row)
    {
        // Finds the views by the ids setSwitchItemFormView gave them, then refreshes the label and
        // the checked state. setChecked fires the switch's change listener when the state actually
        // changes, which forwards the new state through onViewStatusValueChanged.
        View switchRelativeLayout = mGroupsContainer.findViewById(group * 100 + SWITCH_FIELD_ID + row);
        if(switchRelativeLayout == null)
            return;
        View switchLabel = switchRelativeLayout.findViewById(group * 100 + SWITCH_LABEL_ID + row);
        if(switchLabel != null && switchLabel instanceof TextView)
            ((TextView)switchLabel).setText(data.getLabel(group, row));
        View staticSwitch = switchRelativeLayout.findViewById(group * 100 + SWITCH_VIEW_ID + row);            
        if(staticSwitch != null && staticSwitch instanceof SwitchCompat)
            ((SwitchCompat)staticSwitch).setChecked(data.getViewStatusValueAsBoolean(group, row));
    }

    private int getStepsNumber()
    {
        // Truncates toward zero. Range 0 to 10 with step 0.5 gives 20. Step 3 gives 3, and each
        // progress step then covers 10 / 3 rather than 3.
        return (int) ((maxValue - minValue) / iterationStep);
    }

    private RelativeLayout.LayoutParams getSeekBarTvParams(int position)
    {
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Position 0 is pinned left, 1 centred and 2 right; all are pinned to the top, so they
        // share one line.
        if (position == 0)
        {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else if (position == 1)
        {
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else if (position == 2)
        {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        return rllp;
    }

    private String getSeekBarTvText(int group, int row, int position)
    {
        if(data == null)
            return "";
        
        // Positions 0, 1 and 2 give the formatted lower bound, current value and upper bound. Any
        // other position, or a missing controller, gives an empty string.
        switch (position)
        {
        case 0:
            return data.getFormattedLowerBoundValue(group, row);
        case 1:
            return data.getFormattedValue(group, row);
        case 2:
            return data.getFormattedUpperBoundValue(group, row);
        }

        return "";
    }

    private int makeValueForSeekBar(String value)
    {
        // Maps a value to progress by its share of the range: with min 0, max 10 and 20 steps,
        // "2.5" gives 0.25 * 20 = 5. The result is truncated, and the shared range fields must
        // hold this row's range when it is called.
        return (int) ((Float.valueOf(value) - minValue) / (maxValue - minValue) * stepsNumber);
    }

    private float getValueFromSeekBar(int value)
    {
        // Inverse of makeValueForSeekBar: progress 4 with min 0, max 10 and 20 steps gives 0 + 4 *
        // (1/20) * 10 = 2.0. Progress equal to stepsNumber lands at or near maxValue.
        return (minValue + (float) value * (1 / (float) stepsNumber) * (maxValue - minValue));
    }

    private int getValueFromSeekBarAsInt(int value)
    {
        // Rounds to the nearest int: 2.0 gives 2 and 2.6 gives 3.
        return Math.round(getValueFromSeekBar(value));
    }

    private double getValueFromSeekBarAsReal(int value)
    {
        return (double) getValueFromSeekBar(value);
    }

    public static String trimFloatValue(String value, boolean needTwoDigitsAfterPoint) 
    {
        // A comma is searched for only when there is no dot.
        int separatorPosition = value.indexOf('.');
        if (separatorPosition < 0)
            separatorPosition = value.indexOf(',');

        // Keeps at most two digits after the separator: "3.14159" gives "3.14", "2,718" gives
        // "2,71", "3.5" stays "3.5", and "7" has no separator, so it becomes "7.00".
        String res = (separatorPosition > 0) ? value.substring(0,
                        Math.min(separatorPosition + 3, value.length())) : (value + ".00");

        // Length 3 means one digit after the separator, so "3.5" becomes "3.50" when two digits
        // are required.
        if (needTwoDigitsAfterPoint && res.length() == 3)
            res = res + "0";

        return res;
    }

    protected void updateValues()
    {       
        if(data == null)
            return;
        
        // Marks the cache as pushed before sending, so onDestroy does not push it again.
        valuesHasBeenUpdated = true;
        final int groupCount = data.getGroupsCount();
        for (int i = 0; i < groupCount; i++)
        {
            final int rowCount = data.getRowsCount(i);
            for (int j = 0; j < rowCount; j++)
            {
                // Boolean and bounded rows are skipped because their widgets already sent changes
                // to the controller directly. Every other row sends its cached text, or null when
                // there is no entry for its id.
                if (data.getValueType(i, j) == CachedViewData.StatusValueType.ESVTBoolean || data.isValueBounded(i, j))
                    continue;

                final int id = offset * i + j;
                data.didChangeValue(i, j, editTextValues.get(id));
            }
        }
    }
}
