import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/** Runs EMidlet in MicroEmulator, in-process and headless, and drives its screen as the emulator does. */
final class Phone {
    static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    private static boolean started;

    /** The running game: the emulator is started once, and the host starts the MIDlet again after it ended. */
    static synchronized GameScreen screen() {
        if (!started) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "EMidlet"});
            started = true;
        } else if (!(current() instanceof GameScreen)) {
            sleep(500); // the host's own ending of the MIDlet goes on for a moment
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitUntil(() -> current() instanceof GameScreen, 5000);
        return (GameScreen) current();
    }

    private static Object current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Ends the game through the menu's Exit row and lets the host start it again. */
    static GameScreen restart() {
        GameScreen old = select(toMenu(screen()), BaseGameCanvas.STATE_EXIT);
        old.keyPressed(Canvas.KEY_NUM5);
        waitUntil(() -> !(current() instanceof GameScreen), 3000);
        return screen();
    }

    /** Gives the phone a screen of another size and starts the game again on it. */
    static GameScreen restartAt(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        return restart();
    }

    /** Brings the game to the main menu with the keys a player would use. */
    static GameScreen toMenu(GameScreen g) {
        if (g.state == BaseGameCanvas.STATE_LANG_MENU) {
            press(g, Canvas.FIRE);
        }
        waitUntil(() -> g.state != BaseGameCanvas.STATE_SPLASH && g.state != BaseGameCanvas.STATE_SPLASH2, 6000);
        if (g.state == BaseGameCanvas.STATE_PLAY) {
            if (get(g, "confirmQuit").equals(Boolean.TRUE)) {
                g.keyPressed(STAR);
            }
            if (g.continueOffered) {
                g.keyPressed(STAR);
            }
        }
        if (g.state != BaseGameCanvas.STATE_MENU) {
            g.keyPressed(POUND);
        }
        waitUntil(() -> g.state == BaseGameCanvas.STATE_MENU, 2000);
        // Its keys wrap over the rows that its first paint counts.
        waitUntil(() -> get(g, "menuCount").equals(5), 2000);
        return g;
    }

    /** Moves the menu's selection down, with 8, to the given row. */
    static GameScreen select(GameScreen g, int row) {
        while (g.menuSelection != row) {
            g.keyPressed(Canvas.KEY_NUM8);
        }
        return g;
    }

    /** From the menu, opens Play with FIRE on the first row and waits for the first ticks. */
    static GameScreen play(GameScreen g) {
        select(toMenu(g), BaseGameCanvas.STATE_PLAY);
        press(g, Canvas.FIRE);
        waitUntil(() -> g.tickCount >= 2, 2000);
        return g;
    }

    static void press(GameScreen g, int gameAction) {
        g.keyPressed(g.getKeyCode(gameAction));
    }

    static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + millis + " ms");
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the game thread to run the given number of further ticks. */
    static void ticks(GameScreen g, int count) {
        int[] seen = {0};
        int[] last = {g.tickCount};
        waitUntil(() -> {
            if (g.tickCount != last[0]) {
                seen[0]++;
                last[0] = g.tickCount;
            }
            return seen[0] >= count;
        }, 200L * count + 1000);
    }

    /** The MIDlet's media players that are playing now. */
    static int startedPlayers() {
        int started = 0;
        for (Object p : ((java.util.List<?>) get(MIDletBridge.class, null, "players")).toArray()) {
            started += ((Player) p).getState() == Player.STARTED ? 1 : 0;
        }
        return started;
    }

    /** The RGB colour of a pixel of the emulator's screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * The RGB colour of a pixel of what the screen's paint draws. For a screen that repaints
     * itself without end, whose frames the emulator's screen shows only half drawn.
     */
    static int painted(GameScreen g, int x, int y) {
        Image shot = Image.createImage(g.getWidth(), g.getHeight());
        g.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The colour of one of the game's one-colour placeholder images. */
    static int colour(String path) throws Exception {
        int[] rgb = new int[1];
        Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void assertScreenShows(String path, int x, int y) throws Exception {
        int expected = colour(path);
        long end = System.currentTimeMillis() + 2000;
        while (pixel(x, y) != expected && System.currentTimeMillis() < end) {
            sleep(10);
        }
        assertEquals(Integer.toHexString(expected), Integer.toHexString(pixel(x, y)), path + " at " + x + "," + y);
    }

    static Object get(Object o, String name) {
        return get(o.getClass(), o, name);
    }

    static Object get(Class<?> c, Object o, String name) {
        try {
            return field(c, name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
