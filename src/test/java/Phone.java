import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import static org.junit.Assert.assertTrue;

// starts the real MIDlet headless, once a test JVM, and works its keys
public class Phone {

	public static GameCanvas start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "Main"});
		await(() -> Main.currentMidlet != null && Display.getDisplay(Main.currentMidlet).getCurrent() != null);
		GameCanvas c = (GameCanvas) Display.getDisplay(Main.currentMidlet).getCurrent();
		await(() -> GameCanvas.mode() == 0 && GameCanvas.getPosition(c) == 100);
		return c;
	}

	// the title, then the main menu at rest
	public static GameCanvas menu() throws Exception {
		GameCanvas c = start();
		press(c, Canvas.FIRE);
		await(() -> GameCanvas.mode() == 3 && idle(c));
		return c;
	}

	// the main menu at Play, its first line
	public static void toPlay(GameCanvas c) throws Exception {
		// The main menu has four lines; the target is unbounded until wrapped here.
		while (GameCanvas.pickIndex(GameCanvas.getTarget(c), 4) != 0) {
			press(c, Canvas.DOWN);
		}
		await(() -> idle(c));
	}

	// a round left through # and the pause menu's Menu line
	public static void leave(GameCanvas c) throws Exception {
		// # is a raw key code, not a game action; Down then picks the pause menu's Menu line.
		c.keyPressed(Canvas.KEY_POUND);
		await(() -> GameCanvas.mode() == 5 && idle(c));
		press(c, Canvas.DOWN);
		open(c, Canvas.FIRE, 3);
	}

	public static boolean idle(GameCanvas c) {
		// Not busy, and on the main menu the carousel has settled on its target.
		return !GameCanvas.busy && (GameCanvas.mode() != 3 || GameCanvas.getCurrent(c) == GameCanvas.getTarget(c) && GameCanvas.getDelta(c) == 0);
	}

	/**
	 * A tap: press and release at once. Tests that need a held key call keyPressed alone.
	 */
	public static void press(GameCanvas c, int action) {
		c.keyPressed(c.getKeyCode(action));
		c.keyReleased(c.getKeyCode(action));
	}

	// a screen switch, then rest
	public static void open(GameCanvas c, int action, int screen) throws Exception {
		press(c, action);
		await(() -> GameCanvas.mode() == screen && idle(c));
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
