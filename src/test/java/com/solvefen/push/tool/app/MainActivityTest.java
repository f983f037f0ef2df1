package com.solvefen.push.tool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the activity shows its layout and the button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void showsItsLayoutWithTheCheckButton() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Button button = (Button) layout.getChildAt(0);
		assertEquals("Check for updates", button.getText().toString());
		assertTrue(button.isShown() && button.hasOnClickListeners());
	}
}
