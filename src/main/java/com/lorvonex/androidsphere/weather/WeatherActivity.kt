/*
 * Shows a weather screen for the weather view whose id arrives in the "viewId" intent extra, and
 * keeps that view informed through GEMWeatherView and GEMSdk. onCreate registers the activity,
 * builds a WeatherViewModel for the id, loads it, picks a day or night background from its
 * dayLight flag, and sets up the toolbar, the Now/Hourly/Daily toggle buttons and one shared
 * RecyclerView. Three inner adapters read their starting lists from the view model, and the toggle
 * listener decides which of them the list shows. The public refresh methods reload one section in
 * the view model and then push it into the matching adapter or views. The first current-conditions
 * refresh also reveals the buttons. When the activity finishes, it unregisters and reports the
 * closed view after a delay.
 */
package com.lorvonex.androidsphere.weather

import android.os.Bundle
import android.view.View
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.WeatherActivityBinding
import kotlin.math.min

class WeatherActivity : GEMActivity() {
    private lateinit var binding: WeatherActivityBinding
    /**
     * Defaults to 0 when the intent has no "viewId" extra, and every GEMWeatherView call from this
     * activity passes this same id.
     */
    private var viewId: Long = 0
    /**
     * The three adapters stay null until the end of onCreate, which an unknown dayLight value
     * never reaches; the refresh methods use safe calls, so they then update no list.
     */
    private var hourlyAdapter: HourlyAdapter? = null
    private var dailyAdapter: DailyAdapter? = null
    private var currentConditionsAdapter: CurrentConditionsAdapter? = null
    private lateinit var weatherViewModel: WeatherViewModel
    /**
     * One decoration instance is shared by every tab, so it can be removed by identity when the
     * hourly or daily list is shown.
     */
    private lateinit var itemDecoration: DividerItemDecoration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WeatherActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewId = intent.getLongExtra("viewId", 0)

        // Register the activity for this view.
        GEMWeatherView.registerActivity(viewId, this@WeatherActivity)

        // Notify that the activity has been created.
        GEMSdk.post { GEMWeatherView.didCreateView(viewId) }

        // A custom factory is needed because WeatherViewModel takes the view id in its
        // constructor; ViewModelProvider only calls it when this activity has no WeatherViewModel
        // stored yet.
        weatherViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == WeatherViewModel::class.java) {
                    @Suppress("UNCHECKED_CAST")
                    return WeatherViewModel(viewId) as T
                } else {
                    // Any other requested class fails at once, so this factory can only ever build
                    // WeatherViewModel.
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
            }
        })[WeatherViewModel::class.java]

        // Initialize toolbar and set its properties.
        setSupportActionBar(binding.toolbar)
        // supportActionBar is read after setSupportActionBar, so the toolbar receives the
        // back-arrow indicator.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be resolved, the decoration keeps its default divider.
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let {
            itemDecoration.setDrawable(it)
        }

        // This must run before the dayLight, title and button texts are read below, and before the
        // adapters are built, since their init blocks copy lists from the view model.
        weatherViewModel.load()

        // An unknown day light value leaves the rest of the screen uninitialized.
        when (weatherViewModel.dayLight) {
            "1" -> binding.root.setBackgroundResource(R.drawable.weather_day_background)
            "0" -> binding.root.setBackgroundResource(R.drawable.weather_night_background)
            else -> return
        }

        // An empty title leaves the toolbar title with the visibility set in the layout.
        if (weatherViewModel.title.isNotEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = weatherViewModel.title
        }

        // setTopButtons checks the Now button before it attaches its listener, so the default
        // selection sends nothing to the SDK.
        setTopButtons()

        // Initialize the RecyclerView.
        binding.weatherList.apply {
            layoutManager = LinearLayoutManager(this@WeatherActivity)
            // The list scrolls with its parent instead of handling nested scrolling itself, and
            // its size does not change with its contents.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        // Initialize the adapters.
        currentConditionsAdapter = CurrentConditionsAdapter()
        // These are created last so that each adapter's init block sees the lists that load() has
        // filled.
        hourlyAdapter = HourlyAdapter()
        dailyAdapter = DailyAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real close, not a recreation such as a rotation, unregisters the view and reports
        // it closed.
        if (isFinishing) {
            // Unregister the activity and notify that the view was closed.
            GEMWeatherView.unregisterActivity(viewId)
            // The close notice goes through the UI handler 200 ms after unregistering, rather than
            // at once.
            GEMApplication.uiHandler.postDelayed({
                GEMWeatherView.onViewClosed(viewId)
            }, 200)
        }
    }

    /**
     * Shows the view model's current-conditions name/value pairs in the shared list under a
     * divider decoration.
     */
    inner class CurrentConditionsAdapter : GEMGenericAdapter<CurrentConditionsExtraInfoItem>() {
        inner class CurrentConditionsViewHolder(view: View) :
            GEMGenericViewHolder<CurrentConditionsExtraInfoItem>(view) {

            private val currentConditionName: TextView =
                view.findViewById(R.id.current_condition_name)
            private val currentConditionValue: TextView =
                view.findViewById(R.id.current_condition_value)

            /**
             * A null item leaves the texts the recycled holder already showed.
             */
            override fun bind(data: CurrentConditionsExtraInfoItem?, position: Int) {
                data?.apply {
                    currentConditionName.text = name
                    currentConditionValue.text = value
                }
            }
        }

        override fun getLayoutId(position: Int): Int {
            // Return the layout resource ID for each item.
            return R.layout.current_conditions_list_item

        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<CurrentConditionsExtraInfoItem> {
            return CurrentConditionsViewHolder(view)
        }

        /**
         * Seeds the adapter with the list present when it is built; later changes arrive through
         * setItems in setCurrentConditionsViews.
         */
        init {
            setListItems(weatherViewModel.currentConditionsExtraList)
        }
    }

    /**
     * Shows hourly forecast cards in the shared weather_list_item layout, leaving its
     * low-temperature field untouched.
     */
    inner class HourlyAdapter : GEMGenericAdapter<HourlyItem>() {

        inner class HourlyViewHolder(view: View) : GEMGenericViewHolder<HourlyItem>(view) {

            private val hour: TextView = view.findViewById(R.id.text)
            private val date: TextView = view.findViewById(R.id.description)
            private val temperature: TextView = view.findViewById(R.id.high_temperature)
            private val image: ImageView = view.findViewById(R.id.weather_icon)

            override fun bind(data: HourlyItem?, position: Int) {
                if (data != null) {
                    image.setImageBitmap(data.image)
                    hour.text = data.hour
                    date.text = data.date
                    temperature.text = data.temperature

                    // Each size is capped, never raised: with a current size of 20px and a cap of
                    // 16px the text becomes min(20, 16) = 16px, and because the current size is
                    // read on every bind, a recycled view stays at or below its cap.
                    val mediumTextSize = resources.getDimension(R.dimen.max_medium_text_size)
                    date.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(date.textSize, mediumTextSize)
                    )

                    val standardTextSize =
                        resources.getDimension(R.dimen.max_standard_text_size)
                    hour.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(hour.textSize, standardTextSize)
                    )

                    val bigTextSize =
                        resources.getDimension(R.dimen.max_big_text_size)
                    temperature.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(temperature.textSize, bigTextSize)
                    )

                    // Hours during the day get a black card at alpha 30 on a daylight screen, or a
                    // light gray card at alpha 60 on a night screen; hours at night always get a
                    // black card at alpha 60.
                    if (data.isDuringDay) {
                        if (weatherViewModel.dayLight == "1") {
                            // The cast requires the root of weather_list_item to be a
                            // MaterialCardView, and the alpha is set on the item background before
                            // the card color changes.
                            itemView.background.alpha = 30
                            (itemView as MaterialCardView).setCardBackgroundColor(Color.BLACK)
                        } else {
                            itemView.background.alpha = 60
                            (itemView as MaterialCardView).setCardBackgroundColor(Color.LTGRAY)
                        }
                    } else {
                        itemView.background.alpha = 60
                        (itemView as MaterialCardView).setCardBackgroundColor(Color.BLACK)

                    }
                }
            }
        }

        override fun getLayoutId(position: Int): Int {
            // Return the layout resource ID for each item.
            return R.layout.weather_list_item
        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<HourlyItem> {
            return HourlyViewHolder(view)
        }

        init {
            setListItems(weatherViewModel.hourlyItemsList)
        }
    }

    /**
     * Shows daily forecast cards in the same layout as the hourly ones, and also fills the
     * low-temperature field.
     */
    inner class DailyAdapter : GEMGenericAdapter<DailyItem>() {

        inner class DailyViewHolder(view: View) : GEMGenericViewHolder<DailyItem>(view) {

            private val day: TextView = view.findViewById(R.id.text)
            private val date: TextView = view.findViewById(R.id.description)
            private val highTemperature: TextView = view.findViewById(R.id.high_temperature)
            private val lowTemperature: TextView = view.findViewById(R.id.low_temperature)
            private val image: ImageView = view.findViewById(R.id.weather_icon)

            override fun bind(data: DailyItem?, position: Int) {
                if (data != null) {
                    day.text = data.day
                    date.text = data.date
                    highTemperature.text = data.highTemperature
                    // The bold typeface is set on every bind, so recycled views also keep the high
                    // temperature bold.
                    highTemperature.typeface = Typeface.DEFAULT_BOLD
                    image.setImageBitmap(data.image)
                    // The low value is shown after a slash, for example "12" becomes "/ 12".
                    lowTemperature.text = String.format("/ %s", data.lowTemperature)


                    val mediumTextSize =
                        resources.getDimension(R.dimen.max_medium_text_size)
                    day.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(day.textSize, mediumTextSize)
                    )

                    val standardTextSize =
                        resources.getDimension(R.dimen.max_standard_text_size)
                    date.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(date.textSize, standardTextSize)
                    )
                    // The low temperature shares the date's standard-size cap, so both texts end
                    // at the same maximum size.
                    lowTemperature.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(lowTemperature.textSize, standardTextSize)
                    )

                    val textSize = resources.getDimension(R.dimen.max_big_text_size)
                    highTemperature.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        min(highTemperature.textSize, textSize)
                    )
                    // An empty low temperature hides the view and frees its space; otherwise a
                    // recycled view that was hidden is shown again.
                    if (data.lowTemperature.isNotEmpty()) {
                        lowTemperature.visibility = View.VISIBLE
                    } else
                        lowTemperature.visibility = View.GONE
                    // Daily card colors depend only on the screen's dayLight flag: dark gray at
                    // alpha 30 for "1", and light gray at alpha 60 for anything else.
                    if (weatherViewModel.dayLight == "1") {
                        itemView.background.alpha = 30
                        (itemView as MaterialCardView).setCardBackgroundColor(Color.DKGRAY)
                    } else {
                        itemView.background.alpha = 60
                        (itemView as MaterialCardView).setCardBackgroundColor(Color.LTGRAY)
                    }
                }
            }
        }

        override fun getLayoutId(position: Int): Int {
            // Return the layout resource ID for each item.
            return R.layout.weather_list_item

        }

        override fun getViewHolder(
            view: View,
            viewType: Int
        ): GEMGenericViewHolder<DailyItem> {
            return DailyViewHolder(view)
        }

        init {
            setListItems(weatherViewModel.dailyItemsList)
        }
    }

    /**
     * Function that shows a loading bar.
     */
    fun showBusyIndicator() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Function that hide the loading bar.
     */
    fun hideBusyIndicator() {
        // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the views
        // around it.
        binding.progressBar.visibility = View.INVISIBLE
    }

    /**
     * Function that refreshes the current conditions data.
     */
    fun refreshCurrentConditions() {
        // Load the current conditions data.
        weatherViewModel.loadCurrentConditions()

        // Show current conditions view and its data while the now tab is checked.
        if (binding.buttonsContainer.checkedButtonId == binding.nowButton.id) {
            // With another tab checked, the new data stays in the view model and is drawn when Now
            // is selected, since onTopButtonClick then calls setCurrentConditionsViews.
            setCurrentConditionsViews()
        }

        // The buttons are first revealed by the first current-conditions refresh; every later call
        // returns here.
        if (binding.buttonsContainer.visibility == View.VISIBLE) {
            return
        }
        // Make the list of buttons visible
        binding.buttonsContainer.visibility = View.VISIBLE
    }

    /**
     * Function that refreshes the hourly info data.
     */
    fun refreshHourlyInfo() {
        // Load the hourly data.
        weatherViewModel.loadHourlyInfo()

        // Does nothing if the adapter was never created, but the view model still holds the new
        // hourly list.
        hourlyAdapter?.setItems(weatherViewModel.hourlyItemsList)
    }

    /**
     * Function that refreshes the daily info data.
     */
    fun refreshDailyInfo() {
        // Load the daily data.
        weatherViewModel.loadDailyInfo()

        // Like the hourly refresh, this only updates the adapter object; the list shows it only
        // while the Daily tab holds that adapter.
        dailyAdapter?.setItems(weatherViewModel.dailyItemsList)
    }

    /**
     * Function that prepares the buttons and set up the listener that handle their selection.
     */
    private fun setTopButtons() {
        // Set the texts of the buttons.
        binding.nowButton.text = weatherViewModel.nowText
        // The button labels come from the view model, so load() must have filled them before this
        // runs.
        binding.hourlyButton.text = weatherViewModel.hourlyText
        binding.dailyButton.text = weatherViewModel.dailyText

        // Set the default selected button.
        binding.buttonsContainer.check(binding.nowButton.id)

        // Setup the listener for button click events.
        with(weatherViewModel) {
            // The listener reads selectedButtonIndex and other members through the with-receiver
            // on the view model.
            binding.buttonsContainer.addOnButtonCheckedListener { _, checkedId, isChecked ->
                // Only handle the event when a button is checked (ignore uncheck events).
                if (!isChecked) return@addOnButtonCheckedListener

                // Maps the checked button to a TWeatherInfoType ordinal; an unknown id counts as
                // Now.
                val selectedTabIndex = when (checkedId) {
                    binding.nowButton.id -> GEMWeatherView.TWeatherInfoType.ENow.ordinal
                    binding.hourlyButton.id -> GEMWeatherView.TWeatherInfoType.EHourly.ordinal
                    binding.dailyButton.id -> GEMWeatherView.TWeatherInfoType.EDaily.ordinal
                    else -> GEMWeatherView.TWeatherInfoType.ENow.ordinal
                }

                // Notify the SDK that a button was selected.
                GEMSdk.post {
                    // The SDK is told the tab ordinal through GEMSdk.post rather than by a direct
                    // call.
                    GEMWeatherView.didTapWeatherInfoType(
                        viewId,
                        selectedTabIndex
                    )
                }
                // onTopButtonClick compares the new tab with the stored index, so it must run
                // before the index is updated on the next step.
                onTopButtonClick(selectedTabIndex)

                // Update the selected button index.
                selectedButtonIndex = selectedTabIndex
            }
        }
    }

    /**
     * Function that prepares the buttons UI and the adapter to be used on each case.
     */
    private fun onTopButtonClick(selectedTab: Int) {
        // Choosing the tab that is already selected changes nothing in the UI.
        if (selectedTab != weatherViewModel.selectedButtonIndex) {
            when (selectedTab) {
                // NOW button is selected.
                GEMWeatherView.TWeatherInfoType.ENow.ordinal -> {
                    // Show the current conditions view.
                    setCurrentConditionsViews()
                }
                // HOURLY button is selected.
                GEMWeatherView.TWeatherInfoType.EHourly.ordinal -> {
                    // Hide the current conditions extra view and its decoration.
                    binding.currentConditionContainer.visibility = View.GONE
                    // The hourly and daily lists are shown without the divider that the
                    // current-conditions list uses.
                    binding.weatherList.removeItemDecoration(itemDecoration)
                    binding.weatherList.adapter = hourlyAdapter
                }
                // DAILY button is selected.
                GEMWeatherView.TWeatherInfoType.EDaily.ordinal -> {
                    // Hide the current conditions extra view and its decoration.
                    binding.currentConditionContainer.visibility = View.GONE
                    binding.weatherList.removeItemDecoration(itemDecoration)
                    binding.weatherList.adapter = dailyAdapter
                }
            }
        }
    }

    /**
     * Shows the current conditions view and its data.
     */
    private fun setCurrentConditionsViews() {
        // Make the current conditions view visible.
        binding.currentConditionContainer.visibility = View.VISIBLE

        // Set data for each view.
        binding.currentConditionImage.setImageBitmap(weatherViewModel.currentConditionsImage)
        // Every field is read from the view model here, so the view model must have been loaded
        // first.
        binding.currentConditionDescription.text = weatherViewModel.descriptionText
        binding.temperature.text = weatherViewModel.temperatureText
        binding.temperatureUnit.text = weatherViewModel.temperatureUnit
        binding.temperatureDescription.text = weatherViewModel.temperatureDescription
        // An empty temperature description hides its view and frees its space.
        if (weatherViewModel.temperatureDescription.isNotEmpty()) {
            binding.temperatureDescription.visibility = View.VISIBLE
        } else {
            binding.temperatureDescription.visibility = View.GONE
        }
        binding.localTime.text = weatherViewModel.localTime
        binding.updatedAt.text = weatherViewModel.updatedAt
        // An empty place name falls back to the coordinates text.
        if (weatherViewModel.place.isNotEmpty()) {
            binding.place.text = weatherViewModel.place
        } else {
            binding.place.text = weatherViewModel.coordinates
        }

        // An unknown day light value leaves the list untouched.
        when (weatherViewModel.dayLight) {
            "1" -> binding.root.setBackgroundResource(R.drawable.weather_day_background)
            "0" -> binding.root.setBackgroundResource(R.drawable.weather_night_background)
            else -> return
        }

        // Add divider to the weather list.
        binding.weatherList.removeItemDecoration(itemDecoration)
        // The decoration is removed before it is added, so repeated calls never stack two dividers
        // on the list.
        binding.weatherList.addItemDecoration(itemDecoration)

        // Set the adapter for the weather list.
        binding.weatherList.adapter = currentConditionsAdapter

        // Set the data for the adapter.
        currentConditionsAdapter?.setItems(weatherViewModel.currentConditionsExtraList)
    }
}
