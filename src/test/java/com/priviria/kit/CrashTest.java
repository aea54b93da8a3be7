/*
 * Checks the crash path end to end: an exception left uncaught on a new thread must start
 * CrashActivity with a report, and pressing back there must start MainActivity and finish the
 * crash screen.
 */
package com.priviria.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviria.kit.activity.CrashActivity;
import com.priviria.kit.activity.MainActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    /** Keeps the crash handler's System.exit from ending the test's JVM. */
    static class NoExit extends SecurityManager {
        /**
         * Allows every other check, so the test can still clear the manager afterwards and
         * otherwise runs as normal.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here ends the exit call on the crashing thread instead of the process, so
            // join returns and the JVM keeps running.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void uncaughtExceptionOpensTheReportAndBackReopensMain() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        System.setSecurityManager(new NoExit());
        try {
            thread.start();
            thread.join();
        } finally {
            // Cleared in finally so the manager never stays on for later tests.
            System.setSecurityManager(null);
        }

        // The start is recorded on the application's shadow, not on an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        ViewGroup content = crash.findViewById(android.R.id.content);
        // The report's TextView sits three levels under the content root, each time as the first
        // child.
        String report = ((TextView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(report, report.startsWith("BRAND="));
        assertTrue(report, report.contains("Version=1.0(1)"));
        assertTrue(report, report.contains("IllegalStateException: boom"));

        crash.onBackPressed();
        Intent back = shadowOf(crash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }
}
