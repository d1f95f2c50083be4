/*
 * Mirrors into Kotlin fields the state that GEMDirectionsView holds for the directions view
 * identified by viewId: the transport-mode toolbar or the edit-route header, the waypoint list,
 * the item list below it, and the public transport settings bar. load, loadWayPoints, loadItems
 * and loadPublicTransportBar each query GEMDirectionsView inside a GEMSdkCall.execute block and
 * copy the answers into fields. Only the waypoint list is published through LiveData, with
 * postValue; the UI reads everything else through plain getters. Icons and fixed labels are
 * fetched once and cached for later loads. The refresh methods and didSetWayPoint patch
 * already-loaded entries in place, and the did methods pass user actions back to GEMDirectionsView
 * with the same viewId.
 */
package com.lorvonex.androidsphere.directions

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.directions.model.ItemData
import com.lorvonex.androidsphere.directions.model.WayPointData
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

class DirectionsViewModel(val viewId: Long) : ViewModel() {

    // INFO: Parameters for the toolbar and the edit route header
    @get:JvmName("viewTypeValue") @set:JvmName("viewTypeValue") var viewType = 0
    /**
     * The JvmName renames on these properties keep their generated accessors from clashing on the
     * JVM with the explicit get, set and is functions declared further down. The toolbar fields
     * here are filled only when load finds a directions view.
     */
    @get:JvmName("toolbarButtonsCountValue") @set:JvmName("toolbarButtonsCountValue") var toolbarButtonsCount = 0
    @get:JvmName("selectedToolbarButtonIndexValue") @set:JvmName("selectedToolbarButtonIndexValue") var selectedToolbarButtonIndex = 0
    @get:JvmName("isRouteButtonEnabledValue") @set:JvmName("isRouteButtonEnabledValue") var isRouteButtonEnabled = false
    @get:JvmName("routeButtonTextValue") @set:JvmName("routeButtonTextValue") var routeButtonText = ""
    @get:JvmName("saveButtonTextValue") @set:JvmName("saveButtonTextValue") var saveButtonText = ""
    /**
     * routeNameText, saveButtonText and editRouteText are labels read with getText, while
     * routeName is the route's current name. load sets these and isSaveButtonEnabled only for the
     * edit-route view type.
     */
    @get:JvmName("routeNameTextValue") @set:JvmName("routeNameTextValue") var routeNameText = ""
    @get:JvmName("routeNameValue") @set:JvmName("routeNameValue") var routeName = ""
    @get:JvmName("editRouteTextValue") @set:JvmName("editRouteTextValue") var editRouteText = ""
    @get:JvmName("isSaveButtonEnabledValue") @set:JvmName("isSaveButtonEnabledValue") var isSaveButtonEnabled = false

    // INFO: Parameters for waypoints list
    @get:JvmName("wayPointsListValue") @set:JvmName("wayPointsListValue") var wayPointsList = MutableLiveData<MutableList<WayPointData>>()
    /**
     * This is the count GEMDirectionsView reports, not the size of the posted list, which can have
     * one extra footer entry for adding a waypoint. The index checks below use this count so that
     * the footer is never treated as a waypoint.
     */
    @get:JvmName("wayPointsItemsCountValue") @set:JvmName("wayPointsItemsCountValue") var wayPointsItemsCount = 0
    @get:JvmName("lastSelectedWayPointIndexValue") @set:JvmName("lastSelectedWayPointIndexValue") var lastSelectedWayPointIndex = 0
    /**
     * loadItems sets this to choose between bundled drawable icons and images rendered by
     * GEMDirectionsView.
     */
    @get:JvmName("itemsHaveTypedImagesValue") @set:JvmName("itemsHaveTypedImagesValue") var itemsHaveTypedImages = false
    @get:JvmName("hasAddWayPointItemValue") @set:JvmName("hasAddWayPointItemValue") var hasAddWayPointItem: Boolean = false
    /**
     * loadItems replaces this list outright rather than publishing it, so the UI has to read it
     * again after a load.
     */
    @get:JvmName("itemsListValue") @set:JvmName("itemsListValue") var itemsList: MutableList<ItemData?> = mutableListOf()

    /**
     * load clears and refills both lists together, so index i in each refers to transport mode i.
     */
    @get:JvmName("buttonsImagesValue") val buttonsImages = mutableListOf<Bitmap?>()
    @get:JvmName("buttonsTitlesValue") val buttonsTitles = mutableListOf<String?>()

    /**
     * Each of these bitmaps is created on the first loadWayPoints that finds it null and is then
     * kept for the life of this view model. gpxBmp is used only when the view reports a single
     * waypoint.
     */
    private var gpxBmp: Bitmap? = null
    private var departureBmp: Bitmap? = null
    private var destinationBmp: Bitmap? = null
    private var intermediateBmp: Bitmap? = null
    /**
     * Created once by loadPublicTransportBar and reused afterwards.
     */
    @get:JvmName("publicTransportSettingsBmpValue") @set:JvmName("publicTransportSettingsBmpValue") var publicTransportSettingsBmp: Bitmap? = null

    /**
     * The footer entry is built once and reused by every later loadWayPoints. Its isEnabled is
     * read from GEMDirectionsView only when it is built; after that, only
     * refreshAddWayPointButtonState changes it.
     */
    private var addWayPointItem: WayPointData? = null
    /**
     * These labels are fetched by any loadWayPoints that finds them still empty.
     */
    private var addWayPointText = ""
    private var departureText = ""
    private var destinationText = ""
    private var intermediateText = ""

    /**
     * This text is updated only while the bar is visible, so a hidden bar keeps the previous text.
     */
    @get:JvmName("publicTransportBarTextValue") @set:JvmName("publicTransportBarTextValue") var publicTransportBarText = ""

    @get:JvmName("publicTransportSettingsBarIsVisibleValue") @set:JvmName("publicTransportSettingsBarIsVisibleValue") var publicTransportSettingsBarIsVisible = false

    /**
     * getDimension returns a pixel size as a float, and toInt truncates it. For example, 36.75
     * becomes 36.
     */
    private val wayPointsItemsIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.way_point_icon_size).toInt()
    private val itemsIconSize: Int = GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    private val publicTransportBarIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.wiki_image_info_size).toInt()
    private val headerButtonsSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.direction_toolbar_button_height).toInt()

    companion object {
        private const val MAX_NUMBER_OF_VISIBLE_WAYPOINTS = 4
    }

    /**
     * Rebuilds the waypoint list from GEMDirectionsView and posts it. The add-waypoint visibility,
     * the selected index and the count are refreshed on every call, while icons and labels come
     * from the caches.
     */
    fun loadWayPoints() {
        GEMSdkCall.execute {
            // Each icon is requested as a square of wayPointsItemsIconSize and is skipped once it
            // is cached.
            if (gpxBmp == null) {
                gpxBmp = AppUtils.createBitmap(
                    GEMDirectionsView.getImage(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.EGpxRoute.ordinal,
                        wayPointsItemsIconSize
                    ),
                    wayPointsItemsIconSize, wayPointsItemsIconSize
                )
            }
            if (departureBmp == null) {
                departureBmp = AppUtils.createBitmap(
                    GEMDirectionsView.getImage(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.EFrom.ordinal,
                        wayPointsItemsIconSize
                    ),
                    wayPointsItemsIconSize, wayPointsItemsIconSize
                )
            }
            if (destinationBmp == null) {
                destinationBmp = AppUtils.createBitmap(
                    GEMDirectionsView.getImage(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.ETo.ordinal,
                        wayPointsItemsIconSize
                    ),
                    wayPointsItemsIconSize, wayPointsItemsIconSize
                )
            }
            if (intermediateBmp == null) {
                intermediateBmp = AppUtils.createBitmap(
                    GEMDirectionsView.getImage(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.EVia.ordinal,
                        wayPointsItemsIconSize
                    ),
                    wayPointsItemsIconSize, wayPointsItemsIconSize
                )
            }
            if (departureText.isEmpty()) {
                departureText = GEMDirectionsView.getText(viewId, GEMDirectionsView.TDirectionsElementType.EFrom.ordinal)
            }
            if (destinationText.isEmpty()) {
                destinationText = GEMDirectionsView.getText(viewId, GEMDirectionsView.TDirectionsElementType.ETo.ordinal)
            }
            if (intermediateText.isEmpty()) {
                intermediateText = GEMDirectionsView.getText(viewId, GEMDirectionsView.TDirectionsElementType.EVia.ordinal)
            }
            if (addWayPointText.isEmpty()) {
                addWayPointText = GEMDirectionsView.getText(
                    viewId,
                    GEMDirectionsView.TDirectionsElementType.EAddWaypoint.ordinal
                )
            }
            // These three values are read on every call, so they stay current even when the early
            // return below skips posting.
            hasAddWayPointItem = GEMDirectionsView.isAddWaypointButtonVisible(viewId)
            lastSelectedWayPointIndex = GEMDirectionsView.getSelectedWaypointIndex(viewId)
            wayPointsItemsCount = GEMDirectionsView.getWaypointsCount(viewId)
            // On a count of zero or less, nothing is posted, so observers keep the previous list.
            if (wayPointsItemsCount <= 0) return@execute
            val listData = MutableList(wayPointsItemsCount) { WayPointData() }
            for (i in 0 until wayPointsItemsCount) {
                listData[i].let {
                    it.text = GEMDirectionsView.getWaypointText(viewId, i)
                    it.isMyPosition = GEMDirectionsView.isMyPosition(viewId, i)
                    it.isEnabled = GEMDirectionsView.isWaypointEnabled(viewId, i)
                    it.isGpx = GEMDirectionsView.isGpx(viewId, i)
                    // The first matching branch wins. A single waypoint gets the GPX icon and no
                    // hint. Otherwise index 0 is the departure and the last index is the
                    // destination. For example, with 3 waypoints, 0 is the departure, 1 is
                    // intermediate and 2 is the destination; with 2 waypoints, there is no
                    // intermediate.
                    when {
                        wayPointsItemsCount == 1 -> it.wayPointBmp = gpxBmp
                        i == 0 -> {
                            it.hint = departureText
                            it.wayPointBmp = departureBmp
                        }
                        // listData.size still equals wayPointsItemsCount here, because the footer
                        // is appended only after this loop.
                        i == listData.size - 1 -> {
                            it.hint = destinationText
                            it.wayPointBmp = destinationBmp
                        }
                        else -> {
                            it.hint = intermediateText
                            it.wayPointBmp = intermediateBmp
                        }
                    }
                }
            }
            val gpxFound = listData.any { it.isGpx }
            listData.forEach {
                // && binds tighter than ||, so the button shows for 3 or more waypoints, or for 2
                // or more when any of them is GPX. For example, 2 plain waypoints give false, 2
                // with one GPX give true, and a single GPX waypoint gives false.
                it.isAddOrRemoveButtonVisible = wayPointsItemsCount >= 3 || gpxFound && wayPointsItemsCount > 1
            }
            // The footer is appended after the flags above are set, so it gets no add/remove
            // button and does not count toward any of the rules.
            if (hasAddWayPointItem) {
                addWayPointItem = if (addWayPointItem == null) {
                    addWayPointItem = WayPointData()
                    addWayPointItem?.let {
                        it.text = addWayPointText
                        it.isFooter = true
                        it.isEnabled = GEMDirectionsView.isAddWaypointButtonEnabled(viewId)
                    }
                    addWayPointItem
                } else {
                    addWayPointItem
                }
                addWayPointItem?.let { listData.add(it) }
            }
            // postValue delivers the list to observers later on the main thread. Until then,
            // wayPointsList.value, which the refresh methods read, still holds the previous list.
            wayPointsList.postValue(listData)
        }
    }

    /**
     * Changes the cached footer entry without posting anything, so the UI must redraw it. Before
     * any footer has been built, this does nothing.
     */
    fun refreshAddWayPointButtonState(enabled: Boolean) {
        addWayPointItem?.isEnabled = enabled
    }

    /**
     * The index must lie within the list currently held by wayPointsList, which may include the
     * footer. If no list has been set yet, this returns without doing anything.
     */
    fun refreshWaypointIsGpx(index: Int, isGpx: Boolean) {
        val data = wayPointsList.value?.get(index) ?: return
        data.isGpx = isGpx
    }

    /**
     * Only indices below wayPointsItemsCount are applied, which excludes the footer. Callers must
     * pass a non-negative index. The entry is updated in place and not reposted.
     */
    fun didSetWayPoint(index: Int, text: String, isMyPosition: Boolean, isGpx: Boolean) {
        if (index < wayPointsItemsCount) {
            wayPointsList.value?.get(index)?.let {
                it.text = text
                it.isMyPosition = isMyPosition
                it.isGpx = isGpx
            }
        }
    }

    /**
     * Ignores any index outside 0 until wayPointsItemsCount, as well as a list that has not been
     * delivered yet.
     */
    fun refreshWaypointFilter(index: Int, text: String) {
        if (index < 0 || index >= wayPointsItemsCount) return
        val data = wayPointsList.value?.get(index) ?: return
        data.text = text
    }

    /**
     * The index must lie within itemsList. Null entries are skipped.
     */
    fun refreshItemState(index: Int, enabled: Boolean) {
        val data = itemsList[index] ?: return
        data.isEnabled = enabled
    }

    /**
     * Rebuilds itemsList from GEMDirectionsView. A negative count leaves the old list in place,
     * and a count of zero gives an empty list.
     */
    fun loadItems() {
        GEMSdkCall.execute {
            val itemsCount = GEMDirectionsView.getItemsCount(viewId)
            if (itemsCount < 0) return@execute
            itemsList = MutableList(itemsCount) { ItemData() }
            for (i in 0 until itemsCount) {
                itemsList[i]?.let { data ->
                    data.text = GEMDirectionsView.getItemText(viewId, i)
                    data.description = GEMDirectionsView.getItemDescription(viewId, i)
                    data.isEnabled = GEMDirectionsView.isItemEnabled(viewId, i)
                    // This query does not depend on i, so each item sees the same answer, and the
                    // field keeps the last one.
                    itemsHaveTypedImages = GEMDirectionsView.itemsHaveTypedImages(viewId)
                    if (itemsHaveTypedImages) {
                        // Maps the item's image type ordinal to a bundled 24dp icon. Any other
                        // type maps to 0, and the item is left without a bitmap.
                        val iconRes = when (GEMDirectionsView.getItemImageType(viewId, i)) {
                            ListView.TListItemImageType.EHistory.ordinal -> R.drawable.ic_history_24
                            ListView.TListItemImageType.EHome.ordinal -> R.drawable.ic_home_24
                            ListView.TListItemImageType.EWork.ordinal -> R.drawable.ic_work_24
                            ListView.TListItemImageType.EParkedCar.ordinal -> R.drawable.ic_parked_car_24
                            ListView.TListItemImageType.EMap.ordinal -> R.drawable.ic_map_24
                            ListView.TListItemImageType.EPointsOfInterest.ordinal -> R.drawable.ic_restaurant_24
                            ListView.TListItemImageType.EAddress.ordinal -> R.drawable.ic_address_24
                            ListView.TListItemImageType.EFavorites.ordinal -> R.drawable.ic_star_24
                            ListView.TListItemImageType.EContacts.ordinal -> R.drawable.ic_contacts_24
                            ListView.TListItemImageType.ECoordinates.ordinal -> R.drawable.ic_coordinates_24
                            ListView.TListItemImageType.EMyPosition.ordinal -> R.drawable.ic_navigation_24
                            ListView.TListItemImageType.EGPXTracks.ordinal -> R.drawable.ic_route_24
                            else -> 0
                        }
                        if (iconRes != 0) {
                            // If the drawable cannot be loaded, itemBmp stays null. Otherwise it
                            // is rendered as an itemsIconSize square.
                            data.itemBmp =
                                ContextCompat.getDrawable(GEMApplication.applicationContext, iconRes)
                                    ?.toBitmap(itemsIconSize, itemsIconSize)
                        }
                    } else {
                        val aspectRatio =
                            GEMDirectionsView.getItemImageAspectRatio(
                                viewId, i
                            )
                        // The width scales the fixed height by the item's aspect ratio, truncated.
                        // For example, an icon size of 48 and a ratio of 1.5 give a 72 by 48
                        // image.
                        val boxWidth = (itemsIconSize * aspectRatio).toInt()
                        val image = GEMDirectionsView.getItemImage(viewId, i, boxWidth, itemsIconSize)
                        data.itemBmp = AppUtils.createBitmap(image, boxWidth, itemsIconSize)
                    }
                }
            }
        }
    }

    /**
     * Reads the view type, then fills only the fields for that type. Any other type leaves every
     * field as it was.
     */
    fun load() {
        GEMSdkCall.execute {
            viewType = GEMDirectionsView.getViewType(viewId)
            if (viewType == GEMDirectionsView.TDirectionsViewType.EDirectionsView.ordinal) {
                toolbarButtonsCount = GEMDirectionsView.getTransportModesCount(viewId)
                selectedToolbarButtonIndex = GEMDirectionsView.getSelectedTransportModeIndex(viewId)
                isRouteButtonEnabled = GEMDirectionsView.isRouteButtonEnabled(viewId)
                routeButtonText =
                    GEMDirectionsView.getText(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.ERouteButton.ordinal
                    )
                // Clearing first means a repeated load replaces the toolbar entries instead of
                // appending duplicates after them.
                buttonsImages.clear()
                buttonsTitles.clear()
                for (i in 0 until toolbarButtonsCount) {
                    // Transport mode images are requested as squares of headerButtonsSize.
                    val image =
                        GEMDirectionsView.getTransportModeImage(viewId, i, headerButtonsSize)
                    val bitmap = AppUtils.createBitmap(image, headerButtonsSize, headerButtonsSize)
                    buttonsImages.add(bitmap)
                    val transportModeName = GEMDirectionsView.getTransportModeName(viewId, i)
                    buttonsTitles.add(transportModeName)
                }
            } else if (viewType == GEMDirectionsView.TDirectionsViewType.EEditRouteView.ordinal) {
                editRouteText = GEMDirectionsView.getText(
                    viewId,
                    GEMDirectionsView.TDirectionsElementType.EEditRoute.ordinal
                )
                routeNameText = GEMDirectionsView.getText(
                    viewId,
                    GEMDirectionsView.TDirectionsElementType.ERouteName.ordinal
                )
                saveButtonText = GEMDirectionsView.getText(
                    viewId,
                    GEMDirectionsView.TDirectionsElementType.ESave.ordinal
                )
                routeName = GEMDirectionsView.getRouteName(viewId)
                isSaveButtonEnabled = GEMDirectionsView.isSaveButtonEnabled(viewId)
            }
        }
    }

    /**
     * Bar visibility is refreshed on every call. The settings bitmap is built once, even while the
     * bar is hidden. The bar text is read only when the bar is visible.
     */
    fun loadPublicTransportBar() {
        GEMSdkCall.execute {
            publicTransportSettingsBarIsVisible = GEMDirectionsView.isPublicTransportSettingsBarVisible(viewId)
            if (publicTransportSettingsBmp == null) {
                publicTransportSettingsBmp = AppUtils.createBitmap(
                    GEMDirectionsView.getImage(
                        viewId,
                        GEMDirectionsView.TDirectionsElementType.ESettings.ordinal,
                        publicTransportBarIconSize
                    ),
                    publicTransportBarIconSize, publicTransportBarIconSize
                )
            }
            if (publicTransportSettingsBarIsVisible) {
                publicTransportBarText = GEMDirectionsView.getPublicTransportSettingsBarText(viewId)
            }
        }
    }

    /**
     * Replacing the LiveData instance means observers attached to the old one no longer receive
     * the lists that loadWayPoints posts.
     */
    fun setWayPointsList(value: MutableLiveData<MutableList<WayPointData>>) {
        wayPointsList = value
    }

    fun getWayPointsList(): MutableLiveData<MutableList<WayPointData>> {
        return wayPointsList
    }

    /**
     * This value is the bound that didSetWayPoint and refreshWaypointFilter check indices against,
     * so changing it changes which entries they will touch.
     */
    fun setWayPointsItemsCount(value: Int) {
        wayPointsItemsCount = value
    }

    fun getWayPointsItemsCount(): Int {
        return wayPointsItemsCount
    }

    fun setViewType(value: Int) {
        viewType = value
    }

    fun getViewType(): Int {
        return viewType
    }

    fun setToolbarButtonsCount(value: Int) {
        toolbarButtonsCount = value
    }

    fun getToolbarButtonsCount(): Int {
        return toolbarButtonsCount
    }

    fun setHasAddWayPointItem(value: Boolean) {
        hasAddWayPointItem = value
    }

    fun getHasAddWayPointItem(): Boolean {
        return hasAddWayPointItem
    }

    fun setSelectedToolbarButtonIndex(value: Int) {
        selectedToolbarButtonIndex = value
    }

    fun getSelectedToolbarButtonIndex(): Int {
        return selectedToolbarButtonIndex
    }

    fun setLastSelectedWayPointIndex(value: Int) {
        lastSelectedWayPointIndex = value
    }

    fun getLastSelectedWayPointIndex(): Int {
        return lastSelectedWayPointIndex
    }

    /**
     * refreshItemState indexes into whatever list is set here.
     */
    fun setItemsList(value: MutableList<ItemData?>) {
        itemsList = value
    }

    fun getItemsList(): MutableList<ItemData?> {
        return itemsList
    }

    fun setItemsHaveTypedImages(value: Boolean) {
        itemsHaveTypedImages = value
    }

    fun getItemsHaveTypedImages(): Boolean {
        return itemsHaveTypedImages
    }

    fun setRouteButtonEnabled(value: Boolean) {
        isRouteButtonEnabled = value
    }

    fun isRouteButtonEnabled(): Boolean {
        return isRouteButtonEnabled
    }

    fun setSaveButtonEnabled(value: Boolean) {
        isSaveButtonEnabled = value
    }

    fun isSaveButtonEnabled(): Boolean {
        return isSaveButtonEnabled
    }

    fun setRouteButtonText(value: String) {
        routeButtonText = value
    }

    fun getRouteButtonText(): String {
        return routeButtonText
    }

    fun setSaveButtonText(value: String) {
        saveButtonText = value
    }

    fun getSaveButtonText(): String {
        return saveButtonText
    }

    fun getRouteName(): String {
        return routeName
    }

    fun setRouteName(value: String) {
        routeName = value
    }

    fun getRouteNameText(): String {
        return routeNameText
    }

    fun setRouteNameText(value: String) {
        routeNameText = value
    }

    fun getEditRouteText(): String {
        return editRouteText
    }

    fun setEditRouteText(value: String) {
        editRouteText = value
    }

    fun getPublicTransportBarText(): String {
        return publicTransportBarText
    }

    fun setPublicTransportBarText(value: String) {
        publicTransportBarText = value
    }

    fun getPublicTransportSettingsBmp(): Bitmap? {
        return publicTransportSettingsBmp
    }

    fun setPublicTransportSettingsBmp(value: Bitmap?) {
        publicTransportSettingsBmp = value
    }

    /**
     * Returns the same list object that load clears and refills, not a snapshot.
     */
    fun getButtonsImages(): List<Bitmap?> {
        return buttonsImages
    }

    fun getButtonsTitles(): List<String?> {
        return buttonsTitles
    }

    fun setPublicTransportSettingsBarIsVisible(value: Boolean) {
        publicTransportSettingsBarIsVisible = value
    }

    fun getPublicTransportSettingsBarIsVisible(): Boolean {
        return publicTransportSettingsBarIsVisible
    }

    // The user's actions on the screen, handed to the directions view of this viewId (run on the SDK thread).

    fun didSelectWayPoint(index: Int) = GEMDirectionsView.didTapWaypoint(viewId, index)

    fun didTapAddWayPointButton() = GEMDirectionsView.didTapAddWaypointButton(viewId)

    fun didTapRemoveWayPointButton(index: Int) = GEMDirectionsView.didEraseWaypoint(viewId, index)

    /** Clearing a waypoint's text selects it; the emptied text then follows through didChangeWayPointText. */
    fun didTapClearWayPointButton(index: Int) = GEMDirectionsView.didTapWaypoint(viewId, index)

    /**
     * Only the text is passed here; GEMDirectionsView applies it without a waypoint index from
     * this method.
     */
    fun didChangeWayPointText(text: String) = GEMDirectionsView.didChangeFilterValue(viewId, text)

    fun didMoveWayPoint(from: Int, to: Int) = GEMDirectionsView.didMoveWaypoint(viewId, from, to)

    fun didMoveItem(from: Int, to: Int) = GEMDirectionsView.didMoveItem(viewId, from, to)

    fun didTapItem(index: Int) = GEMDirectionsView.didTapItem(viewId, index)

    /** The toolbar's buttons are the transport modes (see load). */
    fun didTapToolbarButton(index: Int) = GEMDirectionsView.didTapTransportMode(viewId, index)

    fun didTapRouteButton() = GEMDirectionsView.didTapRouteButton(viewId)

    fun didTapPublicTransportSettingsButton() = GEMDirectionsView.didTapPublicTransportSettingsBarButton(viewId)

    fun didChangeRouteName(name: String) = GEMDirectionsView.didChangeRouteName(viewId, name)

    fun didTapSaveButton() = GEMDirectionsView.didTapSaveButton(viewId)
}
