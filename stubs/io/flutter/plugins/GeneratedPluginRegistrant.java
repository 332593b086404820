// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes from the Dart app's
// plugin list. That list is not part of this project, so it registers no plugin.
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        Log.i("GeneratedPluginRegistrant", "no generated plugins to register");
    }
}
