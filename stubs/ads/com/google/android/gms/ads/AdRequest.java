// Stand-in for the ad SDK, which no registry here serves: there is no ad service, so a load
// always ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
