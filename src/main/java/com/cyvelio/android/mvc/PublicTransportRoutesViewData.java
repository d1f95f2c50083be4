/*
 * Presents one public transport routes list view, identified by a numeric view id, to an Android
 * activity by forwarding each query to native engine functions through EngineCall. A static map
 * links view ids to their registered PublicTransportRoutesActivity instances. Static helpers post
 * work to the UI thread to open that activity, finish it, reload its data or scroll it. Getters
 * turn a null EngineCall result into a default such as 0, false or 1.0f. fillRouteItem can preload
 * every field of one item into routeItem, and most per-item getters then answer from that copy
 * while the index matches.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.HashMap;

/**
 * Each instance only stores a view id; all list content stays in the engine and is read on demand.
 */
public class PublicTransportRoutesViewData {

  public PublicTransportRoutesViewData(long viewId) {
    m_viewId = viewId;
  }

  public long getViewId() {
    return m_viewId;
  }
  /**
   * View id passed as the first argument to every native call and used as the key into the shared
   * activity map.
   */
  private long m_viewId;

  /**
   * Native accessors keyed by view id, item index and, for segments, segment index; the Java
   * wrappers below route calls through EngineCall rather than calling these directly.
   */
  public static native int jniGetItemsCount(long view_id);
  public static native int jniGetItemStyle(long view_id, int item_idx);
  public static native String jniGetButtonLabel(long view_id, int item_idx);
  public static native boolean jniIsSelected(long view_id, int item_idx);
  public static native String jniGetTripTimeInterval(long view_id, int item_idx);
  public static native String jniGetTripDuration(long view_id, int item_idx);
  public static native String jniGetNumberOfChanges(long view_id, int item_idx);

  public static native int jniGetRouteSegmentsCount(long view_id, int item_idx);
  public static native boolean jniIsRouteSegmentVisible(long view_id, int item_idx, int index);
  public static native byte[] jniGetRouteSegmentIcon(long view_id, int item_idx, int index, int width, int height);
  public static native float jniGetRouteSegmentIconAspectRatio(long view_id, int item_idx, int index);
  public static native String jniGetRouteSegmentName(long view_id, int item_idx, int index);
  public static native int jniGetRouteSegmentBackgroundColor(long view_id, int item_idx, int index);
  public static native int jniGetRouteSegmentForegroundColor(long view_id, int item_idx, int index);
  public static native String jniGetRouteSegmentTravelTimeValue(long view_id, int item_idx, int index);
  public static native String jniGetRouteSegmentTravelTimeUnit(long view_id, int item_idx, int index);

  public static native String jniGetFrom(long view_id, int item_idx);
  public static native byte[] jniGetPedestrianIcon(long view_id, int width, int height);
  public static native float jniGetPedestrianIconAspectRatio(long view_id);
  public static native byte[] jniGetSeparatorIcon(long view_id, int width, int height);
  public static native float jniGetSeparatorIconAspectRatio(long view_id);
  public static native String jniGetWalkingInfo(long view_id, int item_idx);
  public static native String jniGetFrequency(long view_id, int item_idx);
  public static native String jniGetWarning(long view_id, int item_idx);
  public static native String jniGetFare(long view_id, int item_idx);

  /**
   * Native callbacks that report user actions on this view back to the engine.
   */
  public static native void jniNotifyCloseView(long view_id);
  public static native void jniDidTapItem(long view_id, int item_idx);
  public static native boolean jniOnHardwareButtonPressed(long view_id, int key_code);

  /**
   * Holds at most one preloaded item; replaced by each fillRouteItem call, and consulted only when
   * a getter's item index equals its m_itemIndex.
   */
  private TRouteItem routeItem;

  /**
   * Lazily built once per instance and then reused, as is m_separatorIcon; nothing shown here
   * clears either.
   */
  private Bitmap m_pedestrianIcon;
  private Bitmap m_separatorIcon;

  /**
   * Static, so it is shared by all instances; entries are added by
   * registerPublicTransportRoutesActivity and removed only by
   * unregisterPublicTransportRoutesActivity.
   */
  private static HashMap<Long, PublicTransportRoutesActivity> publicTransportRoutesActivitiesMap = new HashMap<Long, PublicTransportRoutesActivity> ();

  /**
   * Builds and displays the activity intent on the UI thread, using the top activity as the
   * context for the intent.
   */
  private static void createView(final long activity_id, final long view_id)
  {
    AppUtils.runOnUIThread(new Runnable() {
      public void run() {
        Intent intent = new Intent(Native.getTopActivity(), PublicTransportRoutesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two ids travel as extras so the new activity can identify which view and activity it
        // represents.
        intent.putExtra("gem.viewId", view_id);
        intent.putExtra("gem.activityId", activity_id);
        GenericViewsManager.getInstance().display(intent);
      }
    });
  }

  /**
   * Registers under this instance's own m_viewId, replacing any activity already stored for that
   * id.
   */
  public void registerPublicTransportRoutesActivity(PublicTransportRoutesActivity view) {
    publicTransportRoutesActivitiesMap.put(m_viewId, view);
  }

  /**
   * Removes by the id argument rather than m_viewId, so any view's entry can be dropped through
   * any instance.
   */
  public void unregisterPublicTransportRoutesActivity(long view_id) {
    publicTransportRoutesActivitiesMap.remove(view_id);
  }

  public PublicTransportRoutesActivity getView() {
    return publicTransportRoutesActivitiesMap.get(m_viewId);
  }

  /**
   * Finishes the registered activity on the UI thread; the isFinishing check skips an activity
   * already closing, and nothing happens if no activity is registered. The map entry is left in
   * place.
   */
  private static void releasePublicTransportRoutesView(final long view_id) {
    AppUtils.runOnUIThread(new Runnable() {
      public void run() {
        PublicTransportRoutesActivity activity = publicTransportRoutesActivitiesMap.get(view_id);
        if (activity != null && !activity.isFinishing()) {
          activity.finish();
        }
      }
    });
  }

  /**
   * Posted to the UI handler, so the reload runs later; if no activity is registered for the id by
   * then, the update is dropped.
   */
  private static void didUpdateAllItems(final long view_id) {
    GEMApplication.getInstance().getUIHandler().post(new Runnable()
    {
      public void run(){
        if( publicTransportRoutesActivitiesMap.get(view_id) != null )
          publicTransportRoutesActivitiesMap.get(view_id).reloadData();
      }
    });
  }

  /**
   * Same posting pattern as didUpdateAllItems; idx is captured as a final value for the posted
   * runnable.
   */
  private static void didScrollTo(final long view_id, final int idx) {
    GEMApplication.getInstance().getUIHandler().post(new Runnable()
    {
      public void run() {
        if( publicTransportRoutesActivitiesMap.get(view_id) != null )
          publicTransportRoutesActivitiesMap.get(view_id).scrollTo(idx);
      }
    });
  }

  /**
   * A null result from the engine call yields 0, so the list shows no items.
   */
  public int getItemsCount() {
    Integer cnt = new EngineCall<Integer>(){
      @Override
      protected Integer callEngine() {
        return jniGetItemsCount(getViewId());
      }
    }.execute();

    if(cnt != null)
      return cnt;
    return 0;
  }

  /**
   * Style 0 is returned both when the engine reports 0 and when the call yields null.
   */
  public int getItemStyle(final int idx) {
    Integer sty = new EngineCall<Integer>(){
      @Override
      protected Integer callEngine() {
        return jniGetItemStyle(getViewId(), idx);
      }
    }.execute();

    if(sty != null)
      return sty;
    return 0;
  }

  /**
   * Never served from routeItem and has no default, so the result may be null.
   */
  public String getButtonLabel(final int index) {
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetButtonLabel(getViewId(), index);
      }
    }.execute();
  }

  /**
   * A null engine result is treated as not selected.
   */
  public boolean isSelected(final int idx) {
    Boolean selected = new EngineCall<Boolean>(){
      @Override
      protected Boolean callEngine() {
        return jniIsSelected(getViewId(), idx);
      }
    }.execute();

    if(selected != null)
      return selected;
    return false;
  }

  /**
   * Served from the preloaded item when its index matches idx; otherwise read from the engine,
   * possibly null. The other single-item string getters below follow the same rule.
   */
  public String getTripTimeInterval(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_tripTimeInterval; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetTripTimeInterval(getViewId(), idx);
      }
    }.execute();
  }

  public String getTripDuration(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_tripDuration; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetTripDuration(getViewId(), idx);
      }
    }.execute();
  }

  public String getNumberOfChanges(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_numberOfChanges; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetNumberOfChanges(getViewId(), idx);
      }
    }.execute();
  }

  /**
   * With a matching preload, the count is the cached array length, which fillRouteItem clamps to
   * at least 0.
   */
  public int getRouteSegmentsCount(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_tripSegments.length; }
    Integer cnt = new EngineCall<Integer>(){
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentsCount(getViewId(), idx);
      }
    }.execute();

    if(cnt != null)
      return cnt;
    return 0;
  }

  /**
   * Uses the cache only when the segment index is inside the cached array; an out-of-range index
   * falls through to the engine, which decides the answer, with null mapped to false.
   */
  public boolean isRouteSegmentVisible(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_visible;
    }
    Boolean sel = new EngineCall<Boolean>(){
      @Override
      protected Boolean callEngine() {
        return jniIsRouteSegmentVisible(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();

    if(sel != null)
      return sel;
    return false;
  }

  /**
   * The cached icon is used only when it exists; otherwise a fresh bitmap is built each call and
   * not stored.
   */
  public Bitmap getRouteSegmentIcon(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length && routeItem.m_tripSegments[segmentIdx].m_icon != null) {
      return routeItem.m_tripSegments[segmentIdx].m_icon;
    }
    final int height = UIUtils.IconSizes.genericIcon.size;
    // Height is fixed and width follows the engine's aspect ratio, for example a height of 48 with
    // ratio 1.5 gives width 72, and ratio 0.33 gives 15.84, rounded to 16.
    final int width = Math.round(height * getRouteSegmentIconAspectRatio(itemIdx, segmentIdx));
    final byte[] imageData = new EngineCall<byte[]>(){
      @Override
      protected byte[] callEngine() {
        return jniGetRouteSegmentIcon(getViewId(), itemIdx, segmentIdx, width, height);
      }
    }.execute();

    return UIUtils.createBitmap(imageData, width, height);
  }

  /**
   * A null result becomes 1.0f, which makes the icon square.
   */
  public float getRouteSegmentIconAspectRatio(final int itemIdx, final int segmentIdx) {
    Float ratio = new EngineCall<Float>(){
      @Override
      protected Float callEngine() {
        return jniGetRouteSegmentIconAspectRatio(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();

    if(ratio != null)
      return ratio;
    return 1.0f;
  }

  /**
   * The segment getters below use the same in-range cache check before falling back to the engine.
   */
  public String getRouteSegmentName(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_name;
    }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentName(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();
  }

  /**
   * A null engine result gives color 0.
   */
  public int getRouteSegmentBackgroundColor(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_backgroundColor;
    }
    Integer cnt = new EngineCall<Integer>(){
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentBackgroundColor(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();

    if(cnt != null)
      return cnt;
    return 0;
  }

  public int getRouteSegmentForegroundColor(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_foregroundColor;
    }
    Integer cnt = new EngineCall<Integer>(){
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentForegroundColor(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();

    if(cnt != null)
      return cnt;
    return 0;
  }

  public String getRouteSegmentTravelTimeValue(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_travelTimeValue;
    }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentTravelTimeValue(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();
  }

  public String getRouteSegmentTravelTimeUnit(final int itemIdx, final int segmentIdx) {
    if(routeItem != null && routeItem.m_itemIndex == itemIdx && segmentIdx >= 0 && segmentIdx < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIdx].m_travelTimeUnit;
    }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentTravelTimeUnit(getViewId(), itemIdx, segmentIdx);
      }
    }.execute();
  }

  /**
   * Never served from routeItem; each call goes to the engine.
   */
  public String getFrom(final int idx) {
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetFrom(getViewId(), idx);
      }
    }.execute();
  }

  /**
   * The first call builds and stores the bitmap; later calls return it without asking the engine
   * again.
   */
  public Bitmap getPedestrianIcon() {
    if (m_pedestrianIcon != null)
      return m_pedestrianIcon;

    final int height = UIUtils.IconSizes.genericIcon.size;
    final int width = Math.round(height * getPedestrianIconAspectRatio());
    final byte[] imageData = new EngineCall<byte[]>(){
      @Override
      protected byte[] callEngine() {
        return jniGetPedestrianIcon(getViewId(), width, height);
      }
    }.execute();

    // If createBitmap gives null, the field stays null and the next call rebuilds.
    m_pedestrianIcon = UIUtils.createBitmap(imageData, width, height);
    return m_pedestrianIcon;
  }

  public float getPedestrianIconAspectRatio() {
    Float ratio = new EngineCall<Float>(){
      @Override
      protected Float callEngine() {
        return jniGetPedestrianIconAspectRatio(getViewId());
      }
    }.execute();

    if(ratio != null)
      return ratio;
    return 1.0f;
  }

  /**
   * Same lazy caching as getPedestrianIcon, with its own field and aspect ratio.
   */
  public Bitmap getSeparatorIcon() {
    if (m_separatorIcon != null)
      return m_separatorIcon;

    final int height = UIUtils.IconSizes.genericIcon.size;
    final int width = Math.round(height * getSeparatorIconAspectRatio());
    final byte[] imageData = new EngineCall<byte[]>(){
      @Override
      protected byte[] callEngine() {
        return jniGetSeparatorIcon(getViewId(), width, height);
      }
    }.execute();

    m_separatorIcon = UIUtils.createBitmap(imageData, width, height);
    return m_separatorIcon;
  }

  public float getSeparatorIconAspectRatio() {
    Float ratio = new EngineCall<Float>(){
      @Override
      protected Float callEngine() {
        return jniGetSeparatorIconAspectRatio(getViewId());
      }
    }.execute();

    if(ratio != null)
      return ratio;
    return 1.0f;
  }

  /**
   * Walking info, frequency, warning and fare all use the matching-index cache, then fall back to
   * the engine.
   */
  public String getWalkingInfo(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_walkingInfo; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetWalkingInfo(getViewId(), idx);
      }
    }.execute();
  }

  public String getFrequency(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_frequency; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetFrequency(getViewId(), idx);
      }
    }.execute();
  }

  public String getWarning(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_warning; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetWarning(getViewId(), idx);
      }
    }.execute();
  }

  public String getFare(final int idx) {
    if(routeItem != null && routeItem.m_itemIndex == idx) { return routeItem.m_fare; }
    return new EngineCall<String>(){
      @Override
      protected String callEngine() {
        return jniGetFare(getViewId(), idx);
      }
    }.execute();
  }

  /**
   * Tells the engine this view is closing; it has no effect on the activity map.
   */
  public void notifyCloseView()
  {
    new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        jniNotifyCloseView(getViewId());
        return null;
      }
    }.execute();
  }

  /**
   * Reports a tap on item idx to the engine; any reaction reaches Java only through the static
   * callbacks above.
   */
  public void didTapItem(final int idx)
  {
    new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        jniDidTapItem(getViewId(), idx);
        return null;
      }
    }.execute();
  }

  /**
   * Unlike isSelected, the result is not mapped to false, so the caller receives whatever execute
   * returns, including null.
   */
  public Boolean onHardwareButtonPressed(final int keyCode)
  {
    return new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniOnHardwareButtonPressed(getViewId(), keyCode) ? Boolean.TRUE : Boolean.FALSE;
      }
    }.execute();
  }

  /**
   * Plain holder of one item's text fields and segments; strings start empty and the segment array
   * starts empty.
   */
  class TRouteItem
  {
    TRouteSegmentItem[] m_tripSegments = new TRouteSegmentItem[0];
    String m_tripTimeInterval ="", m_tripDuration ="", m_numberOfChanges ="";
    String m_walkingInfo="", m_frequency="", m_fare="", m_warning="";
    /**
     * Starts at -1, so an unfilled item matches no non-negative index.
     */
    int m_itemIndex=-1;
  }

  /**
   * Per-segment copy of the values that fillRouteItem reads from the engine for one segment.
   */
  class TRouteSegmentItem
  {
    boolean m_visible;
    Bitmap m_icon;
    String m_name="", m_travelTimeValue="", m_travelTimeUnit="";
    int m_backgroundColor, m_foregroundColor;
  }

  // Caches all data of one item so the getters above can answer without calling the engine.
  public void fillRouteItem(final int itemIndex)
  {
    // The new, still empty item is installed before the engine call fills it.
    this.routeItem = new TRouteItem();
    this.routeItem.m_itemIndex = itemIndex;

    // All native reads for the item and its segments run inside this one EngineCall.
    new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        routeItem.m_tripTimeInterval = jniGetTripTimeInterval(m_viewId, itemIndex);
        routeItem.m_tripDuration = jniGetTripDuration(m_viewId, itemIndex);
        routeItem.m_numberOfChanges = jniGetNumberOfChanges(m_viewId, itemIndex);

        routeItem.m_walkingInfo = jniGetWalkingInfo(m_viewId, itemIndex);
        routeItem.m_frequency = jniGetFrequency(m_viewId, itemIndex);
        routeItem.m_fare = jniGetFare(m_viewId, itemIndex);
        routeItem.m_warning = jniGetWarning(m_viewId, itemIndex);

        int segmentsCount = jniGetRouteSegmentsCount(m_viewId, itemIndex);
        // A negative count, for example -1, becomes 0 so the array allocation cannot fail and the
        // loop is skipped.
        if(segmentsCount < 0) { segmentsCount = 0; }
        routeItem.m_tripSegments = new TRouteSegmentItem[segmentsCount];

        // Each segment's colors, strings, visibility and icon are read in turn and stored at the
        // same index.
        for(int index = 0; index < segmentsCount; index++) {
          routeItem.m_tripSegments[index] = new TRouteSegmentItem();
          routeItem.m_tripSegments[index].m_backgroundColor = jniGetRouteSegmentBackgroundColor(m_viewId, itemIndex, index);
          routeItem.m_tripSegments[index].m_foregroundColor = jniGetRouteSegmentForegroundColor(m_viewId, itemIndex, index);
          routeItem.m_tripSegments[index].m_name = jniGetRouteSegmentName(m_viewId, itemIndex, index);

          routeItem.m_tripSegments[index].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(m_viewId, itemIndex, index);
          routeItem.m_tripSegments[index].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(m_viewId, itemIndex, index);
          routeItem.m_tripSegments[index].m_visible = jniIsRouteSegmentVisible(m_viewId, itemIndex, index);

          final int height = UIUtils.IconSizes.genericIcon.size;
          // Icon width is computed as in getRouteSegmentIcon, so the cached icon has the same size
          // a direct fetch would produce.
          final int width = Math.round(height * jniGetRouteSegmentIconAspectRatio(getViewId(), itemIndex, index));
          final byte[] imageData = jniGetRouteSegmentIcon(getViewId(), itemIndex, index, width, height);

          // The stored icon may be null if no bitmap is created, in which case getRouteSegmentIcon
          // skips the cache and fetches again.
          routeItem.m_tripSegments[index].m_icon = UIUtils.createBitmap(imageData, width, height);
        }
        return null;
      }
    }.execute();
  }

}//class PublicTransportRoutesViewData
