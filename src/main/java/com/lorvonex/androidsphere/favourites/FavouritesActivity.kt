/*
 * Shows the favourites of one engine view, identified by viewId, and reports user actions to
 * GEMFavouritesView with that id. onCreate registers the activity, creates the view model, sets up
 * the search bar, the share button and the list, and hands the adapter a copy of the view model's
 * items. The public refresh, selection and edit-button methods later update that list or the
 * toolbar. Sort, selection, edit-button and share taps are posted through GEMSdk, while item
 * clicks, context actions and search text go directly. Favourite rows read one selection-mode flag
 * when they bind and when tapped.
 */
package com.lorvonex.androidsphere.favourites

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.FavouritesActivityBinding
import com.lorvonex.androidsphere.databinding.FavouritesChapterHeaderListItemBinding
import com.lorvonex.androidsphere.favourites.model.FavouritesListItem
import com.lorvonex.androidsphere.favourites.viewmodel.FavouritesViewModel
import com.lorvonex.androidsphere.list.ListEditButtonsActivity
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.lorvonex.androidsphere.utils.setIsVisible

/**
 * The favourites list that the engine opens through GEMFavouritesView: chapters of favourites, a
 * sort header on the sort chapters, the search bar, the edit buttons and the share button.
 */
class FavouritesActivity : ListEditButtonsActivity() {
    /**
     * Set in onCreate; refreshShareButtonVisibility and refreshEditButtons read its toolbar, so
     * they need onCreate to have run first.
     */
    lateinit var binding: FavouritesActivityBinding
    /**
     * Read from the "viewId" extra, or 0 when the extra is absent, and passed to every
     * GEMFavouritesView call and to the view model factory.
     */
    var viewId: Long = 0

    /**
     * The factory reads viewId when the view model is first used, so onCreate sets viewId first.
     */
    private val favouritesViewModel: FavouritesViewModel by lazy {
        ViewModelProvider(this, GEMViewModelFactory(viewId))[FavouritesViewModel::class.java]
    }

    /**
     * Selection-mode flag. enableItemsSelection and disableItemsSelection set it and rebind all
     * rows, and FavouriteViewHolder reads it both in bind and when a row is tapped.
     */
    private var areItemsSelectable = false

    /**
     * An inner class, so its holders read this activity's viewId, view model and selection flag.
     */
    val favouritesAdapter = FavouritesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewId = intent.getLongExtra("viewId", 0L)
        GEMFavouritesView.registerActivity(viewId, this)

        binding = FavouritesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // First use of the view model, so it is created here with the viewId read above.
        // load(true) fills favouritesList before the adapter takes its copy at the end of
        // onCreate.
        favouritesViewModel.load(true)
        setupToolbar(favouritesViewModel, binding.searchView)
        binding.searchView.setVisible(true)
        setCustomKeyListenerToView(binding.searchView.editText)
        // binding must already be set, because this reads the share item from the search bar
        // toolbar menu.
        refreshShareButtonVisibility(favouritesViewModel.isShareButtonVisible)

        binding.favouritesList.layoutManager = LinearLayoutManager(this)
        binding.favouritesList.adapter = favouritesAdapter
        // Returning false lets the list handle the touch as usual; the listener only hides the
        // keyboard.
        binding.favouritesList.setOnTouchListener { _, _ ->
            AppUtils.hideKeyboard(this)
            false
        }
        // toMutableList gives the adapter its own list, so refreshItem's replacements do not write
        // into the view model's list.
        favouritesAdapter.setItems(favouritesViewModel.favouritesList.toMutableList())
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change keeps the registration: the new activity registers under the same id.
        if (isFinishing) {
            // First the activity is unregistered, then the view model is closed. The engine's own
            // close call is posted to run 200 ms later on the UI handler.
            GEMFavouritesView.unregisterActivity(viewId)
            favouritesViewModel.onViewClosed()
            GEMApplication.uiHandler.postDelayed({ GEMFavouritesView.onViewClosed(viewId) }, 200)
        }
    }

    /** The adapter position of an item, or -1 when the list does not hold it. */
    private fun positionOf(chapter: Int, index: Int) =
        favouritesAdapter.listItems.indexOfFirst { it.sectionIndex == chapter && it.itemIndex == index }

    fun updateItem(chapter: Int, index: Int) {
        // Notifies only when the item is in the adapter; a position of -1 leaves the list
        // untouched.
        val position = positionOf(chapter, index)
        if (position >= 0) {
            favouritesAdapter.notifyItemChanged(position)
        }
    }

    fun refreshItems() {
        // Reloads with load(false), then replaces all adapter items with a fresh copy of
        // favouritesList.
        favouritesViewModel.load(false)
        favouritesAdapter.setItems(favouritesViewModel.favouritesList.toMutableList())
    }

    fun refreshItem(chapter: Int, index: Int) {
        // The position is found before the reload. A null item, or an item not in the list,
        // changes nothing.
        val position = positionOf(chapter, index)
        favouritesViewModel.loadItem(chapter, index)?.let { item ->
            if (position >= 0) {
                favouritesAdapter.listItems[position] = item
                favouritesAdapter.notifyItemChanged(position)
            }
        }
    }

    fun refreshShareButtonVisibility(visibility: Boolean) {
        // Returns without change when the menu has no share_button item.
        val shareItem = binding.searchView.toolbar.menu.findItem(R.id.share_button) ?: return
        shareItem.isVisible = visibility
        // The action view's image_button gets the share icon and, on tap, posts an EShare toolbar
        // tap for this viewId. Nothing is set when the action view or the button is absent.
        shareItem.actionView?.findViewById<MaterialButton>(R.id.image_button)?.apply {
            setIconResource(R.drawable.ic_share_24)
            setOnClickListener {
                GEMSdk.post {
                    GEMFavouritesView.didTapToolbarButton(viewId, ListView.TToolbarButtonType.EShare.ordinal)
                }
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the screens opened over this one and brings it back.
     */
    fun popToView() {
        // Nothing happens when there is no top activity; the intent is started from that activity,
        // not from this one.
        val topActivity: AppCompatActivity? = GEMApplication.topActivity
        topActivity?.apply {
            val intent = Intent(this, FavouritesActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            this.startActivity(intent)
        }
    }

    fun refreshItemsSelection() {
        favouritesViewModel.refreshItemsSelection()
        // Rebinds every row so the checkboxes redraw after the view model's refresh.
        favouritesAdapter.notifyDataSetChanged()
    }

    fun refreshEditButtons() {
        // The buttons are loaded before setToolbarEditButtons is given the view model, so the
        // toolbar shows the current set.
        favouritesViewModel.loadToolbarButtons()
        setToolbarEditButtons(favouritesViewModel, binding.searchView.toolbar)
    }

    fun enableItemsSelection() {
        areItemsSelectable = true
        favouritesAdapter.notifyDataSetChanged()
    }

    fun disableItemsSelection() {
        areItemsSelectable = false
        favouritesAdapter.notifyDataSetChanged()
    }

    override fun onEditButtonClick(aButtonIndex: Int) {
        binding.searchView.editText.requestFocus()
        GEMSdk.post { GEMFavouritesView.didTapEditButton(viewId, aButtonIndex) }
    }

    override fun onSearchBarTextChanged(aItemsFilter: String) {
        // Sent straight to GEMFavouritesView on the calling thread, unlike the posted taps.
        GEMFavouritesView.onTextChanged(viewId, aItemsFilter)
    }

    /**
     * Sort chapters show a header of sort buttons; every other entry is a favourite.
     */
    inner class FavouritesAdapter : GEMGenericAdapter<FavouritesListItem>() {
        /**
         * Picks the layout by chapter type; getViewHolder matches viewType against the header
         * layout id to choose the holder.
         */
        override fun getLayoutId(position: Int) =
            if (getItem(position).chapterType == ListView.TChapterType.ESort.ordinal)
                R.layout.favourites_chapter_header_list_item
            else R.layout.icon_text_status_list_item

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<FavouritesListItem> =
            if (viewType == R.layout.favourites_chapter_header_list_item) SortHeaderViewHolder(view)
            else FavouriteViewHolder(view)

        /**
         * A header holds no chapter index; it is the chapter of the items that follow it, or the one
         * after the previous entry's when its chapter is empty.
         */
        fun chapterOfHeader(position: Int): Int {
            // Example: for the entries [item ch0, header, header, item ch2], the header at 2
            // returns 2 from the next item. The header at 1 sees another header next, so it
            // returns 0 + 1 = 1. A header that is first in the list, with a header after it,
            // returns -1 + 1 = 0.
            val next = listItems.getOrNull(position + 1)
            if (next != null && next.chapterType != ListView.TChapterType.ESort.ordinal) {
                return next.sectionIndex
            }
            return (listItems.getOrNull(position - 1)?.sectionIndex ?: -1) + 1
        }

        inner class SortHeaderViewHolder(view: View) : GEMGenericViewHolder<FavouritesListItem>(view) {
            private val headerBinding = FavouritesChapterHeaderListItemBinding.bind(view)

            override fun bind(data: FavouritesListItem?, position: Int) {
                if (data == null) return
                // Computed at bind time and captured by the click listener, so a tap reports the
                // chapter this position had when it was bound.
                val chapter = chapterOfHeader(position)
                val buttons = listOf(headerBinding.leftButton, headerBinding.middleButton, headerBinding.rightButton)
                buttons.forEachIndexed { index, button ->
                    val image = data.sortImages?.getOrNull(index)
                    // Buttons past the number of sort images are hidden, and all three are hidden
                    // when sortImages is null. For example, two images show the left and middle
                    // buttons and hide the right one.
                    button.setIsVisible(index < (data.sortImages?.size ?: 0))
                    button.icon = image?.let { BitmapDrawable(resources, it) }
                    // Only the button at sortSelectedButtonIndex is checked; a value outside 0..2
                    // checks none.
                    button.isChecked = index == data.sortSelectedButtonIndex
                    button.setOnClickListener {
                        GEMSdk.post { GEMFavouritesView.didTapSortButton(viewId, chapter, index) }
                    }
                }
            }
        }

        inner class FavouriteViewHolder(view: View) : GEMGenericViewHolder<FavouritesListItem>(view) {
            private val icon = itemView.findViewById<ImageView>(R.id.icon)
            private val text = itemView.findViewById<TextView>(R.id.text)
            private val description = itemView.findViewById<TextView>(R.id.description)
            private val statusText = itemView.findViewById<TextView>(R.id.status_text)
            private val statusDescription = itemView.findViewById<TextView>(R.id.status_description)
            private val checkbox = itemView.findViewById<ImageView>(R.id.checkbox)
            private val dragHandler = itemView.findViewById<ImageView>(R.id.drag_handler)

            override fun bind(data: FavouritesListItem?, position: Int) {
                if (data == null) return
                val chapter = data.sectionIndex
                val index = data.itemIndex

                // Items past the first ten of a chapter, and images not fetched yet, come from the
                // image loader, which then calls updateItem.
                val image = favouritesViewModel.imagesMap[data.imageId]
                // A request is also made when the text is still empty, even if an image is cached.
                if (image == null || data.text.isEmpty()) {
                    favouritesViewModel.imageLoader.addRequest(chapter, index)
                }
                icon.setImageBitmap(image ?: favouritesViewModel.emptyPreviewBmp)
                text.text = data.text
                description.text = data.description
                statusText.text = data.statusText
                statusDescription.text = data.statusDescription
                // The drag handle is always hidden in this list.
                dragHandler.setIsVisible(false)

                // Shown only in selection mode and for selectable items; its image follows
                // isSelected even while hidden.
                checkbox.setIsVisible(areItemsSelectable && data.isSelectable)
                checkbox.setImageResource(
                    if (data.isSelected) R.drawable.ic_check_box else R.drawable.ic_check_box_outline
                )

                itemView.setOnClickListener {
                    // In selection mode, a tap flips data.isSelected, redraws just the checkbox
                    // without an adapter notify and posts the change to GEMSdk. Unselectable items
                    // ignore the tap.
                    if (areItemsSelectable) {
                        if (!data.isSelectable) return@setOnClickListener
                        data.isSelected = !data.isSelected
                        if (data.isSelected) {
                            checkbox.setImageResource(R.drawable.ic_check_box)
                            GEMSdk.post { GEMFavouritesView.didSelectChapterItem(viewId, chapter, index) }
                        } else {
                            checkbox.setImageResource(R.drawable.ic_check_box_outline)
                            GEMSdk.post { GEMFavouritesView.didDeselectChapterItem(viewId, chapter, index) }
                        }
                    } else {
                        // Outside selection mode, the click goes to GEMFavouritesView directly,
                        // not posted.
                        GEMFavouritesView.onItemClick(viewId, chapter, index)
                    }
                }

                itemView.setOnLongClickListener { item ->
                    val menu = PopupMenu(this@FavouritesActivity, item)
                    with(favouritesViewModel) {
                        // Fills the action flags of this item before the menu is built.
                        loadActions(chapter, index)
                        if (hasDeleteAction) menu.menu.add(deleteText)
                        if (hasEditTextAction) menu.menu.add(editText)
                        if (hasRenameAction) menu.menu.add(renameText)
                        // No menu is shown when the item has no actions, but the long press is
                        // still consumed.
                        if (menu.menu.size() == 0) return@setOnLongClickListener true

                        menu.setOnMenuItemClickListener { menuItem ->
                            val action = when (menuItem.title) {
                                deleteText -> ListView.TActionType.EATDelete
                                editText -> ListView.TActionType.EATEdit
                                else -> ListView.TActionType.EATRename
                            }
                            GEMFavouritesView.onActionClick(viewId, chapter, index, action.ordinal)
                            true
                        }
                        menu.show()
                    }
                    // Consuming the long press keeps the plain click listener from also firing.
                    true
                }
            }
        }
    }
}
