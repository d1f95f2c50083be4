package com.lorvonex.androidsphere.roadblock

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.RoadblocksActivityBinding
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.overlays.GEMTrafficEventView
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Screen listing the roadblocks of one view, identified by viewId. It registers itself with
 * GEMRoadblocksView so that view can call back into it to refresh items, change selection mode or
 * close it.
 */
class RoadblocksActivity : ListEditButtonsActivity() {
    var viewId: Long = 0
    private lateinit var binding: RoadblocksActivityBinding
    private lateinit var roadblocksViewModel: RoadblocksViewModel
    private var roadblocksAdapter: RoadblocksAdapter? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout for this activity
        binding = RoadblocksActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        val toolBar = binding.toolbar
        setSupportActionBar(toolBar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // The viewId falls back to 0 when the intent carries no "viewId" extra.
        viewId = intent.getLongExtra("viewId", 0)
        GEMRoadblocksView.registerActivity(viewId, this)

        // The ViewModel needs viewId, so a custom factory is used. Any other ViewModel type is
        // rejected with IllegalArgumentException.
        roadblocksViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == RoadblocksViewModel::class.java)
                        return RoadblocksViewModel(viewId) as T

                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }

            })[RoadblocksViewModel::class.java]

        // This value is the grid span count: two columns in landscape, one otherwise.
        // onConfigurationChanged applies the same rule.
        val orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            2
        } else {
            1
        }

        binding.apply {
            roadblocksList.setLayoutManager(
                GridLayoutManager(
                    this@RoadblocksActivity,
                    orientation
                )
            )
            roadblocksList.itemAnimator = null
            roadblocksAdapter = RoadblocksAdapter()
            // Stable ids must be enabled before the adapter is attached. getItemId returns the
            // position, so an item's id is its index.
            roadblocksAdapter?.setHasStableIds(true)
            roadblocksList.setAdapter(roadblocksAdapter)
            // After each scroll, the first visible row becomes the Enter target for the list.
            // findViewHolderForAdapterPosition may return null (for example when there is no
            // visible position), and the type check skips that case.
            roadblocksList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    roadblocksAdapter?.apply {
                        if (itemCount > 0) {
                            val firstVisibleItemPosition =
                                (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                            val firstVisibleItemHolder =
                                recyclerView.findViewHolderForAdapterPosition(
                                    firstVisibleItemPosition
                                )
                            recyclerView.let {
                                if (firstVisibleItemHolder is RoadblocksAdapter.RoadblocksViewHolder) {
                                    focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(
                                        recyclerView,
                                        firstVisibleItemHolder.itemView
                                    )
                                }
                            }
                        }
                    }
                }
            })


            // When the toolbar itself gains focus, focus moves on to the edit/done button inside
            // its menu.
            binding.toolbar.setOnFocusChangeListener { view, b ->
                if (b) {
                    val toolbarMenu = binding.toolbar.menu
                    val editOrDoneButton = toolbarMenu.findItem(R.id.edit_or_done_button)
                    val closeButton =
                        editOrDoneButton?.actionView?.findViewById<MaterialButton>(R.id.image_button)
                    closeButton?.requestFocus()
                }
            }
        }
        // The title is read only after loadInitialData. The toolbar title stays hidden when the
        // title is empty.
        roadblocksViewModel.loadInitialData()
        if (roadblocksViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.apply {
                text = roadblocksViewModel.title
                visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_toolbar_menu, menu)

        setToolbarEditButtons(
            roadblocksViewModel as ListEditButtonsViewModel,
            binding.toolbar
        )

        // The focus map is built here because the menu action views exist only after the menu is
        // inflated and the edit buttons are set.
        defineFocusMap()

        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        AppUtils.getScreenWidth(this)

        // The layout manager state is saved before the span count changes and restored afterwards,
        // so the scroll position survives rotation.
        val parcelable = binding.roadblocksList.layoutManager?.onSaveInstanceState()

        roadblocksAdapter?.notifyDataSetChanged()

        (binding.roadblocksList.layoutManager as GridLayoutManager).spanCount =
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                1
            } else {
                2
            }

        binding.roadblocksList.layoutManager?.onRestoreInstanceState(parcelable)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleanup runs only when the activity is really finishing, not when it is destroyed for
        // recreation. Unregistering is immediate. onViewClosed fires 200 ms later on the UI
        // handler.
        if (this.isFinishing) {
            GEMRoadblocksView.unregisterActivity(viewId)
            // Notify that the view was closed after a short delay
            GEMApplication.Companion.uiHandler.postDelayed(
                {
                    GEMRoadblocksView.onViewClosed(viewId)
                }, 200
            )
        }
    }

    fun close() {
        finish()
    }

    override fun defineFocusMap() {
        val toolbarMenu = binding.toolbar.menu

        val editOrDoneButton = toolbarMenu.findItem(R.id.edit_or_done_button)
        val editOrDoneButtonMaterial =
            editOrDoneButton?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val selectDeselectAllButton = toolbarMenu.findItem(R.id.select_deselect_all_button)
        val selectDeselectAllButtonMaterial =
            selectDeselectAllButton?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val deleteButtonToolbar = toolbarMenu.findItem(R.id.delete_icon)
        val deleteButtonToolbarMaterial =
            deleteButtonToolbar?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        // Down from any toolbar edit button goes to the list. Each button is optional, because its
        // menu item or action view may be absent.
        focusNavMap[GEMActivity.EFocusKEY.Key_DOWN]?.apply {
            editOrDoneButtonMaterial?.let {
                put(it, binding.roadblocksList)
            }
            selectDeselectAllButtonMaterial?.let {
                put(it, binding.roadblocksList)
            }
            deleteButtonToolbarMaterial?.let {
                put(it, binding.roadblocksList)
            }
        }
        focusNavMap[GEMActivity.EFocusKEY.Key_UP]?.apply {
            put(binding.roadblocksList, binding.toolbar)
        }
        focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.apply {
            put(binding.toolbar, editOrDoneButtonMaterial)
        }
    }

    fun refreshItem(index: Int) {
        roadblocksAdapter?.refreshItem(index)
    }

    fun refreshItems() {
        roadblocksAdapter?.refresh()
    }

    fun enabledItemsSelection() {
        roadblocksAdapter?.enableItemsSelection()
    }

    fun disableItemsSelection() {
        roadblocksAdapter?.disableItemsSelection()
    }

    fun refreshItemsSelection() {
        roadblocksAdapter?.refreshItemsSelection()
    }

    fun refreshEditButtons() {
        roadblocksViewModel.loadToolbar()
        setToolbarEditButtons(
            roadblocksViewModel as ListEditButtonsViewModel,
            binding.toolbar
        )
    }

    override fun onEditButtonClick(index: Int) {
        // The edit button callback is dispatched through GEMSdk.post rather than called on the UI
        // thread.
        GEMSdk.post {
            GEMRoadblocksView.didTapEditButton(viewId, index)
        }
    }

    /**
     * Constructing the adapter loads the items from the ViewModel, so the adapter has data before
     * it is attached.
     */
    inner class RoadblocksAdapter : GEMGenericAdapter<RoadblockItem>() {
        private var areItemsSelectable = false

        init {
            roadblocksViewModel.apply {
                loadItems()
                setListItems(roadblocksList)
            }
        }

        override fun getLayoutId(position: Int) = R.layout.roadblocks_list_item

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<RoadblockItem> {
            return RoadblocksViewHolder(view)
        }


        inner class RoadblocksViewHolder(view: View) :
            GEMGenericViewHolder<RoadblockItem>(view) {
            private val transportMode = view.findViewById<ShapeableImageView>(R.id.transport_mode)
            private val roadblockName = view.findViewById<TextView>(R.id.roadblock_name)
            private val roadblockLength = view.findViewById<TextView>(R.id.roadblock_length)
            private val checkbox = view.findViewById<ImageView>(R.id.checkbox)
            private val deleteButton = view.findViewById<MaterialButton>(R.id.delete_button)

            private val fromText = view.findViewById<TextView>(R.id.from_text)
            private val fromValue = view.findViewById<TextView>(R.id.from_value)
            private val toText = view.findViewById<TextView>(R.id.to_text)
            private val toValue = view.findViewById<TextView>(R.id.to_value)

            private val validFromText = view.findViewById<TextView>(R.id.valid_from_text)
            private val validFromValue = view.findViewById<TextView>(R.id.valid_from_value)
            private val validUntilText = view.findViewById<TextView>(R.id.valid_until_text)
            private val validUntilValue = view.findViewById<TextView>(R.id.valid_until_value)

            init {
                // Enter handling is skipped in selection mode, for key-up events and for holders
                // not bound to a position. Otherwise, Enter on the focused row moves focus to its
                // delete button.
                itemView.setOnKeyListener { view, keyCode, event ->
                    if (areItemsSelectable) return@setOnKeyListener false
                    else if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                    else if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnKeyListener false

                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            val currentFocusedView = currentFocus
                            if (currentFocusedView == this@RoadblocksViewHolder.itemView) {
                                deleteButton.requestFocus()
                                return@setOnKeyListener true
                            }
                        }
                    }

                    false
                }


                // This maps the delete button back to its row.
                focusNavMap[GEMActivity.EFocusKEY.UNDEFINED]?.put(
                    deleteButton,
                    this@RoadblocksViewHolder.itemView
                )
            }


            override fun bind(data: RoadblockItem?, position: Int) {
                data?.apply {
                    roadblockName.text = name
                    // In right-to-left layouts the pieces are reversed. With lengthText "Length",
                    // lengthValue "2" and lengthUnit "km", the result is "Length: 2km"
                    // left-to-right and "km2 :Length" right-to-left.
                    roadblockLength.text = if (AppUtils.isRTLWriting) {
                        "$lengthUnit$lengthValue :$lengthText"
                    } else {
                        "$lengthText: $lengthValue$lengthUnit"
                    }

                    this@RoadblocksViewHolder.transportMode.setImageResource(
                        when (this.transportMode) {
                            0 -> R.drawable.ic_directions_car_24
                            1 -> R.drawable.ic_directions_truck_24
                            else -> R.drawable.ic_directions_bike_24
                        }
                    )
                    this@RoadblocksViewHolder.fromText.text = this.fromText
                    this@RoadblocksViewHolder.fromValue.text = this.fromValue
                    this@RoadblocksViewHolder.toText.text = this.toText
                    this@RoadblocksViewHolder.toValue.text = this.toValue

                    this@RoadblocksViewHolder.validFromText.text = this.validFromText
                    this@RoadblocksViewHolder.validFromValue.text = this.validFromValue
                    this@RoadblocksViewHolder.validUntilText.text = this.validUntilText
                    this@RoadblocksViewHolder.validUntilValue.text = this.validUntilValue

                    // An empty validity string hides its view, so a row without validity dates
                    // takes no space for them.
                    this@RoadblocksViewHolder.validFromText.visibility =
                        if (this.validFromText.isNotEmpty()) View.VISIBLE else View.GONE
                    this@RoadblocksViewHolder.validFromValue.visibility =
                        if (this.validFromValue.isNotEmpty()) View.VISIBLE else View.GONE
                    this@RoadblocksViewHolder.validUntilText.visibility =
                        if (this.validUntilText.isNotEmpty()) View.VISIBLE else View.GONE
                    this@RoadblocksViewHolder.validUntilValue.visibility =
                        if (this.validUntilValue.isNotEmpty()) View.VISIBLE else View.GONE

                    // delete button
                    if (this.hasDeleteAction) {
                        deleteButton.visibility = View.VISIBLE
                        deleteButton.setOnClickListener {
                            GEMTrafficEventView.didTapDeleteButton(viewId)
                        }
                    }

                    // item selection
                    if (areItemsSelectable)
                        checkbox.visibility = View.VISIBLE
                    else
                        checkbox.visibility = View.GONE

                    // item selected state
                    if (isSelected) {
                        checkbox.setImageResource(R.drawable.ic_check_box)
                    } else {
                        checkbox.setImageResource(R.drawable.ic_check_box_outline)
                    }

                    // Both branches set visibility so a recycled holder never keeps a visible
                    // delete button from an earlier row.
                    if (hasDeleteAction) {
                        deleteButton.visibility = View.VISIBLE
                    } else {
                        deleteButton.visibility = View.GONE
                    }

                    // hasDeleteAction is checked again at click time. The position passed is the
                    // one captured at this bind.
                    deleteButton.setOnClickListener {
                        if (!data.hasDeleteAction) {
                            return@setOnClickListener
                        }
                        GEMRoadblocksView.onActionClick(
                            viewId,
                            position,
                            ListView.TActionType.EATDelete.ordinal
                        )
                    }

                    // item click
                    itemView.setOnClickListener {
                        if (!areItemsSelectable) {
                            GEMRoadblocksView.onItemClick(viewId, position)
                        } else {
                            // The selection flag and icon change immediately without a rebind. The
                            // SDK is told afterwards through GEMSdk.post.
                            data.isSelected = !data.isSelected
                            if (data.isSelected) {
                                checkbox.setImageResource(R.drawable.ic_check_box)
                                GEMSdk.post {
                                    GEMRoadblocksView.didSelectItem(viewId, position)
                                }
                            } else {
                                checkbox.setImageResource(R.drawable.ic_check_box_outline)
                                GEMSdk.post {
                                    GEMRoadblocksView.didDeselectItem(viewId, position)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The index must be valid in both the adapter copy and the ViewModel list. The adapter
         * entry is replaced without a notify call, so the row is not redrawn here.
         */
        fun loadActions(index: Int) {
            roadblocksViewModel.apply {
                if (index < 0 || index >= this@RoadblocksAdapter.listItems.size || index >= roadblocksList.size) {
                    return
                }

                loadActions(index)
                this@RoadblocksAdapter.listItems[index] = roadblocksList[index]
            }
        }


        /**
         * Out-of-range indexes are ignored. Otherwise only that row is copied from the ViewModel
         * and rebound.
         */
        fun refreshItem(index: Int) {
            roadblocksViewModel.apply {
                if (index < 0 || index >= roadblocksList.size || index >= this@RoadblocksAdapter.listItems.size) {
                    return
                }

                this@RoadblocksAdapter.listItems[index] = roadblocksList[index]
                notifyItemChanged(index)
            }
        }

        /**
         * Reloads the whole list from the ViewModel and rebinds every row.
         */
        fun refresh() {
            roadblocksViewModel.apply {
                loadItems()
                setListItems(roadblocksList)
                notifyDataSetChanged()
            }
        }

        /**
         * A full rebind is needed so every visible row shows or hides its checkbox.
         */
        fun enableItemsSelection() {
            areItemsSelectable = true

            notifyDataSetChanged()
        }

        fun disableItemsSelection() {
            areItemsSelectable = false
            notifyDataSetChanged()
        }

        fun refreshItemsSelection() {
            roadblocksViewModel.apply {
                refreshItemsSelection()
                setListItems(roadblocksList)
                notifyDataSetChanged()
            }
        }

        /**
         * The id equals the position, so ids shift when rows are inserted or removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


    }
}
