/*
 * Registers a Flutter plugin on the "car_connectivity_plugin" method channel and keeps a weak
 * reference to the instance attached to the engine. Other code can reach that instance through the
 * companion's instance property. Attaching sets both the channel and the reference, and detaching
 * clears both.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class CarConnectivityPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "car_connectivity_plugin").apply {
                setMethodCallHandler(this@CarConnectivityPlugin)
            }
        // Expose the attached instance through the companion's weak reference.
        instanceRef = WeakReference(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // After detach, instance returns null even while this object is still reachable elsewhere.
        instanceRef = null
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // The plugin handles no method; the answer lets the Dart call complete.
        result.notImplemented()
    }

    companion object {
        private var instanceRef: WeakReference<CarConnectivityPlugin>? = null

        val instance: CarConnectivityPlugin?
            get() = instanceRef?.get()
    }
}
