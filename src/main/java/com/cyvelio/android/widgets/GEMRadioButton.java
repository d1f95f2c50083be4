/*
 * Radio button that draws an extra drawable centered over its normal rendering, choosing the
 * selected or deselected drawable by checked state. The deselected one comes from index 0 of the
 * GEMRadioButton styleable when inflated from XML, or from its setter; the selected one comes only
 * from its setter.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.cyvelio.android.R;

public class GEMRadioButton extends RadioButton {

    private Drawable deselectedDrawable;
    private Drawable selectedDrawable;

    public GEMRadioButton(Context context) {
        super(context);
    }

    public GEMRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GEMRadioButton);
        deselectedDrawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    public GEMRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GEMRadioButton, defStyle, 0);
        deselectedDrawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    /**
     * Drawn after the button so it sits on top, at intrinsic size and centered: a 40x20 drawable
     * in a 100x60 button gets bounds 30,20 to 70,40. With no drawable for the current state
     * nothing extra is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable = isChecked() ? selectedDrawable : deselectedDrawable;
        if (drawable != null) {
            int dHeight = drawable.getIntrinsicHeight();
            int dWidth = drawable.getIntrinsicWidth();
            int top = (getHeight() - dHeight) / 2;
            int left = (getWidth() - dWidth) / 2;
            drawable.setBounds(left, top, left + dWidth, top + dHeight);
            drawable.draw(canvas);
        }
    }

    /**
     * Neither setter invalidates, so a change shows on the next redraw.
     */
    public void setDeselectedDrawable(Drawable deselectedDrawable) {
        this.deselectedDrawable = deselectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }
}
