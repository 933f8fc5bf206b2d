/*
 * Launches the app as the launcher would, through Robolectric, and prints the visible view tree of
 * the first screen. The package manager finds the launcher activity, which is then built, run to
 * resumed and idled before its decor view is walked. Only views with an id or some text are
 * printed, indented by nesting.
 */
package com.quaroNix.onlineEMFFinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does, in Robolectric (the app's host here), and prints what
 * its screen shows: each visible view's id and text. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER within this package; an empty list
		// throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs work posted during startup, such as the ad stubs' failed loads, before the
		// tree is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + launcher.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Returning here also skips every child of a hidden group.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : idName(view);
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are indented one step further only under a printed view, so unnamed
				// layout wrappers add no depth.
				print(group.getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
			}
		}
	}

	private static String idName(View view) {
		try {
			// An id missing from the resources throws NotFoundException, a RuntimeException, so
			// the raw number is printed after "#" instead.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "#" + view.getId();
		}
	}
}
