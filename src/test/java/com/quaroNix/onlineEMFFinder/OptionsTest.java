/*
 * Drives the classic meter's options screen, where range, unit, click sound and recording timer
 * are edited on screen. These settings are written to preferences only by Save, pressed directly
 * or chosen in the Back dialog; Cancel and Restore on their own leave them untouched. The timer is
 * shown as hours and minutes pickers and stored as total minutes in timeout_cl. The minutes picker
 * may not reach 0 while hours is 0.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Options of the classic meter: range, unit, click sound, restore, timer, Save, Back and Cancel. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Before
	public void setUp() {
		phone();
	}

	/** Turns a picker the way a swipe does: new value, then its listener. */
	private static void pick(Activity a, int id, int value) {
		NumberPicker p = a.findViewById(id);
		int old = p.getValue();
		p.setValue(value);
		// setValue alone does not fire the listener, so the listener is called by hand with the
		// old and new values.
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
	}

	@Test
	public void saveStoresWhatTheMeterReadsOnResume() throws Exception {
		// Starting from the intro opens the meter, and the meter's menu opens the options screen.
		ActivityController<Dhanvine_MainActivity_DD> meter = open(start(Dhanvine_Intro_DD.class).get(), R.id.emf_classic);
		Activity o = open(meter.get(), R.id.menu).get();
		assertEquals("150 uTesla On", texts(o, R.id.rangetxt, R.id.unitbtn, R.id.onbtn));
		((SeekBar) o.findViewById(R.id.rangebar)).setProgress(200);
		tap(o, R.id.unitbtn);
		tap(o, R.id.onbtn);
		assertEquals("300 Gauss Off", texts(o, R.id.rangetxt, R.id.unitbtn, R.id.onbtn));
		// The timer pickers stay disabled until the timer radio button is chosen.
		assertFalse(o.findViewById(R.id.timer_hours).isEnabled());
		tap(o, R.id.rec_radio1);
		assertTrue(o.findViewById(R.id.timer_hours).isEnabled());
		pick(o, R.id.timer_hours, 1);
		pick(o, R.id.timer_minutes, 30);
		tap(o, R.id.savebtn);
		assertTrue(o.isFinishing());
		SharedPreferences p = prefs();
		assertEquals(300, p.getInt("progress2", 0));
		assertEquals(1, p.getInt("unit2", 0));
		assertFalse(p.getBoolean("on2", true));
		assertTrue(p.getBoolean("timer_cl", false));
		// 1 h 30 min is stored as 90 minutes.
		assertEquals(90, p.getInt("timeout_cl", 0));
		// Resuming the meter reads the saved unit and shows it.
		meter.pause().resume();
		assertEquals(o.getString(R.string.unit2), texts(meter.get(), R.id.unit));
	}

	@Test
	public void backSaveStoresRestoredDefaultsAndCancelDropsChanges() {
		prefs().edit().putInt("progress2", 300).putInt("unit2", 1).putBoolean("on2", false)
				.putBoolean("timer_cl", true).putInt("timeout_cl", 90).commit();
		Activity o = start(Dhanvine_Options_DD.class).get();
		assertEquals("300 Gauss Off", texts(o, R.id.rangetxt, R.id.unitbtn, R.id.onbtn));
		// The 90 stored minutes split into 1 hour and 30 minutes.
		assertEquals(1, ((NumberPicker) o.findViewById(R.id.timer_hours)).getValue()); // 90 min
		assertEquals(30, ((NumberPicker) o.findViewById(R.id.timer_minutes)).getValue());
		// Restore puts the defaults on screen only; progress2 keeps 300 until a save.
		tap(o, R.id.restorebtn);
		tap(o, R.id.rec_radio0);
		assertEquals("150 uTesla On", texts(o, R.id.rangetxt, R.id.unitbtn, R.id.onbtn));
		assertEquals(o.getString(R.string.restored), ShadowToast.getTextOfLatestToast());
		assertEquals(300, prefs().getInt("progress2", 0));
		o.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button in the Back dialog saves: the defaults are written and timer_cl
		// becomes false, while timeout_cl keeps 90.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(o.isFinishing());
		SharedPreferences p = prefs();
		assertEquals(150, p.getInt("progress2", 0));
		assertEquals(0, p.getInt("unit2", 1));
		assertTrue(p.getBoolean("on2", false));
		assertFalse(p.getBoolean("timer_cl", true));
		assertEquals(90, p.getInt("timeout_cl", 0));
		o = start(Dhanvine_Options_DD.class).get();
		tap(o, R.id.unitbtn);
		// Cancel finishes without saving the unit change.
		tap(o, R.id.cancelbtn);
		assertTrue(o.isFinishing());
		assertEquals(0, prefs().getInt("unit2", 1));
	}

	@Test
	public void zeroHoursNeedsAtLeastOneMinute() {
		Activity o = start(Dhanvine_Options_DD.class).get();
		NumberPicker minutes = o.findViewById(R.id.timer_minutes);
		tap(o, R.id.rec_radio1);
		assertEquals(1, minutes.getMinValue()); // from the opening at 0 h 1 min
		pick(o, R.id.timer_hours, 1);
		pick(o, R.id.timer_minutes, 0);
		// Dropping hours to 0 while minutes is 0 raises the minutes floor to 1 and moves the value
		// up to it.
		pick(o, R.id.timer_hours, 0);
		assertEquals(1, minutes.getMinValue());
		assertEquals(1, minutes.getValue());
		// With 2 hours the floor returns to 0, and 2 h 0 min saves as 120.
		pick(o, R.id.timer_hours, 2);
		assertEquals(0, minutes.getMinValue());
		pick(o, R.id.timer_minutes, 0);
		tap(o, R.id.savebtn);
		assertEquals(120, prefs().getInt("timeout_cl", 0));
	}
}
