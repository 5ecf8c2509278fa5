/*
 * Checks the menu screens on one canvas shared from the main menu: fade levels per screen,
 * remembered lines after Back, two-row help lines, the sound toggle's highlight, carousel
 * wrapping, pickIndex on negatives, and TextWrapper's width and break rules. The tests that move
 * through menus end back on the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest {

	static GameCanvas c;

	@BeforeClass
	public static void toTheMenu() throws Exception {
		c = Phone.menu();
	}

	@Test
	public void helpAndBackLandOnTheRememberedLine() throws Exception {
		Phone.toPlay(c);
		// On the main menu the level rests at the default of 255.
		assertEquals(GameCanvas.defaultTarget(), GameCanvas.getLevel(c));
		Phone.press(c, Canvas.DOWN);
		Phone.press(c, Canvas.DOWN);
		Phone.await(() -> Phone.idle(c));
		// Two DOWNs from Play reach Help, where the level fades to 210.
		Phone.open(c, Canvas.FIRE, 89);
		assertEquals(GameCanvas.helpTarget(), GameCanvas.getLevel(c));
		// help's longer lines take two rows
		assertNotNull(GameCanvas.getLinesB(c)[1]);
		Phone.press(c, Canvas.UP);
		Phone.open(c, Canvas.FIRE, 3);
		assertEquals(2, GameCanvas.getTarget(c));
		assertEquals(GameCanvas.defaultTarget(), GameCanvas.getLevel(c));
		// help opens at its remembered line, Back
		Phone.open(c, Canvas.FIRE, 89);
		Phone.open(c, Canvas.FIRE, 3);
	}

	@Test
	public void scrollOpensTheLineItStopsOnAndWraps() throws Exception {
		Phone.toPlay(c);
		Phone.press(c, Canvas.DOWN);
		// A nonzero delta shows the carousel sliding between lines.
		Phone.await(() -> GameCanvas.getDelta(c) != 0);
		Phone.await(() -> Phone.idle(c));
		Phone.open(c, Canvas.FIRE, 6);
		// the sound line flips, highlighted for a moment
		Phone.press(c, Canvas.FIRE);
		assertFalse(GameCanvas.soundEnabled);
		Phone.await(() -> GameCanvas.pulsing);
		Phone.await(() -> !GameCanvas.pulsing);
		Phone.press(c, Canvas.FIRE);
		assertTrue(GameCanvas.soundEnabled);
		Phone.press(c, Canvas.DOWN);
		Phone.open(c, Canvas.FIRE, 3);
		Phone.press(c, Canvas.UP);
		Phone.press(c, Canvas.UP);
		Phone.await(() -> Phone.idle(c));
		assertEquals("Exit", GameCanvas.getLines(c)[GameCanvas.pickIndex(GameCanvas.getCurrent(c), 4)]);
	}

	@Test
	public void pickIndexWrapsAnyLine() {
		// -1 and -5 both wrap to 3, and 9 to 1, in a 4-line menu.
		assertEquals(3, GameCanvas.pickIndex(-1, 4));
		assertEquals(3, GameCanvas.pickIndex(-5, 4));
		assertEquals(1, GameCanvas.pickIndex(9, 4));
	}

	@Test
	public void wrapKeepsRowsWithinTheWidthAndBreaksAtSpaces() {
		Font font = Font.getDefaultFont();
		String text = "Fire holds the bouncing head; the keys then move the hand.";
		// Every row must fit 100 pixels, end at a space or at the text's end, keep x at 5, and
		// step down one font height from y 7.
		int[][] rows = GameCanvas.textWrapper(c).wrap(text, 100, 5, 7);
		assertTrue(rows.length > 2);
		for (int i = 0; i < rows.length; ++i) {
			assertTrue(font.substringWidth(text, rows[i][0], rows[i][1] - rows[i][0]) <= 100);
			assertTrue(rows[i][1] == text.length() || text.charAt(rows[i][1]) == ' ');
			assertEquals(5, rows[i][2]);
			assertEquals(7 + i * font.getHeight(), rows[i][3]);
		}
	}
}
