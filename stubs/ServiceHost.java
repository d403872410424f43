/*
 * Stand-in for the Windows service host, which is Windows-only: it starts the worker service through
 * SecureLauncher on a thread of its own, waits for a line on standard input (the stop request), then
 * calls the service's stop entry from its main thread.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import telvabex.catdv.SecureLauncher;
import telvabex.catdv.worker.ServiceStopper;

public class ServiceHost {

    public static void main(String[] args) throws Exception {
        new Thread(() -> SecureLauncher.main(args)).start();
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        ServiceStopper.stopApplication(args);
    }
}
