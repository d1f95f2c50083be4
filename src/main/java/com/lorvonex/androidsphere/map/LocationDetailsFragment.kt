package com.lorvonex.androidsphere.map

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
import com.lorvonex.androidsphere.adapters.DragAndDropHelper
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMFragment
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.LocationDetailsPanelBinding
import com.lorvonex.androidsphere.map.adapters.WikiImagesListAdapter
import com.lorvonex.androidsphere.map.model.LocationDetailsButtonItem
import com.lorvonex.androidsphere.map.model.LocationDetailsListItem
import com.lorvonex.androidsphere.map.model.LocationDetailsPTLineData
import com.lorvonex.androidsphere.map.model.LocationDetailsPTVehicleData
import com.lorvonex.androidsphere.map.viewmodel.LocationDetailsViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.lorvonex.androidsphere.utils.TightTextView
import com.lorvonex.androidsphere.utils.setIsVisible
import com.lorvonex.androidsphere.web.WebActivity
import java.util.HashMap

class LocationDetailsFragment : GEMFragment() {
    companion object {
        // Part of the screen width taken by the panel in landscape.
        private var locationDetailsLandscapeWidthPanelFactor = 0.45

        // Part of the screen height taken by the panel in portrait.
        private const val LOCATION_DETAILS_PANEL_FACTOR = 0.8

        /**
         * Builds the panel for one map view id. Both parent and viewId must be set before the
         * fragment is created, because onCreate registers under viewId and the view model factory
         * is keyed by it. This also rewrites the shared landscape width factor for every instance.
         * In multi-window mode 55% of the screen width is used, otherwise 45%; on a 2000 px wide
         * screen that is 1100 px or 900 px.
         */
        fun newInstance(parent: MapActivity, viewId: Long): LocationDetailsFragment {
            // Instantiate a new fragment.
            val fragment = LocationDetailsFragment()

            // Save the parameters.
            fragment.parent = parent
            fragment.viewId = viewId

            // Calculate the panel width factor used in landscape.
            locationDetailsLandscapeWidthPanelFactor =
                if (AppUtils.isInMultiWindowMode(parent)) 0.55 else 0.45

            return fragment
        }

        const val TAG = "LocationDetailsFragment"

        /**
         * Shared by all instances. onCreate clears it and onPause sets it, so it reflects the most
         * recent of those two calls on any instance.
         */
        var shouldKeepPanelState = false
    }

    private var parent: MapActivity? = null
    var viewId: Long = 0

    /**
     * Created lazily so viewId is already set by newInstance when the factory reads it. The view
     * model is scoped to this fragment.
     */
    internal val locationDetailsViewModel: LocationDetailsViewModel by lazy {
        ViewModelProvider(
            this,
            GEMViewModelFactory(this.viewId)
        ).get(LocationDetailsViewModel::class.java)
    }

    private lateinit var binding: LocationDetailsPanelBinding

    /**
     * Number of public transport lines currently selected. 0 means none. A value equal to the list
     * size triggers a full reset in LinesViewHolder.bind.
     */
    private var selectedLines = 0

    /**
     * 0 means the panel content height has not been captured yet. setConstraints records it once
     * on the next pre-draw, and refresh and orientation changes reset it to be measured again.
     */
    var measuredHeight = 0

    private var buttonsAdapter: ButtonsAdapter? = null
    private var itemsListAdapter: ItemsListAdapter? = null
    private var linesAdapter: LinesAdapter? = null
    private var vehiclesAdapter: VehiclesAdapter? = null
    private var wikiImageListAdapter: WikiImagesListAdapter? = null

    private var isLandscape = false

    /**
     * Registers under viewId so GEMLocationDetailsView can route refresh calls to this fragment.
     * onDestroy reports the matching close.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register this fragment as location details view.
        GEMLocationDetailsView.registerFragment(viewId, this)

        // Always destroy the fragment's view.
        shouldKeepPanelState = false
    }

    /**
     * Even when a pop is requested, the layout is still inflated and returned, so onViewCreated
     * runs as usual. The orientation listener is registered only after binding exists, because
     * onOrientationChanged reads binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set the night mode state.
        isNightThemeOn = AppUtils.isNightThemeOn()

        // If this fragment needs to be popped.
        if (shouldCloseFragment) {
            // Pop the fragment from parent.
            parent?.fragmentDispatcher?.popFragment(this)
        }

        // Inflate the layout for this fragment.
        binding = LocationDetailsPanelBinding.inflate(layoutInflater, container, false)

        // Sync orientation changes.
        parent?.addOrientationChangeListener(this)

        return binding.root
    }

    /**
     * fillContent runs here with firstTime false, so it clears the Wikipedia fields in the model
     * and detaches the image list before refreshLocationWikipediaDetails(init = true) runs further
     * down.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Mark if currently the app runs in landscape or portrait.
        isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // The adapters are created only further down in this method, so the adapter calls inside
        // fillContent find them null here. The visibility and header updates still apply.
        fillContent()

        // Show the weather details.
        didLoadWeatherInfo()

        // Set the exit button icon
        binding.exitButton.icon = ContextCompat.getDrawable(
            GEMApplication.applicationContext,
            getExitIconRes(parent!!.getBackStackEntryCount())
        )

        // The tap is forwarded only while a favourite image is shown.
        binding.iconContainer.setOnClickListener {
            if (locationDetailsViewModel.favouriteImage != null) {
                // Call the SDK settings callback.
                GEMSdk.post(FavouriteImageTapAction(this))
            }
        }

        // Set the on click listener for the exit button.
        binding.exitButton.setOnClickListener {
            GEMLocationDetailsView.close(viewId)
        }

        // Set the on click listener for the header.
        binding.header.setOnClickListener {
            parent?.let { mapActivity ->
                val bottomSheetBehavior = mapActivity.bottomSheetView.bottomSheetBehavior
                // The header toggles between expanded and collapsed only while swiping is enabled.
                // Dragging, settling and other states are left alone.
                if (bottomSheetBehavior != null && bottomSheetBehavior.isSwipeEnabled)
                    when (mapActivity.bottomSheetView.bottomSheetBehavior?.state) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            mapActivity.bottomSheetView.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            mapActivity.bottomSheetView.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                        else -> {
                            // Nothing.
                        }
                    }
            }
        }

        // Set the adapter for the buttons list.
        binding.buttonsList.layoutManager =
            GridLayoutManager(parent, getColumnsCount(isLandscape))
        buttonsAdapter = ButtonsAdapter()
        binding.buttonsList.adapter = buttonsAdapter

        // Initialize the drag and drop helper for the adapter and attach it
        // to the touch listener.
        if (buttonsAdapter != null) {
            val mCallBack = DragAndDropHelper(buttonsAdapter!!, true, true)
            val itemTouchHelper = ItemTouchHelper(mCallBack)
            itemTouchHelper.attachToRecyclerView(binding.buttonsList)
        }

        // Set the adapter for the items list.
        binding.itemsList.layoutManager = LinearLayoutManager(parent)
        itemsListAdapter = ItemsListAdapter()
        binding.itemsList.adapter = itemsListAdapter

        // Set the adapter for the lines list.
        binding.publicTransportLinesList.layoutManager =
            LinearLayoutManager(parent, RecyclerView.HORIZONTAL, false)
        linesAdapter = LinesAdapter()
        binding.publicTransportLinesList.adapter = linesAdapter

        // Set the adapter for the vehicles list.
        binding.publicTransportList.layoutManager = LinearLayoutManager(parent)
        vehiclesAdapter = VehiclesAdapter()
        binding.publicTransportList.adapter = vehiclesAdapter

        // Initialise the wikipedia section.
        refreshLocationWikipediaDetails(init = true)

        // Set the on click listener for the clear button icon
        binding.publicTransportClearButton.setImageResource(R.drawable.ic_close_gray_24dp)
        // Clears the line filter. The selected flags are reset on the model's list, which is
        // handed back to the adapter, and the list padding is made symmetric again because the
        // clear button is hidden.
        binding.publicTransportClearButton.setOnClickListener {
            // Call the SDK settings callback.
            GEMSdk.post(PublicTransportExitAction(this))

            // Reset the number of selected lines.
            selectedLines = 0

            // Iterate through each displayed line.
            for (i in 0 until locationDetailsViewModel.locationDetailsData.publicTransportLines.size) {
                // Get that line.
                val ptLineInfo = locationDetailsViewModel.locationDetailsData.publicTransportLines[i]

                // Unselect it.
                ptLineInfo?.isSelected = false
            }

            // Notify adapter.
            linesAdapter?.setItems(locationDetailsViewModel.locationDetailsData.publicTransportLines)

            // Hide the clear button.
            binding.publicTransportClearButton.visibility = View.GONE

            // Reduce the padding between the lines.
            val padding =
                binding.publicTransportClearButton.resources.getDimension(R.dimen.list_item_padding)
                    .toInt()
            binding.publicTransportLinesList.setPadding(padding, 0, padding, 0)
        }

        // Set the texts color.
        val textColor = ContextCompat.getColorStateList(
            GEMApplication.applicationContext,
            if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
        )
        binding.text.setTextColor(textColor)
        binding.description.setTextColor(textColor)
        binding.wikiDescription.setTextColor(textColor)

        // Set the exit icon color.
        binding.exitButton.iconTint = textColor

        // Set the divider color.
        binding.divider.dividerColor = ContextCompat.getColor(
            GEMApplication.applicationContext,
            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
        )

        // Set the location weather panel details.
        val locationDetailsWeatherPanel =
            parent?.contentMainBinding?.locationDetailsWeatherPanel
        if (locationDetailsWeatherPanel != null) {
            // Set the background color.
            locationDetailsWeatherPanel.root.setCardBackgroundColor(
                ContextCompat.getColor(
                    GEMApplication.applicationContext,
                    if (isNightThemeOn) R.color.color_background_config_dark else R.color.color_background_config_light
                )
            )

            // Set the texts color.
            locationDetailsWeatherPanel.currentConditionTemperature.setTextColor(textColor)
            locationDetailsWeatherPanel.currentConditionTemperatureUnit.setTextColor(textColor)
            locationDetailsWeatherPanel.airQualityIndexText.setTextColor(textColor)
        }

        // Specify Keyboard Navigation - left.
        val mapLeft = parent?.focusNavMap?.get(GEMActivity.EFocusKEY.Key_LEFT) as HashMap<View, View>?
        mapLeft?.let {
            mapLeft[binding.header] = binding.iconContainer
            mapLeft[binding.exitButton] = binding.header
        }

        // Specify Keyboard Navigation - right.
        val mapRight = parent?.focusNavMap?.get(GEMActivity.EFocusKEY.Key_RIGHT) as HashMap<View, View>?
        mapRight?.let {
            mapRight[binding.iconContainer] = binding.header
            mapRight[binding.header] = binding.exitButton
        }

        // Tapping the title or description acts like tapping the header. A long press shows the
        // text in a snackbar with an action that copies it.
        binding.text.setOnClickListener {
            binding.header.callOnClick()
        }
        binding.text.setOnLongClickListener {
            Snackbar.make(view, binding.text.text.toString(), BaseTransientBottomBar.LENGTH_SHORT).setAction(R.string.copy) {
                AppUtils.copyTextToClipboard(requireActivity(), binding.text.text.toString())
            }.show()
            true
        }
        binding.description.setOnClickListener {
            binding.header.callOnClick()
        }
        binding.description.setOnLongClickListener {
            Snackbar.make(view, binding.description.text.toString(), BaseTransientBottomBar.LENGTH_SHORT).setAction(R.string.copy) {
                AppUtils.copyTextToClipboard(requireActivity(), binding.description.text.toString())
            }.show()
            true
        }
    }

    private var firstTime = true

    /**
     * The first start performs the full load and shows the bottom panel. Later starts only reapply
     * the size constraints. Nothing is done while a close is pending. firstTime is cleared only
     * after a real refresh, so a start skipped by a pending close still leaves the full load for
     * the next start.
     */
    override fun onStart() {
        // If the view is not pending close.
        if (!isPendingClose()) {
            if (firstTime) {
                refresh(firstTime = true)
                firstTime = false
            } else {
                setConstraints(isInLandscape = isLandscape)
            }
        }

        super.onStart()
    }

    override fun onPause() {
        super.onPause()

        // Avoid destroying the panel's view.
        shouldKeepPanelState = true
    }

    /**
     * The bottom sheet is collapsed, emptied and hidden only when this is the sole back stack
     * entry. When other panels remain they keep the sheet.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        parent?.let { mapActivity ->
            // Hide the bottom panel and reset the bottomSheet's state
            // if there is no other fragment view above this one.
            if (mapActivity.getBackStackEntryCount() == 1) {
                // Hide the bottom sheet.
                mapActivity.bottomPanelHeight = 0

                // Change the state of the bottomSheet.
                val bottomSheetBehavior = mapActivity.bottomSheetView.bottomSheetBehavior
                if (bottomSheetBehavior != null) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    bottomSheetBehavior.peekHeight = 0
                }

                mapActivity.hideBottomPanel()
            }

            // Stop listening for orientation changes.
            mapActivity.removeOrientationChangeListener(this)
        }
    }

    /**
     * Reports the viewport margins for the map once this panel is gone. The top margin depends on
     * which top bars are shown, and the bottom margin is the bottom toolbar height, or 0 when it
     * is hidden. Both are computed on the UI thread and only captured by the posted SDK call. For
     * example, a 24 px status bar and a 56 px toolbar give a top of 80.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Mark this view closed.
        GEMLocationDetailsView.onViewClosed(viewId)

        // Call the SDK settings callback.
        parent?.let { mapActivity ->
            // The top margin of the viewport.
            val top: Int =
                if (mapActivity.toolbars.isToolbarVisible())
                // Sum the status bar and the toolbar heights.
                    mapActivity.getStatusBarHeight() + mapActivity.toolbars.getToolbarHeight()
                else {
                    // Get the header of the navigation view.
                    val navigation = mapActivity.contentMainBinding.navigationTopPanel.root

                    // If the navigation is invisible.
                    if (navigation.visibility != View.VISIBLE) {
                        // Take the status bar height.
                        mapActivity.getStatusBarHeight()
                    } else {
                        // Get the text view from the navigation header.
                        val navigationDemoText = mapActivity.contentMainBinding.navigationDemoText

                        // If the demo flag is visible.
                        if (navigationDemoText.visibility == View.VISIBLE) {
                            // In portrait, with the demo text visible, the top is the status bar
                            // plus the navigation header plus the demo text. In landscape the
                            // navigation header is left out.
                            if (!isLandscape) {
                                // Sum the status bar, the navigation header and the demo text heights.
                                mapActivity.getStatusBarHeightForAllVersions() + mapActivity.contentMainBinding.navigationTopPanel.root.measuredHeight + mapActivity.contentMainBinding.navigationDemoText.measuredHeight
                            } else {
                                // Sum the status bar and the demo text heights.
                                mapActivity.getStatusBarHeightForAllVersions() + mapActivity.contentMainBinding.navigationDemoText.measuredHeight
                            }
                        } else if (isLandscape) {
                            mapActivity.getStatusBarHeightForAllVersions()
                        } else {
                            // Sum the status bar and the navigation header heights.
                            mapActivity.getStatusBarHeightForAllVersions() + mapActivity.contentMainBinding.navigationTopPanel.root.measuredHeight
                        }
                    }
                }

            // The bottom margin of the viewport.
            var bottom = 0
            // Get the bottom toolbar height.
            if (mapActivity.contentMainBinding.customBottomToolbar.visibility == View.VISIBLE) {
                bottom = mapActivity.contentMainBinding.customBottomToolbar.measuredHeight
            }

            GEMSdk.post { mapActivity.setBarsDimensions(top, bottom, 0) }
        }
    }

    /**
     * Hides the bottom panel as soon as the exit animation starts, but only for the last entry, so
     * the sheet does not stay visible while the fragment animates out.
     */
    override fun onExitAnimationStart(animation: Animation?) {
        // If this is the last fragment to exit.
        parent?.let { mapActivity ->
            if (mapActivity.getBackStackEntryCount() == 1) {
                mapActivity.hideBottomPanel()
            }
        }
    }

    /**
     * Called when the screen orientation changed.
     *
     * @param isLandscapeOrientation <b>true</b> if now the screen is in landscape, <b>false</b> otherwise.
     */
    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        // Mark the new orientation.
        isLandscape = isLandscapeOrientation

        // Reset the columns count (actions columns).
        binding.buttonsList.layoutManager =
            GridLayoutManager(parent, getColumnsCount(isLandscapeOrientation))

        // Force refresh the vehicles list.
        vehiclesAdapter?.notifyDataSetChanged()

        // Reset the content measured height.
        measuredHeight = 0

        // Reset the constraints.
        setConstraints(isInLandscape = isLandscapeOrientation)
    }

    /**
     * isNightThemeOn must be updated before the adapters are notified, because every view holder
     * reads it while binding. Colors are reapplied only while the panel is visible. A hidden panel
     * picks them up when it is next bound and shown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Set the night mode state.
        isNightThemeOn = AppUtils.isNightThemeOn()

        super.onConfigurationChanged(newConfig)

        // If the panel is visible.
        if (binding.root.visibility == View.VISIBLE) {
            // Set the texts color.
            val textColor = ContextCompat.getColor(
                GEMApplication.applicationContext,
                if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
            )
            binding.text.setTextColor(textColor)
            binding.description.setTextColor(textColor)
            binding.wikiDescription.setTextColor(textColor)

            // Set the exit icon color.
            binding.exitButton.iconTint =
                ContextCompat.getColorStateList(
                    GEMApplication.applicationContext,
                    if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                )

            // Set the divider color.
            binding.divider.dividerColor = ContextCompat.getColor(
                GEMApplication.applicationContext,
                if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
            )

            // Set the location weather panel details.
            val locationDetailsWeatherPanel =
                parent?.contentMainBinding?.locationDetailsWeatherPanel
            if (locationDetailsWeatherPanel != null) {
                // Set the background color.
                locationDetailsWeatherPanel.root.setCardBackgroundColor(
                    ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn) R.color.color_background_config_dark else R.color.color_background_config_light
                    )
                )

                // Set the texts color.
                locationDetailsWeatherPanel.currentConditionTemperature.setTextColor(textColor)
                locationDetailsWeatherPanel.currentConditionTemperatureUnit.setTextColor(textColor)
                locationDetailsWeatherPanel.airQualityIndexText.setTextColor(textColor)
            }

            // Refresh now all the custom items with the new text color.
            buttonsAdapter?.notifyDataSetChanged()
            itemsListAdapter?.notifyDataSetChanged()
            linesAdapter?.notifyDataSetChanged()
            vehiclesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Mark the view as ready to be closed.
     *
     * @param isPendingCloseValue <b>true</b> if the view is pending close, <b>false</b> otherwise.
     */
    override fun setPendingClose(isPendingCloseValue: Boolean) {
        super.setPendingClose(isPendingCloseValue)

        // If the view is pending close.
        if (isPendingCloseValue) {
            // Mark this view closed.
            GEMLocationDetailsView.onViewClosed(viewId)
        }
    }

    /**
     * Method that returns the fragment tag.
     *
     * @return - the fragment's tag.
     */
    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * The order matters. The model must be reloaded before fillContent copies it into the views,
     * and setConstraints comes last so the pre-draw measurement sees the new content.
     */
    fun refresh(firstTime: Boolean = false) {
        // Reset the content measured height.
        measuredHeight = 0

        // Load the newly requested search data from the model.
        locationDetailsViewModel.loadData()

        // Sync the UI with the data model.
        fillContent(firstTime = firstTime)

        // Sync the UI with the current orientation.
        setConstraints(isInLandscape = isLandscape, firstTime = firstTime)
    }

    fun refreshHeader() {
        // Load the newly requested search data from the model.
        locationDetailsViewModel.loadHeaderData()

        // Refresh the 'text' view.
        if (locationDetailsViewModel.locationDetailsData.text.isNullOrEmpty()) {
            binding.text.visibility = View.GONE
        } else {
            binding.text.visibility = View.VISIBLE
            binding.text.text = locationDetailsViewModel.locationDetailsData.text
        }

        // Refresh the 'description' view.
        if (locationDetailsViewModel.locationDetailsData.description.isNullOrEmpty()) {
            binding.description.visibility = View.GONE
        } else {
            binding.description.visibility = View.VISIBLE
            binding.description.text = locationDetailsViewModel.locationDetailsData.description
        }

        // Sync the UI with the data model.
        binding.icon.setImageBitmap(locationDetailsViewModel.locationDetailsData.image)

        // Show the favorite image in the view.
        binding.favoritesIcon.setImageBitmap(locationDetailsViewModel.favouriteImage)

        // This replaces the listener set in onViewCreated. This one posts the favourite tap
        // whether or not a favourite image exists.
        binding.iconContainer.setOnClickListener {
            GEMSdk.post(FavouriteImageTapAction(this))
        }
    }

    /**
     * A new adapter is built so its init copies the freshly loaded items. The list visibility is
     * not changed here.
     */
    fun refreshItemsList() {
        // Load the newly requested search data from the model.
        locationDetailsViewModel.loadItemsData()

        // Set the adapter for the items list.
        binding.itemsList.layoutManager = LinearLayoutManager(parent)
        itemsListAdapter = ItemsListAdapter()
        binding.itemsList.adapter = itemsListAdapter
    }

    fun refreshImage() {
        // Refresh the requested search data from the model.
        locationDetailsViewModel.refreshImage()

        // Refresh the 'image' view.
        binding.icon.setImageBitmap(locationDetailsViewModel.locationDetailsData.image)
    }

    fun refreshText(text: String) {
        // Refresh the requested search data from the model.
        locationDetailsViewModel.refreshText(text)

        // Refresh the 'text' view.
        binding.text.text = text
    }

    /**
     * The adapter checks the index against both its own list and the model.
     */
    fun refreshItemText(index: Int, text: String) {
        // Update the text in the data model.
        itemsListAdapter?.refreshItemText(index, text)
    }

    fun refreshFavouriteImage() {
        // Refresh the favorite image.
        locationDetailsViewModel.refreshFavouriteImage()

        // Show the favorite image in the view.
        binding.favoritesIcon.setImageBitmap(locationDetailsViewModel.favouriteImage)
    }

    fun didLoadWeatherInfo() {
        // Mark the weather load in the data model.
        locationDetailsViewModel.loadLoadWeatherInfo()

        // Refresh the weather details in the UI.
        refreshLocationWeatherDetails()
    }

    fun didLoadWikiInfo() {
        // Mark the load in the data model.
        locationDetailsViewModel.didLoadWikiInfo()

        // Refresh the wikipedia details in the UI.
        refreshLocationWikipediaDetails()
    }

    fun didLoadWikiImage(index: Int) {
        // Mark the load in the data model.
        val image = locationDetailsViewModel.didLoadWikiImage(index = index)

        // Add the image to the list in the UI.
        wikiImageListAdapter?.didLoadImage(indexToUpdate = index, image = image)
    }

    fun didLoadLastWikiImage() {
        // Set the progress bar to hidden.
        wikiImageListAdapter?.didLoadLastImage()
    }

    fun didLoadWikiImageDescription(index: Int) {
        // Refresh the description details in the data model.
        val description = locationDetailsViewModel.didLoadWikiImageDescription(index)

        // Refresh the details in the UI.
        wikiImageListAdapter?.didLoadDescription(index, description)
    }

    fun refreshButtonText(index: Int, text: String) {
        // Refresh the text in the UI.
        buttonsAdapter?.refreshButtonText(index = index, text = text)
    }

    fun refreshButtonImage(index: Int) {
        // Refresh the image in the UI.
        buttonsAdapter?.refreshButtonImage(index = index)
    }

    fun refreshPublicTransportVehiclesList() {
        // Refresh the public transport details in the UI.
        vehiclesAdapter?.refreshPublicTransportVehiclesList()

    }

    /**
     * Lines first, then vehicles, each reloaded from the model. An empty list is only hidden; its
     * adapter keeps its previous items. selectedLines is not reset here.
     */
    fun refreshPublicTransportSection() {
        // Reload the public transport lines data.
        locationDetailsViewModel.loadPublicTransportLinesData()

        // If no lines available.
        if (locationDetailsViewModel.locationDetailsData.publicTransportLines.isEmpty()) binding.publicTransportLinesList.visibility =
            View.GONE else {
            // Refresh now the lines list.
            linesAdapter?.setItems(locationDetailsViewModel.locationDetailsData.publicTransportLines)

            // Finally mark the list as visible.
            binding.publicTransportLinesList.visibility = View.VISIBLE
        }

        // Reload the public transport vehicles.
        locationDetailsViewModel.loadPublicTransportVehiclesData()

        // If no vehicles available.
        if (locationDetailsViewModel.locationDetailsData.publicTransportVehicles.isEmpty()) binding.publicTransportList.visibility =
            View.GONE else {
            // Refresh now the vehicles list.
            vehiclesAdapter?.setItems(locationDetailsViewModel.locationDetailsData.publicTransportVehicles)

            // Finally mark the list as visible.
            binding.publicTransportList.visibility = View.VISIBLE
        }
    }

    fun showBusyIndicator() {
        // Mark the progress bar visible.
        binding.progressBar.setIsVisible(true)
    }

    fun hideBusyIndicator() {
        // Mark the progress bar hidden.
        binding.progressBar.setIsVisible(false)
    }

    /**
     * Refresh the UI with the data from the data model.
     *
     * @param firstTime - marks if we need to load all the data or only to refresh some components.
     */
    private fun fillContent(firstTime: Boolean = false) {
        // Set the data, if any, for various components.
        buttonsAdapter?.setItems(locationDetailsViewModel.locationDetailsData.buttons)

        // Change the visibility of the items list.
        binding.itemsList.visibility = if (locationDetailsViewModel.locationDetailsData.items.isEmpty()) View.GONE else View.VISIBLE
        // If there are any items.
        if (locationDetailsViewModel.locationDetailsData.items.isNotEmpty()) {
            itemsListAdapter?.setItems(locationDetailsViewModel.locationDetailsData.items)
        }

        // Change the visibility of the lines list.
        binding.publicTransportLinesList.visibility =
            if (locationDetailsViewModel.locationDetailsData.publicTransportLines.isEmpty()) View.GONE else View.VISIBLE
        // If there are any lines.
        if (locationDetailsViewModel.locationDetailsData.publicTransportLines.isNotEmpty()) {
            linesAdapter?.setItems(locationDetailsViewModel.locationDetailsData.publicTransportLines)
        }

        // Change the visibility of the public transport vehicles list.
        binding.publicTransportList.visibility =
            if (locationDetailsViewModel.locationDetailsData.publicTransportVehicles.isEmpty()) View.GONE else View.VISIBLE
        // If there are any vehicles.
        if (locationDetailsViewModel.locationDetailsData.publicTransportVehicles.isNotEmpty()) {
            vehiclesAdapter?.setItems(locationDetailsViewModel.locationDetailsData.publicTransportVehicles)
        }

        // Change the visibility of the text view.
        binding.text.visibility = if (locationDetailsViewModel.locationDetailsData.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // If there is a text.
        if (locationDetailsViewModel.locationDetailsData.text.isNullOrEmpty().not()) {
            binding.text.text = locationDetailsViewModel.locationDetailsData.text
        }

        // Change the visibility of the description view.
        binding.description.visibility =
            if (locationDetailsViewModel.locationDetailsData.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // If there is a description.
        if (locationDetailsViewModel.locationDetailsData.description.isNullOrEmpty()
                .not()
        ) {
            binding.description.text = locationDetailsViewModel.locationDetailsData.description
        }

        // Refresh the image view.
        binding.icon.setImageBitmap(locationDetailsViewModel.locationDetailsData.image)

        // Refresh the favorite image view.
        binding.favoritesIcon.setImageBitmap(locationDetailsViewModel.favouriteImage)

        // Load the newly requested search data from the model.
        if (!firstTime) {
            // Reset the wikipedia section.
            locationDetailsViewModel.locationDetailsData.wikipediaText = null
            binding.wikiTitle.visibility = View.GONE
            locationDetailsViewModel.locationDetailsData.wikipediaDescription = null
            binding.wikiDescription.visibility = View.GONE
            locationDetailsViewModel.locationDetailsData.wikipediaUrl = null
            binding.wikiImageList.adapter = null
            binding.wikiImageList.visibility = View.GONE
        }
    }

    /**
     * Refresh the UI with the data from the data model.
     *
     * @param isInLandscape     indicates if the panel will be displayed in portrait mode(0)
     *                          or landscape mode(1).
     * @param firstTime         marks the case when the panel is visible for the first time after the fragment creation.
     */
    private fun setConstraints(isInLandscape: Boolean, firstTime: Boolean = false) {
        val mapActivity = parent ?: return

        // Calculate the top margin of the view port.
        val topPadding =
            if (mapActivity.toolbars.isToolbarVisible()) mapActivity.getStatusBarHeight() + mapActivity.toolbars.getToolbarHeight() else mapActivity.getStatusBarHeightForAllVersions()

        // Calculate the panel height.
        val screenHeight = AppUtils.getScreenHeight(mapActivity)
        val detailsFragmentWidth =
            (AppUtils.getScreenWidth(mapActivity) * locationDetailsLandscapeWidthPanelFactor).toInt()

        // Calculate the width of the panel.
        if (isInLandscape) mapActivity.updateBottomPanelWidth(detailsFragmentWidth)

        // The navigation bar inset is subtracted only on tablets running API 33 or newer.
        // Everywhere else it is 0, so the landscape height only excludes the status bar and
        // map_buttons_padding.
        val bottomPadding =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mapActivity.resources.getBoolean(
                    R.bool.isTablet
                )
            ) {
                activity?.windowManager?.currentWindowMetrics?.windowInsets?.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
                )?.bottom ?: 0
            } else {
                0
            }

        // Calculate the height of the panel.
        mapActivity.updateBottomPanelHeight(
            if (isInLandscape) {
                screenHeight - bottomPadding - mapActivity.getStatusBarHeightForAllVersions() - mapActivity.resources.getDimension(
                    R.dimen.map_buttons_padding
                ).toInt()
            } else {
                (screenHeight * LOCATION_DETAILS_PANEL_FACTOR).toInt()
            }
        )

        // Deferred to the next pre-draw so the header and root have been laid out and their sizes
        // are valid. The peek height equals the header height, so a collapsed sheet shows exactly
        // the header.
        binding.header.doOnPreDraw {
            // Keep the measured height of the panel content.
            if (measuredHeight == 0) {
                measuredHeight = binding.root.measuredHeight
            }

            // In landscape place the panel below the top bars.
            if (isInLandscape) {
                (binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                    layoutParams.topMargin = topPadding
                    layoutParams.width = detailsFragmentWidth
                    binding.root.layoutParams = layoutParams
                }
            }

            // Keep only the header visible while the panel is collapsed.
            mapActivity.bottomSheetView.bottomSheetBehavior?.peekHeight = binding.header.height
        }

        // Only the first display shows the panel and decides whether it can be dragged. Dragging
        // is turned off only in landscape when more than two entries are on the back stack. With
        // two or fewer it always stays enabled.
        if (firstTime) {
            // Display the bottom panel and in case of displaying the panel in landscape mode,
            // do not allow the panel to be dragged.
            if (mapActivity.getBackStackEntryCount() > 2) {
                mapActivity.setBottomSheetSwipeEnabled(swipeEnabled = !isInLandscape)
            } else {
                mapActivity.setBottomSheetSwipeEnabled(swipeEnabled = true)
            }

            // Show the bottom panel.
            mapActivity.showBottomPanel()
        }
    }

    /**
     * Calculate the actions sheet columns count.
     *
     * @param isInLandscape tells if the configuration is landscape.
     *
     * @return how many columns do we need to fit big buttons.
     */
    private fun getColumnsCount(isInLandscape: Boolean): Int {
        val detailsFragmentWidth: Int = parent!!.run {
            val screenWidth = AppUtils.getScreenWidth(this)
            if (!isInLandscape) {
                screenWidth
            } else {
                (screenWidth * locationDetailsLandscapeWidthPanelFactor).toInt()
            }
        }

        // Width taken by five buttons.
        val offset = 5 * resources.getDimension(R.dimen.list_item_height_medium).toInt()

        return if (detailsFragmentWidth - offset >= AppUtils.getSizeInPixels(80)) {
            5
        } else {
            4
        }
    }

    /**
     * The Wikipedia section is shown only when the model has a title. With init set, no image
     * adapter is created and the existing one, possibly null, is reattached. Otherwise a new
     * adapter is made whose image width limit is three times the shorter screen side, for example
     * 3 * 1080 = 3240 px for a 1080x2340 screen, or 0 without a parent.
     */
    private fun refreshLocationWikipediaDetails(init: Boolean = false) {
        // If there is a title to display in the wikipedia section.
        locationDetailsViewModel.locationDetailsData.wikipediaText?.let {
            // Set the text.
            binding.wikiTitle.apply {
                visibility = View.VISIBLE
                text = it
            }

            // Set the description value if any.
            binding.wikiDescription.apply {
                visibility = View.VISIBLE
                maxLines = 5
                text = locationDetailsViewModel.locationDetailsData.wikipediaDescription
            }

            // Get the url and keep it to be used when title clicked.
            val wikipediaUrl = locationDetailsViewModel.locationDetailsData.wikipediaUrl

            // Make the title clickable.
            val textColor = ContextCompat.getColor(
                GEMApplication.applicationContext,
                android.R.color.holo_blue_dark
            )
            binding.wikiTitle.setTextColor(textColor)
            // The url is captured when this section is filled, not when the title is clicked.
            binding.wikiTitle.setOnClickListener {
                // Create the web view intent.
                val mIntent =
                    Intent(GEMApplication.applicationContext, WebActivity::class.java)

                // Pass the received url.
                mIntent.putExtra("url", wikipediaUrl)

                // Start the web view activity.
                GEMApplication.topActivity?.startActivity(mIntent)
            }

            // Make the text view expand on click.
            binding.wikiDescription.setOnClickListener {
                // Any limit below 10 means collapsed, so a click expands 5 lines to unlimited, and
                // the next click collapses back to 5.
                if (it is TextView) {
                    if (it.maxLines < 10) it.maxLines = Integer.MAX_VALUE
                    else it.maxLines = 5
                }
            }

            // Show the Wikipedia images if any.
            binding.wikiImageList.visibility = View.VISIBLE
        }

        // If no wikipedia details to display.
        if (locationDetailsViewModel.locationDetailsData.wikipediaText == null) {
            // Make the wikipedia components hidden.
            binding.wikiTitle.visibility = View.GONE
            binding.wikiDescription.visibility = View.GONE
            binding.wikiImageList.visibility = View.GONE
        }

        if (!init) {
            // Initialize the adapter for Wikipedia pictures section.
            val maxWidth =
                parent?.run { AppUtils.getScreenWidth(this).coerceAtMost(AppUtils.getScreenHeight(this)) * 3 }
                    ?: 0
            wikiImageListAdapter = WikiImagesListAdapter(
                parent as AppCompatActivity?,
                locationDetailsViewModel,
                maxWidth
            )

            // Set the model in the adapter.
            locationDetailsViewModel.loadWikiImagesList()
        }

        binding.wikiImageList.layoutManager =
            LinearLayoutManager(GEMApplication.applicationContext, RecyclerView.HORIZONTAL, false)
        binding.wikiImageList.adapter = wikiImageListAdapter
    }

    /**
     * The weather panel lives in the activity layout, not in this fragment. It is shown only when
     * the model has a weather image, and the air quality row only when its text is non-empty.
     */
    private fun refreshLocationWeatherDetails() {
        // Load the weather panel in the parent.
        val weatherBinding = parent?.contentMainBinding ?: return

        // If there is a valid details panel.
        if (locationDetailsViewModel.locationDetailsData.weatherImage != null) {
            // Show the weather panel.
            weatherBinding.locationDetailsWeatherPanel.root.visibility = View.VISIBLE

            // Notify the SDK on weather click.
            weatherBinding.locationDetailsWeatherPanel.root.setOnClickListener {
                GEMSdkCall.post(WeatherTapAction(this@LocationDetailsFragment))
            }

            // Fill it with the weather details from the data model.
            weatherBinding.locationDetailsWeatherPanel.apply {
                currentConditionIcon.setImageBitmap(
                    locationDetailsViewModel.locationDetailsData.weatherImage
                )
                currentConditionTemperature.text =
                    locationDetailsViewModel.locationDetailsData.weatherTemperature
                currentConditionTemperatureUnit.text =
                    locationDetailsViewModel.locationDetailsData.weatherTemperatureUnit

                // If no air quality details to display.
                if (locationDetailsViewModel.locationDetailsData.weatherAirQualityIndex.isNullOrEmpty()) {
                    airQualityIndexText.visibility = View.GONE
                    airQualityIndexImage.visibility = View.GONE
                } else {
                    // Show it.
                    airQualityIndexText.apply {
                        text = locationDetailsViewModel.locationDetailsData.weatherAirQualityIndex
                        visibility = View.VISIBLE
                    }

                    // Set the color for the box icon.
                    airQualityIndexImage.apply {
                        setBackgroundColor(locationDetailsViewModel.locationDetailsData.weatherAirQualityIndexColor)
                        visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // Otherwise hide the weather panel.
            weatherBinding.locationDetailsWeatherPanel.root.visibility = View.GONE
        }
    }

    /**
     * The buttons can be reordered by drag and drop. During the drag only this adapter's list is
     * rearranged. The model learns the move once, through didMoveButton, when the drop finishes.
     */
    inner class ButtonsAdapter : GEMGenericAdapter<LocationDetailsButtonItem>(),
        ActionCompletionContract {
        init {
            // Set menu items (buttons).
            setListItems(locationDetailsViewModel.locationDetailsData.buttons)
        }

        override fun getViewHolder(
            itemViewGroup: View,
            viewType: Int
        ): GEMGenericViewHolder<LocationDetailsButtonItem> {
            return ButtonsViewHolder(itemViewGroup)
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.location_details_button
        }

        /**
         * Removing then inserting keeps the other items in order. For example, moving from 1 to 3
         * shifts items 2 and 3 down by one.
         */
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            // Retrieve the old item.
            val item = this.listItems.removeAt(oldPosition)

            // Move in data list.
            this.listItems.add(newPosition, item)

            // Notify adapter.
            notifyItemMoved(oldPosition, newPosition)
        }

        /**
         * Highlights the picked-up button with a gray fill and contrasting text. onRowClear
         * restores the same colors that bind uses.
         */
        override fun onRowSelected(myViewHolder: RecyclerView.ViewHolder) {
            // If night mode is on.
            if (isNightThemeOn) {
                // When user picks up the cell.
                (myViewHolder as? ButtonsViewHolder)?.button?.apply {
                    // Set the new background color.
                    this.backgroundTintList = ContextCompat.getColorStateList(
                        GEMApplication.applicationContext,
                        R.color.dark_gray_color
                    )

                    // Set the new text color.
                    this.setTextColor(Color.WHITE)
                }
            } else {
                // When user picks up the cell.
                (myViewHolder as? ButtonsViewHolder)?.button?.apply {
                    // Set the new background color.
                    this.backgroundTintList = ContextCompat.getColorStateList(
                        GEMApplication.applicationContext,
                        R.color.light_gray_color
                    )

                    // Set the new text color.
                    this.setTextColor(Color.BLACK)
                }
            }
        }

        override fun onRowClear(myViewHolder: RecyclerView.ViewHolder) {
            // If night mode is on.
            if (isNightThemeOn) {
                // When user stops holding the cell.
                (myViewHolder as? ButtonsViewHolder)?.button?.apply {
                    // Reset to night mode colors.
                    this.backgroundTintList = ContextCompat.getColorStateList(
                        GEMApplication.applicationContext,
                        R.color.color_surface_variant_dark
                    )
                    this.setTextColor(
                        ContextCompat.getColor(
                            GEMApplication.applicationContext,
                            R.color.default_text_color_config_dark
                        )
                    )
                }
            } else {
                // When user stops holding the cell.
                (myViewHolder as? ButtonsViewHolder)?.button?.apply {
                    // Reset to day mode colors.
                    this.backgroundTintList = ContextCompat.getColorStateList(
                        GEMApplication.applicationContext,
                        R.color.color_surface_variant_light
                    )
                    this.setTextColor(
                        ContextCompat.getColor(
                            GEMApplication.applicationContext,
                            R.color.default_text_color_config_light
                        )
                    )
                }
            }
        }

        override fun onDragAndDropFinished(from: Int, to: Int) {
            // Notify the listener that the user moved an item.
            GEMSdk.post(ButtonMoveAction(this@LocationDetailsFragment, from, to))
        }

        /**
         * Out-of-range indexes and empty text are ignored. The index is checked against the
         * model's button list, and the adapter's list is expected to have the same length. The
         * model entry is updated first, then copied into the adapter.
         */
        fun refreshButtonText(index: Int, text: String) {
            if (index < 0 || index >= locationDetailsViewModel.locationDetailsData.buttons.size || text.isEmpty()) {
                return
            }

            locationDetailsViewModel.locationDetailsData.buttons[index]?.text = text
            listItems[index] =
                locationDetailsViewModel.locationDetailsData.buttons[index]
            notifyItemChanged(index)
        }

        /**
         * The same index rule as refreshButtonText applies. The new icon comes from the view model
         * and is written to the model before the row is redrawn.
         */
        fun refreshButtonImage(index: Int) {
            if (index < 0 || index >= locationDetailsViewModel.locationDetailsData.buttons.size) {
                return
            }

            val buttonIcon =
                this@LocationDetailsFragment.locationDetailsViewModel.refreshButtonImage(index = index)
            locationDetailsViewModel.locationDetailsData.buttons[index]?.image = buttonIcon
            listItems[index] =
                locationDetailsViewModel.locationDetailsData.buttons[index]
            notifyItemChanged(index)
        }


        inner class ButtonsViewHolder(itemView: View) :
            GEMGenericViewHolder<LocationDetailsButtonItem>(itemView) {
            val button: MaterialButton = itemView.findViewById(R.id.details_button)

            /**
             * adapterPosition is read when the click happens, so it follows any drag reordering
             * done since binding.
             */
            init {
                // Setting listeners
                button.setOnClickListener {
                    // Call the SDK settings callback.
                    GEMSdk.post(ButtonTapAction(this@LocationDetailsFragment, this))
                }
            }

            /**
             * The booking button keeps its bitmap's own colors; every other icon is tinted for the
             * current theme. The type is compared against enum ordinals.
             */
            override fun bind(data: LocationDetailsButtonItem?, pos: Int) {
                if (data != null) {
                    button.apply {
                        // Set the icon image.
                        val buttonIcon = if (data.image != null) {
                            BitmapDrawable(resources, data.image)
                        } else {
                            null
                        }
                        icon = buttonIcon

                        // Set the color filter for buttons that have an icon.
                        iconTint =
                            if (data.type != GEMLocationDetailsView.TLocationDetailsButtonType.EOpenBooking.ordinal) ContextCompat.getColorStateList(
                                GEMApplication.applicationContext,
                                if (isNightThemeOn) R.color.map_icon_color_dark else R.color.map_icon_color
                            )
                            else null

                        // Set the button title.
                        text = data.text

                        // If night mode is on.
                        if (isNightThemeOn) {
                            // Set to night mode colors.
                            this.backgroundTintList = ContextCompat.getColorStateList(
                                GEMApplication.applicationContext,
                                R.color.color_surface_variant_dark
                            )
                            this.setTextColor(
                                ContextCompat.getColor(
                                    GEMApplication.applicationContext,
                                    R.color.default_text_color_config_dark
                                )
                            )
                        } else {
                            // Set to day mode colors.
                            this.backgroundTintList = ContextCompat.getColorStateList(
                                GEMApplication.applicationContext,
                                R.color.color_surface_variant_light
                            )
                            this.setTextColor(
                                ContextCompat.getColor(
                                    GEMApplication.applicationContext,
                                    R.color.default_text_color_config_light
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The items are copied from the model when the adapter is created, and refreshItemsList builds
     * a new adapter to pick up a reload.
     */
    inner class ItemsListAdapter : GEMGenericAdapter<LocationDetailsListItem>() {
        init {
            // Set search list items.
            setListItems(locationDetailsViewModel.locationDetailsData.items)
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.image_text_list_item
        }

        override fun getViewHolder(
            parent: View,
            itemViewType: Int
        ): GEMGenericViewHolder<LocationDetailsListItem> {
            return ItemsListViewHolder(parent)
        }

        /**
         * The index must be valid for both the adapter list and the model list, otherwise nothing
         * happens.
         */
        fun refreshItemText(index: Int, text: String) {
            // Make sure the item index is valid and also against the data model.
            if (index < 0 || index >= this.listItems.size || index >= locationDetailsViewModel.locationDetailsData.items.size) {
                return
            }

            // Refresh the item in the data model.
            locationDetailsViewModel.refreshItemText(index, text)

            // Refresh the item.
            this.listItems[index] = locationDetailsViewModel.locationDetailsData.items[index]
            notifyItemChanged(index)
        }

        inner class ItemsListViewHolder(itemView: View) :
            GEMGenericViewHolder<LocationDetailsListItem>(itemView) {
            private val icon: ImageView = itemView.findViewById(R.id.icon)
            private val text: TextView = itemView.findViewById(R.id.text)
            private val divider: MaterialDivider = itemView.findViewById(R.id.divider)

            override fun bind(
                data: LocationDetailsListItem?, pos: Int
            ) {
                if (data != null) {
                    // Get the text color.
                    val textColor = ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                    )

                    // Default value.
                    @DrawableRes val iconResourceId: Int =
                        when (data.imageType) {
                            GEMLocationDetailsView.TLocationDetailsImageType.ESaveAsContact.ordinal -> R.drawable.ic_save_contact_24
                            GEMLocationDetailsView.TLocationDetailsImageType.EWhatsNearby.ordinal -> R.drawable.ic_whats_nearby_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESearchAround.ordinal -> R.drawable.ic_search_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESetAsHomeLocation.ordinal -> R.drawable.ic_home_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESetAsWorkLocation.ordinal -> R.drawable.ic_work_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESetAsParkedCar.ordinal -> R.drawable.ic_parked_car_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESetAlert.ordinal -> R.drawable.ic_alerts_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ESetRoadblock.ordinal -> R.drawable.ic_add_roadblock_24
                            GEMLocationDetailsView.TLocationDetailsImageType.ERange.ordinal -> R.drawable.ic_range_24
                            else -> 0
                        }

                    // Set the image.
                    icon.apply {
                        if (iconResourceId != 0) {
                            setImageResource(iconResourceId)
                        }

                        // The tint is applied even when no drawable was set.
                        setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                    }

                    // Set the text.
                    text.text = data.text
                    text.setTextColor(textColor)

                    // Set the divider color.
                    divider.dividerColor = ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
                    )

                    // Set the background.
                    itemView.rootView.background = ContextCompat.getDrawable(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn) R.drawable.item_ripple_effect_config_dark else R.drawable.item_ripple_effect_config_light
                    )

                    // Set the click listener.
                    itemView.setOnClickListener {
                        // Call the SDK settings callback.
                        GEMSdk.post(ItemTapAction(this@LocationDetailsFragment, pos))
                    }
                }
            }
        }
    }

    /**
     * The adapter gets the model's line list at creation. setItems is used later to refresh it.
     */
    inner class LinesAdapter : GEMGenericAdapter<LocationDetailsPTLineData>() {
        init {
            // Set the data.
            setListItems(locationDetailsViewModel.locationDetailsData.publicTransportLines)
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.pt_lines_list_item
        }

        override fun getViewHolder(
            itemViewGroup: View,
            viewType: Int
        ): GEMGenericViewHolder<LocationDetailsPTLineData> {
            return LinesViewHolder(itemViewGroup)
        }

        inner class LinesViewHolder(itemView: View) :
            GEMGenericViewHolder<LocationDetailsPTLineData>(itemView) {
            private val linesTextView: TextView = itemView.findViewById(R.id.lines_text_view)

            /**
             * Every bind reads the shared selectedLines count, so the dimming, the padding and the
             * clear button depend on the whole list, not only this row. That is why a click on one
             * badge rebinds the whole adapter.
             */
            override fun bind(data: LocationDetailsPTLineData?, pos: Int) {
                if (data != null) {
                    // Set the new background color.
                    linesTextView.apply {
                        // Set the line name.
                        text = data.publicTransportLineName

                        // Set the text color.
                        setTextColor(data.publicTransportLineTextColor)

                        // Change the background color of the text title.
                        val shapeDrawable = GradientDrawable()
                        // The corner radius and the 2 px stroke are in pixels. A visible outline
                        // is drawn only for a pure black badge in night theme or a pure white
                        // badge in day theme; any other color gets a transparent stroke.
                        shapeDrawable.cornerRadius = 20f
                        shapeDrawable.setColor(data.publicTransportLineBackgroundColor)

                        // If night theme is on.
                        if (isNightThemeOn) {
                            // If the background color is not black.
                            if (data.publicTransportLineBackgroundColor != Color.BLACK) shapeDrawable.setStroke(
                                2,
                                Color.TRANSPARENT
                            ) else shapeDrawable.setStroke(
                                2,
                                Color.WHITE
                            )
                        } else {
                            // If the background color is not white.
                            if (data.publicTransportLineBackgroundColor != Color.WHITE) shapeDrawable.setStroke(
                                2,
                                Color.TRANSPARENT
                            ) else shapeDrawable.setStroke(
                                2,
                                Color.BLACK
                            )
                        }

                        // Set the new background to the text title.
                        background = shapeDrawable
                    }

                    // Get the padding.
                    val sidePadding = resources.getDimension(R.dimen.list_item_padding).toInt()

                    // Update the lines look and the clear button by the number of selected lines.
                    when (selectedLines) {
                        // With no line selected, every badge is fully opaque, the clear button is
                        // hidden and the list gets equal side padding.
                        0 -> {
                            linesTextView.alpha = 1.0f
                            // Hide the clear button.
                            binding.publicTransportClearButton.visibility = View.GONE

                            // Add padding to lines.
                            binding.publicTransportLinesList.setPadding(
                                sidePadding,
                                0,
                                sidePadding,
                                0
                            )
                        }
                        // When every line is selected the selection is reset: all flags are
                        // cleared and the counter goes back to 0, so selecting all lines ends the
                        // same as selecting none. The clear button is hidden and the padding is
                        // made symmetric again.
                        listItems.size -> {
                            // Unselect all lines.
                            for (i in listItems.indices) {
                                val ptLineInfo = listItems[i]
                                ptLineInfo?.isSelected = false
                            }

                            // Reset the selected lines count.
                            selectedLines = 0

                            // Hide the clear button.
                            binding.publicTransportClearButton.visibility = View.GONE

                            // Add padding to lines.
                            binding.publicTransportLinesList.setPadding(
                                sidePadding,
                                0,
                                sidePadding,
                                0
                            )
                        }
                        else -> {
                            // If this PT line should be selected.
                            if (data.isSelected) {
                                // With some but not all lines selected, selected badges stay
                                // opaque and the others are dimmed to half alpha. The end padding
                                // is widened by the small icon size plus a small padding so the
                                // last badge clears the visible clear button.
                                linesTextView.alpha = 1.0f
                            } else {
                                linesTextView.alpha = 0.5f
                            }

                            // Show the clear button.
                            binding.publicTransportClearButton.visibility = View.VISIBLE

                            // Compensate for the clear button.
                            val endPadding =
                                resources.getDimension(R.dimen.small_icon_size)
                                    .toInt() + resources.getDimension(
                                    R.dimen.small_padding
                                ).toInt()

                            // Add padding to lines.
                            binding.publicTransportLinesList.setPadding(
                                sidePadding,
                                0,
                                endPadding,
                                0
                            )
                        }
                    }

                    // Set the on click listener.
                    linesTextView.setOnClickListener {
                        // Press/unpress the line.
                        data.isSelected = !data.isSelected

                        // If this line is pressed.
                        if (data.isSelected) {
                            // Increment the number of selected lines counter.
                            selectedLines++

                            // Call the SDK settings callback.
                            GEMSdk.post(LineSelectAction(this@LocationDetailsFragment, pos))
                        } else {
                            // Decrement the number of selected lines counter.
                            selectedLines--

                            // Call the SDK settings callback.
                            GEMSdk.post(LineDeselectAction(this@LocationDetailsFragment, pos))
                        }

                        // Notify the adapter.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    inner class VehiclesAdapter : GEMGenericAdapter<LocationDetailsPTVehicleData>() {
        init {
            // Set the model.
            setListItems(locationDetailsViewModel.locationDetailsData.publicTransportVehicles)
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.pt_vehicles_list_item
        }

        override fun getViewHolder(
            itemViewGroup: View,
            viewType: Int
        ): GEMGenericViewHolder<LocationDetailsPTVehicleData> {
            return VehiclesViewHolder(itemViewGroup)
        }

        /**
         * Reloads the vehicles from the model and replaces the adapter items in one step.
         */
        fun refreshPublicTransportVehiclesList() {
            // Reload the public transport vehicles.
            locationDetailsViewModel.loadPublicTransportVehiclesData()

            // Refresh the vehicles list.
            setItems(locationDetailsViewModel.locationDetailsData.publicTransportVehicles)
        }

        inner class VehiclesViewHolder(itemView: View) :
            GEMGenericViewHolder<LocationDetailsPTVehicleData>(itemView) {
            private val vehicleIcon: ImageView = itemView.findViewById(R.id.vehicle_icon)
            private val routeLineName: TextView =
                itemView.findViewById(R.id.route_line_name)
            private val routeDestination: TextView =
                itemView.findViewById(R.id.route_destination)
            private val status: TightTextView = itemView.findViewById(R.id.status)
            private val departureTime: TextView =
                itemView.findViewById(R.id.departure_time)
            private val departureTimeUnit: TextView =
                itemView.findViewById(R.id.departure_time_unit)
            private val wheelchairIcon: ImageView = itemView.findViewById(R.id.wheelchair_icon)
            private val bicycleIcon: ImageView = itemView.findViewById(R.id.bicycle_icon)
            private val divider: MaterialDivider = itemView.findViewById(R.id.material_divider)

            override fun bind(data: LocationDetailsPTVehicleData?, pos: Int) {
                if (data != null) {
                    // Get the text color.
                    val textColor = ContextCompat.getColor(
                        GEMApplication.applicationContext,
                        if (isNightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                    )

                    // Set value for each visible element.
                    vehicleIcon.setImageBitmap(data.publicTransportVehicleImage)
                    routeLineName.text = data.publicTransportVehicleName
                    routeDestination.text = data.publicTransportVehicleDestination
                    departureTime.text = data.publicTransportVehicleDepartureTime

                    // Change the status, departure time and unit color based on the arrival/departure on time status.
                    when (data.publicTransportVehicleStatusColor) {
                        GEMLocationDetailsView.TPublicTransportVehicleTimeStatusColor.EBlue.ordinal -> {
                            status.setTextColor(Color.BLUE)
                            departureTime.setTextColor(Color.BLUE)
                            departureTimeUnit.setTextColor(Color.BLUE)
                        }
                        GEMLocationDetailsView.TPublicTransportVehicleTimeStatusColor.EGreen.ordinal -> {
                            // Get the color from the resources.
                            parent?.run {
                                val greenColor = ContextCompat.getColor(
                                    this,
                                    R.color.neon_green
                                )
                                status.setTextColor(greenColor)
                                departureTime.setTextColor(greenColor)
                                departureTimeUnit.setTextColor(greenColor)
                            }
                        }
                        GEMLocationDetailsView.TPublicTransportVehicleTimeStatusColor.ERed.ordinal -> {
                            status.setTextColor(Color.RED)
                            departureTime.setTextColor(Color.RED)
                            departureTimeUnit.setTextColor(Color.RED)
                        }
                        GEMLocationDetailsView.TPublicTransportVehicleTimeStatusColor.EDefault.ordinal -> {
                            // Go back to the default colors.
                            status.setTextColor(textColor)
                            departureTime.setTextColor(textColor)
                            departureTimeUnit.setTextColor(textColor)
                        }
                    }

                    // Set the routeLineName background color and text color.
                    routeLineName.setTextColor(data.publicTransportVehicleTextColor)
                    // This uses the same outline rule as the line badges: a border only for pure
                    // black in night theme or pure white in day theme.
                    val shapeDrawable = GradientDrawable()
                    shapeDrawable.cornerRadius = 20f
                    shapeDrawable.setColor(data.publicTransportVehicleBackgroundColor)

                    // If night theme is on.
                    if (isNightThemeOn) {
                        // If the background color is not black.
                        if (data.publicTransportVehicleBackgroundColor != Color.BLACK) shapeDrawable.setStroke(
                            2,
                            Color.TRANSPARENT
                        ) else shapeDrawable.setStroke(2, Color.WHITE)
                    } else {
                        // If the background color is not white.
                        if (data.publicTransportVehicleBackgroundColor != Color.WHITE) shapeDrawable.setStroke(
                            2,
                            Color.TRANSPARENT
                        ) else shapeDrawable.setStroke(2, Color.BLACK)
                    }

                    // Finally set the new background to the lines title.
                    routeLineName.background = shapeDrawable

                    // Set the status string if present.
                    if (data.publicTransportVehicleStatus.isNotEmpty()) status.text =
                        data.publicTransportVehicleStatus

                    // Set the departure time unit string if present.
                    if (data.publicTransportVehicleDepartureTimeUnit.isNotEmpty()) departureTimeUnit.text =
                        data.publicTransportVehicleDepartureTimeUnit

                    // Check if there's something to display and change the visibility accordingly.
                    status.setIsVisible(data.publicTransportVehicleStatus.isNotEmpty())
                    departureTimeUnit.setIsVisible(
                        data.publicTransportVehicleDepartureTimeUnit.isNotEmpty()
                    )

                    // See if we need to display the wheelchair icon.
                    wheelchairIcon.setIsVisible(data.publicTransportVehicleHasWheelchairSupport)

                    // See if we need to display the bicycle icon.
                    bicycleIcon.setIsVisible(data.publicTransportVehicleHasBicycleSupport)

                    // Count how many icons visible.
                    parent?.run {
                        // Calculate the panel width.
                        val panelWidth: Int =
                            if (isLandscape) (AppUtils.getScreenWidth(this) * locationDetailsLandscapeWidthPanelFactor).toInt() else AppUtils.getScreenWidth(this)

                        // Calculate max available width for longest route destination title.
                        val fragmentResources = this@LocationDetailsFragment.resources
                        val miniatureIconSize =
                            fragmentResources.getDimension(R.dimen.options_menu_padding).toInt()
                        // Worked example with a 1080 px panel, list_item_padding of 32 px,
                        // options_menu_padding of 48 px, maps_item_padding of 24 px and a 100 px
                        // departure text. Without optional icons the status gets 1080 - 64 - 3*48
                        // - 0 - 100 = 772 px. With the wheelchair icon it gets 1080 - 64 - 4*48 -
                        // 24 - 100 = 700 px.
                        val maxTitleWidthRemovePadding =
                            fragmentResources.getDimension(R.dimen.list_item_padding).toInt()
                        val sidePadding =
                            fragmentResources.getDimension(R.dimen.maps_item_padding).toInt()

                        // Get the departure time approximate width.
                        val departureTimeWidth =
                            if (departureTimeUnit.visibility == View.VISIBLE) AppUtils.getTextWidth(
                                departureTimeUnit
                            ) else AppUtils.getTextWidth(departureTime)

                        // Get the visible icons count.
                        var visibleIconsCount = 3
                        // Three icon slots are always reserved. Each optional icon (wheelchair,
                        // bicycle) adds one more slot and one side padding.
                        var visiblePaddingCount = 0

                        // Add wheelchair icon to the visible icons count
                        if (wheelchairIcon.visibility == View.VISIBLE) {
                            visibleIconsCount++
                            visiblePaddingCount++
                        }

                        // Add bicycle icon to the visible icons count.
                        if (bicycleIcon.visibility == View.VISIBLE) {
                            visibleIconsCount++
                            visiblePaddingCount++
                        }

                        // Adjust status text width based on number of visible icons.
                        status.maxWidth =
                            panelWidth - maxTitleWidthRemovePadding * 2 - visibleIconsCount * miniatureIconSize - sidePadding * visiblePaddingCount - departureTimeWidth
                    }

                    // Set the click listener.
                    itemView.setOnClickListener {
                        // Call the SDK settings callback.
                        GEMSdk.post(VehicleTapAction(this@LocationDetailsFragment, pos))
                    }

                    // Set the UI according to the theme.
                    routeDestination.setTextColor(textColor)
                    vehicleIcon.setColorFilter(textColor)
                    wheelchairIcon.setColorFilter(textColor)
                    bicycleIcon.setColorFilter(textColor)
                    itemView.setBackgroundResource(
                        if (isNightThemeOn) R.drawable.item_ripple_effect_config_dark else R.drawable.item_ripple_effect_config_light
                    )

                    // Set the color for the divider.
                    divider.setDividerColor(
                        ContextCompat.getColor(
                            GEMApplication.applicationContext,
                            if (isNightThemeOn) R.color.divider_color_dark else R.color.divider_color_light
                        )
                    )
                }
            }
        }
    }
}
