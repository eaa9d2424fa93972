/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. There is no ad network, so every load reports an error and the app falls back.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
