/*
 * Shows a right-aligned drop-down list of filter choices whose content arrives asynchronously
 * through a CachedViewData. The data-taking constructor styles the view and calls setViewData,
 * which registers the cache with JNI_Callbacks under the data's view id and asks it to reload.
 * When the refresh finishes, onRefreshFilterDataFinished merges the new data, sizes the view,
 * reveals it with an animation and installs a fresh SimpleFilterAdapter. Tapping a row while
 * visible forwards the tap to the cache and hides the list, and hiding it unregisters the cache
 * and tells it the view closed. SimpleFilterAdapter renders only chapter 0 of the cache.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

public class GEMFilterView extends ListView implements CachedViewData.RefreshFilterDataListener {
    /**
     * Fixed id that onVisibilityChanged compares against, so only visibility changes of this list
     * itself, not of an ancestor, trigger the close handling.
     */
    final private int filterViewId = 1011;

    private SimpleFilterAdapter adapter;
    private Context context;
    /**
     * Created anew by each setViewData call; shared with the adapter and registered with
     * JNI_Callbacks until the list is hidden.
     */
    private CachedViewData cachedViewData;
    private boolean nightColors;
    /**
     * Width budget from the caller; it scales both the layout width in setLayoutParams and the
     * height cap in onMeasure.
     */
    private int maxWidth;

    /**
     * The two framework constructors leave context, cachedViewData and maxWidth unset, so
     * setLayoutParams returns early and onMeasure caps the height at 0.
     */
    public GEMFilterView(Context context, AttributeSet at) {
        super(context, at);
    }

    public GEMFilterView(Context context) {
        super(context);
    }

    public GEMFilterView(Context context, final UIGenericViewData filterViewData, boolean nightColors, int maxWidth) {
        super(context);
        this.context = context;
        this.nightColors = nightColors;
        this.maxWidth = maxWidth;

        // Set before any visibility change so onVisibilityChanged can recognize this view.
        setId(filterViewId);

        setBackgroundResource(nightColors?
            R.drawable.filter_view_night_background:
            R.drawable.filter_view_background
        );

        //send request for filterView items with action
        setViewData( filterViewData );
        setOnItemClickListener( itemClickListener );
    }

    /**
     * The new cache is registered under the data's view id and linked to this view and this
     * listener before reloadData, so the finished refresh reaches onRefreshFilterDataFinished.
     */
    public void setViewData( UIGenericViewData filterViewData )
    {
        this.cachedViewData = new CachedViewData(filterViewData, false, false);

        JNI_Callbacks.registerFilterCachedViewData(filterViewData.getViewId(), this.cachedViewData );
        this.cachedViewData.setFilterView( this );
        this.cachedViewData.setRefreshFilterDataListener(this);
        this.cachedViewData.reloadData();
    }

    /**
     * Every invalidate also re-applies the layout params so the width follows the latest cached
     * data; setLayoutParams returns early while no cache or context exists.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        //set layout params according data received in cachedViewMap...
        setLayoutParams();
    }

    /**
     * Width is maxWidth times the gem_filter_view_width fraction resource (getFraction with base
     * 1), and height wraps content; for example maxWidth 800 and a fraction of 0.5 give 400
     * pixels.
     */
    public void setLayoutParams ()
    {
        if(cachedViewData == null
                || context == null
                || context.getResources() == null)
            return;
        //depending on UIView's width
        float vWidth = this.maxWidth * context.getResources().getFraction(R.fraction.gem_filter_view_width, 1, 1);
        // The RelativeLayout params pin the list to the top-right corner, so the parent is
        // expected to be a RelativeLayout.
        setLayoutParams( getLayoutParams((int)vWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Keeps the caller's width spec but replaces the height spec with AT_MOST three quarters of
     * maxWidth; with maxWidth 800 the list grows to at most 600 pixels tall and scrolls beyond
     * that.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (this.maxWidth * 0.75f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec( width, MeasureSpec.AT_MOST));
    }

    private RelativeLayout.LayoutParams getLayoutParams (int width, int height)
    {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return params;
    }

    /**
     * Takes a Context, not a ListAdapter: each call builds a new SimpleFilterAdapter over the
     * current cache, applies the night style and installs it.
     */
    public void setAdapter (Context ctx) {
        adapter = new SimpleFilterAdapter(ctx, cachedViewData);
        adapter.setNightStyle(nightColors);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the exit animation for GONE or INVISIBLE and the enter animation for VISIBLE before
     * passing the value on; loading the animation uses the context stored by the data constructor.
     */
    @Override
    public void setVisibility(final int visibility) {
        Animation animation = null;
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            animation = AnimationUtils.loadAnimation(context, R.anim.gem_anim_filter_view_exit);
        } else if (visibility == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(context, R.anim.gem_anim_filter_view_enter);
        }
        if (animation != null) {
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }

    /**
     * Runs for changes of this view or an ancestor; only when this list itself becomes GONE or
     * INVISIBLE does it unregister the cache, drop this refresh listener and notify the cache that
     * the view closed. Showing the list again does not re-register, so further refreshes need a
     * new setViewData call.
     */
    @Override
    protected void onVisibilityChanged(View changedView, final int visibility) {
        if (changedView != null
                && changedView.getId() == filterViewId
                && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            if (cachedViewData != null) {
                JNI_Callbacks.unregisterFilterCachedViewData(cachedViewData.getViewId());
                this.cachedViewData.setRefreshFilterDataListener(null);
                this.cachedViewData.notifyCloseView();
            }
        }
    }

    /**
     * Taps while the list is not visible are ignored; otherwise the tap reaches the cache through
     * the adapter and the list hides, which in turn runs the close handling in
     * onVisibilityChanged.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick (AdapterView<?> av, View view, int position, long id) {
            if (getVisibility() == View.VISIBLE) {
                if (adapter != null) {
                    adapter.onTapItem(position);
                }
                setVisibility(View.GONE);
            }
        }

    };

    /**
     * Order matters: the pending update is merged into the cache and cleared before the layout and
     * the new adapter read it, and the list is shown before the adapter is installed.
     */
    @Override
    public void onRefreshFilterDataFinished() {
        if (cachedViewData != null) {
            cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
            cachedViewData.clearUpdatedData();
            setLayoutParams();
            setVisibility(View.VISIBLE);
            setAdapter(context);
        }
    }

    /**
     * Assumes setAdapter(Context) already ran; adapter stays null until the first refresh
     * finishes.
     */
    public void refreshAdapterData()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over chapter 0 of the cache; item and id are just the position, and per-row flags
     * from the cache decide which rows are enabled.
     */
    public class SimpleFilterAdapter extends BaseAdapter{
        /**
         * Reassigned on every getView call, so it holds the holder of the row bound most recently.
         */
        private ViewHolder holder;
        private CachedViewData cvData;
        private Context context;
        private boolean nightStyle = false;

        final private int CHAPTER = 0;

        public SimpleFilterAdapter(Context context, final CachedViewData cachedViewData) {
            this.context = context;
            this.cvData = cachedViewData;
        }

        /**
         * Changing the style redraws rows because getColorStateList reads it each time a row
         * binds.
         */
        public void setNightStyle(boolean nightStyle) {
            this.nightStyle = nightStyle;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A missing cache or one reporting no chapters gives an empty list.
            if (cvData == null || cvData.getChaptersCount() <= 0) {
                return 0;
            }
            // only the items of the first chapter are counted
            return cvData.getItemsCount(CHAPTER);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is disabled when the cache returns FALSE for showing selection when pressed, or
         * FALSE for isEnabled; a null from either call means no constraint, so rows default to
         * enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            if (cvData.showSelectionWhenPressed(CHAPTER, position) != null) {
                if (!cvData.showSelectionWhenPressed(CHAPTER, position)) {
                    return false;
                }
            }
            return (cvData.isEnabled(CHAPTER, position) != null) ? cvData.isEnabled(CHAPTER, position) : true;
        }

        /**
         * Returning false makes the list consult isEnabled for each row.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * A recycled row reuses the ViewHolder stored in its tag; a new row is inflated without a
         * parent and given the small list-item minimum height.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.generic_list_item_status_image, null);
                holder = new ViewHolder();
                holder.contentImage = (ImageView) convertView.findViewById(R.id.generic_item_content_icon);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.generic_item_status_icon);
                holder.label = (TextView) convertView.findViewById(R.id.generic_item_simple_text);
                convertView.setTag(holder);
                convertView.setMinimumHeight(UIUtils.ListItemSizes.smallHeight.size);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.setViews(position);
            return convertView;
        }

        public void onTapItem (int position) {
            if (cvData != null) {
                cvData.onTap(CHAPTER, position);
            }
        }

        private class ViewHolder {
            ImageView contentImage;
            ImageView statusImage;
            TextView label;

            /**
             * Binds one row; null from isEnabled counts as enabled, and the same flag drives the
             * label and both icons.
             */
            public void setViews (int position) {
            	if(cvData == null)
            		return;
                boolean enabled = !Boolean.FALSE.equals(cvData.isEnabled(CHAPTER, position));
                if (label != null) {
                    label.setEnabled(enabled);
                    label.setText (cvData.getSimpleText(CHAPTER, position));
                    label.setTextColor(getColorStateList(nightStyle));
                }
                if (contentImage != null){
                    // The content icon depends first on the chapter: if it has content images,
                    // only a row with no bitmap whose cell style is EICSButton hides the icon, and
                    // any other row gets its bitmap set even when that bitmap is null.
                    if (cvData.hasContentImage(CHAPTER)){
                        contentImage.setVisibility(View.VISIBLE);
                        contentImage.setEnabled(enabled);
                        Bitmap imageBmp = cvData.getContentImage(CHAPTER, position);
                        if (imageBmp != null ||
                            (cvData.getItemCellStyle(CHAPTER, position) !=
                             UIGenericViewData.ItemCellStyle.EICSButton.getNumVal())
                           ) {
                            contentImage.setImageBitmap(imageBmp);
                        } else {
                            contentImage.setVisibility(View.GONE);
                        }
                    } else {
                        contentImage.setVisibility(View.GONE);
                    }
                }
                if (statusImage != null){
                    if (cvData.hasStatusImage(CHAPTER, position)){
                        statusImage.setVisibility(View.VISIBLE);
                        Drawable drawable = cvData.getStatusImageDrawable(CHAPTER, position);
                        statusImage.setImageDrawable(drawable);
                        // Status icons are tinted with the toolbar background color whatever the
                        // night style.
                        statusImage.setColorFilter( getResources().getColor(R.color.toolbar_bgnd_color));
                        statusImage.setEnabled(enabled);
                    } else {
                        statusImage.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * ColorStateList picks the first matching state set, so enabled rows get white at
             * night or black by day and disabled rows get gray.
             */
            private ColorStateList getColorStateList(boolean nightStyle) {
                final int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled},//enabled
                        new int[]{-android.R.attr.state_enabled},//disabled
                };
                final int[] colors = new int[]{
                        nightStyle ? Color.WHITE : Color.BLACK,
                        Color.GRAY,
                };
                return new ColorStateList(states, colors);
            }
        }
    }
}
