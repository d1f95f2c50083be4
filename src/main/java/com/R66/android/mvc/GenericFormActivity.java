/*
 * Builds an Android form screen from a GenericFormData model whose groups of rows become switches,
 * seek bars, labeled fields or free edit fields, followed by a buttons bar or action-bar buttons.
 * onCreate creates the model from the "r66.viewId" extra, picks the dialog or form layout from the
 * model's style and calls setFormView, which appends one view per group to mGroupsContainer.
 * Switches and seek bars report each change to the model at once. Typed text is collected in
 * editTextValues and only pushed by updateValues, which runs on Back, on a button click, on the
 * last row's editor action and in onDestroy. Model callbacks either refresh one row, found again
 * through view ids derived from group and row, or clear and rebuild the whole form.
 */
package com.R66.android.mvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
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
import android.widget.Switch;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;

import java.util.HashMap;

/**
 * Activity that shows a model-driven form either full screen or as a dialog, and forwards edits,
 * button presses and hardware keys back to the model.
 */
public class GenericFormActivity extends R66GenericFormActivity {

	/**
	 * Holds one inflated view per group followed by the buttons bar; didUpdateAllValues empties it
	 * and fills it again.
	 */
	private LinearLayout mGroupsContainer;
	private UIGenericViewData.TKeyboardType currentKeyboardType;
	/**
	 * Null until onCreate builds it and stays null when the SD card or engine is unavailable,
	 * which is why most methods check it first.
	 */
	protected GenericFormData data;
	/**
	 * Latest text of each non-switch, non-seek-bar row, keyed by offset * group + row (group 1,
	 * row 3 gives 103); filled by the edit field watchers and getValue, read by updateValues. A
	 * row with no entry yields null there.
	 */
	private HashMap<Integer, String> editTextValues = new HashMap<Integer, String>();
	/**
	 * Multiplier for the editTextValues keys and edit field ids; keys stay distinct while every
	 * group has fewer than 100 rows.
	 */
	private int offset = 100;

	/**
	 * Range state shared by every seek bar row; it is overwritten from the model for one row
	 * before each conversion, so these defaults only hold until the first bounded row is built.
	 */
	private float minValue = 0.5f;
	private float maxValue = 4.0f;
	private float iterationStep = 0.05f;
	/**
	 * Number of seek bar positions, (maxValue - minValue) / iterationStep truncated to an int.
	 */
	private int stepsNumber = 0;

	/**
	 * Bases added to group * 10 + row to give ids to a seek bar row's label layout, its bar and
	 * its current-value label.
	 */
	private final int SEEK_BAR_VALUES_ID = 101;
	private final int SEEK_BAR_ID = 102;
	private final int CURRENT_VALUE_ID = 103;

	/**
	 * Bases added to group * 100 + row for a switch row's container, label and switch, so
	 * updateSwitchItemFormView can find them again.
	 */
	private final int SWITCH_FIELD_ID = 50001;
	private final int SWITCH_LABEL_ID = 20001;
	private final int SWITCH_VIEW_ID = 30001;
	/**
	 * Group i gets id GROUP_ID - i, so group 0 is 60001 and group 2 is 59999.
	 */
	private final int GROUP_ID = 60001;

	/**
	 * False for the dialog style and true otherwise; reported through isThemable().
	 */
	private boolean isThemable;

    private UIGenericViewData.TViewStyle viewStyle;

    /**
     * When true, setFormView builds no buttons bar and gives all buttons to the action bar.
     */
    protected boolean hasButtonsInActionBar = false;
	/**
	 * Set by updateValues and cleared by every text change, so onDestroy only pushes values if
	 * text changed after the last push or none was ever pushed.
	 */
	protected boolean valuesHasBeenUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Without the SD card or an initialized engine only the base onCreate runs: no model, no
        // content view; onResume and onDestroy cope with this through the same check or the null
        // model.
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            super.onCreate(savedInstanceState);
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Falls back to -1 when the extra is absent; the id registers this activity on the
        // activity stack below.
        long id = getIntent().getLongExtra("r66.activityId", -1);

		isThemable = true;

		// getLong yields 0 when the extra is missing.
		long viewId = extras.getLong("r66.viewId");
		data = new GenericFormData(viewId);

        if (data == null) {
            super.onCreate(savedInstanceState);
            return;
        }

        // The style decides the layout, themability, group margins and how buttons are placed.
        viewStyle = data.getFormStyleType();
        if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle)
            isThemable = false;

        // The style ordinal goes under "r66.activity.type" into the bundle given to the base
        // onCreate, reusing the saved state bundle when one exists.
        Bundle bundle;
        if (savedInstanceState == null)
            bundle = new Bundle(1);
        else
            bundle = savedInstanceState;
        bundle.putInt("r66.activity.type", viewStyle.ordinal());

		super.onCreate(bundle);

        addActivityToStack(id, this);

        // Form style uses the full layout with a day or night root background; dialog style shows
        // the model's title resized for dialogs and uses the popover layout.
        if (viewStyle != UIGenericViewData.TViewStyle.EVSDialog) {
			setContentView(R.layout.generic_form_activity);

            if (findViewById(R.id.generic_form_activity_root) != null)
                findViewById(R.id.generic_form_activity_root).setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);
        } else {
            setTitle(UIUtils.getResizedText(data.getTitle(), R.fraction.r66_dialog_text_size_scale));
            setContentView(R.layout.generic_popover_form);
        }

		// Window width set to match parent after the content view is set, so dialog-style windows
		// span the screen width.
		LayoutParams params = (LayoutParams) getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);

		// Must be found before setFormView, which adds every group to this container.
		mGroupsContainer = (LinearLayout) findViewById(R.id.form_groups_container);
		currentKeyboardType = UIGenericViewData.TKeyboardType.KTNormal;

		setFormView();

		// The model is linked to this activity only after the form exists; onDestroy unlinks it.
		data.setActivity(this);
	}

	@Override
	public boolean isThemable() {
		return isThemable;
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing to do when onCreate skipped building the form.
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
            return;

        setKeyboardVisibilityState(getCurrentFocus());
    }

	@Override
	public void onDestroy() {
        // Order matters: pending text is pushed while the model is still linked, then the activity
        // is unlinked so no callback reaches destroyed views, the close is reported and the model
        // unregistered. Removal from the stack happens even without a model.
        super.onDestroy();
		
        if (null != data) {
            if (!valuesHasBeenUpdated)
                updateValues();

            data.setActivity(null);

            if (notifyCloseView())
                startDestroyActivityTimer();

            data.unregister();
        }

        removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity() {
        // Asks the model to close only when it no longer has a view.
        if (null != data && null == data.getView()) {
            data.notifyCloseView();
        }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back pushes edited text before the model sees the key; if the key then falls through and
		// finishes the activity, onDestroy finds the flag set and does not push again. Returning
		// true consumes the key, otherwise the base handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateValues();
			if (this.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
				return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this.onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal()))
				return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (this.onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal()))
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns false without a model so the default key handling runs.
	 */
	private boolean onHardwareButtonPressed(int aHardwareButton) {
		if (null == data)
			return false;

		return data.onHardwareButtonPressed(aHardwareButton);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		// Recomputes keyboard visibility for the focused view against the new configuration.
		setKeyboardVisibilityState(getCurrentFocus(), newConfig);
	}

	@Override
	public void didUpdateValue(int groupIndex, int rowIndex) {
        // Boolean rows refresh their switch in place. Real-valued and bounded rows are not rebuilt
        // here, and other rows are rebuilt one at a time.
        if (data.getRowsCount(groupIndex) > 0 && data.getValueType(groupIndex, rowIndex) == CachedViewData.StatusValueType.ESVTBoolean)
            updateSwitchItemFormView(groupIndex, rowIndex);
        else if (data.getRowsCount(groupIndex) > 0 && data.getValueType(groupIndex, rowIndex) != CachedViewData.StatusValueType.ESVTReal && !data.isValueBounded(groupIndex, rowIndex))
            updateItemFormView(groupIndex, rowIndex);
	}

	@Override
	public void didUpdateAllValues() {
        // Hides the soft keyboard using the window token of the first group view, when one exists.
        if (mGroupsContainer != null && mGroupsContainer.getChildAt(0) != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(), 0);
        }

        // rebuild the whole form after a short delay
        R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGroupsContainer != null) {
                    // Emptying the container first drops the old groups and buttons bar; without
                    // it setFormView would append a second copy of the form.
                    mGroupsContainer.removeAllViews();
                    setFormView();
                }
            }
        }, 100);
	}

	/**
	 * This method in create or update next generic items in form
	 * <ol>
	 * <li>Form title (option for dialog style)</li>
	 * <li>Group header</li>
	 * <li>Group rows</li>
	 * <li>Group footer</li>
	 * <li>Buttons</li>
	 * </ol>
	 */
	private void setFormView() {
		// Does nothing without a model, leaving the container empty.
		if (null == data)
			return;

        boolean hasActionBar = false;

		LayoutInflater inflater = getLayoutInflater();
        LinearLayout groupItem, rowsContainer;
        TextView groupHeader, groupFooter;
        int groupsNumber = data.getGroupsCount();

		LinearLayout.LayoutParams groupParams;
        // Rows are added in row order, so within rowsContainer the child index equals the row
        // index, which updateItemFormView relies on when it replaces a row.
        for (int i = 0; i < groupsNumber; i++) {
            groupItem = (LinearLayout) inflater.inflate(R.layout.generic_form_item, null);
            groupItem.setId(GROUP_ID - i);

            groupHeader = (TextView) groupItem.findViewById(R.id.form_list_item_header);
            groupFooter = (TextView) groupItem.findViewById(R.id.form_list_item_footer);
            rowsContainer = (LinearLayout) groupItem.findViewById(R.id.form_list_item_rows_container);

            // add group header
            String groupHeaderText = data.getGroupHeader(i);
            // An empty header or footer is hidden with GONE so it takes no space.
            if (groupHeaderText.length() > 0)
                groupHeader.setText(groupHeaderText);
            else
                groupHeader.setVisibility(View.GONE);

            // add group footer
            String groupFooterText = data.getGroupFooter(i);
            if (groupFooterText.length() > 0)
                groupFooter.setText(groupFooterText);
            else
                groupFooter.setVisibility(View.GONE);

            // add data to group
            View rowItem;
            String rowLabel;
			int rowsCount = data.getRowsCount(i);
			// Row kind is chosen in this order: boolean rows become switches, bounded rows seek
			// bars, labeled rows a name with a value or edit field, and unlabeled rows a
			// full-width edit field.
			for (int j = 0; j < rowsCount; j++) {
                if (data.getValueType(i, j) == CachedViewData.StatusValueType.ESVTBoolean) {
                    rowItem = setSwitchItemFormView(i, j);
                    rowsContainer.addView(rowItem);
                }
                else if (data.isValueBounded(i, j)){
                    LinearLayout seekBarRow = setSeekBarFormView(i, j);
                    if (null != seekBarRow)
                        rowsContainer.addView(seekBarRow);
                }
                else {
                    rowLabel = data.getLabel(i, j);
                    if (rowLabel.length() > 0) {
                        View rowitem = this.getLabeledField(i, j, data.hasForwardIndicator(i, j));
                        rowsContainer.addView(rowitem);
                    }
                    else {
                        EditText editField = getEditField(i, j, true);
                        rowsContainer.addView(editField);
                    }
                }
			}

			mGroupsContainer.addView(groupItem);

            // Form style only: every group gets side and top margins, and only the last one a
            // bottom margin, so with three groups only i = 2 gets one and gaps between groups are
            // a single margin.
            if (viewStyle != UIGenericViewData.TViewStyle.EVSDialog) {
                // update margins
                if (null != groupItem.getLayoutParams() && groupItem.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    groupParams = (LinearLayout.LayoutParams) groupItem.getLayoutParams();
                    int sidesPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding);
                    groupParams.setMargins(sidesPadding, sidesPadding, sidesPadding, (i == groupsNumber - 1) ? sidesPadding : 0);
                    groupItem.requestLayout();
                }

                // update background
                groupItem.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.drawable.group_view_night_background : R.drawable.group_view_background);
            }
		}

        // We have two styles: dialog and form. Dialog style has specific margins so we have to deal with this
		int buttonsNumber = data.getButtonsCount();
		LinearLayout buttonsBar;
        // Dialog style puts buttons, or a default OK button, into an inflated bar below a
        // one-pixel divider. Form style sends a single button to the action bar, puts several into
        // a horizontal bar and then also sets the action bar title, and with no buttons only sets
        // the title.
        if (!hasButtonsInActionBar) {
            buttonsBar = new LinearLayout(this);
            if (viewStyle == UIGenericViewData.TViewStyle.EVSDialog) {
                buttonsBar.setOrientation(LinearLayout.VERTICAL);

                LinearLayout dialogBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.generic_dialog_style_buttons_bar, null);
                buttonsBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                if (dialogBar != null) {
                    dialogBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    // add divider for dialog bar
                    View dialogDivider = LayoutInflater.from(this).inflate(R.layout.generic_divider_vertical, null);
                    if (dialogDivider != null) {
                        dialogDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.getSizeInPixels(1)));
                        buttonsBar.addView(dialogDivider);
                    }

                    buttonsBar.addView(dialogBar);

                    // Dialog have specific style and, if there are no buttons in view data, add default "OK" button
                    if (buttonsNumber == 0) {
                        String okButtonText = getResources().getString(R.string.eStrOk);
                        addButton(true, dialogBar, 0, 1, okButtonText);
                    }
                    else {
                        String buttonText;
                        for (int i = 0; i < buttonsNumber; i++) {
                            buttonText = data.getButtonLabel(i);
                            addButton(true, dialogBar, i, buttonsNumber, buttonText);
                        }
                    }
                }
            }
            else {
                if (buttonsNumber > 0) {
                    if (buttonsNumber == 1)
                        addButtonsToActionBar(data, mOnButtonClickListener);
                    else {
                        buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
                        String buttonText;
                        for (int i = 0; i < buttonsNumber; i++) {
                            buttonText = data.getButtonLabel(i);
                            addButton(false, buttonsBar, i, buttonsNumber, buttonText);
                        }
                        hasActionBar = true;
                    }
                }
                else
                    hasActionBar = true;
            }
            // Added even when it holds no buttons.
            mGroupsContainer.addView(buttonsBar);
        }
        else {
            addButtonsToActionBar(data, mOnButtonClickListener);
        }

        // The title goes into the action bar only when the form has zero or several buttons; a
        // single action-bar button leaves it unset.
        if (hasActionBar && viewStyle != UIGenericViewData.TViewStyle.EVSDialog)
            addTitleToActionBar(data.getTitle());
	}

	/** update only one row, else use setFormView() */
	private void updateItemFormView(int groupIndex, int rowIndex) {
		// Returns silently when the group view, its rows container or the row index cannot be
		// found, leaving the form unchanged.
		View groupItem = mGroupsContainer.findViewById(GROUP_ID - groupIndex);
		if (null == groupItem)
			return;

        View rowContainer = groupItem.findViewById(R.id.form_list_item_rows_container);
		if (null == rowContainer || !(rowContainer instanceof LinearLayout))
			return;
		
		int rowsCount = data.getRowsCount(groupIndex);
        if (rowIndex < 0 || rowIndex >= rowsCount)
            return;

		LinearLayout rowsContainer = (LinearLayout) rowContainer;
        // Relies on the child at rowIndex being this row's view, as setFormView builds them in row
        // order; the new view is inserted at the same index.
        rowsContainer.removeViewAt(rowIndex);

        String rowLabel = data.getLabel(groupIndex, rowIndex);
        if (rowLabel.length() > 0) {
            View rowitem = this.getLabeledField(groupIndex, rowIndex, data.hasForwardIndicator(groupIndex, rowIndex));
            rowsContainer.addView(rowitem, rowIndex);
        }
        else{
            EditText editField = this.getEditField(groupIndex, rowIndex, true);
            rowsContainer.addView(editField, rowIndex);
        }
	}

	/**
	 * Builds a single-line text field whose id is offset * groupIndex + rowIndex (group 2, row 5
	 * gives 205), which validates each edit with the model, records the text in editTextValues and
	 * shows a clear icon while it is focused and not empty.
	 */
	private EditText getEditField(final int groupIndex, final int rowIndex, boolean useFullSize) {
        final EditText editText = new AppCompatEditText(this);

		// we need unique id's
        final int etId = offset * groupIndex + rowIndex;
		editText.setId(etId);

		editText.setLayoutParams(this.getEditFieldLayoutParams(useFullSize));
		
		editText.setSingleLine(true);

        // beforeTextChanged saves the old text, onTextChanged asks the model whether the new text
        // is allowed, and afterTextChanged puts the old text back when it is not. The replace flag
        // makes the change events caused by that restore skip validation and keep the saved text;
        // the next afterTextChanged clears it. Without a model every edit counts as invalid.
        editText.addTextChangedListener(new TextWatcher() {

            private String currentString = "";
            private boolean isValid = false;
            private boolean replace = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (replace)
                    return;

                currentString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (replace)
                    return;

                isValid = data != null ? data.checkIsValueAllowed(groupIndex, rowIndex, s.toString()) : false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (replace) {
                    replace = false;
                    return;
                }

                // Rejected edits restore the saved text and move the cursor to its end, so if
                // "12a" is rejected the field shows "12" again.
                if (!isValid) {
                    replace = true;
                    s.replace(0, s.length(), currentString);
                    editText.setText(currentString);
                    if (currentString != null)
                        editText.setSelection(currentString.length());
                    s = editText.getText();
                }

                // remember the current text, it is sent in updateValues()
                editTextValues.put(etId, s.toString());
                // Marks the text as not yet pushed, so onDestroy will call updateValues.
                valuesHasBeenUpdated = false;

                // The clear icon goes on the end side, right for left-to-right scripts and left
                // otherwise, and only when no compound drawable is set yet; in day colors it is
                // tinted dark gray.
                if (s == null || s.length() == 0) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    boolean hasFocus = editText.hasFocus();

                    if (hasFocus) {
                        Drawable[] drawables = editText.getCompoundDrawables();
                        boolean drawablesIsNull = true;
                        if (drawables != null) {
                            for (int i = 0; i < drawables.length; i++) {
                                if (drawables[i] != null)
                                    drawablesIsNull = false;
                            }
                        }

                        if (drawablesIsNull) {
                            Drawable templateIcon = R66Application.getInstance().getResources().getDrawable(R.drawable.r66_clear);

                            if (!ThemeManager.areNightColorsSet())
                                templateIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);

                            int size = templateIcon.getIntrinsicHeight();
                            if (UIUtils.IS_LTR_SCRIPT)
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, templateIcon, null);
                            else
                                editText.setCompoundDrawablesWithIntrinsicBounds(templateIcon, null, null, null);
                        }
                    } else {
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        });

		// Input type and editor action are set before the initial text below, which also passes
		// through the watcher and is thereby recorded in editTextValues.
		setRowInputType(editText, groupIndex, rowIndex);

        UIUtils.setEditTextClearIconCompoundDrawables(editText, true, false, true);

		if (null != data) {
			String rowHint = data.getHint(groupIndex, rowIndex);
			// A field with a hint loses its background.
			if (null != rowHint && rowHint.length() > 0) {
				editText.setHint(rowHint);
				editText.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Integer keyboard rows show the value cut at the first '.', so "12.75" shows "12"
			// with no rounding.
			if (data.getKeyboardType(groupIndex, rowIndex) == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal())
				editText.setText(getTextAsIntValue(data.getValueAsString(groupIndex, rowIndex)));
			else
				editText.setText(data.getValueAsString(groupIndex, rowIndex));
		}

		// Only the first row of the first group takes focus.
		if (0 == groupIndex && 0 == rowIndex)
			editText.requestFocus();
		else
			editText.clearFocus();

		// Disabled rows can be neither edited, focused nor clicked.
		if (null != data && !data.isRowEnabled(groupIndex, rowIndex)) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
		}

        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize) );

        Drawable clearIcon = R66Application.getInstance().getResources().getDrawable(R.drawable.r66_clear);
        if (null != clearIcon) {
            int size = clearIcon.getIntrinsicHeight();
            // This local offset is a height factor, not the id multiplier: the minimum height is
            // icon height × 4 / 2 at density 2.0 or more and × 3 / 2 below, so a 48 px icon gives
            // 96 px or 72 px.
            int offset = (UIUtils.getScreenDensity() >= 2.0)? 4 : 3;
            editText.setMinHeight(size * offset / 2);
        }

		return editText;
	}

	/**
	 * Full size takes the whole row width; otherwise width 0 with weight 5 lets the field share a
	 * labeled row with the name.
	 */
	protected LinearLayout.LayoutParams getEditFieldLayoutParams(boolean useFullSize) {
		return  (useFullSize == true) ?
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0)
				: new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f);
	}
	

	/**
	 * Cuts at the first '.' without rounding: "3.9" becomes "3"; text without a '.' is returned as
	 * is.
	 */
	private String getTextAsIntValue(String aTextValue) {
		if (aTextValue.contains("."))
			return (aTextValue.substring(0, aTextValue.indexOf(".")));
		else
			return (aTextValue);
	}

	protected TextView getName(final int group, final int row) {
		TextView name = new TextView(this);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.gravity = Gravity.CENTER_VERTICAL;
		name.setLayoutParams(nameParams);
        // Caps the label at 40 % of the smaller surface side; on a 1080 × 1920 surface that is 432
        // px.
        name.setMaxWidth(Math.min(Native.surfaceWidth, Native.surfaceHeigth) * 4 / 10);


		name.setSingleLine();
		name.setTextAppearance(this, R.style.Text);
        name.setTypeface(Typeface.DEFAULT_BOLD);

		name.setText(data.getLabel(group, row));
        // Ellipsized at the end only for left-to-right scripts; twice bigPadding separates the
        // label from the field beside it on either side.
        name.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);

		name.setClickable(false);
		name.setFocusable(false);

        int textPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding) * 2;
        if (UIUtils.IS_LTR_SCRIPT) {
            name.setPadding(0, 0, textPadding, 0);
        } else {
            name.setPadding(textPadding, 0, 0, 0);

        }

		return name;
	}

	/**
	 * Shows ">" aligned right for left-to-right scripts and "<" aligned left otherwise; a tap
	 * sends the row a tap action, as a tap on the value does.
	 */
	protected TextView getForwardIndicator(final int group, final int row) {
		TextView disclosure = new TextView(this);

		LinearLayout.LayoutParams disclosureParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int textPadding = 0;
        if (UIUtils.IS_LTR_SCRIPT) {
            disclosureParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            disclosure.setText(">");
            textPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
            disclosure.setPadding(textPadding, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding), 0);
        } else {
            disclosureParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            disclosure.setText("<");
            textPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
            disclosure.setPadding(textPadding, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
        }
		disclosure.setLayoutParams(disclosureParams);

		disclosure.setSingleLine();
		disclosure.setTextAppearance(this, R.style.Text_Big);
		disclosure.setTextColor(Color.GRAY);

		disclosure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != data) {
					data.didChooseAction(group, row, group, row, UIGenericViewData.TItemActions.IATap.ordinal());
				}
			}
		});

		return disclosure;
	}

	/**
	 * Read-only value filling the row's remaining width with weight 1; its text is also stored in
	 * editTextValues so updateValues sends it back with the other rows.
	 */
	protected TextView getValue(final int group, final int row) {
		TextView value = new TextView(this);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		String stringValue = data.getValueAsString(group, row);
		valueParams.gravity = Gravity.CENTER_VERTICAL;
		value.setLayoutParams(valueParams);

        value.setSingleLine();
		value.setTextAppearance(this, R.style.Text);
        value.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
		value.setText(stringValue);

        editTextValues.put(offset * group + row, stringValue);

		value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != data) {
					data.didChooseAction(group, row, group, row, UIGenericViewData.TItemActions.IATap.ordinal());
				}
			}
		});
		return value;
	}

	/**
	 * With a forward indicator the value is inserted at index 1, giving name, value, indicator for
	 * left-to-right scripts and indicator, value, name otherwise. Without one the row is a name
	 * and an edit field, swapped for right-to-left scripts. Without a model an empty layout is
	 * returned.
	 */
	private LinearLayout getLabeledField(int group, int row, boolean hasForwardIndicator) {
		LinearLayout field = new LinearLayout(this);

		LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// add vertical margins between labeled fields
		if (null != data) {
			fieldParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.defaultPadding);
			field.setLayoutParams(fieldParams);

			field.setOrientation(LinearLayout.HORIZONTAL);

            if (hasForwardIndicator) {
                if (UIUtils.IS_LTR_SCRIPT) {
                    field.addView(getName(group, row));
                    field.addView(getForwardIndicator(group, row));
                    field.addView(getValue(group, row), 1);
                }
                else {
                    field.addView(getForwardIndicator(group, row));
                    field.addView(getName(group, row));
                    field.addView(getValue(group, row), 1);
                }
            }
            else {
                if (UIUtils.IS_LTR_SCRIPT) {
                    field.addView(getName(group, row));
                    field.addView(getEditField(group, row, false));
                }
                else {
                    field.addView(getEditField(group, row, false));
                    field.addView(getName(group, row));
                }
            }
		}

		return field;
	}


	private void setRowInputType(EditText editText, int currentGroup, int currentRow) {
		if (null == data)
			return;

		int rowKeyboardType = data.getKeyboardType(currentGroup, currentRow);
		int inputClassType;
		int inputFlagsType;

		int groupsNumber = data.getGroupsCount();
		// Only the last row of the last group gets an editor action, search for
		// KTSearchCoordinates and done for KTNormal, both handled by mOnEditorActionListener,
		// which submits the form.
		if ((currentGroup == groupsNumber - 1) && (currentRow == data.getRowsCount(currentGroup) - 1)) {
			if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal()) {
				editText.setOnEditorActionListener(mOnEditorActionListener);
				editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			}
			else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTNormal.ordinal()){
				editText.setOnEditorActionListener(mOnEditorActionListener);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
		}

		setFieldImeOptions(editText);

		// -1 means no class or no flag; a keyboard type matching none of the cases leaves the
		// field's input type as it is.
		if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTPhoneNumber.ordinal()) {
			inputClassType = InputType.TYPE_CLASS_PHONE;
			inputFlagsType = -1;
		}
		else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTUri.ordinal()) {
			inputFlagsType = InputType.TYPE_TEXT_VARIATION_URI;
			inputClassType = InputType.TYPE_CLASS_TEXT;
		}
		else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal()) {
			inputFlagsType = -1;
			inputClassType = InputType.TYPE_CLASS_NUMBER;
		}
		else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTFPNumber.ordinal()) {
			inputFlagsType = InputType.TYPE_NUMBER_FLAG_DECIMAL;
			inputClassType = InputType.TYPE_CLASS_NUMBER;
		}
		else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTEMail.ordinal()) {
			inputFlagsType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			inputClassType = InputType.TYPE_CLASS_TEXT;
		}
		else if (rowKeyboardType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal()) {
			inputFlagsType = -1;
			inputClassType = InputType.TYPE_CLASS_TEXT;
		}
		else {
			inputClassType = -1;
			inputFlagsType = -1;
		}

		if (inputClassType != -1) {
			if (inputFlagsType != -1)
				editText.setInputType(inputClassType | inputFlagsType);
			else
				editText.setInputType(inputClassType);
		}
	}

	/**
	 * Pushes typed text before telling the model which button was pressed, so it sees current
	 * values; the view id equals the button index given in addButton. Then the soft keyboard is
	 * hidden.
	 */
	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null == data)
				return;

            updateValues();
            if (v != null)
                data.notifyButtonPressed(v.getId());

			if (null != mGroupsContainer) {
				if (null != mGroupsContainer.getChildAt(0)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(),0);
				}
			}
		}
    };

	/**
	 * Every button gets width 0 and weight 1 so the buttons share the bar equally, three buttons
	 * taking a third each; the id is the index later reported on click.
	 */
	private void addButton(boolean isDialogStyle, LinearLayout buttonsBar, int index, int totalButtons, String buttonTitle) {
        Button newButton;
		if (isDialogStyle) {
			newButton = (Button) LayoutInflater.from(this).inflate(R.layout.r66_alert_dialog_button, null);
		} else {
			newButton = new Button(this);
		}

		if (null == newButton)
			return;

		newButton.setText(buttonTitle);

		newButton.setId(index);
		newButton.setOnClickListener(mOnButtonClickListener);
		newButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        if (!isDialogStyle) {
            buttonsBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f));
        }

		buttonsBar.addView(newButton);
	}

	/**
	 * Builds a row with lower-bound, current and upper-bound labels above a seek bar. With
	 * statusId = group * 10 + row, group 1, row 2 gives 12, so the label layout is 113, the bar
	 * 114 and the current label 115. Returns null without a model.
	 */
	protected LinearLayout setSeekBarFormView(final int group, final int row) {
        if (null == data)
            return null;

		boolean isRowEnabled = data.isRowEnabled(group, row);
        int noPadding = 0;
        int sidePadding = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
        int bottomPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
        int topPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.smallPadding);

        final int statusId = group * 10 + row;

        RelativeLayout topLayout = new RelativeLayout(this);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle)
            topLayout.setPadding(sidePadding, sidePadding, sidePadding, bottomPadding);
        else
            topLayout.setPadding(topPadding, noPadding, bottomPadding, noPadding);
        topLayout.setId(statusId + SEEK_BAR_VALUES_ID);

		// lower bound, current value and upper bound labels
		for (int i = 0; i < 3; i++) {
			TextView textV = new TextView(this);
			textV.setLayoutParams(this.getSeekBarTvParams(i));
			textV.setText(this.getSeekBarTvText(group, row, i));
            textV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigDetailedTextSize));
			if (i == 1)
				textV.setId(statusId + CURRENT_VALUE_ID);
			textV.setEnabled(isRowEnabled);
			topLayout.addView(textV);
		}
        // Bounds and step come in as strings and are parsed into the shared range fields before
        // stepsNumber and the initial progress are computed from them.
        minValue = Float.parseFloat( data.getLowerBoundValueAsString(group, row) );
        maxValue = Float.parseFloat( data.getUpperBoundValueAsString(group, row) );
        iterationStep = Float.parseFloat( data.getIterationStepAsString(group, row) );
        stepsNumber = getStepsNumber();
        AppCompatSeekBar seekBar = new AppCompatSeekBar(this);
        seekBar.setIndeterminate(false);
		seekBar.setMax(stepsNumber);
        seekBar.setProgress(makeValueForSeekBar(data.getValueAsString(group, row)));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only user moves are handled. The range is read again from the model because another
			// seek bar row may have overwritten the shared fields since this one was built. With
			// min 0, max 10, step 2 there are 5 steps, and progress 3 gives about 6.0, rounded to
			// 6 for integer rows, before the current label shows the model's formatted value.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
                    minValue = Float.parseFloat( data.getLowerBoundValueAsString(group, row) );
                    maxValue = Float.parseFloat( data.getUpperBoundValueAsString(group, row) );
                    iterationStep = Float.parseFloat( data.getIterationStepAsString(group, row) );
                    stepsNumber = getStepsNumber();
                    if (data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTInt)
                        data.didChangeValue(group, row, getValueFromSeekBarAsInt(progress));
                    else
					    data.didChangeValue(group, row, getValueFromSeekBarAsReal(progress));

					TextView valueCurr = (TextView) mGroupsContainer.findViewById(statusId + CURRENT_VALUE_ID);
					if (null != valueCurr)
						valueCurr.setText(data.getFormattedValue(group, row));
				}
			}
		});
		seekBar.setEnabled(isRowEnabled);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setPadding(sidePadding, UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding) * ((UIGenericViewData.TViewStyle.EVSDialog == viewStyle) ? 1 : 0), sidePadding, sidePadding);
		seekBar.setId(statusId + SEEK_BAR_ID);

		LinearLayout rl = new LinearLayout(this);
		rl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rl.setOrientation(LinearLayout.VERTICAL);

		rl.addView(topLayout);
		rl.addView(seekBar);

		return rl;
	}


	/**
	 * Places the switch at the end side and the label at the start side, ending next to the
	 * switch. Group 1, row 4 gives container 50105, label 20105 and switch 30105. Each toggle is
	 * reported to the model at once.
	 */
	@SuppressLint("NewApi")
	private RelativeLayout setSwitchItemFormView(final int group, final int row) {
		if (null == data)
			return null;

		RelativeLayout switchRl = new RelativeLayout(this);
        switchRl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        switchRl.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding));
        int statusId = group * 100;
		switchRl.setId(SWITCH_FIELD_ID + statusId + row);

		TextView switchLabel = new TextView(this);

        switchLabel.setTextAppearance(this, R.style.Text);
		switchLabel.setId(statusId + SWITCH_LABEL_ID + row);
		switchLabel.setText(data.getLabel(group, row));
        switchLabel.setTypeface(Typeface.DEFAULT_BOLD);

		RelativeLayout.LayoutParams switchButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switchButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchButtonParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);

		SwitchCompat switchBtn = new SwitchCompat(this);
		switchBtn.setId(statusId + SWITCH_VIEW_ID + row);
		switchBtn.setChecked(data.getViewStatusValueAsBoolean(group, row));
		switchBtn.setLayoutParams(switchButtonParams);
		switchBtn.setEnabled(data.isRowEnabled(group, row));

		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				data.onViewStatusValueChanged(group, row, isChecked);
			}
		});

		switchRl.addView(switchBtn);

		RelativeLayout.LayoutParams switchLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switchLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchLabelParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        switchLabelParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, statusId + SWITCH_VIEW_ID + row);
        switchLabel.setLayoutParams(switchLabelParams);

		switchRl.addView(switchLabel);

		return switchRl;
	}

	/**
	 * Finds the row through the same id formula as setSwitchItemFormView and returns silently when
	 * absent. setChecked fires the listener when the state changes, which reports the value back
	 * to the model.
	 */
	private void updateSwitchItemFormView(int group, int row) {
        int statusId = group * 100;
        View switchItem = this.mGroupsContainer.findViewById(SWITCH_FIELD_ID + statusId + row);

		if (null == switchItem)
			return;

        View labelView = switchItem.findViewById(statusId + SWITCH_LABEL_ID + row);
		if (null != labelView && labelView instanceof TextView)
			((TextView) labelView).setText(data.getLabel(group, row));

        View switchView = switchItem.findViewById(statusId + SWITCH_VIEW_ID + row);
		if (null != switchView && switchView instanceof SwitchCompat)
			((SwitchCompat) switchView).setChecked(data.getViewStatusValueAsBoolean(group, row));
	}

	/**
	 * Truncates toward zero: a range of 10 with step 3 gives 3 steps.
	 */
	private int getStepsNumber() {
		return (int) ((maxValue - minValue) / iterationStep);
	}

	/**
	 * Position 0 is aligned left, 1 centered and 2 right, all at the top of the row.
	 */
	private RelativeLayout.LayoutParams getSeekBarTvParams(int position) {
		RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (position == 0)
			seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if (position == 1)
			seekBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		else if (position == 2)
			seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		return seekBarParams;
	}

	/**
	 * Position 0 gives the lower bound, 1 the current value and 2 the upper bound; any other
	 * position gives an empty string.
	 */
	private String getSeekBarTvText(int group, int row, int position) {
        if (null == data)
            return "";

		switch (position) {
			case 0:
				return data.getFormattedLowerBoundValue(group, row);
			case 1:
				return data.getFormattedValue(group, row);
			case 2:
				return data.getFormattedUpperBoundValue(group, row);
			default:
				return "";
		}
	}

	/**
	 * Maps a value into 0..stepsNumber using the shared range, truncating: with min 0, max 10 and
	 * 5 steps, "4" gives 2 and "5" also gives 2.
	 */
	private int makeValueForSeekBar(String value) {
		float valueForSeekBar = Float.valueOf(value);
		return (int) ((valueForSeekBar - minValue) / (maxValue - minValue) * stepsNumber);
	}

	/**
	 * Each step is (max - min) / stepsNumber, which equals iterationStep only when the range
	 * divides evenly; range 10 with step 3 makes 3 steps of about 3.33.
	 */
	private float getValueFromSeekBar(int progress) {
		return minValue + progress * (1 / (float)stepsNumber) * (maxValue - minValue);
    }

	private int getValueFromSeekBarAsInt(int progress) {
        return Math.round(getValueFromSeekBar(progress));
	}

    private double getValueFromSeekBarAsReal(int progress) {
        return getValueFromSeekBar(progress);
    }

	/**
	 * Keeps at most two digits after the first '.', or ',' when there is no '.', without rounding:
	 * "3.14159" gives "3.14". Without a separator ".00" is appended, so "7" gives "7.00". With
	 * aMinimumTwoDigits a three-character result gets a trailing zero: "1.5" gives "1.50" but
	 * "12.5" stays.
	 */
	public static String trimFloatValue(String aValue, boolean aMinimumTwoDigits) {
		String trimmedValue;
		int index = aValue.indexOf('.');
		if (index < 0)
			index = aValue.indexOf(',');
		if (index > 0) {
			trimmedValue = aValue.substring(0, Math.min(index+3, aValue.length()));
		}
		else {
			trimmedValue = aValue + ".00";
		}
		if (aMinimumTwoDigits && trimmedValue.length() == 3)
			trimmedValue += "0";

		return trimmedValue;
	}

	protected void updateValues() {
		// the purpose of this is to retrieve all the new data that can be unsent
		if (null == data)
			return;

		valuesHasBeenUpdated = true; // onDestroy() skips a second update when this is set
		int groupsNumber = data.getGroupsCount();
		int rowsNumber;
		for (int i = 0; i < groupsNumber; i++) {
			rowsNumber = data.getRowsCount(i);
			for (int j = 0; j < rowsNumber; j++) {
                // Switch and seek bar rows are skipped because they already reported their values
                // when changed.
                if (data.getValueType(i, j) == CachedViewData.StatusValueType.ESVTBoolean)
                    continue;
                else if (data.isValueBounded(i, j))
                    continue;

				// Same key as getEditField and getValue; a row with no recorded text sends null.
				int etId = offset * i + j;
				data.didChangeValue(i, j, editTextValues.get(etId));
			}
		}
	}

	/**
	 * Attached only to the last row of the last group by setRowInputType.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (null == data)
				return false;

			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
				return false; // only key-down events are handled
			// A null event counts as a submit too; typed text is pushed before the submit is
			// reported, and returning true consumes the action.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (event == null)) {
                updateValues();
				data.notifySubmitButtonPressed();
				return true;
			}
			return false;
		}
	};

}
