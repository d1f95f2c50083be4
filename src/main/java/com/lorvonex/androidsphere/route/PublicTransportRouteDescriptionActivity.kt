/*
 * Shows the engine's public transport route description for the viewId passed in the intent, as a
 * list of segment rows, one arrival row and an optional agency row. onCreate registers the
 * activity under that id with GEMPublicTransportRouteDescriptionView and builds the view model
 * through GEMViewModelFactory(viewId). It then loads the items and hands the list an inner adapter
 * that reads routeItem and agencyText from the view model on every call. Taps on a segment, a stop
 * or an instruction are posted to GEMSdk as actions carrying the item index, and the agency row
 * opens AgenciesActivity. The close is reported to the view only when the activity really
 * finishes.
 */
package com.lorvonex.androidsphere.route

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.databinding.PtRouteDescriptionActivityBinding
import com.lorvonex.androidsphere.databinding.PtRouteDescriptionAgencyInfoBinding
import com.lorvonex.androidsphere.databinding.PtRouteDescriptionItemBinding
import com.lorvonex.androidsphere.databinding.PtRouteDescriptionItemLastBinding
import com.lorvonex.androidsphere.databinding.PtRouteDescriptionStationItemBinding
import com.lorvonex.androidsphere.route.model.RouteSegmentItem
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportRouteDescriptionViewModel
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import kotlin.jvm.internal.Ref

/**
 * The description of the public transport route the engine shows: one row per segment (its station, line, stops
 * or walking instructions), the arrival, then the agencies that run it.
 */
class PublicTransportRouteDescriptionActivity : GEMActivity() {
    /**
     * Set in onCreate before any other use.
     */
    private lateinit var binding: PtRouteDescriptionActivityBinding
    private lateinit var publicTransportRouteDescriptionViewModel: PublicTransportRouteDescriptionViewModel
    /**
     * The engine's id for this view, read from the "viewId" extra (0 when absent). It is the key
     * for registration, for the view model factory and for the close report.
     */
    var viewId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PtRouteDescriptionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        viewId = intent.getLongExtra("viewId", 0)
        GEMPublicTransportRouteDescriptionView.registerView(viewId, this)
        publicTransportRouteDescriptionViewModel = ViewModelProvider(this, GEMViewModelFactory(viewId))
            .get(PublicTransportRouteDescriptionViewModel::class.java)

        // Must run before the title is read and the adapter is set, because both read what this
        // call loads.
        publicTransportRouteDescriptionViewModel.loadItems()
        binding.toolbarTitle.text = publicTransportRouteDescriptionViewModel.title
        // The adapter is set once; each row is built from the view model's current data whenever
        // the list asks for it.
        binding.routeDescriptionItemsList.adapter = RouteDescriptionAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a real finish reports the close; a configuration change keeps the view.
        if (isFinishing) {
            GEMPublicTransportRouteDescriptionView.onViewClosed(viewId)
        }
    }

    /**
     * Rows: the segments, then the arrival at the last segment's stop, then the agency info when the engine
     * gives one.
     */
    inner class RouteDescriptionAdapter : BaseAdapter() {
        /**
         * These are getters, so every adapter call sees the view model's current route item and
         * agency text.
         */
        private val routeItem get() = publicTransportRouteDescriptionViewModel.routeItem
        private val agencyText get() = publicTransportRouteDescriptionViewModel.agencyText

        /**
         * With no segments the list is empty, and there is no arrival row either.
         */
        override fun getCount(): Int {
            if (routeItem.segmentCounts == 0) return 0
            // One extra row for the arrival, and a second for the agencies when agencyText is
            // non-empty. For example, 3 segments plus agency text give 5 rows: positions 0–2 are
            // segments, 3 is the arrival and 4 is the agency row.
            return routeItem.segmentCounts + if (agencyText.isNotEmpty()) 2 else 1
        }

        /**
         * Returns null for the arrival and agency positions, because they lie past tripSegments.
         */
        override fun getItem(position: Int): Any? = routeItem.tripSegments.getOrNull(position)

        override fun getItemId(position: Int) = position.toLong()

        /**
         * Must match the three values that getItemViewType can return (0, 1 and 2).
         */
        override fun getViewTypeCount() = 3

        override fun getItemViewType(position: Int) = when {
            position < routeItem.segmentCounts -> 0
            position == routeItem.segmentCounts -> 1
            else -> 2
        }

        /**
         * convertView is not reused, so every call inflates a fresh row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            when (getItemViewType(position)) {
                // A null segment is drawn from a default RouteSegmentItem, whose texts are all
                // empty.
                0 -> getSegmentView(position, routeItem.tripSegments[position] ?: RouteSegmentItem(), parent)
                // The arrival row sits at position segmentCounts, so position - 1 is the last
                // segment; its arrival time and stop station are shown.
                1 -> getLastView(routeItem.tripSegments[position - 1] ?: RouteSegmentItem(), parent)
                else -> getAgencyInfoView(parent)
            }

        private fun getSegmentView(position: Int, segment: RouteSegmentItem, parent: ViewGroup): View {
            val item = PtRouteDescriptionItemBinding.inflate(layoutInflater, parent, false)
            // The engine counts its items from the segment index plus one.
            val itemIndex = Ref.IntRef()
            // itemIndex is a single mutable box shared by ItemTapAction and the pre-draw runnables
            // below. The per-row stop and instruction actions receive a copy of its current int
            // value instead.
            itemIndex.element = position + 1

            item.segmentDepartTime.text = segment.departureTime
            item.segmentStartStation.text = segment.startStationName
            item.segmentIcon.setImageBitmap(segment.icon)
            item.segmentLineName.text = segment.name
            item.segmentLineName.setTextColor(segment.foregroundColor)
            item.segmentLineName.setBackgroundColor(segment.backgroundColor)
            item.segmentTowards.text = segment.toBLineName
            item.segmentPlatform.text = segment.stationPlatform
            item.segmentStationTimeInfo.text = segment.stationTimeInfo
            item.segmentStationTimeInfo.setTextColor(segment.stationTimeInfoColor)
            item.segmentSupportLineInfo.text = segment.supportLineInfo
            item.segmentStayOnSameVehicle.text = segment.stayOnSameVehicle
            // Two spaces separate time and distance, and trim drops the padding when either part
            // is empty. For example, "5 min" with "" shows "5 min".
            item.segmentTimeToNextStation.text =
                "${segment.timeToNextStation}  ${segment.distanceToNextStation}".trim()
            item.segmentArriveTime.text = segment.arrivalTime

            // A ride lists its stops, a walk its instructions; a tap on either goes to the engine as this item.
            val rows = if (segment.isWalk) {
                // A walk row shows the instruction's simpleText, which stays null when the
                // instruction itself is null.
                segment.routeInstructionsList.orEmpty().map { it?.simpleText to PedestrianInstructionTapAction(itemIndex.element) }
            } else {
                segment.stopNames.orEmpty().map { it to StationTapAction(itemIndex.element) }
            }
            rows.forEach { (text, tapAction) ->
                val row = PtRouteDescriptionStationItemBinding.inflate(layoutInflater, item.segmentStationsContainer, true)
                row.segmentStationName.text = text
                row.root.setOnClickListener { GEMSdk.post(tapAction) }
            }
            // A tap anywhere else on the segment posts the shared index box itself, not a copy of
            // its value.
            item.root.setOnClickListener { GEMSdk.post(ItemTapAction(itemIndex)) }

            // The line beside the rows is drawn from their heights, measured as they are first drawn.
            OneShotPreDrawListener.add(
                item.segmentStartStation,
                SegmentStartStationPreDrawRunnable(item.segmentStartStation, item.segmentStartStation, itemIndex)
            )
            // Each runnable runs once, just before its view is first drawn, and then removes
            // itself. That is when the view's laid-out size is known.
            OneShotPreDrawListener.add(
                item.segmentStationTimeInfo,
                StationTimeInfoPreDrawRunnable(item.segmentStationTimeInfo, itemIndex, item.segmentStationTimeInfo)
            )
            OneShotPreDrawListener.add(
                item.segmentSupportLineInfo,
                SupportLinePreDrawRunnable(item.segmentSupportLineInfo, itemIndex, item.segmentSupportLineInfo)
            )
            OneShotPreDrawListener.add(
                item.segmentTowards,
                SegmentTowardsPreDrawRunnable(item.segmentTowards, itemIndex, item.segmentTowards)
            )
            OneShotPreDrawListener.add(
                item.segmentPlatform,
                SegmentPlatformPreDrawRunnable(item.segmentPlatform, itemIndex, item.segmentPlatform)
            )
            OneShotPreDrawListener.add(
                item.segmentTimeToNextStation,
                TimeToNextStationPreDrawRunnable(
                    item.segmentTimeToNextStation, itemIndex, item.segmentTimeToNextStation
                )
            )
            // The stops container's runnable is given only the container, not the item index.
            OneShotPreDrawListener.add(
                item.segmentStationsContainer, StationsListPreDrawRunnable(item.segmentStationsContainer)
            )
            return item.root
        }

        private fun getLastView(lastSegment: RouteSegmentItem, parent: ViewGroup): View {
            val last = PtRouteDescriptionItemLastBinding.inflate(layoutInflater, parent, false)
            // This row shows only where the trip ends: the last segment's arrival time and stop
            // station.
            last.segmentArriveTime.text = lastSegment.arrivalTime
            last.segmentArriveStation.text = lastSegment.stopStationName
            return last.root
        }

        private fun getAgencyInfoView(parent: ViewGroup): View {
            val agencyInfo = PtRouteDescriptionAgencyInfoBinding.inflate(layoutInflater, parent, false)
            agencyInfo.agencyInfo.text = agencyText
            // The tap starts AgenciesActivity with no extras.
            agencyInfo.root.setOnClickListener {
                startActivity(Intent(this@PublicTransportRouteDescriptionActivity, AgenciesActivity::class.java))
            }
            return agencyInfo.root
        }
    }
}
