import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless in the test's JVM and reaches the canvas's fields.
 */
final class Emulator {
    static EMidlet midlet;
    static JellyGame canvas;

    static void start() throws Exception {
        new Thread(new Runnable() {
            public void run() {
                // Headless runs on its own thread so this one can go on and poll for the MIDlet
                // and its first screen.
                Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "EMidlet"});
            }
        }).start();
        // Both checks are needed. The MIDlet becomes current before it sets a Displayable, and the
        // canvas cast below needs one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() instanceof EMidlet
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null;
            }
        });
        midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (JellyGame) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts, taps English after a second on the language menu and waits for the painted menu. */
    static void startToMenu() throws Exception {
        start();
        Thread.sleep(1200);
        canvas.pointerPressed(205, 160);
        waitForMenu();
    }

    /** Waits for the menu and its first paint, which its keys need. */
    static void waitForMenu() throws Exception {
        waitForState(9);
        // equals is used, so the expected value must be boxed as the field's type: Integer 5, not
        // Long.
        waitUntil("menuItemCount", 5);
    }

    /** Waits for the MIDlet to end. */
    static void waitForExit() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() == null;
            }
        });
    }

    /** Paints the canvas into an image of the screen's size. */
    static Image paint() {
        Image shot = Image.createImage(240, 320);
        canvas.paint(shot.getGraphics());
        return shot;
    }

    /** Runs the steps on the emulator's event thread, between its paints, and waits for them. */
    static void onEventThread(final Runnable steps) throws Exception {
        // This is a one-element array because the anonymous class can only capture final locals,
        // yet must report back.
        final boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                steps.run();
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    static void waitUntil(final String field, final Object value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.equals(get(field));
            }
        });
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.state == state;
            }
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 15 s an AssertionError fails the test instead of letting it hang. The condition is
        // polled every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        // The cast is unchecked. A wrong type at the caller fails there with ClassCastException,
        // not here.
        return (T) field(name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search climbs to Object and
        // rethrows there. setAccessible lets private fields be read and set.
        for (Class<?> c = canvas.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }
}
