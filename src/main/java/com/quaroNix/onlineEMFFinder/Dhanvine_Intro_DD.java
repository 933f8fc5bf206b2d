/*
 * Runs an intro screen that opens one of three meter screens, keeps one of them as a favorite, and
 * fills a banner slot with ads. A banner request falls back from Facebook to AdMob to StartApp
 * inside the same layout, and every few banner loads it tries a full-screen interstitial, Facebook
 * first and then AdMob, with a progress overlay shown while it loads. The favorite is kept in
 * default shared preferences as a code from 0 to 3. onDestroy sets a flag that makes the next
 * onResume clear the flag and click the favorite's launch button. Pressing back shows a rate
 * prompt until the user answers with OK or the neutral button.
 */
package com.quaroNix.onlineEMFFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;

import app.emf.core.ads.AdConfig;

public class Dhanvine_Intro_DD extends Activity {
	public AdView bannerAd;
	public RelativeLayout bannerLayout;
	public RelativeLayout googleBannerLayout;
	public Button classicButton, magnetometerButton, simpleButton, favMagnetometerButton,
			favSimpleButton, favClassicButton;
	public Context context = this;
	/**
	 * Favorite code: 0 none, 1 magnetometer, 2 simple, 3 classic; the same codes are stored under
	 * the "favorite" key.
	 */
	public int selectedFavorite = 0;
	/**
	 * Assigned in onResume, so prefs and prefsEditor stay null until the first resume; the star
	 * click handlers rely on them being set by then.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public com.google.android.gms.ads.AdView googleBannerAd;
	public RelativeLayout progressOverlay;
	/**
	 * Shared by the three launch buttons; each click overwrites it with a new explicit intent.
	 */
	public Intent intent;

	/**
	 * Must run after setContentView because it looks up R.id.bannerAdView; each fallback adds its
	 * own view to that same container instead of replacing the earlier one.
	 */
	public void loadBannerAd() {
		bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);
		
		bannerAd = new AdView(getApplicationContext(), AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);
		bannerLayout.addView(bannerAd);
		bannerAd.loadAd();

		// A Facebook failure is handled by requesting an AdMob smart banner, so googleBannerAd
		// stays null unless this error fires.
		bannerAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {

				googleBannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);

				googleBannerAd = new com.google.android.gms.ads.AdView(getApplicationContext());
				googleBannerAd.setAdUnitId(AdConfig.adMobBannerUnitId);
				googleBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				googleBannerLayout.addView(googleBannerAd);
				// The request names a test device, so AdMob serves test ads on that device.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

				googleBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Last fallback: a StartApp banner with wrap-content size, centered
						// horizontally in the banner container.
						final RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);

						Banner startAppBanner = new Banner(getApplicationContext());
						RelativeLayout.LayoutParams bannerParameters =
								new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
						bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
						bannerLayout.addView(startAppBanner, bannerParameters);
					}

					@Override
					public void onAdLeftApplication() {
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

					@Override
					public void onAdLoaded() {
					}
				});
				googleBannerAd.loadAd(adRequest);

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

		// Show an interstitial once the counter passes the threshold
		if (AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
			showInterstitialAd();
		}
		// This counts every banner load, including the one that triggers the interstitial. It goes
		// back to 0 when an interstitial loads on either network. For example, starting from 0
		// with a threshold of 3, the fifth call (counter 4) shows one.
		AdConfig.interstitialCounter++;
	}

	/**
	 * Starts a Facebook interstitial load and shows the overlay; the first network to load shows
	 * its ad, resets the counter and hides the overlay, and a Facebook error hands off to AdMob.
	 */
	public void showInterstitialAd() {

		final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext(),
				AdConfig.facebookInterstitialId);

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {

				final com.google.android.gms.ads.InterstitialAd mInterstitialAd =
						new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
				mInterstitialAd.setAdUnitId(AdConfig.adMobInterstitialUnitId);
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);

				mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// The counter is not reset here, so it stays above the threshold and the
						// next loadBannerAd call tries another interstitial.
						hideProgress();
					}

					@Override
					public void onAdLeftApplication() {

					}

					@Override
					public void onAdLoaded() {
						mInterstitialAd.show();
						AdConfig.interstitialCounter = 0;
						hideProgress();
					}
				});
			}

			@Override
			public void onAdLoaded(Ad ad) {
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

	public void showRateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.rate);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				// Writing 0 stops onKeyDown from showing this dialog again; when the key is absent
				// it reads as 1.
				edit.putInt("showRate32", 0);
				edit.commit();

				// Opens the store app through the market scheme; when no activity handles that, it
				// falls back to the web listing.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.quaroNix.onlineEMFFinder")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=com.quaroNix.onlineEMFFinder")));
				}
				dialog.cancel();
			}
		});
		alert.setNeutralButton(R.string.dont, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("showRate32", 0);
				edit.commit();
				// Stores the opt-out and closes the screen, so the back press that raised the
				// dialog completes.
				finish();
			}
		});
		alert.setNegativeButton(R.string.notnow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is stored, so the next back press asks again.
				dialog.cancel();
				finish();
			}
		});
		alert.create().show();
	}

	/**
	 * Moves the star from the stored favorite to selectedFavorite and then saves it, so the old
	 * value must be read before the write. Example: stored 2, the classic star is tapped,
	 * selectedFavorite is 3: the simple star turns off, the classic turns on, and 3 is stored.
	 * When selectedFavorite is 0, the old star is only cleared.
	 */
	public void updateFavorite() {
		int oldFavorite = prefs.getInt("favorite", 0);
		if (oldFavorite == 1) {
			favMagnetometerButton.setBackgroundResource(R.drawable.star_off);
		} else if (oldFavorite == 2) {
			favSimpleButton.setBackgroundResource(R.drawable.star_off);
		} else if (oldFavorite == 3) {
			favClassicButton.setBackgroundResource(R.drawable.star_off);
		}

		if (selectedFavorite == 1) {
			favMagnetometerButton.setBackgroundResource(R.drawable.star_on);
		} else if (selectedFavorite == 2) {
			favSimpleButton.setBackgroundResource(R.drawable.star_on);
		} else if (selectedFavorite == 3) {
			favClassicButton.setBackgroundResource(R.drawable.star_on);
		}

		// Store/Edit a Favorite
		prefsEditor.putInt("favorite", selectedFavorite);
		prefsEditor.commit();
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
		setContentView(R.layout.dhanvine_intro);

		progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);

		loadBannerAd();

		// Create GUI button objects
		classicButton = (Button) findViewById(R.id.emf_classic);
		magnetometerButton = (Button) findViewById(R.id.magnetometer);
		simpleButton = (Button) findViewById(R.id.simple);

		favMagnetometerButton = (Button) findViewById(R.id.fav_mag);
		favSimpleButton = (Button) findViewById(R.id.fav_sim);
		favClassicButton = (Button) findViewById(R.id.fav_classic);

		// Intro screen button functionality
		classicButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getApplicationContext(), Dhanvine_MainActivity_DD.class);
				startActivity(intent);
			}
		});
		magnetometerButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getApplicationContext(), Dhanvine_Magnetometer_DD.class);
				startActivity(intent);
			}
		});

		simpleButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getApplicationContext(), Dhanvine_Magnetometer_Simple_DD.class);
				startActivity(intent);
			}
		});

		favMagnetometerButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the star of the current favorite clears it (1 becomes 0); otherwise the
				// magnetometer becomes the favorite and replaces any other.
				selectedFavorite = prefs.getInt("favorite", 0);

				if (selectedFavorite == 1) {
					selectedFavorite = 0;
				} else {
					selectedFavorite = 1;
					Toast.makeText(context, "Set as favorite", Toast.LENGTH_SHORT).show();
				}
				updateFavorite();
			}
		});

		favSimpleButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as above with code 2 for the simple screen.
				selectedFavorite = prefs.getInt("favorite", 0);

				if (selectedFavorite == 2) {
					selectedFavorite = 0;
				} else {
					selectedFavorite = 2;
					Toast.makeText(context, "Set as favorite", Toast.LENGTH_SHORT).show();
				}
				updateFavorite();
			}
		});

		favClassicButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle with code 3 for the classic screen.
				selectedFavorite = prefs.getInt("favorite", 0);

				if (selectedFavorite == 3) {
					selectedFavorite = 0;
				} else {
					selectedFavorite = 3;
					Toast.makeText(context, "Set as favorite", Toast.LENGTH_SHORT).show();
				}
				updateFavorite();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Consumed by onResume: when this screen is created and resumed again, the favorite screen
		// opens once on its own.
		prefsEditor.putBoolean("validFav", true);
		prefsEditor.commit();
		// Only the banners that were actually created are destroyed; the AdMob view exists only
		// after a Facebook banner error.
		if (googleBannerAd != null) {
			googleBannerAd.destroy();
		}
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The prompt keeps appearing on back presses until OK or the neutral button stores 0.
			if (prefs.getInt("showRate32", 1) == 1) {
				showRateDialog();
				// Keep the activity open until the user answers the dialog
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Pause and resume touch only the AdMob banner, when it exists.
		if (googleBannerAd != null) {

			googleBannerAd.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		// Favorite functionality
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		selectedFavorite = prefs.getInt("favorite", 0);

		// Only the stored favorite's star is switched on; the other stars keep their current
		// backgrounds.
		if (selectedFavorite == 1) {
			favMagnetometerButton.setBackgroundResource(R.drawable.star_on);
		} else if (selectedFavorite == 2) {
			favSimpleButton.setBackgroundResource(R.drawable.star_on);
		} else if (selectedFavorite == 3) {
			favClassicButton.setBackgroundResource(R.drawable.star_on);
		}

		// The flag is cleared and committed before the click, so the favorite opens once per
		// destroy; returning from that screen resumes this one with the flag false. With favorite
		// 0 nothing opens.
		if (prefs.getBoolean("validFav", false) == true) {
			prefsEditor.putBoolean("validFav", false);
			prefsEditor.commit();

			if (selectedFavorite == 1) {
				magnetometerButton.performClick();
			} else if (selectedFavorite == 2) {
				simpleButton.performClick();
			} else if (selectedFavorite == 3) {
				classicButton.performClick();
			}
		}

		// The AdMob banner is resumed only after the superclass call, mirroring onPause, which
		// pauses it first.
		super.onResume();

		if (googleBannerAd != null) {
			googleBannerAd.resume();
		}
	}
}
