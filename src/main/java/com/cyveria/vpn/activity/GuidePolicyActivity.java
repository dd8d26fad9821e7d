/*
 * Acts as the app's entry screen. On first launch it shows a privacy-policy page whose agree
 * button records consent and opens HomeActivity. On later launches it shows a splash that may
 * display one ad before moving on. onCreate picks the path, and showSplashAd chooses an
 * interstitial, app-open or native ad from a preference and starts an 8.5-second fallback timer.
 * The ad paths, the skip tap, the back press and the timers all leave through goHome, which the
 * homeStarted flag lets run only once. The adShown and countingDown flags are shared between the
 * ad callbacks, the fallback timer and back handling.
 */
package com.cyveria.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyveria.vpn.R;
import com.cyveria.vpn.ad.AdLoadListener;
import com.cyveria.vpn.ad.AppOpenAdManager2;
import com.cyveria.vpn.ad.InterstitialAdCache;
import com.cyveria.vpn.ad.NativeAdLoader2;
import com.cyveria.vpn.base.BaseActivity;
import com.cyveria.vpn.base.BaseApplication;
import com.wang.avi.AVLoadingIndicatorView;

import app.config.Preferences;
import app.ads.AdViews;

public class GuidePolicyActivity extends BaseActivity implements AppOpenAdManager2.AppOpenAdListener {
    /**
     * App-open ad loader, created only when the splash ad type is 2; goHome detaches it so a late
     * ad is neither shown nor reported back to this activity.
     */
    AppOpenAdManager2 adController;
    /**
     * Splash start time
     */
    private long startTime;
    /**
     * Set by the first goHome call; later calls return early, so HomeActivity is started once even
     * when several timers or callbacks fire.
     */
    private boolean homeStarted;
    /**
     * True while the native-ad skip countdown runs; onBackPressed refuses to leave during it.
     */
    private boolean countingDown;
    /**
     * Set once an ad is displayed; the 8.5-second fallback in showSplashAd then does nothing,
     * leaving navigation to the ad's close or skip handling.
     */
    private boolean adShown;
    private RelativeLayout adContainer;

    /**
     * Countdown task for native ad
     *
     * @param timeText countdown text view
     * @return Runnable task
     */
    private Runnable createCountdownTask(final TextView timeText) {
        // Marked as counting when the task is created, before its first tick runs.
        countingDown = true;
        return new Runnable() {
            // Starts at the configured skip delay; with 3, the label reads 3, 2 and 1 one second
            // apart, and the fourth tick, with remaining at 0, turns it into an enabled skip
            // control.
            int remaining = Preferences.getSkipAdTime();

            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                // While time is left, each tick updates the label and reposts itself one second
                // later.
                if (remaining > 0) {
                    timeText.setText(String.format(getString(R.string.skip_in), remaining));
                    timeText.postDelayed(this, 1000);
                } else {
                    // At zero the loop stops: pending callbacks are cleared and the label becomes
                    // a usable skip button.
                    countingDown = false;
                    timeText.removeCallbacks(this);
                    timeText.setText(BaseApplication.getInstance().getString(R.string.skip));
                    timeText.setEnabled(true);
                }
                // Decremented after display, so each tick shows the count before its own step.
                remaining -= 1;
            }
        };
    }

    /**
     * Reachable from timers, ad callbacks and clicks; synchronized together with homeStarted makes
     * the navigation happen only once.
     */
    private synchronized void goHome() {
        if (homeStarted) {
            return;
        }
        // Detach the app-open manager before leaving so an ad that finishes loading later is not
        // shown over the home screen.
        if (adController != null) {
        	adController.showWhenReady = false;
            adController.listener = null;
            adController.activity = null;
        }
        homeStarted = true;
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // finish drops the splash from the back stack, so back from HomeActivity does not return
        // here.
        finish();
    }

    private void showSplashAd() {
        AVLoadingIndicatorView avi = findViewById(R.id.avi);
        avi.show();
        // Read by the failure handlers to keep the splash on screen for at least 3 seconds.
        startTime = System.currentTimeMillis();
        // Ad type 1 uses an interstitial, 2 an app-open ad, and any other value a native ad.
        if (Preferences.getAdOpenTypeSplash() == 1) {//int
            loadInterstitialAd();
        } else if (Preferences.getAdOpenTypeSplash() == 2) {//open
            // The manager shows the ad as soon as it loads and reports through this activity's
            // AppOpenAdListener methods.
            adController = new AppOpenAdManager2();
            adController.listener = this;
            adController.showWhenReady = true;
            adController.activity = this;
            adController.loadAds();
        } else {//native
            loadNativeAd();
        }
        View container = findViewById(R.id.container);
        // Fallback: if no ad is on screen after 8.5 seconds, go home anyway.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adShown) {
                    return;
                }
                goHome();
            }
        }, 8500);
    }

    /**
     * Wires the first-launch consent page: the agree button stores consent and opens HomeActivity,
     * and the appended policy text links to PrivacyPolicyActivity.
     */
    private void setupPolicyText() {
        TextView policyText = findViewById(R.id.policy_text);
        Button agreeButton = findViewById(R.id.agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GuidePolicyActivity.this, HomeActivity.class);
                startActivity(i);
                GuidePolicyActivity.this.finish();
                // This flag is what onCreate checks on later launches to skip this page and show
                // the splash instead.
                Preferences.putBoolean("privacy_policy", true);
            }
        });
        String privacyPolicyText = getString(R.string.privacy_policy_text);
        SpannableString ss = new SpannableString(privacyPolicyText);

        // The whole policy string becomes one link that opens PrivacyPolicyActivity, drawn
        // underlined in a fixed blue.
        ClickableSpan linkOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(GuidePolicyActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF2787FF"));
                ds.setUnderlineText(true);
            }
        };
        ss.setSpan(linkOne, 0, privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the default colour flash when the link is tapped.
        policyText.setHighlightColor(Color.TRANSPARENT);
        // Appended after the text already in the view, separated by a space, rather than replacing
        // it.
        policyText.append(" ");
        policyText.append(ss);
        // Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadNativeAd() {
        new NativeAdLoader2().load(new AdLoadListener() {

            @Override
            public void onAdFailed() {
                // Example: a failure after 1200 ms schedules goHome 1800 ms later, so the splash
                // lasts 3 seconds in total; a failure after 3500 ms goes home at once.
                long costTime = System.currentTimeMillis() - startTime;
                if (costTime < 3000) {// keep the splash for at least 3 seconds
                    View container = findViewById(R.id.splash_layout);
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 3000 - costTime);
                } else {
                    goHome();
                }
            }

            @Override
            public void onAdLoaded(UnifiedNativeAd nativeAd) {
                adContainer = findViewById(R.id.ad_container);
                // With no container to hold the ad, or no ad, the splash leaves immediately.
                if (adContainer == null) {
                    goHome();
                    return;
                }
                if (nativeAd == null) {
                    goHome();
                    return;
                }
                AdViews.incrementShowCount();
                // Advances the launch counter that onCreate uses to skip the splash ad on every
                // Nth launch.
                Preferences.putInt("SPLASH_AD_STEP_CURRENT", Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1) + 1);
                // Stops the 8.5-second fallback from leaving while the native ad is visible.
                adShown = true;
                UnifiedNativeAdView adView = AdViews.createNativeAdView();
                AdViews.populateNativeAdView(nativeAd, adView);
                adContainer.removeAllViews();
                adContainer.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                adContainer.setVisibility(View.VISIBLE);
                // Fades the container to full opacity over 400 ms.
                adContainer.animate().alpha(1).setDuration(400).start();
                final TextView skipText = adView.findViewById(R.id.skip);
                skipText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goHome();
                    }
                });
                // With the timer preference on, which is the default, skip starts disabled and is
                // enabled by the countdown; otherwise skip works at once.
                if (Preferences.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", true)) {
                    skipText.setEnabled(false);
                    skipText.post(createCountdownTask(skipText));
                }
            }
        });
    }

    private void loadInterstitialAd() {
        InterstitialAdCache.getInstance().load(new AdLoadListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAd nativeAd) {
                // An ad that arrives after goHome has already run, for example after the fallback
                // timer, is dropped.
                if (homeStarted) {
                    return;
                }
                AdViews.incrementShowCount();
                adShown = true;
                // Takes the cached ad; closing it is what moves on to HomeActivity.
                InterstitialAd interstitialAd = InterstitialAdCache.getInstance().takeAd();

                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        goHome();
                    }
                });
                interstitialAd.show();
            }

            @Override
            public void onAdFailed() {
                // Same 3-second minimum splash as the native-ad failure path.
                long costTime = System.currentTimeMillis() - startTime;
                if (costTime < 3000) {// keep the splash for at least 3 seconds
                    View container = findViewById(R.id.splash_layout);
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 3000 - costTime);
                } else {
                    goHome();
                }
            }
        });
    }

    /**
     * App-open ad failure follows the same minimum-3-second rule as the other ad types.
     */
    @Override
    public void onLoadFailed() {
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime < 3000) {// keep the splash for at least 3 seconds
            View container = findViewById(R.id.splash_layout);
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, 3000 - costTime);
        } else {
            goHome();
        }
    }

    /**
     * Nothing to do here, because showWhenReady makes the manager show the ad itself.
     */
    @Override
    public void onLoaded() {

    }

    /**
     * Keeps the fallback timer from leaving while the app-open ad is on screen.
     */
    @Override
    public void onShown() {
        adShown = true;
    }

    @Override
    public void onDismissed() {
        goHome();
    }

    /**
     * super is never called, so back never closes the splash by default. It goes home only when
     * the preference allows it, the native ad container is visible and the countdown has ended.
     */
    @Override
    public void onBackPressed() {
        if (Preferences.isAdCanBack() && adContainer != null && adContainer.getVisibility() == View.VISIBLE && !countingDown) {
            goHome();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent already given leads to the splash; otherwise the policy page is shown.
        if (Preferences.getBoolean("privacy_policy", false)) {
            setContentView(R.layout.activity_splash);
            // With SPLASH_AD_STEP 3, counter values 1 and 2 allow an ad, and each shown native ad
            // raises the counter. At 3 the remainder is 0, so no ad is shown and the counter is
            // reset to 1.
            if (AdViews.shouldShowAd() && Preferences.getBoolean("SPLASH_ENABLE", true) && (Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1) % Preferences.getInt("SPLASH_AD_STEP", 3) != 0)) {
                showSplashAd();
            } else { // No ads, go directly
                if (Preferences.getInt("SPLASH_AD_STEP_CURRENT", 1) % Preferences.getInt("SPLASH_AD_STEP", 3) == 0) {
                    Preferences.putInt("SPLASH_AD_STEP_CURRENT", 1);
                }
                // Without an ad, the splash waits a plain 3 seconds and then goes home.
                View container = findViewById(R.id.container);
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome();
                    }
                }, 3000);
            }
        } else {
            setContentView(R.layout.activity_guide_policy);
            setupPolicyText();
        }
    }
}
