package com.lorvonex.androidsphere.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lorvonex.androidsphere.databinding.DialogListItemBinding
import com.lorvonex.androidsphere.settings.OptionsListDialogFragment
import com.lorvonex.androidsphere.settings.model.DialogListItem

/**
 * Shows a single-choice list in an options dialog. The row whose position equals selectedIndex has
 * its radio button checked.
 */
class DialogListAdapter(
    val viewId: Long,
    val chapterIndex: Int,
    val index: Int,
    var selectedIndex: Int,
    itemsList: List<DialogListItem>,
    val onItemSelected: (Int) -> Unit
) :
    ListAdapter<DialogListItem, DialogListAdapter.DialogListItemViewHolder>(differ) {

    var dialogFragment: OptionsListDialogFragment? = null

    init {
        // The initial items are submitted at construction, so the adapter needs no separate
        // submitList call before use.
        submitList(itemsList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogListItemViewHolder {
        return DialogListItemViewHolder(
            DialogListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: DialogListItemViewHolder, position: Int) {
        holder.bind(currentList[position], position)
    }

    override fun getItemCount(): Int = currentList.size;

    inner class DialogListItemViewHolder(val binding: DialogListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                // Reports the position at click time rather than the one captured at bind. The
                // callback runs before the dialog is cancelled.
                onItemSelected(bindingAdapterPosition)
                dialogFragment?.dialog?.cancel()
            }
        }

        fun bind(data: DialogListItem?, position: Int) {
            if (data == null) return
            binding.apply {
                dialogListItemText.text = data.text
                dialogListItemDescription.text = data.description
                // Blank text, including whitespace only, hides its view instead of leaving an
                // empty line.
                dialogListItemText.isVisible = data.text.isNotBlank()
                dialogListItemDescription.isVisible = data.description.isNotBlank()
                if (data.icon != null) {
                    dialogListItemIcon.setImageBitmap(data.icon)
                    dialogListItemIcon.isVisible = true
                } else {
                    dialogListItemIcon.isVisible = false
                }
                // Depends only on selectedIndex, so changing selectedIndex updates the radio
                // buttons only after a rebind.
                dialogListItemRadioButton.isChecked = position == selectedIndex
            }
        }
    }

    companion object {
        val differ = object : DiffUtil.ItemCallback<DialogListItem>() {
            override fun areItemsTheSame(
                oldItem: DialogListItem,
                newItem: DialogListItem
            ): Boolean {
                // Every old and new pair counts as the same item, so an update compares rows
                // position by position using only areContentsTheSame.
                return true
            }

            override fun areContentsTheSame(
                oldItem: DialogListItem,
                newItem: DialogListItem
            ): Boolean {
                return newItem == oldItem
            }
        }
    }
}
