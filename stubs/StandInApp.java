/*
 * Stand-in for the protected application that SecureLauncher starts from a ".jad" class: it prints
 * its arguments, runs until it is interrupted, then prints that it stopped and returns.
 */
public class StandInApp {

    public static void main(String[] args) {
        System.out.println("StandInApp args=" + java.util.Arrays.toString(args));
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            System.out.println("StandInApp stopped");
        }
    }
}
