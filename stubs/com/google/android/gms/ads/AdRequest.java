// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// app calls. An ad request; the test devices it names matter only to a real ad network.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        /**
         * deviceId is dropped here; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
