/*
 * Shows the splash view until one of two keys sets GameCanvas.musicOn off or on, then waits a
 * fixed number of updates and opens the menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashScreen implements GameScreen2 {
    private SplashView view;
    private int phase;
    private int timer;

    public SplashScreen() {
        this.phase = 0;
        GameCanvas.frameCount = 0;
        GameMIDlet.TIMER_PRE_FRAME = 60;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.drawEnabled = true;
        this.view = new SplashView(this, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextRenderer.setFontSize(Font.SIZE_SMALL);
    }

    /**
     * Setting state to -1 before the scene change makes the next menu screen take its default
     * branch, which initialises saves and builds the sprites.
     */
    public static void startMenu() {
        MainMenuScreen.state = -1;
        GameCanvas.changeScene(11);
    }

    public final void update() {
        this.view.advanceFrame();
        if (this.phase == 0) {
            // The right and left soft keys set musicOn, the music flag the menu reads, to off and
            // on respectively.
            if (GameCanvas.isKeyHeld(131072)) {
                GameCanvas.musicOn = false;
                this.view.onEvent(false, true);
                this.phase = 1;
            } else if (GameCanvas.isKeyHeld(65536)) {
                GameCanvas.musicOn = true;
                this.view.onEvent(true, false);
                this.phase = 1;
            }
        } else {
            // timer starts at 0 and is incremented before the test, so startMenu runs on the 151st
            // update after the choice.
            ++this.timer;
            if (this.timer > 150) {
                startMenu();
                this.timer = 0;
            }
        }

    }

    public final void paint(Graphics g) {
        this.view.draw(g);
    }

    public final void release() {
    }
}
