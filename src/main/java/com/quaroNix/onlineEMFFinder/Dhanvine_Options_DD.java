/*
 * Settings screen for a range value, a display unit, an on/off switch and an auto-off timer. It
 * loads these from the default shared preferences into fields, lets the user edit the fields, and
 * writes them back only through the Save button or the Save choice of the back-key dialog; Cancel
 * and the dialog's other button close without writing. While it is created it also places a banner
 * ad and may show an interstitial, which share a visit counter and threshold held in AdConfig. The
 * seek bar position is always the range minus 100.
 */
package com.quaroNix.onlineEMFFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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

/**
 * Options screen for the range, unit, on/off switch and timer settings.
 */
public class Dhanvine_Options_DD extends Activity implements SeekBar.OnSeekBarChangeListener
{
	public AdView facebookBannerAd;
	public RelativeLayout bannerLayout, fallbackBannerLayout;
	public Button unitButton, restoreButton, saveButton, cancelButton, onButton;
	public TextView rangeText;
	/**
	 * Boxed Boolean, but it is always set from getBoolean before use, so unboxing in the click
	 * handlers sees a real value.
	 */
	public Boolean onEnabled;
	public RadioButton timerOffRadio, timerOnRadio;
	public com.google.android.gms.ads.AdView googleBannerAd;
	public NumberPicker hoursPicker, minutesPicker;
	public SeekBar rangeBar;
	/**
	 * unit is 0 for uTesla and 1 for Gauss; progress is the range shown in rangeText; showExitFlag
	 * becomes 1 only after Restore; timeout is in minutes.
	 */
	public int unit, progress, showExitFlag, timeout;
	public RelativeLayout progressOverlay;
	public boolean timerEnabled;
	/**
	 * Lets the anonymous listeners below reach the activity, since "this" inside them is the
	 * listener.
	 */
	public final Context context 		= this;
	public SharedPreferences preferences;
	public SharedPreferences.Editor prefsEditor;

	// Facebook banner first, then AdMob, then StartApp as the last fallback
	public void setupAds()
	{
		bannerLayout = (RelativeLayout) findViewById( R.id.bannerAdView );

		facebookBannerAd = new AdView( getApplicationContext(), AdConfig.facebookBannerId,
				AdSize.BANNER_HEIGHT_50 );

		bannerLayout.addView( facebookBannerAd );

		facebookBannerAd.loadAd();

		facebookBannerAd.setAdListener( new AdListener()
		{
			@Override
			public void onLoggingImpression(Ad arg0) {}

			@Override
			public void onError( Ad arg0, AdError arg1 )
			{
				// Looks up the same container as bannerLayout, so the AdMob banner is added next
				// to the Facebook view that failed.
				fallbackBannerLayout = (RelativeLayout) findViewById( R.id.bannerAdView );

				googleBannerAd = new com.google.android.gms.ads.AdView(
						getApplicationContext() );

				googleBannerAd.setAdUnitId( AdConfig.adMobBannerUnitId );

				googleBannerAd
						.setAdSize( com.google.android.gms.ads.AdSize.SMART_BANNER );

				fallbackBannerLayout.addView( googleBannerAd );

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice( "YOUR_TEST_DEVICE_ID" )
						.build();

				googleBannerAd
						.setAdListener( new com.google.android.gms.ads.AdListener()
						{
							@Override
							public void onAdLeftApplication()
							{
							}

							@Override
							public void onAdLoaded()
							{
							}

							@Override
							public void onAdFailedToLoad( int arg0 )
							{
								// Only reached when both Facebook and AdMob have failed; the
								// StartApp banner is centred horizontally in the same container.
								RelativeLayout bannerLayout = (RelativeLayout) findViewById( R.id.bannerAdView );

								Banner startAppBanner = new Banner( Dhanvine_Options_DD.this.getApplicationContext() );

								RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT );

								bannerParameters.addRule( RelativeLayout.CENTER_HORIZONTAL );

								bannerLayout.addView( startAppBanner, bannerParameters );
							}

							@Override
							public void onAdClosed()
							{
							}

							@Override
							public void onAdOpened()
							{
								super.onAdOpened();
							}
						} );

				googleBannerAd.loadAd( adRequest );
			}

			@Override
			public void onAdClicked( Ad arg0 )
			{
			}

			@Override
			public void onAdLoaded( Ad arg0 )
			{
			}
		} );

		// Show an interstitial once the visit counter passes the threshold
		if ( AdConfig.interstitialCounter > AdConfig.interstitialThreshold )
			showInterstitial();

		// The counter rises each time this screen is created. An interstitial that loads on either
		// network sets it back to 0.
		AdConfig.interstitialCounter++;
	}

	/**
	 * Loads a Facebook interstitial and, if it errors, an AdMob one instead. The progress overlay
	 * is shown as soon as loading starts and hidden when either ad loads or the AdMob load fails.
	 */
	public void showInterstitial()
	{
		final InterstitialAd interstitialAd = new InterstitialAd(
				getApplicationContext(), AdConfig.facebookInterstitialId );

		interstitialAd.setAdListener( new InterstitialAdListener()
		{
			@Override
			public void onLoggingImpression( Ad arg0 )
			{
			}

			@Override
			public void onInterstitialDismissed( Ad arg0 )
			{
			}

			@Override
			public void onInterstitialDisplayed( Ad arg0 )
			{
			}

			@Override
			public void onError( Ad arg0, AdError arg1 )
			{
				final com.google.android.gms.ads.InterstitialAd fallbackAd = new com.google.android.gms.ads.InterstitialAd(
						getApplicationContext() );

				fallbackAd.setAdUnitId( AdConfig.adMobInterstitialUnitId );

				AdRequest interstitialAdRequest = new AdRequest.Builder()
						.build();

				fallbackAd.loadAd( interstitialAdRequest );

				fallbackAd
						.setAdListener( new com.google.android.gms.ads.AdListener()
						{
							@Override
							public void onAdLeftApplication()
							{
							}

							@Override
							public void onAdOpened()
							{
							}

							@Override
							public void onAdLoaded()
							{
								fallbackAd.show();

								// The reset runs in a later callback, after setupAds has already
								// incremented the counter. With a threshold of 3 the next
								// interstitial comes on the fifth creation, when the counter is 4
								// and 4 > 3.
								AdConfig.interstitialCounter = 0;

								hideProgress();
							}

							@Override
							public void onAdFailedToLoad( int arg0 )
							{
								hideProgress();
							}

							@Override
							public void onAdClosed()
							{
							}
						} );
			}

			@Override
			public void onAdClicked( Ad arg0 )
			{
			}

			@Override
			public void onAdLoaded( Ad arg0 )
			{
				interstitialAd.show();
				AdConfig.interstitialCounter = 0;

				hideProgress();
			}
		} );

		interstitialAd.loadAd();

		showProgress();
	}

	/**
	 * INVISIBLE hides the overlay but keeps its space in the layout.
	 */
	public void hideProgress()
	{
		progressOverlay.setVisibility( View.INVISIBLE );
	}

	public void showProgress()
	{
		progressOverlay.setVisibility( View.VISIBLE );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.dhanvine_options );

		// Must be looked up before setupAds, because showInterstitial calls showProgress straight
		// away.
		progressOverlay = (RelativeLayout) findViewById( R.id.progress_overlay );

		setupAds();

		unitButton 		= (Button)		findViewById( R.id.unitbtn );
		restoreButton 	= (Button)		findViewById( R.id.restorebtn );
		saveButton 		= (Button)		findViewById( R.id.savebtn );
		cancelButton 	= (Button)		findViewById( R.id.cancelbtn );
		onButton 		= (Button)		findViewById( R.id.onbtn );

		rangeText 		= (TextView)	findViewById( R.id.rangetxt );
		rangeBar 		= (SeekBar)		findViewById( R.id.rangebar );
		rangeBar.setOnSeekBarChangeListener( this );

		preferences = PreferenceManager.getDefaultSharedPreferences( context );
		// Defaults when nothing is saved yet: switch on, range 150, and (below) unit 0, timer off
		// with a timeout of 1 minute.
		onEnabled = preferences.getBoolean( "on2", true );
		progress 	= preferences.getInt( "progress2", 150 );
		rangeText.setText( Integer.toString( progress ) );
		// The seek bar starts at 0 for a range of 100
		rangeBar.setProgress( progress - 100 );

		unit = preferences.getInt( "unit2", 0 );

		if ( unit == 0 )
			unitButton.setText( "uTesla" );
		else
			unitButton.setText( "Gauss" );

		if ( onEnabled )
			onButton.setText( "On" );
		else
			onButton.setText( "Off" );

		// Timeout is stored in minutes
		timeout = preferences.getInt( "timeout_cl", 1 );
		hoursPicker = (NumberPicker) findViewById( R.id.timer_hours );
		minutesPicker = (NumberPicker) findViewById( R.id.timer_minutes );

		// Hours run 0 to 12 and minutes 0 to 59. When the stored timeout is under an hour, the
		// minute minimum is raised to 1 so a total of zero cannot be picked.
		hoursPicker.setMaxValue( 12 );
		hoursPicker.setMinValue( 0 );
		hoursPicker.setWrapSelectorWheel( true );
		minutesPicker.setMaxValue( 59 );
		minutesPicker.setMinValue( timeout < 60 ? 1 : 0 );
		minutesPicker.setWrapSelectorWheel( true );

		timerOffRadio = (RadioButton) findViewById( R.id.rec_radio0 );
		timerOnRadio = (RadioButton) findViewById( R.id.rec_radio1 );

		timerEnabled = preferences.getBoolean( "timer_cl", false );

		hoursPicker.setEnabled( timerEnabled );
		minutesPicker.setEnabled( timerEnabled );
		// Splits the stored minutes into the two pickers. For example 90 gives hours 1 and minutes
		// 30, and 60 gives 1 and 0, which the minimum of 0 set above allows.
		hoursPicker.setValue( timeout / 60 );
		minutesPicker.setValue( timeout % 60 );
		timerOffRadio.setChecked( !timerEnabled );
		timerOnRadio.setChecked( timerEnabled );

		// If hours move away from 0, the minute minimum drops back to 0 only when it had been
		// raised to 1, so 1h 0m becomes possible again.
		hoursPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange( NumberPicker numberPicker, int oldValue, int newValue )
			{
				// With zero hours at least one minute must be chosen
				if ( newValue == 0 )
				{
					minutesPicker.setMinValue( 1 );

					if ( minutesPicker.getValue() == 0 )
						minutesPicker.setValue( 1 );
				}
				else if ( minutesPicker.getMinValue() == 1 )
					minutesPicker.setMinValue( 0 );
			}
		} );

		minutesPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange( NumberPicker numberPicker, int oldValue, int newValue )
			{
			}
		} );

		// Changes only the field and the label; nothing is stored until Save.
		unitButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( unit == 0 )
				{
					unit = 1;
					unitButton.setText( "Gauss" );
				}
				else
				{
					unit = 0;
					unitButton.setText( "uTesla" );
				}
			}
		} );

		onButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( onEnabled )
				{
					onEnabled = false;
					onButton.setText( "Off" );
				}
				else
				{
					onEnabled = true;
					onButton.setText( "On" );
				}
			}
		} );

		// Restores the range, unit and switch in the fields only, leaving the timer as it is. It
		// also marks showExitFlag, so a later save writes showExit2.
		restoreButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				unit = 0;
				unitButton.setText( "uTesla" );

				showExitFlag = 1;

				rangeText.setText( "150" );
				// Position 50 gives 150 through onProgressChanged. The text is also set here
				// because no change callback fires if the bar is already at 50.
				rangeBar.setProgress( 50 );

				onEnabled = true;
				onButton.setText( "On" );

				Toast.makeText( context, R.string.restored, Toast.LENGTH_SHORT ).show();
			}
		} );

		timerOffRadio.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( timerOffRadio.isChecked() )
				{
					hoursPicker.setEnabled( false );
					minutesPicker.setEnabled( false );
					timerEnabled = false;
				}
			}
		} );

		timerOnRadio.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( timerOnRadio.isChecked() )
				{
					hoursPicker.setEnabled( true );
					minutesPicker.setEnabled( true );
					timerEnabled = true;
				}
			}
		} );

		// Writes every field, joining hours and minutes into minutes. For example 2 h 15 min
		// stores 135.
		saveButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				prefsEditor = preferences.edit();

				prefsEditor.putInt( "unit2", unit );

				if ( showExitFlag == 1 )
				{
					// showExit2 is committed at once, then committed again with the other values
					// below; commit writes synchronously.
					prefsEditor.putInt( "showExit2", showExitFlag );
					prefsEditor.commit();
				}

				prefsEditor.putBoolean( "on2", onEnabled );
				prefsEditor.putInt( "progress2", progress );

				prefsEditor.putBoolean( "timer_cl", timerEnabled );
				int minutes = minutesPicker.getValue();
				int hours = hoursPicker.getValue();
				prefsEditor.putInt( "timeout_cl", 60 * hours + minutes );

				prefsEditor.commit();

				// Closes the screen without setting a result.
				finish();
			}
		} );

		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				finish();
			}
		} );
	}

	@Override
	public void onDestroy()
	{
		// The AdMob banner exists only after the Facebook banner has reported an error, so it may
		// still be null here.
		if ( googleBannerAd != null )
			googleBannerAd.destroy();

		if ( facebookBannerAd != null )
			facebookBannerAd.destroy();

		super.onDestroy();
	}

	/**
	 * Catches the back key and asks whether to save instead of closing at once. The Save choice
	 * repeats the Save button's writes, first fetching the preferences again.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
			alertDialog.setTitle( R.string.save );

			alertDialog.setPositiveButton( R.string.save, new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which )
				{
					preferences = PreferenceManager.getDefaultSharedPreferences( context );
					prefsEditor = preferences.edit();
					prefsEditor.putInt( "progress2", progress );
					prefsEditor.putInt( "unit2", unit );
					prefsEditor.putBoolean( "on2", onEnabled );

					if ( showExitFlag == 1 )
					{
						prefsEditor.putInt( "showExit2", showExitFlag );
						prefsEditor.commit();
					}

					prefsEditor.putBoolean( "timer_cl", timerEnabled );
					int minutes = minutesPicker.getValue();
					int hours = hoursPicker.getValue();
					prefsEditor.putInt( "timeout_cl", 60 * hours + minutes );

					prefsEditor.commit();

					finish();
				}
			} );

			alertDialog.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int whichButton )
				{
					finish();
				}
			} );

			alertDialog.create().show();

			// Keep the activity open while the dialog asks what to do
			return true;
		}

		// Keys other than back keep their default handling.
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onPause()
	{
		// Only the AdMob banner is paused and resumed; the Facebook banner is only destroyed.
		if ( googleBannerAd != null )
			googleBannerAd.pause();

		super.onPause();
	}

	/**
	 * Fires for user drags and for setProgress calls made in code. It keeps progress equal to the
	 * position plus 100, so position 0 shows 100.
	 */
	public void onProgressChanged( SeekBar seekBar, int progressValue, boolean fromUser )
	{
		progress = progressValue + 100;
		rangeText.setText( Integer.toString( progress ) );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if ( googleBannerAd != null )
			googleBannerAd.resume();
	}

	/**
	 * Required by the seek bar listener interface; only the change callback is used.
	 */
	public void onStartTrackingTouch( SeekBar seekBar ) {}

	public void onStopTrackingTouch( SeekBar seekBar ) {}
}
