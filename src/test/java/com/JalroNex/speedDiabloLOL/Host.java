package com.JalroNex.speedDiabloLOL;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The game started as the host starts it, and what reached the game's native stand-in. */
class Host {
	static DiabloLOL start() {
		// setup runs the whole start-up lifecycle, as a launch would.
		return Robolectric.buildActivity(DiabloLOL.class).setup().get();
	}

	static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
	}

	static boolean reached(String call) {
		return logged("cocos2dcpp", call);
	}

	/** Runs the UI thread until the condition holds; fails after five seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The limit is 5000 ms from the first check.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs work posted to the UI thread; the sleep lets background threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
