/*
 * Builds each car-app screen from the one session and CarContext given at construction, returning
 * a fresh instance on every call with nothing cached. Most screens also receive this factory, so a
 * screen can build the next one without knowing its constructor. No method here pushes anything;
 * each only returns the screen for the caller to show.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui

import androidx.car.app.CarContext
import androidx.car.app.Screen
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkCategoryModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites.FavoritesFolderScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites.FavoritesScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.history.HistoryScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.FreeNavigationScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreenViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.NavigationScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.RoadblockLengthScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.pick_destination.SelectFromMapScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.BetterRouteScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.RouteOverviewScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.search.ESearchViewType
import com.cyvelio.magicearth.car_connectivity_plugin.ui.search.PoiCategorySearchScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.search.SearchScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.settings.GeneralSettingsScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.settings.SettingsViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.settings.StyleSettingsScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.social.SocialReportScreen
import com.lorvonex.sdk.core.SocialReportsOverlayCategory
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutePreferences

/**
 * Both values are shared by every screen this instance builds.
 */
class ScreenFactory(
        private val session: AndroidAutoSession,
        private val carContext: CarContext
) {
    /**
     * The return type is inferred as MainScreen rather than Screen, so callers keep access to its
     * own members.
     */
    fun createMainScreen() = MainScreen(carContext, session, this)

    /**
     * The caller's view model object is passed straight through, so the new screen and the caller
     * share it.
     */
    fun createFreeNavigationScreen(mainScreenViewModel: MainScreenViewModel): Screen =
            FreeNavigationScreen(carContext, session, mainScreenViewModel, this)

    fun createSelectFromMapScreen(): Screen = SelectFromMapScreen(carContext, session, this)

    /**
     * route defaults to null and is forwarded unchanged, so callers without a route can leave it
     * out.
     */
    fun createSearchScreen(reference: Coordinates, route: Route? = null): Screen = SearchScreen(carContext, reference, route, this)

    fun createPoiCategorySearchScreen(
        category: LandmarkCategoryModel,
        reference: Coordinates,
        searchViewType: ESearchViewType,
        route: Route? = null,
    ): Screen = PoiCategorySearchScreen(carContext, category, reference, searchViewType, route, this)

    fun createRouteOverviewScreen(
        waypoints: List<Landmark>,
        preferences: RoutePreferences? = null,
    ): Screen = RouteOverviewScreen(carContext, session, waypoints, preferences, this)

    /**
     * Unlike the other methods, this one hands the screen the screenFactory argument instead of
     * this, so a caller may pass a different factory; attachToActive defaults to false.
     */
    fun createNavigationScreen(
        route: Route,
        screenFactory: ScreenFactory,
        attachToActive: Boolean = false,
    ): Screen {
        return NavigationScreen(carContext, session, route, screenFactory, attachToActive)
    }

    /**
     * The three Int values are forwarded with no conversion or range checks, so they reach the
     * screen in whatever units the caller used.
     */
    fun createBetterRouteScreen(
        currentRoute: Route,
        betterRoute: Route,
        travelTime: Int,
        delay: Int,
        timeGain: Int
    ): Screen =
        BetterRouteScreen(
            carContext,
            session,
            currentRoute,
            betterRoute,
            travelTime,
            delay,
            timeGain,
            this,
        )

    /**
     * Gets the session but not this factory.
     */
    fun createGeneralSettingsScreen(): Screen = GeneralSettingsScreen(carContext, session)

    /**
     * Gets only the given view model, with neither session nor factory.
     */
    fun createStyleSettingsScreen(viewModel: SettingsViewModel): Screen =
        StyleSettingsScreen(carContext, viewModel)

    fun createFavoritesScreen(referenceCoordinates: Coordinates): Screen =
        FavoritesScreen(carContext, referenceCoordinates, this)

    fun createFavoritesFolderScreen(reference: Coordinates, categoryId: Int): Screen =
        FavoritesFolderScreen(carContext, reference, categoryId, this)

    fun createHistoryScreen(reference: Coordinates): Screen =
        HistoryScreen(carContext, reference, this)

    /**
     * The optional category goes last in the constructor call, after this factory, and stays null
     * when omitted.
     */
    fun createSocialReportScreen(category: SocialReportsOverlayCategory? = null): Screen =
        SocialReportScreen(carContext, session, this, category)

    /**
     * Like general settings, built with the session but without this factory.
     */
    fun createRoadblockLengthScreen(): Screen = RoadblockLengthScreen(carContext, session)
}
