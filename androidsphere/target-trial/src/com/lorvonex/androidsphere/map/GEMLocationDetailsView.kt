package com.lorvonex.androidsphere.map

import android.view.View
import androidx.lifecycle.Lifecycle
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Bridge between native location-details views and LocationDetailsFragment, keyed by the native
 * view id. Callbacks that touch a fragment are posted to uiHandler, so they run on the UI thread
 * in the order they were posted.
 */
object GEMLocationDetailsView {

    /**
     * Holds at most one fragment per viewId; registering the same id again replaces the earlier
     * fragment. Entries are removed only by onViewClosed.
     */
    internal val locationDetailsFragmentsMap = HashMap<Long, LocationDetailsFragment>()

    external fun getText(viewId: Long): String
    external fun getImage(viewId: Long, width: Int, height: Int): ByteArray?
    external fun getImageAspectRatio(viewId: Long): Float
    external fun getDescription(viewId: Long): String
    external fun getButtonsCount(viewId: Long): Int
    external fun getButtonText(viewId: Long, buttonIndex: Int): String
    external fun getButtonType(viewId: Long, buttonIndex: Int): Int
    external fun getButtonImage(
        viewId: Long, buttonIndex: Int,
        normalWidth: Int, normalHeight: Int
    ): ByteArray?

    external fun getItemsCount(viewId: Long): Int
    external fun getItemText(viewId: Long, itemIndex: Int): String
    external fun getItemImageType(viewId: Long, itemIndex: Int): Int
    external fun getItemImage(
        viewId: Long, itemIndex: Int,
        normalWidth: Int, normalHeight: Int
    ): ByteArray?

    external fun getFavouriteImage(viewId: Long, width: Int, height: Int): ByteArray?

    external fun getWikipediaUrl(viewId: Long): String
    external fun getWikipediaText(viewId: Long): String
    external fun getWikipediaDescription(viewId: Long): String
    external fun getWikipediaImage(viewId: Long, imageIndex: Int, imageSize: TImageSize): ByteArray?
    external fun getWikipediaImageDescription(viewId: Long, imageIndex: Int): String
    external fun getWikipediaImagesCount(viewId: Long): Int
    external fun getWikipediaImageHeight(viewId: Long): Int
    external fun getWeatherTemperatureUnit(viewId: Long): String
    external fun getWeatherTemperature(viewId: Long): String
    external fun getWeatherAirQualityIndexColor(viewId: Long): Int
    external fun getWeatherAirQualityIndex(viewId: Long): String
    external fun getWeatherImage(viewId: Long, width: Int, height: Int): ByteArray?
    external fun getWeatherImageAspectRatio(viewId: Long): Float

    external fun getPublicTransportVehiclesCount(viewId: Long): Int
    external fun getPublicTransportVehicleTimeStatusColor(viewId: Long, index: Int): Int
    external fun getPublicTransportVehicleType(viewId: Long, index: Int): Int
    external fun getPublicTransportVehicleStatus(viewId: Long, index: Int): String
    external fun getPublicTransportVehicleName(viewId: Long, index: Int): String
    external fun getPublicTransportVehicleDestination(viewId: Long, index: Int): String
    external fun publicTransportVehicleHasBicycleSupport(viewId: Long, index: Int): Boolean
    external fun publicTransportVehicleHasWheelchairSupport(viewId: Long, index: Int): Boolean
    external fun getPublicTransportVehicleTextColor(viewId: Long, index: Int): Int
    external fun getPublicTransportVehicleBackgroundColor(viewId: Long, index: Int): Int
    external fun getPublicTransportVehicleDepartureTimeUnit(viewId: Long, index: Int): String
    external fun getPublicTransportVehicleDepartureTime(viewId: Long, index: Int): String
    external fun getPublicTransportVehicleImage(
        viewId: Long,
        type: Int,
        width: TImageWidth,
        height: Int
    ): ByteArray?

    external fun getPublicTransportLinesCount(viewId: Long): Int
    external fun getPublicTransportLineName(viewId: Long, index: Int): String
    external fun getPublicTransportLineTextColor(viewId: Long, index: Int): Int
    external fun getPublicTransportLineBackgroundColor(viewId: Long, index: Int): Int
    external fun isLineSelected(viewId: Long, index: Int): Boolean


    external fun didCreateView(viewId: Long)
    external fun didChangeViewSize(viewId: Long)
    external fun didTapButton(viewId: Long, buttonIndex: Int)
    external fun didMoveButton(viewId: Long, fromButtonIndex: Int, toButtonIndex: Int)
    external fun didTapItem(viewId: Long, itemIndex: Int)
    external fun didTapFavouriteImage(viewId: Long)
    external fun didCloseView(viewId: Long)
    external fun didTapWeather(viewId: Long)
    external fun didTapPublicTransportVehicle(viewId: Long, index: Int)
    external fun didSelectPublicTransportLine(viewId: Long, index: Int)
    external fun didDeselectPublicTransportLine(viewId: Long, index: Int)
    external fun didExitPublicTransportLinesSelectionMode(viewId: Long)

    external fun requestWikipediaImage(viewId: Long)

    /**
     * If no base map activity exists when the post runs, the request is dropped and no fragment is
     * created. The new fragment is not put in the map here, so refresh and close reach it only
     * after registerFragment.
     */
    private fun open(viewId: Long) {
        val uiHandler = GEMApplication.Companion.uiHandler
        uiHandler.post {
            val baseMapActivity = GEMApplication.Companion.baseMapActivity ?: return@post
            val fragment = LocationDetailsFragment.newInstance(baseMapActivity, viewId)
            baseMapActivity.fragmentDispatcher.dispatchFragment(
                fragment,
                "LocationDetailsFragment"
            )
        }
    }

    fun registerFragment(viewId: Long, fragment: LocationDetailsFragment) {
        locationDetailsFragmentsMap[viewId] = fragment
    }

    /**
     * The map is read when the post runs, not when close is called, so a fragment registered in
     * between is still found.
     */
    fun close(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            if (locationDetailsFragmentsMap.containsKey(viewId)) {
                val baseMapActivity = GEMApplication.Companion.baseMapActivity
                val fragment = locationDetailsFragmentsMap[viewId]
                // A null entry or a fragment without a tag has nothing to pop.
                val tag = fragment?.tag ?: return@post
                // The fragment is popped only if it is in the activity's stack or has reached
                // CREATED.
                if (baseMapActivity?.fragmentIsInStack(tag) == true ||
                    fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
                ) {
                    baseMapActivity?.fragmentDispatcher?.popFragment(fragment)
                    // The weather panel belongs to the activity rather than the fragment, so it is
                    // hidden here together with the pop.
                    baseMapActivity?.contentMainBinding?.locationDetailsWeatherPanel?.root?.visibility =
                        View.GONE
                } else {
                    // Fragment not created yet: let it close itself once it is
                    fragment.shouldCloseFragment = true
                }
            }
        }
    }

    /**
     * Only a registered viewId triggers didCloseView. The entry is removed first, so repeated
     * calls for the same id send it at most once per registration.
     */
    fun onViewClosed(viewId: Long) {
        if (locationDetailsFragmentsMap.containsKey(viewId)) {
            locationDetailsFragmentsMap.remove(viewId)
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    /**
     * Each helper from here down posts to the UI thread and looks the fragment up when the post
     * runs. If no fragment is registered for viewId by then, the update is dropped.
     */
    private fun refresh(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refresh()
        }
    }

    private fun refreshImage(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshImage()
        }
    }

    private fun refreshText(viewId: Long, text: String) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshText(text)
        }
    }

    private fun refreshHeader(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshHeader()
        }
    }

    private fun refreshItemsList(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshItemsList()
        }
    }

    private fun refreshItemText(viewId: Long, itemIndex: Int, text: String) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshItemText(itemIndex, text)
        }
    }

    private fun refreshFavouriteImage(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshFavouriteImage()
        }
    }

    private fun didLoadWeatherInfo(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.didLoadWeatherInfo()
        }
    }

    private fun didLoadWikiInfo(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.didLoadWikiInfo()
        }
    }

    private fun didLoadWikiImage(viewId: Long, imageIndex: Int) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.didLoadWikiImage(imageIndex)
        }
    }

    private fun didLoadLastWikiImage(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.didLoadLastWikiImage()
        }
    }

    private fun didLoadWikiImageDescription(viewId: Long, imageIndex: Int) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.didLoadWikiImageDescription(imageIndex)
        }
    }

    private fun refreshButtonText(viewId: Long, buttonIndex: Int, text: String) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshButtonText(buttonIndex, text)
        }
    }

    private fun refreshButtonImage(viewId: Long, buttonIndex: Int) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshButtonImage(buttonIndex)
        }
    }

    private fun refreshPublicTransportSection(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshPublicTransportSection()
        }
    }

    private fun refreshPublicTransportVehiclesSection(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.refreshPublicTransportVehiclesList()
        }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            locationDetailsFragmentsMap[viewId]?.hideBusyIndicator()
        }
    }

    /**
     * Ordinals follow the listed order, so inserting or moving an entry shifts every later one.
     * The same holds for the enums below.
     */
    enum class TLocationDetailsButtonType {
        EUnknown,
        EDriveTo,
        ETruckTo,
        EPublicTransportTo,
        EWalkTo,
        EBikeTo,
        EAddWaypoint,
        EDirections,
        EFavourite,
        EPhoneCall,
        EOpenWebPage,
        EOpenBooking,
        EShowWeather,
        EShare,
        EWhatsNearby,
        ESearchAround,
        ECount
    }

    enum class TLocationDetailsImageType {
        EUnknown,
        ESaveAsContact,
        EWhatsNearby,
        ESearchAround,
        ESetAsHomeLocation,
        ESetAsWorkLocation,
        ESetAsParkedCar,
        ESetAlert,
        ESetRoadblock,
        ERange
    }

    enum class TPublicTransportVehicleType {
        EBus,
        EUnderground,
        ERailway,
        ETram,
        EWaterTransport,
        EOther
    }

    enum class TPublicTransportVehicleTimeStatusColor {
        EDefault,
        EBlue,
        EGreen,
        ERed
    }

    /**
     * Size holder passed to getWikipediaImage; width and height default to 0.
     */
    class TImageSize(
        var width: Int = 0,
        var height: Int = 0
    )

    class TImageWidth(
        var width: Int = 0
    )
}
