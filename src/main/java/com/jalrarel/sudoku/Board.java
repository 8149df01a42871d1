/*
 * Holds a grid of ints with lsize lines and csize columns, in which noValue marks an empty cell.
 * The sized constructor fills every cell with noValue. clone gives the copy its own row arrays, so
 * later setValue calls on the copy do not affect the original. isFull scans for any remaining
 * noValue.
 */
package com.jalrarel.sudoku;

import java.util.Arrays;

/**
 * Class representing a sudoku board.
 *
 */
public class Board {

	int[][] values;
	int lsize = 0;
	int csize = 0;

	int noValue;

	public Board(int lsize, int csize, int noValue) {
		init(lsize, csize, noValue);
	}

	/**
	 * Leaves values null and both sizes zero; clone sets every field itself.
	 */
	public Board() {
	}

	private void init(int lsize, int csize, int noValue) {
		this.lsize = lsize;
		this.csize = csize;
		this.noValue = noValue;
		values = new int[lsize][csize];
		for (int i = 0; i < lsize; i++)
			Arrays.fill(values[i], noValue);
	}

	@Override
	public Board clone() {
		Board clonedBoard = new Board();
		clonedBoard.lsize = lsize;
		clonedBoard.csize = csize;
		clonedBoard.noValue = noValue;
		clonedBoard.values = new int[lsize][csize];
		for (int i = 0; i < lsize; i++)
			System.arraycopy(values[i], 0, clonedBoard.values[i], 0, values[i].length);
		return clonedBoard;
	}

	public int getCSize() {
		return csize;
	}

	public int getLSize() {
		return lsize;
	}

	public int getValue(int line, int column) {
		return values[line][column];
	}

	public boolean isFull() {
		for (int l = 0; l < lsize; l++)
			for (int c = 0; c < csize; c++)
				if (values[l][c] == noValue)
					return false;
		return true;
	}

	public void setValue(int line, int column, int value) {
		values[line][column] = value;
	}
}
