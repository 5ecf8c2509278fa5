/*
 * Plays rounds on one shared canvas, starting each from the main menu through play() and leaving
 * it through the pause menu's Menu line, so the next test finds the main menu again. The tests
 * check the head's bounds, the held-key hand and its clamp at the edges, a round ending when its
 * time runs out, and that a round left early stops counting and moving. The last test times its
 * exit just after a tick to show that the next round counts only once a second.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoundTest {

	static GameCanvas c;

	@BeforeClass
	public static void toTheMenu() throws Exception {
		c = Phone.menu();
	}

	static void play() throws Exception {
		Phone.toPlay(c);
		Phone.open(c, Canvas.FIRE, 4);
	}

	@Test
	public void headBouncesWithinTheArea() throws Exception {
		play();
		int x = GameCanvas.getX(c);
		Phone.await(() -> {
			assertTrue(GameCanvas.getX(c) >= GameCanvas.minX && GameCanvas.getX(c) <= GameCanvas.maxX);
			assertTrue(GameCanvas.getPos(c) >= 0 && GameCanvas.getPos(c) <= GameCanvas.getMaxHeight());
			// Bounds are checked on every poll, and the wait ends once vx turns negative, after a
			// bounce off the right side.
			return GameCanvas.getVx(c) < 0;
		});
		assertTrue(GameCanvas.getX(c) != x);
		Phone.leave(c);
	}

	@Test
	public void heldKeyMovesTheHandUpToTheEdge() throws Exception {
		play();
		// FIRE sets the hand running.
		Phone.press(c, Canvas.FIRE);
		assertTrue(GameCanvas.isRunning(c));
		c.keyPressed(c.getKeyCode(Canvas.RIGHT));
		// 228 is 240 minus half the hand's width, where clampPointer stops it; speed has grown
		// while the key was held.
		Phone.await(() -> GameCanvas.getPointerX(c) == 240 - 12);
		assertTrue(GameCanvas.getSpeed(c) > 1);
		Thread.sleep(200);
		// Holding longer does not move it past the edge.
		assertEquals(240 - 12, GameCanvas.getPointerX(c));
		c.keyReleased(c.getKeyCode(Canvas.RIGHT));
		// 1 goes up and left
		c.keyPressed(Canvas.KEY_NUM1);
		// Both coordinates reach the top-left limit of the clamp.
		Phone.await(() -> GameCanvas.getPointerX(c) == 12 && GameCanvas.getPointerY(c) == 12);
		c.keyReleased(Canvas.KEY_NUM1);
		Phone.press(c, Canvas.FIRE);
		assertTrue(!GameCanvas.isRunning(c));
		Phone.leave(c);
	}

	@Test
	public void roundEndsOnTheMenuAtPlayWhenItsTimeRunsOut() throws Exception {
		play();
		GameCanvas.setCountdown(c, 2);
		Phone.await(() -> GameCanvas.mode() == 3 && Phone.idle(c));
		assertEquals(0, GameCanvas.getTarget(c));
		assertEquals(0, GameCanvas.getCountdown(c));
	}

	@Test
	public void roundLeftThroughThePauseMenuCountsNoMore() throws Exception {
		play();
		Thread.sleep(1200);
		// the countdown holds while the pause menu shows, and Continue goes on with the same round
		c.keyPressed(Canvas.KEY_POUND);
		Phone.await(() -> GameCanvas.mode() == 5 && Phone.idle(c));
		int left = GameCanvas.getCountdown(c);
		assertTrue(left < 20);
		Thread.sleep(1200);
		assertEquals(left, GameCanvas.getCountdown(c));
		Phone.open(c, Canvas.FIRE, 4);
		// Continue keeps the same round, so the count does not restart at 20.
		assertTrue(GameCanvas.getCountdown(c) <= left);
		Phone.leave(c);
		// the head stops
		int x = GameCanvas.getX(c);
		Thread.sleep(300);
		assertEquals(x, GameCanvas.getX(c));
		// a round left just after a tick, while its countdown sleeps, and the next one started at once
		play();
		int now = GameCanvas.getCountdown(c);
		Phone.await(() -> GameCanvas.getCountdown(c) != now);
		long tick = System.currentTimeMillis();
		c.keyPressed(Canvas.KEY_POUND);
		Phone.await(() -> GameCanvas.mode() == 5 && Phone.idle(c));
		Phone.press(c, Canvas.DOWN);
		// Leaves about 1.05 seconds after the last tick, just past when the old countdown would
		// tick again, then starts the next round at once.
		Thread.sleep(Math.max(0, tick + 1050 - System.currentTimeMillis()));
		Phone.open(c, Canvas.FIRE, 3);
		play();
		// counts once a second
		int start = GameCanvas.getCountdown(c);
		Thread.sleep(3100);
		// At one tick a second, 3.1 seconds allow at most 4; a larger drop would mean more than
		// one countdown ticking.
		assertTrue(start - GameCanvas.getCountdown(c) <= 4);
		Phone.leave(c);
	}
}
