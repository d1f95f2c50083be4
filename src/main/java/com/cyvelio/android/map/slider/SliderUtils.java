/*
 * Helpers for the sliding panel: animating its collapsed height, measuring text and list rows, and
 * widening a view's touch area. Row heights start in getHeightForFirstRows, which calls
 * getHeightForCellAtPosition for each row. That method fetches the row view through
 * getViewByPosition, reads its texts and fonts, and measures them with getTextHeight at the width
 * left after the icon, the status columns and padding. It reads the map activity and its slide
 * view from Native, so a row measures 0 when either is missing.
 */
package com.cyvelio.android.map.slider;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.util.UIUtils;

public class SliderUtils {

    /**
     * Animates the panel height from startHeight to endHeight over animDuration milliseconds and
     * sets the new height on every frame.
     */
    public static void animateLayoutHeightChange(final SlidingUpPanelLayout slider, int startHeight, int endHeight, int animDuration) {
        if (slider == null) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofInt(startHeight, endHeight).setDuration(animDuration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                slider.setPanelHeight(value);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim);
        // The interpolator set on the AnimatorSet applies to the height animator, so the height
        // eases in and out instead of changing linearly.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Estimates the pixel height of the row at position as its wrapped simple and detailed text
     * plus progress bar and compat padding, never less than the view's minimum height. A row view
     * that cannot be obtained counts as compat padding alone.
     */
    private static int getHeightForCellAtPosition(int position, ListView listView) {
        MainMapActivity activity = Native.getMapActivity();
        if (activity == null || activity.getSlideView() == null) {
            return 0;
        }
        SlideViewController sliderView = activity.getSlideView();
        int compatPadding = UIUtils.SliderHeights.sliderCompatPadding.size;
        boolean hasLargeImage = sliderView.hasLargeContentImage();
        Resources res = activity.getResources();
        int leftPadding = (int) res.getDimension(R.dimen.listItemLeftPadding);
        // A large content image scales the icon by 1.5, for example from 48 to 72 pixels, which
        // narrows the text width computed below.
        int iconSize = (int) (res.getDimension(R.dimen.genericIconSize)
                * (hasLargeImage ? 1.5f : 1));
        View view = getViewByPosition(position, listView);
        if (view == null) {
            return compatPadding;
        }
        TextView simpleView = (TextView) view.findViewById(R.id.generic_item_simple_text);
        TextView detailsView = (TextView) view.findViewById(R.id.generic_item_detailed_text);
        TextView firstStatusView = (TextView) view.findViewById(R.id.generic_item_simple_status_text);
        TextView secondstStatusView = (TextView) view.findViewById(R.id.generic_item_detailed_status_text);
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.generic_item_progress_bar);
        int progressHeight = 0;
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressHeight = UIUtils.getSizeInPixels(8); //progress height
        }
        String simpleString = null, detailedString = null;
        Typeface simpleTypeface = null, detailedTypeface = null;
        int firstColumnWidth = 0, secondColumnWidth = 0;
        if (simpleView != null) {
            simpleString = (simpleView.getText() != null) ? simpleView.getText().toString() : null;
            simpleTypeface = simpleView.getTypeface();
        }
        if (detailsView != null) {
            detailedString = (detailsView.getText() != null) ? detailsView.getText().toString() : null;
            detailedTypeface = detailsView.getTypeface();
        }
        if (firstStatusView != null && secondstStatusView != null) {
            // A spec of 0 is UNSPECIFIED, so each status column reports its natural unwrapped
            // width.
            firstStatusView.measure(0, 0);
            secondstStatusView.measure(0, 0);
            firstColumnWidth = firstStatusView.getMeasuredWidth();
            secondColumnWidth = secondstStatusView.getMeasuredWidth();
        }
        // The text width is what remains after the icon, the wider status column, four left
        // paddings and two compat paddings. With width 1000, icon 48, column 120, padding 16 and
        // compat padding 8: 1000 - 48 - 120 - 64 - 16 = 752.
        int maxWidth = sliderView.getAvailableWidth() - iconSize - Math.max(firstColumnWidth, secondColumnWidth)
                - 2 * leftPadding - 2 * leftPadding - 2 * compatPadding;
        int simpleHeight = (simpleString != null && simpleString.length() > 0)
                ? getTextHeight(listView.getContext(), simpleString, (int) simpleView.getTextSize(), maxWidth, simpleTypeface) : 0;
        int detailedheight = (detailedString != null && detailedString.length() > 0)
                ? getTextHeight(listView.getContext(), detailedString, (int) detailsView.getTextSize(), maxWidth, detailedTypeface) : 0;
        // Text heights 40 and 30, progress 16 and compat padding 8 sum to 94, which is raised to
        // the view's minimum height if that is larger.
        int compatHeight = Math.max(view.getMinimumHeight(),
                simpleHeight + detailedheight + progressHeight + compatPadding);
        return compatHeight;
    }

    /**
     * Measures the text on a throwaway TextView with the given font and pixel size. Text wraps at
     * up to deviceWidth, and the UNSPECIFIED height spec lets every wrapped line count.
     */
    public static int getTextHeight(Context context, CharSequence text,
                                    int textSize, int deviceWidth, Typeface typeface) {

        TextView textView = new TextView(context);
        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);

        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    // Measures the view with its width limited to deviceWidth
    public static int getTextHeight(TextView view, int deviceWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    // Measures the view with its width limited to deviceWidth
    public static int getTextWidth(TextView view, int deviceWidth) {
        // AT_MOST caps the result at deviceWidth, so short text reports its own narrower width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredWidth();
    }

    /**
     * Returns the on-screen child for a visible position, and otherwise a fresh view from the
     * adapter with no recycled view. The result is null when the list or adapter is missing or the
     * lookup throws.
     */
    private static View getViewByPosition(int pos, ListView listView) {
        if (listView == null) {
            return null;
        }
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                if (listView.getAdapter() != null) {
                    return listView.getAdapter().getView(pos, null, listView);
                }
            } else {
                // A first visible position of 3 with 5 children covers positions 3 to 7, so
                // position 5 maps to child index 2.
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static void extendTouchableArea(final View view, final int size) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            @Override
            public void run() {
                final Rect r = new Rect();
                view.getHitRect(r);
                // Grows the hit rectangle by size pixels on every side; a 40x40 rectangle with
                // size 10 becomes 60x60.
                r.top -= size;
                r.right += size;
                r.bottom += size;
                r.left -= size;
                // A parent holds a single touch delegate, so a later call for another child of the
                // same parent replaces this one.
                parent.setTouchDelegate(new TouchDelegate(r, view));
            }
        });
    }

    // Height of the first two rows after the headers, plus a third row when requested
    public static int getHeightForFirstRows(ListView listView, boolean findAlternativesMode) {
        // Header rows are skipped, so position headersCount is the first data row.
        int headersCount = (listView != null) ? listView.getHeaderViewsCount() : 0;
        // Alternatives mode adds a third row, and when that row measures 0 the first row's height
        // is used instead. The expression max(h2 == 0 ? h0 : 0, h2) yields h0 in that case and h2
        // otherwise.
        return (findAlternativesMode) ?
                getHeightForCellAtPosition(headersCount + 0, listView) + getHeightForCellAtPosition(headersCount + 1, listView)
                        + Math.max(getHeightForCellAtPosition(headersCount + 2, listView) == 0 ? getHeightForCellAtPosition(headersCount + 0, listView) : 0,
                        getHeightForCellAtPosition(headersCount + 2, listView)) :
                getHeightForCellAtPosition(headersCount + 0, listView) + getHeightForCellAtPosition(headersCount + 1, listView);
    }
}
