/*
 * Lazily created singleton that starts the Mobile Ads SDK when it is created, keeps one
 * interstitial loading at a time and builds native ad loaders on demand. loadInterstitial takes
 * its ad unit from Preferences.getConPageBackAdId(). isLoading is set before the request and
 * cleared by the listener on load or failure, so a second call can't replace a load in flight.
 * loadNativeAd starts video muted and counts clicks through AdViews, which lets shouldShowAd stop
 * ads once a limit is reached.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.cyveria.vpn.base.BaseApplication;

import app.config.Preferences;

public class AdManager {

    private static AdManager instance;

    public InterstitialAd interstitialAd;

    public boolean isLoading;

    private AdManager() {
        initializeAds();
    }

    /**
     * The first call creates the instance and so starts the SDK; later calls return that same
     * object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The completion callback does nothing, so this code starts loads without waiting on it.
     */
    private void initializeAds() {
        MobileAds.initialize(BaseApplication.getInstance(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * Returns at once while a load is in flight. Otherwise the field gets a new InterstitialAd, so
     * an earlier interstitial that loaded but was never shown is dropped.
     */
    public synchronized void loadInterstitial() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        interstitialAd = new InterstitialAd(BaseApplication.getInstance());
        interstitialAd.setAdUnitId(Preferences.getConPageBackAdId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Cleared on failure as well as on load, so the next loadInterstitial call can try
                // again.
                isLoading = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoading = false;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * id is the native ad unit. Each loaded ad goes to the caller's
     * onUnifiedNativeAdLoadedListener, but admobAdlistener is told only about failures.
     */
    public void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener,
                             AdListener admobAdlistener, String id) {
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), id);
        builder.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener);
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Each onAdClicked() callback adds one to the stored click count that shouldShowAd compares
                // with its limit.
                AdViews.incrementClickCount();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The builder keeps one listener, this one, so the caller's hears the failure here.
                admobAdlistener.onAdFailedToLoad(errorCode);
            }
        });

        // Set options
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Video assets in native ads start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
