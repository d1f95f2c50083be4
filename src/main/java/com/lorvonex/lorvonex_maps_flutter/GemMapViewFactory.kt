/*
 * Builds Flutter platform views. Each create call makes a new GemMapView from the view id, context
 * and creation arguments, and passes along the plugin and Flutter assets that the factory holds.
 */
package com.lorvonex.lorvonex_maps_flutter

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * MapViewFactory for registering the Platform View in Flutter.
 */
class GemMapViewFactory(
    private val gemKitPlugin: LorvonexMapsFlutterPlugin,
    private val flutterAssets: FlutterPlugin.FlutterAssets,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    
    /**
     * The args were decoded with StandardMessageCodec and may be null.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return GemMapView(gemKitPlugin, viewId, context, args, flutterAssets)
    }
}
