// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// The real class is an AndroidX FragmentActivity; the stubs module compiles against android-all only, so this one is a
// plain Activity. onCreate makes the engine, shows a FlutterView at getInitialRoute() and lets the subclass configure
// the engine; onDestroy lets it clean up, then detaches the plugins.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        FlutterView view = new FlutterView(this);
        view.attachToFlutterEngine(flutterEngine);
        view.showRoute(getInitialRoute());
        setContentView(view);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    /** Hook for registering plugins and channels on the engine; the app's generated plugin list is not in this tree. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    /** Hook for undoing configureFlutterEngine before the engine goes. */
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    /** The Dart route the UI starts at. */
    public String getInitialRoute() {
        return "/";
    }

    /** The engine of this activity (null once destroyed). */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
