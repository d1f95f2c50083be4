/*
 * Edit text that keeps its width between a minimum and a maximum read from dimension resources, by
 * writing clamped LinearLayout params after each measure and each size change.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

/**
 * Edit box which its minimum and maximum size is constrained according the specific minWidth and maxWidth.
 */
public class HintSizeEditText extends AppCompatEditText {

    /**
     * Both limits are resolved as instance fields initialize, after the superclass constructor
     * returns.
     */
    private int minWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.hintEditTextMinWidth);
    private int maxWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.searchAddrNoW);

    public HintSizeEditText(Context context) {
        super(context);
    }

    public HintSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Declared after minWidth, so it starts minWidth wide; this one instance is mutated and
     * re-applied on every layout pass, and its type assumes a LinearLayout parent.
     */
    private LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

    {
        bParams.gravity =  Gravity.CENTER_VERTICAL;
    }

    /**
     * Clamps the measured width, for example 50 up to a minWidth of 120 or 600 down to a maxWidth
     * of 400, and leaves the params alone when the clamped width or the measured height is not
     * positive.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dynamicWidth = Math.max(getMeasuredWidth(), minWidth);  //dynamic width should be within the min and max
        dynamicWidth = Math.min(dynamicWidth, maxWidth);
        int height = getMeasuredHeight();
        if(dynamicWidth <= 0 || height <= 0) {
            return; //do nothing
        }

        bParams.width = dynamicWidth;
        bParams.height = height;
        setLayoutParams(bParams);
    }

    /**
     * Applies the same clamp to the new size; because the minimum is applied last, maxWidth wins
     * if minWidth ever exceeds it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bParams.width = Math.min(Math.max(w, minWidth), maxWidth); //width should be within the min and max
        bParams.height = h;
        setLayoutParams(bParams);
    }

    public int getParamWidth() {
        return bParams != null ? bParams.width : minWidth;
    }

}
