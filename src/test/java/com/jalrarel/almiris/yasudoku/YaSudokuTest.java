package com.jalrarel.almiris.yasudoku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YaSudokuTest {

    @Test
    public void firstStartShowsANewPuzzleOf31Clues() throws Exception {
        Activity a = Host.launch().get();
        assertEquals(31, Host.filledCells(a));
    }
}
