/*
 * Binds route description items into a list, using either a horizontal turn card or an icon, text
 * and status row depending on the presentation mode passed in as viewType. Subclasses supply the
 * items and implement the abstract hooks. Each view holder sends clicks to the paged or unpaged
 * onItemClick overload, and the row holder sends missing images to the matching
 * addImageLoaderRequest overload. A page of -1 selects the unpaged overloads. While an item has no
 * bmp, the row holder shows emptyPreviewBmp.
 */
package com.lorvonex.androidsphere.route.adapters

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.route.model.RouteDescriptionListItem
import com.lorvonex.androidsphere.utils.setIsVisible

/**
 * A page of -1 means the adapter is not part of a pager. descriptionMaxLines caps the description
 * line of the row layout only.
 */
abstract class BaseRouteDescriptionAdapter(
    val viewId: Long,
    val viewType: Int,
    val page: Int = -1,
    val activity: GEMActivity,
    val descriptionMaxLines: Int = 2
) : GEMGenericAdapter<RouteDescriptionListItem>() {

    /**
     * Placeholder shown by the row holder for items whose bmp is still null. Subclasses assign it
     * in their init blocks.
     */
    protected var emptyPreviewBmp: Bitmap? = null

    /**
     * The id is the position itself, so ids are not stable if items are inserted or moved.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * The same layout is returned for every position. Only EHorizontalView gets the horizontal
     * card, and every other mode falls back to the row layout.
     */
    override fun getLayoutId(position: Int) =
        if (viewType == ListView.TViewPresentationMode.EHorizontalView.ordinal)
            R.layout.route_description_horizontal_list_item
        else
            R.layout.icon_text_status_list_item

    /**
     * The viewType parameter here shadows the constructor property and is compared against layout
     * resource ids. Any unknown id falls back to the row holder.
     */
    override fun getViewHolder(view: View, viewType: Int) =
        if (viewType == R.layout.icon_text_status_list_item)
            RouteDescriptionViewHolder(view)
        else if (viewType == R.layout.route_description_horizontal_list_item)
            RouteDescriptionHorizontalViewHolder(view)
        else
            RouteDescriptionViewHolder(view)

    /**
     * Only one overload of each pair is reached for a given adapter, selected by whether page is
     * -1.
     */
    abstract fun onItemClick(viewId: Long, position: Int)
    abstract fun onItemClick(viewId: Long, page: Int, position: Int)

    abstract fun addImageLoaderRequest(position: Int)
    abstract fun addImageLoaderRequest(page: Int, position: Int)

    /**
     * The view holder for route_description_horizontal_list_item layout.
     */
    inner class RouteDescriptionHorizontalViewHolder(view: View ) : GEMGenericViewHolder<RouteDescriptionListItem>(view) {

        private val turnImage: ImageView = view.findViewById(R.id.turn_image)
        private val turnDistance: TextView = view.findViewById(R.id.turn_distance)
        private val turnDistanceUnit: TextView = view.findViewById(R.id.turn_distance_unit)
        private val turnInstruction: TextView = view.findViewById(R.id.turn_instruction)

        // This holder uses the paged click overload when page is not -1, and the unpaged one otherwise.
        override fun bind(data: RouteDescriptionListItem?, position: Int) {
            // Unlike the row holder, this one has no bounds check and no placeholder or image
            // request. A null bmp simply leaves the image empty.
            data?.apply {
                turnImage.setImageBitmap(this.bmp)
                turnInstruction.setText(this.text)
                turnDistance.setText(this.statusText)
                turnDistanceUnit.setText(this.statusDescription)

                // bindingAdapterPosition is read when the click happens, so it reflects the item's
                // current position rather than the one at bind time.
                itemView.setOnClickListener {
                    if (this@BaseRouteDescriptionAdapter.page != -1) {
                        this@BaseRouteDescriptionAdapter.onItemClick(
                            this@BaseRouteDescriptionAdapter.viewId,
                            this@BaseRouteDescriptionAdapter.page,
                            bindingAdapterPosition
                        )
                    } else {
                        this@BaseRouteDescriptionAdapter.onItemClick(
                            this@BaseRouteDescriptionAdapter.viewId,
                            bindingAdapterPosition
                        )
                    }
                }
            }
        }
    }

    /**
     * The view holder for icon_text_status_list_item layout.
     */
    inner class RouteDescriptionViewHolder(view: View ) : GEMGenericViewHolder<RouteDescriptionListItem>(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val text: TextView = view.findViewById(R.id.text)
        val description: TextView = view.findViewById(R.id.description)
        private val statusText: TextView = view.findViewById(R.id.status_text)
        private val statusDescription: TextView = view.findViewById(R.id.status_description)

        override fun bind(data: RouteDescriptionListItem?, position: Int) {

            // Skips binding for positions outside listItems, leaving whatever the recycled view
            // showed before.
            if (position < 0 || position >= listItems.size) {
                return
            }

            data?.apply {

               // When there is no image, the placeholder is shown and a load is queued for this
               // position. For example, on page 2 this calls addImageLoaderRequest(2, position).
               if (this.bmp == null){
                   icon.setImageBitmap(this@BaseRouteDescriptionAdapter.emptyPreviewBmp)
                   if (this@BaseRouteDescriptionAdapter.page != -1){
                       addImageLoaderRequest(this@BaseRouteDescriptionAdapter.page, position)
                   } else {
                       addImageLoaderRequest(position)
                   }
               } else
                   icon.setImageBitmap(this.bmp)

                // Every text view is reset to the default colour on each bind, so colours from a
                // recycled item do not carry over.
                val color = ContextCompat.getColor(this@BaseRouteDescriptionAdapter.activity,
                    R.color.default_text_color)

                // The main text is parsed as HTML in legacy mode, so markup in it is rendered
                // rather than shown literally.
                this@RouteDescriptionViewHolder.text.text = (HtmlCompat.fromHtml(this.text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                this@RouteDescriptionViewHolder.text.setTextColor(color)

                this@RouteDescriptionViewHolder.description.text = this.description
                this@RouteDescriptionViewHolder.description.maxLines = this@BaseRouteDescriptionAdapter.descriptionMaxLines
                this@RouteDescriptionViewHolder.description.setTextColor(color)
                // TRANSPARENT works as "no override", keeping the default colour that was just
                // set.
                if (this.descriptionColor != Color.TRANSPARENT)
                    this@RouteDescriptionViewHolder.description.setTextColor(this.descriptionColor)

                this@RouteDescriptionViewHolder.statusText.text = this.statusText
                this@RouteDescriptionViewHolder.statusText.setTextColor(color)

                this@RouteDescriptionViewHolder.statusDescription.text = this.statusDescription
                this@RouteDescriptionViewHolder.statusDescription.setTextColor(color)

                // Empty description or status description fields are hidden so that they take no
                // room in the row.
                this@RouteDescriptionViewHolder.description.setIsVisible(this.description.isNotEmpty())
                this@RouteDescriptionViewHolder.statusDescription.setIsVisible(this.statusDescription.isNotEmpty())
            }

            // The listener is attached even when data is null, so the row stays clickable.
            itemView.setOnClickListener {
                if (this@BaseRouteDescriptionAdapter.page != -1){
                    onItemClick(this@BaseRouteDescriptionAdapter.viewId,
                        this@BaseRouteDescriptionAdapter.page, bindingAdapterPosition)
                } else {
                    onItemClick(this@BaseRouteDescriptionAdapter.viewId,
                        bindingAdapterPosition)
                }
            }
        }
    }
}
