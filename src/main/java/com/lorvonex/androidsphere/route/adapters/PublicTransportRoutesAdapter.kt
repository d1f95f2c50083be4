/*
 * Turns the route items held by RoutesViewModel into list rows for one of two layouts chosen by
 * viewType: a standalone list framed by an earlier row and a later row, or a horizontal list.
 * loadList pulls the items from the view model and, in the standalone layout, pads them with one
 * blank item at each end. getLayoutId maps each position to a layout id, and getViewHolder maps
 * that id to one of the two holder classes. The item holder rebuilds the row's segment strip on
 * every bind, calling fillSegmentViews before each segment to inflate a fresh set of views into
 * the shared segmentViews field. No tap is handled locally: every click posts a call to
 * GEMPublicTransportRoutesView through GEMSdk.post, tagged with viewId and a route or segment
 * index.
 */
package com.lorvonex.androidsphere.route.adapters

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.route.GEMPublicTransportRoutesView
import com.lorvonex.androidsphere.route.GEMPublicTransportRoutesView.TPublicTransportRoutesViewType
import com.lorvonex.androidsphere.route.RoutesViewModel
import com.lorvonex.androidsphere.route.model.RouteItem
import com.lorvonex.androidsphere.route.model.TRouteSegmentViews
import com.lorvonex.androidsphere.utils.AppUtils

import kotlin.math.min

/**
 * viewType is compared against TPublicTransportRoutesViewType ordinals throughout. A value
 * matching neither EStandAloneView nor EHorizontalMapList gets the plain route_item layout and
 * none of the per-mode margins or click handlers.
 */
class PublicTransportRoutesAdapter(val activity: GEMActivity,
                                   val viewId: Long,
                                   val viewType: Int,
                                   val viewModel: RoutesViewModel) :
    GEMGenericAdapter<RouteItem>() {
    /**
     * Scratch holder that each fillSegmentViews call resets and refills. Its views stay valid only
     * until the next call, so bind copies them into locals straight after filling.
     */
    private val segmentViews = TRouteSegmentViews()

    /**
     * Loads the items at construction, so the first bind already has data.
     */
    init {
        loadList()
    }

    private fun loadList() {
        viewModel.loadListItems()
        listItems = viewModel.routesItemsList
        // Pads the standalone list so its ends can host the earlier and later rows. For example, 3
        // routes give 5 items: position 0 is earlier, positions 1 to 3 are routes, and position 4
        // is later.
        if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
            listItems.add(0, RouteItem()) // add empty item for earlier text view
            listItems.add(RouteItem()) // add empty item for later text view
        }
    }

    /**
     * The adapter does not observe the view model, so this must be called after its routes change.
     * It reloads the items and rebinds every row.
     */
    fun refresh() {
        loadList()
        notifyDataSetChanged()
    }

    override fun getLayoutId(position: Int): Int {
        // In standalone mode the first and last positions are the padding items and get the
        // text-row layout. Every other position gets a route row.
        if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
            return when (position) {
                0, listItems.size - 1 -> R.layout.public_transport_routes_text_list_item
                else -> R.layout.route_item
            }
        } else if (viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) {
            return R.layout.route_item_horizontal_list
        }
        return R.layout.route_item
    }

    /**
     * The viewType parameter shadows the adapter's own field and holds a layout id, the value
     * returned by getLayoutId. route_item_horizontal_list has no branch of its own and falls to
     * the item holder through else.
     */
    override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<RouteItem> {
        return when (viewType) {
            R.layout.public_transport_routes_text_list_item -> {
                PublicTransportRoutesTextViewHolder(view)
            }

            R.layout.route_item -> {
                PublicTransportRoutesItemViewHolder(view)
            }

            else -> PublicTransportRoutesItemViewHolder(view)
        }
    }

    /**
     * Inflates route_item_extra with no parent and keeps references to its children. It then
     * removes all of them from the inflated layout, because addView on a child that still has a
     * parent throws IllegalStateException. It returns true on every path, so whether a segment
     * view gets added depends only on the null checks made in bind.
     */
    private fun fillSegmentViews(): Boolean {
        segmentViews.reset()
        // Inflate fresh segment views and detach them so they can be added to another container
        val viewLayout: LinearLayout? = View.inflate(
            activity,
            R.layout.route_item_extra, null
        ) as LinearLayout?

        if (viewLayout != null) {
            segmentViews.iconView = viewLayout.findViewById(R.id.transport_mean_extra_icon)
            segmentViews.textView = viewLayout.findViewById(R.id.transport_mean_extra_text)
            segmentViews.travelTimeContainerView = viewLayout.findViewById(R.id.transport_travel_time_extra_container)
            segmentViews.travelTimeValueView = viewLayout.findViewById(R.id.transport_travel_extra_time_value)
            segmentViews.travelTimeUnitView = viewLayout.findViewById(R.id.transport_travel_extra_time_unit)
            segmentViews.separatorView = viewLayout.findViewById(R.id.transport_mean_extra_separator)
            viewLayout.removeAllViews()
        }
        return true
    }

    /**
     * Binds one route row: background and selection highlight, per-mode spacing and taps, the time
     * texts, a strip of segment views, and the standalone extra-info lines.
     */
    inner class PublicTransportRoutesItemViewHolder(view: View) : GEMGenericViewHolder<RouteItem>(view) {

        /**
         * Saved on the first bind so the selection highlight can later be undone on a recycled
         * holder.
         */
        private var defaultBackground: Drawable? = null
        private val tripTimeIntervalView: TextView = view.findViewById(R.id.trip_time_interval)
        private val tripDurationView: TextView = view.findViewById(R.id.trip_duration)
        private val routeDescriptionContainer: LinearLayout = view.findViewById(R.id.route_description_container)
        /**
         * These five views are looked up only in standalone mode and stay null otherwise.
         */
        private var walkDistTimeView: TextView? = null
        private var tripFareView: TextView? = null
        private var tripFrequencyView: TextView? = null
        private var tripChangesView: TextView? = null
        private var tripWarningView: TextView? = null

        init {
            if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
                walkDistTimeView = view.findViewById(R.id.trip_walk_dist_time)
                tripFareView = view.findViewById(R.id.trip_fare)
                tripFrequencyView = view.findViewById(R.id.trip_frequency)
                tripChangesView = view.findViewById(R.id.trip_changes)
                tripWarningView = view.findViewById(R.id.trip_warning)
            }
        }

        override fun bind(data: RouteItem?, position: Int) {
            if (data == null) return

            // This capture must happen before the highlight below replaces the background.
            // Otherwise the saved default would be the highlight drawable.
            if (defaultBackground == null) {
                defaultBackground = itemView.background
            }

            // selectedItemIndex counts routes, while position also counts the leading earlier row,
            // so the selected row sits at selectedItemIndex + 1. For example, index 0 highlights
            // position 1. A negative index means no row is highlighted.
            val selectedItemIndex = viewModel.selectedItemIndex
            // Color list background if route item is selected
            if ((position == (selectedItemIndex + 1)) && (selectedItemIndex >= 0) && (selectedItemIndex < listItems.size) &&
                (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal)
            ) {
                // Loads the rounded drawable first, then recolors it to match the current theme.
                itemView.setBackgroundResource(R.drawable.rounded_border_white_background) // Setting white background that will be taken by this drawable
                if (activity.isNightThemeOn) {
                    AppUtils.setBackgroundColor(itemView.background, ContextCompat.getColor(activity, R.color.color_surface_dark))
                } else {
                    AppUtils.setBackgroundColor(itemView.background, Color.WHITE)
                }
            } else {
                // Recolors the saved default for the current theme before restoring it, so a
                // recycled row drops any earlier highlight.
                defaultBackground?.let {
                    AppUtils.setBackgroundColor(it, if (activity.isNightThemeOn) ContextCompat.getColor(activity, R.color.color_surface_dark) else Color.WHITE)
                }

                itemView.background = defaultBackground
            }
            if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
                val marginTop = activity.resources.getDimension(R.dimen.list_item_padding).toInt()
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = marginTop

                val outValue = TypedValue()
                // getDimension is given outValue.resourceId rather than the resolved value. This
                // relies on the theme attribute pointing at a dimension resource.
                activity.theme.resolveAttribute(com.google.android.material.R.attr.listPreferredItemPaddingLeft, outValue, true)
                val horizontalPaddingPx = activity.resources.getDimension(outValue.resourceId).toInt()
                val verticalPaddingPx = activity.resources.getDimension(R.dimen.route_list_item_padding).toInt()
                itemView.setPadding(
                    horizontalPaddingPx,
                    verticalPaddingPx,
                    horizontalPaddingPx,
                    verticalPaddingPx
                )
                val marginPx = activity.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = marginPx
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = marginPx

                // Subtracts 1 to turn the list position back into a route index, skipping the
                // earlier row. For example, position 2 reports route 1. The position is captured
                // at bind time.
                itemView.setOnClickListener {
                    GEMSdk.post { GEMPublicTransportRoutesView.didTapItem(viewId, position - 1) }
                }
                routeDescriptionContainer.setOnClickListener {
                    GEMSdk.post { GEMPublicTransportRoutesView.didTapItem(viewId, position - 1) }
                }
            } else if (viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) {
                val oneSideMarginPx =
                    activity.resources.getDimension(R.dimen.small_padding).toInt()
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = oneSideMarginPx
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = oneSideMarginPx
                // The horizontal list has no padding rows, so the position is already the route
                // index. The animation flag is set before the tap is posted.
                itemView.setOnClickListener {
                    GEMActivity.isBottomToTopAnimation = true
                    GEMSdk.post {
                        GEMPublicTransportRoutesView.didTapItem(viewId, position)
                    }
                }
                routeDescriptionContainer.setOnClickListener {
                    GEMActivity.isBottomToTopAnimation = true
                    GEMSdk.post {
                        GEMPublicTransportRoutesView.didTapItem(viewId, position)
                    }
                }
            }

            // Colors are set explicitly on each bind because recycled rows may carry colors from
            // the other theme.
            if (activity.isNightThemeOn) {
                tripTimeIntervalView.setTextColor(Color.WHITE)
                tripDurationView.setTextColor(Color.WHITE)
            } else {
                tripTimeIntervalView.setTextColor(Color.BLACK)
                tripDurationView.setTextColor(Color.BLACK)
            }

            val segmentCounts = data.segmentCounts
            val tripTimeInterval = data.tripTimeInterval
            val tripDuration = data.tripDuration

            // The values that always stay displayed
            tripTimeIntervalView.text = tripTimeInterval
            tripDurationView.text = tripDuration

            // Limit the text size
            val maxStandardTextSize = activity.resources.getDimension(R.dimen.max_standard_text_size)
            // min only ever shrinks the text to the cap and never enlarges it, so repeated binds
            // leave the size stable.
            tripTimeIntervalView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                min(tripTimeIntervalView.textSize, maxStandardTextSize)
            )
            tripDurationView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                min(tripDurationView.textSize, maxStandardTextSize)
            )

            // Icons fill the strip's height. Text and travel-time views get the icon-size height,
            // and separators get their own height. All three are vertically centered.
            val extraViewParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                GEMApplication.appResources.getDimensionPixelSize(R.dimen.route_list_icon_size)
            )
            val separatorLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                GEMApplication.appResources.getDimensionPixelSize(R.dimen.route_list_separator_size)
            )
            extraViewParam.gravity = Gravity.CENTER_VERTICAL
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            separatorLayoutParams.gravity = Gravity.CENTER_VERTICAL

            // Route segments
            routeDescriptionContainer.removeAllViews()
            for (i in 0..<segmentCounts) {
                // Hidden segments are skipped unless they are the first or last one. A null
                // segment is still drawn. For example, with 4 segments where 1 and 2 are hidden,
                // only 0 and 3 appear, and segment 0 still gets a separator.
                if ((i != 0) && (i != segmentCounts - 1) && data.tripSegments[i]?.visible == false) continue

                // Populate the segments
                val validViews = fillSegmentViews()
                val iconView = segmentViews.iconView
                val textView = segmentViews.textView
                val travelTimeContainerView = segmentViews.travelTimeContainerView
                val travelTimeValueView = segmentViews.travelTimeValueView
                val travelTimeUnitView = segmentViews.travelTimeUnitView
                val separatorView = segmentViews.separatorView
                // These flags decide which views are added at the end of the loop. Each of the
                // steps below can clear them.
                var validIconView = validViews && iconView != null
                var validTextView = validViews && textView != null
                var validTravelTimeContainerView = validViews && travelTimeContainerView != null
                var validSeparatorView = validViews && separatorView != null

                // Icon for transport mode
                if (iconView != null) {
                    // A segment with no icon passes null, which clears any image.
                    iconView.setImageBitmap(data.tripSegments[i]?.icon)
                    iconView.adjustViewBounds = true
                    // Segment taps report the raw index i, which also counts hidden segments that
                    // were skipped.
                    if (viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) {
                        iconView.setOnClickListener {
                            GEMSdk.post {
                                GEMPublicTransportRoutesView.didTapRouteSegmentItem(
                                    viewId,
                                    i
                                )
                            }
                        }
                    }
                } else {
                    validIconView = false
                }

                // The separator depends only on i, not on whether the later segments are hidden.
                // With 3 segments, i = 0 and i = 1 get " > " and i = 2 gets none. A non-empty name
                // is padded with one space on each side.
                var name = data.tripSegments[i]?.name ?: ""
                var separator = ""

                if (i < segmentCounts - 1) separator = " > "
                if (name.isNotEmpty()) name = " $name "

                if ((viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) &&
                    textView != null
                ) {
                    textView.setOnClickListener {
                        GEMSdk.post {
                            GEMPublicTransportRoutesView.didTapRouteSegmentItem(
                                viewId,
                                i
                            )
                        }
                    }
                }

                // In standalone mode a named segment shows as a chip colored with the segment's
                // own background and foreground colors.
                if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
                    if ((textView != null) && name.isNotEmpty()) {
                        textView.text = name
                        textView.setBackgroundResource(R.drawable.route_text_bgnd)
                        var backColor = data.tripSegments[i]?.backgroundColor
                        var foreColor = data.tripSegments[i]?.foregroundColor
                        // Special cases for white background and black foreground. In this specific case change the background to transparent, then it will display nicely
                        val isWhite = backColor == Color.rgb(255, 255, 255)
                        val isBlack = foreColor == Color.rgb(0, 0, 0)
                        if (isWhite && isBlack) {
                            backColor = Color.argb(0, 255, 255, 255)
                            foreColor = Color.argb(255, 0, 0, 0)
                        }
                        // The cast requires route_text_bgnd to inflate as a GradientDrawable.
                        val shape = textView.background as GradientDrawable
                        backColor?.let { shape.setColor(it) }
                        foreColor?.let { textView.setTextColor(it) }
                    } else {
                        // Reached when the name is empty or the text view is missing. The view is
                        // hidden and left out of the strip.
                        textView?.visibility = View.GONE
                        validTextView = false
                    }
                }

                // Travel time is shown only for unnamed segments. It also needs a non-empty value,
                // a non-empty unit, and both child views; otherwise the container is left out.
                if (name.isEmpty() && (travelTimeContainerView != null)) {
                    val travelTimeValue = data.tripSegments[i]?.travelTimeValue
                    val travelTimeUnit = data.tripSegments[i]?.travelTimeUnit
                    if (travelTimeValue == null || travelTimeValue.isEmpty()) {
                        validTravelTimeContainerView = false
                    } else if (travelTimeUnit == null || travelTimeUnit.isEmpty()) {
                        validTravelTimeContainerView = false
                    } else {
                        if ((travelTimeValueView != null) && (travelTimeUnitView != null)) {
                            travelTimeContainerView.visibility = View.VISIBLE
                            travelTimeValueView.text = travelTimeValue
                            travelTimeUnitView.text = travelTimeUnit
                            if (viewType == TPublicTransportRoutesViewType.EHorizontalMapList.ordinal) {
                                travelTimeContainerView.setOnClickListener {
                                    GEMSdk.post {
                                        GEMPublicTransportRoutesView.didTapRouteSegmentItem(
                                            viewId,
                                            i
                                        )
                                    }
                                }
                            }
                            if (activity.isNightThemeOn) {
                                travelTimeValueView.setTextColor(Color.WHITE)
                                travelTimeUnitView.setTextColor(Color.WHITE)
                            } else {
                                travelTimeValueView.setTextColor(Color.BLACK)
                                travelTimeUnitView.setTextColor(Color.BLACK)
                            }
                        } else {
                            validTravelTimeContainerView = false
                        }
                    }
                } else {
                    validTravelTimeContainerView = false
                }

                // The last segment gets no separator. The others show the view model's separator
                // icon.
                if (separatorView != null) {
                    if (separator.isNotEmpty()) {
                        separatorView.setImageBitmap(viewModel.separatorIcon)
                    } else {
                        separatorView.visibility = View.GONE
                        validSeparatorView = false
                    }
                } else {
                    validSeparatorView = false
                }

                // Add icon, text and necessarily separator
                if (routeDescriptionContainer != null) {
                    // The order of these addView calls fixes the order on screen: icon, text,
                    // travel time, then separator.
                    if (validIconView) {
                        routeDescriptionContainer.addView(iconView, extraViewParam)
                    }
                    if (validTextView) {
                        (routeDescriptionContainer.addView(textView, layoutParams))
                    }
                    if (validTravelTimeContainerView) {
                        (routeDescriptionContainer.addView(travelTimeContainerView, layoutParams))
                    }
                    if (validSeparatorView) {
                        routeDescriptionContainer.addView(separatorView, separatorLayoutParams)
                    }
                }
            }

            if (viewType == TPublicTransportRoutesViewType.EStandAloneView.ordinal) {
                // Every extra-info line below is capped at this size, again only shrinking it.
                val smallestTextSize =
                    activity.resources.getDimension(R.dimen.max_medium_text_size)
                // walk time / distance
                if (walkDistTimeView != null) {
                    // Each extra line is shown only when its string is non-empty. Otherwise it is
                    // hidden, so a recycled row keeps no stale text.
                    if (data.walkingInfo.isNotEmpty()) {
                        walkDistTimeView?.text = data.walkingInfo
                        walkDistTimeView?.visibility = View.VISIBLE
                        walkDistTimeView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            min(walkDistTimeView!!.textSize, smallestTextSize)
                        )
                    } else {
                        walkDistTimeView?.visibility = View.GONE
                    }
                }

                // extra info: total fare/cost
                if (tripFareView != null) {
                    if (data.fare.isNotEmpty()) {
                        tripFareView?.text = data.fare
                        tripFareView?.visibility = View.VISIBLE
                        tripFareView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            min(tripFareView!!.textSize, smallestTextSize)
                        )
                    } else {
                        tripFareView?.visibility = View.GONE
                    }
                }

                // extra info: transport frequency
                if (tripFrequencyView != null) {
                    if (data.frequency.isNotEmpty()) {
                        tripFrequencyView?.text = data.frequency
                        tripFrequencyView?.visibility = View.VISIBLE
                        tripFrequencyView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            min(tripFrequencyView!!.textSize, smallestTextSize)
                        )
                    } else {
                        tripFrequencyView?.visibility = View.GONE
                    }
                }

                // extra info: number of changes
                if (tripChangesView != null) {
                    if (data.numberOfChanges.isNotEmpty()) {
                        tripChangesView?.text = data.numberOfChanges
                        tripChangesView?.visibility = View.VISIBLE
                        tripChangesView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            min(tripChangesView!!.textSize, smallestTextSize)
                        )
                    } else {
                        tripChangesView?.visibility = View.GONE
                    }
                }
                if (tripWarningView != null) {
                    if (data.warning.isNotEmpty()) {
                        tripWarningView?.text = data.warning
                        tripWarningView?.visibility = View.VISIBLE
                        tripWarningView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            min(tripWarningView!!.textSize, smallestTextSize)
                        )
                    } else {
                        tripWarningView?.visibility = View.GONE
                    }
                }
            } else {
                walkDistTimeView?.visibility = View.GONE
                tripFareView?.visibility = View.GONE
                tripFrequencyView?.visibility = View.GONE
                tripChangesView?.visibility = View.GONE
                tripWarningView?.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the padding rows at the ends of the standalone list, which show the view model's
     * earlier and later texts.
     */
    inner class PublicTransportRoutesTextViewHolder(view: View) : GEMGenericViewHolder<RouteItem>(view) {

        private val text: TextView = view.findViewById(R.id.text)
        override fun bind(data: RouteItem?, position: Int) {

            // The margins are applied on every bind because these rows do not use the route rows'
            // binding.
            val marginPx = activity.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = marginPx

            (itemView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = marginPx

            // view earlier option
            if (position == 0) {
                // Position 0 shows the earlier text and reports taps through didTapEarlier.
                text.text = viewModel.earlierText
                itemView.setOnClickListener {
                    GEMSdk.post {
                        GEMPublicTransportRoutesView.didTapEarlier(viewId)
                    }
                }
            }

            // view later option
            if (position == (listItems.size - 1)) {
                // The last position shows the later text and gets the extra bottom margin. Every
                // other position resets that margin to 0, because a recycled holder may have been
                // the later row before.
                text.text = viewModel.laterText
                val bottomMarginPx = activity.resources.getDimension(R.dimen.list_item_padding).toInt()
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMarginPx
                itemView.setOnClickListener {
                    GEMSdk.post {
                        GEMPublicTransportRoutesView.didTapLater(viewId)
                    }
                }
            } else {
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            }
        }
    }
}
