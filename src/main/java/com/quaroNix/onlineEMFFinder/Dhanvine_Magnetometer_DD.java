/*
 * Runs a live magnetometer screen: the activity takes magnetic-field events, computes the field
 * magnitude from the three axes, and turns it into text readings, a min/max pair, a colour cue, a
 * line graph, a looping alarm, short spike beeps, a radar tone and vibration. Readings reach the
 * screen in one of two ways. When samplingRate is 0, onSensorChanged updates the screen directly.
 * Otherwise samplingTask does it, and the handler reposts that task every delayMs while isSampling
 * is true. Shared fields such as magnitude, sensorValues, unitIndex, magBMode, graphType and
 * rangeLimit connect the sensor callback, the timer, the button handlers and the recorder.
 * onCreate wires views, series and listeners once; onResume rereads preferences, rebuilds the
 * SoundPool and tone player and restarts sensing, which onPause, onStop and onDestroy undo.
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
import android.util.DisplayMetrics;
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
import com.jjoe64.graphview.GraphView;
import com.startapp.android.publish.ads.banner.Banner;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import app.emf.SessionRecorder;
import app.emf.SineWavePlayer;
import app.emf.core.ads.AdConfig;

import java.text.DecimalFormat;

/**
 * The activity is its own SensorEventListener. The same instance is registered in onResume and
 * unregistered in onPause, onStop and onDestroy, each time with the default TYPE_MAGNETIC_FIELD
 * sensor.
 */
public class Dhanvine_Magnetometer_DD extends Activity implements
        SensorEventListener {

    public SensorManager sensorManager;
    public Button fieldTypeButton, unitButton;
    /**
     * Gives two to three fraction digits, so 12.5 prints as 12.50 and 3.14159 as 3.142. The main
     * field text uses String.valueOf instead and shows every digit of the double.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("##0.00#");
    public TextView fieldText, magnetXText, magnetYText, magnetZText;
    /**
     * Read from "advanced2" in onResume. Values 1 to 3 pick a background drawable, 4 removes the
     * background, and any other value leaves it as it was.
     */
    public int backgroundStyle = 1;
    public LineGraphSeries<DataPoint> xSeries, ySeries,  zSeries;
    public Handler handler = new Handler();
    /**
     * Read from "samplingrate", default 2. At 0 each sensor event updates the screen itself.
     * Values 1 to 4 start samplingTask with delayMs 17, 33, 50 or 66.
     */
    public int samplingRate;
    public boolean keepScreenOn = false;
    /**
     * Input to the radar tone. It is held between 20 and rangeLimit before it is scaled into
     * toneValue.
     */
    public double clampedValue;
    public boolean rememberEnabled, radarEnabled, soundEnabled;
    /**
     * isSampling decides whether samplingTask reposts itself. isRecording is set only by
     * startRecording, from the recorder's return value.
     */
    public boolean isSampling = false, isRecording = false;
    public GraphView graphView;
    /**
     * Used in three places: the most points each series keeps, the right edge of the x axis, and
     * the length of the arrays from newZeroPoints.
     */
    public int pointCount = 100;
    /**
     * 0 is off, 1 set by magnetBButton, 2 by magnetBhButton, 3 by magnetXyzButton, 4 by
     * magnetHButton. Each value picks which series are fed and how.
     */
    public int graphType = 0;
    public Button magnetXyzButton, magnetOffButton, magnetBhButton, magnetBButton, magnetHButton;
    public SharedPreferences prefs;
    /**
     * Line thickness for all three series, chosen from screen density in onCreate.
     */
    public int densityScale = 3;
    /**
     * X coordinate of the next graph point. It goes up by one per plotted sample and returns to 0
     * whenever the graph mode changes.
     */
    public double timeIndex = 0.0d;
    /**
     * When true, readings use unitIndex scaling. When false, every reading is multiplied by 4π/100
     * and the unit button is greyed and ignored.
     */
    public boolean magBMode = true;
    public TextView unitText, typeText;
    /**
     * Read from "srange", default 150. It is the threshold for the loud beep and vibration, the
     * cap for graph types 1 and 4 and the radar tone, and it sets baseFrequency. A value of
     * exactly 1500 leaves the y axis automatic.
     */
    public int rangeLimit;
    public  boolean vibratorAvailable;
    /**
     * Latest axis readings. Each magnetic event replaces the whole array, and both update paths
     * format it by index 0 to 2.
     */
    public float[] sensorValues = {0.0F, 0.0F, 0.0F};
    public Vibrator vibrator;
    /**
     * Last radar tone value given to tonePlayer, worked out in onSensorChanged.
     */
    public double toneValue = 200.0d;
    /**
     * A 0 to 1 volume for the loud beep and the radar tone.
     */
    public float alarmVolume = 0.66F;
    public Button helpButton;
    /**
     * True while the radar tone runs. onPause, onStop and onDestroy clear it, so the first event
     * after a resume starts the tone again once warm-up is over.
     */
    public boolean alarmActive = false;
    public SoundPool soundPool;
    /**
     * Repost interval of samplingTask in milliseconds. It is changed only for samplingRate 1 to 4.
     */
    public int delayMs = 33;

    /**
     * Shown while an interstitial loads and hidden by the interstitial listeners.
     */
    public RelativeLayout progressOverlay;
    public AdView adView;


    public RelativeLayout bannerLayout;
    public  SharedPreferences.Editor prefsEditor;
    public RelativeLayout fallbackBannerLayout;
    /**
     * Holds the activity itself. It is used for preferences, dialogs, toasts and sound loading
     * after onCreate has begun.
     */
    public Context context = this;
    public com.google.android.gms.ads.AdView smartAdView;
    /**
     * Builds a chain of up to three banners in the same container. The com.facebook.ads banner is
     * tried first. On its error a gms smart banner is added. On that one's failure a StartApp
     * Banner is added. The method then uses the shared counter to decide whether to request an
     * interstitial.
     */
    public void setupAds(){
        bannerLayout = (RelativeLayout)findViewById(R.id.bannerAdView);
        // Created with the application context rather than the activity, and sized to the 50-high
        // banner format.
        adView = new AdView(getApplicationContext(), AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);

        bannerLayout . addView(adView);


        // Request an ad
        adView.loadAd();

        // The listener receives the result of the loadAd call above. Its onError path is the only
        // one that builds the next banner.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to an AdMob smart banner
                fallbackBannerLayout = (RelativeLayout)findViewById(R.id.bannerAdView);
                // Kept in the smartAdView field so onPause, onResume and onDestroy can pause,
                // resume and destroy it. They skip it while it is still null.
                smartAdView = new com.google.android.gms.ads.AdView(getApplicationContext());


                smartAdView . setAdUnitId(AdConfig.adMobBannerUnitId);

                smartAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

                fallbackBannerLayout .addView(smartAdView);

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

                smartAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {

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

                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        // Last fallback: a StartApp banner
                        RelativeLayout bannerLayout = (RelativeLayout)findViewById(R.id.bannerAdView);

                        // Added with wrap_content size and centred horizontally. It has no
                        // listener, so nothing is tried after it.
                        Banner startAppBanner = new Banner(getApplicationContext());
                        RelativeLayout.LayoutParams bannerParameters =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // This local bannerLayout shadows the field of the same name; both
                        // refer to R.id.bannerAdView.
                        bannerLayout.addView(startAppBanner, bannerParameters);

                    }
                });

                // Loaded after its listener is set, so a failure reaches onAdFailedToLoad and the
                // StartApp step.
                smartAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // AdConfig.interstitialCounter is static, so the count carries across every creation of this
        // activity in the process. It is incremented after the check, so with a counter of 0 and
        // interstitialThreshold 3 the fifth call is the first to request an interstitial.
        if (AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
            showInterstitialAd();
        }
        // Counted on every call, whether or not an interstitial was requested.
        AdConfig.interstitialCounter=AdConfig.interstitialCounter+1;

    }

    /**
     * Shows the progress overlay and tries the com.facebook.ads interstitial first. It falls back
     * to a gms interstitial on error. Each path that shows an ad resets
     * AdConfig.interstitialCounter to 0 and hides the overlay. If both fail, the overlay is hidden
     * without showing anything.
     */
    public void showInterstitialAd()
    {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext(), AdConfig.facebookInterstitialId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to an AdMob interstitial
                final com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(AdConfig.adMobInterstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

                mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hides the overlay here, since no ad will be shown. The first error path
                        // left it visible while this fallback was tried.
                        hideProgress();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                        // Resetting here makes the next interstitial wait until interstitialCounter passes
                        // interstitialThreshold again.
                        AdConfig.interstitialCounter=0;
                        hideProgress();

                    }

                });

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as loading finishes. The counter reset gives this path the same
                // wait before the next interstitial as the fallback path.
                interstitialAd.show();
                AdConfig.interstitialCounter=0;
                hideProgress();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }


        });
        interstitialAd.loadAd();
        // Made visible after the load request. It stays up until one of the listeners above calls
        // hideProgress.
        showProgress();

    }

    /**
     * spikeFilter comes from "spike", default true, and turns on the soft-beep detector.
     * loudBeepPlaying marks the looping alarm. vibrating keeps the 5-second buzz from being
     * restarted on every sample.
     */
    public boolean spikeFilter, loudBeepPlaying = false,vibrating=false;

    /**
     * Starting values that the first readings replace: any reading under 1000 becomes the minimum
     * and any above 0 the maximum. The reset handlers write the same pair.
     */
    public double maxReading = 0.0d, minReading = 1000.0d;
    public int loudBeepId;
    /**
     * Derived as (210 − "seekValue2") / 100. The default of 90 gives 1.2, a slider value of 10
     * gives 2.0, and 110 gives 1.0. A sample counts as a spike when it is above lastAverage times
     * this factor.
     */
    public double sensitivity = 0.0d;
    /**
     * Running average for spike detection, where 0 means not yet seeded. Each update averages it
     * with the new sample, so 50 followed by 70 becomes 60.
     */
    public double lastAverage = 0.0d;
    /**
     * playSoftBeep plays only while this is 1.
     */
    public int beepMode = 1;
    /**
     * Stream id of the last SoundPool play. While it still holds its starting value 1993, stop
     * calls are skipped because nothing has been played yet.
     */
    public int activeStreamId = 1993;


    /**
     * Draws the fixed picture for the off state by appending a few points. X gets (0,0) and (0,4),
     * Y gets (0,0) and (pointCount/2, 2), which is (50, 2) with pointCount 100, and Z gets (0,0)
     * and (pointCount, 0).
     */
    public void resetSeries() {
        xSeries.appendData(new DataPoint(0,0),true, pointCount,false);
        ySeries.appendData(new DataPoint(0,0),true, pointCount,false);
        zSeries.appendData(new DataPoint(0,0),true, pointCount,false);
        xSeries.appendData(new DataPoint(0,4),true, pointCount,false);
        ySeries.appendData(new DataPoint(pointCount/2,2),true, pointCount,false);
        zSeries.appendData(new DataPoint(pointCount,0),true, pointCount,false);

    }


    /**
     * Number of magnetic events to skip before the radar tone may start. With 10, the eleventh
     * event is the first that can start it. It is never set back, so after a resume the tone
     * starts on the first event.
     */
    public int warmupCounter = 10;
    /**
     * Field strength from the latest event as the square root of the sum of squared axes. Graph
     * type 4 may overwrite it with rangeLimit until the next event.
     */
    public double magnitude = 0.0d;

    /**
     * Starts recording at once below API 23 or when write permission is already granted. Otherwise
     * it only asks for permission, leaving isRecording unchanged. The answer arrives in
     * onRequestPermissionsResult with request code 0.
     */
    public void startRecording() {
        // Check for the storage permission on API 23+
        if (Build.VERSION.SDK_INT < 23) {
            isRecording = recorder.startRecording(unitIndex, magBMode);
        } else {
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns at once, so the recorder is not started on this path.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                isRecording = recorder.startRecording(unitIndex, magBMode);
            }
        }
    }
    /**
     * Plays the loud sound in an endless loop (loop −1) at alarmVolume with priority 1 until
     * soundPool.stop is called. It does nothing unless loudBeepPlaying is already true, which is
     * why the caller sets that flag first.
     */
    public void playLoudBeep() {
        if (loudBeepPlaying) {
            // Stops the last stream first. With a one-stream SoundPool, the new loop then has the
            // pool to itself.
            if (activeStreamId != 1993) {
                soundPool.stop(activeStreamId);
            }
                activeStreamId = soundPool.play(loudBeepId, alarmVolume, alarmVolume, 1, -1, 1.0F);

        }
    }
    /**
     * Plays the short beep once (loop 0) at full volume with priority 0. Stopping the current
     * stream first also ends a looping loud beep that is still playing.
     */
    public void playSoftBeep() {
        if (beepMode == 1) {
            if (activeStreamId != 1993) {
                soundPool.stop(activeStreamId);
            }

            activeStreamId = soundPool.play(beepId, 1.0F, 1.0F, 0, 0, 1.0F);

        }
    }
    public int beepId;

    public SineWavePlayer tonePlayer;
    /**
     * Timer-driven version of the display work in onSensorChanged. It formats the latest shared
     * readings into the text views, records them, feeds the graph for the current graphType and
     * drives vibration, then reposts itself. Only onResume posts it; setting isSampling to false
     * ends the chain after the current run.
     */
    public final Runnable samplingTask = new Runnable() {
        @Override
        public void run() {
            // Periodically refresh readings, graph and vibration at the chosen sampling rate
            if (isSampling) {
                // With samplingRate 0 this block is skipped and the readings are drawn from
                // onSensorChanged instead. The task only reposts while isSampling stays true.
                if (samplingRate > 0) {
                    if (!magBMode) {
                        // H mode multiplies by 4π/100, so a magnitude of 100 shows as about 12.566
                        // and 50 as about 6.283.
                        fieldText.setText(String.valueOf(magnitude * 4d * Math.PI / 100d));
                        magnetXText.setText(decimalFormat.format((sensorValues[0] * 4) * Math.PI / 100d));
                        magnetYText.setText(decimalFormat.format((sensorValues[1] * 4) * Math.PI / 100d));
                        magnetZText.setText(decimalFormat.format((sensorValues[2] * 4) * Math.PI / 100d));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample((float) (magnitude * 4d * Math.PI / 100d),(float) ((sensorValues[0] * 4) * Math.PI / 100d),(float) ((sensorValues[1] * 4) * Math.PI / 100d),(float) ((sensorValues[2] * 4) * Math.PI / 100d));
                        }
                    } else if (unitIndex == 0) {
                        // Unit 0 shows the sensor values as delivered, with no scaling.
                        fieldText.setText(String.valueOf(magnitude));
                        magnetXText.setText(decimalFormat.format(sensorValues[0]));
                        magnetYText.setText(decimalFormat.format(sensorValues[1]));
                        magnetZText.setText(decimalFormat.format(sensorValues[2]));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude, sensorValues[0],sensorValues[1],sensorValues[2]);
                        }
                    } else if (unitIndex == 1) {
                        // Unit 1 divides by 100, so 150 shows as 1.5.
                        fieldText.setText(String.valueOf(magnitude / 100.0d));
                        magnetXText.setText(decimalFormat.format(sensorValues[0] / 100.0f));
                        magnetYText.setText(decimalFormat.format(sensorValues[1] / 100.0f));
                        magnetZText.setText(decimalFormat.format(sensorValues[2] / 100.0f));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude / 100.0d, sensorValues[0] / 100.0f, sensorValues[1] / 100.0f, sensorValues[2] / 100.0f);
                        }
                    } else if (unitIndex == 2) {
                        // Unit 2 multiplies by 10, so 150 shows as 1500.
                        fieldText.setText(String.valueOf(magnitude * 10.0d));
                        magnetXText.setText(decimalFormat.format(sensorValues[0] * 10.0f));
                        magnetYText.setText(decimalFormat.format(sensorValues[1] * 10.0f));
                        magnetZText.setText(decimalFormat.format(sensorValues[2] * 10.0f));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude * 10.0d, sensorValues[0] * 10.0f, sensorValues[1] * 10.0f, sensorValues[2] * 10.0f);
                        }
                    }
                    // Update graph points
                    if (graphType == 3) {
                        timeIndex++;
                        if (!magBMode) {
                            xSeries.appendData(new DataPoint(timeIndex, (sensorValues[0] * 4) * Math.PI / 100d),true, pointCount,false);
                            ySeries.appendData(new DataPoint(timeIndex, (sensorValues[1] * 4)* Math.PI / 100d),true, pointCount,false);
                            zSeries.appendData(new DataPoint(timeIndex, (sensorValues[2] * 4)* Math.PI / 100d),true, pointCount,false);
                        } else if (unitIndex == 0) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0]),true, pointCount,false);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1]),true, pointCount,false);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2]),true, pointCount,false);
                        } else if (unitIndex == 1) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0] / 100.0f),true, pointCount,false);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1] / 100.0f),true, pointCount,false);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2] / 100.0f),true, pointCount,false);
                        } else if (unitIndex == 2) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0] * 10.0f),true, pointCount,false);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1] * 10.0f),true, pointCount,false);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2] * 10.0f),true, pointCount,false);
                        }
                    } else if (graphType == 1) {
                        // Type 1 plots the magnitude on X, capped at the same value the B button
                        // used as the y-axis maximum, so the curve stays inside the fixed axis.
                        timeIndex++;
                        // Auto range
                        if (unitIndex == 0) {
                            if (magnitude > rangeLimit) {
                                xSeries.appendData(new DataPoint(timeIndex, rangeLimit),true, pointCount,false);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, magnitude),true, pointCount,false);
                            }
                        } else if (unitIndex == 1) {
                            // Integer division makes the cap (rangeLimit/100)+1. For 150 that is 1
                            // + 1 = 2, so in unit 1 the curve is cut only above a raw magnitude of
                            // 200, not 150.
                            if (magnitude / 100.0d > (rangeLimit/100)+1) {
                                xSeries.appendData(new DataPoint(timeIndex, (rangeLimit/100)+1),true, pointCount,false);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, magnitude/100.0d),true, pointCount,false);
                            }
                        } else if (unitIndex == 2) {
                            // The test uses the raw magnitude while the plotted cap is
                            // rangeLimit*10. With 150, any reading over 150 is drawn as 1500.
                            if (magnitude > rangeLimit) {
                                xSeries.appendData(new DataPoint(timeIndex, rangeLimit*10),true, pointCount,false);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, magnitude*10.0d),true, pointCount,false);
                            }
                        }
                    }
                    else if(graphType == 2){
                        // Type 2 draws two magnitude curves: X in the current B unit, Y with the
                        // 4π/100 scaling. The y axis is automatic for this type.
                        timeIndex++;
                        if (unitIndex == 0) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude),true, pointCount,false);
                        } else if (unitIndex == 1) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude/100.0d),true, pointCount,false);
                        } else if (unitIndex == 2) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude*10.0d),true, pointCount,false);
                        }
                        ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount,false);
                    }
                    else if(graphType == 4){
                        // Type 4 plots only the 4π/100-scaled magnitude on Y. Below the 1500 range
                        // value it caps the curve at the y maximum set by the H button.
                        timeIndex++;
                        if(rangeLimit < 1500){
                            // Auto range
                            if (magnitude > rangeLimit) {
                                // This writes the shared magnitude field, so later code sees
                                // rangeLimit until the next sensor event. Clamping to exactly
                                // rangeLimit still passes the ≥ vibration test below.
                                magnitude = rangeLimit;
                            }
                            ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount,false);
                        }
                        else{
                            ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount,false);
                        }
                    }
                    // Unit 1 compares in its scaled form against (rangeLimit/100)+1, so with 150
                    // the buzz starts at a raw 200. Other units, H mode included, compare the raw
                    // magnitude with rangeLimit.
                    if(unitIndex == 1){
                        if((magnitude/100.0d >= (rangeLimit/100)+1) && vibratorAvailable == true && vibrating != true ){
                            // Setting vibrating before vibrate(5000) means a reading that stays
                            // above the limit gives one 5-second buzz. A new buzz needs the
                            // reading to drop below first, which cancels the old one.
                            vibrating = true;
                            vibrator .vibrate(5000);
                        }
                        if(magnitude/100.0d < (rangeLimit/100)+1){
                            if(vibratorAvailable == true && vibrating == true){
                                vibrating = false;
                                vibrator.cancel();
                            }
                        }
                    }
                    else {
                        if(magnitude >= rangeLimit && vibratorAvailable == true && vibrating != true ){
                            vibrating = true;
                            vibrator .vibrate(5000);
                        }
                        if(magnitude < rangeLimit){
                            if(vibratorAvailable == true && vibrating == true){
                                vibrating = false;
                                vibrator.cancel();
                            }
                        }
                    }

                }

                // Reposting at the end keeps one pending run at a time. With samplingRate 2 that
                // is about 30 runs per second.
                handler.postDelayed(this, delayMs);
            }
        }
    };

    /**
     * Tapping either view resets the min/max pair, after a confirmation dialog unless
     * "resetDialog" has been set to false.
     */
    public TextView minText, maxText;

    /**
     * Order matters here. The layout must be set before any findViewById. progressOverlay is found
     * before setupAds because setupAds may call showInterstitialAd, which shows it. The recorder
     * is built before the record listener that uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dhanvine_magnet);

        progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);


        setupAds();

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Get an instance of our text field to show readings
        fieldText = (TextView) findViewById(R.id.fieldTxT);
        magnetXText = (TextView) findViewById(R.id.magnet_x);
        magnetYText = (TextView) findViewById(R.id.magnet_y);
        magnetZText = (TextView) findViewById(R.id.magnet_z);
        minText = (TextView) findViewById(R.id.min);
        maxText = (TextView) findViewById(R.id.max);
        unitText = (TextView) findViewById(R.id.unit_txt);
        typeText = (TextView) findViewById(R.id.type_text);

        magnetBButton = (Button) findViewById(R.id.magnet_g_b);
        magnetHButton = (Button) findViewById(R.id.magnet_g_h);
        magnetBhButton = (Button) findViewById(R.id.magnet_g_bh);
        magnetXyzButton = (Button) findViewById(R.id.magnet_g_xyz);
        magnetOffButton = (Button) findViewById(R.id.magnet_g_off);


        unitButton = (Button) findViewById(R.id.but_unit);
        helpButton = (Button) findViewById(R.id.help);
        recordButton = (Button) findViewById(R.id.about);
        settingsButton = (Button) findViewById(R.id.exit);
        fieldTypeButton = (Button) findViewById(R.id.field_type);

        advancedLayout = (RelativeLayout) findViewById(R.id.advanced_lay);

        // The editor is kept in prefsEditor and reused by every button that persists graphType,
        // unit2 or resetDialog, each with a synchronous commit.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // The recorder gets the record, unit and field-type buttons, so it can act on those views
        // itself.
        recorder = new SessionRecorder(context,  recordButton, unitButton,fieldTypeButton);





        /////////////// Sound settings
        soundEnabled = prefs.getBoolean("sound2", false);
        prefs.getBoolean("radar", false);
        sensitivity = 210 - prefs.getInt("seekValue2", 90);
        sensitivity = sensitivity / 100d;



        /////////////// Density
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpi = displayMetrics.densityDpi;

        // Maps density to line thickness: 160 dpi or less gives 2, up to 240 gives 3, and anything
        // higher, such as 320, gives 5.
        if (dpi <= 160) {
            densityScale = 2;
        } else if (dpi <= 240) {
            densityScale = 3;
        } else {
            densityScale = 5;
        }
        ///////////////


        graphView = (GraphView) findViewById(R.id.graph);


        // The three series share one viewport. X is fed by graph types 1, 2 and 3, Y by 2, 3 and
        // 4, and Z only by 3.
        xSeries = new LineGraphSeries<DataPoint>();
        xSeries.setColor(Color.RED);
        xSeries.setTitle("X");
        xSeries.setThickness(densityScale);
        graphView.addSeries(xSeries);



        ySeries = new LineGraphSeries<DataPoint>();
        ySeries.setColor(Color.GREEN);
        ySeries.setTitle("Y");
        ySeries.setThickness(densityScale);
        graphView.addSeries(ySeries);



        zSeries = new LineGraphSeries<DataPoint>();
        zSeries.setColor(Color.BLUE);
        zSeries.setTitle("Z");

        graphView.addSeries(zSeries);
        zSeries.setThickness(densityScale);



        // The x axis is fixed from 0 to pointCount so the newest points scroll through a constant
        // window. The y axis starts at 0 and is automatic unless a mode fixes its maximum. The
        // axis labels are hidden.
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0d);
        graphView.getViewport().setMaxX(pointCount);
        graphView.getViewport().setMinY(0d);
        graphView.getViewport().setYAxisBoundsManual(false);
        graphView.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graphView.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphView.getGridLabelRenderer().setPadding(1);

        // Restores the unit chosen with the unit button from the "unit2" key. Any value other than
        // 0, 1 or 2 leaves the unit label as laid out.
        unitIndex = prefs.getInt("unit2", 0);
        if (unitIndex == 0) {
            unitText.setText(getString(R.string.unit1));
        } else if (unitIndex == 1) {
            unitText.setText(getString(R.string.unit2));
        }else if (unitIndex == 2) {
            unitText.setText(getString(R.string.unit4));
        }
            // graphType starts at 0, so the screen opens with the off picture until onResume may
            // restore a saved mode.
            resetSeries();
        // Every mode button follows the same pattern. It clears all three series to pointCount
        // zero points and restarts timeIndex. Tapping the mode that is already active hands over
        // to the off button. Otherwise it persists and sets the new mode, adjusts the y axis and
        // highlights itself.
        magnetHButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeIndex = 0;
                xSeries.resetData(newZeroPoints());
                ySeries.resetData(newZeroPoints());
                zSeries.resetData(newZeroPoints());

                // performClick runs the off handler, which persists 0 and draws the off picture.
                // The return stops this handler from turning type 4 back on.
                if (graphType == 4) {
                    magnetOffButton.performClick();
                    return;
                }
                prefsEditor.putInt("graphType", 4);
                prefsEditor.commit();

                graphType = 4;
                // Below the 1500 range value the y maximum matches the type 4 cap, so with 150 the
                // axis tops out at 150·4·π/100 ≈ 18.85.
                if(rangeLimit < 1500){
                    graphView.getViewport().setYAxisBoundsManual(true);
                    graphView.getViewport().setMaxY((rangeLimit*4)* Math.PI / 100d);
                }
                else{
                    graphView.getViewport().setYAxisBoundsManual(false);


                }
                // The active mode gets the light button style and the other four get the dark one.
                magnetHButton.setBackgroundResource(R.drawable.blank_btn);
                magnetHButton.setTextColor(Color.parseColor("#ffffff"));


                magnetBButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBButton.setTextColor(Color.parseColor("#555555"));
                magnetOffButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetOffButton.setTextColor(Color.parseColor("#555555"));
                magnetBhButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBhButton.setTextColor(Color.parseColor("#555555"));
                magnetXyzButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetXyzButton.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Fixes the y maximum to the type 1 cap in the current unit. With 150 that is 150 for unit
        // 0, 2 for unit 1 and 1500 for unit 2.
        magnetBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeIndex = 0;
                xSeries.resetData(newZeroPoints());
                ySeries.resetData(newZeroPoints());
                zSeries.resetData(newZeroPoints());

                if (graphType == 1) {
                    magnetOffButton.performClick();
                    return;
                }
                prefsEditor.putInt("graphType", 1);
                prefsEditor.commit();
                if(rangeLimit < 1500){
                    graphView.getViewport().setYAxisBoundsManual(true);
                    if (unitIndex == 0) {
                        graphView.getViewport().setMaxY(rangeLimit);
                    }
                    else if (unitIndex == 1) {
                        graphView.getViewport().setMaxY((rangeLimit/100)+1);
                    }
                    else if (unitIndex == 2) {
                        graphView.getViewport().setMaxY(rangeLimit *10);
                    }
                }
                else{
                    graphView.getViewport().setYAxisBoundsManual(false);


                }
                graphType = 1;
                magnetHButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetHButton.setTextColor(Color.parseColor("#555555"));
                magnetBButton.setBackgroundResource(R.drawable.blank_btn);
                magnetBButton.setTextColor(Color.parseColor("#ffffff"));
                magnetOffButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetOffButton.setTextColor(Color.parseColor("#555555"));
                magnetBhButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBhButton.setTextColor(Color.parseColor("#555555"));
                magnetXyzButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetXyzButton.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Type 2 plots values in two different scales, so this handler leaves the y axis automatic
        // and only resets the x window.
        magnetBhButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeIndex = 0;
                xSeries.resetData(newZeroPoints());
                ySeries.resetData(newZeroPoints());
                zSeries.resetData(newZeroPoints());

                if (graphType == 2) {
                    magnetOffButton.performClick();
                    return;
                }
                prefsEditor.putInt("graphType", 2);
                prefsEditor.commit();
                graphType = 2;
                graphView.getViewport().setYAxisBoundsManual(false);
                graphView.getViewport().setXAxisBoundsManual(true);
                graphView.getViewport().setMinX(0d);
                graphView.getViewport().setMaxX(pointCount);
                graphView.getViewport().setMinY(0d);
                magnetHButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetHButton.setTextColor(Color.parseColor("#555555"));
                magnetBhButton.setBackgroundResource(R.drawable.blank_btn);
                magnetBhButton.setTextColor(Color.parseColor("#ffffff"));
                magnetOffButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetOffButton.setTextColor(Color.parseColor("#555555"));
                magnetBButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBButton.setTextColor(Color.parseColor("#555555"));
                magnetXyzButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetXyzButton.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Type 3 plots signed axis values, so the y axis is left automatic here.
        magnetXyzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeIndex = 0;
                xSeries.resetData(newZeroPoints());
                ySeries.resetData(newZeroPoints());
                zSeries.resetData(newZeroPoints());

                if (graphType == 3) {
                    magnetOffButton.performClick();
                    return;
                }
                prefsEditor.putInt("graphType", 3);
                prefsEditor.commit();
                graphType = 3;
                graphView.getViewport().setYAxisBoundsManual(false);
                graphView.getViewport().setXAxisBoundsManual(true);
                graphView.getViewport().setMinX(0d);
                graphView.getViewport().setMaxX(pointCount);
                graphView.getViewport().setMinY(0d);
                magnetHButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetHButton.setTextColor(Color.parseColor("#555555"));
                magnetXyzButton.setBackgroundResource(R.drawable.blank_btn);
                magnetXyzButton.setTextColor(Color.parseColor("#ffffff"));
                magnetOffButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetOffButton.setTextColor(Color.parseColor("#555555"));
                magnetBButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBButton.setTextColor(Color.parseColor("#555555"));
                magnetBhButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBhButton.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Unlike the mode buttons, this handler has no toggle test. Every tap clears the series,
        // redraws the off picture and persists 0.
        magnetOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeIndex = 0;

                graphView.getViewport().setYAxisBoundsManual(false);
                // Clear data from previous graph
                xSeries.resetData(newZeroPoints());
                ySeries.resetData(newZeroPoints());
                zSeries.resetData(newZeroPoints());

                resetSeries();

                graphType = 0;
                prefsEditor.putInt("graphType", 0);
                prefsEditor.commit();
                magnetHButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetHButton.setTextColor(Color.parseColor("#555555"));
                magnetBhButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBhButton.setTextColor(Color.parseColor("#555555"));
                magnetOffButton.setBackgroundResource(R.drawable.blank_btn);
                magnetOffButton.setTextColor(Color.parseColor("#ffffff"));
                magnetBButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetBButton.setTextColor(Color.parseColor("#555555"));
                magnetXyzButton.setBackgroundResource(R.drawable.blank_dark_btn);
                magnetXyzButton.setTextColor(Color.parseColor("#555555"));
            }
        });




        // Switches between B mode and H mode. This choice is not stored, so each new activity
        // starts in B mode. While in H mode the unit button is greyed and ignored.
        fieldTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!magBMode) {
                    magBMode = true;
                    typeText.setText(getString(R.string.magB));
                    unitButton.setBackgroundResource(R.drawable.blank_btn);
                    unitButton.setTextColor(Color.parseColor("#ffffff"));
                    // Back in B mode, the label returns to the unit still held in unitIndex.
                    if(unitIndex == 0){
                        unitText.setText(getString(R.string.unit1));
                    }
                    else if(unitIndex == 1){
                        unitText.setText(getString(R.string.unit2));
                    }
                    else if(unitIndex == 2){
                        unitText.setText(getString(R.string.unit4));
                    }

                } else {
                    magBMode = false;
                    unitText.setText(getString(R.string.unit3));
                    typeText.setText(getString(R.string.magH));
                    unitButton.setBackgroundResource(R.drawable.blank_dark_btn);
                    unitButton.setTextColor(Color.parseColor("#555555"));
                }
            }
        });


        // Steps the unit 0 → 1 → 2 → 0 and persists it. It then recomputes the y-axis maximum the
        // way the B and H buttons do, so a fixed axis matches the newly scaled points.
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Units can only be switched in B mode
                if (magBMode) {
                    unitIndex = unitIndex + 1;
                    if (unitIndex == 3) {
                        unitIndex = 0;
                    }
                    prefsEditor.putInt("unit2", unitIndex);
                    prefsEditor.commit();
                    if (unitIndex == 0) {
                        unitText.setText(getString(R.string.unit1));
                    } else if (unitIndex == 1) {
                        unitText.setText(getString(R.string.unit2));
                    } else if(unitIndex == 2){
                        unitText.setText(getString(R.string.unit4));
                    }
                    // A range of exactly 1500 keeps the y axis automatic in every mode.
                    if(rangeLimit == 1500){
                        graphView.getViewport().setYAxisBoundsManual(false);
                    }
                    else{
                        // Each mode keeps the axis its own button sets.
                        if (graphType == 1) {
                            graphView.getViewport().setYAxisBoundsManual(true);
                            if (unitIndex == 0) {
                                graphView.getViewport().setMaxY(rangeLimit);
                            }
                            else if (unitIndex == 1) {
                                graphView.getViewport().setMaxY((rangeLimit/100)+1);
                            }
                            else if (unitIndex == 2) {
                                graphView.getViewport().setMaxY(rangeLimit *10);
                            }

                        } else if (graphType == 4) {
                            graphView.getViewport().setYAxisBoundsManual(true);
                            graphView.getViewport().setMaxY((rangeLimit*4)* Math.PI / 100d);
                        } else {
                            graphView.getViewport().setYAxisBoundsManual(false);
                        }
                    }
                    // The x window is restored to 0 to pointCount after the change.
                    graphView.getViewport().setXAxisBoundsManual(true);
                    graphView.getViewport().setMinX(0d);
                    graphView.getViewport().setMaxX(pointCount);
                    graphView.getViewport().setMinY(0d);


                }
            }
        });



        // Opens the settings screen. On return, onResume rereads every preference it changed.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        Dhanvine_Settings_DD.class);
                startActivity(intent);

            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        Dhanvine_Help_DD.class);
                startActivity(intent);

            }
        });
        // Recording starts only through startRecording. That path may stop at a permission
        // request.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // recordButton is the toggle passed to SessionRecorder in onCreate.
                // startRecording runs only when toggleRecording returns true.
                if  (recorder.toggleRecording()) {
                    startRecording();
                }
            }
        });


        // Reads "resetDialog" on every tap, so choosing "Always OK" once takes effect on the next
        // tap.
        minText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("resetDialog", true)) {

                    showResetDialog();

                } else {
                    minReading = 1000.0d;
                    maxReading = 0.0d;
                }
            }
        });
        maxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("resetDialog", true)) {

                    showResetDialog();
                } else {
                    minReading = 1000.0d;
                    maxReading = 0.0d;
                }
            }
        });


    }
    /**
     * Offers three choices. OK resets the min/max pair. Always OK resets it and stores
     * "resetDialog" as false so later taps reset without asking. Cancel changes nothing.
     */
    public void showResetDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.resetDialog);
        alert.setMessage(R.string.resetDialog2);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same reset values as the field initialisers, so the next reading becomes both
                // the new minimum and the new maximum.
                minReading = 1000.0d;
                maxReading = 0.0d;
                dialog.cancel();
            }
        });
        alert.setNeutralButton("Always OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minReading = 1000.0d;
                maxReading = 0.0d;
                // Pref not using global field but modifying storage
                prefsEditor.putBoolean("resetDialog", false);
                prefsEditor.commit();
                dialog.cancel();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();

    }
    public void hideProgress() {
        progressOverlay.setVisibility(View.INVISIBLE);

    }


    public void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
    }
    /**
     * Undoes the work done by onResume and onCreate: screen flag, timer chain, sensor listener,
     * sound pool, radar tone and both banner views.
     */
    @Override
    public void onDestroy() {


        if (keepScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // samplingTask sees false on its next run and stops reposting.
        isSampling = false;
        // unregister from the magnetometer
        sensorManager.unregisterListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));

        // The pool was already released in onPause. The catch keeps any exception from release
        // from stopping the rest of teardown.
        try {
            soundPool.release();

        } catch (Exception ignored) {
        }

        tonePlayer.stop();
        alarmActive = false;
        if (smartAdView != null) {
            smartAdView.destroy();
        }
        if (adView!= null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Stops sensing and the timer chain. It saves an open recording, and releases the SoundPool
     * and radar tone that onResume recreates.
     */
    @Override
    public void onPause() {
        // to stop the listener and save battery
        sensorManager.unregisterListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        isSampling = false;
        if (keepScreenOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // isRecording is not cleared here.
        if (isRecording) {
            recorder.saveAndClose();
        }

        try {
            soundPool.release();

        } catch (Exception ignored) {
        }
        tonePlayer.stop();
        alarmActive = false;
        // Only the gms banner is paused. The com.facebook.ads banner has no pause call here.
        if (smartAdView != null) {
            smartAdView.pause();
        }
        super.onPause();
    }

    public SessionRecorder recorder;
    public RelativeLayout advancedLayout;
    public int unitIndex = 0;
    /**
     * Request code 0 comes only from startRecording. Both outcomes show a toast and call
     * recorder.stopRecording(); neither sets isRecording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],  int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty result array counts as a refusal and takes the else branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Ready to record", Toast.LENGTH_LONG).show();
                    recorder.stopRecording();
                } else {
                    Toast.makeText(context, "Please accept the permission in order to record to storage", Toast.LENGTH_LONG).show();
                    recorder.stopRecording();
                }
            }

        }
    }
    /**
     * Rebuilds what onPause released and reapplies every preference. The listener is registered
     * before the sample rate and flags are read, but events are handled on the main thread only
     * after this method returns, so the first event sees the new values.
     */
    @Override
    public void onResume() {
        // SENSOR_DELAY_FASTEST asks for the highest event rate. With samplingRate 0, every one of
        // those events redraws the text and graph.
        sensorManager.registerListener(this, sensorManager
                        .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_FASTEST);
        // A new pool each resume, since onPause released the old one. One stream at a time means a
        // new play takes over from any current sound.
        soundPool  = new  SoundPool (1,  AudioManager.STREAM_MUSIC, 0);
        // The returned sample ids are what playLoudBeep and playSoftBeep pass to play.
        loudBeepId = soundPool.load(context, R.raw.beep_max, 1);
        beepId = soundPool.load(context, R.raw.beep,1 );
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        backgroundStyle = prefs.getInt("advanced2", 1);
        if (backgroundStyle == 1) {
            advancedLayout.setBackgroundResource(R.drawable.aluminum_back);
        } else if (backgroundStyle == 2) {
            advancedLayout.setBackgroundResource(R.drawable.rough_back);
        } else if (backgroundStyle == 3) {
            advancedLayout.setBackgroundResource(R.drawable.rough_back_black);
        }
        else if (backgroundStyle == 4) {
            advancedLayout.setBackgroundResource(0);
        }
        radarEnabled = prefs.getBoolean("radar",false);
        spikeFilter = prefs.getBoolean("spike",true);
        loudBeepPlaying = false;
        sensitivity =210- prefs.getInt("seekValue2", 90);
        sensitivity = sensitivity / 100d;
        soundEnabled = prefs.getBoolean("sound2",true);

        // Default 150. Also picks baseFrequency below.
        rangeLimit= prefs.getInt("srange",150);
        samplingRate = prefs.getInt("samplingrate",2);
        prefs.getBoolean("antijitter",true);
        // Posted once here; from then on the task reposts itself every delayMs.
        if (samplingRate > 0) {
            isSampling = true;
            handler.post(samplingTask);

            // A positive value other than 1 to 4 starts the timer but keeps the previous delayMs,
            // which starts at 33.
            if(samplingRate == 1){
                delayMs=17;
            }
            else if(samplingRate == 2){
                delayMs=33;
            }
            else if(samplingRate == 3){
                delayMs=50;
            }
            else if(samplingRate == 4){
                delayMs=66;
            }

        }
        else {
            // With 0 the timer is not started and onSensorChanged draws each reading itself.
            isSampling = false;

        }
        rememberEnabled = prefs.getBoolean("remember",false);
        // Restoring through performClick reuses each button's handler, so series, viewport and
        // button colours are set exactly as they are for a tap. A mode that is already on is left
        // alone, since its button would turn it off.
        if(rememberEnabled == true && prefs.getInt("graphType",0) != graphType){
            int graphtype = prefs.getInt("graphType",0);
            if(graphtype == 1 ){
                magnetBButton.performClick();
            }
            else if(graphtype == 2 ){
                magnetBhButton.performClick();
            }
            else if(graphtype == 3 ){
                magnetXyzButton.performClick();
            }
            else if(graphtype == 4 ){
                magnetHButton.performClick();
            }

        }
        // baseFrequency is the base of the radar tone value in onSensorChanged: 50 below a range of
        // 400, 100 below 1000, and 150 otherwise.
        if(rangeLimit<400){
            // With the default range of 150 this gives 50, matching the radar example in
            // onSensorChanged.
            baseFrequency = 50.0d;
        }
        else if(rangeLimit<1000){
            baseFrequency = 100.0d;
        }
        else{
            baseFrequency = 150.0d;
        }
        recorder.reloadPreferences();
        // A new player each resume. The previous one was stopped in onPause, and onStop and
        // onDestroy stop this one.
        tonePlayer = new SineWavePlayer();

        // Repeats the axis choice of the mode buttons. A range or unit changed in settings is then
        // reflected without a new tap.
        if(rangeLimit == 1500){
            graphView.getViewport().setYAxisBoundsManual(false);
        }
        else{
            if (graphType == 1) {
                graphView.getViewport().setYAxisBoundsManual(true);
                if (unitIndex == 0) {
                    graphView.getViewport().setMaxY(rangeLimit );
                }
                else if (unitIndex == 1) {
                    graphView.getViewport().setMaxY((rangeLimit/100)+1);
                }
                else if (unitIndex == 2) {
                    graphView.getViewport().setMaxY(rangeLimit *10);
                }
            } else if (graphType == 4) {
                graphView.getViewport().setYAxisBoundsManual(true);
                graphView.getViewport().setMaxY((rangeLimit*4)* Math.PI / 100d);
            } else {
                graphView.getViewport().setYAxisBoundsManual(false);
            }
        }
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0d);
        graphView.getViewport().setMaxX(pointCount);
        graphView.getViewport().setMinY(0d);

        // Persisted as "screen". onPause and onDestroy clear the flag only when this was true.
        keepScreenOn = prefs.getBoolean("screen",false);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        // Turning vibration off in settings leaves vibrator unset. vibratorAvailable false keeps
        // every vibrate and cancel call from running.
        if(prefs.getBoolean("svibration", true)){
            vibrator = ( Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibratorAvailable = vibrator.hasVibrator();
        }
        else{
            vibratorAvailable =false;
        }
        super.onResume();
        if (smartAdView != null) {
            smartAdView.resume();
        }
    }



    /**
     * For each magnetic event it computes the magnitude, then updates the colour band, radar tone,
     * min/max, loud alarm and spike beeps. When samplingRate is 0 it also does the text,
     * recording, graph and vibration work that samplingTask does otherwise.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        synchronized(this){
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Euclidean length of the three axes, so readings of 30, 40 and 0 give 50.
                magnitude = Math.sqrt((sensorEvent.values[0] * sensorEvent.values[0] + sensorEvent.values[1] * sensorEvent.values[1] + sensorEvent.values[2] * sensorEvent.values[2]));
                sensorValues = sensorEvent.values;


                // Six colour bands by raw magnitude: below 50, then up to 70, 270, 470, 670, and
                // above 670. They follow the raw value whatever the display unit.
                if(magnitude < 50){
                    fieldText.setTextColor(Color.parseColor("#00FF00"));
                }
                else if(magnitude <= 70){
                    fieldText.setTextColor(Color.parseColor("#77FF00"));
                }
                else if(magnitude <= 270){
                    fieldText.setTextColor(Color.parseColor("#C4FF00"));
                }
                else if(magnitude <= 470){
                    fieldText.setTextColor(Color.parseColor("#FFC400"));
                }
                else if(magnitude <= 670){
                    fieldText.setTextColor(Color.parseColor("#FF8000"));
                }
                else {
                    fieldText.setTextColor(Color.parseColor("#FF0000"));

                }

                // Maps the magnitude to a tone value between baseFrequency + 266 and baseFrequency
                // + 2000. The player runs only once warm-up has started it.
                if (radarEnabled) {
                    if ( magnitude > rangeLimit) {
                        clampedValue = rangeLimit;
                    } else {
                        // The cast truncates before subtracting, so 45.9 becomes 45 − 40 = 5,
                        // which the floor below lifts to 20.
                        clampedValue = ((int) magnitude - 40);
                    }
                    if(clampedValue < 20){
                        clampedValue = 20 ;
                    }

                    // Example with rangeLimit 150 and baseFrequency 50: a reading of 100 gives 60,
                    // which is 40% of the range, so the tone value is 50 + 40 * 20 = 850. Above
                    // the range it is 50 + 100 * 20 = 2050, and the floor of 20 gives about 317.
                    toneValue =(clampedValue * 100) / rangeLimit;
                    toneValue = baseFrequency + (toneValue * 20);
                    tonePlayer.setFrequency((int) toneValue);

                }
                // Set reading range
                if (magnitude > maxReading) {
                    maxReading = magnitude;
                }
                if (magnitude < minReading) {
                    minReading = magnitude;
                }
                if (!magBMode) {
                    maxText.setText(decimalFormat.format(maxReading * 4d * Math.PI / 100d));
                    minText.setText(decimalFormat.format(minReading * 4d * Math.PI / 100d));
                } else if (unitIndex == 0) {
                    maxText.setText(decimalFormat.format(maxReading));
                    minText.setText(decimalFormat.format(minReading));
                } else if (unitIndex == 1) {
                    maxText.setText(decimalFormat.format(maxReading / 100.0d));
                    minText.setText(decimalFormat.format(minReading / 100.0d));
                } else if (unitIndex == 2) {
                    maxText.setText(decimalFormat.format(maxReading * 10.0d));
                    minText.setText(decimalFormat.format(minReading * 10.0d));
                }
                // Let warmup period of loud beeps elapse
                if (warmupCounter > 0) {
                    warmupCounter--;
                } else if (warmupCounter == 0) {
                    // Start the sound when not playing
                    if( !alarmActive && radarEnabled) {
                        tonePlayer.setVolume(alarmVolume);
                        tonePlayer.start();
                        alarmActive = true;
                    }
                }

                // Start up loud beeps when magnitude passes threshold
                if (magnitude >= rangeLimit && soundEnabled) {
                    if (!loudBeepPlaying) {
                        // Set before playLoudBeep because that method plays only while this flag
                        // is true. With alarmVolume at 0 the flag is still set and no sound is
                        // played.
                        loudBeepPlaying = true;
                if (alarmVolume > 0) {
                    playLoudBeep();
                }
                    }
                }
                // Dropping below the range stops the loop. The spike detector then runs only in
                // this below-range state when sound is on.
                if(magnitude < rangeLimit){
                    if(soundEnabled) {
                        if (loudBeepPlaying) {
                            // Only if loud beeps were playing


                            loudBeepPlaying = false;


                            if(activeStreamId != 1993){
                                    soundPool.stop(activeStreamId  );

                            }

                        }
                        if(spikeFilter == true){
                            if(lastAverage ==0){
                                lastAverage = magnitude;
                            }
                            else{
                                // With sensitivity 1.2 and lastAverage 50, a reading of 70 exceeds
                                // 60 and beeps. The average then becomes 60.
                                if(magnitude > lastAverage *sensitivity) {

                                   playSoftBeep();
                                }
                                lastAverage = (lastAverage+magnitude )/2;
                            }
                        }
                    }
                }
                // With sound off, the detector runs at every level, not only below the range. Soft
                // beeps can still play here because playSoftBeep does not check soundEnabled.
                if(spikeFilter == true){
                    if(!soundEnabled ){
                        if(lastAverage ==0){
                            lastAverage = magnitude;
                        }
                        else{
                            if(magnitude > lastAverage *sensitivity) {

                                playSoftBeep();
                            }

                            lastAverage = (lastAverage+magnitude )/2;
                        }
                    }}

                // Direct-update path used when the timer is off. It repeats the formatting,
                // recording, graph and vibration steps of samplingTask, but with the
                // three-argument appendData.
                if(samplingRate == 0){

                    if (!magBMode) {
                        fieldText.setText(String.valueOf(magnitude * 4d * Math.PI / 100d));
                        magnetXText.setText(decimalFormat.format((sensorValues[0] * 4) * Math.PI / 100d));
                        magnetYText.setText(decimalFormat.format((sensorValues[1] * 4) * Math.PI / 100d));
                        magnetZText.setText(decimalFormat.format((sensorValues[2] * 4) * Math.PI / 100d));

                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample((float) (magnitude * 4d * Math.PI / 100d),(float) ((sensorValues[0] * 4) * Math.PI / 100d),(float) ((sensorValues[1] * 4) * Math.PI / 100d),(float) ((sensorValues[2] * 4) * Math.PI / 100d));
                        }

                    } else if (unitIndex == 0) {
                        fieldText.setText(String.valueOf(magnitude));
                        magnetXText.setText(decimalFormat.format(sensorValues[0]));
                        magnetYText.setText(decimalFormat.format(sensorValues[1]));
                        magnetZText.setText(decimalFormat.format(sensorValues[2]));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude, sensorValues[0],sensorValues[1],sensorValues[2]);
                        }
                    } else if (unitIndex == 1) {
                        fieldText.setText(String.valueOf(magnitude / 100.0d));
                        magnetXText.setText(decimalFormat.format(sensorValues[0] / 100.0f));
                        magnetYText.setText(decimalFormat.format(sensorValues[1] / 100.0f));
                        magnetZText.setText(decimalFormat.format(sensorValues[2] / 100.0f));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude / 100.0d, sensorValues[0] / 100.0f, sensorValues[1] / 100.0f, sensorValues[2] / 100.0f);
                        }
                    } else if (unitIndex == 2) {
                        fieldText.setText(String.valueOf(magnitude * 10.0d));
                        magnetXText.setText(decimalFormat.format(sensorValues[0] * 10.0f));
                        magnetYText.setText(decimalFormat.format(sensorValues[1] * 10.0f));
                        magnetZText.setText(decimalFormat.format(sensorValues[2] * 10.0f));
                        // Log to recording file if recording is enabled
                        if (isRecording) {
                            recorder.appendSample(magnitude * 10.0d, sensorValues[0] * 10.0f, sensorValues[1] * 10.0f, sensorValues[2] * 10.0f);
                        }

                            }
                    // Update graph points
                    if (graphType == 3) {
                        timeIndex++;
                        if (!magBMode) {
                            xSeries.appendData(new DataPoint(timeIndex, (sensorValues[0] * 4)* Math.PI / 100d),true, pointCount);
                            ySeries.appendData(new DataPoint(timeIndex, (sensorValues[1] * 4)* Math.PI / 100d),true, pointCount);
                            zSeries.appendData(new DataPoint(timeIndex, (sensorValues[2] * 4)* Math.PI / 100d),true, pointCount);
                        } else if (unitIndex == 0) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0]),true, pointCount);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1]),true, pointCount);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2]),true, pointCount);
                        } else if (unitIndex == 1) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0] / 100.0f),true, pointCount);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1] / 100.0f),true, pointCount);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2] / 100.0f),true, pointCount);
                        } else if (unitIndex == 2) {
                            xSeries.appendData(new DataPoint(timeIndex, sensorValues[0] * 10.0f),true, pointCount);
                            ySeries.appendData(new DataPoint(timeIndex, sensorValues[1] * 10.0f),true, pointCount);
                            zSeries.appendData(new DataPoint(timeIndex, sensorValues[2] * 10.0f),true, pointCount);
                        }
                    } else if (graphType == 1) {
                        timeIndex++;
                        // Auto range
                        if (unitIndex == 0) {
                            if ( magnitude >rangeLimit) {
                                xSeries.appendData(new DataPoint(timeIndex, rangeLimit),true, pointCount);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, (magnitude)),true, pointCount);
                            }
                        } else if (unitIndex == 1) {
                            if (magnitude/100.0d > (rangeLimit/100)+1) {
                                xSeries.appendData(new DataPoint(timeIndex, (rangeLimit/100)+1),true, pointCount);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, magnitude/100.0d),true, pointCount);
                            }
                        } else if (unitIndex == 2) {
                            if ( magnitude >rangeLimit) {
                                xSeries.appendData(new DataPoint(timeIndex, rangeLimit*10),true, pointCount);
                            } else {
                                xSeries.appendData(new DataPoint(timeIndex, (magnitude *10)),true, pointCount);
                            }
                        }
                    }
                    else if(graphType == 2){
                        timeIndex++;
                        if (unitIndex == 0) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude),true, pointCount);
                        } else if (unitIndex == 1) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude/100.0d),true, pointCount);
                        } else if (unitIndex == 2) {
                            xSeries.appendData(new DataPoint(timeIndex, magnitude*10),true, pointCount);
                        }
                        ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount);

                    }
                    else if(graphType == 4){
                        timeIndex++;
                        if(rangeLimit < 1500){
                        // Auto range
                        if ( magnitude >rangeLimit) {
                            // As in samplingTask, this overwrites the shared magnitude until the
                            // next event.
                            magnitude= rangeLimit;
                        }
                            ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount);
                        }
                        else{
                            ySeries.appendData(new DataPoint(timeIndex, (magnitude * 4)* Math.PI / 100d),true, pointCount);
                        }
                    }
                    if(unitIndex == 1){
                        if((magnitude/100.0d >= (rangeLimit/100)+1) && vibratorAvailable == true && vibrating != true  ){
                            vibrating = true;
                            vibrator .vibrate(5000);
                        }
                        if(magnitude/100.0d < (rangeLimit/100)+1){
                            if(vibratorAvailable == true && vibrating == true){
                                vibrating = false;
                                vibrator.cancel();
                            }
                        }
                    }
                    else {
                        // Same 5-second buzz rule as in samplingTask: one buzz per crossing,
                        // cancelled when the reading falls back below the limit.
                        if(magnitude >= rangeLimit && vibratorAvailable == true && vibrating != true  ){
                            vibrating = true;
                            vibrator .vibrate(5000);
                        }
                        if(magnitude < rangeLimit){
                            if(vibratorAvailable == true && vibrating == true){
                                vibrating = false;
                                vibrator.cancel();
                            }
                        }
                    }

                }
            }
        }}
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    /**
     * Stops sensing and the radar tone when the screen is no longer visible. isSampling is left to
     * onPause.
     */
    @Override
    public void onStop() {
        // to stop the listener and save battery
        sensorManager.unregisterListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        tonePlayer.stop();
        alarmActive = false;

        super.onStop();
    }
    /**
     * Lowest radar tone value, set in onResume from rangeLimit.
     */
    public double baseFrequency = 50.0d;
    public Button recordButton, settingsButton;
    /**
     * Returns a new array of pointCount points, all at (0,0), for resetData. Each call builds a
     * fresh array, so the three series never share one.
     */
    public DataPoint[] newZeroPoints(){
        DataPoint[] points = new DataPoint[pointCount];
        for (int i = 0; i < points.length; i++) {
            points[i] = new DataPoint(0,0);
        }
        return points;
    }
}
