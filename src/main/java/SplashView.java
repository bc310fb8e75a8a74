/*
 * Runs the start-up sequence in two phases: a splash page with the game logo and a sound prompt,
 * then a scripted animation of three icon slots over a tiled background, after which control
 * passes to the menu. The caller switches phases through onEvent, steps the animation with
 * advanceFrame and paints with draw, which picks its phase from the showingSplash and animating
 * flags. advanceFrame sleeps for each script row's delay and moves the static frameIndex that draw
 * reads. Once the last row is held and more than 2000 ms have passed since startTime, the music is
 * closed and SplashScreen.startMenu is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashView {
    private SplashScreen game;
    private int width;
    private int height;
    private Image logo;
    private Image background;
    private Image menuBackground;
    private Image[] logos;
    private Image highlightIcon;
    private Image highlightIconAlt;
    private Image soundIcon;
    private long startTime;
    private boolean animating;
    private boolean finished;
    private boolean showingSplash;
    private static int frameDelay;
    private MidiPlayer music;
    private long lastFrameTime;
    /**
     * Static, so the animation position is shared by every SplashView and is not reset by the
     * constructor; advanceFrame clamps it to the last script row.
     */
    private static int frameIndex;
    /**
     * Centre x of the left, middle and right icon slots, measured after the (32, 30) translate in
     * draw.
     */
    private int[] iconXs;
    private int[] offsets;
    /**
     * Values a kind-5 script entry is paired with: 18 draws highlightIcon, 15 draws logos[5], -2
     * draws highlightIconAlt and 0 draws nothing.
     */
    private int[] types;
    /**
     * One row per animation frame: three (kind, value) pairs for the left, middle and right slots,
     * then the row's delay in milliseconds. Kind -1 hides a slot, 5 selects a state from types,
     * and any other kind is a logos index drawn with value as its offset from y 100.
     */
    private int[][] script;

    public SplashView(final SplashScreen screen, final int w, final int h) {
        this.highlightIcon = null;
        this.highlightIconAlt = null;
        this.finished = false;
        this.showingSplash = true;
        this.lastFrameTime = 0L;
        this.iconXs = new int[] { 35, 88, 140 };
        this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        this.types = new int[] { 18, 15, -2, 0 };
        final int[] extraOffsets = { 16, 12, 2, -8, -12 };
        // The static block has already set frameDelay to 40 when this runs, so the first row waits
        // 500 ms, the last 1000 ms and every row between them 40 ms.
        this.script = new int[][] { { 2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500 }, { 2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], SplashView.frameDelay }, { 2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], SplashView.frameDelay }, { 2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], SplashView.frameDelay, 2 }, { -1, this.types[0], -1, this.types[0], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[0], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[1], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[2], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[3], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[0], -1, this.types[0], SplashView.frameDelay }, { -1, this.types[0], 5, this.types[1], 5, this.types[0], SplashView.frameDelay, 1 }, { -1, this.types[0], 5, this.types[2], 5, this.types[1], SplashView.frameDelay }, { 5, this.types[0], 5, this.types[3], 5, this.types[2], SplashView.frameDelay }, { 5, this.types[1], 5, this.types[0], 5, this.types[3], SplashView.frameDelay }, { 5, this.types[2], 5, this.types[1], 5, this.types[0], SplashView.frameDelay }, { 5, this.types[3], 5, this.types[2], 5, this.types[1], SplashView.frameDelay }, { 5, this.types[0], 5, this.types[3], 5, this.types[2], SplashView.frameDelay }, { 5, this.types[1], 5, this.types[0], 5, this.types[3], SplashView.frameDelay }, { 5, this.types[2], 2, this.offsets[0], 5, this.types[0], SplashView.frameDelay }, { 5, this.types[3], 2, this.offsets[1], 5, this.types[1], SplashView.frameDelay }, { 5, this.types[0], 2, this.offsets[2], 5, this.types[2], SplashView.frameDelay }, { 5, this.types[1], 2, this.offsets[3], 5, this.types[3], SplashView.frameDelay }, { 5, this.types[2], 2, this.offsets[4], 5, this.types[0], SplashView.frameDelay }, { 5, this.types[3], 2, this.offsets[5], 5, this.types[1], SplashView.frameDelay }, { 3, this.offsets[0], 2, this.offsets[6], 5, this.types[2], SplashView.frameDelay }, { 3, this.offsets[1], 2, this.offsets[6], 5, this.types[3], SplashView.frameDelay }, { 3, this.offsets[2], 2, this.offsets[6], 5, this.types[0], SplashView.frameDelay }, { 3, this.offsets[3], 2, this.offsets[6], 5, this.types[1], SplashView.frameDelay }, { 3, this.offsets[4], 2, this.offsets[6], 5, this.types[2], SplashView.frameDelay }, { 3, this.offsets[5], 2, this.offsets[6], 5, this.types[3], SplashView.frameDelay }, { 4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], SplashView.frameDelay }, { 4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], SplashView.frameDelay }, { 4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], SplashView.frameDelay }, { 4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000 } };
        this.loadImages();
        this.width = w;
        this.height = h;
        this.game = screen;
        this.showingSplash = true;
    }

    public final void draw(final Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        if (this.showingSplash) {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.logo, (this.width - this.logo.getWidth()) / 2, (this.height - this.logo.getHeight()) / 2, 0);
            g.drawImage(this.soundIcon, 0, this.height - this.soundIcon.getHeight(), 0);
        }
        else if (this.animating) {
            g.translate(0, 0);
            g.setClip(0, 0, this.width, this.height);
            g.setColor(1776411);
            g.fillRect(0, 0, this.width, this.height);
            // Width divided by tile width, plus one, covers any remainder: for a 240-pixel screen
            // and a 50-pixel tile, 5 tiles reach x 250.
            for (int i = 0; i < this.width / this.background.getWidth() + 1; ++i) {
                g.drawImage(this.background, i * this.background.getWidth(), 30, 0);
            }
            // Everything below is positioned relative to (32, 30), so iconXs and the y values 72,
            // 73 and 100 are offsets from that point.
            g.translate(32, 30);
            g.drawImage(this.menuBackground, 0, 0, 0);
            for (int i = 0; i < 3; ++i) {
                // The kind sits at index 2i and its value at 2i + 1; kind -1 leaves the slot empty
                // for this row.
                if (this.script[SplashView.frameIndex][i << 1] != -1) {
                    int x = this.iconXs[i];
                    // Kinds 3 and 4 pin their logo to the left or right column whatever the slot,
                    // so row {4, 16, 2, 2, 3, 2, ...} draws logos[4] at x 140 and logos[3] at x
                    // 35.
                    if (this.script[SplashView.frameIndex][i << 1] == 3) {
                        x = this.iconXs[0];
                    }
                    else if (this.script[SplashView.frameIndex][i << 1] == 4) {
                        x = this.iconXs[2];
                    }
                    // Kind 5 does not use its value as an offset; for example value -2 in slot 2
                    // draws highlightIconAlt at x 140 - 1 = 139, y 72.
                    if (this.script[SplashView.frameIndex][i << 1] == 5) {
                        final int[] xAdjust = { 0, -1, -1 };
                        if (this.script[SplashView.frameIndex][(i << 1) + 1] == this.types[0]) {
                            g.drawImage(this.highlightIcon, x + xAdjust[i], 73, Graphics.TOP | Graphics.HCENTER);
                        }
                        else if (this.script[SplashView.frameIndex][(i << 1) + 1] == this.types[1]) {
                            g.drawImage(this.logos[this.script[SplashView.frameIndex][i << 1]], x, 100, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        else if (this.script[SplashView.frameIndex][(i << 1) + 1] == this.types[2]) {
                            g.drawImage(this.highlightIconAlt, x + xAdjust[i], 72, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    else {
                        // The image is centred, and the value is a vertical offset from y 100.
                        g.drawImage(this.logos[this.script[SplashView.frameIndex][i << 1]], x, this.script[SplashView.frameIndex][(i << 1) + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
            }
        }
        else {
            // Neither phase is active, as after the animation hands off: the clip area is cleared
            // to black.
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    /**
     * Also starts the clock for the 2000 ms hand-off. A failed load is printed and leaves the
     * fields after it unset; the method returns true whatever happens.
     */
    private boolean loadImages() {
        this.startTime = System.currentTimeMillis();
        try {
            this.music = new MidiPlayer("/bin/s.mp3", "audio/mpeg", 1);
            this.soundIcon = Image.createImage("/bin/soundAsk.png");
            this.logo = Image.createImage("/bin/gameLogo.png");
            this.menuBackground = Image.createImage("/bin/bg.png");
            this.background = Image.createImage("/bin/bg1.png");
            this.logos = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logos[i] = Image.createImage("/bin/logo" + i + ".png");
            }
            this.highlightIcon = Image.createImage("/bin/logo51.png");
            this.highlightIconAlt = Image.createImage("/bin/logo52.png");
        }
        catch (Exception ex) {
            System.out.println("there is a error when init");
            ex.printStackTrace();
        }
        System.gc();
        return true;
    }

    /**
     * playAnimation wins when both flags are set: it starts the music and restarts the startTime
     * clock used for the hand-off. Returns true in every case.
     */
    public final boolean onEvent(final boolean playAnimation, final boolean nextScreen) {
        if (playAnimation) {
            this.music.play();
            this.startTime = System.currentTimeMillis();
        }
        else if (nextScreen) {
            this.animating = true;
            this.showingSplash = false;
        }
        return true;
    }

    public final void advanceFrame() {
        // With the music already on, the rest of the splash is skipped and the animation starts.
        if (this.showingSplash && GameCanvas.musicOn) {
            this.animating = true;
            this.showingSplash = false;
            return;
        }
        if (this.animating) {
            try {
                // Each call blocks the calling thread for the current row's delay before moving on
                // to the next row.
                Thread.sleep(this.script[SplashView.frameIndex][6]);
                ++SplashView.frameIndex;
                // The first animated call only records a timestamp; later calls top up the wait so
                // at least frameDelay (40 ms) passes between frames.
                if (this.lastFrameTime == 0L) {
                    this.lastFrameTime = System.currentTimeMillis();
                }
                else {
                    final long sleepTime;
                    if ((sleepTime = System.currentTimeMillis() - this.lastFrameTime) < SplashView.frameDelay) {
                        try {
                            Thread.sleep(SplashView.frameDelay - sleepTime);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                }
                // Past the end the last row is held and repeated on each call until more than 2000
                // ms have passed since startTime; startTime is set here only if it is still 0.
                if (SplashView.frameIndex >= this.script.length) {
                    SplashView.frameIndex = this.script.length - 1;
                    if (this.startTime == 0L) {
                        this.startTime = System.currentTimeMillis();
                    }
                    else if (System.currentTimeMillis() - this.startTime > 2000L) {
                        this.animating = false;
                        this.music.close();
                        this.music = null;
                        MainMenuScreen.state = -1;
                        SplashScreen.startMenu();
                    }
                }
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    static {
        SplashView.frameDelay = 40;
        SplashView.frameIndex = 0;
    }
}
