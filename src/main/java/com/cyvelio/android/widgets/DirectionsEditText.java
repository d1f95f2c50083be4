/*
 * Text field for a directions form that can stand for the current location. In that state it keeps
 * the whole text selected and highlighted while focused, or draws it in a special color while
 * unfocused, and a user edit drops the state. The watcher and focus listener installed by
 * addTextChangedListener and setOnFocusChangedListener report edits and focus to a CachedViewData.
 * They choose the state by comparing this view's id with the ordinal of its current-location
 * field, and they show a clear icon on the trailing side while the focused field has text. The
 * touch listener clears the text when that icon is tapped and requests the keyboard.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

/**
 * EditText that can show the current location state and a clear button.
 */
public class DirectionsEditText extends AppCompatEditText
{
    /**
     * True while the text stands for the current position; it drives the select-all rule in
     * onSelectionChanged and the color chosen by enableField.
     */
    private boolean isCurrentLocation;

    /**
     * Color for the unfocused current-location state, read from styled attribute index 0, falling
     * back to the currentLocationTextColor resource.
     */
    private int currentLocationTextColor;

    /**
     * Background color of the highlight span, read from attribute index 1 or the
     * highlighted_text_color resource.
     */
    private int highlightedTextColor;

    /**
     * Color restored when the field leaves the current-location state, and by enableField.
     */
    private int defaultColor;

    /**
     * One-shot flag set by callers before a programmatic text change. The next afterTextChanged
     * clears it, skips the cache update and reapplies the location state instead.
     */
    private boolean refreshText;

    /**
     * Created once and reused, so resetBackgroundColorSpan removes exactly the span that
     * setBackgroundColorSpan added.
     */
    private BackgroundColorSpan span;

    public DirectionsEditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public DirectionsEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DirectionsEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        getAttrColors(context, attrs);
        // Read after the constructor's super call has applied any XML text color, so this holds
        // the styled default rather than a state color.
        defaultColor = getCurrentTextColor();
        refreshText = false;
        setTextSize(TypedValue.COMPLEX_UNIT_SP,
                context.getResources().getInteger(R.integer.bigSimpleTextSize));
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void getAttrColors(Context context, AttributeSet attrs)
    {
        // When the XML gives no value, the directionsEditTextStyle theme attribute supplies the
        // defaults.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DirectionsEditText, R.attr.directionsEditTextStyle, 0);

        currentLocationTextColor = a
                .getColor(0, getResources()
                        .getColor(R.color.currentLocationTextColor));

        highlightedTextColor = a
                .getColor(1, getResources()
                        .getColor(R.color.highlighted_text_color));
        // The TypedArray must be recycled once both colors are read.
        a.recycle();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);
        // While the field is focused in the current-location state, any partial selection is
        // widened to the whole text. For example, a tap that would put the caret at 3 in a
        // 10-character label selects 0 to 10 instead, so typing replaces the label as a unit.
        if (isCurrentLocation == true && isFocused())
        {
            if (selEnd - selStart < getText().toString().length())
            {
                // selectAll fires onSelectionChanged again, but then the selection length equals
                // the text length, so the check stops the recursion.
                selectAll();
            }
        }
    }

    /**
     * Sets whether the text in this EditText represents the current GPS location.
     *
     * @param inCurrentLocation Contains true if the text in this EditText represents the current position.
     */
    public void inCurrentLocation(boolean inCurrentLocation)
    {
        this.isCurrentLocation = inCurrentLocation;
    }

    /**
     * Gets flag if the text in the EditText represents the current GPS location.
     *
     * @return Returns true if the text in the EditText represents the current GPS location.
     */
    public boolean isInCurrentLocation()
    {
        return this.isCurrentLocation;
    }

    /**
     * Sets flag for refreshed text.
     *
     * @param refreshText If true, the text will be refreshed.
     */
    public void setRefreshText(boolean refreshText)
    {
        this.refreshText = refreshText;
    }

    /**
     * Gets flag if the text in the EditText is refreshed.
     *
     * @return Returns true if the text is refreshed.
     */
    public boolean isRefreshText()
    {
        return this.refreshText;
    }

    /**
     * Sets the background color of the text in the EditText.
     */
    public void setBackgroundColorSpan()
    {
        if (span == null)
        {
            span = new BackgroundColorSpan(highlightedTextColor);
        }
        // The span covers 0 to the current length as exclusive-exclusive, so text inserted at
        // either edge later is not highlighted.
        getText().setSpan(span, 0, getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Resets the background color of the text in the EditText.
     */
    public void resetBackgroundColorSpan()
    {
        if (span != null)
        {
            getText().removeSpan(span);
        }
    }

    /**
     * Hides the cursor in both cases. When focused, it selects and highlights the whole text in
     * the default color; when not focused, it clears the selection and the highlight and uses the
     * location color.
     */
    public void setFieldInCurrentLocationState()
    {
        setCursorVisible(false);
        inCurrentLocation(true);
        if (isFocused())
        {
            selectAll();
            setBackgroundColorSpan();
            setTextColor(defaultColor);
        }
        else
        {
            setSelection(0, 0);
            resetBackgroundColorSpan();
            setTextColor(currentLocationTextColor);
        }
    }

    /**
     * Restores the cursor, highlight and color, then puts the caret at the end if the field is
     * focused or at the start if it is not.
     */
    private void resetFieldFromCurrentLocationState()
    {
        setCursorVisible(true);
        inCurrentLocation(false);
        resetBackgroundColorSpan();
        setTextColor(defaultColor);
        if (!hasFocus())
        {
            setSelection(0);
        }
        else
        {
            setSelection(getText().length());
        }
    }

    /**
     * The given cachedViewData is kept by the watcher and receives each user edit through
     * onChangeFieldValue, keyed by this view's id.
     */
    public void addTextChangedListener(final CachedViewData cachedViewData)
    {
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // The highlight is removed before the change is applied, so the edited text does
                // not keep it.
                if (isInCurrentLocation())
                {
                    resetBackgroundColorSpan();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Refresh path: the change came from code, so the cache is not touched, and the
                // state is chosen from whether this view is the cache's current-location field.
                if (isRefreshText() == true)
                {
                    // don't save this change to cache
                    setRefreshText(false);
                    if (getId() == cachedViewData.getFieldForCurrentLocation().ordinal())
                    {
                        setFieldInCurrentLocationState();
                    }
                    else
                    {
                        resetFieldFromCurrentLocationState();
                    }
                }
                else
                {
                    // User edit path: the cache gets the new value, and any edit to a
                    // current-location field turns it back into plain text.
                    cachedViewData.onChangeFieldValue(getId(), s.toString());
                    if (isInCurrentLocation())
                    {
                        resetFieldFromCurrentLocationState();
                    }
                }

                // The clear icon appears only while the field has text and focus. An empty field
                // gets its hint from the cache and loses its icons.
                if (s != null && s.length() != 0)
                {
                    if (hasFocus())
                    {
                        // With night colors the icon is tinted white; with day colors any earlier
                        // tint is removed.
                        boolean dayTheme = !ThemeManager.areNightColorsSet();
                        Drawable drawable = getResources()
                                .getDrawable(R.drawable.gem_clear_search);
                        if (dayTheme)
                        {
                            drawable.setColorFilter(null);
                        }
                        else
                        {
                            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        }
                        if (UIUtils.IS_LTR_SCRIPT)
                        {
                            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                        else
                        {
                            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                    }
                    else
                    {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
                else
                {
                    setHint(cachedViewData.getFieldHint(getId()));
                    // The int overload with 0 sets no drawable on any side.
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Reports focus gain to the cache, moves the caret to the end and shows the clear icon if
     * there is text. On focus loss it moves the caret to the start and removes the icons. The
     * state is recomputed afterwards; for a focused current-location field this replaces the caret
     * set here with a full selection.
     */
    public void setOnFocusChangedListener(final CachedViewData cachedViewData)
    {
        setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    cachedViewData.onFocusField(getId());
                    setSelection(getText().length());
                    if (getText() != null && getText().length() > 0)
                    {
                        boolean dayTheme = !ThemeManager.areNightColorsSet();
                        Drawable drawable = getResources()
                                .getDrawable(R.drawable.gem_clear_search);
                        if (dayTheme)
                        {
                            drawable.setColorFilter(null);
                        }
                        else
                        {
                            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        }
                        if (UIUtils.IS_LTR_SCRIPT)
                        {
                            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                        else
                        {
                            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                    }
                }
                else
                {
                    setSelection(0);
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                if (getId() == cachedViewData.getFieldForCurrentLocation().ordinal())
                {
                    setFieldInCurrentLocationState();
                }
                else
                {
                    resetFieldFromCurrentLocationState();
                }
            }
        });
    }

    public void setOnTouchListener(final InputMethodManager keyboard)
    {
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The clear icon's hit area extends 2.5 icon widths from the trailing edge. With a
                // 40 px icon on a 600 px left-to-right field, a touch at x >= 500 clears the text;
                // right-to-left, a touch at x <= 100 does.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Drawable[] drawable = getCompoundDrawables();
                    if (drawable != null)
                    {
                        if (UIUtils.IS_LTR_SCRIPT)
                        {
                            if (drawable.length > 2 && drawable[2] != null)
                            {
                                Rect RdrawableBounds = drawable[2].getBounds();
                                if (RdrawableBounds != null)
                                {
                                    if (event.getX() >= (getWidth() - 2.5f * RdrawableBounds
                                            .width()))
                                    {
                                        // touch on the clear button
                                        setText(null);
                                        // Returning false after clearing still lets the EditText
                                        // handle the touch itself.
                                        return false;
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (drawable.length > 0 && drawable[0] != null)
                            {
                                Rect RdrawableBounds = drawable[0].getBounds();
                                if (RdrawableBounds != null)
                                {
                                    if (event.getX() <= (2.5f * RdrawableBounds.width()))
                                    {
                                        // touch on the clear button
                                        setText(null);
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }

                // Up events pass straight through without requesting the keyboard again.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    return false;
                }

                // Before Honeycomb, focus is dropped and requested again to force it onto the
                // touched field.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    v.clearFocus();
                    v.requestFocus();
                }

                // If the field has no focus yet, the caret is moved to the end after 100 ms. The
                // delay lets the view's own touch handling run first, which happens because this
                // listener returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !hasFocus())
                {
                    GEMApplication.getInstance().getUIHandler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setSelection(getText().length());
                        }
                    }, 100);
                }

                // Every event that is not an up event, move events included, requests the soft
                // keyboard for this view.
                keyboard.showSoftInput(v, 0);
                return false;
            }
        });
    }
    /**
     * Enables the field
     */
    public void enableField()
    {
        // Acts only when the field is disabled, so repeated calls do nothing. The restored color
        // follows the current-location flag.
        if (!isEnabled())
        {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
            setEnabled(true);
            if (isCurrentLocation)
            {
                setTextColor(currentLocationTextColor);
            }
            else
            {
                setTextColor(defaultColor);
            }
        }
    }

    /**
     * Disables the field.
     */
    public void disableField()
    {
        // A disabled field is also made unfocusable and unclickable and turns gray, whatever its
        // location state.
        if (isEnabled())
        {
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            setEnabled(false);
            setTextColor(Color.GRAY);
        }
    }
}
