package com.lorvonex.androidsphere.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorvonex.androidsphere.R

class DialogSettingsActivity: BaseSettingsActivity() {

    // ------------------------------------------------------------- Override Methods ----------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Should be called before super
        this.isDialogActivity = true

        super.onCreate(savedInstanceState)

        binding.apply {

            this.settingsDialogTitle.text = settingsViewModel.title
            this.settingsDialogTitle.visibility = View.VISIBLE

            // Replacing the params wholesale drops any constraints from the layout file, so the
            // container fills the parent in both directions.
            this.linearContainer.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Turns off the overscroll effect at the list edges inside the dialog.
            this.settingsList.overScrollMode = View.OVER_SCROLL_NEVER

            this.root.setBackgroundResource(R.color.dialog_background_color)
        }
    }
}
