/*
 * Shows the settings list for one view, chosen by the viewId extra, and keeps it in step with
 * SettingsViewModel. onCreate registers this activity with GEMSettingsView and builds the adapter
 * and a one- or two-column grid. The refresh methods of ISettingsView replace single items in the
 * view model's settingsList and then resubmit a copy of it. One Calendar instance is given to the
 * adapter and read again in destroyView. Once the activity is finishing, destroyView saves a
 * changed PT date/time, unregisters, and reports the view closed after a short delay.
 */
package com.lorvonex.androidsphere.settings

import android.content.res.Configuration
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.SettingsActivityBinding
import com.lorvonex.androidsphere.settings.adapter.SettingsAdapter
import com.lorvonex.androidsphere.settings.model.SettingsListItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

open class BaseSettingsActivity : GEMActivity(), ISettingsView {
    internal lateinit var binding: SettingsActivityBinding
    /**
     * Set only inside the delayed block in destroyView; it keeps the close from being reported
     * more than once.
     */
    private var isViewDestroyed = false
    /**
     * Read from the intent in onCreate; stays 0 when the extra is absent.
     */
    protected var viewId: Long = 0
    private var viewType: Int = 0
    lateinit var settingsAdapter: SettingsAdapter
    /**
     * Lazy, and the factory takes viewId at first access. It must therefore not be touched before
     * onCreate has read viewId from the intent.
     */
    val settingsViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId)).get(
            SettingsViewModel::class.java
        )
    }
    /**
     * Holds the current date and time at creation. It is shared with the adapter, and destroyView
     * compares and copies its fields.
     */
    private var calendar = Calendar.getInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsActivityBinding.inflate(layoutInflater)

        viewId = intent.getLongExtra("viewId", 0)
        viewType = intent.getIntExtra("viewType", 0)

        // Registered before the list is built, and undone in destroyView.
        GEMSettingsView.registerActivity(viewId, this)

        setContentView(binding.root)

        settingsAdapter = SettingsAdapter(this, viewId, settingsViewModel, calendar)

        // Uses two columns only when not in portrait and not shown as a dialog. For example, a
        // full-screen landscape screen gets 2 and a portrait one gets 1.
        val columnSpan = if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !isDialogActivity) 2 else 1

        val layoutManager = GridLayoutManager(this, columnSpan)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and date/time picker rows take the whole row (columnSpan), while other
                // rows take one cell. In two columns, ordinary items therefore sit side by side
                // under full-width headers.
                return if (settingsAdapter.getItemViewType(position) == SettingsAdapter.SettingsVHType.Header.ordinal ||
                    settingsAdapter.getItemViewType(position) == SettingsAdapter.SettingsVHType.DateTimePicker.ordinal) {
                    if (columnSpan > 1)
                        2
                    else
                        1
                } else {
                    1
                }
            }
        }

        // Only one of the two RecyclerViews receives the adapter, depending on whether the view
        // model reports a search bar.
        if (settingsViewModel.hasSearchBar) {
            binding.searchViewSettingsList.run {
                // No item animator, so the item replacements made by the refresh methods redraw
                // without change animations.
                itemAnimator = null
                adapter = settingsAdapter

                submitList()
                this.layoutManager = layoutManager
            }
        } else {
            binding.settingsList.run {
                itemAnimator = null
                adapter = settingsAdapter

                submitList()
                this.layoutManager = layoutManager
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Rebuilds the grid for the new orientation with the same span rules as onCreate. Only the
        // layout manager is swapped; the adapter and its list are kept.
        val columnSpan = if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && !isDialogActivity) 2 else 1

        val layoutManager = GridLayoutManager(this, columnSpan)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (settingsAdapter.getItemViewType(position) == SettingsAdapter.SettingsVHType.Header.ordinal ||
                    settingsAdapter.getItemViewType(position) == SettingsAdapter.SettingsVHType.DateTimePicker.ordinal) {
                    if (columnSpan > 1)
                        2
                    else
                        1
                } else {
                    1
                }
            }
        }

        if (settingsViewModel.hasSearchBar) {
            binding.searchViewSettingsList.run {
                this.layoutManager = layoutManager
            }
        } else {
            binding.settingsList.run {
                this.layoutManager = layoutManager
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        // destroyView acts only while finishing, so a pause without finishing does nothing here.
        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyView()
    }

    override fun refreshItemState(sectionIndex: Int, itemIndex: Int, enabled: Boolean) {
        // Replaces the matched item at its own position with a copy that differs only in enabled.
        // When no item has these indexes, the list is unchanged but still resubmitted.
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] =
                item.copy(
                    enabled = enabled
                )
        }
        submitList()
    }

    override fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: Boolean) {
        // Same replace-and-resubmit pattern, here for the switch state.
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] =
                item.copy(
                    switchChecked = value
                )
        }
        submitList()
    }

    override fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: String) {
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] = item.copy(
                textValue = value
            )
        }
        submitList()
    }

    override fun refreshItemDescription(sectionIndex: Int, itemIndex: Int, value: String) {
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] =
                item.copy(
                    description = value
                )
        }
        submitList()
    }

    override fun refreshItemStatusImage(sectionIndex: Int, itemIndex: Int) {
        // Fetches the image data before the lookup. The bitmap uses imageWidth for both sides, so
        // it is square.
        val gemImage = settingsViewModel.getImageData(sectionIndex, itemIndex)
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] = item.copy(
                image = AppUtils.createBitmap(
                    gemImage,
                    settingsViewModel.imageWidth,
                    settingsViewModel.imageWidth
                )
            )
        }

        submitList()
    }

    override fun refreshItemStatusBadge(sectionIndex: Int, itemIndex: Int, value: String) {
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] = item.copy(
                badge = value
            )
        }

        submitList()
    }

    override fun refreshItemStatusProgress(sectionIndex: Int, itemIndex: Int, progress: Float) {
        getItem(sectionIndex, itemIndex)?.let { item ->
            settingsViewModel.settingsList[settingsViewModel.settingsList.indexOf(item)] =
                item.copy(
                    progress = progress
                )
        }
        submitList()
    }

    override fun refresh() {
        // Reloads the whole list in the view model first, so the submitted copy reflects every
        // item rather than one.
        settingsViewModel.load()
        submitList()
    }

    private fun destroyView() {
        // Acts only once the activity is finishing and before the delayed block has set
        // isViewDestroyed.
        if (isFinishing && !isViewDestroyed) {

            // When the view is closed, the selected PT date/time option is saved if it changed
            settingsViewModel.run {
                // A negative selected index skips saving altogether.
                if (ptDateTimePickerSelectedItemIndex >= 0) {
                    // Saves when the picker choice or any of year, month, day, hour or minute
                    // differs from the startup values. Seconds are not compared, so a change in
                    // seconds alone saves nothing.
                    if (ptDateTimePickerSelectedItemIndexAtStartup != ptDateTimePickerSelectedItemIndex
                        || ptDateTimePickerReferenceTimeYear != calendar[Calendar.YEAR]
                        || ptDateTimePickerReferenceTimeMonth != calendar[Calendar.MONTH]
                        || ptDateTimePickerReferenceTimeDay != calendar[Calendar.DAY_OF_MONTH]
                        || ptDateTimePickerReferenceTimeHour != calendar[Calendar.HOUR_OF_DAY]
                        || ptDateTimePickerReferenceTimeMinute != calendar[Calendar.MINUTE]
                    ) {
                        // Copies the wall-clock fields of calendar into a calendar in another time
                        // zone. The same year-to-minute values may therefore describe a different
                        // instant.
                        val savedCalendar = GregorianCalendar(TimeZone.getTimeZone("GEMT"))

                        savedCalendar.set(
                            calendar[Calendar.YEAR],
                            calendar[Calendar.MONTH],
                            calendar[Calendar.DAY_OF_MONTH],
                            calendar[Calendar.HOUR_OF_DAY],
                            calendar[Calendar.MINUTE]
                        )

                        // Index 0 saves a departure time. Any other index saves an arrival time,
                        // with the final flag true only for index 2. Both calls are queued with
                        // GEMSdkCall.post rather than run here.
                        if (ptDateTimePickerSelectedItemIndex == 0) {
                            // Departure time
                            GEMSdkCall.post {
                                GEMSettingsView.setPTDepartureTime(
                                    settingsViewModel.viewId,
                                    0,
                                    0,
                                    savedCalendar.timeInMillis
                                )
                            }
                        } else {
                            // Arrival time
                            GEMSdkCall.post {
                                GEMSettingsView.setPTArrivalTime(
                                    settingsViewModel.viewId,
                                    0,
                                    0,
                                    savedCalendar.timeInMillis,
                                    ptDateTimePickerSelectedItemIndex == 2
                                )
                            }
                        }
                    }
                }
            }

            // Unregisters right away, while onViewClosed waits 200 ms on the UI handler.
            GEMSettingsView.unregisterActivity(viewId)

            GEMApplication.uiHandler.postDelayed({
                // Re-checked inside the block, so onViewClosed runs once even if destroyView ran
                // from both onPause and onDestroy before the delay ended.
                if (!isViewDestroyed) {
                    isViewDestroyed = true
                    GEMSettingsView.onViewClosed(viewId)
                }
            }, 200)
        }
    }

    fun submitList() {
        // toList gives the adapter a new list each time, separate from the view model's list that
        // the refresh methods change in place.
        settingsAdapter.submitList(settingsViewModel.settingsList.toList())
    }

    private fun getItem(sectionIndex: Int, itemIndex: Int): SettingsListItem? {
        // Returns the first item whose section and item indexes both match, or null. Callers then
        // use indexOf to find that item's position.
        return settingsViewModel.settingsList.find { it.sectionIndex == sectionIndex && it.itemIndex == itemIndex }
    }
}
