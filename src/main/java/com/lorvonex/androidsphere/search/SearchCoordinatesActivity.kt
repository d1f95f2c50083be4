/*
 * Runs a screen where the user types a coordinate in one of three notations and can then search
 * for it, copy it or share it. The notations are decimal degrees, degrees-minutes-seconds and
 * degrees with decimal minutes. Each has its own fragment, supplied by the view model. A popup
 * list swaps which fragment fills the container and stores the chosen index in the view model's
 * selectedItemPosition. The Go button, updateAllCoordinatesContainer and the format switch all
 * read that index to decide which fragment to use. The activity registers itself with
 * GEMSearchCoordinatesView under viewId in onCreate and unregisters when it finishes.
 */
package com.lorvonex.androidsphere.search

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.CoordinatesActivityBinding
import com.lorvonex.androidsphere.search.viewmodel.SearchCoordinatesViewModel
import com.lorvonex.androidsphere.utils.AppUtils

class SearchCoordinatesActivity : GEMActivity() {

    /**
     * Keys both the registration with GEMSearchCoordinatesView and the view model; it stays 0 when
     * the intent carries no "viewId" extra.
     */
    private var viewId = 0L
    private lateinit var searchCoordinatesViewModel: SearchCoordinatesViewModel
    lateinit var binding: CoordinatesActivityBinding
    /**
     * These three fields hold the view model's own fragment instances, so a recreated activity
     * reuses the same objects instead of making new ones.
     */
    lateinit var decimalCoordinatesFragment: DecimalCoordinatesFragment
    lateinit var dmsCoordinatesFragment: DmsCoordinatesFragment
    lateinit var degreesDecimalMinutesCoordinatesFragment: DegreesDecimalMinutesCoordinatesFragment
    lateinit var formatsPopup: ListPopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CoordinatesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // getLongExtra returns the default 0 when the extra is absent.
        viewId = intent.getLongExtra("viewId", 0)
        // Registration happens before the view model exists, and is undone in onDestroy only once
        // the activity is finishing.
        GEMSearchCoordinatesView.registerActivity(viewId, this)

        // A custom factory is needed because SearchCoordinatesViewModel takes viewId in its
        // constructor; asking it for any other class throws IllegalArgumentException.
        searchCoordinatesViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == SearchCoordinatesViewModel::class.java) {
                    @Suppress("UNCHECKED_CAST") return SearchCoordinatesViewModel(viewId) as T
                }
                throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
            }
        }).get(SearchCoordinatesViewModel::class.java)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // The view model reads the title, type list and warning texts when it is made; the layout binds
        // the title, the warning and the converted coordinates to it.
        binding.lifecycleOwner = this
        binding.viewModel = searchCoordinatesViewModel

        // An empty title leaves toolbarTitle as the layout set it; a non-empty one makes it
        // visible and shows the text.
        searchCoordinatesViewModel.title.observe(this) { title ->
            if (title.isNotEmpty()) {
                binding.toolbarTitle.visibility = View.VISIBLE
                binding.toolbarTitle.text = title
            }
        }

        decimalCoordinatesFragment = searchCoordinatesViewModel.decimalCoordinatesFragment
        dmsCoordinatesFragment = searchCoordinatesViewModel.dmsCoordinatesFragment
        degreesDecimalMinutesCoordinatesFragment =
            searchCoordinatesViewModel.degreesDecimalMinutesCoordinatesFragment

        val context = this

        val adapter = ArrayAdapter(
            context,
            R.layout.coordinate_spinner_dropdown_item,
            R.id.spinner_text,
            searchCoordinatesViewModel.coordinatesTypeList
        )
        // The chip shows the chosen format; tapping it lists the formats to choose from.
        formatsPopup = ListPopupWindow(context).apply {
            anchorView = binding.menuAutocomplete
            setAdapter(adapter)
        }
        // The chip body and its close icon both open the same popup, so the icon works as a
        // dropdown arrow rather than a remove action.
        binding.menuAutocomplete.setOnClickListener { formatsPopup.show() }
        binding.menuAutocomplete.setOnCloseIconClickListener { formatsPopup.show() }

        // The decimal fragment is shown first to match list position 0. This only holds while
        // the first list entry equals latLongDecimalDegrees.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, decimalCoordinatesFragment)
            .commitAllowingStateLoss()

        // The chip and the selection start on position 0. Choosing the shown format again is a
        // no-op through the guard in each branch.
        searchCoordinatesViewModel.selectedItemPosition = 0
        binding.menuAutocomplete.text = searchCoordinatesViewModel.coordinatesTypeList[0]
        // On a pick, the listener closes the popup, stores the index and relabels the chip. It
        // then matches the entry's string against the three format strings to choose the fragment
        // to show.
        formatsPopup.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                formatsPopup.dismiss()
                searchCoordinatesViewModel.selectedItemPosition = position
                binding.menuAutocomplete.text = searchCoordinatesViewModel.coordinatesTypeList[position]
                when (searchCoordinatesViewModel.coordinatesTypeList[position]) {
                    searchCoordinatesViewModel.latLongDecimalMinutes -> {
                        // The swap runs only when exactly one fragment is attached and it isn't
                        // the target. With zero or several fragments attached, the new index is
                        // still stored but the container is left as it is.
                        if (supportFragmentManager.fragments.size == 1 && supportFragmentManager.fragments[0] != degreesDecimalMinutesCoordinatesFragment) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.fragmentContainer.id,
                                    degreesDecimalMinutesCoordinatesFragment
                                )
                                .commitAllowingStateLoss()
                            // The flag is set straight after commit; because commit only schedules
                            // the transaction, the flag is in place before the fragment is
                            // attached again.
                            degreesDecimalMinutesCoordinatesFragment.shouldClearEditTexts = true
                        }
                    }

                    searchCoordinatesViewModel.latLongDMS -> {
                        if (supportFragmentManager.fragments.size == 1 && supportFragmentManager.fragments[0] != dmsCoordinatesFragment) {
                            supportFragmentManager.beginTransaction()
                                .replace(binding.fragmentContainer.id, dmsCoordinatesFragment)
                                .commitAllowingStateLoss()
                            dmsCoordinatesFragment.shouldClearEditTexts = true
                        }
                    }

                    searchCoordinatesViewModel.latLongDecimalDegrees -> {
                        if (supportFragmentManager.fragments.size == 1 && supportFragmentManager.fragments[0] != decimalCoordinatesFragment) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.fragmentContainer.id,
                                    decimalCoordinatesFragment
                                )
                                .commitAllowingStateLoss()
                            decimalCoordinatesFragment.shouldClearEditTexts = true
                        }
                    }
                }
            }
        })

        /*apply themes*/
        val typedValue = TypedValue()
        // This local shadows the activity's theme property, and the null check guards the resolve
        // call.
        val theme: Resources.Theme? = theme
        // If borderColor cannot be resolved, typedValue.data keeps its initial value of 0.
        theme?.resolveAttribute(R.attr.borderColor, typedValue, true)
        @ColorInt val color = typedValue.data
        // SRC_ATOP paints the resolved color over the close icon's opaque pixels only, keeping the
        // icon's shape.
        binding.menuAutocomplete.closeIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_ATOP
            )

        // The three buttons get their background, label and icon in code; share and copy use the
        // green background and Go uses the blue one.
        binding.shareButton.setBackgroundResource(R.drawable.rounded_background_green)
        binding.shareButton.text = resources.getText(R.string.share)
        binding.shareButton.setIcon(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_share_24
            )
        )
        binding.copyButton.setBackgroundResource(R.drawable.rounded_background_green)
        binding.copyButton.text = resources.getText(R.string.copy)
        binding.copyButton.setIcon(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_content_copy_24
            )
        )
        binding.goButton.setBackgroundResource(R.drawable.rounded_background_blue)
        binding.goButton.text = resources.getText(R.string.go)
        binding.goButton.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_check_24))


        // Share and copy both use whatever coordinatesText currently shows, which is the text
        // updateAllCoordinatesContainer last built.
        binding.shareButton.setOnClickListener {
            AppUtils.shareCoordinates(this, binding.coordinatesText.text.toString())
        }
        binding.copyButton.setOnClickListener {
            AppUtils.copyTextToClipboard(this, binding.coordinatesText.text.toString())
        }
        binding.goButton.setOnClickListener {
            // The stored index chooses the fragment. DMS and decimal-minutes input is converted to
            // decimal degrees by its fragment, while the decimal fragment's values are passed as
            // read. An entry matching none of the three strings does nothing.
            when (searchCoordinatesViewModel.coordinatesTypeList[searchCoordinatesViewModel.selectedItemPosition]) {
                searchCoordinatesViewModel.latLongDMS -> {
                    GEMSearchCoordinatesView.search(
                        searchCoordinatesViewModel.viewId,
                        dmsCoordinatesFragment.convertLatitudeToDecimal(),
                        dmsCoordinatesFragment.convertLongitudeToDecimal()
                    )
                }

                searchCoordinatesViewModel.latLongDecimalMinutes -> {
                    GEMSearchCoordinatesView.search(
                        searchCoordinatesViewModel.viewId,
                        degreesDecimalMinutesCoordinatesFragment.convertLatitudeToDecimal(),
                        degreesDecimalMinutesCoordinatesFragment.convertLongitudeToDecimal()
                    )
                }

                searchCoordinatesViewModel.latLongDecimalDegrees -> {
                    GEMSearchCoordinatesView.search(
                        searchCoordinatesViewModel.viewId,
                        decimalCoordinatesFragment.getLatValue(),
                        decimalCoordinatesFragment.getLonValue(),
                    )
                }
            }
        }
    }


    /**
     * The isFinishing check skips cleanup when the activity is destroyed only to be recreated, for
     * example on rotation. Unregistering happens at once, and onViewClosed runs 200 ms later on
     * the UI handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            GEMSearchCoordinatesView.unregisterActivity(viewId)
            GEMApplication.uiHandler.postDelayed({
                GEMSearchCoordinatesView.onViewClosed(viewId)
            }, 200)
        }
    }

    /**
     * Shows the warning container that the layout binds to the view model's warning text.
     */
    fun showIntervalsText() {
        binding.warningContainer.visibility = View.VISIBLE
    }

    /**
     * GONE also frees the warning's layout space, unlike INVISIBLE.
     */
    fun hideIntervalText() {
        binding.warningContainer.visibility = View.GONE
    }

    /**
     * One container holds both the action buttons and the coordinate text, so they appear
     * together.
     */
    fun showButtonsAndCoordinatesText() {
        binding.buttonsContainer.visibility = View.VISIBLE
    }

    /**
     * Hides the buttons and the coordinate text together, which also removes the share, copy and
     * Go actions.
     */
    fun hideButtonsAndCoordinatesText() {
        binding.buttonsContainer.visibility = View.GONE
    }

    /**
     * Builds a three-line text from the selected fragment and writes it to _coordinates. In every
     * branch the lines come in the same order: DMS, then decimal minutes, then decimal degrees.
     * Each line is built from the same user input, using that fragment's own conversions.
     */
    fun updateAllCoordinatesContainer() {
        // The label is the first 7 characters of the latLongDMS string. For a 12-character string,
        // substring(0, 7) keeps indices 0 to 6, and a string shorter than 7 throws
        // StringIndexOutOfBoundsException. The same label prefixes all three lines, whichever
        // notation they are in.
        val type = searchCoordinatesViewModel.latLongDMS.substring(0, 7)
        when (searchCoordinatesViewModel.coordinatesTypeList[searchCoordinatesViewModel.selectedItemPosition]) {
            searchCoordinatesViewModel.latLongDMS -> {
                val allCoordinatesText =
                    "$type: ${dmsCoordinatesFragment.getDmsString()} " +
                            "\n $type: ${dmsCoordinatesFragment.getDecimalMinutesStringFromDms()} " +
                            "\n $type: ${dmsCoordinatesFragment.getDecimalCoordinatesStringFromDms()}"
                searchCoordinatesViewModel._coordinates.value = allCoordinatesText
            }

            searchCoordinatesViewModel.latLongDecimalMinutes -> {
                val allCoordinatesText =
                    "$type: ${degreesDecimalMinutesCoordinatesFragment.getDmsStringFromDecimalMinutes()} " +
                            "\n $type: ${degreesDecimalMinutesCoordinatesFragment.getDecimalMinutesString()} " +
                            "\n $type: ${degreesDecimalMinutesCoordinatesFragment.getDecimalCoordinatesStringFromDecimalMinutes()}"
                searchCoordinatesViewModel._coordinates.value = allCoordinatesText
            }

            searchCoordinatesViewModel.latLongDecimalDegrees -> {
                val allCoordinatesText =
                    "$type: ${decimalCoordinatesFragment.getDmsStringFromDecimalCoordinates()} " +
                            "\n $type: ${decimalCoordinatesFragment.getDecimalMinutesStringFromDecimalCoordinates()} " +
                            "\n $type: ${decimalCoordinatesFragment.getDecimalCoordinatesString()}"
                searchCoordinatesViewModel._coordinates.value = allCoordinatesText
            }

        }
    }


}
