/*
 * Polls a condition every 20 ms for up to 10 seconds, idling Robolectric's paused main looper
 * between polls so that posted work runs; fails the test on timeout.
 */
package jp.co.quatevan.smartphone.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for background work, running the main looper meanwhile. */
public class Background {

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
