package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric, the crash-reporting service's starter: it only logs that it started. */
public class Fabric {

    /**
     * Kits are never started here, unlike Fabric, which initializes each kit.
     */
    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting stand-in started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
