/*
 * Builds the generator screen through Robolectric from an intent that carries only its class name,
 * runs it through setup, and prints what each visible leaf view under the content root shows.
 */
package com.jalrarel.almiris.yasudoku;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the generator screen by its class name and prints its screen:
 * mvn test -Dtest=GeneratorStart
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratorStart {

    @Test
    public void start() throws Exception {
        String name = "com.jalrarel.almiris.yasudoku.YaSudokuGeneratorActivity";
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // The class is loaded by name at run time, so a missing class fails here with
        // ClassNotFoundException.
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        StringBuilder sb = new StringBuilder();
        Host.describe(a.findViewById(android.R.id.content), sb);
        System.out.println(sb);
    }
}
