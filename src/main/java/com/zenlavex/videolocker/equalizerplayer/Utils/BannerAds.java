/*
 * Fills a caller-supplied RelativeLayout with a banner ad. loadNativeBanner requests a Facebook
 * native banner, and when it loads, bindNativeBanner inflates native_banner_ad_layout into the
 * container and wires up its views. If the request reports an error or setup throws,
 * loadGoogleBanner adds an AdMob smart banner to the same container instead. Only the AdMob path
 * changes the container's visibility: it shows it once an ad loads and hides it on failure.
 * Everything runs from SDK callbacks, so the container is filled some time after loadNativeBanner
 * returns.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenlavex.videolocker.equalizerplayer.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAds {

    // Loads a Facebook native banner, falling back to an AdMob banner on failure
    public static void loadNativeBanner(final Activity activity, final RelativeLayout layout) {
        try {
            // The ad unit ID comes from the fb_nativebanner string resource, and the local is
            // final so the listener below can compare callbacks against it.
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_nativebanner));
            AdSettings.addTestDevice("db7e6d5d-2a7e-4e18-a3c4-dc5e75f4d309");
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Any Facebook load error hands the same container to the AdMob banner as a
                    // fallback.
                    loadGoogleBanner(activity, layout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Callbacks for any ad object other than the one created here are ignored, and
                    // only a match is bound into the layout.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    bindNativeBanner(nativeBannerAd, activity, layout);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeBannerAd.loadAd();
        } catch (final Exception ignored) {
            // Setup failures, such as an exception from the constructor or the resource lookup,
            // also fall through to AdMob.
            loadGoogleBanner(activity, layout);
        }
    }

    public static void bindNativeBanner(final NativeBannerAd adNative, final Activity activity, RelativeLayout layout) {
        try {
            // Clears earlier contents, including a previous ad, so repeated loads into the same
            // container don't stack views.
            layout.removeAllViews();

            // Detaches the ad from any views it was registered with before the new layout is
            // registered at the end.
            adNative.unregisterView();

            LayoutInflater inflater = LayoutInflater.from(activity);
            // The container is passed as parent only for layout params, with attachToRoot false;
            // the view is added explicitly on the next line.
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, layout, false);

            layout.addView(adView);
            RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(activity, adNative, true);
            adChoicesContainer.addView(adChoicesView, 0);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            nativeAdCallToAction.setText(adNative.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space, so the row doesn't reflow when
            // the ad has no call to action.
            nativeAdCallToAction.setVisibility(
                    adNative.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(adNative.getAdvertiserName());
            nativeAdSocialContext.setText(adNative.getAdSocialContext());

            sponsoredLabel.setText(adNative.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and the call-to-action button are registered as clickable, and the
            // icon view fills the ad's icon slot.
            adNative.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

        } catch (final Exception ignored) {

        }
    }

    private static void loadGoogleBanner(Activity activity, RelativeLayout layout) {
        try {
            final AdView mAdView = new AdView(activity);
            // SMART_BANNER spans the full width and lets the SDK pick the height from the screen
            // size.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(activity.getResources().getString(R.string.ggl_banner));
            layout.addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().addTestDevice("1CAC5AE05090C9CC7583D6886151CC68").build());
            // The container's visibility follows the AdMob result: VISIBLE once an ad loads, GONE
            // when loading fails.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    layout.setVisibility(View.GONE);
                }
            });
        } catch (final Exception ignored) {
            // If the banner can't be created or added, the container is hidden so no empty ad slot
            // stays on screen.
            layout.setVisibility(View.GONE);
        }
    }
}
