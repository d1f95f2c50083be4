/*
 * Shows a list of screenshot thumbnails for one view, identified by a numeric viewId taken from
 * the launching intent, and passes user actions back to GEMScreenshotsView. onCreate reads viewId,
 * registers the activity, builds a ScreenshotsViewModel for that id, and attaches the inner
 * adapter. The adapter's init sizes the thumbnails and loads the model, then keeps its own copy of
 * the model's screenshotsList. The activity's public refresh and selection methods forward to the
 * adapter, which re-reads the model and notifies the RecyclerView. A selection flag in the adapter
 * changes what clicks do: with it set, clicks toggle checkboxes instead of opening files.
 */
package com.lorvonex.androidsphere.screenshots

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.imageview.ShapeableImageView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.ScreenshotsActivityBinding
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils
import java.io.File

class ScreenshotsActivity : ListEditButtonsActivity() {
    private lateinit var screenshotsViewModel: ScreenshotsViewModel
    private var screenshotsAdapter: ScreenshotsAdapter? = null
    private lateinit var binding: ScreenshotsActivityBinding
    /**
     * Read from the "viewId" extra, with 0 when the extra is absent; the same value keys
     * registration, the view model and each call to GEMScreenshotsView.
     */
    var viewId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenshotsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // viewId must be set before the view model is built, because the factory below passes it
        // to the constructor.
        viewId = intent.getLongExtra("viewId", 0L)
        GEMScreenshotsView.registerActivity(viewId, this)

        // A custom factory is needed because ScreenshotsViewModel takes viewId as a constructor
        // argument; asking it for any other class throws IllegalArgumentException.
        screenshotsViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("unchecked_cast")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == ScreenshotsViewModel::class.java) {
                        return ScreenshotsViewModel(viewId) as T
                    }
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            },
        )[ScreenshotsViewModel::class.java]

        binding.screenshotsList.apply {
            // One column in portrait and two in landscape; onConfigurationChanged applies the same
            // rule when the orientation changes later.
            val auxLayoutManager = GridLayoutManager(
                this@ScreenshotsActivity,
                if (this@ScreenshotsActivity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) 1 else 2,
            )
            // In landscape, an item whose view type is video_logs_summary_list_item spans both
            // columns and other items take one, so two screenshot rows share a line; in portrait
            // every item spans the single column.
            auxLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (this@ScreenshotsActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val item: Int? = screenshotsAdapter?.getItemViewType(position)
                        return if (item != R.layout.video_logs_summary_list_item) 1 else 2
                    } else {
                        return 1
                    }
                }
            }
            layoutManager = auxLayoutManager
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            // Created only after the view model exists, since the adapter's init reads
            // screenshotsViewModel; stable ids come from getItemId below.
            screenshotsAdapter = ScreenshotsAdapter().apply {
                setHasStableIds(true)
            }
            adapter = screenshotsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // After each scroll, the view of the first visible screenshot row becomes the
                // Enter-key focus target for this list, so key navigation resumes on a row that is
                // on screen; nothing is stored if focusNavMap has no Enter entry.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val lm = recyclerView.layoutManager as GridLayoutManager
                    (
                        recyclerView.findViewHolderForAdapterPosition(lm.findFirstVisibleItemPosition()) as? ScreenshotsAdapter.ScreenshotsViewHolder
                        )?.also {
                        focusNavMap[GEMActivity.EFocusKEY.Key_ENTER]?.put(recyclerView, it.itemView)
                    }
                }
            })
        }

        screenshotsViewModel.loadInitialData()
        // The title is taken from the model after loadInitialData; an empty title leaves the
        // toolbar title from the layout unchanged.
        if (screenshotsViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.text = screenshotsViewModel.title
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_toolbar_menu, menu)
        // Edit buttons are applied after the menu is inflated, so they are added to the toolbar
        // that now holds the search menu.
        setToolbarEditButtons(screenshotsViewModel, binding.toolbar)
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Thumbnail size is recomputed from the new orientation and the current screen width
        // before items are rebound.
        val width = AppUtils.getScreenWidth(this)
        screenshotsViewModel.calculateWidthAndHeight(newConfig.orientation, width)

        // The scroll state is saved before the rebind and the span change, then restored so the
        // list keeps its position across the rotation.
        val parcelable = binding.screenshotsList.layoutManager?.onSaveInstanceState()

        screenshotsAdapter?.notifyDataSetChanged()

        (binding.screenshotsList.layoutManager as GridLayoutManager).spanCount =
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) 1 else 2
        binding.screenshotsList.layoutManager?.onRestoreInstanceState(
            parcelable,
        )
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity closes the model and unregisters; the
        // GEMScreenshotsView.onViewClosed call is posted to uiHandler and runs 200 ms later with
        // the captured viewId.
        if (isFinishing) {
            screenshotsViewModel.onViewClosed()
            GEMScreenshotsView.unregisterActivity(viewId)
            val activity = this
            GEMApplication.uiHandler.postDelayed({
                GEMScreenshotsView.onViewClosed(activity.viewId)
            }, 200)
        }
    }

    fun close() {
        finish()
    }

    fun refreshItem(index: Int) {
        screenshotsAdapter?.refreshItem(index)
    }

    fun refreshItems() {
        screenshotsAdapter?.refresh()
    }

    fun enabledItemsSelection() {
        screenshotsAdapter?.enableItemsSelection()
    }

    fun disableItemsSelection() {
        screenshotsAdapter?.disableItemsSelection()
    }

    fun refreshItemsSelection() {
        screenshotsAdapter?.refreshItemsSelection()
    }

    /**
     * Reloads the toolbar state in the model first, so setToolbarEditButtons builds the buttons
     * from fresh data.
     */
    fun refreshEditButtons() {
        screenshotsViewModel.loadToolbar()
        setToolbarEditButtons(screenshotsViewModel, binding.toolbar)
    }

    override fun onEditButtonClick(index: Int) {
        // The tap is passed on through GEMSdk.post, carrying the viewId and the index of the
        // tapped edit button.
        GEMSdk.post {
            GEMScreenshotsView.didTapEditButton(viewId, index)
        }
    }

    /**
     * Holds a copy of the model's screenshotsList; each method that changes the model copies the
     * affected entries back into listItems before notifying.
     */
    inner class ScreenshotsAdapter : GEMGenericAdapter<ScreenshotItem>() {
        init {
            // Thumbnail size is worked out before load, so the first binds use the height for the
            // current orientation.
            val width = AppUtils.getScreenWidth(this@ScreenshotsActivity)
            screenshotsViewModel.calculateWidthAndHeight(
                resources.configuration.orientation,
                width,
            )
            screenshotsViewModel.load()
            setListItems(screenshotsViewModel.screenshotsList)
        }

        /**
         * While true, checkboxes are shown, a row click toggles its selection, a click on the
         * image goes through the row click, and the Enter-key handler lets events pass.
         */
        private var areItemsSelectable = false

        @LayoutRes
        override fun getLayoutId(position: Int): Int {
            return R.layout.screenshot_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int,
        ): GEMGenericAdapter.GEMGenericViewHolder<ScreenshotItem> {
            return ScreenshotsViewHolder(view)
        }

        /**
         * Load the actions for the specified item.
         * @param index The index of the item for which actions should be loaded.
         */
        fun loadActions(index: Int) {
            val model = screenshotsViewModel
            // Both lists are bounds-checked because they can differ in size; for example, index 5
            // with five adapter items returns before anything is read.
            if (index < 0 || index >= listItems.size) return // Avoid IndexOutOfBoundsException

            if (index >= model.screenshotsList.size) return

            model.loadActions(index)
            listItems[index] = model.screenshotsList[index]
        }

        fun refreshItem(index: Int) {
            val model = screenshotsViewModel
            // Copies one entry from the model and rebinds only that row; an index outside either
            // list is ignored.
            if (index < 0 || index >= model.screenshotsList.size || index >= listItems.size) return

            listItems[index] = model.screenshotsList[index]
            notifyItemChanged(index)
        }

        fun refresh() {
            screenshotsViewModel.load()
            setListItems(screenshotsViewModel.screenshotsList)
            notifyDataSetChanged()
        }

        fun enableItemsSelection() {
            areItemsSelectable = true
            notifyDataSetChanged()
        }

        fun disableItemsSelection() {
            areItemsSelectable = false
            notifyDataSetChanged()
        }

        fun refreshItemsSelection() {
            screenshotsViewModel.refreshItemsSelection()
            setListItems(screenshotsViewModel.screenshotsList)
            notifyDataSetChanged()
        }

        override fun getItemId(position: Int): Long {
            // Ids equal positions, so a given row position keeps the same id across refreshes.
            return position.toLong()
        }

        inner class ScreenshotsViewHolder(view: View) :
            GEMGenericAdapter.GEMGenericViewHolder<ScreenshotItem>(view) {
            private val name: TextView = view.findViewById(R.id.name)
            private val image: ShapeableImageView = view.findViewById(R.id.preview_image)
            private val deleteIcon: ImageView = view.findViewById(R.id.delete_icon)
            private val openLog: ImageView = view.findViewById(R.id.open_log)
            private val checkbox: ImageView = view.findViewById(R.id.checkbox)

            init {
                val activity = this@ScreenshotsActivity
                val holder = this
                itemView.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
                    if (areItemsSelectable) {
                        return@setOnKeyListener false
                    } else {
                        // Only key-down is handled, so a single Enter press is acted on once and
                        // not again on release.
                        if (event.action != KeyEvent.ACTION_DOWN) {
                            return@setOnKeyListener false
                        }
                        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) {
                            return@setOnKeyListener false
                        }
                        // Enter pressed while the row itself has focus moves focus to the preview
                        // image and consumes the event; other keys or focus states pass on.
                        if (keyCode == KeyEvent.KEYCODE_ENTER && activity.currentFocus == holder.itemView) {
                            holder.image.requestFocus()
                            return@setOnKeyListener true
                        }
                        return@setOnKeyListener false
                    }
                }
            }

            override fun bind(
                data: ScreenshotItem?,
                position: Int,
            ) {
                // A null item binds nothing, so the holder keeps whatever it showed before.
                if (data == null) return

                val activity = this@ScreenshotsActivity
                val adapter = this@ScreenshotsAdapter
                val holder = this

                data.bmp?.let {
                    image.setImageBitmap(it)
                } ?: run {
                    activity.screenshotsViewModel.emptyPreviewBmp?.let {
                        image.setImageBitmap(it)
                    }
                    activity.screenshotsViewModel.imageLoader.addRequest(position)
                }
                // The thumbnail height comes from the model's calculateWidthAndHeight result,
                // which depends on orientation and screen width.
                image.maxHeight = activity.screenshotsViewModel.thumbnailHeight
                name.text = data.text

                if (adapter.areItemsSelectable) {
                    checkbox.visibility = View.VISIBLE
                } else {
                    checkbox.visibility = View.GONE
                }
                if (data.isSelected) {
                    checkbox.setImageResource(R.drawable.ic_check_box)
                } else {
                    checkbox.setImageResource(R.drawable.ic_check_box_outline)
                }

                // Actions for this position are loaded from the model before the delete and
                // open-log icons are shown or hidden.
                adapter.loadActions(position)

                // Delete and open-log icons are both shown or both hidden, depending only on
                // hasDeleteAction.
                if (data.hasDeleteAction) {
                    deleteIcon.visibility = View.VISIBLE
                    openLog.visibility = View.VISIBLE
                } else {
                    deleteIcon.visibility = View.GONE
                    openLog.visibility = View.GONE
                }

                // The delete action is sent with the ordinal of EATDelete as its action code,
                // together with the viewId and the bound position.
                deleteIcon.setOnClickListener { _: View? ->
                    if (!data.hasDeleteAction) return@setOnClickListener

                    GEMScreenshotsView.onActionClick(
                        activity.viewId,
                        position,
                        ListView.TActionType.EATDelete.ordinal,
                    )
                }
                openLog.setOnClickListener { _: View? ->
                    with(
                        activity.screenshotsViewModel.screenshotsList[position]?.path
                            ?: "",
                    ) {
                        if (isNotEmpty()) {
                            val jpgFile =
                                this.replace(".jpg", ".txt", true)
                            jpgFile.let {
                                val file = File(jpgFile)
                                if (file.exists()) {
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    // The file is shared as a content URI under the authority
                                    // "<packageName>.provider", and a read grant lets the viewer
                                    // open it.
                                    val uri = FileProvider.getUriForFile(
                                        activity,
                                        GEMApplication.applicationContext.packageName + ".provider",
                                        file,
                                    )
                                    intent.setDataAndType(uri, "text/*")
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    activity.startActivity(intent)
                                }
                            }
                        }
                    }
                }
                image.setOnClickListener { _: View? ->
                    if (adapter.areItemsSelectable) {
                        holder.itemView.performClick()
                    } else {
                        with(
                            activity.screenshotsViewModel.screenshotsList[position]?.path
                                ?: "",
                        ) {
                            if (isNotEmpty()) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                val uri =
                                    FileProvider.getUriForFile(
                                        activity,
                                        GEMApplication.applicationContext.packageName + ".provider",
                                        File(this),
                                    )
                                intent.setDataAndType(uri, "image/*")
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
                itemView.setOnClickListener { _: View? ->
                    if (!adapter.areItemsSelectable) return@setOnClickListener
                    data.isSelected = !data.isSelected
                    if (data.isSelected) {
                        holder.checkbox.setImageResource(R.drawable.ic_check_box)
                        GEMSdk.post {
                            GEMScreenshotsView.didSelectItem(
                                activity.viewId,
                                position,
                            )
                        }
                    } else {
                        holder.checkbox.setImageResource(R.drawable.ic_check_box_outline)
                        GEMSdk.post {
                            GEMScreenshotsView.didDeselectItem(
                                activity.viewId,
                                position,
                            )
                        }
                    }
                }
            }
        }
    }
}
