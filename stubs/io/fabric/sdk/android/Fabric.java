/*
 * Stand-in for Fabric (a crash-reporting service, not served by any registry here): starting it does
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Unlike Fabric, kits are ignored.
     */
    public static void with(Context context, Object... kits) {
    }
}
