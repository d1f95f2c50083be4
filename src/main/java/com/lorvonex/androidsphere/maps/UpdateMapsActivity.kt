/*
 * Shows a list of maps that can be updated, tied to a view id taken from the launch intent. On
 * creation the activity registers itself with GEMUpdateMapsView under that id. It then builds a
 * grid whose adapter gets its items from UpdateMapsViewModel, and shows an optional header button,
 * toolbar title and empty-state text. Public refresh, progress, status, empty-state and
 * busy-indicator methods let outside code update the screen. GEMUpdateMapsView is told when the
 * activity finishes.
 */
package com.lorvonex.androidsphere.maps

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.divider.MaterialDivider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.UpdateMapsActivityBinding
import com.lorvonex.androidsphere.maps.model.UpdateMapsItem
import com.lorvonex.androidsphere.maps.viewmodel.UpdateMapsViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

/**
 * Activity class used to show the available maps for update
 */
class UpdateMapsActivity : GEMActivity() {

    private lateinit var binding: UpdateMapsActivityBinding
    private var updateMapsAdapter: UpdateMapsAdapter? = null
    private var viewId = 0L

    /**
     * Lazy, so the factory receives the viewId read in onCreate. The first access comes from the
     * adapter's init, after viewId is set. An earlier access would build the view model with id 0.
     */
    private val updateMapsViewModel: UpdateMapsViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(UpdateMapsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = UpdateMapsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            title = ""
        }

        // Falls back to 0 when the extra is absent.
        viewId = intent.getLongExtra("viewId", 0)
        GEMUpdateMapsView.registerActivity(viewId, this)

        if (!isNightThemeOn) binding.root.setBackgroundResource(R.color.light_gray_color)

        // Two columns in landscape, one in any other orientation.
        binding.updateMapsList.layoutManager =
            GridLayoutManager(this, if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
        // With no item animator, the frequent notifyItemChanged calls for progress redraw rows
        // directly, without change animations.
        binding.updateMapsList.itemAnimator = null

        updateMapsAdapter = UpdateMapsAdapter()
        binding.updateMapsList.adapter = updateMapsAdapter

        // Runs after the adapter's init has loaded the view model, so it reads the texts the view
        // model holds after that load.
        setNoDataSection()

        updateMapsViewModel.apply {
            loadHeaderButtons()

            // The button appears only when the view model supplies text, and a click reports
            // header button index 0 for this view id.
            if (headerButtonText.isNotEmpty()) {
                binding.cancelUpdateButton.text = headerButtonText
                binding.cancelUpdateButton.visibility = View.VISIBLE
                binding.cancelUpdateButton.setOnClickListener {
                    GEMUpdateMapsView.onHeaderButtonClick(viewId, 0)
                }
            }
        }

        // A null result from the SDK call becomes an empty string, which leaves the toolbar title
        // as the layout defines it.
        val title = GEMSdkCall.execute { GEMUpdateMapsView.getTitle(viewId) } ?: ""

        if (title.isNotEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = title
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Replaces the layout manager so the column count follows the new orientation, with the
        // same 2-or-1 rule as in onCreate.
        binding.updateMapsList.layoutManager =
            GridLayoutManager(this, if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Reports the view closed only when the activity is finishing, not when it is destroyed
        // for recreation.
        if (isFinishing) GEMUpdateMapsView.onViewClosed(viewId)
    }

    fun refreshItems() {
        updateMapsAdapter?.refresh()
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        updateMapsAdapter?.refreshItemProgress(index, progress)
    }

    fun refreshItemStatus(index: Int) {
        updateMapsAdapter?.refreshItemStatus(index)
    }

    fun refreshNoDataSection(text: String, description: String) {
        // The texts are kept in the view model, so setNoDataSection reads them back from there.
        updateMapsViewModel.noDataText = text
        updateMapsViewModel.noDataDescription = description
        setNoDataSection()
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Each text is toggled on its own, so the description can be hidden while the container stays
     * visible.
     */
    private fun setNoDataSection() {
        updateMapsViewModel.apply {
            if (noDataText.isNotEmpty()) {
                binding.noDataText.text = noDataText
                binding.noDataContainer.visibility = View.VISIBLE
            } else binding.noDataContainer.visibility = View.GONE

            if (noDataDescription.isNotEmpty()) {
                binding.noDataDescription.text = noDataDescription
                binding.noDataDescription.visibility = View.VISIBLE
            } else binding.noDataDescription.visibility = View.GONE
        }
    }

    inner class UpdateMapsAdapter : GEMGenericAdapter<UpdateMapsItem>() {
        init {
            updateMapsViewModel.apply {
                // The initial load passes true; refresh passes false. The adapter's list is then
                // filled from the view model's updateMapsList.
                load(true)
                setListItems(updateMapsList)
            }
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.list_item_status_image
        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<UpdateMapsItem> {
            return UpdateMapsViewHolder(view)
        }

        fun refresh() {
            updateMapsViewModel.apply {
                load(false)
                setListItems(updateMapsList)
            }

            // Every row is redrawn because the whole list was replaced.
            notifyDataSetChanged()
        }

        fun refreshItemProgress(index: Int, progress: Float) {
            updateMapsViewModel.apply {
                refreshItemProgress(index, progress)
                // Copies only the changed entry into the adapter's list. The index must be valid
                // in both lists, or an IndexOutOfBoundsException is thrown.
                listItems[index] = updateMapsList[index]
            }

            notifyItemChanged(index)
        }

        fun refreshItemStatus(index: Int) {
            updateMapsViewModel.apply {
                refreshItemStatus(index)
                listItems[index] = updateMapsList[index]
            }

            notifyItemChanged(index)
        }

        /**
         * Views are looked up as nullable, so a row layout without one of these ids simply skips
         * that field.
         */
        inner class UpdateMapsViewHolder(view: View) : GEMGenericViewHolder<UpdateMapsItem>(view) {
            val icon: ImageView? = view.findViewById(R.id.icon)
            val text: TextView? = view.findViewById(R.id.text)
            val description: TextView? = view.findViewById(R.id.description)
            val divider: MaterialDivider? = view.findViewById(R.id.divider)
            private val statusIcon: ImageView? = view.findViewById(R.id.status_icon)
            private val statusProgress: ProgressBar? = view.findViewById(R.id.item_progress_bar)

            /**
             * Nothing is bound when data is null.
             */
            override fun bind(data: UpdateMapsItem?, position: Int) {
                data?.let { upm ->
                    icon?.setImageBitmap(upm.bmp)
                    text?.text = upm.text
                    description?.text = upm.description
                    statusIcon?.setImageBitmap(upm.statusBmp)
                    // A hidden progress bar is set INVISIBLE rather than GONE, so it keeps its
                    // space in the row.
                    statusProgress?.progress = upm.statusProgress

                    divider?.visibility =
                        if (position != listItems.size - 1) View.VISIBLE else View.GONE

                    if (upm.description.isNotEmpty()) {
                        description?.visibility = View.VISIBLE
                    } else description?.visibility = View.GONE
                    // Set item status visible or not
                    if (upm.statusVisible) statusProgress?.visibility = View.VISIBLE else statusProgress?.visibility =
                        View.INVISIBLE

                }
            }
        }
    }
}
