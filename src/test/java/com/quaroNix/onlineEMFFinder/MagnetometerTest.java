/*
 * Exercises the magnetometer screen by feeding readings and clicking its buttons. Values are shown
 * in uT, G, mG or A/m, with A/m computed as uT * 4π / 100. Min and max follow every event, while
 * the main value waits for the sampling tick unless samplingrate is 0. Graph mode and unit are
 * stored in preferences. Alerts depend on the range, the sound2 and radar settings and a warm-up
 * count of readings.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

/** The magnetometer screen: readings, units, min/max, graphs and alerts. */
@RunWith(RobolectricTestRunner.class)
public class MagnetometerTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void showsReadingsAndResetsMinMax() throws Exception {
		Dhanvine_Magnetometer_DD m = fromIntro(R.id.magnetometer, Dhanvine_Magnetometer_DD.class);
		// The main value stays at 0.0 until 40 ms pass, while min and max below change on each
		// event.
		feed(30, 40, 0);
		assertEquals("0.0", text(m, R.id.fieldTxT));
		advance(40);
		// sqrt(30² + 40²) = 50.
		assertEquals("50.0", text(m, R.id.fieldTxT));
		assertEquals("30.00", text(m, R.id.magnet_x));
		assertEquals("40.00", text(m, R.id.magnet_y));
		assertEquals("0.00", text(m, R.id.magnet_z));
		assertEquals("uT", text(m, R.id.unit_txt));
		feed(0, 0, 20);
		assertEquals("20.00", text(m, R.id.min));
		assertEquals("50.00", text(m, R.id.max));
		m.findViewById(R.id.min).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The neutral button resets min and max and stores resetDialog as false, so later resets
		// skip the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(prefs().getBoolean("resetDialog", true));
		feed(0, 0, 30);
		assertEquals("30.00", text(m, R.id.min));
		assertEquals("30.00", text(m, R.id.max));
		// With resetDialog false, tapping max resets at once and no new dialog appears.
		m.findViewById(R.id.max).performClick();
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
		feed(0, 0, 40);
		assertEquals("40.00", text(m, R.id.min));
	}

	@Test
	public void scalesUnitsAndColoursOnEachEvent() {
		prefs().edit().putInt("samplingrate", 0).commit();
		Dhanvine_Magnetometer_DD m = start(Dhanvine_Magnetometer_DD.class).get();
		// Each tap moves uT to G to mG and back to uT: 50 uT is 0.5 G and 500 mG, stored in unit2
		// as 1, 2 and 0.
		String[] units = {"G", "mG", "uT"}, values = {"0.5", "500.0", "50.0"}, xs = {"0.30", "300.00", "30.00"};
		for (int i = 0; i < 3; i++) {
			m.findViewById(R.id.but_unit).performClick();
			feed(30, 40, 0);
			assertEquals(units[i], text(m, R.id.unit_txt));
			assertEquals(values[i], text(m, R.id.fieldTxT));
			assertEquals(xs[i], text(m, R.id.magnet_x));
			assertEquals((i + 1) % 3, prefs().getInt("unit2", -1));
		}
		// In A/m, 50 * 4π / 100 ≈ 6.28 and X is 30 * 4π / 100 ≈ 3.77.
		m.findViewById(R.id.field_type).performClick();
		feed(30, 40, 0);
		assertEquals("A/m", text(m, R.id.unit_txt));
		assertEquals(String.valueOf(50 * 4 * Math.PI / 100), text(m, R.id.fieldTxT));
		assertEquals("3.77", text(m, R.id.magnet_x));
		// The pairs straddle each boundary: the colour changes between 49 and 50 and just above
		// 70, 270, 470 and 670.
		int[] fields = {49, 50, 70, 71, 270, 271, 470, 471, 670, 671};
		String[] colours = {"#00FF00", "#77FF00", "#77FF00", "#C4FF00", "#C4FF00", "#FFC400", "#FFC400",
				"#FF8000", "#FF8000", "#FF0000"};
		for (int i = 0; i < fields.length; i++) {
			feed(0, 0, fields[i]);
			assertEquals(Color.parseColor(colours[i]), ((TextView) m.findViewById(R.id.fieldTxT)).getCurrentTextColor());
		}
	}

	@Test
	public void graphModesPlotLiveAndToggleOff() {
		ActivityController<Dhanvine_Magnetometer_DD> graph = start(Dhanvine_Magnetometer_DD.class);
		Dhanvine_Magnetometer_DD m = graph.get();
		int[] buttons = {R.id.magnet_g_b, R.id.magnet_g_bh, R.id.magnet_g_xyz, R.id.magnet_g_h};
		// Graph buttons set graphType 1 to 4 and store it; the first three plot into xSeries and
		// the fourth into ySeries.
		for (int i = 0; i < 4; i++) {
			m.findViewById(buttons[i]).performClick();
			assertEquals(i + 1, m.graphType);
			assertEquals(i + 1, prefs().getInt("graphType", -1));
			feed(0, 0, 200);
			advance(40);
			assertTrue((i < 3 ? m.xSeries : m.ySeries).getHighestValueX() > 0);
			// In mode 1 the axis top is 150, and the 200 reading is plotted at 150.
			if (i == 0) {
				assertEquals(150, m.graphView.getViewport().getMaxY(false), 0);
				assertEquals(150, m.xSeries.getHighestValueY(), 0);
			}
		}
		graph.pause().resume();
		// After a pause and resume in H mode, a unit change leaves the axis at 150 * 4π / 100 ≈
		// 188.5.
		m.findViewById(R.id.but_unit).performClick();
		assertEquals(150 * 4 * Math.PI / 100, m.graphView.getViewport().getMaxY(false), 1e-9); // H keeps its axis
		// Tapping the active mode's button turns the graph off and stores 0.
		m.findViewById(R.id.magnet_g_h).performClick();
		assertEquals(0, m.graphType);
		assertEquals(0, prefs().getInt("graphType", -1));
		m.findViewById(R.id.magnet_g_xyz).performClick();
		// In XYZ mode a unit change hands the Y axis back to automatic bounds.
		m.findViewById(R.id.but_unit).performClick();
		assertFalse(m.graphView.getViewport().isYAxisBoundsManual());
		m.findViewById(R.id.magnet_g_off).performClick();
		assertEquals(0, prefs().getInt("graphType", -1));

		// With remember set, the stored graphType carries into a new screen and survives its pause
		// and resume.
		prefs().edit().putBoolean("remember", true).putInt("srange", 1500).commit();
		m.findViewById(R.id.magnet_g_b).performClick();
		ActivityController<Dhanvine_Magnetometer_DD> c = start(Dhanvine_Magnetometer_DD.class);
		assertEquals(1, c.get().graphType);
		assertFalse(c.get().graphView.getViewport().isYAxisBoundsManual());
		c.pause().resume();
		assertEquals(1, c.get().graphType);
	}

	@Test
	public void alertsFollowTheRange() throws Exception {
		prefs().edit().putBoolean("screen", true).putInt("samplingrate", 0).commit();
		ActivityController<Dhanvine_Magnetometer_DD> c = start(Dhanvine_Magnetometer_DD.class);
		Dhanvine_Magnetometer_DD m = c.get();
		// With screen set to true, the display is kept on from the start.
		assertNotEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ShadowVibrator vibrator = shadowOf(m.getSystemService(Vibrator.class));
		// 150 reaches the range and starts the loud beep and the vibration; the later 100 stops
		// both.
		feed(0, 0, 150);
		assertTrue(m.loudBeepPlaying);
		assertTrue(shadowOf(m.soundPool).wasResourcePlayed(R.raw.beep_max));
		assertTrue(vibrator.isVibrating());
		feed(0, 0, 100);
		assertFalse(m.loudBeepPlaying);
		assertFalse(vibrator.isVibrating());

		// With sound2 off and radar on, the resume reloads the settings; 110 then plays no beep,
		// while 130 below does.
		prefs().edit().putBoolean("sound2", false).putBoolean("radar", true).commit();
		c.pause().resume();
		feed(0, 0, 110);
		assertFalse(shadowOf(m.soundPool).wasResourcePlayed(R.raw.beep));
		// 130 is over 1.2 times the running average (100 + 110) / 2
		feed(0, 0, 130);
		assertTrue(shadowOf(m.soundPool).wasResourcePlayed(R.raw.beep));
		for (int i = 0; i < 6; i++) {
			feed(0, 0, 100);
		}
		// Six more readings of 100 make ten readings in this test, still within the warm-up, so no
		// tone thread exists yet.
		assertNull(m.tonePlayer.playbackThread);
		// the 11th reading ends the warm-up; 100 in a range of 150 gives 50 + 40 * 20
		feed(0, 0, 100);
		assertTrue(m.tonePlayer.playbackThread.isAlive());
		assertEquals(850, m.tonePlayer.frequency, 0);
		// Waits for the playback thread to build its audio track.
		awaitTrack(m.tonePlayer);
		assertNotNull(m.tonePlayer.track);
		c.pause();
	}
}
