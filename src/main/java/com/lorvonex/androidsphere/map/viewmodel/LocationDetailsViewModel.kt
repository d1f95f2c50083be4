/*
 * Pulls the details of one native location view, identified by viewId, into a LocationDetails
 * object and a few cached bitmaps, making every SDK request inside GEMSdkCall.execute. loadData
 * fills everything in one block in a fixed order: header, buttons, items, public transport lines
 * and then vehicles; the other load and refresh methods redo a single part. Methods that return a
 * value assign it inside the execute block and read it afterwards, so they rely on the block
 * having run by the time execute returns. Wikipedia images go through a separate cycle:
 * loadWikiImagesList resets the counters and per-index arrays, then didLoadImage and
 * didLoadDescription fill wikiImagesList, and didLoadLastImage marks the end. The vehicle icons
 * are cached per vehicle type for the lifetime of the ViewModel.
 */
package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap
import android.graphics.Color

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMLocationDetailsView
import com.lorvonex.androidsphere.map.model.LocationDetails
import com.lorvonex.androidsphere.map.model.LocationDetailsButtonItem
import com.lorvonex.androidsphere.map.model.LocationDetailsListItem
import com.lorvonex.androidsphere.map.model.LocationDetailsPTLineData
import com.lorvonex.androidsphere.map.model.LocationDetailsPTVehicleData
import com.lorvonex.androidsphere.map.model.WikiImageItem
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * ViewModel for the location details view
 */
class LocationDetailsViewModel(
    val viewId: Long
) : ViewModel() {
    
    /**
     * Location details data structure
     */
    var locationDetailsData: LocationDetails = LocationDetails()
    
    /**
     * Favorite image cached from SDK calls
     */
    var favouriteImage: Bitmap? = null

    /**
     * Bus icon cached from SDK calls
     */
    private var busIcon: Bitmap? = null
    
    /**
     * Underground icon cached from SDK calls
     */
    private var undergroundIcon: Bitmap? = null
    
    /**
     * Railway icon cached from SDK calls
     */
    private var railwayIcon: Bitmap? = null
    
    /**
     * Tram icon cached from SDK calls
     */
    private var tramIcon: Bitmap? = null
    
    /**
     * Water transport icon cached from SDK calls
     */
    private var waterTransportIcon: Bitmap? = null
    
    /**
     * Other icon cached from SDK calls
     */
    private var otherIcon: Bitmap? = null

    /**
     * The wiki images list
     */
    val wikiImagesList: MutableList<WikiImageItem> = ArrayList()
    /**
     * Per image index, true once didLoadImage has accepted that image. It is recreated with
     * nTotalItems entries by loadWikiImagesList, so any index at or beyond that size is ignored by
     * didLoadImage and didLoadDescription.
     */
    var imgLoaded: BooleanArray = BooleanArray(0)
    /**
     * Per-index flags that are recreated and cleared together with imgLoaded, with the same
     * length.
     */
    var imgRequested: BooleanArray = BooleanArray(0)
    /**
     * Maps an image index to the position its item took in wikiImagesList. It is only meaningful
     * where imgLoaded is true.
     */
    private var imgPosition: IntArray = IntArray(0)

    /**
     * Size of the header and favourite images
     */
    private val navigationImageSize =
        GEMApplication.appResources.getDimension(R.dimen.navigation_image_size).toInt()

    /**
     * Size of the weather and vehicle icons
     */
    private val iconSize =
        GEMApplication.appResources.getDimension(R.dimen.route_list_instr_icon_size).toInt()

    /**
     * Flag used to determine if all the images were loaded.
     */
    var bAllImagesWereLoaded = false

    /**
     * Number of wikipedia images that need to be loaded.
     */
    var nTotalItems = 0

    /**
     * Number of wikipedia images already loaded.
     */
    var nLoadedItems = 0

    /**
     * The wikipedia image height
     */
    var nImagesHeight = 0

    /**
     * Load all the data
     */
    fun loadData() {
        // All SDK reads for a full load happen in this one block, so the header, buttons, items
        // and transit sections are read one after another in this order.
        GEMSdkCall.execute {
            loadHeader()

            // With fewer than zero buttons, the previous buttons list is kept as it is.
            val buttonCount = GEMLocationDetailsView.getButtonsCount(viewId)
            // A count of zero still replaces the buttons with an empty list, so the old buttons
            // are cleared.
            if (buttonCount >= 0) {
                // The list is filled with empty items first so that the loop below can reach every
                // index with buttons[i]. The whole list is replaced rather than updated, so
                // references to the old button objects no longer reflect the current data.
                locationDetailsData.buttons = ArrayList<LocationDetailsButtonItem>(buttonCount).apply {
                    for (i in 0 until buttonCount) {
                        add(LocationDetailsButtonItem())
                    }
                }

                for (i in 0 until buttonCount) {
                    locationDetailsData.buttons[i]?.let { button ->
                        val size = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
                        // Each button image is a square whose side comes from list_icon_size. This
                        // is larger or smaller than the small_icon_size used by
                        // refreshButtonImage, depending on those dimensions.
                        button.image = AppUtils.createBitmap(
                            GEMLocationDetailsView.getButtonImage(viewId, i, size, size),
                            size, size
                        )
                        button.type = GEMLocationDetailsView.getButtonType(viewId, i)
                        button.text = GEMLocationDetailsView.getButtonText(viewId, i)
                    }
                }
            }

            // Items, lines and vehicles each check their own count. A negative count in one of
            // them keeps only that section's previous list and does not stop the others.
            loadItems()
            loadPublicTransportLines()
            loadPublicTransportVehicles()
        }
    }
    
    /**
     * Load the header data
     */
    fun loadHeaderData() {
        // Rereads the favourite image, text, description and header image without touching the
        // buttons or lists.
        GEMSdkCall.execute {
            loadHeader()
        }
    }
    
    /**
     * Load all items data
     */
    fun loadItemsData() {
        // Rebuilds only the items list. A negative count leaves the current list in place.
        GEMSdkCall.execute {
            loadItems()
        }
    }
    
    /**
     * Load public transport lines data
     */
    fun loadPublicTransportLinesData() {
        // Rebuilds only the public transport lines, including the text colour adjustment done in
        // loadPublicTransportLines.
        GEMSdkCall.execute {
            loadPublicTransportLines()
        }
    }

    /**
     * Load public transport vehicles data
     */
    fun loadPublicTransportVehiclesData() {
        // Rebuilds only the vehicles. Icons already cached are reused rather than requested again.
        GEMSdkCall.execute {
            loadPublicTransportVehicles()
        }
    }
    
    /**
     * Refresh the image data
     */
    fun refreshImage() {
        GEMSdkCall.execute {
            val aspectRatio = GEMLocationDetailsView.getImageAspectRatio(viewId)
            // The width follows the image's aspect ratio at a fixed height. For example, a height
            // of 100 and a ratio of 1.333 give 133.3, which toInt truncates to 133, so the bitmap
            // is 133 by 100.
            val width = (navigationImageSize * aspectRatio).toInt()
            
            locationDetailsData.image = AppUtils.createBitmap(
                GEMLocationDetailsView.getImage(viewId, width, navigationImageSize),
                width,
                navigationImageSize
            )
        }
    }
    
    /**
     * Refresh the text data
     *
     * @param text The new text
     */
    fun refreshText(text: String) {
        // Assigned directly, without an SDK call, so this can run from any context that is allowed
        // to change locationDetailsData.
        locationDetailsData.text = text
    }

    /**
     * Refresh item text
     *
     * @param index The item index
     * @param text The new text
     */
    fun refreshItemText(index: Int, text: String) {
        // A null items list or an index outside it makes this a silent no-op.
        val item = locationDetailsData.items?.getOrNull(index) ?: return
        item.text = text
    }
    
    /**
     * Refresh favorite image
     */
    fun refreshFavouriteImage() {
        GEMSdkCall.execute {
            // This is the same square favourite image that loadHeader builds, read again without
            // reloading the rest of the header.
            favouriteImage = AppUtils.createBitmap(
                GEMLocationDetailsView.getFavouriteImage(viewId, navigationImageSize, navigationImageSize),
                navigationImageSize, navigationImageSize
            )
        }
    }

    /**
     * Start loading the wiki information
     */
    fun didLoadWikiInfo() {
        GEMSdkCall.execute {
            // The text, description and URL are copied into locationDetailsData before any image
            // is requested.
            locationDetailsData.wikipediaText = GEMLocationDetailsView.getWikipediaText(viewId)
            locationDetailsData.wikipediaDescription =
                GEMLocationDetailsView.getWikipediaDescription(viewId)
            locationDetailsData.wikipediaUrl = GEMLocationDetailsView.getWikipediaUrl(viewId)
            val imageCount = GEMLocationDetailsView.getWikipediaImagesCount(viewId)
            // Each request call carries only viewId and no index, so the number of requests equals
            // the reported count. A count of 3 makes three calls, while zero or a negative count
            // makes none.
            if (imageCount > 0) {
                for (i in 0..<imageCount) {
                   GEMLocationDetailsView.requestWikipediaImage(viewId)
                }
            }
        }
    }

    /**
     * Start loading the weather information
     */
    fun loadLoadWeatherInfo () {
        GEMSdkCall.execute {
            // The temperature and its unit are stored as separate fields, to be combined wherever
            // they are shown.
            locationDetailsData.weatherTemperature =
                GEMLocationDetailsView.getWeatherTemperature(viewId)
            locationDetailsData.weatherTemperatureUnit =
                GEMLocationDetailsView.getWeatherTemperatureUnit(viewId)
            locationDetailsData.weatherAirQualityIndex =
                GEMLocationDetailsView.getWeatherAirQualityIndex(viewId)
            // The raw colour from the SDK is converted through AppUtils.getColor before it is
            // stored, just as the line and vehicle colours are.
            locationDetailsData.weatherAirQualityIndexColor =
                AppUtils.getColor(GEMLocationDetailsView.getWeatherAirQualityIndexColor(viewId))
            val aspectRatio = GEMLocationDetailsView.getWeatherImageAspectRatio(viewId)
            // Here the icon size is the height and the width comes from the aspect ratio. For
            // example, an icon size of 48 and a ratio of 2.0 give a bitmap of 96 by 48.
            val width = (aspectRatio * iconSize).toInt()
            locationDetailsData.weatherImage = AppUtils.createBitmap(
                GEMLocationDetailsView.getWeatherImage(viewId, width, iconSize), width, iconSize
            )
        }
    }

    /**
     * Notify on wikipedia image.
     *
     * @param index the index of the image
     * @return the bitmap object
     */
    fun didLoadWikiImage(index: Int): Bitmap? {
        var imageBmp: Bitmap? = null
        GEMSdkCall.execute {
            // The size object is passed to getWikipediaImage, and its width and height after that
            // call become the bitmap dimensions, so the image's size is taken from what the call
            // leaves in it.
            val size = GEMLocationDetailsView.TImageSize()
            imageBmp =
                AppUtils.createBitmap(
                    GEMLocationDetailsView.getWikipediaImage(
                        viewId, index, size
                    ), size.width, size.height
                )
        }
        // Stays null if the execute block did not assign a bitmap.
        return imageBmp
    }

    /**
     * Delegate method for a wikipedia image that will be loaded.
     *
     * @param index The image index.
     *
     * @return the description string of the wiki image
     */
    fun didLoadWikiImageDescription(index: Int): String {
        // An empty string is returned whenever the block did not assign a description.
        var description = ""
        GEMSdkCall.execute { description = GEMLocationDetailsView.getWikipediaImageDescription(viewId, index) }
        return description
    }

    /**
     * Get the item image
     *
     * @param index The item index
     * @return The image bitmap
     */
    fun refreshButtonImage(index: Int): Bitmap? {
        // The size is resolved outside the SDK block. It uses small_icon_size, unlike the
        // list_icon_size that loadData uses for the same button images.
        val size = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
        var imageBmp: Bitmap? = null
        GEMSdkCall.execute {
            imageBmp =
                AppUtils.createBitmap(
                    GEMLocationDetailsView.getButtonImage(
                        viewId, index, size, size
                    ), size, size
                )
        }
        return imageBmp
    }

    /**
     * Load all the image informations from wikipedia.
     */
    fun loadWikiImagesList() {
        GEMSdkCall.execute {
            // Both values are read inside the SDK call, and the resets below run only after
            // execute returns.
            nTotalItems = GEMLocationDetailsView.getWikipediaImagesCount(viewId)
            nImagesHeight = GEMLocationDetailsView.getWikipediaImageHeight(viewId)
        }

        // Clearing the list and the counters makes a new load cycle start empty. Positions
        // recorded in an earlier cycle would otherwise point at the wrong items.
        nLoadedItems = 0
        wikiImagesList.clear()
        //reset the all the images were loaded variable
        bAllImagesWereLoaded = false

        // A negative count is clamped to zero because a negative array size would throw when the
        // arrays are created below.
        if (nTotalItems < 0) nTotalItems = 0

        //reset the image array and all requested array
        imgLoaded = BooleanArray(nTotalItems) //false means image not loaded
        // These arrays are replaced rather than resized, so flags from the previous cycle cannot
        // carry over.
        imgRequested = BooleanArray(nTotalItems)
        imgPosition = IntArray(nTotalItems)
        for (i in 0..<nTotalItems) {
            imgLoaded[i] = false
            imgRequested[i] = false
        }
    }
    
    /**
     * Notify on wikipedia image.
     *
     * @param index the index of the image
     * @param bitmap the image to be added for the specified index.
     */
    fun didLoadImage(index: Int, bitmap: Bitmap?) {
        // Indices outside the arrays and images already accepted are ignored, so nLoadedItems
        // counts distinct indices. Calling this before loadWikiImagesList has sized the arrays
        // ignores every index.
        if (index >= 0 && index < imgLoaded.size && !imgLoaded[index]) {
            nLoadedItems++
            imgLoaded[index] = true
            // Items are appended in arrival order, not in index order. For example, if image 2
            // arrives before image 0, then imgPosition[2] is 0 and imgPosition[0] is 1.
            imgPosition[index] = wikiImagesList.size
            wikiImagesList.add(WikiImageItem(bitmap, null))
        }
    }

    /**
     * Notify on wikipedia image description loaded.
     *
     * @param index the index of the image
     * @param description the description of the image from wikipedia.
     */
    fun didLoadDescription(index: Int, description: String?) {
        // The index is the image index. It is mapped to the wikiImagesList position recorded when
        // didLoadImage accepted that image.
        if (index >= 0 && index < imgPosition.size && index < imgLoaded.size && imgLoaded[index]) {
            // A description for an image that has not been accepted yet is dropped here and is not
            // kept for later.
            val wikiItem = wikiImagesList.getOrNull(imgPosition[index]) ?: return
            wikiItem.description = description
        }
    }

    /**
     * Notify the user that the last image was loaded.
     */
    fun didLoadLastImage() {
        // Only sets the flag. The method does not compare nLoadedItems with nTotalItems.
        bAllImagesWereLoaded = true
    }
    
    /**
     * Load header information
     */
    private fun loadHeader() {
        // The favourite image is a square with navigationImageSize on each side.
        favouriteImage = AppUtils.createBitmap(
            GEMLocationDetailsView.getFavouriteImage(viewId, navigationImageSize, navigationImageSize),
            navigationImageSize, navigationImageSize
        )
        
        locationDetailsData.text = GEMLocationDetailsView.getText(viewId)
        locationDetailsData.description = GEMLocationDetailsView.getDescription(viewId)
        // The header image uses the same aspect-ratio width at a fixed height as refreshImage, so
        // both methods produce bitmaps of the same size.
        val aspectRatio = GEMLocationDetailsView.getImageAspectRatio(viewId)
        val width = (navigationImageSize * aspectRatio).toInt()
        
        locationDetailsData.image = AppUtils.createBitmap(
            GEMLocationDetailsView.getImage(viewId, width, navigationImageSize),
            width,
            navigationImageSize
        )
    }
    
    /**
     * Load items data
     */
    private fun loadItems() {
        val itemsCount = GEMLocationDetailsView.getItemsCount(viewId)
        // A negative count leaves the previous items list untouched, while zero replaces it with
        // an empty list.
        if (itemsCount < 0) {
            return
        }
        
        // The list is filled with empty items so that get(i) in the loop below always finds an
        // entry.
        locationDetailsData.items = ArrayList<LocationDetailsListItem>(itemsCount).apply {
            for (i in 0 until itemsCount) {
                add(LocationDetailsListItem())
            }
        }
        
        for (i in 0 until itemsCount) {
            // Each item gets an image type and text. No item image bitmap is built here.
            locationDetailsData.items?.get(i)?.let { item ->
                item.imageType = GEMLocationDetailsView.getItemImageType(viewId, i)
                item.text = GEMLocationDetailsView.getItemText(viewId, i)
            }
        }
    }
    
    /**
     * Load public transport lines data
     */
    private fun loadPublicTransportLines() {
        // The same negative-count rule applies as in loadItems, so a negative value keeps the
        // previous lines.
        val itemsCount = GEMLocationDetailsView.getPublicTransportLinesCount(viewId)
        if (itemsCount < 0) {
            return
        }
        
        locationDetailsData.publicTransportLines = ArrayList<LocationDetailsPTLineData>(itemsCount).apply {
            for (i in 0 until itemsCount) {
                add(LocationDetailsPTLineData())
            }
        }
        
        for (i in 0 until itemsCount) {
            locationDetailsData.publicTransportLines?.get(i)?.let { item ->
                item.publicTransportLineName = GEMLocationDetailsView.getPublicTransportLineName(viewId, i)
                
                // Both colours go through AppUtils.getColor so they can be compared as converted
                // values in the check below.
                item.publicTransportLineBackgroundColor = AppUtils.getColor(
                    GEMLocationDetailsView.getPublicTransportLineBackgroundColor(viewId, i)
                )
                item.publicTransportLineTextColor = AppUtils.getColor(
                    GEMLocationDetailsView.getPublicTransportLineTextColor(viewId, i)
                )
                
                // When the text colour equals the background colour, the text becomes the RGB
                // inverse of the background at full opacity. For example, a background of (0, 128,
                // 255) gives text of (255, 127, 0). The check is for exact equality only, so
                // colours that are merely close are left as they are.
                if (item.publicTransportLineBackgroundColor == item.publicTransportLineTextColor) {
                    item.publicTransportLineTextColor = Color.argb(
                        255,
                        255 - Color.red(item.publicTransportLineBackgroundColor),
                        255 - Color.green(item.publicTransportLineBackgroundColor),
                        255 - Color.blue(item.publicTransportLineBackgroundColor)
                    )
                }
                
                // The selection state is read per line index from the SDK.
                item.isSelected = GEMLocationDetailsView.isLineSelected(viewId, i)
            }
        }
    }
    
    /**
     * Load public transport vehicles data
     */
    private fun loadPublicTransportVehicles() {
        // A negative count keeps the previous vehicles list, just as for items and lines.
        val itemsCount = GEMLocationDetailsView.getPublicTransportVehiclesCount(viewId)
        if (itemsCount < 0) {
            return
        }
        
        locationDetailsData.publicTransportVehicles = ArrayList<LocationDetailsPTVehicleData>(itemsCount).apply {
            for (i in 0 until itemsCount) {
                add(LocationDetailsPTVehicleData())
            }
        }
        
        for (i in 0 until itemsCount) {
            locationDetailsData.publicTransportVehicles?.get(i)?.let { item ->
                item.publicTransportVehicleType = GEMLocationDetailsView.getPublicTransportVehicleType(viewId, i)
                
                var iconBmp: Bitmap? = null
                // This width object is passed to the image request, and its width field is then
                // used as the bitmap width. It is created once per vehicle and shared by whichever
                // branch below runs.
                val width = GEMLocationDetailsView.TImageWidth()
                
                // The vehicle type is stored as an Int and compared with the enum ordinals. A
                // value that matches no branch leaves iconBmp null, so that vehicle has no image.
                when (item.publicTransportVehicleType) {
                    GEMLocationDetailsView.TPublicTransportVehicleType.EBus.ordinal -> {
                        // An icon is requested only the first time its type appears. Later
                        // vehicles of the same type, and later reloads, reuse the cached bitmap
                        // with whatever width it was first created at.
                        if (busIcon == null) {
                            busIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.EBus.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = busIcon
                    }
                    GEMLocationDetailsView.TPublicTransportVehicleType.EUnderground.ordinal -> {
                        if (undergroundIcon == null) {
                            undergroundIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.EUnderground.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = undergroundIcon
                    }
                    GEMLocationDetailsView.TPublicTransportVehicleType.ERailway.ordinal -> {
                        if (railwayIcon == null) {
                            railwayIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.ERailway.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = railwayIcon
                    }
                    GEMLocationDetailsView.TPublicTransportVehicleType.ETram.ordinal -> {
                        if (tramIcon == null) {
                            tramIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.ETram.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = tramIcon
                    }
                    GEMLocationDetailsView.TPublicTransportVehicleType.EWaterTransport.ordinal -> {
                        if (waterTransportIcon == null) {
                            waterTransportIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.EWaterTransport.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = waterTransportIcon
                    }
                    GEMLocationDetailsView.TPublicTransportVehicleType.EOther.ordinal -> {
                        if (otherIcon == null) {
                            otherIcon = AppUtils.createBitmap(
                                GEMLocationDetailsView.getPublicTransportVehicleImage(
                                    viewId,
                                    GEMLocationDetailsView.TPublicTransportVehicleType.EOther.ordinal,
                                    width,
                                    iconSize
                                ),
                                width.width, iconSize
                            )
                        }
                        iconBmp = otherIcon
                    }
                }
                
                // Several vehicles of the same type are given the same cached Bitmap instance.
                item.publicTransportVehicleImage = iconBmp
                item.publicTransportVehicleName = 
                    GEMLocationDetailsView.getPublicTransportVehicleName(viewId, i)
                item.publicTransportVehicleDestination = 
                    GEMLocationDetailsView.getPublicTransportVehicleDestination(viewId, i)
                item.publicTransportVehicleStatus = 
                    GEMLocationDetailsView.getPublicTransportVehicleStatus(viewId, i)
                item.publicTransportVehicleDepartureTime = 
                    GEMLocationDetailsView.getPublicTransportVehicleDepartureTime(viewId, i)
                item.publicTransportVehicleDepartureTimeUnit = 
                    GEMLocationDetailsView.getPublicTransportVehicleDepartureTimeUnit(viewId, i)
                // The wheelchair and bicycle support flags are copied through unchanged.
                item.publicTransportVehicleHasWheelchairSupport = 
                    GEMLocationDetailsView.publicTransportVehicleHasWheelchairSupport(viewId, i)
                item.publicTransportVehicleHasBicycleSupport = 
                    GEMLocationDetailsView.publicTransportVehicleHasBicycleSupport(viewId, i)
                
                item.publicTransportVehicleBackgroundColor = AppUtils.getColor(
                    GEMLocationDetailsView.getPublicTransportVehicleBackgroundColor(viewId, i)
                )
                item.publicTransportVehicleTextColor = AppUtils.getColor(
                    GEMLocationDetailsView.getPublicTransportVehicleTextColor(viewId, i)
                )
                // Unlike the background and text colours, the status colour is stored as the SDK
                // returns it, without going through AppUtils.getColor.
                item.publicTransportVehicleStatusColor =
                    GEMLocationDetailsView.getPublicTransportVehicleTimeStatusColor(viewId, i)

                // The same inversion is applied as for lines. When the vehicle text colour equals
                // its background, the text is set to 255 minus each RGB channel of the background,
                // with the alpha set to 255.
                if (item.publicTransportVehicleBackgroundColor == item.publicTransportVehicleTextColor) {
                    item.publicTransportVehicleTextColor = Color.argb(
                        255,
                        255 - Color.red(item.publicTransportVehicleBackgroundColor),
                        255 - Color.green(item.publicTransportVehicleBackgroundColor),
                        255 - Color.blue(item.publicTransportVehicleBackgroundColor)
                    )
                }
            }
        }
    }
}
