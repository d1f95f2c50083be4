package com.lorvonex.androidsphere.waypoints

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
import com.lorvonex.androidsphere.adapters.DragAndDropHelper
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.WaypointsActivityBinding
import com.lorvonex.androidsphere.databinding.WaypointsInfoListItemBinding
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/** Activity displaying the waypoints list of a GEMWaypointsView.
 *
 */
class WaypointsActivity : GEMActivity() {

    /**
     * Views are reached through this binding; the toolbar menu read in setToolbarEditButtons
     * exists only after onCreateOptionsMenu has inflated it.
     */
    lateinit var binding: WaypointsActivityBinding

    private var waypointsListAdapter: WaypointsListAdapter? = null
    private lateinit var waypointsViewModel: WaypointsViewModel

    /**
     * Read by every bind: descriptions, weather and travel info show only outside edit mode, and
     * the remove button and drag handle only inside it.
     */
    private var isInWaypointsEditMode = false
    /**
     * Stays 0 when the intent carries no "viewId" extra. Every call back to GEMWaypointsView is
     * keyed by it.
     */
    var viewId = 0L

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        binding = WaypointsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // gets the view id
        viewId = intent?.getLongExtra("viewId", 0) ?: 0
        GEMWaypointsView.registerActivity(viewId, this)

        waypointsViewModel = ViewModelProvider(this, GEMViewModelFactory(viewId))[WaypointsViewModel::class.java]

        // areContentsTheSame always returns false, so each item that matches an old one is rebound
        // on every submitList. Toggling edit mode leaves the items unchanged, and only a rebind
        // updates their visibility.
        waypointsListAdapter = WaypointsListAdapter(object : DiffUtil.ItemCallback<WaypointsListItem>() {
            override fun areItemsTheSame(oldItem: WaypointsListItem, newItem: WaypointsListItem): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: WaypointsListItem, newItem: WaypointsListItem): Boolean {
                return false
            }
        })

        binding.routeInfoList.apply {
            layoutManager = LinearLayoutManager(this@WaypointsActivity)
            // With no animator, the forced rebinds and the moves redraw at once without any
            // animation.
            itemAnimator = null
            adapter = waypointsListAdapter

            waypointsListAdapter?.apply {
                // Create a touch helper to handle drag and drop.
                val touchHelper =
                    ItemTouchHelper(DragAndDropHelper(this, false, false))
                // Set waypoints item touch helper.
                itemTouchHelper = touchHelper
                // Attach it to RouteInfoList.
                touchHelper.attachToRecyclerView(binding.routeInfoList)
            }
        }

        // The title is read only after initialLoad has run.
        waypointsViewModel.initialLoad()

        if ((!waypointsViewModel.title.isNullOrEmpty())) {
            binding.toolbarTitle.apply {
                text = waypointsViewModel.title
                visibility = View.VISIBLE
            }
        }

        refreshItems()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.search_toolbar_menu, menu)
        // The menu is inflated only here, so the edit button can be set up no earlier.
        refreshEditButtons()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Skipped on a configuration change, where the activity is recreated with the same viewId.
        // The activity is unregistered first, and onViewClosed runs 200 ms later on the UI
        // handler.
        if (isFinishing) {
            val activity = this

            GEMWaypointsView.unregisterActivity(viewId)
            GEMApplication.uiHandler.postDelayed({ GEMWaypointsView.onViewClosed(activity.viewId) }, 200)
        }
    }

    fun refreshItem(position: Int) {
        waypointsViewModel.loadListItem(position)
        waypointsListAdapter?.notifyItemChanged(position)
    }

    fun refreshItems() {
        waypointsViewModel.loadListItems()
        waypointsListAdapter?.submitList(waypointsViewModel.waypointsList)
    }

    fun refreshItemActions(position: Int) {
        waypointsViewModel.loadItemActions(position)
        waypointsListAdapter?.notifyItemChanged(position)
    }

    fun refreshWeatherInfo(position: Int) {
        waypointsViewModel.loadItemWeatherInformation(position)
        waypointsListAdapter?.notifyItemChanged(position)
    }

    fun refreshEditButtons() {
        waypointsViewModel.loadToolbarEditButtons()
        setToolbarEditButtons()
    }

    private fun setToolbarEditButtons() {
        val menu = binding.toolbar.menu
        val doneItem = menu.findItem(R.id.edit_or_done_button)

        // All button types share the single action view below. When several types are listed, the
        // last handled one sets the icon and the click action.
        doneItem.isVisible = waypointsViewModel.editButtonsTypesList.isNotEmpty()

        val actionView = doneItem.actionView
        val materialButton =
            actionView?.findViewById<MaterialButton>(R.id.image_button)

        waypointsViewModel.editButtonsTypesList.withIndex().forEach { (index, type) ->

            when (type) {
                ListView.TEditButtonType.EPen.ordinal -> {
                    materialButton?.let { editButton ->
                        editButton.setIconResource(R.drawable.ic_mode_edit_white)
                        editButton.setOnClickListener {
                            // Item actions are reloaded before resubmitting so that rows bound in
                            // edit mode know whether to show their remove button.
                            isInWaypointsEditMode = true
                            GEMSdk.post {
                                GEMWaypointsView.didTapEditButton(viewId, index)
                            }
                            waypointsViewModel.loadItemsActions()
                            waypointsListAdapter?.submitList(waypointsViewModel.waypointsList)
                        }
                    }
                }

                ListView.TEditButtonType.EDone.ordinal -> {
                    materialButton?.let { editButton ->
                        editButton.setIconResource(R.drawable.ic_done_white)
                        editButton.setOnClickListener {
                            // Only the mode changes here. Resubmitting rebinds the rows so the
                            // edit controls hide and the details show again.
                            isInWaypointsEditMode = false
                            GEMSdk.post {
                                GEMWaypointsView.didTapEditButton(viewId, index)
                            }
                            waypointsListAdapter?.submitList(waypointsViewModel.waypointsList)
                        }
                    }
                }

                // an unknown button type stops the setup of the remaining buttons
                else -> return
            }
        }
    }

    /** The ListAdapter binding the waypoints list items to their ViewHolders.
     *
     */
    inner class WaypointsListAdapter(diffUtil: DiffUtil.ItemCallback<WaypointsListItem>) :
        ListAdapter<WaypointsListItem, WaypointsListAdapter.WaypointsInfoViewHolder>(diffUtil), ActionCompletionContract {

        var itemTouchHelper: ItemTouchHelper? = null
        private var itemsList: MutableList<WaypointsListItem> = mutableListOf()

        override fun submitList(list: MutableList<WaypointsListItem>?) {
            // A fresh copy is passed every time. ListAdapter ignores a submit of the list it
            // already holds, so resending the view model's own list would not rebind. bind and
            // onViewMoved work on this copy.
            itemsList = (list ?: listOf()).toMutableList()
            super.submitList(itemsList)
        }

        /** The ViewHolder used to bind a waypoint item.
         * @property[binding] The one used for binding the view.
         * Here we use the 'WaypointsInfoListItemBinding'.
         * @constructor Initializes the 'binding'.
         */
        inner class WaypointsInfoViewHolder(val binding: WaypointsInfoListItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /** Binds the waypoint item at the provided position into ViewHolder.
             *
             * @param position The position of current item in recyclerView's list of waypoints.
             */
            fun bind(position: Int) {
                val listItem = itemsList[position]

                // The first row gets a different top margin, so rows must be rebound when a drag
                // changes which item is first.
                val imageTopMargin = resources.getDimension(
                    if (position == 0) {
                        R.dimen.list_item_padding
                    } else {
                        R.dimen.nav_speed_panel_sign_padding
                    }
                ).toInt()


                val marginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.topMargin = imageTopMargin

                binding.waypointIcon.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this@WaypointsActivity, listItem.imageResource))

                binding.waypointText.text = listItem.waypointName

                with(binding.waypointDescription) {
                    text = listItem.description
                    visibility = if (!isInWaypointsEditMode) View.VISIBLE else View.GONE
                }

                val bitmap = listItem.weatherImage

                if (bitmap != null) {
                    binding.weatherIcon.setImageBitmap(bitmap)
                    binding.weatherTemperature.text = listItem.weatherTemperature
                    binding.weatherTemperatureUnit.text = listItem.weatherTemperatureUnit
                    binding.weatherCard.visibility = if (!isInWaypointsEditMode) View.VISIBLE else View.GONE
                } else {
                    // Holders are reused, so weather left over from another item is cleared.
                    binding.weatherIcon.setImageBitmap(null)
                    binding.weatherTemperature.text = ""
                    binding.weatherTemperatureUnit.text = ""
                    binding.weatherCard.visibility = View.GONE
                }

                with(binding.nextWaypointInfoContainer) {
                    visibility = if (listItem.travelInfoToNextWaypoint.isNotEmpty() && !isInWaypointsEditMode)
                        View.VISIBLE
                    else
                        View.GONE
                }

                // The travel text carries HTML markup and is rendered in legacy mode.
                binding.travelInfoNextWaypoint.text =
                    HtmlCompat.fromHtml(listItem.travelInfoToNextWaypoint, HtmlCompat.FROM_HTML_MODE_LEGACY)

                binding.removeButton.visibility = if (listItem.hasDeleteAction && isInWaypointsEditMode)
                    View.VISIBLE
                else
                    View.GONE

                binding.removeButton.setOnClickListener {
                    // The position is the holder's current one, read at click time. The list is
                    // reloaded after the delete.
                    val currentPosition = bindingAdapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    GEMWaypointsView.onActionClick(viewId, currentPosition, ListView.TActionType.EATDelete.ordinal)
                    refreshItems()
                }

                binding.dragHandler.visibility =
                    if (isInWaypointsEditMode && this@WaypointsListAdapter.itemCount > 1)
                        View.VISIBLE
                    else
                        View.GONE
                binding.dragHandler.setOnTouchListener { view, motionEvent ->
                    if (motionEvent?.actionMasked == MotionEvent.ACTION_DOWN) {
                        this@WaypointsListAdapter.itemTouchHelper?.startDrag(this)
                    }
                    view.performClick()
                    // Returning false lets the touch continue to the view after the drag has
                    // started on ACTION_DOWN.
                    return@setOnTouchListener false
                }
            }
        }

        /** Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
         *
         * @param parent The ViewGroup into which the new View will be added after
         * it is bound to an adapter position.
         * @param viewType The view type of the new View.
         *
         * @return A new 'WaypointsInfoViewHolder' object.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WaypointsInfoViewHolder {
            return WaypointsInfoViewHolder(
                WaypointsInfoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        /** Called by RecyclerView to display the data at the specified position. This method
         * should update the contents of the itemView to reflect the item at the given
         * position.
         *
         * @param holder ViewHolder which should be updated to represent the contents of the
         * item at the given position in the data set.
         * @param position position of the item within the adapter's data set.
         */
        override fun onBindViewHolder(holder: WaypointsInfoViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            // update the backed list on item moved.
            Collections.swap(itemsList, newPosition, oldPosition)
            // Update the view model list on item moved.
            Collections.swap(waypointsViewModel.waypointsList, newPosition, oldPosition)
            // Notify that data has changed.
            notifyItemMoved(oldPosition, newPosition)
        }

        override fun onRowSelected(viewHolder: RecyclerView.ViewHolder) {
            (viewHolder as? WaypointsInfoViewHolder)?.let {
                it.binding.cardContainer.setCardBackgroundColor(ContextCompat.getColor(this@WaypointsActivity, R.color.color_primary_container))
            }
        }

        override fun onRowClear(viewHolder: RecyclerView.ViewHolder) {
            (viewHolder as? WaypointsInfoViewHolder)?.let {
                it.binding.cardContainer.setCardBackgroundColor(ContextCompat.getColor(this@WaypointsActivity, R.color.nav_menu_item_background))
            }
        }

        override fun onDragAndDropFinished(oldPosition: Int, newPosition: Int) {
            GEMSdk.post {
                GEMWaypointsView.didMoveItem(viewId, oldPosition, newPosition)
            }

            // update the items in case they are painted/configured as first, but only if the first element has been moved.
            if (oldPosition == 0 || newPosition == 0) {
                val startIndex = min(oldPosition, newPosition)
                val endIndex = max(oldPosition, newPosition) + 1
                // The rebind is posted so it runs after the current drag or layout pass has ended.
                binding.routeInfoList.post {
                    notifyItemRangeChanged(startIndex, endIndex)
                }
            }
        }
    }
}
