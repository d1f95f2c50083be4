package com.lorvonex.androidsphere.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lorvonex.androidsphere.databinding.SearchAddressItemBinding
import com.lorvonex.androidsphere.search.model.SearchAddressListItem

class AddressSearchAdapter(private val addressItemListener: ItemListener) : ListAdapter<SearchAddressListItem, AddressSearchAdapter.AddressSearchViewHolder>(DiffCallback) {

    // Set on the first item click so that further clicks are ignored
    var listItemClicked = false

    override fun onBindViewHolder(holder: AddressSearchViewHolder, position: Int) {
        val article: SearchAddressListItem = getItem(position)

        holder.bind(article)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressSearchViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = SearchAddressItemBinding.inflate(layoutInflater, parent, false)
        // The holder sets the row's views itself: the binding's first pass (no item) runs now, not over them later.
        binding.executePendingBindings()
        return AddressSearchViewHolder(binding)
    }

    /**
     * Inner so click handling can read and set the adapter's listItemClicked flag.
     */
    inner class AddressSearchViewHolder(binding: SearchAddressItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var mItemIcon: ImageView = binding.addressIcon

        private var mItemTitle: TextView = binding.addressItemTitle

        fun bind(data: SearchAddressListItem) {
            // The icon is shown only when the item has one
            data.icon?.let {
                mItemIcon.setImageBitmap(data.icon)
                mItemIcon.visibility = View.VISIBLE
            } ?: let {
                mItemIcon.visibility = View.GONE
            }

            // Title is the text, followed by the description when it is not blank
            var title = data.text ?: ""
            if (!data.description.isNullOrBlank()) {
                // For example, text "Main St" with description "Springfield" shows "Main St -
                // Springfield".
                title += " - ${data.description}"
            }
            mItemTitle.text = title

            // Set on every bind because holders are recycled and must click through to their
            // current item.
            itemView.setOnClickListener(){
                if (listItemClicked)
                    return@setOnClickListener

                listItemClicked = true
                // Position is read at click time, so it matches the row's current adapter place.
                addressItemListener.onItemCLicked(bindingAdapterPosition)
            }
        }
    }

    companion object {
        private val DiffCallback = object : DiffUtil.ItemCallback<SearchAddressListItem>() {
            override fun areItemsTheSame(oldItem: SearchAddressListItem, newItem: SearchAddressListItem): Boolean {
                return oldItem.text == newItem.text && oldItem.description == newItem.description
            }

            // Contents are equal when text, description and icon match
            override fun areContentsTheSame(oldItem: SearchAddressListItem, newItem: SearchAddressListItem): Boolean {
                // Icons are compared by their pixels, as each load makes new bitmaps, so only an
                // icon that really changed rebinds the row.
                return oldItem.text == newItem.text && oldItem.description == newItem.description &&
                        (oldItem.icon == newItem.icon || oldItem.icon?.sameAs(newItem.icon) == true)
            }
        }
    }
}
