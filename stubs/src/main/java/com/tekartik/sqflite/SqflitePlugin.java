// Stand-in for the Flutter pub plugin sqflite (its Android part is built from the pub package by Flutter's Gradle
// plugin, not served by Maven Central). Its Dart side is not in this tree, so it serves no channel: it only attaches
// to and detaches from the engine the way the app adds it.
package com.tekartik.sqflite;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SqflitePlugin implements FlutterPlugin {
    private FlutterPluginBinding binding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        this.binding = null;
    }
}
