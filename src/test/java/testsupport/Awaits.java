/*
 * Polls a condition until it holds, running the main looper's posted tasks between checks, and
 * fails the test after 20 seconds.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that crosses threads (network answers posted to the main looper). */
public class Awaits {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached within 20 s");
            }
            // Runs what other threads posted to the main looper; without this, answers posted
            // there would never be handled while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
