/*
 * Gives access to a native collection of images by id or index, with removal and import from a
 * compressed data buffer. Each companion helper creates a new ImageDatabase and looks up one fixed
 * SDK image id, so no database instance is kept between calls.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.routesandnavigation.EImageFileFormat
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.SdkImages

/**
 * Stores a collection of images.
 */
class ImageDatabase : GemNativeObj() {
    companion object {
        fun getTollImage(): Image? {
            return ImageDatabase().getImageById(SdkImages.RoutePreviewBubble.Icon_Toll.value)
        }
        fun getFerryImage(): Image? {
            return ImageDatabase().getImageById(SdkImages.RoutePreviewBubble.Icon_Ferry.value)
        }
        fun getGreenBallImage(): Image {
            return ImageDatabase().getImageById(SdkImages.Core.GreenBall.value)
        }
        fun getYellowBallImage(): Image {
            return ImageDatabase().getImageById(SdkImages.Core.YellowBall.value)
        }
        fun getRedBallImage(): Image {
            return ImageDatabase().getImageById(SdkImages.Core.RedBall.value)
        }
        fun getSearchResultsPin(): Image? {
            return ImageDatabase().getImageById(SdkImages.Core.Search_Results_Pin.value)
        }
    }

    /**
     * Every read asks native code for the current count.
     */
    val imageCount: Int
        get() = imageCount()
    private external fun imageCount(): Int
    private external fun nImport(data: DataBuffer, format: Int): Image
    external fun getImageById(imageId: Int): Image
    external fun getImageByIndex(index: Int): Image
    external fun remove(imageId: Int): Int
    external fun removeById(imageId: Int): Int
    /**
     * Passes the EImageFileFormat as its integer value to the native nImport and returns the Image
     * that call produces.
     */
    fun import_(data: DataBuffer, format: EImageFileFormat): Image {
        return nImport(data, format.value)
    }
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
}
