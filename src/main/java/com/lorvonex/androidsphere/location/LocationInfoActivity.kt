/*
 * Shows a dialog of live satellite status. On API 24 and up it registers a GnssStatus callback;
 * below that it adds a legacy GpsStatus listener. Each update rebuilds a map of satellite key to
 * SatelliteModel, sets the three counter fields and then calls setData. setData sorts the
 * satellites that are in use first, draws them as coloured bars and copies the counters into the
 * text views. The callbacks write avgSnr, usedSatellites and satelliteCount before they call
 * setData, because setData reads those fields for its labels and divider line.
 */
package com.lorvonex.androidsphere.location

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.LocationInfoActivityBinding

class LocationInfoActivity : GEMActivity() {

    private lateinit var binding: LocationInfoActivityBinding
    private lateinit var locationManager: LocationManager

    /**
     * Mean C/N0 of only the satellites used in the fix, or 0 when none are used. For example,
     * in-use values 30.4 and 41.6 give 72.0 / 2 = 36.0.
     */
    var avgSnr = 0f
    var usedSatellites = 0
    var satelliteCount = 0

    private lateinit var gnssStatusCallback: GnssStatus.Callback
    private lateinit var gpsStatusListener: GpsStatus.Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        isDialogActivity = true
        super.onCreate(savedInstanceState)

        binding = LocationInfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        var locationMap = hashMapOf<Int, SatelliteModel>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssStatusCallback = object : GnssStatus.Callback() {
                override fun onSatelliteStatusChanged(status: GnssStatus) {
                    // A fresh map on every update, so satellites that are no longer reported drop
                    // out of the chart.
                    locationMap = hashMapOf()
                    satelliteCount = status.satelliteCount
                    usedSatellites = 0
                    var snr = 0f

                    for (j in 0 until satelliteCount) {
                        // The constellation type goes into the high 16 bits and the svid into the
                        // low bits. For example, type 3 and svid 5 give 3 × 65536 + 5 = 196613.
                        // XAxisFormatter masks this back to 5 for the label.
                        val svn = (status.getConstellationType(j) shl 16) or status.getSvid(j)
                        // Keyed by constellation type and svid, so satellites of different
                        // constellations that share an svid keep separate bars.
                        val currentCnr = status.getCn0DbHz(j).toInt()
                        // The bar uses the truncated int, but the sum adds the raw float. The GNSS
                        // average is therefore not truncated per satellite.
                        if (status.usedInFix(j)) {
                            locationMap[svn] = SatelliteModel(currentCnr, true)
                            usedSatellites++
                            snr += status.getCn0DbHz(j)
                        } else {
                            locationMap[svn] = SatelliteModel(currentCnr, false)
                        }
                    }

                    avgSnr = if (usedSatellites > 0) {
                        snr / usedSatellites
                    } else {
                        0f
                    }

                    setData(locationMap)
                }
            }
            // If location permission is missing, the SecurityException is swallowed and no
            // callback is ever registered. The dialog then keeps its initial zero values.
            try {
                locationManager.registerGnssStatusCallback(
                    gnssStatusCallback,
                    GEMApplication.uiHandler
                )
            } catch (se: SecurityException) {
            }
        } else {
            // On older platforms the listener is only a trigger. The satellite data is fetched
            // with getGpsStatus on each event.
            gpsStatusListener = GpsStatus.Listener {
                try {
                    locationMap = hashMapOf()
                    usedSatellites = 0
                    var snr = 0f
                    // Any exception thrown while reading the status is swallowed, so that update
                    // leaves the chart and counters unchanged.
                    val status = locationManager.getGpsStatus(null)
                    if (status != null) {
                        status.satellites?.let { satellites ->
                            satelliteCount = satellites.count()
                            for (satellite in satellites) {
                                // Here the PRN alone is the key, with no constellation bits. This
                                // means keys stay below 65536 and the label mask leaves them
                                // unchanged.
                                val svn = satellite.prn
                                val currentCnr = satellite.snr.toInt()
                                // Unlike the GNSS path, this sum adds the already-truncated ints,
                                // so the average is built from whole numbers.
                                if (satellite.usedInFix()) {
                                    locationMap[svn] = SatelliteModel(currentCnr, true)
                                    usedSatellites++
                                    snr += currentCnr
                                } else {
                                    locationMap[svn] = SatelliteModel(currentCnr, false)
                                }
                            }
                            avgSnr = if (usedSatellites > 0) {
                                snr / usedSatellites
                            } else {
                                0f
                            }

                            setData(locationMap)
                        }
                    }

                } catch (ex: Exception) {
                }
            }
            locationManager.addGpsStatusListener(gpsStatusListener)
        }

        // The accuracy defaults to 0 when the extra is missing and is shown truncated, so 12.8
        // displays as "12". The title may be null.
        val accuracy = intent.getFloatExtra("accuracy", 0f)
        val title = intent.getStringExtra("title")

        binding.apply {

            // These are placeholder values until the first status update reaches setData.
            inUseText.text = getString(R.string.eStrInUse)
            inUseValue.text = "0"

            inViewText.text = getString(R.string.eStrInView)
            inViewValue.text = "0"

            accuracyText.text = getString(R.string.eStrAccuracy)
            accuracyValue.text = accuracy.toInt().toString()

            averageSnrText.text = getString(R.string.eStrAvgSnr)
            averageSnrValue.text = String.format("%.2f", 0f)

            this.title.text = title

            exitButton.setOnClickListener {
                finish()
            }

            if (isNightThemeOn) {
                exitButton.setColorFilter(Color.WHITE)
            } else {
                exitButton.setColorFilter(Color.BLACK)
            }

            // Dragging is enabled so bars beyond the visible window can be scrolled into view.
            // Pinch and double-tap zoom are off.
            satellitesChart.apply {
                isDragEnabled = true
                description = null
                setPinchZoom(false)
                setTouchEnabled(true)
                isDoubleTapToZoomEnabled = false

                xAxis.apply {
                    position = XAxis.XAxisPosition.BOTTOM
                    granularity = 1f
                    isGranularityEnabled = true
                    setDrawGridLines(false)
                }

                legend.isEnabled = false

                // Both y axes start at 0 and hide their labels, lines and grid. Bar values are
                // read only from the value labels.
                axisLeft.apply {
                    axisMinimum = 0f
                    setDrawLabels(false)
                    setDrawAxisLine(false)
                    setDrawGridLines(false)
                    xOffset = 0f
                }
                axisRight.apply {
                    axisMinimum = 0f
                    setDrawLabels(false)
                    setDrawAxisLine(false)
                    setDrawGridLines(false)
                    xOffset = 0f
                }
            }
        }
    }

    /**
     * Unregistering here stops updates as soon as the dialog is closed. The SDK check matches the
     * one in onCreate, so only the lateinit that onCreate assigned is touched.
     */
    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback)
        } else {
            locationManager.removeGpsStatusListener(gpsStatusListener)
        }
    }

    override fun onDestroy() {
        // This also covers destruction without finish being called, using the same SDK split so
        // the initialised listener is the one removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback)
        } else {
            locationManager.removeGpsStatusListener(gpsStatusListener)
        }
        super.onDestroy()
    }

    fun setData(satellitesMap: HashMap<Int, SatelliteModel>) {
        // Satellites used in the fix come first
        val satellitesMapSorted = satellitesMap.entries.sortedByDescending {
            // sortedByDescending is stable, so the original map order is kept within each group.
            // associateBy returns a LinkedHashMap, so the cast succeeds and the sorted order
            // survives.
            it.value.isInUse
        }.associateBy({ it.key }, { it.value }) as HashMap<Int, SatelliteModel>

        val satellitesEntries = mutableListOf<BarEntry>()

        // Bar index i is the x position, and keys.toList()[i] ties that index back to its
        // satellite for XAxisFormatter.
        for (i in 0 until satellitesMapSorted.size) {
            satellitesMapSorted[satellitesMapSorted.keys.toList()[i]]?.let { model ->
                val value = model.satelliteSnrValue.toFloat()

                satellitesEntries.add(BarEntry(i.toFloat(), value))
            }
        }

        SatellitesBarDataSet(satellitesEntries, "").apply {
            // There are five colours, ordered by SNR band. SatellitesBarDataSet.getColor picks one
            // of them by each entry's value rather than by position.
            setColors(
                Color.RED,
                ContextCompat.getColor(
                    this@LocationInfoActivity,
                    R.color.report_social_event_background
                ),
                Color.YELLOW,
                ContextCompat.getColor(this@LocationInfoActivity, R.color.color_light_green),
                Color.GREEN
            )

            valueFormatter = ValuesFormatter()
            valueTextColor = if (isNightThemeOn) Color.WHITE else Color.BLACK
            valueTextSize = 11f
        }.let {
            val barData = BarData(it)
            barData.isHighlightEnabled = false

            binding.apply {

                // These fields were set by the callback just before it called setData.
                inViewValue.text = satelliteCount.toString()
                inUseValue.text = usedSatellites.toString()
                averageSnrValue.text = String.format("%.2f", avgSnr)

                satellitesChart.apply {
                    val xAxis = this.xAxis
                    data = barData

                    notifyDataSetChanged()
                    invalidate()

                    // At most 10 bars are shown at once and the rest are reached by dragging. This
                    // is set after the data so it applies to the new range.
                    setVisibleXRangeMaximum(10f)

                    xAxis.valueFormatter = XAxisFormatter(satellitesMapSorted)
                    xAxis.labelCount = satellitesMapSorted.size

                    // Line separating the satellites used in the fix from the others
                    if (usedSatellites > 0) {
                        xAxis.removeAllLimitLines()
                        // The divider sits half a step after the last in-use bar. For example, 3
                        // in use sit at x 0, 1 and 2, so the line goes at 2.5, before the first
                        // unused bar.
                        val lineStart = LimitLine(usedSatellites - 0.5f)
                        lineStart.lineColor = if (isNightThemeOn) {
                            Color.WHITE
                        } else {
                            Color.BLACK
                        }
                        lineStart.lineWidth = 4f
                        xAxis.addLimitLine(lineStart)
                    } else if (usedSatellites == 0) {
                        xAxis.removeAllLimitLines()
                    }

                    // The chart is hidden entirely while no satellites are reported.
                    visibility = if (satelliteCount == 0) View.GONE else View.VISIBLE
                }
            }
        }
    }

    inner class XAxisFormatter(val map: HashMap<Int, SatelliteModel>) :
        IndexAxisValueFormatter() {

        /**
         * The x value is truncated to a bar index, and indices outside the map get a blank label.
         * The label is the low 16 bits of the key, which is the svid or PRN.
         */
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            val index = value.toInt()
            if (index >= 0 && index < map.size) {
                axis?.textColor = if (isNightThemeOn) Color.WHITE else Color.BLACK
                axis?.textSize = 12f
                axis?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                return (map.keys.toList()[index] and 0xFFFF).toString()
            }
            return ""
        }
    }

    class ValuesFormatter : IValueFormatter {
        override fun getFormattedValue(
            entryValue: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            // Values are drawn as whole numbers, which matches the truncated SNR ints.
            return entryValue.toInt().toString()
        }
    }

    inner class SatellitesBarDataSet(yValues: List<BarEntry>, label: String) :
        BarDataSet(yValues, label) {
        // Bar color depends on the SNR range of the entry
        override fun getColor(index: Int): Int {
            // The bands are: 0 to 9 uses colour 0, 10 to 19 colour 1, 20 to 29 colour 2, 30 to 49
            // colour 3, and everything else colour 4, including 50 and above or negative values.
            // For example, 35 gives mColors[3].
            val yValue = entries[index].y.toInt()

            return if (yValue in 0..9) {
                mColors[0]
            } else if (10 <= yValue && yValue < 20) {
                mColors[1]
            } else if (20 <= yValue && yValue < 30) {
                mColors[2]
            } else if (30 <= yValue && yValue < 50) {
                mColors[3]
            } else {
                mColors[4]
            }
        }
    }
}
