// Stand-in for the AdMob SDK class of the same name: only the members the game's ad controllers use.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing: every load of the stand-in ads succeeds.
 */
public class AdRequest {

    public static class Builder {
        /**
         * Ignores the device id; the SDK builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
