/*
 * A price button that shows either a price over a supplied background drawable or a white label on
 * a green background. Calling updateButton switches between the two with a fade-in. When built by
 * the five-argument constructor, it keeps its own LinearLayout parameters in bParams, which
 * onMeasure and onSizeChanged reapply. Its width only grows and never drops below the configured
 * minimum, so the button does not shrink when a shorter text replaces a longer one. labelState
 * records which look is showing, so that setEnabled can restore the right text color.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

public class PriceBuyButton extends Button {

    /**
     * Decides which look the next updateButton call shows: while true, it shows the label; after
     * that call it is false, so the call after shows the price.
     */
    private boolean toogle                    = true;
    private int     defaultTextColor          = 0xFF000000;
    private int     disabledTextColor         = Color.argb(0x8F,0x8F,0x8F,0x8F);
    private Drawable defaultDrawable          = null;
    /**
     * True while the green label look is shown; setEnabled reads it to choose between white and
     * the style's text color.
     */
    private boolean labelState                = false;

    /**
     * Minimum width in pixels, converted from an integer resource.
     */
    private int mindWidth = UIUtils.getSizeInPixels(getResources().getInteger(
            R.integer.price_button_min_width));
    private int currentWidth = 0;
    /**
     * Only the five-argument constructor creates this, so buttons built by the other constructors
     * skip the width handling in onMeasure and onSizeChanged.
     */
    private LinearLayout.LayoutParams bParams;

    public PriceBuyButton(Context context) {
        super(context);
    }

    public PriceBuyButton(Context context, Drawable defaultDrawable,
            String buttonValue, int width, boolean atList) {
        super(context, null, 0, R.style.PriceBuyButton);
        // A width of -2 is WRAP_CONTENT, which is replaced by the minimum width; the height of -2
        // keeps wrap-content.
        bParams = new LinearLayout.LayoutParams(
                width == -2 ? mindWidth : width, -2);
        // Captured after the style is applied, so this is the style's color, and the price look
        // and enabled state return to it.
        defaultTextColor = getTextColors().getDefaultColor();
        this.defaultDrawable = defaultDrawable;

        setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources()
                .getInteger(R.integer.bigSimpleTextSize));

        if (this.defaultDrawable != null) {
            setDrawableStateButton(buttonValue);
        } else {
            setLabelStateButton(buttonValue);
        }

        // These parameters hold the exact width asked for plus any list margin; the next measure
        // pass swaps in bParams.
        setLayoutParams(context, width, atList);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public PriceBuyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (bParams == null || bParams.width == LinearLayout.LayoutParams.MATCH_PARENT)
            return;

        // currentWidth is the largest width seen so far. With a minimum of 80 px, a measure of 60
        // gives 80, a later 120 gives 120, and a later 90 stays at 120.
        currentWidth = Math.max(currentWidth,
                Math.max(getMeasuredWidth(), mindWidth));
        int height = getMeasuredHeight();

        // Skips the first passes, where nothing has been measured yet, so zero sizes are never
        // written into the parameters.
        if (currentWidth > 0 && height > 0) {
            bParams.width = currentWidth;
            bParams.height = height;
            this.setLayoutParams(bParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bParams == null || bParams.width == LinearLayout.LayoutParams.MATCH_PARENT)
            return;
        // Keeps the reported width at or above the minimum. Unlike onMeasure, this does not keep
        // the largest width seen so far.
        bParams.width = Math.max(w, mindWidth);
        bParams.height = h;
        this.setLayoutParams(bParams);
    }

    @Override
    public void setEnabled(boolean arg0) {
        super.setEnabled(arg0);
        if (arg0) {
            // A button in the label look comes back white; otherwise it gets the color captured
            // from the style.
            setTextColor(labelState ? Color.WHITE : defaultTextColor);
        }
        else {
            setTextColor(disabledTextColor);
        }
    }

    private void setLayoutParams(Context context, int width, boolean atList) {
        LinearLayout.LayoutParams buyButtonLayoutParams = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);

        // If this button is present in a list, set a margin bottom
        if (atList) {
            buyButtonLayoutParams.bottomMargin = context
                    .getResources()
                    .getDimensionPixelSize(R.dimen.gem_marginSmall);
            // Update the standard layout params if needed
            if (bParams != null) {
                bParams.bottomMargin = buyButtonLayoutParams.bottomMargin;
            }
        }
        setLayoutParams(buyButtonLayoutParams);
    }

    /**
     * Returns the toggle after switching: false means the label is now shown, true means the price
     * is shown.
     */
    public boolean updateButton(String messageButton, String priceButton) {

        Animation animation = new AlphaAnimation(0f,1);
        animation.setDuration(800);

        startAnimation(animation);

        // Wrap-content parameters let the new text size the button; onMeasure then puts bParams
        // back, with the width no smaller than before.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (toogle) {
            setLabelStateButton(messageButton);
            toogle= false;

        } else {
            setDrawableStateButton(priceButton);
            toogle = true;
        }

        return toogle;
    }

    private void setLabelStateButton(String messageButton) {
        setBackgroundResource(R.drawable.green_button_drawable);
        setText(messageButton);
        setTextColor(Color.WHITE);
        labelState = true;
    }

    private void setDrawableStateButton(String priceButton) {
        if (defaultDrawable != null) {
            setBackgroundDrawable(defaultDrawable);
        } else {
            // Resource id 0 removes the background, so the price appears without a background.
            setBackgroundResource(0);
        }
        setText(priceButton);
        setTextColor(defaultTextColor);
        labelState = false;
    }

}
