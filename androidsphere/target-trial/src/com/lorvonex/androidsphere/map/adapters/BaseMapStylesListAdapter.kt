package com.lorvonex.androidsphere.map.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.list.IListAdapter
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.model.MapStyleItem
import com.lorvonex.androidsphere.map.viewmodel.MapStylesPagerActivityViewModel
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel
import com.lorvonex.androidsphere.pager.IPagerAdapter
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Adapter for map style rows; a page of -1 means the adapter is not part of a pager, and every
 * callback then uses the overloads without a page argument.
 */
open class BaseMapStylesListAdapter(
    private val activity: GEMActivity,
    val viewId: Long,
    val mapStylesViewModel: MapStylesViewModel,
    val page: Int = -1
) : GEMGenericAdapter<MapStyleItem>(), IListAdapter, IPagerAdapter {

    protected var areItemsSelectable = false

    override fun getLayoutId(position: Int): Int = R.layout.list_item_preview_status_image

    override fun getViewHolder(
        view: View,
        viewType: Int
    ): GEMGenericViewHolder<MapStyleItem> {
        return MapStyleViewHolder(view)
    }

    /**
     * The id is the position, so an item's id changes whenever rows are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    inner class MapStyleViewHolder(view: View) :
        GEMGenericViewHolder<MapStyleItem>(view) {

        private val previewImage: ShapeableImageView = view.findViewById(R.id.preview_image)
        private val imageProgress: ProgressBar = view.findViewById(R.id.image_progress)
        private val text: TextView = view.findViewById(R.id.text)
        private val statusButton: MaterialButton = view.findViewById(R.id.status_button)
        private val statusProgress: ProgressBar = view.findViewById(R.id.item_progress_bar)
        private val deleteButton: MaterialButton = view.findViewById(R.id.delete_button)
        private val checkbox = view.findViewById<ImageView>(R.id.checkbox)

        init {
            this.itemView.setOnKeyListener { _, keyCode, event ->
                if (areItemsSelectable) {
                    // In selection mode the row leaves key handling to the default behaviour.
                    return@setOnKeyListener false
                }

                if (event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnKeyListener false
                } else {
                    // A row that is being removed or not yet laid out has no position, so the key
                    // is not consumed.
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                        return@setOnKeyListener false
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER && activity.currentFocus == this.itemView) {
                        // Move focus from the row to its preview image
                        previewImage.requestFocus()
                        return@setOnKeyListener true
                    }
                }

                return@setOnKeyListener false
            }

            // Each child control is mapped back to its row, but only if the activity already holds
            // a list for this key.
            val list = activity.focusNavMap[GEMActivity.EFocusKEY.UNDEFINED]
            list?.let {
                it[previewImage] = itemView
                it[deleteButton] = itemView
                it[statusButton] = itemView
            }
        }

        override fun bind(data: MapStyleItem?, position: Int) {
            // A stale or out-of-range position leaves the row as it was rather than indexing past
            // listItems.
            if (position < 0 || position >= listItems.size || data == null) {
                return
            }

            // For the pager model, a cached bitmap keyed by imageId is used before a load is
            // requested. The request carries the page so the result can reach the right pager
            // page.
            if (mapStylesViewModel is MapStylesPagerActivityViewModel) {
                if (data.previewBmp != null) {
                    previewImage.setImageBitmap(data.previewBmp)
                    imageProgress.visibility = View.GONE
                } else if (mapStylesViewModel.previewImagesMap.containsKey(data.imageId)) {
                    previewImage.setImageBitmap(mapStylesViewModel.previewImagesMap[data.imageId])
                    imageProgress.visibility = View.GONE
                } else {
                    previewImage.setImageBitmap(MapStylesViewModel.emptyPreviewBmp)
                    imageProgress.visibility = View.VISIBLE
                    this@BaseMapStylesListAdapter.addImageLoaderRequest(page, position)
                }
            } else {
                if (data.previewBmp == null) {
                    previewImage.setImageBitmap(MapStylesViewModel.emptyPreviewBmp)
                    imageProgress.visibility = View.VISIBLE
                    this@BaseMapStylesListAdapter.addImageLoaderRequest(position)
                } else {
                    previewImage.setImageBitmap(data.previewBmp)
                    imageProgress.visibility = View.GONE
                }
            }

            text.text = data.text

            if (data.statusBmp != null) {
                statusButton.visibility = View.VISIBLE
                statusButton.icon =
                    if (data.statusBmp != null) BitmapDrawable(
                        activity.resources,
                        data.statusBmp
                    ) else null
            } else {
                statusButton.visibility = View.GONE
            }

            // A status color of 0 clears the tint, so a recycled row does not keep the previous
            // item's tint.
            if (data.statusColor != 0) {
                statusButton.iconTint = ColorStateList.valueOf(AppUtils.getColor(data.statusColor))
            } else {
                statusButton.iconTint = null
            }

            if (data.progressVisible) {
                statusProgress.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the progress bar's space beside a visible status button; with no
                // button it is GONE and takes no space.
                statusProgress.visibility =
                    if (statusButton.visibility == View.GONE) View.GONE else View.INVISIBLE
            }

            when {
                // Delete is hidden while selecting, and its click handler also ignores clicks in
                // that mode.
                data.hasDeleteAction && !areItemsSelectable -> {
                    deleteButton.visibility = View.VISIBLE
                }

                else -> deleteButton.visibility = View.GONE
            }

            statusProgress.progress = data.progress

            if (areItemsSelectable) {
                checkbox.visibility = View.VISIBLE
                if (data.isSelectable) {
                    checkbox.clearColorFilter()
                } else {
                    if (activity.isNightThemeOn) {
                        checkbox.setColorFilter(
                            ContextCompat.getColor(
                                GEMApplication.applicationContext,
                                R.color.gray_color
                            )
                        )
                    } else {
                        checkbox.setColorFilter(Color.LTGRAY)
                    }
                }
            } else {
                checkbox.visibility = View.GONE
            }

            // The check icon is set even when the checkbox is hidden, so it is already right when
            // selection mode is switched on.
            if (data.isSelected) {
                checkbox.setImageResource(R.drawable.ic_check_box)
            } else {
                checkbox.setImageResource(R.drawable.ic_check_box_outline)
            }

            // Listeners are reassigned on every bind so they capture the current item. The
            // position is read at click time, so it stays correct after the row moves.
            itemView.setOnClickListener {
                when {
                    areItemsSelectable -> {
                        when {
                            data.isSelectable -> {
                                data.isSelected = !data.isSelected
                                if (data.isSelected) {
                                    checkbox.setImageResource(R.drawable.ic_check_box)
                                    // Without a page, selecting only toggles the item's flag and
                                    // reports nothing.
                                    if (page != -1)
                                        didSelectItem(viewId, page, bindingAdapterPosition)
                                } else {
                                    checkbox.setImageResource(R.drawable.ic_check_box_outline)
                                    if (page != -1)
                                        didDeselectItem(viewId, page, bindingAdapterPosition)
                                }
                            }
                        }
                    }

                    else -> {
                        when {
                            page != -1 -> onItemClick(viewId, page, bindingAdapterPosition)
                            else -> onItemClick(viewId, bindingAdapterPosition)
                        }
                    }
                }
            }

            // A tap on the preview behaves exactly like a tap on the row.
            previewImage.setOnClickListener {
                itemView.performClick()
            }

            statusButton.setOnClickListener {
                when {
                    // Status clicks are ignored while items are selectable.
                    areItemsSelectable -> {}
                    else -> {
                        when {
                            page != -1 -> onStatusImageClick(
                                viewId,
                                page,
                                bindingAdapterPosition
                            )

                            else -> onStatusImageClick(viewId, bindingAdapterPosition)
                        }
                    }
                }
            }

            deleteButton.setOnClickListener {
                when {
                    areItemsSelectable -> {}
                    else -> {
                        when {
                            page != -1 -> onActionClick(
                                viewId,
                                page,
                                bindingAdapterPosition,
                                ListView.TActionType.EATDelete.ordinal
                            )

                            else -> onActionClick(
                                viewId,
                                bindingAdapterPosition,
                                ListView.TActionType.EATDelete.ordinal
                            )
                        }
                    }
                }
            }
        }
    }
}
