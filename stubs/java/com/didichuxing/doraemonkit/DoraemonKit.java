/*
 * Stand-in for the DoKit (dokitx) in-app performance overlay, not the library itself. dokitx 3.7.11 is
 * served, but its POM brings untyped and unserved libraries and its resources need attributes of
 * libraries no registry here serves, so it can't be built into the app here. install only notes
 * that it was asked for; the app runs without the overlay.
 */
package com.didichuxing.doraemonkit;

import android.app.Application;
import android.util.Log;

public final class DoraemonKit {
    private DoraemonKit() {
    }

    public static void install(Application app, String productId) {
        Log.i("DoraemonKit", "performance overlay not available in this build");
    }
}
