/*
 * Pads list items by section and draws a divider over each visible item's bottom edge. Both passes
 * turn a child view into its adapter position and index data with it, so data must match the
 * adapter. Positions past its end get no offsets and no divider.
 */
package com.lorvonex.androidsphere.utils.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lorvonex.androidsphere.R

class SectionItemDecoration(
    private val context: Context,
    var data: List<SectionedItem>,
    var sectionTitles: List<String>,
) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.section_decoration)
    private var sectionPadding = context.resources.getDimension(R.dimen.big_padding).toInt()
    private var mBounds: Rect = Rect(0, 0, 0, 0)
    /**
     * This reads the drawable created above it, and property initializers run in declaration
     * order, so this line must stay below divider.
     */
    private var dividerHeight = divider!!.intrinsicHeight
    var hasDivider = true
    /**
     * With the default of -1, the range 0 until -1 is empty, so only an itemIndex of 0 gets the
     * extra top spacing.
     */
    var columnSpan = -1
    /**
     * Holds adapter positions, not item indices, and a listed position gets no divider.
     */
    var itemsSkipped: List<Int> = ArrayList()

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position >= data.size) {
            return
        }
        if (position != RecyclerView.NO_POSITION) {
            // Example: with columnSpan 3, the items with itemIndex 0, 1 and 2 fill the first grid
            // row. Each gets top spacing of twice sectionPadding if its section title is blank and
            // dividers are on.
            if ((data[position].itemIndex in 0 until columnSpan || data[position].itemIndex == 0)
                && sectionTitles[data[position].sectionIndex].isBlank() && hasDivider
            ) {
                outRect.top = sectionPadding * 2
            } else {
                outRect.top = 0
            }
            outRect.left = sectionPadding
            outRect.right = sectionPadding
        }
    }

    override fun onDrawOver(c: Canvas,
                            parent: RecyclerView,
                            state: RecyclerView.State) {
        parent.children.toList().forEach { view ->
            // Get the decorated boundaries of the current item view (including any inset offsets)
            parent.getDecoratedBoundsWithMargins(view, mBounds)

            val position = parent.getChildAdapterPosition(view)

            // Skip children without a valid data position
            if (position >= data.size || position == RecyclerView.NO_POSITION) {
                return@forEach
            }

            if (data[position].itemIndex >= 0 && !itemsSkipped.contains(position)) {// Draw the divider for this item
                // The divider spans the item's decorated width, inset by twice sectionPadding on
                // each side, and fills the last dividerHeight pixels above its bottom edge.
                val dividerRect = Rect(mBounds.left + 2 * sectionPadding,
                    mBounds.bottom - dividerHeight,
                    mBounds.right - 2 * sectionPadding,
                    mBounds.bottom)
                divider!!.bounds = dividerRect
                divider!!.draw(c)
            }

        }
    }
}
