package com.lorvonex.androidsphere.voices.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.list.IListAdapter
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.pager.IPagerAdapter
import com.lorvonex.androidsphere.pager.PagerView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.voices.model.VoiceItem
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel

/**
 * A page of -1 means plain list mode. Any other value is a pager page index, and every callback
 * below then uses the overload that takes the page.
 */
open class BaseVoicesListAdapter(
    val context: Context,
    val viewId: Long,
    open val voicesViewModel: VoicesViewModel,
    val page: Int = -1
) : GEMGenericAdapter<VoiceItem>(), IPagerAdapter, IListAdapter {

    inner class VoiceViewHolder(itemView: View) :
        GEMGenericViewHolder<VoiceItem>(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        private val gender: ImageView = itemView.findViewById(R.id.gender)
        val text: TextView = itemView.findViewById(R.id.text)
        val description: TextView = itemView.findViewById(R.id.description)
        private val statusIcon: ImageView = itemView.findViewById(R.id.status_icon)
        private val statusProgress: ProgressBar = itemView.findViewById(R.id.item_progress_bar)
        private val checkbox: ImageView = itemView.findViewById(R.id.checkbox)

        override fun bind(data: VoiceItem?, position: Int) {
            data?.let {
                // These locals and the holder reference are captured by the click listeners set
                // below.
                val holder = this
                val icon = icon
                val gender = gender
                val text = text
                val description = description
                val statusIcon = statusIcon
                val statusProgress = statusProgress
                val checkbox = checkbox

                icon.setImageBitmap(data.bmp)

                // Without a bitmap the icon is left empty and a load is requested for this
                // position. A later refresh is expected to show the image.
                if (data.bmp == null) {
                    if (page != -1)
                        addImageLoaderRequest(page, position)
                    else
                        addImageLoaderRequest(position)
                }

                // Gender is compared by enum ordinal. Any value other than computer or male shows
                // the female image.
                if (data.gender == VoicesViewModel.TGender.EComputer.ordinal)
                    gender.setImageBitmap(VoicesViewModel.computerBmp)
                else if (data.gender == VoicesViewModel.TGender.EMale.ordinal)
                    gender.setImageBitmap(VoicesViewModel.maleBmp)
                else
                    gender.setImageBitmap(VoicesViewModel.femaleBmp)

                text.text = data.text
                statusIcon.setImageBitmap(data.statusBmp)

                if (data.description == null || data.description!!.isEmpty()) {
                    description.visibility = View.GONE
                } else {
                    description.visibility = View.VISIBLE
                    description.text = data.description
                }

                // A statusColor of 0 means no tint. The filter is cleared explicitly because
                // recycled holders would otherwise keep the previous row's tint.
                if (data.statusColor != 0) {
                    val silverColor = AppUtils.getColor(data.statusColor)
                    statusIcon.setColorFilter(silverColor)
                } else
                    statusIcon.colorFilter = null

                // INVISIBLE keeps the bar's space, so row layout does not shift when progress
                // appears.
                if (data.progressVisible)
                    statusProgress.visibility = View.VISIBLE
                else if (!data.progressVisible)
                    statusProgress.visibility = View.INVISIBLE
                statusProgress.progress = data.progress

                // In selection mode every row shows a checkbox. Rows that cannot be selected are
                // greyed, with a darker grey under the night theme.
                if (areItemsSelectable) {
                    checkbox.visibility = View.VISIBLE
                    if (data.isSelectable) {
                        checkbox.clearColorFilter()
                    } else {
                        if (AppUtils.isNightThemeOn())
                            checkbox.setColorFilter(
                                ContextCompat.getColor(
                                    GEMApplication.applicationContext,
                                    R.color.dark_gray_color
                                )
                            )
                        else
                            checkbox.setColorFilter(Color.LTGRAY)
                    }
                } else
                    checkbox.visibility = View.GONE

                if (data.isSelected)
                    checkbox.setImageResource(R.drawable.ic_check_box)
                else
                    checkbox.setImageResource(R.drawable.ic_check_box_outline)

                val hasDeleteAction = data.hasDeleteAction

                // The long click is consumed whenever selection mode is off, even without a delete
                // action. In selection mode it returns false and is not handled.
                itemView.setOnLongClickListener {
                    if (!areItemsSelectable) {
                        if (hasDeleteAction) {
                            val popupMenu = PopupMenu(context, holder.itemView)
                            popupMenu.menu.add(VoicesViewModel.deleteText)
                            popupMenu.show()
                            popupMenu.setOnMenuItemClickListener {
                                if (page != -1)
                                    // bindingAdapterPosition is read when the menu item is
                                    // clicked, so it reflects the row's current position.
                                    onActionClick(
                                        viewId,
                                        page,
                                        holder.bindingAdapterPosition,
                                        PagerView.TPagerActionType.EATDelete.ordinal
                                    )
                                else
                                    onActionClick(
                                        viewId,
                                        holder.bindingAdapterPosition,
                                        ListView.TActionType.EATDelete.ordinal
                                    )
                                true
                            }
                        }
                        true
                    } else
                        false
                }

                statusIcon.setOnClickListener {
                    if (page != -1)
                        onStatusImageClick(viewId, page, holder.bindingAdapterPosition)
                    else
                        onStatusImageClick(viewId, holder.bindingAdapterPosition)
                }

                itemView.setOnClickListener {
                    if (areItemsSelectable) {
                        // Selection flips data.isSelected and updates the checkbox directly
                        // without a rebind. Select and deselect callbacks fire only in pager mode.
                        if (data.isSelectable) {
                            data.isSelected = !data.isSelected
                            if (data.isSelected) {
                                holder.checkbox.setImageResource(R.drawable.ic_check_box)
                                if (page != -1)
                                    didSelectItem(viewId, page, holder.bindingAdapterPosition)
                            } else {
                                holder.checkbox.setImageResource(R.drawable.ic_check_box_outline)
                                if (page != -1)
                                    didDeselectItem(viewId, page, holder.bindingAdapterPosition)
                            }
                        }
                    } else {
                        if (page != -1)
                            onItemClick(viewId, page, holder.bindingAdapterPosition)
                        else
                            onItemClick(viewId, holder.bindingAdapterPosition)
                    }
                }
            }
        }
    }

    /**
     * Subclasses switch this to enter selection mode. Rows must be rebound for the change to show.
     */
    protected var areItemsSelectable = false

    /**
     * Every position uses the same row layout.
     */
    override fun getLayoutId(position: Int): Int {
        return R.layout.voice_item
    }

    override fun getViewHolder(
        itemView: View,
        viewType: Int
    ): GEMGenericViewHolder<VoiceItem> {
        return VoiceViewHolder(itemView)
    }

}
