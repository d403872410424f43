package telvabex.catdv.worker;

import telvabex.catdv.worker.engine.WorkerEngine;

public class ServiceStopper {

    /**
     * Stops the Windows worker service and exits the JVM.
     *
     * @param args not used
     */
    public static void stopApplication(String[] args) {
        System.out.println("Got request to stop Windows worker service");
        // Stop the worker before exiting
        WorkerEngine.stop(true, true);
        System.exit(0);
    }

}
