/*
 * Replaces one of Typeface's static fields through reflection, so code that reads that default
 * typeface picks up a font loaded from the app's assets.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontHelper {

    public static void setAppFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // createFromAsset throws if the asset path doesn't resolve, and nothing here catches that.
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        setTypefaceField(staticTypefaceFieldName, regular);
    }

    // Replaces the named static Typeface field via reflection
    protected static void setTypefaceField(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
