package com.lorvonex.androidsphere.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.ThemedSpinnerAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import com.lorvonex.androidsphere.R

/**
 * Each row shows the toString of its element in objList.
 */
class FilteringAdapter<T>(private val context: Context, private val objList: Array<T>) :
    BaseAdapter(), Filterable, ThemedSpinnerAdapter {

    /**
     * Only the row at selection is enabled; -1 leaves every row disabled.
     */
    var selection = -1
    /**
     * A dimension resource id, not a pixel size.
     */
    var dropDownTextSize = R.dimen.big_text_size

    override fun getCount(): Int = objList.size

    override fun getItem(position: Int): Any = objList[position] as Any

    override fun getItemId(position: Int) = position.toLong()

    /**
     * convertView is ignored, so every call builds a new view; text size is px divided by
     * scaledDensity because textSize takes sp, e.g. 24 px at 2.0 gives 12 sp.
     */
    var onCreateView: (Int, View?, ViewGroup?) -> View = { position: Int, convertView: View?, parent: ViewGroup? ->
        val isNightTheme = AppUtils.isNightThemeOn()
        MaterialTextView(context).apply {
            text = objList[position].toString()
            val verticalPadding =
                context.resources.getDimension(R.dimen.small_padding).toInt()
            val horizontalPadding =
                context.resources.getDimension(R.dimen.app_widget_big_padding).toInt()
            setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )

            // Set text size to desired pixel size.
            textSize =
                context.resources.getDimension(dropDownTextSize) / context.resources.displayMetrics.scaledDensity

            isEnabled = position == selection
            setTextColor(
                ContextCompat.getColorStateList(
                    context,
                    if (isNightTheme) R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                )
            )
            setBackgroundResource(if (isNightTheme) R.color.dropdown_selection_color_dark else R.color.dropdown_selection_color_light)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
        onCreateView(position, convertView, parent)

    /**
     * The default filter returns empty results and publishes nothing, so the list never changes.
     */
    private var mFilter: Filter = NonFilter()

    override fun getFilter(): Filter = mFilter

    fun setFilter(newFilter: Filter) {
        mFilter = newFilter
    }

    override fun getDropDownViewTheme() = context.theme
    /**
     * Ignored; the drop-down always uses the context theme.
     */
    override fun setDropDownViewTheme(theme: Resources.Theme?) {}

    inner class NonFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults()
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
    }
}
