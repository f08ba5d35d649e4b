package com.melneria.photogifeditor;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loaded for its screen and shows it when the screen is left, a frame is
 * saved or a GIF is saved; each showing loads the next one.
 */
public class ActivityHelper {

    private InterstitialAd interstitialAd;

    public ActivityHelper(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void resume() {
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void onLeave() {
        showAd();
    }

    public void onSaved() {
        showAd();
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
