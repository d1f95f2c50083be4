package com.lorvonex.androidsphere.map

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import kotlin.math.max

/**
 * Fills the traffic and safety-alarm sections of the navigation top panel from NavInfoViewModel.
 * In landscape it also adds up the width each section needs.
 */
class NavInfoView(private val parent: MapActivity) : IOrientationChangeListener, IDriverAssistanceView {
    private val topPanelMaxMargin = AppUtils.getSizeInPixels(20)
    private val safetyAlarmTitleColor = AppUtils.getColor(R.color.hud_text)
    private val safetyPanelMarginForCompass = AppUtils.getSizeInPixels(15)
    private val trafficPanelBackgroundColor = Color.WHITE
    private val topPanelPadding = AppUtils.getSizeInPixels(10)
    private val trafficDelayMargin = AppUtils.getSizeInPixels(5)
    private var isLandscape = false
    private var firstRun = -1
    /**
     * In landscape these are only added to with +=, so each holds a running sum of widths, not the
     * width of one panel.
     */
    private var trafficPanelWidth = 0
    private var safetyPanelWidth = 0
    private lateinit var turnByTurnViewModel: TurnByTurnViewModel
    private lateinit var navInfoViewModel: NavInfoViewModel

    private fun handleTrafficInfo() = with(parent.contentMainBinding.navigationTopPanel) {
        with(navInfoViewModel) {
            var shown = false
            if (navInfo.trafficImage != null) {
                trafficPanel.visibility = View.VISIBLE
                // With no camera or social alarm image, the traffic panel gets the drawable with
                // rounded bottom corners and a top margin one pixel smaller.
                if (navInfo.safetyCameraAlarmImage == null && navInfo.socialAlarmImage == null) {
                    trafficPanel.background =
                        GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)
                    val layoutParams = trafficImage.layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(
                        navigationPanelPadding,
                        navigationPanelPadding - AppUtils.getSizeInPixels(1),
                        navigationPanelPadding,
                        navigationPanelPadding
                    )
                    // The same LayoutParams instance is given to both trafficImage and
                    // endOfSection, so any later change to one object affects both views.
                    endOfSection.layoutParams = layoutParams
                } else {
                    trafficPanel.background = GEMApplication.getDrawableResource(R.drawable.white_button)
                    val layoutParams = trafficImage.layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(
                        navigationPanelPadding,
                        navigationPanelPadding,
                        navigationPanelPadding,
                        navigationPanelPadding
                    )
                    endOfSection.layoutParams = layoutParams
                }

                // The color is applied to whichever drawable was just assigned, so this must run
                // after the background is chosen above.
                trafficPanel.background.setBackgroundColor(trafficPanelBackgroundColor)

                // The bitmap is only rebound when the view model reports a new image. A null image
                // clears the view.
                if (!bSameTrafficImage) {
                    trafficImage.setImageBitmap(navInfo.trafficImage)
                }

                if (navInfo.isInsideTraffic == true && navInfo.endOfSectionImage != null) {
                    endOfSection.visibility = View.VISIBLE
                    // The end-of-section bitmap is only set while the view has no drawable. A
                    // later, different endOfSectionImage does not replace the one already shown.
                    if (endOfSection.drawable == null) {
                        endOfSection.setImageBitmap(navInfo.endOfSectionImage)
                    }
                } else {
                    endOfSection.visibility = View.GONE
                }

                // Each text is only assigned when it differs from what the view already shows.
                if (trafficEventDescription.text != navInfo.trafficEventDescription) {
                    trafficEventDescription.text = navInfo.trafficEventDescription
                }

                // A non-empty prefix gets a trailing space, so "in" becomes "in " and stays apart
                // from the distance number.
                var trafficPrefix = navInfo.distanceToTrafficPrefix
                if (!trafficPrefix.isNullOrEmpty()) {
                    trafficPrefix += " "
                }

                // Prefix and suffix are mutually exclusive. Whichever text changed last stays
                // visible and the other is hidden. If both change in one call, the suffix wins
                // because this block runs second.
                if (distanceToTrafficPrefix.text != trafficPrefix) {
                    distanceToTrafficPrefix.text = trafficPrefix
                    distanceToTrafficPrefix.visibility = View.VISIBLE
                    distanceToTrafficSuffix.visibility = View.GONE
                }

                // A non-empty suffix gets a leading space, so it stays apart from the unit before
                // it.
                var trafficSuffix = navInfo.distanceToTrafficSuffix
                if (!trafficSuffix.isNullOrEmpty()) {
                    trafficSuffix = " $trafficSuffix"
                }

                if (distanceToTrafficSuffix.text != trafficSuffix) {
                    distanceToTrafficSuffix.text = trafficSuffix
                    distanceToTrafficSuffix.visibility = View.VISIBLE
                    distanceToTrafficPrefix.visibility = View.GONE
                }

                if (distanceToTraffic.text != navInfo.distanceToTraffic) {
                    distanceToTraffic.text = navInfo.distanceToTraffic
                }

                if (distanceToTrafficUnit.text != navInfo.distanceToTrafficUnit) {
                    distanceToTrafficUnit.text = navInfo.distanceToTrafficUnit
                }

                if (trafficDelayTime.text != navInfo.trafficDelayTime) {
                    trafficDelayTime.text = navInfo.trafficDelayTime
                }

                if (trafficDelayTimeUnit.text != navInfo.trafficDelayTimeUnit) {
                    trafficDelayTimeUnit.text = navInfo.trafficDelayTimeUnit
                }

                // In landscape the panel width is derived from the widths of its texts
                val eventDescrWidth =
                    if (isLandscape) AppUtils.getTextWidth(trafficEventDescription) else 0

                // This width is the sum of the five text widths plus 10 mm. It is only measured in
                // landscape and is 0 in portrait.
                val timePanelWidth =
                    if (isLandscape) AppUtils.getTextWidth(distanceToTrafficPrefix) +
                        AppUtils.getTextWidth(distanceToTraffic) +
                        AppUtils.getTextWidth(distanceToTrafficUnit) +
                        AppUtils.getTextWidth(trafficDelayTime) +
                        AppUtils.getTextWidth(trafficDelayTimeUnit) +
                        AppUtils.getSizeInPixelsFromMM(10)
                    else 0
                var trafficDelayPanelWidth = timePanelWidth

                // Distance and unit are each hidden when null or empty. Each one widens the delay
                // panel only when shown in landscape.
                if (!navInfo.trafficDelayDistance.isNullOrEmpty()) {
                    trafficDelayDistance.visibility = View.VISIBLE
                    if (trafficDelayDistance.text != navInfo.trafficDelayDistance) {
                        trafficDelayDistance.text = navInfo.trafficDelayDistance
                    }
                    if (isLandscape) {
                        trafficDelayPanelWidth += trafficDelayMargin + AppUtils.getTextWidth(trafficDelayDistance)
                    }
                } else {
                    trafficDelayDistance.visibility = View.GONE
                }

                if (!navInfo.trafficDelayDistanceUnit.isNullOrEmpty()) {
                    trafficDelayDistanceUnit.visibility = View.VISIBLE
                    if (trafficDelayDistanceUnit.text != navInfo.trafficDelayDistanceUnit) {
                        trafficDelayDistanceUnit.text = navInfo.trafficDelayDistanceUnit
                    }
                    if (isLandscape) {
                        trafficDelayPanelWidth += AppUtils.getTextWidth(trafficDelayDistanceUnit)
                    }
                } else {
                    trafficDelayDistanceUnit.visibility = View.GONE
                }


                // Example: padding 10 px, image 48 px, description 200 px, delay panel 150 px
                // gives 3*10 + 48 + max(200, 150) = 278 px added to the running width.
                if (isLandscape) {
                    trafficPanelWidth +=
                        topPanelPadding * 3 + trafficImage.width + max(
                            eventDescrWidth, trafficDelayPanelWidth
                        )
                }

                shown = true
            }

            // Without a traffic image the whole traffic panel is hidden.
            if (!shown) {
                trafficPanel.visibility = View.GONE
            }
        }
    }

    private fun handleSafetyAlarmInfo() = with(parent.contentMainBinding.navigationTopPanel) {
        with(navInfoViewModel) {
            // navInfoType is compared against enum ordinals. Navigation-instruction data fills the
            // top panel and tracking data fills trackingAlarmPanel. Any other type changes
            // nothing.
            if (navInfoType == GEMNavInfoView.TNavInfoType.ENavigationInstruction.ordinal) {
                navigationPanelContainer.visibility = View.VISIBLE
                alarmPanel.visibility = View.VISIBLE
                alarmIconContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                alarmDistanceContainer.setPadding(0, 0, 0, 0)
                votingPanel.visibility = View.GONE
                alarmScore.visibility = View.GONE

                alarmPanel.background =
                    GEMApplication.getDrawableResource(R.drawable.bottom_rounded_white_button)

                if (parent.isNightThemeOn) {
                    alarmPanel.background.setBackgroundColor(Color.BLACK)
                } else {
                    alarmPanel.background.setBackgroundColor(Color.WHITE)
                }

                var show = false

                if (!bSameCameraAlarmImage) {
                    alarmIcon.setImageBitmap(navInfo.safetyCameraAlarmImage)
                }

                navInfo.safetyCameraAlarmImage?.let {
                    // A zero-height bitmap is skipped to avoid dividing by zero. Example: a 60x40
                    // bitmap with an icon height of 90 gives a ratio of 1.5 and a width of 135.
                    if (it.height > 0) {
                        val aspectRation =
                            (it.width.toFloat()).div(it.height.toFloat())
                        alarmIcon.layoutParams.width =
                            (alarmIcon.layoutParams.height * aspectRation).toInt()
                        if (isLandscape) {
                            safetyPanelWidth += alarmIcon.layoutParams.width
                        }
                    }
                }

                // The unit is only considered when a distance exists, so a unit never shows on its
                // own.
                navInfo.distanceToSafetyCameraAlarm?.let {
                    distanceToAlarm.visibility = View.VISIBLE
                    if (parent.isNightThemeOn) {
                        distanceToAlarm.setTextColor(Color.WHITE)
                    } else {
                        distanceToAlarm.setTextColor(Color.BLACK)
                    }
                    if (distanceToAlarm.text != it) {
                        distanceToAlarm.text = it
                    }
                    if (isLandscape) {
                        safetyPanelWidth += AppUtils.getTextWidth(distanceToAlarm)
                    }
                    navInfo.distanceToSafetyCameraAlarmUnit?.let { unit ->
                        distanceToAlarmUnit.visibility = View.VISIBLE
                        if (parent.isNightThemeOn) {
                            distanceToAlarmUnit.setTextColor(Color.WHITE)
                        } else {
                            distanceToAlarmUnit.setTextColor(Color.BLACK)
                        }
                        if (distanceToAlarmUnit.text != unit) {
                            distanceToAlarmUnit.text = unit
                        }
                        if (isLandscape) {
                            safetyPanelWidth += AppUtils.getTextWidth(distanceToAlarmUnit)
                        }
                    } ?: run {
                        distanceToAlarmUnit.visibility = View.GONE
                    }
                    show = true
                }

                // No distance hides both the distance and its unit.
                if (!show) {
                    distanceToAlarm.visibility = View.GONE
                    distanceToAlarmUnit.visibility = View.GONE
                }
            } else if (navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                with(parent.contentMainBinding.trackingAlarmPanel) {
                    root.visibility = View.VISIBLE
                    // The background and text colors follow the night theme on every call.
                    val bgColor = ContextCompat.getColor(parent, if (parent.isNightThemeOn) {
                            R.color.speed_panel_background_dark
                        } else {
                            R.color.speed_panel_background_light
                        }
                    )
                    AppUtils.setBackgroundColor(root.background, bgColor)
                    val textColor = if (parent.isNightThemeOn) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                    if (!bSameCameraAlarmImage) {
                        alarmIcon.setImageBitmap(navInfo.safetyCameraAlarmImage)
                    }

                    navInfo.safetyCameraAlarmImage?.let {
                        if (it.height > 0) {
                            val aspectRation =
                                (it.width.toFloat()).div(it.height.toFloat())
                            alarmIcon.layoutParams.width =
                                (alarmIcon.layoutParams.height * aspectRation).toInt()
                        }
                    }

                    navInfo.distanceToSafetyCameraAlarm?.let {
                        distanceToAlarm.visibility = View.VISIBLE
                        distanceToAlarm.setTextColor(textColor)
                        if (distanceToAlarm.text != it) {
                            distanceToAlarm.text = it
                        }
                        navInfo.distanceToSafetyCameraAlarmUnit?.let { unit ->
                            distanceToAlarmUnit.visibility = View.VISIBLE
                            distanceToAlarmUnit.setTextColor(textColor)
                            if (distanceToAlarmUnit.text != unit) {
                                distanceToAlarmUnit.text = unit
                            }
                        } ?: run {
                            distanceToAlarmUnit.visibility = View.GONE
                        }
                    } ?: run {
                        distanceToAlarm.visibility = View.GONE
                        distanceToAlarmUnit.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Resetting both flags forces the next update to rebind the traffic and camera bitmaps.
     */
    fun clear() = with(parent.contentMainBinding.navigationTopPanel) {
        Log.d(TAG, "setSafetyAlarmInfo clear")

        navInfoViewModel.run {
            bSameCameraAlarmImage = false
            bSameTrafficImage = bSameCameraAlarmImage
        }
        with(navInfoViewModel) {
            bSameCameraAlarmImage = false
            bSameTrafficImage = bSameCameraAlarmImage
        }

        // At night the instruction icon is tinted white. By day the filter is removed so the
        // icon's own colors show.
        if (parent.isNightThemeOn) {
            @Suppress("DEPRECATION")
            instructionIcon.setColorFilter(Color.WHITE)
        } else {
            @Suppress("DEPRECATION")
            instructionIcon.colorFilter = null
        }

        votingPanel.visibility = View.GONE
        alarmScore.visibility = View.GONE
    }

    companion object {
        private val TAG = NavInfoView::class.java.simpleName
    }
}
