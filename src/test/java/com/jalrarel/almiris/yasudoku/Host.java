package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarel.sudoku.Sudoku3;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: starts the screens as Android would and reads what they show.
 */
class Host {
    static final int[] REGIONS = {R.id.s99Region0, R.id.s99Region1, R.id.s99Region2, R.id.s99Region3,
        R.id.s99Region4, R.id.s99Region5, R.id.s99Region6, R.id.s99Region7, R.id.s99Region8};
    static final int[] CELLS = {R.id.c00, R.id.c01, R.id.c02, R.id.c10, R.id.c11, R.id.c12, R.id.c20,
        R.id.c21, R.id.c22};

    /** Starts the activity of the manifest's launcher intent and waits for its first puzzle. */
    static ActivityController<? extends Activity> launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        waitForGeneration(controller.get());
        return controller;
    }

    static void waitForGeneration(Activity a) throws InterruptedException {
        idleUntil(() -> a.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    /** Runs the main looper until done holds, while the background threads work. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static View cell(Activity a, int l, int c) {
        return a.findViewById(REGIONS[Sudoku3.REGIONS[l * 9 + c]]).findViewById(CELLS[Sudoku3.REGIONS_OFFSET[l * 9 + c]]);
    }

    /** What a cell or a key shows: its text, or the name of its picture, or "". */
    static String shows(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        ImageView iv = (ImageView) v;
        if (iv.getDrawable() == null) {
            return "";
        }
        return v.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    /** The digit a cell shows, from its text or from its picture's place in its theme; 0 if empty. */
    static int digit(View v) {
        String s = shows(v);
        for (int[] theme : YaSudokuView.ICON_THEMES) {
            for (int k = 0; k < 9; k++) {
                if (s.equals(v.getResources().getResourceEntryName(theme[k]))) return k + 1;
            }
        }
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** The grid as 81 digits, 0 for an empty cell. */
    static String grid(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 81; i++) sb.append(digit(cell(a, i / 9, i % 9)));
        return sb.toString();
    }

    static int filledCells(Activity a) {
        return 81 - grid(a).replaceAll("[1-9]", "").length();
    }

    /** Appends what each visible leaf view under v shows, in layout order. */
    static void describe(View v, StringBuilder sb) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        } else if (v.getVisibility() == View.VISIBLE) {
            sb.append("[" + (v instanceof ProgressBar ? "progress" : shows(v)) + "] ");
        }
    }
}
