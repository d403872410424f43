/*
 * Checks in a child JVM that ServiceStopper.stopApplication ends a running worker thread before
 * the JVM exits, by matching the order of its output.
 */
package telvabex.catdv.worker;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telvabex.catdv.SecureLauncherTest;

public class ServiceStopperTest {

    /** A worker thread that runs until it is interrupted, then the stop entry. */
    public static class Main {
        public static void main(String[] args) {
            // Non-daemon, so the child JVM cannot exit while this thread still sleeps.
            new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    System.out.println("worker ended");
                }
            }).start();
            ServiceStopper.stopApplication(new String[0]);
        }
    }

    /**
     * The timeout fails the test if the child never exits.
     */
    @Test(timeout = 60000)
    public void stopEndsTheWorkerBeforeExiting() throws Exception {
        String out = SecureLauncherTest.run(0, SecureLauncherTest.CLASSES, Main.class.getName());
        assertTrue(out, out.matches("(?s).*Got request to stop Windows worker service.*worker ended.*"));
    }
}
