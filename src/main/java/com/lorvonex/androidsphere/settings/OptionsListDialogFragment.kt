/*
 * Shows a Material alert dialog with a custom title and a single RecyclerView list, in one of two
 * modes picked by which newInstance ran. The settings overload stores a SettingsListItem and a
 * selection callback, and the list is driven by DialogListAdapter. The other overload clears the
 * item and stores a cancel callback, and the list is driven by OptionsListAdapter, filled from
 * OptionsListViewModel. The item and both callbacks live in the companion object, so the latest
 * newInstance call sets them for every instance. Only viewId is saved in the state bundle.
 */
package com.lorvonex.androidsphere.settings

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.settings.adapter.DialogListAdapter
import com.lorvonex.androidsphere.settings.adapter.OptionsListAdapter
import com.lorvonex.androidsphere.settings.model.SettingsListItem
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

class OptionsListDialogFragment : DialogFragment() {
    companion object {
        const val TAG = "OptionsListDialogFragment"
        const val TAG_2 = "OptionsListDialogFragment2"
        /**
         * Companion fields outlive any one fragment instance, and each newInstance overwrites
         * them.
         */
        private var onCancelDialog: () -> Unit = {}
        private var onItemSelected: (Int) -> Unit = {}
        private var settingsItem: SettingsListItem? = null

        /**
         * Settings mode: it resets the cancel callback to a no-op, so a callback left from an
         * earlier options dialog is not run when this one is cancelled.
         */
        fun newInstance(viewId: Long, item: SettingsListItem, itemSelectedCallback: (Int) -> Unit): OptionsListDialogFragment {
            val fragment = OptionsListDialogFragment()
            fragment.viewId = viewId
            settingsItem = item
            onItemSelected = itemSelectedCallback
            onCancelDialog = {}
            return fragment
        }

        /**
         * Options mode: clearing settingsItem makes onCreateDialog build an OptionsListAdapter and
         * makes the title come from the ViewModel.
         */
        fun newInstance(
            viewId: Long,
            passedOnCancelDialog: () -> Unit,
        ): OptionsListDialogFragment {
            val fragment = OptionsListDialogFragment()
            fragment.viewId = viewId
            settingsItem = null
            onCancelDialog = passedOnCancelDialog
            return fragment
        }
    }

    /**
     * Stays 0 until a factory or the saved bundle sets it.
     */
    private var viewId: Long = 0

    private var settingsAdapter: DialogListAdapter? = null
    private var optionsAdapter: OptionsListAdapter? = null

    /**
     * Lazy, so the factory first reads viewId inside onCreateDialog, after it has been restored
     * from the bundle.
     */
    private val optionsListViewModel by lazy {
        ViewModelProvider(
            this,
            GEMViewModelFactory(viewId),
        )[OptionsListViewModel::class.java]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.let {
            viewId = it.getLong("viewId")
        }

        isCancelable = true
        // ViewModelProvider hands back an existing ViewModel for this fragment, so viewId is
        // assigned again before the list loads.
        optionsListViewModel.viewId = viewId
        optionsListViewModel.load()

        settingsItem?.let {
            settingsAdapter = DialogListAdapter(
                viewId,
                it.sectionIndex,
                it.itemIndex,
                it.optionsListSelectedItemIndex,
                it.optionsList,
                onItemSelected,
            )
        } ?: run {
            // With any other host, neither adapter is set and the list has no adapter.
            if (activity is GEMActivity) {
                optionsAdapter =
                    OptionsListAdapter(
                        viewId,
                        optionsListViewModel.optionsList,
                        optionsListViewModel,
                        activity as GEMActivity,
                        onItemClick = { position: Int -> GEMOptionsListView.onItemClick(viewId, position) },
                    )
            }
        }

        return buildDialog()
    }

    override fun onResume() {
        // Publishes the visible instance, so OptionsListView.close cancels whichever instance is
        // currently showing.
        OptionsListView.fragment = this
        super.onResume()
    }

    override fun onStop() {
        // In settings mode this drops the options adapter. Otherwise it drops the settings
        // adapter.
        settingsItem?.let {
            optionsAdapter = null
        } ?: run {
            settingsItem = null
            settingsAdapter = null
        }
        super.onStop()
    }

    override fun onCancel(dialog: DialogInterface) {
        // In options mode this is the callback passed by OptionsListView, which reports the view
        // as closed.
        onCancelDialog()
        // Resubmits a toList copy of the settings list, so the adapter receives a new list
        // instance.
        if (activity is FullScreenSettingsActivity) {
            (
                activity as FullScreenSettingsActivity
            ).settingsAdapter.submitList(
                (activity as FullScreenSettingsActivity).settingsViewModel.settingsList.toList(),
            )
        }
        super.onCancel(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("viewId", viewId)
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        optionsListViewModel.configured = true

        // Detaching and reattaching rebuilds the fragment's UI for the new configuration on the
        // same instance, which keeps its ViewModel and viewId.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    private fun buildDialog(): AlertDialog {
        val builder =
            MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_GEM_Dialog)
        // Create title view
        val titleDialog = layoutInflater.inflate(R.layout.dialog_title, null)
        // Set the title text
        titleDialog.findViewById<TextView>(R.id.dialog_title).text =
            settingsItem?.text ?: optionsListViewModel.title
        builder.setCustomTitle(titleDialog)

        val layout = layoutInflater.inflate(R.layout.dialog_list, null)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.dialog_list)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Exactly one adapter is expected to be non-null here. The settings adapter wins if both
        // are set.
        recyclerView.adapter = settingsAdapter ?: optionsAdapter
        // Only the settings adapter receives a reference back to this fragment.
        settingsAdapter?.dialogFragment = this

        builder.setView(layout)

        return builder.create()
    }
}
