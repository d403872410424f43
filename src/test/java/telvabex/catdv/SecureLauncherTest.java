/*
 * Starts SecureLauncher in child JVMs and checks their exit codes and merged output. The nested
 * Main is what catdv.mainClass names: it prints its arguments and its class loader's class, so a
 * test can tell whether the launcher loaded it.
 */
package telvabex.catdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureLauncherTest {

    /**
     * Both output folders, so classes from the test tree such as Main load from the plain class
     * path.
     */
    public static final String CLASSES = "target/classes" + File.pathSeparator + "target/test-classes";
    private static final String LAUNCHER = SecureLauncher.class.getName();
    private static final String MAIN = "-Dcatdv.mainClass=" + Main.class.getName();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Started by the launcher in a child JVM. */
    public static class Main {
        public static void main(String[] args) {
            System.out.println("Main " + Arrays.toString(args) + " " + Main.class.getClassLoader().getClass().getName());
        }
    }

    /** Runs java with the given class path and arguments, checks its exit code and returns all it printed. */
    public static String run(int exitCode, String classPath, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", classPath));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so one stream holds all messages.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(SecureLauncher.readFully(process.getInputStream()));
        assertEquals(out, exitCode, process.waitFor());
        return out;
    }

    @Test
    public void launchesJadClassWithItsArguments() throws Exception {
        String name = Main.class.getName().replace('.', '/');
        File jad = new File(folder.getRoot(), name + SecureLauncher.JAD_EXTENSION);
        jad.getParentFile().mkdirs();
        // Main's compiled bytes are copied into a .jad file under the temporary folder, which is
        // the only place Main can come from, since test-classes is not on this class path.
        try (InputStream in = Main.class.getResourceAsStream("/" + name + ".class")) {
            Files.write(jad.toPath(), SecureLauncher.readFully(in));
        }
        String out = run(0, "target/classes" + File.pathSeparator + folder.getRoot(), "-Dcatdv.dll",
                "-Djava.library.path=target/native", MAIN, LAUNCHER, "a", "b c");
        // Expecting the launcher's own class name as the loader shows that Main was loaded through
        // SecureLauncher.
        assertTrue(out, out.contains("Main [a, b c] " + LAUNCHER));
    }

    @Test
    public void launchBranches() throws Exception {
        String out = run(1, "target/classes", LAUNCHER);
        assertTrue(out, out.contains("Main class not specified") && out.contains("java.version="));

        out = run(1, "target/classes", "-Dcatdv.launcher.silent", LAUNCHER);
        assertTrue(out, out.contains("Main class not specified") && !out.contains("java.version="));

        out = run(1, "target/classes", "-Dcatdv.mainClass=no.Such", LAUNCHER);
        assertTrue(out, out.contains("Failed to secure load no/Such"));

        // The library path is an empty temporary folder, so loading the native library fails; the
        // launcher still reports it, prints java.version and runs Main with exit code 0.
        out = run(0, CLASSES, "-Dcatdv.dll", "-Djava.library.path=" + folder.getRoot(), MAIN, LAUNCHER, "x");
        assertTrue(out, out.contains("Failed to load CatDV native library") && out.contains("java.version=")
                && out.contains("Main [x]"));
    }
}
