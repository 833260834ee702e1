/*
 * Unlike the library's, this Builder takes no keywords or extras.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad service's request: built empty and handed to AdView.loadAd. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
