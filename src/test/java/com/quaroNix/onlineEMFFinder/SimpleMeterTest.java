/*
 * Runs the simple meter screen under Robolectric with magnetometer readings pushed through the
 * shadow sensor manager and the main looper's clock advanced by hand. Each reading reaches the
 * screen only when the redraw loop runs, so the checks advance time after feeding. The tests cover
 * unit and B/H display, beep, vibration and radar tone alerts, recording to external storage, and
 * the buttons that open Settings and Help or change the background style.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

/** The simple meter: reading, units, B/H, alerts, recording, looks and navigation. */
@RunWith(RobolectricTestRunner.class)
public class SimpleMeterTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void showsReadingInEachUnitAndField() throws Exception {
		Dhanvine_Magnetometer_Simple_DD s = fromIntro(R.id.simple, Dhanvine_Magnetometer_Simple_DD.class);
		// The reading 30, 40, 0 has magnitude 50 (square root of 900 + 1600), but the text shows
		// "0.0" until 60 ms pass and the redraw loop shows it.
		feed(30, 40, 0);
		assertEquals("0.0", text(s, R.id.fieldTxT));
		advance(60);
		assertEquals("50.0", text(s, R.id.fieldTxT));
		assertEquals("uT", text(s, R.id.unit_txt));
		// Starting from uT, each tap moves to the next unit and stores its index: G gives 0.5 and
		// 1, mG gives 500.0 and 2, uT gives 50.0 and 0.
		String[] units = {"G", "mG", "uT"}, values = {"0.5", "500.0", "50.0"};
		for (int i = 0; i < 3; i++) {
			s.findViewById(R.id.but_unit).performClick();
			advance(60);
			assertEquals(units[i], text(s, R.id.unit_txt));
			assertEquals(values[i], text(s, R.id.fieldTxT));
			assertEquals((i + 1) % 3, prefs().getInt("unit2", -1));
		}
		s.findViewById(R.id.field_type).performClick();
		advance(60);
		assertEquals(s.getString(R.string.help2), text(s, R.id.active_help));
		assertEquals("A/m", text(s, R.id.unit_txt));
		// The expected text is String.valueOf of a double, so it must match Java's double
		// formatting to the last digit.
		assertEquals(String.valueOf(50 * 4 * Math.PI / 100), text(s, R.id.fieldTxT));
		s.findViewById(R.id.field_type).performClick();
		// No time is advanced here: the help text and unit label change on the tap itself.
		assertEquals(s.getString(R.string.help1), text(s, R.id.active_help));
		assertEquals("uT", text(s, R.id.unit_txt));
	}

	@Test
	public void beepsOnSpikesVibratesAndPlaysRadar() throws Exception {
		prefs().edit().putBoolean("radar", true).commit();
		ActivityController<Dhanvine_Magnetometer_Simple_DD> c = start(Dhanvine_Magnetometer_Simple_DD.class);
		Dhanvine_Magnetometer_Simple_DD s = c.get();
		ShadowVibrator vibrator = shadowOf(s.getSystemService(Vibrator.class));
		// Tracing the rule in the note below: 45 is below 48, so no beep; 60 is above 51, so it
		// beeps.
		feed(0, 0, 40);
		// 45 is under 1.2 times 40; 60 is over 1.2 times (40 + 45) / 2
		feed(0, 0, 45);
		assertFalse(shadowOf(s.soundPool).wasResourcePlayed(R.raw.beep));
		feed(0, 0, 60);
		assertTrue(shadowOf(s.soundPool).wasResourcePlayed(R.raw.beep));
		feed(0, 0, 150);
		assertTrue(vibrator.isVibrating());
		feed(0, 0, 100);
		assertFalse(vibrator.isVibrating());
		// These five bring the count to ten readings, with no tone thread yet.
		for (int i = 0; i < 5; i++) {
			feed(0, 0, 100);
		}
		assertNull(s.mSoundGenerator.playbackThread);
		// the 11th reading ends the warm-up; 100 in a range of 150 gives 50 + 40 * 20
		feed(0, 0, 100);
		assertTrue(s.mSoundGenerator.playbackThread.isAlive());
		assertEquals(850, s.mSoundGenerator.frequency, 0);
		// The pause follows awaitTrack, which waits for the tone thread's AudioTrack so that
		// stop() can end the thread.
		awaitTrack(s.mSoundGenerator);
		assertNotNull(s.mSoundGenerator.track);
		c.pause();
	}

	@Test
	public void recordsAndOpensSettingsAndHelpAndStyles() throws Exception {
		// The recorder needs the write permission and mounted external storage before the first
		// tap on the about button starts a file.
		grantStorage();
		mountStorage();
		ActivityController<Dhanvine_Magnetometer_Simple_DD> c = start(Dhanvine_Magnetometer_Simple_DD.class);
		Dhanvine_Magnetometer_Simple_DD s = c.get();
		c.pause().resume(); // as on a return from Help: still one redraw loop
		s.findViewById(R.id.about).performClick();
		feed(30, 40, 0);
		advance(500);
		s.findViewById(R.id.about).performClick();
		// The second tap ends recording after 500 ms; row 1 holds the magnitude 50.0 and then the
		// three axes, and 500 / 50 gives ten steps, so eleven rows.
		String file = read(s.emfController.outputFile);
		assertTrue(file.startsWith("Unit is microTesla\n"));
		assertTrue(file.contains("\n1\t50.0\t30.0\t40.0\t0.0\t"));
		assertTrue(file.contains("\n11\t") && !file.contains("\n12\t")); // a row each 50 ms, ends included
		// Exit stores simple = true before opening Settings, which SettingsTest shows locking
		// three controls for that opening.
		s.findViewById(R.id.exit).performClick();
		assertTrue(prefs().getBoolean("simple", false));
		assertEquals(Dhanvine_Settings_DD.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.help).performClick();
		assertEquals(Dhanvine_Help_DD.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		View layout = s.findViewById(R.id.simple_lay);
		int[] styles = {R.drawable.aluminum_back, R.drawable.rough_back, R.drawable.rough_back_black};
		// The style is read again on resume: the default gives aluminum, advanced2 values 2 and 3
		// give the two rough backs, and 4 leaves no background.
		for (int i = 0; i < 3; i++) {
			assertEquals(styles[i], background(layout));
			prefs().edit().putInt("advanced2", i + 2).commit();
			c.pause().resume();
		}
		assertNull(layout.getBackground());
	}
}
