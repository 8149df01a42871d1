package com.jalrarel.almiris.yasudoku;

import android.app.Activity;

import com.jalrarel.almiris.util.HttpInstallLogTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the launcher would, lets it finish its first puzzle and prints its screen:
 * mvn test -Dtest=GameStart -Dinstall.log.url=http://localhost:6070/android_install_log/
 * A second start follows on the same device data: it restores the game and sends no report.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> first = Host.launch();
        Activity a = first.get();
        StringBuilder sb = new StringBuilder(a.getTitle() + "\n");
        for (int l = 0; l < 9; l++) {
            for (int c = 0; c < 9; c++) {
                String s = Host.shows(Host.cell(a, l, c));
                sb.append(String.format("%-16s", s.isEmpty() ? "." : s));
            }
            sb.append("\n");
        }
        Host.describe(a.findViewById(R.id.s99Keyboard), sb);
        sb.append("\ninstall report stored: " + !HttpInstallLogTask.shouldRun(a));
        first.pause().stop().destroy();
        sb.append("\nsecond start sends a report: " + HttpInstallLogTask.shouldRun(a));
        Host.launch();
        System.out.println(sb);
    }
}
