/*
 * Connects a native engine's pager view, identified by a long view id, to an Android pager
 * activity. The private static methods run on the UI thread. Each one looks up the activity
 * registered under a view id in a static map shared by every instance and forwards the call to it.
 * If nothing is registered, the call is dropped. The instance side caches the page count, display
 * type, page types, list data, elevation data and tab icons, all filled in one pass by
 * loadPagesData on the engine thread. Until those values exist, the getters query the engine
 * synchronously through EngineCall.
 */
package com.R66.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.R66.android.app.R66Application;
import com.R66.android.engine.EngineCall;
import com.R66.android.engine.Native;
import com.R66.android.util.AppUtils;
import com.R66.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GenericPagerActivityData {

    /**
     * The engine reports the display type as an int, which is compared with these ordinals;
     * kPDTBottomTabs (ordinal 1) is the only value that makes loadPagesData fetch tab icons.
     */
    enum TPagerDisplayType {
        kPDTSwipePages,
        kPDTBottomTabs
    }

    /**
     * Ordinals match the engine's page type ints. kPTUnknown is both the fallback for unrecognised
     * values and the exclusive upper bound of the valid range.
     */
    public enum TPagerViewType {
        kPTList,
        kPTForm,
        kPTMap,
        kPTHeightProfile,
        kPTUnknown
    }

    private long viewId;
    /**
     * A value of -1 means not loaded; getPagesCount asks the engine while the value stays
     * negative, and both writers clamp it to at least 0.
     */
    private int pagesCount = -1;
    /**
     * Written once, as a whole array, at the end of loadPagesData; a reader on another thread sees
     * either null, and falls back to the engine, or the complete array.
     */
    private volatile TPagerViewType[] pageType;
    private CachedViewData cachedViewData[];
    /**
     * A value of -1 means not loaded; getDisplayType fills it lazily with a value of at least 0.
     */
    private int displayType = -1;
    /**
     * Allocated only for bottom-tab display; otherwise it stays null and getPageImage fetches the
     * icon from the engine on every call.
     */
    private Bitmap pageImage[];

    /**
     * Keyed by page index, with entries only for height-profile pages whose engine view id is
     * non-negative; the concurrent map lets the engine thread write while other threads read.
     */
    private Map<Integer, ElevationViewData> elevationViewData = new ConcurrentHashMap<>();

    /**
     * Holds one activity per engine view id; registering again under the same id replaces the
     * earlier activity.
     */
    private static HashMap<Long, GenericPagerActivity> genericPagerViewMap = new HashMap<>();

    public GenericPagerActivityData(long id) {
        super();
        viewId = id;
    }

    public long getViewId() {
        return viewId;
    }

    /**
     * Builds an intent carrying both ids as extras and passes it to GenericViewsManager, which
     * queues it so that only one display request is shown at a time.
     */
    private static void createView(final long activityId, final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Native.getTopActivity(), GenericPagerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("r66.viewId", viewId);
                i.putExtra("r66.activityId", activityId);
                GenericViewsManager.getInstance().display(i);
            }
        });

    }

    /**
     * Finishes the registered activity unless it is already finishing; the map entry stays until
     * unregisterPagerViewActivity removes it.
     */
    private static void releaseView(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);

                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    private static void showPage(final long viewId, final int index) {
        // The lookup happens when the posted runnable runs, not when it is posted, so an activity
        // unregistered in between receives nothing.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if (activity != null) {
                    activity.showPage(index);
                }
            }
        });
    }

    private static void didUpdateItemOnPage(final long viewId, final int pageIndex, final int section, final int index) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdateItemOnPage(pageIndex, section, index);
                }
            }
        });
    }

    private static void didUpdateAllItemsOnPage(final long viewId, final int pageIndex) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdateAllItemsOnPage(pageIndex);
                }
            }
        });
    }

    /**
     * Passes the chart interval bounds through unchanged; the activity decides how to apply them.
     */
    private static void didUpdateElevationChartInterval(final long viewId, final double start, final double end) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdateElevationChartInterval(start, end);
                }
            }
        });
    }

    /**
     * Forwards the start position, the end position and the fractional offset between them for the
     * given page.
     */
    private static void didUpdateItemProgressOnPage(final long viewId, final int pageIndex, final int positionStart, final int positionEnd, final float positionOffset) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);

                if(activity != null) {
                    activity.didUpdateItemProgressOnPage(pageIndex, positionStart, positionEnd, positionOffset);
                }
            }
        });
    }

    private static void didUpdateFilterHintOnPage(final long viewId, final int pageIndex) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdateFilterHintOnPage(pageIndex);
                }
            }
        });
    }

    private static void didUpdateChapterOnPage(final long viewId, final int pageIndex, final int section) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdateChapterOnPage(pageIndex, section);
                }
            }
        });
    }

    private static void didChangeViewLayoutOnPage(final long viewId, final int pageIndex) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didChangeViewLayoutOnPage(pageIndex);
                }
            }
        });
    }

    /**
     * Unlike the other forwarders, this one addresses content by chapter, section and item id
     * rather than by page index.
     */
    private static void didScrollPageTo(final long viewId, final int chapterId, final int sectionId, final int itemId) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didScrollPageTo(chapterId, sectionId, itemId);
                }
            }
        });
    }

    private static void didUpdatePinPositionOnMap(final long viewId, final double progress) {
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                GenericPagerActivity activity = genericPagerViewMap.get(viewId);
                if(activity != null) {
                    activity.didUpdatePinPositionOnMap(progress);
                }
            }
        });
    }

    /**
     * Returns at once, and the engine thread fills the caches later, so early callers of the
     * getters get engine fallbacks or nulls.
     */
    public void loadPagesData() {
        AppUtils.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                // This local shadows the field and is copied into it only after clamping.
                int pagesCount = jniGetPagesCount(viewId);

                // Icons are requested as squares at the generic icon size, in pixels.
                int iconSize = UIUtils.IconSizes.genericIcon.size;
                int width = iconSize;
                int height = iconSize;

                // Clamping keeps the array allocations legal: an engine result of -1 becomes 0,
                // giving empty arrays and skipping the loop.
                pagesCount = Math.max(pagesCount, 0);

                GenericPagerActivityData.this.pagesCount = pagesCount;

                GenericPagerActivityData.this.displayType = jniGetDisplayType(viewId);

                // Built in a local array and published to the volatile field only once every entry
                // is set.
                final TPagerViewType[] pageTypes = new TPagerViewType[pagesCount];
                GenericPagerActivityData.this.cachedViewData = new CachedViewData[pagesCount];

                boolean isDisplayTypeTabs = (GenericPagerActivityData.this.displayType == TPagerDisplayType.kPDTBottomTabs.ordinal());

                // Images are initialized only if the generic pager is displaying with tabs
                if (isDisplayTypeTabs) {
                    GenericPagerActivityData.this.pageImage = new Bitmap[pagesCount];
                }

                for (int i = 0; i < pagesCount; i++) {
                    int pageType = jniGetPageType(viewId, i);


                    // If the display type is kPDTBottomTabs images are initialized
                    if(isDisplayTypeTabs) {
                        // The same width and height go to the engine and to createBitmap, so the
                        // returned bytes are decoded at the size requested.
                        byte[] image = jniGetPageImage(viewId, i, width, height);
                        GenericPagerActivityData.this.pageImage[i] = UIUtils.createBitmap(image, width, height);
                    }

                    // Pager's page type initialization
                    if (pageType >= 0 && pageType < TPagerViewType.kPTUnknown.ordinal()) {
                        TPagerViewType pagerViewType = TPagerViewType.values()[pageType];

                        pageTypes[i] = pagerViewType;
                    }
                    else {
                        pageTypes[i] = TPagerViewType.kPTUnknown;
                    }

                    // This compares the raw engine value, not the mapped enum.
                    if(pageType == TPagerViewType.kPTList.ordinal()) {

                        // Cached view data initialization, if the list view exists
                        long viewId = GenericPagerActivityData.this.jniGetListViewId(GenericPagerActivityData.this.viewId, i);

                        // A negative id means the page has no list view, so its cache slot stays
                        // null and getCachedViewData returns null for it.
                        if(viewId >= 0) {
                            UIGenericViewData viewData = new UIGenericViewData(viewId);
                            GenericPagerActivityData.this.cachedViewData[i] = new CachedViewData(viewData, false, false);
                        }
                        else {
                            GenericPagerActivityData.this.cachedViewData[i] = null;
                        }
                    }
                    else {
                        // If the page is the elevation chart data
                        if(pageType == TPagerViewType.kPTHeightProfile.ordinal()) {
                            // Getting the height profile view id
                            long elevationChartViewId = jniGetElevationProfileViewId(GenericPagerActivityData.this.viewId, i);

                            // A negative id adds no entry, so getElevationViewData returns null
                            // for that page.
                            if(elevationChartViewId >= 0) {
                                GenericPagerActivityData.this.elevationViewData.put(i, new ElevationViewData(elevationChartViewId));
                            }
                        }
                        // Every page that is not a list page gets a null cache slot.
                        GenericPagerActivityData.this.cachedViewData[i] = null;
                    }
                }

                GenericPagerActivityData.this.pageType = pageTypes;
            }
        });
    }

    /**
     * Returns null before loadPagesData finishes, for an index out of range, and for pages without
     * a list view.
     */
    public CachedViewData getCachedViewData(int pageIndex) {
        if(cachedViewData != null && pageIndex >= 0 && pageIndex < cachedViewData.length) {
            return cachedViewData[pageIndex];
        }
        return null;
    }

    /**
     * Returns null for any index with no entry, including pages that are not height profiles.
     */
    public ElevationViewData getElevationViewData(int pageIndex) {
        if (elevationViewData != null) {
            return elevationViewData.get(pageIndex);
        }
        return null;
    }

    /**
     * Registers under this instance's view id, making the activity reachable by the static
     * forwarders.
     */
    public void registerPagerViewActivity(GenericPagerActivity pagerActivity) {
        genericPagerViewMap.put(viewId, pagerActivity);
    }

    /**
     * Removes the entry for the id passed in, not this instance's own id.
     */
    public void unregisterPagerViewActivity(long viewId) {
        genericPagerViewMap.remove(viewId);
    }

    public GenericPagerActivity getView() {
        return genericPagerViewMap.get(viewId);
    }

    /**
     * Queries the engine synchronously on first use. A null result gives 0, and a negative one is
     * clamped, so -3 becomes 0 (kPDTSwipePages). Once the value is non-negative it is never asked
     * for again.
     */
    public int getDisplayType() {
        if(displayType < 0) {
            Integer result = new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetDisplayType(viewId);
                }
            }.execute();

            if(result != null) {
                displayType = Math.max(result, 0);
            }
            else {
                displayType = 0;
            }
        }

        return displayType;
    }

    /**
     * Uses the cached tab icon when one exists. Otherwise it fetches and decodes a fresh bitmap on
     * every call, without storing it.
     */
    public Bitmap getPageImage(final int index) {
        if(pageImage != null && index >= 0 && index < pageImage.length) {
            return pageImage[index];
        }

        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = UIUtils.IconSizes.genericIcon.size;

        byte[] image = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetPageImage(viewId, index, width, height);
            }
        }.execute();

        return UIUtils.createBitmap(image, width, height);
    }

    /**
     * Lazily asks the engine when nothing is cached; a null or negative result is stored as 0, so
     * later calls return 0 without asking again.
     */
    public int getPagesCount() {
        if(pagesCount < 0) {
            Integer result = new EngineCall<Integer>() {
                @Override
                protected Integer callEngine() {
                    return jniGetPagesCount(getViewId());
                }
            }.execute();

            if(result != null) {
                pagesCount = Math.max(result, 0);
            }
            else {
                pagesCount = 0;
            }
        }

        return pagesCount;
    }

    /**
     * The cached path returns mapped ordinals, while the fallback returns the engine's raw int. An
     * engine value of 9 is returned as 9 before loading finishes, but as 4 after it.
     */
    public int getPageType(final int index) {
        if(pageType != null && index >= 0 && index < pageType.length) {
            return pageType[index].ordinal();
        }

        Integer result = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetPageType(getViewId(), index);
            }
        }.execute();

        if(result != null) {
            return result;
        }
        else {
            return 0;
        }
    }

    /**
     * Never cached: every call asks the engine, and a null result gives 0.
     */
    public int getCurrentPageIndex() {
        Integer index = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetCurrentPageIndex(getViewId());
            }
        }.execute();

        if (index != null) {
            return index;
        }
        return 0;
    }

    /**
     * Returns whatever EngineCall yields, which can be null.
     */
    public String getTitle() {
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(getViewId());
            }
        }.execute();
    }

    public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
        return new EngineCall<UIGenericViewData.TViewOpenStyle>() {
            @Override
            protected UIGenericViewData.TViewOpenStyle callEngine() {
                int style = jniGetViewOpenStyle(viewId);

                // An out-of-range style falls back to the first constant; for example, -1 yields
                // values()[0].
                if (style >= 0 && style < UIGenericViewData.TViewOpenStyle.values().length) {
                    return UIGenericViewData.TViewOpenStyle.values()[style];
                }

                return UIGenericViewData.TViewOpenStyle.values()[0];
            }
        }.execute();
    }

    /**
     * Reports the newly selected page to the engine synchronously before returning.
     */
    public void didChangePage(final int page) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidChangePage(getViewId(), page);
                return null;
            }
        }.execute();
    }

    /**
     * Tells the engine, synchronously, that the pager view is closing.
     */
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
     * Every native entry point takes the engine view id; index is a page index, and width and
     * height are icon sizes in pixels.
     */
    public static native void jniNotifyCloseView(long viewId);

    public static native int jniGetDisplayType(long viewId);

    public static native byte[] jniGetPageImage(long viewId, int index, int width, int height);

    public static native int jniGetPagesCount(long viewId);

    public static native int jniGetPageType(long viewId, int index);

    public static native long jniGetListViewId(long viewId, int index);

    public static native long jniGetElevationProfileViewId(long viewId, int index);

    public static native int jniGetCurrentPageIndex(long viewId);

    public static native String jniGetTitle(long viewId);

    public static native int jniGetViewOpenStyle(long viewId);

    public static native void jniDidChangePage(long viewId, int page);

}
