package com.lorvonex.androidsphere.map

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import kotlin.math.min

// Handles the social alarm, current street name, lane and better route panels of the navigation
// info overlay.
class NavInfoView(private val parent: MapActivity) : IOrientationChangeListener, IDriverAssistanceView {
    
    private var isLandscape = false
    private var displayCurrentStreetName = false

    private var safetyPanelWidth = 0
    private val topPanelPadding = AppUtils.getSizeInPixels(1)
    
    private lateinit var navInfoViewModel: NavInfoViewModel

    private fun handleSocialAlarmInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        // Without a social alarm image, the top alarm panel and both tracking panels are hidden.
        // Returning early leaves safetyPanelWidth unchanged.
        if (viewModel.navInfo.socialAlarmImage == null) {
            topPanel.alarmPanel.visibility = View.GONE
            binding.trackingAlarmPanel.root.visibility = View.GONE
            binding.trackingSocialAlarmPanel.root.visibility = View.GONE
            return
        }

        // navInfoType holds an enum ordinal, so it is compared with ordinal values rather than
        // enum constants.
        if (viewModel.navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
            topPanel.navigationPanelContainer.visibility = View.VISIBLE
            topPanel.alarmPanel.visibility = View.VISIBLE

            val background = GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)

            setSocialAlarm(background,
                topPanel.alarmPanel,
                topPanel.alarmIconContainer,
                topPanel.alarmIcon,
                topPanel.alarmScore,
                topPanel.alarmDistanceContainer,
                topPanel.distanceToAlarm,
                topPanel.distanceToAlarmUnit,
                topPanel.votingPanel,
                topPanel.thumbUp,
                topPanel.thumbDown)

            // Calculate the safety panel width, starting with the alarm icon.
            if (isLandscape) {
                // The width is reset here and built up only in landscape. For example, a padding
                // of 2 px and a 40 px icon give 3 * 2 + 40 = 46 px before the distance and voting
                // parts are added.
                safetyPanelWidth = 3 * topPanelPadding +
                        topPanel.alarmIcon.width

                // Calculate the distance to social alarm width.
                if (viewModel.navInfo.distanceToSocialAlarm != null) {
                    safetyPanelWidth += AppUtils.getTextWidth(topPanel.distanceToAlarm)
                    // The unit text is counted only when a distance exists, because it is nested
                    // under that check.
                    if(viewModel.navInfo.distanceToSocialAlarmUnit != null)
                        safetyPanelWidth += AppUtils.getTextWidth(topPanel.distanceToAlarmUnit)
                }

                // Calculate the voting panel width.
                if (topPanel.votingPanel.visibility == View.VISIBLE) {
                    // The voting panel adds a fixed 10 mm gap, three paddings and both thumb
                    // widths. It counts only when setSocialAlarm has left the panel visible.
                    safetyPanelWidth += AppUtils.getSizeInPixelsFromMM(10) + 3 * topPanelPadding +
                            topPanel.thumbDown.width + topPanel.thumbUp.width
                }
            }

        } else if (viewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
            val trackingSocialAlarmPanel = parent.contentMainBinding.trackingSocialAlarmPanel
            trackingSocialAlarmPanel.root.visibility = View.VISIBLE
            val background = GEMApplication.getDrawableResource(R.drawable.speed_panel_background)

            setSocialAlarm(background,
                trackingSocialAlarmPanel.alarmPanel,
                trackingSocialAlarmPanel.alarmIconContainer,
                trackingSocialAlarmPanel.alarmIcon,
                trackingSocialAlarmPanel.alarmScore,
                trackingSocialAlarmPanel.alarmDistanceContainer,
                trackingSocialAlarmPanel.distanceToAlarm,
                trackingSocialAlarmPanel.distanceToAlarmUnit,
                trackingSocialAlarmPanel.votingPanel,
                trackingSocialAlarmPanel.thumbUp,
                trackingSocialAlarmPanel.thumbDown)
        }
    }

    private fun handleCurrentStreetNameInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        // Orientation is taken from the current screen size here, not from the isLandscape field.
        val isLandscapeOrientation = AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent)

        // The lane panel takes this slot, so the street name or road code is shown only when there
        // is no lane image.
        if (displayCurrentStreetName && (viewModel.navInfo.laneInfoImage == null)) {
            // With no street name, the road code image is shown instead, and the street text
            // container is hidden.
            if (viewModel.navInfo.currentStreetName.isNullOrEmpty()) {
                binding.currentStreetTextContainer.visibility = View.GONE
                val currentRoadCodeImage = viewModel.navInfo.currentRoadCodeImage
                if (currentRoadCodeImage != null) {
                    // The tag stores the last image id, so the bitmap and its size are reset only
                    // when the id changes.
                    if (binding.currentRoadCodeImage.tag != viewModel.currentRoadCodeImageId) {
                        binding.currentRoadCodeImage.tag = viewModel.currentRoadCodeImageId
                        binding.currentRoadCodeImage.layoutParams.width = currentRoadCodeImage.width
                        binding.currentRoadCodeImage.layoutParams.height = currentRoadCodeImage.height
                        binding.currentRoadCodeImage.setImageBitmap(currentRoadCodeImage)
                    }

                    //city name
                    if (viewModel.navInfo.currentCityName.isNullOrEmpty()) {
                        binding.cityText.visibility = View.GONE
                        (binding.currentRoadCodeImage.layoutParams as LinearLayout.LayoutParams).apply {
                            bottomMargin = 0
                        }
                    } else {
                        binding.cityText.visibility = View.VISIBLE
                        if(viewModel.navInfo.currentCityName != binding.cityText.text) {
                            binding.cityText.text = viewModel.navInfo.currentCityName
                            val maxCityTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                            // getDimension returns pixels, so the size is set in PX. min only
                            // shrinks the text to the maximum and never enlarges it.
                            binding.cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxCityTextSize, binding.cityText.textSize))
                        }

                        (binding.currentRoadCodeImage.layoutParams as LinearLayout.LayoutParams).apply {
                            // When a city line is shown below the road code, the road code image
                            // gets a small bottom margin.
                            bottomMargin = viewModel.resources.getDimension(R.dimen.small_padding).toInt()
                        }
                    }

                    // The position is adjusted before the container becomes visible, so it appears
                    // in its final place.
                    adjustCurrentRoadCodeImagePosition(isLandscapeOrientation)

                    binding.currentRoadCodeImageContainer.visibility = View.VISIBLE
                } else {
                    binding.currentRoadCodeImageContainer.visibility = View.GONE
                }
            } else {
                binding.currentRoadCodeImageContainer.visibility = View.GONE
                val text = viewModel.navInfo.currentStreetName
                // The text is reset, and its size clamped, only when the street name changes.
                if (text != binding.currentStreetText.text) {
                    binding.currentStreetText.text = text

                    //resize text if need it
                    val maxStreetTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                    binding.currentStreetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxStreetTextSize, binding.currentStreetText.textSize))
                }

                //city name
                if (viewModel.navInfo.currentCityName.isNullOrEmpty()) {
                    binding.currentCityText.visibility = View.GONE
                    (binding.currentStreetText.layoutParams as LinearLayout.LayoutParams).apply {
                        bottomMargin = viewModel.resources.getDimension(R.dimen.nav_demo_text_padding).toInt()
                    }
                } else {
                    binding.currentCityText.visibility = View.VISIBLE
                    if(viewModel.navInfo.currentCityName != binding.currentCityText.text) {
                        binding.currentCityText.text = viewModel.navInfo.currentCityName
                        val maxCityTextSize = viewModel.resources.getDimension(R.dimen.max_current_street_text_size)
                        binding.currentCityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(maxCityTextSize, binding.currentCityText.textSize))
                    }

                    (binding.currentStreetText.layoutParams as LinearLayout.LayoutParams).apply {
                        bottomMargin = AppUtils.getSizeInPixels(1)
                    }
                }

                adjustCurrentStreetTextPosition(isLandscapeOrientation)

                binding.currentStreetTextContainer.visibility = View.VISIBLE
            }
        }
    }

    private fun handleLaneInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val topPanel = binding.navigationTopPanel

        val lanesPane = binding.navigationLanePanel

        val laneInfoImage = viewModel.navInfo.laneInfoImage

        laneInfoImage?.let {
            // A lane image replaces the street name and road code, so both containers are hidden
            // first.
            if (binding.currentStreetTextContainer.visibility == View.VISIBLE) {
                binding.currentStreetTextContainer.visibility = View.GONE
            }

            if (binding.currentRoadCodeImageContainer.visibility == View.VISIBLE) {
                binding.currentRoadCodeImageContainer.visibility = View.GONE
            }

            // The bitmap is reset only when the view model reports a new lane image. The size
            // below is still applied on every call.
            if (!viewModel.bSameLaneInfoImage) {
                lanesPane.laneInformationImage.setImageBitmap(it)
            }

            lanesPane.laneInformationImage.layoutParams.width = it.width
            lanesPane.laneInformationImage.layoutParams.height = it.height

            adjustLaneContainerPosition(AppUtils.getScreenWidth(parent) > AppUtils.getScreenHeight(parent))

            lanesPane.root.visibility = View.VISIBLE
        } ?: run {
            // With no lane image, only the lane panel is hidden here. Street name visibility is
            // left to handleCurrentStreetNameInfo.
            binding.navigationLanePanel.root.visibility = View.GONE
        }
    }

    private fun handleBetterRouteInfo() {
        val binding = parent.contentMainBinding

        val viewModel = navInfoViewModel

        val navigationTopPanel = binding.navigationTopPanel

        val betterRouteInfo = viewModel.navInfo.betterRouteGain

        if (!betterRouteInfo.isNullOrEmpty()) {
            binding.betterRouteText.visibility = View.VISIBLE

            // The text and click listener are set again only when the gain text changes. A click
            // posts an action carrying this view to the SDK.
            if(binding.betterRouteText.text != viewModel.navInfo.betterRouteGain) {
                binding.betterRouteText.text = viewModel.navInfo.betterRouteGain
                binding.betterRouteText.setOnClickListener {
                    GEMSdk.post(NavInfoViewBetterRouteInfoAction(this))
                }
            }
        } else {
            binding.betterRouteText.visibility = View.GONE
        }
    }
}
