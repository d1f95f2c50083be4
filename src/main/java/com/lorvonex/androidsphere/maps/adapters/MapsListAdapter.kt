/*
 * Feeds a RecyclerView with a flat list of section headers and map entries, picking the row type
 * from the sign of each entry's itemIndex. Map rows show text, a preview bitmap, a status icon, a
 * progress bar and an optional checkbox. Taps, selections, long presses and missing previews are
 * passed on through the util delegate, each tagged with pageNumber, sectionIndex and itemIndex.
 * After each row is bound, the adapter sets its divider, background and margins from where it sits
 * in its chapter, using chaptersSizes and the screen orientation.
 */
package com.lorvonex.androidsphere.maps.adapters

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.ListItemStatusImageBinding
import com.lorvonex.androidsphere.databinding.SectionHeaderBinding
import com.lorvonex.androidsphere.maps.MapsActivity
import com.lorvonex.androidsphere.maps.model.MapsListItem
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * viewId is passed only to the event delegate. pageNumber is sent with every event and, once util
 * is first read, also decides the delegate's second argument.
 */
class MapsListAdapter(
    private val activity: GEMActivity,
    chaptersSizes: MutableList<Int>,
    private val viewId: Long,
    var pageNumber: Int = -1,
) :
    ListAdapter<MapsListItem, RecyclerView.ViewHolder>(diff) {

    /**
     * Holds one count per section, indexed by sectionIndex. A row whose sectionIndex has no entry
     * here gets no divider or background styling.
     */
    private var chaptersSizes: MutableList<Int> = chaptersSizes

    /**
     * Built on first access. pageNumber >= 0 is evaluated only then, so changing pageNumber later
     * does not change it, although fireEvent still reads the current pageNumber on each call.
     */
    val util: GEMMapsEventDelegate by lazy { GEMMapsEventDelegate(viewId, pageNumber >= 0) }

    /**
     * The ordinals of these values are the view type ints that getItemViewType returns and
     * onCreateViewHolder compares against.
     */
    enum class EMapPagerAdapterViewHolderType {
        MapItem, Header;
    }

    companion object {
        val diff: DiffUtil.ItemCallback<MapsListItem> =
            object : DiffUtil.ItemCallback<MapsListItem>() {
                override fun areItemsTheSame(
                    oldItem: MapsListItem,
                    newItem: MapsListItem
                ): Boolean {
                    // Row identity depends entirely on MapsListItem's equality.
                    return oldItem == newItem
                }

                override fun areContentsTheSame(
                    oldItem: MapsListItem,
                    newItem: MapsListItem
                ): Boolean {
                    // Always returning false makes every matched row count as changed, so each
                    // submitList rebinds it.
                    return false
                }
            }
    }

    inner class MapItemViewHolder(private val binding: ListItemStatusImageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Only key-down events are handled. Returning false for ACTION_UP means the focus jump
            // happens once per press.
            itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    return@setOnKeyListener false
                }

                // The jump to the search field applies only to the row at adapter position 1, only
                // when the host is MapsActivity, and only for DPAD_UP. Every other key returns
                // false so normal focus navigation still runs.
                if (bindingAdapterPosition == 1 && this@MapsListAdapter.activity is MapsActivity &&
                    keyCode == KeyEvent.KEYCODE_DPAD_UP
                ) {
                    this@MapsListAdapter.activity.binding.searchView.editText.requestFocus()
                    return@setOnKeyListener true
                } else {
                    false
                }
            }
        }

        fun bind(position: Int) {

            val item = getItem(position) ?: return
            binding.text.text = item.text
            binding.description.text = item.description
            binding.statusIcon.setImageBitmap(item.statusBmp)
            binding.itemProgressBar.progress = item.statusProgress


            // With no preview yet, a placeholder is shown and ERequestImage is fired. This repeats
            // on every bind for as long as bmp stays null.
            if (item.bmp == null) {

                binding.icon.setImageBitmap(MapsViewModel.emptyPreviewBmp)
                util.fireEvent(
                    GEMMapsEventDelegate.EMapsEvent.ERequestImage,
                    pageNumber,
                    item.sectionIndex,
                    item.itemIndex
                )
            } else {
                binding.icon.setImageBitmap(item.bmp)
            }


            // Manage status icon color and progress visibility.
            if (item.statusColor != 0) {
                binding.statusIcon.setColorFilter(item.statusColor)
            } else {
                // Holders are recycled, so the tint must be cleared here or a previous row's
                // colour would stay on the icon.
                binding.statusIcon.colorFilter = null
            }
            AppUtils.hideView(binding.itemProgressBar, item.statusVisible)

            // Listeners are set again on each bind so they capture this row's item and indices,
            // not those of a recycled one.
            binding.statusIcon.setOnClickListener {
                util.fireEvent(
                    GEMMapsEventDelegate.EMapsEvent.EOnStatusImageClick,
                    pageNumber,
                    item.sectionIndex,
                    item.itemIndex
                )
            }

            // Selection indicator
            AppUtils.showView(binding.checkbox, item.itemIsSelectable)

            item.isSelected.let {
                if (it)
                    binding.checkbox.setImageResource(R.drawable.ic_check_box)
                else
                    binding.checkbox.setImageResource(R.drawable.ic_check_box_outline)
            }

            // A selectable row flips isSelected on the item object itself and redraws the checkbox
            // at once, without submitting a new list, then fires the matching select or deselect
            // event. A non-selectable row fires a plain click event.
            itemView.setOnClickListener {
                if (item.itemIsSelectable) {
                    item.isSelected = !item.isSelected
                    binding.checkbox.setImageResource(
                        if (item.isSelected) R.drawable.ic_check_box else R.drawable.ic_check_box_outline
                    )
                    util.fireEvent(
                        if (item.isSelected)
                            GEMMapsEventDelegate.EMapsEvent.EOnItemSelected
                        else
                            GEMMapsEventDelegate.EMapsEvent.EOnItemDeselected,
                        pageNumber,
                        item.sectionIndex,
                        item.itemIndex
                    )
                } else {
                    util.fireEvent(
                        GEMMapsEventDelegate.EMapsEvent.EOnItemClick,
                        pageNumber,
                        item.sectionIndex,
                        item.itemIndex
                    )
                }
            }

            // Inquire if item can be deleted
            itemView.setOnLongClickListener {
                // Long press is handled only for non-selectable rows. Returning false for
                // selectable rows leaves the event unconsumed.
                if (!item.itemIsSelectable) {
                    val menu = PopupMenu(itemView.context, itemView)

                    util.fireEvent(
                        GEMMapsEventDelegate.EMapsEvent.EOnInquireAction,
                        pageNumber,
                        item.sectionIndex,
                        item.itemIndex
                    )
                    // hasDeleteAction is read right after the inquiry event fires, so the menu
                    // reflects whatever value util holds at that moment.
                    item.hasDeleteAction = util.hasDeleteAction
                    // When no delete action is reported, the long press is still consumed (true is
                    // returned below) but no menu appears.
                    if (item.hasDeleteAction) {
                        menu.menu.add(MapsViewModel.deleteText)
                        // The menu holds only the delete entry, so any menu click fires
                        // EOnActionClick.
                        menu.setOnMenuItemClickListener {
                            util.fireEvent(
                                GEMMapsEventDelegate.EMapsEvent.EOnActionClick,
                                pageNumber,
                                item.sectionIndex,
                                item.itemIndex
                            )

                            true
                        }
                        menu.show()
                    }
                    true
                } else {
                    false
                }
            }
        }
    }


    inner class HeaderViewHolder(private val binding: SectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Read once from the inflated layout so a collapsed header can get its original height
         * back when the holder is reused.
         */
        private val defaultHeight = itemView.layoutParams.height

        fun bind(position: Int) {
            binding.settingsHeaderText.text = currentList[position].text

            binding.settingsHeaderText.isVisible = currentList[position].text.isNotBlank()

            // Only a blank header at position 0 collapses to zero height. A blank header anywhere
            // else stays visible with its text hidden.
            if (position == 0 && currentList[position].text.isBlank()) {
                itemView.isVisible = false
                itemView.layoutParams.height = 0
            } else {
                itemView.isVisible = true
                itemView.layoutParams.height = defaultHeight
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the MapItem ordinal produces a header holder.
        if (viewType == EMapPagerAdapterViewHolderType.MapItem.ordinal) {
            val binding = ListItemStatusImageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )

            return MapItemViewHolder(binding)
        } else {
            val binding = SectionHeaderBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return HeaderViewHolder(binding)
        }
    }

    /**
     * Read once when the adapter is built. margin is truncated to whole pixels.
     */
    private val itemElevation =
        activity.resources.getDimension(R.dimen.card_elevation)
    private val margin =
        activity.resources.getDimension(R.dimen.list_item_padding).toInt()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == EMapPagerAdapterViewHolderType.MapItem.ordinal) {
            val binding = holder as MapItemViewHolder
            binding.bind(position)
        } else {
            val binding = holder as HeaderViewHolder
            binding.bind(position)
        }

        // Header rows also pass through here. If a layout has no divider view, findViewById
        // returns null and the divider step does nothing.
        updateMapsItemViewHolderDivider(position, holder.itemView.findViewById(R.id.divider))
        updatedMapsItemViewHolderBackground(position, holder.itemView)

        holder.itemView.elevation = this@MapsListAdapter.itemElevation
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A negative itemIndex marks a section header. Zero and above is a map entry.
        return if (currentList[position].itemIndex < 0) {
            EMapPagerAdapterViewHolderType.Header.ordinal
        } else {
            EMapPagerAdapterViewHolderType.MapItem.ordinal
        }
    }

    private fun updateMapsItemViewHolderDivider(position: Int, dividerView: View? = null) {
        // On an invalid position or section the method returns early, leaving the divider as the
        // recycled view last had it.
        if (position !in currentList.indices ||
            currentList[position].sectionIndex !in (0..<chaptersSizes.size)
        ) {
            return
        }

        val chapterSize = chaptersSizes[currentList[position].sectionIndex]
        val item = currentList[position]

        // In landscape, the entry at chapterSize - 2 also counts as bottom. For example, with
        // chapterSize 6, itemIndex 4 qualifies alongside any row flagged isBottomOfChapter. The
        // itemIndex >= 0 check keeps headers out.
        val isCurrentItemBottomOfChapter = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (item.itemIndex == chapterSize - 2 && item.itemIndex >= 0) || item.isBottomOfChapter
        }
        else{
            item.isBottomOfChapter
        }

        // The divider is hidden on bottom rows and shown on all others.
        dividerView?.visibility = if (!isCurrentItemBottomOfChapter) View.VISIBLE else View.GONE
    }

    private fun updatedMapsItemViewHolderBackground(position: Int, view: View) {
        // Uses the same guard as the divider method, so a row that is skipped there keeps its old
        // background and margins here too.
        if (position !in currentList.indices ||
            currentList[position].sectionIndex !in (0..<chaptersSizes.size)
        ) {
            return
        }

        val chapterSize = chaptersSizes[currentList[position].sectionIndex]
        val item = currentList[position]
        val isCurrentItemBottomOfChapter = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            (item.itemIndex == chapterSize - 2 && item.itemIndex >= 0) || item.isBottomOfChapter
        }
        else{
            item.isBottomOfChapter
        }

        // In landscape, itemIndex 1 also counts as a top row, in addition to rows flagged
        // isTopOfChapter.
        val isCurrentItemTopOfChapter = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            item.itemIndex == 1 || item.isTopOfChapter
        } else{
            item.isTopOfChapter
        }

        // There are four cases. A row that is both top and bottom gets rounded corners and margins
        // on every side. A bottom row gets a bottom margin. Top and middle rows get only side
        // margins. The cast assumes a GridLayoutManager, and any other layout manager's params
        // throw ClassCastException.
        if (isCurrentItemTopOfChapter && isCurrentItemBottomOfChapter) {
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_rounded)
            val params = view.layoutParams as GridLayoutManager.LayoutParams

            params.setMargins(margin, margin, margin, margin)
            view.layoutParams = params
        } else if (isCurrentItemBottomOfChapter) {
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_bottom)
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            params.setMargins(margin, 0, margin, margin)
            view.layoutParams = params
        } else if (isCurrentItemTopOfChapter) {
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect_top)
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            params.setMargins(margin, 0, margin, 0)
            view.layoutParams = params
        } else {
            view.setBackgroundResource(R.drawable.sectioned_item_ripple_effect)
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            params.setMargins(margin, 0, margin, 0)
            view.layoutParams = params
        }
    }
}
