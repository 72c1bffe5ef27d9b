/*
 * Captures stderr at the file descriptor level, so native writes are caught too. commands points
 * descriptor 2 at a temp file, runs the action, and restores the saved descriptor even if the
 * action throws. It then keeps the lines that start with "bss: ", minus that prefix. LibC binds
 * each method by name to the libc function through JNA.
 */
package com.pelvevan;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reaches libc for the tests: a pseudo-terminal, and the board console's lines on stderr. */
class BoardConsole {
	interface LibC extends Library {
		LibC C = Native.load("c", LibC.class);
		int O_RDWR_NOCTTY = 02 | 0400;

		int posix_openpt(int flags);
		int grantpt(int fd);
		int unlockpt(int fd);
		String ptsname(int fd);
		long read(int fd, byte[] buf, long count);
		long write(int fd, byte[] buf, long count);
		int close(int fd);
		int creat(String path, int mode);
		int dup(int fd);
		int dup2(int fd, int fd2);
	}

	/** Runs r and gives the commands that it sent to the board, with their answers. */
	static List<String> commands(Runnable r) throws Exception {
		File f = File.createTempFile("bss", ".log");
		LibC c = LibC.C;
		int saved = c.dup(2);
		int log = c.creat(f.getPath(), 0600);
		c.dup2(log, 2);
		try {
			r.run();
		} finally {
			// The saved descriptor goes back to 2 before it is closed; closing it first would lose
			// stderr for the rest of the run.
			c.dup2(saved, 2);
			c.close(saved);
			c.close(log);
		}
		List<String> sent = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath()))
			if (line.startsWith("bss: "))
				sent.add(line.substring(5));
		f.delete();
		return sent;
	}
}
