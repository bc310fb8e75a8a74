/*
 * Runs the title menu as a small state machine held in the static state field. The main list is
 * state 0 or any value without its own case. The other states are the music setting (2), paged
 * help (3), the about page (4), a leave-and-open-link prompt (5), an exit confirmation (6) and a
 * closing link prompt (7). update reads held keys and changes state; paint draws whichever screen
 * state selects. Background music lives in GameCanvas.bgm and is synced with GameCanvas.musicOn at
 * the top of every update. Entering the main list calls initSprites, which builds the fly sprites
 * and clouds and starts two helper threads; release drops the resources and sets the flag
 * isReleased reports.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen implements GameScreen2 {
    /**
     * Shared by every instance and also written from outside: the splash screen stores -1 before
     * switching scenes. The constructor picks its setup from whatever value is here when the
     * screen is built.
     */
    public static int state = 0;

    /**
     * Set only by release and read through isReleased, so code holding this screen can tell its
     * resources are gone.
     */
    private boolean released = false;

    /**
     * Local copy of the music switch; each change to it here is written straight back to
     * GameCanvas.musicOn, and paint in state 2 reads this copy to choose its label.
     */
    private boolean musicOn;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The panel rectangle is copied from GameCanvas once, at construction, so later changes to the
     * view fields do not move this screen's clip or footer text.
     */
    private int panelX = GameCanvas.viewX;
    private int panelY = GameCanvas.viewY;
    private int panelWidth = GameCanvas.viewWidth;
    private int panelHeight = GameCanvas.viewHeight;
    /**
     * Centre of the panel; the background is drawn anchored by its own centre at this point, so it
     * stays centred whatever its size.
     */
    private int bgX = panelX + panelWidth / 2;
    private int bgY = panelY + panelHeight / 2;
    private Image backImage = ImageLoader.load("/res/menu/back.png");
    private Image menuImage = ImageLoader.load("/res/menu/menu1.png");
    private Image arrowImage = ImageLoader.load("/res/menu/mb.png");
    /**
     * The screen width is passed to TextRenderer.drawWrappedText as its last argument, and the same value
     * is handed out through getScreenWidth.
     */
    private int screenWidth = GameCanvas.screenWidth;

    /**
     * One x position per cloud image, in the same index order as cloudImages; public, and null
     * again after release.
     */
    public int[] cloudX;

    private Image[] cloudImages = null;
    private Sprite flySprite1, flySprite2;

    /**
     * Static, so the highlighted entry survives when the screen is rebuilt. Navigation lets it run
     * from 0 to menuItems.length inclusive, seven positions for six strings, which matches the
     * seven rows paint cuts from the menu image.
     */
    private static int menuIndex = 0;

    /**
     * Only the length of this array is read in this class: it bounds menuIndex during up and down
     * navigation.
     */
    private String[] menuItems = new String[]{"\ufffd\u00b5\u013f\ufffd\u02bc", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7",
            "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
            "\ufffd\u02f3\ufffd"};

    private String[] volumeLabels = new String[]{
            "音量大小："
    };
    /**
     * Sized to match volumeLabels, one slot per label; refreshVolumeText fills slot 0.
     */
    private String[] volumeTexts = new String[volumeLabels.length];

    /**
     * Index into helpTexts, from 0 to helpTexts.length - 1; neither entering nor leaving help
     * resets it, so the last page viewed is shown again.
     */
    private int helpPage = 0;
    private String[] helpTexts = new String[]{
            "游戏简介 三国争雄之卧龙传奇是一款彩线系列益智类游戏。以三国为背景，讲述了诸葛亮在人生最后的时刻，通过一个特殊的梦所经历的奇异故事，其精美的画面，完善的细节处理，富有趣味的人物对话，为精彩的游戏带来更多的乐趣。",
            "游戏规则 一、如何得分：将5颗或5颗以上相同颜色的子排成竖、横斜线，即可消去，得到十分。",
            "二、如何移动棋子：首先将选择框移动到要被移动的棋子上，点击“确定键“或“5键”，选中要移动的棋子，然后将选择框移动到要可移动到的位置上，点击”确定键“或“5键”即可，如果选中的棋子因棋路被堵不能到达目标位置，则本次移动操作将被取消。 ",
            "游戏按键\n↑/2:向上移动选择框\n↓/8:向下移动选择框\n←/4:向左移动选择框\n→/6:右移移动选择框\n中键/5:选择当前棋子\n'*'键释放轰天雷（随机消除5个棋子）\n右软键:调出菜单"
    };


    /**
     * With a single about text, the modulo step in update keeps this at 0.
     */
    private int aboutPage = 0;
    private String[] aboutTexts = new String[]{
            "关于：\n版本号1.0\n示例游戏软件\n工作室\n客服电话:000-00000000\n客服邮箱:support@mail.example\n"
    };

    /**
     * Loaded the first time state 5 or 7 is painted, then reused by both.
     */
    private Image lastImage;

    /**
     * Resets the frame counter, sets the frame timer and enables drawing before reading state.
     * Only the main-list states (0, -1 or any value outside 2 to 7) initialise save data and build
     * the sprites. A screen built straight into states 2 to 7 skips both, and state 2 only
     * refreshes the volume text.
     */
    public MainMenuScreen() {
        ImageLoader.load("/res/menu/name.png");
        GameCanvas.frameCount = 0;
        GameMIDlet.TIMER_PRE_FRAME = 60;
        GameCanvas.drawEnabled = true;
        // Music on or off is mirrored from GameCanvas.musicOn, which update and the splash
        // screen use as the music switch.
        musicOn = GameCanvas.musicOn;
        switch (state) {
            case 2:
                refreshVolumeText();
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            default:
                GameMIDlet.saveInit();
                initSprites();
                return;
        }
    }

    /**
     * Called once per frame. Music is synced first, so a toggle made during the previous frame
     * takes effect now: a missing player is created for the menu tune at the stored volume, or an
     * existing one is stopped and dropped when music is off. The handler for the current state
     * then reads held keys.
     */
    public final void update() {
        if (GameCanvas.musicOn && GameCanvas.bgm == null) {
            GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/menu.mid", "audio/midi", -1);
            GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
            GameCanvas.bgm.play();
        } else if (!GameCanvas.musicOn && GameCanvas.bgm != null) {
            GameCanvas.bgm.stop();
            GameCanvas.bgm = null;
        }
        switch (state) {
            case 2:
                // Toggling the flag here only changes musicOn; the next update call starts or
                // stops the player.
                if (GameCanvas.isKeyHeld(65536)) {
                    musicOn = !musicOn;
                    if (musicOn) {
                        GameCanvas.musicOn=true;
                    }else
                        GameCanvas.musicOn=false;

                }
                // Leaving the music setting saves data, reapplies the stored volume to any playing
                // tune and rebuilds the sprites for the main list.
                if (GameCanvas.isKeyHeld(131072)) {
                    state = 0;
                    GameMIDlet.putSave();
                    if (GameCanvas.bgm != null) {
                        GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
                    }
                    initSprites();
                }
                break;
            case 3:
                // The next-page keys wrap: with four help texts, page 3 plus 1 gives 4, and 4 % 4
                // returns to page 0. The previous-page key below instead stops at page 0.
                if (GameCanvas.isKeyHeld(335904)) {
                    helpPage += 1;
                    helpPage %= helpTexts.length;
                }
                if (GameCanvas.isKeyHeld(4096)) {
                    if (helpPage - 1 >= 0) {
                        helpPage -= 1;
                    }
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    state = 0;
                    initSprites();
                }
                break;
            case 4:
                if (GameCanvas.isKeyHeld(327712)) {
                    aboutPage += 1;
                    aboutPage %= aboutTexts.length;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    state = 0;
                    initSprites();
                }
                break;
            case 5:
                // The confirming key sets the exit flag and asks the platform to open a link; if
                // that request throws ConnectionNotFoundException, the trace is printed and Exit
                // stays set.
                if (GameCanvas.isKeyHeld(65536)) {
                    GameMIDlet.Exit = true;
                    try {
                        GameMIDlet.CurGameMIDlet.platformRequest("http://portal.example/go");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    state = 0;
                    initSprites();
                }
                break;
            case 6:
                // Confirming here does not exit directly but moves to state 7, the link prompt.
                if (GameCanvas.isKeyHeld(65536)) {
                    state = 7;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    state = 0;
                    initSprites();
                }
                break;
            case 7:
                if (GameCanvas.isKeyHeld(65536)) {
                    GameMIDlet.Exit = true;
                    try {
                        GameMIDlet.CurGameMIDlet.platformRequest("http://portal.example/go");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // In state 7 both keys set Exit; only the confirming one also requests the link.
                if (GameCanvas.isKeyHeld(131072)) {
                    GameMIDlet.Exit = true;
                }
                break;
            default:
                // The select keys act on menuIndex: 0 starts a new game, 1 switches to the game
                // tune and scene 13, 2 opens the prompt of state 5, 3 toggles music in place, 4
                // and 5 open help and about, and 6 opens the exit confirmation. Each scene change
                // sets replaceScene before calling changeScene.
                if (GameCanvas.isKeyHeld(262176)) {
                    switch (menuIndex) {
                        case 0:
                            if (GameCanvas.bgm!=null) {
                                GameCanvas.bgm.stop();
                                GameCanvas.bgm=null;

                            }
                            // A new game starts at stage 0 with 3 thunder charges.
                            GameScreen.stage=0;
                            GameScreen.thunderCount=3;
                            GameCanvas.replaceScene=true;
                            GameCanvas.changeScene(12);
                            break;
                        case 1:
                            // The current tune is stopped first because the check below only
                            // creates a player when none exists; without this the menu tune would
                            // keep playing.
                            if (GameCanvas.bgm!=null) {
                                GameCanvas.bgm.stop();
                                GameCanvas.bgm=null;
                            }

                            if (GameCanvas.bgm == null && GameCanvas.musicOn) {
                                GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
                                GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
                                GameCanvas.bgm.play();
                            }
                            GameMIDlet.saveInit();
                            GameCanvas.replaceScene = true;
                            GameCanvas.changeScene(13);
                            break;

                        case 2:
                            state = 5;
                            break;
                        case 3:
                            // The volume text is refreshed and the music flag flipped; playback
                            // itself changes on the next update, through the sync at its top.
                            refreshVolumeText();
                            musicOn = !musicOn;
                            if (musicOn) {
                                GameCanvas.musicOn = true;
                            }else
                                GameCanvas.musicOn = false;
                            break;
                        case 4:
                            state = 3;
                            break;
                        case 5:
                            state = 4;
                            break;
                        case 6:
                            state = 6;
                            break;
                        case 7:
                            state = 7;
                            break;
                    }
                }

                // Moving up from 0 wraps to menuItems.length (6), and moving down from 6 wraps to
                // 0, so the cursor cycles through seven positions.
                if (GameCanvas.isKeyHeld(20500)) {
                    if ((menuIndex - 1) < 0) {
                        menuIndex = menuItems.length;
                    } else {
                        menuIndex -= 1;
                    }
                }
                if (GameCanvas.isKeyHeld(41280)) {
                    if ((menuIndex + 1) > menuItems.length) {
                        menuIndex = 0;
                    } else {
                        menuIndex += 1;
                    }
                }
                break;
        }
    }

    /**
     * Clears the whole screen to white, then clips to the panel before drawing the current state.
     * States 5 to 7 still lay out against the full screen size, so the panel clip limits what
     * shows.
     */
    public final void paint(Graphics g) {
        GameCanvas.resetClip();
        GameCanvas.clearScreen(0x00FFFFFF);
        g.setFont(font);

        g.setClip(panelX, panelY, panelWidth, panelHeight);

        switch (state) {
            case 2:
                g.setColor(0x00000000);
                g.drawImage(arrowImage, GameCanvas.screenWidth - arrowImage.getWidth(), GameCanvas.screenHeight - arrowImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                if (!musicOn)
                    g.drawString("开启", 10, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.LEFT);
                else
                    g.drawString("关闭", 10, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.RIGHT);
                break;
            case 3:
                GameCanvas.fillScreen(0x00FFFFFF);
                g.setColor(0x00000000);
                // Help and about text wraps at screenWidth, starting from the top-left corner. The
                // footer line sits fontHeight plus 4 pixels above the panel bottom.
                TextRenderer.drawWrappedText(g, helpTexts[helpPage], 0, 0, screenWidth);
                TextRenderer.drawText(GameCanvas.screenGraphics, "下一页", panelX + 2, panelY + panelHeight
                        - TextRenderer.fontHeight - 4, 0, 0, Graphics.TOP);
                // The counter, such as "1/4", is centred on its own width.
                TextRenderer.drawText(g, (helpPage + 1) + "/" + helpTexts.length, ((GameCanvas.screenWidth - TextRenderer
                        .textWidth((helpPage + 1) + "/" + helpTexts.length)) / 2), panelY + panelHeight
                        - TextRenderer.fontHeight - 4, 0, 0, Graphics.TOP);
                TextRenderer.drawText(GameCanvas.screenGraphics, "返回", panelX + panelWidth - TextRenderer.textWidth("返回") - 2,
                        panelY + panelHeight - TextRenderer.fontHeight - 4, 0, 0,
                        Graphics.TOP);
                break;
            case 4:
                GameCanvas.fillScreen(0x00FFFFFF);
                g.drawImage(arrowImage, GameCanvas.screenWidth - arrowImage.getWidth(), GameCanvas.screenHeight - arrowImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                g.setColor(0x00000000);
                TextRenderer.drawWrappedText(g, aboutTexts[aboutPage], 0, 0, screenWidth);
                TextRenderer.drawText(GameCanvas.screenGraphics, "", panelX + 2, panelY + panelHeight
                        - TextRenderer.fontHeight - 4, 0, 0, Graphics.TOP);
                TextRenderer.drawText(g, (aboutPage + 1) + "/" + aboutTexts.length, ((GameCanvas.screenWidth - TextRenderer
                        .textWidth((aboutPage + 1) + "/" + aboutTexts.length)) / 2), panelY + panelHeight
                        - TextRenderer.fontHeight - 4, 0, 0, Graphics.TOP);
                TextRenderer.drawText(GameCanvas.screenGraphics, "返回", panelX + panelWidth - TextRenderer.textWidth("返回") - 2,
                        panelY + panelHeight - TextRenderer.fontHeight - 4, 0, 0,
                        Graphics.TOP);
                break;
            case 5:
                int clr5 = g.getColor();
                g.setColor(0x00000000);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x00FFFFFF);
                // Centring multiplies the width of a single glyph by the character count rather
                // than measuring the text. With a 12-pixel glyph on a 176-pixel screen, the
                // six-character line starts at (176 - 72) / 2 = 52.
                int offset = GameCanvas.smallFont.stringWidth("链");
                if (lastImage == null) {
                    lastImage = GameCanvas.loadImage("/bin/last.png");
                }
                g.drawImage(lastImage, (GameCanvas.screenWidth - lastImage.getWidth()) / 2, (GameCanvas.screenHeight - lastImage
                        .getHeight()) / 2, 0);
                g.drawString("是否退出游戏", (GameCanvas.screenWidth - (offset * 6)) / 2, GameCanvas.screenHeight / 2 - 45,
                        0);
                g.drawString("并激活联网", (GameCanvas.screenWidth - (offset * 5)) / 2 - 2, GameCanvas.screenHeight / 2,
                        0);
                g.drawString("是", 6, GameCanvas.screenHeight - 20, 0);
                g.drawString("否", GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth("否") - 3 - 3, GameCanvas.screenHeight - 20,
                        0);
                g.setColor(clr5);
                break;
            case 6:
                int clr6 = g.getColor();
                g.setColor(0x00040404);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0x00FFFFFF);
                offset = GameCanvas.smallFont.stringWidth("更");
                g.drawString("确定退出游戏？", (GameCanvas.screenWidth - (offset * 6)) / 2 + 3, GameCanvas.screenHeight / 2 - 30,
                        0);
                g.drawString("确定", 12, GameCanvas.screenHeight - 20, 0);
                g.drawString("返回", GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth("退出") - 3 - 3 - 3 - 3, GameCanvas.screenHeight
                        - 20, 0);
                g.setColor(clr6);
                break;
            case 7:
                int clr7 = g.getColor();
                g.setColor(0x00040404);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (lastImage == null) {
                    lastImage = GameCanvas.loadImage("/bin/last.png");
                }
                g.drawImage(lastImage, (GameCanvas.screenWidth - lastImage.getWidth()) / 2, (GameCanvas.screenHeight - lastImage
                        .getHeight()) / 2, 0);
                g.setColor(0x00FFFFFF);
                offset = GameCanvas.smallFont.stringWidth("更");
                g.drawString("更多精彩游戏", (GameCanvas.screenWidth - (offset * 6)) / 2 + 3, GameCanvas.screenHeight / 2 - 30,
                        0);
                g.drawString("尽在游戏频道", (GameCanvas.screenWidth - (offset * 6)) / 2 + 3, GameCanvas.screenHeight / 2 - 10,
                        0);
                g.drawString("wap.portal.example", (GameCanvas.screenWidth - (offset * 6)) / 2, GameCanvas.screenHeight / 2 + 15,
                        0);
                g.drawString("确认", 12, GameCanvas.screenHeight - 20, 0);
                g.drawString("退出", GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth("退出") - 3 - 3 - 3 - 3, GameCanvas.screenHeight
                        - 20, 0);
                break;
            default:
                g.drawImage(backImage, bgX, bgY, Graphics.VCENTER | Graphics.HCENTER);

                // The menu image holds seven equal rows stacked vertically. The clip exposes one
                // row whose top is two row heights above the screen bottom, and the image is
                // shifted up by menuIndex rows so that row shows through. With a 140-pixel image,
                // h is 20, and index 2 draws the image 40 pixels higher, exposing rows 40 to 59.
                int imageWidth = menuImage.getWidth();
                int imageHeight = menuImage.getHeight();
                int w = imageWidth;
                int h = imageHeight / 7;

                int x = (GameCanvas.screenWidth - w) / 2;
                int y = GameCanvas.screenHeight - h * 2;

                g.setClip(x, y, w, h);

                g.drawImage(menuImage, x, y - (menuIndex) * h, Graphics.TOP | Graphics.LEFT);
                // The clip is widened to the full screen afterwards, not set back to the panel.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
        }
    }

    /**
     * Builds the animated decoration for the main list. It first starts the menu tune if music is
     * on and nothing plays. Then it starts a SpriteAnimator and a TickerThread, each handed this
     * screen. Each call creates new sprites, arrays and threads.
     */
    private void initSprites() {
        if (GameCanvas.musicOn && GameCanvas.bgm == null) {
            GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/menu.mid", "audio/midi", -1);
            GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
            GameCanvas.bgm.play();
        }

        Image image;

        // Each fly image is cut into three frames of equal width and full height. The sequences
        // then play 0,1,2,1,0 and 0,1,2,1, so the two sprites cycle with different lengths.
        image = ImageLoader.load("/res/menu/fly1.png");
        flySprite1 = new Sprite(image, image.getWidth() / 3, image.getHeight());

        image = ImageLoader.load("/res/menu/fly2.png");
        flySprite2 = new Sprite(image, image.getWidth() / 3, image.getHeight());

        int[] seq1 = {0, 1, 2, 1, 0};
        flySprite1.setFrameSequence(seq1);

        int[] seq2 = {0, 1, 2, 1};
        flySprite2.setFrameSequence(seq2);

        flySprite1.setPosition(90, 125);
        flySprite2.setPosition(65, 130);

        new SpriteAnimator(this).start();

        cloudImages = new Image[4];

        cloudImages[0] = ImageLoader.load("/res/menu/cloud1.png");
        cloudImages[1] = ImageLoader.load("/res/menu/cloud2.png");
        cloudImages[2] = ImageLoader.load("/res/menu/cloud3.png");
        cloudImages[3] = ImageLoader.load("/res/menu/cloud4.png");

        // The starting x positions of the four clouds, one per cloud image.
        this.cloudX = new int[4];
        this.cloudX[0] = 200;
        this.cloudX[1] = 110;
        this.cloudX[2] = 80;
        this.cloudX[3] = 10;

        new TickerThread(this).start();
    }

    /**
     * Writes the stored BGM volume as a decimal string, so a volume of 80 becomes "80".
     */
    private void refreshVolumeText() {
        volumeTexts[0] = GameMIDlet.VolumeBGM + "";
    }

    /**
     * Drops the references to images, clouds, sprites and text arrays and sets released. The
     * statics state and menuIndex, lastImage and the font are left as they are.
     */
    public final void release() {
        backImage = null;
        menuImage = null;
        arrowImage = null;

        cloudX = null;
        cloudImages = null;
        flySprite1 = null;
        flySprite2 = null;

        menuItems = null;
        helpTexts = null;
        aboutTexts = null;

        released = true;
    }

    /**
     * These static accessors read private fields of a given screen for other classes. They return
     * whatever is current, including null for the images and sprites after release.
     */
    static boolean isReleased(MainMenuScreen menu) {
        return menu.released;
    }

    static Image[] getCloudImages(MainMenuScreen menu) {
        return menu.cloudImages;
    }

    static int getScreenWidth(MainMenuScreen menu) {
        return menu.screenWidth;
    }

    static Sprite getFlySprite1(MainMenuScreen menu) {
        return menu.flySprite1;
    }

    static Sprite getFlySprite2(MainMenuScreen menu) {
        return menu.flySprite2;
    }

}
