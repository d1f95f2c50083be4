package com.lorvonex.androidsphere.map

/**
 * Class which extends the <code>Function0</code> interface and is used for the <code>didTapMenuItem</code> method
 * functionality provided by the SDK.
 * It informs the navigation info view that a RecyclerView item was tapped.
 *
 * @property fragment The [NavInfoMenuFragment] reference which is needed to access the navigation info menu custom view.
 * @property holder The [MenuItemViewHolder][NavInfoMenuFragment.NavMenuAdapter.MenuItemViewHolder] object needed to
 * determine the position of the item in the RecyclerView.
 * @see NavInfoMenuFragment
 * @see NavInfoMenuFragment.NavMenuAdapter.MenuItemViewHolder
 * @see NavInfoMenuFragment.NavMenuAdapter
 * @see GEMNavInfoView.didTapMenuItem
 * */
internal class MenuItemTapAction(private val fragment: NavInfoMenuFragment,
                                 private val holder: NavInfoMenuFragment.NavMenuAdapter.MenuItemViewHolder) : () -> Unit
{
    override fun invoke()
    {
        // The position is read when the action runs, not when it is built, so a rebound holder
        // reports its current index; a detached holder gives RecyclerView.NO_POSITION (-1).
        GEMNavInfoView.didTapMenuItem(
            viewId = fragment.viewId,
            index = holder.bindingAdapterPosition
        )
    }
}
