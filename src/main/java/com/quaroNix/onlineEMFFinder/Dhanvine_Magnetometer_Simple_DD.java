/*
 * Shows the magnitude of the magnetic field sensor vector as a number whose colour follows its
 * strength, and can beep, vibrate, play a tone whose pitch follows the field, and record samples.
 * onSensorChanged stores the latest magnitude and axis values in fields and drives the alerts
 * directly, while the drawUpdater runnable, reposted on the main Handler every 50 ms, reads those
 * same fields to refresh the text and feed SessionRecorder in the chosen unit. onCreate binds
 * views, reads the sensitivity and unit preferences and wires the buttons; onResume reloads the
 * other preferences, registers the sensor, builds the SoundPool and SineWavePlayer and starts the
 * redraw loop, which onPause, onStop and onDestroy take down again. Banner and interstitial ads
 * fall back to another network when loading fails.
 */
package com.quaroNix.onlineEMFFinder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import app.emf.PlaybackThread;
import app.emf.SessionRecorder;
import app.emf.SineWavePlayer;

public class Dhanvine_Magnetometer_Simple_DD extends Activity implements SensorEventListener
{
	/**
	 * Both layouts are looked up from the same bannerAdView id, so a fallback banner is added to
	 * the container that already holds the first one.
	 */
	public RelativeLayout bannerLayout,fallBackBannerLayout;

	public TextView fieldText, unitText,typeText,helpText;
	public Button unitButton, helpButton, recordButton, settingsButton,fieldTypeButton;
	public RelativeLayout simpleLayout;
	public SharedPreferences pref ;
	public SharedPreferences.Editor editor;
	public SensorManager mSensorManager;
	public com.google.android.gms.ads.AdView googleMobileAdsBanner;
	public SessionRecorder emfController;
	public RelativeLayout progressOverlay;

	/**
	 * Running average used by the beep check; 0 means no average yet, so the next event only seeds
	 * it.
	 */
	public double averageField=0;

	/**
	 * Euclidean length of the last sensor vector, in the sensor's raw units; drawUpdater scales it
	 * only for display and recording.
	 */
	public double fieldStrength = 0;
	/**
	 * onSensorChanged replaces this with the event's own values array rather than copying into it.
	 */
	public float[] sensorValues = new float[3];
	public Context context = this;
	public Handler handler = new Handler();
	public float alarmVolume = 0.66f; 

	/**
	 * isMagnet picks between raw magnetic display with three units and a second mode with a single
	 * fixed conversion.
	 */
	public boolean isSampling = false, isMagnet = true;
	public boolean isRecording = false;
	public AdView bannerAd;
	/**
	 * unit runs 0 to 2 and is persisted under "unit2"; playBeep acts only when beepMode is 1.
	 */
	public int unit, beepMode = 1;
	public boolean vibrating = false;
	/**
	 * rangescale (preference "srange", default 150) is both the vibration threshold and the cap
	 * for the tone; advanced (1 to 4) picks the background in onResume.
	 */
	public int rangescale, advanced = 1;
	// base frequency of the radar tone
	public double baseFrequency = 50,toneValue=200;




	/**
	 * Redraws the reading every 50 ms while isSampling is set and, when recording, appends the same
	 * converted value together with the per-axis values.
	 */
	public final Runnable drawUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (isSampling)
			{
				// Check magnetic field strength
				if (isMagnet)
				{
					// Microtesla
					if (unit == 0)
					{
						// Unit 0 shows and records the raw values unchanged.
						fieldText.setText(String.valueOf(fieldStrength));

						if(isRecording){
							emfController.appendSample(fieldStrength, sensorValues[0], sensorValues[1], sensorValues[2]);
						}
					}
					else if (unit == 1)
					{
						// Unit 1 divides by 100, so a raw 50 shows as 0.5.
						fieldText.setText(String.valueOf((fieldStrength / 100)));

						if(isRecording){
							emfController.appendSample(fieldStrength / 100, sensorValues[0] / 100f, sensorValues[1] / 100f, sensorValues[2] / 100f);
						}
					}
					else if (unit == 2)
					{
						// Unit 2 multiplies by 10, so a raw 50 shows as 500.0.
						fieldText.setText(String.valueOf((fieldStrength * 10)));

						if(isRecording){
							emfController.appendSample(fieldStrength * 10, sensorValues[0]* 10f, sensorValues[1]* 10f, sensorValues[2]* 10f);
						}
					}
					// Check EM field strength
				}
				else
				{
					// The second mode shows fieldStrength times 4π over 100, so a raw 50 shows as
					// about 6.283; the recorded values are narrowed to float.
					fieldText.setText(String.valueOf((fieldStrength * 4 * Math.PI) / 100));

					if(isRecording){
						emfController.appendSample((float) (fieldStrength * 4 * Math.PI / 100),(float) (sensorValues[0] * 4 * Math.PI / 100),(float) (sensorValues[1] * 4 * Math.PI / 100), (float) (sensorValues[2] * 4 * Math.PI / 100));
					}
				}
				// The repost sits inside the isSampling check, so clearing the flag ends the loop
				// after the run in progress.
				handler.postDelayed(drawUpdater, 50);
			}
		}
	};
	public Vibrator vibrator;
	// sound
	public boolean soundEnabled = true;
	public SoundPool soundPool;
	/**
	 * activeStreamId starts at 1993 and playBeep treats that starting value as meaning no earlier
	 * beep stream to stop.
	 */
	public int beepId,activeStreamId=1993;
	public int skip = 10;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.dhanvine_magnet_simple);

		progressOverlay =(RelativeLayout) findViewById(R.id.progress_overlay);

		setupBannerAd();
		// get sensor manager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);


		// get the text view where the values are displayed in
		fieldText = (TextView) findViewById(R.id.fieldTxT );
		unitText = (TextView) findViewById(R.id.unit_txt );
		typeText = (TextView) findViewById(R.id.type_text);
		helpText = (TextView) findViewById(R.id.active_help);

		unitButton = (Button) findViewById(R.id.but_unit);
		helpButton = (Button) findViewById(R.id.help);
		recordButton= (Button) findViewById(R.id.about);
		settingsButton = (Button) findViewById(R.id.exit);
		fieldTypeButton = (Button)findViewById(R.id.field_type);
		simpleLayout = (RelativeLayout)findViewById(R.id.simple_lay);

		// load preferences
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();

		// With the default slider value 90 this gives 120, then 1.2 after the division, so a beep
		// needs a reading 20% above the running average.
		sensitivity = 210 - pref.getInt("seekValue2", 90);

		sensitivity /= 100.0;
		unit = pref.getInt("unit2", 0);

		// Set up display for unit mode
		if (unit == 0)
		{
			unitText.setText(getString(R.string.unit1));
		}
		else if (unit == 1)
		{
			unitText.setText(getString(R.string.unit2));
		}
		else if (unit == 2)
		{
			unitText.setText(getString(R.string.unit4));
		}

		// SessionRecorder gets the record, unit and field-type buttons.
		emfController = new SessionRecorder(context, recordButton,unitButton,fieldTypeButton);


		// toggle field type
		fieldTypeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Switching back to magnetic mode restores the unit label from the stored unit,
				// since the other mode overwrote it.
				if (isMagnet == false)
				{

					isMagnet = true;
					helpText.setText(getString(R.string.help1));
					typeText.setText(getString(R.string.magB));
					unitButton.setBackgroundResource(R.drawable.blank_btn);
					unitButton.setTextColor(Color.parseColor("#ffffff"));

					if (unit == 0)
					{
						unitText.setText(getString(R.string.unit1));

					}
					else if (unit == 1)
					{
						unitText.setText(getString(R.string.unit2));

					}
					else if (unit == 2)
					{
						unitText.setText(getString(R.string.unit4));
					}
				}
				else
				{
					// In the second mode the unit button is dimmed, and its click listener ignores
					// presses while isMagnet is false.
					isMagnet = false;
					helpText.setText(getString(R.string.help2));
					unitText.setText(getString(R.string.unit3));
					typeText.setText(getString(R.string.magH));
					unitButton.setBackgroundResource(R.drawable.blank_dark_btn);
					unitButton.setTextColor(Color.parseColor("#555555"));

				}
			}
		});

		// BUTTON ACTIONS+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		unitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isMagnet)
				{
					// Cycles 0, 1, 2, then back to 0.
					unit = unit + 1;
					if (unit == 3)
					{
						unit = 0;
					}
					editor.putInt("unit2", unit);
					// commit writes synchronously, so the choice is stored before onCreate next
					// reads "unit2".
					editor.commit();

					//change units
					if (unit == 0)
					{
						unitText.setText(getString(R.string.unit1));
					}
					else if (unit == 1)
					{
						unitText.setText(getString(R.string.unit2));
					}
					else if (unit == 2)
					{
						unitText.setText(getString(R.string.unit4));
					}
				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent gotoSettings = new Intent();
				// Sets the "simple" preference to true before the settings screen opens.
				editor.putBoolean("simple", true).apply();
				gotoSettings.setClass(getApplicationContext(), Dhanvine_Settings_DD.class);
				startActivity(gotoSettings);
			}
		});
		// go to help page
		helpButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent gotoHelp = new Intent();
				gotoHelp.setClass(getApplicationContext(), Dhanvine_Help_DD.class);
				startActivity(gotoHelp);
			}
		});
		recordButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// toggleRecording reports whether the press asks to start; a stop request only
				// clears the local flag here.
				boolean isRecordingRequested = emfController.toggleRecording();
				if(isRecordingRequested){
					requestRecording();
				} else {
					isRecording = false;
				}
			}
		});



	}
	public void setupBannerAd(){
		bannerLayout =(RelativeLayout) findViewById(R.id.bannerAdView);
		// First banner in the chain; onError below adds a Google Mobile Ads banner, and its own
		// load failure adds a StartApp Banner.
		bannerAd   			=	new AdView(getApplicationContext(), AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50) ;
		bannerLayout.addView(bannerAd);
		bannerAd.loadAd();
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onLoggingImpression(Ad ad) {
								// Ad impression logged callback


			}
			@Override
			public void onError(Ad ad, AdError adError) {


				fallBackBannerLayout =(RelativeLayout) findViewById(R.id.bannerAdView);
				googleMobileAdsBanner = new com.google.android.gms.ads.AdView(getApplicationContext());
				googleMobileAdsBanner.setAdUnitId(AdConfig.adMobBannerUnitId);
				googleMobileAdsBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				fallBackBannerLayout.addView(googleMobileAdsBanner);

				AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();


				googleMobileAdsBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdFailedToLoad(int i) {
						// Third step of the chain, reached only after both earlier banners fail,
						// centred horizontally in the same container.
						RelativeLayout bannerLayout   			=	(RelativeLayout) findViewById(R.id.bannerAdView);
						Banner startAppBanner 		= 	new Banner(getApplicationContext());
						RelativeLayout.LayoutParams bannerParameters =
								new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
						bannerLayout.addView(startAppBanner, bannerParameters); }

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

					@Override
					public void onAdLeftApplication() {

					}

					@Override
					public void onAdClosed() {

					}



				});

				googleMobileAdsBanner.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded(Ad ad) {


			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});


		// An interstitial appears only once the shared counter exceeds AdConfig.interstitialThreshold. The counter
		// grows by one on each creation of this screen.
		if(AdConfig.interstitialCounter>AdConfig.interstitialThreshold){

			showInterstitialAd();
		}

		// The check runs before the increment, so with the counter at 3 and a threshold of 3 no ad
		// shows; it becomes 4, and the next creation shows one.
		AdConfig.interstitialCounter++;




	}
	/**
	 * The progress overlay covers the screen while loading. Every outcome that is handled hides it
	 * again, except a Facebook error followed by the AdMob ad opening or closing. An
	 * interstitial that loads on either network resets the counter.
	 */
	public void showInterstitialAd(){
		final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext(), AdConfig.facebookInterstitialId);
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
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
					public void onAdLoaded() {
						mInterstitialAd.show();
						AdConfig.interstitialCounter=0;
						hideProgress();
					}

					@Override
					public void onAdFailedToLoad(int i) {
						hideProgress();
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdLeftApplication() {

					}

					@Override
					public void onAdClosed() {

					}
				});

			}


			@Override
			public void onAdLoaded(Ad ad) {
				interstitialAd.show();
				AdConfig.interstitialCounter=0;
				hideProgress();

			}

			@Override
			public void onAdClicked(Ad ad) {

			}


			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});

		interstitialAd.loadAd();
		// The overlay is shown after loading begins; the listener callbacks above hide it again on
		// load or failure.
		showProgress();

	}

	public void requestRecording(){

		// Below API 23 storage permission is granted at install time, so recording starts without
		// a runtime request.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			isRecording = emfController.startRecording(unit,isMagnet);
		} else {

			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);


			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

				// Request code 0 matches the only case handled in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						0);

			} else{
				isRecording = emfController.startRecording(unit,isMagnet);
			}


		}

	}


	public void playBeep(){
		if(beepMode == 1){
			// The pool allows one stream, and stopping the previous beep first makes a new beep
			// restart the sound instead of queueing behind it.
			if(activeStreamId!=1993){
				soundPool.stop(activeStreamId);
			}

			// Full volume on both channels, priority 0, no loop, normal rate; the returned stream
			// id is kept so the next beep can stop it.
			activeStreamId = soundPool.play(beepId, 1, 1, 0, 0, 1);

			
		}
	}

	public void hideProgress(){
		progressOverlay.setVisibility(View.INVISIBLE);
	}
	public void showProgress(){
		progressOverlay.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDestroy()
	{
		if (keepScreenOn)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// unregister sensormanager
		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		// Any exception from release is swallowed, so teardown continues to the steps below.
		try{

			soundPool.release();
		}catch (Exception pe){}

		// stop keeping the screen on
		if (keepScreenOn)
		{
			keepScreenOn = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// mSoundGenerator is created in onResume, so this step relies on onResume having run
		// before destruction.
		mSoundGenerator.stop();
		alarmActive = false;
		if(googleMobileAdsBanner!=null){
			googleMobileAdsBanner.destroy();
		}
		if(bannerAd!=null){
			bannerAd.destroy();
		}


		super.onDestroy();
	}

	@Override
	public void onPause()
	{

		// stop sensor
		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		// An active recording is saved and closed on every pause, so returning to the screen needs
		// a new press to record again.
		if(isRecording){
			emfController.saveAndClose();
			isRecording = false;
		}
		try{

			soundPool.release();
		}catch (Exception pe){}

		// stop keeping the screen on
		if (keepScreenOn)
		{
			keepScreenOn = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		mSoundGenerator.stop();
		alarmActive = false;
		// Ends the redraw loop; onResume starts one again.
		isSampling = false;
		// Removes any drawUpdater post still waiting, so no redraw runs while paused.
		handler.removeCallbacks(drawUpdater);

		if(googleMobileAdsBanner!=null){
			googleMobileAdsBanner.pause();
		}

		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(final int requestCode,final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			// Neither branch starts recording; both call stopRecording, so isRecording stays false
			// until the button is pressed again and requestRecording finds the permission granted.
			case 0: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(context, "Ready to record", Toast.LENGTH_LONG).show();
					emfController.stopRecording();
				} else {
					Toast.makeText(context, "Please accept the permission in order to record to storage", Toast.LENGTH_LONG).show();
					emfController.stopRecording();
				}
				return;
			}
		}
	}

	@Override
	public void onResume()
	{

		// register the magnetic field sensor
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);
		// A new pool is built on every resume because onPause releases the previous one; it allows
		// a single stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
		// load returns at once with the id while the sound loads in the background.
		beepId = soundPool.load(context, R.raw.beep, 1); 
		// preferences
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		// range
		rangescale = pref.getInt("srange", 150);

		// sound ON/OFF
		soundEnabled = pref.getBoolean("sound2", true);

		// Get different design modes
		advanced = pref.getInt("advanced2", 1);

		//load background
		if (advanced == 1){
			simpleLayout.setBackgroundResource(R.drawable.aluminum_back);
		}
		else if(advanced == 2){

			simpleLayout.setBackgroundResource(R.drawable.rough_back);

		}else if(advanced == 3){

			simpleLayout.setBackgroundResource(R.drawable.rough_back_black);
		}else if(advanced == 4){
			simpleLayout.setBackgroundResource(0);
		}


		// keep screen on
		keepScreenOn = pref.getBoolean("screen", false);
		if (keepScreenOn)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Range

		if (rangescale < 400)
		{
			baseFrequency = 50;
		}
		else if (rangescale < 1000)
		{
			baseFrequency = 100;

		} else {
			baseFrequency = 150;
		}
		// radar
		radarEnabled = pref.getBoolean("radar", false);

		// Start display updater
		mSoundGenerator = new SineWavePlayer();
		// Setting isSampling before posting lets drawUpdater keep rescheduling itself.
		isSampling = true;
		handler.post(drawUpdater);

		//vibration
		if (pref.getBoolean("svibration", true))
		{
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// With the vibration preference off, vibrator keeps whatever it held before, but
			// vibratorAvailable false stops every use of it in onSensorChanged.
			vibratorAvailable = vibrator.hasVibrator();
		}
		else
		{
			vibratorAvailable = false;
		}

		//get the recorder prefes
		emfController.reloadPreferences();
		super.onResume();


		if(googleMobileAdsBanner!=null){
			googleMobileAdsBanner.resume();
		}

	}
	public boolean vibratorAvailable = false;

	public SineWavePlayer mSoundGenerator;
	public boolean alarmActive = false;
	public double clampedValue = 0;
	public boolean keepScreenOn = false;
	
	/**
	 * Multiplier on averageField that a reading must exceed to beep; set in onCreate from the
	 * slider preference.
	 */
	public double sensitivity = 0.0;

	public boolean radarEnabled = false;
	
	
	@Override
	public void onSensorChanged(SensorEvent e)
	{
		// Locks on the activity so these updates do not interleave with other code synchronized on
		// the same object.
		synchronized (this)
		{

			if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				// For axis values (30, 40, 0) the magnitude is 50.
				fieldStrength = Math.sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2]);

				// x,y,z in microtesla
				sensorValues = e.values;

				// strength text color
				if (fieldStrength < 50)
				{

					fieldText.setTextColor(Color.parseColor("#00FF00"));
				}
				else if (fieldStrength <= 70)
				{

					fieldText.setTextColor(Color.parseColor("#77FF00"));
				}
				else if (fieldStrength <= 270)
				{

					fieldText.setTextColor(Color.parseColor("#C4FF00"));
				}

				else if (fieldStrength <= 470)
				{

					fieldText.setTextColor(Color.parseColor("#FFC400"));
				}

				else if (fieldStrength <= 670)
				{

					fieldText.setTextColor(Color.parseColor("#FF8000"));
				}
				else
				{

					fieldText.setTextColor(Color.parseColor("#FF0000"));
				}
				if (radarEnabled)
				{
					// Readings above the range are capped at rangescale so the tone cannot rise
					// past its top value.
					if (fieldStrength > rangescale)
					{
						clampedValue = rangescale;

					}
					else
					{
						// Below the cap the integer part is shifted down by 40, and the step after
						// raises anything under 20 back to 20.
						clampedValue = ((int) fieldStrength - 40);

					}

					if (clampedValue < 20)
					{
						clampedValue = 20;

					}
					 // Worked example with range 150, field 100 and base 50: clampedValue = 60,
					 // toneValue = 40, and the tone is 40 * 20 + 50 = 850. At the cap toneValue is
					 // 100, so the tone tops out at 2000 + base.
					 toneValue = 100 * clampedValue / rangescale;

				toneValue = toneValue * 20 + baseFrequency;
				
					// The player takes a whole-number frequency, so the fraction is dropped.
					mSoundGenerator.frequency = (int) toneValue;
			}


				// The first 10 sensor events are skipped before the tone thread starts. The
				// counter is never reset, so later resumes start the tone on the first event.
				// alarmActive ensures only one playback thread is started until a pause or stop
				// clears it.
				if (skip > 0){
					skip--;
					
				} else if (skip == 0 && !alarmActive && radarEnabled){
					
					mSoundGenerator.volume = alarmVolume;
					
					mSoundGenerator.generateBuffer(); 
					mSoundGenerator. playbackThread = new PlaybackThread(mSoundGenerator);
					mSoundGenerator. playbackThread.start();
					alarmActive = true;
				}

				if (soundEnabled == true)
				{
					// The first event with sound on seeds the average with that reading, so no
					// beep can fire on it.
					if(averageField==0){
						averageField = fieldStrength;
					} else {
						// With sensitivity 1.2 and average 50, a reading of 61 beeps because it
						// exceeds 60; the average then becomes (50 + 61) / 2 = 55.5.
						if(fieldStrength > (averageField * sensitivity)){
							playBeep();
						}
							//Average field
							averageField = (averageField + fieldStrength)/2;
					}


				}

				// vibrate while the strength exceeds the range
				if (unit == 1)
				{
					// rangescale / 100 is integer division, so with range 150 this compares
					// against 2. Vibration then begins at 200 in raw values, not 150. vibrating
					// latches so vibrate(5000) fires once per upward crossing and cancel once per
					// downward one.
					if (fieldStrength / 100 >= rangescale / 100 + 1 && vibratorAvailable == true && vibrating == false)
					{
						vibrating = true;
						vibrator.vibrate(5000);

					}
					if (fieldStrength / 100 < rangescale / 100 + 1 && vibratorAvailable == true && vibrating == true)
					{
						vibrating = false;
						vibrator.cancel();
					}
				}
				else
				{
					// Vibrate only on the edge where the field crosses the range; vibrating stops
					// repeated calls on every event.
					if (fieldStrength >= rangescale && vibratorAvailable == true && vibrating == false)
					{
						vibrating = true;
						vibrator.vibrate(5000);

					}
					if (fieldStrength < rangescale && vibratorAvailable == true && vibrating == true)
					{
						vibrating = false;
						vibrator.cancel();
					}
				}
			}

		}

	}

	@Override
	public void onAccuracyChanged(Sensor s, int a)
	{
	}

	/**
	 * Clearing alarmActive here lets onSensorChanged start a new playback thread after the next
	 * resume.
	 */
	@Override
	public void onStop()
	{

		// stop sensor

		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));

		if (keepScreenOn)
		{
			keepScreenOn = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		mSoundGenerator.stop();
		alarmActive = false;

		super.onStop();
	}
}
