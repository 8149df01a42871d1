package com.jalrarel.sudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Contains methods to generate sudoku grid.
 *
 */
public class SudokuGenerator {

	/**
	 * Collects every completion of s. Each branch works on a clone, so s itself is left unchanged.
	 */
	public void bruteSolve(Sudoku s, List<Sudoku> resultSudokus) {
		if (s.isFull() && s.isValid()) {
			resultSudokus.add(s);
		} else {
			// find a value to determine
			int[] celPos = s.getFirstEmptyCell();
			long valuesMask = s.getValuesMask(celPos[0], celPos[1]);
			int rsize = s.getRsize();
			int size = s.getRsize() * rsize;
			for (int i = 0; i < size; i++) {
				if ((valuesMask & (1L << i)) == 0) {
					Sudoku tempSudoku = s.clone();
					tempSudoku.setValue(celPos[0], celPos[1], i);
					bruteSolve(tempSudoku, resultSudokus);
				}
			}
		}
	}

	public Sudoku generateGrid(int rsize, int gridAttempts, int cellAttempts) {
		Random r = new Random(Math.round(Math.random() * Integer.MAX_VALUE));
		for (int gridAttempt = 0; gridAttempt < gridAttempts; gridAttempt++) {
			Sudoku resultSudoku = new Sudoku(rsize);
			int ngrid = rsize * rsize;
			int line = 0;
			int column = 0;
			int attemptedDifferentValues = 0;
			boolean[] testedValues = new boolean[ngrid];
			Arrays.fill(testedValues, false);
			// Cells are filled in row-major order; testedValues tracks which distinct values were
			// drawn for the current cell.
			for (int cellAttempt = 0; cellAttempt < cellAttempts; cellAttempt++) {
				int testedValue = r.nextInt(ngrid);

				if (!testedValues[testedValue]) {
					testedValues[testedValue] = true;
					attemptedDifferentValues++;
				}

				if (resultSudoku.isValidValueBefore(line, column, testedValue)) {
					resultSudoku.setValue(line, column, testedValue);
					column++;
					if (column == ngrid) {
						line++;
						column = 0;
					}
					if (line == ngrid) {
						return resultSudoku;
					}
					attemptedDifferentValues = 0;
					Arrays.fill(testedValues, false);
				} else if (attemptedDifferentValues == ngrid) {
					cellAttempt = cellAttempts; // try again with another grid
				}
			}
		}

		return null;
	}

	public Sudoku generateSudoku(int rsize, int min_display) {
		// generate a grid
		Sudoku s = generateGrid(rsize, 5000, 5000);
		if (s == null) {
			return null;
		}
		// tiles to try to hide, read at random
		int nValues = rsize * rsize * rsize * rsize;
		int size = rsize * rsize;
		int currentDisplay = nValues;
		Random r = new Random(Math.round(Math.random() * Integer.MAX_VALUE));
		boolean[] testedPos = new boolean[nValues];
		Arrays.fill(testedPos, false);
		int testedCount = 0;
		// Removes one clue at a time, keeping only removals that leave exactly one solution, until
		// min_display clues remain. Returns null once every tile was tested and none can go.
		while (currentDisplay != min_display) {
			if (testedCount == nValues) {
				return null;
			}
			// chose a tile randomly
			int posTile = r.nextInt(nValues);

			// check if this tile was already tested
			if (!testedPos[posTile]) {
				int lTile = posTile / size;
				int cTile = posTile % size;
				// check if this tile is filled
				if (s.getValue(lTile, cTile) != Sudoku.NO_VALUE) {
					// empty the tile and check uniqueness of solution
					Sudoku sCopy = s.clone();
					sCopy.setValue(lTile, cTile, Sudoku.NO_VALUE);
					List<Sudoku> intersectionSolutions = new ArrayList<>();
					// Filling forced cells first keeps the same set of solutions and narrows the
					// search.
					resolveSimple(sCopy);
					bruteSolve(sCopy, intersectionSolutions);

					if (intersectionSolutions.size() == 1) {// if results are unique
						currentDisplay--; // decrease number of
											// displayed tiles
						s.setValue(lTile, cTile, Sudoku.NO_VALUE); // empty
																	// the
																	// tile
						Arrays.fill(testedPos, false); // reset tested tiles
						testedCount = 0;
					} else {
						testedPos[posTile] = true;// this tile was already tested
						testedCount++;
					}
				} else {
					testedPos[posTile] = true;// this tile was already tested
					testedCount++;
				}
			}
		}
		return s;
	}

	/**
	 * Perform simple resolutions: fills every empty tile that has only one
	 * possible value, until no such tile remains. Supposes that s is valid.
	 *
	 * @param s
	 *            sudoku filled in place
	 * @return s
	 */
	public Sudoku resolveSimple(Sudoku s) {
		boolean found = true;
		int rsize = s.getRsize();
		int size = s.getRsize() * rsize;
		// Repeats until a full pass fills nothing, since each filled cell can force others.
		while (found) {
			found = false;
			int candidateValue = Sudoku.NO_VALUE;
			for (int line = 0; line < size; line++) {
				for (int column = 0; column < size; column++)
					if (s.getValue(line, column) == Sudoku.NO_VALUE) {
						long valuesMask = s.getValuesMask(line, column);
						int allowedCount = 0;
						for (int tested = 0; tested < size; tested++) {
							// The scan stops at the second allowed value, since the cell is then
							// not forced.
							if ((valuesMask & (1L << tested)) == 0) {
								allowedCount++;
								if (allowedCount > 1) {
									candidateValue = tested;
									tested = size;
								} else {
									candidateValue = tested;
								}
							}
						}
						if (allowedCount == 1) {
							s.setValue(line, column, candidateValue);
							found = true;
						}
					}
			}
		}
		return s;
	}
}
