/*
 * Drives the Settings screen's controls under Robolectric and checks both the widgets and the keys
 * they leave in the default shared preferences. Each test gets a fresh screen from start(), after
 * setUp's phone() adds a magnetometer and quiets the ad stubs. The tests cover the preference each
 * control writes, the lock that follows an opening from the simple meter's exit button, which
 * alert switches turn each other off, and the timer pickers' lower bound.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings screen: switches, spinners, range bar, timer, calibrate, help and the simple lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void controlsStoreTheirKeys() {
		// graphType is seeded with 2 because the check below expects 0 after the switch clicks, so
		// a value left at 0 would prove nothing.
		prefs().edit().putInt("graphType", 2).commit();
		Dhanvine_Settings_DD s = start(Dhanvine_Settings_DD.class).get();
		s.vibrationSwitch.performClick();
		s.screenSwitch.performClick();
		s.rememberSwitch.performClick();
		s.recorderSwitch.performClick();
		assertFalse(prefs().getBoolean("svibration", true));
		assertTrue(prefs().getBoolean("screen", false));
		assertTrue(prefs().getBoolean("remember", false));
		assertEquals(0, prefs().getInt("graphType", -1));
		assertTrue(prefs().getBoolean("timer", false));
		assertEquals(1, prefs().getInt("timeout", -1));
		// Position 2 of the background spinner is stored as advanced2 = 3, one more than the
		// position, while sampling position 0 is stored as 0; idle() lets selection callbacks
		// queued on the main looper run before the reads.
		s.backSpinner.setSelection(2);
		s.samplingSpinner.setSelection(0);
		idle();
		assertEquals(3, prefs().getInt("advanced2", -1));
		assertEquals(0, prefs().getInt("samplingrate", -1));
		SeekBar bar = s.rangeSeekBar;
		// The label follows the bar while it moves, but srange is written only in
		// onStopTrackingTouch: progress 437 shows "580" with no key yet, and progress 1350 shows
		// "Autoscale" and stores 1500.
		bar.setProgress(437);
		assertEquals("580", s.rangeText.getText().toString());
		assertFalse(prefs().contains("srange"));
		s.onStopTrackingTouch(bar);
		assertEquals(580, prefs().getInt("srange", -1));
		bar.setProgress(1350);
		s.onStopTrackingTouch(bar);
		assertEquals("Autoscale", s.rangeText.getText().toString());
		assertEquals(1500, prefs().getInt("srange", -1));
		s.calibrateButton.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		s.helpButton.performClick();
		assertEquals(Dhanvine_Help2_DD.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void simpleMeterLocksThreeControlsOnce() throws Exception {
		Dhanvine_Magnetometer_Simple_DD meter = start(Dhanvine_Magnetometer_Simple_DD.class).get();
		// Reached through the meter's exit button, Settings disables remember, sampling and range
		// but leaves sound enabled; the screen built directly afterwards has all three enabled
		// again, so the lock lasts one opening.
		Dhanvine_Settings_DD locked = (Dhanvine_Settings_DD) open(meter, R.id.exit).get();
		assertFalse(locked.rememberSwitch.isEnabled());
		assertFalse(locked.samplingSpinner.isEnabled());
		assertFalse(locked.rangeSeekBar.isEnabled());
		assertTrue(locked.soundSwitch.isEnabled());
		Dhanvine_Settings_DD again = start(Dhanvine_Settings_DD.class).get();
		assertTrue(again.rememberSwitch.isEnabled());
		assertTrue(again.samplingSpinner.isEnabled());
		assertTrue(again.rangeSeekBar.isEnabled());
	}

	@Test
	public void soundRadarAndSpikeExcludeAsCoded() {
		Dhanvine_Settings_DD s = start(Dhanvine_Settings_DD.class).get();
		s.toneSwitch.performClick();
		assertAlerts(s, false, true, false);
		s.spikeSwitch.performClick();
		assertAlerts(s, false, false, true);
		s.toneSwitch.performClick();
		s.soundSwitch.performClick();
		assertAlerts(s, true, false, false);
		s.spikeSwitch.performClick();
		assertAlerts(s, true, false, true);
	}

	@Test
	public void timerKeepsAtLeastOneMinuteAtZeroHours() {
		Dhanvine_Settings_DD s = start(Dhanvine_Settings_DD.class).get();
		s.recorderSwitch.performClick();
		NumberPicker hours = s.timerHoursPicker;
		NumberPicker minutes = s.timerMinutesPicker;
		assertEquals(1, minutes.getMinValue()); // from the opening at 0 h 1 min
		turn(hours, 2);
		turn(minutes, 0);
		assertEquals(120, prefs().getInt("timeout", -1));
		turn(hours, 0);
		assertEquals(1, minutes.getMinValue());
		assertEquals(1, minutes.getValue());
		assertEquals(1, prefs().getInt("timeout", -1));
		turn(hours, 3);
		assertEquals(0, minutes.getMinValue());
		turn(minutes, 0);
		assertEquals(180, prefs().getInt("timeout", -1));
	}

	/**
	 * NumberPicker.setValue does not notify its listener, so the helper calls the registered
	 * listener itself with the old and new values, as a user's scroll would.
	 */
	private static void turn(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/**
	 * Each default is the opposite of the expected value, so a missing key fails; the switches'
	 * checked states must match the stored flags too.
	 */
	private static void assertAlerts(Dhanvine_Settings_DD s, boolean sound, boolean radar, boolean spike) {
		assertEquals(sound, prefs().getBoolean("sound2", !sound));
		assertEquals(radar, prefs().getBoolean("radar", !radar));
		assertEquals(spike, prefs().getBoolean("spike", !spike));
		assertEquals(sound, s.soundSwitch.isChecked());
		assertEquals(radar, s.toneSwitch.isChecked());
		assertEquals(spike, s.spikeSwitch.isChecked());
	}
}
