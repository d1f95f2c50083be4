package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.GeographicArea
import com.lorvonex.sdk.d3scene.ECommonOverlayId
import com.lorvonex.sdk.d3scene.OverlayMutableCollection
import com.lorvonex.sdk.d3scene.OverlayService
import com.lorvonex.sdk.places.LandmarkStoresCollection
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The AlarmService is used to alert users when they are in the vicinity of speed sections, city areas, toll boundaries, landmarks, overlays.
 *
 * By default, the AlarmService monitors the current map position.
 *
 * The actual link or current position on route is only needed for the approaching exit alarms.
 * In this case, the link ID bound to the position can be omitted, however this reduces the reliability of the system.
 * Only valid positions are considered. A valid position should have the link ID, time stamp and side of driving set.
 *
 * To change the default distance for which the alarms are triggered set [alarmDistance].
 *
 * After monitoring starts, an [AlarmListener] is needed to receive the alarms you're interested in:
 * e.g. certain speed sections, certain city areas, certain toll boundaries, certain landmarks stores etc.
 * */
class AlarmService private constructor(address:Long) : GemNativeObj(address) {

    private external fun trackedPositionSource(): DataSource
    /**
     * The Int result is dropped by the property setter, so a rejected source is not reported to
     * the caller.
     */
    private external fun nSetTrackedPositionSource(positionSource: DataSource): Int

    /**
     * Gets and sets the tracked position source.
     */
    var trackedPositionSource: DataSource
        get() {
            return trackedPositionSource()
        }
        set(positionSource) {
            nSetTrackedPositionSource(positionSource)
        }


    private external fun monitorWithoutRoute(): Boolean

    /**
     * Gets and sets the state of the flag responsible of disabling or enabling the monitoring without a current route.
     * By default, there is no route in progress when the Alarm service enabled. Thus, in order to avoid meaningless
     * callbacks, the callbacks are not called. Some alarms can be triggered without having a route running.
     *
     * @return (Boolean) the value of this state.
     */
    var monitorWithoutRoute : Boolean
        get() {
            return monitorWithoutRoute()
        }
        set(value) {
            nSetMonitorWithoutRoute(value)
        }

    private external fun nSetMonitorWithoutRoute(value: Boolean)


    private external fun landmarkStores(): LandmarkStoresCollection?

    /**
     * LandmarkStore the landmark stores which should be monitored.
     *
     * @return (LandmarkStoresCollection) The active landmark stores.
     */
    val landmarkStores: LandmarkStoresCollection?
        get() {
            return landmarkStores()
        }

    private external fun overlays(): OverlayMutableCollection?

    /**
     * The Overlay collection which should be monitored.
     */
    val overlays : OverlayMutableCollection?
        get() {
            return overlays()
        }

    private external fun alarmDistance(): Double
    private external fun nSetAlarmDistance(distance: Double)

    /**
     * The default distance from which alarms are activated. This value is the default at which alarms are triggered.
     * The distance unit is meters.
     */
    var alarmDistance: Double
        get() {
            return alarmDistance()
        }
        set(distance) {
            nSetAlarmDistance(distance)
        }


    private external fun referencePosition() : PositionData

    /**
     * The reference position of the alarm service.
     *
     * @return (PositionData) the reference position.
     */
    val referencePosition : PositionData
        get() {
            return referencePosition()
        }

 	/**
 	 * The native result is typed non-null, but the public property widens it to nullable. Callers
 	 * must still handle null.
 	 */
 	private external fun crossedBoundaries(): ArrayList<GeographicArea>

    /**
     * Gets the geographic areas the vehicle has crossed.
     *
     * @return (ArrayList<GeographicArea>) A list containing the geographic areas vehicle has crossed.
     */
    val crossedBoundaries: ArrayList<GeographicArea>?
        get() {
            return crossedBoundaries()
        }

	private external fun landmarkAlarms(): LandmarkAlarmsList?

    /**
     * Gets the landmark alarms list which are already started and still active.
     *
     * @return (LandmarkAlarmsList) the list of alarm records describing the landmarks that will trigger alarms.
     */
    val landmarkAlarms: LandmarkAlarmsList?
        get() {
            return landmarkAlarms()
        }

	   /**
	    * The alarm lists are fetched from native code on every property read; none of them is
	    * stored here.
	    */
	   private external fun overlayItemAlarms(): OverlayItemAlarmsList?

    /**
     * Gets the alarms list which are already started and still active.
     *
     * @return (OverlayItemAlarmsList) the list of alarm records describing the overlay items that will trigger alarms.
     */
    val overlayItemAlarms: OverlayItemAlarmsList?
        get() {
            return overlayItemAlarms()
        }

	private external fun landmarkAlarmsPassedOver(): LandmarkAlarmsList?

    /**
     * Gets the alarms list which are already started and still active even if the Landmark already passed over.
     *
     * @return (LandmarkAlarmsList) the list of alarm records describing the Landmarks that already passed over.
     */
    val landmarkAlarmsPassedOver: LandmarkAlarmsList?
        get() {
            return landmarkAlarmsPassedOver()
        }

	private external fun overlayItemAlarmsPassedOver(): OverlayItemAlarmsList?

    /**
     * Gets the alarms list which are already started and still active even if the Overlay already passed over.
     *
     * @return (OverlayItemAlarmsList) the list of alarm records describing the overlays that already passed over.
     */
    val overlayItemAlarmsPassedOver: OverlayItemAlarmsList?
        get() {
            return overlayItemAlarmsPassedOver()
        }

	private external fun approachingSpeedSectionAlarms(): ArrayList<SpeedSectionAlarm>

    /**
     * Gets the approaching speed sections alarm records describing the speed sections that will trigger alarms.
     *
     * @return (ArrayList<SpeedSectionAlarm>) the list of alarm records describing the speed sections which are about to be reached.
     */
    val approachingSpeedSectionAlarms: ArrayList<SpeedSectionAlarm>?
        get() {
            return approachingSpeedSectionAlarms()
        }

	private external fun speedSectionAlarms(): ArrayList<SpeedSectionAlarm>?

    /**
     * Gets the speed sections alarm records describing the speed sections that will trigger alarms.
     *
     * @return (ArrayList<SpeedSectionAlarm>) the list of alarm records describing the speed sections which the user is currently in.
     */
    val speedSectionAlarms: ArrayList<SpeedSectionAlarm>?
        get() {
            return speedSectionAlarms()
        }

	private external fun exitedSpeedSectionAlarms(): ArrayList<SpeedSectionAlarm>?


    /**
     * Gets the alarm records describing the speed sections the user exited from.
     *
     * @return (ArrayList<SpeedSectionAlarm>) the list of alarm records describing the speed sections which the user exited from.
     */
    val exitedSpeedSectionAlarms: ArrayList<SpeedSectionAlarm>?
        get() {
            return exitedSpeedSectionAlarms()
        }

	private external fun nEnableSpeedSectionAlarm(value: Boolean)

 	private external fun isSpeedSectionAlarmEnabled(): Boolean

    /**
     * Enables or disables the speed section alarms.
     */
    var speedSectionAlarmEnabled: Boolean
        get() {
            return isSpeedSectionAlarmEnabled()
        }
        set(value) {
            nEnableSpeedSectionAlarm(value)
        }

    /**
     * Starts monitoring the overlays with the given ids.
     */
    fun startAlarmForOverlays(overlayIds: ArrayList<ECommonOverlayId>) {
        // One overload takes ArrayList and the other takes List, so their erased JVM signatures
        // stay distinct; two List<...> parameters would clash. When overlays() is null, the call
        // does nothing. Only the first element of the lookup result is added.
        overlays()?.add(OverlayService().getOverlaysById(overlayIds).first)
    }

    /**
     * Starts monitoring the overlays with the given ids.
     */
    fun startAlarmForOverlays(overlayIds: List<Int>) {
        overlays()?.add(OverlayService().getOverlaysById(overlayIds).first)
    }

    /**
     * Starts monitoring the overlay with the given id.
     */
    fun startAlarmForOverlay(overlayId: ECommonOverlayId) {
        // arrayListOf is needed to reach the ECommonOverlayId overload, whose parameter is
        // ArrayList and not List.
        startAlarmForOverlays(arrayListOf(overlayId))
    }

    /**
     * Starts monitoring the overlay with the given id.
     */
    fun startAlarmForOverlay(overlayId: Int) {
        startAlarmForOverlays(listOf(overlayId))
    }

    /**
     * Stops monitoring the overlays with the given ids.
     */
    fun stopAlarmForOverlays(overlayIds: ArrayList<ECommonOverlayId>) {
        // The overlay list is read once and not refreshed after a removal. An id with no matching
        // entry is skipped silently, and a null collection or list makes the call a no-op.
        val collection = overlays()
        if (collection != null) {
            val overlays = collection.overlays
            if (overlays != null) {
                for (id in overlayIds) {
                    for (info in overlays) {
                        // The enum's numeric value is compared with uid. The break means each
                        // requested id triggers at most one remove, but a duplicate id in the
                        // input calls remove again with the same uid.
                        if (info.uid == id.value) {
                            collection.remove(info.uid)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops monitoring the overlays with the given ids.
     */
    fun stopAlarmForOverlays(overlayIds: List<Int>) {
        val collection = overlays()
        if (collection != null) {
            val overlays = collection.overlays
            if (overlays != null) {
                for (id in overlayIds) {
                    for (info in overlays) {
                        // Same matching as the ECommonOverlayId overload, but on the raw Int id.
                        if (info.uid == id) {
                            collection.remove(info.uid)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops monitoring the overlay with the given id.
     */
    fun stopAlarmForOverlay(overlayId: ECommonOverlayId) {
        // arrayListOf keeps this call on the ArrayList<ECommonOverlayId> overload.
        stopAlarmForOverlays(arrayListOf(overlayId))
    }

    /**
     * Stops monitoring the overlay with the given id.
     */
    fun stopAlarmForOverlay(overlayId: Int) {
        stopAlarmForOverlays(listOf(overlayId))
    }

	external fun monitorArea(value: GeographicArea)
	external fun unmonitorArea(value: GeographicArea)

	/**
	 * The getter's flag is named insideCityArea and the setter's is insideBuildUpAreas. Each flag
	 * selects which of the two thresholds is read or written.
	 */
	external fun getOverSpeedThreshold(insideCityArea: Boolean) : Double

	external fun setOverSpeedThreshold(threshold: Double, insideBuildUpAreas: Boolean)

	/**
	 * The parameter is nullable, so null is passed through to native code as is.
	 */
	external fun setAlarmListener(listener: AlarmListener?)

	protected external override fun releaseNative(address: Long)

	companion object {
	   // The constructor is private, so code outside this class gets an AlarmService from produce,
	   // which requires a non-null listener.
	   external fun produce(listener: AlarmListener): AlarmService
	}
}
