package com.valmezo.itmooc.itmoocandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app from the manifest's launcher: the splash counts 3, 2, 1 and opens the next
 * screen, which is printed. The README runs this against a running backend stand-in.
 */
public class AppStartTest extends AppTest {

    @Test
    public void splashCountsDownThenOpensTheNextScreen() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof MainActivity);
        assertTrue(app() instanceof MyApplication);
        TextView lastTime = splash.findViewById(R.id.last_time);
        assertEquals("3", lastTime.getText().toString());
        advance(1000);
        assertEquals("2", lastTime.getText().toString());
        advance(1000);
        assertEquals("1", lastTime.getText().toString());
        waitFor(() -> !app().getCsrfToken().isEmpty());
        advance(1000);
        Activity next = next(splash);
        System.out.println("screen: " + next.getClass().getSimpleName());
        assertTrue(next instanceof LoginActivity);
    }
}
