/*
 * Runs a polling loop on its own thread. It opens the port path for reading, takes up to 256 bytes
 * whenever some are available, and posts each chunk as a string message to the handler, so the
 * screen is updated on the handler's thread. mIsExit is checked between polls. A failed open, an
 * I/O error or an interrupt during the pause logs and ends the thread, and the stream is closed on
 * the way out.
 */
package com.pelvevan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Receives from a serial port and hands what comes to the activity handler as message
 * MenuFrag.MI_UART, with the text under "in". The descriptor that UartFrag opens is for writing
 * only, so the port is read through its path. Setting mIsExit to 1 ends the task.
 */
public class UartRxTask extends Thread {
	public volatile int mIsExit = 0;
	Handler mHandler;
	String mPath;

	public UartRxTask(Handler h, FileDescriptor fd, String path) {
		mHandler = h;
		mPath = path;
	}

	@Override
	public void run() {
		byte[] buf = new byte[256];
		try (FileInputStream in = new FileInputStream(mPath)) {
			while (mIsExit != 1) {
				// Reads only what the port already holds, so that mIsExit is seen without waiting
				// for another byte.
				int n = Math.min(in.available(), buf.length);
				if (n <= 0) {
					Thread.sleep(20);
					continue;
				}
				n = in.read(buf, 0, n);
				Message msg = mHandler.obtainMessage(MenuFrag.MI_UART);
				Bundle data = new Bundle();
				data.putString("in", new String(buf, 0, n));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} catch (IOException | InterruptedException e) {
			Log.e("UartRxTask", mPath + ": " + e);
		}
	}
}
