/*
 * Drives a directions screen that runs in one of two layouts, chosen by the view model's viewType:
 * a route planner with a transport-mode chip, a route button and a public transport bar, or a
 * route editor with a name field and a save button. Both layouts share a reorderable waypoints
 * list and a reorderable items list. Each list is backed by an inner adapter that reads and writes
 * DirectionsViewModel. User actions are handed to GEMSdk.post as calls on the view model. The
 * public methods further down push state back into the views. The activity is registered with
 * GEMDirectionsView under viewId in onCreate and unregistered once it is finishing. Text set by
 * the code is fenced with EDIT_TEXT_TAG so text watchers can tell it apart from typing.
 */
package com.lorvonex.androidsphere.directions

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.google.android.material.divider.MaterialDividerItemDecoration.VERTICAL
import com.google.android.material.internal.CheckableImageButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.ActionCompletionContract
import com.lorvonex.androidsphere.adapters.DragAndDropHelper
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMActivity.EFocusKEY
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.contacts.ContactsHelper
import com.lorvonex.androidsphere.databinding.ChooseRouteTypeItemBinding
import com.lorvonex.androidsphere.databinding.DirectionsActivityBinding
import com.lorvonex.androidsphere.databinding.WaypointsListItemBinding
import com.lorvonex.androidsphere.directions.model.ChooseRouteTypeItem
import com.lorvonex.androidsphere.directions.model.ItemData
import com.lorvonex.androidsphere.directions.model.WayPointData
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

import java.util.HashMap

/**
 * Holds only view wiring and transient focus state. The list data, button flags and titles all
 * live in DirectionsViewModel, which is looked up per viewId.
 */
class DirectionsActivity: GEMActivity() {

	private lateinit var binding: DirectionsActivityBinding

	/**
	 * Built on first access with a factory keyed by viewId. It must therefore not be touched
	 * before onCreate has read viewId from the intent; the first use is the with block right after
	 * registerActivity.
	 */
	private val directionsViewModel: DirectionsViewModel by lazy {
		ViewModelProvider(this, GEMViewModelFactory(viewId)).get(DirectionsViewModel::class.java)
	}

    /**
     * Resolved lazily because an activity's resources are not available while its properties are
     * initialised. This colour is used for enabled waypoint text and enabled item tint.
     */
    private val enabledTextColor by lazy {
        ContextCompat.getColor(this, R.color.default_text_color)
    }

    /**
     * Colour for disabled waypoint text, disabled footer icon and disabled GPX rows.
     */
    private val disabledTextColor by lazy {
        ContextCompat.getColor(this, R.color.color_outline)
    }

	/**
	 * The transport mode menu. It is built once by createTransportTypeMenu at the end of onCreate
	 * and then reused, so every show, dismiss and state save works on the same window and adapter.
	 */
	private var popupWindow : PopupWindow? = null

	/**
	 * Sameness is decided by identity, so a list of newly built items diffs as removals plus
	 * insertions. areContentsTheSame is only consulted for the very same instance.
	 */
	private val chooseRouteTypeDiffCallback = object : DiffUtil.ItemCallback<ChooseRouteTypeItem>() {
		override fun areItemsTheSame(oldItem: ChooseRouteTypeItem, newItem: ChooseRouteTypeItem): Boolean =
			oldItem === newItem

		override fun areContentsTheSame(oldItem: ChooseRouteTypeItem, newItem: ChooseRouteTypeItem): Boolean =
			oldItem == newItem
	}

	/**
	 * Both adapters are created in onCreate. The public refresh methods reach them through safe
	 * calls, so those methods do nothing if called before the adapters exist.
	 */
	private var waypointsListAdapter: WayPointListAdapter? = null

	private var itemsListAdapter: ItemsListAdapter? = null

	/**
	 * Registered during onCreate, as AndroidX requires registration before the activity is
	 * started. openContactsView launches it.
	 */
	private var resultLauncher: ActivityResultLauncher<Intent>? = null

	/**
	 * Key shared with GEMDirectionsView and the view model factory. It is read from the "viewId"
	 * intent extra and is 0 when the extra is absent.
	 */
	var viewId: Long = 0

	/**
	 * Set only inside the delayed runnable of destroyView, so onViewClosed is reported once even
	 * though onPause and onDestroy both call destroyView.
	 */
	private var isViewDestroyed = false

	/**
	 * Adapter position of the waypoint row that should own focus. bind focuses the row at this
	 * position, and the scroll listener re-focuses it. Taps, drags, the clear button and
	 * loadWayPoints all update it.
	 */
	private var lastSelectedWayPointIndex = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = DirectionsActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// The id must be read and the activity registered before the with block below first
		// touches directionsViewModel, which builds the view model with this id.
		viewId = intent.getLongExtra("viewId", 0)
		GEMDirectionsView.registerActivity(viewId, this)
		with(directionsViewModel) {
			load()

            // viewType holds an ordinal of TDirectionsViewType. Any other value leaves both layout
            // sections as inflated.
            when (viewType) {
                GEMDirectionsView.TDirectionsViewType.EDirectionsView.ordinal -> {
                    setToolbarButton()

                    loadPublicTransportBar()

	                binding.apply {
		                titleToolbar.isGone = true
		                routeNameContainerCard.isGone = true
		                toolbar.isVisible = true

                        // The enabled state comes from the view model. The click handler below
                        // checks the same flag again before posting.
                        setRouteButtonState(isRouteButtonEnabled)

		                // An empty routeButtonText keeps the label defined in the layout.
		                if (routeButtonText.isNotEmpty())
			                routeButton.text = routeButtonText

		                routeButton.setOnClickListener {
                            if (isRouteButtonEnabled)
								GEMSdk.post { didTapRouteButton() }
		                }

                        // The bar text is only copied when the bar is visible;
                        // showPublicTransportSettingsBar fills it later if the bar appears.
                        if (publicTransportSettingsBarIsVisible)
                            publicTransportBarText.text = directionsViewModel.publicTransportBarText
                        publicTransportSettingsBarCard.isVisible = publicTransportSettingsBarIsVisible

                        // settingsIcon and settings get the same bitmap, tint and action. SRC_ATOP
                        // paints white over only the bitmap's opaque pixels, so the icon shape is
                        // kept.
                        with (settingsIcon) {
                            setImageBitmap(publicTransportSettingsBmp)
                            setColorFilter(
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    Color.WHITE,
                                    BlendModeCompat.SRC_ATOP
                                )
                            )
                            setOnClickListener {
                                GEMSdk.post { didTapPublicTransportSettingsButton() }
                            }
                        }

                        with (settings) {
                            setImageBitmap(publicTransportSettingsBmp)
                            setColorFilter(
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    Color.WHITE,
                                    BlendModeCompat.SRC_ATOP
                                )
                            )
                            setOnClickListener {
                                GEMSdk.post { didTapPublicTransportSettingsButton() }
                            }
                        }

						// The toolbar of the active mode becomes the action bar, which is styled
						// after the when block.
						setSupportActionBar(toolbar)
                        // Focus that lands on the toolbar is forwarded to the transport chip, so
                        // key navigation starts on a control that can act.
                        toolbar.setOnFocusChangeListener { _, hasFocus ->
                            if (hasFocus)
                                binding.chooseTransportModeButton.requestFocus()
                        }
                    }
                }
                GEMDirectionsView.TDirectionsViewType.EEditRouteView.ordinal -> {
	                binding.apply {
		                titleToolbar.isVisible = true
		                routeNameContainerCard.isVisible = true
		                toolbar.isGone = true

		                if (editRouteText.isNotEmpty()) {
			                toolbarTitle.isVisible = true
			                toolbarTitle.text = editRouteText
		                }
		                setSaveButtonState(isSaveButtonEnabled)

		                // Only user edits are reported. While the code itself sets the text, the
		                // tag is EDIT_TEXT_TAG and afterTextChanged skips the call.
		                routeNameEditText.addTextChangedListener(object : TextWatcher {
			                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

			                override fun afterTextChanged(s: Editable?) {
				                if (routeNameEditText.tag == null) {
					                // The text is captured before posting, so the posted call gets
					                // this value even if the field changes again before it runs.
					                val newName = s.toString()
					                GEMSdk.post { didChangeRouteName(newName) }
				                }
			                }
		                })

                        with (routeNameEditText) {
                            setOnFocusChangeListener { _, hasFocus ->
                                if (hasFocus) {
                                    // The cursor is shown and moved to the end 100 ms after focus
                                    // arrives, once the focus change has completed. Losing focus
                                    // hides the cursor at once.
                                    GEMApplication.uiHandler.postDelayed ({
                                        isCursorVisible = true
                                        setSelection(text?.length ?: 0)
                                    }, 100)
                                } else {
                                    isCursorVisible = false
                                }
                            }
                        }

		                routeNameEditTextLayout.hint = routeNameText

		                // The route name arrives as HTML and is shown as styled text. The tag
		                // fence keeps this load from being reported back as a rename.
		                with (routeNameEditText) {
                            tag = EDIT_TEXT_TAG
                            setText(HtmlCompat.fromHtml(routeName, HtmlCompat.FROM_HTML_MODE_LEGACY))
                            tag = null
		                }

		                saveButton.text = saveButtonText
		                // The click is ignored while the view model says saving is disabled, even
		                // if the button view is enabled.
		                saveButton.setOnClickListener {
                            if (isSaveButtonEnabled)
			                    GEMSdk.post { didTapSaveButton() }
		                }

						// In edit mode the title toolbar is the action bar, and focus on it moves
						// to the save button.
						setSupportActionBar(titleToolbar)
                        titleToolbar.setOnFocusChangeListener { _, hasFocus ->
                            if (hasFocus)
                                binding.saveButton.requestFocus()
                        }
	                }
                }
            }
        }

        // Applies only when a toolbar was installed above: the title is emptied and a white back
        // arrow is shown as the home indicator.
        if (supportActionBar != null) {
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // Toggles the mode menu. The list is rebound first so each radio button matches the
        // current selectedToolbarButtonIndex. If the menu was never created nothing opens, but the
        // keyboard is still hidden.
        binding.chooseTransportModeButton.setOnCloseIconClickListener { v ->
            popupWindow?.let {
                it.contentView.findViewById<RecyclerView>(R.id.dialog_list).adapter?.notifyDataSetChanged()

                if (it.isShowing)
                    it.dismiss()
                else
                    showChooseTransportTypeMenu(v)
            }
            AppUtils.hideKeyboard(this)
        }
        // A tap on the chip body behaves like a tap on its close icon, so both open or close the
        // same menu.
        binding.chooseTransportModeButton.setOnClickListener {
            binding.chooseTransportModeButton.performCloseIconClick()
        }

		with (binding) {

			waypointsList.layoutManager = LinearLayoutManager(this@DirectionsActivity)

			// A one-column grid lays the items out as a plain vertical list.
			itemsList.layoutManager = GridLayoutManager(this@DirectionsActivity, 1)
			// Touching the items list hides the keyboard. Returning false leaves the touch to the
			// list, so it still scrolls and delivers clicks.
			itemsList.setOnTouchListener {_, _ ->
				AppUtils.hideKeyboard(this@DirectionsActivity)
				false
			}

			// With no animator, changes and moves rebind rows in place without animation, so edit
			// fields are not swapped mid-animation while they hold focus.
			waypointsList.itemAnimator = null

			waypointsListAdapter = WayPointListAdapter(object : DiffUtil.ItemCallback<WayPointData>() {
				override fun areItemsTheSame(oldItem: WayPointData, newItem: WayPointData): Boolean =
					oldItem === newItem

				override fun areContentsTheSame(oldItem: WayPointData, newItem: WayPointData): Boolean =
					oldItem == newItem
			})
			// Every value posted to wayPointsList goes through the overridden submitList, which
			// saves the scroll position before the diff.
			directionsViewModel.wayPointsList.observe(this@DirectionsActivity) { items ->
				waypointsListAdapter?.submitList(items)
			}

			// Called after the observer is attached and before the adapter is set. It also copies
			// the view model's selected index into lastSelectedWayPointIndex, so the first bind
			// knows which row to focus.
			loadWayPoints()
			waypointsList.adapter = waypointsListAdapter

            // Up to 50 off-screen rows keep their holders and bound state instead of being
            // recycled.
            waypointsList.setItemViewCacheSize(50)

            itemsListAdapter = ItemsListAdapter()
			itemsList.adapter = itemsListAdapter

			// setup drag and drop
			// waypoints list
			waypointsListAdapter?.let {
				val dndCallback = DragAndDropHelper(it, false, false)
				val itemTouchHelper = ItemTouchHelper(dndCallback)
				it.itemTouchHelper = itemTouchHelper
				itemTouchHelper.attachToRecyclerView(waypointsList)
			}

			// items list
			itemsListAdapter?.let {
				val dndCallback = DragAndDropHelper(it, false, true)
				val itemTouchHelper = ItemTouchHelper(dndCallback)
				it.itemTouchHelper = itemTouchHelper
				itemTouchHelper.attachToRecyclerView(itemsList)
			}

            // Dividers are inset by the item padding on both sides and left off after the last
            // row.
            val padding = resources.getDimension(R.dimen.list_item_padding).toInt()

			waypointsList.addItemDecoration(
				MaterialDividerItemDecoration(this@DirectionsActivity, VERTICAL).apply {
                    isLastItemDecorated = false
                    dividerInsetStart = padding
                    dividerInsetEnd = padding
					dividerColor =
						ContextCompat.getColor(this@DirectionsActivity, R.color.divider_color)
				})

			itemsList.addItemDecoration(
				MaterialDividerItemDecoration(this@DirectionsActivity, VERTICAL).apply {
                    isLastItemDecorated = false
                    dividerInsetStart = padding
                    dividerInsetEnd = padding
					dividerColor =
						ContextCompat.getColor(this@DirectionsActivity, R.color.divider_color)
				})

            // On every scroll, the selected row keeps focus and keyboard while it is visible and
            // loses both once it scrolls away. A holder existing for the position does not by
            // itself mean the row is on screen, so the position is also checked against the
            // visible range.
            waypointsList.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val rvLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val holder = recyclerView.findViewHolderForAdapterPosition(
                        lastSelectedWayPointIndex
                    ) as WayPointListAdapter.WayPointViewHolder?
                    holder?.apply {
                        if (lastSelectedWayPointIndex in rvLayoutManager.findFirstVisibleItemPosition()..
                                       rvLayoutManager.findLastVisibleItemPosition()) {
                            with (binding.wayPointEditText) {
                                // Acts only when focus is missing, so repeated scroll callbacks do
                                // not re-show the keyboard or reset the selection.
                                if (!hasFocus()) {
                                    requestFocus()
                                    // The keyboard is shown only in portrait, matching the
                                    // landscape rule at the end of onCreate.
                                    if (this@DirectionsActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                                        AppUtils.showKeyboard(this@DirectionsActivity, this)

                                    val data = directionsViewModel.wayPointsList.value?.get(lastSelectedWayPointIndex)
                                    // A my-position entry is selected whole, so the first typed
                                    // key replaces it.
                                    if (data?.isMyPosition == true)
                                        selectAll()
                                }
                            }
                        } else {
                            binding.wayPointEditText.clearFocus()
                            AppUtils.hideKeyboard(this@DirectionsActivity)
                        }
                    }
                }
            })

			// On RESULT_OK with a content URI, the picked contact is queried and the cursor is
			// handed to ContactsHelper.contactSelected on the UI handler. A cancelled pick, a
			// missing URI or a null query does nothing.
			resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
				if (result.resultCode == Activity.RESULT_OK) {
					result.data?.data?.let { uri ->
						contentResolver.query(uri, null, null, null, null)?.let { cursor ->
							GEMApplication.uiHandler.post {
								ContactsHelper.contactSelected(this@DirectionsActivity, cursor)
							}
						}
					}
				}
			}

			// hide keyboard in landscape mode
			if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				AppUtils.hideKeyboard(this@DirectionsActivity)
		}

		// Builds the menu once per activity instance, after the view model has loaded the button
		// titles and images it needs.
		if (popupWindow == null)
			createTransportTypeMenu()
	}

    /**
     * Adds entries to the key navigation tables inherited from GEMActivity. Each entry maps a view
     * to a target view for that key. Views of both layouts are added, although only one set is
     * visible for a given viewType.
     */
    override fun defineFocusMap() {
        with (binding) {
            // The end icon of the name field is found by the Material text field's own id, since
            // the binding exposes no field for it.
            val endIcon =
                routeNameEditTextLayout.findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon)
            // Installs GEMActivity's key listener on the route name field.
            setCustomKeyListenerToView(routeNameEditText)

            (focusNavMap[EFocusKEY.Key_ENTER] as HashMap<View, View>?)?.apply {
                put(toolbar, chooseTransportModeButton)
                put(titleToolbar, saveButton)
            }

            (focusNavMap[EFocusKEY.Key_UP] as HashMap<View, View>?)?.apply {
                put(routeNameEditText, titleToolbar)
                put(endIcon, titleToolbar)
            }

            (focusNavMap[EFocusKEY.Key_DOWN] as HashMap<View, View>?)?.apply {
                // Down from the top controls goes to the route name field when its card is shown
                // (edit mode), otherwise straight to the waypoints list. The choice is made when
                // this method runs.
                val itemToFocus = if (routeNameContainerCard.isVisible) {
                    routeNameEditText
                } else {
                    waypointsList
                }
                put(toolbar, itemToFocus)
                put(chooseTransportModeButton, itemToFocus)
                put(routeButton, itemToFocus)
                put(saveButton, itemToFocus)
                put(routeNameEditText, waypointsList)
            }

            (focusNavMap[EFocusKEY.Key_RIGHT] as HashMap<View, View>?)?.apply {
                // Right from the name field goes to its end icon, and right from the chip goes to
                // the route button.
                put(routeNameEditText, endIcon)
                put(chooseTransportModeButton, routeButton)
            }

            (focusNavMap[EFocusKEY.Key_LEFT] as HashMap<View, View>?)?.apply {
                // Left from the chip maps back to the chip itself.
                put(chooseTransportModeButton, chooseTransportModeButton)
            }
        }
    }

	/**
	 * Records whether the menu was open, then dismisses it so no popup window outlives this
	 * activity instance. onRestoreInstanceState reopens it.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(POPUP_TAG, popupWindow?.isShowing ?: false)
        popupWindow?.dismiss()
		super.onSaveInstanceState(outState)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Defaults to false when the key is missing, so no menu opens.
        val showPopup = savedInstanceState.getBoolean(POPUP_TAG, false)
        // Posted to the root so the chip has been laid out and has a width by the time the
        // drop-down offset is computed.
        binding.root.post {
            if (showPopup) {
                showChooseTransportTypeMenu(binding.chooseTransportModeButton)
            }
        }
		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onPause() {
		super.onPause()
		// Only does work when the activity is finishing; see destroyView.
		destroyView()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Second call site; the isViewDestroyed check prevents a second onViewClosed.
		destroyView()
	}

	/**
	 * When finishing and not yet closed, this dismisses the menu and unregisters the activity at
	 * once. 200 ms later it reports onViewClosed. The flag is checked again inside the runnable,
	 * so if both onPause and onDestroy post one, only the first reports.
	 */
	private fun destroyView() {
		if (isFinishing && !isViewDestroyed) {
			popupWindow?.dismiss()
			GEMDirectionsView.unregisterActivity(viewId)
			GEMApplication.uiHandler.postDelayed({
				if (!isViewDestroyed) {
					isViewDestroyed = true
					GEMDirectionsView.onViewClosed(viewId)
				}
			}, 200)
		}
	}

	/**
	 * Initialize popup menu for choosing a transport type.
	 */
	private fun createTransportTypeMenu() {
		// Builds one menu entry per toolbar button, so entry i matches selectedToolbarButtonIndex
		// i. A null image gives an entry without an icon.
		val chooseRouteTypeAdapter = ChooseRouteTypeListAdapter()
        val localList = mutableListOf<ChooseRouteTypeItem>()
		with(directionsViewModel) {
			for (i in 0 until toolbarButtonsCount) {
                localList.add(ChooseRouteTypeItem(buttonsTitles[i] as String,
                                                  if (buttonsImages[i] != null) BitmapDrawable(resources, buttonsImages[i]) else null))
		    }
        }
		chooseRouteTypeAdapter.submitList(localList)

		val view = layoutInflater.inflate(R.layout.simple_list_with_10_margin, null)
		val recyclerView = view.findViewById<RecyclerView>(R.id.dialog_list)
		// No item animator, so rebinding the radio states when the menu reopens happens without
		// animation.
		recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.adapter = chooseRouteTypeAdapter
        recyclerView.addItemDecoration(MaterialDividerItemDecoration(this, VERTICAL).apply {
            isLastItemDecorated = false
            dividerColor = ContextCompat.getColor(this@DirectionsActivity, R.color.divider_color)
        })

		// The width is forced to popup_min_width, the same value showChooseTransportTypeMenu uses
		// to centre the popup. isFocusable lets it take key input, and isOutsideTouchable with the
		// layout's background lets a touch outside close it.
		popupWindow = PopupWindow(
			view,
			WRAP_CONTENT,
			WRAP_CONTENT).apply {
                width = resources.getDimensionPixelSize(R.dimen.popup_min_width)
                isOutsideTouchable = true
                isFocusable = true
				setBackgroundDrawable(view.background)
			}
	}

	/**
	 * Show popup menu for choosing a transport type.
	 */
	private fun showChooseTransportTypeMenu(v: View) {
        // The popup is centred horizontally on the anchor and placed 10 units below it. For
        // example, with popUpWidth 300 and an anchor 100 wide, left-to-right gives -150 + 50 =
        // -100, so the popup's centre lands on the anchor's centre; right-to-left flips the sign
        // to +100.
        val popUpWidth = resources.getDimensionPixelSize(R.dimen.popup_min_width)
		popupWindow?.showAsDropDown(
			v,
            if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                (popUpWidth / 2) - (v.width / 2)
            } else {
                (-popUpWidth / 2) + (v.width / 2)
            },
            AppUtils.getSizeInPixels(10)
		)
	}

	/**
	 * Opens a chooser over the system contact picker. The result arrives in the launcher
	 * registered in onCreate; nothing happens if it is not registered.
	 */
	fun openContactsView() {
		resultLauncher?.let {
            it.launch(Intent.createChooser(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), AppUtils.getSelectString()))
		}
	}

    /**
     * Reloads the bar data in the view model and then shows the bar with the fresh text.
     */
    fun showPublicTransportSettingsBar() {
	    with (directionsViewModel) {
		    loadPublicTransportBar()
            with(binding) {
                publicTransportBarText.text = directionsViewModel.publicTransportBarText
                publicTransportSettingsBarCard.isVisible = true
            }
	    }
    }

    /**
     * Clears the view model flag as well as hiding the view, so a later onCreate with the same
     * view model keeps the bar hidden.
     */
    fun hidePublicTransportSettingsBar() {
	    directionsViewModel.publicTransportSettingsBarIsVisible = false
        binding.publicTransportSettingsBarCard.isGone = true
    }

    fun refreshPublicTransportSettingsBarText(text: String) {
        binding.publicTransportBarText.text = text
    }

	/**
	 * Sets the icon of the selected transport mode on the chip.
	 **/
    private fun setToolbarButton() {
        with (binding) {
	        with (directionsViewModel) {
		        chooseTransportModeButton.setChipIcon(if (buttonsImages[selectedToolbarButtonIndex] != null) BitmapDrawable(resources, buttonsImages[selectedToolbarButtonIndex]) else null)
	        }
        }
    }

    private fun setRouteButtonState(isRouteButtonEnabled: Boolean) {
        binding.routeButton.isEnabled = isRouteButtonEnabled
    }

    private fun setSaveButtonState(isSaveButtonEnabled: Boolean) {
        binding.saveButton.isEnabled = isSaveButtonEnabled
    }

	/**
	 * Writes the view model flag first, because the route button's click handler reads that flag
	 * rather than the view's enabled state.
	 */
	fun refreshRouteButtonState(enabled: Boolean) {
		with (directionsViewModel) {
			isRouteButtonEnabled = enabled
			setRouteButtonState(isRouteButtonEnabled)
		}
	}

	/**
	 * Same pattern for the save button: the flag and the view state are kept in step.
	 */
	fun refreshSaveButtonState(enabled: Boolean) {
		with (directionsViewModel) {
			isSaveButtonEnabled = enabled
			setSaveButtonState(isSaveButtonEnabled)
		}
	}

	/**
	 * Reloads items from the view model and sets whether drag handles are shown.
	 */
	fun refreshItemsList(canMoveItems: Boolean) {
		itemsListAdapter?.refresh()
		itemsListAdapter?.canMoveItems = canMoveItems
	}

	fun refreshItemState(index: Int, enabled: Boolean) {
		itemsListAdapter?.refreshItemState(index, enabled)
	}

	fun refreshWayPointsList() {
		loadWayPoints()
	}

	/**
	 * Updates the view model, then rebinds only that row, so bind picks the GPX or normal branch
	 * for it.
	 */
	fun refreshWaypointIsGpx(index: Int, isGpx: Boolean) {
		directionsViewModel.refreshWaypointIsGpx(index, isGpx)
		waypointsListAdapter?.notifyItemChanged(index)
	}

	fun enableWayPoints() {
		loadWayPoints()
	}

	/**
	 * Reloads all waypoints from the view model, like enableWayPoints.
	 */
	fun disableWayPoints(exceptionIndex: Int) {
		loadWayPoints()
	}

	/**
	 * The index is stored before the row is rebound, so bind sees its position equal to
	 * lastSelectedWayPointIndex and focuses the row. Scrolling waits 400 ms, the same delay used
	 * after list changes.
	 */
	fun selectWayPoint(index: Int, scrollToIndex: Boolean) {
		lastSelectedWayPointIndex = index

		waypointsListAdapter?.notifyItemChanged(index)

		if (scrollToIndex) {
			binding.waypointsList.postDelayed({
                binding.waypointsList.smoothScrollToPosition(index)
			}, 400)
		}
	}

	/**
	 * Loads the name without reporting it as a user rename, using the same tag fence as onCreate.
	 */
	fun refreshRouteName(routeName: String) {
        with (binding.routeNameEditText) {
            tag = EDIT_TEXT_TAG
            setText(HtmlCompat.fromHtml(routeName, HtmlCompat.FROM_HTML_MODE_LEGACY))
            tag = null
        }
	}

	/**
	 * A GPX result reloads and rebinds the whole list. Any other result rebinds just the one row.
	 * When the last waypoint is set, the list scrolls to the row after it. For example, with 3
	 * waypoints, setting index 2 scrolls to position 3, the footer.
	 */
	fun didSetWayPoint(index: Int, text: String, isMyPosition: Boolean, isGpx: Boolean) {
		directionsViewModel.didSetWayPoint(index, text, isMyPosition, isGpx)
		if (isGpx) {
			loadWayPoints()
            waypointsListAdapter?.notifyDataSetChanged()
		}
		else
			waypointsListAdapter?.notifyItemChanged(index)

		if (index == directionsViewModel.wayPointsItemsCount - 1)
			binding.waypointsList.postDelayed({
                binding.waypointsList.smoothScrollToPosition(directionsViewModel.wayPointsItemsCount)
			}, 400)
	}

	fun refreshWaypointFilter(index: Int, text: String) {
        directionsViewModel.refreshWaypointFilter(index, text)
        waypointsListAdapter?.notifyItemChanged(index)
	}

	/**
	 * The add-waypoint footer is the adapter's last row, so only that row is rebound.
	 */
	fun refreshAddWayPointButtonState(enabled: Boolean) {
        directionsViewModel.refreshAddWayPointButtonState(enabled)
        waypointsListAdapter?.let {
            it.notifyItemChanged(it.itemCount - 1)
        }
	}

	/**
	 * Brings a DirectionsActivity to the front from the top activity. CLEAR_TOP finishes the
	 * activities above an existing instance, and SINGLE_TOP delivers the intent to that instance
	 * instead of recreating it.
	 */
	fun popToView() {
		GEMApplication.topActivity?.let {
		    val i = Intent(it, DirectionsActivity::class.java)
			i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			it.startActivity(i)
		}
	}

	fun showBusyIndicator() {
		binding.progressBar.isVisible = true
	}

	fun hideBusyIndicator() {
		// Invisible rather than gone, so the bar keeps its space and the layout does not shift.
		binding.progressBar.isInvisible = true
	}

    /**
     * Reloading also re-reads the selected index, so the adapter and the view model agree on which
     * row takes focus.
     */
    private fun loadWayPoints() {
        directionsViewModel.loadWayPoints()
        lastSelectedWayPointIndex = directionsViewModel.lastSelectedWayPointIndex
    }

    /**
     * An inner class for the adapter to be able to access some properties from the parent activity.
     */
    inner class WayPointListAdapter(diffUtil: DiffUtil.ItemCallback<WayPointData>):
            ListAdapter<WayPointData, WayPointListAdapter.WayPointViewHolder>(diffUtil),
            ActionCompletionContract {

        /**
         * Set in onCreate right after construction. Drag handles call startDrag through it.
         */
        var itemTouchHelper: ItemTouchHelper? = null
        /**
         * Scroll state saved in submitList and restored in onCurrentListChanged, so a list update
         * does not make the list jump.
         */
        private var recyclerViewState: Parcelable? = null
        /**
         * Never changed in this adapter, so the waypoint drag handles always respond.
         */
        private var canMoveItems = true
        /**
         * This adapter's own copy of the last submitted list, which onViewMoved reorders during a
         * drag.
         */
        private var mutableCurrentList: MutableList<WayPointData> = mutableListOf()

        override fun submitList(list: MutableList<WayPointData>?) {
            // A null list is treated as an empty one.
            mutableCurrentList = list?.toMutableList() ?: mutableListOf()
            recyclerViewState = binding.waypointsList.layoutManager?.onSaveInstanceState()
            super.submitList(mutableCurrentList)
        }

        override fun onCurrentListChanged(previousList: MutableList<WayPointData>, currentList: MutableList<WayPointData>){
            super.onCurrentListChanged(previousList, currentList)
            binding.waypointsList.layoutManager?.onRestoreInstanceState(recyclerViewState)

            // Scrolls to the last row on the first load, when rows were added, or when the
            // selected row is the last one. For example, going from 3 rows to 4 scrolls to
            // position 3 after 400 ms.
            if (previousList.isEmpty() || currentList.size > previousList.size || (currentList.size - 1) == lastSelectedWayPointIndex) {
                // scroll to the last item
                binding.waypointsList.postDelayed({
                    binding.waypointsList.smoothScrollToPosition(currentList.size - 1)
                }, 400)
            }
        }

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointViewHolder {
            val bindingItem = WaypointsListItemBinding.inflate(LayoutInflater.from(parent.context),
				parent,
				false)

			return WayPointViewHolder(bindingItem)
		}

		override fun onBindViewHolder(holder: WayPointViewHolder, position: Int) {
            // All binding, including focus and listener handling, is done by the holder.
            holder.bind(position)
		}

        /**
         * A move is rejected while the footer is involved: with 4 rows, size - 1 = 3, so any move
         * from or to position 3 is ignored. The selected index follows the moved row. For example,
         * if row 2 is selected, a move from 2 to 3 makes it 3; if row 2 is selected and row 3
         * moves to 2, the selection moves to 3.
         */
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
	        // don't accept the move if the footer was moved
	        if (directionsViewModel.hasAddWayPointItem && (oldPosition >= (this.currentList.size - 1) || newPosition >= (this.currentList.size - 1)))
		        return

	        if (lastSelectedWayPointIndex == oldPosition)
		        lastSelectedWayPointIndex = newPosition
	        else if (lastSelectedWayPointIndex == newPosition)
		        lastSelectedWayPointIndex = oldPosition

            // Reorders the copy, then notifies, so the drag shows the new order at once. The view
            // model is only told when the drop finishes.
            val data = mutableCurrentList.removeAt(oldPosition)
            mutableCurrentList.add(newPosition, data)
	        notifyItemMoved(oldPosition, newPosition)
        }

        override fun onRowSelected(viewHolder: RecyclerView.ViewHolder) {
            // Highlights the row while it is being dragged.
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this@DirectionsActivity, R.color.color_primary_container))
        }

        override fun onRowClear(viewHolder: RecyclerView.ViewHolder) {
            // Resolves android:editTextColor from the theme and uses the resolved value as the row
            // background once the drag ends.
            val typedValue = TypedValue()
            theme?.resolveAttribute(android.R.attr.editTextColor, typedValue, true)

            typedValue.data.let {
                viewHolder.itemView.setBackgroundColor(it)
            }
        }


        /**
         * Only the final drop is reported, unlike ItemsListAdapter, which reports every step. A
         * drop at position wayPointsItemsCount, the footer, is moved back one: with 3 waypoints, a
         * drop at 3 is reported as 2.
         */
        override fun onDragAndDropFinished(oldPosition: Int, newPosition: Int) {
            var position = newPosition

            // a drop on the footer position is moved to the last waypoint
            if (position == directionsViewModel.wayPointsItemsCount)
                position -= 1

            GEMSdk.post { directionsViewModel.didMoveWayPoint(oldPosition, position) }
        }

        inner class WayPointViewHolder(val binding: WaypointsListItemBinding):
                RecyclerView.ViewHolder(binding.root) {

            /**
             * One watcher per holder. bind removes it before setting text and re-adds it for
             * normal rows only, so binding never fires it.
             */
            private val textWatcher = WayPointEditTextListener(this)

            init {
                // Key handling for the waypoint field. Every key-up event except Back is consumed.
                // On key-down, Up and Down fall through to the final return, which consumes the
                // key only for a my-position entry. Left and Right move focus to the row's side
                // buttons when the caret is at that edge of the text. Enter moves focus to the
                // row. A Back key from a physical device also moves focus to the row.
                binding.wayPointEditText.setOnKeyListener { _, keyCode, event ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnKeyListener false

                    if (event.action == KeyEvent.ACTION_UP)
                        return@setOnKeyListener keyCode!= KeyEvent.KEYCODE_BACK

                    val currentListSize = this@WayPointListAdapter.currentList.size
                    // Guards the lookup against a position outside the current list, such as
                    // during a list change.
                    val isWayPointMyPosition = if (bindingAdapterPosition in 0 until currentListSize) {
                        this@WayPointListAdapter.currentList[bindingAdapterPosition]?.isMyPosition ?: false
                    } else {
                        false
                    }

                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {}
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            with (binding.wayPointEditText) {
                                // When the caret is not at the start, Left is consumed only for a
                                // my-position entry. At the start, focus moves to the add/remove
                                // icon if it is visible.
                                if (selectionStart != 0 && (selectionStart != 0 || selectionEnd != length())) {
                                    return@setOnKeyListener isWayPointMyPosition
                                } else {
                                    binding.addOrRemoveWayPointIcon.apply {
                                        if (isVisible) {
                                            requestFocus()
                                            return@setOnKeyListener true
                                        }
                                    }
                                }
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            with(binding.wayPointEditText) {
                                // When the caret is not at the end, Right is consumed only for a
                                // my-position entry. At the end, focus moves to the clear button
                                // if it is visible.
                                if (selectionStart != length() && (selectionStart != 0 || selectionEnd != length())) {
                                    return@setOnKeyListener isWayPointMyPosition
                                } else {
                                    binding.editTextClearButton.apply {
                                        if (isVisible) {
                                            binding.editTextClearButton.requestFocus()
                                            return@setOnKeyListener true
                                        } else {
                                            return@setOnKeyListener isWayPointMyPosition
                                        }
                                    }
                                }
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> {
                            itemView.requestFocus()
                            return@setOnKeyListener true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            // A virtual Back key is not consumed, so it still closes the keyboard
                            // or leaves the screen.
                            return@setOnKeyListener if (event != null && event.device?.isVirtual == false) {
                                itemView.requestFocus()
                                true
                            } else false
                        }
                        else -> return@setOnKeyListener false
                    }
                    return@setOnKeyListener isWayPointMyPosition
                }

                // Row-level keys: Enter moves focus into the row's field, but only for rows whose
                // field is focusable, so not for footer or GPX rows.
                itemView.setOnKeyListener { _, keyCode, event ->
                    if (!binding.wayPointEditText.isFocusable)
                        return@setOnKeyListener false
                    if (event.action == KeyEvent.ACTION_UP)
                        return@setOnKeyListener keyCode!= KeyEvent.KEYCODE_BACK
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            binding.wayPointEditText.requestFocus()
                            return@setOnKeyListener true
                        }
                    }
                    return@setOnKeyListener false
                }

                // Tapping the footer row asks to add a waypoint if it is enabled. Tapping any
                // other row selects that waypoint.
                itemView.setOnClickListener {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnClickListener

                    with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                        if (this != null) {
                            if (isFooter) {
                                if (isEnabled)
                                    GEMSdk.post { directionsViewModel.didTapAddWayPointButton() }
                            }
                            else
                                GEMSdk.post { directionsViewModel.didSelectWayPoint(bindingAdapterPosition) }
                        }
                    }
                }

                // The same icon adds on the footer and removes on other rows, and does nothing
                // while the row is disabled. Before a removal, the focused view is cleared so the
                // row's field no longer holds focus.
                binding.addOrRemoveWayPointIcon.setOnClickListener {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnClickListener

                    with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                        if (this?.isEnabled == true) {
                            if (this.isFooter)
                                GEMSdk.post { directionsViewModel.didTapAddWayPointButton() }
                            else {
                                currentFocus?.clearFocus()
                                GEMSdk.post { directionsViewModel.didTapRemoveWayPointButton(bindingAdapterPosition) }
                            }
                        }
                    }
                }

                // Clearing focuses the field, shows the keyboard in portrait, tells the view
                // model, and empties both the field and the row's text. A my-position entry stops
                // being one and gets normal text colour.
                binding.editTextClearButton.setOnClickListener {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnClickListener

                    with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                        if (this?.isEnabled == true) {
                            binding.wayPointEditText.requestFocus()
                            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                                AppUtils.showKeyboard(this@DirectionsActivity, binding.wayPointEditText)
                            GEMSdk.post { directionsViewModel.didTapClearWayPointButton(bindingAdapterPosition) }
                            lastSelectedWayPointIndex = bindingAdapterPosition
                            binding.wayPointEditText.text?.clear()
                            val text = binding.wayPointEditText.text.toString()
                            this.text = text
                            GEMSdk.post { directionsViewModel.didChangeWayPointText(text) }

                            if (this.isMyPosition) {
                                this.isMyPosition = false
                                binding.wayPointEditText.setTextColor(enabledTextColor)
                            }
                        }
                    }
                }

                // Returning false leaves the touch to the handle. On touch down the drag starts
                // and the row becomes the selected one.
                binding.dragHandler.setOnTouchListener { _, event ->
                    if (!canMoveItems)
                        return@setOnTouchListener false
                    if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper?.startDrag(this)
                        lastSelectedWayPointIndex = bindingAdapterPosition
                        with(binding.wayPointEditText) {
                            requestFocus()
                            GEMSdk.post { directionsViewModel.didSelectWayPoint(bindingAdapterPosition) }
                        }
                    }
                    return@setOnTouchListener false
                }

                // On focus, a my-position entry is selected whole with no cursor. Other entries
                // get the cursor at the end after 100 ms. Losing focus hides the cursor.
                binding.wayPointEditText.setOnFocusChangeListener { _, hasFocus ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnFocusChangeListener

                    with (binding) {
                        with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                            if (this != null) {
                                if (hasFocus) {
                                    if (isMyPosition) {
                                        wayPointEditText.isCursorVisible = false
                                        wayPointEditText.selectAll()
                                        return@setOnFocusChangeListener
                                    }

                                    GEMApplication.uiHandler.postDelayed({
                                        wayPointEditText.setSelection(wayPointEditText.text?.length ?: 0)
                                        wayPointEditText.isCursorVisible = true
                                    }, 100)
                                } else {
                                    wayPointEditText.isCursorVisible = false
                                }
                            }
                        }
                    }
                }

                // The footer's field is not focusable, so a click on it acts as the add button
                // when the footer is enabled.
                binding.wayPointEditText.setOnClickListener {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnClickListener
                    with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                        if (this == null || this.isFooter) {
                            if (this == null || this.isEnabled)
                                GEMSdk.post { directionsViewModel.didTapAddWayPointButton() }
                        }
                    }
                }

                // Touches on disabled rows pass through. On touch up, the field takes focus, the
                // keyboard opens if needed and the row is selected. A my-position entry consumes
                // the touch and is selected whole, so no caret is placed in it.
                binding.wayPointEditText.setOnTouchListener { _, event ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnTouchListener false
                    with(this@WayPointListAdapter.currentList[bindingAdapterPosition]) {
                        if (!this.isEnabled)
                            return@setOnTouchListener false
                        if (event.action == MotionEvent.ACTION_UP) {
                            if (!binding.wayPointEditText.hasFocus()) {
                                binding.wayPointEditText.requestFocus()
                                AppUtils.showKeyboard(this@DirectionsActivity, binding.wayPointEditText)
                            }
                            lastSelectedWayPointIndex = bindingAdapterPosition
                            GEMSdk.post { directionsViewModel.didSelectWayPoint(bindingAdapterPosition) }
                        }
                        if (isMyPosition) {
                            AppUtils.showKeyboard(this@DirectionsActivity, binding.wayPointEditText)
                            with(binding.wayPointEditText) {
                                selectAll()
                            }
                            return@setOnTouchListener true
                        }
                    }
                    return@setOnTouchListener false
                }
            }

            /**
             * Sets up a row in one of three forms: footer, GPX waypoint or editable waypoint. The
             * footer and GPX forms return early.
             */
            fun bind (position: Int) {
                // The first row maps Key_UP to the main toolbar, so Up leaves the list from the
                // top row.
                if (position == 0) {
                    (focusNavMap[EFocusKEY.Key_UP] as HashMap<View, View>?)?.apply {
                        put(itemView, this@DirectionsActivity.binding.toolbar)
                    }
                }

                with(binding) {
                    // A null entry leaves the row as it was.
                    val wayPointData = this@WayPointListAdapter.currentList[position] ?: return
                    wayPointEditText.removeTextChangedListener(textWatcher)

                    // Footer: an add icon, a label-like field that cannot take focus, and no clear
                    // button or drag handle. Returning here skips re-adding the watcher, so footer
                    // rows never carry one.
                    if (wayPointData.isFooter) {
                        with(addOrRemoveWayPointIcon) {
                            isFocusable = false
                            isVisible = true
                            setImageResource(R.drawable.ic_add_circle_24)
                        }

                        wayPointIcon.isGone = true

                        with(wayPointEditText) {
                            tag = EDIT_TEXT_TAG
                            setText(wayPointData.text)
                            tag = null
                            hint = wayPointData.hint
                            isFocusable = false
                            isFocusableInTouchMode = false
                            isCursorVisible = false
                            setBackgroundColor(Color.TRANSPARENT)
                        }

                        with(editTextClearButton) {
                            isGone = true
                        }

                        // The colour filter and text colour show whether adding a waypoint is
                        // allowed.
                        if (wayPointData.isEnabled) {
                            binding.addOrRemoveWayPointIcon.clearColorFilter()
                            wayPointEditText.setTextColor(enabledTextColor)
                        } else {
                            binding.addOrRemoveWayPointIcon.setColorFilter(this@DirectionsActivity.disabledTextColor)
                            wayPointEditText.setTextColor(this@DirectionsActivity.disabledTextColor)
                        }

                        dragHandler.isGone = true
                        return
                    }

                    // GPX waypoint: read-only text with a remove icon. The drag handle follows the
                    // enabled state, and the watcher is not re-added.
                    if (wayPointData.isGpx) {
                        with(addOrRemoveWayPointIcon) {
                            isVisible = wayPointData.isAddOrRemoveButtonVisible
                            isFocusable = true
                            setImageResource(R.drawable.ic_remove_circle_24)
                            clearColorFilter()
                        }

                        with(wayPointIcon) {
                            isVisible = true
                            setImageBitmap(wayPointData.wayPointBmp)
                        }

                        with(wayPointEditText) {
                            tag = EDIT_TEXT_TAG
                            setText(wayPointData.text)
                            tag = null
                            hint = wayPointData.hint
                            isFocusable = false
                            isFocusableInTouchMode = false
                            isCursorVisible = false
                            setBackgroundColor(Color.TRANSPARENT)
                            setTextColor(if (wayPointData.isEnabled) enabledTextColor else this@DirectionsActivity.disabledTextColor)
                        }

                        with(editTextClearButton) {
                            isGone = true
                        }

                        with(dragHandler) {
                            // The handle is hidden when there is at most one waypoint, since there
                            // is nothing to reorder.
                            isGone = this@DirectionsActivity.directionsViewModel.wayPointsItemsCount <= 1
                            isEnabled = wayPointData.isEnabled
                        }
                        return
                    }

                    // Editable waypoint. Focusability follows the enabled state, and the clear
                    // button appears only when there is text.
                    with(addOrRemoveWayPointIcon) {
                        isVisible = wayPointData.isAddOrRemoveButtonVisible
                        isFocusable = true
                        setImageResource(R.drawable.ic_remove_circle_24)
                        clearColorFilter()
                    }

                    with(wayPointIcon) {
                        isVisible = true
                        setImageBitmap(wayPointData.wayPointBmp)
                    }

                    with(wayPointEditText) {
                        tag = EDIT_TEXT_TAG
                        setText(wayPointData.text)
                        tag = null
                        hint = wayPointData.hint
                        isFocusable = wayPointData.isEnabled
                        isFocusableInTouchMode = wayPointData.isEnabled
                    }

                    with(editTextClearButton) {
                        isVisible = !(wayPointEditText.text.isNullOrEmpty())
                        isEnabled = wayPointData.isEnabled
                    }

                    // A my-position entry is drawn in blue while enabled.
                    if (wayPointData.isMyPosition) {
                        with(wayPointEditText) {
                            setTextColor(if (wayPointData.isEnabled) ContextCompat.getColor(this@DirectionsActivity, R.color.color_blue) else this@DirectionsActivity.disabledTextColor)
                            // Only the selected row takes focus. The request is posted so it runs
                            // after the row is attached; rows that are not selected drop focus.
                            if (position == lastSelectedWayPointIndex) {
                                post {
                                    requestFocus()
                                    selectAll()
                                    isCursorVisible = false
                                    if (this@DirectionsActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                                        AppUtils.showKeyboard(this@DirectionsActivity, this)
                                }
                            } else {
                                clearFocus()
                                isCursorVisible = false
                            }
                        }
                    } else {
                        with(wayPointEditText) {
                            setTextColor(if (wayPointData.isEnabled) enabledTextColor else this@DirectionsActivity.disabledTextColor)
                            if (position == lastSelectedWayPointIndex) {
                                post {
                                    requestFocus()
                                    isCursorVisible = true
                                    text?.let { setSelection(it.length) }
                                    if (this@DirectionsActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                                        AppUtils.showKeyboard(this@DirectionsActivity, this)
                                }
                            } else {
                                clearFocus()
                                isCursorVisible = false
                            }
                        }
                    }

                    // Re-added only after all text for this bind has been set.
                    wayPointEditText.addTextChangedListener(textWatcher)
                    wayPointEditText.setBackgroundColor(Color.TRANSPARENT)

                    with(dragHandler) {
                        isVisible = true
                        isEnabled = wayPointData.isEnabled
                    }
                }
            }
        }

        /**
         * Mirrors typing in a waypoint field into the adapter's list and the view model.
         */
        inner class WayPointEditTextListener(private val holder: WayPointViewHolder) : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                with (holder) {
                    // Ignores holders whose position is outside the current list.
                    if (!((bindingAdapterPosition < 0) || (bindingAdapterPosition >= currentList.size))) {
                        // update the model
                        currentList[bindingAdapterPosition]?.text = s.toString()

                        // Only typed text reaches the view model. Typing over a my-position entry
                        // turns it into an ordinary entry with normal colour and a visible cursor.
                        if (binding.wayPointEditText.tag == null) {
                            if (currentList[bindingAdapterPosition]?.isMyPosition == true) {
                                currentList[bindingAdapterPosition]?.isMyPosition = false
                                binding.wayPointEditText.setTextColor(enabledTextColor)
                                binding.wayPointEditText.isCursorVisible = true
                            }
                            with (binding.editTextClearButton) {
                                isGone = s.isEmpty()
                            }

                            val newText = s.toString()
                            GEMSdk.post { directionsViewModel.didChangeWayPointText(newText) }
                        }
                    }
                }
            }

            /**
             * Keeps the clear button in step with the text for every change, including changes
             * made by the code.
             */
            override fun afterTextChanged(s: Editable?) {
                with (holder.binding.editTextClearButton) {
                    if (s.isNullOrEmpty())
                        isGone = true
                    else
                        isVisible = true
                }
            }
        }
    }

    /**
     * An inner class for the adapter to be able to access some properties from the parent activity.
     */
    inner class ItemsListAdapter : GEMGenericAdapter<ItemData>(), ActionCompletionContract {

        /**
         * Set in onCreate; drag handles start drags through it.
         */
        var itemTouchHelper: ItemTouchHelper? = null
        /**
         * Read by each bind to show or hide the drag handles; set by refreshItemsList.
         */
        var canMoveItems = true

        /**
         * Loads items on construction, so the adapter already has data when onCreate assigns it to
         * the list.
         */
        init {
            with(directionsViewModel) {
                loadItems()
                setListItems(itemsList)
            }
        }

        override fun getLayoutId(position: Int): Int {
            return R.layout.directions_list_item
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericAdapter.GEMGenericViewHolder<ItemData> {
            return ItemsViewHolder(view)
        }

        /**
         * Reorders the local list and reports each step to the view model at once, so the view
         * model's order follows the drag as it happens.
         */
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            val data = listItems.removeAt(oldPosition)
            listItems.add(newPosition, data)
            notifyItemMoved(oldPosition, newPosition)

            GEMSdk.post { directionsViewModel.didMoveItem(oldPosition, newPosition) }
        }

        /**
         * Nothing to report at the drop, since every step was already sent from onViewMoved.
         */
        override fun onDragAndDropFinished(oldPosition: Int, newPosition: Int) {

        }

        override fun onRowSelected(viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this@DirectionsActivity, R.color.color_primary_container))
        }

        override fun onRowClear(viewHolder: RecyclerView.ViewHolder) {
            // Restores the ripple background after the drag highlight.
            viewHolder.itemView.setBackgroundResource(R.drawable.sectioned_item_ripple_effect)
        }

        /**
         * Reloads the items from the view model and rebinds every row.
         */
        fun refresh() {
            directionsViewModel.loadItems()
            setListItems(directionsViewModel.itemsList)
            notifyDataSetChanged()
        }

        fun refreshItemState(index: Int, enabled: Boolean) {
            directionsViewModel.refreshItemState(index, enabled)
            // Replaces just that entry with the view model's updated one and rebinds its row.
            listItems[index] = directionsViewModel.itemsList[index]
            notifyItemChanged(index)
        }

        inner class ItemsViewHolder(view: View) : GEMGenericAdapter.GEMGenericViewHolder<ItemData>(view) {
            val icon: ImageView = view.findViewById(R.id.icon)
            val text: TextView = view.findViewById(R.id.text)
            val description: TextView = view.findViewById(R.id.description)
            private val dragHandler: MaterialButton = view.findViewById(R.id.drag_handler)

            init {
                // Starts a drag on touch down. Returning false leaves the touch to the handle.
                dragHandler.setOnTouchListener { _, event ->
                    if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper?.startDrag(this)
                    }
                    return@setOnTouchListener false
                }

                // Taps on disabled items are ignored.
                itemView.setOnClickListener {
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION)
                        return@setOnClickListener
                    if (listItems[bindingAdapterPosition]?.isEnabled == true) {
                        GEMSdk.post { directionsViewModel.didTapItem(bindingAdapterPosition) }
                    }
                }
            }

            /**
             * A null item leaves the row as it was. The description is hidden when empty, and the
             * drag handle follows canMoveItems.
             */
            override fun bind(item: ItemData?, position: Int) {
                if (item == null)
                    return

                icon.setImageBitmap(item.itemBmp)
                text.text = item.text
                description.text = item.description
                description.isGone = item.description.isEmpty()

                dragHandler.isGone = !canMoveItems

                if (item.isEnabled) {
                    text.setTextColor(enabledTextColor)
                    // Typed images are tinted with the text colour. Other images keep their own
                    // colours unless disabled, in which case they are tinted grey.
                    if (directionsViewModel.itemsHaveTypedImages)
                        icon.setColorFilter(enabledTextColor, PorterDuff.Mode.SRC_IN)
                    else
                        icon.clearColorFilter()
                } else {
                    text.setTextColor(ContextCompat.getColor(this@DirectionsActivity, R.color.text_button_disabled_color))
                    icon.setColorFilter(ContextCompat.getColor(this@DirectionsActivity, R.color.text_button_disabled_color), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Lists the transport modes in the popup menu. A radio button marks the entry matching
     * selectedToolbarButtonIndex.
     */
    inner class ChooseRouteTypeListAdapter : ListAdapter<ChooseRouteTypeItem, ChooseRouteTypeListAdapter.ChooseRouteTypeVH>(chooseRouteTypeDiffCallback) {

        inner class ChooseRouteTypeVH(val binding: ChooseRouteTypeItemBinding): RecyclerView.ViewHolder(binding.root) {
            init {
                // Stores the selection and updates the chip icon before posting to the view model.
                // The menu is then closed.
                itemView.setOnClickListener {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        directionsViewModel.selectedToolbarButtonIndex = bindingAdapterPosition
                        setToolbarButton()
                        GEMSdk.post { directionsViewModel.didTapToolbarButton(bindingAdapterPosition) }
                        popupWindow?.dismiss()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseRouteTypeVH {
            val bindingItem = ChooseRouteTypeItemBinding.inflate(LayoutInflater.from(parent.context),
                                                                parent,
                                                                false)

            return ChooseRouteTypeVH(bindingItem)
        }

        override fun onBindViewHolder(holder: ChooseRouteTypeVH, position: Int) {
            val item = this.getItem(position)
            // These holders are kept out of the recycle pool.
            holder.setIsRecyclable(false)
            with (holder.binding) {
                setRouteTypeItem(item)
                // Each radio button is checked by comparing its position with the view model's
                // selected index. Reopening the menu calls notifyDataSetChanged so the checks are
                // redone.
                chooseRouteTypeRadioBtn.isChecked = holder.bindingAdapterPosition == directionsViewModel.selectedToolbarButtonIndex
            }
        }
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores whether the mode menu was open.
         */
        private const val POPUP_TAG = "WAS_DIALOG_SHOWING"
        /**
         * Marker set as a view's tag while the code sets its text. Watchers act only when the tag
         * is null.
         */
        private const val EDIT_TEXT_TAG = "edit_text_tag"
    }
}
