/*
 * Exercises the classic meter screen by feeding sensor readings and tapping views, then reading
 * texts, drawables, needleAngle and stored preferences. The numbers below follow a shown value
 * equal to the sum of the ten latest magnitudes divided by ten and truncated. LED bands are one
 * sixth of the range wide, and the needle maps that value onto at most 75. Looks and counters go
 * to shared preferences, so some tests destroy the screen and start a new one to see them read
 * back.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Classic meter: readings, LED bar, needle, units, looks and keys. */
@RunWith(RobolectricTestRunner.class)
public class ClassicMeterTest {
	@Before
	public void setUp() {
		phone();
	}

	/**
	 * Returns the resource id the LED bar image was built from, so tests can compare it against
	 * R.drawable ids.
	 */
	private static int led(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.bar)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void powerSwitchShowsTheAveragedReading() throws Exception {
		Dhanvine_MainActivity_DD a = fromIntro(R.id.emf_classic, Dhanvine_MainActivity_DD.class);
		View field = a.findViewById(R.id.fieldS);
		assertEquals(View.INVISIBLE, field.getVisibility());
		// The reading stays hidden until the power switch is on.
		tap(a, R.id.MainSwitch);
		assertEquals(View.VISIBLE, field.getVisibility());
		feed(17, 144, 0); // magnitude 145: (450 - 45 + 145) / 10
		assertEquals("55 17 144 0 145 145 uT", texts(a, R.id.fieldS, R.id.X, R.id.Y, R.id.Z, R.id.Max, R.id.Min, R.id.unit));
		// With a range of 150 the bands are 150 / 6 = 25 wide; 55 lies in the third band, 50 to
		// 74.
		assertEquals(R.drawable.led_bar_3, led(a));
		assertEquals(27, a.needleAngle); // 55 * 75 / 150
		feed(0, 0, 30); // max and min keep instant readings, not the average
		assertEquals("145 30", texts(a, R.id.Max, R.id.Min));
		// Turning the power off hides the reading again.
		tap(a, R.id.MainSwitch);
		assertEquals(View.INVISIBLE, field.getVisibility());
	}

	@Test
	public void averageTruncatesAndSetsBandAndClampedNeedle() {
		Dhanvine_MainActivity_DD a = start(Dhanvine_MainActivity_DD.class).get();
		tap(a, R.id.MainSwitch);
		// Ten zero readings push out every earlier value, so the sum starts from 0 for the steps
		// below.
		for (int i = 0; i < 10; i++)
			feed(0, 0, 0);
		assertEquals("0", texts(a, R.id.fieldS));
		assertEquals(R.drawable.led_bar_off, led(a));
		feed(0, 0, 100);
		assertEquals(R.drawable.led_bar_1, led(a)); // 10 < band 25
		feed(0, 0, 157.9f);
		assertEquals("25", texts(a, R.id.fieldS)); // 257.9 / 10
		assertEquals(R.drawable.led_bar_2, led(a));
		// The sum 100 + 157.9 + 1000 = 1257.9 gives 125, which reaches the top band at 5 * 25 =
		// 125. The needle is 125 * 75 / 150 = 62.5, cut to 62.
		feed(0, 0, 1000);
		assertEquals("125", texts(a, R.id.fieldS));
		assertEquals(R.drawable.led_bar_6, led(a));
		assertEquals(62, a.needleAngle);
		// The needle stops at 75 however far the average goes past the range.
		feed(0, 0, 10000);
		assertEquals(75, a.needleAngle);
	}

	@Test
	public void gaussShowsHundredthsAndRangeSetsTheBand() {
		// Units 1 and 2 both show Gauss. Each pass stores the unit and a range of 60 before the
		// screen starts, so the new screen reads them.
		for (int unit = 1; unit <= 2; unit++) {
			prefs().edit().putInt("unit2", unit).putInt("progress2", 60).commit();
			ActivityController<Dhanvine_MainActivity_DD> c = start(Dhanvine_MainActivity_DD.class);
			Activity a = c.get();
			tap(a, R.id.MainSwitch);
			feed(0, 0, 150);
			// 150 uT reads as 1.5 G, each value divided by 100.
			assertEquals("G 1.5 0.0 1.5", texts(a, R.id.unit, R.id.fieldS, R.id.X, R.id.Z));
			assertEquals(R.drawable.led_bar_6, led(a)); // average 55 >= 5 * 60 / 6
			// Tearing the screen down keeps the next pass from sharing it.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void looksCycleAndAreStoredAndRestored() {
		ActivityController<Dhanvine_MainActivity_DD> c = start(Dhanvine_MainActivity_DD.class);
		Activity a = c.get();
		// The first start shows the thanks toast and stores thanks2 as false so the toast is not
		// shown again.
		assertEquals(a.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("thanks2", true));
		tap(a, R.id.fonts);
		for (int id : new int[] {R.id.back_left, R.id.back_right, R.id.front_left, R.id.front_right})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		View body = a.findViewById(R.id.imageView1);
		// Each tap on front_right steps the body to the next of three drawables and wraps back to
		// the first.
		for (int front : new int[] {R.drawable.emf_body_2, R.drawable.emf_body_3, R.drawable.emf_body}) {
			tap(a, R.id.front_right);
			assertEquals(front, background(body));
		}
		// A fourth tap leaves body 2 in place, and that is the front value stored below.
		tap(a, R.id.front_right);
		tap(a, R.id.back_left);
		assertEquals(R.drawable.emf_wood_background, background(a.findViewById(R.id.mylayout)));
		// Closing the looks panel hides its arrows again.
		tap(a, R.id.fonts);
		assertEquals(View.GONE, a.findViewById(R.id.front_right).getVisibility());
		assertEquals(2, prefs().getInt("front2", 0));
		assertEquals(3, prefs().getInt("back2", 0));
		// A fresh screen after destroy must restore both looks from front2 and back2.
		c.pause().stop().destroy();
		a = start(Dhanvine_MainActivity_DD.class).get();
		assertEquals(R.drawable.emf_body_2, background(a.findViewById(R.id.imageView1)));
		assertEquals(R.drawable.emf_wood_background, background(a.findViewById(R.id.mylayout)));
	}

	@Test
	public void keepOnHelpSoundsAndBack() {
		Dhanvine_MainActivity_DD a = start(Dhanvine_MainActivity_DD.class).get();
		View keep = a.findViewById(R.id.keep_on);
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Each click toggles FLAG_KEEP_SCREEN_ON and swaps the button's drawable to match.
		keep.performClick();
		assertEquals(flag, a.getWindow().getAttributes().flags & flag);
		assertEquals(R.drawable.screen_on_tmp, background(keep));
		keep.performClick();
		assertEquals(0, a.getWindow().getAttributes().flags & flag);
		assertEquals(R.drawable.screen_off_tmp, background(keep));
		tap(a, R.id.help);
		assertEquals(a.getString(R.string.helptxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The record button and the power switch each play a sound, and the switch builds a new
		// MediaPlayer rather than reusing the one the button started.
		tap(a, R.id.classic_rec);
		MediaPlayer button = a.mediaPlayer;
		assertTrue(button.isPlaying());
		tap(a, R.id.MainSwitch);
		assertNotSame(button, a.mediaPlayer);
		assertTrue(a.mediaPlayer.isPlaying());
		// Back finishes the screen and counts one more opening in showRate2.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(1, prefs().getInt("showRate2", 0));
	}
}
