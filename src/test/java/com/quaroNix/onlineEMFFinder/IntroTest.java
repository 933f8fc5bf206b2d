/*
 * Checks the launcher intro screen. Each meter button starts its activity, and a star marks one
 * meter as favourite in the favorite preference: 1 for the magnetometer, 2 for the simple meter, 3
 * for the classic meter, and 0 for none. Back brings up a rate dialog whose buttons decide whether
 * to open the store, update showRate32 and finish. Helpers read the next started activity and the
 * star drawables through Robolectric shadows.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher intro: meter buttons, favourite star and rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void buttonsOpenTheThreeMeters() {
		Dhanvine_Intro_DD intro = start(Dhanvine_Intro_DD.class).get();
		intro.findViewById(R.id.emf_classic).performClick();
		assertOpened(intro, Dhanvine_MainActivity_DD.class);
		intro.findViewById(R.id.magnetometer).performClick();
		assertOpened(intro, Dhanvine_Magnetometer_DD.class);
		intro.findViewById(R.id.simple).performClick();
		assertOpened(intro, Dhanvine_Magnetometer_Simple_DD.class);
	}

	@Test
	public void favouriteOpensByItselfOnceAfterRestart() {
		// The first intro is destroyed before the second starts. The second then opens the
		// favourite at once, and a pause and resume must not open it again.
		ActivityController<Dhanvine_Intro_DD> first = start(Dhanvine_Intro_DD.class);
		first.get().findViewById(R.id.fav_sim).performClick();
		assertEquals(2, prefs().getInt("favorite", 0));
		assertStar(first.get(), R.id.fav_sim, R.drawable.star_on);
		first.pause().stop().destroy();
		ActivityController<Dhanvine_Intro_DD> second = start(Dhanvine_Intro_DD.class);
		assertOpened(second.get(), Dhanvine_Magnetometer_Simple_DD.class);
		second.pause().resume();
		assertNull(shadowOf(second.get()).getNextStartedActivity());
	}

	@Test
	public void sameStarClearsOtherStarMovesAndResumeRestores() {
		Dhanvine_Intro_DD intro = start(Dhanvine_Intro_DD.class).get();
		View mag = intro.findViewById(R.id.fav_mag);
		mag.performClick();
		assertEquals(1, prefs().getInt("favorite", 0));
		// Tapping the lit star again clears the favourite to 0.
		mag.performClick();
		assertEquals(0, prefs().getInt("favorite", -1));
		assertStar(intro, R.id.fav_mag, R.drawable.star_off);
		mag.performClick();
		// Setting another star moves the favourite and turns the first star off.
		intro.findViewById(R.id.fav_classic).performClick();
		assertEquals(3, prefs().getInt("favorite", 0));
		assertStar(intro, R.id.fav_mag, R.drawable.star_off);
		assertStar(intro, R.id.fav_classic, R.drawable.star_on);
		// This second intro starts while the first is still alive; it lights the stored star and
		// opens nothing.
		Dhanvine_Intro_DD again = start(Dhanvine_Intro_DD.class).get();
		assertStar(again, R.id.fav_classic, R.drawable.star_on);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backAsksToRate() {
		Dhanvine_Intro_DD first = start(Dhanvine_Intro_DD.class).get();
		// The negative answer finishes the intro without writing showRate32.
		answerRate(first, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		assertFalse(prefs().contains("showRate32"));
		Dhanvine_Intro_DD intro = start(Dhanvine_Intro_DD.class).get();
		// The positive answer opens the store page, sets showRate32 to 0 and keeps the intro open.
		answerRate(intro, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quaroNix.onlineEMFFinder", store.getDataString());
		assertEquals(0, prefs().getInt("showRate32", 1));
		assertFalse(intro.isFinishing());
		// Writing 1 back proves that the neutral button itself stores 0; that button also finishes
		// the intro.
		prefs().edit().putInt("showRate32", 1).commit();
		answerRate(intro, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, prefs().getInt("showRate32", 1));
		assertTrue(intro.isFinishing());
	}

	private static void answerRate(Dhanvine_Intro_DD intro, int button) {
		intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Runs the work the click posted so that its effects are visible to the asserts.
		idle();
	}

	private static void assertOpened(Dhanvine_Intro_DD intro, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertStar(Dhanvine_Intro_DD intro, int id, int star) {
		assertEquals(star, background(intro.findViewById(id)));
	}
}
