package com.lorvonex.androidsphere.map

import androidx.recyclerview.widget.DiffUtil

import com.lorvonex.androidsphere.map.model.NavMenuTextsPagerItem

/**
 * This DiffCallback is used by DiffUtil to calculate the updates that need to be dispatched to the RecyclerView's Adapter.
 * It contains the logic to provide the <code>areItemsTheSame()</code> method and the <code>areContentsTheSame()</code>
 * method which are used to compare the navigation menu text pages.
 */
class NavMenuTextsDiffCallback: DiffUtil.ItemCallback<NavMenuTextsPagerItem>()
{
    /**
     * Returning true pairs old and new pages by position, so a page whose texts differ is reported
     * as a change at that index instead of a removal and insertion.
     */
    override fun areItemsTheSame(oldItem: NavMenuTextsPagerItem,
                                 newItem: NavMenuTextsPagerItem): Boolean
    {
        //Mandatory
        //Items are always treated as the same, so only their contents are compared
        return true
    }

    /**
     * Only these seven fields are compared; a field added to the item but not listed here will not
     * refresh the page when it alone changes.
     */
    override fun areContentsTheSame(oldItem: NavMenuTextsPagerItem,
                                    newItem: NavMenuTextsPagerItem): Boolean
    {
        //Mandatory
        return oldItem.eta == newItem.eta &&
                oldItem.etaUnit == newItem.etaUnit &&
                oldItem.rtt == newItem.rtt &&
                oldItem.rttUnit == newItem.rttUnit &&
                oldItem.rttColor == newItem.rttColor &&
                oldItem.rtd == newItem.rtd &&
                oldItem.rtdUnit == newItem.rtdUnit
    }
}
