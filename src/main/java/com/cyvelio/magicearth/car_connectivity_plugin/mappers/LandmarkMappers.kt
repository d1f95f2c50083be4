package com.cyvelio.magicearth.car_connectivity_plugin.mappers

import android.graphics.Bitmap

import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkCategoryModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkModel
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkBrowseSessionSettings
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil

/**
 * Maps an SDK [Landmark] object into a lightweight [LandmarkModel] used by the UI.
 *
 * This function acts as a **mapper** between the SDK domain and the presentation layer:
 * - Distance is computed relative to the provided [reference] coordinates.
 * - Distance is formatted into value + unit strings according to the current [EUnitSystem].
 * - Landmark images are converted into a [Bitmap] based on [imageSize].
 * - Latitude and longitude are extracted directly from the SDK coordinates.
 *
 * @param reference Origin point used to calculate distance to the landmark.
 * @param imageSize Target icon size (in pixels) used when converting the SDK [Image].
 * @param unitSystem Unit system used to format the computed distance.
 * @param useExtraImageIfPossible Prefer the landmark's extra image, falling back to its main image.
 */
fun Landmark.toLandmarkModel(
    reference: Coordinates,
    imageSize: Int,
    unitSystem: EUnitSystem,
    useExtraImageIfPossible: Boolean = false
): LandmarkModel {
    // If the call yields no result, an empty LandmarkModel is returned instead.
    return GemCall.execute {
        val formattedDetails = GemUtil.pairFormatLandmarkDetails(this)

        // Distance formatting (Value + Unit)
        val distanceData = coordinates?.let { dest ->
            val distanceMeters = dest.getDistance(reference).toInt()
            // Distance is truncated to whole metres. Without coordinates, both value and unit are
            // empty strings.
            GemUtil.getDistText(distanceMeters, unitSystem)
        } ?: Pair("", "")

        // Bitmap conversion
        val bitmap = if (useExtraImageIfPossible) {
            // The extra image falls back to the main image. The bitmap is null when both are
            // missing.
            this.extraImage?.asBitmap(imageSize, imageSize) ?: this.image?.asBitmap(imageSize, imageSize)
        } else {
            this.image?.asBitmap(imageSize, imageSize)
        }

        // A landmark without coordinates gets 0.0 for both latitude and longitude, which is the
        // same as a real point at 0,0.
        LandmarkModel(
            image = bitmap,
            name = formattedDetails.first,
            description = formattedDetails.second,

            distance = distanceData.first,
            distanceUnit = distanceData.second,

            latitude = this.coordinates?.getLatitude() ?: 0.0,
            longitude = this.coordinates?.getLongitude() ?: 0.0
        )
    } ?: LandmarkModel()
}

/**
 * Maps an SDK [LandmarkCategory] object into a [LandmarkCategoryModel].
 *
 * - The category icon is converted into a bitmap of the requested [imageSize].
 * - All data is accessed through [GemCall.execute].
 * - If no result is produced, a default model is returned.
 *
 * @param imageSize Target icon size (in pixels) used when converting the SDK [Image].
 * @return A [LandmarkCategoryModel] representing the category.
 */
fun LandmarkCategory.toLandmarkCategoryModel(imageSize: Int): LandmarkCategoryModel =
    GemCall.execute {
        // A null category name becomes an empty string.
        LandmarkCategoryModel(
            categoryId = this.id,
            categoryName = this.name ?: "",
            image = this.image?.asBitmap(imageSize, imageSize)
        )
    } ?: LandmarkCategoryModel()


fun LandmarkStore.toLandmarkCategoryModel(imageSize: Int): LandmarkCategoryModel {
    return GemCall.execute {
        // The store icon is taken from its first landmark in a browse session with default
        // settings. Only one landmark is fetched, and a null session or empty store gives a null
        // image.
        val session = this.createLandmarkBrowseSession(LandmarkBrowseSessionSettings())
        val firstLandmarkFromStore = if (session != null && session.getLandmarksCount() > 0) {
            session.getLandmarks(0, 1)?.firstOrNull()
        } else null

        // isStore is true both here and in the fallback, so a store-derived model is always marked
        // as a store.
        LandmarkCategoryModel(
            categoryId = this.getId(),
            categoryName = this.getName() ?: "",
            image = firstLandmarkFromStore?.image?.asBitmap(imageSize, imageSize),
            isImportedStore = true
        )
    } ?: LandmarkCategoryModel(isImportedStore = true)
}
