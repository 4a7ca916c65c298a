/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: an ad service is not
 * rebuilt. It keeps only what CommonUtilities.addTestDevices uses, the test device ids.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        /**
         * Unlike the library builder, this stub has no build(), so no AdRequest is made; ids are
         * only recorded.
         */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public List<String> getTestDevices() {
            return testDevices;
        }
    }
}
