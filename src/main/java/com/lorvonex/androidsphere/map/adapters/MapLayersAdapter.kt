/*
 * Shows map layers as a sectioned grid list where each entry is either a section header or a
 * checkable layer row, chosen by whether its itemIndex is negative. Rows send clicks to
 * GEMMapLayersView with the adapter's viewId and the item's section and item indices, then flip
 * the local checked state and rebind that row. While a row is bound, its divider, background
 * drawable and margins are picked from its place in its chapter, using the screen orientation and
 * chaptersSizes indexed by sectionIndex. The RecyclerView must use a GridLayoutManager, because
 * row layout params are cast to that type.
 */
package com.lorvonex.androidsphere.map.adapters

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.databinding.MapLayersListItemBinding
import com.lorvonex.androidsphere.databinding.SectionHeaderBinding
import com.lorvonex.androidsphere.map.GEMMapLayersView
import com.lorvonex.androidsphere.map.MapLayersActivity
import com.lorvonex.androidsphere.map.model.MapLayersListItem

/**
 * Recycler View adapter which contains header view holder and item view holder
 */
class MapLayersAdapter(
    private val viewId: Long,
    val activity: MapLayersActivity,
    private val chaptersSizes: List<Int>
) : ListAdapter<MapLayersListItem, RecyclerView.ViewHolder>(mapLayersDiff) {

    /**
     * View type codes are the ordinals of these entries, so reordering them changes the ints
     * returned by getItemViewType and checked in onCreateViewHolder.
     */
    enum class MapLayersVHType {
        MapLayerVH,
        HeaderVH
    }

    companion object {
        val mapLayersDiff = object : DiffUtil.ItemCallback<MapLayersListItem>() {
            override fun areItemsTheSame(
                oldItem: MapLayersListItem,
                newItem: MapLayersListItem
            ): Boolean {
                // Identity is the (sectionIndex, itemIndex) pair, and headers share this space
                // through their negative item indices.
                return oldItem.sectionIndex == newItem.sectionIndex &&
                    oldItem.itemIndex == newItem.itemIndex
            }

            override fun areContentsTheSame(
                oldItem: MapLayersListItem,
                newItem: MapLayersListItem
            ): Boolean {
                // Contents are never reported equal, so every item matched by identity is rebound
                // whenever a new list is submitted, picking up changed text, image or check state.
                return false
            }
        }
    }

    /**
     * Elevation is applied to every layer row on bind; margin is the pixel inset used by the
     * background step for row margins.
     */
    private val itemElevation = activity.resources.getDimension(R.dimen.card_elevation)
    private val margin = activity.resources.getDimension(R.dimen.list_item_padding).toInt()

    override fun getItemViewType(position: Int): Int {
        // A negative itemIndex marks a section header, e.g. itemIndex -1 gives HeaderVH, while 0
        // and above give layer rows.
        return if (getItem(position).itemIndex < 0)
            MapLayersVHType.HeaderVH.ordinal
        else
            MapLayersVHType.MapLayerVH.ordinal
    }

    /**
     * The view holder for each map layer list item
     * Initialize the view binding object
     * Set onClickListener
     * Each item has a title TextView, an icon and a checkbox
     */
    inner class MapLayersViewHolder(private val binding: MapLayersListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                val adapterPosition = bindingAdapterPosition
                // -1 is RecyclerView.NO_POSITION, which is returned while the holder has no
                // adapter position, such as during removal.
                if (adapterPosition == -1) return@setOnClickListener Unit
                val item = getItem(adapterPosition)
                GEMMapLayersView.onItemClick(viewId, item.sectionIndex, item.itemIndex)
                // Flips the flag on the list's own item object instead of submitting a new list,
                // then rebinds only this row so the checkbox drawable follows.
                currentList[adapterPosition].isChecked = !item.isChecked
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Initialize the views of the view holder with the data from the model.
         */
        fun bind(position: Int) {
            getItem(position)?.let {
                binding.apply {
                    layerTitle.text = it.text
                    layerIcon.setImageBitmap(it.image)
                    // The checkbox state is drawn as a background drawable: filled when checked,
                    // outlined otherwise.
                    checkbox.setBackgroundResource(if (it.isChecked) R.drawable.ic_check_box else R.drawable.ic_check_box_outline)
                }
            }
        }
    }

    inner class MapLayersHeaderViewHolder(val binding: SectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Height from the inflated layout, kept so that a recycled holder which was collapsed at
         * position 0 can be given its height back.
         */
        private val defaultHeight = itemView.layoutParams.height

        fun bind(position: Int) {
            binding.settingsHeaderText.text = currentList[position].text
            binding.settingsHeaderText.isVisible =
                currentList[position].text.isNotBlank()
            // Only a blank header at the very top is hidden and collapsed to zero height; blank
            // headers elsewhere keep their height as spacers with just the text hidden.
            if (position == 0 && currentList[position].text.isBlank()) {
                itemView.isVisible = false
                itemView.layoutParams.height = 0
            } else {
                itemView.isVisible = true
                itemView.layoutParams.height = defaultHeight
            }
        }
    }

    /**
     * Inflate the list items views from xml layout files
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        if (viewType == MapLayersVHType.MapLayerVH.ordinal) {
            val binding = MapLayersListItemBinding.inflate(layoutInflater, parent, false)
            return MapLayersViewHolder(binding)
        } else {
            val binding = SectionHeaderBinding.inflate(layoutInflater, parent, false)
            return MapLayersHeaderViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider, background and elevation are set only for layer rows; headers get only their
        // own bind.
        if (getItemViewType(position) == MapLayersVHType.MapLayerVH.ordinal) {
            val vh = holder as MapLayersViewHolder
            vh.bind(position)
            updateMapLayerItemViewHolderDivider(
                position,
                vh.itemView.findViewById(R.id.divider)
            )
            updatedMapLayerItemViewHolderBackground(position, vh.itemView)
            vh.itemView.elevation = itemElevation
        } else {
            (holder as MapLayersHeaderViewHolder).bind(position)
        }
    }

    private fun updateMapLayerItemViewHolderDivider(position: Int, dividerView: View? = null) {

        // In landscape, the row whose itemIndex equals its chapter size minus two also hides its
        // divider, besides rows flagged isBottomOfChapter; e.g. chapter size 6 hides it at
        // itemIndex 4. The >= 0 check keeps headers out of this rule.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val lastIndex = (currentList[position].itemIndex
                    == chaptersSizes[currentList[position].sectionIndex] - 2) && currentList[position].itemIndex >= 0

            dividerView?.isVisible = !(lastIndex || currentList[position].isBottomOfChapter)
        } else {
            dividerView?.isVisible = !currentList[position].isBottomOfChapter
        }

    }

    private fun updatedMapLayerItemViewHolderBackground(
        position: Int, view: View,
    ) {
        // sectionIndex must be a valid index into chaptersSizes, or this lookup throws.
        val chapterSize = chaptersSizes[currentList[position].sectionIndex]

        val isBottomOfChapter = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            (currentList[position].itemIndex == chapterSize - 2
                    && currentList[position].itemIndex >= 0)
                    || currentList[position].isBottomOfChapter
        else
            currentList[position].isBottomOfChapter


        // In landscape, itemIndex 1 is also treated as the top of its chapter, in addition to rows
        // flagged isTopOfChapter.
        val isTopOfChapter = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            (currentList[position].itemIndex == 1) || currentList[position].isTopOfChapter
        else
            currentList[position].isTopOfChapter

        // A row that is both top and bottom gets a fully rounded background and margins on all
        // four sides. Bottom rows add only a bottom margin, and top and middle rows keep only side
        // margins.
        if (isTopOfChapter && isBottomOfChapter) {
            // item is first and last
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_rounded)
            // The cast requires the RecyclerView to use a GridLayoutManager; assigning
            // layoutParams back requests a new layout with the changed margins.
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.setMargins(margin, margin, margin, margin)
            view.layoutParams = layoutParams
        } else if (isBottomOfChapter) {
            // last in section
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_bottom)
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.setMargins(margin, 0, margin, margin)
            view.layoutParams = layoutParams
        } else if (isTopOfChapter) {
            // first in section
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_top)
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.setMargins(margin, 0, margin, 0)
            view.layoutParams = layoutParams
        } else {
            // middle of section
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect)
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.setMargins(margin, 0, margin, 0)
            view.layoutParams = layoutParams
        }
    }
}
