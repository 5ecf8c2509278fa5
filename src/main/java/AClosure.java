/*
 * Runs one background job on its own thread, chosen by the mode passed to the constructor: intro
 * delay, resource loading with a progress value, fades, screen switching with text wrapping,
 * smooth scrolling, a bounce loop, blinking, a timed pulse, starting or stopping the audio player,
 * a countdown that auto-selects a menu item, key-driven pointer movement, and application exit.
 * Jobs talk to the rest of the game only through the shared canvas and static GameCanvas flags
 * such as busy, transitioning, finished, exitLoop, stopBlink and cancelled, which other code sets
 * to end the loops here. Some jobs start further instances: loading starts the intro and blink
 * jobs, and a screen switch may start a smooth scroll.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class AClosure extends Thread {

	/**
	 * Canvas whose state every job reads and changes and which is repainted after each visible
	 * step.
	 */
	private final GameCanvas canvas;

	/**
	 * Selects which job run performs; any value without a case makes run return at once.
	 */
	public int mode = -1;
	/**
	 * Screen id for a screen switch or milliseconds for a pulse; stays -1 when the two-argument
	 * constructor is used.
	 */
	public int param = -1;

	public AClosure(GameCanvas canvas, int mode ) {
		this.canvas = canvas;
		this.mode = mode;
	}
	
	/**
	 * Before the thread starts, stores the current level as total, which fadeOut divides to get a
	 * fixed step, and picks the level that fadeIn should climb to for the requested screen; a
	 * param with no case leaves target unchanged.
	 */
	public AClosure(GameCanvas canvas, int mode, int param ) {
		this.canvas = canvas;
		this.mode = mode;
		this.param = param;
		
		canvas.total = GameCanvas.getLevel(canvas);
		// pick the fade target for the requested screen
		switch (param) {
			case 89:
				canvas.target = GameCanvas.helpTarget();
				break;

			case 3:
				canvas.target = GameCanvas.defaultTarget();
				break;
			
			case 4:
				canvas.target = GameCanvas.RESTART_TARGET;
				break;
					
			case 5:
				canvas.target = GameCanvas.RESTART_TARGET;
				break;
		
			case 6:
				canvas.target = GameCanvas.optionsTarget();
				break;
		}
	}
	
	public synchronized void run()  {
		try {
			switch (mode) {
					
				// play intro
				case 0:
					sleep(GameCanvas.introDelay());
					GameCanvas.setLoaded(canvas, true);
					canvas.repaint();
					break;
					
				// load game
				case 1:
					// The player is loaded before any image so audio is ready even if a later
					// image fails.
					canvas.reloadPlayer();
			
					// load brand logo
					try {
						// The brand logo is required: on failure an error is shown and break ends
						// the whole load job.
						GameCanvas.setBrandLogo(canvas, Image.createImage("/brand_logo.png"));
					} catch (IOException e) {
						e.printStackTrace();
						GameCanvas.showError(canvas, "Can't load brand logo.");
						break;
					}
					canvas.repaint();
					
			
					try {
						// Arrows are optional; a failure is only printed and loading continues.
						GameCanvas.setArrowsImage(canvas, Image.createImage("/arrows.png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A temporary cache is built for reset and then cleared and dropped, with a gc
					// request, so its memory is freed before the larger images load.
					canvas.cache = canvas.createCache();
					canvas.reset();
					canvas.cache.clear();
					canvas.cache = null;
					System.gc();
			
					// The intro job runs alongside the remaining loading and marks the canvas
					// loaded after its delay.
					new AClosure(canvas, 0).start();
					
			
					// load logo
					try {
						GameCanvas.setTitleImage(canvas, Image.createImage("/title.png"));
					} catch (IOException e) {
						e.printStackTrace();
						GameCanvas.showError(canvas, "Can't load game logo.");
						break;
					}
			
					canvas.repaint();
			
					// load game resources in advance
					try {
						// Each step stores a progress value from 10 to 100 and repaints so the
						// progress display advances; on failure the error text includes the last
						// value reached.
						GameCanvas.setPosition(canvas, 10);
						canvas.repaint();
			
						canvas.prepare();
						// The index array is sized from the item list, so prepare must run first
						// to fill it.
						GameCanvas.setIndexes(canvas, new int[GameCanvas.getItems(canvas).size()]);
						GameCanvas.setPosition(canvas, 35);
						canvas.repaint();
			
						GameCanvas.setHeadsImage(canvas, Image.createImage("/heads.png"));
						GameCanvas.setPosition(canvas, 40);
						canvas.repaint();
			
						GameCanvas.setIconsImage(canvas, Image.createImage("/icons_main.png"));
						GameCanvas.setPosition(canvas, 45);
						canvas.repaint();
			
						GameCanvas.setPosition(canvas, 50);
						canvas.repaint();
			
						GameCanvas.setHandImage(canvas, Image.createImage("/hand.png"));
						GameCanvas.setPosition(canvas, 60);
						canvas.repaint();
			
						GameCanvas.setPosition(canvas, 70);
						canvas.repaint();
						
						GameCanvas.setPosition(canvas, 99);
						canvas.repaint();
			
						sleep(500);
					} catch (IOException e) {
						e.printStackTrace();
						GameCanvas.showError(canvas, "error loading resources at " + GameCanvas.getPosition(canvas) + ".#" + e.getMessage());
						break;
					}
					
					GameCanvas.setPosition(canvas, 100);
					// Loading ends by starting the blink job, which runs until stopBlink is set.
					new AClosure(canvas, 7).start();
					
					
					canvas.repaint();
					
					
					break;
			
				// fade in
				case 2:
					fadeIn();
					break;
					
				case 3:
					fadeOut();
					break;
			
					// switch screen
				case 4:
					// The check and set of busy happen under one class lock so two switch jobs
					// cannot both proceed; a second one just exits.
					synchronized (GameCanvas.class) {
						if (GameCanvas.busy) {
							break;
						}
						GameCanvas.busy = true;
					}
					
					// Screens with these modes fade out before the switch and, below, fade back in
					// after it.
					if (GameCanvas.mode() == 3 || GameCanvas.mode() == 4 || GameCanvas.mode() == 5 || GameCanvas.mode() == 6|| GameCanvas.mode() == 89) {
						fadeOut();
					}
					
					GameCanvas.setScreen(param);
					canvas.repaint();
		
					// A pending selection is turned into the current line and index, then cleared
					// to -1 so it is applied once.
					if (GameCanvas.selected(canvas) >= 0) {
						GameCanvas.setIndex(canvas, GameCanvas.setCurrentLine(canvas, GameCanvas.selected(canvas)));
						GameCanvas.setSelected(canvas, -1);
					}
			
					GameCanvas.setLinesA(canvas, new int[GameCanvas.getLines(canvas).length][]);
					GameCanvas.setLinesB(canvas, new int[GameCanvas.getLines(canvas).length][]);
					for (int i = 0; i < GameCanvas.getLines(canvas).length; ++i) {
						// wrap text by words
						int[][] substrings = GameCanvas.textWrapper(canvas).wrap(GameCanvas.getLines(canvas)[i], (240 - 2*GameCanvas.getBoundary() - 2*GameCanvas.getPadding() - GameCanvas.getArrows(canvas).getWidth() - 4), GameCanvas.getLineX(canvas), GameCanvas.getLineY(canvas));
						// Each line keeps up to two wrapped rows: A holds the first, B the second
						// or null when the text fits on one row.
						if (substrings.length == 1) {
							GameCanvas.getLinesA(canvas)[i] = substrings[0];
							GameCanvas.getLinesB(canvas)[i] = null;
						} else {
							GameCanvas.getLinesA(canvas)[i] = substrings[0];
							GameCanvas.getLinesB(canvas)[i] = substrings[1];
						}
					}
			
					GameCanvas.setLines(canvas, GameCanvas.getLines(canvas));
					GameCanvas.setOffsets(canvas, GameCanvas.getOffsets(canvas));
					GameCanvas.setSpeeds(canvas, GameCanvas.getSpeeds(canvas));
					
					if (this.param == 3 || GameCanvas.mode() == 4 || GameCanvas.mode() == 5 || GameCanvas.mode() == 6 || GameCanvas.mode() == 89) {
						fadeIn();
					}
			
					// Screens 3, 5 and 6 get a smooth scroll, unless one is already running.
					if ((this.param == 3 || this.param == 5 || this.param == 6) && !GameCanvas.transitioning) {
						new AClosure(canvas, 5).start();
					}
			
					// Clearing busy lets the next screen switch run.
					GameCanvas.busy = false;
					break;
					
				// smooth scroll
				case 5:
					// Only one scroll loop runs at a time; it owns transitioning until it ends.
					if (GameCanvas.transitioning) {
						break;
					}
			
					GameCanvas.transitioning = true;
			
					GameCanvas.setVel(canvas, GameCanvas.defaultVel());
					GameCanvas.setCurrent(canvas, 0);
			
					GameCanvas.finished = false;
					// Runs until other code sets finished; on the way out both flags are reset so
					// a later scroll can start.
					while (!GameCanvas.finished) {
						if (GameCanvas.mode() == 3 && (GameCanvas.getCurrent(canvas) != GameCanvas.getTarget(canvas) || GameCanvas.getDelta(canvas) != 0)) {
							int dir = 1;
							
							if (GameCanvas.getCurrent(canvas) != GameCanvas.getTarget(canvas)) {
								// dir is the sign of current minus target, or the opposite sign of
								// delta once the line matches but a pixel offset remains.
								dir = (GameCanvas.getCurrent(canvas) - GameCanvas.getTarget(canvas)) / Math.abs((GameCanvas.getCurrent(canvas) - GameCanvas.getTarget(canvas)));
							} else if (GameCanvas.getDelta(canvas) != 0) {
								dir = -GameCanvas.getDelta(canvas) / Math.abs(GameCanvas.getDelta(canvas));
							}
							// Moves a damped fraction of the remaining pixel distance each frame;
							// for example current 5, target 3, line pitch 20, delta 0 and damping
							// 4 give |40/4| = 10, raised to the minimum speed if smaller.
							int move = Math.abs(((GameCanvas.getCurrent(canvas) - GameCanvas.getTarget(canvas)) * (GameCanvas.getLineGap() + GameCanvas.getLineHeight(canvas)) - GameCanvas.getDelta(canvas)) / GameCanvas.getDamping());
							move = Math.max(move, GameCanvas.getMinSpeed());
							move *= dir;
							GameCanvas.addDelta(canvas, move);
							// Once delta reaches a whole line pitch, whole lines move from delta
							// into current; integer division keeps the sign, so delta 20 with
							// pitch 20 lowers current by 1 and leaves delta 0.
							if (Math.abs(GameCanvas.getDelta(canvas)) >= Math.abs(GameCanvas.getLineGap() + GameCanvas.getLineHeight(canvas))) {
								GameCanvas.subtractCurrent(canvas, GameCanvas.getDelta(canvas) / (GameCanvas.getLineGap() + GameCanvas.getLineHeight(canvas)));
								GameCanvas.subtractDelta(canvas, GameCanvas.getDelta(canvas) / (GameCanvas.getLineGap() + GameCanvas.getLineHeight(canvas)) * (GameCanvas.getLineGap() + GameCanvas.getLineHeight(canvas)));
								
								// On reaching the target line the index and current line are set
								// and the velocity stops.
								if (GameCanvas.getTarget(canvas) == GameCanvas.getCurrent(canvas)) {
									GameCanvas.setIndex(canvas, GameCanvas.pickIndex(GameCanvas.getTarget(canvas), GameCanvas.getLinesA(canvas).length));
									GameCanvas.setCurrentLine(canvas, GameCanvas.getTarget(canvas));
									GameCanvas.setVel(canvas, 0);
								
								}
							} else if (GameCanvas.getTarget(canvas) == GameCanvas.getCurrent(canvas) && GameCanvas.getDelta(canvas) * dir > 0) {
								GameCanvas.setVel(canvas, 0);
							}
							
						}
			
						GameCanvas.setStep(canvas, GameCanvas.getVel(canvas));
						GameCanvas.addY(canvas, GameCanvas.getStep(canvas));
						// y bounces between 0 and the boundary by reversing both velocity and step
						// at either edge.
						if (GameCanvas.getY(canvas) <= 0 || GameCanvas.getY(canvas) >= GameCanvas.getBoundary()) {
							GameCanvas.setVel(canvas, -GameCanvas.getVel(canvas));
							GameCanvas.setStep(canvas, -GameCanvas.getStep(canvas));
						}
			
						
			
						canvas.repaint();
						sleep(GameCanvas.frameDelay());
			 		}
					GameCanvas.transitioning = false;
			
					GameCanvas.finished = false;
					break;
			
				
				case 6:
					// the last round's loop ends before this one clears its flag
					GameCanvas.bounceLoop.join();
					GameCanvas.bounceLoop = this;
					GameCanvas.exitLoop = false;
					
					while (!GameCanvas.exitLoop) {
						// While the game is running the loop only idles in long pauses; otherwise
						// it advances the bounce one frame.
						if (GameCanvas.isRunning(canvas)) {
							pause();
						} else {
							bounce();
						}
					}
					// The flag is reset so a later bounce loop is not stopped at once.
					GameCanvas.exitLoop = false;
					return;
				
					// blink
				case 7:
					// Starts true so the first toggle shows the off state; the loop flips it every
					// blink interval until stopBlink is set.
					GameCanvas.blinkOn = true;
					
					while (!GameCanvas.stopBlink) {
						GameCanvas.blinkOn = !GameCanvas.blinkOn;
						sleep(GameCanvas.blinkInterval);
						canvas.repaint();
					}
					// Resetting stopBlink lets a later blink job run.
					GameCanvas.stopBlink = false;
					break;
				
				// keep the pulse flag on for param milliseconds
				case 8:
					GameCanvas.pulsing = true;
					sleep(param);
					GameCanvas.pulsing = false;
					break;
							
					// start playback, retrying once after a failure
				case 10:
					try {
						GameCanvas.player.start();
						try{
							VolumeControl ctrl;
							// getControl may return null when the player has no volume control;
							// levels on that control run 0 to 100, so volume is scaled by ten.
							if ((ctrl = (VolumeControl) GameCanvas.player.getControl("VolumeControl")) != null) {
								ctrl.setLevel(GameCanvas.volume * 10);
							}
						} catch (Exception e) {}
					} catch (Exception e) {
						// On a failed start the player is closed and reloaded, then started once
						// more; a second failure is ignored.
						GameCanvas.player.close();
						System.gc();
						canvas.reloadPlayer();
						try {
							GameCanvas.player.start();
							
							VolumeControl ctrl;
							if ((ctrl = (VolumeControl) GameCanvas.player.getControl("VolumeControl")) != null) {
								ctrl.setLevel(GameCanvas.volume * 10);
							}
						} catch (MediaException e2) {
						}
					}
					
					break;
				
				case 11:
					try {
						GameCanvas.player.stop();
					} catch (Exception e) {}
					break;
					
				case 50:
					// Joining the previous countdown keeps one countdown at a time before
					// cancelled is cleared for this one.
					GameCanvas.countdownLoop.join();
					GameCanvas.countdownLoop = this;
					GameCanvas.cancelled = false;
					// Ticks once per second; while paused or while skipAdvance is set the count
					// does not drop but the loop keeps waiting.
					while (GameCanvas.getCountdown(canvas) > 0 && !GameCanvas.cancelled) {
						if (!GameCanvas.isPaused(canvas)) {
							if(!GameCanvas.skipAdvance){
								GameCanvas.countDown(canvas);
							}
						}
						sleep(1000);
					}
			
					// select menu item
					if (!GameCanvas.cancelled) {	
					
						GameCanvas.setBouncing(canvas, false);
						GameCanvas.setMenu(canvas, 3);
						GameCanvas.setPhase(canvas, 1);
						GameCanvas.setPosition(canvas, GameCanvas.getMenu(canvas).startIndex);
						int light = 132;
						int dark = 150;
						// Phase thresholds rise from 132/150 to 158/180 when the menu's last item
						// kind is 2; for example phase 140 picks 0 with the higher thresholds but
						// 2 with the lower ones.
						if (GameCanvas.getMenu(canvas).kinds[GameCanvas.getMenu(canvas).size - 1] == 2) {
							light = 158;
							dark = 180;
						}
						if (GameCanvas.getPhase(canvas) < light) {
							GameCanvas.setPick(canvas, 0);
						} else if (GameCanvas.getPhase(canvas) > dark) {
							GameCanvas.setPick(canvas, 1);
						} else {
							// The middle range also clears pickFlag and selectedIndex before
							// choosing.
							GameCanvas.setPick(canvas, 2);
							GameCanvas.pickFlag = false;
							GameCanvas.selectedIndex = -1;
						}
						
						canvas.choose(GameCanvas.getPick(canvas), true);
			
					}
					// Cleared in both outcomes so the next countdown starts uncancelled.
					GameCanvas.cancelled = false;
					
					break;
					
				// move the pointer with the keys
				case 51:
					// Moves the pointer once per frame while the game runs, and only while
					// dragging and not locked.
					while (GameCanvas.isRunning(canvas)) {
						if (GameCanvas.isDragging(canvas) && !GameCanvas.isLocked(canvas)) {
							// Speed grows by an eighth of the acceleration each frame until it
							// reaches the limit.
							if (GameCanvas.getSpeed(canvas) < GameCanvas.getLimit(canvas)) {
								GameCanvas.addSpeed(canvas, GameCanvas.getAcceleration(canvas) / 8);
								GameCanvas.accelerate(canvas);
									
							} else {
								GameCanvas.setLimit(canvas, GameCanvas.getLimit(canvas));
									
							}
							// Counts how many axes hit an edge on a diagonal move; when both did,
							// the pointer is in a corner and the slope or direction update and
							// clamp are skipped.
							int toggleSpeedXEdge = 0;
							switch (GameCanvas.getKey(canvas)) {
								case Canvas.KEY_NUM1:
									GameCanvas.moveUp(canvas, GameCanvas.getSpeed(canvas));
									GameCanvas.moveLeft(canvas, GameCanvas.getSpeed(canvas));
									// The pointer is kept inside a 240 by 300 area inset by half
									// its image size; a 20 by 30 image gives x from 10 to 230 and
									// y from 15 to 285.
									if (GameCanvas.getPointerX(canvas) < GameCanvas.getPointerImage(canvas).getWidth()/2) {
										GameCanvas.setPointerX(canvas, GameCanvas.getPointerImage(canvas).getWidth()/2);
										toggleSpeedXEdge++;
									}
										
									if (GameCanvas.getPointerY(canvas) < GameCanvas.getPointerImage(canvas).getHeight()/2) {
										GameCanvas.setPointerY(canvas, GameCanvas.getPointerImage(canvas).getHeight()/2);
										toggleSpeedXEdge++;
									}
									
									if (toggleSpeedXEdge < 2) {
										GameCanvas.setSlope(canvas, 1);
										GameCanvas.clampPointer(canvas);
									} 										
									break;
								case Canvas.KEY_NUM3:
									GameCanvas.moveUp(canvas, GameCanvas.getSpeed(canvas));
									GameCanvas.moveRight(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerX(canvas) > 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1)) {
										GameCanvas.setPointerX(canvas, 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1));
										toggleSpeedXEdge++;
									}
									if (GameCanvas.getPointerY(canvas) < GameCanvas.getPointerImage(canvas).getHeight()>>1) {
										GameCanvas.setPointerY(canvas, GameCanvas.getPointerImage(canvas).getHeight()>>1);
										toggleSpeedXEdge++;
									}
									if (toggleSpeedXEdge < 2) {
										GameCanvas.setDirection(canvas, 1);
										GameCanvas.clampPointer(canvas);
									}
									break;
								
								case Canvas.KEY_NUM7:
									GameCanvas.moveLeft(canvas, GameCanvas.getSpeed(canvas));
									GameCanvas.moveDown(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerX(canvas) < GameCanvas.getPointerImage(canvas).getWidth()>>1) {
										GameCanvas.setPointerX(canvas, GameCanvas.getPointerImage(canvas).getWidth()>>1);
										toggleSpeedXEdge++;
									}
									if (GameCanvas.getPointerY(canvas) > 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1)) {
										GameCanvas.setPointerY(canvas, 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1));
										toggleSpeedXEdge++;
									}
									if (toggleSpeedXEdge < 2) {
										GameCanvas.setDirection(canvas, 1);
										GameCanvas.clampPointer(canvas);
									}
									break;
									
								case Canvas.KEY_NUM9:
									GameCanvas.moveDown(canvas, GameCanvas.getSpeed(canvas));
									GameCanvas.moveRight(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerY(canvas) > 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1)) {
										GameCanvas.setPointerY(canvas, 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1));
										toggleSpeedXEdge++;
									}
									if (GameCanvas.getPointerX(canvas) > 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1)) {
										GameCanvas.setPointerX(canvas, 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1));
										toggleSpeedXEdge++;
									}
									if (toggleSpeedXEdge < 2) {
										GameCanvas.setSlope(canvas, 1);
										GameCanvas.clampPointer(canvas);
									}
									break;
																
							}
							// Game actions are checked after the numeric keys, so a key that maps
							// to both can move the pointer twice in one frame.
							switch (canvas.getGameAction(GameCanvas.getKey(canvas))) {
								case Canvas.UP:
									GameCanvas.moveUp(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerY(canvas) < GameCanvas.getPointerImage(canvas).getHeight()>>1) {
										GameCanvas.setPointerY(canvas, GameCanvas.getPointerImage(canvas).getHeight()>>1);
										
									} else {
										GameCanvas.unmirrorHand(canvas);
										GameCanvas.clampPointer(canvas);
									}
									break;
									
								case Canvas.LEFT:
									 GameCanvas.moveLeft(canvas, GameCanvas.getSpeed(canvas));
									 if (GameCanvas.getPointerX(canvas) < GameCanvas.getPointerImage(canvas).getWidth()>>1) {
										 GameCanvas.setPointerX(canvas, GameCanvas.getPointerImage(canvas).getWidth()>>1);
									 } else {
										 GameCanvas.mirrorHand(canvas);
										GameCanvas.clampPointer(canvas);
									 }
									break;
									
								case Canvas.RIGHT:
									GameCanvas.moveRight(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerX(canvas) > 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1)) {
										GameCanvas.setPointerX(canvas, 240 - (GameCanvas.getPointerImage(canvas).getWidth()>>1));
									} else {
										GameCanvas.unmirrorHand(canvas);
										GameCanvas.clampPointer(canvas);
									}
									break;
									
								case Canvas.DOWN:
									GameCanvas.moveDown(canvas, GameCanvas.getSpeed(canvas));
									if (GameCanvas.getPointerY(canvas) >= 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1)) {
										// The bottom edge uses >= and sets y one pixel above the
										// limit, unlike the other edges.
										GameCanvas.setPointerY(canvas, 300 - (GameCanvas.getPointerImage(canvas).getHeight()>>1) - 1);
									} else {
										GameCanvas.mirrorHand(canvas);
										GameCanvas.clampPointer(canvas);
									}
									break;
							}							
						}
						canvas.repaint();
						sleep(GameCanvas.frameDelay());
					}
					return;
					
					// fade out and exit the application
				case 99:
					// Fades out and waits briefly so the last frame shows before the screen is
					// cleared and the MIDlet is destroyed.
					fadeOut();
					sleep(200);
					
					GameCanvas.setScreen(-1);
					Main.currentMidlet.destroyApp(false);
					return;
					
				default:
					return;
				}
		} catch (InterruptedException e) {
			// An interrupt ends whichever job was running after printing the trace.
			e.printStackTrace();
		}
		return;
	}
	
	

	// fade in effect rendering loop
	private void fadeIn() throws InterruptedException {
		// fade in cycle
		while (GameCanvas.getLevel(canvas) < canvas.target) {
			// calculate changes
			int count = Math.max(canvas.target / GameCanvas.getStepDivisor(), GameCanvas.getMinStep());
			// The step is the target divided by the step divisor, never below the minimum step;
			// the level is then capped at the target so it never overshoots.
			GameCanvas.raiseLevel(canvas, count);
			
			int x = Math.min(GameCanvas.getLevel(canvas), canvas.target);
			GameCanvas.setLevel(canvas, x);


			// update screen and wait
			canvas.repaint();
			sleep(GameCanvas.frameDelay());
		}

		return;
	}

	private void fadeOut() throws InterruptedException {
		// sanity check
		if (canvas.target < 0) {
			canvas.target = GameCanvas.getLevel(canvas);
		}
		
		// fade out cycle
		while (GameCanvas.getLevel(canvas) > 0) {
			// calculate changes
			int count = canvas.total / GameCanvas.getDivisor();
			GameCanvas.lowerLevel(canvas, count);
			
			int x = Math.max(GameCanvas.getLevel(canvas), 0);
			GameCanvas.setLevel(canvas, x);

			canvas.repaint();
			
			sleep(GameCanvas.frameDelay());
						
		}

		return;
	}

	// one step of the bounce animation
	private void bounce() throws InterruptedException {			
		// Only state 1 moves anything; in other states the frame is just repainted and waited out.
		if (GameCanvas.getState(canvas) == 1) {
			GameCanvas.addX(canvas, GameCanvas.getVx(canvas));
			
			// x reflects between minX and maxX and the vertical position between 0 and the maximum
			// height, clamping to the edge and reversing that velocity.
			if (GameCanvas.getX(canvas) <= GameCanvas.minX) {
				GameCanvas.setX(canvas, GameCanvas.minX);
				GameCanvas.setVx(canvas, -GameCanvas.getVx(canvas));
			}
				
			if (GameCanvas.getX(canvas) >= GameCanvas.maxX) {
				GameCanvas.setX(canvas, GameCanvas.maxX);
				GameCanvas.setVx(canvas, -GameCanvas.getVx(canvas));
			}
			
			GameCanvas.addPos(canvas, GameCanvas.getVy(canvas));
			
			if (GameCanvas.getPos(canvas) < 0) {
				GameCanvas.setPosY(canvas, 0);
				GameCanvas.setVy(canvas, -GameCanvas.getVy(canvas));
			}
				
			if (GameCanvas.getPos(canvas) > GameCanvas.getMaxHeight()) {
				GameCanvas.setPosY(canvas, GameCanvas.getMaxHeight());
				GameCanvas.setVy(canvas, -GameCanvas.getVy(canvas));
			}
			
			canvas.repaint();

			sleep(GameCanvas.frameDelay());
			return;
		}
		canvas.repaint();
		sleep(GameCanvas.frameDelay());	
		return;
	}
	
	private static void pause() throws InterruptedException {
		// Idles twenty frame delays per call so the bounce loop checks exitLoop and the running
		// state rarely while the game runs.
		sleep(GameCanvas.frameDelay() * 20);
		return;
	}
}
