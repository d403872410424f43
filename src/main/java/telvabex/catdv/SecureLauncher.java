/*
 * Starts an application whose main class is named by the catdv.mainClass system property, loading
 * it through this custom class loader. The static initializer first loads a native library on Mac,
 * or when catdv.dll is set, because the native defineClass method needs it. main installs a loader
 * instance as the thread context loader, loads the class and reflectively calls its main with the
 * same arguments. findClass reads each class's bytes from a resource with a .jad suffix and hands
 * them to the native method. On any failure the launcher prints diagnostics and exits with status
 * 1.
 */
package telvabex.catdv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SecureLauncher extends ClassLoader {

    public static final String COPYRIGHT_NOTICE = "Copyright (C) Acme Widgets Inc. All rights reserved. Reverse engineering prohibited by law.\nPlease respect copyright: shoplifters will be killed and eaten!";
    public static final boolean DEBUG = false;
    public static final String JAD_EXTENSION = ".jad";

    /**
     * Set in the static initializer to the loader of this class and used as the parent of each
     * instance, so classes that loader can find are delegated to it before findClass runs.
     */
    private static ClassLoader parentLoader;

    public static ClassLoader getParentLoader() {
        return parentLoader;
    }

    static {
        try {
            parentLoader = SecureLauncher.class.getClassLoader();

            // On 64-bit non-Mac platforms we load a different library
            boolean is64Bit = System.getProperty("sun.arch.data.model", "32").equals("64");

            boolean isMac = System.getProperty("os.name").startsWith("Mac");
            boolean silent = System.getProperty("catdv.launcher.silent") != null;
            // Without the library, calls to the native defineClass fail with UnsatisfiedLinkError.
            // For example, 64-bit Windows with catdv.dll set loads CatDV64, while a Mac loads
            // CatDV whatever its data model.
            if (isMac || System.getProperty("catdv.dll") != null) {
                if (isMac || !is64Bit) {
                    if (!silent) {
                        System.out.println("Load CatDV library");
                    }
                    System.loadLibrary("CatDV");
                } else {
                    if (!silent)
                        System.out.println("Load CatDV64 library");
                    System.loadLibrary("CatDV64");
                }
            }
        } catch (Throwable ex) {
            // Throwable is caught so the class still initializes, and the dumped properties show
            // the os.name and data model values that chose the library.
            System.out.println("Failed to load CatDV native library: " + ex);
            dumpProperties();
        }
    }

    private static void dumpProperties() {
        Properties properties = System.getProperties();
        List keys = new ArrayList(properties.keySet());
        Collections.sort(keys);
        for (Object key : keys ) {
            Object value = properties.get(key);
            System.out.println(key + "=" + value);
        }
    }

    public static void main(String[] args) {
        boolean silent = System.getProperty("catdv.launcher.silent") != null;
        try {
            String mainClassName = System.getProperty("catdv.mainClass");
            SecureLauncher launcher = new SecureLauncher();
            // This is set before the main class loads, so code that asks the context loader for
            // classes goes through this launcher.
            Thread.currentThread().setContextClassLoader(launcher);
            if (!silent) {
                System.out.println("Attempting to load main class " + mainClassName);
                System.out.println("lib=" + launcher.findLibrary("CatDV"));
                System.out.println("args=" + args.length);
            }
            if (mainClassName == null) {
                throw new NullPointerException("Main class not specified");
            }
            // loadClass asks the parent first and only then falls back to findClass.
            Class mainClass = launcher.loadClass(mainClassName);
            if (mainClass == null) {
                throw new NullPointerException("Main class not found");
            }
            Method method = mainClass.getMethod("main", String[].class);
            method.invoke(null, new Object[] { args });
        } catch (Throwable ex) {
            // In silent mode the trace goes to stderr and the process exits at once, with no
            // property dump or dialog.
            if (silent) {
                ex.printStackTrace();
                System.exit(1);
            }
            ex.printStackTrace(System.out);
            System.out.println("Dumping properties...");
            dumpProperties();
            ex.printStackTrace();
            // The dialog is shown only when java.awt.headless is not "true".
            if (!Boolean.getBoolean("java.awt.headless")) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                PrintStream out = new PrintStream(bout);
                ex.printStackTrace(out);
                JOptionPane.showMessageDialog(null, "Failed to launch " + bout);
            }
            System.exit(1);
        }
    }

    public static native Class defineClass(String name, byte b[], int off, int len, ClassLoader loader);

    private SecureLauncher() {
        super(parentLoader);
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        try {
            // Dots become slashes to form the resource path, so a.b.C is read from a/b/C.jad. The
            // slash form is also what gets passed to defineClass.
            name = name.replace('.', '/');
            InputStream in = getResourceAsStream(name + JAD_EXTENSION);
            if (in == null) {
                System.err.println("Failed to secure load " + name);
                throw new ClassNotFoundException(name);
            }
            byte b[] = readFully(in);
            in.close();
            return defineClass(name, b, 0, b.length, this);
        } catch (IOException e) {
            // After the trace is printed, control falls through to the ClassNotFoundException
            // below.
            e.printStackTrace();
        }
        throw new ClassNotFoundException(name);
    }

    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte buffer[] = new byte[8192];
        int n;
        // This reads chunks of up to 8192 bytes, stopping when read returns -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            bout.write(buffer, 0, n);
        }
        return bout.toByteArray();
    }
}
