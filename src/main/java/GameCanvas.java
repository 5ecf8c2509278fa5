/*
 * Runs a phone game's screens on one full-screen canvas: a loading title, a scrolling main menu,
 * list menus, and a round in which a head bounces while keys steer a hand against a countdown. The
 * key handlers and choose decide what happens next and start numbered AClosure jobs. paint draws
 * whatever screen and state those jobs leave behind. Most state sits in instance fields reached
 * through static accessors that take the canvas, while the screen number and the flags are static,
 * so every thread sees one copy. prepare must build the menus before any key or paint reaches a
 * menu screen, because menuFor reads items.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {

	public static final int RESTART_TARGET = 200;

	/**
	 * Static, so every instance and thread sees the same values; busy makes keyPressed ignore
	 * input and isLocked reports it, and release raises finished, exitLoop, stopBlink and
	 * cancelled together.
	 */
	public static boolean busy, transitioning, finished, exitLoop, blinkOn, stopBlink, pulsing, cancelled, skipAdvance, pickFlag, paused, ready, exiting, stopped, released;
	public static boolean soundEnabled = true;
	public static int selectedIndex = -1;
	public static int blinkInterval = 500;
	public static int volume = 5;
	/**
	 * The head's horizontal range, checked by the tests; reset puts the head at minX.
	 */
	public static int minX = 0;
	public static int maxX = 200;
	public static Player player;
	// the round's loops (modes 6 and 50)
	public static Thread bounceLoop = new Thread(), countdownLoop = new Thread();

	/**
	 * The screen now shown: 0 title, 3 main menu, 4 round, 5 pause menu, 6 options, 89 help, and
	 * -1 after exit in the tests.
	 */
	private static int screen;

	public int target, total;
	public Hashtable cache;

	/**
	 * Gray value for all drawing, from 0 (black on black) to 255; the fade moves it toward a
	 * per-screen target.
	 */
	private int level;
	private Image brandLogo, arrows, title, heads, icons, hand;
	private boolean loaded;
	/**
	 * Loading progress from 0 to 100; at 100 the title takes any key.
	 */
	private int position;
	/**
	 * Once set, paint shows only this text and keyPressed ignores keys.
	 */
	private String error;
	private Vector items;
	/**
	 * The remembered line of each menu, indexed in the order of items.
	 */
	private int[] indexes;
	/**
	 * Per line, its first and second wrapped row as {begin, end, x, y}, with y relative to the
	 * line's top; the second is null when the line fits one row.
	 */
	private int[][] linesA, linesB;
	// what paint shows: the lines and both rows of each, set at once
	private Object[] shown = new Object[3];
	private int[] offsets, speeds;
	private int selected = -1;
	/**
	 * index is the highlighted line on list screens; currentLine is the main menu's scroll
	 * destination, left unwrapped.
	 */
	private int index, currentLine;
	// the carousel and the arrows' bob
	private int current, delta, vel, step, y;
	// the round
	private int countdown, state, phase, pick;
	private Menu menu;
	private boolean running;
	// the head
	private int x, pos, vx, vy;
	// the hand
	private boolean dragging;
	/**
	 * key keeps the last code pressed even after release; transform is the Sprite transform for
	 * the hand.
	 */
	private int key, pointerX, pointerY, speed, limit, acceleration, transform;

	public GameCanvas() {
		setFullScreenMode(true);
		// target and total both start at the default fade level of 255.
		target = total = defaultTarget();
	}

	// the looping music; ready says whether it loaded
	public static void init() {
		try {
			// The tune is a MIDI file at the root of the jar.
			player = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music.mid"), "audio/midi");
			// A loop count of -1 repeats the tune until it is stopped.
			player.setLoopCount(-1);
			// prefetch readies the player so a later start plays without loading; any failure
			// leaves ready false, and keyPressed checks ready before starting music.
			player.prefetch();
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
			ready = false;
		}
	}

	// load a closed player again
	public void reloadPlayer() {
		// Only a closed player is rebuilt, and a null player is left alone, but the screen is
		// repainted either way.
		if (player != null && player.getState() == Player.CLOSED) {
			init();
		}
		repaint();
	}

	// end every loop that is still running
	public static void release() {
		finished = exitLoop = stopBlink = cancelled = true;
	}

	/**
	 * These lifecycle hooks only start a new AClosure with a code; 10 and 11 are the codes that
	 * choose also uses when sound is switched on and off.
	 */
	public void startGame() {
		new AClosure(this, 1).start();
	}

	public void pauseGame() {
		new AClosure(this, 11).start();
	}

	public void resumeGame() {
		new AClosure(this, 10).start();
	}

	protected void showNotify() {
		new AClosure(this, 2).start();
	}

	protected void hideNotify() {
		new AClosure(this, 3).start();
	}

	// one menu per screen
	public void prepare() {
		// The order of items fixes each menu's slot in indexes.
		items = new Vector();
		// Each kind tells choose what a line does: a screen number opens that screen, 0 does
		// nothing, 1 flips sound, 2 returns to the main menu and 99 starts the exit job.
		items.addElement(new Menu(3, new String[] {"Play", "Options", "Help", "Exit"}, new int[] {4, 6, 89, 99}));
		// Screen 4's single line is drawn under the round while it plays.
		items.addElement(new Menu(4, new String[] {"Fire holds the head; keys move the hand; # pauses."}, new int[] {0}));
		items.addElement(new Menu(5, new String[] {"Continue", "Menu"}, new int[] {4, 2}));
		items.addElement(new Menu(6, new String[] {"Sound", "Back"}, new int[] {1, 2}));
		items.addElement(new Menu(89, new String[] {"Up and down pick a line, fire chooses it.", "Fire holds the bouncing head; the keys then move the hand.", "A round ends when its time runs out.", "Back"}, new int[] {0, 0, 0, 2}));
	}

	private Menu menuFor(int s) {
		// Returns the first menu that matches, or null when none does, which paint treats as
		// nothing to draw.
		for (int i = 0; i < items.size(); ++i) {
			if (((Menu) items.elementAt(i)).screen == s) {
				return (Menu) items.elementAt(i);
			}
		}
		return null;
	}

	// the start of a round
	public void reset() {
		x = minX;
		pos = 0;
		vx = 3;
		vy = 2;
		pointerX = 120;
		pointerY = 150;
		acceleration = 8;
		limit = 12;
		// The round lasts 20 countdown ticks unless it is left early.
		countdown = 20;
	}

	public Hashtable createCache() {
		return new Hashtable();
	}

	public void choose(int item, boolean auto) {
		if (auto) {
			// the countdown chose: end the round's loops
			exitLoop = true;
			running = false;
			selected = position + item;
			// Returns to the screen of the last chosen menu, which is the main menu when Play
			// began the round.
			new AClosure(this, 4, menu.screen).start();
			return;
		}
		// The chosen line is stored before the screen changes, so coming back lands on it again.
		indexes[items.indexOf(menu)] = item;
		new AClosure(this, 8, 300).start();

		int kind = menu.kinds[item];
		if (kind == 1) {
			soundEnabled = !soundEnabled;
			// Sound on starts job 10 and sound off starts job 11.
			new AClosure(this, soundEnabled ? 10 : 11).start();
		} else if (kind == 99) {
			new AClosure(this, 99).start();
		} else if (kind != 0) {
			if (kind == 2 && mode() == 5) {
				// leaving the pause menu ends the round
				exitLoop = cancelled = true;
				running = false;
			}
			// Play from the main menu starts a fresh round and its two loops; Continue from the
			// pause menu skips this, so the same round goes on.
			if (kind == 4 && mode() != 5) {
				reset();
				setBouncing(this, true);
				new AClosure(this, 6).start();
				new AClosure(this, 50).start();
			}
			// Kind 2 maps to the main menu, screen 3; every other kind that reaches here is a
			// screen with a menu, so menuFor never returns null. Example: Help has kind 89, so s
			// is 89 and selected becomes help's remembered line.
			int s = kind == 2 ? 3 : kind;
			selected = indexes[items.indexOf(menuFor(s))];
			new AClosure(this, 4, s).start();
		}
	}

	protected void keyPressed(int k) {
		// Held-key state is recorded even when input is ignored below, and speed restarts at 1 on
		// each press.
		key = k;
		dragging = true;
		speed = 1;
		if (busy || error != null) {
			return;
		}
		int action = getGameAction(k);
		int s = mode();
		boolean list = s == 3 || s == 5 || s == 6 || s == 89;
		// Once loading ends, any key leaves the title for the main menu and, when sound is on and
		// the player loaded, starts the music.
		if (s == 0 && position == 100) {
			stopBlink = true;
			new AClosure(this, 4, 3).start();
			if (soundEnabled && ready) {
				new AClosure(this, 10).start();
			}
		} else if (s == 3 && (action == UP || action == DOWN)) {
			// currentLine may grow past either end, so its readers reduce it with pickIndex.
			currentLine += action == UP ? -1 : 1;
		} else if (list && (action == UP || action == DOWN)) {
			index = pickIndex(index + (action == UP ? -1 : 1), getLines(this).length);
		} else if (list && action == FIRE) {
			// The menu is set first because choose reads it.
			setMenu(this, s);
			choose(index, false);
		} else if (s == 4 && action == FIRE) {
			// FIRE toggles the hand, and job 51 starts only when it turns on.
			running = !running;
			if (running) {
				new AClosure(this, 51).start();
			}
		} else if (s == 4 && k == KEY_POUND) {
			new AClosure(this, 4, 5).start();
		}
	}

	protected void keyReleased(int k) {
		dragging = false;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(level, level, level);
		if (error != null) {
			// The error wraps to the screen width less 8, starting at (4, 4).
			int[][] rows = textWrapper(this).wrap(error, getWidth() - 8, 4, 4);
			for (int i = 0; i < rows.length; ++i) {
				g.drawSubstring(error, rows[i][0], rows[i][1] - rows[i][0], rows[i][2], rows[i][3], Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		if (screen == 0) {
			if (!loaded) {
				if (brandLogo != null) {
					g.drawImage(brandLogo, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				}
				return;
			}
			g.drawImage(title, 120, 40, Graphics.TOP | Graphics.HCENTER);
			g.drawRect(20, 200, 200, 8);
			// Two pixels per percent, so 100 fills the 200-pixel frame.
			g.fillRect(20, 200, position * 2, 8);
			if (position == 100 && blinkOn) {
				g.drawString("Press any key", 120, 230, Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}
		if (screen == 4) {
			g.drawImage(heads, x, pos, Graphics.TOP | Graphics.LEFT);
			// The hand is centred on the pointer and drawn with its current transform.
			g.drawRegion(hand, 0, 0, hand.getWidth(), hand.getHeight(), transform, pointerX, pointerY, Graphics.VCENTER | Graphics.HCENTER);
			g.drawString(String.valueOf(countdown), 120, 302, Graphics.TOP | Graphics.HCENTER);
		} else if (screen == 3) {
			g.drawImage(icons, 120, 8, Graphics.TOP | Graphics.HCENTER);
		}
		// Reading shown once keeps the lines and their rows consistent even if setLines replaces
		// the array during paint.
		Object[] shown = this.shown;
		String[] lines = (String[]) shown[0];
		int[][] rowsA = (int[][]) shown[1], rowsB = (int[][]) shown[2];
		Menu m = menuFor(screen);
		if (m == null || m.lines != lines) {
			// this screen's lines are not wrapped yet
			return;
		}
		Font font = Font.getDefaultFont();
		// Each line gets room for two rows plus a gap: with a 16-pixel font the pitch is 6 + 32 =
		// 38.
		int pitch = getLineGap() + getLineHeight(this);
		int top = 40;
		boolean carousel = screen == 3;
		if (carousel) {
			// The clip hides the extra rows above and below the list as delta slides them in.
			g.setClip(0, top, getWidth(), lines.length * pitch);
		}
		for (int k = carousel ? -1 : 0; k < lines.length + (carousel ? 1 : 0); ++k) {
			// the carousel shows the line at current on top and wraps past either end
			int i = carousel ? pickIndex(current + k, lines.length) : k;
			int rowY = top + k * pitch + (carousel ? delta : 0);
			int[] a = rowsA[i];
			g.setColor(level, level, level);
			// The highlight bar covers the top carousel row or the index line, and its text turns
			// black.
			if (pulsing && screen != 4 && (carousel ? k == 0 : k == index)) {
				g.fillRect(0, rowY - 3, getWidth(), pitch);
				g.setColor(0);
			}
			// a[2] is an absolute x and a[3] an offset within the line.
			g.drawSubstring(lines[i], a[0], a[1] - a[0], a[2], rowY + a[3], Graphics.TOP | Graphics.LEFT);
			int[] b = rowsB[i];
			if (b != null) {
				g.drawSubstring(lines[i], b[0], b[1] - b[0], b[2], rowY + b[3], Graphics.TOP | Graphics.LEFT);
			}
			// The sound line gets " on" or " off" just after its first row's text.
			if (m.kinds[i] == 1) {
				g.drawString(soundEnabled ? " on" : " off", a[2] + font.substringWidth(lines[i], a[0], a[1] - a[0]), rowY + a[3], Graphics.TOP | Graphics.LEFT);
			}
		}
		if (screen != 4) {
			// The arrow's x bobs with y, and it is centred against one font row of the chosen
			// line.
			g.drawImage(arrows, getPadding() + y, top + (carousel ? 0 : index * pitch) + (font.getHeight() - arrows.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	// screens
	public static int mode() { return screen; }
	public static void setScreen(int s) { screen = s; }

	// timing
	public static int introDelay() { return 1500; }
	public static int frameDelay() { return 40; }

	// fade
	public static int defaultTarget() { return 255; }
	public static int optionsTarget() { return 230; }
	public static int helpTarget() { return 210; }
	public static int getLevel(GameCanvas c) { return c.level; }
	public static void setLevel(GameCanvas c, int v) { c.level = v; }
	public static void raiseLevel(GameCanvas c, int n) { c.level += n; }
	public static void lowerLevel(GameCanvas c, int n) { c.level -= n; }
	public static int getStepDivisor() { return 8; }
	public static int getMinStep() { return 4; }
	public static int getDivisor() { return 8; }

	// loading
	public static void setBrandLogo(GameCanvas c, Image i) { c.brandLogo = i; }
	public static void setArrowsImage(GameCanvas c, Image i) { c.arrows = i; }
	public static void setTitleImage(GameCanvas c, Image i) { c.title = i; }
	public static void setHeadsImage(GameCanvas c, Image i) { c.heads = i; }
	public static void setIconsImage(GameCanvas c, Image i) { c.icons = i; }
	public static void setHandImage(GameCanvas c, Image i) { c.hand = i; }
	public static Image getArrows(GameCanvas c) { return c.arrows; }
	public static Image getPointerImage(GameCanvas c) { return c.hand; }
	public static void setLoaded(GameCanvas c, boolean b) { c.loaded = b; }
	public static void setPosition(GameCanvas c, int v) { c.position = v; }
	public static int getPosition(GameCanvas c) { return c.position; }
	/**
	 * Repaints at once, so the error replaces the current screen.
	 */
	public static void showError(GameCanvas c, String text) { c.error = text; c.repaint(); }
	public static Vector getItems(GameCanvas c) { return c.items; }
	public static void setIndexes(GameCanvas c, int[] v) { c.indexes = v; }

	// lines
	public static String[] getLines(GameCanvas c) { return c.menuFor(screen).lines; }
	/**
	 * setLines snapshots the current linesA and linesB, so both must be set before it is called.
	 */
	public static void setLines(GameCanvas c, String[] v) { c.shown = new Object[] {v, c.linesA, c.linesB}; }
	public static int[][] getLinesA(GameCanvas c) { return c.linesA; }
	public static int[][] getLinesB(GameCanvas c) { return c.linesB; }
	public static void setLinesA(GameCanvas c, int[][] v) { c.linesA = v; }
	public static void setLinesB(GameCanvas c, int[][] v) { c.linesB = v; }
	public static int[] getOffsets(GameCanvas c) { return c.offsets; }
	public static void setOffsets(GameCanvas c, int[] v) { c.offsets = v; }
	public static int[] getSpeeds(GameCanvas c) { return c.speeds; }
	public static void setSpeeds(GameCanvas c, int[] v) { c.speeds = v; }
	/**
	 * Builds a new wrapper on the default font on each call.
	 */
	public static TextWrapper textWrapper(GameCanvas c) { return new TextWrapper(Font.getDefaultFont()); }
	public static int getBoundary() { return 8; }
	public static int getPadding() { return 4; }
	/**
	 * Example: with arrows 10 pixels wide, text starts at 8 + 4 + 10 + 4 = 26.
	 */
	public static int getLineX(GameCanvas c) { return getBoundary() + getPadding() + c.arrows.getWidth() + 4; }
	public static int getLineY(GameCanvas c) { return 0; }
	public static int selected(GameCanvas c) { return c.selected; }
	public static void setSelected(GameCanvas c, int v) { c.selected = v; }
	public static void setIndex(GameCanvas c, int v) { c.index = v; }
	public static int setCurrentLine(GameCanvas c, int v) { return c.currentLine = v; }
	/**
	 * Wraps any line number into 0..count-1, negatives included: -5 % 4 is -1, plus 4 gives 3; a
	 * count of 0 throws ArithmeticException.
	 */
	public static int pickIndex(int line, int count) { return (line % count + count) % count; }

	// scroll
	public static int getCurrent(GameCanvas c) { return c.current; }
	public static void setCurrent(GameCanvas c, int v) { c.current = v; }
	/**
	 * Returns currentLine, the scroll destination, not the target field.
	 */
	public static int getTarget(GameCanvas c) { return c.currentLine; }
	public static int getDelta(GameCanvas c) { return c.delta; }
	public static void addDelta(GameCanvas c, int n) { c.delta += n; }
	public static void subtractDelta(GameCanvas c, int n) { c.delta -= n; }
	public static void subtractCurrent(GameCanvas c, int n) { c.current -= n; }
	public static int getLineGap() { return 6; }
	/**
	 * Twice the font height, so a line has room for two wrapped rows.
	 */
	public static int getLineHeight(GameCanvas c) { return 2 * Font.getDefaultFont().getHeight(); }
	public static int getDamping() { return 4; }
	public static int getMinSpeed() { return 1; }
	public static int defaultVel() { return 1; }
	public static int getVel(GameCanvas c) { return c.vel; }
	public static void setVel(GameCanvas c, int v) { c.vel = v; }
	public static int getStep(GameCanvas c) { return c.step; }
	public static void setStep(GameCanvas c, int v) { c.step = v; }
	public static int getY(GameCanvas c) { return c.y; }
	public static void addY(GameCanvas c, int n) { c.y += n; }
	public static int getCountdown(GameCanvas c) { return c.countdown; }
	public static void setCountdown(GameCanvas c, int v) { c.countdown = v; }

	// countdown
	public static void countDown(GameCanvas c) { --c.countdown; }
	/**
	 * The countdown counts as paused whenever the round screen is not showing, the pause menu
	 * included.
	 */
	public static boolean isPaused(GameCanvas c) { return paused || screen != 4; }
	public static void setBouncing(GameCanvas c, boolean b) { c.state = b ? 1 : 0; }
	public static Menu getMenu(GameCanvas c) { return c.menu; }
	public static void setMenu(GameCanvas c, int s) { c.menu = c.menuFor(s); }
	public static int getPhase(GameCanvas c) { return c.phase; }
	public static void setPhase(GameCanvas c, int v) { c.phase = v; }
	public static int getPick(GameCanvas c) { return c.pick; }
	public static void setPick(GameCanvas c, int v) { c.pick = v; }

	// bounce
	public static boolean isRunning(GameCanvas c) { return c.running; }
	public static int getState(GameCanvas c) { return c.state; }
	public static int getX(GameCanvas c) { return c.x; }
	public static void setX(GameCanvas c, int v) { c.x = v; }
	public static int getVx(GameCanvas c) { return c.vx; }
	public static void setVx(GameCanvas c, int v) { c.vx = v; }
	public static void addX(GameCanvas c, int n) { c.x += n; }
	public static int getPos(GameCanvas c) { return c.pos; }
	public static void addPos(GameCanvas c, int n) { c.pos += n; }
	public static void setPosY(GameCanvas c, int v) { c.pos = v; }
	public static int getVy(GameCanvas c) { return c.vy; }
	public static void setVy(GameCanvas c, int v) { c.vy = v; }
	public static int getMaxHeight() { return 260; }

	// pointer
	public static boolean isDragging(GameCanvas c) { return c.dragging; }
	public static boolean isLocked(GameCanvas c) { return busy; }
	public static int getKey(GameCanvas c) { return c.key; }
	public static int getPointerX(GameCanvas c) { return c.pointerX; }
	public static int getPointerY(GameCanvas c) { return c.pointerY; }
	public static void setPointerX(GameCanvas c, int v) { c.pointerX = v; }
	public static void setPointerY(GameCanvas c, int v) { c.pointerY = v; }
	public static int getSpeed(GameCanvas c) { return c.speed; }
	public static void addSpeed(GameCanvas c, int n) { c.speed += n; }
	public static int getLimit(GameCanvas c) { return c.limit; }
	public static void setLimit(GameCanvas c, int v) { c.limit = v; }
	public static int getAcceleration(GameCanvas c) { return c.acceleration; }
	public static void moveUp(GameCanvas c, int n) { c.pointerY -= n; }
	public static void moveLeft(GameCanvas c, int n) { c.pointerX -= n; }
	public static void moveRight(GameCanvas c, int n) { c.pointerX += n; }
	public static void moveDown(GameCanvas c, int n) { c.pointerY += n; }
	public static void accelerate(GameCanvas c) { ++c.acceleration; }
	public static void unmirrorHand(GameCanvas c) { c.transform = Sprite.TRANS_NONE; }
	public static void mirrorHand(GameCanvas c) { c.transform = Sprite.TRANS_MIRROR; }
	/**
	 * n of 0 gives TRANS_NONE, which is 0; n of 1 gives the named transform.
	 */
	public static void setSlope(GameCanvas c, int n) { c.transform = n * Sprite.TRANS_MIRROR_ROT180; }
	public static void setDirection(GameCanvas c, int n) { c.transform = n * Sprite.TRANS_ROT180; }
	/**
	 * Keeps the whole hand inside a 240 by 300 area: a hand 24 pixels wide has its centre held
	 * between 12 and 228.
	 */
	public static void clampPointer(GameCanvas c) {
		c.pointerX = Math.max(c.hand.getWidth() / 2, Math.min(240 - c.hand.getWidth() / 2, c.pointerX));
		c.pointerY = Math.max(c.hand.getHeight() / 2, Math.min(300 - c.hand.getHeight() / 2, c.pointerY));
	}
}
