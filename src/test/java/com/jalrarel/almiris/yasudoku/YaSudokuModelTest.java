/*
 * Tests YaSudokuModel on a game made from a generated full grid whose clues are that grid with the
 * first row cleared, leaving the first row's nine cells to play. It covers error tracking, hints,
 * and saving to and restoring from shared preferences.
 */
package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.jalrarel.sudoku.Sudoku3;
import com.jalrarel.sudoku.SudokuGenerator3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YaSudokuModelTest {

    /** A game whose clues are the whole solution but the first row. */
    private static YaSudokuModel game(Sudoku3 grid) {
        Sudoku3 clues = grid.clone();
        for (int c = 0; c < 9; c++) clues.setValue(0, c, (byte) -1);
        return new YaSudokuModel(grid, clues);
    }

    private static Sudoku3 solution() {
        Sudoku3 grid = null;
        while (grid == null) grid = new SudokuGenerator3().generateGrid(500, 500);
        return grid;
    }

    @Test
    public void aWrongValueIsAnErrorUntilItIsPutRightOrCleared() {
        Sudoku3 grid = solution();
        YaSudokuModel m = game(grid);
        byte right = grid.getValue(0, 0);
        // Adding 1 modulo 9 keeps the value within 0 to 8 but always different from the
        // solution's; 8 wraps to 0.
        byte wrong = (byte) ((right + 1) % 9);
        m.setValue(0, 0, wrong);
        m.setValue(0, 1, (byte) ((grid.getValue(0, 1) + 1) % 9));
        // Both wrong values count as errors, and getError gives back the wrong value placed.
        assertEquals(2, m.getErrorCount());
        assertEquals(wrong, m.getError(0, 0));
        m.setValue(0, 0, right);
        assertFalse(m.isError(0, 0));
        // Clearing a wrong value removes its error, just as putting the right value there does.
        m.setValue(0, 1, (byte) -1);
        assertEquals(0, m.getErrorCount());
        assertFalse(m.isValue(0, 1));
        assertTrue(m.isValue(0, 0));
    }

    @Test
    public void hintsGoToFreeCellsOnlyAndNoneIsLeftOnAFullGrid() {
        Sudoku3 grid = solution();
        YaSudokuModel m = game(grid);
        for (int c = 1; c < 9; c++) m.setValue(0, c, grid.getValue(0, c));
        // With the other eight cells of the row filled, (0,0) is the only free cell, so the hint
        // is {row, col, value} for it.
        assertArrayEquals(new int[] {0, 0, grid.getValue(0, 0)}, m.getHint());
        // The hinted cell counts toward a full grid but is not a player value.
        assertTrue(m.isHint(0, 0) && !m.isValue(0, 0) && m.isFull());
        assertNull(m.getHint());
    }

    @Test
    public void restoreGivesNullWithAKeyMissingOrBadJson() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("game", 0);
        YaSudokuModel m = game(solution());
        // A selection is set so that the restored copy can be checked for it.
        m.setSelection(0, 4);
        m.save(sp);
        YaSudokuModel back = YaSudokuModel.restore(sp);
        assertNotNull(back);
        assertEquals(4, back.getSelectionC());
        assertEquals(m.getHint(0, 0), back.getHint(0, 0));

        // Removing one key is enough to make restore give null; save runs again before the JSON is
        // cut short, so only that value is bad.
        sp.edit().remove("model.hints").commit();
        assertNull(YaSudokuModel.restore(sp));
        m.save(sp);
        sp.edit().putString("model.values", "{ \"sudoku\" : [ 1, 2").commit();
        assertNull(YaSudokuModel.restore(sp));
    }
}
