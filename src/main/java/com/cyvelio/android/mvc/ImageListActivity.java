/*
 * Shows an engine-supplied list of images as a full-screen horizontal pager, one image per page,
 * with optional descriptions. onCreate reads the view and activity ids from the Intent, registers
 * with ImageListViewData and measures the viewport. It then binds a RecyclerView whose adapter
 * takes bitmaps and descriptions from that data object, requesting a missing image and showing a
 * spinner until it arrives. The public didReceive and didReached methods refresh single items or
 * the item count as data arrives. onDestroy unregisters and notifies the engine, and
 * destroyActivity repeats the notification after a timeout.
 */
package com.cyvelio.android.mvc;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.slider.SliderUtils;
import com.cyvelio.android.util.UIUtils;

public class ImageListActivity extends GEMGenericActivity {

    /**
     * Set only after the engine-initialized check in onCreate. The adapter is created after it, so
     * the adapter uses it without null checks.
     */
    private ImageListViewData m_data = null;
    private int m_availableWidth;
    private int m_availableHeight;
    /**
     * This private flag is never changed, so description text is always white.
     */
    private boolean m_bNightView = true;
    /**
     * Set to 3 lines in landscape and 8 in portrait by setViewport.
     */
    private int m_descriptionMaxLines;
    private RecyclerViewHorizontalListAdapter m_imageListAdapter;
    private RecyclerView m_imgListView;

    /**
     * Uses the screen size minus the status bar, or the engine surface size when UIUtils returns
     * null. For example, a 1080x2340 screen with an 80px status bar gives 1080x2260, which is
     * portrait, so 8 description lines.
     */
    private void setViewport() {
        int[] size = UIUtils.getScreenSize();
        if (size != null) {
            m_availableWidth = size[0];
            m_availableHeight = size[1] - getStatusBarHeight();
        } else {
            m_availableWidth = Native.surfaceWidth;
            m_availableHeight = Native.surfaceHeight;
        }
        m_descriptionMaxLines = m_availableWidth > m_availableHeight ? 3 : 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited flag already holds while the base class is
        // created.
        m_bForceNightMode = true;
        super.onCreate(savedInstanceState);
        // Returning early leaves m_data null and sets no layout, so later callbacks and onDestroy
        // skip their data work.
        if (!GEMApplication.getInstance().isEngineInitialized()) {
            return;
        }

        hideActionBar();
        setContentView(R.layout.image_list_view);

        // Both ids come from the Intent extras; getLong returns 0 when a key is missing.
        m_data = new ImageListViewData(getIntent().getExtras().getLong("gem.viewId"));
        addActivityToStack(getIntent().getExtras().getLong("gem.activityId"), this);
        m_data.registerImageListActivity(this);

        setViewport();
        m_data.setViewport(m_availableWidth, m_availableHeight);

        addTitleToActionBar(m_data.getTitle());

        // If the layout has no image_list view, no adapter is created and the exit button is not
        // wired, because its lookup sits inside this branch.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.image_list);
        if (recyclerView != null) {
            m_imageListAdapter = new RecyclerViewHorizontalListAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(m_imageListAdapter);
            // The snap helper field is initialized at construction, so it already exists here.
            m_snapHelper.attachToRecyclerView(recyclerView);//snap paging - one item per screen
            m_imgListView = recyclerView;
            scrollToIndex(m_data.getStartIndex());

            ImageButton exitbutton = (ImageButton) findViewById(R.id.exit_button);
            if (exitbutton != null) {
                // Enlarges the exit button's touch area by the pixel equivalent of 5 mm.
                SliderUtils.extendTouchableArea(exitbutton, UIUtils.getSizeInPixelsFromMM(5));
                exitbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    private void scrollToIndex(final int index) {
        // Indexes outside 0 to total-1 are ignored. The scroll is posted so it runs after the
        // RecyclerView has processed its pending layout.
        if (m_imgListView == null) return;
        if (index < 0 || index >= m_data.getTotalItemsCount()) return;

        m_imgListView.post(new Runnable() {
            @Override
            public void run() {
                m_imgListView.scrollToPosition(index);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig == null)
            return;
        // Recomputes the viewport for the new orientation, then rebinds every item so image sizes
        // and description lines use it.
        setViewport();
        if (m_data != null && m_imageListAdapter != null) {
            m_imageListAdapter.notifyDataSetChanged();
        }
        // Queues a scroll back to the first visible item so that page stays in view after the
        // rebind.
        if (m_imgListView != null && m_imgListView.getLayoutManager() != null
                && m_imgListView.getLayoutManager() instanceof LinearLayoutManager) {
            scrollToIndex(((LinearLayoutManager) m_imgListView.getLayoutManager())
                    .findFirstVisibleItemPosition());
            scrollToIndex(((LinearLayoutManager) m_imgListView.getLayoutManager())
                    .findFirstVisibleItemPosition());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_data != null) {
            // The activity is removed from the stack in every case, but the engine is told about
            // the close only when m_data was created.
            m_data.unregisterImageListActivity(m_data.getViewId());
            if (notifyCloseView()) {
                // When notifyCloseView returns true, a timer is started that later calls
                // destroyActivity.
                startDestroyActivityTimer();
            }
        }
        removeActivityFromStack(this);
    }

    /**
     * Called after some timeout, if engine haven't drop reference to activity
     * by this time - notifyCloseView again.
     */
    @Override
    public void destroyActivity() {
        // Sends the close notification again only when the data object reports no view.
        if (m_data != null && m_data.getView() == null) {
            m_data.notifyCloseView();
        }
    }

    public void didReceiveImage(int nIndex) {
        if (m_imageListAdapter != null) {
            // Rebinding the item makes onBindViewHolder find the new bitmap and hide the spinner.
            m_imageListAdapter.didLoadImage(nIndex);
        }
    }

    public void didReceiveImageDescription(int nIndex) {
        if (m_imageListAdapter != null) {
            m_imageListAdapter.didLoadDescription(nIndex);
        }
    }

    public void didReceiveLastImage(int nIndex) {
        if (m_data != null) {
            // The data object updates its count first, so the adapter reads the new total when it
            // reloads.
            m_data.updateItemsCount(nIndex);
        }
        if (m_imageListAdapter != null) {
            m_imageListAdapter.didLoadLastImage();
        }
    }

    public void didReachedLastImage(int nIndex) {
        if (m_data != null) {
            m_data.updateItemsCount(nIndex);
        }
        if (m_imageListAdapter != null) {
            m_imageListAdapter.didReachedLastImage();
        }
    }

    /**
     * Moves exactly one item per fling, whatever the speed: a negative velocity goes back and zero
     * or positive goes forward. The result is clamped to the list; for example, centre 4 with
     * velocityX -1200 gives 3, and centre 0 with a negative velocity gives -1, clamped to 0. If
     * both axes could scroll, the vertical result would win.
     */
    LinearSnapHelper m_snapHelper = new LinearSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            View centerView = findSnapView(layoutManager);
            if (centerView == null)
                return RecyclerView.NO_POSITION;

            int position = layoutManager.getPosition(centerView);
            int targetPosition = -1;
            if (layoutManager.canScrollHorizontally()) {
                if (velocityX < 0) {
                    targetPosition = position - 1;
                } else {
                    targetPosition = position + 1;
                }
            }

            if (layoutManager.canScrollVertically()) {
                if (velocityY < 0) {
                    targetPosition = position - 1;
                } else {
                    targetPosition = position + 1;
                }
            }

            final int firstItem = 0;
            final int lastItem = layoutManager.getItemCount() - 1;
            targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
            return targetPosition;
        }
    };

    class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.ImageViewHolder> {
        private int m_nTotalItems;
        /**
         * Sized once from the count at construction; indices at or beyond this length never show a
         * description, even after the count grows.
         */
        private boolean[] m_imgHasDescription;

        public RecyclerViewHorizontalListAdapter() {
            super();
            // Item ids equal positions, as getItemId shows, which keeps ids stable for a fixed
            // list.
            setHasStableIds(true);

            m_nTotalItems = m_data.getTotalItemsCount();
            // A negative count from the data object is treated as an empty list.
            if (m_nTotalItems < 0) {
                m_nTotalItems = 0;
            }

            m_imgHasDescription = new boolean[m_nTotalItems];
            for (int i = 0; i < m_nTotalItems; i++) {
                m_imgHasDescription[i] = false;
            }
        }

        public void didLoadImage(int nIndex) {
            if (0 <= nIndex && nIndex < m_nTotalItems) {
                notifyItemChanged(nIndex);
            }
        }

        public void didLoadLastImage() {
            // Re-reads the total and rebinds all items, because the count may have changed.
            m_nTotalItems = m_data.getTotalItemsCount();
            notifyDataSetChanged();
        }

        public void didLoadDescription(int nIndex) {
            // Records that a description is ready and rebinds only that item.
            if (0 <= nIndex && nIndex < m_imgHasDescription.length) {
                m_imgHasDescription[nIndex] = true;
                notifyItemChanged(nIndex);
            }
        }

        public void didReachedLastImage() {
            m_nTotalItems = m_data.getTotalItemsCount();
            notifyDataSetChanged();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_list_item, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            if (holder.m_imageView == null) {
                return;
            }
            if (position < 0 || position >= m_nTotalItems) {
                return;
            }

            if (holder.m_imageDescription != null) {
                // A description is shown only after didLoadDescription has flagged it and the text
                // is non-empty; otherwise the view is hidden so a recycled holder shows no stale
                // text.
                if (position < m_imgHasDescription.length && m_imgHasDescription[position]) {
                    String description = m_data.getImageDescription(position);
                    if (description != null && description.length() > 0) {
                        holder.m_imageDescription.setVisibility(View.VISIBLE);
                        holder.m_imageDescription.setText(description);
                        holder.m_imageDescription.setTextColor(m_bNightView ? Color.WHITE : Color.BLACK);
                        holder.m_imageDescription.setMaxLines(m_descriptionMaxLines);
                        // Landscape centres the text; portrait aligns it to the start side of the
                        // script direction.
                        holder.m_imageDescription.setGravity(m_availableWidth > m_availableHeight
                                ? Gravity.CENTER_HORIZONTAL
                                : (UIUtils.IS_LTR_SCRIPT
                                        ? Gravity.LEFT
                                        : Gravity.RIGHT));
                    } else {
                        holder.m_imageDescription.setVisibility(View.GONE);
                    }
                } else {
                    holder.m_imageDescription.setVisibility(View.GONE);
                }
            }

            //Estimate image size
            ViewGroup.LayoutParams lp = holder.m_imageView.getLayoutParams();
            if (holder.m_imageDescription != null) {
                //Limit the description width to the available width
                holder.m_imageDescription.setMaxWidth(m_availableWidth);
            }
            Bitmap bitmap = m_data.getImage(position);
            if (bitmap != null) {
                lp.width = bitmap.getWidth();
                lp.height = bitmap.getHeight();
                // In portrait the bitmap is scaled to the viewport width and in landscape to its
                // height, keeping the aspect ratio. For example, 540x360 in a 1080x2260 viewport
                // gives a factor of 2.0 and 1080x720. The zero checks avoid dividing by zero.
                if (m_availableWidth <= m_availableHeight) {
                    if (lp.width != m_availableWidth && lp.width != 0) {
                        //Scale bitmap to the available width
                        float bmScaleFactor = (float) m_availableWidth / lp.width;
                        lp.width = Math.round(lp.width * bmScaleFactor);
                        lp.height = Math.round(lp.height * bmScaleFactor);
                    }
                } else {
                    if (lp.height != m_availableHeight && lp.height != 0) {
                        //Scale bitmap to the available height
                        float bmScaleFactor = (float) m_availableHeight / lp.height;
                        lp.width = Math.round(lp.width * bmScaleFactor);
                        lp.height = Math.round(lp.height * bmScaleFactor);
                    }
                }

                holder.m_imageView.setLayoutParams(lp);
                holder.m_imageView.setImageBitmap(bitmap);
                if (holder.m_progressView != null) {
                    holder.m_progressView.setVisibility(View.GONE);
                }
            }
            else {
                //Reserve space for image in advance, request image and show activity indicator
                lp.width = Math.min(m_availableWidth, m_availableHeight);
                lp.height = lp.width;

                holder.m_imageView.setLayoutParams(lp);
                holder.m_imageView.setImageBitmap(null);
                if (holder.m_progressView != null) {
                    holder.m_progressView.setVisibility(View.VISIBLE);
                }
                // A request is sent on every bind while the bitmap is still missing.
                m_data.requestImage(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so RecyclerView only reuses a holder for the
            // position it was created for.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return m_nTotalItems;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView m_imageView;
            ProgressBar m_progressView;
            TextView m_imageDescription;

            /**
             * setLayerType is called without a null check, so the item layout must contain
             * R.id.image. The progress bar and description may be absent, and onBindViewHolder
             * checks them.
             */
            public ImageViewHolder(View view) {
                super(view);
                m_imageView = (ImageView) view.findViewById(R.id.image);
                m_imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                m_progressView = (ProgressBar) view.findViewById(R.id.image_progress);
                m_imageDescription = (TextView) view.findViewById(R.id.image_description);
            }
        }
    }
}
