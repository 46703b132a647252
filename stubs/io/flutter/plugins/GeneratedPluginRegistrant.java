// Stand-in for the registrant that the Flutter tool generates (no registry serves Flutter): the
// Dart side's plugins are not here, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
