/*
 * Lays out a content view and a panel that slides up over it from the bottom edge, and tracks the
 * panel's position as a slide offset: 0 is collapsed, 1 is expanded, the anchor fraction is
 * anchored, and a negative value is hidden. setPanelState and finger drags both move the panel
 * through ViewDragHelper. computeScroll drives each frame of a settle, and when the motion stops,
 * settled commits the pending state, notifies the listener and requests layout. While a settle is
 * pending, onLayout places the panel from its current top rather than from the offset. Each touch
 * goes to the slide controller first, and canDrag then decides whether the drag helper sees it.
 */
package com.cyvelio.android.map.slider;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.customview.widget.ViewDragHelper;

/**
 * A layout of two children: the content (first child) and a panel (second child) that slides up over it. The panel
 * shows panelHeight pixels when COLLAPSED, the anchor fraction of its slide range when ANCHORED, all of it when
 * EXPANDED and nothing when HIDDEN; the drag view (or the whole panel) drags it, and the listener hears each change.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onPanelHiddenExecuted(View panel, Interpolator interpolator, int duration);

        void onPanelShownExecuted(View panel, Interpolator interpolator, int duration);

        void onPanelCollapsedStateY(View panel, boolean value);

        void onPanelExpandedStateY(View panel, boolean value);

        void onPanelLayout(View panel, PanelState state);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * This duration is only handed to the listener with hide and show notifications; the slide
     * itself runs at ViewDragHelper's own speed.
     */
    private static final int SLIDE_DURATION = 300;
    private final Interpolator mInterpolator = new DecelerateInterpolator();
    private final ViewDragHelper mDragHelper;

    private int mPanelHeight;
    /**
     * The fraction of the slide range where ANCHORED rests. At 1 the anchor equals expanded, and
     * onViewReleased then skips the anchored stop.
     */
    private float mAnchorPoint = 1.f;
    /**
     * Pixels taken off the slide range. Only adjustSlideRange changes this value, and it adds to
     * it.
     */
    private int mSlideRangeDelta;
    /**
     * The panel position as a fraction of the slide range: 0 collapsed, 1 expanded, negative when
     * hidden.
     */
    private float mSlideOffset;
    private PanelState mState = PanelState.COLLAPSED;
    /**
     * The last state passed to onPanelLayout, so a state is reported once when it changes rather
     * than on every layout pass.
     */
    private PanelState mLastNotifiedState;
    private boolean mOverlayed;
    /**
     * While this is true, setPanelState only stores the state and offset, because there is no
     * measured geometry to animate against. It is set again on each attach to a window.
     */
    private boolean mFirstLayout = true;

    private View mDragView;
    private View mSecondaryDragView;
    private View mScrollableView;
    private View mHorizontalScrollableView;
    private View mSkipFadeClickView;
    private View.OnClickListener mFadeOnClickListener;
    private PanelSlideListener mListener;
    private SlideViewController mSlideViewController;
    private Activity mParentActivity;
    private final ScrollableViewHelper mScrollableViewHelper = new ScrollableViewHelper();

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A sensitivity of 0.5 doubles the helper's touch slop, so a drag starts only after a
        // larger finger movement.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    /**
     * The panel is the second child. With fewer than two children there is no panel, and the
     * callers check for null.
     */
    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setSlideViewController(SlideViewController controller) {
        mSlideViewController = controller;
    }

    public void setParentActivity(Activity activity) {
        mParentActivity = activity;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void setOverlayed(boolean overlayed) {
        mOverlayed = overlayed;
        requestLayout();
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setSecondaryDragView(View dragView) {
        mSecondaryDragView = dragView;
    }

    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public void setHorizontalScrollableView(View scrollableView) {
        mHorizontalScrollableView = scrollableView;
    }

    public void setSkipFadeClickView(View view) {
        mSkipFadeClickView = view;
    }

    public void setFadeOnClickListener(View.OnClickListener listener) {
        mFadeOnClickListener = listener;
    }

    public void setPanelHeight(int height) {
        // An unchanged height causes no relayout. Before the first layout, the new value is simply
        // picked up by that layout.
        if (mPanelHeight == height) {
            return;
        }
        mPanelHeight = height;
        if (!mFirstLayout) {
            requestLayout();
        }
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    /** Pixels the panel travels between COLLAPSED and EXPANDED. */
    public int getSlideRange() {
        View p = panel();
        if (p == null) {
            return 0;
        }
        // The travel is the smaller of the panel height and the inner height, minus the collapsed
        // strip and the adjustment. For example, a 1000px panel in a 1600px layout with 20px top
        // and bottom padding, panelHeight 200 and no adjustment gives min(1000, 1560) - 200 = 800.
        // The result is clamped at 0, so a short panel never gives a negative range.
        return Math.max(0, Math.min(p.getMeasuredHeight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom())
                - mPanelHeight - mSlideRangeDelta);
    }

    public void adjustSlideRange(int delta) {
        mSlideRangeDelta += delta;
    }

    public float getAnchorPoint() {
        return mAnchorPoint;
    }

    /**
     * Sets the anchor as a fraction of the slide range; relayout lays the panel out again, and moveIfAnchored moves
     * an anchored panel to the new anchor.
     */
    public void setAnchorPoint(float anchorPoint, boolean relayout, boolean moveIfAnchored) {
        // Fractions outside (0, 1] are ignored; an anchor of 0 would coincide with collapsed.
        if (anchorPoint <= 0 || anchorPoint > 1) {
            return;
        }
        mAnchorPoint = anchorPoint;
        // Moving an anchored panel takes precedence over relayout, because slideTo and settled
        // request layout themselves.
        if (moveIfAnchored && mState == PanelState.ANCHORED) {
            slideTo(anchorPoint, PanelState.ANCHORED);
        } else if (relayout) {
            requestLayout();
        }
    }

    /**
     * Sets the collapsed height and keeps an anchored panel where it stands on screen; true when the panel is
     * anchored (its anchor fraction then changed).
     */
    public boolean keepAnchorPoint(int collapsedSize) {
        if (mState != PanelState.ANCHORED) {
            setPanelHeight(collapsedSize);
            return false;
        }
        // First the height shown at the old anchor is computed, then the fraction that shows the
        // same height under the new collapsed size. For example, panelHeight 200, range 800 and
        // anchor 0.5 show 200 + 400 = 600px. With collapsedSize 300 the range becomes 700, and the
        // new anchor is (600 - 300) / 700 ≈ 0.43.
        int oldRange = getSlideRange();
        int visible = mPanelHeight + (int) (mAnchorPoint * oldRange);
        // The field is assigned directly, not through setPanelHeight, so that getSlideRange sees
        // the new height before the anchor is recomputed.
        mPanelHeight = collapsedSize;
        int newRange = getSlideRange();
        // With no range left, the anchor stays as it was. Otherwise it is clamped to [0.01, 1], so
        // it never reaches the 0 that setAnchorPoint rejects.
        if (newRange > 0) {
            mAnchorPoint = Math.max(0.01f, Math.min(1.f, (visible - collapsedSize) / (float) newRange));
            mSlideOffset = mAnchorPoint;
        }
        requestLayout();
        return true;
    }

    public PanelState getPanelState() {
        return mState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING is entered only by the drag callbacks and slideTo; it cannot be requested here.
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        // Before the first layout, or with no panel, there is nothing to animate: the state and
        // offset are stored and applied by the next layout. A change to hidden still notifies the
        // listener, with a duration of 0.
        if (mFirstLayout || panel() == null) {
            boolean wasHidden = mState == PanelState.HIDDEN;
            mState = state;
            mSlideOffset = offsetFor(state);
            if (state == PanelState.HIDDEN && !wasHidden && mListener != null && panel() != null) {
                mListener.onPanelHiddenExecuted(panel(), mInterpolator, 0);
            }
            requestLayout();
            return;
        }
        // Requesting the current state is ignored only when the helper is idle. During a drag or a
        // settle, the panel is sent back to that state.
        if (state == mState && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            return;
        }
        // The listener hears of a hide or a show before the slide starts, together with the
        // interpolator and duration it can use for its own animations.
        if (state == PanelState.HIDDEN && mListener != null) {
            mListener.onPanelHiddenExecuted(panel(), mInterpolator, SLIDE_DURATION);
        } else if (mState == PanelState.HIDDEN && mListener != null) {
            mListener.onPanelShownExecuted(panel(), mInterpolator, SLIDE_DURATION);
        }
        slideTo(offsetFor(state), state);
    }

    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1.f;
            case ANCHORED:
                return mAnchorPoint;
            case HIDDEN:
                int range = getSlideRange();
                // Hidden lies one collapsed height below collapsed. For example, panelHeight 200
                // with range 800 gives -0.25. With no range the offset is -1.
                return range > 0 ? -(float) mPanelHeight / range : -1.f;
            default:
                return 0.f;
        }
    }

    private int topFor(float offset) {
        // Gives the panel top for an offset, measured up from the bottom padding edge. With height
        // 1600, bottom padding 20, panelHeight 200 and range 800, offset 0 gives 1380, 0.5 gives
        // 980 and 1 gives 580.
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - (int) (offset * getSlideRange());
    }

    private float offsetForTop(int top) {
        int range = getSlideRange();
        // This is the inverse of topFor: in that example, a top of 980 gives (1380 - 980) / 800 =
        // 0.5. A zero range maps to 0 instead of dividing by zero.
        return range == 0 ? 0 : (float) (topFor(0) - top) / range;
    }

    private void slideTo(float offset, PanelState target) {
        View p = panel();
        mSlideOffset = offset;
        // Without a panel or a finished layout, the target state is taken at once and the next
        // layout places the panel.
        if (p == null || !isLaidOut()) {
            mState = target;
            requestLayout();
            return;
        }
        // The target is recorded before the helper starts, so computeScroll and onLayout know a
        // settle is running and which state it ends in.
        mPendingState = target;
        // smoothSlideViewTo returns false when the panel already sits at the target top; the state
        // then settles at once.
        if (mDragHelper.smoothSlideViewTo(p, p.getLeft(), topFor(offset))) {
            setStateInternal(PanelState.DRAGGING);
            postInvalidateOnAnimation();
        } else {
            settled(target);
        }
    }

    private PanelState mPendingState;

    /**
     * The pending target is cleared before layout, so onLayout places the panel from the stored
     * offset and reports the new state to onPanelLayout.
     */
    private void settled(PanelState state) {
        mPendingState = null;
        setStateInternal(state);
        requestLayout();
    }

    private void setStateInternal(PanelState state) {
        // A repeated state is not announced again. DRAGGING has no callback in the switch below.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener == null || panel() == null) {
            return;
        }
        switch (state) {
            case COLLAPSED:
                mListener.onPanelCollapsed(panel());
                break;
            case EXPANDED:
                mListener.onPanelExpanded(panel());
                break;
            case ANCHORED:
                mListener.onPanelAnchored(panel());
                break;
            case HIDDEN:
                mListener.onPanelHidden(panel());
                break;
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each animation frame: while the helper is still settling, another frame is
        // requested, and once it stops, any pending target is committed.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (mPendingState != null && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            settled(mPendingState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Unless the panel is overlaid, the content is shortened by the collapsed height so
            // the panel's strip does not cover it. The panel itself is measured against the full
            // inner height.
            int childHeight = i == 0 && !mOverlayed ? innerHeight - mPanelHeight : innerHeight;
            int ws = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                    : lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int hs = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                    : lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View p = panel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft();
            // The content sits at the top padding. A hidden panel with no settle pending sits just
            // below the bottom padding edge. During a settle, the panel's current top is turned
            // back into an offset, so a relayout keeps the panel where the helper has moved it.
            int top = child != p ? getPaddingTop()
                    : mPendingState == null && mState == PanelState.HIDDEN ? getMeasuredHeight() - getPaddingBottom()
                    : topFor(mPendingState != null ? offsetForTop(child.getTop()) : mSlideOffset);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // From here on, setPanelState animates instead of only storing the state.
        mFirstLayout = false;
        // The state is reported only when nothing is pending and it has changed, so layouts during
        // a settle and repeated layouts do not notify again.
        if (p != null && mListener != null && mPendingState == null && mState != mLastNotifiedState) {
            mLastNotifiedState = mState;
            mListener.onPanelLayout(p, mState);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a reattach there is no valid geometry to animate against until the next layout.
        mFirstLayout = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees each touch dispatched to this layout, including touches the panel
        // ignores, unless the activity is finishing.
        if (mSlideViewController != null && (mParentActivity == null || !mParentActivity.isFinishing())) {
            mSlideViewController.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // getX and getY are relative to this layout, so its screen origin is added before
        // comparing with the view's screen position.
        int x = parentLocation[0] + (int) ev.getX();
        int y = parentLocation[1] + (int) ev.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth() && y >= viewLocation[1]
                && y < viewLocation[1] + view.getHeight();
    }

    private boolean canDrag(MotionEvent ev) {
        View p = panel();
        // A touch on the horizontal scroller never starts a drag, so its sideways scrolling is not
        // taken over.
        if (p == null || mState == PanelState.HIDDEN || isUnder(mHorizontalScrollableView, ev)) {
            return false;
        }
        // With no drag view set, the whole panel drags. Over the scrollable view, it drags only
        // when that view is at its top, so a scrolled list scrolls back first.
        if (mDragView == null && mSecondaryDragView == null) {
            return isUnder(p, ev) && (mScrollableView == null || !isUnder(mScrollableView, ev)
                    || mScrollableViewHelper.getScrollableViewScrollPosition(mScrollableView, true) <= 0);
        }
        return isUnder(mDragView, ev) || isUnder(mSecondaryDragView, ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The decision is made on ACTION_DOWN. Cancelling resets the helper's tracking for a
        // gesture it may not start.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !canDrag(ev)) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View p = panel();
        int action = ev.getActionMasked();
        // While a fade click listener is set and the panel is open, a tap outside the panel and
        // outside the skip view is consumed. The down event is claimed so that the up event
        // arrives, and the up event fires the listener.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && mFadeOnClickListener != null
                && p != null && mState != PanelState.COLLAPSED && mState != PanelState.HIDDEN && !isUnder(p, ev)
                && !isUnder(mSkipFadeClickView, ev)) {
            if (action == MotionEvent.ACTION_UP) {
                mFadeOnClickListener.onClick(this);
            }
            return true;
        }
        // Touches that cannot start a drag pass through. Once the helper is dragging or settling,
        // touches keep going to it so the gesture is not cut off.
        if (!canDrag(ev) && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so the framework converts other kinds through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured; the content child never moves.
            return child == panel();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (mSlideViewController != null) {
                mSlideViewController.didStartPanelSlide();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Each move, whether by finger or by settle, updates the offset and notifies the
            // listener. The two Y flags tell whether the panel is at the collapsed end or the
            // expanded end.
            mSlideOffset = offsetForTop(top);
            if (mListener != null) {
                mListener.onPanelSlide(changedView, mSlideOffset);
                mListener.onPanelCollapsedStateY(changedView, mSlideOffset <= 0);
                mListener.onPanelExpandedStateY(changedView, mSlideOffset >= 1);
            }
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // Only the start of a finger drag changes the state here; the end is handled by
                // onViewReleased and settled.
                setStateInternal(PanelState.DRAGGING);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling (negative y velocity) stops at the anchor if it starts below it, and
            // expands otherwise. A downward fling stops at the anchor if it starts above it, and
            // collapses otherwise. Without velocity, the panel goes to the anchor when that is
            // nearer than either end. For example, with anchor 0.5 and release at 0.4: |0.4 - 0.5|
            // = 0.1 < min(0.4, 0.6), so the target is ANCHORED.
            float offset = mSlideOffset;
            PanelState target;
            if (yvel < 0) {
                target = offset < mAnchorPoint && mAnchorPoint < 1 ? PanelState.ANCHORED : PanelState.EXPANDED;
            } else if (yvel > 0) {
                target = offset > mAnchorPoint && mAnchorPoint < 1 ? PanelState.ANCHORED : PanelState.COLLAPSED;
            } else if (mAnchorPoint < 1 && Math.abs(offset - mAnchorPoint) < Math.min(offset, 1 - offset)) {
                target = PanelState.ANCHORED;
            } else {
                target = offset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
            }
            // The target offset and the pending state are set before the settle starts, so
            // onLayout and computeScroll finish at the right place.
            mSlideOffset = offsetFor(target);
            mPendingState = target;
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(mSlideOffset));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above 0 lets the helper treat vertical movement as a drag.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // A dragged panel is kept between the expanded top (the smallest) and the collapsed
            // top (the largest), so a drag cannot reach the hidden position.
            return Math.min(Math.max(top, topFor(1.f)), topFor(0.f));
        }
    }
}
