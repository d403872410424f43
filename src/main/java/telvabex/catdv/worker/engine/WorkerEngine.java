package telvabex.catdv.worker.engine;

import java.util.ArrayList;
import java.util.List;

public class WorkerEngine {

    /**
     * Stops the worker, which is every other live non-daemon thread of this JVM.
     *
     * @param interrupt interrupt each worker thread
     * @param wait wait until each worker thread has ended
     */
    public static void stop(boolean interrupt, boolean wait) {
        List<Thread> workers = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Skipping the calling thread keeps join from waiting on itself forever; daemon
            // threads are left out since they don't keep the JVM alive.
            if (thread != Thread.currentThread() && !thread.isDaemon() && thread.isAlive()) {
                workers.add(thread);
            }
        }
        // Interrupt them all before waiting, so a thread waiting on another one also ends
        if (interrupt) {
            for (Thread thread : workers) {
                thread.interrupt();
            }
        }
        if (wait) {
            try {
                for (Thread thread : workers) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the remaining joins early; the flag is set again so the caller
                // still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
