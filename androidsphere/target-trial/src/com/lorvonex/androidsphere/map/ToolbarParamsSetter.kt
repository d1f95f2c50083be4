package com.lorvonex.androidsphere.map

import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorvonex.androidsphere.R

/**
 * Moves the toolbar below the status bar, keeping its other margins.
 */
internal class ToolbarParamsSetter(private val activity: MapActivity) : (ConstraintLayout) -> ConstraintLayout {
    /**
     * Precondition: layoutParams must be MarginLayoutParams, or the cast on the next lines throws.
     */
    override fun invoke(toolbar: ConstraintLayout): ConstraintLayout {
        val padding = toolbar.resources.getDimension(R.dimen.map_buttons_padding).toInt()
        val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams

        val startMargin = (toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        // The status bar height is added to the padding, e.g. 16 + 24 = 40.
        val topMargin = padding + activity.statusBarSize
        val endMargin = (toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
        val bottomMargin = (toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        params.setMargins(startMargin, topMargin, endMargin, bottomMargin)
        // The margins were changed in place, so a relayout is needed for them to apply.
        toolbar.requestLayout()

        return toolbar
    }
}
