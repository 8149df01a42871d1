/*
 * Drives the generator screen: a field holds the clue count, one button makes one puzzle, another
 * makes a hundred, and textView reports progress and figures. A TextWatcher records each text that
 * textView takes, so a test can wait on the latest text and then check the whole sequence, which
 * opens with Go !.
 */
package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YaSudokuGeneratorActivityTest {
    private Activity a;
    /** Every text that textView shows, in order. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void start() {
        a = Robolectric.buildActivity(YaSudokuGeneratorActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.textView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
    }

    /**
     * Sets the field, clicks, then runs the main looper until the latest recorded text begins with
     * last.
     */
    private void run(String field, int button, String last) throws InterruptedException {
        ((EditText) a.findViewById(R.id.editText)).setText(field);
        a.findViewById(button).performClick();
        Host.idleUntil(() -> shown.get(shown.size() - 1).startsWith(last));
    }

    @Test
    public void generateOneTakesTheClueCountFromTheField() throws Exception {
        run("30", R.id.button1, "Success : ");
        assertTrue(shown.get(shown.size() - 1).matches("Success : \\d+ ms"));
        assertEquals("Go !", shown.get(0));
        shown.clear();
        // With 41 asked the run ends in Failed! rather than a success, and it still opens with Go
        // !.
        run("41", R.id.button1, "Failed!");
        assertEquals("Go !", shown.get(0));
    }

    @Test
    public void generateHundredCountsTheRunsThenGivesTheFigures() throws Exception {
        run("30", R.id.button100, "Success ");
        assertTrue(shown.contains("Generated : 1") && shown.contains("Generated : 100"));
        // The final text gives the success count, then the average, minimum and maximum times, one
        // per line.
        assertTrue(shown.get(shown.size() - 1).matches("Success 100/100 !\naverage = \\d+ ms\nmin = \\d+ ms\nmax = \\d+ ms"));
    }

    @Test
    public void aFieldThatIsNoNumberBecomes30() throws Exception {
        // A field that does not parse is replaced by 30 and the run goes ahead with that count.
        run("many", R.id.button1, "Success : ");
        assertEquals("30", ((EditText) a.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void aNewRunCancelsTheOneGoing() throws Exception {
        ((EditText) a.findViewById(R.id.editText)).setText("30");
        // The hundred-run batch is started, and the single run is clicked straight after; every
        // text seen after the clear must be one a single run shows.
        a.findViewById(R.id.button100).performClick();
        shown.clear();
        run("30", R.id.button1, "Success : ");
        assertEquals("Go !", shown.get(0));
        for (String s : shown) {
            assertTrue(s, s.equals("Go !") || s.equals("Generated : 1") || s.startsWith("Success : "));
        }
    }
}
