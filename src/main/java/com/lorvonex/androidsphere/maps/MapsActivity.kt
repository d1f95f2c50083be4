/*
 * Shows a searchable grid of map list items for the view identified by viewId. It sends user
 * actions to GEMMapsView: header button clicks, filter text changes and the close event.
 * GEMMapsView in turn calls back into the refresh methods. onCreate reads viewId from the intent
 * before the lazy view model and adapter are first touched, because both capture viewId when they
 * are created. The view model holds the list items and the header and no-data state. The activity
 * copies that state into its views and notifies the adapter of changes by chapter and item index.
 * MapsImageLoader is started on create and stopped only when the activity is finishing.
 */
package com.lorvonex.androidsphere.maps

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.MapsActivityBinding
import com.lorvonex.androidsphere.maps.adapters.MapsListAdapter
import com.lorvonex.androidsphere.maps.viewmodel.MapsActivityViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory

@SuppressLint("ClickableViewAccessibility")
class MapsActivity : GEMActivity() {
    lateinit var binding: MapsActivityBinding
    private var viewId: Long = 0
    /**
     * Lazy so that GEMViewModelFactory gets the viewId read in onCreate. The first access happens
     * in onCreate, after viewId is assigned.
     */
    private val mapsViewModel by lazy { ViewModelProvider(this, GEMViewModelFactory(viewId)).get(MapsActivityViewModel::class.java) }
    /**
     * Built from the view model's chapterSizes and the same viewId, so it also must not be touched
     * before viewId is assigned.
     */
    private val mapsListAdapter by lazy { MapsListAdapter(this, mapsViewModel.chapterSizes, viewId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MapsActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Save the viewId - used in onDestroy() to trigger the onClose view event
        val bundle = intent
        // Falls back to 0 when the intent carries no "viewId" extra.
        viewId = bundle.getLongExtra("viewId", 0)

        // Registered so that GEMMapsView can route refresh calls for this viewId to this instance.
        GEMMapsView.registerActivity(viewId, this)
        MapsImageLoader.start()

        with(binding) {
            with(mapsViewModel) {
                loadHeaderButtons()
                loadNoDataWarning()
                loadList()

                // The header button starts bound to index 0, using the enabled flag the view model
                // already holds.
                refreshHeaderButtonState(0, isHeaderButtonEnabled)
                refreshNoDataSection(noDataText, noDataDescription)

                mapsList.setHasFixedSize(true)
                mapsListAdapter.submitList(mapsListItems)
                mapsList.adapter = mapsListAdapter
                // Without an animator, the frequent notifyItemChanged calls from progress updates
                // redraw rows without change animations.
                mapsList.itemAnimator = null
                mapsList.setOnTouchListener { _, _ ->
                    AppUtils.hideKeyboard(this@MapsActivity)
                    // Returning false leaves the touch unconsumed, so the list still scrolls; the
                    // listener only hides the keyboard.
                    return@setOnTouchListener false
                }
            }

            if (!isNightThemeOn)
                root.setBackgroundResource(R.color.light_gray_color)
        }

        supportActionBar?.title = ""

        setupToolbar()
        binding.searchView.setVisible(true)
        // The orientation constant is used as the column count. ORIENTATION_PORTRAIT is 1 and
        // ORIENTATION_LANDSCAPE is 2, so portrait shows one column and landscape shows two.
        refreshActivity(resources.configuration.orientation)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Falls back to 0 when the layout manager is not a GridLayoutManager.
        val position = (binding.mapsList.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        outState.putInt("mapsListScrollPosition", position)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is absent, which scrolls to the top.
        binding.mapsList.scrollToPosition(savedInstanceState.getInt("mapsListScrollPosition"))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Skipped on configuration changes such as rotation, so the loader keeps running and no
        // close event is sent.
        if (isFinishing) {
            MapsImageLoader.stop()
            GEMMapsView.onViewClosed(viewId)
        }
    }

    private fun refreshActivity(columnSpan: Int) {
        val layoutManager = GridLayoutManager(this, columnSpan)

        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A header takes two spans only when there is more than one column. For example, with
            // columnSpan 2 a header fills a full row. With columnSpan 1 every row, header or not,
            // takes one span.
            override fun getSpanSize(position: Int) = if (mapsListAdapter.getItemViewType(position) == MapsListAdapter.EMapPagerAdapterViewHolderType.Header.ordinal && columnSpan > 1) 2 else 1
        }

        binding.mapsList.layoutManager = layoutManager

        // Portrait focuses the search field and shows the keyboard; landscape hides it.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.searchView.requestFocusAndShowKeyboard()
        } else {
            AppUtils.hideKeyboard(this)
        }
    }

    fun refreshItems() {
        // Rebuilds the items in the view model, then rebinds every row, since the specific changes
        // are not known here.
        mapsViewModel.loadList()
        mapsListAdapter.notifyDataSetChanged()
    }

    fun refreshItemProgress(chapterIndex: Int, itemIndex: Int, progress: Float) {
        // The new progress is stored in the view model first, so the rebind in refreshItem reads
        // the updated value.
        mapsViewModel.refreshItemProgress(chapterIndex, itemIndex, progress)
        refreshItem(chapterIndex, itemIndex)
    }

    fun refreshItemStatus(chapterIndex: Int, itemIndex: Int) {
        mapsViewModel.refreshItemStatus(chapterIndex, itemIndex)
        refreshItem(chapterIndex, itemIndex)
    }

    fun refreshItem(chapterIndex: Int, itemIndex: Int) {
        // findMapListItem turns the chapter and item indices into the adapter position to rebind.
        mapsListAdapter.notifyItemChanged(mapsViewModel.findMapListItem(chapterIndex, itemIndex))
    }

    fun refreshHeaderButtonState(index: Int, isEnabled: Boolean) {
        with(binding.mapsUpdateButton) {
            // The flag is stored in the view model so that the click listener and a later restore
            // both see it.
            mapsViewModel.isHeaderButtonEnabled = isEnabled
            text = mapsViewModel.headerButtonText
            setOnClickListener {
                // The flag is checked at click time, so a button disabled after this listener was
                // set still ignores clicks.
                if (mapsViewModel.isHeaderButtonEnabled) {
                    GEMMapsView.onHeaderButtonClick(viewId, index)
                }
            }
            this.isEnabled = isEnabled
            // A disabled button is drawn at half opacity.
            alpha = if (isEnabled) 1f else 0.5f
            // The button is hidden entirely when the view model's header text is empty.
            AppUtils.showView(this, text.isNotEmpty())
        }
    }

    fun refreshNoDataSection(text: String, description: String) {
        mapsViewModel.noDataText = text
        mapsViewModel.noDataDescription = description
        with(binding) {
            noDataTextView.text = text
            noDataDescriptionView.text = description
            // The container is shown only when the text or the description has non-whitespace
            // content.
            AppUtils.showView(noDataContainer, text.isNotBlank() || description.isNotBlank())
        }
    }

    fun showBusyIndicator() = AppUtils.showView(binding.progressBar, true)

    fun hideBusyIndicator() = AppUtils.showView(binding.progressBar, false)

    private fun setupToolbar() {
        with(binding.searchView) {
            // Dimensions are converted to whole pixels by truncation.
            val leftRightPadding = resources.getDimension(R.dimen.nav_bottom_bar_horizontal_padding).toInt()
            val topPadding = resources.getDimension(R.dimen.app_widget_small_padding).toInt()
            val toolbarHeight = resources.getDimension(R.dimen.toolbar_height).toInt()

            this.toolbar.setNavigationOnClickListener {
                finish()
            }
            this.toolbar.setBackgroundResource(R.drawable.toolbar_background)
            this.toolbar.navigationIcon?.setTint(Color.WHITE)

            (toolbar.layoutParams as MarginLayoutParams).setMargins(leftRightPadding, 10, leftRightPadding, leftRightPadding)
            (this.toolbar.parent as FrameLayout).layoutParams.height = toolbarHeight

            this.findViewById<ImageButton>(com.google.android.material.R.id.open_search_view_clear_button).setColorFilter(ContextCompat.getColor(this@MapsActivity, R.color.color_on_background))

            // The edit text's parent is sized to the toolbar height minus twice the horizontal
            // padding and twice the top padding. For example, a toolbar height of 56, horizontal
            // padding of 8 and top padding of 4 give 56 - 16 - 8 = 32.
            val editText = this.editText
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray, 0, 0, 0)
            editText.compoundDrawablePadding = leftRightPadding
            (editText.parent as View).layoutParams.height = toolbarHeight - leftRightPadding * 2 - topPadding * 2

            val edTextLayout = (editText.parent as View)
            (edTextLayout.layoutParams as MarginLayoutParams).marginEnd = leftRightPadding
            edTextLayout.setBackgroundResource(R.drawable.toolbar_background_with_padding)

            // The hint text is supplied by GEMMapsView for this viewId.
            this.hint = GEMMapsView.filterHint(viewId)

            this.editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every change sends the full current text, not just the edited range.
                    GEMMapsView.onTextChanged(viewId, s.toString())
                }
            })
        }
    }
}
