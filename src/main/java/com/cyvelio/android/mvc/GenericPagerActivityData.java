/*
 * Connects a pager view driven by the native engine to the Android UI that draws it. The private
 * static methods take a view id, look up the IPagerView registered for that id in a map shared by
 * all instances, and forward each notification to it on the UI thread, doing nothing when no view
 * is registered. On the instance side, loadPagesData fills caches on the engine thread: page
 * count, display type, page types, tab images and nested view data. The getters read those caches
 * when they are filled and otherwise ask the engine through EngineCall. A view only receives
 * notifications after registerView has stored it under its id.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance wraps one engine view id; the cached fields below stay empty until loadPagesData
 * has run on the engine thread.
 */
public class GenericPagerActivityData {
    /**
     * The engine reports the display type as a raw int that is compared against these ordinals, so
     * the order of the constants must not change.
     */
    public enum TPagerDisplayType {
        kPDTSwipePages,
        kPDTBottomTabs
    }

    /**
     * Raw engine ints are mapped by ordinal, and kPTUnknown is the catch-all for anything at or
     * above its own ordinal, so any new type must be declared before it.
     */
    public enum TPagerViewType {
        kPTList,
        kPTForm,
        kPTMap,
        kPTHeightProfile,
        kPTUnknown
    }

    /**
     * The UI side implements this interface; didUpdateItem and didUpdateAllButtons have empty
     * defaults, so implementers that do not need them can skip them.
     */
    public interface IPagerView {
        GenericPagerActivityData getData();
        void showPage(int pageIndex);
        void releaseView();
        void didUpdateItemOnPage(int pageIndex, int chapterIndex, int itemIndex);
        default void didUpdateItem(int chapterIndex, int itemIndex) {

        }
        void didUpdatePagerView();
        void didUpdateAllItemsOnPage(int pageIndex);
        default void didUpdateAllButtons(int pageIndex) {

        }
        void didUpdateItemProgressOnPage(int pageIndex, int chapterIndex, int itemIndex, float percent);
        void didUpdateFilterHintOnPage(int pageIndex);
        void didUpdateChapterOnPage(int pageIndex, int chapterIndex);
        void didChangeViewLayoutOnPage(int pageIndex);
        void didScrollPageTo(int pageIndex, int chapterIndex, int itemIndex);
        void didUpdateButton(int pageIndex, int buttonIndex);
        void didUpdateElevationChartInterval(double zoomStart, double zoomEnd);
        void didUpdatePinPositionOnMap(double normalizedRouteDistance);
    }

    private long viewId;
    /**
     * Allocated only for the bottom-tabs display type, so it stays null for swipe pages and
     * getPageImage then asks the engine on every call.
     */
    private Bitmap[] pageImage;
    /**
     * -1 means the count has not been loaded yet; both loading paths clamp it to 0 or more.
     */
    private int pagesCount = -1;
    private TPagerViewType[] pageType;
    private CachedViewData[] cachedViewData;
    /**
     * Written on the engine thread by loadPagesData, with one entry per height-profile page whose
     * engine id is non-negative, keyed by page index.
     */
    private Map<Integer, ElevationViewData> elevationViewData = new ConcurrentHashMap<>();

    /**
     * Static and shared by every instance, so it holds one view per view id; registering again
     * under the same id replaces the earlier view.
     */
    private static HashMap<Long, IPagerView> genericPagerViewMap = new HashMap<>();

    public long getViewId() {
        return viewId;
    }

    /**
     * -1 means the display type has not been loaded; getDisplayType fills it lazily.
     */
    private int displayType = -1;

    public GenericPagerActivityData(long viewId) {
        this.viewId = viewId;
    }

    /**
     * Stores the view under this instance's own viewId, which is the key every static notifier
     * looks up.
     */
    public void registerView(IPagerView view) {
        genericPagerViewMap.put(viewId, view);
    }

    /**
     * Removes by the id passed in, which does not have to be this instance's viewId.
     */
    public void unregisterView(long viewId) {
        genericPagerViewMap.remove(viewId);
    }

    /**
     * Returns null when no view is registered under this instance's id.
     */
    public IPagerView getView() {
        return genericPagerViewMap.get(viewId);
    }

    /**
     * A resizable view opens in the slider of the main map activity and is dropped without notice
     * when there is no map activity or no slide view. Otherwise a GenericPagerActivity intent
     * carrying both ids is handed to the GenericViewsManager queue, so it is only shown after any
     * earlier display request has been confirmed.
     */
    private static void createView(final long activityId, final long viewId, final boolean bDisplayAsResizableView) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (bDisplayAsResizableView) {
                    MainMapActivity mainActivity = Native.getMapActivity();
                    if (null == mainActivity) {
                        return;
                    }
                    SlideViewController slideView = mainActivity.getSlideView();
                    if (null == slideView) {
                        return;
                    }
                    slideView.openSlider(viewId, SlideViewController.TSliderViewType.ESVTPagerView);
                } else
                {
                    Intent i = new Intent(Native.getTopActivity(), GenericPagerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("gem.viewId", viewId);
                    i.putExtra("gem.activityId", activityId);
                    GenericViewsManager.getInstance().display(i);
                }
            }
        });
    }

    /**
     * Only tells the registered view to release itself; it does not remove the view from the map,
     * which unregisterView does.
     */
    private static void releaseView(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                IPagerView pagerView = genericPagerViewMap.get(viewId);
                if (null != pagerView)
                    pagerView.releaseView();

            }
        });
    }

    /**
     * The resize is dropped when the map activity is missing, its slider is not initialized, or it
     * has no slide view.
     */
    private static void resizeView(final long viewId, final int viewSize) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                MainMapActivity mainActivity = Native.getMapActivity();
                if (null != mainActivity && mainActivity.isSliderInitialized() && mainActivity.getSlideView() != null)
                    mainActivity.getSlideView().resizeView(viewId, viewSize);
            }
        });
    }

    /**
     * Posts to the UI handler, so the call is always queued and runs later. The view is looked up
     * when the runnable runs, not when it is posted, so a view registered in between still
     * receives the call.
     */
    private static void showPage(final long viewId, final int pageIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.showPage(pageIndex);
                    }
                }
        );
    }

    /**
     * The notifiers from here on follow the same pattern as showPage: post to the UI handler, look
     * up the view by id when the runnable runs, and forward the arguments unchanged.
     */
    private static void didUpdateItemOnPage(final long viewId, final int pageIndex, final int chapterIndex, final int itemIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateItemOnPage(pageIndex, chapterIndex, itemIndex);
                    }
                }
        );
    }

    /**
     * Implementers that keep the empty interface default ignore this call.
     */
    private static void didUpdateItem(final long viewId, final int chapterIndex, final int itemIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateItem(chapterIndex, itemIndex);
                    }
                }
        );
    }

    private static void didUpdatePagerView(final long viewId) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdatePagerView();
                    }
                }
        );
    }

    private static void didUpdateAllItemsOnPage(final long viewId, final int pageIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateAllItemsOnPage(pageIndex);
                    }
                }
        );
    }

    private static void didUpdateElevationChartInterval(final long viewId, final double zoomStart, final double zoomEnd) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateElevationChartInterval(zoomStart, zoomEnd);
                    }
                }
        );
    }

    /**
     * percent is forwarded exactly as received; no range is applied here.
     */
    private static void didUpdateItemProgressOnPage(final long viewId, final int pageIndex, final int chapterIndex, final int itemIndex, final float percent) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateItemProgressOnPage(pageIndex, chapterIndex, itemIndex, percent);
                    }
                }
        );
    }

    private static void didUpdateFilterHintOnPage(final long viewId, final int pageIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateFilterHintOnPage(pageIndex);
                    }
                }
        );
    }

    private static void didUpdateChapterOnPage(final long viewId, final int pageIndex, final int chapterIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateChapterOnPage(pageIndex, chapterIndex);
                    }
                }
        );
    }

    private static void didChangeViewLayoutOnPage(final long viewId, final int pageIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didChangeViewLayoutOnPage(pageIndex);
                    }
                }
        );
    }

    private static void didScrollPageTo(final long viewId, final int pageIndex, final int chapterIndex, final int itemIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didScrollPageTo(pageIndex, chapterIndex, itemIndex);
                    }
                }
        );
    }

    private static void didUpdatePinPositionOnMap(final long viewId, final double normalizedRouteDistance) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdatePinPositionOnMap(normalizedRouteDistance);
                    }
                }
        );
    }

    /**
     * The image array is indexed by buttonIndex, not pageIndex. When pageImage is null (not the
     * bottom-tabs display) or the index is out of range, only the view is notified. Otherwise the
     * slot is refreshed before the view is told, so the view reads the new bitmap.
     */
    private static void didUpdateButton(final long viewId, final int pageIndex, final int buttonIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView) {
                            GenericPagerActivityData data = pagerView.getData();
                            // Drop the cached image so it is fetched again from the engine
                            if (null != data && null != data.pageImage && buttonIndex >= 0 && buttonIndex < data.pageImage.length) {
                                data.pageImage[buttonIndex] = null;
                                // getPageImage misses the cache because the slot was just cleared,
                                // fetches a bitmap from the engine on the UI thread, and this line
                                // stores it back so later reads hit the cache.
                                data.pageImage[buttonIndex] = data.getPageImage(buttonIndex);
                            }
                            pagerView.didUpdateButton(pageIndex, buttonIndex);
                        }
                    }
                }
        );
    }

    private static void didUpdateAllButtons(final long viewId, final int pageIndex) {
        GEMApplication.getInstance().getUIHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPagerView pagerView = genericPagerViewMap.get(viewId);
                        if (null != pagerView)
                            pagerView.didUpdateAllButtons(pageIndex);
                    }
                }
        );
    }

    /**
     * Returns at once, and the fields are filled later on the engine thread. Getters called before
     * this finishes fall back to their own engine queries. The local pagesCount shadows the field,
     * which is why the field is set through GenericPagerActivityData.this. Each call allocates new
     * arrays.
     */
    public void loadPagesData() {
        AppUtils.postOnEngineThread(new Runnable() {
            @Override
            public void run() {
                int rawPagesCount = jniGetPagesCount(viewId);
                final int applicationIconSizeContainer = UIUtils.IconSizes.genericIcon.size;
                // Icons are requested square, so the same size is used for both width and height.
                int applicationIconSize = applicationIconSizeContainer;

                // A negative engine count is clamped, so a raw -1 gives 0 pages, empty arrays and
                // no loop iterations.
                int pagesCount = Math.max(rawPagesCount, 0);
                GenericPagerActivityData.this.pagesCount = pagesCount;

                // Stores the raw engine value without the clamp to 0 that getDisplayType applies.
                displayType = jniGetDisplayType(viewId);

                pageType = new TPagerViewType[pagesCount];
                cachedViewData = new CachedViewData[pagesCount];

                // Only the bottom-tabs display shows page images, so images are loaded only in
                // that case.
                boolean bLoadPageImages = displayType == TPagerDisplayType.kPDTBottomTabs.ordinal();

                if (bLoadPageImages) {
                    pageImage = new Bitmap[pagesCount];
                }

                for (int pageIndex = 0; pageIndex < pagesCount; ++pageIndex) {
                    int rawPageType = jniGetPageType(viewId, pageIndex);

                    if (bLoadPageImages) {
                        byte[] buttonImageData = GenericPagerActivityData.jniGetPageImage(viewId, pageIndex, applicationIconSize, applicationIconSize);
                        pageImage[pageIndex] = UIUtils.createBitmap(buttonImageData, applicationIconSize, applicationIconSize);
                    }

                    // For example, raw 2 maps to kPTMap, while raw 4 (the ordinal of kPTUnknown),
                    // 7 or -1 all map to kPTUnknown.
                    if (rawPageType >= 0 && rawPageType < TPagerViewType.kPTUnknown.ordinal()) {
                        pageType[pageIndex] = TPagerViewType.values()[rawPageType];
                    } else {
                        pageType[pageIndex] = TPagerViewType.kPTUnknown;
                    }

                    // Compares the raw engine int, not the mapped enum value.
                    if (rawPageType == TPagerViewType.kPTList.ordinal()) {
                        // This local shadows the field inside the list branch, so the field must
                        // be qualified here. A negative id means the page has no list view, and
                        // its cache slot stays null.
                        long viewId = jniGetListViewId(GenericPagerActivityData.this.viewId, pageIndex);
                        if (viewId >= 0) {
                            UIGenericViewData uiGenericViewData = new UIGenericViewData(viewId);
                            cachedViewData[pageIndex] = new CachedViewData(uiGenericViewData, false, false);
                        } else {
                            cachedViewData[pageIndex] = null;
                        }
                    } else {
                        if (rawPageType == TPagerViewType.kPTHeightProfile.ordinal()) {
                            // No local shadows viewId in this branch, so the field is passed. A
                            // negative elevation id adds no map entry.
                            long elevationViewId = jniGetElevationProfileViewId(viewId, pageIndex);
                            if (elevationViewId >= 0) {
                                elevationViewData.put(pageIndex, new ElevationViewData(elevationViewId));
                            }
                        }

                        // Only list pages get cached view data; every other type is stored as
                        // null.
                        cachedViewData[pageIndex] = null;
                    }
                }
            }
        });
    }

    /**
     * Returns null for an out-of-range index, before loadPagesData has allocated the array, and
     * for any page that is not a list page with a valid list view id.
     */
    public CachedViewData getCachedViewData(int pageIndex) {
        if (null != cachedViewData && pageIndex >= 0 && pageIndex < cachedViewData.length) {
            return cachedViewData[pageIndex];
        }
        return null;
    }

    /**
     * Returns null for pages that have no elevation entry.
     */
    public ElevationViewData getElevationViewData(int pageIndex) {
        if (null != elevationViewData) {
            return elevationViewData.get(pageIndex);
        }

        return null;
    }

    /**
     * Queries the engine only while the field is still -1. A null result or a negative value is
     * stored as 0, for example an engine -1 becomes 0, so the engine is not queried again.
     * loadPagesData may later overwrite the field with the raw value.
     */
    public int getDisplayType() {
        if (displayType < 0) {
            Integer result = new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetDisplayType(viewId);
                }
            }.execute();

            if (null != result) {
                displayType = Math.max(result, 0);
            } else {
                displayType = 0;
            }
        }
        return displayType;
    }

    /**
     * On a cache hit the stored bitmap is returned. On a miss (array null, index out of range or
     * slot empty) a generic-icon-sized bitmap is fetched from the engine and returned without
     * being stored, so each miss queries the engine again.
     */
    public Bitmap getPageImage(final int pageIndex) {
        if (null == pageImage || pageIndex < 0 || pageIndex >= pageImage.length || null == pageImage[pageIndex]) {
            final int applicationIconSizeContainer = UIUtils.IconSizes.genericIcon.size;
            final int applicationIconSize = applicationIconSizeContainer;
            byte[] buttonImageData = (new EngineCall<byte []>() {
                @Override
                protected byte[] callEngine() {
                    return GenericPagerActivityData.jniGetPageImage(
                            viewId,
                            pageIndex,
                            applicationIconSize,
                            applicationIconSize);
                }
            }).execute();
            return UIUtils.createBitmap(buttonImageData, applicationIconSize, applicationIconSize);
        }

        return pageImage[pageIndex];
    }

    /**
     * Same lazy pattern as getDisplayType: queried only while the field is negative, and a null or
     * negative result is stored as 0.
     */
    public int getPagesCount() {
        if (pagesCount < 0) {
            Integer result = new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetPagesCount(getViewId());
                }
            }.execute();

            if (null != result) {
                pagesCount = Math.max(result, 0);
            } else {
                pagesCount = 0;
            }
        }

        return pagesCount;
    }

    /**
     * The array reference is copied into a local, so a reassignment by loadPagesData on the engine
     * thread cannot swap it between the bounds checks and the read.
     */
    public int getPageType(final int pageIndex) {
        TPagerViewType[] types = pageType;
        if (null != types && pageIndex >= 0 &&  pageIndex < types.length && null != types[pageIndex]) {
            return types[pageIndex].ordinal();
        }
        // The fallback returns the raw engine int without mapping it to kPTUnknown. A null result
        // gives 0, which is the kPTList ordinal.
        Integer result = (new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetPageType(getViewId(), pageIndex);
            }
        }).execute();

        if (null != result) {
            return result;
        }

        return 0;
    }

    /**
     * Not cached; every call queries the engine, and a null result gives 0.
     */
    public int getCurrentPageIndex() {
        Integer result = (new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetCurrentPageIndex(getViewId());
            }
        }).execute();

        if (null != result) {
            return result;
        }

        return 0;
    }

    /**
     * Returns whatever EngineCall yields, with no fallback, unlike the numeric getters.
     */
    public String getTitle() {
        return (new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(getViewId());
            }
        }).execute();
    }

    public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
        return (new EngineCall<UIGenericViewData.TViewOpenStyle>() {
            @Override
            protected UIGenericViewData.TViewOpenStyle callEngine() {
                int rawViewOpenStyle = jniGetViewOpenStyle(viewId);

                // An out-of-range raw value, for example -1 or a value past the last constant,
                // falls back to the first open style.
                if (rawViewOpenStyle >= 0 && rawViewOpenStyle < UIGenericViewData.TViewOpenStyle.values().length) {
                    return UIGenericViewData.TViewOpenStyle.values()[rawViewOpenStyle];
                }

                return UIGenericViewData.TViewOpenStyle.values()[0];
            }
        }).execute();
    }

    /**
     * The badge and progress getters below are not cached; each call queries the engine. A null
     * result gives false, 0 or 0.0f.
     */
    public boolean hasBadgeNumber(final int pageIndex) {
        Boolean result = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasBadgeNumber(viewId, pageIndex);
            }
        }.execute();

        if (null != result) {
            return result;
        }

        return false;
    }

    public int getBadgeNumber(final int pageIndex) {
        Integer result = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetBadgeNumber(viewId, pageIndex);
            }
        }.execute();

        if (null != result) {
            return result;
        }

        return 0;
    }

    public boolean hasProgressValue(final int pageIndex) {
        Boolean result = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasProgressValue(viewId, pageIndex);
            }
        }.execute();

        if (null != result) {
            return result;
        }

        return false;
    }

    public float getProgressValue(final int pageIndex) {
        Float result = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return jniGetProgressValue(viewId, pageIndex);
            }
        }.execute();

        if (null != result) {
            return result;
        }

        return 0.0f;
    }

    /**
     * The engine call returns nothing; the Void result is only there to fit EngineCall.
     */
    public void didChangePage(final int pageIndex) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidChangePage(getViewId(), pageIndex);
                return null;
            }
        }.execute();
    }

    public void didCreateView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidCreateView(getViewId());
                return null;
            }
        }.execute();
    }

    public void notifyCloseView() {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(getViewId());
                return null;
            }
        }.execute();
    }

    /**
     * Native entry points; viewId identifies the engine view, and the width and height passed to
     * jniGetPageImage give the requested image size.
     */
    public native static int jniGetPagesCount(long viewId);
    public native static int jniGetPageType(long viewId, int pageIndex);
    public native static byte[] jniGetPageImage(long viewId, int pageIndex, int desiredWidth, int desiredHeight);
    public native static long jniGetListViewId(long viewId, int pageIndex);
    public native static long jniGetElevationProfileViewId(long viewId, int pageIndex);
    public native static int jniGetCurrentPageIndex(long viewId);
    public native static String jniGetTitle(long viewId);
    public native static void jniDidCreateView(long viewId);
    public native static void jniDidChangePage(long viewId, int pageIndex);
    public native static boolean jniHasBadgeNumber(long viewId, int pageIndex);
    public native static int jniGetBadgeNumber(long viewId, int pageIndex);
    public native static boolean jniHasProgressValue(long viewId, int pageIndex);
    public native static float jniGetProgressValue(long viewId, int pageIndex);
    public native static int jniGetViewOpenStyle(long viewId);
    public native static void jniNotifyCloseView(long viewId);
    public native static int jniGetDisplayType(long viewId);
}
