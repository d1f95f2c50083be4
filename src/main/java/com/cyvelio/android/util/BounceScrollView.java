/*
 * ScrollView with an overscroll bounce. While the content sits at the top or bottom edge, a drag
 * moves the first child by a quarter of the finger's movement. On release the child is put back at
 * the bounds saved in rectangle, and a short animation slides it there.
 */
package com.cyvelio.android.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect rectangle = new Rect();
    /**
     * False means the next ACTION_MOVE starts a gesture, so its delta is dropped because yValue
     * still holds a position from an earlier gesture.
     */
    private boolean isCount = false;
    private View innerView;
    private float yValue;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            innerView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (innerView != null) {
            commOnTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void commOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float preY = yValue;
                float nowY = ev.getY();
                // Positive when the finger moves up. Example: yValue 300 and a new Y of 260 give
                // deltaY 40, and the child moves up 40 / 4 = 10 px.
                int deltaY = (int) (preY - nowY);
                if (!isCount) {
                    deltaY = 0; // reset deltaY
                }
                yValue = nowY;
                if (isMoveNeed()) {
                    // The undisplaced bounds are saved only once per bounce. They stay until
                    // animation() restores the child and empties the rectangle.
                    if (rectangle.isEmpty()) {
                        rectangle.set(innerView.getLeft(), innerView.getTop(), innerView.getRight(), innerView.getBottom());
                    }
                    // Scroll  move
                    innerView.layout(innerView.getLeft(),
                        innerView.getTop() - deltaY / 4, innerView
                        .getRight(), innerView.getBottom() - deltaY / 4);
                }
                isCount = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isNeedAnimation()) {
                    animation();
                    isCount = false;
                }
            default:
                break;
        }
    }

    // animation
    public void animation() {
        // Built before the child is laid out again, so the animation starts at the displaced top
        // and ends at the saved top.
        TranslateAnimation ta = new TranslateAnimation(0, 0,
            innerView.getTop(), rectangle.top);
        ta.setDuration(150);
        innerView.startAnimation(ta);
        innerView.layout(rectangle.left, rectangle.top, rectangle.right,
            rectangle.bottom);
        rectangle.setEmpty();
    }

    public boolean isNeedAnimation() {
        return !rectangle.isEmpty();
    }

    public boolean isMoveNeed() {
        // offset is the largest scroll position. Example: child height 1500 and view height 1000
        // give 500, so a move counts at scrollY 0 or 500.
        int offset = innerView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return (scrollY == 0 || scrollY == offset);
    }

}
