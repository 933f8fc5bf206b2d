/*
 * Shows a help list of question and answer pairs read from string-array resources, plus a banner
 * and an occasional interstitial ad. The banner tries Facebook first, AdMob if that errors, and
 * StartApp if AdMob fails too. Each onCreate raises the shared AdConfig.interstitialCounter and,
 * once it passes the threshold, loads an interstitial in the same Facebook-then-AdMob order behind
 * a progress overlay. Lifecycle methods pause, resume and destroy the ad views that exist.
 */
package com.quaroNix.onlineEMFFinder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;

import app.emf.HelpAdapter;
import app.emf.core.ads.AdConfig;

public class Dhanvine_Help2_DD extends Activity {

    public String texts[];
    /**
     * Row i holds question i at index 0 and answer i at index 1.
     */
    public String questionsAndAnswers[][];
    public final Context context = this;
    public ListView helpList;
    /**
     * Both string arrays need at least this many entries or onCreate throws
     * ArrayIndexOutOfBoundsException; extra entries are ignored.
     */
    public int questionCount = 14;
    /**
     * Null unless the Facebook banner reported an error, so the lifecycle methods check it first.
     */
    public com.google.android.gms.ads.AdView googleAdView;
    public RelativeLayout progressOverlay;
    public com.facebook.ads.AdView bannerAdView;
    public RelativeLayout bannerLayout;
    public RelativeLayout fallbackBannerLayout;

    /**
     * Adds a Facebook banner to the bannerAdView container, with an error callback that builds the
     * fallback; the counter check at the end does not wait for any banner result.
     */
    public void loadBannerAds() {
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
        bannerAdView = new com.facebook.ads.AdView(getApplicationContext(), AdConfig.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(bannerAdView);
        bannerAdView.loadAd();
        bannerAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {

                //open admob banner ad
                fallbackBannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
                // fallbackBannerLayout is the same bannerAdView container, so the AdMob view sits
                // beside the Facebook view that failed.
                googleAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
                googleAdView.setAdUnitId(AdConfig.adMobBannerUnitId);
                googleAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                fallbackBannerLayout.addView(googleAdView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

                googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdLeftApplication() {}

                    @Override
                    public void onAdClosed() {}

                    // Last link: with Facebook and AdMob both failed, a StartApp banner is
                    // centered horizontally in the same container.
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
                    public void onAdLoaded() {}

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                googleAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        // With a threshold of 3, a call finding the counter at 4 loads an interstitial; after a
        // reset to 0, calls finding 0, 1, 2 and 3 do not.
        if(AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
            showInterstitial();
        }
        // Runs whether or not an interstitial was requested; if both sources fail, nothing resets
        // it, so the next call tries again.
        AdConfig.interstitialCounter++;
    }


    /**
     * The overlay stays visible from the Facebook request until an ad is shown or the AdMob
     * fallback fails; a Facebook error alone does not hide it.
     */
    public void showInterstitial() {
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(Dhanvine_Help2_DD.this.getApplicationContext(), AdConfig.facebookInterstitialId);
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {}

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                final com.google.android.gms.ads.InterstitialAd googleInterstitial = new com.google.android.gms.ads.InterstitialAd(Dhanvine_Help2_DD.this.getApplicationContext());
                googleInterstitial.setAdUnitId(AdConfig.adMobInterstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitial.loadAd(adRequest);

                googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded()
                    {
                        googleInterstitial.show();
                        // A loaded interstitial resets the counter, so the next one needs the
                        // count to pass the limit again.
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
                interstitialAd.show();
                AdConfig.interstitialCounter = 0;
                hideProgress();
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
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
        // findViewById returns null for views of this layout until setContentView has run.
        setContentView(R.layout.dhanvine_help_container);
        // Set before loadBannerAds, which may call showInterstitial and so showProgress on this
        // view.
        progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);
        loadBannerAds();

        questionsAndAnswers = new String[questionCount][2];
        texts = new String[questionCount];

        // With questionCount 14, entries 0 to 13 become column 0; the loop bound is questionCount,
        // not the array length.
        texts = context.getResources().getStringArray(R.array.questions);

        for (int i = 0; i < questionCount; i++) {
            questionsAndAnswers[i][0] = texts[i];
        }

        // The questions are already copied out, so texts can now hold the answers, which fill
        // column 1 at the same index.
        texts = context.getResources().getStringArray(R.array.answers);

        for (int i = 0; i < questionCount; i++) {
            questionsAndAnswers[i][1] = texts[i];
        }

        helpList = (ListView) findViewById(R.id.help_list);

        HelpAdapter lvAdapter = new HelpAdapter(context, questionsAndAnswers, questionCount);

        helpList.setAdapter(lvAdapter);
    }

    @Override
    public void onDestroy() {
        // bannerAdView is set on every onCreate, googleAdView only after a Facebook error.
        if(googleAdView != null) {
            googleAdView.destroy();
        }
        if(bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the AdMob banner gets resume and pause calls.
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
