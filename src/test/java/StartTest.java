/*
 * Starts the MIDlet and waits for loading to finish, then checks that the menus exist, the level
 * is at its default and the prompt blinks off and back on.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest {

	@Test
	public void titleLoadsAndItsPromptBlinks() throws Exception {
		GameCanvas c = Phone.start();
		assertNotNull(GameCanvas.getItems(c));
		assertEquals(GameCanvas.defaultTarget(), GameCanvas.getLevel(c));
		boolean on = GameCanvas.blinkOn;
		Phone.await(() -> GameCanvas.blinkOn != on);
		Phone.await(() -> GameCanvas.blinkOn == on);
	}
}
