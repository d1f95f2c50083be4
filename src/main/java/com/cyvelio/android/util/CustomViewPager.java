/*
 * ViewPager whose swiping can be switched off. While disabled it neither intercepts touches nor
 * handles them, so children still receive them.
 */
package com.cyvelio.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//Custom ViewPager class is needed to disable swipe functionality
public class CustomViewPager extends ViewPager {
    /**
     * Boxed Boolean, so a null passed to disableScroll makes the next touch throw
     * NullPointerException when it is unboxed.
     */
    private Boolean disable = false;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !disable ? super.onInterceptTouchEvent(event) : false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !disable ? super.onTouchEvent(event) : false;
    }

    public void disableScroll(Boolean value) {
        disable = value;
    }
}
