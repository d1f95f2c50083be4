package com.lorvonex.androidsphere.map

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.setIsVisible
import com.lorvonex.androidsphere.utils.IOrientationChangeListener

class NavInfoView(private val parent: MapActivity, private val greenColor: Long, private val nSocialAlarmAnimationTimeMs: Long, private val resources: Resources) :
    IOrientationChangeListener, IDriverAssistanceView {

    private var isLandscape = false
    private var nDemoAnimationCount = 0

    // ***************************** TSR - Traffic Sign Recognition - image **************************************************************
    private lateinit var navInfoViewModel: NavInfoViewModel
    fun refreshTSRImage() {
        navInfoViewModel.loadTSRImage(resources.getDimension(R.dimen.nav_top_panel_alarm_img_size).toInt())
        val nd = parent.contentMainBinding
        // A null image from the view model hides the sign instead of keeping the previous one.
        navInfoViewModel.navInfo.tsrImage?.let {
            nd.trafficSignRecognitionImage.visibility = View.VISIBLE
            nd.trafficSignRecognitionImage.setImageBitmap(it)
        } ?: run {
            nd.trafficSignRecognitionImage.visibility = View.GONE
        }
    }
    // ---------------------------- TSR --------------------------------------------------------------------------------

    // ***************************** DriverAssistance **************************************************************
    fun refreshDriverAssistanceText(text: String) {
        setDriverAssistanceText(text, parent.contentMainBinding.navigationTopPanel.adasText)
    }

    // ---------------------------- DriverAssistance --------------------------------------------------------------------------------

    // *****************************Resize nav info view**************************************************************
    fun resize(viewSize: Int, onlyInPortraitMode: Boolean) {
        // With onlyInPortraitMode set, landscape ignores the request; sizes other than large or
        // small leave the sheet as it is.
        if (!onlyInPortraitMode || !isLandscape) {
            if (viewSize == GEMNavInfoView.TNavInfoViewSize.ELarge.ordinal) {
                parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state =
                    STATE_EXPANDED
            } else {
                if (viewSize == GEMNavInfoView.TNavInfoViewSize.ESmall.ordinal) {
                    parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state =
                        STATE_COLLAPSED
                }
            }
        }
    }

    // ---------------------------- Resize nav info view--------------------------------------------------------------------------------


    fun isBottomPanelExpanded(): Boolean {
        return parent.navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior?.state == STATE_EXPANDED
    }

    // ******************************Set social alarm bitmap**************************************************************
    private fun setSocialAlarm(
        socialAlarmPanel: Drawable,
        alarmPanel: LinearLayout,
        alarmIconContainer: RelativeLayout,
        alarmIcon: ImageView,
        alarmScore: TextView,
        alarmDistanceContainer: LinearLayout,
        alarmDistance: TextView,
        alarmDistanceUnit: TextView,
        votingPanel: LinearLayout,
        thumbUp: ImageView,
        thumbDown: ImageView
    ) {

        // Height and padding go back to their no-score defaults first, so a missing image never
        // leaves the score layout in place.
        alarmIconContainer.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        alarmDistanceContainer.setPadding(0, 0, 0, 0)

        val navInfo = navInfoViewModel.navInfo

        //---------------- Social Alarm Wrapper Start ------------------
        val socialAlarmImage: Bitmap?
        val socialAlarmScore: String?
        val distanceToAlarm: String?
        val distanceToAlarmaUnit: String?
        val socialAlarmTextColor: Int
        val socialAlarmlightBgColor: Int
        val socialAlarmCanBeVoted: Boolean
        val socialAlarmThumbDownImage = navInfo.socialAlarmThumbDownImage
        val socialAlarmThumbUpImage = navInfo.socialAlarmThumbUpImage

        navInfo.apply {
            socialAlarmImage = navInfo.socialAlarmImage
            socialAlarmScore = navInfo.socialAlarmScore
            distanceToAlarm = navInfo.distanceToSocialAlarm
            distanceToAlarmaUnit = navInfo.distanceToSocialAlarmUnit
            socialAlarmTextColor = navInfo.socialAlarmTextColor
            socialAlarmlightBgColor = navInfo.socialAlarmLightBackgroundColor
            socialAlarmCanBeVoted = navInfo.socialAlarmCanBeVoted
        }

        //---------------- Social Alarm Wrapper End ------------------

        if (!distanceToAlarm.isNullOrEmpty()) {
            alarmPanel.background = socialAlarmPanel
            setBackgroundColor(alarmPanel.background, socialAlarmlightBgColor)
        }

        // ----------------- SOCIAL ALARM IMAGE
        if (!navInfoViewModel.bSameSocialAlarmImage) {
            alarmIcon.setImageBitmap(navInfoViewModel.navInfo.socialAlarmImage)
        }
        socialAlarmImage?.let {
            // A zero height is skipped to avoid dividing by zero.
            if (it.height > 0) {
                val ratioWH = it.width.toFloat() / it.height.toFloat()
                // Width follows the bitmap's aspect ratio at the current height, e.g. a 100x50
                // image at height 40 gets width 80.
                alarmIcon.layoutParams.width = (alarmIcon.layoutParams.height * ratioWH).toInt()
            }
            // ---------------SOCIAL ALARM SCORE
            if (!socialAlarmScore.isNullOrEmpty()) {
                alarmScore.visibility = View.VISIBLE
                alarmScore.text = navInfoViewModel.navInfo.socialAlarmScore
                // With a score shown, the icon container grows to 60 and the distance moves 4
                // right to make room.
                alarmIconContainer.layoutParams.height = AppUtils.getSizeInPixels(60)
                alarmDistanceContainer.setPadding(AppUtils.getSizeInPixels(4), 0, 0, 0)
            } else {
                alarmScore.visibility = View.GONE
                alarmIconContainer.layoutParams.height =
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                alarmDistanceContainer.setPadding(0, 0, 0, 0)
            }
        }
        // ---------------SOCIAL ALARM DISTANCE and DISTANCE UNIT
        distanceToAlarm?.let { distance ->
            alarmDistance.visibility = View.VISIBLE
            alarmDistance.setTextColor(socialAlarmTextColor)

            // Text is written only when it differs, so repeated refreshes with the same distance
            // skip the update.
            if (alarmDistance.text != distance) {
                alarmDistance.text = distance
            }
            distanceToAlarmaUnit?.let { unit ->
                alarmDistanceUnit.visibility = View.VISIBLE
                alarmDistanceUnit.setTextColor(socialAlarmTextColor)
                if (alarmDistanceUnit.text != unit) {
                    alarmDistanceUnit.text = unit
                }
            } ?: run {
                alarmDistanceUnit.visibility = View.GONE
            }
        } ?: run {
            alarmDistance.visibility = View.GONE
            alarmDistanceUnit.visibility = View.GONE
        }
        //---------------SOCIAL ALARM VOTING PANEL
        if (socialAlarmCanBeVoted && socialAlarmThumbDownImage != null && socialAlarmThumbUpImage != null) {
            votingPanel.visibility = View.VISIBLE
            // Thumb bitmaps are bound once, only while the view has no drawable yet.
            if (thumbDown.drawable == null) thumbDown.setImageBitmap(socialAlarmThumbDownImage)
            thumbDown.setOnClickListener {
                // Taps are handed to the SDK through GEMSdk.post instead of calling the view model
                // on the UI thread.
                GEMSdk.post { navInfoViewModel.didTapSocialAlarmThumbDown() }
            }
            if (thumbUp.drawable == null) thumbUp.setImageBitmap(socialAlarmThumbUpImage)
            thumbUp.setOnClickListener {
                GEMSdk.post { navInfoViewModel.didTapSocialAlarmThumbUp() }
            }
        } else {
            votingPanel.visibility = View.GONE
        }
    }

    private var socialAlarmTimeOutMs = 0
    private var socialAlarmTimeOutStop = 0L
    fun setSocialAlarmPanelTimeOut(timeOutInSeconds: Int) {
        // Seconds become milliseconds, e.g. 5 gives 5000; zero or less draws nothing and starts no
        // repaint loop.
        socialAlarmTimeOutMs = timeOutInSeconds * 1000
        socialAlarmTimeOutStop = System.currentTimeMillis() + socialAlarmTimeOutMs
        updateSocialPanelBackground()
    }

    private fun updateSocialPanelBackground() {
        val elapsedTime = System.currentTimeMillis()
        // The repaint loop ends once the stop time passes, the timeout is zero, or a safety camera
        // image takes over the panel.
        if (elapsedTime < socialAlarmTimeOutStop && socialAlarmTimeOutMs > 0
            && navInfoViewModel.navInfo.safetyCameraAlarmImage == null
        ) {
            val navInfo = navInfoViewModel.navInfo
            // Tracking mode paints the tracking panel with a 35 bar size; every other mode paints
            // the top navigation panel with 8.
            if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.ETracking.ordinal) {
                parent.contentMainBinding.trackingSocialAlarmPanel.alarmPanel.background =
                    SocialAlertPanelColorBarDrawable(
                        navInfo.socialAlarmLightBackgroundColor,
                        navInfo.socialAlarmDarkBackgroundColor,
                        (socialAlarmTimeOutStop - elapsedTime).toFloat() / socialAlarmTimeOutMs,
                        AppUtils.getSizeInPixels(35)
                    )
            } else {
                parent.contentMainBinding.navigationTopPanel.alarmPanel.background =
                    NavTopPanelColorBarDrawable(
                        navInfo.socialAlarmLightBackgroundColor,
                        navInfo.socialAlarmDarkBackgroundColor,
                        (socialAlarmTimeOutStop - elapsedTime).toFloat() / socialAlarmTimeOutMs,
                        AppUtils.getSizeInPixels(8)
                    )
            }
            // Reposts itself every nSocialAlarmAnimationTimeMs so the bar shrinks as the timeout
            // runs down.
            GEMApplication.uiHandler.postDelayed(
                { updateSocialPanelBackground() },
                nSocialAlarmAnimationTimeMs
            )
        }
    }

    private var navInfoMenuFragment: NavInfoMenuFragment? = null
    /**
     * These calls do nothing while no menu fragment is attached.
     */
    fun refreshSearchItems() {
        navInfoMenuFragment?.refreshSearchItems()
    }

    fun refreshMenuItems() {
        navInfoMenuFragment?.refreshMenuItems()
    }

    fun refreshMenuItem(index: Int) {
        navInfoMenuFragment?.refreshMenuItem(index)
    }

    fun refreshMenuItemImage(index: Int) {
        navInfoMenuFragment?.refreshMenuItemImage(index)
    }

    fun refreshMenuItemImageColor(index: Int, imageColor: Int) {
        navInfoMenuFragment?.refreshMenuItemImageColor(index, imageColor)
    }

    /// ********** Demo text fade animation **********////
    private fun updateDemoTextAnimation(animationDuration: Int, animationSteps: Int) {
        // The loop stops itself once the demo text is GONE, so hiding the view is the only way it
        // ends.
        if (parent.contentMainBinding.navigationDemoText.visibility == View.GONE) return
        // Restarting the counter after the last step makes the fade out and back in loop for as
        // long as the text stays visible.
        if (nDemoAnimationCount == animationSteps) nDemoAnimationCount = 0
        var alpha = 255
        nDemoAnimationCount += 1
        if (nDemoAnimationCount <= animationSteps / 2) {
            // The first half of the steps fades out from 255 to 0; with animationSteps = 10 the
            // half is 5, and counts 1..5 give 204, 153, 102, 51, 0.
            alpha -= nDemoAnimationCount * 255 / (animationSteps / 2)
        } else {
            // Past the midpoint the alpha climbs back, so with 10 steps counts 6..10 give 51, 102,
            // 153, 204, 255 and the text fades in again.
            alpha = nDemoAnimationCount * 255 / (animationSteps / 2) - 255
        }
        parent.contentMainBinding.navigationDemoText.setTextColor(Color.argb(alpha, 255, 255, 255))
        // Each step waits duration / steps ms, e.g. 2000 ms over 10 steps reposts every 200 ms.
        GEMApplication.uiHandler.postDelayed(
            { updateDemoTextAnimation(animationDuration, animationSteps) },
            (animationDuration / animationSteps).toLong()
        )
    }

    /// ********** Set battery indicator **********////
    fun setBatteryIndicator(
        hideBatteryIndicator: Boolean,
        batteryLevel: Float,
        isBatteryCharging: Boolean
    ) {
        val navigationSpeedPanel = parent.contentMainBinding.navigationSpeedPanel
        // Level is bucketed into tens, e.g. 57.0 gives index 5; anything under 10 gives 0, shown
        // red unless charging.
        val batteryLevelIndex = (batteryLevel / 10).toInt()

        navInfoViewModel.loadBatteryIndicator(batteryLevelIndex)

        // Overspeeding or night theme flips the outline to white on a black fill; otherwise black
        // on white.
        val batteryColor = if (navInfoViewModel.navInfo.isOverspeeding == true ||
            parent.isNightThemeOn
        ) Color.WHITE else Color.BLACK
        val batteryBackgroundFillColor =
            if (navInfoViewModel.navInfo.isOverspeeding == true || parent.isNightThemeOn) Color.BLACK else Color.WHITE
        val batteryForegroundColor = if (isBatteryCharging) {
            greenColor.toInt()
        } else if (batteryLevelIndex < 1) Color.RED else batteryColor

        navigationSpeedPanel.batteryIndicatorBackground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.getBatteryIndicatorBackgroundBitmap())
            // MULTIPLY tints the bitmap with the chosen color.
            colorFilter = PorterDuffColorFilter(batteryColor, PorterDuff.Mode.MULTIPLY)
        }
        navigationSpeedPanel.batteryIndicatorFillBackground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.getBatteryIndicatorBackgroundFillBitmap())
            colorFilter =
                PorterDuffColorFilter(batteryBackgroundFillColor, PorterDuff.Mode.MULTIPLY)
        }
        navigationSpeedPanel.batteryIndicatorForeground.run {
            visibility = View.VISIBLE
            setImageBitmap(navInfoViewModel.getBatteryIndicatorForegroundBitmap())
            colorFilter =
                PorterDuffColorFilter(batteryForegroundColor, PorterDuff.Mode.MULTIPLY)
        }

        if (isBatteryCharging) {
            navigationSpeedPanel.chargingIndicator.run {
                visibility = View.VISIBLE
                colorFilter = PorterDuffColorFilter(
                    batteryColor,
                    PorterDuff.Mode.MULTIPLY
                )
                setImageBitmap(navInfoViewModel.getBatteryChargingBitmap())
            }
        } else {
            navigationSpeedPanel.chargingIndicator.setIsVisible(false)
        }
        // The listener is replaced on every call, so it uses the charging state from the latest
        // call.
        navigationSpeedPanel.root.setOnClickListener {
            // Let's check if the battery visualisation is visible and change state
            val isVisible =
                navigationSpeedPanel.batteryIndicatorBackground.visibility == View.VISIBLE
                        && navigationSpeedPanel.batteryIndicatorFillBackground.visibility == View.VISIBLE
                        && navigationSpeedPanel.batteryIndicatorForeground.visibility == View.VISIBLE
            navigationSpeedPanel.batteryIndicatorBackground.setIsVisible(!isVisible)
            navigationSpeedPanel.batteryIndicatorFillBackground.setIsVisible(!isVisible)
            navigationSpeedPanel.batteryIndicatorForeground.setIsVisible(!isVisible)

            // Hiding the battery also hides the charging icon; showing it brings the icon back
            // only while charging.
            if (isVisible) {
                navigationSpeedPanel.chargingIndicator.setIsVisible(false)
            } else {
                if (isBatteryCharging) {
                    navigationSpeedPanel.chargingIndicator.setIsVisible(true)
                }
            }

            GEMSdk.post { navInfoViewModel.didTapBatteryIndicator() }
        }

        // This runs last so hideBatteryIndicator overrides the VISIBLE set above.
        parent.contentMainBinding.navigationSpeedPanel.run {
            batteryIndicatorBackground.setIsVisible(!hideBatteryIndicator)
            batteryIndicatorFillBackground.setIsVisible(!hideBatteryIndicator)
            batteryIndicatorForeground.setIsVisible(!hideBatteryIndicator)
            chargingIndicator.setIsVisible(
                if (hideBatteryIndicator) false else isBatteryCharging
            )
        }

    }

    fun refreshHeadUpDisplayType(hudType: Int) {
        // Forwarded only in head-up display mode when that activity is on top; otherwise the call
        // does nothing.
        if (navInfoViewModel.navInfoType == GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal
            && GEMApplication.topActivity is HeadUpDisplayActivity
        ) {
            (GEMApplication.topActivity as HeadUpDisplayActivity).refreshHeadUpDisplayType(hudType)
        }
    }
}
