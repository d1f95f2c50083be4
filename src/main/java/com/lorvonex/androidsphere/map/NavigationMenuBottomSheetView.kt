package com.lorvonex.androidsphere.map

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Class which sets up the navigation menu bottom sheet's behavior.
 *
 * @property parent The [MapActivity] reference, needed to access the view layouts and the navigation info bottom sheet.
 * @see MapActivity
 * */
class NavigationMenuBottomSheetView(val parent: MapActivity)
{
    /**
     * The navigation info bottom sheet behavior.
     * @see MapActivity
     * @see BottomSheetBehavior
     * @see LockableBottomSheetBehavior
     * */
    var navigationMenuBottomSheetBehavior: LockableBottomSheetBehavior<ConstraintLayout>? = null

    init
    {
        // The cast only succeeds when the layout declares LockableBottomSheetBehavior on the sheet
        // root; any other behavior throws ClassCastException at construction.
        @Suppress("UNCHECKED_CAST")
        //Bottom sheet
        navigationMenuBottomSheetBehavior = BottomSheetBehavior.from(parent.contentMainBinding.navigationMenuBottomSheet.root) as LockableBottomSheetBehavior<ConstraintLayout>

        navigationMenuBottomSheetBehavior?.apply {
            // The expanded height follows the sheet's content, with no separate half-expanded
            // height.
            isFitToContents = true
            //No padding for gesture navigation
            isGestureInsetBottomIgnored = true
            //Allow the hidden state so the bottom sheet can start hidden
            isHideable = true
            //Start in the hidden state
            state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
}
