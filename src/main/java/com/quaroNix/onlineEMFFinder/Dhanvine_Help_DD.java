/*
 * Shows a static help layout with a banner and an occasional interstitial ad. The banner tries
 * Facebook, then AdMob on error, then StartApp if AdMob fails as well. Each onCreate raises the
 * shared AdConfig.interstitialCounter and, once it passes the threshold, loads an interstitial
 * from Facebook or, on error, AdMob while a progress overlay is visible. Lifecycle methods pause,
 * resume and destroy only the ad views that were created.
 */
package com.quaroNix.onlineEMFFinder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;

import app.emf.core.ads.AdConfig;

public class Dhanvine_Help_DD extends Activity {

    /**
     * Created on every onCreate; destroyed in onDestroy but never paused or resumed.
     */
    public com.facebook.ads.AdView fbAdView;
    public RelativeLayout bannerLayout;
    public RelativeLayout fallbackBannerLayout;
    /**
     * Null until the Facebook banner reports an error, hence the null checks in the lifecycle
     * methods.
     */
    public com.google.android.gms.ads.AdView googleAdView;
    public RelativeLayout progressOverlay;

    /**
     * Builds the banner fallback chain and then, without waiting for it, checks the interstitial
     * counter.
     */
    public void loadBannerAds() {
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
        fbAdView = new com.facebook.ads.AdView(getApplicationContext(), AdConfig.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(fbAdView);
        fbAdView.loadAd();
        fbAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {

                //open admob banner ad
                fallbackBannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
                // The AdMob fallback view goes into the same bannerAdView container that holds the
                // failed Facebook view.
                googleAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
                googleAdView.setAdUnitId(AdConfig.adMobBannerUnitId);
                googleAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                fallbackBannerLayout.addView(googleAdView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

                googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    // Reached only after Facebook and then AdMob have both failed; adds a StartApp
                    // banner centered horizontally.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        //open startapp banner ad
                        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
                        Banner startAppBanner = new Banner(getApplicationContext());
                        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        bannerLayout.addView(startAppBanner, bannerParameters);
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                // Loading starts after the listener is attached, so the failure callback above is
                // in place.
                googleAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // With a threshold of 5, a call finding the counter at 6 loads an interstitial, while 5 or
        // less does not; the increment below happens either way.
        if(AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
            showInterstitial();
        }
        // Only a successful interstitial load resets this to 0, so after failures the next call
        // tries again.
        AdConfig.interstitialCounter++;
    }


    /**
     * The overlay stays visible from the Facebook request until an ad shows or the AdMob fallback
     * fails; a Facebook error by itself does not hide it.
     */
    public void showInterstitial() {
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(Dhanvine_Help_DD.this.getApplicationContext(), AdConfig.facebookInterstitialId);
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                final com.google.android.gms.ads.InterstitialAd googleInterstitial = new com.google.android.gms.ads.InterstitialAd(Dhanvine_Help_DD.this.getApplicationContext());
                googleInterstitial.setAdUnitId(AdConfig.adMobInterstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitial.loadAd(adRequest);

                googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded()
                    {
                        // Showing and resetting the counter together means the next interstitial
                        // needs the counter to pass the threshold again.
                        googleInterstitial.show();
                        AdConfig.interstitialCounter = 0;
                        hideProgress();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode){
                        hideProgress();
                    }
                    @Override
                    public void onAdOpened() {}

                    @Override
                    public void onAdClosed() {}

                    @Override
                    public void onAdLeftApplication() {}
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The Facebook path matches the AdMob one: show, reset the counter, hide the
                // overlay.
                interstitialAd.show();
                AdConfig.interstitialCounter = 0;
                hideProgress();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
        showProgress();
    }

    public void hideProgress() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first; the findViewById calls below and in loadBannerAds look
        // up views in this layout.
        setContentView(R.layout.dhanvine_help);
        // Set before loadBannerAds because showInterstitial calls showProgress on it.
        progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);
        loadBannerAds();
    }

    @Override
    public void onDestroy() {
        // googleAdView exists only if the Facebook banner failed, while fbAdView is set by every
        // onCreate; both checks guard against null.
        if(googleAdView != null) {
            googleAdView.destroy();
        }
        if(fbAdView != null) {
            fbAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the AdMob banner has resume and pause forwarded here.
        if(googleAdView != null) {
            googleAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if(googleAdView != null) {
            googleAdView.pause();
        }
        super.onPause();
    }
}
