package com.jalrarel.almiris.yasudoku;

import android.content.SharedPreferences;
import android.util.Log;

import com.jalrarel.sudoku.Sudoku3;
import com.jalrarel.sudoku.Sudoku3Transformer;

import java.util.Random;

import org.json.JSONException;

/**
 * Model for a game
 */
public class YaSudokuModel {
    private static final String TAG = "YaSudokuModel";

    /**
     * Fallback for getString only. restore has already checked every key with contains(), so this
     * applies only if a key disappears in between.
     */
    private static final String EMPTY_JSON_SUDOKU = "{ \"sudoku\" : [ ] }";

    /**
     * Solution of the grid
     */
    private Sudoku3 grid;

    /**
     * The given values
     */
    private Sudoku3 sudoku;

    /**
     * Hints (automatically filled)
     */
    private Sudoku3 hints;

    /**
     * The values filled by the player
     */
    private Sudoku3 values;

    /**
     * The cells that contain errors
     */
    private Sudoku3 errors;

    /**
     * The cells that are not empty
     */
    private Sudoku3 all;

    /**
     * Row of the current selected cell
     */
    private int selectionL = 0;

    /**
     * Column of the current selected cell
     */
    private int selectionC = 0;

    /**
     * Leaves every grid null. Only restore fills them in.
     */
    public YaSudokuModel() {
    }

    /**
     * Create game from given grid
     *
     * @param grid Solution
     * @param sudoku Given cells (clues)
     */
    public YaSudokuModel(Sudoku3 grid, Sudoku3 sudoku) {
        this.grid = grid;
        this.sudoku = sudoku;
        this.hints = new Sudoku3();
        this.values = new Sudoku3();
        this.errors = new Sudoku3();
        // All starts from the clues, so clue cells count as filled for isFull and getHint.
        this.all = sudoku.clone();
    }

    /**
     * Save the grid to Shared Preferences
     *
     * @param sp Shared Preferences database
     */
    public void save(SharedPreferences sp) {
        SharedPreferences.Editor e = sp.edit();
        e.putString("model.grid", Sudoku3Transformer.printAsJSON(this.grid));
        e.putString("model.sudoku", Sudoku3Transformer.printAsJSON(this.sudoku));
        e.putString("model.values", Sudoku3Transformer.printAsJSON(this.values));
        e.putString("model.hints", Sudoku3Transformer.printAsJSON(this.hints));
        e.putString("model.errors", Sudoku3Transformer.printAsJSON(this.errors));
        e.putString("model.all", Sudoku3Transformer.printAsJSON(this.all));
        e.putInt("model.selectionL", this.selectionL);
        e.putInt("model.selectionC", this.selectionC);
        // commit() writes synchronously on the calling thread and returns only after the write.
        e.commit();
    }

    /**
     * Get the grid from Shared Preferences
     *
     * @param sp Shared Preferences database
     *
     * @return The restored grid
     */
    public static YaSudokuModel restore(SharedPreferences sp) {
        YaSudokuModel m = null;

        // Returns null unless all six grids are stored. The selection keys are optional and
        // default to row 0, column 0.
        if (sp != null
                && sp.contains("model.grid")
                && sp.contains("model.sudoku")
                && sp.contains("model.values")
                && sp.contains("model.hints")
                && sp.contains("model.errors")
                && sp.contains("model.all")) {

            m = new YaSudokuModel();
            try {
                m.grid = Sudoku3Transformer.getFromJSON(sp.getString("model.grid", EMPTY_JSON_SUDOKU));
                m.sudoku = Sudoku3Transformer.getFromJSON(sp.getString("model.sudoku", EMPTY_JSON_SUDOKU));
                m.values = Sudoku3Transformer.getFromJSON(sp.getString("model.values", EMPTY_JSON_SUDOKU));
                m.hints = Sudoku3Transformer.getFromJSON(sp.getString("model.hints", EMPTY_JSON_SUDOKU));
                m.errors = Sudoku3Transformer.getFromJSON(sp.getString("model.errors", EMPTY_JSON_SUDOKU));
                m.all = Sudoku3Transformer.getFromJSON(sp.getString("model.all", EMPTY_JSON_SUDOKU));
                m.selectionL = sp.getInt("model.selectionL", 0);
                m.selectionC = sp.getInt("model.selectionC", 0);

            } catch (JSONException jsone) {
                Log.w(TAG, "exception : " + jsone.toString());
                // Any parse failure discards the whole model, so callers get null rather than a
                // partly restored game.
                m = null;
            }

        }
        return m;
    }

    /**
     * @return true if cell is clue
     */
    public boolean isClue(int l, int c) {
        // -1 marks an empty cell in every grid here. Values 0 to 8 stand for the digits 1 to 9,
        // which the view shows as value + 1.
        return this.sudoku.getValue(l,c) != -1;
    }

    /**
     * @return true if cell is value
     */
    public boolean isValue(int l, int c) {
        return this.values.getValue(l,c) != -1;
    }

    /**
     * @return true if cell is hint
     */
    public boolean isHint(int l, int c) {
        return this.hints.getValue(l,c) != -1;
    }

    /**
     * @return true if cell is error
     */
    public boolean isError(int l, int c) {
        return this.errors.getValue(l,c) != -1;
    }

    /**
     * Get clue value at given position
     *
     * @param l Row
     * @param c Col
     *
     * @return The clue value (or -1)
     */
    public byte getClue(int l, int c) {
        return this.sudoku.getValue(l,c);
    }

    /**
     * Get value at given position
     *
     * @param l Row
     * @param c Col
     *
     * @return The value (or -1)
     */
    public byte getValue(int l, int c) {
        return this.values.getValue(l,c);
    }

    /**
     * Get hint value at given position
     *
     * @param l Row
     * @param c Col
     *
     * @return The hint value (or -1)
     */
    public byte getHint(int l, int c) {
        return this.hints.getValue(l,c);
    }

    /**
     * Get error value at given position
     *
     * @param l Row
     * @param c Col
     *
     * @return The error value (or -1)
     */
    public byte getError(int l, int c) {
        return this.errors.getValue(l,c);
    }

    /**
     * Set the selected position
     *
     * @param l Row
     * @param c Col
     */
    public void setSelection(int l, int c) {
        this.selectionL = l;
        this.selectionC = c;
    }

    /**
     * Get the selected row
     *
     * @return The selected row
     */
    public int getSelectionL() {
        return this.selectionL;
    }

    /**
     * Get the selected col
     *
     * @return The selected col
     */
    public int getSelectionC() {
        return this.selectionC;
    }

    /**
     * Set a value to a position
     *
     * @param l Row
     * @param c Col
     *
     * @param value Value to set (0 to 8)
     */
    public void setValue(int l, int c, byte value) {
        Log.d(TAG, "setValue() : l = " + l + "; c = " + c + "; value = " + value + "; gridValue = " + this.grid.getValue(l,c));
        this.values.setValue(l,c, value);
        this.all.setValue(l,c, value);
        // The error cell holds the wrong value, or -1 when it matches the solution. Entering the
        // right value clears an earlier error. Passing -1 empties the cell in values and all and
        // always clears its error, because both branches then give -1.
        this.errors.setValue(l,c,
                                 this.grid.getValue(l,c) == value
                                 ? -1
                                 : value);
    }

    /**
     * Get the value of the selected position
     *
     * @return The value (or -1)
     */
    public byte getSelectionValue() {
        return this.values.getValue(this.selectionL, this.selectionC);
    }

    /**
     * Get the number of cells that contain errors
     *
     * @return The number of cells that contain errors
     */
    public int getErrorCount() {
        // Counts the cells currently holding a wrong value. Corrected cells no longer count.
        return this.errors.numberOfValues;
    }

    /**
     * @return true if all cells contain a value
     */
    public boolean isFull() {
        return this.all.isFull();
    }

    /**
     * Set a hint at a random free position
     *
     * @return an array {l, c, value} with the new hint
     */
    public int[] getHint() {
        // Number of empty cells. For example, 30 clues plus 10 entered values or hints leave 81 -
        // 40 = 41 free.
        int free = 81 - this.all.numberOfValues;
        if (free == 0) {
            // the grid is full
            return null;
        }

        Random r = new Random(Math.round(Math.random() * Integer.MAX_VALUE));
        // nextInt(free) gives 0 to free-1. With one free cell, pos is simply 0.
        int pos = free == 1 ? 0 : r.nextInt(free);
        // Walks the cells row by row, counting pos down over empty cells only. For example, pos 2
        // picks the third empty cell found.
        for (int l=0; l<9; l++)
            for (int c=0; c<9; c++)
                if (this.all.getValue(l,c) == -1)
                    if (pos == 0) {
                        byte value = this.grid.getValue(l, c);
                        // The hint goes into hints and all but not into values. It counts as
                        // filled, but it is neither a player value nor checked for errors.
                        this.hints.setValue(l, c, value);
                        this.all.setValue(l, c, value);
                        return new int[] {l, c, value};
                    }
                    else pos--;

        // Reached only if all.numberOfValues disagrees with the number of -1 cells in all.
        return null;
    }
}
