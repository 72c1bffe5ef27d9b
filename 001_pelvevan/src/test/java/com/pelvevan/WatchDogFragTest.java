/*
 * Checks that Start sends the seconds and the enable only once a value is entered, that the shown
 * count falls in real time and goes back up on Refresh, and that both Stop and leaving the screen
 * send the disable.
 */
package com.pelvevan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Watch Dog screen: the count runs on the board's counter, the ticks on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class WatchDogFragTest {
	static String tick(WatchDogFrag w) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return w.mSEC.getText().toString();
	}

	@Test
	public void startCountsDownRefreshRestartsStopAndLeavingStop() throws Exception {
		SDKSampleActivity a = SDKSampleActivityTest.start();
		SDKSampleActivityTest.choose(a, "Watch Dog");
		WatchDogFrag w = a.mWatchDog;
		// With no seconds entered, Start sends nothing and the field stays editable.
		assertEquals(asList(), BoardConsole.commands(w.mStart::performClick));
		assertTrue(w.mSEC.isEnabled());
		w.mSEC.setText("10");
		assertEquals(asList("watchdog setsec 10 -> O", "watchdog enable 1 -> O"),
				BoardConsole.commands(w.mStart::performClick));
		assertFalse(w.mSEC.isEnabled());
		assertEquals("10", tick(w));

		// A real sleep, because the count follows the board's counter, not the looper's clock:
		// about two seconds off 10 leaves 8.
		Thread.sleep(2100);
		assertEquals("8", tick(w));
		w.mRefresh.performClick();
		assertEquals("10", tick(w));

		assertEquals(asList("watchdog enable 0 -> O"), BoardConsole.commands(w.mStop::performClick));
		assertTrue(w.mSEC.isEnabled());
		assertEquals("10", tick(w));
		assertFalse(a.mHandler.hasMessages(MenuFrag.MI_WATCH_DOG));

		w.mStart.performClick();
		// The restart above is not captured; leaving the screen must still turn the watchdog off.
		assertEquals(asList("watchdog enable 0 -> O"), BoardConsole.commands(() -> SDKSampleActivityTest.choose(a, "Home")));
	}
}
