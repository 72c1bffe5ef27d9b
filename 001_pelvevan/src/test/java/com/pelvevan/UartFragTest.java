/*
 * Opens a pseudo-terminal pair, points the UART screen at the slave device and talks to it from
 * the master with libc read and write. It checks the port settings applied on connect, incoming
 * text reaching the terminal view through UartRxTask, and a typed key going out. It also checks
 * that disconnect closes the stream and ends the receive thread, so a new connect starts another.
 */
package com.pelvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The UART screen over a pseudo-terminal: the test holds its master side, the app its slave. */
@RunWith(RobolectricTestRunner.class)
public class UartFragTest {
	@Test
	public void connectsExchangesTextBothWaysAndDisconnects() throws Exception {
		BoardConsole.LibC c = BoardConsole.LibC.C;
		int master = c.posix_openpt(BoardConsole.LibC.O_RDWR_NOCTTY);
		// grantpt and unlockpt must both succeed before the app can open the slave device.
		assertTrue(master >= 0 && c.grantpt(master) == 0 && c.unlockpt(master) == 0);
		try {
			SDKSampleActivity a = SDKSampleActivityTest.start();
			SDKSampleActivityTest.choose(a, "UART");
			UartFrag uart = a.mUart;
			// The device field takes the name without its "/dev/" part, cut here from ptsname.
			uart.mTxtDevName.setText(c.ptsname(master).substring("/dev/".length()));
			uart.mBtnConnect.performClick();
			UartRxTask task = uart.mRxTask;
			FileOutputStream port = uart.mFOS;

			UartConfig cfg = SmartETK.Uart_GetConfig(port.getFD());
			assertEquals(4098, cfg.ospeed);
			assertEquals(4098, cfg.ispeed);
			assertEquals(2608, cfg.c_lflag);
			assertEquals(1280, cfg.c_iflag);
			assertEquals(5, cfg.c_oflag);

			// the other end writes; the port maps CR to LF on input
			byte[] out = "hello\r\nworld".getBytes();
			c.write(master, out, out.length);
			// Waits up to 250 rounds of 20 ms, about five seconds, idling the main looper each
			// round so the receive thread's messages reach the screen.
			for (int i = 0; i < 250 && !uart.mTSC.getText().toString().contains("world"); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Each CR arrives as LF, so "\r\n" gives two line feeds and a blank row; the screen
			// text ends every row with '\n'.
			assertTrue(uart.mTSC.getText().toString().startsWith("hello\n\nworld\n"));

			// a key typed on the terminal reaches the other end
			assertTrue(uart.mTSC.requestFocus());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
			byte[] in = new byte[16];
			assertEquals(1, c.read(master, in, in.length));
			assertEquals('a', in[0]);

			uart.mBtnConnect.performClick();
			assertEquals("Please disconnect !!", ShadowToast.getTextOfLatestToast());
			// A second connect while connected only warns and keeps the open stream.
			assertSame(port, uart.mFOS);

			uart.mBtnDisconnect.performClick();
			assertFalse(port.getFD().valid());
			// The join timeout keeps a stuck receive thread from hanging the test; isAlive then
			// reports it.
			task.join(2000);
			assertFalse(task.isAlive());
			uart.mBtnConnect.performClick();
			assertNotSame(task, uart.mRxTask);
			assertTrue(uart.mRxTask.isAlive());
			uart.mBtnDisconnect.performClick();
		} finally {
			c.close(master);
		}
	}
}
