/*
 * Renders a Board line by line as a string, wrapping each cell in before and after and ending each
 * line with eol.
 */
package com.jalrarel.sudoku;

import java.io.StringWriter;

/**
 * Allow board printing.
 *
 */
public class BoardPrinter {

	public static String printAsCSV(Board board, int noValue) {
		return print(board, "", ";", "\r\n", noValue, false);
	}

	public static String printAsText(Board board, int noValue) {
		return print(board, "| ", " ", "|\r\n", noValue, true);
	}

	public static String print(Board board, String before, String after, String eol, int noValue,
			boolean printNoValue) {
		StringWriter sw = new StringWriter();
		int lSize = board.getLSize();
		int cSize = board.getCSize();
		for (int l = 0; l < lSize; l++) {
			// Empty cells print as noValue only when printNoValue is set, so CSV writes "5;;" for
			// a cell 5 followed by an empty cell.
			for (int c = 0; c < cSize; c++)
				sw.append(before
						+ (board.getValue(l, c) != noValue ? board.getValue(l, c) : (printNoValue ? noValue : ""))
						+ after);
			sw.append(eol);
		}
		sw.flush();
		return sw.toString();
	}
}
