/*
 * Drives the GPIO screen through its widgets and checks each click against the board registers
 * read by SmartETKTest.reg, one bit per pin with bit i for pin i. poll advances the main looper's
 * clock by a second, so the screen's periodic pin reads run without real waiting.
 */
package com.pelvevan;

import static com.pelvevan.SmartETKTest.reg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GPIO screen, checked on the screen and in the board's registers. */
@RunWith(RobolectricTestRunner.class)
public class GPIOFragTest {
	static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void enableSwitchesAndPollDriveTheBoard() {
		SDKSampleActivity a = SDKSampleActivityTest.start();
		SDKSampleActivityTest.choose(a, "GPIO");
		GPIOFrag g = a.mGPIO;
		assertTrue(g.mBtnEnable.isEnabled());
		assertFalse(g.mBtnDisable.isEnabled() || g.mMode.isEnabled() || g.mPullUpDn.isEnabled());
		for (int i = 0; i < 8; i++)
			assertFalse(g.mSwitchPin[i].isEnabled() || g.mRbPin[i].isEnabled());

		g.mBtnEnable.performClick();
		// Enable turns on all eight pins (255) and sets bits 0 to 3 of input-output (15). Pins 0
		// to 3 are then outputs with switches, and pins 4 to 7 are inputs with indicators.
		assertEquals(255, reg("enable"));
		assertEquals(15, reg("input-output"));
		assertTrue(g.mBtnDisable.isEnabled() && g.mMode.isEnabled() && g.mPullUpDn.isEnabled());
		for (int i = 0; i < 8; i++) {
			assertEquals(i < 4, g.mSwitchPin[i].isEnabled());
			assertEquals(i >= 4, g.mRbPin[i].isEnabled());
		}

		// an output pin's switch writes its bit; an input pin's writes nothing
		int before = reg("output-data");
		g.mSwitchPin[1].performClick();
		assertEquals(before | 2, reg("output-data"));
		g.mSwitchPin[5].setChecked(!g.mSwitchPin[5].isChecked());
		assertEquals(before | 2, reg("output-data"));

		g.mPullUpDn.performClick();
		assertEquals(255, reg("en-pull-up-down"));
		assertEquals(255, reg("pull-up-down"));
		// With every pull enabled and set up (255 in both registers), inputs 4 to 7 read high once
		// the poll runs.
		poll();
		for (int i = 4; i < 8; i++)
			assertTrue(g.mRbPin[i].isChecked());

		g.mMode.performClick();
		assertEquals("GPI", g.mTvMode1.getText().toString());
		assertEquals("GPO", g.mTvMode2.getText().toString());
		// The mode button swaps the halves: 240 makes pins 4 to 7 outputs and pins 0 to 3 inputs.
		assertEquals(240, reg("input-output"));
		poll();
		for (int i = 0; i < 4; i++)
			assertTrue(g.mRbPin[i].isChecked());

		g.mPullUpDn.performClick();
		// A second pull click switches the pulls to down (0), so the inputs now read low.
		assertEquals(0, reg("pull-up-down"));
		poll();
		for (int i = 0; i < 4; i++)
			assertFalse(g.mRbPin[i].isChecked());

		g.mBtnDisable.performClick();
		assertEquals(0, reg("enable"));
		assertEquals(0, reg("input-output"));
		assertEquals(0, reg("en-pull-up-down"));

		SDKSampleActivityTest.choose(a, "Home");
		poll();
		// No MI_GPIO message is left queued, which shows the polling stopped when the screen was
		// left.
		assertFalse(a.mHandler.hasMessages(MenuFrag.MI_GPIO));
	}
}
