package com.lorvonex.androidsphere.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * What an adapter does while DragAndDropHelper drags one of its rows.
 */
interface ActionCompletionContract {
    /** Each step of a drag: the row moved from oldPosition to newPosition. */
    fun onViewMoved(oldPosition: Int, newPosition: Int)

    /** A row was picked up. */
    fun onRowSelected(viewHolder: RecyclerView.ViewHolder)

    /** A row was let go. */
    fun onRowClear(viewHolder: RecyclerView.ViewHolder)

    /** Once per drop: from where the row was picked up to where it was dropped. */
    fun onDragAndDropFinished(oldPosition: Int, newPosition: Int)
}
