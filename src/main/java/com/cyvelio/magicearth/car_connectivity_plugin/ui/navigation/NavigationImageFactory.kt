/*
 * Builds navigation bitmaps for turn instructions and traffic events at sizes set through
 * setImageSize, keeping the last bitmap of each image type. turnImage chooses a color set by image
 * type and runs inside GemCall.execute, while trafficEventImage calls the cache directly. Both go
 * through getCachedImage, which regenerates a bitmap only when the key taken from the image uid
 * changes. All sizes are zero until setImageSize is called.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.graphics.Bitmap
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.routesandnavigation.TrafficEvent
import com.lorvonex.sdk.routesandnavigation.TurnDetails
import com.lorvonex.sdk.util.GemCall

class NavigationImageFactory {
    var turnImageWidth: Int = 0
        private set

    var turnImageHeight: Int = 0
        private set

    var laneImageWidth: Int = 0
        private set

    var laneImageHeight: Int = 0
        private set

    @Volatile
    var badgeHeight: Int = 0
        private set

    @Volatile
    var badgeDensityDpi: Int = 0
        private set

    fun setImageSize(
        turnImageWidth: Int,
        turnImageHeight: Int,
        laneImageWidth: Int,
        laneImageHeight: Int,
        badgeHeight: Int,
        badgeDensityDpi: Int
    ) {
        this.turnImageWidth = turnImageWidth
        this.turnImageHeight = turnImageHeight
        this.laneImageWidth = laneImageWidth
        this.laneImageHeight = laneImageHeight
        this.badgeDensityDpi = badgeDensityDpi
        this.badgeHeight = badgeHeight
    }

    /**
     * The image may be null, so a failed or absent bitmap is cached under its key just like a real
     * one.
     */
    private data class CachedImage(val key: Any?, val image: Bitmap?)

    private val imageCache: MutableMap<ENavigationImageType, CachedImage?> = mutableMapOf()

    // Reuses the last bitmap of this image type while its key is unchanged, otherwise regenerates it.
    fun <T> getCachedImage(
        imageType: ENavigationImageType,
        data: T?,
        getKey: (T) -> Any?,
        generateBitmap: (T) -> Bitmap?
    ): Bitmap? {
        /**
         * Null data returns early and leaves the stored entry for this type untouched.
         */
        if (data == null) return null

        val cachedImage = imageCache[imageType]
        val key = getKey(data)

        /**
         * Example: a stored key of 5 and a new key of 7 regenerate the bitmap and replace the
         * entry, while a new key of 5 returns the stored bitmap.
         */
        if (cachedImage == null || cachedImage.key != key) {
            val bitmap = generateBitmap(data)
            imageCache[imageType] = CachedImage(key, bitmap)
            return bitmap
        }

        return cachedImage.image
    }

    /**
     * These four colors are passed to asBitmap in declaration order.
     */
    private data class TurnColors(
        val aInner: Rgba,
        val aOuter: Rgba,
        val iInner: Rgba,
        val iOuter: Rgba
    )

    fun turnImage(
        imageType: ENavigationImageType,
        turnDetails: TurnDetails?,
    ): Bitmap? {
        return GemCall.execute {
            // Notification images use fully transparent grey for the i colors, while all other
            // types use opaque grey with a black aOuter.
            val colors = if (imageType == ENavigationImageType.TURN_INSTRUCTION_NOTIFICATION) {
                TurnColors(
                    Rgba(255, 255, 255, 255),
                    Rgba(255, 255, 255, 255),
                    Rgba(200, 200, 200, 0),
                    Rgba(200, 200, 200, 0)
                )
            } else {
                TurnColors(
                    Rgba(255, 255, 255, 255),
                    Rgba(0, 0, 0, 255),
                    Rgba(170, 170, 170, 255),
                    Rgba(170, 170, 170, 255)
                )
            }
            // A missing geometry image is keyed as -1L, so repeated absences reuse the cached
            // null.
            getCachedImage(imageType, turnDetails, { it.abstractGeometryImage?.uid ?: -1L }) {
                it.abstractGeometryImage?.asBitmap(
                    turnImageWidth,
                    turnImageHeight,
                    colors.aInner,
                    colors.aOuter,
                    colors.iInner,
                    colors.iOuter
                )
            }
        }
    }

    fun trafficEventImage(
        trafficEvent: TrafficEvent?,
    ): Bitmap? {
        return getCachedImage(ENavigationImageType.TRAFFIC_IMAGE, trafficEvent, { it.image?.uid ?: -1L }) {
            // Traffic images reuse the turn image dimensions and pass no color arguments.
            it.image?.asBitmap(turnImageWidth, turnImageHeight)
        }
    }
}
