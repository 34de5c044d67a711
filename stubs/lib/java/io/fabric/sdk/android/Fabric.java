// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), which no registry here serves:
// only Fabric.with(Context, Kit...), which keeps the kits it is given and writes them to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits. The stand-in keeps the kits it is given and writes them to the Android log.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Kit[] kits = new Kit[0];

    private Fabric() {
    }

    /**
     * Keeps the given kits and writes which ones were started to the Android log.
     */
    public static synchronized void with(Context context, Kit... kits) {
        Fabric.kits = kits;
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(' ').append(kit.getClass().getSimpleName());
        }
        Log.i(TAG, "with " + context.getPackageName() + ":" + names);
    }
}
