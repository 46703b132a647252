// Stand-in for the Flutter embedding's FlutterEngine (no registry serves Flutter): no renderer and
// no Dart VM, only the executor whose messenger carries the platform channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
