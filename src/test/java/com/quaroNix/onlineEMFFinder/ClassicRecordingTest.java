/*
 * Records classic meter readings to text files on mounted storage and reads the files back. Setup
 * grants storage and mounts it before each test. Files go to EMF Radiation Detector/<day>, are
 * named by their start time plus a part number, and each begins with a unit line and the column
 * header. advance() moves the clock so that samples and the record timer fire.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Classic meter recording (Recorder): files, headers, parts, storage, permission and timer. */
@RunWith(RobolectricTestRunner.class)
public class ClassicRecordingTest {
	/**
	 * Column header written after the unit line of every part.
	 */
	private static final String HEADER = "#\tValue \tX \tY \tZ \tTime\n\n";
	private File sd;

	@Before
	public void setUp() {
		phone();
		grantStorage();
		sd = mountStorage();
	}

	/**
	 * Folder for today's date in the dd-MMM-yyyy form the recordings are filed under.
	 */
	private File day() {
		return new File(sd, "EMF Radiation Detector/" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
	}

	private String part(int n) throws Exception {
		// The pattern pins the name to a start time plus the part number, and exactly one match
		// must exist.
		File[] files = day().listFiles((d, name) -> name.matches("h\\d+m\\d+s\\d+ Part " + n + "\\.txt"));
		assertEquals(1, files.length);
		return read(files[0]);
	}

	@Test
	public void recordButtonWritesTheDayFile() throws Exception {
		Activity a = fromIntro(R.id.emf_classic, Dhanvine_MainActivity_DD.class);
		View rec = a.findViewById(R.id.classic_rec);
		tap(a, R.id.MainSwitch);
		rec.performClick();
		assertEquals(R.drawable.dhanvine_rec_btn_anim, background(rec));
		feed(0, 0, 150);
		// Lets the recorder take its sample before the second click stops it.
		advance(100);
		rec.performClick();
		assertEquals(R.drawable.dhanvine_rec_off_xml, background(rec));
		// Row 1 holds the value, X, Y and Z, then a time column.
		assertTrue(part(1).startsWith("Unit is microTesla\n\n" + HEADER + "1\t150.0\t0.0\t0.0\t150.0\t"));
	}

	@Test
	public void gaussPartsOf2500AndPowerOffSaves() throws Exception {
		prefs().edit().putInt("unit2", 1).commit();
		Dhanvine_MainActivity_DD a = start(Dhanvine_MainActivity_DD.class).get();
		tap(a, R.id.MainSwitch);
		tap(a, R.id.classic_rec);
		// 2500 rows fill part 1 exactly, so the next sample must start part 2.
		for (int i = 0; i < 2500; i++)
			a.recorder.appendSample(1, 0, 0, 1);
		String gauss = "Unit is Gauss\n\n" + HEADER;
		assertTrue(part(1).startsWith(gauss + "1\t1.0\t"));
		assertTrue(part(1).contains("\n2500\t1.0\t"));
		feed(0, 0, 150);
		advance(50);
		tap(a, R.id.MainSwitch);
		// Turning the power off closes the open part. That part begins again at row 1, with 150 uT
		// written as 1.5 G.
		assertTrue(part(2).startsWith(gauss + "1\t1.5\t0.0\t0.0\t1.5\t"));
		tap(a, R.id.MainSwitch);
		tap(a, R.id.classic_rec);
		assertTrue(a.recorder.outputFile.getName().endsWith(" Part 1.txt")); // each recording starts at part 1
	}

	@Test
	public void asksForPermissionAndNeedsStorage() {
		String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
		Dhanvine_MainActivity_DD a = start(Dhanvine_MainActivity_DD.class).get();
		View rec = a.findViewById(R.id.classic_rec);
		tap(a, R.id.MainSwitch);
		rec.performClick();
		// Without the permission, the tap only requests WRITE_EXTERNAL_STORAGE.
		assertArrayEquals(new String[] {write}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		grantStorage();
		a.onRequestPermissionsResult(0, new String[] {write}, new int[] {PackageManager.PERMISSION_GRANTED});
		// With the permission granted but no storage mounted, recording refuses, leaves the button
		// off and creates no folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		rec.performClick();
		assertEquals("SD card not available", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.dhanvine_rec_off_xml, background(rec));
		assertFalse(new File(sd, "EMF Radiation Detector").exists());
	}

	@Test
	public void timerSavesAfterItsMinutes() {
		prefs().edit().putBoolean("timer_cl", true).putInt("timeout_cl", 1).commit();
		Activity a = start(Dhanvine_MainActivity_DD.class).get();
		View rec = a.findViewById(R.id.classic_rec);
		tap(a, R.id.MainSwitch);
		rec.performClick();
		feed(0, 0, 150);
		// After stopping 30 s in and starting again, the first one-minute timer would fire 30 s
		// into the new recording. The second recording is still running 59 s later and has saved
		// 61 s after it began.
		advance(30_000);
		rec.performClick();
		rec.performClick(); // stopped early and started again: the first timer must not end this one
		advance(59_000);
		assertEquals(R.drawable.dhanvine_rec_btn_anim, background(rec));
		advance(2_000);
		assertEquals(R.drawable.dhanvine_rec_off_xml, background(rec));
		assertEquals("Saved to /EMF Radiation Detector/" + day().getName(), ShadowToast.getTextOfLatestToast());
	}
}
