/*
 * Holds a char grid of rows by columns, with the cursor at mRow and mCol, and after every change
 * rebuilds the TextView text from the whole grid. The grid is sized from mCharWidth and
 * mCharHeight only when resizeTerminal runs, so setCharSize takes effect at the next size change.
 * putByte edits cells and moves the cursor, nextRow moves down or scrolls, and show renders.
 */
package com.pelvevan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A grid of character cells, sized from the view and the cell size, written one byte at a time at
 * the cursor. Line feed starts the next line, carriage return goes back to the start of the line,
 * backspace erases the cell before the cursor, and the text scrolls up at the bottom.
 */
public class TerminalScreen extends TextView {
	int mCharWidth = 1;
	int mCharHeight = 1;
	char[][] mCells = {{' '}};
	int mRow;
	int mCol;

	public TerminalScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Takes focus so that the key listener set on it gets the keys typed.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setCharSize(int width, int height, int textSize) {
		mCharWidth = width;
		mCharHeight = height;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// one text line per cell row
		setLineSpacing(height - getPaint().getFontMetricsInt(null), 1f);
	}

	/**
	 * Fits the grid to the view's size, keeping the last lines written.
	 */
	public void resizeTerminal() {
		int cols = Math.max(1, getWidth() / mCharWidth);
		int rows = Math.max(1, getHeight() / mCharHeight);
		char[][] cells = new char[rows][cols];
		// Drops enough top rows to keep the cursor row on screen. With mRow 30 and 24 new rows,
		// skip is 7, so rows 7 to 30 move to 0 to 23 and mRow becomes 23; rows past the old grid
		// stay blank.
		int skip = Math.max(0, mRow + 1 - rows);
		for (int r = 0; r < rows; r++) {
			Arrays.fill(cells[r], ' ');
			if (r + skip < mCells.length)
				System.arraycopy(mCells[r + skip], 0, cells[r], 0, Math.min(cols, mCells[r + skip].length));
		}
		mCells = cells;
		mRow -= skip;
		mCol = Math.min(mCol, cols);
		show();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeTerminal();
	}

	public void putByte(byte ch) {
		switch (ch) {
		case '\n':
			mCol = 0;
			nextRow();
			break;
		case '\r':
			mCol = 0;
			break;
		case '\b':
			if (mCol > 0)
				mCells[mRow][--mCol] = ' ';
			break;
		default:
			// Other control bytes are dropped without a redraw. ch & 0xff turns the signed byte
			// into 0 to 255, so bytes from 0x80 up are drawn as chars 128 to 255.
			if ((ch & 0xff) < ' ')
				return;
			// Wrapping waits for the next printable byte, so a line that fills the width exactly
			// and is then followed by '\n' moves down once, not twice.
			if (mCol == mCells[mRow].length) {
				mCol = 0;
				nextRow();
			}
			mCells[mRow][mCol++] = (char) (ch & 0xff);
		}
		show();
	}

	void nextRow() {
		if (mRow < mCells.length - 1) {
			mRow++;
			return;
		}
		// scroll up one line
		char[] top = mCells[0];
		System.arraycopy(mCells, 1, mCells, 0, mCells.length - 1);
		Arrays.fill(top, ' ');
		mCells[mCells.length - 1] = top;
	}

	void show() {
		StringBuilder sb = new StringBuilder();
		for (char[] row : mCells) {
			int end = row.length;
			while (end > 0 && row[end - 1] == ' ')
				end--;
			sb.append(row, 0, end).append('\n');
		}
		setText(sb);
	}
}
