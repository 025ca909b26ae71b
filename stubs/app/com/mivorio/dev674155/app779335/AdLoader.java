// Stand-in for the ad service's loader: no ad network exists here, so no ad is ever loaded.
package com.mivorio.dev674155.app779335;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    /**
     * Would load an ad into the layout; there is no ad network, so the layout stays empty.
     */
    public static void loadAd(Activity activity, LinearLayout layout, AdPlacement.Direction direction) {
    }
}
