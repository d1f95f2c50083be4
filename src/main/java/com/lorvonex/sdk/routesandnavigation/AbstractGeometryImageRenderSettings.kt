package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Rgba

/**
 * Colours for rendering an AbstractGeometryImage: inner and outer (border) colour of its active
 * and inactive parts; a null colour keeps the engine's default.
 */
class AbstractGeometryImageRenderSettings(
    val activeInnerColor: Rgba? = null,
    val activeOuterColor: Rgba? = null,
    val inactiveInnerColor: Rgba? = null,
    val inactiveOuterColor: Rgba? = null
)
