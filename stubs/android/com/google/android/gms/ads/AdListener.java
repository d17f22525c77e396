/*
 * Plain stand-in for the ads library (com.google.android.gms.ads), which never serves an ad here:
 * the callbacks of an ad's life.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
