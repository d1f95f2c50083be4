package com.lorvonex.androidsphere.map

/**
 * Class which extends the <code>Function0</code> interface and is used for the <code>didMoveItem</code> method
 * functionality provided by the SDK.
 * The method <code>didMoveItem</code> is used to inform the view that an item was moved
 * with drag-and-drop.
 *
 * @property fragment The [NavInfoMenuFragment] reference which is needed to access the navigation info menu custom
 * view.
 * @property oldPosition The old position of the item from the RecyclerView which was moved using
 * drag-and-drop.
 * @property newPosition The new position of the item from the RecyclerView which was moved using
 * drag-and-drop.
 * @see NavInfoMenuFragment
 * @see GEMNavInfoView.didMoveItem
 * */
internal class DragAndDropFinishedAction(private val fragment: NavInfoMenuFragment,
                                         private val oldPosition: Int,
                                         private val newPosition: Int) : () -> Unit
{
    // Both positions are fixed when the action is built, so the view is told of the move as it was
    // then, even if the list changes before this runs.
    override fun invoke()
    {
        GEMNavInfoView.didMoveItem(
            viewId = fragment.viewId,
            source = oldPosition,
            destination = newPosition
        )
    }
}
