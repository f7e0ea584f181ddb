package unnamed;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class on the emulated phone: MicroEmulator's headless runner starts com.MainMIDlet
 * (240x320, record stores in memory) once per JVM, and the test class is loaded by the MIDlet's own
 * class loader, so the tests call the game classes as the MIDlet sees them, resource lookups
 * included.
 */
public final class OnPhone extends BlockJUnit4ClassRunner {
    private static ClassLoader midletLoader;

    public OnPhone(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    /**
     * Synchronized and cached, so the emulator starts only once per JVM and every later test class
     * reuses the same MIDlet loader.
     */
    private static synchronized Class<?> load(Class<?> testClass) throws Exception {
        if (midletLoader == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "com.MainMIDlet"});
            MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
            midletLoader = midlet.getClass().getClassLoader();
            // JUnit's annotations must be the runner's own, or it finds no tests.
            Method shared = midletLoader.getClass().getMethod("disableClassPreporcessing", String.class);
            String[] names = {"Test", "Before", "After", "BeforeClass", "AfterClass", "Ignore", "Rule", "ClassRule"};
            for (int i = 0; i < names.length; i++) {
                shared.invoke(midletLoader, "org.junit." + names[i]);
            }
        }
        // Loading by name through the MIDlet loader gives the copy of the test class whose game
        // references resolve inside the MIDlet.
        return midletLoader.loadClass(testClass.getName());
    }
}
