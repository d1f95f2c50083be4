// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
package io.flutter.plugin.platform;

/** Where a plugin registers the factories of its platform view types. */
public interface PlatformViewRegistry {
    /** Registers the factory for the view type; false when the type already has one. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
