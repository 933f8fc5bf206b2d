/*
 * Records magnetometer readings through SessionRecorder, both from the screen's record button and
 * from a recorder built directly. While recording, the unit and field-type buttons are dimmed and
 * not clickable. A recording writes numbered rows of value, X, Y, Z and time, moves to a new part
 * after 2500 rows, and stops itself when the timer preference runs out.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.emf.SessionRecorder;

/** Recording on the magnetometer screen through SessionRecorder. */
@RunWith(RobolectricTestRunner.class)
public class SessionRecordingTest {
	@Before
	public void setUp() {
		phone();
	}

	/** Taps record twice and returns the file written. */
	static String record(Dhanvine_Magnetometer_DD m) throws Exception {
		// The first tap starts recording and the second stops it, so outputFile names the file
		// just closed.
		m.findViewById(R.id.about).performClick();
		m.findViewById(R.id.about).performClick();
		return read(m.recorder.outputFile);
	}

	@Test
	public void recordsReadingsFromTheMeter() throws Exception {
		grantStorage();
		File storage = mountStorage();
		// With samplingrate 0, each fed reading becomes a row without advancing the clock.
		prefs().edit().putInt("samplingrate", 0).commit();
		Dhanvine_Magnetometer_DD m = fromIntro(R.id.magnetometer, Dhanvine_Magnetometer_DD.class);
		View unit = m.findViewById(R.id.but_unit), type = m.findViewById(R.id.field_type);
		File day = new File(storage, "EMF Radiation Detector/" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
		m.findViewById(R.id.about).performClick();
		assertEquals(R.drawable.blank_dark_btn, background(unit));
		assertEquals(R.drawable.blank_dark_btn, background(type));
		assertFalse(unit.isClickable() || type.isClickable());
		feed(30, 40, 0);
		feed(0, 0, 20);
		m.findViewById(R.id.about).performClick();
		File[] files = day.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("h\\d+m\\d+s\\d+ Part 1\\.txt"));
		String text = read(files[0]);
		assertTrue(text.startsWith("Unit is microTesla\n"));
		// Rows are numbered from 1; the reading 30, 40, 0 gives a value of 50.
		assertTrue(text.contains("\n1\t50.0\t30.0\t40.0\t0.0\t"));
		assertTrue(text.contains("\n2\t20.0\t0.0\t0.0\t20.0\t"));
		assertEquals(R.drawable.blank_btn, background(unit));
		assertTrue(unit.isClickable() && type.isClickable());
	}

	@Test
	public void asksPermissionThenWritesEachUnitHeader() throws Exception {
		mountStorage();
		Dhanvine_Magnetometer_DD m = start(Dhanvine_Magnetometer_DD.class).get();
		// Without the storage grant, the tap only requests the permission and recording does not
		// start.
		m.findViewById(R.id.about).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(m).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertFalse(m.isRecording);
		grantStorage();
		// Granting leaves the screen idle with its buttons live, so each record call below is a
		// full start and stop.
		m.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(R.drawable.blank_btn, background(m.findViewById(R.id.about)));
		assertTrue(m.findViewById(R.id.but_unit).isClickable());
		// Each recording writes its own unit header: G, then mG, then A/m after field_type is
		// tapped.
		m.findViewById(R.id.but_unit).performClick();
		assertTrue(record(m).startsWith("Unit is Gauss\n"));
		m.findViewById(R.id.but_unit).performClick();
		assertTrue(record(m).startsWith("Unit is milliGauss\n"));
		m.findViewById(R.id.field_type).performClick();
		assertTrue(record(m).startsWith("Unit is Amprere per meter (e-11)\n"));
	}

	@Test
	public void startsNewPartsAndSavesOnTimeout() throws Exception {
		File storage = mountStorage();
		prefs().edit().putBoolean("timer", true).putInt("timeout", 1).commit();
		Application app = RuntimeEnvironment.getApplication();
		// Built outside any screen with three plain buttons, while the timer preference is on with
		// one minute.
		SessionRecorder recorder = new SessionRecorder(app, new Button(app), new Button(app), new Button(app));
		assertTrue(recorder.startRecording(0, true));
		File part1 = recorder.outputFile;
		// The 2500th row closes part 1 and at once opens part 2.
		for (int i = 0; i < 2500; i++) {
			recorder.appendSample(1, 0, 0, 1);
		}
		File part2 = recorder.outputFile;
		assertTrue(part2.getName().endsWith(" Part 2.txt"));
		// Part 2 sits three folders down: storage, then EMF Radiation Detector, then the day
		// folder.
		assertEquals(storage, part2.getParentFile().getParentFile().getParentFile());
		assertTrue(read(part1).contains("\n2500\t1.0\t"));
		// The one-minute timer runs from the start of the recording, not of the part: still
		// writing at 59 s, stopped at 60 s.
		advance(59_000);
		assertTrue(recorder.writing);
		advance(1_000);
		assertFalse(recorder.writing);
		assertTrue(read(part2).startsWith("Unit is microTesla\n"));
		// A new recording starts again at part 1.
		assertTrue(recorder.startRecording(0, true));
		assertTrue(recorder.outputFile.getName().endsWith(" Part 1.txt"));
		advance(30_000);
		// Stopping 30 s in must cancel that recording's timer; otherwise the timer would end the
		// next recording 30 s after it began.
		recorder.saveAndClose();
		assertTrue(recorder.startRecording(0, true));
		advance(59_000);
		assertTrue(recorder.writing); // the stopped recording's timer does not end this one
	}
}
