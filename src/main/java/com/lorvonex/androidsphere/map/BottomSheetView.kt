package com.lorvonex.androidsphere.map

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetView(val parent: MapActivity) {

    // Bottom sheet properties and helpers
    var bottomSheetBehavior: LockableBottomSheetBehavior<ConstraintLayout>? = null

    /**
     * The cast throws ClassCastException if the panel's layout behavior is not a
     * LockableBottomSheetBehavior.
     */
    init {
        // Behavior for the bottom sheet
        bottomSheetBehavior =
            BottomSheetBehavior.from(parent.contentMainBinding.bottomSheetPanel.root) as LockableBottomSheetBehavior<ConstraintLayout>

        with(bottomSheetBehavior) {
            this?.isFitToContents = true
            // The system gesture inset is not added to the sheet's bottom padding.
            this?.isGestureInsetBottomIgnored = true

            this?.isHideable = true
            // Make the view hidden by default
            this?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
}
