// Stand-in of the outside library com.dallavan.core: banner ad builder that loads no ad.
package com.dallavan.core;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdBannerBuilder {

    public static AdBannerBuilder create(Activity activity, FrameLayout container) {
        return new AdBannerBuilder();
    }

    public AdBannerBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    /** No ad fills: the container is left as it is. */
    public void load() {
    }
}
