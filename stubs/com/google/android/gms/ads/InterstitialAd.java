// Stand-in for the Google Mobile Ads SDK's full-screen interstitial (an ad service, not rebuilt
// here): loadAd makes it ready at once and show() only counts the showing and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static int shownCount;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            shownCount++;
            loaded = false;
        }
    }
}
