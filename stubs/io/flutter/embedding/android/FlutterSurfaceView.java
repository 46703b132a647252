// Stand-in for the Flutter embedding's FlutterSurfaceView (no registry serves Flutter): an empty
// surface, as nothing renders Flutter frames here.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context) {
        super(context);
    }
}
