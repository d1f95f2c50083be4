/*
 * Exposes the data of one public transport routes list to an Android screen, reading each value
 * from a native engine through EngineCall under this instance's view id. A static map, shared by
 * every instance, links view ids to the PublicTransportRoutesActivity that shows them; the private
 * static methods post work to the UI thread that opens, finishes, reloads or scrolls the activity
 * for a given id. The per-item getters first check routeItem, a snapshot of one row that
 * fillRouteItem copies from the engine in a single call, and query the engine directly when the
 * snapshot is for another item or segment. The pedestrian and separator icons are built once per
 * instance and then reused.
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

public class PublicTransportRoutesViewData
{
  /**
   * Display data of one segment of a route, copied from the engine by fillRouteItem; the strings
   * start empty and the icon null until filled.
   */
  class TRouteSegmentItem
  {
    String m_name = "";
    String m_travelTimeValue = "";
    String m_travelTimeUnit = "";
    Bitmap m_icon;
    boolean m_visible;
    int m_backgroundColor;
    int m_foregroundColor;
  }
  /**
   * Snapshot of one route row; m_tripSegments starts as an empty array, so the segment getters'
   * length checks work before any fill.
   */
  class TRouteItem
  {
    int m_itemIndex = -1;
    String m_tripTimeInterval = "";
    String m_tripDuration = "";
    String m_numberOfChanges = "";
    String m_walkingInfo = "";
    String m_frequency = "";
    String m_fare = "";
    String m_warning = "";
    TRouteSegmentItem[] m_tripSegments = new TRouteSegmentItem[0];
  }
  /**
   * Static, so one map is shared across all instances; put replaces any earlier activity stored
   * under the same view id.
   */
  private static HashMap< Long, PublicTransportRoutesActivity > publicTransportRoutesActivitiesMap = new HashMap< Long, PublicTransportRoutesActivity >();

  /**
   * Passed as the first argument to every native call, and used as the key into the activity map.
   */
  private long viewId;

  /**
   * Holds only the most recently filled item; each fillRouteItem replaces it as a whole, and
   * nothing else updates it.
   */
  private TRouteItem routeItem;
  
  public PublicTransportRoutesViewData(long viewId)
  {
    this.viewId = viewId;
  }
  
  public long getViewId()
  {
    return viewId;
  }
  
  /**
   * Builds the intent and hands it to GenericViewsManager on the UI thread, using the current top
   * activity as the context; both ids go along as extras under the "r66.viewId" and
   * "r66.activityId" keys.
   */
  private static void createView(final long activityId, final long viewId) {
    
    AppUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        final Intent intent = new Intent(Native.getTopActivity(), PublicTransportRoutesActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("r66.viewId", viewId);
        intent.putExtra("r66.activityId", activityId);
        
        GenericViewsManager.getInstance().display(intent);
      }
    });
  }
  
  /**
   * Stores the activity under this instance's viewId, not under any id the activity holds itself.
   */
  public void registerPublicTransportRoutesActivity(PublicTransportRoutesActivity publicTransportRoutesActivity)
  {
    publicTransportRoutesActivitiesMap.put(viewId, publicTransportRoutesActivity);
  }
  
  /**
   * Removes the entry for the id passed in, which may differ from this instance's viewId.
   */
  public void unregisterPublicTransportRoutesActivity(long lViewId)
  {
    publicTransportRoutesActivitiesMap.remove(lViewId);
  }
  
  /**
   * Returns null when no activity is registered for this view id.
   */
  public PublicTransportRoutesActivity getView()
  {
    return publicTransportRoutesActivitiesMap.get(viewId);
  }
  
  /**
   * Finishes the registered activity only if it exists and is not already finishing; the map entry
   * stays until unregisterPublicTransportRoutesActivity removes it.
   */
  private static void releasePublicTransportRoutesView(final long viewId)
  {
    AppUtils.runOnUIThread(new Runnable() {
      @Override
      public void run()
      {
        PublicTransportRoutesActivity publicTransportRoutesActivity = publicTransportRoutesActivitiesMap.get(viewId);
        if (publicTransportRoutesActivity != null && !publicTransportRoutesActivity.isFinishing())
          publicTransportRoutesActivity.finish();
      }
    });
  }

  /**
   * Always posts to the application's UI handler, so the reload runs later on the UI thread;
   * nothing happens if no activity is registered for the id by then.
   */
  private static void didUpdateAllItems(final long view_id) {
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        if (publicTransportRoutesActivitiesMap.get(view_id) != null)
          publicTransportRoutesActivitiesMap.get(view_id).reloadData();
      }
    });
  }
  
  /**
   * Same posting and lookup as didUpdateAllItems, passing the position on to the activity's
   * scrollTo.
   */
  private static void didScrollTo(final long view_id, final int position) {
    
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        if (publicTransportRoutesActivitiesMap.get(view_id) != null)
          publicTransportRoutesActivitiesMap.get(view_id).scrollTo(position);
      }
    });
  }

  /**
   * A null result from execute becomes 0, so the list then shows no items.
   */
  public int getItemsCount()
  {
    Integer iReturnValue = new EngineCall<Integer>() {
      protected Integer callEngine() {
        return jniGetItemsCount(getViewId());
      }
    }.execute();

    if ( iReturnValue != null ) {
      return ( int ) iReturnValue;
    }
    return 0;
  }

  /**
   * A null result from the engine call becomes style 0.
   */
  public int getItemStyle(final int itemIndex) {

    Integer iReturnValue = new EngineCall< Integer >() {
      protected Integer callEngine() {
        return jniGetItemStyle(getViewId(), itemIndex);
      }
    }.execute();

    if ( iReturnValue != null ) {
      return iReturnValue;
    }
    return 0;
  }

  /**
   * Always asks the engine and is not cached; the result is whatever execute returns, which may be
   * null.
   */
  public String getButtonLabel(final int itemIndex) {

    return new EngineCall< String >() {
      protected String callEngine() {
        return jniGetButtonLabel(getViewId(), itemIndex);
      }
    }.execute();
  }
  /**
   * A null result from the engine call counts as not selected.
   */
  public boolean isSelected(final int itemIndex) {

    Boolean bReturnValue = new EngineCall< Boolean >() {
      protected Boolean callEngine() {
        return jniIsSelected(getViewId(), itemIndex);
      }
    }.execute();

    if ( bReturnValue != null ) {
      return bReturnValue;
    }
    return false;
  }
  /**
   * Reads the cache only when it holds this exact item; for example, after fillRouteItem(3),
   * getTripTimeInterval(3) returns the cached string while getTripTimeInterval(4) calls the
   * engine.
   */
  public String getTripTimeInterval(final int itemIndex) {
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetTripTimeInterval(getViewId(), itemIndex);
        }
      }.execute();
    }
    return routeItem.m_tripTimeInterval;
  }
  public String getTripDuration(final int itemIndex) {

    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetTripDuration(getViewId(), itemIndex);
        }
      }.execute();
    }
    return routeItem.m_tripDuration;
  }
  public String getNumberOfChanges(final int itemIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetNumberOfChanges(getViewId(), itemIndex);
        }
      }.execute();
    }
    
    return routeItem.m_numberOfChanges;
  }

  /**
   * The cached count is the array length, which fillRouteItem has already clamped to zero or more;
   * the engine path returns its value as given, or 0 on null.
   */
  public int getRouteSegmentsCount(final int itemIndex)
  {
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      Integer iReturnValue = new EngineCall< Integer >() {
        protected Integer callEngine() {
          return jniGetRouteSegmentsCount(getViewId(), itemIndex);
        }
      }.execute();

      if ( iReturnValue != null ) {
        return iReturnValue;
      }
      return 0;
    }
    
    return routeItem.m_tripSegments.length;
  }

  /**
   * Segment getters also fall back to the engine when segmentIndex is outside the cached array;
   * with two cached segments, index 2 or -1 goes to the engine.
   */
  public boolean isRouteSegmentVisible(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      Boolean bReturnValue = new EngineCall< Boolean >() {
        protected Boolean callEngine() {
          return jniIsRouteSegmentVisible(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();

      if ( bReturnValue != null ) {
        return bReturnValue;
      }
      return false;
    }
    
    return routeItem.m_tripSegments[segmentIndex].m_visible;
  }

  /**
   * Also falls back when the cached icon is null. Height is the generic icon size and width that
   * size times the aspect ratio, rounded: size 48 and ratio 1.5 give a 72x48 bitmap. Bitmaps built
   * on this path are not stored in the cache.
   */
  public Bitmap getRouteSegmentIcon(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length || routeItem.m_tripSegments[segmentIndex].m_icon == null)
    {
      final int SHORTER_SIDE_SIZE = UIUtils.IconSizes.genericIcon.size;
      final int LONGER_SIDE_SIZE = Math.round(SHORTER_SIDE_SIZE * getRouteSegmentIconAspectRatio(itemIndex, segmentIndex));;

      final int height = SHORTER_SIDE_SIZE;
      final int width = LONGER_SIDE_SIZE;

      byte[] byteArray = new EngineCall<byte[]>() {
        protected byte[] callEngine() {
          return jniGetRouteSegmentIcon(getViewId(), itemIndex, segmentIndex, width, height);
        }
      }.execute();
      
      return UIUtils.createBitmap(byteArray, width, height);
    }
    return routeItem.m_tripSegments[segmentIndex].m_icon;
  }
  /**
   * Always an engine call, never cached; a null result gives 1.0, which makes the icon square.
   */
  public float getRouteSegmentIconAspectRatio(final int itemIndex, final int segmentIndex) {

    Float fReturnValue = new EngineCall< Float >() {
      protected Float callEngine() {
        return jniGetRouteSegmentIconAspectRatio(getViewId(), itemIndex, segmentIndex);
      }
    }.execute();

    if ( fReturnValue != null ) {
      return fReturnValue;
    }
    return 1.0f;
  }

  /**
   * The cached name is returned as stored, so a cached item returns exactly what the engine gave
   * during the fill.
   */
  public String getRouteSegmentName(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetRouteSegmentName(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();
    }
    return routeItem.m_tripSegments[segmentIndex].m_name;
  }

  /**
   * Colors come back as plain ints; a null result from the engine path becomes 0.
   */
  public int getRouteSegmentBackgroundColor(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      Integer iReturnValue = new EngineCall< Integer >() {
        protected Integer callEngine() {
          return jniGetRouteSegmentBackgroundColor(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();

      if ( iReturnValue != null ) {
        return iReturnValue;
      }
      return 0;
    }
    return routeItem.m_tripSegments[segmentIndex].m_backgroundColor;
  }
  /**
   * Same cache and fallback rules as the background color.
   */
  public int getRouteSegmentForegroundColor(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      Integer iReturnValue = new EngineCall< Integer >() {
        protected Integer callEngine() {
          return jniGetRouteSegmentForegroundColor(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();

      if ( iReturnValue != null ) {
        return iReturnValue;
      }
      return 0;
    }
    return routeItem.m_tripSegments[segmentIndex].m_foregroundColor;
  }
  /**
   * Value and unit come from separate engine calls on the fallback path and are cached separately
   * in the segment.
   */
  public String getRouteSegmentTravelTimeValue(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetRouteSegmentTravelTimeValue(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();
    }
    return routeItem.m_tripSegments[segmentIndex].m_travelTimeValue;
  }
  public String getRouteSegmentTravelTimeUnit(final int itemIndex, final int segmentIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex || segmentIndex < 0 || segmentIndex >= routeItem.m_tripSegments.length)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetRouteSegmentTravelTimeUnit(getViewId(), itemIndex, segmentIndex);
        }
      }.execute();
    }
    return routeItem.m_tripSegments[segmentIndex].m_travelTimeUnit;
  }

  /**
   * Not part of the cached item; every call goes to the engine.
   */
  public String getFrom(final int itemIndex) {

    return new EngineCall< String >() {
      protected String callEngine() {
        return jniGetFrom(getViewId(), itemIndex);
      }
    }.execute();
  }
  /**
   * Built on first use and kept for the life of this instance, so later changes to the engine's
   * aspect ratio are not picked up.
   */
  private Bitmap m_pedestrianIcon;
  public Bitmap getPedestrianIcon() {
    // If createBitmap returned null on an earlier call, the field is still null and the icon is
    // built again here.
    if (m_pedestrianIcon != null)
      return m_pedestrianIcon;

    final int SHORTER_SIDE_SIZE = UIUtils.IconSizes.genericIcon.size;
    final int LONGER_SIDE_SIZE = Math.round(SHORTER_SIDE_SIZE * getPedestrianIconAspectRatio());;

    final int height = SHORTER_SIDE_SIZE;
    final int width = LONGER_SIDE_SIZE;

    byte[] byteArray = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetPedestrianIcon(getViewId(), width, height);
      }
    }.execute();
    
    m_pedestrianIcon = UIUtils.createBitmap(byteArray, width, height);

    return m_pedestrianIcon;
  }
  public float getPedestrianIconAspectRatio() {

    Float fReturnValue = new EngineCall< Float >() {
      protected Float callEngine() {
        return jniGetPedestrianIconAspectRatio(getViewId());
      }
    }.execute();

    if ( fReturnValue != null ) {
      return fReturnValue;
    }
    return 1.0f;
  }
  
  /**
   * Lazily built and kept, in the same way as m_pedestrianIcon.
   */
  private Bitmap m_separatorIcon;
  
  public Bitmap getSeparatorIcon() {
    if (m_separatorIcon != null)
      return m_separatorIcon;

    final int SHORTER_SIDE_SIZE = UIUtils.IconSizes.genericIcon.size;
    // Sized like the segment icons: height is the generic size, and width is that size scaled by
    // this icon's own aspect ratio.
    final int LONGER_SIDE_SIZE = Math.round(SHORTER_SIDE_SIZE * getSeparatorIconAspectRatio());;

    final int height = SHORTER_SIDE_SIZE;
    final int width = LONGER_SIDE_SIZE;

    byte[] byteArray = new EngineCall<byte[]>() {
      protected byte[] callEngine() {
        return jniGetSeparatorIcon(getViewId(), width, height);
      }
    }.execute();
    
    m_separatorIcon = UIUtils.createBitmap(byteArray, width, height);

    return m_separatorIcon;
  }
  /**
   * Returns 1.0 when the engine call gives null, so the separator is then drawn square.
   */
  public float getSeparatorIconAspectRatio() {

    Float fReturnValue = new EngineCall< Float >() {
      protected Float callEngine() {
        return jniGetSeparatorIconAspectRatio(getViewId());
      }
    }.execute();

    if ( fReturnValue != null ) {
      return fReturnValue;
    }
    return 1.0f;
  }

  /**
   * Walking info, frequency, warning and fare follow the same rule as the trip time interval:
   * cached only for the item last passed to fillRouteItem.
   */
  public String getWalkingInfo(final int itemIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetWalkingInfo(getViewId(), itemIndex);
        }
      }.execute();
    }
    
    return routeItem.m_walkingInfo;
  }
  
  public String getFrequency(final int itemIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetFrequency(getViewId(), itemIndex);
        }
      }.execute();
    }
    
    return routeItem.m_frequency;
  }
  
  public String getWarning(final int itemIndex) {

    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetWarning(getViewId(), itemIndex);
        }
      }.execute();
    }
    
    return routeItem.m_warning;
  }

  public String getFare(final int itemIndex) {
    
    if (routeItem == null || routeItem.m_itemIndex != itemIndex)
    {
      return new EngineCall< String >() {
        protected String callEngine() {
          return jniGetFare(getViewId(), itemIndex);
        }
      }.execute();
    }
    
    return routeItem.m_fare;
  }


  /**
   * Only informs the engine; it neither finishes the activity nor removes its map entry.
   */
  public void notifyCloseView()
  {
    new EngineCall< Void >() {
      protected Void callEngine() {
        jniNotifyCloseView(getViewId());
        return null;
      }
    }.execute();
  }
  /**
   * Informs the engine of the tap; the cached routeItem is not refreshed here, only by a later
   * fillRouteItem.
   */
  public void didTapItem(final int itemIndex)
  {
    new EngineCall< Void >() {
      protected Void callEngine() {
        jniDidTapItem(getViewId(), itemIndex);
        return null;
      }
    }.execute();
  }

  /**
   * Boxes the native boolean; execute may still return null, so callers must handle null as well
   * as true or false.
   */
  public Boolean onHardwareButtonPressed(final int actionCode) {
    return new EngineCall<Boolean>() {
      protected Boolean callEngine() {
        return jniOnHardwareButtonPressed(getViewId(), actionCode) ? Boolean.TRUE : Boolean.FALSE;
      }
    }.execute();
  }
  
  // Caches all data of one route item so the getters above can skip the engine calls for it.
  public void fillRouteItem(final int itemIndex)
  {
    // The index is set before the engine call, so from here on the getters for this index read the
    // cached fields, which keep their defaults for any field the call does not reach.
    routeItem = new TRouteItem();
    
    routeItem.m_itemIndex = itemIndex;
    
    new EngineCall< Void >() {
      protected Void callEngine() {
        
        // Calls the native functions directly because this block already runs inside one
        // EngineCall, so a whole row takes one engine round instead of one per getter.
        routeItem.m_tripTimeInterval = jniGetTripTimeInterval(viewId, itemIndex);
        routeItem.m_tripDuration = jniGetTripDuration(viewId, itemIndex);
        routeItem.m_numberOfChanges = jniGetNumberOfChanges(viewId, itemIndex);
        routeItem.m_walkingInfo = jniGetWalkingInfo(viewId, itemIndex);
        routeItem.m_frequency = jniGetFrequency(viewId, itemIndex);
        routeItem.m_fare = jniGetFare(viewId, itemIndex);
        routeItem.m_warning = jniGetWarning(viewId, itemIndex);
        
        // A negative count is clamped to 0, so the array allocation below cannot fail on a
        // negative size.
        final int tsc = Math.max(jniGetRouteSegmentsCount(viewId, itemIndex), 0);
        
        routeItem.m_tripSegments = new TRouteSegmentItem[tsc];
        
        for (int i = 0; i < tsc; ++i)
        {
          routeItem.m_tripSegments[i] = new TRouteSegmentItem();
          routeItem.m_tripSegments[i].m_backgroundColor = jniGetRouteSegmentBackgroundColor(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_foregroundColor = jniGetRouteSegmentForegroundColor(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_name = jniGetRouteSegmentName(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_visible = jniIsRouteSegmentVisible(viewId, itemIndex, i);
          
          // Uses the same sizing as getRouteSegmentIcon, so cached icons and icons fetched on the
          // fallback path have the same dimensions.
          final int SHORTER_SIDE_SIZE = UIUtils.IconSizes.genericIcon.size;
          final int LONGER_SIDE_SIZE = Math.round(SHORTER_SIDE_SIZE * jniGetRouteSegmentIconAspectRatio(getViewId(), itemIndex, i));

          final int height = SHORTER_SIDE_SIZE;
          final int width = LONGER_SIDE_SIZE;
          
          byte[] byteArray = jniGetRouteSegmentIcon(getViewId(), itemIndex, i, width, height);

          // If createBitmap gives null, the segment icon stays null and getRouteSegmentIcon
          // fetches it from the engine each time.
          routeItem.m_tripSegments[i].m_icon =  UIUtils.createBitmap(byteArray, width, height);
        }

        return null;
      }
    }.execute();
  }

  /**
   * Static native entry points; each takes the view id first, and the item and segment indexes
   * where the value is per row or per segment.
   */
  public static native int jniGetItemsCount(long viewId);
  public static native boolean jniIsSelected(long viewId, int itemIndex);
  public static native int jniGetItemStyle(long viewId, int itemIndex);
  public static native String jniGetButtonLabel(long viewId, int itemIndex);
  public static native String jniGetTripTimeInterval(long viewId, int itemIndex);
  public static native String jniGetTripDuration(long viewId, int itemIndex);
  public static native String jniGetNumberOfChanges(long viewId, int itemIndex);
  public static native int jniGetRouteSegmentsCount(long viewId, int itemIndex);
  public static native boolean jniIsRouteSegmentVisible(long viewId, int itemIndex, int segmentIndex);
  public static native byte[] jniGetRouteSegmentIcon(long viewId, int itemIndex, int segmentIndex, int width, int height);
  public static native float jniGetRouteSegmentIconAspectRatio(long viewId, int itemIndex, int segmentIndex);
  public static native String jniGetRouteSegmentName(long viewId, int itemIndex, int segmentIndex);
  public static native int jniGetRouteSegmentBackgroundColor(long viewId, int itemIndex, int segmentIndex);
  public static native int jniGetRouteSegmentForegroundColor(long viewId, int itemIndex, int segmentIndex);
  public static native String jniGetRouteSegmentTravelTimeValue(long viewId, int itemIndex, int segmentIndex);
  public static native String jniGetRouteSegmentTravelTimeUnit(long viewId, int itemIndex, int segmentIndex);
  public static native String jniGetFrom(long viewId, int itemIndex);
  public static native byte[] jniGetPedestrianIcon(long viewId, int width, int height);
  public static native float jniGetPedestrianIconAspectRatio(long viewId);
  public static native byte[] jniGetSeparatorIcon(long viewId, int width, int height);
  public static native float jniGetSeparatorIconAspectRatio(long viewId);
  public static native String jniGetWalkingInfo(long viewId, int itemIndex);
  public static native String jniGetFrequency(long viewId, int itemIndex);
  public static native String jniGetWarning(long viewId, int itemIndex);
  public static native String jniGetFare(long viewId, int itemIndex);
  public static native void jniDidTapItem(long viewId, int itemIndex);
  public static native void jniNotifyCloseView(long viewId);
  public static native boolean jniOnHardwareButtonPressed(long viewId, int actionCode);
}
