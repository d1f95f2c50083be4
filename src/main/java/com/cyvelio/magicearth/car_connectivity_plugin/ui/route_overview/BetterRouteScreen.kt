/*
 * Offers a choice between the route currently being driven and a better alternative, drawing both
 * on the shared map and listing them as selectable rows. Each template rebuild sends the routes
 * and the selected index to MapViewModel. It then builds one row per usable route, with a duration
 * · distance line whose duration is colored through AppUtils; the better route's row also shows
 * its time gain. Tapping a row changes currentSelectedIndex and invalidates the screen, which
 * rebuilds everything with the new selection. Continue clears the stack back to the root and
 * starts navigation on the selected route.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview

import android.text.SpannableString
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarText
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.DurationSpan
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.ViewModelProvider
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toRouteModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil

class BetterRouteScreen(
    carContext: CarContext,
    session: AndroidAutoSession,
    currentRoute: Route? = null,
    betterRoute: Route? = null,
    private val travelTime: Int,
    private val delay: Int,
    private val timeGain: Int,
    private val screenFactory: ScreenFactory
) : GemScreen(carContext) {

    /**
     * Index into routes: 0 is the current route and 1 the better one. The screen starts with the
     * current route selected.
     */
    private var currentSelectedIndex = 0
    private val mapViewModel by lazy {
        ViewModelProvider(session)[MapViewModel::class.java]
    }
    val padding by lazy {
        // getDimension returns a float that toInt truncates, so 24.7 becomes 24 pixels for
        // showRoutes.
        carContext.resources.getDimension(R.dimen.centering_rectangle_padding).toInt()
    }

    /**
     * A fixed two-slot list, so a route's position decides its title, duration source and
     * coloring; a missing route leaves a null slot.
     */
    private val routes = listOf(currentRoute, betterRoute)

    override fun onGetTemplate(): Template {

        // Runs on every rebuild, so the map highlight follows a row tap.
        mapViewModel.showRoutes(routes.filterNotNull(), currentSelectedIndex, padding)

        val builder = MapWithContentTemplate.Builder()

        val listTemplateBuilder = ListTemplate.Builder()
            .setHeader(
                Header.Builder()
                    .setTitle(AppStrings.routes)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )


        val unitSystem = SettingsRepository.unitSystem

        // for each route: title, then duration · distance with the duration colored
        val rows = routes.mapIndexed { index, route ->
            if (route == null) return@mapIndexed null
            val routeModel = route.toRouteModel()

            // The current route's duration comes from its own model, while the better route uses
            // the travelTime passed in; for example, index 1 with travelTime 900 shows 15 minutes,
            // since DurationSpan takes seconds.
            var currentTTA: Long
            when (index) {
                0 -> {
                    currentTTA = routeModel.totalTime
                }

                1 -> {
                    currentTTA = travelTime.toLong()
                }

                else -> {
                    return@mapIndexed null
                }
            }
            val title: String
            when (index) {
                0 -> {
                    title = AppStrings.currentRoute
                }

                1 -> {
                    title = AppStrings.betterRoute
                }

                else -> {
                    return@mapIndexed null
                }
            }
            val distance = AppUtils.createDistance(routeModel.totalDistance, unitSystem)
            val distanceSpan = DistanceSpan.create(distance)
            val durationSpan = DurationSpan.create(currentTTA)
            // The five characters are dot, space, dot, space, dot. The duration span covers index
            // 0 and the distance span covers index 4, so the host replaces those two and the
            // middle dot stays as the separator.
            val spannableString = SpannableString("· · ·")
            spannableString.setSpan(
                durationSpan,
                0,
                1,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                distanceSpan,
                4,
                5,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            )

            // Coloring compares the routes through AppUtils; only the better route's call also
            // receives delay.
            val durationTextColor: CarColor = when (index) {
                0 -> AppUtils.getRouteDurationTextColor(routes.filterNotNull(), index)
                1 -> AppUtils.getRouteDurationTextColor(routes.map { it!! }, index, delay)
                else -> CarColor.DEFAULT
            }
            val spanForegroundColor = ForegroundCarColorSpan.create(durationTextColor)
            // Covers the same first character as the duration span, so only the duration is
            // colored and the separator and distance keep the default color.
            spannableString.setSpan(
                spanForegroundColor,
                0,
                1,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            )
            val itemBuilder = Row.Builder()
                .setTitle(title)
                .addText(CarText.Builder(spannableString).build())
            if (index == 1) {
                // If the time gain can't be turned into text, the whole better-route row is
                // dropped rather than shown without it. Otherwise the two parts are joined by a
                // space and inserted into fasterBy.
                val timeTextPair = GemCall.execute { GemUtil.getTimeText(timeGain) }
                    ?: return@mapIndexed null
                val fasterBy = AppStrings.fasterBy
                val timeText = fasterBy.format("${timeTextPair.first} ${timeTextPair.second}")
                itemBuilder.addText(CarText.Builder(timeText).build())
            }
            // The rebuild triggered by invalidate moves both the map highlight and the radio icons
            // to the tapped row.
            itemBuilder.setOnClickListener {
                currentSelectedIndex = index
                invalidate()
            }
            // The checked or unchecked radio icon marks which row Continue will navigate.
            if (index == currentSelectedIndex) {
                val routeIcon = IconCompat.createWithResource(
                    carContext,
                    R.drawable.ic_radio_button_checked_24
                )
                itemBuilder.setImage(
                    CarIcon.Builder(routeIcon)
                        .setTint(CarColor.DEFAULT)
                        .build()
                )
            } else {
                val routeIcon = IconCompat.createWithResource(
                    carContext,
                    R.drawable.ic_radio_button_unchecked_24
                )
                itemBuilder.setImage(
                    CarIcon.Builder(routeIcon)
                        .setTint(CarColor.DEFAULT)
                        .build()
                )
            }
            itemBuilder.build()
        }

        val itemListBuilder = ItemList.Builder()
        // Null rows come from missing routes or a failed time-gain text and are left out of the
        // list.
        rows.forEach { row ->
            if (row != null) {
                itemListBuilder.addItem(row)
            }
        }


        // Loading is turned off because the list is always supplied by this point.
        listTemplateBuilder
            .setLoading(false)
            .setSingleList(itemListBuilder.build())

        // Actions
        val actionBuilder = ActionStrip.Builder()

        actionBuilder.addAction(
            Action.Builder()
                .setTitle(AppStrings.continueStr)
                .setFlags(Action.FLAG_DEFAULT)
                .setOnClickListener {
                    // Guards the index, and the following line skips a null slot, so Continue does
                    // nothing without a real route.
                    if (currentSelectedIndex in routes.indices) {
                        val selectedRoute = routes[currentSelectedIndex] ?: return@setOnClickListener
                        // Popping before pushing removes this screen, so the navigation screen
                        // sits directly above the root.
                        screenManager.popToRoot()
                        screenManager.push(
                            screenFactory.createNavigationScreen(
                                selectedRoute,
                                screenFactory
                            )
                        )
                    }
                }.build()
        )

        return builder.setContentTemplate(listTemplateBuilder.build())
            .setActionStrip(actionBuilder.build())
            .build()
    }
}
