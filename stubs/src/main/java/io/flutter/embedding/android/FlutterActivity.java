// Stand-in for the Flutter embedding (io.flutter:flutter_embedding_*), which Maven Central does not serve.
// An Activity hosting a Flutter UI; what the code calls on it are the platform Activity's own members.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {}
