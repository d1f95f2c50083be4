package com.lorvonex.androidsphere.map

/**
 * Class which extends the <code>Function0</code> interface and is used for the <code>didTapExitButton</code> method
 * functionality provided by the SDK.
 * The method <code>didTapExitButton</code> is used to inform the view that the exit button was tapped.
 * */
internal class ExitButtonAction(private val fragment: NavInfoMenuFragment) : () -> Unit
{
    override fun invoke()
    {
        // The view id is read from the fragment when the action runs, not when it is built.
        GEMNavInfoView.didTapExitButton(
            viewId = fragment.viewId
        )
    }
}
