/*
 * Drives a simulated magnetic-field meter screen: it reads the device's magnetic field sensor,
 * averages the magnitude over the last ten readings, and shows the result as text, an LED bar and
 * a rotating needle while the meter is powered on. The sensor is registered in onResume and
 * unregistered in onPause, onStop and onDestroy. onResume also restarts a 33 ms Handler loop that
 * passes the latest reading to a Recorder while recording and powered. Sensitivity, unit and
 * click-sound settings come from the default SharedPreferences and are reread on every resume,
 * while the chosen front and background are saved when their chooser buttons are hidden. Banner
 * and interstitial ads load through a fallback chain of ad networks.
 */
package com.quaroNix.onlineEMFFinder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;

import app.emf.core.ads.AdConfig;
import app.emf.Recorder;

/**
 * The activity is its own SensorEventListener, so the sensor callbacks run on this instance and
 * share its fields with the click handlers and the update loop; onSensorChanged synchronizes on
 * this instance.
 */
public class Dhanvine_MainActivity_DD extends Activity implements SensorEventListener {

    /**
     * Same object as the activity, kept in a field so the anonymous listeners can pass it to
     * dialogs, toasts, preferences and the Recorder.
     */
    public final Context activityContext = this;
    /**
     * Holds the most recently created click or button-sound player; onPause and onDestroy release
     * whatever player it points to at that moment.
     */
    public MediaPlayer mediaPlayer;
    public SensorManager sensorManager;
    public TextView fieldStrengthText, xValueText, yValueText, zValueText, maxText, minText, labelOne, labelTwo, rangeText,
            labelThree, labelFour, labelSix, unitText;
    public ImageView mainSwitch, mainLed, needle, lcdScreen, ledBar, bodyImage, recordButton;
    /**
     * powerOn gates the display updates in onSensorChanged and the sampling in updateTask;
     * controlsVisible tracks whether the four front/background chooser buttons are on screen.
     */
    public boolean powerOn = false, clickSoundEnabled, showThanks, controlsVisible = false;
    /**
     * Last needle rotation in degrees, clamped to 0..75 by onSensorChanged; the power-off branch
     * sweeps back down from this value.
     */
    public int needleAngle;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Read from preference "progress2" with default 150, and treated as the full-scale reading:
     * bandStep is one sixth of it and the needle reaches 75 degrees at bandStep * 6.
     */
    public int sensitivity;
    /**
     * Instantaneous magnitude of the latest reading, in sensor units; updateTask reads it to feed
     * the Recorder.
     */
    public double fieldMagnitude;

    /**
     * Selects the meter body drawable, 1 to 3, and is persisted under "front2".
     */
    public int frontIndex;
    public Button menuButton, fontsButton, helpButton, backLeftButton, backRightButton,
            frontLeftButton, frontRightButton;
    /**
     * Selects the screen background drawable, 1 to 3, and is persisted under "back2".
     */
    public int backgroundIndex;
    /**
     * Integer mean of the ten magnitudes in sampleHistory; this smoothed value drives the LED bar,
     * the needle and the unit-0 readout.
     */
    public int averageField;
    /**
     * Next slot to overwrite in sampleHistory, cycling 0 to 9.
     */
    public  int sampleIndex;
    /**
     * Running total of sampleHistory, updated by subtracting the overwritten slot and adding the
     * new value, so the average never needs a full rescan.
     */
    public  double sampleSum;
    public double [] sampleHistory;
    public RelativeLayout backgroundLayout;

    public com.google.android.gms.ads.AdView adMobBannerView;
    public AdView facebookBannerAd;
    public RelativeLayout bannerLayout, bannerContainer;
    /**
     * Covers the screen while an interstitial is loading; found in onCreate before setupAds runs.
     */
    public RelativeLayout progressOverlay;

    public Recorder recorder;
    public Handler uiHandler;
    /**
     * Self-rescheduling task posted on uiHandler; it keeps reposting itself only while running is
     * true.
     */
    public Runnable updateTask;

    /**
     * 0 shows and records raw sensor values; 1 divides every value by 100; a stored preference
     * value of 2 is folded into 1 when settings are read.
     */
    public int unitMode;
    /**
     * Extremes of the instantaneous magnitude, kept in raw units and truncated to whole numbers;
     * they are changed only in onSensorChanged, so they last for the life of this activity
     * instance.
     */
    public float minField = 1000, maxField = 0;

    public Button keepOnButton;
    /**
     * Set true in onResume and false in onStop; onCreate reads preferences only while it is false.
     */
    public boolean resumed = false;
    /**
     * Axis values of the latest sensor event; the reference to the event's own array is stored,
     * and updateTask reads it.
     */
    public float[] lastSensorValues;

    /**
     * Width of one LED band, one sixth of sensitivity, recomputed whenever sensitivity is read.
     */
    public int bandStep;
    /**
     * Cleared in onPause so the pending updateTask stops reposting itself; set again in onResume
     * before the task is posted.
     */
    public boolean running = false;
    public boolean keepScreenOn = false;
    /**
     * True only after recorder.startRecording reported success; cleared whenever the recording is
     * saved and closed.
     */
    public boolean recording = false;

    /**
     * Loads a Facebook banner into the bannerAdView container. On its error, an AdMob smart banner
     * is added to the same container, and if that also fails, a Start.io banner centred
     * horizontally is added there too. Earlier views are not removed when a fallback is added.
     */
    public void setupAds() {

        bannerLayout = (RelativeLayout) findViewById(R.id.bannerAdView);

        facebookBannerAd = new AdView(getApplicationContext(), AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(facebookBannerAd);
        facebookBannerAd.loadAd();

        facebookBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                bannerContainer = (RelativeLayout) findViewById(R.id.bannerAdView);
                adMobBannerView = new com.google.android.gms.ads.AdView(getApplicationContext());
                adMobBannerView.setAdUnitId(AdConfig.adMobBannerUnitId);
                adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                bannerContainer.addView(adMobBannerView);
                AdRequest request = new AdRequest.Builder().
                        addTestDevice("YOUR_TEST_DEVICE_ID").
                        build();

                adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Show start.io

                        RelativeLayout root = (RelativeLayout) findViewById(R.id.bannerAdView);
                        Banner startAppBanner = new Banner(getApplicationContext());
                        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        root.addView(startAppBanner, bannerParameters);

                    }

                    @Override
                    public void onAdLoaded() {

                    }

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

                adMobBannerView.loadAd(request);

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


        // Check for interstitial ad
        if (AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
            showInterstitialAd();
        }

        AdConfig.interstitialCounter++;

    }

    /**
     * Requests a Facebook interstitial and shows the progress overlay while it loads. On load the
     * ad is shown, the counter is reset and the overlay hidden. On error an AdMob interstitial is
     * loaded instead; it is handled the same way on load, and on failure only the overlay is
     * hidden.
     */
    public void showInterstitialAd() {
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), AdConfig.facebookInterstitialId);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                final com.google.android.gms.ads.InterstitialAd googleInterstitial = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                googleInterstitial.setAdUnitId(AdConfig.adMobInterstitialUnitId);

                AdRequest requestGoogle = new AdRequest.Builder().build();
                googleInterstitial.loadAd(requestGoogle);

                googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        hideProgressOverlay();
                    }

                    @Override
                    public void onAdLoaded() {
                        googleInterstitial.show();
                        AdConfig.interstitialCounter = 0;
                        hideProgressOverlay();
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
                AdConfig.interstitialCounter = 0;
                hideProgressOverlay();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
        // The overlay becomes visible right after the load request, which is why onCreate must
        // assign progressOverlay before calling setupAds.
        showProgressOverlay();
    }

    // help dialog
    public void showHelpDialog() {

        AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(activityContext);
        helpDialogBuilder.setTitle(getString(R.string.helpbtn));
        helpDialogBuilder.setMessage(getString(R.string.helptxt));

        helpDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog helpDialog = helpDialogBuilder.create();

        helpDialog.show();
    }

    /**
     * Plays the btn_down sound through MediaPlayer.create. The completion listener releases that
     * player when playback ends, and any exception from creating or starting it is swallowed, so a
     * failed sound is silent.
     */
    public void playButtonSound() {
        mediaPlayer = new MediaPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        try {
            mediaPlayer = MediaPlayer.create(this, R.raw.btn_down);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(final MediaPlayer mp) {
                    if (mp != null) {
                        try {
                            mp.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (Exception e) {
        }
    }

    // play click sound
    public void playClickSound() {
        mediaPlayer = new MediaPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.click);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(final MediaPlayer mp) {
                if (mp != null) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }

    /**
     * Overlay visibility is changed only by the interstitial flow: it is shown when loading starts
     * and hidden on a shown ad or on the final load failure.
     */
    public void hideProgressOverlay() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    public void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Below Android M the recorder starts at once. Otherwise it starts only if
     * WRITE_EXTERNAL_STORAGE is already granted. If not, a request with code 0 is made and
     * recording stays false; the answer arrives in onRequestPermissionsResult.
     */
    public void startRecording() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            recording = recorder.startRecording(unitMode);
        } else {
            if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                // All is well, continue
                recording = recorder.startRecording(unitMode);
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Order matters here: the overlay is found before setupAds uses it, and the Recorder and
        // preferences exist before the listeners that touch them are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dhanvine_main_layout);

        progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);

        setupAds();

        lastSensorValues = new float[]{0, 0, 0};
        // Seeding ten slots of 45 with a sum of 450 makes averageField start at 45 instead of 0.
        // For example, a first reading of 60 gives (450 - 45 + 60) / 10 = 46, and the seed is
        // fully replaced after ten readings.
        sampleHistory = new double[]{45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
        sampleIndex = 0;
        sampleSum = 450;
        // sensitivity is still 0 at this point, so this yields 0; the preference read further down
        // recomputes it.
        bandStep = sensitivity / 6;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mainSwitch = (ImageView) findViewById(R.id.MainSwitch);
        mainLed = (ImageView) findViewById(R.id.MainLED);
        needle = (ImageView) findViewById(R.id.Needle);
        lcdScreen = (ImageView) findViewById(R.id.LCD);
        ledBar = (ImageView) findViewById(R.id.bar);
        bodyImage = (ImageView) findViewById(R.id.imageView1);
        recordButton = (ImageView) findViewById(R.id.classic_rec);
        backgroundLayout = (RelativeLayout) findViewById(R.id.mylayout);
        fieldStrengthText = (TextView) findViewById(R.id.fieldS);
        xValueText = (TextView) findViewById(R.id.X);
        yValueText = (TextView) findViewById(R.id.Y);
        zValueText = (TextView) findViewById(R.id.Z);
        maxText = (TextView) findViewById(R.id.Max);
        minText = (TextView) findViewById(R.id.Min);
        labelOne = (TextView) findViewById(R.id.TextView01);
        labelTwo = (TextView) findViewById(R.id.TextView02);
        rangeText = (TextView) findViewById(R.id.rangetxt);
        labelThree = (TextView) findViewById(R.id.TextView04);
        labelFour = (TextView) findViewById(R.id.TextView05);
        labelSix = (TextView) findViewById(R.id.TextView06);
        unitText = (TextView) findViewById(R.id.unit);
        menuButton = (Button) findViewById(R.id.menu);
        fontsButton = (Button) findViewById(R.id.fonts);
        helpButton = (Button) findViewById(R.id.help);
        backLeftButton = (Button) findViewById(R.id.back_left);
        backRightButton = (Button) findViewById(R.id.back_right);
        frontLeftButton = (Button) findViewById(R.id.front_left);
        frontRightButton = (Button) findViewById(R.id.front_right);

        // All numeric readouts and their labels stay hidden until the main switch powers the meter
        // on.
        fieldStrengthText.setVisibility(View.INVISIBLE);
        xValueText.setVisibility(View.INVISIBLE);
        yValueText.setVisibility(View.INVISIBLE);
        zValueText.setVisibility(View.INVISIBLE);
        maxText.setVisibility(View.INVISIBLE);
        minText.setVisibility(View.INVISIBLE);
        labelOne.setVisibility(View.INVISIBLE);
        labelTwo.setVisibility(View.INVISIBLE);
        rangeText.setVisibility(View.INVISIBLE);
        labelThree.setVisibility(View.INVISIBLE);
        labelFour.setVisibility(View.INVISIBLE);
        labelSix.setVisibility(View.INVISIBLE);

        uiHandler = new Handler();
        updateTask = new Runnable() {
            @Override
            public void run() {
                // Once running is false the task does not repost, which ends the loop; onResume
                // posts it again.
                if (running) {
                    if (recording && powerOn) {
                        // Unit 0 records raw values and unit 1 records everything divided by 100,
                        // matching what onSensorChanged displays for that unit.
                        if (unitMode == 0) {
                            recorder.appendSample(fieldMagnitude, lastSensorValues[0], lastSensorValues[1], lastSensorValues[2]);
                        } else if (unitMode == 1) {
                            recorder.appendSample(fieldMagnitude / 100, lastSensorValues[0] / 100, lastSensorValues[1] / 100, lastSensorValues[2] / 100);
                        }
                    }

                    // Reposting every 33 ms samples at roughly 30 per second, independent of how
                    // often the sensor fires; each run records the most recent values.
                    uiHandler.postDelayed(updateTask, 33);
                }
            }
        };

        keepOnButton = (Button) findViewById(R.id.keep_on);

		/*
         * Set up the recorder instance and open the settings preferences.
         */

        recorder = new Recorder(activityContext, recordButton);
        prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);


		/*
         * Initial launch settings stored in the preferences
		 */

        if (!resumed) {
            // Defaults apply when nothing is stored: sensitivity 150, unit 0 and click sound on.
            // With 150, bandStep becomes 25.
            sensitivity = prefs.getInt("progress2", 150);
            unitMode = prefs.getInt("unit2", 0);
            clickSoundEnabled = prefs.getBoolean("on2", true);

            if (unitMode == 0)
                unitText.setText(getString(R.string.unit1));
            else if (unitMode == 1)
                unitText.setText(getString(R.string.unit2));
            else if (unitMode == 2) {
                unitMode = 1;
                unitText.setText(getString(R.string.unit2));
            }

            bandStep = sensitivity / 6;
        }

        // Restore the chosen front and background
        frontIndex = prefs.getInt("front2", 1);

        // A stored index outside 1 to 3 leaves the body image with the background set in the
        // layout.
        if (frontIndex == 1)
            bodyImage.setBackgroundResource(R.drawable.emf_body);
        else if (frontIndex == 2)
            bodyImage.setBackgroundResource(R.drawable.emf_body_2);
        else if (frontIndex == 3)
            bodyImage.setBackgroundResource(R.drawable.emf_body_3);

        backgroundIndex = prefs.getInt("back2", 1);

        if (backgroundIndex == 1) {
            backgroundLayout.setBackgroundResource(R.drawable.emf_floor_background);

        } else if (backgroundIndex == 2) {
            backgroundLayout.setBackgroundResource(R.drawable.emf_green_jpg);

        } else if (backgroundIndex == 3) {
            backgroundLayout.setBackgroundResource(R.drawable.emf_wood_background);

        }

        showThanks = prefs.getBoolean("thanks2", true);

        // The thanks toast appears only while "thanks2" is true, and the flag is committed as
        // false right away, so it shows once per install of the preferences.
        if (showThanks) {
            Toast.makeText(activityContext, R.string.thanks, Toast.LENGTH_LONG)
                    .show();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("thanks2", false);
            prefsEditor.commit();
        }

        // Toggles the window flag FLAG_KEEP_SCREEN_ON and swaps the button image; keepScreenOn
        // mirrors the flag so onDestroy knows whether to clear it.
        keepOnButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View arg0) {
                if (keepScreenOn) {
                    keepScreenOn = false;
                    keepOnButton.setBackgroundResource(R.drawable.screen_off_tmp);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(activityContext, "Screen will time out automatically", Toast.LENGTH_LONG).show();
                } else {
                    keepScreenOn = true;
                    keepOnButton.setBackgroundResource(R.drawable.screen_on_tmp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(activityContext, "Screen will remain on", Toast.LENGTH_LONG).show();
                }
            }

        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording can be toggled only while the meter is powered; recorder.active, not
                // the recording field, decides which way the toggle goes.
                if (powerOn) {
                    // Toggle the record indicator; start recording only when it was switched on
                    boolean startRecording;
                    if (recorder.active) {
                        recorder.recIndicator.setBackgroundResource(R.drawable.dhanvine_rec_off_xml);
                        if (recorder.recordAnim.isRunning()) {
                            recorder.recordAnim.stop();
                        }
                        // Stopping saves the file and stops the blinking indicator animation.
                        recorder.saveAndClose();
                        recording = false;
                        startRecording = false;
                    } else {
                        recorder.recIndicator.setBackgroundResource(R.drawable.dhanvine_rec_btn_anim);
                        // getBackground must be read after setBackgroundResource so it returns the
                        // drawable just set; the cast assumes that resource is an animation list.
                        recorder.recordAnim = (AnimationDrawable) recorder.recIndicator.getBackground();
                        recorder.recordAnim.start();
                        recorder.active = true;
                        startRecording = true;
                    }
                    if (startRecording) {
                        // startRecording may only request permission, so the indicator can be
                        // blinking while recording is still false.
                        startRecording();
                    }
                }
               // The button sound plays on every press, whether or not the meter is on, and is not
               // gated by the click-sound preference.
               playButtonSound();
            }
        });


        // Opens the options screen; coming back to this activity runs onResume, which rereads
        // sensitivity, unit and sound settings.
        menuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        Dhanvine_Options_DD.class);
                startActivity(intent);

            }
        });

        // Every press first powers the meter off, saving any recording, and then toggles the
        // chooser buttons. Because of this, the chooser is only ever shown while the meter is off.
        fontsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

				/*
                 * Switch the meter off, saving a recording in progress first.
				 */

                if (powerOn) {
                    powerOn = false;
                    mainSwitch.setBackgroundResource(R.drawable.off_red);
                    mainLed.setImageResource(R.drawable.redoff);

                    if (recording) {
                        recorder.saveAndClose();
                        recording = false;
                    }

                    fieldStrengthText.setVisibility(View.INVISIBLE);
                    xValueText.setVisibility(View.INVISIBLE);
                    yValueText.setVisibility(View.INVISIBLE);
                    zValueText.setVisibility(View.INVISIBLE);
                    maxText.setVisibility(View.INVISIBLE);
                    minText.setVisibility(View.INVISIBLE);
                    labelOne.setVisibility(View.INVISIBLE);
                    labelTwo.setVisibility(View.INVISIBLE);
                    rangeText.setVisibility(View.INVISIBLE);
                    labelThree.setVisibility(View.INVISIBLE);
                    labelFour.setVisibility(View.INVISIBLE);
                    labelSix.setVisibility(View.INVISIBLE);

                    lcdScreen.setBackgroundResource(R.drawable.lcd_off);
                }

                // The chosen front and background are written to preferences only when the controls
                // are being hidden.
                if (controlsVisible) {
                    controlsVisible = false;
                    backLeftButton.setVisibility(View.GONE);
                    backRightButton.setVisibility(View.GONE);
                    frontLeftButton.setVisibility(View.GONE);
                    frontRightButton.setVisibility(View.GONE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("front2", frontIndex);
                    prefsEditor.commit();
                    prefsEditor.putInt("back2", backgroundIndex);
                    prefsEditor.commit();
                } else {
                    controlsVisible = true;
                    backLeftButton.setVisibility(View.VISIBLE);
                    backRightButton.setVisibility(View.VISIBLE);
                    frontLeftButton.setVisibility(View.VISIBLE);
                    frontRightButton.setVisibility(View.VISIBLE);
                }

            }
        });

        // Cycles the meter body backwards through 1, 3, 2 and back to 1; the choice is saved only
        // when the chooser is hidden.
        frontLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                if (frontIndex == 1) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body_3);
                    frontIndex = 3;
                } else if (frontIndex == 2) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body);
                    frontIndex = 1;
                } else if (frontIndex == 3) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body_2);
                    frontIndex = 2;
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                showHelpDialog();
            }
        });

        // Cycles the meter body forwards through 1, 2, 3 and back to 1.
        frontRightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if (frontIndex == 1) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body_2);
                    frontIndex = 2;
                } else if (frontIndex == 2) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body_3);
                    frontIndex = 3;
                } else if (frontIndex == 3) {
                    bodyImage.setBackgroundResource(R.drawable.emf_body);
                    frontIndex = 1;
                }
            }
        });

        // Cycles the background forwards through 1, 2, 3 and back to 1.
        backRightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if (backgroundIndex == 1) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_green_jpg);
                    backgroundIndex = 2;

                } else if (backgroundIndex == 2) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_wood_background);
                    backgroundIndex = 3;

                } else if (backgroundIndex == 3) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_floor_background);
                    backgroundIndex = 1;
                }
            }
        });

        // Cycles the background backwards through 1, 3, 2 and back to 1; the order of the branches
        // does not matter because only one index value can match.
        backLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                if (backgroundIndex == 1) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_wood_background);
                    backgroundIndex = 3;

                } else if (backgroundIndex == 3) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_green_jpg);
                    backgroundIndex = 2;

                } else if (backgroundIndex == 2) {
                    backgroundLayout.setBackgroundResource(R.drawable.emf_floor_background);
                    backgroundIndex = 1;
                }
            }
        });

        mainSwitch.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                // If the chooser is open, it is closed and the choices are saved first. After this
                // block controlsVisible is always false, so the same click also toggles the power
                // below.
                if (controlsVisible) {
                    controlsVisible = false;
                    backLeftButton.setVisibility(View.GONE);
                    backRightButton.setVisibility(View.GONE);
                    frontLeftButton.setVisibility(View.GONE);
                    frontRightButton.setVisibility(View.GONE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("front2", frontIndex);
                    prefsEditor.commit();
                    prefsEditor.putInt("back2", backgroundIndex);
                    prefsEditor.commit();
                }

                if (!powerOn && !controlsVisible) {
                    powerOn = true;
                    mainSwitch.setBackgroundResource(R.drawable.on_red);
                    mainLed.setImageResource(R.drawable.redon);

                    fieldStrengthText.setVisibility(View.VISIBLE);
                    xValueText.setVisibility(View.VISIBLE);
                    yValueText.setVisibility(View.VISIBLE);
                    zValueText.setVisibility(View.VISIBLE);
                    maxText.setVisibility(View.VISIBLE);
                    minText.setVisibility(View.VISIBLE);
                    labelOne.setVisibility(View.VISIBLE);
                    labelTwo.setVisibility(View.VISIBLE);
                    rangeText.setVisibility(View.VISIBLE);
                    labelThree.setVisibility(View.VISIBLE);
                    labelFour.setVisibility(View.VISIBLE);
                    labelSix.setVisibility(View.VISIBLE);

                    lcdScreen.setBackgroundResource(R.drawable.lcd_on);
                } else if (powerOn && !controlsVisible) {
                    powerOn = false;
                    mainSwitch.setBackgroundResource(R.drawable.off_red);
                    mainLed.setImageResource(R.drawable.redoff);

					/*
					 * Save a recording in progress before switching off.
					 */

                    if (recording) {
                        recorder.saveAndClose();
                        recording = false;
                    }

                    fieldStrengthText.setVisibility(View.INVISIBLE);
                    xValueText.setVisibility(View.INVISIBLE);
                    yValueText.setVisibility(View.INVISIBLE);
                    zValueText.setVisibility(View.INVISIBLE);
                    maxText.setVisibility(View.INVISIBLE);
                    minText.setVisibility(View.INVISIBLE);
                    labelOne.setVisibility(View.INVISIBLE);
                    labelTwo.setVisibility(View.INVISIBLE);
                    rangeText.setVisibility(View.INVISIBLE);
                    labelThree.setVisibility(View.INVISIBLE);
                    labelFour.setVisibility(View.INVISIBLE);
                    labelSix.setVisibility(View.INVISIBLE);

                    lcdScreen.setBackgroundResource(R.drawable.lcd_off);
                }

                // Only the main switch respects the "on2" click-sound preference.
                if (clickSoundEnabled)
                    playClickSound();
            }
        });

    }

    @Override
    public void onDestroy() {

        // The sensor is unregistered here as well as in onPause and onStop, so callbacks stop
        // however the activity ends.
        sensorManager.unregisterListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The flag is cleared only when this activity set it through the keep-on button.
        if (keepScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both banner views are null-checked because each is created only on its branch of the ad
        // fallback chain.
        if (adMobBannerView != null) {
            adMobBannerView.destroy();
        }

        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activityContext);

            prefs.getInt("showExit2", 1);
            final int showRate = prefs.getInt("showRate2", 2);

            if (showRate != 1) {
                if (showRate == 2) {
                    final SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putInt("showRate2", 1);
                    prefsEditor.commit();
                }
                finish();
            }
        }

        // super still runs after finish; finishing twice through the default Back handling has no
        // further effect.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops sensor delivery, releases the current sound player, ends the update loop, saves any
     * active recording and pauses the AdMob banner. After a resume, recording stays false until it
     * is started again.
     */
    public void onPause() {
        sensorManager.unregisterListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        running = false;

        if (recording) {
            recorder.saveAndClose();
            recording = false;
        }

        if (adMobBannerView != null) {
            adMobBannerView.pause();
        }

        super.onPause();

    }

    /**
     * Only request code 0, the code used by startRecording, is handled. Both branches show a toast
     * and call recorder.stopRecording, and neither starts recording, so recording stays false
     * after this call.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activityContext, "Ready to record", Toast.LENGTH_LONG).show();
                    recorder.stopRecording();
                } else {
                    Toast.makeText(activityContext, "Please accept the permission in order to record to storage", Toast.LENGTH_LONG).show();
                    recorder.stopRecording();
                }
            }

        }
    }

    /**
     * Registers for magnetic-field events at the fastest rate, rereads settings that the options
     * screen may store, restarts the update loop and loads the recorder's timer settings.
     */
    public void onResume() {
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_FASTEST);

		/*
		 * Read the settings again on every resume.
		 */

        prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);

        sensitivity = prefs.getInt("progress2", 150);
        unitMode = prefs.getInt("unit2", 0);
        clickSoundEnabled = prefs.getBoolean("on2", true);

        if (unitMode == 0)
            unitText.setText(getString(R.string.unit1));
        else if (unitMode == 1)
            unitText.setText(getString(R.string.unit2));
        else if (unitMode == 2) {
            unitMode = 1;
            unitText.setText(getString(R.string.unit2));
        }

        running = true;
        // This post restarts the loop that onPause ended by clearing running; running must be set
        // first or the task would not repost.
        uiHandler.post(updateTask);


        // Recomputed after sensitivity is reloaded so the LED bands and needle scale match the
        // current setting; for example, a sensitivity of 300 gives bands 50 units wide.
        bandStep = sensitivity / 6;

        resumed = true;

        // Recorder timer settings
        recorder.prefs = PreferenceManager.getDefaultSharedPreferences(recorder.context);
        recorder.timerEnabled = recorder.prefs.getBoolean("timer_cl", false);
        // The timeout, default 1, is read only when the timer is enabled; otherwise timeoutMinutes
        // keeps whatever value it had before.
        if (recorder.timerEnabled) {
            recorder.timeoutMinutes = recorder.prefs.getInt("timeout_cl", 1);
        }

        super.onResume();

        if (adMobBannerView != null) {
            adMobBannerView.resume();
        }
    }

    /**
     * Accuracy changes are ignored; every reading is used as delivered.
     */
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }

    public void onSensorChanged(final SensorEvent event) {

        // Serialized on the activity so updates to the running average and min/max do not
        // interleave.
        synchronized (this) {

            // While off, the bar is blanked and the needle is stepped from needleAngle down to 0
            // within this one callback, so only the final 0-degree matrix is left when the view
            // draws. needleAngle itself is not reset, so the same loop repeats on every event
            // while the meter is off.
            if (!powerOn) {
                // turn off LED
                ledBar.setImageResource(R.drawable.led_bar_off);
                for (int i = needleAngle; i >= 0; i--) {
                    final Matrix matrix = new Matrix();
                    needle.setScaleType(ImageView.ScaleType.MATRIX);
                    matrix.setRotate(i, needle.getWidth() / 2,
                            (float) (needle.getHeight() / 1.1787));
                    needle.setImageMatrix(matrix);

                }
                return;
            }

            // Only magnetic-field events are processed, which is the only sensor type this
            // activity registers for.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                // sqrt of sum of squares gives magnitude: x*x + y*y + z*z
                fieldMagnitude = Math.sqrt((event.values[0] * event.values[0])
                        + (event.values[1] * event.values[1])
                        + (event.values[2] * event.values[2]));

                lastSensorValues = event.values;


                // Ring-buffer update over ten slots: remove the oldest value from the sum, store
                // the new one and add it, then wrap the index from 10 back to 0.
                sampleSum -= sampleHistory[sampleIndex];
                sampleHistory[sampleIndex] = fieldMagnitude;
                sampleSum += fieldMagnitude;
                sampleIndex++;
                if (sampleIndex > 9) {
                    sampleIndex = 0;
                }

                // The cast binds to sampleSum before the division, so the division is on integers;
                // for example, a sum of 457.9 becomes 457 and then 45.
                averageField = (int) sampleSum / 10;

                 // Unit 0 shows the smoothed average, while the axis values and min/max are
                 // truncated instantaneous readings.
                 if (unitMode == 0) // set field strength label
                 {
                     fieldStrengthText.setText(Integer.toString(averageField));
                     xValueText.setText(Integer.toString((int) event.values[0]));
                     yValueText.setText(Integer.toString((int) event.values[1]));
                     zValueText.setText(Integer.toString((int) event.values[2]));

                     // The instant magnitude is compared and stored, truncated to an int. The
                     // starting values of 0 and 1000 mean the first reading above 0 sets the max
                     // and the first below 1000 sets the min.
                     if (fieldMagnitude > maxField) {
                         maxField = (int) fieldMagnitude;
                     }
                     if (fieldMagnitude < minField) {
                         minField = (int) fieldMagnitude;
                     }

                     maxText.setText(Integer.toString((int) maxField));
                     minText.setText(Integer.toString((int) minField));
                 } else if (unitMode == 1) // set field strength label

                 {
                     // Unit 1 shows the instantaneous magnitude divided by 100, not the average,
                     // so this readout fluctuates more than in unit 0.
                     fieldStrengthText.setText(Double.toString(fieldMagnitude / 100));
                     xValueText.setText(Double.toString(event.values[0] / 100));
                     yValueText.setText(Double.toString(event.values[1] / 100));
                     zValueText.setText(Double.toString(event.values[2] / 100));

                     if (fieldMagnitude > maxField) {
                         maxField = (int) fieldMagnitude;
                     }
                     if (fieldMagnitude < minField) {
                         minField = (int) fieldMagnitude;
                     }

                     // maxField and minField stay in raw units and are divided only for display;
                     // for example, a stored max of 52 shows as 0.52.
                     maxText.setText(Double.toString(maxField / 100));
                     minText.setText(Double.toString(minField / 100));
                 }

                // With the default sensitivity of 150, bandStep is 25. An average of 45 lights bar
                // 2 (25 to 49), and 130 lights bar 6 (125 or more).
                if (averageField == 0) {
                    // turn off LED
                    ledBar.setImageResource(R.drawable.led_bar_off);
                } else // advance in steps of one band
                {
                    if (averageField < bandStep) {
                        ledBar.setImageResource(R.drawable.led_bar_1);
                    } else if (averageField < (bandStep * 2)) {
                        ledBar.setImageResource(R.drawable.led_bar_2);
                    } else if (averageField < (bandStep * 3)) {
                        ledBar.setImageResource(R.drawable.led_bar_3);
                    } else if (averageField < (bandStep * 4)) {
                        ledBar.setImageResource(R.drawable.led_bar_4);
                    } else if (averageField < (bandStep * 5)) {
                        ledBar.setImageResource(R.drawable.led_bar_5);
                    } else if (averageField >= (bandStep * 5)) {
                        ledBar.setImageResource(R.drawable.led_bar_6);
                    }
                }

                // Maps the average linearly onto 0 to 75 degrees with integer arithmetic; for
                // example, 45 * 75 / 150 gives 22. Any average of sensitivity rounded down to a
                // multiple of 6, or higher, is clamped to 75.
                needleAngle = averageField * 75 / (bandStep * 6);

                if (needleAngle > 75) {
                    needleAngle = 75;
                } else if (needleAngle < 0) {
                    needleAngle = 0;
                }

                final Matrix matrix = new Matrix();
                needle.setScaleType(ImageView.ScaleType.MATRIX);
                matrix.setRotate(needleAngle, needle.getWidth() / 2,
                        (float) (needle.getHeight() / 1.1787));
                needle.setImageMatrix(matrix);

            }

        }

    }

    /**
     * Unregisters the sensor again and resets resumed, so a later onCreate on this instance reads
     * preferences again.
     */
    public void onStop() {

        sensorManager.unregisterListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        resumed = false;

        super.onStop();

    }

}
