// Stand-in for the Fabric library (io.fabric.sdk.android): keeps the kits it is started with.
// Fabric.with starts one Fabric per process; later calls add their kits to it.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton = null;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return with(new Builder(context).kits(kits).build());
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        } else {
            for (Kit kit : fabric.kits) {
                if (!singleton.kits.contains(kit)) {
                    singleton.kits.add(kit);
                }
            }
        }
        return singleton;
    }

    public static class Builder {

        private final List<Kit> kits = new ArrayList<Kit>();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder kits(Kit... kits) {
            if (kits != null) {
                this.kits.addAll(Arrays.asList(kits));
            }
            return this;
        }

        /**
         * The stand-in has no debug output, so the switch changes nothing.
         */
        public Builder debuggable(boolean enabled) {
            return this;
        }

        public Fabric build() {
            return new Fabric(new ArrayList<Kit>(kits));
        }
    }
}
