package com.lorvonex.androidsphere.maps

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.MapsPagerItemBinding
import com.lorvonex.androidsphere.maps.adapters.MapsListAdapter
import com.lorvonex.androidsphere.maps.model.MapsPagerItem
import com.lorvonex.androidsphere.maps.viewmodel.MapsPagerActivityViewModel
import com.lorvonex.androidsphere.utils.AppUtils

class MapsPagerFragment : Fragment() {

    var binding: MapsPagerItemBinding? = null
    val viewModel: MapsPagerActivityViewModel by activityViewModels()
    private var viewId = 0L
    private var pageNumber = 0
    private var columnSpan = -1

    fun item(): MapsPagerItem {
        return viewModel.mapsPagerList[pageNumber]
    }

    private lateinit var pagerListLayoutManager: GridLayoutManager
    private var mapsItemsAdapter: MapsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Missing arguments fall back to view 0 and page 0.
        viewId = arguments?.getLong("MapsPagerViewId").let { it } ?: 0L
        pageNumber = arguments?.getInt("positionArg").let { it } ?: 0

        val view = inflater.inflate(R.layout.maps_pager_item, container, false)

        binding = MapsPagerItemBinding.bind(view)

        mapsItemsAdapter = activity?.let { MapsListAdapter(it as GEMActivity, viewModel.chapterSizes[pageNumber], viewId, pageNumber) }

        binding?.let { bnd ->
            activity?.let {


                if (it is MapsPagerActivity) {

                    // The reference to the button is registered
                    if (it.mapsUpdateButtonReferencedList.isNotEmpty() && it.recyclerViewReferencedList.isNotEmpty()) {

                        it.mapsUpdateButtonReferencedList[pageNumber] = bnd.mapsUpdateButton
                        it.recyclerViewReferencedList[pageNumber] = bnd.mapsItemList
                    }
                }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding?.let { bnd ->

            // Performance and animation tricks
            bnd.mapsItemList.itemAnimator = null

            // The maps list is being build
            bnd.mapsItemList.adapter = mapsItemsAdapter

            bnd.mapsItemList.setOnTouchListener { _, _ ->
                activity?.let {
                    AppUtils.hideKeyboard(it)
                }
                // Returning false leaves the event unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                false
            }

            activity?.let {

                if (it is MapsPagerActivity) {

                    // The reference to the button is registered
                    if (it.mapsUpdateButtonReferencedList.isNotEmpty() && it.recyclerViewReferencedList.isNotEmpty()) {

                        it.mapsUpdateButtonReferencedList[pageNumber] = bnd.mapsUpdateButton
                        it.recyclerViewReferencedList[pageNumber] = bnd.mapsItemList
                    }
                }
            }

            // The span must be computed before the layout manager is built, because columnSpan
            // starts at -1 and is passed to the GridLayoutManager constructor.
            updateColumnSpan()
            updateLayoutManager()

            updateUI()

            (activity as? MapsPagerActivity)?.updateFocusNavMap()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {

        // With the binding cleared, updateUI and enableHeaderButton do nothing until a new view is
        // created.
        binding = null

        super.onDestroyView()
    }

    fun updateUI() {
        binding?.let { bnd ->

            // The list of maps and categories is being updated
            // The dataset is read from the borrowed data pager item
            val mapsPagerItem = item()

            (activity as? MapsPagerActivity)?.let {
                // Update the filter hint which is specific for this item
                it.binding.searchView.hint = mapsPagerItem.filterHint.ifEmpty { viewModel.filterHint }
            }

            bnd.noDataTextView.text = mapsPagerItem.noDataText
            bnd.noDataDescriptionView.text = mapsPagerItem.noDataDescription

            // The no-data placeholder and the list are mutually exclusive: a non-empty noDataText
            // shows the placeholder and hides the list.
            bnd.noDataContainer.isVisible = mapsPagerItem.noDataText.isNotEmpty()

            // Configure the header button
            bnd.mapsUpdateButton.apply {

                text = mapsPagerItem.headerButtonText
                isEnabled = mapsPagerItem.isHeaderButtonEnabled
                alpha = if (mapsPagerItem.isHeaderButtonEnabled) 1.0f else 0.5f

                elevation = resources.getDimension(R.dimen.social_event_score_padding)

                setOnClickListener {
                    // The item is captured when updateUI runs, so the enabled flag is checked
                    // again before forwarding the click.
                    if (mapsPagerItem.isHeaderButtonEnabled) GEMMapsPagerView.onHeaderButtonClick(viewId, pageNumber, 0)
                }
            }.isVisible = mapsPagerItem.headerButtonText.isNotEmpty()

            bnd.mapsItemList.isVisible = mapsPagerItem.noDataText.isEmpty()

            // A new list instance is submitted on every update, so the adapter never receives the
            // same mutable list twice.
            mapsItemsAdapter?.submitList(mapsPagerItem.pageItems.toList())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A rotation changes the column count, so the layout manager is rebuilt with the new span.
        updateColumnSpan()
        updateLayoutManager()
        super.onConfigurationChanged(newConfig)
    }

    private fun updateLayoutManager() {
        pagerListLayoutManager = GridLayoutManager(requireContext(), columnSpan)
        pagerListLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(itemPosition: Int): Int {
                // A header spans 2 columns only when the grid has more than one column; with a
                // single column a span of 2 would exceed the span count, so it stays 1.
                return if (mapsItemsAdapter?.getItemViewType(itemPosition) == MapsListAdapter.EMapPagerAdapterViewHolderType.Header.ordinal && columnSpan > 1) {
                    2// Return the full span count for the header item
                } else {
                    1 // Default span size for other items
                }
            }
        }

        binding?.mapsItemList?.layoutManager = pagerListLayoutManager
    }

    private fun updateColumnSpan() {
        val orientation = this.resources?.configuration?.orientation
        columnSpan = when (orientation) {
            // Orientations other than portrait, including undefined, fall back to the 2-column
            // grid.
            android.content.res.Configuration.ORIENTATION_LANDSCAPE -> 2 // Landscape
            android.content.res.Configuration.ORIENTATION_PORTRAIT -> 1 // Portrait
            else -> 2
        }
    }

    fun updateListItem(listIndex: Int) {
        mapsItemsAdapter?.notifyItemChanged(listIndex)
    }

    fun removedListItem(listIndex: Int) {
        mapsItemsAdapter?.notifyItemRemoved(listIndex)
    }

    fun enableHeaderButton(value: Boolean) {
        binding?.let { bnd ->
            bnd.mapsUpdateButton.isEnabled = value
        }
    }
}
