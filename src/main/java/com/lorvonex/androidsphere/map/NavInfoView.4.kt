package com.lorvonex.androidsphere.map

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import kotlin.math.max

/**
 * Fills the navigation top panel, auto zoom button and road code container from
 * navInfoViewModel.navInfo. In landscape, the handlers sum their widths into filledSpaceWidth so
 * the turn instruction can be sized to the space left.
 */
class NavInfoView(
    private val parent: MapActivity,
    private var navInfoViewModel: NavInfoViewModel
) : IOrientationChangeListener, IDriverAssistanceView {

    private val resources: Resources = parent.resources

    private var isLandscape: Boolean = false

    private val turnMinWidth = parent.resources.getDimension(R.dimen.nav_min_turn_box_showed).toInt()
    private val topPanelPadding = parent.resources.getDimension(R.dimen.normal_padding).toInt()
    private var turnInstructionWidth: Int = 0
    private var filledSpaceWidth: Int = 0
    private var maxTopNavigationPanelWidth = -1

    // flag indicating whether to display the road code and/or route instruction
    private var bDisplayRouteInstruction = true
    private var bDisplayRoadCode = true

    private var roadCodeImageSize: Int = 0
    private var turnImageSize: Int = 0

    private var bottomRightFieldOffsetAsPercent = 0f
    private var isAutoZoomButtonVisible = false
    /**
     * Set by handleRoadCodeInfo and read by handleTurnInstructionInfo to choose 1 or 3 instruction
     * lines. The road code handler must therefore run first.
     */
    private var bDisplayedRoadCode = false

    private fun adjustCurrentRoadCodeImagePosition(isLandscapeOrientation: Boolean) {
        val signPadding =
            parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
        val small_padding = parent.resources.getDimension(R.dimen.small_padding).toInt()
        val set = ConstraintSet()
        val constraintLayout = parent.contentMainBinding.constraintLayoutContainer
        if (isLandscapeOrientation) {
            val windowWidth = AppUtils.getScreenWidth(parent)
            // A missing road code image counts as zero width, so the city text alone sets the
            // size.
            val imageWidth = navInfoViewModel.navInfo.currentRoadCodeImage?.width ?: 0
            val cityTextWidth =
                if (parent.contentMainBinding.cityText.visibility == View.VISIBLE) {
                    AppUtils.getTextWidth(
                        parent.contentMainBinding.cityText,
                        parent.contentMainBinding.cityText.maxWidth
                    )
                } else {
                    0
                }
            val maxWidth = max(imageWidth, cityTextWidth)
            // width of the image container including its horizontal paddings
            val neededWidth = maxWidth + small_padding * 2
            // This centres the container on bottomRightFieldOffsetAsPercent of the window width.
            // The result is a margin from bottom_sheet_guideline, not from the screen edge. For
            // example, a window of 2000, offset 0.75 and neededWidth 200 give 1500 - 100 = 1400.
            val start_value =
                bottomRightFieldOffsetAsPercent * windowWidth.toFloat() - 0.5 * neededWidth

            // This is the width left beside the nav info panel. For example, 2000 - 2000 * 0.45 -
            // 2 * 8 = 1084.
            val end_constraint_value =
                windowWidth - windowWidth.toDouble() * getNavInfoPanelFactor(parent) - small_padding * 2
            // If the centred start would fall within small_padding, the start is pinned to the
            // guideline plus small_padding instead.
            if (start_value <= small_padding) {
                set.clone(constraintLayout)
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.START,
                    R.id.bottom_sheet_guideline,
                    ConstraintSet.END,
                    small_padding
                )
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    signPadding
                )
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    small_padding
                )
                // END is already connected above. When there is not enough room for neededWidth,
                // it stays pinned; otherwise it is cleared so the container keeps its own width.
                if (end_constraint_value < neededWidth) {
                    set.connect(
                        R.id.current_road_code_image_container,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        small_padding
                    )
                } else {
                    set.clear(R.id.current_road_code_image_container, ConstraintSet.END)
                }
                set.applyTo(constraintLayout)
            } else {
                set.clone(constraintLayout)
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.START,
                    R.id.bottom_sheet_guideline,
                    ConstraintSet.END,
                    start_value.toInt()
                )
                set.connect(
                    R.id.current_road_code_image_container,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    signPadding
                )
                // With END cleared, only the computed START margin positions the container.
                set.clear(R.id.current_road_code_image_container, ConstraintSet.END)
                set.applyTo(constraintLayout)
            }
        } else {
            set.clone(constraintLayout)
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                small_padding
            )
            // In portrait, the container sits above the bottom menu panel with two sign paddings
            // of clearance.
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                (parent.navigationMenuBottomPanelHeight + signPadding * 2)
            )
            set.connect(
                R.id.current_road_code_image_container,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                small_padding
            )
            set.applyTo(constraintLayout)
        }
    }


    companion object {

        /**
         * This is the fraction of window width taken by the nav info panel: 0.55 in multi-window
         * mode, 0.45 otherwise.
         */
        fun getNavInfoPanelFactor(mapActivity: MapActivity): Double {
            return if (AppUtils.isInMultiWindowMode(mapActivity)) 0.55 else 0.45
        }
    }

    /**
     * For a LayerDrawable, only layer index 1 is recoloured, so that layer must exist. Drawable
     * types not listed below are left unchanged.
     */
    private fun setBackgroundColor(ubd: Drawable, color: Int) {
        var outerDrawable = ubd
        if (outerDrawable is LayerDrawable) {
            outerDrawable = outerDrawable.getDrawable(1)
        }
        if (outerDrawable is ShapeDrawable) {
            (outerDrawable as ShapeDrawable).paint.color = color
        } else if (outerDrawable is GradientDrawable) {
            (outerDrawable as GradientDrawable).setColor(color)
        } else if (outerDrawable is ColorDrawable) {
            (outerDrawable as ColorDrawable).setColor(color)
        } else if (outerDrawable is InsetDrawable) {
            // Throws if the inner drawable is null or not a GradientDrawable.
            val innerDrawable = outerDrawable.drawable as GradientDrawable
            innerDrawable.setColor(color)
        }
    }


    private fun handleAutoZoomInfo() {
        val contentMainBinding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        // The icon is set only once. After the button has an icon, later autoZoomImage values are
        // ignored.
        if (contentMainBinding.autoZoomButton.icon == null && navInfoViewModel.navInfo.autoZoomImage != null) {
            contentMainBinding.autoZoomButton.setIcon(navInfoViewModel.navInfo.autoZoomImage?.let {
                BitmapDrawable(
                    parent.resources, it
                )
            })
        }
        if (isAutoZoomButtonVisible) {
            contentMainBinding.autoZoomButton.visibility = View.VISIBLE
        } else {
            contentMainBinding.autoZoomButton.visibility = View.GONE
        }
    }

    private fun handleStatusInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        navigationTopPanelBinding.statusText.visibility = View.VISIBLE
        // Assigning only on change avoids a text reset and re-layout when the text is identical.
        if (navigationTopPanelBinding.statusText.text != navInfoViewModel.navInfo.statusText) {
            navigationTopPanelBinding.statusText.text = navInfoViewModel.navInfo.statusText
        }
        navigationTopPanelBinding.turnImage.visibility = View.GONE
        navigationTopPanelBinding.turnDistance.visibility = View.GONE
        navigationTopPanelBinding.turnDistanceUnit.visibility = View.GONE
        navigationTopPanelBinding.signPost.visibility = View.GONE
        navigationTopPanelBinding.roadCode.visibility = View.GONE
        navigationTopPanelBinding.turnInstruction.visibility = View.GONE
        navigationTopPanelBinding.trafficPanel.visibility = View.GONE
        // filledSpaceWidth only grows in these handlers. It has to be zeroed before each update
        // pass, or widths from earlier passes pile up.
        if (isLandscape) {
            filledSpaceWidth += AppUtils.getTextWidth(navigationTopPanelBinding.statusText)
        }
    }

    private fun handleTurnInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        navigationTopPanelBinding.turnImage.visibility = View.VISIBLE
        navigationTopPanelBinding.turnDistance.visibility = View.VISIBLE
        navigationTopPanelBinding.turnDistanceUnit.visibility = View.VISIBLE
        // The bitmap is reassigned only when the view model reports a different turn image.
        if (!navInfoViewModel.bSameTurnImage) {
            navigationTopPanelBinding.turnImage.setImageBitmap(navInfoViewModel.navInfo.turnImage)
        }
        if (navigationTopPanelBinding.turnDistance.text != navInfoViewModel.navInfo.distanceToNextTurn) {
            navigationTopPanelBinding.turnDistance.text = navInfoViewModel.navInfo.distanceToNextTurn
        }
        if (navigationTopPanelBinding.turnDistanceUnit.text != navInfoViewModel.navInfo.distanceToNextTurnUnit) {
            navigationTopPanelBinding.turnDistanceUnit.text =
                navInfoViewModel.navInfo.distanceToNextTurnUnit
        }
        if (isLandscape) {
            var turnBoxWidth = AppUtils.getTextWidth(navigationTopPanelBinding.turnDistance)
            turnBoxWidth += AppUtils.getTextWidth(navigationTopPanelBinding.turnDistanceUnit)
            // The box is as wide as the distance text, the image, or the minimum, whichever is
            // largest. For example, 60 + 30 = 90 against an image of 120 and a minimum of 100
            // gives 120, plus topPanelPadding.
            turnBoxWidth = max(turnBoxWidth, turnImageSize)
            turnBoxWidth = max(turnBoxWidth, turnMinWidth)
            filledSpaceWidth += turnBoxWidth + topPanelPadding
        }
    }

    private fun handleSignPostInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        val signPostImage = navInfoViewModel.navInfo.signPostImage
        if (signPostImage != null) {
            navigationTopPanelBinding.signPost.visibility = View.VISIBLE
            if (!navInfoViewModel.bSameSignPostImage) {
                navigationTopPanelBinding.signPost.setImageBitmap(signPostImage)
            }
            // We only have space to display the sign post (and no place to display road code or turn instruction).
            bDisplayRoadCode = false
            bDisplayRouteInstruction = false
            if (isLandscape) {
                val signPostWidth = signPostImage.width
                filledSpaceWidth += signPostWidth
            }
        } else {
            navigationTopPanelBinding.signPost.visibility = View.GONE
        }
    }

    private fun handleRoadCodeInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel

        if (bDisplayRoadCode) {
            val roadCodeImage = navInfoViewModel.navInfo.roadCodeImage
            if (roadCodeImage != null) {
                navigationTopPanelBinding.roadCode.visibility = View.VISIBLE
                navigationTopPanelBinding.roadCode.setImageBitmap(roadCodeImage)
                // Guards the division. A zero-height image leaves the width unchanged. The scaling
                // assumes layoutParams.height is a fixed pixel size. For example, a 300x100 image
                // at height 48 gets width 144.
                if (roadCodeImage.height > 0) {
                    val ratio = roadCodeImage.width.toFloat() / roadCodeImage.height.toFloat()
                    navigationTopPanelBinding.roadCode.layoutParams.width =
                        (ratio * navigationTopPanelBinding.roadCode.layoutParams.height).toInt()
                    if (isLandscape) {
                        // The measured road code width is recorded only in landscape.
                        roadCodeImageSize = navigationTopPanelBinding.roadCode.layoutParams.width
                    }
                }
                bDisplayedRoadCode = true
            } else {
                navigationTopPanelBinding.roadCode.visibility = View.GONE
            }
        } else {
            navigationTopPanelBinding.roadCode.visibility = View.GONE
        }
    }

    private fun handleTurnInstructionInfo() {
        val binding = parent.contentMainBinding
        val navInfoViewModel = navInfoViewModel
        val navigationTopPanelBinding = binding.navigationTopPanel
        if (bDisplayRouteInstruction) {
            // A null or empty instruction hides the view.
            if (navInfoViewModel.navInfo.turnInstruction != null &&
                (navInfoViewModel.navInfo.turnInstruction?.isNotEmpty() == true)
            ) {
                navigationTopPanelBinding.turnInstruction.visibility = View.VISIBLE
                if (navigationTopPanelBinding.turnInstruction.text != navInfoViewModel.navInfo.turnInstruction) {
                    navigationTopPanelBinding.turnInstruction.text =
                        navInfoViewModel.navInfo.turnInstruction
                }
                // Display 1 line of instruction only if we actually have a road code displayed.
                if (bDisplayedRoadCode) {
                    navigationTopPanelBinding.turnInstruction.maxLines = 1
                } else {
                    navigationTopPanelBinding.turnInstruction.maxLines = 3
                }
                if (isLandscape) {
                    // In landscape, force the 2nd and 3rd rows for turn instruction, if necessary.
                    val availableWidth =
                        maxTopNavigationPanelWidth - filledSpaceWidth - AppUtils.getSizeInPixelsFromMM(
                            1
                        )
                    turnInstructionWidth =
                        AppUtils.getTextWidth(navigationTopPanelBinding.turnInstruction)
                    val line = navigationTopPanelBinding.turnInstruction.text
                    // Words are split on single spaces, so rows is the word count. Only 2- or
                    // 3-word instructions get re-wrapped.
                    val instructionRows = line.split(" ")
                    val rows = instructionRows.size
                    if (turnInstructionWidth > availableWidth) {
                        // Re-wrapping applies only when three lines are allowed, that is, when no
                        // road code was displayed.
                        if ((rows == 2 || rows == 3) &&
                            navigationTopPanelBinding.turnInstruction.maxLines == 3
                        ) {
                            // With two words, one per line, the width is that of the wider word.
                            if (rows == 2) {
                                val row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRows[0]
                                )
                                val row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRows[1]
                                )
                                turnInstructionWidth = max(row1Width, row2Width)
                            } else {
                                // Three words are tried three ways: "w0 w1 / w2", then "w0 / w1
                                // w2", then one word per line. Each layout's width is its widest
                                // line.
                                var instructionRow1 = instructionRows[0] + " " + instructionRows[1]
                                var instructionRow2 = instructionRows[2]
                                var row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow1
                                )
                                var row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow2
                                )
                                var first2lines = max(row1Width, row2Width)
                                instructionRow1 = instructionRows[0]
                                instructionRow2 = instructionRows[1] + " " + instructionRows[2]
                                row1Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow1
                                )
                                row2Width = AppUtils.getTextWidth(
                                    navigationTopPanelBinding.turnInstruction, instructionRow2
                                )
                                val last2lines = max(row1Width, row2Width)
                                // The first split is kept if it fits, then the second. If neither
                                // fits, the widest single word is used. For example, with
                                // available 200, first split 240 and second 180, the result is
                                // 180.
                                if (first2lines >= availableWidth) {
                                    if (last2lines < availableWidth) {
                                        first2lines = last2lines
                                    } else {
                                        row1Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[0]
                                        )
                                        row2Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[1]
                                        )
                                        val row3Width = AppUtils.getTextWidth(
                                            navigationTopPanelBinding.turnInstruction,
                                            instructionRows[2]
                                        )
                                        first2lines = max(row3Width, max(row1Width, row2Width))
                                    }
                                }
                                // Only the measured width is stored here. Nothing in this method
                                // applies it to the view.
                                turnInstructionWidth = first2lines
                            }
                        }
                    }
                }
            } else {
                navigationTopPanelBinding.turnInstruction.visibility = View.GONE
            }
        } else {
            navigationTopPanelBinding.turnInstruction.visibility = View.GONE
        }
    }
}
