package com.lorvonex.androidsphere.androidauto.model

import android.graphics.Bitmap
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ETurnEvent

/**
 * A turn as the engine gives it; -1 in the roundabout fields means none.
 */
data class UIManeuverData(
    val turnEvent: ETurnEvent? = null,
    val turnImage: Bitmap? = null,
    val driveSide: EDriveSide? = null,
    val roundaboutExitNumber: Int = -1,
    val roundaboutAngleEntrance: Int = -1,
    val roundaboutAngleExit: Int = -1
)
