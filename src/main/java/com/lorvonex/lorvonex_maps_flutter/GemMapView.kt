package com.lorvonex.lorvonex_maps_flutter

import android.content.Context
import android.view.View
import com.lorvonex.sdk.core.GemSurfaceView
import com.lorvonex.sdk.util.GemCall
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformView

/**
 * One map platform view: a [GemSurfaceView], which starts the SDK when it is attached and makes
 * the default map view. Nothing here reads the plugin, id, creation args or assets; the factory
 * hands them over for each view.
 */
class GemMapView(
    plugin: LorvonexMapsFlutterPlugin,
    viewId: Int,
    context: Context,
    args: Any?,
    flutterAssets: FlutterPlugin.FlutterAssets,
) : PlatformView {

    private val surfaceView = GemSurfaceView(context)

    override fun getView(): View = surfaceView

    override fun dispose() {
        GemCall.execute { surfaceView.release() }
    }
}
