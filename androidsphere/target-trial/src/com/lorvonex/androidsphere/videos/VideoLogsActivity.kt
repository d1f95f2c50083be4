package com.lorvonex.androidsphere.videos

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.VideoLogsActivityBinding
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

import java.util.HashMap

class VideoLogsActivity : ListEditButtonsActivity() {

    private lateinit var binding: VideoLogsActivityBinding
    private var videoLogsAdapter: VideoLogsAdapter? = null
    private lateinit var videoLogsViewModel: VideoLogsViewModel

    var viewId: Long = 0

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoLogsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set the action bar.
        setSupportActionBar(binding.toolbar)
        // Show the back arrow button on the action bar.
        supportActionBar?.let { actionbar ->
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Defaults to 0 when the intent carries no viewId. The same id is used for registration,
        // the view model and every GEMVideoLogsView call.
        viewId = intent.getLongExtra("viewId", 0)
        GEMVideoLogsView.registerActivity(viewId, this)

        // The view model must exist before the adapter is built, because the adapter's init reads
        // it. Otherwise the lateinit access throws.
        videoLogsViewModel = ViewModelProvider(
            this, object : ViewModelProvider.Factory {
                // Only VideoLogsViewModel can be created, and it gets this screen's viewId. Any
                // other type throws.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == VideoLogsViewModel::class.java) {
                        return VideoLogsViewModel(viewId) as T
                    }
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            }
        )[VideoLogsViewModel::class.java]

        // Two columns in landscape and one in portrait. onConfigurationChanged uses the same rule.
        binding.videoLogsList.layoutManager =
            GridLayoutManager(this, if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) 2 else 1)

        (binding.videoLogsList.layoutManager as GridLayoutManager).spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // In landscape the summary row takes both columns (span 2) and video rows take
                // one. In portrait the span count is 1, so every row is 1. This reads the adapter
                // field, which is still null on the first call, so it falls back to 1.
                override fun getSpanSize(position: Int): Int {
                    if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
                        val viewType = videoLogsAdapter?.getItemViewType(position)
                        if (viewType != null && viewType == R.layout.video_logs_summary_list_item) {
                            return 2
                        }
                        if (viewType != null && viewType == R.layout.video_logs_list_item) {
                            return 1
                        }
                        return 1
                    }
                    return 1
                }
            }

        // With no item animator, the frequent notifyItemChanged calls for progress and status
        // redraw the row in place without a change animation.
        binding.videoLogsList.itemAnimator = null
        videoLogsAdapter = VideoLogsAdapter()
        // Stable ids come from getItemId, which returns the position. An item's id therefore
        // changes whenever rows shift.
        videoLogsAdapter?.setHasStableIds(true)
        binding.videoLogsList.adapter = videoLogsAdapter

        binding.videoLogsList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Keeps the Key_ENTER target of the list pointing at the first visible video row,
                // so ENTER on the list focuses that row. A summary row at the top leaves the
                // previous target.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    videoLogsAdapter?.let { adapter ->
                        if (adapter.itemCount > 0) {
                            val layoutManager = recyclerView.layoutManager as GridLayoutManager
                            val index = layoutManager.findFirstVisibleItemPosition()
                            val holder = recyclerView.findViewHolderForAdapterPosition(index)
                            if (holder is VideoLogsAdapter.VideoLogsViewHolder) {
                                val map =
                                    focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View>?
                                map?.let { hashMap -> // EFocusKEY.Key_ENTER map
                                    hashMap[recyclerView] = holder.itemView
                                }
                            }
                        }
                    }
                }
            }
        )

        // Focus landing on the toolbar itself is passed on to the edit/done button.
        binding.toolbar.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                (binding.toolbar.menu?.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button))?.requestFocus()
            }
        }

        videoLogsViewModel.loadInitialData()

        // The title is read after loadInitialData. The title view is left as laid out when the
        // title is empty.
        if (videoLogsViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.text = videoLogsViewModel.title
            binding.toolbarTitle.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.search_toolbar_menu, menu)
        // The focus map is built after the edit buttons are set, because it looks up their action
        // views in the menu. Any button that is absent is simply not mapped.
        setToolbarEditButtons(videoLogsViewModel, binding.toolbar)
        defineFocusMap()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val screenWidth = AppUtils.getScreenWidth(this)
        val newOrientation = newConfig.orientation
        videoLogsViewModel.calculateWidthAndHeight(newOrientation, screenWidth)

        // The layout manager state is saved before the rebind and span change and restored
        // afterwards, so the scroll position survives rotation. Thumbnail sizes are recalculated
        // first so that rebound rows use the new height.
        val state: Parcelable? = binding.videoLogsList.layoutManager?.onSaveInstanceState()
        videoLogsAdapter?.notifyDataSetChanged()
        (binding.videoLogsList.layoutManager as GridLayoutManager).spanCount =
            if (newOrientation == ORIENTATION_LANDSCAPE) 2 else 1
        binding.videoLogsList.layoutManager?.onRestoreInstanceState(state)

        // super runs last, after the list has been adjusted for the new orientation.
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean-up runs only when the activity is really closing. The view model is closed and the
        // activity unregistered first. GEMVideoLogsView.onViewClosed follows 200 ms later on the
        // UI handler.
        if (isFinishing) {
            videoLogsViewModel.onViewClosed()
            GEMVideoLogsView.unregisterActivity(viewId)
            GEMApplication.uiHandler.postDelayed({ GEMVideoLogsView.onViewClosed(viewId) }, 200)
        }
    }

    fun close() {
        finish()
    }

    /**
     * DOWN from any toolbar edit button goes to the list, and UP from the list returns to the
     * toolbar. ENTER on the toolbar targets the edit/done button, which may be null if the menu
     * has no such view.
     */
    override fun defineFocusMap() {
        // Maps to hold toolbar edit button actions (Key_DOWN and Key_ENTER)
        val keyDownMap = focusNavMap[EFocusKEY.Key_DOWN] as HashMap<View, View>?
        val keyEnterMap = focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View?>?

        // Set key mappings for down navigation (Key_DOWN)
        keyDownMap?.let { hashMap ->
            // Map down navigation from the edit or done button to the video logs list
            val editOrDoneView =
                binding.toolbar.menu?.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
            editOrDoneView?.let { view ->
                hashMap[view] = binding.videoLogsList
            }

            // Map down navigation from the select/deselect all button to the video logs list
            val selectOrDeselectView =
                binding.toolbar.menu?.findItem(R.id.select_deselect_all_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
            selectOrDeselectView?.let { view ->
                hashMap[view] = binding.videoLogsList
            }

            val deleteButton =
                (binding.toolbar.menu?.findItem(R.id.delete_icon)?.actionView?.findViewById<MaterialButton>(R.id.image_button))

            deleteButton?.let { view ->
                hashMap[view] = binding.videoLogsList
            }
        }

        val keyUpMap = focusNavMap[EFocusKEY.Key_UP] as HashMap<View, View>?
        keyUpMap?.let { hashMap ->
            hashMap[binding.videoLogsList] = binding.toolbar
        }

        // Set key mappings for enter navigation (Key_ENTER)
        keyEnterMap?.let { hashMap ->
            hashMap[binding.toolbar] =
                binding.toolbar.menu?.findItem(R.id.edit_or_done_button)?.actionView?.findViewById<MaterialButton>(R.id.image_button)
        }
    }

    // Refreshes a specific item in the list at the given index.
    fun refreshItem(index: Int) {
        videoLogsAdapter?.refreshItem(index)
    }

    fun refreshItems() {
        videoLogsAdapter?.refresh()
    }

    fun refreshItemsAction(action: Int) {
        videoLogsAdapter?.refreshItemsAction(action)
    }

    fun refreshItemStatus(index: Int) {
        videoLogsAdapter?.refreshItemStatus(index)
    }

    fun refreshItemStatusText(index: Int, statusText: String) {
        videoLogsAdapter?.refreshItemStatusText(index, statusText)
    }

    fun refreshItemsStatusText() {
        videoLogsAdapter?.refreshItemsStatusText()
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        videoLogsAdapter?.refreshItemProgress(index, progress)
    }

    fun enabledItemsSelection() {
        videoLogsAdapter?.enableItemsSelection()
    }

    fun disableItemsSelection() {
        videoLogsAdapter?.disableItemsSelection()
    }

    fun refreshItemsSelection() {
        videoLogsAdapter?.refreshItemsSelection()
    }

    fun refreshEditButtons() {
        videoLogsViewModel.loadToolbar()
        setToolbarEditButtons(videoLogsViewModel, binding.toolbar)
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class VideoLogsAdapter : GEMGenericAdapter<VideoLogsItem>() {

        private var areItemsSelectable: Boolean = false

        /**
         * Building the adapter sizes the thumbnails for the current width and orientation and
         * loads the list from the view model.
         */
        init {
            val screenWidth = AppUtils.getScreenWidth(this@VideoLogsActivity)
            val newOrientation = resources.configuration.orientation
            videoLogsViewModel.calculateWidthAndHeight(newOrientation, screenWidth)
            videoLogsViewModel.load()
            setListItems(videoLogsViewModel.videoLogsList)
        }

        override fun getLayoutId(position: Int): Int {
            // The last row is the summary only when the list holds more than one item. With 5
            // items, positions 0 to 3 are video rows and 4 is the summary. A single item always
            // renders as a video row.
            return if (getListItems().size > 1 && position == getListItems().size - 1) R.layout.video_logs_summary_list_item else R.layout.video_logs_list_item
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<VideoLogsItem> {
            return when (viewType) {
                R.layout.video_logs_summary_list_item -> {
                    SummaryViewHolder(view)
                }
                R.layout.video_logs_list_item -> {
                    VideoLogsViewHolder(view)
                }
                else -> {
                    // Any unknown view type falls back to a video row.
                    VideoLogsViewHolder(view)
                }
            }
        }

        /**
         * Indexes outside either list are ignored.
         */
        fun loadActions(index: Int) {
            if (index >= 0 && index < getListItems().size && index < videoLogsViewModel.videoLogsList.size) {
                videoLogsViewModel.loadActions(index)
                getListItems()[index] = videoLogsViewModel.videoLogsList[index]
            }
        }

        fun refreshItem(index: Int) {
            if (index >= 0 && index < videoLogsViewModel.videoLogsList.size && index < getListItems().size) {
                getListItems()[index] = videoLogsViewModel.videoLogsList[index]
                notifyItemChanged(index)
            }
        }

        /**
         * Clearing the summary makes SummaryViewHolder load it again on its next bind.
         */
        fun refresh() {
            videoLogsViewModel.load()
            videoLogsViewModel.summary = ""
            setListItems(videoLogsViewModel.videoLogsList)
            notifyDataSetChanged()
        }

        fun refreshItemsAction(action: Int) {
            videoLogsViewModel.loadItemsAction(action)
            setListItems(videoLogsViewModel.videoLogsList)
            notifyDataSetChanged()
        }

        /**
         * The index must be valid in both lists; it is used without a range check.
         */
        fun refreshItemStatus(index: Int) {
            videoLogsViewModel.refreshItemStatus(index)
            getListItems()[index] = videoLogsViewModel.videoLogsList[index]
            notifyItemChanged(index)
        }

        fun refreshItemStatusText(index: Int, statusText: String) {
            if (index >= 0 && index < getListItems().size && index < videoLogsViewModel.videoLogsList.size) {
                videoLogsViewModel.refreshItemStatusText(index, statusText)
                getListItems()[index] = videoLogsViewModel.videoLogsList[index]
                notifyItemChanged(index)
            }
        }

        fun refreshItemsStatusText() {
            videoLogsViewModel.refreshItemsStatusText()
            setListItems(videoLogsViewModel.videoLogsList)
            notifyDataSetChanged()
        }

        /**
         * The index must be valid in both lists; it is used without a range check.
         */
        fun refreshItemProgress(index: Int, progress: Float) {
            videoLogsViewModel.refreshItemProgress(index, progress)
            getListItems()[index] = videoLogsViewModel.videoLogsList[index]
            notifyItemChanged(index)
        }

        /**
         * A full rebind is needed because every row shows or hides its checkbox.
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
            videoLogsViewModel.refreshItemsSelection()
            setListItems(videoLogsViewModel.videoLogsList)
            notifyDataSetChanged()
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class VideoLogsViewHolder(view: View) : GEMGenericViewHolder<VideoLogsItem>(view) {

            private val name: TextView = view.findViewById(R.id.name)
            private val image: ShapeableImageView = view.findViewById(R.id.preview_image)
            private val playIcon: ImageView = view.findViewById(R.id.play_icon)
            private val durationText: TextView = view.findViewById(R.id.duration_text)
            private val sizeText: TextView = view.findViewById(R.id.size_text)
            private val lockButton: MaterialButton = view.findViewById(R.id.lock_button)
            private val saveButton: MaterialButton = view.findViewById(R.id.save_button)
            private val deleteButton: MaterialButton = view.findViewById(R.id.delete_button)
            private val departureIcon: ImageView = view.findViewById(R.id.departure_icon)
            private val departureText: TextView = view.findViewById(R.id.departure_text)
            private val destinationIcon: ImageView = view.findViewById(R.id.destination_icon)
            private val destinationText: TextView = view.findViewById(R.id.destination_text)
            private val statusProgress: ProgressBar = view.findViewById(R.id.item_progress_bar)
            private val statusButton: MaterialButton = view.findViewById(R.id.status_button)
            private val statusText: TextView = view.findViewById(R.id.status_text)
            private val checkbox: ImageView = view.findViewById(R.id.checkbox)
            private val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)

            init {
                // While selection is enabled, keys are not handled here, so ENTER falls through to
                // the row click that toggles selection. Only ACTION_DOWN is handled.
                itemView.setOnKeyListener { _, keyCode, event ->
                    if (areItemsSelectable) return@setOnKeyListener false
                    val keyAction: Int = event.action

                    if (keyAction != KeyEvent.ACTION_DOWN) {
                        return@setOnKeyListener false
                    }

                    val currentPos: Int = this@VideoLogsViewHolder.bindingAdapterPosition
                    // A holder that is being removed has no adapter position; its keys are
                    // ignored.
                    if (currentPos == RecyclerView.NO_POSITION) return@setOnKeyListener false

                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {

                            // ENTER moves focus into the row (to the image) only when the row
                            // itself holds focus. When a child is focused, ENTER is left to that
                            // child.
                            if (this@VideoLogsActivity.currentFocus == this@VideoLogsViewHolder.itemView) {
                                image.requestFocus()
                                return@setOnKeyListener true
                            }
                            return@setOnKeyListener false
                        }
                    }
                    return@setOnKeyListener false
                }
                // Each focusable child is mapped to its row view in the UNDEFINED map.
                val map = focusNavMap[EFocusKEY.UNDEFINED] as HashMap<View, View>?
                map?.let { hashMap -> // EFocusKEY.UNDEFINED map
                    hashMap[image] = itemView
                    hashMap[lockButton] = itemView
                    hashMap[saveButton] = itemView
                    hashMap[deleteButton] = itemView
                    hashMap[statusButton] = itemView
                }
            }

            override fun bind(data: VideoLogsItem?, position: Int) {
                if (data == null) { // no data
                    return
                }

                // Actions are loaded only once a thumbnail exists. Without one, the action buttons
                // stay hidden and a thumbnail request is queued for this position.
                if (data.bmp != null) { // has bmp
                    image.setImageBitmap(data.bmp)
                    playIcon.visibility = View.VISIBLE
                    durationText.setText(data.duration)
                    durationText.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    loadActions(position)
                } else { // no bmp
                    image.setImageBitmap(null)
                    videoLogsViewModel.imageLoader.addRequest(position)
                    progressBar.visibility = View.VISIBLE
                    playIcon.visibility = View.GONE
                    durationText.visibility = View.GONE
                    statusButton.visibility = View.INVISIBLE
                    lockButton.visibility = View.GONE
                    saveButton.visibility = View.GONE
                    deleteButton.visibility = View.GONE
                }

                image.maxHeight = videoLogsViewModel.thumbnailHeight

                name.text = data.text
                sizeText.text = data.description
                lockButton.icon = videoLogsViewModel.lockIconBmp?.let { BitmapDrawable(resources, it) }

                if (data.statusText.isNotEmpty()) {
                    statusText.text = data.statusText
                    statusText.visibility = View.VISIBLE
                } else {
                    statusText.visibility = View.GONE
                }
                if (data.departure.isNotEmpty()) {
                    departureText.text = data.departure
                    departureText.visibility = View.VISIBLE
                    departureIcon.visibility = View.VISIBLE
                } else {
                    departureText.visibility = View.GONE
                    departureIcon.visibility = View.GONE
                }
                if (data.destination.isNotEmpty()) {
                    destinationText.text = data.destination
                    destinationText.visibility = View.VISIBLE
                    destinationIcon.visibility = View.VISIBLE
                } else {
                    destinationText.visibility = View.GONE
                    destinationIcon.visibility = View.GONE
                }

                if (areItemsSelectable) {
                    checkbox.visibility = View.VISIBLE
                } else {
                    checkbox.visibility = View.GONE
                }

                if (data.isSelected) {
                    checkbox.setImageResource(R.drawable.ic_check_box)
                } else {
                    checkbox.setImageResource(R.drawable.ic_check_box_outline)
                }

                if (data.progressVisible) {
                    statusProgress.visibility = View.VISIBLE
                } else {
                    statusProgress.visibility = View.INVISIBLE
                }

                statusProgress.progress = data.progress

                lockButton.visibility = if (data.hasLockAction) View.VISIBLE else View.GONE
                // The lock icon is tinted as disabled for old-format items that are already
                // exported to the album.
                lockButton.setIconTintResource(if (data.isExportedToAlbum && data.isOldFormat) R.color.lock_button_disabled else R.color.color_blue)
                lockButton.setOnClickListener {
                    // The listener reads the item captured at bind time, so it acts on the flags
                    // as they were when the row was bound.
                    if (!data.hasLockAction) return@setOnClickListener

                    // The button is hidden at once on tap, before the action is reported.
                    lockButton.visibility = View.GONE
                    GEMVideoLogsView.onActionClick(viewId, position, ListView.TActionType.EATLock.ordinal)
                }

                deleteButton.visibility = if (data.hasDeleteAction) View.VISIBLE else View.GONE
                deleteButton.setOnClickListener {
                    if (!data.hasDeleteAction) return@setOnClickListener

                    GEMVideoLogsView.onActionClick(viewId, position, ListView.TActionType.EATDelete.ordinal)
                }

                saveButton.visibility = if (data.isExportingToAlbum) View.GONE else View.VISIBLE
                if (data.hasSaveAction) {
                    saveButton.setIconResource(R.drawable.ic_save_photo)
                    saveButton.setIconTintResource(R.color.color_blue)
                } else if (data.isExportedToAlbum) {
                    saveButton.setIconResource(R.drawable.ic_saved_photo)
                    saveButton.setIconTintResource(R.color.lock_button_disabled)
                }
                // This assignment wins over the earlier one: the save button is also hidden until
                // a thumbnail exists.
                saveButton.visibility = if (data.isExportingToAlbum || data.bmp == null) View.GONE else View.VISIBLE
                saveButton.setOnClickListener {
                    if (data.hasSaveAction) {
                        saveButton.visibility = View.GONE
                        GEMVideoLogsView.onActionClick(viewId, position, ListView.TActionType.EATSave.ordinal)
                    }
                }

                // The upload status button appears only for new-format items that have a
                // thumbnail.
                if (!data.isOldFormat && data.bmp != null) {
                    statusButton.visibility = View.VISIBLE

                    if (data.hasCancelUploadAction) {
                        statusButton.setIconResource(R.drawable.ic_close)
                        // The close icon gets small padding. The other icons reset padding to 0,
                        // because recycled holders keep the padding from earlier binds.
                        val padding: Int = resources.getDimension(R.dimen.small_padding).toInt()
                        statusButton.setPadding(padding, padding, padding, padding)
                        statusButton.setIconTintResource(R.color.color_blue)
                    } else {
                        if (data.isUploaded) {
                            statusButton.setIconResource(R.drawable.ic_uploaded_black)
                            statusButton.setIconTintResource(R.color.color_on_surface)
                        } else {
                            statusButton.setIconResource(R.drawable.ic_upload_black)
                            if (data.hasUploadAction) statusButton.setIconTintResource(R.color.color_blue) else statusButton.setIconTintResource(
                                R.color.text_button_disabled_color
                            )
                        }
                        statusButton.setPadding(0, 0, 0, 0)
                    }

                    // Both flags are checked independently. If both are set, upload and cancel are
                    // both reported.
                    statusButton.setOnClickListener {
                        if (data.hasUploadAction) {
                            GEMVideoLogsView.onActionClick(viewId, position, ListView.TActionType.EATUpload.ordinal)
                        }
                        if (data.hasCancelUploadAction) {
                            GEMVideoLogsView.onActionClick(viewId, position, ListView.TActionType.EATCancelUpload.ordinal)
                        }
                    }
                } else {
                    statusButton.visibility = View.GONE
                }

                // region Item behaviour
                image.setOnClickListener {
                    // In selection mode, tapping the image toggles selection through the row
                    // click.
                    if (areItemsSelectable) {
                        itemView.performClick()
                    } else {
                        // Old-format items play locally in VideoPlaybackActivity from their path,
                        // and only when both path and name are non-empty. New-format items are
                        // handed to GEMVideoLogsView. The item is read from the view model list,
                        // not from the bound data.
                        val isOldFormat: Boolean = position in videoLogsViewModel.videoLogsList.indices &&
                            videoLogsViewModel.videoLogsList[position]?.isOldFormat == true

                        val path = if (isOldFormat) {
                            videoLogsViewModel.videoLogsList[position]?.path ?: ""
                        } else {
                            ""
                        }
                        val name: String = if (isOldFormat) {
                            videoLogsViewModel.videoLogsList[position]?.text ?: ""
                        } else {
                            ""
                        }

                        if (isOldFormat) {
                            if (path.isNotEmpty() && name.isNotEmpty()) {
                                val intent = Intent(this@VideoLogsActivity, VideoPlaybackActivity::class.java)
                                intent.putExtra("VIDEO_PATH", path)
                                intent.putExtra("VIDEO_NAME", name)
                                startActivity(intent)
                            }
                        } else {
                            GEMVideoLogsView.onItemClick(viewId, position)
                        }
                    }
                }

                itemView.setOnClickListener {
                    if (!areItemsSelectable) return@setOnClickListener

                    // The bound item is toggled and its checkbox updated without a rebind. The
                    // selection change is reported through GEMSdk.post.
                    data.isSelected = !data.isSelected
                    if (data.isSelected) {
                        checkbox.setImageResource(R.drawable.ic_check_box)
                        GEMSdk.post {
                            GEMVideoLogsView.didSelectItem(viewId, position)
                        }
                    } else {
                        checkbox.setImageResource(R.drawable.ic_check_box_outline)
                        GEMSdk.post {
                            GEMVideoLogsView.didDeselectItem(viewId, position)
                        }
                    }
                }

                // endregion
            }
        }

        inner class SummaryViewHolder(view: View) : GEMGenericViewHolder<VideoLogsItem>(view) {

            private val summaryTextView: TextView = view.findViewById(R.id.summary)

            override fun bind(data: VideoLogsItem?, position: Int) {
                // The summary is loaded lazily on the first bind after it has been cleared. The
                // bound data is not used.
                if (videoLogsViewModel.summary.isEmpty()) {
                    videoLogsViewModel.loadSummary()
                }
                summaryTextView.text = videoLogsViewModel.summary
            }
        }
    }

    override fun onEditButtonClick(index: Int) {
        // let GEMVideoLogsView handle the edit button tap
        GEMSdk.post { GEMVideoLogsView.didTapEditButton(viewId, index) }
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.GONE
    }
}
