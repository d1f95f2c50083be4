/*
 * Exposes one public-transport route description view to the Android UI by reading its data from a
 * native engine through JNI calls wrapped in EngineCall. Each getter either answers from a
 * snapshot or asks the engine on the spot. fillData builds the snapshot (a RouteItem with its
 * segments and walking instructions) plus the cached title, agency info and item count, and from
 * then on most getters read that snapshot. Each instance is keyed by a view id, and a static map
 * ties that id to its live activity. The static callbacks start, refresh and close that activity
 * on the UI thread.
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

/**
 * One instance serves one engine view. The segment getters take a 0-based segment index, while the
 * station, stop and instruction getters take a 1-based index that maps to snapshot element index -
 * 1.
 */
public class PublicTransportRouteDescriptionViewData {

	/**
	 * Stays -1 until fillData stores the engine's item count. getItemsCount uses the cache only
	 * when it is >= 0, so a negative engine count is queried again on every call.
	 */
	private int m_nItemsCount = -1;
	/**
	 * Filled by fillData. While null, getTitle asks the engine on each call.
	 */
	private String m_title;
	private String m_agencyInfo;
	/**
	 * Lazily cached by getPedestrianIcon. A null result from bitmap creation is not cached, so the
	 * next call tries again.
	 */
	private Bitmap m_pedestrianIcon;
	private Bitmap m_separatorIcon;
	/**
	 * Key into the static activity map and the first argument of every native call.
	 */
	private long viewId;

	public PublicTransportRouteDescriptionViewData(long viewId) {
		this.viewId = viewId;
	}

	public long getViewId() {
		return viewId;
	}
	
	/**
	 * Builds an intent for the route description activity and hands it to GenericViewsManager on
	 * the UI thread. The receiving activity reads the two ids back from the extras.
	 */
	private static void createView(long activityId, final long viewId) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), PublicTransportRouteDescriptionActivity.class);
				// The intent is started from a context obtained through Native.getTopActivity, and
				// this flag lets it open as a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// These extra keys must match the ones the activity reads. Renaming either side
				// breaks the link between the activity and its view data.
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				GenericViewsManager.getInstance().display(intent);	
			}
		});
	}
	
	/**
	 * Stores the activity under this instance's viewId. getView, the release callback and the
	 * update callbacks can reach it only after this call, and a second registration for the same
	 * id replaces the first.
	 */
	public void registerPublicTransportRouteDescriptionActivity(PublicTransportRouteDescriptionActivity act) {
		publicTransportRouteDescriptionActivitiesMap.put(viewId, act);
	}
	
	/**
	 * Removes by the viewId passed in, not by this instance's field, so the caller chooses which
	 * entry to drop.
	 */
	public void unregisterPublicTransportRouteDescriptionActivity(long viewId) {
		publicTransportRouteDescriptionActivitiesMap.remove(viewId);
	}

	/**
	 * Returns null when no activity is registered for this view, for example before registration
	 * or after unregistering.
	 */
	public PublicTransportRouteDescriptionActivity getView() {
		return publicTransportRouteDescriptionActivitiesMap.get(viewId);
	}

	/**
	 * Static and shared by all instances, so ids must be unique across views. It is read inside
	 * UI-thread runnables and written through register and unregister.
	 */
	private static HashMap<Long, PublicTransportRouteDescriptionActivity> publicTransportRouteDescriptionActivitiesMap = new HashMap<Long, PublicTransportRouteDescriptionActivity>();
	
	/**
	 * Finishes the registered activity on the UI thread. It does nothing when no activity is
	 * registered or when the activity is already finishing, which avoids a second finish call.
	 */
	private static void releasePublicTransportRouteDescriptionView(final long view_id) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				PublicTransportRouteDescriptionActivity act = publicTransportRouteDescriptionActivitiesMap.get(view_id);
				if (act == null) return;
				if (act.isFinishing()) return;
				act.finish();
			}
		});
	}
	
	/**
	 * Posts to the application's UI handler so reloadData runs on the main thread whatever thread
	 * the notification arrives on.
	 */
	private static void didUpdateAllItems(final long view_id) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				// Looks the activity up twice. The null check guards against an update arriving
				// after the activity has been unregistered.
				if (publicTransportRouteDescriptionActivitiesMap.get(view_id) !=null ) {
					publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData();
				}
			}
		});
	}
	
	/**
	 * Same as didUpdateAllItems, but asks the activity to reload only the row at item_index.
	 */
	private static void didUpdateItem(final long view_id, final int item_index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (publicTransportRouteDescriptionActivitiesMap.get(view_id) !=null ) {
					publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData(item_index);
				}
			}
		});
	}

	/**
	 * Returns the title cached by fillData if present. Otherwise it makes a fresh engine call,
	 * whose result is not stored.
	 */
	public String getTitle() {
		if(m_title != null){
			return m_title;
		} else {
			return new EngineCall<String>() {
				@Override
				protected String callEngine() {
					return jniGetTitle(getViewId());
				}
			}.execute();
		}
	}

	/**
	 * Never cached. The engine returns an ordinal that is mapped onto TViewOpenStyle.
	 */
	public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
		return new EngineCall<UIGenericViewData.TViewOpenStyle>() {
			@Override
			protected UIGenericViewData.TViewOpenStyle callEngine() {
				int val = jniGetViewOpenStyle(viewId);
						
				// Any value outside the enum falls back to the first constant. With three
				// constants, for example, 2 maps to values()[2], while 5 or -1 maps to
				// values()[0].
				if(val >= 0 && val < UIGenericViewData.TViewOpenStyle.values().length)
					return UIGenericViewData.TViewOpenStyle.values()[val];
				else
					return UIGenericViewData.TViewOpenStyle.values()[0];
			}
		}.execute();
	}

	/**
	 * After fillData has stored a non-negative count, this returns the cache and makes no engine
	 * call.
	 */
	public int getItemsCount() {
		if(m_nItemsCount >= 0)
			return m_nItemsCount;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetItemsCount(getViewId());
			}
		}.execute();
		// EngineCall.execute may yield null, which is reported here as zero items. The same
		// null-to-default pattern (0, false or 1f) recurs in the getters below.
		return (val != null) ? val : 0;
	}

	/**
	 * Not part of the snapshot, so every call goes to the engine.
	 */
	public int getItemStyle(final int itemIndex) {
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetItemStyle(getViewId(), itemIndex);
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	/**
	 * Once fillData has run, routeItem holds this value and the engine is no longer asked. The
	 * other trip-level string getters follow the same rule.
	 */
	public String getTripTimeInterval() {
		if (routeItem != null) return routeItem.m_tripTimeInterval;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTripTimeInterval(getViewId());
			}
		}.execute();
	}

	public String getTripDuration() {
		if (routeItem != null) return routeItem.m_tripDuration;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTripDuration(getViewId());
			}
		}.execute();
	}

	public String getNumberOfChanges() {
		if (routeItem != null) return routeItem.m_numberOfChanges;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetNumberOfChanges(getViewId());
			}
		}.execute();
	}

	/**
	 * With a snapshot, this is the length of the segment array. That length is the engine count
	 * clamped to at least zero when fillData ran.
	 */
	public int getRouteSegmentsCount() {
		if (routeItem != null) return routeItem.m_tripSegments.length;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetRouteSegmentsCount(getViewId());
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	/**
	 * The snapshot is indexed from 0 here. An index outside the snapshot, or a call made before
	 * fillData, is passed to the engine unchanged.
	 */
	public boolean isRouteSegmentVisible(final int segmentIndex) {
		if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[segmentIndex].m_visible;
		Boolean val = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniIsRouteSegmentVisible(getViewId(), segmentIndex);
			}
		}.execute();
		return (val != null) ? val : false;
	}

	/**
	 * Snapshot icons were built by fillData at the same size computed here. Without a snapshot,
	 * the bitmap is rebuilt from engine bytes on every call.
	 */
	public Bitmap getRouteSegmentIcon(final int segmentIndex) {
		if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[segmentIndex].m_icon;
		final int height = UIUtils.IconSizes.genericIcon.size;
		// Height is fixed at the generic icon size and width follows the aspect ratio. With a size
		// of 48 and a ratio of 1.5, width = round(72.0) = 72.
		final int width = Math.round(height * getRouteSegmentIconAspectRatio(segmentIndex));
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetRouteSegmentIcon(getViewId(), segmentIndex, width, height);
			}
		}.execute(), width, height);
	}

	/**
	 * Defaults to 1, so a failed call yields a square icon.
	 */
	public float getRouteSegmentIconAspectRatio(final int segmentIndex) {
		Float val = new EngineCall<Float>() {
			@Override
			protected Float callEngine() {
				return jniGetRouteSegmentIconAspectRatio(getViewId(), segmentIndex);
			}
		}.execute();
		return (val != null) ? val : 1f;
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
	 * Colors are ints taken as the engine gives them. A snapshot holds the values read during
	 * fillData.
	 */
	public int getRouteSegmentBackgroundColor(final int segmentIndex) {
		if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[segmentIndex].m_backgroundColor;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetRouteSegmentBackgroundColor(getViewId(), segmentIndex);
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	public int getRouteSegmentForegroundColor(final int segmentIndex) {
		if (routeItem != null && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[segmentIndex].m_foregroundColor;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetRouteSegmentForegroundColor(getViewId(), segmentIndex);
			}
		}.execute();
		return (val != null) ? val : 0;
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
	 * Not stored in the snapshot, so it always asks the engine.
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
	 * Computes the size from the aspect ratio, then caches the bitmap on the instance so later
	 * calls make no engine call.
	 */
	public Bitmap getPedestrianIcon() {
		if (m_pedestrianIcon != null) return m_pedestrianIcon;
		
		final int height = UIUtils.IconSizes.genericIcon.size;
		final int width = Math.round(height * getPedestrianIconAspectRatio());
		
		m_pedestrianIcon = UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetPedestrianIcon(getViewId(), width, height);
			}
		}.execute(), width, height);
		return m_pedestrianIcon;
	}

	public float getPedestrianIconAspectRatio() {
		Float val = new EngineCall<Float>() {
			@Override
			protected Float callEngine() {
				return jniGetPedestrianIconAspectRatio(getViewId());
			}
		}.execute();
		return (val != null) ? val : 1f;
	}

	/**
	 * Cached the same way as the pedestrian icon: height is the generic size and width follows the
	 * separator's aspect ratio.
	 */
	public Bitmap getSeparatorIcon() {
		if (m_separatorIcon != null) return m_separatorIcon;
		final int height = UIUtils.IconSizes.genericIcon.size;
		final int width = Math.round(height * getSeparatorIconAspectRatio());
		
		m_separatorIcon = UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetSeparatorIcon(getViewId(), width, height);
			}
		}.execute(), width, height);
		return m_separatorIcon;
	}

	public float getSeparatorIconAspectRatio() {
		Float val = new EngineCall<Float>() {
			@Override
			protected Float callEngine() {
				return jniGetSeparatorIconAspectRatio(getViewId());
			}
		}.execute();
		return (val != null) ? val : 1f;
	}

	public String getWalkingInfo() {
		if (routeItem != null) return routeItem.m_walkingInfo;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetWalkingInfo(getViewId());
			}
		}.execute();
	}

	public String getFrequency() {
		if (routeItem != null) return routeItem.m_frequency;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetFrequency(getViewId());
			}
		}.execute();
	}

	public String getWarning() {
		if (routeItem != null) return routeItem.m_warning;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetWarning(getViewId());
			}
		}.execute();
	}

	public String getFare() {
		if (routeItem != null) return routeItem.m_fare;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetFare(getViewId());
			}
		}.execute();
	}

	/**
	 * Station getters are 1-based. Index 1 reads m_tripSegments[0], and index == length reads the
	 * last segment. Index 0, or any value above the segment count, goes to the engine.
	 */
	public String getStartStationName(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_startStationName;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStartStationName(getViewId(), index);
			}
		}.execute();
	}

	public String getStopStationName(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_stopStationName;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStopStationName(getViewId(), index);
			}
		}.execute();
	}

	public String getStationTimeInfo(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_stationTimeInfo;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStationTimeInfo(getViewId(), index);
			}
		}.execute();
	}

	public int getStationTimeInfoColor(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_stationTimeInfoColor;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetStationTimeInfoColor(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	public String getStationPlatform(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_stationPlatform;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStationPlatform(getViewId(), index);
			}
		}.execute();
	}

	public String getStationDepartureTime(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_departureTime;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStationDepartureTime(getViewId(), index);
			}
		}.execute();
	}

	public String getStationArrivalTime(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_arrivalTime;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStationArrivalTime(getViewId(), index);
			}
		}.execute();
	}

	/**
	 * Always built square at the generic icon size, straight from the engine, with no caching.
	 */
	public Bitmap getTimeScheduleIcon(final int index) {
		final int size = UIUtils.IconSizes.genericIcon.size;
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetTimeScheduleIcon(getViewId(), index, size, size);
			}
		}.execute(), size, size);
	}

	/**
	 * Unlike getToBLineName, this value is never stored in the snapshot, so every call reaches the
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
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_toBLineName;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetToBLineName(getViewId(), index);
			}
		}.execute();
	}

	public String getSupportLineInfo(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_supportLineInfo;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSupportLineInfo(getViewId(), index);
			}
		}.execute();
	}

	/**
	 * Expansion state lives only in the engine and is read fresh on every call, so it reflects
	 * didExpandItem at once.
	 */
	public boolean canExpand(final int index) {
		Boolean val = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniCanExpand(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : false;
	}

	public boolean isExpanded(final int index) {
		Boolean val = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniIsExpanded(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : false;
	}

	/**
	 * With a snapshot, the answer is the m_isWalk flag that fillData used to choose between
	 * filling stops and filling instructions.
	 */
	public boolean isWalking(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_isWalk;
		Boolean val = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniIsWalking(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : false;
	}

	/**
	 * For a cached walking segment, this returns 0, because fillData stores an empty stop array
	 * for walking segments.
	 */
	public int getNumberOfStops(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_stopNames.length;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetNumberOfStops(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	/**
	 * index is the 1-based segment and stopIndex is 0-based within that segment's stops. The
	 * snapshot is used only when both are in range.
	 */
	public String getStopName(final int index, final int stopIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && stopIndex >= 0
				&& stopIndex < routeItem.m_tripSegments[index - 1].m_stopNames.length)
			return routeItem.m_tripSegments[index - 1].m_stopNames[stopIndex];
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetStopName(getViewId(), index, stopIndex);
			}
		}.execute();
	}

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
	 * Tells the engine the view is closing. Registry cleanup is done separately through
	 * unregisterPublicTransportRouteDescriptionActivity.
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
	 * Forwards a tap on the row at index to the engine. Any change the engine makes can come back
	 * through didUpdateItem or didUpdateAllItems.
	 */
	public void didTapItem(final int index) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidTapItem(getViewId(), index);
				return null;
			}
		}.execute();
	}

	public void didExpandItem(final int index) {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidExpandItem(getViewId(), index);
				return null;
			}
		}.execute();
	}

	/**
	 * Returns the agency text cached by fillData. When that is absent, the engine result is
	 * returned but not stored.
	 */
	public String getAgencyInfo() {
		if (m_agencyInfo != null) return m_agencyInfo;
		
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetAgencyInfo(getViewId());
			}
		}.execute();
	}

	/**
	 * For a cached non-walking segment, this returns 0, because only walking segments get
	 * instructions in fillData and the others keep the default empty array.
	 */
	public int getInstructionsListCount(final int index) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length;
		Integer val = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetInstructionsListCount(getViewId(), index);
			}
		}.execute();
		return (val != null) ? val : 0;
	}

	/**
	 * index is the 1-based segment and routeInstructionIndex is 0-based within its instructions.
	 * The three text getters below use the same bounds check.
	 */
	public String getInstructionListSimpleText(final int index, final int routeInstructionIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && routeInstructionIndex >= 0
				&& routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList[routeInstructionIndex].m_simpleText;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetInstructionListSimpleText(getViewId(), index, routeInstructionIndex);
			}
		}.execute();
	}

	public String getInstructionListDetailText(final int index, final int routeInstructionIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && routeInstructionIndex >= 0
				&& routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList[routeInstructionIndex].m_detailText;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetInstructionListDetailText(getViewId(), index, routeInstructionIndex);
			}
		}.execute();
	}

	public String getInstructionListSimpleStatusText(final int index, final int routeInstructionIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && routeInstructionIndex >= 0
				&& routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList[routeInstructionIndex].m_simpleStatusText;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetInstructionListSimpleStatusText(getViewId(), index, routeInstructionIndex);
			}
		}.execute();
	}

	public String getInstructionListDetailStatusText(final int index, final int routeInstructionIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && routeInstructionIndex >= 0
				&& routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList[routeInstructionIndex].m_detailStatusText;
		return new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetInstructionListDetailStatusText(getViewId(), index, routeInstructionIndex);
			}
		}.execute();
	}

	/**
	 * Cached entries hold the bitmap built during fillData. Otherwise a square bitmap at the
	 * generic icon size is built from engine bytes.
	 */
	public Bitmap getInstructionListImage(final int index, final int routeInstructionIndex) {
		if (routeItem != null && index >= 1 && index <= routeItem.m_tripSegments.length && routeInstructionIndex >= 0
				&& routeInstructionIndex < routeItem.m_tripSegments[index - 1].m_routeInstructionsList.length)
			return routeItem.m_tripSegments[index - 1].m_routeInstructionsList[routeInstructionIndex].m_icon;
		final int width = UIUtils.IconSizes.genericIcon.size;
		final int height = UIUtils.IconSizes.genericIcon.size;
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetInstructionListImage(getViewId(), index, routeInstructionIndex, width, height);
			}
		}.execute(), width, height);
	}
	
	
	/**
	 * Reads every snapshot value from the engine in one EngineCall. For N segments it walks i from
	 * 0 to N-1, using i for segment data and i + 1 for station, stop and instruction data. After
	 * this runs, the getters above answer from memory wherever their indices are in range.
	 */
	public void fillData() {
		new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				// A fresh RouteItem replaces any earlier snapshot, so calling fillData again
				// rebuilds everything from scratch.
				routeItem = new RouteItem();
				m_title = jniGetTitle(viewId);
				m_agencyInfo = jniGetAgencyInfo(viewId);
				
				// Stored even when negative, in which case getItemsCount keeps asking the engine.
				m_nItemsCount = jniGetItemsCount(viewId);

				routeItem.m_tripTimeInterval = jniGetTripTimeInterval(viewId);
				routeItem.m_tripDuration = jniGetTripDuration(viewId);
				routeItem.m_numberOfChanges = jniGetNumberOfChanges(viewId);

				routeItem.m_walkingInfo = jniGetWalkingInfo(viewId);
				routeItem.m_frequency = jniGetFrequency(viewId);
				routeItem.m_fare = jniGetFare(viewId);
				routeItem.m_warning = jniGetWarning(viewId);

				// The clamp keeps a negative engine count from creating a negative-size array,
				// which would throw. A count of -1 becomes an empty segment array.
				int routeSegmentsCount = Math.max(jniGetRouteSegmentsCount(viewId), 0);
				
				routeItem.m_tripSegments = new RouteSegmentItem[routeSegmentsCount];
				
				for (int i = 0; i < routeSegmentsCount; i++) {
					routeItem.m_tripSegments[i] = new RouteSegmentItem();
					routeItem.m_tripSegments[i].m_backgroundColor = jniGetRouteSegmentBackgroundColor(viewId, i);
					routeItem.m_tripSegments[i].m_foregroundColor = jniGetRouteSegmentForegroundColor(viewId, i);
					routeItem.m_tripSegments[i].m_name = jniGetRouteSegmentName(viewId, i);
					routeItem.m_tripSegments[i].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(viewId, i);
					routeItem.m_tripSegments[i].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(viewId, i);

					routeItem.m_tripSegments[i].m_visible = jniIsRouteSegmentVisible(viewId, i);
					
					// Builds the same size as getRouteSegmentIcon. A ratio of 0.5 at a size of 48
					// gives width 24.
					final int height = UIUtils.IconSizes.genericIcon.size;
					final int width = Math.round(height * jniGetRouteSegmentIconAspectRatio(getViewId(), i));
					byte[] icon = jniGetRouteSegmentIcon(getViewId(), i, width, height);
					routeItem.m_tripSegments[i].m_icon = UIUtils.createBitmap(icon, width, height);
					

					// station queries use 1-based segment indices
					int station = i + 1;
					routeItem.m_tripSegments[i].m_departureTime = jniGetStationDepartureTime(viewId, station);
					routeItem.m_tripSegments[i].m_arrivalTime = jniGetStationArrivalTime(viewId, station);
					routeItem.m_tripSegments[i].m_startStationName = jniGetStartStationName(viewId, station);
					routeItem.m_tripSegments[i].m_stopStationName = jniGetStopStationName(viewId, station);
					routeItem.m_tripSegments[i].m_stationTimeInfo = jniGetStationTimeInfo(viewId, station);
					routeItem.m_tripSegments[i].m_stationTimeInfoColor = jniGetStationTimeInfoColor(viewId, station);
					routeItem.m_tripSegments[i].m_stationPlatform = jniGetStationPlatform(viewId, station);
					
					routeItem.m_tripSegments[i].m_toBLineName = jniGetToBLineName(viewId, station);
					routeItem.m_tripSegments[i].m_timeToNextStation = jniGetTimeToNextStation(viewId, station);
					routeItem.m_tripSegments[i].m_distanceToNextStation = jniGetDistanceToNextStation(viewId, station);
					routeItem.m_tripSegments[i].m_stayOnSameVehicle = jniGetStayOnSameVehicle(viewId, station);
					routeItem.m_tripSegments[i].m_supportLineInfo = jniGetSupportLineInfo(viewId, station);
					
					routeItem.m_tripSegments[i].m_isWalk = jniIsWalking(viewId, station);
					
					// Non-walking segments store their stop names, and walking segments store
					// step-by-step instructions instead. Each segment gets exactly one of these
					// lists.
					if (!routeItem.m_tripSegments[i].m_isWalk) {
						int numberOfStops = Math.max(0, jniGetNumberOfStops(viewId, station));
						routeItem.m_tripSegments[i].m_stopNames = new String[numberOfStops];
						
						for (int stop = 0; stop < numberOfStops; stop++) {
							routeItem.m_tripSegments[i].m_stopNames[stop] = jniGetStopName(viewId, station, stop);
						}
					}	
					else {
						// Set explicitly so getNumberOfStops returns 0 for walking segments
						// instead of asking the engine.
						routeItem.m_tripSegments[i].m_stopNames = new String[0];
						// Clamped like the segment count, so a negative engine count gives an
						// empty list rather than an exception.
						int instructionsCount = Math.max(0, jniGetInstructionsListCount(viewId, station));
						routeItem.m_tripSegments[i].m_routeInstructionsList = new RouteInstructionItem[instructionsCount];
						
						for (int instruction = 0; instruction < instructionsCount; instruction++) {
							RouteInstructionItem item = new RouteInstructionItem();

							final int iconWidth = UIUtils.IconSizes.genericIcon.size;
							final int iconHeight = UIUtils.IconSizes.genericIcon.size;

							// Instruction images are square at the generic icon size, matching
							// what getInstructionListImage requests from the engine.
							item.m_icon = UIUtils.createBitmap(jniGetInstructionListImage(viewId, station, instruction, iconWidth, iconHeight), iconWidth, iconHeight);
							item.m_simpleText = jniGetInstructionListSimpleText(viewId, station, instruction);
							item.m_detailText = jniGetInstructionListDetailText(viewId, station, instruction);
							item.m_simpleStatusText = jniGetInstructionListSimpleStatusText(viewId, station, instruction);
							item.m_detailStatusText = jniGetInstructionListDetailStatusText(viewId, station, instruction);
							
							routeItem.m_tripSegments[i].m_routeInstructionsList[instruction] = item;
						}
					}
				}
				
				return null;
			}
		}.execute();
	}
	
	/**
	 * The native functions below take the view id first. Each string, number, flag or raw icon
	 * bytes they return is passed through by the getters above.
	 */
	public static native String jniGetTitle(long viewId);

	public static native void jniNotifyCloseView(long viewId);

	public static native int jniGetViewOpenStyle(long viewId);

	public static native int jniGetItemsCount(long viewId);

	public static native int jniGetItemStyle(long viewId, int index);

	public static native String jniGetTripTimeInterval(long viewId);

	public static native String jniGetTripDuration(long viewId);

	public static native String jniGetNumberOfChanges(long viewId);

	public static native int jniGetRouteSegmentsCount(long viewId);

	/**
	 * The segment functions take the 0-based segment index, as fillData's loop variable shows.
	 */
	public static native boolean jniIsRouteSegmentVisible(long viewId, int segmentIndex);

	/**
	 * Receives the target pixel size and returns bytes that UIUtils.createBitmap turns into a
	 * bitmap of that width and height.
	 */
	public static native byte[] jniGetRouteSegmentIcon(long viewId, int segmentIndex, int width, int height);

	public static native float jniGetRouteSegmentIconAspectRatio(long viewId, int segmentIndex);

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
	 * The station, stop, walking and instruction functions take the 1-based index, i + 1 in
	 * fillData.
	 */
	public static native String jniGetStartStationName(long viewId, int index);

	public static native String jniGetStopStationName(long viewId, int index);

	public static native String jniGetStationTimeInfo(long viewId, int index);

	public static native int jniGetStationTimeInfoColor(long viewId, int index);

	public static native String jniGetStationPlatform(long viewId, int index);

	public static native String jniGetStationDepartureTime(long viewId, int index);

	public static native String jniGetStationArrivalTime(long viewId, int index);

	public static native byte[] jniGetTimeScheduleIcon(long viewId, int index, int width, int height);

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

	public static native void jniDidTapItem(long viewId, int index);

	public static native void jniDidExpandItem(long viewId, int index);

	public static native String jniGetAgencyInfo(long viewId);

	public static native int jniGetInstructionsListCount(long viewId, int index);

	public static native String jniGetInstructionListSimpleText(long viewId, int index, int routeInstructionIndex);

	public static native String jniGetInstructionListDetailText(long viewId, int index, int routeInstructionIndex);

	public static native String jniGetInstructionListSimpleStatusText(long viewId, int index, int routeInstructionIndex);

	public static native String jniGetInstructionListDetailStatusText(long viewId, int index, int routeInstructionIndex);

	public static native byte[] jniGetInstructionListImage(long viewId, int index, int routeInstructionIndex, int width, int height);

	/**
	 * Null until fillData runs. While null, every snapshot-aware getter falls back to the engine.
	 */
	private RouteItem routeItem;

	/**
	 * One walking instruction: its icon and four text fields, filled in fillData.
	 */
	class RouteInstructionItem {
		public RouteInstructionItem() {}
		Bitmap		m_icon;
		String		m_simpleText;
		String		m_detailText;
		String		m_simpleStatusText;
		String		m_detailStatusText;
	};

	/**
	 * Snapshot of one segment. Strings start empty, and fillData overwrites each one with the
	 * engine's value.
	 */
	class RouteSegmentItem {
		public RouteSegmentItem() {}
		
		String m_name = "";
		int	m_backgroundColor;
		int	m_foregroundColor;
		Bitmap		m_icon;
		String	m_travelTimeValue = "";
		String	m_travelTimeUnit = "";
		String	m_departureTime = "";
		String	m_arrivalTime = "";
		String	m_startStationName = "";
		String	m_stopStationName = "";
		String	m_stationTimeInfo = "";
		int	m_stationTimeInfoColor;
		String	m_stationPlatform = "";
		String	m_toBLineName = "";
		String	m_timeToNextStation = "";
		String	m_distanceToNextStation = "";
		String	m_stayOnSameVehicle = "";
		String	m_supportLineInfo = "";
		
		boolean	m_isWalk;
		boolean	m_visible;
		
		/**
		 * The empty arrays mean the list getters report 0 for a segment whose other list type was
		 * filled.
		 */
		RouteInstructionItem[] m_routeInstructionsList = new RouteInstructionItem[0];
		
		String[] m_stopNames = new String[0];
	};

	/**
	 * Trip-level snapshot. Its segment array starts empty and fillData replaces it with one entry
	 * per segment.
	 */
	class RouteItem {
		public RouteItem() {}

		String m_tripTimeInterval = "";
		String m_tripDuration = "";
		String m_numberOfChanges = "";

		String m_walkingInfo = "";
		String m_frequency = "";
		String m_fare = "";
		String m_warning = "";
		
		RouteSegmentItem[] m_tripSegments = new RouteSegmentItem[0];
	};
}
