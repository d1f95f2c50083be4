package com.lorvonex.androidsphere.map

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Bridges native toolbar views to the Android UI. Every UI change is posted to
 * GEMApplication.uiHandler, so these methods can be called from any thread. Views are kept in
 * toolbarsMap, keyed by viewId.
 */
object GEMToolbarView {
    private val toolbarsMap = HashMap<Long, View>()

    /**
     * Uses the top activity if it is a MapActivity, otherwise baseMapActivity. When both are null,
     * every posted update below does nothing.
     */
    private fun mapActivity(): MapActivity? =
        GEMApplication.topActivity?.let { it as? MapActivity } ?:
        GEMApplication.baseMapActivity

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post{
            mapActivity()?.toolbars?.apply {
                openToolbar(viewId)
            } ?: run {
                GEMSdk.post { didCloseView(viewId) }
            }
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post{
            mapActivity()?.let {
                it.toolbars.closeToolbar(viewId)
                // The map entry is removed only when an activity exists. Otherwise the view stays
                // registered.
                toolbarsMap.remove(viewId)
            }
        }
    }

    fun registerToolbar(viewId: Long, view: View) {
        toolbarsMap[viewId] = view
    }

    fun getToolbar(viewId: Long) = toolbarsMap[viewId]

    private fun toggleVisibility(viewId: Long) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.toggleToolbarVisibility(viewId) }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refresh(viewId) }
    }

    private fun refreshLeftButtonState(viewId: Long, isEnabled: Boolean) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refreshToolbarLeftButtonState(viewId, isEnabled) }
    }

    private fun refreshLeftButtonBadge(viewId: Long, text: String) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refreshToolbarLeftButtonBadge(viewId, text) }
    }

    private fun refreshLeftButtonProgress(viewId: Long, progress: Float) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refreshToolbarLeftButtonProgress(viewId, progress) }
    }

    private fun refreshRightButtonState(viewId: Long, isEnabled: Boolean) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refreshToolbarRightButtonState(viewId, isEnabled) }
    }

    private fun refreshRightButton(viewId: Long, text: String, isEnabled: Boolean) {
        GEMApplication.uiHandler.post{ mapActivity()?.toolbars?.refreshToolbarRightButton(viewId, text, isEnabled) }
    }

    private fun refreshButtonState(viewId: Long, index: Int, isEnabled: Boolean) {
        GEMApplication.uiHandler.post {
            val toolbarView = toolbarsMap[viewId]
            if (toolbarView != null) {
                try {
                    // Buttons are found by tag getButtonsIdsBase(viewId) + index; for viewId 2,
                    // button 3 has tag 603. A tagged view of another type makes the cast throw,
                    // and the update is then skipped.
                    val btn = toolbarView.findViewWithTag<MaterialButton>(getButtonsIdsBase(viewId) + index)

                    mapActivity()?.let { activity ->
                        activity.toolbars?.let { toolbars ->
                            // Enable the associated button.
                            btn?.isEnabled = isEnabled

                            // Update the enabled state.
                            val bottomToolbarButtonList = toolbars.toolbarViewModel.bottomToolbarButtonList
                            // An index outside the view model's list updates only the button view,
                            // not the list.
                            if (bottomToolbarButtonList.isNotEmpty() && index in bottomToolbarButtonList.indices)
                                bottomToolbarButtonList[index].buttonIsEnabled = isEnabled
                        }
                    }
                } catch (_: ClassCastException) {
                }
            }
        }
    }

    @Suppress("unused")
    private fun refreshButtonImage(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            val toolbarView = toolbarsMap[viewId]
            if (toolbarView != null) {
                // Uses the same tag scheme as refreshButtonState, so the tagged view must be an
                // ImageView.
                val imageView = toolbarView.findViewWithTag<ImageView>(getButtonsIdsBase(viewId) + index)
                if (imageView != null) {
                    // The icon is requested square, at the toolbar icon dimension in pixels.
                    GEMApplication.appResources.getDimension(R.dimen.toolbar_icon_size).toInt().let { s ->
                        val imageBytes = getButtonImage(viewId, index, s, s)
                        val bitmap = AppUtils.createBitmap(imageBytes, s, s)
                        imageView.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    private fun refreshButtonProgress(viewId: Long, index: Int, progress: Float) {
        GEMApplication.uiHandler.post {
            val toolbarView = toolbarsMap[viewId]
            if (toolbarView != null) {
                // Containers are found by tag getButtonsContainerIdsBase(viewId) + index; for
                // viewId 0, button 1's container has tag 101.
                toolbarView.findViewWithTag<ConstraintLayout>(getButtonsContainerIdsBase(viewId) + index)?.let { container ->
                    val progressBar = container.findViewById<ProgressBar?>(R.id.progress_bar)
                    if (progressBar != null) {
                        // Progress is a 0..1 fraction shown as a percent, so 0.42 becomes 42. Any
                        // negative value hides the bar.
                        if (progress >= 0f) {
                            progressBar.visibility = View.VISIBLE
                            progressBar.progress = (progress * 100).toInt()
                        } else progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun refreshButtonBadge(viewId: Long, index: Int, text: String) {
        GEMApplication.uiHandler.post {
            val toolbarView = toolbarsMap[viewId]
            if (toolbarView != null) {
                toolbarView.findViewWithTag<ConstraintLayout>(getButtonsContainerIdsBase(viewId) + index)?.let { container ->
                    val badgeText = container.findViewById<TextView?>(R.id.badge_text)
                    badgeText?.let {
                        // An empty string hides the badge.
                        if (text.isNotEmpty()) {
                            badgeText.visibility = View.VISIBLE
                            badgeText.text = text

                            // A single character uses the one-digit size. Anything longer uses the
                            // two-digit size.
                            if (text.length == 1)
                                badgeText.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    GEMApplication.appResources.getDimension(R.dimen.badge_text_size_one_digit)
                                )
                            else
                                badgeText.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    GEMApplication.appResources.getDimension(R.dimen.badge_text_size_two_digits)
                                )

                            // The typeface is reset to normal for every other text, so a bold "!"
                            // does not carry over to later badges.
                            if (text == "!") badgeText.setTypeface(null, Typeface.BOLD)
                            else badgeText.setTypeface(null, Typeface.NORMAL)
                        } else badgeText.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun refreshSearchBarImage(viewId: Long, appRunsOnline: Boolean) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.refreshSearchBarImage(viewId, appRunsOnline) }
    }

    private fun refreshSearchBarText(viewId: Long, text: String) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.refreshSearchBarText(viewId, text) }
    }

    private fun refreshSearchBarHint(viewId: Long, hint: String) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.refreshSearchBarHint(viewId, hint) }
    }

    private fun refreshRouteDescriptionField(viewId: Long, fromText: String, toText: String, updateVehicleImage: Boolean) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.refreshRouteDescriptionField(viewId, fromText, toText, updateVehicleImage) }
    }

    private fun refreshVehicleMenu(viewId: Long) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.refreshVehicleMenu(viewId) }
    }

    private fun startRightButtonCountDownTimer(viewId: Long, interval: Int) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.startRightButtonCountDownTimer(viewId, interval) }
    }

    private fun pauseRightButtonCountDownTimer(viewId: Long) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.pauseRightButtonCountDownTimer(viewId) }
    }

    private fun resumeRightButtonCountDownTimer(viewId: Long) {
        GEMApplication.uiHandler.post { mapActivity()?.toolbars?.resumeRightButtonCountDownTimer(viewId) }
    }

    /**
     * Container and button tag bases for a viewId; for viewId 4 they are 500 and 1000.
     */
    fun getButtonsContainerIdsBase(viewId: Long) = (viewId + 1) * 100
    fun getButtonsIdsBase(viewId: Long) = (viewId + 1) * 200

    external fun getButtonsCount(viewId: Long): Int
    external fun getType(viewId: Long): Int
    external fun getTitle(viewId: Long): String
    external fun didCreateView(viewId: Long)

    enum class TToolbarType {
        ESetDepartureWaypoint,
        ESetIntermediateWaypoint,
        ESetDestinationWaypoint,
        ERouteOverviewTop,
        ERouteOverviewBottom,
        EMapTop,
        EMapBottom,
        ESetHome,
        ESetWork,
        ESetParkedCar,
        ESetRoadblock,
        EBetterRoute
    }

    external fun getButtonType(viewId: Long, index: Int): Int
    external fun isButtonEnabled(viewId: Long, index: Int): Boolean
    external fun isLeftButtonEnabled(viewId: Long): Boolean
    external fun getButtonProgress(viewId: Long, index: Int): Float
    external fun getLeftButtonProgress(viewId: Long): Float
    external fun getButtonBadgeText(viewId: Long, index: Int): String
    external fun getLeftButtonBadgeText(viewId: Long): String
    external fun getButtonImage(viewId: Long, index: Int, width: Int, height: Int): ByteArray
    external fun getLeftButtonImage(viewId: Long, width: Int, height: Int): ByteArray
    external fun getLeftButtonText(viewId: Long): String
    external fun isRightButtonEnabled(viewId: Long): Boolean
    external fun getRightButtonImage(viewId: Long, width: Int, height: Int): ByteArray
    external fun getRightButtonText(viewId: Long): String
    external fun getVehicleImage(viewId: Long, width: Int, height: Int): ByteArray
    external fun getVehicleMenuItemsCount(viewId: Long): Int
    external fun getVehicleMenuSelectedItem(viewId: Long): Int
    external fun getVehicleMenuImage(viewId: Long, index: Int, size: Int): ByteArray
    external fun getVehicleMenuText(viewId: Long, index: Int): String
    external fun getFromText(viewId: Long): String
    external fun getToText(viewId: Long): String
    external fun getSearchBarImage(viewId: Long, width: Int, height: Int): ByteArray
    external fun getSearchBarText(viewId: Long): String
    external fun getSearchBarHint(viewId: Long): String
    external fun didCloseView(viewId: Long)
    external fun didTapButton(viewId: Long, index: Int)
    external fun didTapLeftButton(viewId: Long)
    external fun didTapRightButton(viewId: Long)
    external fun didTapSearchField(viewId: Long)
    external fun didTapSearchBarClearButton(viewId: Long)
    external fun didTapRouteDescriptionField(viewId: Long)
    @Suppress("unused")
    external fun didTapVehicleMenuItem(viewId: Long, index: Int)

    enum class TToolbarButtonType {
        EText,
        EAddWaypoint,
        ERouteDescription,
        ERouteProfile,
        ESearch,
        EMapStyles,
        EMaps,
        ESettings,
        ETime,
        EDashCam
    }
}
