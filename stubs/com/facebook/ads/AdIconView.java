/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. There is no ad network, so every load reports an error and the app falls back.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
