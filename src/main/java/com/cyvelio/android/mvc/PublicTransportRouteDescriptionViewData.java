/*
 * Feeds a public transport route description screen by querying a native engine through JNI, with
 * one view id per instance. Each getter first looks in an in-memory snapshot of the route. If that
 * snapshot is absent, or the index falls outside it, the getter runs one native query wrapped in
 * an EngineCall and substitutes 0, false or 1 when that call yields null. fillData takes the
 * snapshot in a single EngineCall, covering the title, agency info, item count, trip summary and,
 * for every segment, its station details, its stops or walking instructions, and its rendered
 * icons. Activities are tracked in a static map keyed by view id, and the static helpers open,
 * close and refresh them by posting work to the UI thread.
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
 * Two index conventions coexist here. Segment getters take a 0-based segmentIndex that maps
 * straight into m_tripSegments, while the station, stop, walking and instruction getters take a
 * 1-based index and read m_tripSegments[index - 1]. So segmentIndex 0 and index 1 describe the
 * same segment, and mixing them up shifts every row by one.
 */
public class PublicTransportRouteDescriptionViewData {
    
    /**
     * Identifies this view on the native side; it is passed to every jni call and is also the key
     * under which registerPublicTransportRouteDescriptionActivity stores the activity.
     */
    private long viewId;
    
    /**
     * A value of -1 marks the count as not cached. getItemsCount trusts it only when it is at
     * least 0, so a negative count stored by fillData keeps sending getItemsCount back to the
     * engine.
     */
    private int m_nItemsCount = -1;
    /**
     * Stays null until fillData runs. If the engine returns null here, getTitle treats the title
     * as uncached and queries the engine again on each call; m_agencyInfo behaves the same way in
     * getAgencyInfo.
     */
    private String m_title;
    private String m_agencyInfo;

    /**
     * Built lazily on the first request and reused afterwards; neither fillData nor any other
     * method resets these two icons.
     */
    private Bitmap m_pedestrianIcon;
    private Bitmap m_separatorIcon;
    
    /**
     * Null until fillData creates it. Every snapshot-aware getter checks it first, so before
     * fillData each call costs one engine round trip, and afterwards in-range lookups are served
     * from memory.
     */
    private RouteItem routeItem;
    
    /**
     * Static, so all instances share one table from view id to its activity. The static UI helpers
     * receive only an id and rely on this table to reach the live activity. It is read inside
     * posted runnables on the UI thread.
     */
    private static HashMap<Long, PublicTransportRouteDescriptionActivity> publicTransportRouteDescriptionActivitiesMap = new HashMap<Long, PublicTransportRouteDescriptionActivity>();
    
    public PublicTransportRouteDescriptionViewData(long p_viewId) {
        viewId = p_viewId;
    }
    
    public long getViewId()
    {
        return viewId;
    }
    
    /**
     * Builds an intent from the current top activity, carries both ids as extras and hands it to
     * GenericViewsManager on the UI thread. The activity map is not touched here; an activity
     * enters it only through registerPublicTransportRouteDescriptionActivity.
     */
    private static void createView(final long p_activityId, final long p_viewId)
    {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Native.getTopActivity(), PublicTransportRouteDescriptionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extra keys must match the ones the receiving activity reads, or it cannot
                // find its view id and activity id.
                intent.putExtra("gem.viewId", p_viewId);
                intent.putExtra("gem.activityId", p_activityId);
                
                GenericViewsManager.getInstance().display(intent);
            }
        });
    }

    /**
     * Stores the activity under this instance's viewId, replacing any activity already held under
     * the same id. The map keeps the reference until an unregister call removes that id.
     */
    public void registerPublicTransportRouteDescriptionActivity(final PublicTransportRouteDescriptionActivity p_activity)
    {
        publicTransportRouteDescriptionActivitiesMap.put(viewId, p_activity);
    }
    
    /**
     * Removes the entry for the id passed in, which need not equal this instance's viewId.
     * Removing an id that is not present does nothing.
     */
    public void unregisterPublicTransportRouteDescriptionActivity(final long p_viewId)
    {
        publicTransportRouteDescriptionActivitiesMap.remove(p_viewId);
    }
    
    /**
     * Returns null when no activity is registered for this viewId.
     */
    public PublicTransportRouteDescriptionActivity getView()
    {
        return publicTransportRouteDescriptionActivitiesMap.get(viewId);
    }
    
    /**
     * Runs on the UI thread and finishes the activity only if one is registered and not already
     * finishing, so repeated release requests for the same id are harmless. The map entry is left
     * as it is.
     */
    private static void releasePublicTransportRouteDescriptionView(final long p_viewId)
    {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                PublicTransportRouteDescriptionActivity publicTransportRouteDescriptionActivity = publicTransportRouteDescriptionActivitiesMap
                        .get(p_viewId);

                if (publicTransportRouteDescriptionActivity != null
                        && !publicTransportRouteDescriptionActivity
                                .isFinishing())
                    publicTransportRouteDescriptionActivity.finish();
            }
        });
    }

    /**
     * The lookup happens inside the runnable rather than before posting it. An activity that is
     * unregistered between the post and the run is therefore skipped instead of being reloaded.
     */
    private static void didUpdateAllItems(final long view_id) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (publicTransportRouteDescriptionActivitiesMap.get(view_id) != null) {
                    publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData();
                }
            }
        });
    }

    /**
     * Same pattern as didUpdateAllItems, but it reloads only the row at item_index, which is
     * passed through unchanged.
     */
    private static void didUpdateItem(final long view_id, final int item_index) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (publicTransportRouteDescriptionActivitiesMap.get(view_id) != null) {
                    publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData(item_index);
                }
            }
        });
    }

    /**
     * Returns the title cached by fillData when there is one; otherwise it asks the engine on
     * every call and stores nothing.
     */
    public String getTitle() {
        if (m_title != null)
            return m_title;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(getViewId());
            }
        }.execute();
    }
    
    /**
     * The engine returns an ordinal, which is mapped onto TViewOpenStyle. Any out-of-range value
     * falls back to the first constant: with three constants, an ordinal of 5 or -1 yields
     * values()[0].
     */
    public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
        return new EngineCall<UIGenericViewData.TViewOpenStyle>() {
            @Override
            protected UIGenericViewData.TViewOpenStyle callEngine() {
                int style = jniGetViewOpenStyle(viewId);
                if (style >= 0 && style < UIGenericViewData.TViewOpenStyle.values().length)
                    return UIGenericViewData.TViewOpenStyle.values()[style];
                else
                    return UIGenericViewData.TViewOpenStyle.values()[0];
            }
        }.execute();
    }
    
    /**
     * For example, if fillData stored 4, this returns 4 without an engine call. If fillData never
     * ran or stored a negative count, the engine is asked, and a null result becomes 0.
     */
    public int getItemsCount() {
        if (m_nItemsCount >= 0)
            return m_nItemsCount;
        
        Integer nItemsCount = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetItemsCount(getViewId());
            }
        }.execute();
        
        if (nItemsCount != null)
            return nItemsCount;
        else
            return 0;
    }
    
    /**
     * Item styles are not part of the snapshot, so each call goes to the engine; a null result
     * becomes 0.
     */
    public int getItemStyle(final int itemIndex) {
        Integer style = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetItemStyle(getViewId(), itemIndex);
            }
        }.execute();

        if (style != null)
            return style;
        else
            return 0;
    }  
    
    /**
     * Once routeItem exists, the snapshot value is returned exactly as stored, including null. The
     * engine is not consulted again until routeItem is replaced.
     */
    public String getTripTimeInterval() {
        if (routeItem != null) {
            return routeItem.m_tripTimeInterval;
        }
        
        return new EngineCall<String>() {
        
            @Override
            protected String callEngine() {
                return jniGetTripTimeInterval(getViewId());
            }
        }.execute();
    }
    
    public String getTripDuration() {
        if (routeItem != null) {
            return routeItem.m_tripDuration;
        }
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetTripDuration(getViewId());
            }
        }.execute();
    }
    
    public String getNumberOfChanges() {
        if (routeItem != null) {
            return routeItem.m_numberOfChanges;
        }
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetNumberOfChanges(getViewId());
            }
        }.execute();
    }
    
    /**
     * After fillData this is the length of the snapshot array, so a route with 3 segments returns
     * 3 with no engine call. fillData clamps a negative engine count to 0 before sizing that
     * array.
     */
    public int getRouteSegmentsCount() {        
        if (routeItem != null) {
            return routeItem.m_tripSegments.length;
        }
        
        Integer value = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetRouteSegmentsCount(getViewId());
            }
        }.execute();

        if (value != null)
            return value;
        else
            return 0;
    }
    
    /**
     * An out-of-range segmentIndex does not throw here; it fails the bounds check and is forwarded
     * to the engine, whose answer (or false for null) is returned.
     */
    public boolean isRouteSegmentVisible(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[segmentIndex].m_visible;
        
        Boolean value = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsRouteSegmentVisible(getViewId(), segmentIndex);
            }
        }.execute();

        if (value != null)
            return value;
        else
            return false;
    }
    
    /**
     * Without a snapshot, this makes two engine calls: first the aspect ratio, then the pixels at
     * the derived size. The height is the generic icon size and the width is round(height ×
     * ratio), so a size of 40 and a ratio of 1.5 ask for a 60×40 image. These icons are not cached
     * outside routeItem.
     */
    public Bitmap getRouteSegmentIcon(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[segmentIndex].m_icon;

        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = Math.round(height * getRouteSegmentIconAspectRatio(segmentIndex));
        
        return UIUtils.createBitmap( 
                new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetRouteSegmentIcon(getViewId(), segmentIndex, width, height);
                    }
                }.execute(), width, height);
    }
    
    /**
     * A null result defaults to 1, which makes callers draw a square icon.
     */
    public float getRouteSegmentIconAspectRatio(final int segmentIndex) {
        final Float value = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return jniGetRouteSegmentIconAspectRatio(getViewId(), segmentIndex);
            }
        }.execute();

        if (value != null)
            return value;
        else
            return 1;
    }
    
    public String getRouteSegmentName(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[segmentIndex].m_name;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteSegmentName(getViewId(), segmentIndex);
            }
        }.execute();
    }
    
    /**
     * Colours come back as plain ints; when the engine call yields null, 0 is returned instead.
     */
    public int getRouteSegmentBackgroundColor(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
            return routeItem.m_tripSegments[segmentIndex].m_backgroundColor;
        }
        
        Integer color = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetRouteSegmentBackgroundColor(getViewId(), segmentIndex);
            }
        }.execute();
        
        if (color != null)
            return color;
        else
            return 0;        
    }
    
    public int getRouteSegmentForegroundColor(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
            return routeItem.m_tripSegments[segmentIndex].m_foregroundColor;
        }
        
        Integer color = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetRouteSegmentForegroundColor(getViewId(), segmentIndex);
            }
        }.execute();
        
        if (color != null)
            return color;
        else
            return 0;
    }
    
    public String getRouteSegmentTravelTimeValue(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[segmentIndex].m_travelTimeValue;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteSegmentTravelTimeValue(getViewId(), segmentIndex);
            }
        }.execute();
    }
    
    public String getRouteSegmentTravelTimeUnit(final int segmentIndex) {
        if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[segmentIndex].m_travelTimeUnit;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetRouteSegmentTravelTimeUnit(getViewId(), segmentIndex);
            }
        }.execute();
    }
    
    /**
     * The origin text is never snapshotted, so every call is an engine round trip.
     */
    public String getFrom() {      
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetFrom(getViewId());
            }
        }.execute();
    }
    
    /**
     * The first call builds the bitmap using the same width-from-aspect-ratio rule as
     * getRouteSegmentIcon and keeps it in m_pedestrianIcon. Later calls return that bitmap without
     * querying the engine.
     */
    public Bitmap getPedestrianIcon() {
        if (m_pedestrianIcon != null)
            return m_pedestrianIcon;

        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = Math.round(height * getPedestrianIconAspectRatio());
        
        m_pedestrianIcon = UIUtils.createBitmap(
                new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetPedestrianIcon(viewId, width, height);
                    }
                }.execute(), width, height);
        return m_pedestrianIcon;
    }
    
    /**
     * A null ratio defaults to 1, so the pedestrian icon becomes square.
     */
    public float getPedestrianIconAspectRatio() {
        Float value = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return jniGetPedestrianIconAspectRatio(getViewId());
            }
        }.execute();

        if (value != null)
            return value;
        else
            return 1;
    }
    
    /**
     * Same lazy, cached construction as getPedestrianIcon, but it uses the separator ratio and
     * stores the result in m_separatorIcon.
     */
    public Bitmap getSeparatorIcon() {
        if (m_separatorIcon != null)
            return m_separatorIcon;

        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = Math.round(height * getSeparatorIconAspectRatio());
        
        m_separatorIcon = UIUtils.createBitmap(
                new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetSeparatorIcon(viewId, width, height);
                    }
                }.execute(), width, height);
        return m_separatorIcon;
    }
    
    public float getSeparatorIconAspectRatio() {
        Float value = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return jniGetSeparatorIconAspectRatio(getViewId());
            }
        }.execute();

        if (value != null)
            return value;
        else
            return 1;
    }
    
    /**
     * Like the other trip summary getters, this returns the snapshot field whenever routeItem
     * exists, even if that field holds null.
     */
    public String getWalkingInfo() {
        if (routeItem != null)
            return routeItem.m_walkingInfo;
            
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetWalkingInfo(getViewId());
            }
        }.execute();
    }
    
    public String getFrequency() {
        if (routeItem!= null)
            return routeItem.m_frequency;
        
        return new EngineCall<String>() {

            @Override
            protected String callEngine() {
                return jniGetFrequency(getViewId());
            }
        }.execute();
    }
    
    public String getWarning() {
        if (routeItem != null) {
            return routeItem.m_warning;
        }
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetWarning(getViewId());
            }
        }.execute();
    }
    
    public String getFare() {
        if (routeItem != null)
            return routeItem.m_fare;
        
        return new EngineCall<String>() {        
            @Override
            protected String callEngine() {
                return jniGetFare(getViewId());
            }
        }.execute();
    }
    
    /**
     * The index is 1-based: index 2 reads m_tripSegments[1]. Index 0, or any index past the
     * segment count, skips the snapshot and goes to the engine with the index unchanged.
     */
    public String getStartStationName(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_startStationName;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStartStationName(getViewId(), index);
            }
        }.execute();
    }
    
    public String getStopStationName(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stopStationName;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStopStationName(getViewId(), index);
            }
        }.execute();
    }

    public String getStationTimeInfo(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stationTimeInfo;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStationTimeInfo(getViewId(), index);
            }
        }.execute();
    }
    
    /**
     * A cached segment returns its stored colour; otherwise the engine is asked and a null result
     * becomes 0.
     */
    public int getStationTimeInfoColor(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stationTimeInfoColor;
        
        Integer color = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetStationTimeInfoColor(getViewId(), index);
            }
        }.execute();

        if (color != null)
            return color;
        else
            return 0;
    }
    
    public String getStationPlatform(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stationPlatform;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStationPlatform(getViewId(), index);
            }
        }.execute();
    }
    
    public String getStationDepartureTime(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_departureTime;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStationDepartureTime(getViewId(), index);
            }
        }.execute();
    }
    
    public String getStationArrivalTime(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_arrivalTime;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStationArrivalTime(getViewId(), index);
            }
        }.execute();
    }
    
    /**
     * Always a square bitmap at the generic icon size, fetched from the engine on each call and
     * never cached.
     */
    public Bitmap getTimeScheduleIcon(final int index) {
        final int size = UIUtils.IconSizes.genericIcon.size;
        
        return UIUtils.createBitmap( 
                new EngineCall<byte[]>() {
                    @Override
                    protected byte[] callEngine() {
                        return jniGetTimeScheduleIcon(getViewId(), index, size, size);
                    }
                }.execute(), size, size);
    }
    
    /**
     * Unlike getToBLineName, this line name has no snapshot field, so every call queries the
     * engine.
     */
    public String getAtoBLineName(final int index) {       
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetAtoBLineName(getViewId(), index);
            }
        }.execute();
    }
    
    public String getToBLineName(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_toBLineName;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetToBLineName(getViewId(), index);
            }
        }.execute();
    }
    
    public String getSupportLineInfo(final int index) {
        if(routeItem != null && index >= 1 &&  index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index -1].m_supportLineInfo;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetSupportLineInfo(getViewId(), index);
            }
        }.execute();
    }
    
    /**
     * Expansion state is not part of the snapshot, so each call reflects what the engine reports
     * at that moment; null becomes false.
     */
    public boolean canExpand(final int index) {
        final Boolean value =  new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniCanExpand(getViewId(), index);
            }
        }.execute();

        if (value != null)
            return value;
        else
            return false;
    }
    
    /**
     * Read live from the engine for the same reason as canExpand; null becomes false.
     */
    public boolean isExpanded(final int index) {
        final Boolean value =  new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsExpanded(getViewId(), index);
            }
        }.execute();

        if (value != null)
            return value;
        else
            return false;
    }
    
    /**
     * A cached segment answers from m_isWalk, which fillData also uses to decide whether to store
     * stops or walking instructions for that segment.
     */
    public boolean isWalking(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_isWalk;
        
        final Boolean value = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsWalking(getViewId(), index);
            }
        }.execute();

        if (value != null)
            return value;
        else
            return false;
    }
    
    /**
     * Walking segments are snapshotted with an empty stop array, so after fillData they return 0
     * here without asking the engine.
     */
    public int getNumberOfStops(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stopNames.length;
        
        final Integer numberOfStops = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return jniGetNumberOfStops(getViewId(), index);
            }
        }.execute();
        
        if (numberOfStops != null)
            return numberOfStops;
        else
            return 0;
    }
    
    /**
     * Both indices are range-checked against the snapshot: index is 1-based over segments and
     * stopIndex is 0-based over that segment's stops. If either check fails, the engine is queried
     * with both values unchanged.
     */
    public String getStopName(final int index, final int stopIndex) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && stopIndex >= 0 && stopIndex < routeItem.m_tripSegments[index - 1].m_stopNames.length)
            return routeItem.m_tripSegments[index - 1].m_stopNames[stopIndex];
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStopName(getViewId(), index, stopIndex);
            }
        }.execute();
    }
    
    /**
     * Same 1-based snapshot lookup as the station getters, with an engine fallback when routeItem
     * is missing or the index is out of range.
     */
    public String getTimeToNextStation(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_timeToNextStation;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetTimeToNextStation(getViewId(), index);
            }
        }.execute();
    }
    
    public String getDistanceToNextStation(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_distanceToNextStation;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetDistanceToNextStation(getViewId(), index);
            }
        }.execute();
    }
    
    public String getStayOnSameVehicle(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_stayOnSameVehicle;
        
        return new EngineCall<String>() {
            
            @Override
            protected String callEngine() {
                return jniGetStayOnSameVehicle(getViewId(), index);
            }
        }.execute();
    }
    
    /**
     * Tells the engine this view is closing. It clears neither the cached snapshot nor the static
     * activity map.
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
     * Forwards the tapped row index to the engine. The snapshot taken by fillData is not refreshed
     * here.
     */
    public void didTapItem(final int p_itemIndex) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapItem(getViewId(), p_itemIndex);
                return null;
            }
        }.execute();
    }
    
    /**
     * Forwards the expand request to the engine. Later canExpand and isExpanded calls see the
     * result because they read live state rather than the snapshot.
     */
    public void didExpandItem(final int p_itemIndex) {
        new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidExpandItem(getViewId(), p_itemIndex);
                return null;
            }
        }.execute();
    }
    
    /**
     * Follows the same null-means-uncached rule as getTitle, using m_agencyInfo.
     */
    public String getAgencyInfo() {
        if (m_agencyInfo != null)
            return m_agencyInfo;
        
        return new EngineCall<String>() {            
            @Override
            protected String callEngine() {
                return jniGetAgencyInfo(getViewId());
            }
        }.execute();
    }
    
    /**
     * Only walking segments receive instructions in fillData. A cached non-walking segment keeps
     * the default empty array and so returns 0 here.
     */
    public int getInstructionsListCount(final int index) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
            return routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length;
        
        Integer instructionsListCount = new EngineCall<Integer>() {            
            @Override
            protected Integer callEngine() {
                return jniGetInstructionsListCount(getViewId(), index);
            }
        }.execute();
        
        if (instructionsListCount != null)
            return instructionsListCount;
        else
            return 0;
    }
    
    /**
     * The instruction index is 0-based inside a 1-based segment index. A cache miss on either
     * index sends both indices to the engine unchanged.
     */
    public String getInstructionListSimpleText(final int index, final int routeInstructionIndex) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && 
                routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
            return routeItem.m_tripSegments[index -1].m_routeInstructionsList[routeInstructionIndex].m_simpleText;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetInstructionListSimpleText(getViewId(), index, routeInstructionIndex);
            }
        }.execute();
    }
    
    public String getInstructionListDetailText(final int index, final int routeInstructionIndex) {
        if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && 
                routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
            return routeItem.m_tripSegments[index -1].m_routeInstructionsList[routeInstructionIndex].m_detailText;
        
        return new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetInstructionListDetailText(getViewId(), index, routeInstructionIndex);
            }        
      }.execute();
   }
   
   public String getInstructionListSimpleStatusText(final int index, final int routeInstructionIndex) {
       if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && 
               routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
           return routeItem.m_tripSegments[index -1].m_routeInstructionsList[routeInstructionIndex].m_simpleStatusText;
       
       return new EngineCall<String>() {
           @Override
           protected String callEngine() {
               return jniGetInstructionListSimpleStatusText(getViewId(), index, routeInstructionIndex);
           }
       }.execute();
   }

   public String getInstructionListDetailStatusText(final int index, final int routeInstructionIndex) {
       if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && 
               routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
           return routeItem.m_tripSegments[index -1].m_routeInstructionsList[routeInstructionIndex].m_detailStatusText;
       
       return new EngineCall<String>() {            
           @Override
           protected String callEngine() {
               return jniGetInstructionListDetailStatusText(getViewId(), index, routeInstructionIndex);
           }
       }.execute();
   }
   
   /**
    * Instruction images are square at the generic icon size. Cached images were rendered at that
    * same size by fillData.
    */
   public Bitmap getInstructionListImage(final int index, final int routeInstructionIndex) {
       if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && 
               routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
           return routeItem.m_tripSegments[index -1].m_routeInstructionsList[routeInstructionIndex].m_icon;
       
       final int width = UIUtils.IconSizes.genericIcon.size;
       final int height = UIUtils.IconSizes.genericIcon.size;
       
       return UIUtils.createBitmap( 
               new EngineCall<byte[]>() {
                   @Override
                   protected byte[] callEngine() {
                       return jniGetInstructionListImage(getViewId(), index, routeInstructionIndex, width, height);
                   }
               }.execute(), width, height);
   }
   
   /**
    * Takes the whole snapshot inside one EngineCall, calling the jni functions directly rather
    * than through the per-field getters, so no nested EngineCalls and none of their null defaults
    * apply. It fills the view-level fields first, then loops over every segment.
    */
   public void fillData() {
       new EngineCall<Void>() {
           @Override
           protected Void callEngine()
           {
               // A fresh RouteItem is created on each run, so calling fillData again discards the
               // previous snapshot instead of merging with it.
               routeItem = new RouteItem();
               m_title = jniGetTitle(viewId);
               m_agencyInfo = jniGetAgencyInfo(viewId);
               m_nItemsCount = jniGetItemsCount(viewId);
               routeItem.m_tripTimeInterval = jniGetTripTimeInterval(viewId);
               routeItem.m_tripDuration = jniGetTripDuration(viewId);
               routeItem.m_numberOfChanges = jniGetNumberOfChanges(viewId);
               routeItem.m_walkingInfo = jniGetWalkingInfo(viewId);
               routeItem.m_frequency = jniGetFrequency(viewId);
               routeItem.m_fare = jniGetFare(viewId);
               routeItem.m_warning = jniGetWarning(viewId);
      
               // A negative count is clamped to 0 so the array allocation cannot fail; the route
               // then simply has no segments.
               int nTripSegmentsCount = Math.max(jniGetRouteSegmentsCount(viewId), 0);
               routeItem.m_tripSegments = new RouteSegmentItem[nTripSegmentsCount];
               
               for (int i = 0; i < nTripSegmentsCount; ++i)
               {
                   routeItem.m_tripSegments[i] = new RouteSegmentItem();
                   
                   routeItem.m_tripSegments[i].m_backgroundColor = jniGetRouteSegmentBackgroundColor(viewId, i);
                   routeItem.m_tripSegments[i].m_foregroundColor = jniGetRouteSegmentForegroundColor(viewId, i);
                   routeItem.m_tripSegments[i].m_name = jniGetRouteSegmentName(viewId, i);
                   routeItem.m_tripSegments[i].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(viewId, i);
                   routeItem.m_tripSegments[i].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(viewId, i);
                   routeItem.m_tripSegments[i].m_visible = jniIsRouteSegmentVisible(viewId, i);
                   
                   final int height = UIUtils.IconSizes.genericIcon.size;
                   // Uses the raw native ratio with no fallback to 1, unlike
                   // getRouteSegmentIconAspectRatio, so the width is round(size × ratio) exactly
                   // as the engine reports it.
                   final int width = Math.round(height * jniGetRouteSegmentIconAspectRatio(getViewId(), i));
                   
                   routeItem.m_tripSegments[i].m_icon = UIUtils.createBitmap( 
                           jniGetRouteSegmentIcon(getViewId(), i, width, height), width, height);
                   
                   // station and instruction data is indexed from 1
                   int edgeNumber = i + 1;
                   routeItem.m_tripSegments[i].m_departureTime = jniGetStationDepartureTime(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_arrivalTime = jniGetStationArrivalTime(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_startStationName = jniGetStartStationName(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_stopStationName = jniGetStopStationName(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_stationTimeInfo = jniGetStationTimeInfo(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_stationTimeInfoColor = jniGetStationTimeInfoColor(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_stationPlatform = jniGetStationPlatform(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_toBLineName = jniGetToBLineName(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_timeToNextStation = jniGetTimeToNextStation(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_distanceToNextStation = jniGetDistanceToNextStation(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_stayOnSameVehicle = jniGetStayOnSameVehicle(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_supportLineInfo = jniGetSupportLineInfo(viewId, edgeNumber);
                   routeItem.m_tripSegments[i].m_isWalk = jniIsWalking(viewId, edgeNumber);
                   
                   // Walking and riding segments store different detail. Riding segments get their
                   // stop names, while walking segments get an empty stop array plus a full
                   // instruction list with icons and texts.
                   if (!routeItem.m_tripSegments[i].m_isWalk) {
                       // Clamped at 0 for the same reason as the segment count, so a negative stop
                       // count produces an empty array.
                       int stopNamesCount = Math.max(0 ,jniGetNumberOfStops(viewId, edgeNumber));
                       routeItem.m_tripSegments[i].m_stopNames = new String[stopNamesCount];
                       
                       for (int j = 0; j < stopNamesCount; ++j) {
                           routeItem.m_tripSegments[i].m_stopNames[j] = jniGetStopName(viewId, edgeNumber, j);
                       }
                   } else {
                       // Explicitly empty, so getNumberOfStops returns 0 for walking segments from
                       // the snapshot.
                       routeItem.m_tripSegments[i].m_stopNames = new String[0];
                       // A negative instruction count is clamped to 0 before the array is
                       // allocated.
                       int instructionsListCount = Math.max(0, jniGetInstructionsListCount(viewId, edgeNumber));
                       routeItem.m_tripSegments[i].m_routeInstructionsList = new RouteInstructionItem[instructionsListCount];
                       
                       for (int j = 0; j < instructionsListCount; ++j) {
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j] = new RouteInstructionItem();

                           final int w = UIUtils.IconSizes.genericIcon.size;
                           final int h = UIUtils.IconSizes.genericIcon.size;
                           
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j].m_icon = UIUtils.createBitmap( 
                                   jniGetInstructionListImage(viewId, edgeNumber, j, w, h), w, h);
                           
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j].m_simpleText = jniGetInstructionListSimpleText(viewId, edgeNumber, j);
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j].m_detailText = jniGetInstructionListDetailText(viewId, edgeNumber, j);
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j].m_simpleStatusText = jniGetInstructionListSimpleStatusText(viewId, edgeNumber, j);
                           routeItem.m_tripSegments[i].m_routeInstructionsList[j].m_detailStatusText = jniGetInstructionListDetailStatusText(viewId, edgeNumber, j);
                       }
                   }
               }
               return null;
           }
       }.execute();
   }
   
   /**
    * Holds the snapshot's trip summary. Every string starts as an empty string, and the segment
    * array starts empty, until fillData overwrites them.
    */
   class RouteItem {
      String m_tripTimeInterval = "";
      String m_tripDuration = "";
      String m_numberOfChanges = "";
      String m_walkingInfo = "";
      String m_frequency = "";
      String m_fare = "";
      String m_warning = "";
      
      RouteSegmentItem[] m_tripSegments = new RouteSegmentItem[0];      
   } 
   
   /**
    * Holds one segment of the snapshot. Colours and flags default to 0 and false, and strings
    * start empty until fillData sets them.
    */
   class RouteSegmentItem {
      int m_backgroundColor;
      int m_foregroundColor;
      String m_name = "";
      String m_travelTimeValue = "";
      String m_travelTimeUnit = "";
      boolean m_visible;
      
      String m_departureTime = "";
      String m_arrivalTime = "";
      String m_startStationName = "";
      String m_stopStationName = "";
      String m_stationTimeInfo = "";
      int m_stationTimeInfoColor;
      String m_stationPlatform = "";
      String m_toBLineName = "";
      String m_timeToNextStation = "";
      String m_distanceToNextStation = "";
      String m_stayOnSameVehicle = "";
      String m_supportLineInfo = "";
      boolean m_isWalk;
      
      /**
       * Starts empty, so the length checks in the stop getters hold for a segment that never
       * received stops.
       */
      String[] m_stopNames = new String[0];
      
      /**
       * Starts empty, and only walking segments replace it, so instruction lookups on riding
       * segments read length 0.
       */
      RouteInstructionItem[] m_routeInstructionsList = new RouteInstructionItem[0];
      
      Bitmap m_icon;
   }
       
   /**
    * Unlike the other holders, these fields have no empty-string defaults. They are null until
    * fillData assigns all four texts and the icon right after creating the item.
    */
   class RouteInstructionItem {
      String m_simpleText;
      String m_detailText;
      String m_simpleStatusText;
      String m_detailStatusText;
      
      Bitmap m_icon;
   }
   
   /**
    * Returns an ordinal that getViewOpenStyle maps onto TViewOpenStyle, clamping values outside
    * its range.
    */
   public static native int jniGetViewOpenStyle(long viewId);

   public static native String jniGetTitle(long viewId);

   public static native int jniGetItemsCount(long viewId); 
   
   public static native int jniGetItemStyle(long viewId, int itemIndex);
   
   public static native String jniGetTripTimeInterval(long viewId);
   public static native String jniGetTripDuration(long viewId);
   public static native String jniGetNumberOfChanges(long viewId);
   /**
    * The icon functions return raw pixel data for the requested width and height, which
    * UIUtils.createBitmap turns into a Bitmap of that same size.
    */
   public static native byte[] jniGetTimeScheduleIcon(long viewId, int itemIndex, int width, int height);
   
   /**
    * The segment functions in this group take the 0-based segment index used by the m_tripSegments
    * array.
    */
   public static native int jniGetRouteSegmentsCount(long viewId);
   public static native boolean jniIsRouteSegmentVisible(long viewId, int segmentIndex);
   public static native float jniGetRouteSegmentIconAspectRatio(long viewId, int segmentIndex);
   public static native byte[] jniGetRouteSegmentIcon(long viewId, int segmentIndex, int iconWidth, int iconHeight);
   public static native String jniGetRouteSegmentName(long viewId, int segmentIndex);
   public static native int jniGetRouteSegmentBackgroundColor(long viewId, int segmentIndex);
   public static native int jniGetRouteSegmentForegroundColor(long viewId, int segmentIndex);
   public static native String jniGetRouteSegmentTravelTimeValue(long viewId, int segmentIndex);
   public static native String jniGetRouteSegmentTravelTimeUnit(long viewId, int segmentIndex);
   
   public static native String jniGetFrom(long viewId);
   public static native byte[] jniGetPedestrianIcon(long viewId, int width, int height);
   public static native float jniGetPedestrianIconAspectRatio(long viewId);
   public static native byte[] jniGetSeparatorIcon(long viewId, int width, int height);
   public static native float jniGetSeparatorIconAspectRatio(long viewId);
   public static native String jniGetWalkingInfo(long viewId);
   public static native String jniGetFrequency(long viewId);
   public static native String jniGetWarning(long viewId);
   public static native String jniGetFare(long viewId);
   
   /**
    * The station functions in this group take the 1-based index that fillData passes as i + 1.
    */
   public static native String jniGetStartStationName(long viewId, int index);
   public static native String jniGetStopStationName(long viewId, int index);
   public static native String jniGetStationTimeInfo(long viewId, int index);
   public static native int jniGetStationTimeInfoColor(long viewId, int index);
   public static native String jniGetStationPlatform(long viewId, int index);
   public static native String jniGetStationDepartureTime(long viewId, int index);
   public static native String jniGetStationArrivalTime(long viewId, int index);
   public static native String jniGetAtoBLineName(long viewId, int index);
   public static native String jniGetToBLineName(long viewId, int index);
   public static native String jniGetSupportLineInfo(long viewId, int index);
   
   public static native boolean jniCanExpand(long viewId, int index);
   public static native boolean jniIsExpanded(long viewId, int index);
   
   public static native boolean jniIsWalking(long viewId, int index);
   
   public static native int jniGetNumberOfStops(long viewId, int index);
   public static native String jniGetStopName(long viewId, int index, int stopIndex);
   public static native String jniGetTimeToNextStation(long viewId, int index);
   public static native String jniGetDistanceToNextStation(long viewId, int index);
   public static native String jniGetStayOnSameVehicle(long viewId, int index);
   
   /**
    * These three send notifications to the engine and return nothing.
    */
   public static native void jniNotifyCloseView(long viewId);
   public static native void jniDidTapItem(long viewId, int index);
   public static native void jniDidExpandItem(long viewId, int index);
   
   public static native String jniGetAgencyInfo(long viewId); 
   
   /**
    * The instruction functions take a 1-based segment index and a 0-based instruction index within
    * that segment.
    */
   public static native int jniGetInstructionsListCount(long viewId, int index);
   public static native String jniGetInstructionListSimpleText(long viewId, int index, int routeInstructionIndex);
   public static native String jniGetInstructionListDetailText(long viewId, int index, int routeInstructionIndex);
   public static native String jniGetInstructionListSimpleStatusText(long viewId, int index, int routeInstructionIndex);
   public static native String jniGetInstructionListDetailStatusText(long viewId, int index, int routeInstructionIndex);
   public static native byte[] jniGetInstructionListImage(long viewId, int index, int routeInstructionIndex, int iconWidth, int iconHeight);  
};
