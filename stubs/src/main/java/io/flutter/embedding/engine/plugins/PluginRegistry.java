// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
package io.flutter.embedding.engine.plugins;

/** The plugins attached to one engine. */
public interface PluginRegistry {
    /** Attaches the plugin to the engine (once per plugin class). */
    void add(FlutterPlugin plugin);

    /** Detaches every plugin. */
    void removeAll();
}
