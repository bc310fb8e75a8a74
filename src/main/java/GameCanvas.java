/*
 * Drives the game's screen: a full-screen canvas holds one current scene, collects key input into
 * bit masks and draws black wipe effects between scenes. The loop thread calls update each frame.
 * Update carries out any pending scene change, then repaints and waits for paint to finish. Paint
 * latches the keys pressed since the last frame, updates and draws the scene, then draws the
 * running effect on top. A scene change takes two steps: changeScene flags it and starts a closing
 * effect, and update later releases the old scene, builds the new one from sceneType and starts an
 * opening effect. The static input, update and draw flags are shared with scenes and helper
 * threads, and the static drawing helpers use screenGraphics, so they only work after the first
 * paint has stored it.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public static MidiPlayer bgm;

	/**
	 * Bits of keys currently down, set on press and cleared on release, each bit coming from
	 * keyCodeToMask.
	 */
	private static int heldKeys = 0;
	/**
	 * Bits pressed since the last latch; latchKeys moves them into lastKeys and then clears them.
	 */
	private static int pressedKeys = 0;
	private static int releasedKeys = 0;
	/**
	 * Keys pressed during the frame before this paint, which is what isKeyHeld tests.
	 */
	private static int lastKeys = 0;

	public static GameScreen2 currentScene = null;
	public static GameScreen2 previousScene = null;

	/**
	 * Set by changeScene and cleared by update once it actually swaps the scene.
	 */
	private static boolean transitionPending = false;

	public static int sceneType = 0;
	public static Graphics screenGraphics = null;

	public static boolean inputEnabled = true;
	public static boolean updateEnabled = true;
	public static boolean drawEnabled = true;

	private static boolean keepTransition = true;
	private static boolean transitionRunning = false;
	/**
	 * Effect number 2 to 7 chosen by beginTransition; even numbers open a new scene, odd numbers
	 * close the old one.
	 */
	private static int transitionType = 0;
	/**
	 * Frames drawn of the current effect; paint adds one after each frame, and each effect ends at
	 * its own step count.
	 */
	private static int transitionStep = 0;

	private static String[] messages = null;

	public static int frameCount = 0;
	private static boolean paused = false;
	/**
	 * When set, the next scene change loads a Loader and keeps the old scene in previousScene
	 * instead of building a scene from sceneType.
	 */
	public static boolean replaceScene = false;

	public static boolean musicOn = false;
	private static int offsetX, offsetY;
	public static int screenWidth, screenHeight, centerY;
	public static int viewX, viewY, viewWidth, viewHeight;

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Returns null when the resource can't be read, after printing the exception, so callers get a
	 * null image.
	 */
	public static final Image loadImage(String p_image) {
		Image t_img = null;
		try {
			t_img = Image.createImage(p_image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t_img;
	}

	protected final void sizeChanged(int w, int h) {
	}

	GameCanvas() {
		setFullScreenMode(true);
		TextRenderer.setFontSize(Font.SIZE_SMALL);
		GameCanvas.screenWidth = getWidth();
		GameCanvas.screenHeight = getHeight();
		GameCanvas.centerY = GameCanvas.screenHeight >> 1;
		// The view is capped at 240 by 320 and centered. On a 360 by 640 screen the offset is (60,
		// 160), because the subtraction binds tighter than the shift.
		GameCanvas.viewWidth = GameCanvas.screenWidth >= 240 ? 240
				: GameCanvas.screenWidth;

		GameCanvas.viewHeight = GameCanvas.screenHeight >= 320 ? 320
				: GameCanvas.screenHeight;

		offsetX = GameCanvas.screenWidth >= GameCanvas.viewWidth ? GameCanvas.screenWidth
				- GameCanvas.viewWidth >> 1
				: GameCanvas.screenWidth - GameCanvas.viewWidth;
		offsetY = GameCanvas.screenHeight >= GameCanvas.viewHeight ? GameCanvas.screenHeight
				- GameCanvas.viewHeight >> 1
				: GameCanvas.screenHeight - GameCanvas.viewHeight;

		GameCanvas.viewX = offsetX;
		GameCanvas.viewY = offsetY;

		// No scene exists yet, so no closing effect runs, and the first update builds the splash
		// scene.
		changeScene(1);
	}

	/**
	 * Brings back the scene that the replaceScene path saved and reopens input and update.
	 */
	public static final void restoreScene() {
		currentScene = null;
		currentScene = previousScene;
		inputEnabled = true;
		updateEnabled = true;
	}

	// Maps a device key code to its bit in the key masks
	private static final int keyCodeToMask(int p_keyCode) {
		// Unknown codes map to 0, so they leave the masks untouched. The ten digit keys take bits
		// 0 to 9, pound and star take bits 10 and 11, and each other group of codes shares one bit
		// from 12 to 18.
		switch (p_keyCode) {
		case -7:
			return 131072;

		case -6:
			return 65536;

		case -5:
		case 20:
			return 262144;

		case -4:
		case 5:
			return 32768;

		case -3:
		case 2:
			return 16384;

		case -2:
		case 6:
			return 8192;

		case -1:
		case 1:
			return 4096;

		case Canvas.KEY_POUND:
			return 1024;

		case Canvas.KEY_STAR:
			return 2048;

		case Canvas.KEY_NUM0:
			return 1;

		case Canvas.KEY_NUM1:
			return 2;

		case Canvas.KEY_NUM2:
			return 4;

		case Canvas.KEY_NUM3:
			return 8;

		case Canvas.KEY_NUM4:
			return 16;

		case Canvas.KEY_NUM5:
			return 32;

		case Canvas.KEY_NUM6:
			return 64;

		case Canvas.KEY_NUM7:
			return 128;

		case Canvas.KEY_NUM8:
			return 256;

		case Canvas.KEY_NUM9:
			return 512;

		default:
			return 0;
		}
	}

	/**
	 * With input disabled a press also wipes held and pending keys, so nothing typed during a
	 * transition leaks into the next scene; while paused a key is still taken, so it can resume.
	 */
	protected final void keyPressed(int t_keyCode) {
		if (!inputEnabled && !paused) {
			clearKeys();
			return;
		}
		int mask = keyCodeToMask(t_keyCode);
		pressedKeys |= mask;
		heldKeys |= mask;
	}

	/**
	 * Records the release and drops the key from heldKeys; with input off it wipes all masks, as
	 * keyPressed does.
	 */
	protected final void keyReleased(int t_keyCode) {
		if (!inputEnabled && !paused) {
			clearKeys();
			return;
		}
		int mask = keyCodeToMask(t_keyCode);
		releasedKeys |= mask;
		heldKeys &= ~mask;
	}

	private static final void clearKeys() {
		heldKeys = pressedKeys = releasedKeys = 0;
	}

	/**
	 * Called once per frame from paint, so a frame sees what was pressed since the previous latch,
	 * and presses that arrive during the frame wait for the next one.
	 */
	private static final void latchKeys() {
		lastKeys = pressedKeys;
		pressedKeys = releasedKeys = 0;
	}

	/**
	 * Tests the latched presses rather than heldKeys, so a key counts only in the frame after it
	 * was pressed; passing -1 tests for any key.
	 */
	public static final boolean isKeyHeld(int p_key) {
		if ((lastKeys & p_key) != 0) {
			return true;
		}
		return false;
	}

	public static int getSceneType() {
		return sceneType;
	}

	/**
	 * Input stays off and keys stay cleared until the new scene's opening effect ends. With no
	 * current scene, the change happens on the next update without a closing effect.
	 */
	public static final void changeScene(int type) {
		inputEnabled = false;
		clearKeys();
		transitionPending = true;
		sceneType = type;
		if (currentScene != null)
			beginTransition(1);
	}

	// Type 1 picks a random closing effect (3, 5, 7), type 0 a random opening effect (2, 4, 6)
	private static final void beginTransition(int type) {
		transitionRunning = true;
		transitionType = type;
		transitionStep = 0;
		messages = null;
		// nextInt() % 3 lies in -2 to 2, so its absolute value is 0 to 2 and doubling gives 0, 2
		// or 4; a closing change then becomes 3, 5 or 7.
		if (transitionType == 1)
			transitionType = (Math.abs(new Random().nextInt() % 3) << 1) + 3;
		else if (transitionType == 0)
			transitionType = (Math.abs(new Random().nextInt() % 3) << 1) + 2;
		if (transitionRunning) {
			// Input, update and scene drawing are all switched off for the effect; only the effect
			// code in paint turns input and update back on.
			inputEnabled = false;
			updateEnabled = false;
			drawEnabled = false;
		}
	}

	protected final void paint(Graphics g) {
		try {
			GameCanvas.screenGraphics = g;
			if (paused) {
				// Latching runs here even with input off, because keyPressed still accepts keys
				// while paused. Since -1 matches every key bit, any key resumes the game and the
				// music.
				latchKeys();
				if (isKeyHeld(-1)) {
					paused = false;
					if (bgm != null)
						bgm.resume();
				}
				fillScreen(0);
				String[] textLines = { "游戏被中断", "按任意键继续" };
				// Centers a block three line heights tall: with fontHeight 15 on a 320-pixel
				// screen, top is (320 - 48) >> 1 = 136, and the two lines start at 136 and 152.
				int top = screenHeight - (TextRenderer.fontHeight + 1)
						* (textLines.length + 1) >> 1;
				for (int i = 0; i < textLines.length; i++) {
					TextRenderer.drawText(g, textLines[i],
							screenWidth - TextRenderer.textWidth(textLines[i]) >> 1,
							top + (TextRenderer.fontHeight + 1) * i, 16777215, 0,
							Graphics.TOP);
				}
				// Returning here skips the scene's update and draw, so the game doesn't advance
				// while paused.
				return;
			}
			if (currentScene != null) {
				// With input off the masks are cleared, so presses made during an effect never
				// reach the scene.
				if (GameCanvas.inputEnabled)
					latchKeys();
				else {
					clearKeys();
				}
				if (GameCanvas.updateEnabled) {
					currentScene.update();
				}
				if (GameCanvas.drawEnabled) {
					currentScene.paint(g);
				}
				frameCount++;
				// The effect is drawn over the scene after the scene paints. The check that ends
				// it follows the frame just drawn, and then the step advances.
				if (GameCanvas.transitionRunning) {
					inputEnabled = false;
					updateEnabled = false;
					resetClip();
					g.setColor(0);
					switch (transitionType) {
					// Opening: each 16-pixel cell holds a black square inset by the step,
					// shrinking 2 pixels per frame; at step 8 its size is 0 and the effect ends.
					case 2:
						for (int y = screenHeight / 16; y >= 0; y--) {
							for (int x = screenWidth / 16; x >= 0; x--) {
								g.fillRect((x << 4) + transitionStep,
										(y << 4) + transitionStep,
										16 - (transitionStep << 1),
										16 - (transitionStep << 1));
							}
						}
						if (transitionStep << 1 >= 16) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;

					// Closing: squares grow from each cell's center, 2 * step wide, and the effect
					// ends at step 9, when the 18-pixel square covers the cell.
					case 3:
						for (int y = screenHeight / 16; y >= 0; y--) {
							for (int x = screenWidth / 16; x >= 0; x--) {
								g.fillRect((x << 4) + 8 - transitionStep,
										(y << 4) + 8 - transitionStep,
										transitionStep << 1, transitionStep << 1);
							}
						}
						if (transitionStep << 1 > 16) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;

					// Opening: black bars above and below the middle pull back 16 pixels per
					// frame; on a 320-pixel screen the half is 160, so step 10 ends it.
					case 4:
						screenGraphics.fillRect(0, 0, screenWidth,
								(screenHeight >> 1) - (transitionStep << 4));
						screenGraphics.fillRect(0,
								(screenHeight >> 1) + (transitionStep << 4),
								screenWidth,
								(screenHeight >> 1) - (transitionStep << 4));
						if (transitionStep << 4 >= screenHeight >> 1) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;

					// Closing: bars grow 16 pixels per frame from the top and bottom and stop once
					// they pass the middle, at step 11 on a 320-pixel screen.
					case 5:
						screenGraphics.fillRect(0, 0, screenWidth,
								transitionStep << 4);
						screenGraphics.fillRect(0, screenHeight
								- (transitionStep << 4), screenWidth,
								transitionStep << 4);
						if (transitionStep << 4 > screenHeight >> 1) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;

					// Same as effect 4 across the width; on a 240-pixel screen it ends at step 8,
					// since 128 is the first multiple of 16 to reach 120.
					case 6:
						screenGraphics.fillRect(0, 0,
								(screenWidth >> 1) - (transitionStep << 4),
								screenHeight);
						screenGraphics.fillRect(
								(screenWidth >> 1) + (transitionStep << 4), 0,
								(screenWidth >> 1) - (transitionStep << 4),
								screenHeight);
						if (transitionStep << 4 >= screenWidth >> 1) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;

					// Same as effect 5 across the width; on a 240-pixel screen it also ends at
					// step 8, when 128 first passes 120.
					case 7:
						screenGraphics.fillRect(0, 0, transitionStep << 4,
								screenHeight);
						screenGraphics.fillRect(screenWidth
								- (transitionStep << 4), 0,
								transitionStep << 4, screenHeight);
						if (transitionStep << 4 > screenWidth >> 1) {
							transitionRunning = false;
							inputEnabled = true;
							updateEnabled = true;
						}
						break;
					}
					transitionStep++;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public final void update() {
		// keepTransition is only read here; with it cleared, any running effect is dropped so a
		// pending change goes ahead at once.
		if (!keepTransition)
			transitionRunning = false;
		// Waits for the closing effect before freeing the old scene, so it is never drawn after
		// release; with no scene, paint runs no effect, so there is nothing to wait for.
		if (transitionPending && (!transitionRunning || currentScene == null)) {
			inputEnabled = false;
			clearKeys();
			transitionPending = false;
			// This path ignores sceneType: the old scene is released but kept in previousScene for
			// restoreScene, and a Loader takes its place with no opening effect.
			if (replaceScene) {
				previousScene = currentScene;
				currentScene.release();
				currentScene = null;
				System.gc();
				currentScene = new Loader();
				replaceScene = false;
				frameCount = 0;
			} else {
				frameCount = 0;
				if (currentScene != null) {
					currentScene.release();
					currentScene = null;
					System.gc();
				}
				// The opening effect starts before the new scene is built, so the new scene's
				// first paint already carries it. Scene type 17 and unknown types leave no scene,
				// and paint then draws nothing.
				beginTransition(0);
				switch (sceneType) {
				case 1:
					currentScene = new SplashScreen();
					break;
				case 2:
					currentScene = new MainMenuScreen();
					break;
				case 16:
					currentScene = new PoemScene();
					break;
				case 17:
					break;
				case 11:
					currentScene = new CountdownScene();
					break;
				case 12:
					currentScene = new StoryScene();
					break;
				case 13:
					currentScene = new GameScreen();
					break;
				case 15:
					currentScene = new TitleScreen();
					break;
				default:
					currentScene = null;
					break;
				}
			}
			System.out
					.println("Runtime" + (Runtime.getRuntime().freeMemory() >> 10));
			System.gc();
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
		// serviceRepaints blocks until the pending paint has run, so the frame's paint finishes
		// before update returns to the loop.
		repaint();
		serviceRepaints();
	}

	/**
	 * Shows one frame of a vertical strip. The clip is a p_width by p_height window centered on
	 * (x, y), and the sheet is shifted up by p_index frame heights so that frame fills the window.
	 * Afterwards the clip is reset to the whole screen.
	 */
	private static void drawStackedImage(Image sprite, int p_lineCount,
			int p_width, int p_height, int p_index, Graphics g, int x, int y,
			int p_anchor) {
		g.setClip(x - (p_width >> 1), y - (p_height >> 1), p_width, p_height);
		g.drawImage(sprite, x,
				y - (p_height >> 1) - p_index * p_height, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void drawBackground(Graphics g, Image p_upper,
			Image p_upperLeft, Image p_bottom, Image p_bottomRight, int xOffset,
			int yOffset) {
		g.setColor(0);
		g.fillRect(0, 0, xOffset, yOffset);
		TextRenderer.drawFooterBar(g, p_upper, p_upperLeft, p_bottom, p_bottomRight, xOffset,
				yOffset);
	}

	/**
	 * The indicator sheet is split into six frames of height / 6, and this side always shows frame
	 * 0. The text wraps to screenWidth - panelWidth - 10 pixels, starting at x = panelWidth - 5.
	 */
	public static void drawLeftPanel(Graphics g, Image p_panel, Image p_corner,
			int p_frameNo, Image p_indicatorSheet, String p_text) {
		g.setColor(16777215);
		g.drawImage(p_panel, 5, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(p_corner, screenWidth - (p_corner.getWidth() >> 1) - 4,
				screenHeight - p_panel.getHeight() - (p_corner.getHeight() >> 1)
						+ 33, Graphics.VCENTER | Graphics.HCENTER);
		drawStackedImage(p_indicatorSheet, 1, p_indicatorSheet.getWidth(),
				p_indicatorSheet.getHeight() / 6, 0, g, screenWidth
						- (p_corner.getWidth() >> 1) - 5, screenHeight
						- p_panel.getHeight() - (p_corner.getHeight() >> 1)
						+ 33, Graphics.VCENTER | Graphics.HCENTER);
		TextRenderer.drawWrappedText(g, p_text, p_panel.getWidth() - 5, screenHeight
				- p_panel.getHeight() + 35, screenWidth - p_panel.getWidth() - 10);
	}

	/**
	 * Mirror of drawLeftPanel: the panel sits on the right, the corner and indicator sit at x =
	 * 25, and the indicator shows frame p_frameNo of six.
	 */
	public static void drawRightPanel(Graphics g, Image p_panel,
			Image p_corner, int p_frameNo, Image p_indicatorSheet, String p_text) {
		g.setColor(16777215);
		g.drawImage(p_panel, screenWidth - 5, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(p_corner, 25, screenHeight - p_panel.getHeight()
				- (p_corner.getHeight() >> 1) + 33, Graphics.VCENTER | Graphics.HCENTER);
		drawStackedImage(p_indicatorSheet, 1, p_indicatorSheet.getWidth(),
				p_indicatorSheet.getHeight() / 6, p_frameNo, g, 25, screenHeight
						- p_panel.getHeight() - (p_corner.getHeight() >> 1) + 33,
				Graphics.VCENTER | Graphics.HCENTER);
		TextRenderer.drawWrappedText(g, p_text, 5, screenHeight - p_panel.getHeight()
				+ 35, screenWidth - p_panel.getWidth() - 10);
	}

	public static final void resetClip() {
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public static final void clearScreen(int color) {
		screenGraphics.setColor(16777215);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Resets the clip first so a clip left by a scene can't limit the fill.
	 */
	public static final void fillScreen(int color) {
		resetClip();
		screenGraphics.setColor(color);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Closes and drops the shared music player; destroyApp calls this on exit.
	 */
	public static void releaseScene() {
		if (bgm != null) {
			bgm.close();
			bgm = null;
		}
	}

	/**
	 * Sets paused so the next paint shows the resume prompt and holds the scene; the background
	 * music pauses with it.
	 */
	protected final void hideNotify() {
		paused = true;
		if (bgm != null)
			bgm.pause();
	}

	protected final void showNotify() {
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}

	protected final void pointerDragged(int x, int y) {
	}
}
