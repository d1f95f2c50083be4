// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// The view that Flutter renders into. Nothing renders here (the Dart UI is not in this tree): it shows, as plain
// text, the Dart route that the UI starts at.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private final TextView routeText;
    private FlutterEngine attachedEngine;

    public FlutterView(Context context) {
        super(context);
        routeText = new TextView(context);
        addView(routeText);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        attachedEngine = flutterEngine;
    }

    void showRoute(String route) {
        routeText.setText("Flutter route " + route);
    }
}
