package com.lorvonex.androidsphere.map.adapters

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.map.ImageListActivity
import com.lorvonex.androidsphere.map.model.WikiImageItem
import com.lorvonex.androidsphere.map.viewmodel.LocationDetailsViewModel
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * The Wikipedia images of a location, held in the view model's wikiImagesList: a strip of thumbnails in the
 * location details panel, or one image per page in ImageListActivity. The engine sends the images one by one;
 * while some are still to come, one more cell shows a progress bar. Tapping a thumbnail opens ImageListActivity
 * on that image.
 */
class WikiImagesListAdapter(
    private val activity: AppCompatActivity?,
    private val model: LocationDetailsViewModel,
    private val maxWidth: Int
) : GEMGenericAdapter<WikiImageItem>(model.wikiImagesList) {

    private val isFullScreen = activity is ImageListActivity
    private var availableWidth = maxWidth

    init {
        calculateAvailableSpace()
    }

    /**
     * The full-screen pages take the screen's width, which changes with the orientation.
     */
    fun calculateAvailableSpace() {
        activity?.let {
            availableWidth = AppUtils.getScreenWidth(it)
        }
    }

    fun didLoadImage(indexToUpdate: Int, image: Bitmap?) {
        model.didLoadImage(indexToUpdate, image)
        notifyDataSetChanged()
    }

    fun didLoadLastImage() {
        model.didLoadLastImage()
        notifyDataSetChanged()
    }

    fun didLoadDescription(index: Int, description: String?) {
        model.didLoadDescription(index, description)
        notifyDataSetChanged()
    }

    private fun isLoading() = !model.bAllImagesWereLoaded && listItems.size < model.nTotalItems

    override fun getItemCount(): Int = listItems.size + if (isLoading()) 1 else 0

    // The cell past the loaded images has no item: it shows the progress bar.
    override fun getItem(position: Int): WikiImageItem? = listItems.getOrNull(position)

    override fun getLayoutId(position: Int): Int =
        if (isFullScreen) R.layout.wiki_image_full_screen_list_item else R.layout.wiki_image_list_item

    override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<WikiImageItem> =
        if (isFullScreen) FullScreenImageViewHolder(view) else ImageViewHolder(view)

    inner class ImageViewHolder(itemView: View) : GEMGenericViewHolder<WikiImageItem>(itemView) {
        private val image = itemView.findViewById<ImageView>(R.id.wiki_image)
        private val description = itemView.findViewById<TextView>(R.id.wiki_image_description)
        private val progress = itemView.findViewById<ProgressBar>(R.id.wiki_image_progress)

        override fun bind(data: WikiImageItem?, position: Int) {
            val bitmap = data?.bitmap
            progress.visibility = if (data == null) View.VISIBLE else View.GONE
            image.visibility = if (bitmap != null) View.VISIBLE else View.GONE
            image.setImageBitmap(bitmap)
            // Thumbnails share the engine's image height; the width follows each image's aspect, up to maxWidth.
            if (bitmap != null && model.nImagesHeight > 0) {
                image.layoutParams = image.layoutParams.apply {
                    height = model.nImagesHeight
                    width = (bitmap.width * model.nImagesHeight / bitmap.height.coerceAtLeast(1)).coerceAtMost(maxWidth)
                }
            }
            description.text = data?.description
            description.visibility = if (data?.description.isNullOrEmpty()) View.GONE else View.VISIBLE

            itemView.setOnClickListener {
                if (data == null) return@setOnClickListener
                activity?.startActivity(
                    Intent(activity, ImageListActivity::class.java)
                        .putExtra("viewId", model.viewId)
                        .putExtra("clickedIndex", position)
                )
            }
        }
    }

    inner class FullScreenImageViewHolder(itemView: View) : GEMGenericViewHolder<WikiImageItem>(itemView) {
        private val image = itemView.findViewById<ImageView>(R.id.image)
        private val description = itemView.findViewById<TextView>(R.id.description_text)
        private val progress = itemView.findViewById<ProgressBar>(R.id.progress)

        override fun bind(data: WikiImageItem?, position: Int) {
            // Each page fills the screen's width.
            itemView.layoutParams = itemView.layoutParams.apply { width = availableWidth }
            progress.visibility = if (data == null) View.VISIBLE else View.GONE
            image.setImageBitmap(data?.bitmap)
            description.text = data?.description
            description.visibility = if (data?.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
