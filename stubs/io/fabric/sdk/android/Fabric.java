// Stand-in for Fabric (io.fabric.sdk.android), whose SDK the package registries here do not
// serve. Only the member the app calls: it records the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Starts no kit, unlike Fabric.
        return new Fabric(kits);
    }
}
