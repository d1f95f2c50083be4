/*
 * An address field bound to one item of a CachedViewData, at index m_index, with a special
 * "current location" look. In that look the cursor is hidden, a focused field selects all its text
 * and highlights it with a background span, and an unfocused field uses its own text color. The
 * focus and text listeners read the item's cell style to enter or leave that look, and report taps
 * and typed text back to the data object. A clear icon sits at the end of the line for the script
 * direction and is shown only while the field has focus and text; a touch on it empties the field.
 * Call setIndex before the listeners fire, because they all look up the item at m_index.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

public class WaypointEditText extends AppCompatEditText {
    private boolean isCurrentLocation;
    private int currentLocationTextColor;
    
    private int highlightedTextColor;
    private BackgroundColorSpan span;
    private int defaultColor;
    private CachedViewData m_cachedViewData;
    /**
     * Item index passed to every CachedViewData call, always in section 0.
     */
    private int m_index;
    /**
     * While true, text changes count as refreshes from the data rather than typing, so they are
     * not sent back to CachedViewData.
     */
    private boolean refreshText;

    public WaypointEditText(Context context) {
        super(context);
        init(context, null);
    }

    public WaypointEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WaypointEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Set only by setOnFocusChangedListener; addTextChangedListener does not set it.
     */
    public boolean isInitialized() {
        return m_cachedViewData != null;
    }
    
    private void init(Context context, AttributeSet attrs) {
        getAttrColors(context, attrs);

        // Read after the styled attributes are applied, so this is the normal text color that the
        // current-location look switches away from.
        defaultColor = getCurrentTextColor();
        refreshText = false;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().
                getInteger(R.integer.directionsFieldTextSize));
    }

    private void getAttrColors(Context context, AttributeSet attrs) {
        // Attribute indices 0 and 1 of the DirectionsEditText styleable give the current-location
        // and highlight colors; missing attributes fall back to color resources.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DirectionsEditText, R.attr.directionsEditTextStyle, 0);
        currentLocationTextColor = a.getColor(0, getResources().getColor(R.color.currentLocationTextColor));

        highlightedTextColor = a.getColor(1, getResources().getColor(R.color.highlighted_text_color));
        a.recycle();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // In the current-location look, any narrower selection is widened to the whole text. For
        // example, with text of length 7 and the cursor at 3, 3 - 3 = 0 < 7, so selectAll runs and
        // typing replaces the whole entry.
        if(isCurrentLocation && isFocused()) {
            if((selEnd - selStart) < this.getText().toString().length()) {
                this.selectAll();
            }
        }
    }

    public void inCurrentLocation(boolean inCurrentLocation) {
        this.isCurrentLocation = inCurrentLocation;
    }

    public boolean isInCurrentLocation() {
        return isCurrentLocation;
    }
    
    public boolean isRefreshText() {
        return refreshText;
    }
    
    public void setRefreshText(boolean refreshText) {
        this.refreshText = refreshText;
    }
    
    public void setBackgroundColorSpan() {
        // One span object is reused, so setting it again moves it over the current text instead of
        // adding a second highlight.
        if(span == null) {
            span = new BackgroundColorSpan(highlightedTextColor);
        }
        // EXCLUSIVE_EXCLUSIVE means text inserted at either end is not highlighted.
        getText().setSpan(span, 0, getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void resetBackgroundColorSpan() {
        if(span != null) {
            getText().removeSpan(span);           
        }
    }

    /**
     * The highlight appears only while the field has focus; without focus, the selection collapses
     * and the text color marks the state instead.
     */
    public void setFieldInCurrentLocationState() {
        this.setCursorVisible(false);        
        inCurrentLocation(true);
        if(isFocused()){
            selectAll();
            setBackgroundColorSpan();
            setTextColor(defaultColor);
        }
        else{
            setSelection(0,0);
            resetBackgroundColorSpan();        
            setTextColor(currentLocationTextColor);
        }
    }

    /**
     * Undoes the current-location look, then puts the cursor at the end if the field has focus, or
     * at the start if not.
     */
    private void resetFieldFromCurrentLocationState() {
        this.setCursorVisible(true);
        inCurrentLocation(false);
        resetBackgroundColorSpan();
        setTextColor(defaultColor);

        if (!this.hasFocus())
            this.setSelection(0);
        else
            this.setSelection(getText().length());
    }

    public void addTextChangedListener(final CachedViewData cachedViewData) {
        addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Removes the highlight before an edit, so new text is not drawn with it.
                if(isInCurrentLocation()) {
                    resetBackgroundColorSpan();
                }               
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // On a refresh, the item's cell style alone decides whether the current-location
                // look is applied or removed.
                if(isRefreshText() == true) {
                    if(cachedViewData.getItemCellStyle(0, m_index) == UIGenericViewData.ItemCellStyle.EICSHighlightWhenSelected.getNumVal()) {
                        setFieldInCurrentLocationState();
                    } else {
                        resetFieldFromCurrentLocationState();
                    }
                } else {
                    // Only edits made while the field has focus are reported, so text set from
                    // outside the focused field is not sent back as user input.
                    if(hasFocus()) {
                        cachedViewData.didChangeItemTextValue(0, m_index, s.toString());
                    }

                    // Typing over a current-location entry makes it an ordinary address.
                    if(isInCurrentLocation()) {
                        resetFieldFromCurrentLocationState();
                    }
                }

                // An empty field never shows the clear icon.
                if(s == null || s.length() == 0) {    
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    return; 
                }

                if(hasFocus()) {
                    // The clear icon goes on the right for left-to-right scripts and on the left
                    // otherwise; the touch listener checks the same side.
                    if(UIUtils.IS_LTR_SCRIPT) {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gem_clear_search, 0);
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.gem_clear_search, 0, 0, 0);
                    }
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }                
            }
        });        
    }

    public void setOnFocusChangedListener(final CachedViewData cachedViewData) {
        // Storing the data object here makes isInitialized true and enables the onTap call below.
        m_cachedViewData = cachedViewData;
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus puts the cursor at the end; losing focus moves it back to the
                    // start and removes the clear icon.
                    setSelection(getText().length());
                    
                    if(getText() != null &&
                    getText().length() > 0) {
                        if(UIUtils.IS_LTR_SCRIPT) {
                            setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.gem_clear_search, 0);
                        } else {
                            setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.gem_clear_search, 0, 0, 0);
                        }
                    }
                    
                    if(m_cachedViewData != null) {
                        m_cachedViewData.onTap(0, m_index);
                    }
                } else {
                    setSelection(0);
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Runs after both focus branches, so a current-location field becomes highlighted
                // on focus and returns to its own color on blur.
                if(cachedViewData.getItemCellStyle(0, m_index) == UIGenericViewData.ItemCellStyle.EICSHighlightWhenSelected.getNumVal()) {
                    setFieldInCurrentLocationState();
                } else {
                    resetFieldFromCurrentLocationState();
                }                    
            }
        });
    }
    
    public void setOnTouchListener(final InputMethodManager imm) {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // A touch on the clear icon empties the field
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable[] compoundDrawables = getCompoundDrawables();
                    if(compoundDrawables != null) {
                        if(UIUtils.IS_LTR_SCRIPT) {
                            // Index 2 is the right drawable; a touch counts when x lies within the
                            // icon's width from the right edge. For a 400 px wide field with a 48
                            // px icon, x >= 352 clears the text.
                            if(compoundDrawables.length > 2 &&
                            compoundDrawables[2] != null &&
                            compoundDrawables[2].getBounds() != null &&
                            event.getX() >= (getWidth() - compoundDrawables[2].getBounds().width())) {                       
                                setText(null);
                                return false;
                            }   
                        } else {
                            // Index 0 is the left drawable; a touch counts when x is no further
                            // than the icon's width from the left edge.
                            if(compoundDrawables.length > 0 &&
                            compoundDrawables[0] != null &&
                            compoundDrawables[0].getBounds() != null &&
                            event.getX() <= compoundDrawables[0].getBounds().width()) {                       
                                    setText(null);
                                    return false;
                            }                    
                        }
                    }
                }
                // Always returns false, so the normal EditText touch handling still runs,
                // including after a clear.
                return false;
            }
        });
    }
    
    /**
     * Does nothing if the field is already enabled. It calls super.setEnabled because the override
     * below sends setEnabled(true) back to this method.
     */
    public void enableField() {
        if(!this.isEnabled()) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.setClickable(true);
            super.setEnabled(true);
            if(isCurrentLocation) {
                setTextColor(currentLocationTextColor);
            } else {
                setTextColor(defaultColor);
            }            
        }
    }
    
    public void disableField() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(false);
        super.setEnabled(false);                    
        // Gray text marks the disabled field; enableField restores either the current-location
        // color or the default color.
        setTextColor(Color.GRAY);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            enableField();
        } else {
            disableField();
        }        
    }
    
    /**
     * Only adds the icon; clearing it for empty text is left to the listeners.
     */
    public void setClearTextIcon() {
        if( getText() != null &&
        getText().length() > 0) {
            if(UIUtils.IS_LTR_SCRIPT) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.gem_clear_search, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.gem_clear_search, 0, 0, 0);
            }
        }
    }
    
    public void setIndex(int index) {
        this.m_index = index;
    }
    
    public int getIndex() {
        return m_index;
    }
}
