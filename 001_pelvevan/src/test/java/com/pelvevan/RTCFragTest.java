/*
 * Checks the RTC screen by collecting, through BoardConsole, the board commands each button sends.
 * A wake-up enable sends four commands in order: alarm off, board clock synced to today, monthly
 * alarm set, alarm on. Bad input sends nothing and shows the error text.
 */
package com.pelvevan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RTC screen: the clock shown, and the monthly wake-up sent to the board. */
@RunWith(RobolectricTestRunner.class)
public class RTCFragTest {
	static List<String> enable(RTCFrag r, String day, String hour, String min) throws Exception {
		r.mAlrmMday.setText(day);
		r.mAlrmHr.setText(hour);
		r.mAlrmMin.setText(min);
		return BoardConsole.commands(r.mBtnAlrmEnable::performClick);
	}

	@Test
	public void showsTheTimeAndSetsTheWakeUp() throws Exception {
		SDKSampleActivity a = SDKSampleActivityTest.start();
		SDKSampleActivityTest.choose(a, "RTC");
		RTCFrag r = a.mRTC;
		r.mCurTime.setText("");
		// The clock text is cleared first, so the match after one second of looper time proves the
		// screen rewrote it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(r.mCurTime.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		List<String> sent = enable(r, "15", "7", "30");
		LocalDate today = LocalDate.now();
		assertEquals(4, sent.size());
		assertEquals("rtc set-en-alrm2 0 -> O", sent.get(0));
		// The time-keeper date starts with a two-digit year (today's year minus 2000), then the
		// month and day.
		assertTrue(sent.get(1), sent.get(1).startsWith(String.format("rtc set-time-keeper %d %d %d ",
				today.getYear() - 2000, today.getMonthValue(), today.getDayOfMonth())));
		assertTrue(sent.get(1).endsWith(" -> O"));
		assertEquals(asList("rtc set-time-alrm2 15 1 7 30 0 -> O", "rtc set-en-alrm2 1 -> O"), sent.subList(2, 4));
		assertEquals("Wake-Up Enable", r.mMsg.getText().toString());

		// a field that is no number, and one out of range
		assertTrue(enable(r, "", "7", "30").isEmpty());
		assertEquals("ERROR: invalid time data!", r.mMsg.getText().toString());
		// The message is cleared so the next assertion sees a fresh error, not the one left from
		// the empty field.
		r.mMsg.setText("");
		// Hour 24 is refused by the screen itself. Rtc_SetWakeupTime would already have sent two
		// commands before refusing, as SmartETKTest shows, so the empty list proves the check runs
		// first.
		assertTrue(enable(r, "15", "24", "30").isEmpty());
		assertEquals("ERROR: invalid time data!", r.mMsg.getText().toString());

		assertEquals(asList("rtc set-en-alrm2 0 -> O"), BoardConsole.commands(r.mBtnAlrmDisable::performClick));
		assertEquals("Wake-Up Disable", r.mMsg.getText().toString());

		SDKSampleActivityTest.choose(a, "Home");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds of looper time no MI_RTC message remains, so the clock refresh stopped
		// with the screen.
		assertFalse(a.mHandler.hasMessages(MenuFrag.MI_RTC));
	}
}
