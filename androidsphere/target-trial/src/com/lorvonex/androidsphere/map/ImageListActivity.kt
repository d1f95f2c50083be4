package com.lorvonex.androidsphere.map

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.ImageListActivityBinding
import com.lorvonex.androidsphere.map.adapters.WikiImagesListAdapter
import com.lorvonex.androidsphere.map.viewmodel.LocationDetailsViewModel
import com.lorvonex.androidsphere.utils.AppUtils

class ImageListActivity : AppCompatActivity() {

    private var wikiImagesListAdapter: WikiImagesListAdapter? = null
    private var locationDetailsViewModel: LocationDetailsViewModel? = null
    private lateinit var binding: ImageListActivityBinding
    private var viewId = 0L
    private var clickedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras fall back to 0, so the first image is shown by default.
        viewId = intent.getLongExtra("viewId", 0)
        clickedIndex = intent.getIntExtra("clickedIndex", 0)

        // The view model comes from the fragment registered under viewId. If none is registered,
        // the adapter stays null and the list stays empty.
        locationDetailsViewModel =
            (GEMLocationDetailsView.locationDetailsFragmentsMap[viewId] as LocationDetailsFragment?)?.locationDetailsViewModel

        val screenWidth = AppUtils.getScreenWidth(this)

        locationDetailsViewModel?.let { model ->
            wikiImagesListAdapter = WikiImagesListAdapter(this, model, screenWidth)
            wikiImagesListAdapter?.setItems(model.wikiImagesList)
        }

        binding.root.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_gray_color))

        val exitButton = binding.exitButton
        exitButton.setColorFilter(Color.WHITE)

        exitButton.setOnClickListener {
            finish()
        }

        val imageList = binding.imageList
        imageList.layoutManager = LinearLayoutManager(
            GEMApplication.applicationContext,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        imageList.adapter = wikiImagesListAdapter

        // Snapping makes each swipe settle on exactly one image, like a pager.
        PagerSnapHelper().attachToRecyclerView(imageList)

        // Opens on the image that was tapped instead of the first one.
        imageList.scrollToPosition(clickedIndex)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change such as rotation, the adapter recalculates its space and
        // every item is rebound.
        wikiImagesListAdapter?.calculateAvailableSpace()
        wikiImagesListAdapter?.notifyDataSetChanged()
    }
}
