/*
 * Starts the game activity under Robolectric and prints the class and size of each view in its
 * content frame, then the Google pay flag and version; it asserts nothing.
 */
package com.JalroNex.speedDiabloLOL;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on the host (mvn test -Dtest=StartGame) and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		// Sends Robolectric's log output, the game's log lines included, to standard output so
		// they show in the run.
		ShadowLog.stream = System.out;
		DiabloLOL activity = Robolectric.buildActivity(DiabloLOL.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println("on screen: " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
		}
		System.out.println("Google pay: " + DiabloLOL.getGooglePay() + ", version " + BLHelper.getVersion());
	}
}
