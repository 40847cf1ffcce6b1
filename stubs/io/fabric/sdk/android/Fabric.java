// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric), which cannot be had here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric singleton;

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Kits are dropped here; the real Builder keeps them for Fabric to start.
         */
        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
