/*
 * Drives the real MIDlet through Phone to check the music player's states, pausing and resuming a
 * round, and exit. All tests share one canvas from the main menu and run in name order, so the
 * exit test comes last and each test before it returns to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// music, pause and resume, then exit last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeTest {

	static GameCanvas c;

	@BeforeClass
	public static void toTheMenu() throws Exception {
		c = Phone.menu();
	}

	@Test
	public void musicPlaysAfterTheTitleAndTheSoundLineStopsIt() throws Exception {
		assertTrue(GameCanvas.ready);
		Phone.await(() -> GameCanvas.player.getState() == Player.STARTED);
		// DOWN from Play reaches Options, and the sound line there is first.
		Phone.press(c, Canvas.DOWN);
		Phone.await(() -> Phone.idle(c));
		Phone.open(c, Canvas.FIRE, 6);
		Phone.press(c, Canvas.FIRE);
		// Switching sound off leaves the player prefetched but not started; switching it on starts
		// it again.
		Phone.await(() -> GameCanvas.player.getState() == Player.PREFETCHED);
		Phone.press(c, Canvas.FIRE);
		Phone.await(() -> GameCanvas.player.getState() == Player.STARTED);
		Phone.press(c, Canvas.DOWN);
		Phone.open(c, Canvas.FIRE, 3);
	}

	@Test
	public void pauseStopsMusicAndCountdownAndResumeGoesOn() throws Exception {
		Phone.toPlay(c);
		Phone.open(c, Canvas.FIRE, 4);
		// Calls the MIDlet's lifecycle methods directly, as the platform would.
		Main.currentMidlet.pauseApp();
		assertTrue(GameCanvas.paused);
		Phone.await(() -> GameCanvas.player.getState() != Player.STARTED);
		int left = GameCanvas.getCountdown(c);
		Thread.sleep(1200);
		// While paused, the countdown holds through more than a second.
		assertEquals(left, GameCanvas.getCountdown(c));
		Main.currentMidlet.startApp();
		assertFalse(GameCanvas.paused);
		Phone.await(() -> GameCanvas.player.getState() == Player.STARTED);
		Phone.await(() -> GameCanvas.getCountdown(c) < left);
		Phone.leave(c);
	}

	@Test
	public void quitThroughTheExitLine() throws Exception {
		// One UP from Play wraps to Exit, the last line.
		Phone.press(c, Canvas.UP);
		Phone.await(() -> Phone.idle(c));
		// The reference is kept because exit clears the static field.
		Player player = GameCanvas.player;
		Phone.press(c, Canvas.FIRE);
		Phone.await(() -> GameCanvas.released);
		assertEquals(-1, GameCanvas.mode());
		assertEquals(0, GameCanvas.getLevel(c));
		assertTrue(GameCanvas.finished && GameCanvas.exiting && GameCanvas.stopped);
		assertEquals(Player.CLOSED, player.getState());
		assertNull(GameCanvas.player);
		// Waits until the emulator no longer runs this MIDlet.
		Phone.await(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main));
	}
}
