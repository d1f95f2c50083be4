/*
 * Hosts a search screen backed by a native-side view identified by viewId; the activity registers
 * with GEMSearchView in onCreate and unregisters once it is finishing. If the view model supplies
 * a title, it shows a plain titled toolbar; otherwise it shows a search bar whose text watcher
 * forwards typed text to GEMSearchView and to the fragment's view model. In both modes a
 * SearchFragment holding the list goes into the matching container, and most ISearchView callbacks
 * are forwarded to it. Result launchers handle contact picking, speech recognition, and importing
 * KML/KMZ or image files. Imported files are copied to AppUtils.phonePath on the SDK thread before
 * their path is reported to GEMSearchView.
 */
package com.lorvonex.androidsphere.search

import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.OpenableColumns
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.contacts.ContactsHelper
import com.lorvonex.androidsphere.databinding.SearchActivityBinding
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.search.viewmodel.SearchActivityViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

class SearchActivity : ListEditButtonsActivity(), ISearchView {
    /**
     * Built in onCreate through a factory so it can receive viewId; every ISearchView callback
     * that reads it relies on onCreate having run first.
     */
    private lateinit var searchActivityViewModel: SearchActivityViewModel
    lateinit var binding: SearchActivityBinding
    /**
     * All four launchers are registered during onCreate. The import one is registered only when
     * hasImportButton is true; otherwise it stays null and the import button's ?.launch does
     * nothing.
     */
    private var pickContactResultLauncher: ActivityResultLauncher<Intent>? = null
    private var searchByVoiceResultLauncher: ActivityResultLauncher<Intent>? = null
    private var importPoisResultLauncher: ActivityResultLauncher<Intent>? = null
    private var setImageResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Key passed to every GEMSearchView call; taken from the "viewId" intent extra, or 0 when the
     * extra is missing.
     */
    private var viewId: Long = 0
    /**
     * Set only inside the delayed runnable in destroyView, so notifyViewClosed runs at most once
     * for this activity.
     */
    private var isViewDestroyed = false
    /**
     * Item index waiting for an image pick; -1 means no request is pending.
     */
    private var setImageItemIndex = -1
    lateinit var searchFragment: SearchFragment

    /**
     * Step order matters: the view model must exist before the mode is chosen, and the fragment's
     * container depends on which toolbar was made visible. All launchers are registered inside
     * onCreate, as the Activity Result API requires registration before the activity is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewId = intent.getLongExtra("viewId", 0)

        // A custom factory is needed because the view model's constructor takes viewId.
        // ViewModelProvider returns the existing instance after a configuration change, so the
        // factory only runs when no instance exists yet.
        searchActivityViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass == SearchActivityViewModel::class.java) {
                        @Suppress("UNCHECKED_CAST")
                        return SearchActivityViewModel(viewId) as T
                    }
                    // Only SearchActivityViewModel can be built; any other class asked of this
                    // factory fails at once.
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            })[SearchActivityViewModel::class.java]

        // Pairs with GEMSearchView.unregisterView in destroyView, which runs only when the
        // activity is finishing.
        GEMSearchView.registerView(viewId, this)

        searchActivityViewModel.loadToolbarData()
        // A null or empty title selects search-bar mode; any non-empty title selects the
        // titled-toolbar branch below.
        if (searchActivityViewModel.title.isNullOrEmpty()) {
            binding.toolbar.visibility = View.GONE
            searchActivityViewModel.loadSearchBarHintAndText()
            // execute can yield null; the elvis treats that as offline, which picks the offline
            // search icon in setFilterImage.
            val appRunsOnline =
                GEMSdkCall.execute {
                    GEMApplication.applicationContext.appRunsOnline()
                } ?: false

            // The shared text-changed listener is turned off because this activity attaches its
            // own TextWatcher below.
            setupToolbar(
                searchActivityViewModel,
                binding.searchView,
                withTextChangedListener = false
            )
            setToolbarEditButtons(
                searchActivityViewModel,
                binding.searchView.toolbar
            )
            setFilterImage(appRunsOnline)

            binding.searchView.visibility = View.VISIBLE
            // The preset text is applied before the watcher is attached, so it does not reach
            // GEMSearchView as a typed change. The cursor is then put after the last character.
            if (searchActivityViewModel.searchBarText.isNotEmpty()) {
                binding.searchView.setText(searchActivityViewModel.searchBarText)
                binding.searchView.editText.setSelection(binding.searchView.editText.text.length)
            }
            binding.searchView.editText.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A non-null tag marks text set by refreshFilterText. Skipping those changes
                    // keeps text that came from GEMSearchView from being sent back to it.
                    if (binding.searchView.editText.tag == null) {
                        GEMSearchView.onTextChanged(viewId, s.toString())

                        // searchFragment is assigned later in onCreate, but the watcher only fires
                        // on edits made after that assignment.
                        val viewModel = searchFragment.searchViewModel
                        viewModel.searchFilterString =
                            if (s.isNullOrEmpty()) {
                                ""
                            } else {
                                s.toString()
                            }
                        // Recents are shown only in a free-text view, with an empty field and at
                        // least one recent. For example, "" with 3 recents shows the list, while
                        // "a" hides it.
                        if (viewModel.isFreeTextSearchView) {
                            viewModel.recentsListVisibility.value =
                                s.isNullOrEmpty() && viewModel.recentsListCount > 0
                        }

                        // Any accepted edit hides the no-results card until the fragment decides
                        // to show it again.
                        searchFragment.binding.noResultsCard.visibility = View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

            })

            binding.searchView.setVisible(true)

            // The keyboard is raised only in portrait; onConfigurationChanged applies the same
            // rule on rotation.
            if (resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.searchView.requestFocusAndShowKeyboard()
            }

            if (searchActivityViewModel.hasShowOverMapButton) {
                setToolbarButton(ListView.TToolbarButtonType.EShowOverMap.ordinal)
            }

            if (searchActivityViewModel.hasImportButton) {
                setToolbarButton(ListView.TToolbarButtonType.EImport.ordinal)
            }

            // The voice button needs three things: the global AppUtils switch, the view model
            // flag, and no stored record of an earlier launch failure.
            if (AppUtils.isSearchByVoiceEnabled)
                if (searchActivityViewModel.hasSearchByVoiceButton && !searchByVoiceCaughtException()) {
                    setSearchByVoiceButton()
                }
        } else {
            binding.searchView.visibility = View.GONE
            binding.toolbar.visibility = View.VISIBLE
            binding.toolbarTitle.text = searchActivityViewModel.title
            binding.toolbarTitle.visibility = View.VISIBLE
            // When the toolbar gains focus, focus moves to the show-on-map button and then to the
            // import button. If both exist, the import button ends up focused because it is asked
            // last.
            binding.toolbar.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val menuItemShowOnMap = binding.toolbar.menu.findItem(R.id.show_on_map_button)
                    if (menuItemShowOnMap != null) {
                        val menuItemView = menuItemShowOnMap.actionView
                        val actionButton = menuItemView?.findViewById<MaterialButton>(R.id.image_button)
                        actionButton?.requestFocus()
                    }

                    val menuItemImport = binding.toolbar.menu.findItem(R.id.import_button)
                    if (menuItemImport != null) {
                        val menuItemView = menuItemImport.actionView
                        val actionButton = menuItemView?.findViewById<MaterialButton>(R.id.image_button)
                        actionButton?.requestFocus()
                    }
                }
            }
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Created only after the mode is known; the fragment is placed into a container chosen by
        // which toolbar is visible.
        searchFragment = SearchFragment.newInstance(this, viewId, false)

        // In titled mode the fragment goes into fragmentContainer, and in search-bar mode into
        // searchViewFragmentContainer. commitAllowingStateLoss does not throw if state was already
        // saved.
        supportFragmentManager
            .beginTransaction()
            .replace(
                if (binding.toolbar.visibility == View.VISIBLE)
                    binding.fragmentContainer.id
                else
                    binding.searchViewFragmentContainer.id,
                searchFragment
            )
            .commitAllowingStateLoss()

        // A successful pick queries the returned contact URI and, if a cursor comes back, hands it
        // to ContactsHelper in a later UI-handler message rather than inside this callback.
        pickContactResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                val contactData = data?.data
                var cursor: Cursor? = null
                if (contactData != null) {
                    cursor = contentResolver.query(contactData, null, null, null, null)
                }
                if (cursor != null) {
                    GEMApplication.uiHandler.post {
                        ContactsHelper.contactSelected(this@SearchActivity, cursor)
                    }
                }
            }
        }

        searchByVoiceResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                val res = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Takes the first recognition result; a missing or empty list, or a null first
                // entry, gives "".
                val searchTerm = if (!res.isNullOrEmpty()) res[0] ?: "" else ""

                // The tag is null here, so the watcher sends the spoken text to GEMSearchView just
                // like typed text.
                binding.searchView.editText.setText(searchTerm)
                binding.searchView.editText.setSelection(binding.searchView.editText.text.length)
            }
        }

        // Only registered when the import button can exist; setToolbarButton launches this through
        // a null-safe call.
        if (searchActivityViewModel.hasImportButton) {
            importPoisResultLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == RESULT_OK && result.data != null && result.data!!.data != null) {
                    val fileUri: Uri? = result.data!!.data

                    fileUri?.let {
                        contentResolver.query(it, null, null, null, null)
                    }?.use { cursor ->
                        cursor.moveToFirst()

                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIndex < 0) {
                            GEMLog.debug(this, "Import KML/KMZ failed, nameIndex = $nameIndex")
                            return@use
                        }

                        // Wrapping the display name in File and taking name keeps only the last
                        // path segment; a null name becomes "".
                        val fileName = File(cursor.getString(nameIndex) ?: "").name
                        // The extension is everything after the last dot. With no dot, lastIndexOf
                        // gives -1 and +1 gives 0, so the whole name is used. For example,
                        // "route.KMZ" gives "KMZ", which passes the case-insensitive check, while
                        // "notes" gives "notes", which is rejected.
                        val fileType =
                            fileName.substring(fileName.lastIndexOf(".", ignoreCase = false) + 1)
                        if (!fileType.equals("kml", ignoreCase = true) &&
                            !fileType.equals("kmz", true)
                        ) {

                            // Both strings start as "" and are filled inside the SDK call; the
                            // dialog is shown only after execute returns.
                            var dialogTitle = ""
                            var dialogButtonTitle = ""
                            GEMSdkCall.execute {
                                dialogTitle = String.format(
                                    Native.getUIString(Native.TUIString.EInvalidFileType.ordinal),
                                    "*.kml, *.kmz"
                                )
                                dialogButtonTitle = Native.getUIString(
                                    Native.TUIString.EOk.ordinal
                                )
                            }
                            AppUtils.showDialog(
                                this,
                                dialogTitle,
                                dialogButtonTitle
                            )
                            return@use
                        }

                        // The copy keeps the picked file's display name, placed directly under
                        // AppUtils.phonePath.
                        val storagePath = AppUtils.phonePath
                        val filePath = storagePath + File.separator + fileName
                        val inputStream = contentResolver.openInputStream(fileUri!!)

                        if (inputStream != null) {
                            // The busy indicator is shown on the UI thread. The copy and
                            // didAddNewItem run through GEMSdkCall.post, and hiding the indicator
                            // is posted back to the UI handler afterwards.
                            searchFragment.showBusyIndicator()
                            // Held weakly so the posted work does not keep this activity alive; if
                            // the activity is gone, hiding the indicator is skipped.
                            val weakRef = WeakReference(this@SearchActivity)
                            GEMSdkCall.post {
                                AppUtils.copyFile(inputStream, filePath)
                                GEMSearchView.didAddNewItem(viewId, filePath)

                                GEMApplication.uiHandler.post {
                                    weakRef.get()?.searchFragment?.hideBusyIndicator()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Handles the image chosen after setImage. It follows the same steps as the import
        // callback, but accepts only bmp, jpg, jpeg and png, and reports through didSetItemImage
        // with the pending index.
        setImageResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK && result.data != null && result.data!!.data != null) {
                val fileUri: Uri? = result.data!!.data

                fileUri?.let {
                    contentResolver.query(it, null, null, null, null)
                }?.use { cursor ->
                    cursor.moveToFirst()

                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex < 0) {
                        GEMLog.debug(this, "Set image failed, nameIndex = $nameIndex")
                        return@use
                    }

                    // Only the last path segment of the display name is kept; a null name becomes
                    // "".
                    val fileName = File(cursor.getString(nameIndex) ?: "").name

                    // For example, "photo.JPG" gives "JPG", which is accepted regardless of case,
                    // while "image" with no dot is compared as "image" and rejected.
                    val fileType =
                        fileName.substring(fileName.lastIndexOf(".", ignoreCase = false) + 1)
                    if (!fileType.equals("bmp", ignoreCase = true) && !fileType.equals(
                            "jpg",
                            ignoreCase = true
                        ) &&
                        !fileType.equals("jpeg", ignoreCase = true) && !fileType.equals(
                            "png",
                            ignoreCase = true
                        )
                    ) {

                        var dialogTitle = ""
                        var dialogButtonTitle = ""
                        GEMSdkCall.execute {
                            dialogTitle = String.format(
                                Native.getUIString(Native.TUIString.EInvalidFileType.ordinal),
                                "*.bmp, *.jpg, *.jpeg, *.png"
                            )
                            dialogButtonTitle = Native.getUIString(
                                Native.TUIString.EOk.ordinal
                            )
                        }
                        AppUtils.showDialog(
                            this,
                            dialogTitle,
                            dialogButtonTitle
                        )
                        return@use
                    }

                    val storagePath = AppUtils.phonePath
                    val filePath = storagePath + File.separator + fileName
                    val inputStream = contentResolver.openInputStream(fileUri!!)

                    if (inputStream != null) {
                        searchFragment.showBusyIndicator()
                        val weakRef = WeakReference(this@SearchActivity)
                        val itemIndex = setImageItemIndex
                        setImageItemIndex = -1
                        GEMSdkCall.post {
                            AppUtils.copyFile(inputStream, filePath)
                            // The index was read and reset before the copy was posted, so a
                            // later setImage does not change it.
                            GEMSearchView.didSetItemImage(viewId, itemIndex, filePath)

                            GEMApplication.uiHandler.post {
                                weakRef.get()?.searchFragment?.hideBusyIndicator()
                            }
                        }
                    }
                }
            }
        }

        // The search bar's edit text gets the custom key handling from the base class.
        setCustomKeyListenerToView(binding.searchView.editText)
    }

    /**
     * The menu is inflated only in titled mode. Returning false in search-bar mode means no
     * options menu is shown; the search bar's own toolbar buttons were set up in onCreate.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (binding.toolbar.visibility == View.VISIBLE) {
            menuInflater.inflate(R.menu.search_toolbar_menu, menu)
            setToolbarEditButtons(searchActivityViewModel, binding.toolbar)

            if (searchActivityViewModel.hasShowOverMapButton) {
                setToolbarButton(ListView.TToolbarButtonType.EShowOverMap.ordinal)
            }

            if (searchActivityViewModel.hasImportButton) {
                setToolbarButton(ListView.TToolbarButtonType.EImport.ordinal)
            }

            // The fragment recomputes focus navigation after the toolbar buttons have been
            // created.
            searchFragment.defineFocusNavigation()

            return true
        } else {
            return false
        }
    }

    /**
     * In titled mode, focus goes to the show-on-map button. In search-bar mode, RIGHT and ENTER
     * pairs are built: RIGHT moves from the edit text to its clear button, and the clear button
     * and ENTER lead to a visible toolbar button. The edit/done entries are written after the
     * show-on-map ones, so they win when both buttons are visible.
     */
    override fun defineFocusMap() {
        if (binding.toolbar.visibility == View.VISIBLE) {
            val menuItemShowOnMap = binding.toolbar.menu.findItem(R.id.show_on_map_button)
            if (menuItemShowOnMap != null) {
                val menuItemView = menuItemShowOnMap.actionView
                val actionButton = menuItemView?.findViewById<MaterialButton>(R.id.image_button)
                actionButton?.requestFocus()
            }
        }
        if (binding.searchView.visibility == View.VISIBLE) {
            val clearTextButton =
                binding.searchView.findViewById<ImageButton>(com.google.android.material.R.id.open_search_view_clear_button)

            // The focusNavMap entry is cast to a mutable map; if it is absent, these set calls do
            // nothing.
            val keyRightPairMap = focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View?, View?>?
            keyRightPairMap?.set(binding.searchView.editText, clearTextButton)

            // go to SHOW_ON_MAP button
            var menuItemShowOnMap = binding.searchView.toolbar.menu.findItem(R.id.show_on_map_button)
            if (menuItemShowOnMap != null) {
                if (menuItemShowOnMap.isVisible) {
                    val menuItemView = menuItemShowOnMap.actionView
                    val actionButton = menuItemView?.findViewById<MaterialButton>(R.id.image_button)

                    val keyRightPairMap =
                        focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View?, View?>?
                    keyRightPairMap?.set(clearTextButton, actionButton)

                    val keyEnterPairMap = focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as HashMap<View?, View?>?
                    keyEnterPairMap?.set(binding.searchView.editText, actionButton)
                }
            }

            // go to EDIT/DONE button
            val menuItemListView = binding.searchView.toolbar.menu.findItem(R.id.edit_or_done_button)
            // When visible, this overwrites the RIGHT and ENTER targets just stored for
            // show-on-map.
            if (menuItemListView != null) {
                if (menuItemListView.isVisible) {
                    val menuItemView = menuItemListView.actionView
                    val actionButton = menuItemView?.findViewById<MaterialButton>(R.id.image_button)

                    val keyRightPairMap =
                        focusNavMap[GEMActivity.EFocusKEY.Key_RIGHT] as HashMap<View?, View?>?
                    keyRightPairMap?.set(clearTextButton, actionButton)

                    val keyEnterPairMap = focusNavMap[GEMActivity.EFocusKEY.Key_ENTER] as HashMap<View?, View?>?
                    keyEnterPairMap?.set(binding.searchView.editText, actionButton)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // if the focus is inside a buttons container and the pressed key is UP, pass focus to toolbar
        if (searchFragment.binding.constraintLayoutButtonsContainer.focusedChild == null &&
            searchFragment.binding.linearLayoutButtonsContainer.focusedChild == null
        ) {
            return super.onKeyDown(keyCode, event)
        }
        // super.onKeyDown still runs after the focus move, so the default key handling is kept.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            binding.toolbar.requestFocus()
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The launcher is only null before onCreate has registered it. The pick intent is wrapped in a
     * chooser titled with AppUtils.getSelectString().
     */
    override fun openContactsView() {
        if (pickContactResultLauncher != null) {
            val contactIntent =
                Intent
                    .createChooser(
                        Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI
                        ), AppUtils.getSelectString()
                    )

            pickContactResultLauncher!!.launch(contactIntent)
        }
    }

    /**
     * onPause and onDestroy both call destroyView; the call from onPause handles a finishing
     * activity before it is destroyed.
     */
    override fun onPause() {
        super.onPause()
        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyView()
    }

    /**
     * In search-bar mode, the keyboard is shown in portrait and hidden otherwise; the fragment is
     * told whether the new orientation is landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (binding.searchView.visibility == View.VISIBLE) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.searchView.requestFocusAndShowKeyboard()
            } else {
                AppUtils.hideKeyboard(this)
            }
        }

        searchFragment.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * The base coloring applies only in titled mode; the search bar keeps its own look.
     */
    override fun setToolbarColor() {
        if (binding.toolbar.visibility == View.VISIBLE) {
            super.setToolbarColor()
        }
    }

    override fun close() {
        finish()
    }

    override fun showBusyIndicator() {
        searchFragment.showBusyIndicator()
    }

    override fun hideBusyIndicator() {
        searchFragment.hideBusyIndicator()
    }

    override fun refreshHeader() {
        searchFragment.refreshHeader()
    }

    override fun refreshItem(index: Int) {
        searchFragment.refreshItem(index)
    }

    override fun refreshItems() {
        searchFragment.refreshItems()
    }

    /**
     * The flag is stored as the show-on-map state whatever type is passed, then the button is
     * redrawn. For EImport the flag has no effect, because setToolbarButton always treats import
     * as enabled.
     */
    override fun refreshToolbarButtonState(type: Int, enabled: Boolean) {
        searchActivityViewModel.isShowOverMapButtonEnabled = enabled
        setToolbarButton(type)
    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an existing SearchActivity in the task is brought to the
     * front and the activities above it are finished, rather than a new copy being stacked.
     */
    override fun popToView() {
        val activity = GEMApplication.topActivity
        if (activity != null) {
            val resultIntent = Intent(activity, SearchActivity::class.java)
            resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(resultIntent)
        }
    }

    /**
     * Acts only while finishing. It unregisters at once and notifies the close 200 ms later on the
     * UI handler. When onPause and onDestroy both get here, each may unregister and post, but the
     * check inside the runnable lets notifyViewClosed run only once.
     */
    private fun destroyView() {
        if (isFinishing && !isViewDestroyed) {
            GEMSearchView.unregisterView(viewId)
            // notify the close a short while after the view was un-registered
            GEMApplication.uiHandler.postDelayed(
                {
                    if (!isViewDestroyed) {
                        isViewDestroyed = true
                        GEMSearchView.notifyViewClosed(viewId)
                    }
                },
                200
            )
        }
    }

    /**
     * Online and offline get different leading icons, tinted with the on-surface-variant color
     * using SRC_ATOP. If the drawable cannot be loaded, a gray search icon is used untinted.
     */
    private fun setFilterImage(appRunsOnline: Boolean) {
        val drawableId =
            if (appRunsOnline) {
                R.drawable.ic_search_online
            } else {
                R.drawable.ic_search_offline
            }

        val drawable = ContextCompat.getDrawable(this, drawableId)

        if (drawable != null) {
            binding.searchView.editText.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null
            )

            val colorOnSurfaceVariant = ContextCompat.getColor(
                this,
                R.color.color_on_surface_variant
            )

            drawable.colorFilter =
                PorterDuffColorFilter(
                    colorOnSurfaceVariant,
                    PorterDuff.Mode.SRC_ATOP
                )
        } else {
            binding.searchView.editText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_search_gray,
                0,
                0,
                0
            )
        }
    }

    override fun refreshFilterImage(appRunsOnline: Boolean) {
        setFilterImage(appRunsOnline)
    }

    /**
     * The tag is set only for the duration of setText, so the watcher ignores this change. The
     * cursor then goes to the end; for example, "cafe" puts it at 4.
     */
    override fun refreshFilterText(text: String) {
        binding.searchView.editText.apply {
            tag = "search_bar_tag"
            setText(text)
            tag = null
            setSelection(text.length)
        }
    }

    /**
     * The button data is reloaded from the view model before the search-bar toolbar buttons are
     * rebuilt.
     */
    override fun refreshEditButtons() {
        searchActivityViewModel.loadToolbarButtons()
        setToolbarEditButtons(searchActivityViewModel, binding.searchView.toolbar)
    }

    override fun refreshItemsSelection() {
        searchFragment.refreshItemsSelection()
    }

    override fun refreshNoDataSection(text: String, description: String) {
        searchFragment.refreshNoDataSection(text, description)
    }

    override fun enableItemsSelection() {
        searchFragment.enableItemsSelection()
    }

    override fun disableItemsSelection() {
        searchFragment.disableItemsSelection()
    }

    override fun scrollToIndex(index: Int) {
        searchFragment.scrollToIndex(index)
    }

    /**
     * Focus returns to the search field before the tap is posted to the SDK thread.
     */
    override fun onEditButtonClick(index: Int) {
        binding.searchView.editText.requestFocus()
        GEMSdk.post {
            GEMSearchView.didTapEditButton(viewId, index)
        }
    }

    /**
     * Reuses the share_button menu item as a white microphone button. If launching recognition
     * throws, the item is hidden and a preference flag is saved, so searchByVoiceCaughtException
     * keeps the button from being set up again in later onCreate calls.
     */
    private fun setSearchByVoiceButton() {
        val menuItemShare = binding.searchView.toolbar.menu.findItem(R.id.share_button)
        if (menuItemShare != null) {
            val menuItemView = menuItemShare.actionView
            if (menuItemView != null) {
                val actionButton = menuItemView.findViewById<MaterialButton>(R.id.image_button)
                if (actionButton != null) {
                    val drawableId = R.drawable.ic_microphone_white
                    actionButton.setIconResource(drawableId)

                    val border: Int = Color.WHITE
                    actionButton.icon?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            border, BlendModeCompat.SRC_ATOP
                        )

                    actionButton.setOnClickListener {
                        try {
                            val intentSearchByVoice = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            intentSearchByVoice.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                            )
                            intentSearchByVoice.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE,
                                Locale.getDefault().toLanguageTag()
                            )

                            searchByVoiceResultLauncher?.launch(intentSearchByVoice)
                        } catch (e: Exception) {
                            menuItemShare.isVisible = false
                            PreferenceManager.getDefaultSharedPreferences(this)
                                .edit()
                                .putBoolean("search_by_voice_caught_exception", true)
                                .apply()
                        }
                    }
                }
            }
        }
        // The item is made visible even when its action view or button could not be found.
        menuItemShare?.isVisible = true
    }

    /**
     * Sets up the show-on-map or import button on whichever toolbar is visible, and returns early
     * if neither is visible. Any other type leaves menuItem null, so nothing changes.
     */
    private fun setToolbarButton(viewType: Int) {
        var menuItem: MenuItem? = null
        // A one-element array is captured by the click listener. Its value is fixed by this call,
        // and a later call installs a new listener with a fresh array, so
        // refreshToolbarButtonState takes effect.
        val colorEnabled = BooleanArray(1)
        var drawableId = 0

        if (viewType == ListView.TToolbarButtonType.EShowOverMap.ordinal) {
            drawableId = R.drawable.ic_map_white
            colorEnabled[0] = searchActivityViewModel.isShowOverMapButtonEnabled
            if (binding.searchView.visibility == View.VISIBLE) {
                menuItem = binding.searchView.toolbar.menu.findItem(R.id.show_on_map_button)
            } else if (binding.toolbar.visibility == View.VISIBLE) {
                menuItem = binding.toolbar.menu.findItem(R.id.show_on_map_button)
            } else {
                return
            }
        } else if (viewType == ListView.TToolbarButtonType.EImport.ordinal) {
            drawableId = R.drawable.ic_add_circle_outline_white_24dp
            colorEnabled[0] = true
            if (binding.searchView.visibility == View.VISIBLE) {
                menuItem = binding.searchView.toolbar.menu.findItem(R.id.import_button)
            } else if (binding.toolbar.visibility == View.VISIBLE) {
                menuItem = binding.toolbar.menu.findItem(R.id.import_button)
            } else {
                return
            }
        }
        if (menuItem != null) {
            val menuItemView = menuItem.actionView
            if (menuItemView != null) {
                val actionButton = menuItemView.findViewById<MaterialButton>(R.id.image_button)
                if (actionButton != null) {
                    actionButton.setIconResource(drawableId)

                    // Disabled buttons are drawn gray, and their clicks are ignored by the check
                    // in the listener below.
                    val border: Int =
                        if (colorEnabled[0]) {
                            Color.WHITE
                        } else {
                            ContextCompat.getColor(this, R.color.gray_color)
                        }

                    actionButton.icon?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            border, BlendModeCompat.SRC_ATOP
                        )

                    actionButton.setOnClickListener {
                        if (colorEnabled[0]) {
                            // Import opens a content picker for any MIME type; kml/kmz filtering
                            // happens later in importPoisResultLauncher's callback.
                            if (viewType == ListView.TToolbarButtonType.EImport.ordinal) {
                                val intent = Intent()
                                intent.type = "*/*"
                                intent.action = Intent.ACTION_GET_CONTENT
                                importPoisResultLauncher?.launch(intent)
                            } else {
                                GEMSdk.post {
                                    GEMSearchView.didTapToolbarButton(viewId, viewType)
                                }
                            }
                        }
                    }

                    // Focus is only pulled onto the button in titled mode, so the search bar keeps
                    // focus in search-bar mode.
                    if (binding.toolbar.visibility == View.VISIBLE) {
                        actionButton.requestFocus()
                    }
                }
            }
        }
        menuItem?.isVisible = true
    }

    /**
     * Stores the index for the result callback, which reads it and resets it to -1 before the
     * copy.
     */
    fun setImage(itemIndex: Int) {
        setImageItemIndex = itemIndex
        val intent = Intent()
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT
        setImageResultLauncher?.launch(intent)
    }

    /**
     * Reads the flag written by the voice button's catch block; it stays in default shared
     * preferences across launches until something clears it.
     */
    private fun searchByVoiceCaughtException(): Boolean {
        return PreferenceManager
            .getDefaultSharedPreferences(this)
            .getBoolean("search_by_voice_caught_exception", false)
    }
}
