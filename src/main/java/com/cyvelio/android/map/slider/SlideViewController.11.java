package com.cyvelio.android.map.slider;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.android.R;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.ElevationViewData;
import com.cyvelio.android.mvc.GenericPagerActivityData;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SlideViewController {

    /**
     * Implemented by views shown in the slider. The list view, large-image flag and
     * light-conditions hook are optional and default to null, false and no-op.
     */
    public interface ISlideView {
        float getAnchoredPoint();

        int getAnchoredSize();

        int getCollapsedSize();

        default ListView getListView() {
            return null;
        }

        long getViewId();

        default boolean hasLargeContentImage() {
            return false;
        }

        default void onLightConditionsUpdated() {
        }

        void onPanelLayout(SlidingUpPanelLayout.PanelState new_state);

        void onPanelStateChanged(SlidingUpPanelLayout.PanelState state);

        void resize(TViewSize new_size);

        boolean viewWasCreated();
    }

    /**
     * Runs on the timer thread, so the collapse is posted to the UI thread before the panel is
     * touched.
     */
    private class CollapseViewTask extends TimerTask {
        private CachedViewData m_cachedData;

        public CollapseViewTask(CachedViewData cachedData) {
            m_cachedData = cachedData;
        }

        @Override
        public void run() {
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // collapse only if the data this task was created for is still the current one
                    if (m_cachedData != null && m_cachedData == m_cachedViewData) {
                        if (m_slidingUpPaneLayout != null) {
                            m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                }
            });
        }
    }

    public enum TSliderViewType {
        ESVTUnknown,
        ESVTListView,
        ESVTListViewGroupedSettings,
        ESVTElevationProfileView,
        ESVTPagerView,
        ESVTExpandableListView
    }

    public enum TViewSize {
        EViewSizeSmall,
        EViewSizeMiddle,
        EViewSizeLarge,
        EViewSizeUndefined
    }

    /**
     * Set when an open request must wait for the current view to be created; didCreateView
     * consumes it.
     */
    private boolean m_bWillOpenAfterCurrentViewIsCreated;
    private int m_availableWidth;
    private MainMapActivity m_parentActivity;
    private CardView m_slideView;
    private boolean m_bIsClosing;
    private CachedViewData m_cachedViewData;

    /**
     * -1 means no view is about to open; didCreateView resets it.
     */
    private long m_aboutToOpenViewId = -1;

    private TViewSize m_initialViewSize = TViewSize.EViewSizeUndefined;

    /**
     * -1 together with ESVTUnknown means no view is waiting to be opened.
     */
    private long m_pendingOpenViewId = -1;
    private TSliderViewType m_pendingOpenViewType = TSliderViewType.ESVTUnknown;

    private SlidingUpPanelLayout m_slidingUpPaneLayout;
    private EditText m_navMenuSearch;

    /**
     * View data of the views shown in the slider.
     */
    private List<Object> m_viewDataList = new ArrayList<>();

    /**
     * Returns 0 when no fragment is active or the fragment name is not one of the three slider
     * fragments.
     */
    private int getCollapsedViewHeight() {
        String activeFragment = m_parentActivity.getCurrentFragment();
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                return getCollapsedSizeListViewFragment();
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                return getCollapsedSizeElevationProfileFragment();
            } else if (activeFragment.equals("PagerFragment")) {
                return getCollapsedSizePagerFragment();
            }
        }

        return 0;
    }

    private void setCollapsedViewHeight() {
        if (m_parentActivity.getCurrentFragment() != null) {
            boolean isInLandscape = isInLandscape();
            int collapsedViewHeight = getCollapsedViewHeight();
            if (isInLandscape) {
                // In landscape the current width is kept and only the height changes.
                setSlideViewWidthAndHeight(m_slideView.getWidth(), collapsedViewHeight);
            } else {
                setSlideViewHeight(collapsedViewHeight);
            }
        }
    }

    /**
     * A null view data is ignored. An entry whose id matches viewId is replaced in place;
     * otherwise the data is appended, so each id appears at most once.
     */
    public void addViewDataToViewDataList(Object viewData, long viewId) {
        if (viewData != null) {
            int size = m_viewDataList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (getViewId(i) == viewId) {
                        m_viewDataList.set(i, viewData);
                        return;
                    }
                }
            }

            m_viewDataList.add(viewData);
        }
    }

    public void didCreateView(long viewId) {
        m_aboutToOpenViewId = -1;

        if (m_bWillOpenAfterCurrentViewIsCreated) {
            m_bWillOpenAfterCurrentViewIsCreated = false;

            if (m_pendingOpenViewId >= 0){
                // Opening is deferred 500 ms after creation. The pending id is checked again
                // because it may be cleared before the delay ends.
                AppUtils.runDelayedOnUIThread(() -> {
                    if (m_pendingOpenViewId >= 0) {
                        openSlider(m_pendingOpenViewId, m_pendingOpenViewType);
                        // Cleared after opening so the same pending view is not opened twice.
                        resetPendingView();
                    }
                }, 500);
            }
        }
    }

    private void resetPendingView() {
        m_pendingOpenViewId = -1;
        m_pendingOpenViewType = TSliderViewType.ESVTUnknown;
    }

    private SlideViewController.TSliderViewType getCurrentViewType() {
        String activeFragment = m_parentActivity.getCurrentFragment();
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                return TSliderViewType.ESVTListView;
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                return TSliderViewType.ESVTElevationProfileView;
            } else if (activeFragment.equals("PagerFragment")) {
                return TSliderViewType.ESVTPagerView;
            }
        }

        return TSliderViewType.ESVTUnknown;
    }

    private TSliderViewType getViewType(int viewDataListPosition){
        if (viewDataListPosition >= 0 && viewDataListPosition < m_viewDataList.size()) {

            Object viewData = m_viewDataList.get(viewDataListPosition);
            if (viewData != null) {
                if (viewData instanceof CachedViewData) {
                    return TSliderViewType.ESVTListView;
                } else if (viewData instanceof ElevationViewData) {
                    return TSliderViewType.ESVTElevationProfileView;
                } else if (viewData instanceof GenericPagerActivityData) {
                    return TSliderViewType.ESVTPagerView;
                }
            }
        }

        return TSliderViewType.ESVTUnknown;
    }

    /**
     * Computed only once; later calls return while a size is already set. A position of -1 means
     * use m_cachedViewData. A default navigation menu header gives the small size; anything else
     * gives the middle size.
     */
    private void setInitialViewSize(int viewDataListPosition) {
        if (m_initialViewSize != TViewSize.EViewSizeUndefined) {
            return;
        } else {
            if (viewDataListPosition == -1) {
                if (m_cachedViewData != null && m_cachedViewData.hasHeader() &&
                        m_cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                    m_initialViewSize = TViewSize.EViewSizeSmall;
                } else {
                    m_initialViewSize = TViewSize.EViewSizeMiddle;
                }
            } else if (viewDataListPosition >= 0 && viewDataListPosition < m_viewDataList.size()) {
                Object nViewData = m_viewDataList.get(viewDataListPosition);
                // A null entry leaves the size undefined, so a later call can still set it.
                if (nViewData != null) {
                    if (nViewData instanceof CachedViewData) {
                        CachedViewData cachedViewData = (CachedViewData) nViewData;

                        if (cachedViewData != null && cachedViewData.hasHeader() &&
                                cachedViewData.getHeaderType() == UIGenericViewData.THeaderType.EHTNavigationMenuDefault.ordinal()) {
                            m_initialViewSize = TViewSize.EViewSizeSmall;
                        } else {
                            m_initialViewSize = TViewSize.EViewSizeMiddle;
                        }
                    } else {
                        m_initialViewSize = TViewSize.EViewSizeMiddle;
                    }
                }
            } else {
                m_initialViewSize = TViewSize.EViewSizeMiddle;
            }
        }
    }

    /**
     * Hides the panel after 500 ms, but only if closing is still in progress and the panel is not
     * already hidden.
     */
    private void retryClosing() {
        AppUtils.runDelayedOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (m_bIsClosing && m_slidingUpPaneLayout != null) {
                    if (m_slidingUpPaneLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        m_slidingUpPaneLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        stopCollapseViewTimer();
                    }
                }
            }
        }, 500);
    }

    public void updateNavMenuSearchBox(CachedViewData cachedViewData) {
        if (m_parentActivity != null && cachedViewData != null && m_navMenuSearch != null) {
            Editable text = m_navMenuSearch.getText();
            String textValue = null;
            if (text != null) {
                textValue = text.toString();
            }
            // The incoming filter icon is hidden while the search box is empty.
            boolean hideIncomingFilter = textValue == null || textValue.length() == 0;
            m_parentActivity.setEditTextIcons(m_navMenuSearch, cachedViewData.getFilterIconId(), hideIncomingFilter);

            // Text colour and background follow the day or night colour set.
            if (!ThemeManager.areNightColorsSet()) {
                m_navMenuSearch.setTextColor(Color.DKGRAY);
                m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(R.drawable.rounded_edge_background_day));
            } else {
                m_navMenuSearch.setTextColor(Color.WHITE);
                m_navMenuSearch.setBackground(m_parentActivity.getResources().getDrawable(R.drawable.rounded_edge_background_night));
            }
        }
    }

    /**
     * Returns the full screen size except in multi-window mode (API 24+, where isInMultiWindowMode
     * exists). There, the dimension the window can be shorter in is replaced with the window's own
     * size.
     */
    public int[] getScreenSize() {
        int result[] = UIUtils.getScreenSize();

        if (m_parentActivity != null && Build.VERSION.SDK_INT >= 24) {
            if (m_parentActivity.isInMultiWindowMode()) {
                Configuration config = m_parentActivity.getResources().getConfiguration();
                if (config != null) {
                    // On a portrait screen only the height is replaced, from the display size or
                    // from the configuration's dp height. Otherwise only the width is replaced,
                    // from the configuration's dp width.
                    if (result[0] < result[1]) {
                        if (m_parentActivity.getWindowManager() != null && m_parentActivity.getWindowManager().getDefaultDisplay() != null) {
                            Point initialPoint = new Point();
                            m_parentActivity.getWindowManager().getDefaultDisplay().getSize(initialPoint);
                            result[1] = initialPoint.y;
                        } else {
                            // The configuration sizes are in dp, so they are converted to pixels
                            // with one pixel added.
                            result[1] = UIUtils.getSizeInPixels(config.screenHeightDp) + 1;
                        }
                    } else {
                        result[0] = UIUtils.getSizeInPixels(config.screenWidthDp) + 1;
                    }
                }
            }
        }

        return result;
    }

    public boolean isInLandscape() {
        if (m_parentActivity != null) {
            if (Build.VERSION.SDK_INT >= 24 && m_parentActivity.isInMultiWindowMode()) {
                int screen_size[] = UIUtils.getScreenSize();
                if (screen_size[0] > screen_size[1]) {
                    int reducedScreenSize[] = getScreenSize();

                    // In multi-window mode, landscape is reported only when the full screen is
                    // landscape and the window spans its width to within 1 mm. A side-by-side
                    // split therefore counts as portrait.
                    if (Math.abs(reducedScreenSize[0] - screen_size[0]) < UIUtils.getSizeInPixelsFromMM(1)) {
                        return m_parentActivity.isInLandscape();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return m_parentActivity.isInLandscape();
        } else {
            return false;
        }
    }

    private ISlideView m_topView;

    private void updateScrollViewLayoutParams(View slideView) {
        View comp = null;
        String activeFragment = m_parentActivity.getCurrentFragment();
        int collapsedSize = 0;
        if (activeFragment != null) {
            if (activeFragment.equals("ListViewFragment")) {
                collapsedSize = getCollapsedSizeListViewFragment();
                comp = m_parentActivity.findViewById(R.id.list_view);
            } else if (activeFragment.equals("PagerFragment")) {
                collapsedSize = getCollapsedSizePagerFragment();
                if (m_topView != null) {
                    comp = m_topView.getListView();
                }
            } else if (activeFragment.equals("ElevationProfileFragment")) {
                collapsedSize = getCollapsedSizeElevationProfileFragment();
                comp = m_parentActivity.findViewById(R.id.scrollViewElevationProfile);
            }
        }

        if (comp != null) {
            // The scrollable content fills the space between the slider top and the screen bottom,
            // minus the collapsed part. For example, 1920 - 600 - 200 gives 1120 px.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenSize()[1] - slideView.getTop() - collapsedSize);
            comp.setLayoutParams(params);
        }
    }

    public int getAvailableWidth(){
        return m_availableWidth;
    }

    class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.ImageViewHolder> {

        private CachedViewData m_data;
        private int m_nTotalItems;
        private int m_nImagesHeight;
        private int m_nMaxImageWidth;
        private int m_nLoadedItems;
        private boolean m_bAllImagesWereLoaded;
        private boolean m_imgLoaded[];
        private boolean m_imgRequested[];

        public RecyclerViewHorizontalListAdapter(CachedViewData data) {
            setHasStableIds(true);
            m_data = data;
            m_nTotalItems = m_data.getHeaderOverviewImagesCount();
            m_nImagesHeight = m_data.getHeaderOverviewImageHeight();
            // Wide images are capped at three times the smaller surface dimension. For a 1080x1920
            // surface the cap is 3240 px.
            m_nMaxImageWidth = 3 * Math.min(Native.surfaceWidth, Native.surfaceHeight);
            m_nLoadedItems = 0;
            m_bAllImagesWereLoaded = false;
            // A negative count is clamped to 0 so the status arrays can be allocated.
            if (m_nTotalItems < 0) {
                m_nTotalItems = 0;
            }
            m_imgLoaded = new boolean[m_nTotalItems];
            m_imgRequested = new boolean[m_nTotalItems];
            for (int i = 0; i < m_nTotalItems; i++)
                m_imgLoaded[i] = m_imgRequested[i] = false;
        }

        /**
         * Each index is counted once toward m_nLoadedItems, even if reported again. The item is
         * still redrawn on every call.
         */
        public void didLoadImage(int nImageInxex) {
            if (nImageInxex >= 0 && nImageInxex < m_imgLoaded.length) {
                if (!m_imgLoaded[nImageInxex]) {
                    m_nLoadedItems++;
                    m_imgLoaded[nImageInxex] = true;
                }
                notifyItemChanged(nImageInxex);
            }
        }

        /**
         * After the last image arrives, the item count drops to the number actually loaded.
         */
        public void didLoadLastImage() {
            m_bAllImagesWereLoaded = true;
            notifyDataSetChanged();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.overview_list_item, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            final Bitmap b;
            if (holder.m_imageView == null || position < 0 || position >= m_imgRequested.length) {
                return;
            }

            holder.m_imageView.setMaxHeight(m_nImagesHeight);
            ViewGroup.LayoutParams lp = holder.m_imageView.getLayoutParams();

            // Until the image at this position is loaded, a square placeholder is shown with a
            // progress indicator. The placeholder's side equals the image height.
            if ((!m_bAllImagesWereLoaded && !m_imgLoaded[position]) || lp == null) {
                holder.m_imageView.setImageBitmap(null);
                // Each position requests one image at most once, however often it is rebound.
                if (!m_imgRequested[position]) {
                    m_imgRequested[position] = true;
                    m_data.requestHeaderOverviewImages(1);
                }
                if (holder.m_progressView != null) {
                    holder.m_progressView.setVisibility(View.VISIBLE);
                }
                lp.width = m_nImagesHeight;
                holder.m_imageView.setLayoutParams(lp);
            } else {
                // Once all images are reported loaded, a position may still have no bitmap. In
                // that case the placeholder is shown again.
                b = m_data.getHeaderOverviewImage(position);
                if (b == null) {
                    lp.width = m_nImagesHeight;
                    lp.height = m_nImagesHeight;
                    holder.m_imageView.setLayoutParams(lp);
                    holder.m_imageView.setImageBitmap(null);
                    if (holder.m_progressView != null) {
                        holder.m_progressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    lp.width = b.getWidth();
                    lp.height = b.getHeight();
                    if (lp.width > m_nMaxImageWidth) {
                        ViewParent c = holder.m_imageView.getParent();
                        if (c != null && c instanceof ViewGroup) {
                            ((ViewGroup) c).setMinimumHeight(m_nImagesHeight);
                        }
                        // Scaling keeps the aspect ratio. For example, 4000x1000 with a 3240 cap
                        // becomes 3240x810.
                        float scale = (float) (lp.height) / lp.width;
                        lp.width = m_nMaxImageWidth;
                        lp.height = (int) (lp.width * scale);
                    }
                    holder.m_imageView.setLayoutParams(lp);
                    holder.m_imageView.setImageBitmap(b);
                    if (holder.m_progressView != null) {
                        holder.m_progressView.setVisibility(View.GONE);
                    }
                }
            }

            holder.m_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are forwarded only for images that have been loaded.
                    if (m_imgLoaded[position])
                        m_data.didTapHeaderOverviewImage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (m_bAllImagesWereLoaded) {
                return m_nLoadedItems;
            }
            return m_nTotalItems;
        }

        /**
         * Ids equal positions, which is consistent with setHasStableIds(true) in the constructor.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position has its own view type, so holders are never reused across different
         * positions.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView m_imageView;
            ProgressBar m_progressView;

            public ImageViewHolder(View view) {
                super(view);
                if (view != null) {
                    m_imageView = view.findViewById(R.id.overview_image);
                    // The image view is drawn in a software layer.
                    m_imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    m_progressView = view.findViewById(R.id.overview_image_progress);
                }
            }
        }
    }

    public boolean hasLargeContentImage(){
        if (m_topView != null){
            return m_topView.hasLargeContentImage();
        }
        return false;
    }

    /**
     * The touch is copied and moved to raw screen coordinates before being passed to isLogoEvent,
     * so the original event keeps its view-relative location. Touches on the logo are consumed;
     * all others pass through to the click listener.
     */
    public void handleTopViewTap(View topView){
        if (topView != null) {
            topView.setOnTouchListener((view, event) -> {
                if (event != null) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    if (newEvent != null) {
                        newEvent.setLocation(event.getRawX(), event.getRawY());
                        if (isLogoEvent(newEvent)) {
                            return true;
                        }
                    }
                }

                return false;
            });

            topView.setOnClickListener(view -> {
                    onClickLogoView();
            });
        }
    }

    public void startCollapseViewTimer() {
    }

    public void stopCollapseViewTimer() {
    }
}
