package com.quaroNix.onlineEMFFinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import app.emf.SineWavePlayer;
import app.emf.core.ads.AdConfig;

/** The host setup that the app needs in Robolectric, shared by the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** A phone with a magnetometer, sounds that play, and a counter that asks for no interstitial. */
	public static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		AdConfig.interstitialCounter = 0;
		com.facebook.ads.InterstitialAd.fill = false;
	}

	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Mounts external storage in a fresh folder and returns it. */
	public static File mountStorage() {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return dir;
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		idle();
		return controller;
	}

	/** Taps a button and starts the screen it asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<T> controller = Robolectric
				.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
		idle();
		return controller;
	}

	/** Taps a button of the intro (launcher) screen and starts the screen it opened. */
	public static <T extends Activity> T fromIntro(int button, Class<T> screen) throws Exception {
		return screen.cast(open(start(Dhanvine_Intro_DD.class).get(), button).get());
	}

	/** Waits up to 5 s (real time) for the tone thread's AudioTrack, so that stop() ends the thread. */
	public static void awaitTrack(SineWavePlayer player) throws InterruptedException {
		for (int i = 0; i < 500 && player.track == null; i++) {
			Thread.sleep(10);
		}
	}

	/** One magnetometer reading (uT on each axis), sent through the sensor manager. */
	public static void feed(float x, float y, float z) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of several views, joined by spaces. */
	public static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(' ').append(text(a, id));
		return s.substring(1);
	}

	/** The drawable resource that a view's background was made from. */
	public static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
