/*
 * Connects a native map engine to Android Auto screens. The Kotlin enums mirror integer codes from
 * external (JNI) functions, which report map state, buttons and route data and receive user
 * actions. getActionModels turns the buttons the native side reports into UIActionModel entries,
 * and each click goes back through didTapButton inside GEMSdkCall.execute. getDistance rounds a
 * meter count into a Distance in the unit system the engine reports. refreshMapState and the
 * helpers after it post their work to GEMApplication.uiHandler, where they reuse, open or pop
 * screens through Service and androidAutoBridge.
 */
package com.lorvonex.androidsphere.androidauto.map

import android.graphics.Color
import androidx.car.app.model.Distance
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.androidauto.Service
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.FreeNavigationScreen
import com.lorvonex.androidsphere.androidauto.screens.NavigationScreen
import com.lorvonex.androidsphere.androidauto.screens.PreviewRoutesScreen
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sdk.util.EnumHelp

object GEMAndroidAutoMapView {
  /**
   * Integer codes for the map state; refreshMapState passes getMapState's result through
   * EnumHelp.fromInt to get one of these, and toString gives back the bare number.
   */
  enum class TMapState(val value: Int) {
    EUnknown(0),
    EMapBrowsing(1),
    EMapFollowGpsWithMenu(2),
    EMapFollowGps3D(3),
    EMapFollowGps2D(4),
    EMapFollowGpsZoomed(5),
    ERouteOverview(6),
    ENavigationBrowsing(7),
    ENavigationFollowGps3D(8),
    ENavigationFollowGps2D(9),
    ENavigationFollowGpsZoomed(10),
    ENavigationRouteOverview(11),
    ESelectMapDestination(12),
    EBetterRouteOverview(13);

    override fun toString(): String {
      return value.toString()
    }
  }

  /**
   * Codes returned by getButtonType; getActionModels and getButtonImageId choose how each button
   * is shown based on this type.
   */
  enum class TAndroidAutoButtonType(val value: Int) {
    EUnknown(0),
    ESearch(1),
    ESearchWithPOIs(2),
    ESettings(3),
    ERouteOverview(4),
    EStopNavigation(5),
    EZoomIn(6),
    EZoomOut(7),
    EFollowGpsPosition(8),
    E2D(9),
    E3D(10),
    ESelectDestination(11),
    ECancelDestinationSelection(12),
    EMenu(13),
    EReportEvent(14),
    EPanStandard(15),
    EBackStandard(16),
    EAppIconStandard(17),
    EThumbUp(18),
    EThumbDown(19);

    override fun toString(): String {
      return value.toString()
    }
  }

  /**
   * Compared against getUnitSystem in getDistance, where only EMetric takes the metric branch and
   * EImperialUK selects yards for short distances.
   */
  enum class TUnitSystem(val value: Int) {
    EMetric(0),
    EImperialUK(1),
    EImperialUS(2);
  }

  enum class TTrafficColor(val value: Int) {
    EGreen(0),
    EYellow(1),
    ERed(2);

    override fun toString(): String {
      return value.toString()
    }
  }

  /**
   * Buttons for a bar are indexed from 0 until getButtonsCount with the same horizontal flag, and
   * the three getters below take that same index.
   */
  external fun getButtonsCount(horizontal: Boolean): Int

  external fun getButtonImage(horizontal: Boolean, index: Int, size: Int): ByteArray

  external fun getButtonType(horizontal: Boolean, index: Int): Int

  external fun getButtonText(horizontal: Boolean, index: Int): String

  // Builds the action models for the buttons reported by the SDK, in reverse order
  fun getActionModels(horizontal: Boolean): ArrayList<UIActionModel> =
    GEMSdkCall.execute {
      // When GEMSdkCall.execute yields null, the trailing elvis returns an empty list instead.
      val ret = arrayListOf<UIActionModel>()

      // The click lambda captures i, so each button reports its native index to didTapButton even
      // after the list is reversed.
      for (i in 0 until getButtonsCount(horizontal)) {
        var model: UIActionModel?

        val type = EnumHelp.fromInt<TAndroidAutoButtonType>(getButtonType(horizontal, i))
        when (type) {
          TAndroidAutoButtonType.EBackStandard -> {
            model = UIActionModel.backModel()
          }
          TAndroidAutoButtonType.EPanStandard -> {
            model = UIActionModel.panModel()
          }
          TAndroidAutoButtonType.EAppIconStandard -> {
            model = UIActionModel.appIconModel()
          }
          // Unknown types are skipped before ret.add, so the result can hold fewer entries than
          // getButtonsCount.
          TAndroidAutoButtonType.EUnknown -> {
            continue
          }
          else -> {
            model = UIActionModel()

            // A bundled drawable is used when the type has one; otherwise the native image is
            // requested at 10 mm square in pixels and tinted white or black depending on
            // Service.isDarkMode.
            model.iconId = getButtonImageId(type)
            if (model.iconId == null) {
              val size = AppUtils.getSizeInPixelsFromMM(10.0f)
              val bmp = AppUtils.createBitmap(getButtonImage(horizontal, i, size), size, size)
              if (!Service.isDarkMode) {
                model.icon = AppUtils.changeBitmapColor(bmp, Color.WHITE)
              } else {
                model.icon = AppUtils.changeBitmapColor(bmp, Color.BLACK)
              }
            }
            model.onClicked = {
              GEMSdkCall.execute {
                didTapButton(horizontal, i)
              }
            }
          }
        }

        ret.add(model)
      }

      // Reversal puts the last native button first, e.g. native order [EZoomIn, EZoomOut, EMenu]
      // becomes [EMenu, EZoomOut, EZoomIn].
      ret.reverse()
      ret
    } ?: arrayListOf()

  /**
   * ESearch and ESearchWithPOIs share one icon, as do ECancelDestinationSelection and
   * EStopNavigation; any other type returns null, which makes getActionModels fall back to the
   * native bitmap.
   */
  internal fun getButtonImageId(type: TAndroidAutoButtonType): Int? {
    return when (type) {
      TAndroidAutoButtonType.ESearch -> R.drawable.ic_search_white
      TAndroidAutoButtonType.ESearchWithPOIs -> R.drawable.ic_search_white
      TAndroidAutoButtonType.ESettings -> R.drawable.ic_settings_white
      TAndroidAutoButtonType.ERouteOverview -> R.drawable.ic_route_white
      TAndroidAutoButtonType.EZoomIn -> R.drawable.ic_add_white
      TAndroidAutoButtonType.EZoomOut -> R.drawable.ic_remove_white
      TAndroidAutoButtonType.EFollowGpsPosition -> R.drawable.ic_location_white
      TAndroidAutoButtonType.E2D -> R.drawable.ic_2d_white
      TAndroidAutoButtonType.E3D -> R.drawable.ic_3d_white
      TAndroidAutoButtonType.ECancelDestinationSelection -> R.drawable.ic_close_white
      TAndroidAutoButtonType.EMenu -> R.drawable.ic_menu_white
      TAndroidAutoButtonType.EReportEvent -> R.drawable.ic_announce_white
      TAndroidAutoButtonType.ESelectDestination -> R.drawable.ic_check_white
      TAndroidAutoButtonType.EStopNavigation -> R.drawable.ic_close_white
      TAndroidAutoButtonType.EThumbUp -> R.drawable.ic_thumb_up_white
      TAndroidAutoButtonType.EThumbDown -> R.drawable.ic_thumb_down_white
      else -> null
    }
  }

  private external fun getMapState(): Int

  external fun setVisibleArea(left: Int, top: Int, right: Int, bottom: Int)

  external fun startNavigation()

  external fun getDestinationName(): String?

  external fun getRoutesCount(): Int

  external fun getDistanceToDestination(routeIndex: Int): Int

  external fun getTimeToDestination(routeIndex: Int): Int

  external fun getEstimatedTimeOfArrival(routeIndex: Int): String

  external fun getTrafficColor(routeIndex: Int): Int

  external fun didSelectRoute(index: Int)

  external fun didTapButton(horizontal: Boolean, index: Int)

  external fun didCloseRouteOverview()

  external fun getUnitSystem(): Int

  external fun didEnterDayMode()

  external fun didEnterNightMode()

  private fun open() {

  }

  // Rounds the distance to a display-friendly step in the SDK's unit system
  fun getDistance(meters: Int): Distance {
    // A null result from execute is handled like a non-metric system, so it takes the imperial
    // branch with US feet.
    val systemUnit = GEMSdkCall.execute { getUnitSystem() }

    if (systemUnit == null || systemUnit != TUnitSystem.EMetric.value) {
      val miles = 0.0006214 * meters
      val feet = 3.2808 * meters
      val cutOffMiles: Double
      val cutOffFeet: Double
      val unitFeet: Int

      // For UK, cutOffFeet actually holds yards (1.0936 per meter) and short distances switch at
      // 0.25 mi; otherwise they use feet and switch at 0.1 mi.
      if (systemUnit != null && systemUnit == TUnitSystem.EImperialUK.value) {
        cutOffMiles = 0.25
        cutOffFeet = 1.0936 * meters
        unitFeet = Distance.UNIT_YARDS
      } else {
        cutOffMiles = 0.1
        cutOffFeet = feet
        unitFeet = Distance.UNIT_FEET
      }
      // Miles are rounded half up to whole miles at 100 and above, to 0.1 from 1, and to 0.05 from
      // the cut-off; e.g. 5000 m is 3.107 mi, (31.07 + 0.5).toInt() = 31, giving 3.1 mi.
      if (miles >= 100.0) {
        return Distance.create((miles + 0.5).toInt().toDouble(), Distance.UNIT_MILES)
      } else if (miles in 1.0..<100.0) {
        return Distance.create((miles / 0.1 + 0.5).toInt() * 0.1, Distance.UNIT_MILES)
      } else if (miles in cutOffMiles..<1.0) {
        return Distance.create((miles / 0.05 + 0.5).toInt() * 0.05, Distance.UNIT_MILES)
      } else if (miles < cutOffMiles) {
        var v: Double
        // Short distances snap to 25, 10 or 5 units. In US units, 100 m is 0.062 mi, below 0.1,
        // and 328.08 ft gives (328 + 12) / 25 * 25 = 325 ft. In UK units, 300 m is 328.08 yd,
        // which also rounds to 325 yd.
        if (cutOffFeet >= 250.0) {
          v = (((cutOffFeet.toInt() + 12) / 25) * 25).toDouble()
        } else if (cutOffFeet in 100.0..<250.0) {
          v = (((cutOffFeet.toInt() + 5) / 10) * 10).toDouble()
        } else {
          v = (((cutOffFeet.toInt() + 2) / 5) * 5).toDouble()
        }

        if (unitFeet == Distance.UNIT_YARDS) {
          return Distance.create(v, Distance.UNIT_YARDS)
        }
        return Distance.create(v, Distance.UNIT_FEET)
      }
      return Distance.create(meters.toDouble(), Distance.UNIT_METERS)
    } else {
      // Integer division rounds half up: 123456 m gives 123 km, and 12345 m gives (12395 / 100) *
      // 100 / 1000 = 12.3 km.
      if (meters >= 100000) {
        return Distance.create((((meters + 500) / 1000 * 1000) / 1000).toDouble(), Distance.UNIT_KILOMETERS)
      } else if (meters in 1000..<100000) {
        val v = (((meters + 50) / 100) * 100).toDouble() / 1000
        return Distance.create(v, Distance.UNIT_KILOMETERS)
      } else if (meters in 500..<1000) {
        // Values from 975 m upward round to 1000 (e.g. 980 gives 1005 / 50 * 50 = 1000), which is
        // reported as 1 km instead of 1000 m.
        val v = ((meters + 25) / 50) * 50
        if (v == 1000) {
          return Distance.create((v / 1000).toDouble(), Distance.UNIT_KILOMETERS)
        }
        return Distance.create(v.toDouble(), Distance.UNIT_METERS)
      } else if (meters in 200..<500) {
        val v = ((meters + 12) / 25) * 25
        return Distance.create(v.toDouble(), Distance.UNIT_METERS)
      } else if (meters in 100..<200) {
        val v = ((meters + 5) / 10) * 10
        return Distance.create(v.toDouble(), Distance.UNIT_METERS)
      } else {
        // Everything under 100 m, including zero and negative input, is rounded to the nearest 5
        // m; e.g. 47 gives 49 / 5 * 5 = 45.
        val v = ((meters + 2) / 5) * 5
        return Distance.create(v.toDouble(), Distance.UNIT_METERS)
      }
    }
  }

  fun refreshMapState() {
    // getMapState is read inside the posted block, so the state is sampled when the handler runs,
    // not when this is called.
    GEMApplication.uiHandler.post {
      when (EnumHelp.fromInt<TMapState>(getMapState())) {
        TMapState.ESelectMapDestination -> {
          GEMApplication.androidAutoBridge.openPickDestinationMapView()
        }

        TMapState.ENavigationBrowsing,
        TMapState.ENavigationFollowGps3D,
        TMapState.ENavigationFollowGps2D,
        TMapState.ENavigationFollowGpsZoomed,
        TMapState.ENavigationRouteOverview,
        -> {
          // An existing NavigationScreen on top is only invalidated; a new one is opened only when
          // the top screen is something else.
          val currentScreen = Service.topScreen as? NavigationScreen
          if (currentScreen != null) {
            currentScreen.invalidate()
          } else {
            GEMApplication.androidAutoBridge.openNavigationScreen()
          }
        }

        TMapState.ERouteOverview -> {
          // Both paths post again, so the invalidate or the pop-and-open runs in a later handler
          // message; popping to root first leaves the preview directly above the root screen.
          val currentScreen = Service.topScreen as? PreviewRoutesScreen
          if (currentScreen != null) {
            GEMApplication.uiHandler.post { currentScreen.invalidate() }
          } else {
            GEMApplication.uiHandler.post {
              GEMApplication.androidAutoBridge.popToRoot()
              GEMApplication.androidAutoBridge.openRoutesPreview()
            }
          }
        }

        // Unlike ERouteOverview, this opens the preview without checking the top screen or popping
        // first.
        TMapState.EBetterRouteOverview -> {
          GEMApplication.androidAutoBridge.openRoutesPreview()
        }

        TMapState.EMapBrowsing,
        TMapState.EMapFollowGps3D,
        TMapState.EMapFollowGps2D,
        TMapState.EMapFollowGpsZoomed,
        -> {
          val currentScreen = Service.topScreen as? FreeNavigationScreen
          // The open call is the fallback used when the top screen isn't a FreeNavigationScreen.
          currentScreen?.invalidate() ?: GEMApplication.androidAutoBridge.openFreeNavigationScreen()
        }

        TMapState.EMapFollowGpsWithMenu -> {
          // Pops the top screen, then invalidates whichever screen is left on top, if any.
          Service.pop(true)
          Service.topScreen?.invalidate()
        }

        else -> {}
      }
    }
  }

  fun reloadMapState() {
    GEMApplication.uiHandler.post {
      // Nothing happens unless a NavigationScreen is on top; the reopen is posted separately, so
      // it runs in a later message after the pop.
      val currentScreen = Service.topScreen as? NavigationScreen
      if (currentScreen != null) {
        GEMApplication.androidAutoBridge.pop()
        GEMApplication.uiHandler.post { GEMApplication.androidAutoBridge.openNavigationScreen() }
      }
    }
  }

  fun disconnect() {
    GEMApplication.uiHandler.post {
      // No-op when Service.context is null.
      Service.context?.finishCarApp()
    }
  }

  fun popToRootView() {
    GEMApplication.uiHandler.post {
      GEMApplication.androidAutoBridge.popToRoot()
    }
  }

  fun popToMap() {
    GEMApplication.uiHandler.post {
      GEMApplication.androidAutoBridge.popToMap()
    }
  }
}
