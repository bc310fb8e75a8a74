/*
 * Runs the map screen shown between chess stages: it draws a map with an animated flag at the
 * current stage's spot, a framed dialogue panel, and overlays for a pause menu, help pages and an
 * exit prompt. update reads held keys and moves through screenState (0 map and dialogue, 1 menu, 2
 * help, 3 exit), and paint draws whatever that state selects, so both methods depend on the same
 * field. The menu built in the constructor reports a chosen cell through accept, which changes
 * screenState, pageIndex or the music player, and reports selection changes through onPair, which
 * swaps border images. On stage 0 a story dialogue and then the rule lines are stepped through
 * before stage becomes 1. From any later stage, confirming replaces this screen with scene 14.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the menu callbacks so the MenuNavigator built in the constructor can report chosen
 * and newly selected cells back to this screen.
 */
public final class GameScreen implements Callback, PairListener, GameScreen2 {

    // 按键码
    private static final int GAME_KEY_A = 65536;
    private static final int GAME_KEY_C = 262144;
    private static final int GAME_KEY_5 = 32;
    private static final int GAME_KEY_DOWN = 8192;
    private static final int GAME_KEY_B = 131072;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    private ButtonText cursor;

    /**
     * Static, so its value carries over to new instances of this screen. The constructor and
     * update index flagOffsets with it (0 to 4), and paint reads stageIntros[stage-1], so any
     * stage above 0 must be 1 to 4.
     */
    public static int stage = 0;

    public static int thunderCount = 3;

    /**
     * update moves this from 0 to 2 when the story lines run out. The checks against 1 in update
     * and paint are what hide the hand cursor and flag.
     */
    private int phase = 0; // 0 剧情对话, 2 规则说明
    
    private int tick = 0;

    // 背景图,旗帜
    private Image mapImage;
    private Image[] flagFrames;
    /**
     * Alternates between 0 and 1 to index the two frames cut from the flag strip.
     */
    private int flagFrame = 0; // 当前帧
    private int frameCounter = 0; // 帧间隔计数器
    // 各地旗帜位置
    private int[][] flagOffsets = { {72,92}, {200,96}, {132,56},
        {92,160}, {44,36} };
    private Image flagImage;
    private int flagX;
    private int flagY;

    // 边框图片
    private Image bar1Image;
    private Image bar2Image;
    private Image bar3Image;
    private Image bar4Image;
    private Image corner5Image;
    private Image corner6Image;
    private Image corner7Image;
    private Image corner8Image;
    // 对话框图片
    private Image talkbackImage;
    private Image dialogBarImage;
    private Image yueImage;
    private Image liangImage;
    private Image wen1Image;
    private Image wen2Image;
    private Image pointerImageA;
    private Image pointerImageB;

    private MenuNavigator menuView = null;
    private Playlist menuModel = null;
    private Cell resumeButton = null;
    private Cell musicButton = null;
    private Cell exitButton = null;
    private Cell helpButton = null;

    private int screenState = 0; // 0主界面 1菜单 2帮助 3退出
    
    // 对话文本
    private String[] stageIntros = {"规则倒是很简单，就看夫君如何下手了。","夫君看来已经过了第一关，那请去下一关。",
        "夫君，张将军可好？切勿逗留，速去下一处吧。","卧龙凤雏，二人如今也换不得天下啊，继续吧。"};
    private String[] storyLines = {
        "此处为灵棋仙境，乃太虚仙境之一。",
        "其间有各种奇幻之地，夫君等会就知道了。",
        "搞得那么神秘？",
        "夫君之前用了续命灯，想必知道续命不是容易事",
        "此处有个奇妙之棋，一共四个棋局",
        "夫君若是把所有的棋局都能破解，续命方可实现",
        "此棋规则并不复杂,名为五子连珠。",
        "将五个棋子连成一线，横竖斜均可，对否？",
        "夫君不愧是夫君，仅凭名字就猜得八九不离十。",
        "此棋听似简单，不知有何奥妙于其中。",
        "奥妙也谈不上，不过我还是要说一说。",
        "请夫人细细道来。",
        "那好，请夫君听仔细了。",
    };
    // 1月亮 2亮
    private int[] dialogSides = {1,1,2,1,1,1,1,2,1,2,1,2,1,2,1};

    private String[] ruleLines = {
        "每轮棋盘上都会增加三颗不同颜色的棋子。",
        "且每次移动必须在棋盘上按格行走。",
        "移动棋子只能横竖行走，不能斜行。",
        "移动时也不能被其他棋子阻挡。",
        "而每轮却只能移动一颗棋子。"
    };
    private int[] ruleSides = {1,1,1,1,1};
 // 当前对话
    private String[] currentLines = storyLines;
    private int[] currentSides = dialogSides;
    private int lineIndex = 0;
    private HandCursor handCursor = null;
    //菜单背景图片
    private Image menuImage = null, altBorderImage = null, borderImage = null;
    //菜单偏移
    private int menuOffsetY;
    private boolean isPaused = false;
    // 帮助界面文本区域
    private int textLeft = GameCanvas.viewX;
    private int textTop = GameCanvas.viewY;
    private int textWidth = GameCanvas.viewWidth;
    

    private int pageIndex = 0;

    // 帮助界面文本内容
    private String[] helpPages = {"游戏简介 三国争雄之卧龙传奇是一款彩线系列益智类游戏。以三国为背景，讲述了诸葛亮在人生最后的时刻，通过一个特殊的梦所经历的奇异故事，其精美的画面，完善的细节处理，富有趣味的人物对话，为精彩的游戏带来更多的乐趣。",
        "游戏规则 一、如何得分：将5颗或5颗以上相同颜色的子排成竖、横斜线，即可消去，得到十分。",
        "二、如何移动棋子：首先将选择框移动到要被移动的棋子上，点击“确定键”或“五键”，选中要移动的棋子，" +
        "然后将选择框移动到要可移动到的位置上，点击“确定键”或“5键”即可，" +
        "如果选中的棋子因棋路被堵不能到达目标位置，则本次移动操作将被取消. ",
        "游戏按键\n↑/2:向上移动选择框\n↓/8:向下移动选择框\n←/4:向左移动选择框\n→/6:右移移动选择框\n中键/5:选择当前棋子\n'*'键释放轰天雷（随机消除5个棋子）\n右软键:调出菜单"};
    private int textHeight = GameCanvas.viewHeight;

    public GameScreen() {
        GameMIDlet.TIMER_PRE_FRAME = 60;
        GameCanvas.drawEnabled = true;
        
        mapImage = ImageLoader.load("/res/menu/map.png");
        flagImage = ImageLoader.load("/res/game/flag.png");
        // The strip is cut into two frames for the animation in update. Only the frames are drawn,
        // so the source reference is dropped right away.
        flagFrames = ImageLoader.split(flagImage, 2);
        flagImage = null;

        bar1Image = ImageLoader.load("/res/menu/bar1.png");
        bar2Image = ImageLoader.load("/res/menu/bar2.png");
        bar3Image = ImageLoader.load("/res/menu/bar3.png");
        bar4Image = ImageLoader.load("/res/menu/bar4.png");
        corner5Image = ImageLoader.load("/res/menu/corner5.png");
        corner6Image = ImageLoader.load("/res/menu/corner6.png");
        corner7Image = ImageLoader
        .load("/res/menu/corner7.png");
        corner8Image = ImageLoader
        .load("/res/menu/corner8.png");

        yueImage = ImageLoader
        .load("/res/menu/yue.png");
        liangImage = ImageLoader
        .load("/res/menu/liang.png");
        talkbackImage = ImageLoader
        .load("/res/menu/talkback.png");
        dialogBarImage = ImageLoader
        .load("/res/menu/bar2.png");
        wen1Image = ImageLoader
        .load("/res/menu/wen1.png");
        wen2Image = ImageLoader
        .load("/res/menu/wen2.png");
        pointerImageA = ImageLoader
        .load("/res/game/58.png");
        pointerImageB = ImageLoader
        .load("/res/game/59.png");

        // Placed from the static stage, so a new instance shows the flag at whichever stage is
        // current.
        flagX = flagOffsets[stage][0];
        flagY = flagOffsets[stage][1];


        // Centred horizontally and 82 px above the bottom edge. It is only updated and drawn while
        // screenState is 0.
        handCursor = new HandCursor(
            GameCanvas.screenWidth >>1, GameCanvas.screenHeight - 82);
        
        cursor = new ButtonText();

        // 加载边框
        borderImage = ImageLoader.load("/res/menu/border.png");
        // 加载菜单背景
        menuImage = ImageLoader.load("/res/menu/Menu.png");

        // 初始化菜单四个标签
        menuModel = new Playlist("", null);
        // The last argument is the id that accept switches on: 1 resume, 2 music, 3 help,
        // 4 exit.
        resumeButton = new Cell(menuImage, borderImage, this, null, 1);
        musicButton = new Cell(menuImage, borderImage, this, null, 2);
        helpButton = new Cell(menuImage, borderImage, this, null, 3);
        exitButton = new Cell(menuImage, borderImage, this, null, 4);

        // 顺序：继续游戏、音乐、帮助、退出
        menuModel.addItem(resumeButton);
        menuModel.addItem(musicButton);
        menuModel.addItem(helpButton);
        menuModel.addItem(exitButton);

        // 创建菜单视图
        menuView = new MenuNavigator(menuModel, GameCanvas.screenWidth, GameCanvas.screenHeight,new GlowTexture(GameCanvas.screenWidth));

        // 设置菜单的位置（靠下显示）
        menuOffsetY = 50;
        // With a 320-high screen, the menu is drawn 50 px down and scrolls over 270 px.
        menuView.setOffset(0, menuOffsetY);
        menuView.setScrollPosition(GameCanvas.screenWidth, GameCanvas.screenHeight - menuOffsetY);
        menuView.setWaitParams(10, 20L);
        menuView.setListener(this);

        altBorderImage = null;
        menuView.setListener(this);

        menuView.start();

    }

    public final void update() {

        // Re-enabled on every frame.
        GameCanvas.inputEnabled = true;
        // B 键打开菜单
        if(GameCanvas.isKeyHeld(GAME_KEY_B) && screenState == 0)
        {
            screenState = 1;
        }
        switch(screenState)
        {
            case 0:
                if(stage==0)
                {

                    switch (phase) 
                    {
                    
                    case 0:

                        // Each held C or 5 advances one line. With 13 story lines, the twelfth
                        // press reaches index 12 and the thirteenth resets the index and hands
                        // over to the rule lines.
                        if (GameCanvas.isKeyHeld(GAME_KEY_C | GAME_KEY_5)) {
                            if (lineIndex + 1 < currentLines.length) {
                                lineIndex++;
                            } else {
                                lineIndex = 0;
                                currentLines = ruleLines;
                                currentSides = ruleSides;
                                phase = 2;
                            }
                        }
                        break;
                    case 2:

                        if (GameCanvas.isKeyHeld(GAME_KEY_C | GAME_KEY_5)) {
                            if (lineIndex + 1 < currentLines.length) {
                                lineIndex++;

                            } else {
                                // After the last rule line, the dialogue arrays are dropped and
                                // stage becomes 1. paint then shows stageIntros[0] and the flag
                                // moves to the second offset, and this stage-0 branch is no longer
                                // run.
                                currentLines = null;
                                currentSides = null;
                                stage=1;
                                flagX = flagOffsets[stage][0];
                                flagY = flagOffsets[stage][1];
                            }
                        }
                        break;
                    }
                }else
                {
                    // Any stage above 0 shows a single intro line, and confirming it replaces the
                    // scene with scene 14.
                    if (GameCanvas.isKeyHeld(GAME_KEY_C | GAME_KEY_5)) {
                        GameCanvas.replaceScene = true;
                        GameCanvas.changeScene(14);
                    }
                }
                break;
            case 1:
                // Routes two raw codes onto each menu key so the navigator only ever sees 4096,
                // GAME_KEY_DOWN or GAME_KEY_C: 4 goes as 4096, 256 as GAME_KEY_DOWN, and
                // GAME_KEY_5 as GAME_KEY_C.
                if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
                    menuView.handleKey(4096);
                } else if (GameCanvas.isKeyHeld(GAME_KEY_DOWN) || GameCanvas.isKeyHeld(256)) {
                    menuView.handleKey(GAME_KEY_DOWN);
                } else if (GameCanvas.isKeyHeld(GAME_KEY_C) || GameCanvas.isKeyHeld(GAME_KEY_5)) {
                    menuView.handleKey(GAME_KEY_C);
                }
                break;
            case 2:
            System.out.println("GAME_KEY_A65536GAME_KEY_C262144GAME_KEY_532GAME_KEY_DOWN8192GAME_KEY_B131072");
        // 下一页
        if (GameCanvas.isKeyHeld(GAME_KEY_A | GAME_KEY_C | GAME_KEY_5 | GAME_KEY_DOWN)) { this.pageIndex++;
                        // Forward keys wrap around. On the last of four pages, index 3 becomes 4
                        // and then 0.
                        this.pageIndex %= this.helpPages.length;
                    }

                    // 上一页
                    if (GameCanvas.isKeyHeld(4096) && this.pageIndex - 1 >= 0) {
                        // Back only moves when not on the first page, so the index never goes
                        // below 0.
                        this.pageIndex--;
                    }
                    
                    // 返回主界面
                    if (GameCanvas.isKeyHeld(GAME_KEY_B)) {
                        this.screenState = 0;
                    }
            break;
            case 3:
                if (GameCanvas.isKeyHeld(GAME_KEY_A | GAME_KEY_C | GAME_KEY_5)) {
                    // Progress is saved and the music player is closed before the scene changes,
                    // so the player is not left running into scene 2.
                    GameMIDlet.putSave();
                    if (GameCanvas.bgm != null) {
                        GameCanvas.bgm.close();
                        GameCanvas.bgm = null;
                    }
                    GameCanvas.replaceScene = true;
                    GameCanvas.changeScene(2);
                }
                // B cancels the prompt and returns to the map without saving.
                if (GameCanvas.isKeyHeld(GAME_KEY_B)) {
                this.screenState = 0;
                }
                break;
        }

        // 旗帜动画
        if (frameCounter < 10000) {
            // frameCounter climbs to 10000 and then resets to 0. Every third value toggles
            // flagFrame, so frames swap at counts 3, 6, 9 and so on, and the frame that resets the
            // counter does not toggle.
            frameCounter++;
            if (frameCounter % 3 == 0) {
                    
                flagFrame = (flagFrame + 1) % 2; // 切换旗帜帧
            }
        } else {
            frameCounter = 0;
        }

        if (phase != 1 && screenState == 0){
            // The cursor only animates on the map state, so it stays frozen under the menu, help
            // and exit overlays.
            handCursor.update();
        }
    }

    /**
     * Draws back to front: white fill, map, footer bar, dialogue panel, flag, full-screen frame,
     * then the overlay for screenState. The exit overlay fills the whole screen and covers
     * everything drawn before it.
     */
    public final void paint(Graphics g) {

        //地图
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        g.drawImage(mapImage,GameCanvas.screenWidth/2,0,Graphics.TOP|Graphics.HCENTER);

        TextRenderer.drawFooterBar(g, talkbackImage, dialogBarImage, wen1Image, wen2Image,
            GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (stage==0){
            // Side 1 draws the yue portrait in the right panel and side 2 draws the liang portrait
            // in the left one. Any other value draws no panel, although the text is still read at
            // the same lineIndex.
            switch (currentSides[lineIndex]) {
                case 1: // yue.png
                    GameCanvas.drawRightPanel(
                        g,
                        yueImage,
                        pointerImageA,
                        1,
                        pointerImageB,
                        currentLines[lineIndex]);
                    break;
                case 2: // liang.png
                    GameCanvas.drawLeftPanel(g,
                        liangImage,
                        pointerImageA,
                        0,
                        pointerImageB,
                        currentLines[lineIndex]);
                    break;
            }

            if (phase == 1){
            }
        }else{
            // Stage n shows stageIntros[n-1], so stage 1 shows the first intro line.
            GameCanvas.drawRightPanel(
                g,
                yueImage,
                pointerImageA,
                1,
                pointerImageB,
                stageIntros[stage-1]);
        }
        // When the menu is open, it is drawn here under the flag and frame.
        if (screenState == 1) {
            menuView.draw(g);
        }

        g.setColor(0xFFFFFF);
        g.setFont(font);
        if (phase != 1 && screenState == 0){
            // Anchored at the bottom centre, so flagOffsets gives the point the flag stands on
            // rather than its top-left corner.
            g.drawImage(flagFrames[flagFrame], flagX, flagY, Graphics.HCENTER|Graphics.BOTTOM);
        }
        
        // Frames the whole screen with four edge bars and four corners after the map and flag, so
        // it sits on top of them.
        TextRenderer.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, bar1Image, bar2Image, bar3Image, bar4Image, corner5Image, corner6Image, corner7Image, corner8Image);

        switch (screenState) {
            case 0:
            if (phase != 1){
            handCursor.draw(g);
            }
                break;
            case 1: // 菜单界面
                menuView.draw(g);
                break;
            case 2: // 帮助界面
                // The footer labels share one baseline 4 px above the bottom of the view area. The
                // page counter is centred by its own width: "2/4" measuring 18 px on a 240-wide
                // screen starts at x 111.
                GameCanvas.fillScreen(0xFFFFFF);
                g.setColor(0x000000);
                TextRenderer.drawWrappedText(g, helpPages[pageIndex], 0, 0, GameCanvas.screenWidth);
                TextRenderer.drawText(
                    GameCanvas.screenGraphics,
                        "下一页",
                        textLeft + 2,
                        textTop
                            + textHeight
                            - TextRenderer.fontHeight -4, 0, 0, Graphics.TOP);
                    TextRenderer.drawText(g,
                    (pageIndex + 1) + "/" + (helpPages.length),
                    ((GameCanvas.screenWidth)-TextRenderer.textWidth((pageIndex + 1) + "/" + (helpPages.length)))/2, textTop
                        + textHeight
                        - TextRenderer.fontHeight -4, 0, 0, Graphics.TOP);
                    TextRenderer.drawText(GameCanvas.screenGraphics,
                        "返回",
                        textLeft + textWidth
                            - TextRenderer.textWidth("返回")
                            - 2, textTop
                            + textHeight
                            - TextRenderer.fontHeight -4, 0, 0,
                            Graphics.TOP);
            break;
            case 3: // 退出界面
                // The prompt x is estimated from six glyph widths of smallFont plus 3, so with 12
                // px glyphs on a 240-wide screen it starts at x 87. 确定 starts 12 px from the left
                // edge, and 返回 starts two glyph widths plus 12 px left of the right edge. Both sit
                // 20 px above the bottom.
                g.setColor(0x040404); // 背景深色
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xFFFFFF);

                // 定义各文字内容
                String prompt = "确定退出游戏？";
                String confirm = "确定";
                String back = "返回";
                
                // 采用 smallFont 测量文字宽度
                int charWidth = GameCanvas.smallFont.stringWidth("更");
                
                // 提示文字大致居中显示
                g.drawString(prompt, (GameCanvas.screenWidth - charWidth*6) / 2+3, GameCanvas.screenHeight / 2 - 30,0);

                // 左下角显示 “确定” 文字
                g.drawString(confirm, 12, GameCanvas.screenHeight - 20,0);
                // 右下角显示 “返回” 文字
                g.drawString(back, GameCanvas.screenWidth-GameCanvas.smallFont.stringWidth("退出")-3-3-3-3,GameCanvas.screenHeight - 20,0);
                break;
        }
    }

    /**
     * Called by the menu with the chosen cell, whose value selects the action. Leaving state 1
     * here simply stops update and paint from using the menu view.
     */
    public final void accept(Cell item) {
        switch (item.getValue()) {
            case 1:
                screenState = 0;
            break;
            case 2:
            // musicOn is the music switch. Selecting the item again closes and
            // frees the player, and the next selection creates a new one at the saved BGM volume.
            if (GameCanvas.musicOn) {
                    GameCanvas.bgm.close();
                    GameCanvas.bgm = null;
                    GameCanvas.musicOn = false;
                    System.gc();
            } else {
                    GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/game.mid",
                    "audio/midi", -1);
                    // The new player takes the saved BGM volume before it starts playing.
                    GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
                    GameCanvas.bgm.play();
                    GameCanvas.musicOn = true;
            }
            break;
            case 3:
            // Opening help always restarts at the first page.
            screenState = 2;
                pageIndex = 0;
            break;

            case 4:
            // Only switches to the exit prompt. Saving and the scene change wait for a confirm key
            // in update.
            screenState = 3;
        
            break;
        }

        
    }

    /**
     * Loads the highlight border for the newly selected cell and the plain border for the cell it
     * left, reading both from resources on every selection change. The old cell is only reset when
     * a new one is given.
     */
    public final void onPair(Cell oldItem,
        Cell newItem) {

        // 新选中项使用高亮边框
        if (newItem != null) {
            altBorderImage = null;
            altBorderImage = ImageLoader
            .load("/res/menu/border1.png");
            newItem.setSelectedImage(altBorderImage);
        // 之前的选中项恢复默认边框
            if (oldItem != null) {
                altBorderImage = null;
                altBorderImage = ImageLoader
                .load("/res/menu/border.png");
                oldItem.setSelectedImage(altBorderImage);
            }
        }
    }

    /**
     * This drops the references so the images and menu can be collected. The static stage value
     * is left as it is.
     */
    public final void release() {
    mapImage = null;

    flagImage = null;
    flagFrames = null;
    flagImage = null;

    bar1Image = null;

    bar2Image = null;

    bar3Image = null;

    bar4Image = null;

    corner5Image = null;

    corner6Image = null;

    corner7Image = null;

    corner8Image = null;



    yueImage = null;

    liangImage = null;

    talkbackImage = null;

    dialogBarImage = null;

    wen1Image = null;

    wen2Image = null;

    pointerImageA = null;

    pointerImageB = null;

    // currentLines and currentSides are not cleared, so while the dialogue is still showing they
    // keep the story or rule arrays reachable.
    storyLines = null;
    stageIntros = null;

    helpPages = null;
    

    menuImage = null;

    altBorderImage = null;

    borderImage = null;

    menuView = null;


    borderImage = null;

    menuImage = null;
    menuModel = null;

    dialogSides = null;

    resumeButton = null;

    musicButton = null;

    exitButton = null;

    helpButton = null;
    }
}
