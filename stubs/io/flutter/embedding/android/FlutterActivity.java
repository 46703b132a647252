// Stand-in for the Flutter embedding's FlutterActivity (no registry serves Flutter): onCreate makes
// the engine, hands it to configureFlutterEngine, and shows an empty FlutterSurfaceView.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(new FlutterEngine(this));
        FlutterSurfaceView surfaceView = new FlutterSurfaceView(this);
        setContentView(surfaceView);
        onFlutterSurfaceViewCreated(surfaceView);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {
    }
}
