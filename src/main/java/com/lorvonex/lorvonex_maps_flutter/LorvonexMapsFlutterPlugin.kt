package com.lorvonex.lorvonex_maps_flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Flutter plugin of the maps SDK: on attach it registers the map platform view type, whose views
 * [GemMapViewFactory] makes.
 */
class LorvonexMapsFlutterPlugin : FlutterPlugin {

    companion object {
        const val MAP_VIEW_TYPE = "lorvonex_maps_flutter/map_view"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(MAP_VIEW_TYPE, GemMapViewFactory(this, binding.flutterAssets))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The engine disposes the map views it made; the plugin holds nothing else.
    }
}
