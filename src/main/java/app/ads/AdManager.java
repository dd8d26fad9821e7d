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
        // Built once per process through getInstance, so initialization runs once per process.
        initializeAds();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void initializeAds() {
        MobileAds.a(BaseApplication.getInstance(), new OnInitializationCompleteListener() {
            @Override
            public void a(InitializationStatus initializationStatus) {

            }
        });
    }

    public synchronized void loadInterstitial() {
        // Drops further calls while a load is pending. Both listener overrides below clear the
        // flag, the one that takes an error code included, so a finished or failed load allows the
        // next call.
        if (isLoading) {
            return;
        }
        isLoading = true;

        interstitialAd = new InterstitialAd(BaseApplication.getInstance());
        // The ad unit comes from conPageBackId in the remote config and is empty until that config
        // has been applied.
        interstitialAd.f(Preferences.getConPageBackAdId());
        interstitialAd.d(new AdListener() {
            @Override
            public void g(int errorCode) {
                super.g(errorCode);
                isLoading = false;
            }

            @Override
            public void k() {
                super.k();
                isLoading = false;
            }
        });
        interstitialAd.c(new AdRequest.Builder().d());
    }

    public void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener,
                             AdListener admobAdlistener, String id) {
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), id);
        builder.e(onUnifiedNativeAdLoadedListener);
        builder.f(new AdListener() {

            @Override
            public void A() {
                super.A();
                // Each A() callback adds one to the stored click count that shouldShowAd compares
                // with its limit.
                AdViews.incrementClickCount();
            }

            @Override
            public void g(int errorCode) {
                // The builder keeps one listener, this one, so the caller's hears the failure here.
                admobAdlistener.g(errorCode);
            }
        });

        // Set options
        VideoOptions videoOptions = new VideoOptions.Builder().b(true).a();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().f(videoOptions).a();

        builder.g(adOptions);
        AdLoader adLoader = builder.a();
        adLoader.a(new AdRequest.Builder().d());
    }
}
