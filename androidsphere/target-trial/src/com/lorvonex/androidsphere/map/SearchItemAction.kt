package com.lorvonex.androidsphere.map

/**
 * The index is fixed at construction and passed unchanged to the view.
 */
internal class SearchItemAction(private val fragment: NavInfoMenuFragment,
                                private val index: Int) : () -> Unit
{
    override fun invoke()
    {
        GEMNavInfoView.didTapSearchItem(
            viewId = fragment.viewId,
            index = index
        )
    }
}
