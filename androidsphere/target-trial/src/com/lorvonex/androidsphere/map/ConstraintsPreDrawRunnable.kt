package com.lorvonex.androidsphere.map

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.LocationDetailsPanelBinding

/**
 * Repositions the bottom-left map button and the weather panel around the details panel, using the
 * measured height of view.
 */
class ConstraintsPreDrawRunnable(
    private val view: View,
    private val activity: MapActivity,
    private val isLandscapeOrientation: Boolean,
    private val binding: LocationDetailsPanelBinding,
    private val barWidth: Int,
    private val firstTime: Boolean,
    private val fragment: LocationDetailsFragment,
    private val topBarHeight: Int
) : Runnable {

    override fun run() {
        val dragLineSize = activity.resources.getDimension(R.dimen.drag_line_height).toInt()
        val topPadding = activity.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val elementsPadding = activity.resources.getDimension(R.dimen.small_padding).toInt()
        val mediumHeight = activity.resources.getDimension(R.dimen.list_item_height_medium).toInt()
        // Example: a 200 px view, 8 drag line, 16 top padding, 2×8 padding and a 56 medium row
        // give a peek height of 296 px.
        var peekHeight = view.measuredHeight + dragLineSize + topPadding + (elementsPadding * 2) + mediumHeight

        // The sheet's peek height is set only when the back stack has exactly two entries.
        // Otherwise the sheet's current peek height is reused below.
        if (activity.getBackStackEntryCount() == 2) {
            activity.updateBottomPanelPeekHeight(peekHeight)
        }

        // A one-shot flag: it skips a single state update and is reset right after.
        if (!LocationDetailsFragment.shouldKeepPanelState) {
            activity.updateBottomPanelState(!isLandscapeOrientation)
        }
        LocationDetailsFragment.shouldKeepPanelState = false

        // Posting defers the scroll reset until after the current layout pass.
        binding.wikiScrollContainer.post(WikiScrollRunnable(binding))

        val parentLayout =
            activity.contentMainBinding.constraintLayoutContainer

        val mapButtonMargin = activity.resources.getDimension(R.dimen.map_buttons_padding).toInt()
        val fabButtonSize = activity.resources.getDimension(R.dimen.round_button_padding).toInt()

        if (activity.getBackStackEntryCount() != 2) {
            // A missing bottom sheet behavior counts as a peek height of 0.
            peekHeight = activity.bottomSheetView.bottomSheetBehavior?.peekHeight ?: 0
        }

        val constraintSet = ConstraintSet()
        // Cloning keeps all current constraints so only the anchors set below change.
        constraintSet.clone(parentLayout)

        if (isLandscapeOrientation) {
            // END is cleared before pinning START. Otherwise both sides stay anchored and the
            // panel is centred.
            constraintSet.clear(
                R.id.location_details_weather_panel,
                ConstraintSet.END
            )
            // The offset clears the side bar plus one button size.
            constraintSet.connect(
                R.id.location_details_weather_panel,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                mapButtonMargin + barWidth + fabButtonSize
            )

            constraintSet.connect(
                R.id.location_details_weather_panel,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                mapButtonMargin * 2
            )
            constraintSet.connect(
                R.id.bottom_left_button,
                ConstraintSet.BOTTOM,
                R.id.location_details_weather_panel,
                ConstraintSet.TOP,
                mapButtonMargin
            )
            constraintSet.connect(
                R.id.bottom_left_button,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                mapButtonMargin + barWidth + fabButtonSize
            )

            // Landscape always reports the layout, with the bottom bar at 0.
            GEMSdk.post(LandscapeLayoutAction(activity, topBarHeight, barWidth, firstTime, fragment))
        } else {
            val customBottomToolbar =
                activity.contentMainBinding.customBottomToolbar


            // With no peek height and a visible toolbar, the button sits above the toolbar.
            // Otherwise it clears the peeked sheet plus one button size.
            if (customBottomToolbar.visibility == View.VISIBLE && peekHeight == 0) {
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    R.id.custom_bottom_toolbar,
                    ConstraintSet.TOP,
                    mapButtonMargin
                )
            } else {
                constraintSet.connect(
                    R.id.bottom_left_button,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    mapButtonMargin + peekHeight + fabButtonSize
                )
            }

            constraintSet.connect(
                R.id.bottom_left_button,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                mapButtonMargin
            )
            // START is cleared so the END anchor alone places the panel on the right.
            constraintSet.clear(
                R.id.location_details_weather_panel,
                ConstraintSet.START
            )
            constraintSet.connect(
                R.id.location_details_weather_panel,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                mapButtonMargin * 2
            )
            constraintSet.connect(
                R.id.location_details_weather_panel,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                mapButtonMargin * 2 + peekHeight
            )

            // Portrait layout is reported only on the first run or when the measured height
            // changes. This avoids repeat calls for the same size.
            if (firstTime || fragment.measuredHeight != view.measuredHeight) {
                fragment.measuredHeight = view.measuredHeight
                GEMSdk.post(PortraitLayoutAction(activity, topBarHeight, firstTime, fragment))

            }
        }

        //always use applyTo to apply constraintSet to your ConstraintLayout
        constraintSet.applyTo(parentLayout)

    }

}
