package com.lorvonex.androidsphere.gpx

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.GpxTracksActivityBinding
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.lorvonex.androidsphere.utils.setIsVisible
import java.io.File
import java.lang.ref.WeakReference

class GpxTracksActivity :
    ListEditButtonsActivity() {
    lateinit var binding: GpxTracksActivityBinding
    var viewId: Long = 0

    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * The factory reads viewId when the view model is first accessed, so viewId must be set before
     * then. onCreate does this first.
     */
    private val gpxTracksViewModel: GpxTracksViewModel by lazy {
        val viewModelFactory = GEMViewModelFactory(viewId)
        ViewModelProvider(this, viewModelFactory)[GpxTracksViewModel::class.java]
    }

    /**
     * One column in portrait, two in landscape, one otherwise. It is computed once per activity
     * instance.
     */
    val gridManager: GridLayoutManager by lazy {
        val numberOfCols =
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    1
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    2
                }

                else -> {
                    1
                }
            }

        GridLayoutManager(this, numberOfCols)
    }

    val gpxTracksAdapter = GpxTracksAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when the extra is missing. It must be read before registerActivity and
        // before the view model is first used.
        viewId = intent.getLongExtra("viewId", 0L)
        GEMGpxTracksView.registerActivity(viewId, this)

        binding = GpxTracksActivityBinding.inflate(layoutInflater)

        gpxTracksViewModel.loadToolbar()
        setupToolbar(gpxTracksViewModel, binding.searchView)

        binding.lifecycleOwner = this
        binding.activity = this

        // Returns false so the list still receives the touch and scrolls after the keyboard is
        // hidden.
        binding.gpxTracksList.setOnTouchListener { _, _ ->
            AppUtils.hideKeyboard(this)
            false
        }

        gpxTracksViewModel.gpxTracksListMLD.observe(this) { gpxTracksList ->
            gpxTracksAdapter.setItems(gpxTracksList)
        }

        setContentView(binding.root)

        binding.searchView.setVisible(true)

        // The keyboard is raised automatically only in portrait.
        val orientation = resources.configuration?.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.searchView.requestFocusAndShowKeyboard()
        }

        val editText: EditText = binding.searchView.editText

        setCustomKeyListenerToView(editText)

        setAddGPXFileButton()

        // The Activity Result API requires registering before the activity is started, so this
        // stays in onCreate. The import button only launches it later.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // There are no request codes
                    if (result.data?.data != null) {
                        val uri = result.data?.data!!

                        contentResolver.query(uri, null, null, null, null)?.use { cursor ->

                            cursor.moveToFirst()

                            // Note it's called "Display Name".  This is
                            // provider-specific, and might not necessarily be the file name.
                            val nameIndex =
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (nameIndex < 0) {
                                GEMLog.debug(this, "Import GPX failed, nameIndex = $nameIndex")
                                return@use
                            }

                            // File(...).name keeps only the last path segment of the provider's
                            // display name, so the copy always lands directly in the Tracks
                            // folder. A null name becomes "" here.
                            val fileName = File(cursor.getString(nameIndex) ?: "").name

                            // If there is no dot, lastIndexOf gives -1 and the whole name is taken
                            // as the extension. So "ride.GPX" yields "GPX", which passes the
                            // case-insensitive check, while "track" yields "track" and is
                            // rejected.
                            val extension = fileName.substring(fileName.lastIndexOf(".") + 1)

                            if (!extension.equals("gpx", true)) {
                                var msg = ""
                                var strOk = ""
                                // The dialog uses whatever msg and strOk hold once execute
                                // returns.
                                GEMSdkCall.execute {
                                    msg = String.format(
                                        Native.getUIString(Native.TUIString.EInvalidFileType.ordinal),
                                        "*.gpx"
                                    )
                                    strOk =
                                        Native.getUIString(Native.TUIString.EOk.ordinal)
                                }

                                AppUtils.showDialog(this, msg, strOk)

                                return@use
                            }

                            // For example, phonePath + "/Data/Tracks/ride.gpx".
                            val targetPath =
                                AppUtils.phonePath + File.separator + "Data" + File.separator + "Tracks" + File.separator + fileName

                            val fileToCheck = File(targetPath)
                            // An existing file with the same name is never overwritten; the user
                            // only gets the "item exists" dialog.
                            if (fileToCheck.exists()) {
                                var msg = ""
                                var strOk = ""
                                GEMSdkCall.execute {
                                    msg =
                                        Native.getUIString(Native.TUIString.EItemExists.ordinal)
                                    strOk =
                                        Native.getUIString(Native.TUIString.EOk.ordinal)
                                }

                                AppUtils.showDialog(this, msg, strOk)
                            } else {
                                // The stream is opened on the UI thread, and the copy runs inside
                                // GEMSdkCall.post. The progress bar stays visible until the file
                                // is written and the native view is told about it.
                                val inputStream = contentResolver.openInputStream(uri)
                                if (inputStream != null) {
                                    binding.progressBar.visibility = View.VISIBLE
                                    // The posted work holds only a weak reference, so a pending
                                    // copy never keeps a destroyed activity alive. If the activity
                                    // is gone, the progress bar update is skipped.
                                    val weakReferenceThis = WeakReference(this)
                                    GEMSdkCall.post {
                                        AppUtils.copyFile(inputStream, targetPath)
                                        GEMGpxTracksView.didAddNewItem(viewId, targetPath)

                                        GEMApplication.uiHandler.post {
                                            weakReferenceThis.get()?.binding?.progressBar?.visibility =
                                                View.INVISIBLE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs only on a real finish, not when the activity is recreated for a configuration
        // change. onViewClosed is posted 200 ms later, after unregistering.
        if (isFinishing) {
            GEMGpxTracksView.unregisterActivity(viewId)

            GEMApplication.uiHandler.postDelayed({
                GEMGpxTracksView.onViewClosed(viewId)
            }, 200)
        }
    }

    private fun setAddGPXFileButton() {
        with(binding) {
            if (searchView.visibility == View.VISIBLE) {
                val importButtonMenuItem =
                    searchView.toolbar.menu.findItem(R.id.import_button)
                val importButton =
                    importButtonMenuItem?.actionView?.findViewById<MaterialButton>(R.id.image_button)
                importButton?.apply {
                    setIconResource(R.drawable.ic_add_circle_outline_white_24dp)
                    setOnClickListener {
                        val selectFileIntent =
                            Intent().apply {
                                // Any MIME type is offered, because the extension is checked after
                                // the pick.
                                type = "*/*"
                                action = Intent.ACTION_GET_CONTENT
                            }

                        resultLauncher?.launch(selectFileIntent)
                    }
                }

                importButtonMenuItem?.isVisible = true
            }
        }
    }

    /**
     * The ENTER and RIGHT focus targets depend on whether the import button is visible, so the
     * focus map is rebuilt on every change.
     */
    private fun setAddGPXFileButtonVisibility(isVisible: Boolean) {
        val importButtonMenuItem = binding.searchView.toolbar.menu.findItem(R.id.import_button)

        importButtonMenuItem?.apply {
            this.isVisible = isVisible
        }
        defineFocusMap()
    }

    override fun defineFocusMap() {
        val editText: EditText = binding.searchView.editText

        val searchViewImageButton = binding.searchView.findViewById<ImageButton?>(
            com.google.android.material.R.id.open_search_view_clear_button
        )

        val menuItemShare = binding.searchView.toolbar.menu.findItem(R.id.share_button)
        val buttonShare =
            menuItemShare?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val importButtonMenuItem: MenuItem? =
            binding.searchView.toolbar.menu.findItem(R.id.import_button)
        val importButton =
            importButtonMenuItem?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val menuItemEditOrDone =
            binding.searchView.toolbar.menu.findItem(R.id.edit_or_done_button)
        val buttonEditOrDone =
            menuItemEditOrDone?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val menuItemSelectDeselectAll =
            binding.searchView.toolbar.menu.findItem(R.id.select_deselect_all_button)
        val buttonSelectDeselectAll =
            menuItemSelectDeselectAll?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        val menuItemDelete = binding.searchView.toolbar.menu.findItem(R.id.delete_icon)
        val buttonDelete =
            menuItemDelete?.actionView?.findViewById<MaterialButton>(R.id.image_button)

        // DOWN from the search text or any toolbar button always moves focus to the list. Missing
        // buttons are left out of the map.
        val focusNavMapKEY_DOWN: HashMap<View?, View?>? =
            (focusNavMap[GEMActivity.EFocusKEY.Key_DOWN] as? HashMap<View?, View?>)
        focusNavMapKEY_DOWN?.apply {
            this[editText] = binding.gpxTracksList

            this[searchViewImageButton] = binding.gpxTracksList

            buttonShare?.let { this[it] = binding.gpxTracksList }

            importButton?.let { this[it] = binding.gpxTracksList }

            buttonEditOrDone?.let { this[it] = binding.gpxTracksList }

            buttonSelectDeselectAll?.let { this[it] = binding.gpxTracksList }

            buttonDelete?.let { this[it] = binding.gpxTracksList }
        }

        val focusNavMapKEY_ENTER: HashMap<View?, View?>? =
            (focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as? HashMap<View?, View?>)
        focusNavMapKEY_ENTER?.apply {
            this[editText] = searchViewImageButton

            // With the import button hidden, focus skips to the edit/done button.
            this[searchViewImageButton] =
                if (importButtonMenuItem?.isVisible == true) importButton else buttonEditOrDone
        }

        val focusNavMapKEY_RIGHT: HashMap<View?, View?>? =
            (focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as? HashMap<View?, View?>)
        focusNavMapKEY_RIGHT?.apply {
            this[editText] = searchViewImageButton

            this[searchViewImageButton] =
                if (importButtonMenuItem?.isVisible == true) importButton else buttonEditOrDone
        }
    }

    /**
     * Toolbar state is reloaded from the view model before the edit buttons are rebuilt from it.
     */
    fun refreshEditButtons() {
        gpxTracksViewModel.loadToolbar()
        setToolbarEditButtons(gpxTracksViewModel, binding.searchView.toolbar)
    }

    fun refreshItems() {
        gpxTracksAdapter.refreshItems()
    }

    fun refreshItem(index: Int) {
        gpxTracksAdapter.refreshItem(index)
    }

    fun enableItemsSelection() {
        gpxTracksAdapter.enableItemsSelection()
        setAddGPXFileButtonVisibility(false)
    }

    fun disableItemsSelection() {
        gpxTracksAdapter.disableItemsSelection()

        // Leaving selection mode restores the import button only when no search text is entered.
        if (binding.searchView.editText.text.isNullOrEmpty()) {
            setAddGPXFileButtonVisibility(true)
        }
    }

    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideBusyIndicator() {
        binding.progressBar.visibility = View.INVISIBLE
    }

    fun refreshItemsSelection() {
        gpxTracksAdapter.refreshItemsSelection()
    }

    override fun onEditButtonClick(index: Int) {
        // Focus returns to the search field before the native edit action is posted.
        binding.searchView.editText.requestFocus()

        GEMSdk.post {
            GEMGpxTracksView.didTapEditButton(viewId, index)
        }
    }

    override fun onSearchBarTextChanged(text: String) {
        GEMGpxTracksView.onTextChanged(viewId, text)

        // The import button is shown only while the search text is empty and selection mode is
        // off. disableItemsSelection applies the same rule.
        if (text.isEmpty()) {
            if (!gpxTracksViewModel.areItemsSelectable) {
                setAddGPXFileButtonVisibility(true)
            }
        } else {
            setAddGPXFileButtonVisibility(false)
        }
    }

    /**
     * This is an inner class because it uses the activity's view model and context.
     */
    inner class GpxTracksAdapter : GEMGenericAdapter<GpxTracksListItem>() {
        override fun getLayoutId(position: Int) = R.layout.checkbox_list_item

        override fun getViewHolder(view: View, viewType: Int) = GpxTracksViewHolder(view)

        fun refreshItems() {
            gpxTracksViewModel.loadGpxTracksList()
            // The adapter takes the view model's list after it is reloaded, and then redraws every
            // row.
            listItems = gpxTracksViewModel.gpxTracksList
            notifyDataSetChanged()
        }

        fun refreshItem(index: Int) {
            // Both lists are checked because the adapter's list and the view model's list can
            // differ in size until the next full refresh.
            if (index < 0 || index >= listItems.size ||
                index < 0 ||
                index >= gpxTracksViewModel.gpxTracksList.size
            ) {
                return
            }

            gpxTracksViewModel.loadItem(index)
            // Only this slot is replaced; the rest of the adapter list keeps its old items.
            listItems[index] = gpxTracksViewModel.gpxTracksList[index]
            notifyItemChanged(index)
        }

        fun enableItemsSelection() {
            gpxTracksViewModel.areItemsSelectable = true

            notifyDataSetChanged()
        }

        fun disableItemsSelection() {
            gpxTracksViewModel.areItemsSelectable = false

            notifyDataSetChanged()
        }

        fun refreshItemsSelection() {
            gpxTracksViewModel.loadGpxTracksItemsSelection()
            listItems = gpxTracksViewModel.gpxTracksList
            notifyDataSetChanged()
        }

        inner class GpxTracksViewHolder(view: View) : GEMGenericViewHolder<GpxTracksListItem>(view) {
            private val icon = itemView.findViewById<ImageView>(R.id.icon)
            private val text = itemView.findViewById<TextView>(R.id.text)
            private val description = itemView.findViewById<TextView>(R.id.description)
            private val checkbox = itemView.findViewById<ImageView>(R.id.checkbox)

            override fun bind(
                data: GpxTracksListItem?,
                position: Int,
            ) {
                // With null data the holder keeps the views and listeners from its previous bind.
                if (data == null) {
                    return
                }

                icon.setImageResource(R.drawable.ic_route_24)
                icon.setColorFilter(
                    ContextCompat.getColor(
                        this@GpxTracksActivity,
                        R.color.default_text_color
                    ),
                    PorterDuff.Mode.SRC_IN
                )
                text.text = data.text
                description.text = data.description

                checkbox.setIsVisible(gpxTracksViewModel.areItemsSelectable)
                checkbox.setImageResource(
                    if (data.isSelected) {
                        R.drawable.ic_check_box
                    } else {
                        R.drawable.ic_check_box_outline
                    }
                )

                // The listener captures data and position from this bind. Toggling updates the
                // checkbox directly and posts the change to the SDK thread.
                itemView.setOnClickListener {
                    if (gpxTracksViewModel.areItemsSelectable) {
                        data.isSelected = !data.isSelected
                        if (data.isSelected) {
                            checkbox.setImageResource(R.drawable.ic_check_box)

                            GEMSdk.post {
                                GEMGpxTracksView.didSelectItem(viewId, position)
                            }
                        } else {
                            checkbox.setImageResource(R.drawable.ic_check_box_outline)

                            GEMSdk.post {
                                GEMGpxTracksView.didDeselectItem(viewId, position)
                            }
                        }
                    } else {
                        // Unlike selection changes, this call is made directly on the UI thread,
                        // not posted.
                        GEMGpxTracksView.onItemClick(viewId, position)
                    }
                }

                itemView.setOnLongClickListener {
                    val item = it

                    val menu = PopupMenu(this@GpxTracksActivity, item)

                    with(gpxTracksViewModel) {
                        // Fills the action flags and titles for this item before the menu is
                        // built.
                        loadActions(position)

                        if (hasDeleteAction) {
                            menu.menu.add(deleteText)
                        }
                        if (hasRenameAction) {
                            menu.menu.add(renameText)
                        }
                        if (hasShareAction) {
                            menu.menu.add(shareText)
                        }

                        // With no actions, no menu is shown, but the long click is still consumed.
                        if (menu.menu.size() == 0) return@setOnLongClickListener true

                        menu.show()

                        // viewId here is the view model's
                        menu.setOnMenuItemClickListener { menuItem ->
                            when (menuItem.title) {
                                // Menu items are matched by title, so the first matching branch
                                // wins if two action texts are equal.
                                deleteText -> {
                                    GEMGpxTracksView.onActionClick(
                                        viewId,
                                        position,
                                        ListView.TActionType.EATDelete.ordinal
                                    )
                                }

                                renameText -> {
                                    GEMGpxTracksView.onActionClick(
                                        viewId,
                                        position,
                                        ListView.TActionType.EATRename.ordinal
                                    )
                                }

                                shareText -> {
                                    GEMGpxTracksView.onActionClick(
                                        viewId,
                                        position,
                                        ListView.TActionType.EATShare.ordinal
                                    )
                                }
                            }

                            true
                        }
                    }
                    // Returning true consumes the long click, so the normal click does not also
                    // fire.
                    true
                }
            }
        }
    }
}
