// Stand-in of the outside library com.dallavan.core: exit-ad loader with no ad; back runs the exit action.
package com.dallavan.core;

import android.content.Context;

public class NativeAdLoader {
    private final Runnable onExit;
    private final boolean exitOnBack;

    private NativeAdLoader(Builder builder) {
        onExit = builder.onExit;
        exitOnBack = builder.exitOnBack;
    }

    /** With no exit ad to show, back runs the exit action when exit-on-back is set. */
    public boolean handleBackPress() {
        if (exitOnBack) onExit.run();
        return exitOnBack;
    }

    /** No exit ad is ever ready, so back takes the exit path instead. */
    public boolean canShowBackAd() {
        handleBackPress();
        return false;
    }

    public static class Builder {
        private final Runnable onExit;
        private boolean exitOnBack;

        public Builder(Context context, String adUnitId, Runnable onExit) {
            this.onExit = onExit;
        }

        public Builder setAutoLoad(boolean autoLoad) {
            return this;
        }

        public Builder setExitOnBack(boolean exitOnBack) {
            this.exitOnBack = exitOnBack;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
