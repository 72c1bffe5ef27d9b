/*
 * Calls the SmartETK functions directly and checks their effect two ways: on the board registers,
 * read and written through BoardSupportService commands, and on the command lines captured by
 * BoardConsole. Init runs before each test, and the default locale is restored after each, because
 * the RTC test changes it. GPIO calls touch only their own pin's bit; RTC and watchdog calls are
 * checked by the exact commands they send.
 */
package com.pelvevan;

import static com.pelvevan.SmartETK.E_FAIL;
import static com.pelvevan.SmartETK.E_INVALID_ARG;
import static com.pelvevan.SmartETK.GM_GPI;
import static com.pelvevan.SmartETK.GM_GPO;
import static com.pelvevan.SmartETK.GM_NO_PULL;
import static com.pelvevan.SmartETK.GM_PULL_DOWN;
import static com.pelvevan.SmartETK.GM_PULL_UP;
import static com.pelvevan.SmartETK.S_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board SDK's public calls, on the board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartETKTest {
	@Before
	public void init() {
		assertEquals(S_OK, SmartETK.Init());
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(DEFAULT_LOCALE);
	}

	/**
	 * Read once when the class loads, before any test can change the default.
	 */
	static final Locale DEFAULT_LOCALE = Locale.getDefault();

	static int reg(String name) {
		return BoardSupportService.getNum("gpio-get-" + name);
	}

	static void set(String name, int value) {
		assertEquals("O", BoardSupportService.setCmd("gpio set-" + name + " " + value));
	}

	/** The call's result, and that it sent the board nothing. */
	static int sendsNothing(IntSupplier call) throws Exception {
		// A one-element array carries the result out of the lambda, whose captured locals must be
		// effectively final.
		int[] ret = new int[1];
		assertEquals(asList(), BoardConsole.commands(() -> ret[0] = call.getAsInt()));
		return ret[0];
	}

	static List<String> sent(IntSupplier call, int expected) throws Exception {
		return BoardConsole.commands(() -> assertEquals(expected, call.getAsInt()));
	}

	@Test
	public void initReadsThePinCountAndTheBoardSupportsEachFeature() {
		assertEquals(8, SmartETK.GPIO_NUM);
		assertEquals(S_OK, SmartETK.SupportGpio());
		assertEquals(S_OK, SmartETK.SupportRtcWake());
		assertEquals(S_OK, SmartETK.SupportWdt());
		assertEquals(8, new SmartETK().Gpio_GetInfo().GPIOList.length);
	}

	@Test
	public void gpioCallsChangeOnlyTheirOwnPin() {
		set("enable", 0xA5);
		assertEquals(S_OK, SmartETK.Gpio_Enable(1, true));
		assertEquals(S_OK, SmartETK.Gpio_Enable(0, false));
		// 0xA5 is 1010 0101. Enabling pin 1 sets bit 1 (0xA7), and disabling pin 0 clears bit 0,
		// giving 0xA6.
		assertEquals(0xA6, reg("enable"));

		set("input-output", 0xA5);
		set("en-pull-up-down", 0);
		set("pull-up-down", 0xA5);
		assertEquals(S_OK, SmartETK.Gpio_Set(1, GM_GPO, GM_PULL_UP));
		assertEquals(S_OK, SmartETK.Gpio_Set(2, GM_GPI, GM_PULL_DOWN));
		// An output sets the pin's input-output bit, and pull-up sets its pull-up-down bit. Pin 1
		// turns 0xA5 into 0xA7, then pin 2 as an input with pull-down clears bit 2 in both
		// registers, giving 0xA3. Both pulls enable bits 1 and 2, which is 0x06.
		assertEquals(0xA3, reg("input-output"));
		assertEquals(0x06, reg("en-pull-up-down"));
		assertEquals(0xA3, reg("pull-up-down"));
		// no pull clears only the pull enable; the pull direction bit keeps its value
		assertEquals(S_OK, SmartETK.Gpio_Set(1, GM_GPI, GM_NO_PULL));
		assertEquals(0xA1, reg("input-output"));
		assertEquals(0x04, reg("en-pull-up-down"));
		assertEquals(0xA3, reg("pull-up-down"));

		assertEquals("O", BoardSupportService.setCmd("gpio-set-output-data " + 0x81));
		assertEquals(S_OK, SmartETK.Gpio_Write(2, 1));
		assertEquals(S_OK, SmartETK.Gpio_Write(0, 0));
		// 0x81 with pin 2 written high is 0x85; writing pin 0 low then leaves 0x84.
		assertEquals(0x84, reg("output-data"));

		// pin 2 is an enabled input with pull-down, pin 7 an enabled output driven high
		int[] val = { -1 };
		assertEquals(S_OK, SmartETK.Gpio_Read(2, val));
		assertEquals(0, val[0]);
		assertEquals(S_OK, SmartETK.Gpio_Read(7, val));
		assertEquals(1, val[0]);
	}

	@Test
	public void gpioRejectsBadArgumentsAndSendsNothing() throws Exception {
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Enable(8, true)));
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Enable(-1, true)));
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Set(0, GM_GPO + 1, GM_NO_PULL)));
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Set(0, GM_GPI, GM_PULL_UP + 1)));
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Write(0, 2)));
		assertEquals(E_INVALID_ARG, sendsNothing(() -> SmartETK.Gpio_Read(8, new int[1])));
	}

	@Test
	public void rtcWakeupModesSendTheirFields() throws Exception {
		// the clock's weekday (1..7 from Sunday) is sent whatever the device's language
		Locale.setDefault(Locale.GERMANY);
		int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<String> daily = sent(() -> SmartETK.Rtc_SetWakeupTime(2, 0, 0, 0, 6, 45, 0), S_OK);
		assertEquals(3, daily.size());
		assertEquals("rtc set-en-alrm2 0 -> O", daily.get(0));
		assertTrue(daily.get(1).startsWith("rtc set-time-keeper "));
		// Field 5 of the time-keeper command is the weekday; it comes after the words rtc and
		// set-time-keeper and the year, month and day.
		assertEquals(String.valueOf(weekday), daily.get(1).split(" ")[5]);
		// Mode 2 sends only these three commands, with no enable. Mode 3 puts its day in the first
		// alarm field and mode 4 in the second, with the other field left at 1.
		assertEquals("rtc set-time-alrm2 1 1 6 45 2 -> O", daily.get(2));
		assertEquals("rtc set-time-alrm2 31 1 23 59 0 -> O",
				sent(() -> SmartETK.Rtc_SetWakeupTime(3, 0, 0, 31, 23, 59, 0), S_OK).get(2));
		assertEquals("rtc set-time-alrm2 1 7 0 0 1 -> O",
				sent(() -> SmartETK.Rtc_SetWakeupTime(4, 0, 0, 7, 0, 0, 0), S_OK).get(2));
		assertEquals(asList("rtc set-en-alrm2 1 -> O"), sent(SmartETK::Rtc_WakeupEnable, S_OK));
		assertEquals(asList("rtc set-en-alrm2 0 -> O"), sent(SmartETK::Rtc_WakeupDisable, S_OK));
	}

	@Test
	public void rtcRejectsOutOfRangeAfterTurningTheAlarmOffAndSyncing() throws Exception {
		// Each row is mode, day, hour, minute. The rows cover modes 1 and 5, hours and minutes
		// just outside 0 to 23 and 0 to 59, and days outside 1 to 31 for mode 3 and 1 to 7 for
		// mode 4.
		int[][] bad = { { 1, 1, 0, 0 }, { 5, 1, 0, 0 }, { 2, 1, 24, 0 }, { 2, 1, -1, 0 }, { 2, 1, 0, 60 },
				{ 2, 1, 0, -1 }, { 3, 32, 0, 0 }, { 3, 0, 0, 0 }, { 4, 8, 0, 0 }, { 4, 0, 0, 0 } };
		for (int[] b : bad) {
			List<String> sent = sent(() -> SmartETK.Rtc_SetWakeupTime(b[0], 0, 0, b[1], b[2], b[3], 0), E_INVALID_ARG);
			// Even a refused call has already turned the alarm off and synced the clock; only the
			// alarm setting and the enable are skipped.
			assertEquals(2, sent.size());
			assertEquals("rtc set-en-alrm2 0 -> O", sent.get(0));
			assertTrue(sent.get(1).startsWith("rtc set-time-keeper "));
		}
	}

	@Test
	public void watchdogTimerLimitsStartAndCounter() throws Exception {
		assertEquals(S_OK, SmartETK.Wdt_SetTimer(SmartETK.WDT_MAX_SEC));
		assertEquals(E_FAIL, SmartETK.Wdt_SetTimer(0));
		assertEquals(E_FAIL, SmartETK.Wdt_SetTimer(SmartETK.WDT_MAX_SEC + 1));
		long before = SmartETK.Wdt_GetCurrentValue();
		assertEquals(asList("watchdog setsec 1431 -> O", "watchdog enable 1 -> O"), sent(SmartETK::Wdt_Start, S_OK));
		long after = SmartETK.Wdt_GetCurrentValue();
		long mask = 0xFFFFFFFFL;
		// Counter values are unsigned 32-bit and may wrap, so differences are masked: with before
		// at 0xFFFFFFF0 and after at 0x10, the span is 0x20. The start value must fall inside that
		// span.
		assertTrue(((SmartETK.Wdt_GetStartValue() - before) & mask) <= ((after - before) & mask));

		Thread.sleep(200);
		long ticks = (SmartETK.Wdt_GetCurrentValue() - after) & mask;
		// The bounds bracket how far the counter moves during the 200 ms sleep.
		assertTrue(String.valueOf(ticks), ticks >= 600000 && ticks < 1500000);
		assertEquals(asList("watchdog enable 0 -> O"), sent(SmartETK::Wdt_Stop, S_OK));

		// getU32 reads an int as unsigned, so -1 becomes 2^32 - 1.
		assertEquals(4294967295L, SmartETK.getU32(-1));
		assertEquals(5L, SmartETK.getU32(5));
	}
}
