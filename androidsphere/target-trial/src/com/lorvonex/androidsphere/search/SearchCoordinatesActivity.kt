package com.lorvonex.androidsphere.search

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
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

    private var viewId = 0L
    private lateinit var searchCoordinatesViewModel: SearchCoordinatesViewModel
    lateinit var binding: CoordinatesActivityBinding
    lateinit var decimalCoordinatesFragment: DecimalCoordinatesFragment
    lateinit var dmsCoordinatesFragment: DmsCoordinatesFragment
    lateinit var degreesDecimalMinutesCoordinatesFragment: DegreesDecimalMinutesCoordinatesFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CoordinatesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to id 0, and the activity is still registered under it.
        viewId = intent.getLongExtra("viewId", 0)
        GEMSearchCoordinatesView.registerActivity(viewId, this)

        // A custom factory is needed because the ViewModel takes viewId as a constructor argument.
        // Any other ViewModel class is rejected.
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

        // This must run before the title, type list and interval strings below are read.
        searchCoordinatesViewModel.load()

        // An empty title leaves the toolbar title at its layout visibility.
        if (searchCoordinatesViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = searchCoordinatesViewModel.title
        }

        // All three fragments are created once and reused when switching formats. The Go and
        // summary handlers read from them directly.
        decimalCoordinatesFragment =
            DecimalCoordinatesFragment.newInstance(this, searchCoordinatesViewModel.viewId)
        dmsCoordinatesFragment =
            DmsCoordinatesFragment.newInstance(this, searchCoordinatesViewModel.viewId)
        degreesDecimalMinutesCoordinatesFragment =
            DegreesDecimalMinutesCoordinatesFragment.newInstance(
                this,
                searchCoordinatesViewModel.viewId
            )

        val context = this

        val adapter = ArrayAdapter(
            context,
            R.layout.coordinate_spinner_dropdown_item,
            R.id.spinner_text,
            searchCoordinatesViewModel.coordinatesTypeList
        )
        binding.spinner.adapter = adapter

        // The decimal fragment is shown first to match spinner position 0. This only holds while
        // the first list entry equals latLongDecimalDegrees.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, decimalCoordinatesFragment)
            .commitAllowingStateLoss()

        // Position 0 is selected before the listener is attached. The spinner still reports this
        // selection on layout, and the guard in each branch makes that a no-op while the decimal
        // fragment is shown.
        binding.spinner.setSelection(0)
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                // A label matching none of the three branches does nothing.
                when (searchCoordinatesViewModel.coordinatesTypeList[position]) {
                    searchCoordinatesViewModel.latLongDecimalMinutes -> {
                        // The swap happens only when exactly one fragment is attached and it is
                        // not the target. Re-selecting the shown format therefore keeps its input.
                        // If the fragment list is still empty because the first commit is pending,
                        // the selection is ignored.
                        if (supportFragmentManager.fragments.size == 1 && supportFragmentManager.fragments[0] != degreesDecimalMinutesCoordinatesFragment) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.fragmentContainer.id,
                                    degreesDecimalMinutesCoordinatesFragment
                                )
                                .commitAllowingStateLoss()
                            // Commits are asynchronous, so this flag is set before the replacement
                            // fragment is attached again.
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

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        /*apply themes*/
        val typedValue = TypedValue()
        val theme: Resources.Theme? = theme
        // If the theme has no borderColor, typedValue.data stays 0 and that value is used as the
        // tint.
        theme?.resolveAttribute(R.attr.borderColor, typedValue, true)
        @ColorInt val color = typedValue.data
        binding.spinnerIcon.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_ATOP
            )
        )

        binding.pleaseEnsure.text = searchCoordinatesViewModel.pleaseEnsureStr
        binding.latInterval.text = searchCoordinatesViewModel.latitudeIntervalStr
        binding.longInterval.text = searchCoordinatesViewModel.longitudeIntervalStr
        binding.minSecInterval.text = searchCoordinatesViewModel.minutesSecondsIntervalStr
        binding.shareButtonContainer.setBackgroundResource(R.drawable.rounded_background_green)
        binding.shareButtonText.text = resources.getText(R.string.share)
        binding.shareButtonImage.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_share_24
            )
        )
        binding.copyButtonContainer.setBackgroundResource(R.drawable.rounded_background_green)
        binding.copyButtonText.text = resources.getText(R.string.copy)
        binding.copyButtonImage.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_content_copy_24
            )
        )
        binding.goButtonContainer.setBackgroundResource(R.drawable.rounded_background_blue)
        binding.goButtonText.text = resources.getText(R.string.go)
        binding.goButtonImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_24))


        binding.shareButtonContainer.setOnClickListener {
            AppUtils.shareCoordinates(this, binding.coordinatesText.text.toString())
        }
        binding.copyButtonContainer.setOnClickListener {
            AppUtils.copyTextToClipboard(this, binding.coordinatesText.text.toString())
        }
        binding.goButtonContainer.setOnClickListener {
            // The DMS and decimal-minutes inputs are converted to decimal degrees first. The
            // decimal fragment's values are passed as they are.
            when (binding.spinner.selectedItem.toString()) {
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


    override fun onDestroy() {
        super.onDestroy()
        // The activity is unregistered only when finishing, not on a configuration change, because
        // onCreate registers the recreated activity under the same id.
        if (isFinishing) {
            GEMSearchCoordinatesView.unregisterActivity(viewId)
            // onViewClosed runs 200 ms after unregistering, on the UI handler.
            GEMApplication.uiHandler.postDelayed({
                GEMSearchCoordinatesView.onViewClosed(viewId)
            }, 200)
        }
    }

    fun showIntervalsText() {
        binding.intervalTextsContainer.visibility = View.VISIBLE
    }

    fun hideIntervalText() {
        binding.intervalTextsContainer.visibility = View.GONE
    }

    fun showButtonsAndCoordinatesText() {
        binding.buttonsCoordinatesTextContainer.visibility = View.VISIBLE
    }

    fun hideButtonsAndCoordinatesText() {
        binding.buttonsCoordinatesTextContainer.visibility = View.GONE
    }

    /**
     * Fills the text that Share and Copy send: the selected fragment's value in DMS,
     * degrees-decimal-minutes and decimal degrees, one per line. Each line after the first begins
     * with a space.
     */
    fun updateAllCoordinatesContainer() {
        // The first seven characters of the DMS label serve as the prefix on all three lines,
        // whichever format is selected. A DMS label shorter than seven characters throws
        // StringIndexOutOfBoundsException here.
        val type = searchCoordinatesViewModel.latLongDMS.substring(0, 7)
        when (binding.spinner.selectedItem.toString()) {
            searchCoordinatesViewModel.latLongDMS -> {
                val allCoordinatesText =
                    "$type: ${dmsCoordinatesFragment.getDmsString()} " +
                            "\n $type: ${dmsCoordinatesFragment.getDecimalMinutesStringFromDms()} " +
                            "\n $type: ${dmsCoordinatesFragment.getDecimalCoordinatesStringFromDms()}"
                binding.coordinatesText.text = allCoordinatesText
            }

            searchCoordinatesViewModel.latLongDecimalMinutes -> {
                val allCoordinatesText =
                    "$type: ${degreesDecimalMinutesCoordinatesFragment.getDmsStringFromDecimalMinutes()} " +
                            "\n $type: ${degreesDecimalMinutesCoordinatesFragment.getDecimalMinutesString()} " +
                            "\n $type: ${degreesDecimalMinutesCoordinatesFragment.getDecimalCoordinatesStringFromDecimalMinutes()}"
                binding.coordinatesText.text = allCoordinatesText
            }

            searchCoordinatesViewModel.latLongDecimalDegrees -> {
                val allCoordinatesText =
                    "$type: ${decimalCoordinatesFragment.getDmsStringFromDecimalCoordinates()} " +
                            "\n $type: ${decimalCoordinatesFragment.getDecimalMinutesStringFromDecimalCoordinates()} " +
                            "\n $type: ${decimalCoordinatesFragment.getDecimalCoordinatesString()}"
                binding.coordinatesText.text = allCoordinatesText
            }

        }
    }


}
