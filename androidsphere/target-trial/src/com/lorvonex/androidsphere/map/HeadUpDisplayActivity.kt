package com.lorvonex.androidsphere.map

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.addCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.HeadUpDisplayType1Binding
import com.lorvonex.androidsphere.databinding.HeadUpDisplayType2Binding
import com.lorvonex.androidsphere.databinding.HeadUpDisplayType3Binding
import com.lorvonex.androidsphere.databinding.HeadUpDisplayType4Binding
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * A full-screen landscape head-up display for one nav info view. It offers four layouts, chosen by
 * headUpDisplayType. Back presses are ignored, and the activity closes on a tap.
 */
class HeadUpDisplayActivity : GEMActivity() {
    private lateinit var navInfoViewModel: NavInfoViewModel

    private var binding: ViewBinding? = null

    private var isMetricSystem: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory passes the application to NavInfoViewModel. ViewModelProvider returns the
        // same instance for this activity across configuration changes.
        navInfoViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    NavInfoViewModel() as T
            })[NavInfoViewModel::class.java]

        // The layouts are shown in landscape only.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Defaults to metric when the extra is absent.
        this.isMetricSystem = intent.getBooleanExtra("isMetricSystem", true)

        // With no "viewId" extra, -1 is stored. That same id is later passed to onViewClosed.
        navInfoViewModel.viewId = intent.getLongExtra("viewId", -1)
        // The type is set before loadNavInfoData so the load runs for the head-up display type.
        navInfoViewModel.navInfoType = GEMNavInfoView.TNavInfoType.EHeadUpDisplay.ordinal
        val isLoadSuccessful = navInfoViewModel.loadNavInfoData()

        // This must run before setViews, because setViews only fills a binding whose type matches
        // headUpDisplayType. If the binding is still null or of another layout type, nothing is
        // filled.
        setHeadUpDisplayStyle()

        // Views are filled only when the load returns true. refreshNavInfo is looser and fills
        // them for any non-null result, including false.
        if (isLoadSuccessful == true)
            setViews()

        AppUtils.hideStatusBar(window)

        // Consume back presses
        onBackPressedDispatcher.addCallback(this) { }
    }

    override fun onDestroy() {
        super.onDestroy()

        // onViewClosed runs only when the activity is really finishing, not when the system
        // destroys it to recreate it.
        if (isFinishing)
            GEMNavInfoView.onViewClosed(navInfoViewModel.viewId)
    }

    /**
     * Reloads navigation data and redraws the current layout in place, without inflating it again.
     */
    fun refreshNavInfo() {
        val isLoadSuccessful = navInfoViewModel.loadNavInfoData()
        if (isLoadSuccessful != null)
            setViews()
    }

    /**
     * The type is stored first so setHeadUpDisplayStyle inflates the matching layout. The refresh
     * then fills that new, empty binding.
     */
    fun refreshHeadUpDisplayType(hudType: Int) {
        navInfoViewModel.navInfo.headUpDisplayType = hudType
        setHeadUpDisplayStyle()
        refreshNavInfo()
    }

    private fun setHeadUpDisplayStyle() {
        val fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_animation)

        // Each known type inflates a new binding, replaces the content view and fades it in. An
        // unknown type leaves the previous content and binding untouched.
        when (navInfoViewModel.navInfo.headUpDisplayType) {
            GEMNavInfoView.THUDType.EType1.ordinal -> {
                val binding = HeadUpDisplayType1Binding.inflate(layoutInflater)
                this.binding = binding
                setContentView(binding.root)

                binding?.root?.startAnimation(fadeAnimation)
            }

            GEMNavInfoView.THUDType.EType2.ordinal -> {
                val binding = HeadUpDisplayType2Binding.inflate(layoutInflater)
                this.binding = binding
                setContentView(binding.root)

                binding?.root?.startAnimation(fadeAnimation)
            }

            GEMNavInfoView.THUDType.EType3.ordinal -> {
                val binding = HeadUpDisplayType3Binding.inflate(layoutInflater)
                this.binding = binding
                setContentView(binding.root)

                binding?.root?.startAnimation(fadeAnimation)
            }

            GEMNavInfoView.THUDType.EType4.ordinal -> {
                val binding = HeadUpDisplayType4Binding.inflate(layoutInflater)
                this.binding = binding
                setContentView(binding.root)

                binding?.root?.startAnimation(fadeAnimation)
            }

            else -> {}
        }
    }

    private fun setViews() {
        // Each branch casts to the binding of its own type. On a mismatch the block is skipped and
        // only the touch listener below is attached.
        when (navInfoViewModel.navInfo.headUpDisplayType) {
            GEMNavInfoView.THUDType.EType1.ordinal -> {
                (binding as? HeadUpDisplayType1Binding)?.let { hudType1Binding ->

                    if (hudType1Binding.arrivalTime.text != navInfoViewModel.navInfo.eta)
                        hudType1Binding.arrivalTime.text = navInfoViewModel.navInfo.eta

                    if (hudType1Binding.distance.text != navInfoViewModel.navInfo.distanceToNextTurn)
                        hudType1Binding.distance.text = navInfoViewModel.navInfo.distanceToNextTurn

                    // Units are shown in upper case.
                    if (hudType1Binding.distanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit)
                        hudType1Binding.distanceUnit.text =
                            navInfoViewModel.navInfo.distanceToNextTurnUnit?.uppercase()

                    // The tag holds the last turn image id applied, so the bitmap is only set
                    // again when the id changes.
                    if (hudType1Binding.turnIcon.tag != navInfoViewModel.hudTurnImageId) {
                        hudType1Binding.turnIcon.tag = navInfoViewModel.hudTurnImageId
                        hudType1Binding.turnIcon.setImageBitmap(navInfoViewModel.navInfo.turnImage)
                    }

                    if (hudType1Binding.speed.text != navInfoViewModel.navInfo.currentSpeed)
                        hudType1Binding.speed.text = navInfoViewModel.navInfo.currentSpeed

                    if (hudType1Binding.speedUnit.text != navInfoViewModel.navInfo.currentSpeedUnit)
                        hudType1Binding.speedUnit.text =
                            navInfoViewModel.navInfo.currentSpeedUnit?.uppercase()

                    // A null or empty speed limit hides the panel but keeps its space, so the
                    // other views do not shift.
                    if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
                        // Show speed limit layout
                        hudType1Binding.speedLimit.root.visibility = View.VISIBLE

                        // Set speed limit text
                        // First resize the text to fit inside of the panel
                        var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(
                            R.dimen.head_up_display_speed_limit_font_size
                        )
                            .toFloat()
                        // Limits of three or more characters use a 0.75 font scale to fit inside
                        // the panel. With a 40 px dimension, "120" is drawn at 30 px while "90"
                        // stays at 40 px.
                        if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                            speedLimitFontSize *= 0.75f
                        }
                        // Pixel units are used because the size comes from getDimensionPixelSize,
                        // which is already in pixels.
                        hudType1Binding.speedLimit.navCurrentSpeedLimit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            speedLimitFontSize
                        )
                        if (hudType1Binding.speedLimit.navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                            hudType1Binding.speedLimit.navCurrentSpeedLimit.text =
                                navInfoViewModel.navInfo.currentSpeedLimit
                    } else {
                        hudType1Binding.speedLimit.root.visibility = View.INVISIBLE
                    }

                    // With the mirrored mode, scaleY of -1 flips each view vertically. This block
                    // only sets the flip and never clears it. A binding freshly inflated by
                    // setHeadUpDisplayStyle starts unflipped.
                    if (navInfoViewModel.navInfo.headUpDisplayMode == GEMNavInfoView.THUDDisplayMode.EMirrored.ordinal) {
                        hudType1Binding.arrivalTime.scaleY = -1f
                        hudType1Binding.distance.scaleY = -1f
                        hudType1Binding.distanceUnit.scaleY = -1f
                        hudType1Binding.speed.scaleY = -1f
                        hudType1Binding.speedUnit.scaleY = -1f
                        hudType1Binding.speedLimit.root.scaleY = -1f
                        hudType1Binding.turnIcon.scaleY = -1f
                    }
                }
            }

            GEMNavInfoView.THUDType.EType2.ordinal -> {
                (binding as? HeadUpDisplayType2Binding)?.let { hudType2Binding ->

                    if (hudType2Binding.arrivalTime.text != navInfoViewModel.navInfo.eta)
                        hudType2Binding.arrivalTime.text = navInfoViewModel.navInfo.eta

                    if (hudType2Binding.distance.text != navInfoViewModel.navInfo.distanceToNextTurn)
                        hudType2Binding.distance.text = navInfoViewModel.navInfo.distanceToNextTurn

                    if (hudType2Binding.distanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit)
                        hudType2Binding.distanceUnit.text =
                            navInfoViewModel.navInfo.distanceToNextTurnUnit?.uppercase()

                    if (hudType2Binding.turnIcon.tag != navInfoViewModel.hudTurnImageId) {
                        hudType2Binding.turnIcon.tag = navInfoViewModel.hudTurnImageId
                        hudType2Binding.turnIcon.setImageBitmap(navInfoViewModel.navInfo.turnImage)
                    }

                    if (hudType2Binding.speed.text != navInfoViewModel.navInfo.currentSpeed)
                        hudType2Binding.speed.text = navInfoViewModel.navInfo.currentSpeed

                    if (hudType2Binding.speedUnit.text != navInfoViewModel.navInfo.currentSpeedUnit)
                        hudType2Binding.speedUnit.text =
                            navInfoViewModel.navInfo.currentSpeedUnit?.uppercase()

                    if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
                        // Show speed limit layout
                        hudType2Binding.speedLimit.root.visibility = View.VISIBLE

                        // Set speed limit text
                        // First resize the text to fit inside of the panel
                        var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(
                            R.dimen.head_up_display_speed_limit_font_size
                        )
                            .toFloat()
                        if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                            speedLimitFontSize *= 0.75f
                        }
                        hudType2Binding.speedLimit.navCurrentSpeedLimit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            speedLimitFontSize
                        )
                        if (hudType2Binding.speedLimit.navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                            hudType2Binding.speedLimit.navCurrentSpeedLimit.text =
                                navInfoViewModel.navInfo.currentSpeedLimit
                    } else {
                        hudType2Binding.speedLimit.root.visibility = View.INVISIBLE
                    }

                    if (navInfoViewModel.navInfo.headUpDisplayMode == GEMNavInfoView.THUDDisplayMode.EMirrored.ordinal) {
                        hudType2Binding.arrivalTime.scaleY = -1f
                        hudType2Binding.distance.scaleY = -1f
                        hudType2Binding.distanceUnit.scaleY = -1f
                        hudType2Binding.speed.scaleY = -1f
                        hudType2Binding.speedUnit.scaleY = -1f
                        hudType2Binding.speedLimit.root.scaleY = -1f
                        hudType2Binding.turnIcon.scaleY = -1f
                        // This layout also has a flag icon, which is flipped with the other views.
                        hudType2Binding.flagIcon.scaleY = -1f
                    }
                }
            }

            // This layout has no arrival time view.
            GEMNavInfoView.THUDType.EType3.ordinal -> {
                (binding as? HeadUpDisplayType3Binding)?.let { hudType3Binding ->

                    if (hudType3Binding.distance.text != navInfoViewModel.navInfo.distanceToNextTurn)
                        hudType3Binding.distance.text = navInfoViewModel.navInfo.distanceToNextTurn

                    if (hudType3Binding.distanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit)
                        hudType3Binding.distanceUnit.text =
                            navInfoViewModel.navInfo.distanceToNextTurnUnit?.uppercase()

                    if (hudType3Binding.turnIcon.tag != navInfoViewModel.hudTurnImageId) {
                        hudType3Binding.turnIcon.tag = navInfoViewModel.hudTurnImageId
                        hudType3Binding.turnIcon.setImageBitmap(navInfoViewModel.navInfo.turnImage)
                    }

                    if (hudType3Binding.speed.text != navInfoViewModel.navInfo.currentSpeed)
                        hudType3Binding.speed.text = navInfoViewModel.navInfo.currentSpeed

                    if (hudType3Binding.speedUnit.text != navInfoViewModel.navInfo.currentSpeedUnit)
                        hudType3Binding.speedUnit.text =
                            navInfoViewModel.navInfo.currentSpeedUnit?.uppercase()

                    if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
                        // Show speed limit layout
                        hudType3Binding.speedLimit.root.visibility = View.VISIBLE

                        // Set speed limit text
                        // First resize the text to fit inside of the panel
                        var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(
                            R.dimen.head_up_display_speed_limit_font_size
                        )
                            .toFloat()
                        if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                            speedLimitFontSize *= 0.75f
                        }
                        hudType3Binding.speedLimit.navCurrentSpeedLimit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            speedLimitFontSize
                        )
                        if (hudType3Binding.speedLimit.navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                            hudType3Binding.speedLimit.navCurrentSpeedLimit.text =
                                navInfoViewModel.navInfo.currentSpeedLimit
                    } else {
                        hudType3Binding.speedLimit.root.visibility = View.INVISIBLE
                    }

                    if (navInfoViewModel.navInfo.headUpDisplayMode == GEMNavInfoView.THUDDisplayMode.EMirrored.ordinal) {
                        hudType3Binding.distance.scaleY = -1f
                        hudType3Binding.distanceUnit.scaleY = -1f
                        hudType3Binding.speed.scaleY = -1f
                        hudType3Binding.speedUnit.scaleY = -1f
                        hudType3Binding.speedLimit.root.scaleY = -1f
                        hudType3Binding.turnIcon.scaleY = -1f
                    }
                }
            }

            // This layout shows the current speed on a speedometer instead of a text field.
            GEMNavInfoView.THUDType.EType4.ordinal -> {
                (binding as? HeadUpDisplayType4Binding)?.let { hudType4Binding ->

                    hudType4Binding.speedView.let { speedometer ->
                        speedometer.maxSpeed = getSpeedViewMaxSpeed()
                        speedometer.unit = getSpeedViewSpeedUnitText()
                        // The speed arrives as text. A null or non-numeric value leaves the needle
                        // where it was.
                        navInfoViewModel.navInfo.currentSpeed?.toFloatOrNull()?.let {
                            speedometer.speedTo(it)
                        }
                    }

                    if (hudType4Binding.turnIcon.tag != navInfoViewModel.hudTurnImageId) {
                        hudType4Binding.turnIcon.tag = navInfoViewModel.hudTurnImageId
                        hudType4Binding.turnIcon.setImageBitmap(navInfoViewModel.navInfo.turnImage)
                    }

                    if (hudType4Binding.distance.text != navInfoViewModel.navInfo.distanceToNextTurn)
                        hudType4Binding.distance.text = navInfoViewModel.navInfo.distanceToNextTurn

                    if (hudType4Binding.distanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit)
                        hudType4Binding.distanceUnit.text =
                            navInfoViewModel.navInfo.distanceToNextTurnUnit?.uppercase()

                    if (hudType4Binding.arrivalTime.text != navInfoViewModel.navInfo.eta)
                        hudType4Binding.arrivalTime.text = navInfoViewModel.navInfo.eta

                    if (!navInfoViewModel.navInfo.currentSpeedLimit.isNullOrEmpty()) {
                        // Show speed limit layout
                        hudType4Binding.speedLimit.root.visibility = View.VISIBLE

                        // Set speed limit text
                        // First resize the text to fit inside of the panel
                        var speedLimitFontSize = navInfoViewModel.resources.getDimensionPixelSize(
                            R.dimen.head_up_display_speed_limit_font_size
                        )
                            .toFloat()
                        if (navInfoViewModel.navInfo.currentSpeedLimit!!.length >= 3) {
                            speedLimitFontSize *= 0.75f
                        }
                        hudType4Binding.speedLimit.navCurrentSpeedLimit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            speedLimitFontSize
                        )
                        if (hudType4Binding.speedLimit.navCurrentSpeedLimit.text != navInfoViewModel.navInfo.currentSpeedLimit)
                            hudType4Binding.speedLimit.navCurrentSpeedLimit.text =
                                navInfoViewModel.navInfo.currentSpeedLimit
                    } else {
                        // Unlike the other layouts, which use INVISIBLE and keep the panel's
                        // space, this layout uses GONE and releases that space.
                        hudType4Binding.speedLimit.root.visibility = View.GONE
                    }

                    if (navInfoViewModel.navInfo.headUpDisplayMode == GEMNavInfoView.THUDDisplayMode.EMirrored.ordinal) {
                        hudType4Binding.arrivalTime.scaleY = -1f
                        hudType4Binding.distance.scaleY = -1f
                        hudType4Binding.distanceUnit.scaleY = -1f
                        hudType4Binding.arrivalTime.scaleY = -1f
                        hudType4Binding.turnIcon.scaleY = -1f
                        hudType4Binding.speedView.scaleY = -1f
                        hudType4Binding.speedLimit.root.scaleY = -1f
                    }
                }
            }
        }

        // Returning true consumes every event, including ACTION_DOWN, so this listener also
        // receives the matching ACTION_UP. A tap anywhere on the display closes the activity.
        binding?.root?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                view.performClick()
                finish()
            }
            true
        }
    }

    /**
     * The top of the speedometer scale is 340 in metric mode and 220 otherwise, matching the unit
     * text below.
     */
    private fun getSpeedViewMaxSpeed(): Float {
        if (isMetricSystem) return 340.0f
        return 220.0f
    }

    /**
     * The unit label shown on the speedometer.
     */
    private fun getSpeedViewSpeedUnitText(): String {
        if (isMetricSystem) return "KM/H"
        return "MPH"
    }
}
