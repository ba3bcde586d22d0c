/*
 * Waits for a condition while driving the main looper, and fails the test with "timed out" if it
 * hasn't held within 30 s of wall time.
 */
package cn.com.rallato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, as the UI thread would while work ends; its clock
 * moves on with the time waited, so delayed messages come due.
 */
public final class MainLooper {

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the looper clock 10 ms and really sleeps 10 ms, so looper messages
            // and background threads both progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Runs whatever is already due once more, even when the condition held at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
