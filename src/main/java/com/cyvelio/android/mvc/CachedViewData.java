/*
 * Keeps a UI-side cache of a list-style view whose content lives in the native engine, so adapters
 * can read chapters, items, header buttons and view flags without asking the engine on every draw.
 * reloadData builds a fresh CachedViewDataUpdate on the engine thread, reusing existing Item
 * objects marked unloaded. It then posts a UI runnable that finds the screen showing this view id
 * and hands it this object; updateCachedData is the step that copies such a snapshot into the live
 * fields. Items fill themselves lazily on first read through getItem, and their content images
 * arrive later from a per-reload ImageLoader thread that triggers a debounced adapter refresh. The
 * remaining methods forward user actions to the wrapped view data or route engine notifications to
 * whichever activity, fragment or slider currently shows this view.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.fragments.PagerFragment;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.GEMFilterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Built with the wrapped instance's view id, and also holds that wrapped instance, to which taps,
 * button pushes, deletes and value changes are forwarded.
 */
public class CachedViewData extends UIGenericViewData {

    /**
     * The wrapped view data. Its view id is the one used by loadFlags, reloadData,
     * reloadChapterData and Item.reload for every engine query, and the on* event methods delegate
     * to it.
     */
    UIGenericViewData viewData;
    /**
     * When true, Item.reload also fetches each item's status value type and value; when false,
     * statusValueType and the m_statusValue fields are left unset by reload, so
     * getItemStatusValueType returns null for a loaded item.
     */
    protected boolean hasStatusIValue;

    /**
     * Snapshot built by the latest reloadData. It stays here until clearUpdatedData;
     * updateCachedData copies a snapshot's flags and chapters into the live fields below.
     */
    private CachedViewDataUpdate updatedData;

    /**
     * Live chapter list read by every getter. It is assigned only in the constructor;
     * updateCachedData clears and refills it in place, so anything holding a reference to it sees
     * the new chapters.
     */
    private List<Chapter> chapters;
    /**
     * Set only by loadFlags; the snapshot carries no title, so reloadData never changes it.
     */
    private String title;
    /**
     * These flags start at false or 0 in the constructor, are partly loaded from the engine by
     * loadFlags, and are overwritten as a group whenever updateCachedData applies a snapshot.
     */
    private Boolean hasCompactTitle;
    private Boolean supportsFiltering;
    private Boolean supportFastScroll; // dynamic property
    private Boolean supportMoveAction; // dynamic property
    private Boolean isFastScrollEnabled; // dynamic property
    private Boolean isExpandable; // dynamic property
    private Boolean dimListWhenFiltering; // dynamic property
    private Boolean canMoveItems; // dynamic property
    private Boolean canSelectItems; // dynamic property
    private Boolean editModeIsEnabled; // dynamic property
    private Boolean hasHeader; // dynamic property
    private Integer headerType; // dynamic property
    private Boolean headerHasOverviewInfo; // dynamic property
    private Integer headerOverviewImagesCount; // dynamic property
    private Integer headerOverviewImageHeight; // dynamic property
    private String headerOverviewTitle; // dynamic property
    private String headerOverviewDescription; // dynamic property
    private String headerOverviewURL; // dynamic property
    private Integer headerButtonsCount; // dynamic property
    /**
     * Cached header buttons. updateCachedData sets this array only when headerButtonsCount is
     * above zero and sets it to null otherwise; the didUpdateHeaderButton methods patch single
     * entries in place.
     */
    private THeaderButton[] headerButtons; // dynamic property
    private Boolean hasFooter; // dynamic property
    private Integer footerType; // dynamic property

    /**
     * Main-thread handler used to post reloadDataOnUiThread and the debounced refreshDataRunnable
     * from the engine and image loader threads.
     */
    private Handler uiHandler;
    private Activity activity;
    /**
     * Set from outside through setFilterView; releaseFilterView and refreshFilterViewData do
     * nothing while it is null.
     */
    private GEMFilterView filterView;

    private RefreshCachedViewDataListener refreshCachedViewDataListener;
    private RefreshFilterDataListener refreshFilterDataListener;

    // images loading
    private ImageLoader imageLoader;
    /**
     * Posted by Item.setContentImage with a 10 ms delay after each image arrives. By default it
     * calls refreshAdapterData; setRefreshDataCallback can replace it.
     */
    private Runnable refreshDataRunnable;

    /**
     * When true, reloadData skips all view flags and per-chapter display flags, the default reload
     * runnable skips locating a screen, and refreshAdapterData only reports to
     * refreshCachedViewDataListener.
     */
    private boolean isBackgroundViewData = false;
    /**
     * Posted to the UI thread at the end of each reloadData; setReloadDataCallback can replace the
     * default built in the constructor.
     */
    private Runnable reloadDataOnUiThread;

    public CachedViewData(UIGenericViewData viewData,
            boolean hasStatusIValue, boolean isBackgroundViewData) {
        // viewData must not be null: its id is read before any field is set.
        super(viewData.getViewId());
        this.supportsFiltering = false;
        this.supportFastScroll = false;
        this.supportMoveAction = false;
        this.isFastScrollEnabled = false;
        this.isExpandable = false;
        this.dimListWhenFiltering = false;
        this.canMoveItems = false;
        this.canSelectItems = false;
        this.editModeIsEnabled = false;
        this.hasCompactTitle = false;
        this.hasHeader = false;
        this.headerType = 0;
        this.headerHasOverviewInfo = false;
        this.headerOverviewImagesCount = 0;
        this.headerOverviewImageHeight = 0;
        this.hasFooter = false;
        this.footerType = 0;
        this.headerButtonsCount = 0;
        // This false is overwritten from the constructor argument further down; the runnables
        // created below read the field only when they run, so they see the argument's value.
        this.isBackgroundViewData = false;

        uiHandler = GEMApplication.getInstance().getUIHandler();

        // Default debounce target: a burst of image arrivals ends in one adapter refresh.
        refreshDataRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAdapterData();
            }
        };

        this.chapters = new ArrayList<Chapter>();

        // Default reload runnable. It picks the screen showing this view id by the type of the top
        // activity, passes this object to that screen's reloadData, and then refreshes the
        // adapter.
        reloadDataOnUiThread = new Runnable() {

            @Override
            public void run() {
                if (!isBackgroundViewData) {
                    // With no top activity no screen is told, but refreshAdapterData below still
                    // runs.
                    Activity topActivity = Native.getTopActivity();
                    if (topActivity != null) {
                        // Each branch looks up the screen registered under this view id for that
                        // activity type; a type matches but no instance is registered, nothing is
                        // reloaded for that branch.
                        if (topActivity instanceof GenericExpandableListActivity) {
                            if (GenericExpandableListActivity.getInstance(getViewId()) != null) {
                                GenericExpandableListActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
                            }
                        } else if (topActivity instanceof GenericGridActivity) {
                            if (GenericGridActivity.getInstance(getViewId()) != null) {
                                GenericGridActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
                            }
                        } else if (topActivity instanceof GenericPagerActivity) {
                            if (GenericPagerActivity.getInstance(getViewId()) != null) {
                                GenericPagerActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
                            }
                        } else if (topActivity instanceof GenericDoubleListActivity) {
                            if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
                                GenericDoubleListActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
                            }
                        } else if (topActivity instanceof MainMapActivity) {
                            // On the map screen a pager fragment registered for this id takes
                            // precedence; otherwise the slide view for this id, if any, receives
                            // the data.
                            if (PagerFragment.getInstance(getViewId()) != null) {
                                PagerFragment.getInstance(getViewId()).reloadData(CachedViewData.this);
                            } else {
                                SlideViewController slideView = ((MainMapActivity) topActivity).getSlideView(getViewId());
                                if (slideView != null) {
                                    slideView.reloadData(CachedViewData.this);
                                }
                            }
                        } else {
                            // For any other activity type the generic activity registered for this
                            // id is tried first, then the map activity's slide view for this id.
                            if (GenericActivity.getInstance(getViewId()) != null) {
                                GenericActivity.getInstance(getViewId()).reloadData(CachedViewData.this);
                            } else {
                                MainMapActivity mapActivity = null;
                                if (topActivity instanceof MainMapActivity) {
                                    mapActivity = (MainMapActivity) topActivity;
                                } else {
                                    mapActivity = Native.getMapActivity();
                                }
                                if (mapActivity != null) {
                                    SlideViewController slideView = mapActivity.getSlideView(getViewId());
                                    if (slideView != null) {
                                        slideView.reloadData(CachedViewData.this);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs for background data too, and whether or not a screen was found, so
                // listeners and adapters are notified after every reload.
                refreshAdapterData();
            }
        };

        // Assigned after the runnables are created; this is fine because both runnables only read
        // fields when they run.
        this.viewData = viewData;
        this.hasStatusIValue = hasStatusIValue;
        this.isBackgroundViewData = isBackgroundViewData;

        // Must come after viewData is assigned, since its task reads viewData.getViewId(). When
        // the constructor itself runs on the engine thread, the flags are loaded before the
        // constructor returns.
        loadFlags();
    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    public CachedViewDataUpdate getUpdatedData() {
        return updatedData;
    }

    public void clearUpdatedData() {
        updatedData = null;
    }

    /**
     * Copies every flag from the snapshot into the live fields and replaces the chapter contents;
     * a null argument leaves everything as it was. The title is not part of the snapshot and is
     * not touched.
     */
    public void updateCachedData(CachedViewDataUpdate updatedData) {
        if (updatedData != null) {
            supportsFiltering = updatedData.getSupportsFiltering();
            supportFastScroll = updatedData.getSupportFastScroll();
            supportMoveAction = updatedData.getSupportMoveAction();
            isFastScrollEnabled = updatedData.getIsFastScrollEnabled();
            isExpandable = updatedData.isExpandable;
            dimListWhenFiltering = updatedData.getdimListWhenFiltering();
            canMoveItems = updatedData.getCanMoveItems();
            canSelectItems = updatedData.getCanSelectItems();
            editModeIsEnabled = updatedData.editModeIsEnabled;
            hasHeader = updatedData.getHasHeader();
            headerType = updatedData.getHeaderType();
            headerHasOverviewInfo = updatedData.getHeaderHasOverviewInfo();
            headerOverviewImagesCount = updatedData.getHeaderOverviewImagesCount();
            headerOverviewImageHeight = updatedData.getHeaderOverviewImageHeight();
            headerOverviewTitle = updatedData.getHeaderOverviewTitle();
            headerOverviewDescription = updatedData.getHeaderOverviewDescription();
            headerOverviewURL = updatedData.getHeaderOverviewURL();
            headerButtonsCount = updatedData.getHeaderButtonsCount();
            hasFooter = updatedData.getHasFooter();
            footerType = updatedData.getFooterType();

            // With a count of zero the buttons array is dropped even if the snapshot holds one, so
            // the header button getters fall back to their defaults.
            if (headerButtonsCount > 0) {
                headerButtons = updatedData.m_headerButtons;
            } else {
                headerButtons = null;
            }

            // Clear and addAll keep the same list object; the Chapter and Item objects themselves
            // are taken over from the snapshot, not copied.
            chapters.clear();
            chapters.addAll(updatedData.getChapters());
        }
    }

    /**
     * Returns null for an out-of-range chapter or item index, or for a chapter without an item
     * list. A non-null item that is not yet loaded is filled from the engine right here through
     * Item.reload, so the first read of each row costs an engine round trip and queues its content
     * image with the current imageLoader; most per-item getters below go through this.
     */
    public Item getItem(int chapterNum, int itemNum) {
        if (chapters == null) {
            return null;
        }

        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return null;
        }
        if (chapters.get(chapterNum).items == null) {
            return null;
        }
        if (itemNum < 0 || itemNum >= chapters.get(chapterNum).items.size()) {
            return null;
        }
        Item item = chapters.get(chapterNum).items.get(itemNum);
        if (item != null && !item.isLoaded) {
            item.reload();
        }
        return item;
    }

    /**
     * Reorders the cached items of one chapter without asking the engine. Both indexes are checked
     * against the size before the move, and nothing happens for an out-of-range index.
     */
    public void moveItem(int chapterNum, final int fromIndex, final int toIndex) {
        if (chapters == null) {
            return;
        }
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return;
        }

        int listSize = chapters.get(chapterNum).items.size();
        if (fromIndex < 0 || fromIndex >= listSize || toIndex < 0 || toIndex >= listSize) {
            return;
        }

        // Remove then insert: for items A, B, C, D moving 0 to 2, removing A gives B, C, D and
        // inserting at 2 gives B, C, A, D. After the removal the list is one shorter, so toIndex
        // up to listSize - 1 is still a valid insert position.
        Item item = chapters.get(chapterNum).items.remove(fromIndex);
        chapters.get(chapterNum).items.add(toIndex, item);

        // Renumbers every item so its index matches its new position; Item.reload uses index as
        // the engine row coordinate, so a stale index would fetch another row's data.
        for (int i = 0; i < listSize; i++) {
            item = chapters.get(chapterNum).items.get(i);
            if (item != null) {
                item.index = i;
            }
        }
    }

    /**
     * Used by reloadData while the live list still holds the previous content, to reuse the item
     * object at the same position. Returns null for any index outside the current chapters or
     * items, or a null chapter.
     */
    private Item getOldItem(int chapter, int item) {
        if (chapter < 0 || chapter >= chapters.size() || chapters.get(chapter) == null || item < 0
                || item >= chapters.get(chapter).items.size()) {
            return null;
        }
        return chapters.get(chapter).items.get(item);
    }

    /**
     * A pure check that never triggers a reload, unlike getItem; hasSimpleStatusText and
     * getItemCellStyle rely on this to avoid loading items just to answer a style question.
     */
    public boolean itemIsLoaded(int chapterNum, int itemNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return false;
        }
        Chapter chapter = chapters.get(chapterNum);
        if (chapter == null || chapter.items == null) {
            return false;
        }
        if (itemNum < 0 || itemNum >= chapter.items.size()) {
            return false;
        }
        Item item = chapter.items.get(itemNum);
        if (item == null) {
            return false;
        }
        return item.isLoaded;
    }

    /**
     * A null argument is ignored, so the previous runnable, initially the default one, stays in
     * place.
     */
    public void setRefreshDataCallback(Runnable refreshDataRunnable) {
        if (refreshDataRunnable != null) {
            this.refreshDataRunnable = refreshDataRunnable;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * An activity set through setActivity is finished; otherwise this view is closed in the map
     * activity's slider, and only when the slider is initialized and a slide view exists.
     */
    public void releaseGenericView() {
        if (activity != null) {
            activity.finish();
        } else {
            boolean isSliderInitialized = Native.getMapActivity().isSliderInitialized();
            if (isSliderInitialized) {
                if (Native.getMapActivity().getSlideView() != null) {
                    Native.getMapActivity().getSlideView().closeSlider(getViewId());
                }
            }
        }
    }
    
    /**
     * Acts only when the map activity's slider is initialized and has a slide view; otherwise the
     * call does nothing.
     */
    public static void resizeView(long viewId, int viewPosition) {
        boolean isSliderInitialized = Native.getMapActivity().isSliderInitialized();
        if (isSliderInitialized) {
            if (Native.getMapActivity().getSlideView() != null) {
                Native.getMapActivity().getSlideView().resizeView(viewId, viewPosition);
            }
        }
    }
    
    /**
     * Same guard as resizeView: without an initialized slider with a slide view the request is
     * dropped.
     */
    public static void popToView(long viewId, int canvasType) {
        boolean isSliderInitialized = Native.getMapActivity().isSliderInitialized();
        if (isSliderInitialized) {
            if (Native.getMapActivity().getSlideView() != null) {
                Native.getMapActivity().getSlideView().popToView(viewId, canvasType);
            }
        }
    }

    public void setFilterView(GEMFilterView filterView) {
        this.filterView = filterView;
    }

    
    /**
     * Only hides the filter view; the reference is kept, so refreshFilterViewData still reaches
     * it.
     */
    public void releaseFilterView() {
        if (filterView != null) {
            filterView.setVisibility(View.GONE);    
        }
    }

    
    public void refreshFilterViewData() {
        if (filterView != null) {
            filterView.refreshAdapterData();    
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public boolean hasCompactTitle() {
        return hasCompactTitle;
    }

    public Integer getChaptersCount() {
        return chapters.size();
    }

    public String getChapterTitle(int chapterNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return "";
        }
        return chapters.get(chapterNum).title;
    }

    /**
     * Falls back to the parent's answer when chapterNum is not below the chapter count, for
     * example before any snapshot has been applied and the list is still empty.
     */
    public ItemSize getChapterItemSize(int chapterNum) {
        if (chapters.size() > chapterNum) {
            return chapters.get(chapterNum).itemSize;
        }
        return super.getChapterItemSize(chapterNum);
    }

    /**
     * The per-chapter getters from here on read flags cached in Chapter by reloadData and fall
     * back to the parent's implementation for an index outside the list.
     */
    public ItemSize getChapterContentImageSize(int chapterNum) {
        if ((chapters.size() > chapterNum) && (chapterNum >= 0)) {
            return chapters.get(chapterNum).contentImageSize;
        }
        return super.getChapterContentImageSize(chapterNum);
    }

    public ItemSize getChapterStatusImageSize(int chapterNum) {
        if ((chapters.size() > chapterNum) && (chapterNum >= 0)) {
            return chapters.get(chapterNum).statusImageSize;
        }
        return super.getChapterStatusImageSize(chapterNum);
    }

    /**
     * Returns the width computed once by Chapter.setItemSize; outside the list the generic icon
     * size is used instead of asking the parent.
     */
    public int getChapterStatusImageSizeInPixels(int chapterNum) {
        if ((chapters.size() > chapterNum) && (chapterNum >= 0)) {
            return chapters.get(chapterNum).itemStatusImageWidth;
        }
        return UIUtils.IconSizes.genericIcon.size;
    }

    /**
     * The parent's variants take an item index as well; 0 is passed, matching the item index 0
     * that reloadData uses when it reads the wrapping flags.
     */
    public boolean hasContentImage(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).hasContentImage;
        }
        return super.hasContentImage(chapterNum, 0);
    }

    public boolean allowSimpleTextWrapping(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).allowSimpleTextWrapping;
        }
        return super.allowSimpleTextWrapping(chapterNum, 0);
    }

    public Boolean hasDetailedText(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).hasDetailedText;
        }
        return super.hasDetailedText(chapterNum);
    }

    public Boolean hasDescriptionText(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).hasDescriptionText;
        }
        return super.hasDescriptionText(chapterNum);
    }

    public boolean allowDetailedTextWrapping(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).allowDetailedTextWrapping;
        }
        return super.allowDetailedTextWrapping(chapterNum, 0);
    }

    public boolean allowDescriptionTextWrapping(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).allowDescriptionTextWrapping;
        }
        return super.allowDescriptionTextWrapping(chapterNum, 0);
    }

    public Boolean hasProgress(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).hasProgress;
        }
        return super.hasProgress(chapterNum);
    }

    public Boolean isChapterExpanded(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).isChapterExpanded;
        }
        return super.isChapterExpanded(chapterNum);
    }

    public Boolean isChapterClickable(int chapterNum) {
        if ((chapterNum >= 0) && (chapters.size() > chapterNum)) {
            return chapters.get(chapterNum).isChapterClickable;
        }
        return super.isChapterClickable(chapterNum);
    }

    /**
     * Returns the cached width, which setItemSize derived from the item size times the chapter's
     * aspect ratio; outside the list the generic icon size is returned.
     */
    public Integer getChapterItemContentImageWidth(int chapterNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return UIUtils.IconSizes.genericIcon.size;
        }
        return chapters.get(chapterNum).itemContentImageWidth;
    }

    /**
     * Unlike the width, the height is recomputed on each call by getItemSizeInPixels, so it
     * follows the wrapped view's current grid state and position.
     */
    public Integer getChapterItemContentImageHeight(int chapterNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return UIUtils.IconSizes.genericIcon.size;
        }
        return chapters.get(chapterNum).getItemSizeInPixels();
    }

    /**
     * The count includes the single placeholder item that reloadData adds to an empty no-data
     * chapter.
     */
    public Integer getItemsCount(int chapterNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return 0;
        }
        return chapters.get(chapterNum).items.size();
    }

    /**
     * Sums item counts across chapters, skipping null chapters and null item lists. For chapters
     * holding 3 items, 0 items and a no-data placeholder, the result is 4.
     */
    public int getAllItemsCount() {
        if (chapters == null || chapters.size() == 0) {
            return 0;
        }
        int count = 0;
        for (Chapter chapter : chapters) {
            if (chapter != null) {
                if (chapter.items != null) {
                    count += chapter.items.size();
                }
            }
        }
        return count;
    }

    public String getSimpleText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleText;
        }
        return null;
    }

    /**
     * Unlike its neighbours this reads the item directly without getItem, so no reload is
     * triggered and an item not yet loaded reports false.
     */
    public Boolean hasRichText(int chapterNum, int itemNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return false;
        }
        if (itemNum < 0 || itemNum >= chapters.get(chapterNum).items.size()) {
            return false;
        }
        return chapters.get(chapterNum).items.get(itemNum).hasReachedText;
    }

    /**
     * Returns the same field as getSimpleText: Item.reload stores the no-data text into simpleText
     * when the chapter type is not the default one.
     */
    public String getNoDataSimpleText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleText;
        }
        return null;
    }

    public String getSimpleStatusText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleStatusText;
        }
        return null;
    }

    public String getDetailedStatusText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.detailedStatusText;
        }
        return null;
    }

    /**
     * The four simple-text colour getters below return values already converted by Item.reload
     * into Android colour ints; 0 is returned when the item is missing.
     */
    public boolean simpleTextHasCustomForegroundColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleTextHasCustomForegroundColor;
        }
        return false;
    }

    public boolean simpleTextHasCustomBackgroundColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleTextHasCustomBackgroundColor;
        }
        return false;
    }

    public int getSimpleTextCustomBackgroundColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleTextCustomBackgroundColor;
        }
        return 0;
    }

    public int getSimpleTextCustomForegroundColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.simpleTextCustomForegroundColor;
        }
        return 0;
    }

    public Boolean detailedTextHasCustomColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.detailedTextHasCustomColor;
        }
        return false;
    }

    /**
     * When the engine reports no custom colour, Item.reload stores an opaque mid grey here, so a
     * loaded item never returns 0.
     */
    public Integer getDetailedTextCustomColor(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.detailedTextCustomColor;
        }
        return 0;
    }

    public String getDetailedText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.detailedText;
        }
        return null;
    }

    public String getDescriptionText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.descriptionText;
        }
        return null;
    }

    /**
     * Same field as getDetailedText, for the same reason as getNoDataSimpleText.
     */
    public String getNoDataDetailedText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.detailedText;
        }
        return null;
    }

    /**
     * A missing item reports 0.0f; reloadItemProgress can update this value without a full reload.
     */
    public Float getProgressValue(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.progressValue;
        }
        return 0.0f;
    }

    public Boolean isChecked(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.isChecked;
        }
        return false;
    }

    /**
     * A missing item is reported as enabled, the opposite default to the other flags here.
     */
    public Boolean isEnabled(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.isEnabled;
        }
        return true;
    }

    public Boolean isCheckBoxSelected(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.isCheckBoxSelected;
        }
        return false;
    }

    /**
     * Returns null, not false, when the item is missing, so callers must check before unboxing.
     */
    public Boolean showSelectionWhenPressed(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.showSelectionWhenPressed;
        }
        return null;
    }

    public Bitmap getContentImage(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.contentImage;
        }
        return null;
    }

    /**
     * Slots exist only for items whose style is the image list style, and each stays null until
     * the image loader has delivered that index.
     */
    public Bitmap getContentImage(int chapterNum, int itemNum, int index) {
        Item item = getItem(chapterNum, itemNum);
        if (item == null || item.contentImages == null || index < 0 || index >= item.contentImages.length) {
            return null;
        }
        return item.contentImages[index];
    }

    /**
     * Zero when the item is missing or is not an image list item.
     */
    public int getContentImagesCount(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item == null || item.contentImages == null) {
            return 0;
        }
        return item.contentImages.length;
    }

    public int getSelectedContentImageIndex(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.selectedContentImageIndex;
        }
        return 0;
    }

    /**
     * Returns contentImage, which Item.reload fills with the no-data image for non-default
     * chapters.
     */
    public Bitmap getNoDataSectionImage(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.contentImage;
        }
        return null;
    }

    public Bitmap getStatusImage(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.statusImage;
        }
        return null;
    }

    public Boolean hasTappableDeleteAction(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.hasTappableDeleteAction;
        }
        return false;
    }

    public Boolean hasTappableInsertAction(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.hasTappableInsertAction;
        }
        return false;
    }

    /**
     * The drawable wraps the same bitmap as getStatusImage and is built together with it in
     * Item.reload.
     */
    public BitmapDrawable getStatusImageDrawable(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.statusImageDrawable;
        }
        return null;
    }

    /**
     * Returns status value as Boolean or null if not available.
     */
    public Boolean getViewStatusValueAsBoolean(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueAsBoolean;
        }
        return null;
    }

    /**
     * Returns status value as String or null if not available.
     */
    public String getViewStatusValueAsString(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueAsString;
        }
        return null;
    }

    /**
     * ESVTInvalid only for a missing item; a loaded item with hasStatusIValue false returns null
     * because reload never sets the type.
     */
    public StatusValueType getItemStatusValueType(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.statusValueType;
        }
        return StatusValueType.ESVTInvalid;
    }

    public TKeyboardType getKeyboardType() {
        return super.getKeyboardType();
    }

    public Boolean itemHasProgress(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.itemHasProgress;
        }
        return false;
    }

    // Dynamic view properties
    public Boolean supportsFiltering() {
        return supportsFiltering;
    }

    public Boolean supportFastScroll() {
        return supportFastScroll;
    }

    public Boolean supportMoveAction() {
        return supportMoveAction;
    }

    public Boolean canMoveItems() {
        return canMoveItems;
    }

    public Boolean canSelectItems() {
        return canSelectItems;
    }

    public Boolean isEditModeEnabled() {
        return editModeIsEnabled;
    }

    public boolean hasHeader() {
        return hasHeader;

    }

    public boolean headerHasOverviewInfo() {
        return headerHasOverviewInfo;
    }

    public int getHeaderOverviewImagesCount() {
        return headerOverviewImagesCount;
    }

    public int getHeaderOverviewImageHeight() {
        return headerOverviewImageHeight;
    }

    public String getHeaderOverviewTitle() {
        return headerOverviewTitle;
    }

    public String getHeaderOverviewDescription() {
        return headerOverviewDescription;
    }

    public String getHeaderOverviewURL() {
        return headerOverviewURL;
    }

    /**
     * Not cached: every call asks the engine. imageSize starts at 0 by 0 and is passed to the
     * native call, and the bitmap is built from whatever width and height it holds afterwards.
     */
    public Bitmap getHeaderOverviewImage(final int num) {
        final TImageSize imageSize = new TImageSize(0, 0);
        byte[] imageData = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderOverviewImage(getViewId(), num, imageSize);
            }
        }.execute();
        return UIUtils.createBitmap(imageData, imageSize.width, imageSize.height);
    }

    public int getHeaderType() {
        return headerType;
    }

    public int getHeaderButtonsCount() {
        return headerButtonsCount;
    }

    /**
     * The header button getters check the index against the cached array and return defaults
     * outside it or when there are no buttons: null image, type 0, enabled true and null label.
     */
    public Bitmap getHeaderButtonImage(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            return headerButtons[buttonIndex].m_bitmap;
        }
        return null;
    }

    public int getHeaderButtonType(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            return headerButtons[buttonIndex].m_type;
        }
        return 0;
    }

    public boolean headerButtonIsEnabled(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            return headerButtons[buttonIndex].m_bEnabled;
        }
        return true;
    }

    public String getHeaderButtonLabel(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            return headerButtons[buttonIndex].m_text;
        }
        return null;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public int getFooterType() {
        return footerType;
    }

    public Boolean hasButtons(int chapterNum) {
        return super.hasButtons(chapterNum);
    }

    public Boolean isButtonEnabled(int chapterNum, int itemNum) {
        return super.isButtonEnabled(chapterNum, itemNum);
    }

    public Boolean isButtonSelected(int chapterNum, int itemNum) {
        return super.isButtonSelected(chapterNum, itemNum);
    }

    public Boolean isFastScrollEnabled() {
        return isFastScrollEnabled;
    }

    public Boolean isExpandable() {
        return isExpandable;
    }

    public Boolean dimListWhenFiltering() {
        return dimListWhenFiltering;
    }

    /**
     * The flag comes from a per-chapter engine query but is stored on each item when it loads.
     */
    public Boolean hasStatusImage(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.itemHasStatusImage;
        }
        return false;
    }

    /**
     * Answers from the item only when it is already loaded, so this question never triggers a
     * reload; an unloaded item is answered by the parent's implementation.
     */
    public Boolean hasSimpleStatusText(int chapterNum, int itemNum) {
        if (itemIsLoaded(chapterNum, itemNum)) {
            Item item = getItem(chapterNum, itemNum);
            if (item != null) {
                return item.itemHasSimpleStatusText;
            }
            return false;
        }

        return super.hasSimpleStatusText(chapterNum, itemNum);
    }

    public Boolean hasDetailedStatusText(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.itemHasDetailedStatusText;
        }
        return false;
    }

    /**
     * Same loaded check as hasSimpleStatusText: the style of an unloaded row comes from the parent
     * without loading it.
     */
    public Integer getItemCellStyle(int chapterNum, int itemNum) {
        if (itemIsLoaded(chapterNum, itemNum)) {
            Item item = getItem(chapterNum, itemNum);
            if (item != null) {
                return item.itemCellStyle;
            }
            return 0;
        }

        return super.getItemCellStyle(chapterNum, itemNum);
    }

    // Chapter images aspect ratio
    public Float getContentImageAspectRatio(int chapterNum) {
        return super.getContentImageAspectRatio(chapterNum);
    }

    /**
     * The flag is set only for int and real status values, so other items return null here rather
     * than false.
     */
    public Boolean isBounded(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueIsBounded;
        }
        return false;
    }

    /**
     * The description, bounds, step and formatted bound strings are filled only for bounded int or
     * real values; otherwise they keep whatever an earlier reload of the same reused item left, or
     * null.
     */
    public String getValueDescription(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueDescription;
        }
        return null;
    }

    public String getLowerBoundValueAsString(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueLowerBoundAsString;
        }
        return null;
    }

    public String getUpperBoundValueAsString(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueUpperBoundAsString;
        }
        return null;
    }

    public String getIterationStepAsString(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueIterationStepAsString;
        }
        return null;
    }

    public String getFormattedValue(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueFormattedString;
        }
        return null;
    }

    /**
     * Re-reads only the formatted string and the raw string for one item on the engine thread.
     * getItem may first do a full reload if the item is not yet loaded; a missing item is ignored.
     */
    public void refreshFormattedValue(final int chapterNum, final int itemNum) {
        final Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            new EngineCall<Void>() {
                @Override
                protected Void callEngine() {
                    item.m_statusValueFormattedString = JniGetFormattedValue(CachedViewData.this.viewId,
                            chapterNum, itemNum);
                    item.m_statusValueAsString = JNIGetViewStatusValueAsString(CachedViewData.this.viewId,
                            chapterNum, itemNum);
                    return null;
                }
            }.execute();
        }
    }

    public String getFormattedLowerBoundValue(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueLowerBoundFormattedString;
        }
        return null;
    }

    public String getFormattedUpperBoundValue(int chapterNum, int itemNum) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            return item.m_statusValueUpperBoundFormattedString;
        }
        return null;
    }

    public void onTap(int chapterNum, int itemNum) {
        viewData.onTap(chapterNum, itemNum);
    }

    public void onPushButton(int chapterNum, int itemNum) {
        viewData.onPushButton(chapterNum, itemNum);
    }

    public void onPushFilterBarButton(int buttonNum) {
        viewData.onPushFilterBarButton(buttonNum);
    }

    public boolean onPushKeyboardSubmitButton() {
        return viewData.onPushKeyboardSubmitButton();
    }

    public boolean canMoveToNextField() {
        return viewData.canMoveToNextField();
    }

    public void onPushSwitchFieldsButton() {
        viewData.onPushSwitchFieldsButton();
    }

    public void onPushSwitchButton() {
        viewData.onPushSwitchButton();
    }

    /**
     * The only forwarding method that tolerates a null wrapped view data.
     */
    public void onPushExtraButton(int targetAction) {
        if (viewData != null) {
            viewData.onPushExtraButton(targetAction);
        }
    }

    public void onDelete(int chapterNum, int itemNum) {
        viewData.onDelete(chapterNum, itemNum);
    }

    /**
     * Updates the cached boolean before forwarding, so a redraw shows the new value without a
     * reload; the event is forwarded even when the item is missing.
     */
    public void onViewStatusValueChanged(int chapterNum, int itemNum, boolean value) {
        Item item = getItem(chapterNum, itemNum);
        if (item != null) {
            item.m_statusValueAsBoolean = value;
        }
        viewData.onViewStatusBooleanValueChanged(chapterNum, itemNum, value);
    }

    // ----------------------------------------------------------------------

    private void loadFlags() {
        // Initial flag load queued from the constructor: reads the title and list flags straight
        // into the live fields, without a snapshot. Header and footer types are fetched only when
        // the view has them and otherwise stay 0; overview info and header buttons are not loaded
        // here and wait for the first applied snapshot.
        executeTaskOnEngineThread(new Runnable() {
            @Override
            public void run() {
                long viewId = viewData.getViewId();

                title = JNIGetTitle(viewId);
                hasCompactTitle = JNIHasCompactTitle(viewId);
                supportFastScroll = JNISupportFastScroll(viewId);
                supportMoveAction = JNISupportMoveAction(viewId);
                isFastScrollEnabled = JNIIsFastScrollEnabled(viewId);
                isExpandable = JNIIsExpandable(viewId);
                supportsFiltering = JNISupportsFiltering(viewId);
                dimListWhenFiltering = JNIDimListWhenFiltering(viewId);
                canMoveItems = JNICanMoveItems(viewId);
                canSelectItems = JNIItemsCanBeSelected(viewId);
                editModeIsEnabled = JNIEditModeIsEnabled(viewId);
                hasHeader = JNIHasHeader(viewId);

                if (hasHeader) {
                    headerType = JNIGetHeaderType(viewId);
                }
                hasFooter = JNIHasFooter(viewId);
                if (hasFooter) {
                    footerType = JNIGetFooterType(viewId);
                }
            }
        });
    }

    /**
     * Does nothing unless headerHasOverviewInfo is already true, which only updateCachedData can
     * set. Writes the overview values straight into the live fields on the engine thread.
     */
    public void reloadHeaderOverviewInfo() {
        if (headerHasOverviewInfo) {
            executeTaskOnEngineThread(new Runnable() {
                @Override
                public void run() {
                    long viewId = viewData.getViewId();
                    headerOverviewImagesCount = JNIGetHeaderOverviewImagesCount(viewId);
                    headerOverviewImageHeight = JNIGetHeaderOverviewImageHeight(viewId);
                    headerOverviewTitle = JNIGetHeaderOverviewTitle(viewId);
                    headerOverviewDescription = JNIGetHeaderOverviewDescription(viewId);
                    headerOverviewURL = JNIGetHeaderOverviewURL(viewId);
                }
            });
        }
    }

    /**
     * Rebuilds the whole cache. Order matters: the old image loader is stopped and a new one
     * started before any item can be reloaded, a new snapshot is created, the engine task fills
     * it, and only then is the UI runnable posted to apply it.
     */
    public void reloadData() {
        // Stopping the previous loader drops its pending image requests, which belong to rows that
        // are about to be marked unloaded.
        if (imageLoader != null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
        // A new loader per reload; Item.reload queues its requests on whichever loader is current
        // when it runs.
        imageLoader = new ImageLoader();
        imageLoader.setViewId(getViewId());
        imageLoader.start();

        updatedData = new CachedViewDataUpdate();

        executeTaskOnEngineThread(new Runnable() {
            @Override
            public void run() {
                int chaptersCount = 0;
                // Background data reads only chapters, sizes and items; the snapshot's flags keep
                // the defaults from the CachedViewDataUpdate constructor, so applying it resets
                // the live flags to false and 0.
                if (!isBackgroundViewData) {
                    long viewId = viewData.getViewId();
                    updatedData.setSupportFastScroll(JNISupportFastScroll(viewId));
                    updatedData.setSupportMoveAction(JNISupportMoveAction(viewId));
                    updatedData.setIsFastScrollEnabled(JNIIsFastScrollEnabled(viewId));
                    updatedData.isExpandable = JNIIsExpandable(viewId);
                    updatedData.setSupportsFiltering(JNISupportsFiltering(viewId));
                    updatedData.setDimListWhenFiltering(JNIDimListWhenFiltering(viewId));
                    updatedData.setCanMoveItems(JNICanMoveItems(viewId));
                    updatedData.canSelectItems = JNIItemsCanBeSelected(viewId);
                    updatedData.editModeIsEnabled = JNIEditModeIsEnabled(viewId);
                    boolean hasHeader = JNIHasHeader(viewId);
                    updatedData.setHasHeader(hasHeader);
                    // Overview values and button details are read only when the view has a header,
                    // and overview values only when the header has overview info.
                    if (hasHeader) {
                        boolean hasOverviewInfo = JNIHeaderHasOverviewInfo(viewId);
                        updatedData.setHeaderHasOverviewInfo(hasOverviewInfo);
                        if (hasOverviewInfo) {
                            updatedData.setHeaderOverviewImagesCount(JNIGetHeaderOverviewImagesCount(viewId));
                            updatedData.setHeaderOverviewImageHeight(JNIGetHeaderOverviewImageHeight(viewId));
                            updatedData.setHeaderOverviewTitle(JNIGetHeaderOverviewTitle(viewId));
                            updatedData.setHeaderOverviewDescription(JNIGetHeaderOverviewDescription(viewId));
                            updatedData.setHeaderOverviewURL(JNIGetHeaderOverviewURL(viewId));
                        }
                        updatedData.setHeaderType(JNIGetHeaderType(viewId));
                        Integer buttonsCount = JNIGetHeaderButtonsCount(viewId);
                        updatedData.setHeaderButtonsCount(buttonsCount);
                        // Each button image is rendered square at the header content image size,
                        // and the label, enabled state and type are read per index.
                        if (buttonsCount > 0) {
                            updatedData.m_headerButtons = new THeaderButton[buttonsCount];
                            int buttonSize = UIUtils.IconSizes.headerContentImage.size;
                            for (int i = 0; i < buttonsCount; i++) {
                                updatedData.m_headerButtons[i] = new THeaderButton();
                                updatedData.m_headerButtons[i].m_bitmap = UIUtils.createBitmap(
                                        JNIGetHeaderButtonImage(viewId, i, buttonSize, buttonSize),
                                        buttonSize, buttonSize);
                                updatedData.m_headerButtons[i].m_text = JNIGetHeaderButtonLabel(
                                        viewId, i);
                                updatedData.m_headerButtons[i].m_bEnabled = JNIHeaderButtonIsEnabled(
                                        viewId, i);
                                updatedData.m_headerButtons[i].m_type = JNIGetHeaderButtonType(
                                        viewId, i);
                            }
                        }
                    }

                    boolean hasFooter = JNIHasFooter(viewId);
                    updatedData.setHasFooter(hasFooter);
                    if (hasFooter) {
                        updatedData.setFooterType(JNIGetFooterType(viewId));
                    }
                }

                // Chapters are rebuilt from scratch into the snapshot, but their items reuse
                // objects from the live list by position.
                chaptersCount = JNIGetChaptersCount(viewData.getViewId());
                long viewId = viewData.getViewId();
                for (int i = 0; i < chaptersCount; i++) {

                    Chapter chapter = new Chapter();
                    chapter.index = i;
                    if (!isBackgroundViewData) {
                        chapter.title = JNIGetChapterTitle(viewId, i);
                        chapter.hasContentImage = JNIHasContentImage(viewId, i);
                        chapter.allowSimpleTextWrapping = JNIAllowSimpleTextWrapping(viewId, i, 0);
                        chapter.allowDetailedTextWrapping = JNIAllowDetailedTextWrapping(viewId, i,
                                0);
                        chapter.allowDescriptionTextWrapping = JNIAllowDescriptionTextWrapping(
                                viewId, i, 0);
                        chapter.hasDetailedText = JNIHasDetailedText(viewId, i);
                        chapter.hasDescriptionText = JNIHasDescriptionText(viewId, i);
                        chapter.hasProgress = JNIHasProgress(viewId, i);
                        chapter.isChapterExpanded = JNIIsChapterExpanded(viewId, i);
                        chapter.hasStatusIcon = JNIChapterHasStatusIcon(viewId, i);
                        chapter.isChapterClickable = JNIIsChapterClickable(viewId, i);
                    }
                    // Sizes are set for background data too, since Item.reload and the size
                    // getters depend on them.
                    chapter.setItemSize(JNIGetChapterItemSize(viewId, i),
                            JNIGetChapterContentImageSize(viewId, i),
                            JNIGetChapterStatusImageSize(viewId, i),
                            JNIGetContentImageAspectRatio(viewId, i));

                    int itemsCount = JNIGetItemsCount(viewId, i);
                    // An empty chapter of the no-data type gets one placeholder item at index 0,
                    // so a row can show the no-data text and image; an empty chapter of any other
                    // type stays empty.
                    if (itemsCount == 0) {
                        int type = JNIGetChapterType(viewId, i);
                        if (type == ChapterType.NoDataChapter.ordinal()) {
                            Item item = new Item(i, 0);
                            chapter.items.add(item);
                        }
                    } else {
                        for (int j = 0; j < itemsCount; j++) {
                            // Matched by chapter and position only, so after rows are inserted or
                            // removed an object may stand for a different engine row; fields that
                            // its next reload does not rewrite keep their earlier values.
                            Item item = getOldItem(i, j);
                            if (item != null) {
                                // reuse the old item; it is loaded again on next access
                                item.isLoaded = false;
                                item.index = j;
                            } else {
                                item = new Item(i, j);
                            }
                            chapter.items.add(item);
                        }
                    }
                    updatedData.addChapter(chapter);
                }
                // Removing a pending copy before posting collapses several reloads finished before
                // the UI thread runs into one UI update.
                if (reloadDataOnUiThread != null && uiHandler != null) {
                    uiHandler.removeCallbacks(reloadDataOnUiThread);
                    uiHandler.post(reloadDataOnUiThread);
                }
            }
        });
    }

    /**
     * A null argument is ignored. A replacement loses the default screen lookup and the
     * refreshAdapterData call, so it must do both itself if they are still wanted.
     */
    public void setReloadDataCallback(Runnable reloadDataOnUIThread) {
        if (reloadDataOnUIThread != null) {
            this.reloadDataOnUiThread = reloadDataOnUIThread;
        }
    }

    /**
     * Execute a runnable on engine thread.
     */
    public void executeTaskOnEngineThread(final Runnable task) {
        // Already on the engine thread, the task runs inline instead of being handed through
        // EngineCall to the thread that is currently running it.
        if (Thread.currentThread().getId() == GEMApplication.getInstance().getEngineHandler()
                .getThreadId()) {
            task.run();
        } else {
            new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    task.run();
                    return true;
                }
            }.execute();
        }
    }

    /**
     * Inform UI (or fragment enclosing it) that this CachedViewData has changed and needs to reload its contents.
     */
    public void refreshAdapterData() {
        // Background data only reports to its listener; a view with no listener set gets no
        // notification at all.
        if (isBackgroundViewData) {
            if (refreshCachedViewDataListener != null) {
                refreshCachedViewDataListener.onRefreshCachedViewDataFinished();
            }
        } else {
            // A filter listener, when set, takes the place of the adapter notification entirely.
            if (refreshFilterDataListener != null) {
                refreshFilterDataListener.onRefreshFilterDataFinished();
                return;
            }
            // The adapter maps are tried in a fixed order (plain list, expandable list, grid) and
            // only the first adapter found for this view id is notified.
            if (JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()) != null) {
                JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()).notifyDataSetChanged();
            } else if (JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()) != null) {
                JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()).notifyDataSetChanged();
            } else if (JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()) != null) {
                JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Forces a reload even when the item is already loaded; out-of-range indexes are ignored.
     */
    public void reloadItemData(final int chapterNum, final int itemNum) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return;
        }
        Chapter chapter = chapters.get(chapterNum);
        if (itemNum < 0 || itemNum >= chapter.items.size()) {
            return;
        }
        Item item = chapter.items.get(itemNum);
        item.reload();
    }

    /**
     * Out-of-range indexes are ignored, and only the cached progress value changes.
     */
    public void reloadItemProgress(final int chapterNum, final int itemNum, float progress) {
        if (chapterNum < 0 || chapterNum >= chapters.size()) {
            return;
        }
        Chapter chapter = chapters.get(chapterNum);
        if (itemNum < 0 || itemNum >= chapter.items.size()) {
            return;
        }
        Item item = chapter.items.get(itemNum);
        item.reloadProgress(progress);
    }

    // ----------------------------------------------------------------------

    public void refreshFieldValue(final int fieldNum) {
        // Runs immediately when already on the UI looper's thread and posts otherwise. The same
        // pattern is used by updateButton, updateHeader, updateExtraButtonState, requestFocus,
        // enableField, disableField, scrollTo and the filter hint and icon methods below.
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).refreshFieldValue(fieldNum);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * The generic activity registered for this view id is preferred; the double list activity is
     * tried only when there is none.
     */
    public void updateButton(final int position, final int targetAction) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).updateButton(position, targetAction);
                } else if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
                    GenericDoubleListActivity.getInstance(getViewId()).updateButton(position,
                            targetAction);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void updateAllButtons(final int position) {

        // Hands the update to the UI thread through the application helper; the same activity
        // lookup order as updateButton applies.
        AppUtils.postOnUIThread(() -> {
            if (GenericActivity.getInstance(getViewId()) != null) {
                GenericActivity.getInstance(getViewId()).updateAllButtons(position);
            } else if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
                GenericDoubleListActivity.getInstance(getViewId()).updateAllButtons(position);
            }
        });
    }

    public void updateSwitchButton() {

        AppUtils.postOnUIThread(() -> {
            if (GenericActivity.getInstance(getViewId()) != null) {
                GenericActivity.getInstance(getViewId()).updateSwitchButton();
            }
        });
    }


    /**
     * Tries the generic activity first and then the expandable list activity registered for this
     * view id.
     */
    public void updateHeader() {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).updateHeader();
                } else if (GenericExpandableListActivity.getInstance(getViewId()) != null) {
                    GenericExpandableListActivity.getInstance(getViewId()).updateHeader();
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Ignored for an index outside the cached buttons. The bitmap and type are refreshed through
     * EngineCall before the slide view is told, so the slide view reads the new icon.
     */
    public void didUpdateHeaderButtonIcon(final int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {

            new EngineCall<Void>() {
                @Override
                protected Void callEngine() {
                    int buttonSize = UIUtils.IconSizes.headerContentImage.size;
                    // The refreshed icon is rendered at the header content image size, and the
                    // button type is re-read together with it.
                    headerButtons[buttonIndex].m_bitmap = UIUtils.createBitmap(JNIGetHeaderButtonImage(
                            getViewId(), buttonIndex, buttonSize, buttonSize), buttonSize,
                            buttonSize);
                    headerButtons[buttonIndex].m_type = JNIGetHeaderButtonType(getViewId(),
                            buttonIndex);
                    return null;
                }
            }.execute();

            // The slide view is notified only when it currently shows this exact object; another
            // view's data sharing the slider is left alone.
            MainMapActivity mapActivity = Native.getMapActivity();
            if (mapActivity != null) {
                final SlideViewController slideView = mapActivity.getSlideView();
                if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                    if (slideView.getCachedViewData() == this) {
                        slideView.didUpdateHeaderButtonIcon(this, buttonIndex);
                    }
                }
            }
        }
    }

    /**
     * Reads through the parent's implementation because this class's own headerButtonIsEnabled
     * returns the cached value being replaced.
     */
    public void didUpdateHeaderButtonState(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            headerButtons[buttonIndex].m_bEnabled = super.headerButtonIsEnabled(buttonIndex);

            MainMapActivity mapActivity = Native.getMapActivity();
            if (mapActivity != null) {
                SlideViewController slideView = mapActivity.getSlideView();
                if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                    if (slideView.getCachedViewData() == this) {
                        slideView.didUpdateHeaderButtonState(this, buttonIndex);
                    }
                }
            }
        }
    }

    /**
     * Uses the parent's getHeaderButtonLabel for the same reason: the local override would return
     * the stale cached label.
     */
    public void didUpdateHeaderButtonLabel(int buttonIndex) {
        if ((headerButtons != null) && (buttonIndex >= 0) && (buttonIndex < headerButtons.length)) {
            headerButtons[buttonIndex].m_text = super.getHeaderButtonLabel(buttonIndex);

            MainMapActivity mapActivity = Native.getMapActivity();
            if (mapActivity != null) {
                SlideViewController slideView = mapActivity.getSlideView();
                if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                    if (slideView.getCachedViewData() == this) {
                        slideView.didUpdateHeaderButtonLabel(this, buttonIndex);
                    }
                }
            }
        }
    }

    /**
     * The text is cached only when the slide view currently shows this object; when it does not,
     * nothing is stored.
     */
    public void didUpdateHeaderButtonLabel(int buttonIndex, String text) {
        MainMapActivity mapActivity = Native.getMapActivity();
        if (mapActivity != null) {
            SlideViewController slideView = mapActivity.getSlideView();
            if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                if (slideView.getCachedViewData() == this) {
                    if ((headerButtons != null) && (buttonIndex >= 0)
                            && (buttonIndex < headerButtons.length)) {
                        headerButtons[buttonIndex].m_text = text;
                    }
                    slideView.didUpdateHeaderButtonLabel(this, buttonIndex, text);
                }
            }
        }
    }

    /**
     * The colour is passed straight to the slide view and is not cached here.
     */
    public void didUpdateHeaderButtonLabelForegroundColor(int buttonIndex, final int color) {
        MainMapActivity mapActivity = Native.getMapActivity();
        if (mapActivity != null) {
            SlideViewController slideView = mapActivity.getSlideView();
            if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                if (slideView.getCachedViewData() == this) {
                    slideView.didUpdateHeaderButtonLabelForegroundColor(this, buttonIndex,
                            color);
                }
            }
        }
    }

    /**
     * The double list helpers call the registered activity directly on the caller's thread,
     * without posting, unlike the helpers above.
     */
    public void updateDoubleListViewHeader() {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).updateHeader();
        }
    }

    public void updateDoubleListTopView() {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).updateTopView();
        }
    }

    public void updateDoubleListTopViewItemsStates() {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).updateTopViewItemsStates();
        }
    }

    public void updateDoubleListBottomView() {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).updateBottomView();
        }
    }

    public void scrollDoubleListTopViewTo(int index, int offset) {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).scrollTopListTo(index, offset);
        }
    }

    public void scrollDoubleListBottomViewTo(int index, int offset) {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).scrollBottomListTo(index, offset);
        }
    }

    public void updateDoubleListTopViewItem(int chapter, int item) {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).updateTopViewItem(chapter, item);
        }
    }

    public void requestDoubleListTopViewItemFocus(int chapter, int item) {
        if (GenericDoubleListActivity.getInstance(getViewId()) != null) {
            GenericDoubleListActivity.getInstance(getViewId()).requestTopViewItemFocus(chapter,
                    item);
        }
    }

    public void updateExtraButtonState(final int targetAction) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).updateExtraButtonState(targetAction);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void requestFocus(final int fieldNum) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).requestFocus(fieldNum);
                }

            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void enableField(final int fieldNum) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).enableField(fieldNum);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void disableField(final int fieldNum) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).disableField(fieldNum);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Only callBackID is passed to the generic activity.
     */
    public void scrollTo(final int index, final int callBackID) {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).scrollTo(callBackID);
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void didUpdateFilterHint() {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).didUpdateFilterHint();
                } else if (GenericExpandableListActivity.getInstance(getViewId()) != null) {
                    GenericExpandableListActivity.getInstance(getViewId()).didUpdateFilterHint();
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void didUpdateFilterIcon() {
        Runnable r = new Runnable() {
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).didUpdateFilterIcon();
                } else if (GenericExpandableListActivity.getInstance(getViewId()) != null) {
                    GenericExpandableListActivity.getInstance(getViewId()).didUpdateFilterIcon();
                }
            }
        };

        Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Refreshes only the status icon and clickable flags of one cached chapter on the engine
     * thread; an out-of-range index is ignored.
     */
    public void reloadChapterData(final int chapter) {
        if ((chapter >= 0) && (chapter < chapters.size())) {

            executeTaskOnEngineThread(new Runnable() {
                @Override
                public void run() {
                    Chapter c = chapters.get(chapter);
                    if (c != null) {
                        c.hasStatusIcon = JNIChapterHasStatusIcon(viewData.getViewId(), chapter);
                        c.isChapterClickable = JNIIsChapterClickable(viewData.getViewId(), chapter);
                    }
                }
            });
        }
    }

    /**
     * Switched to the UI thread before touching the slider; nothing happens unless the map
     * activity's slider is initialized with a slide view.
     */
    public void didReceiveHeaderOverviewInfo() {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity mapActivity = Native.getMapActivity();
                if (mapActivity != null) {
                    SlideViewController slideView = mapActivity.getSlideView();
                    if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                        slideView.didReceiveHeaderOverviewInfo(CachedViewData.this);
                    }
                }
            }
        });
    }

    public void didReceiveHeaderOverviewImage(final int imageNum) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity mapActivity = Native.getMapActivity();
                if (mapActivity != null) {
                    SlideViewController slideView = mapActivity.getSlideView();
                    if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                        slideView.didReceiveHeaderOverviewImage(CachedViewData.this, imageNum);
                    }
                }
            }
        });
    }

    /**
     * Unlike the two notifications above, this uses the top activity, so it acts only while the
     * map screen is on top.
     */
    public void didReceiveLastHeaderOverviewImage() {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = Native.getTopActivity();
                if (topActivity != null && topActivity instanceof MainMapActivity) {
                    MainMapActivity mapActivity = (MainMapActivity) topActivity;
                    SlideViewController slideView = mapActivity.getSlideView();
                    if ((slideView != null) && (mapActivity.isSliderInitialized())) {
                        slideView.didReceiveLastHeaderOverviewImage(CachedViewData.this);
                    }
                }
            }
        });
    }

    /**
     * The image loader is stopped before the parent handles the close, so no further images are
     * requested for this view.
     */
    @Override
    public void notifyCloseView() {
        if (imageLoader != null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
        super.notifyCloseView();
    }

    /**
     * Does nothing when no loader exists or it has already finished.
     */
    public void stopImageLoader() {
        if (imageLoader != null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
    }

    // ----------------------------------------------------------------------
    // CLASS: Chapter

    class Chapter {
        // chapter index
        public int index;
        // title text
        public String title;
        // true, if chapter items have a content image
        public boolean hasContentImage;
        // true, if simple text may wrap
        public boolean allowSimpleTextWrapping;
        // true, if detailed text may wrap
        public boolean allowDetailedTextWrapping;
        // true, if description text may wrap
        public boolean allowDescriptionTextWrapping;
        // true, if chapter items have detailed text
        public boolean hasDetailedText;
        // true, if chapter items have description text
        public boolean hasDescriptionText;
        // true, if chapter items have progress
        public boolean hasProgress;
        // true, if this chapter is expanded
        public boolean isChapterExpanded;
        // true, if chapter has status icon
        public boolean hasStatusIcon;
        // true, if chapter is clickable
        public boolean isChapterClickable;
        // item size (normal, small, large)
        public ItemSize itemSize;
        // content image size (normal, small, large)
        public ItemSize contentImageSize;
        // status image size (normal, small, large)
        public ItemSize statusImageSize;
        // size of the item content image width
        public int itemContentImageWidth;
        // size of the item status image width
        public int itemStatusImageWidth;
        // the items
        public List<Item> items;

        /**
         * Chapter holds the per-chapter flags and sizes read by reloadData plus its items; the
         * list is created here so reloadData can add items right away.
         */
        public Chapter() {
            items = new ArrayList<Item>();
        }

        /**
         * Size indexes are engine ordinals mapped onto ItemSize; an index of -1 or one past the
         * last constant falls back to EISNormal, so ItemSize's constant order must match the
         * engine's numbering.
         */
        public void setItemSize(int itemSizeIndex, int contentImageSize, int statusImageSize,
                float contentImageAspectRatio) {
            if (itemSizeIndex >= 0 && itemSizeIndex < ItemSize.values().length) {
                itemSize = ItemSize.values()[itemSizeIndex];
            } else {
                this.itemSize = ItemSize.EISNormal;
            }

            if (contentImageSize >= 0 && contentImageSize < ItemSize.values().length) {
                this.contentImageSize = ItemSize.values()[contentImageSize];
            } else {
                this.contentImageSize = ItemSize.EISNormal;
            }

            if (statusImageSize >= 0 && statusImageSize < ItemSize.values().length) {
                this.statusImageSize = ItemSize.values()[statusImageSize];
            } else {
                this.statusImageSize = ItemSize.EISNormal;
            }

            // Width follows the chapter's aspect ratio: an item size of 100 pixels with a ratio of
            // 1.5 gives a content image width of 150. Item.reload treats a width equal to the item
            // size as the square case.
            this.itemContentImageWidth = (int) (getItemSizeInPixels() * contentImageAspectRatio);
            this.itemStatusImageWidth = getStatusImageSizeInPixels();
        }

        public int getItemContentImageWidth() {
            return itemContentImageWidth;
        }

        public int getItemStatusImageWidth() {
            return itemStatusImageWidth;
        }

        /**
         * In a grid the size depends only on the wrapped view's position; otherwise a large
         * content image makes the row 1.5 times the generic icon size, so a generic size of 40
         * gives 60.
         */
        public int getItemSizeInPixels() {
            if (viewData != null && viewData.isGrid()) {
                return viewData.getViewPosition() == TViewPosition.VPBottom ?
                        UIUtils.IconSizes.horizontalScrollIcon.size : UIUtils.IconSizes.carModeGridIcon.size;
            }
            if (this.contentImageSize == ItemSize.EISLarge) {
                return (int) (UIUtils.IconSizes.genericIcon.size * 1.5f);
            } else {
                return UIUtils.IconSizes.genericIcon.size;
            }
        }

        /**
         * Calculates the status image size in pixels.
         */
        public int getStatusImageSizeInPixels() {
            // Only EISSmall gives the small generic icon; normal, large and any other value use
            // the generic icon size.
            int size = UIUtils.IconSizes.genericIcon.size;
            switch (this.statusImageSize) {
                case EISNormal: {
                    return UIUtils.IconSizes.genericIcon.size;
                }
                case EISSmall: {
                    return UIUtils.IconSizes.genericIconSmall.size;
                }
                case EISLarge: {
                    return UIUtils.IconSizes.genericIcon.size;
                }
                default: {
                    return size;
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // CLASS: Item

    public class Item {
        /**
         * One cached row. It is created unloaded and filled by reload on first access; chapter and
         * index are the engine coordinates for every query, so moveItem and reloadData keep index
         * equal to the list position.
         */
        public ChapterType chapterType;

        public int chapter;
        public int index;
        /**
         * False after creation and after reloadData reuses the object; reload sets it true, and
         * getItem reloads only while it is false.
         */
        public boolean isLoaded;
        public String simpleText;
        public int itemCellStyle;
        public String detailedText;
        public String descriptionText;
        public Bitmap contentImage;
        public Bitmap[] contentImages;
        public int selectedContentImageIndex;
        public float progressValue;
        public boolean isChecked;
        public boolean isEnabled;
        public boolean isSelected;
        public boolean isCheckBoxSelected;
        public boolean showSelectionWhenPressed;

        public boolean hasTappableDeleteAction;
        public boolean hasTappableInsertAction;

        public boolean itemHasStatusImage;
        public Bitmap statusImage;
        public BitmapDrawable statusImageDrawable;

        public String simpleStatusText;
        public String detailedStatusText;

        public boolean simpleTextHasCustomForegroundColor;
        public boolean simpleTextHasCustomBackgroundColor;
        public int simpleTextCustomForegroundColor;
        public int simpleTextCustomBackgroundColor;
        public boolean detailedTextHasCustomColor;
        public int detailedTextCustomColor;

        public boolean itemHasProgress;

        public boolean itemHasSimpleStatusText;
        public boolean itemHasDetailedStatusText;

        /**
         * Returned by hasRichText and set only in the default chapter branch of reload.
         */
        public boolean hasReachedText;

        // ----------------------------------------------------------------------
        // NOTE: Item status value related properties
        public StatusValueType statusValueType;
        // boolean representation of the status value
        public Boolean m_statusValueAsBoolean;
        // string representation of the status value
        public String m_statusValueAsString;
        // indicates that given value has bounded ranges (top and bottom values)
        public Boolean m_statusValueIsBounded;
        // human readable interpretation of current value (ie. "Low"), suitable for UI responses
        public String m_statusValueDescription;
        /**
         * Bound, step and formatted bound strings are set only when the value is bounded.
         */
        public String m_statusValueLowerBoundAsString;
        public String m_statusValueUpperBoundAsString;

        public String m_statusValueIterationStepAsString;

        /**
         * Also refreshed on its own by refreshFormattedValue.
         */
        public String m_statusValueFormattedString;
        public String m_statusValueLowerBoundFormattedString;
        public String m_statusValueUpperBoundFormattedString;

        // ----------------------------------------------------------------------
        public Item(int chapter, int index) {
            this.chapter = chapter;
            this.index = index;
            this.isLoaded = false;
        }

        /**
         * Called from the image loader thread. The refresh is debounced: each arrival cancels the
         * pending refresh and reposts it 10 ms later, so images landing less than 10 ms apart
         * produce one refresh after the last.
         */
        public void setContentImage(byte[] imageData, int imageWidth, int imageHeight) {
            if (imageData == null) {
                contentImage = null;
            } else {
                contentImage = UIUtils.createBitmap(imageData, imageWidth, imageHeight);
            }
            uiHandler.removeCallbacks(refreshDataRunnable);
            uiHandler.postDelayed(refreshDataRunnable, 10);
        }

        /**
         * Ignored when the slots array was not allocated by reload or the index is outside it; in
         * that case no refresh is scheduled either.
         */
        public void setContentImage(byte[] imageData, int index, int imageWidth, int imageHeight) {
            if (contentImages == null || index < 0 || index >= contentImages.length) {
                return;
            }
            if (imageData == null) {
                contentImages[index] = null;
            } else {
                contentImages[index] = UIUtils.createBitmap(imageData, imageWidth, imageHeight);
            }
            uiHandler.removeCallbacks(refreshDataRunnable);
            uiHandler.postDelayed(refreshDataRunnable, 10);
        }

        /**
         * Fills every display field from the engine for this row, on the engine thread, and marks
         * the item loaded once the work has been handed over.
         */
        private void reload() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    long viewId = viewData.getViewId();
                    // A chapter type outside the enum's range is treated as the default chapter,
                    // so unknown types are shown as ordinary rows.
                    int chapterType = JNIGetChapterType(viewId, chapter);
                    if (chapterType < 0 || chapterType > ChapterType.values().length - 1) {
                        Item.this.chapterType = ChapterType.DefaultChapter;
                    } else {
                        Item.this.chapterType = ChapterType.values()[chapterType];
                    }
                    if (Item.this.chapterType.ordinal() == ChapterType.DefaultChapter.ordinal()) {
                        simpleText = JNIGetSimpleText(viewId, chapter, index);
                        hasReachedText = JNIHasRichText(viewId, chapter, index);
                        detailedText = JNIGetDetailedText(viewId, chapter, index);
                        descriptionText = JNIGetDescriptionText(viewId, chapter, index);

                        // Reads the live chapter at this item's chapter index for the size values
                        // computed by setItemSize.
                        Chapter c = chapters.get(chapter);
                        // normal (default) item size
                        int itemSize = c.getItemSizeInPixels();

                        // content image aspect ratio based size
                        int contentImgSize = c.getItemContentImageWidth();
                        int itemStatusImageWidth = c.getItemStatusImageWidth();
                        // A width equal to the item size means a square content image; then a
                        // per-item ratio strictly between 0 and about 1 narrows it, so 100 pixels
                        // with a ratio of 0.75 becomes 75. Ratios of 1 or more, and non-positive
                        // ones, leave the width unchanged.
                        if (contentImgSize == itemSize) {
                            float imgAspectRatio = JNIGetContentImgAspectRatio(viewId, chapter,
                                    index);
                            if (imgAspectRatio > 0.0f && imgAspectRatio < 0.99999f) {
                                contentImgSize = (int) (contentImgSize * imgAspectRatio);
                            }
                        }

                        // item style
                        itemCellStyle = JNIGetItemStyle(viewId, chapter, index);
                        // Image list items get one null slot per image, filled later per index by
                        // the image loader; with a count of 0 no array is created.
                        if (itemCellStyle == ItemCellStyle.EICSImageList.getNumVal()) {
                            int imgCount = JNIGetContentImagesCount(viewId, chapter, index);
                            if (imgCount > 0) {
                                contentImages = new Bitmap[imgCount];
                                for (int i = 0; i < imgCount; i++) {
                                    contentImages[i] = null;
                                }
                                selectedContentImageIndex = JNIGetSelectedContentImageIndex(viewId,
                                        chapter, index);
                            }
                        }

                        // Queued on the loader current at this moment; the request carries this
                        // item, so the image lands on it even if the view reloads meanwhile.
                        imageLoader.addRequest(Item.this, contentImgSize, itemSize);

                        progressValue = JNIGetProgressValue(viewId, chapter, index);
                        isChecked = JNIIsChecked(viewId, chapter, index);
                        isEnabled = JNIIsEnabled(viewId, chapter, index);
                        isSelected = JNIIsSelected(viewId, chapter, index);
                        isCheckBoxSelected = JNIIsCheckBoxSelected(viewId, chapter, index);
                        showSelectionWhenPressed = JNIShowSelectionWhenPressed(viewId, chapter,
                                index);

                        // Status image presence is asked per chapter, not per item.
                        itemHasStatusImage = JNIHasStatusImage(viewId, chapter);
                        simpleTextHasCustomBackgroundColor = JNISimpleTextHasCustomBackgroundColor(
                                viewId, chapter, index);
                        simpleTextHasCustomForegroundColor = JNISimpleTextHasCustomForegroundColor(
                                viewId, chapter, index);
                        if (simpleTextHasCustomBackgroundColor) {
                            int backgroundColor = JNIGetSimpleTextCustomBackgroundColor(viewId,
                                    chapter, index);

                            // The engine colour is split into alpha, red, green and blue by the
                            // UIUtils helpers and rebuilt with Color.argb into Android's colour
                            // int; without a custom colour the previous value is left in place.
                            simpleTextCustomBackgroundColor = Color.argb(
                                    UIUtils.GEMA_COLOR(backgroundColor),
                                    UIUtils.GEMR_COLOR(backgroundColor),
                                    UIUtils.GEMG_COLOR(backgroundColor),
                                    UIUtils.GEMB_COLOR(backgroundColor));
                        }
                        if (simpleTextHasCustomForegroundColor) {
                            int foregroundColor = JNIGetSimpleTextCustomForegroundColor(viewId,
                                    chapter, index);
                            simpleTextCustomForegroundColor = Color.argb(
                                    UIUtils.GEMA_COLOR(foregroundColor),
                                    UIUtils.GEMR_COLOR(foregroundColor),
                                    UIUtils.GEMG_COLOR(foregroundColor),
                                    UIUtils.GEMB_COLOR(foregroundColor));
                        }

                        // The status image is rendered square at the chapter's status image width;
                        // without one, an earlier statusImage from a reused item stays.
                        if (itemHasStatusImage) {
                            byte[] statusImageData = JNIGetStatusImage(viewId, chapter, index,
                                    itemStatusImageWidth, itemStatusImageWidth);
                            statusImage = UIUtils.createBitmap(statusImageData, itemStatusImageWidth,
                                    itemStatusImageWidth);
                            statusImageDrawable = new BitmapDrawable(statusImage);
                        }

                        itemHasProgress = JNIItemHasProgress(viewId, chapter, index);

                        itemHasSimpleStatusText = JNIHasSimpleStatusText(viewId, chapter);
                        itemHasDetailedStatusText = JNIHasDetailedStatusText(viewId, chapter);
                        // A chapter without status texts gets empty strings, not null.
                        simpleStatusText = itemHasSimpleStatusText ? JNIGetSimpleStatusText(
                                viewId, chapter, index) : "";
                        detailedStatusText = itemHasDetailedStatusText ? JNIGetDetailedStatusText(
                                viewId, chapter, index) : "";

                        detailedTextHasCustomColor = JNIDetailedTextHasCustomColor(viewId, chapter,
                                index);
                        if (detailedTextHasCustomColor) {
                            int color = JNIGetDetailedTextCustomColor(viewId, chapter, index);
                            detailedTextCustomColor = Color.argb(UIUtils.GEMA_COLOR(color),
                                    UIUtils.GEMR_COLOR(color),
                                    UIUtils.GEMG_COLOR(color),
                                    UIUtils.GEMB_COLOR(color));
                        } else {
                            // Default detailed text colour when the engine gives none: opaque,
                            // with red, green and blue all 128.
                            detailedTextCustomColor = Color.argb(255, 128, 128, 128);
                        }

                        // The type is mapped by ordinal, so StatusValueType's constant order must
                        // match the engine's numbering; only the fields for that type are fetched.
                        if (hasStatusIValue) {
                            int statusValueTypeAsInt = JNIGetStatusValueType(viewId, chapter, index);
                            statusValueType = StatusValueType.values()[statusValueTypeAsInt];

                            switch (statusValueType) {
                                case ESVTBoolean:
                                    m_statusValueAsBoolean = JNIGetViewStatusValueAsBoolean(viewId,
                                            chapter, index);

                                    break;
                                case ESVTInt:
                                case ESVTReal:
                                    m_statusValueIsBounded = JNIIsBounded(viewId, chapter, index);

                                    // The value and its formatted string are always fetched.
                                    // Description, bounds, step and bound strings are only
                                    // fetched for bounded values.
                                    m_statusValueFormattedString =
                                            JniGetFormattedValue(viewId, chapter, index);
                                    m_statusValueAsString =
                                            JNIGetViewStatusValueAsString(viewId, chapter, index);
                                    if (m_statusValueIsBounded) {
                                        m_statusValueDescription =
                                                JniGetValueDescription(viewId, chapter, index);

                                        m_statusValueLowerBoundAsString =
                                                JniGetLowerBoundValueAsString(viewId, chapter, index);
                                        m_statusValueUpperBoundAsString =
                                                JniGetUpperBoundValueAsString(viewId, chapter, index);
                                        m_statusValueIterationStepAsString =
                                                JniGetIterationStepAsString(viewId, chapter, index);

                                        m_statusValueLowerBoundFormattedString =
                                                JniGetFormattedLowerBoundValue(viewId, chapter, index);
                                        m_statusValueUpperBoundFormattedString =
                                                JniGetFormattedUpperBoundValue(viewId, chapter, index);
                                    }

                                    break;
                                case ESVTString:
                                    m_statusValueAsString =
                                          JNIGetViewStatusValueAsString(viewId, chapter, index);

                                    break;
                                case ESVTInvalid:
                                    break;
                            }
                        }

                        // Delete and insert actions are asked with the TItemActions ordinals,
                        // which the engine side uses as action codes.
                        hasTappableDeleteAction = JNIHasTappableAction(viewId, chapter, index,
                                TItemActions.IADelete.ordinal());
                        hasTappableInsertAction = JNIHasTappableAction(viewId, chapter, index,
                                TItemActions.IAInsert.ordinal());
                    } else {
                        // Any non-default chapter type is treated as no-data: view-wide no-data
                        // text and a square no-data logo image replace the row content, and no
                        // image loader request is made.
                        simpleText = JNIGetNoDataSimpleText(viewId);
                        detailedText = JNIGetNoDataDetailedText(viewId);

                        int noImgSize = UIUtils.IconSizes.noDataLogo.size;
                        byte[] imageData = JNIGetNoDataSectionImage(viewId, noImgSize, noImgSize);
                        contentImage = UIUtils.createBitmap(imageData, noImgSize, noImgSize);
                    }
                }
            };

            // Runs inline on the engine thread, otherwise hands the work to EngineCall, in the
            // same way as executeTaskOnEngineThread.
            if (Thread.currentThread().getId() == GEMApplication.getInstance().getEngineHandler()
                    .getThreadId()) {
                r.run();
            } else {
                new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        r.run();
                        return true;
                    }
                }.execute();
            }

            // Set after the engine work is handed over, so a later getItem does not reload this
            // item again.
            isLoaded = true;
        }

        // NOTE: force only progress value update - to avoid requesting of new image values / bitmaps
        private void reloadProgress(float progress) {
            // Only the cached value changes; no engine call and no image request is made.
            this.progressValue = progress;
        }
    }

    // -----------------------------------------------------------
    // NOTE: Item status values handling
    public enum StatusValueType {
        /**
         * Ordinal order must match the integer type codes the engine returns, since reload indexes
         * values() with them.
         */
        ESVTInvalid,
        ESVTBoolean,
        ESVTInt,
        ESVTReal,
        ESVTString
    }

    // ----------------------------------------------------------------------
    // Images loader

    static class ImageLoader implements Runnable {
        /**
         * One queued image job: the item to fill and the pixel size to request it at.
         */
        class LoadRequest {
            public Item item;
            public int imageWidth;

            // allowed height of item in pixels
            public int imageHeight;

            LoadRequest(Item item, int imageWidth, int imageHeight) {
                this.item = item;
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
            }
        }

        /**
         * ImageLoader is a single background thread per reloadData that serves image requests in
         * queue order and stops when stop is called or its wait is interrupted; viewId is set once
         * before start.
         */
        private long viewId;
        private Queue<LoadRequest> requests;
        /**
         * Volatile because stop clears it from another thread while run and the engine calls
         * inside it read it.
         */
        private volatile boolean isRunning;
        /**
         * Set only when run leaves its loop normally; reloadData and notifyCloseView skip stopping
         * a finished loader.
         */
        public boolean isFinished;

        public ImageLoader() {
            requests = new LinkedBlockingQueue<LoadRequest>();
            isRunning = false;
            isFinished = false;
        }

        public void setViewId(long viewId) {
            this.viewId = viewId;
        }

        public boolean isFinished() {
            return isFinished;
        }

        /**
         * Synchronized so notify can wake the thread waiting in run for the next request.
         */
        public synchronized void addRequest(Item item, int imageWidth, int imageHeight) {
            LoadRequest r = new LoadRequest(item, imageWidth, imageHeight);
            requests.offer(r);
            notify();
        }

        /**
         * A second start on a running loader is ignored, so it never spawns two threads.
         */
        public void start() {
            if (isRunning) {
                return;
            }
            isRunning = true;
            Thread t = new Thread(this);
            t.start();
        }

        /**
         * Clears the flag first and then wakes the thread if it is waiting; it does not wait for
         * the thread to end.
         */
        public void stop() {
            isRunning = false;
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            // Each pass takes one request, waiting on this object while the queue is empty and the
            // loader is still running.
            while (isRunning) {
                LoadRequest r;
                synchronized (this) {
                    r = requests.poll();
                    while (r == null && isRunning) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // will exit loop
                            isRunning = false;
                            e.printStackTrace();
                        }
                        r = requests.poll();
                    }
                }
                // A null request here means the loader was stopped while waiting, so the loop
                // condition ends it.
                if (r == null || !isRunning) {
                    continue;
                }
                final LoadRequest request = r;
                // Image list items fetch each index separately, while other items fetch one
                // content image.
                if (request.item.contentImages != null && request.item.contentImages.length > 0) {
                    // request each image separately
                    final int imageCount = request.item.contentImages.length;
                    for (int i = 0; i < imageCount; i++) {
                        final int finalIndex = i;
                        byte[] imageData = new EngineCall<byte[]>() {
                            @Override
                            protected byte[] callEngine() {
                                // Checked inside the engine call too, so a loader stopped while
                                // the call was queued skips the native request and returns null.
                                if (!isRunning) {
                                    return null;
                                }
                                return JNIGetContentImageAtIndex(viewId, request.item.chapter, request.item.index,
                                        finalIndex, request.imageWidth, request.imageHeight);
                            }
                        }.execute();
                        // Leaves the thread at once after a stop, without writing any image into
                        // the item.
                        if (!isRunning) {
                            return;
                        }
                        request.item.setContentImage(imageData, finalIndex, request.imageWidth, request.imageHeight);
                    }
                } else {
                    // request content image only
                    byte[] imageData = new EngineCall<byte[]>() {
                        @Override
                        protected byte[] callEngine() {
                            if (!isRunning) {
                                return null;
                            }
                            return JNIGetContentImage(viewId, request.item.chapter, request.item.index,
                                    request.imageWidth, request.imageHeight);
                        }
                    }.execute();
                    if (!isRunning) {
                        return;
                    }
                    request.item.setContentImage(imageData, request.imageWidth, request.imageHeight);
                }

                // A one millisecond pause between requests; an interrupt here is only logged and
                // the loop continues.
                try {
                    // sleep a bit between requests
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isFinished = true;
        }
    }

    // ----------------------------------------------------------------------

    /**
     * Class used for storing updated data from engine. updateCachedData() transfers the changes from
     * CachedViewDataUpdate to CachedViewData.
     */
    public class CachedViewDataUpdate {

        /**
         * Snapshot of everything reloadData reads from the engine, built on the engine thread and
         * applied by updateCachedData. Every flag starts at false or 0 here, which is what a
         * background reload leaves in place.
         */
        private Boolean supportsFiltering;
        private Boolean supportFastScroll; // dynamic property
        private Boolean supportMoveAction; // dynamic property
        private Boolean isFastScrollEnabled; // dynamic property
        private Boolean isExpandable; // dynamic property
        private Boolean dimListWhenFiltering; // dynamic property
        private Boolean canMoveItems; // dynamic property
        private Boolean canSelectItems; // dynamic property
        private Boolean editModeIsEnabled; // dynamic property
        // View header
        private Boolean hasHeader; // dynamic property
        private Integer headerType; // dynamic property
        private Boolean headerHasOverviewInfo; // dynamic property
        private Integer headerOverviewImagesCount; // dynamic property
        private Integer headerOverviewImageHeight; // dynamic property
        private String headerOverviewTitle; // dynamic property
        private String headerOverviewDescription; // dynamic property
        private String headerOverviewURL; // dynamic property
        /**
         * Filled by reloadData only when the button count is above zero; updateCachedData reads it
         * directly.
         */
        private THeaderButton[] m_headerButtons;
        private Integer headerButtonsCount; // dynamic property
        // View footer
        private Boolean hasFooter; // dynamic property
        private Integer footerType; // dynamic property
        // chapters (collection of items)
        private ArrayList<Chapter> chapters;

        public CachedViewDataUpdate() {
            this.supportsFiltering = false;
            this.supportFastScroll = false;
            this.supportMoveAction = false;
            this.isFastScrollEnabled = false;
            this.isExpandable = false;
            this.dimListWhenFiltering = false;
            this.canMoveItems = false;
            this.canSelectItems = false;
            this.editModeIsEnabled = false;
            this.hasHeader = false;
            this.headerType = 0;
            this.headerHasOverviewInfo = false;
            this.headerOverviewImagesCount = 0;
            this.headerOverviewImageHeight = 0;

            this.hasFooter = false;
            this.footerType = 0;

            this.headerButtonsCount = 0;

            this.chapters = new ArrayList<Chapter>();
        }

        public Boolean getSupportsFiltering() {
            return supportsFiltering;
        }

        public void setSupportsFiltering(Boolean supportsFiltering) {
            this.supportsFiltering = supportsFiltering;
        }

        public Boolean getSupportFastScroll() {
            return supportFastScroll;
        }

        public void setSupportFastScroll(Boolean supportFastScroll) {
            this.supportFastScroll = supportFastScroll;
        }

        public Boolean getSupportMoveAction() {
            return supportMoveAction;
        }

        public void setSupportMoveAction(Boolean supportMoveAction) {
            this.supportMoveAction = supportMoveAction;
        }

        public Boolean getCanMoveItems() {
            return canMoveItems;
        }

        public Boolean getCanSelectItems() {
            return canSelectItems;
        }

        public void setCanMoveItems(Boolean canMoveItems) {
            this.canMoveItems = canMoveItems;
        }

        public Boolean getHasHeader() {
            return hasHeader;
        }

        public void setHasHeader(Boolean hasHeader) {
            this.hasHeader = hasHeader;
        }

        public void setHasFooter(Boolean hasFooter) {
            this.hasFooter = hasFooter;
        }

        public Boolean getHeaderHasOverviewInfo() {
            return headerHasOverviewInfo;
        }

        public void setHeaderHasOverviewInfo(Boolean headerHasOverviewInfo) {
            this.headerHasOverviewInfo = headerHasOverviewInfo;
        }

        public Integer getHeaderOverviewImagesCount() {
            return headerOverviewImagesCount;
        }

        public void setHeaderOverviewImagesCount(Integer headerOverviewImagesCount) {
            this.headerOverviewImagesCount = headerOverviewImagesCount;
        }

        public Integer getHeaderOverviewImageHeight() {
            return headerOverviewImageHeight;
        }

        public void setHeaderOverviewImageHeight(Integer headerOverviewImageHeight) {
            this.headerOverviewImageHeight = headerOverviewImageHeight;
        }

        public String getHeaderOverviewTitle() {
            return headerOverviewTitle;
        }

        public void setHeaderOverviewTitle(String headerOverviewTitle) {
            this.headerOverviewTitle = headerOverviewTitle;
        }

        public String getHeaderOverviewDescription() {
            return headerOverviewDescription;
        }

        public void setHeaderOverviewDescription(String headerOverviewDescription) {
            this.headerOverviewDescription = headerOverviewDescription;
        }

        public String getHeaderOverviewURL() {
            return headerOverviewURL;
        }

        public void setHeaderOverviewURL(String headerOverviewURL) {
            this.headerOverviewURL = headerOverviewURL;
        }

        public void setHeaderButtonsCount(Integer count) {
            this.headerButtonsCount = count;
        }

        public Integer getHeaderButtonsCount() {
            return headerButtonsCount;
        }

        public Integer getHeaderType() {
            return headerType;
        }

        public void setHeaderType(Integer headerType) {
            this.headerType = headerType;
        }

        public Boolean getHasFooter() {
            return hasFooter;
        }

        public void setFooterType(Integer footerType) {
            this.footerType = footerType;
        }

        public Integer getFooterType() {
            return footerType;
        }

        public Boolean getIsFastScrollEnabled() {
            return isFastScrollEnabled;
        }

        public void setIsFastScrollEnabled(Boolean isFastScrollEnabled) {
            this.isFastScrollEnabled = isFastScrollEnabled;
        }

        public Boolean getdimListWhenFiltering() {
            return dimListWhenFiltering;
        }

        public void setDimListWhenFiltering(Boolean dimListWhenFiltering) {
            this.dimListWhenFiltering = dimListWhenFiltering;
        }

        public void addChapter(Chapter chapter) {
            chapters.add(chapter);
        }

        /**
         * Returns the snapshot's own list, which updateCachedData copies into the live list.
         */
        public ArrayList<Chapter> getChapters() {
            return chapters;
        }

        public int getChaptersCount() {
            if (chapters == null) {
                return 0;
            }
            return chapters.size();
        }

        public String getChapterTitle(int chapterNum) {
            if (chapterNum < 0 || chapterNum >= chapters.size()) {
                return "";
            }
            return chapters.get(chapterNum).title;
        }

        public int getItemsCount(int chapterNum) {
            if (chapters == null || chapters.get(chapterNum).items == null) {
                return 0;
            }
            return chapters.get(chapterNum).items.size();
        }

        /**
         * Returns false for any index outside the snapshot's chapters.
         */
        public Boolean chapterHasStatusIcon(int chapterNum) {
            if (chapters != null && chapterNum >= 0 && chapterNum < chapters.size()) {
                return chapters.get(chapterNum).hasStatusIcon;
            }
            return false;
        }

    }

    /**
     * Notified by refreshAdapterData for background data, in place of any adapter.
     */
    public interface RefreshCachedViewDataListener {
        void onRefreshCachedViewDataFinished();

    }

    /**
     * When set on non-background data, refreshAdapterData notifies this instead of any adapter.
     */
    public interface RefreshFilterDataListener {
        void onRefreshFilterDataFinished();
    }

    public void setRefreshCachedViewDataListener(RefreshCachedViewDataListener listener) {
        this.refreshCachedViewDataListener = listener;
    }

    public void setRefreshFilterDataListener(RefreshFilterDataListener listener) {
        this.refreshFilterDataListener = listener;
    }

    /**
     * Cached header button: image, label, enabled state and type, filled by reloadData and patched
     * by the didUpdateHeaderButton methods.
     */
    static class THeaderButton {
        public boolean m_bEnabled;

        public Bitmap m_bitmap;
        public String m_text;
        public int m_type;
    }

    /**
     * Output holder passed to the engine by getHeaderOverviewImage; its width and height after the
     * call size the bitmap.
     */
    static class TImageSize {
        public int width;
        public int height;

        public TImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
