/*
 * Plays the game screen under Robolectric as a user would: each test launches the app through Host
 * and waits for the first puzzle, then taps cells, on-screen keys and buttons, and reads the grid
 * back through Host as 81 digits, 0 for an empty cell. The checks cover selection, input from keys
 * and device digits, error checking, hints, new games, the generation timeout, the picture and
 * digit themes, restoring after a restart, and the screen wake lock. Cell indexes run row by row
 * from 0 to 80.
 */
package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrarel.sudoku.Sudoku3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YaSudokuTest {
    /**
     * KEYS[k] enters digit k + 1, so KEYS[d - 1] enters d and KEYS[d % 9] enters a digit other
     * than d (for d = 9 that is KEYS[0], digit 1).
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
        R.id.btn6, R.id.btn7, R.id.btn8};

    private ActivityController<? extends Activity> controller;
    private Activity a;

    @Before
    public void start() throws Exception {
        controller = Host.launch();
        a = controller.get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private View cell(int i) {
        return Host.cell(a, i / 9, i % 9);
    }

    private int firstEmpty() {
        // The first cell in row order that shows no digit, or -1 on a full grid.
        return Host.grid(a).indexOf('0');
    }

    /** A digit that a clue among the cell's row, column and region already holds. */
    private int wrongDigit(int i) {
        // Any filled cell counts, not only clues: the first one in row order that shares the row,
        // column or region of cell i gives the digit, which placed in i would repeat a value
        // there.
        String grid = Host.grid(a);
        for (int j = 0; j < 81; j++) {
            if (grid.charAt(j) != '0' && (Sudoku3.LINES[j] == Sudoku3.LINES[i]
                    || Sudoku3.COLUMNS[j] == Sudoku3.COLUMNS[i] || Sudoku3.REGIONS[j] == Sudoku3.REGIONS[i])) {
                return grid.charAt(j) - '0';
            }
        }
        // Reached only when no cell sharing a row, column or region with i holds a digit.
        throw new AssertionError("no clue beside cell " + i);
    }

    private static String background(View v) {
        // getCurrent picks the layer the background's state selects, so the name follows states
        // such as selected.
        return v.getResources().getResourceEntryName(shadowOf(v.getBackground().getCurrent()).getCreatedFromResId());
    }

    private int gameBackground() {
        return shadowOf(a.findViewById(R.id.game).getBackground()).getCreatedFromResId();
    }

    private void toDigits() {
        // One click per picture theme leads from the starting theme to the digit display, where
        // cells are TextViews.
        for (int i = 0; i < YaSudokuView.ICON_THEMES.length; i++) click(R.id.btnTheme);
        assertTrue(cell(0) instanceof TextView);
    }

    @Test
    public void firstStartShowsThePicturesOfASymmetricPuzzleOf31Clues() {
        String grid = Host.grid(a);
        assertEquals(31, Host.filledCells(a));
        // Cell i and cell 80 - i are mirror images through the centre: for i = 0 that is (8,8),
        // and the centre cell 40 pairs with itself.
        for (int i = 0; i < 81; i++) {
            assertEquals(grid.charAt(i) == '0', grid.charAt(80 - i) == '0');
        }
        // The first start shows pictures, so the cells are not TextViews.
        assertFalse(cell(0) instanceof TextView);
        assertEquals("xmas_sticker_01", Host.shows(a.findViewById(R.id.btn0)));
        assertEquals(R.drawable.tiled_bg_snow, gameBackground());
    }

    @Test
    public void aTappedCellIsSelectedAndTakesKeysAndDeviceDigitsButClueCellsDoNot() {
        int empty = firstEmpty();
        // All cells before the first nonzero digit are 0, so indexOf finds that cell, the first
        // clue.
        int clue = Host.grid(a).indexOf(Host.grid(a).replace("0", "").charAt(0));
        cell(empty).performClick();
        // Only the tapped cell is selected.
        for (int i = 0; i < 81; i++) assertEquals(i == empty, cell(i).isSelected());
        assertEquals("btn_bg_selected", background(cell(empty)));

        click(KEYS[4]);
        assertEquals(5, Host.digit(cell(empty)));
        assertEquals("xmas_sticker_07", Host.shows(cell(empty)));
        // A device digit key, sent as down and up events, overwrites the value that came from the
        // on-screen key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
        assertEquals(7, Host.digit(cell(empty)));

        int before = Host.digit(cell(clue));
        cell(clue).performClick();
        // A different digit is keyed into the clue, and the clue must keep its own.
        click(KEYS[before % 9]);
        assertEquals(before, Host.digit(cell(clue)));
    }

    @Test
    public void digitsShowInTheValueColourAndClearEmptiesTheCell() {
        toDigits();
        int empty = firstEmpty();
        cell(empty).performClick();
        click(KEYS[2]);
        assertEquals("3", Host.shows(cell(empty)));
        // A value the player typed is drawn in the flockblue colour.
        assertEquals(a.getColor(R.color.flockblue), ((TextView) cell(empty)).getCurrentTextColor());
        click(R.id.btnClear);
        assertEquals("", Host.shows(cell(empty)));
    }

    @Test
    public void checkCountsTheErrorsAndMarksThem() {
        click(R.id.btnCheck);
        // With no values typed yet there is no error to report.
        assertEquals(a.getString(R.string.errorsNo), ShadowToast.getTextOfLatestToast());

        String grid = Host.grid(a);
        int first = grid.indexOf('0');
        int second = grid.indexOf('0', first + 1);
        cell(first).performClick();
        // wrongDigit gives a digit already present beside the cell, so this entry must be an
        // error.
        click(KEYS[wrongDigit(first) - 1]);
        click(R.id.btnCheck);
        assertEquals(a.getString(R.string.errorsOne), ShadowToast.getTextOfLatestToast());
        cell(second).performClick(); // the selected state would hide the error's background
        assertEquals("btn_bg_error", background(cell(first)));

        click(KEYS[wrongDigit(second) - 1]);
        click(R.id.btnCheck);
        // errorsMore takes the count as its argument, here 2.
        assertEquals(a.getString(R.string.errorsMore, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hintsFillTheGridUntilItIsCompleted() {
        toDigits();
        int hint = firstEmpty();
        // The puzzle starts with 31 clues, so each hint adds one cell: 32 after the first click,
        // 81 after the fiftieth.
        for (int n = 32; n <= 81; n++) {
            click(R.id.btnHint);
            assertEquals(n, Host.filledCells(a));
        }
        assertEquals(a.getString(R.string.completed), ShadowToast.getTextOfLatestToast());
        // The cell the first hint filled keeps the limegreen hint colour.
        assertEquals(a.getColor(R.color.limegreen), ((TextView) cell(hint)).getCurrentTextColor());
        int shown = Host.digit(cell(hint));
        cell(hint).performClick();
        // A hinted cell, like a clue, keeps its digit when another digit is keyed.
        click(KEYS[shown % 9]);
        assertEquals(shown, Host.digit(cell(hint)));
    }

    @Test
    public void aFullGridWithAWrongValueSaysSo() {
        int empty = firstEmpty();
        cell(empty).performClick();
        // The wrong digit stays in place, so once hints fill the rest, the full grid reports
        // errors.
        click(KEYS[wrongDigit(empty) - 1]);
        while (Host.filledCells(a) < 81) click(R.id.btnHint);
        assertEquals(a.getString(R.string.fullWithErrors), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newGameShowsProgressInPlaceOfTheButtonThenANewPuzzle() throws Exception {
        int empty = firstEmpty();
        cell(empty).performClick();
        click(KEYS[0]);
        String old = Host.grid(a);
        click(R.id.btnNewGame);
        // While the next puzzle is made, the progress bar takes the place of the new game button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnNewGame).getVisibility());
        Host.waitForGeneration(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnNewGame).getVisibility());
        // The new grid differs from the old one, which held the typed digit 1.
        assertNotEquals(old, Host.grid(a));
        assertEquals(31, Host.filledCells(a));
    }

    @Test
    @Config(instrumentedPackages = "com.jalrarel.almiris.yasudoku")
    public void aGenerationPastItsTimeSaysItFailed() throws Exception {
        // The task gives up after 4000 ms; instrumented, it reads Robolectric's clock, which a
        // thread moves on while the task runs.
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        });
        String old = Host.grid(a);
        // The clock thread starts only now, so the first puzzle from start() was made on the
        // normal clock.
        clock.start();
        click(R.id.btnNewGame);
        Host.waitForGeneration(a);
        assertEquals(a.getString(R.string.generationFailed), ShadowToast.getTextOfLatestToast());
        // A failed generation leaves the game on screen unchanged.
        assertEquals(old, Host.grid(a));

        // Nothing was saved, so a new start has no game when its own puzzle fails too; the theme
        // still switches, on an empty grid.
        a = Host.launch().get();
        // The clock thread stops only after the second launch has waited for its own generation,
        // which also failed.
        clock.interrupt();
        assertEquals(a.getString(R.string.generationFailed), ShadowToast.getTextOfLatestToast());
        click(R.id.btnTheme);
        // One click moves to the second theme, whose first picture shows on the first key.
        assertEquals(a.getResources().getResourceEntryName(YaSudokuView.ICON_THEMES[1][0]), Host.shows(a.findViewById(R.id.btn0)));
        assertEquals(0, Host.filledCells(a));
    }

    @Test
    public void themeCyclesThroughThePicturesToDigitsAndBackWithTheSameGame() {
        String game = Host.grid(a);
        int[] backgrounds = YaSudokuView.BACKGROUND_THEMES;
        for (int theme = 1; theme < YaSudokuView.ICON_THEMES.length; theme++) {
            click(R.id.btnTheme);
            assertEquals(a.getResources().getResourceEntryName(YaSudokuView.ICON_THEMES[theme][0]), Host.shows(a.findViewById(R.id.btn0)));
            // Each picture theme has its own background, at the same index in BACKGROUND_THEMES.
            assertEquals(backgrounds[theme], gameBackground());
            assertEquals(game, Host.grid(a));
        }
        click(R.id.btnTheme);
        // After the last picture theme come the digits on the plain tiled background; one more
        // click returns to the first pictures.
        assertEquals("1", Host.shows(a.findViewById(R.id.btn0)));
        assertEquals(R.drawable.tiled_bg, gameBackground());
        assertEquals(game, Host.grid(a));
        click(R.id.btnTheme);
        assertEquals("xmas_sticker_01", Host.shows(a.findViewById(R.id.btn0)));
    }

    @Test
    public void theGameAndTheDisplayComeBackAfterAPauseAndANewStart() throws Exception {
        toDigits();
        int empty = firstEmpty();
        cell(empty).performClick();
        click(KEYS[3]);
        click(R.id.btnHint);
        String game = Host.grid(a);
        // A pause and resume leaves the grid as it was.
        controller.pause().resume();
        assertEquals(game, Host.grid(a));
        controller.pause().stop().destroy();

        // A fresh launch brings back the saved game, the digit theme and the selection.
        a = Host.launch().get();
        assertEquals(game, Host.grid(a));
        assertTrue(cell(empty) instanceof TextView);
        assertTrue(cell(empty).isSelected());
        // An up event alone puts 9 into the restored selection.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9));
        assertEquals(9, Host.digit(cell(empty)));
    }

    @Test
    public void theScreenIsKeptOnWhileTheGameIsInFront() {
        // The wake lock taken at launch is held while the activity is in front and released on
        // pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
