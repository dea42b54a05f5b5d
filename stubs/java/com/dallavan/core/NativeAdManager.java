// Stand-in of the outside library com.dallavan.core: native ad cache that stays empty.
package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public void clear() {
        nativeAds.clear();
    }
}
