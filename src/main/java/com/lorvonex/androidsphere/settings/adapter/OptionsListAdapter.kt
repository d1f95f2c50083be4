/*
 * Binds OptionsListItem rows into the dialog_list_item layout through the GEMGenericAdapter base,
 * and looks up the row's views by id. Icons appear only when the view model's viewType is the
 * EHUDOptionsList ordinal, and never on the first row. Text colors follow the activity's night
 * theme. Each bind installs a click listener that passes the bound position to onItemClick.
 */
package com.lorvonex.androidsphere.settings.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.settings.OptionsListViewModel
import com.lorvonex.androidsphere.settings.model.OptionsListItem
import com.lorvonex.androidsphere.utils.setIsVisible

class OptionsListAdapter(
    val viewId: Long,
    listItems: List<OptionsListItem>,
    val vm: OptionsListViewModel,
    val parentActivity: GEMActivity,
    val onItemClick: (Int) -> Unit
) :
    GEMGenericAdapter<OptionsListItem>(
        listItems
    ) {
    override fun getViewHolder(
        view: View,
        viewType: Int
    ): GEMGenericViewHolder<OptionsListItem> {
        return OptionsListViewHolder(view)
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.dialog_list_item
    }

    inner class OptionsListViewHolder(view: View) :
        GEMGenericViewHolder<OptionsListItem>(view) {

        private val icon: ImageView = view.findViewById(R.id.dialog_list_item_icon)
        private val text: TextView = view.findViewById(R.id.dialog_list_item_text)
        private val description: TextView = view.findViewById(R.id.dialog_list_item_description)
        private val radioButton: RadioButton =
            view.findViewById(R.id.dialog_list_item_radio_button)

        override fun bind(data: OptionsListItem?, position: Int) {
            if (data == null) return
            text.text = data.text
            description.text = data.description

            if (vm.viewType != ListView.TViewType.EHUDOptionsList.ordinal || position == 0) {
                // Clearing the bitmap as well as hiding it drops any image left over from the row
                // this holder showed before.
                icon.setImageBitmap(null)
                icon.setIsVisible(false)
            } else {
                if (data.icon != null) {
                    icon.setImageBitmap(data.icon)
                }
                // A null icon leaves the previous bitmap in place, but hidden.
                icon.setIsVisible(data.icon != null)
            }

            description.setIsVisible(data.description.isNotEmpty())
            // The selection comes from each item's own selectedItemIndex, and a row is checked
            // when its position matches; for example, position 3 is checked when selectedItemIndex
            // is 3.
            radioButton.isChecked = position == data.selectedItemIndex
            // The listener captures position at bind time, so it reports the index this row had
            // when it was last bound.
            itemView.setOnClickListener { onItemClick(position) }

            // Colors are set in both branches, so a recycled row does not keep the other theme's
            // color.
            if (parentActivity.isNightThemeOn)
            {
                text.setTextColor(Color.WHITE)
                description.setTextColor(Color.WHITE)
            }
            else
            {
                text.setTextColor(Color.BLACK)
                description.setTextColor(Color.BLACK)
            }
        }
    }
}
