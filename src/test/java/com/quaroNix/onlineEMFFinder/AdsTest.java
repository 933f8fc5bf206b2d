/*
 * Drives the app's screens through Robolectric and reads the progress overlay and the banner
 * container to check how ads are paced. The static AdConfig.interstitialCounter is shared by every
 * screen. Each test therefore either sets the counter just above interstitialThreshold before
 * creating a screen, or counts how far a run of openings moves it. idle() runs posted work, so the
 * ad networks' answers land before the overlay is read again.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.emf.core.ads.AdConfig;

/** Banner fallback chain and the shared interstitial counter. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void bannerFallsBackAndInterstitialCoversUntilAnswered() {
		// Threshold + 1 makes this opening ask for an interstitial, so the overlay must cover the
		// screen until idle() lets the request be answered.
		AdConfig.interstitialCounter = AdConfig.interstitialThreshold + 1;
		Activity intro = Robolectric.buildActivity(Dhanvine_Intro_DD.class).create().get();
		View overlay = intro.findViewById(R.id.progress_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		idle();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		ViewGroup banner = intro.findViewById(R.id.bannerAdView);
		// Three children in exactly this order show each banner network being added after the one
		// before it.
		assertEquals(3, banner.getChildCount());
		assertEquals(com.facebook.ads.AdView.class, banner.getChildAt(0).getClass());
		assertEquals(com.google.android.gms.ads.AdView.class, banner.getChildAt(1).getClass());
		assertEquals(com.startapp.android.publish.ads.banner.Banner.class, banner.getChildAt(2).getClass());
	}

	@Test
	public void sharedCounterShowsInterstitialOnFifthOpening() {
		assertEquals(View.INVISIBLE, overlayAfterCreate(Dhanvine_Intro_DD.class));
		assertEquals(View.INVISIBLE, overlayAfterCreate(Dhanvine_Settings_DD.class));
		assertEquals(View.INVISIBLE, overlayAfterCreate(Dhanvine_Help_DD.class));
		assertEquals(View.INVISIBLE, overlayAfterCreate(Dhanvine_Help2_DD.class));
		// Four openings raise the shared counter from 0 to 4, which is above the threshold of 3,
		// so the fifth opening is the first to show the overlay.
		assertEquals(4, AdConfig.interstitialCounter);
		assertEquals(View.VISIBLE, overlayAfterCreate(Dhanvine_Help_DD.class));
	}

	@Test
	public void interstitialLoadedOnFirstNetworkResetsCounterOnEveryScreen() {
		// With the first network filling, every screen must reset the counter to 0 after its
		// interstitial. The loop sets the counter to threshold + 1 before each screen, so no
		// screen's result depends on the one before.
		com.facebook.ads.InterstitialAd.fill = true;
		for (Class<? extends Activity> screen : Arrays.asList(Dhanvine_Intro_DD.class, Dhanvine_MainActivity_DD.class,
				Dhanvine_Magnetometer_DD.class, Dhanvine_Magnetometer_Simple_DD.class, Dhanvine_Options_DD.class,
				Dhanvine_Settings_DD.class, Dhanvine_Help_DD.class, Dhanvine_Help2_DD.class)) {
			AdConfig.interstitialCounter = AdConfig.interstitialThreshold + 1;
			Robolectric.buildActivity(screen).create();
			idle();
			assertEquals(screen.getSimpleName(), 0, AdConfig.interstitialCounter);
		}
	}

	private static int overlayAfterCreate(Class<? extends Activity> screen) {
		int visibility = Robolectric.buildActivity(screen).create().get()
				.findViewById(R.id.progress_overlay).getVisibility();
		idle();
		return visibility;
	}
}
