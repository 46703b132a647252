// Stand-in for an unknown, shrunk third-party start-up call that MainActivity makes. Nothing is
// known of what it starts, so it does nothing.
package m;

import android.app.Activity;

public final class c_2 {
    public static void c(Activity activity) {
    }
}
