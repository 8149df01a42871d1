package com.jalrarel.sudoku;

import java.util.Arrays;

/**
 * Class containing all data of a sudoku and the operations allowed on this
 * sudoku.
 *
 */
public class Sudoku {

	/**
	 * Cell values run from 0 to size-1 and serve as array indexes and bit positions, so the empty
	 * marker must stay outside that range.
	 */
	public static final int NO_VALUE = -1;

	Board board;
	int rsize = 0;

	public Sudoku(int rsize) {
		init(rsize);
	}

	public Sudoku() {
	}

	private boolean[][] getBooleanArray(int size, boolean fillValue) {
		boolean[][] result = new boolean[size][size];
		for (int i = 0; i < size; i++)
			Arrays.fill(result[i], fillValue);
		return result;
	}

	/**
	 * Initialize a standard sudoku
	 *
	 * @param rsize
	 *            side length of a square region; the grid is (rsize*rsize) x
	 *            (rsize*rsize)
	 */
	private void init(int rsize) {
		this.rsize = rsize;
		board = new Board(rsize * rsize, rsize * rsize, NO_VALUE);
	}

	@Override
	public Sudoku clone() {
		Sudoku s = new Sudoku();
		s.rsize = this.rsize;
		s.board = this.board.clone();

		return s;
	}

	public Board getBoard() {
		return board;
	}

	/**
	 * Returns positions of a filled cell
	 */
	public int[] getFilledCell(int posInFilledCells) {
		int size = rsize * rsize;
		int filledCellPos = 0;

		// Counts filled cells in row-major order and returns null when fewer than
		// posInFilledCells+1 exist.
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				if (getValue(i, j) != NO_VALUE) {
					if (filledCellPos == posInFilledCells)
						return new int[] { i, j };
					else
						filledCellPos++;
				}
		return null;
	}

	/**
	 * @return positions of a non filled cell among all other cells
	 */
	public int[] getFirstEmptyCell() {
		int size = rsize * rsize;
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				if (getValue(i, j) == NO_VALUE) {
					return new int[] { i, j };
				}
		return null;
	}

	/**
	 * @return the rsize of this sudoku
	 */
	public int getRsize() {
		return rsize;
	}

	public int getValue(int line, int column) {
		return board.getValue(line, column);
	}

	/**
	 * Bit v is set when value v appears elsewhere in the same line, column or region. The cell's
	 * own value is skipped, so a filled cell can be tested too.
	 */
	public long getValuesMask(int line, int column) {
		long mask = 0;
		int size = rsize * rsize;

		for (int i = 0; i < size; i++)
			if (i != column) {
				int value = getValue(line, i);
				if (value != NO_VALUE)
					mask |= (1L << value);
			}
		for (int i = 0; i < size; i++)
			if (i != line) {
				int value = getValue(i, column);
				if (value != NO_VALUE)
					mask |= (1L << value);
			}

		int lsquare = line / rsize * rsize;
		int csquare = column / rsize * rsize;
		for (int i = 0; i < rsize; i++)
			for (int j = 0; j < rsize; j++)
				if ((lsquare + i != line) || (csquare + j != column)) {
					int value = getValue(lsquare + i, csquare + j);
					if (value != NO_VALUE)
						mask |= (1L << value);
				}
		return mask;

	}

	public boolean isFull() {
		return board.isFull();
	}

	/**
	 * Determines if no value appears twice in a line, a column or a square
	 */
	public boolean isValid() {
		int size = rsize * rsize;

		boolean[][] existsLine = getBooleanArray(size, false);
		boolean[][] existsColumn = getBooleanArray(size, false);
		boolean[][] existsSquare = getBooleanArray(size, false);

		for (int l = 0; l < size; l++)
			for (int c = 0; c < size; c++) {
				// Region index in row-major order; with rsize 3, cell (4,7) gives 4/3*3 + 7/3 = 3
				// + 2 = 5.
				int sq = l / rsize * rsize + c / rsize;
				int value = getValue(l, c);
				if (value != NO_VALUE) {
					if (existsLine[l][value] || existsColumn[c][value] || existsSquare[sq][value])
						return false;
					existsLine[l][value] = true;
					existsColumn[c][value] = true;
					existsSquare[sq][value] = true;
				}
			}
		return true;
	}

	/**
	 * Only checks cells that come before this one in row-major order, which suits a grid filled
	 * line by line.
	 */
	public boolean isValidValueBefore(int line, int column, int value) {
		int i, j;
		// check to left
		for (i = 0; i < column; i++)
			if (getValue(line, i) == value)
				return false;

		// check to top
		for (i = 0; i < line; i++)
			if (getValue(i, column) == value)
				return false;

		// check square
		int iStart = line / rsize * rsize;
		int jStart = column / rsize * rsize;
		for (i = 0; i < rsize; i++)
			for (j = 0; j < rsize; j++) {
				// Reaching the cell itself ends the region check, so only earlier cells of the
				// region are compared.
				if ((iStart + i == line) && (jStart + j == column))
					return true;
				if (getValue(iStart + i, jStart + j) == value)
					return false;
			}
		return true;
	}

	public void setValue(int line, int column, int value) {
		board.setValue(line, column, value);
	}
}
