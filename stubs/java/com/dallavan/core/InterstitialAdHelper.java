// Stand-in of the outside library com.dallavan.core: interstitial ads that never fill.
package com.dallavan.core;

import android.content.Context;

public class InterstitialAdHelper {

    public static void init(Context context, String adUnitId) {
    }

    /** No ad is loaded, so nothing is shown. */
    public static void showAd(int percent) {
    }

    public static void release() {
    }
}
