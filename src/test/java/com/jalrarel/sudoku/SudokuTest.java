/*
 * Tests the sudoku engine with plain JUnit: Sudoku3 and its tables, the SudokuGenerator3 fillers
 * and puzzle makers, Sudoku3Transformer's text, CSV and JSON output, and the size-generic Sudoku
 * and SudokuGenerator. A puzzle counts as unique when bruteSolve on a copy finds exactly one
 * solution and that solution equals the grid the puzzle came from. Generators that can give null
 * are retried a bounded number of times.
 */
package com.jalrarel.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;

public class SudokuTest {

    private final SudokuGenerator3 gen = new SudokuGenerator3();

    /**
     * Calls the generator up to 200 times and returns the first result that is not null; if all
     * 200 are null, the test fails.
     */
    private static SudokuGenerator3.Helper.Result generated(Supplier<SudokuGenerator3.Helper.Result> generator) {
        for (int i = 0; i < 200; i++) {
            SudokuGenerator3.Helper.Result r = generator.get();
            if (r != null) return r;
        }
        throw new AssertionError("no puzzle in 200 runs");
    }

    /** The puzzle has one solution, its grid. */
    private void assertUnique(SudokuGenerator3.Helper.Result r) {
        // The stored solution must be a complete, valid grid.
        assertTrue(r.grid.isFull() && r.grid.isValid());
        List<Sudoku3> solutions = new ArrayList<>();
        // The solver works on a clone, so r.sudoku stays as generated for the clue check below.
        gen.bruteSolve(r.sudoku.clone(), solutions);
        assertEquals(1, solutions.size());
        // Comparing the CSV prints compares the two grids cell by cell.
        assertEquals(Sudoku3Transformer.printAsCSV(r.grid), Sudoku3Transformer.printAsCSV(solutions.get(0)));
        // Every clue must equal the solution's value in the same cell.
        for (int i = 0; i < 81; i++) {
            byte clue = r.sudoku.getValue(i / 9, i % 9);
            assertTrue(clue == -1 || clue == r.grid.getValue(i / 9, i % 9));
        }
    }

    @Test
    public void eachHelperGeneratorGivesAPuzzleWithOneSolution() {
        SudokuGenerator3.Helper helper = new SudokuGenerator3.Helper();
        assertUnique(generated(() -> helper.generateSudoku(35, 500, 500)));
        assertUnique(generated(() -> helper.generateSudoku2(35, 500, 500)));
        assertUnique(generated(() -> helper.generateSymSudoku2(17, 500, 500)));

        SudokuGenerator3.Helper.Result sym = generated(() -> helper.generateSymSudoku(15, 500, 500));
        assertUnique(sym);
        // The symmetric puzzle holds 31 clues, and cell (r,c) is empty exactly when (8-r, 8-c) is.
        assertEquals(31, sym.sudoku.numberOfValues);
        for (int i = 0; i < 81; i++) {
            assertEquals(sym.sudoku.getValue(i / 9, i % 9) == -1, sym.sudoku.getValue(8 - i / 9, 8 - i % 9) == -1);
        }
    }

    @Test
    public void fullGridsOfTheThreeFillersAreValid() {
        for (Supplier<Sudoku3> filler : List.<Supplier<Sudoku3>>of(() -> gen.generateGrid(500, 500),
                () -> gen.generateGrid2(500, 500), () -> gen.generateGrid3(500, 500))) {
            Sudoku3 grid = null;
            // Each filler may give null, so each one is tried up to 50 times.
            for (int i = 0; i < 50 && grid == null; i++) grid = filler.get();
            assertNotNull(grid);
            assertTrue(grid.isFull() && grid.isValid());
        }
    }

    @Test
    public void jsonOfAGameComesBackEqual() throws Exception {
        Sudoku3 puzzle = generated(() -> new SudokuGenerator3.Helper().generateSymSudoku(15, 500, 500)).sudoku;
        // A JSON round trip must rebuild both the values, compared through printAsText, and
        // numberOfValues.
        Sudoku3 back = Sudoku3Transformer.getFromJSON(Sudoku3Transformer.printAsJSON(puzzle));
        assertEquals(Sudoku3Transformer.printAsText(puzzle), Sudoku3Transformer.printAsText(back));
        assertEquals(31, back.numberOfValues);
    }

    @Test
    public void constraintsCountOtherCellsOfTheRowColumnAndRegion() {
        Sudoku3 s = new Sudoku3();
        s.setValue(0, 8, (byte) 1); // row
        s.setValue(8, 0, (byte) 2); // column
        s.setValue(2, 2, (byte) 3); // region
        s.setValue(4, 4, (byte) 4); // none of them
        // (0,8), (8,0) and (2,2) share the row, the column and the region of (0,0), while (4,4)
        // shares none, so the mask is 2 | 4 | 8 = 14.
        assertEquals((1 << 1) | (1 << 2) | (1 << 3), s.getCellConstraint(0, 0));
        // A cell's own value is not part of its constraint.
        assertEquals(0, s.getCellConstraint(4, 4) & (1 << 4));
        assertFalse(s.isValidValue(0, 0, (byte) 3));
        assertTrue(s.isValidValue(0, 0, (byte) 4));
        assertTrue(s.isValid());
        // (1,1) shares region 0 with (2,2), and both now hold 3.
        s.setValue(1, 1, (byte) 3);
        assertFalse(s.isValid());
    }

    @Test
    public void aHiddenSingleIsPlacedWhereTheCellHasOtherCandidates() {
        Sudoku3 s = new Sudoku3();
        // Value 0 is barred from rows 1 and 2 and from columns 1 and 2: in region 0 only (0,0) can take it.
        s.setValue(1, 3, (byte) 0);
        s.setValue(2, 6, (byte) 0);
        s.setValue(4, 1, (byte) 0);
        s.setValue(7, 2, (byte) 0);
        // (0,0) has no direct constraint, so all nine values are still open to it.
        assertEquals(0, s.getCellConstraint(0, 0));
        assertEquals(Sudoku3.SHIFTED_VALUES[0], s.getNeighboursConstraint(0, 0));
        // (0,1) cannot take 0 because of (4,1), and every other value is still open to other cells
        // of its row, column and region, so it gets no bit.
        assertEquals(0, s.getNeighboursConstraint(0, 1));
        // The hidden single is then written: 0 into (0,0).
        gen.resolveUniquesByConstraints(s);
        assertEquals(0, s.getValue(0, 0));
        assertTrue(s.isValid());
    }

    @Test
    public void numberOfValuesFollowsFillsAndClears() {
        Sudoku3 s = new Sudoku3();
        s.setValue(3, 3, (byte) 5);
        // Overwriting a filled cell leaves the count unchanged.
        s.setValue(3, 3, (byte) 6);
        s.setValue(8, 8, (byte) 0);
        assertEquals(2, s.numberOfValues);
        Sudoku3 copy = s.clone();
        s.setValue(3, 3, (byte) -1);
        // Clearing a cell that is already empty does not lower the count a second time.
        s.setValue(3, 3, (byte) -1);
        assertEquals(1, s.numberOfValues);
        // The clone keeps its own count and values after the original changes.
        assertEquals(2, copy.numberOfValues);
        assertEquals(6, copy.getValue(3, 3));
        assertFalse(s.isFull());
    }

    @Test
    public void filledCellsAreCountedInRowOrderTheSymmetricOnesWithoutTheCentre() {
        Sudoku3 s = new Sudoku3();
        s.setValue(0, 3, (byte) 1);
        s.setValue(4, 4, (byte) 2);
        s.setValue(8, 8, (byte) 3);
        // The filled cells in row order are (0,3), (4,4) and (8,8): index 1 is (4,4), but with the
        // centre skipped, index 1 is (8,8).
        assertArrayEquals(new int[] {4, 4}, s.getFilledCell(1));
        assertArrayEquals(new int[] {8, 8}, s.getSymFilledCell(1));
        assertArrayEquals(new int[] {0, 0}, s.getFirstEmptyCell());
    }

    @Test
    public void tablesMatchTheViewsRegionsAndCells() {
        // (4,7) stands in s99Region5 as c11; (8,0) in s99Region6 as c20; (0,8) in s99Region2 as c02.
        assertEquals(5, Sudoku3.REGIONS[4 * 9 + 7]);
        assertEquals(4, Sudoku3.REGIONS_OFFSET[4 * 9 + 7]);
        assertEquals(6, Sudoku3.REGIONS[8 * 9 + 0]);
        assertEquals(6, Sudoku3.REGIONS_OFFSET[8 * 9 + 0]);
        assertEquals(2, Sudoku3.REGIONS[0 * 9 + 8]);
        assertEquals(2, Sudoku3.REGIONS_OFFSET[0 * 9 + 8]);
        assertEquals(4, Sudoku3.LINES[4 * 9 + 7]);
        assertEquals(7, Sudoku3.COLUMNS[4 * 9 + 7]);
        // MASKS[3] is 511 with bit 3, worth 8, cleared.
        assertEquals(511 - 8, Sudoku3.MASKS[3]);
    }

    @Test
    public void genericGeneratorGivesAPuzzleWithOneSolution() {
        SudokuGenerator g = new SudokuGenerator();
        // The first argument 3 gives a board of 9 rows, as the CSV's 9 lines confirm; 40 is the
        // clue count.
        Sudoku puzzle = g.generateSudoku(3, 40);
        List<Sudoku> solutions = new ArrayList<>();
        g.bruteSolve(puzzle.clone(), solutions);
        assertEquals(1, solutions.size());
        assertTrue(solutions.get(0).isValid());
        String csv = BoardPrinter.printAsCSV(puzzle.getBoard(), Sudoku.NO_VALUE);
        assertEquals(9, csv.split("\r\n").length);
        // Once every non-digit is stripped, the test expects one character per clue, 40 in all.
        assertEquals(40, csv.replaceAll("[^0-9]", "").length());
    }

    @Test(timeout = 10000)
    public void genericGeneratorGivesNullForFewerCluesThanAUniquePuzzleKeeps() {
        // With 0 clues asked no unique puzzle exists; the timeout makes sure the generator gives
        // up with null instead of searching on.
        assertNull(new SudokuGenerator().generateSudoku(2, 0));
    }

    @Test
    public void valuesFrom32UpAreTheirOwnBitsInALargeSudoku() {
        Sudoku s = new Sudoku(6);
        for (int l = 0; l < 36; l++)
            for (int c = 0; c < 36; c++) s.setValue(l, c, (6 * (l % 6) + l / 6 + c) % 36);
        SudokuGenerator g = new SudokuGenerator();
        s.setValue(0, 0, Sudoku.NO_VALUE);
        g.resolveSimple(s);
        // (0,0) held 0; once cleared, 0 is its only candidate, and resolveSimple puts it back.
        assertEquals(0, s.getValue(0, 0));

        // (0,33) held 33; with it cleared, bruteSolve finds exactly one solution, and that
        // solution restores 33.
        s.setValue(0, 33, Sudoku.NO_VALUE);
        List<Sudoku> solutions = new ArrayList<>();
        g.bruteSolve(s, solutions);
        assertEquals(1, solutions.size());
        assertEquals(33, solutions.get(0).getValue(0, 33));
    }
}
