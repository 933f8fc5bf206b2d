/*
 * Settings screen for the EMF meter. It loads stored preferences into switches, two spinners, a
 * seek bar and two number pickers, and writes each change straight back to the default
 * SharedPreferences through one shared editor. onCreate does all the wiring, and the switch
 * listeners keep the sound modes consistent: the tone switch excludes both the sound and spike
 * switches. A banner is loaded on creation with a fallback chain across three ad libraries, and an
 * interstitial is requested behind a progress overlay once a static counter passes its threshold.
 * The lifecycle methods pause, resume and destroy the banner views.
 */
package com.quaroNix.onlineEMFFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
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
 * The activity is its own listener for the range seek bar and for both spinners, so onItemSelected
 * has to tell the spinners apart by view id.
 */
public class Dhanvine_Settings_DD extends Activity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

    public AdView facebookBannerAd;
    public RelativeLayout bannerContainer;
    public RelativeLayout fallbackBannerContainer;
    public com.google.android.gms.ads.AdView adMobBannerView;
    public RelativeLayout progressOverlay;
    /**
     * Range in steps of 10 from 150 to 1500, where 1500 is shown as "Autoscale". It is persisted
     * as "srange" only when a seek bar drag ends.
     */
    public int sampleRange;
    /**
     * Holds the stored 1-based value after onCreate, but the 0-based spinner position after a
     * selection in onItemSelected.
     */
    public int advancedLevel;
    public SeekBar rangeSeekBar;
    public TextView rangeText;
    public NumberPicker timerHoursPicker, timerMinutesPicker;
    public Switch soundSwitch, recorderSwitch, toneSwitch, spikeSwitch, vibrationSwitch, rememberSwitch, screenSwitch;
    public SharedPreferences preferences;
    /**
     * One editor shared by every handler. Each handler puts its values and then commits, so
     * anything queued earlier on the editor is written by that same commit.
     */
    public SharedPreferences.Editor prefsEditor;
    public boolean soundEnabled, vibrationEnabled, spikeEnabled, screenEnabled, timerEnabled, rememberEnabled, radarEnabled;
    /**
     * Total timer length in minutes, split across the hours and minutes pickers.
     */
    public int timeoutMinutes;
    public Spinner backSpinner, samplingSpinner;
    /**
     * Spinner index of the sampling choice, stored unchanged as "samplingrate".
     */
    public int samplingRate;
    public Button calibrateButton, helpButton;
    /**
     * Used for toasts and the dialog builder inside anonymous listeners, where "this" would refer
     * to the listener rather than the activity.
     */
    public final Context activityContext = this;

    /**
     * Banner fallback chain: a Facebook banner first, an AdMob smart banner if that errors, and a
     * StartApp banner if AdMob also fails. Every level is added to the same bannerAdView
     * container.
     */
    public void loadBannerAd() {
        bannerContainer = (RelativeLayout)findViewById(R.id.bannerAdView);
        facebookBannerAd = new AdView(getApplicationContext(), AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(facebookBannerAd);
        facebookBannerAd.loadAd();
        facebookBannerAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Looks up the same bannerAdView container that the Facebook banner was added to.
                fallbackBannerContainer = (RelativeLayout)findViewById(R.id.bannerAdView);
                adMobBannerView = new com.google.android.gms.ads.AdView(getApplicationContext());
                adMobBannerView.setAdUnitId(AdConfig.adMobBannerUnitId);
                adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                fallbackBannerContainer.addView(adMobBannerView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Last fallback. The StartApp banner is centred horizontally and nothing
                        // is set up for a failure at this level.
                        RelativeLayout container = (RelativeLayout)findViewById(R.id.bannerAdView);
                        Banner startAppBanner = new Banner(getApplicationContext());
                        RelativeLayout.LayoutParams bannerParameters =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        container.addView(startAppBanner, bannerParameters);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {}

                    @Override
                    public void onAdLeftApplication() {}

                    @Override
                    public void onAdLoaded() {}
                });
                adMobBannerView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        // The counter grows once per call. The interstitial is requested only once the counter is
        // strictly above the threshold, and an interstitial that loads resets it to 0.
        if(AdConfig.interstitialCounter > AdConfig.interstitialThreshold) {
            showInterstitialAd();
        }
        AdConfig.interstitialCounter++;
    }

    /**
     * Requests a Facebook interstitial and shows the progress overlay while it loads. If Facebook
     * errors, an AdMob interstitial is requested instead. Whichever network loads shows its ad,
     * resets the shared counter and hides the overlay.
     */
    public void showInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext(), AdConfig.facebookInterstitialId);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
                AdConfig.interstitialCounter = 0;
                hideProgressOverlay();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // AdMob fallback. It is created only after the Facebook request reports an error.
                final com.google.android.gms.ads.InterstitialAd
                        adMobInterstitial = new
                        com.google.android.gms.ads.InterstitialAd(getApplicationContext());
                adMobInterstitial.setAdUnitId(AdConfig.adMobInterstitialUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobInterstitial.loadAd(adRequest);
                adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdOpened() {}

                    @Override
                    public void onAdLeftApplication() {}

                    @Override
                    public void onAdClosed() {}

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Both networks have failed by this point, so the overlay is hidden here
                        // so that it does not stay over the screen.
                        hideProgressOverlay();
                    }

                    @Override
                    public void onAdLoaded() {
                        adMobInterstitial.show();
                        AdConfig.interstitialCounter = 0;
                        hideProgressOverlay();
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {}

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {}
        });
        interstitialAd.loadAd();
        // The overlay is made visible right after the request. It is hidden only by a successful
        // show or by the AdMob failure path.
        showProgressOverlay();
    }

    public void hideProgressOverlay() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    public void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Informational dialog whose single OK button just dismisses it. It changes no settings.
     */
    public void showCalibrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.cali1);
        builder.setMessage(R.string.cali2);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dhanvine_settings);
        // Must be looked up before loadBannerAd, because that call may reach showInterstitialAd,
        // which toggles this overlay.
        progressOverlay = (RelativeLayout) findViewById(R.id.progress_overlay);
        loadBannerAd();
        soundSwitch = ((Switch)findViewById(R.id.sound_switch));
        samplingSpinner = ((Spinner)findViewById(R.id.spinner_sampling));
        toneSwitch = ((Switch)findViewById(R.id.tone_switch));
        spikeSwitch = ((Switch)findViewById(R.id.spike_switch));
        vibrationSwitch = ((Switch)findViewById(R.id.vibration_switch));
        rememberSwitch = ((Switch)findViewById(R.id.remember_switch));
        screenSwitch = ((Switch)findViewById(R.id.screen_switch));
        recorderSwitch = ((Switch)findViewById(R.id.recorder_switch));
        calibrateButton = ((Button)findViewById(R.id.cali));
        helpButton = ((Button)findViewById(R.id.help));
        backSpinner = ((Spinner)findViewById(R.id.spinner_back));
        rangeSeekBar = ((SeekBar)findViewById(R.id.seekBar));
        rangeText = ((TextView)findViewById(R.id.range));
        rangeSeekBar.setOnSeekBarChangeListener(this);
        // With the +150 offset used in onProgressChanged, progress 0..1350 maps to ranges
        // 150..1500.
        rangeSeekBar.setMax(1350);
        timerHoursPicker = ((NumberPicker)findViewById(R.id.timer_hours));
        timerMinutesPicker = ((NumberPicker)findViewById(R.id.timer_minutes));
        backSpinner.setOnItemSelectedListener(this);
        samplingSpinner.setOnItemSelectedListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        samplingRate = preferences.getInt("samplingrate", 2);
        soundEnabled = preferences.getBoolean("sound2", true);
        radarEnabled = preferences.getBoolean("radar", false);
        spikeEnabled = preferences.getBoolean("spike", true);
        vibrationEnabled = preferences.getBoolean("svibration", true);
        screenEnabled = preferences.getBoolean("screen", false);
        preferences.getBoolean("sampling", true);
        rememberEnabled = preferences.getBoolean("remember", false);
        timerEnabled = preferences.getBoolean("timer", false);
        // "timeout" holds whole minutes (hours*60 + minutes). The default of 1 is 0 h 1 min.
        timeoutMinutes = preferences.getInt("timeout", 1);
        sampleRange = preferences.getInt("srange", 150);
        advancedLevel = preferences.getInt("advanced2", 1);
        // The checked states are set before any change listener is attached, so loading the screen
        // neither writes preferences nor shows toasts.
        soundSwitch.setChecked(soundEnabled);
        spikeSwitch.setChecked(spikeEnabled);
        toneSwitch.setChecked(radarEnabled);
        vibrationSwitch.setChecked(vibrationEnabled);
        screenSwitch.setChecked(screenEnabled);
        rememberSwitch.setChecked(rememberEnabled);
        timerHoursPicker.setMaxValue(12);
        timerHoursPicker.setMinValue(0);
        timerHoursPicker.setWrapSelectorWheel(true);
        timerMinutesPicker.setMaxValue(59);
        // Under an hour the minutes picker starts at 1, so 0 h 0 min cannot be picked. For
        // example, a timeout of 45 gives minutes 1..59 with 45 selected, while 90 allows 0..59.
        timerMinutesPicker.setMinValue(timeoutMinutes < 60 ? 1 : 0);
        timerMinutesPicker.setWrapSelectorWheel(true);
        timerHoursPicker.setEnabled(timerEnabled);
        timerMinutesPicker.setEnabled(timerEnabled);
        // Splits the stored minutes, for example 90 into 1 hour and 30 minutes.
        timerHoursPicker.setValue(timeoutMinutes / 60);
        timerMinutesPicker.setValue(timeoutMinutes % 60);
        recorderSwitch.setChecked(timerEnabled);
        // Undoes the +150 offset, so the default 150 puts the thumb at 0. The label is set
        // explicitly below because setProgress does not call the listener when progress is
        // unchanged.
        rangeSeekBar.setProgress(sampleRange - 150);
        if (sampleRange == 1500){
            rangeText.setText("Autoscale");
        } else {
            rangeText.setText(Integer.toString(sampleRange));
        }
        // Converts the stored 1-based level to a 0-based position; the default of 1 selects the
        // first item.
        backSpinner.setSelection(advancedLevel-1);
        // The listeners were attached above, so the initial spinner selection can also reach
        // onItemSelected, which then writes the same values back and shows the sampling toast.
        samplingSpinner.setSelection(samplingRate);
        // When "simple" is set, three controls are locked for this opening and the flag is queued
        // as false on the shared editor, to be written by the next commit from any handler.
        if(preferences.getBoolean("simple",false)) {
            rememberSwitch.setEnabled(false);
            samplingSpinner.setEnabled(false);
            rangeSeekBar.setEnabled(false);
            prefsEditor.putBoolean("simple", false);
        } calibrateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalibrationDialog();
            }
        });
        // Turning sound on clears radar and unchecks the tone switch. That uncheck fires the tone
        // listener's off branch, which writes radar false again and commits.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    prefsEditor.putBoolean("sound2", checked);
                    prefsEditor.putBoolean("radar", false);
                    prefsEditor.commit();
                    toneSwitch.setChecked(false);
                    Toast.makeText(activityContext, getString(R.string.settingsound1), Toast.LENGTH_LONG).show();
                }else{
                    prefsEditor.putBoolean("sound2", checked);
                    prefsEditor.commit();
                }
            }
        });
        // Tone mode is exclusive. Turning it on clears sound and spike in the preferences and
        // unchecks both switches, whose own off branches then commit false as well.
        toneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    prefsEditor.putBoolean("sound2", false);
                    prefsEditor.putBoolean("radar", checked);
                    prefsEditor.putBoolean("spike", false);
                    prefsEditor.commit();
                    soundSwitch.setChecked(false);
                    spikeSwitch.setChecked(false);
                    Toast.makeText(activityContext, getString(R.string.settingsound2), Toast.LENGTH_LONG).show();
                }else{
                    prefsEditor.putBoolean("radar", checked);
                    prefsEditor.commit();
                }
            }
        });
        // Spike can be on together with sound, but not with tone. Turning it on clears radar and
        // unchecks the tone switch.
        spikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    prefsEditor.putBoolean("radar", false);
                    prefsEditor.putBoolean("spike", checked);
                    prefsEditor.commit();
                    toneSwitch.setChecked(false);
                    Toast.makeText(activityContext, getString(R.string.settingsound3), Toast.LENGTH_LONG).show();
                }else{
                    prefsEditor.putBoolean("spike", checked);
                    prefsEditor.commit();
                }
            }
        });
        // The value is always saved, but the hint toast appears only when vibration is turned on.
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefsEditor.putBoolean("svibration", checked);
                prefsEditor.commit();
                if (checked) {
                    Toast.makeText(activityContext, getString(R.string.vib), Toast.LENGTH_LONG).show();
                }
            }
        });
        screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefsEditor.putBoolean("screen", checked);
                prefsEditor.commit();
            }
        });
        // Any change of the remember switch also resets "graphType" to 0.
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefsEditor.putBoolean("remember", checked);
                prefsEditor.putInt("graphType", 0);
                prefsEditor.commit();
            }
        });
        // Toggles the timer and enables or disables both pickers. It also rewrites "timeout" from
        // the current picker values, even when the timer is turned off.
        recorderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefsEditor.putBoolean("timer", checked);
                timerHoursPicker.setEnabled(checked);
                timerMinutesPicker.setEnabled(checked);
                int minutes = timerMinutesPicker.getValue();
                prefsEditor.putInt("timeout", timerHoursPicker.getValue()*60+minutes);
                prefsEditor.commit();
            }
        });
        timerHoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // Keeps the total at one minute or more. Going from 1 h 0 min to 0 hours raises
                // the minutes minimum to 1 and bumps the value to 1, which stores 1. Any non-zero
                // hour restores 0 as the minimum.
                if (newValue == 0){
                    timerMinutesPicker.setMinValue(1);
                    if (timerMinutesPicker.getValue() == 0){
                        timerMinutesPicker.setValue(1);
                    }
                }else{
                    if (timerMinutesPicker.getMinValue() == 1){
                        timerMinutesPicker.setMinValue(0);
                    }
                }
                // Recomputed from both pickers after the minutes picker has been adjusted, for
                // example 2 h 15 min stores 135.
                int minutes = timerMinutesPicker.getValue();
                prefsEditor.putInt("timeout", timerHoursPicker.getValue()*60+minutes);
                prefsEditor.commit();
            }
        });
        // Stores the total from both pickers, just as the hours listener does.
        timerMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                int minutes = timerMinutesPicker.getValue();
                prefsEditor.putInt("timeout", timerHoursPicker.getValue()*60+minutes);
                prefsEditor.commit();
            }
        });
        // Opens the help screen as a new activity on top of this one.
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), Dhanvine_Help2_DD.class);
                startActivity(i);
            }
        });
    }

    /**
     * Releases whichever banner views were created. Either may be null if its network was never
     * reached.
     */
    @Override
    public void onDestroy() {
        if (adMobBannerView != null) {
            adMobBannerView.destroy();
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        } super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        switch (parent.getId()) {
            case R.id.spinner_back:
                advancedLevel = backSpinner.getSelectedItemPosition();
                prefsEditor.putInt("advanced2", advancedLevel+1); //if [0,2], set to [1,3]
                prefsEditor.commit();
                break;
            case R.id.spinner_sampling:
                samplingRate = samplingSpinner.getSelectedItemPosition();
                prefsEditor.putInt("samplingrate", samplingRate);
                // Position 0 and any higher position show different hint toasts.
                if (samplingRate > 0){
                    Toast.makeText(activityContext, getString(R.string.settingsSampling1), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activityContext, getString(R.string.settingsSampling2), Toast.LENGTH_LONG).show();
                }
                prefsEditor.commit();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Only the AdMob banner is paused here; the Facebook and StartApp banners get no pause call.
     */
    @Override
    public void onPause() {
        if (adMobBannerView != null) {
            adMobBannerView.pause();
        } super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        sampleRange = ((progress/10)*10)+150;
        if (sampleRange == 1500){
            rangeText.setText("Autoscale");
        } else {
            rangeText.setText(Integer.toString(sampleRange));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adMobBannerView != null) {
            adMobBannerView.resume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        prefsEditor.putInt("srange", sampleRange);
        prefsEditor.commit();
    }
}
