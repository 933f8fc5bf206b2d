/*
 * Opens the help screens from a meter and from Settings and checks what they show. The meter's
 * help must show R.string.helptxt in exactly one visible view. The Settings help must list one row
 * per question, each with its answer taken from the questions and answers arrays.
 */
package com.quaroNix.onlineEMFFinder;

import static com.quaroNix.onlineEMFFinder.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help text from a meter and the Q&A list from Settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Before
	public void setUp() {
		phone();
	}

	@Test
	public void meterHelpShowsHelpText() throws Exception {
		Dhanvine_Magnetometer_Simple_DD meter = start(Dhanvine_Magnetometer_Simple_DD.class).get();
		Dhanvine_Help_DD help = (Dhanvine_Help_DD) open(meter, R.id.help).get();
		ArrayList<View> found = new ArrayList<>();
		// Searching the whole window by text finds the help string wherever the layout puts it.
		help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.helptxt),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(found.get(0).isShown());
	}

	@Test
	public void settingsHelpListsFourteenQuestionsWithAnswers() throws Exception {
		Dhanvine_Settings_DD settings = start(Dhanvine_Settings_DD.class).get();
		Dhanvine_Help2_DD help = (Dhanvine_Help2_DD) open(settings, R.id.help).get();
		ListView list = help.findViewById(R.id.help_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(14, adapter.getCount());
		String[] questions = help.getResources().getStringArray(R.array.questions);
		String[] answers = help.getResources().getStringArray(R.array.answers);
		// Rows 0 and 13 are the first and last of fourteen, so any shift between the two arrays
		// would show.
		for (int row : new int[] {0, 13}) {
			// Passing null as the convert view makes the adapter inflate a fresh row.
			View view = adapter.getView(row, null, list);
			assertEquals(questions[row], ((TextView) view.findViewById(R.id.question)).getText().toString());
			assertEquals(answers[row], ((TextView) view.findViewById(R.id.answer)).getText().toString());
		}
	}
}
