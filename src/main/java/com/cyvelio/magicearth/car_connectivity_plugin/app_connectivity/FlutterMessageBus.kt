package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object FlutterMessageBus {
    // Observe changes made from Android Auto UI.
    private val _onSettingsUpdated = MutableSharedFlow<Map<String, Any?>>()
    /**
     * Read-only view; emitting goes only through the send functions below.
     */
    val onSettingsUpdated: SharedFlow<Map<String, Any?>> = _onSettingsUpdated
    /**
     * No replay or buffer: emit suspends until every current collector takes the value, and the
     * value is lost if none are collecting.
     */
    suspend fun sendOnSettingsUpdatedMessage(settingsJson: Map<String, Any?>) {
        _onSettingsUpdated.emit(settingsJson)
    }

    // Notify Flutter UI that map layers data changed
    private val _onMapLayersChanged = MutableSharedFlow<Unit>(replay = 1)
    /**
     * With replay = 1, a collector that subscribes later still receives the last change
     * notification.
     */
    val onMapLayersChanged: SharedFlow<Unit> = _onMapLayersChanged
    suspend fun sendOnMapLayersChangedNotification() {
        _onMapLayersChanged.emit(Unit)
    }

    // Notify Flutter UI that favorites sort order changed
    private val _onFavoritesSortChanged =
        MutableSharedFlow<Int>(replay = 0, extraBufferCapacity = 1)
    /**
     * One buffer slot lets emit return without waiting for a slow collector; with no collectors
     * the value is dropped, never replayed.
     */
    val onFavoritesSortChanged: SharedFlow<Int> = _onFavoritesSortChanged
    suspend fun sendOnFavoritesSortChangedNotification(sorting: Int) {
        _onFavoritesSortChanged.emit(sorting)
    }

    // Subscription status
    private val _subscriptionStatus = MutableSharedFlow<Unit>()
    val subscriptionStatus: SharedFlow<Unit> = _subscriptionStatus
    suspend fun sendSubscriptionStatusMessage() {
        _subscriptionStatus.emit(Unit)
    }

    // On App Started from Android Auto
    private val _onAppStartedEvent = MutableSharedFlow<Unit>()
    val onAppStartedEvent: SharedFlow<Unit> = _onAppStartedEvent
    suspend fun sendAppStartedNotification() {
        _onAppStartedEvent.emit(Unit)
    }

    // On Navigation Started from Android Auto
    private val _onNavigationStartedEvent = MutableSharedFlow<String>(replay = 1)
    val onNavigationStartedEvent: SharedFlow<String> = _onNavigationStartedEvent
    suspend fun sendNavigationStartedNotification(routePath: String) {
        _onNavigationStartedEvent.emit(routePath)
    }
    /**
     * Clears the cached route path so a collector that subscribes afterwards does not receive the
     * previous start.
     */
    fun resetNavigationStartedReplay() {
        _onNavigationStartedEvent.resetReplayCache()
    }

    // On Navigation Ended from Android Auto
    private val _onNavigationEndedEvent =
        MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val onNavigationEndedEvent: SharedFlow<Unit> = _onNavigationEndedEvent
    suspend fun sendNavigationEndedNotification() {
        _onNavigationEndedEvent.emit(Unit)
    }

    // On Add Waypoint from Android Auto
    private val _onAddWaypointEvent = MutableSharedFlow<Map<String, Any>>()
    val onAddWaypointEvent: SharedFlow<Map<String, Any>> = _onAddWaypointEvent
    suspend fun sendAddWaypointNotification(waypointJson: Map<String, Any>) {
        _onAddWaypointEvent.emit(waypointJson)
    }

    // On Location Permission Status Updated from Android Auto
    private val _onLocationPermissionUpdatedEvent = MutableSharedFlow<Boolean>()
    val onLocationPermissionUpdatedEvent: SharedFlow<Boolean> = _onLocationPermissionUpdatedEvent
    suspend fun sendLocationPermissionStatusUpdatedNotification(hasLocationPermission: Boolean) {
        _onLocationPermissionUpdatedEvent.emit(hasLocationPermission)
    }

    // Request to close the service
    private val _onRequestServiceClosed = MutableSharedFlow<Unit>()
    val onRequestServiceClosed: SharedFlow<Unit> = _onRequestServiceClosed
    suspend fun sendRequestServiceCloseNotification() {
        _onRequestServiceClosed.emit(Unit)
    }

    // Ask Flutter to start simulation.
    private val _onRequestStartSimulation = MutableSharedFlow<Unit>()
    // Number of active collectors of the start-simulation request.
    fun getRequestStartSimulationSubscribers(): Int = _onRequestStartSimulation.subscriptionCount.value
    val onRequestStartSimulation: SharedFlow<Unit> = _onRequestStartSimulation
    /**
     * With zero collectors this emit drops the request; getRequestStartSimulationSubscribers tells
     * whether anyone is listening.
     */
    suspend fun sendRequestStartSimulation() {
        _onRequestStartSimulation.emit(Unit)
    }
}
