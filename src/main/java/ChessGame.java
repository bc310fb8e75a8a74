/*
 * Runs one level of a nine-by-nine board game in which the player moves a piece along a path found
 * by PathFinder. Five or more pieces of one type in a row score ten points and are removed; a move
 * that makes no line drops three previewed pieces onto the board. Each frame, update() reads keys
 * and drives the intro dialog, idle chatter, screen shake, level 1 snow, level 4 rising items and
 * the win and loss checks. paint() then draws the scene and also moves board state forward through
 * the move, removal, drop-in and bomb animations. GameScreen.stage picks art, dialog and score
 * target at construction and advances after a win. A pause menu of Cell buttons reports back
 * through accept() and onPair(), and release() drops all resources when the scene ends.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen for one level of the five-in-a-row board. update() advances logic and paint() draws.
 * The level number in GameScreen.stage selects title art, intro dialog, portrait, ambient effect and score
 * target. state 0 is the intro dialog, 1 is play and 2 is the result screen. mode 0 is normal
 * play, 1 the pause menu, 2 help pages and 3 the exit confirmation.
 */
public final class ChessGame implements Callback, PairListener, GameScreen2 {
	private int state;
	private Image titleImage = null;
	private Image boardBackground = null;
	private int screenWidth;
	private int screenHeight;
	private Image[] pieceType1Images = null;
	private Image[] pieceType2Images = null;
	private Image[] pieceType3Images = null;
	private Image[] pieceType4Images = null;
	private Image[] pieceType5Images = null;
	private Image[] pieceType6Images = null;
	private Image[] pieceType7Images = null;
	private Image boardShadow = null;
	private Image tempImage = null;
	/**
	 * Set only when clouds are loaded, which happens for levels other than 4; release() sets it to
	 * null.
	 */
	public int[] cloudX;
	private Image[] cloudImages = null;
	private boolean cloudsLoaded = false;
	private Image barImage1 = null;
	private Image barImage2 = null;
	private Image barImage3 = null;
	private Image barImage4 = null;
	private Image cornerImage1 = null;
	private Image cornerImage2 = null;
	private Image cornerImage3 = null;
	private Image cornerImage4 = null;
	private Image talkBackImage = null;
	private Image talkBarImage = null;
	private Image wenImage1 = null;
	private Image wenImage2 = null;
	private Image speechBubble = null;
	private Image dialogBubble = null;
	/**
	 * Passed as the type argument of GameCanvas.drawRightPanel for the opponent's lines: 2, 5, 4
	 * and 3 for levels 1 to 4.
	 */
	private int opponentType;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Image playerPortrait = null;
	private Image characterPortrait = null;
	private String[] dialogLines = null;
	/**
	 * Runs in step with dialogLines. A value of 1 draws the line in the right-hand panel with
	 * characterPortrait, 2 draws it in the left-hand panel with playerPortrait, and any other
	 * value draws no panel.
	 */
	private int[] dialogSides = null;
	private int dialogIndex;
	private String[] currentDialog = null;
	private int[] currentDialogSides = null;
	/**
	 * Target of a move as {row, col, type}. The type is copied from selectedCell so that
	 * checkFiveInLine can match the moved piece at its new cell.
	 */
	private int[] moveTo = null;
	/**
	 * Index into board.path of the step being animated. drawBoard advances it once per paint and
	 * resets it to 0 when the move ends.
	 */
	private int pathIndex;
	/**
	 * Pieces shown dropping in during animState 4; their grid cells are written only when the drop
	 * animation ends. initBoard also uses this field for the five starting pieces.
	 */
	private Piece[] droppedPieces = null;
	/**
	 * The three pieces previewed above the board. Their types are the ones dropped in after a move
	 * that forms no line.
	 */
	private Piece[] handPieces = null;
	/**
	 * Together with cursorX, this is the pixel position of the top-left corner of the cursor cell,
	 * not a grid index. Row and column come from subtracting the board origin and dividing by the
	 * 18-pixel cell size.
	 */
	private int cursorY;
	private int cursorX;
	/**
	 * Board width and height in pixels for 9 by 9 cells, so each cell is 162 / 9 = 18 pixels. The
	 * board is centred, so its left edge is (screenWidth - 162) / 2, for example 39 on a 240-pixel
	 * screen.
	 */
	private static int BOARD_SIZE = 162;
	/**
	 * Board animation phase: 0 idle, 1 a piece selected, 2 the piece moving along board.path, 3 a
	 * completed line playing its removal frames, 4 new pieces dropping in. Phases 2 to 4 are
	 * advanced by the draw methods that paint calls, not by update.
	 */
	private int animState;
	/**
	 * Frame 0 to 2 of the selected piece's animation, stepped every 100 ms in drawBoard; pieces
	 * that are not selected use frame 2.
	 */
	private int frameIndex;
	/**
	 * Counts down 2, 1, 0 during the removal animation, while dropFrame counts up 0, 1, 2 during
	 * the drop-in.
	 */
	private int eliminateFrame;
	private int dropFrame;
	/**
	 * The selected piece as {row, col, type}, used as the start cell for board.findPath.
	 */
	private int[] selectedCell;
	private PathFinder board = null;
	private int score;
	private int scoreTarget;
	private int lastPieceType;
	/**
	 * Added to every board y position when drawing, which lifts the board 5 pixels. The cursor hit
	 * test in update uses cursorY without it, and the cursor is drawn with it, so the two stay
	 * aligned.
	 */
	private int boardOffsetY = -5;
	private int handX = 40;
	private int handY = 20;
	private Image barBlue = null;
	private Image barGreen = null;
	private Image headIcon = null;
	private Image thunderIcon = null;
	/**
	 * Eleven frames cut from num.png. drawNumber draws digit d with entry d + 1 and uses entry 0
	 * only for its width.
	 */
	private Image[] numberImages = null;
	private Image[] symbolImages = null;
	private int selectedRow;
	private int selectedCol;
	private Random random = new Random();
	private boolean playerWon = false;
	/**
	 * Indexed by GameScreen.stage - 1, so it needs one entry per level, four in all; victoryTexts
	 * follows the same rule.
	 */
	private String[] lossTexts = { "\u9769\u547d\u5c1a\u672a\u6210\u529f\uff0c\u540c\u5fd7\u4ecd\u9700\u52aa\u529b\u3002",
			"\u6c34\u5e73\u4e0d\u9519\uff0c\u518d\u7ec3\u4e24\u4e09\u5e74\u5c31\u80fd\u8d76\u4e0a\u6211\u4e86\uff01",
			"\u4e00\u6b65\u8e0f\u9519\uff0c\u6ee1\u76d8\u7686\u8f93\u554a\uff01",
			"\u4eba\u751f\u592a\u7070\u6697\u4e86\uff01" };
	private String[] victoryTexts = { "\u592b\u4eba\uff0c\u4e3b\u516c\u4e0d\u5728\uff0c\u8bf7\u591a\u4fdd\u91cd\u8eab\u4f53\u3002\u8001\u81e3\u5148\u544a\u8f9e\u4e86\u2026\u2026",
			"\u5c06\u519b\uff0c\u8001\u81e3\u522b\u8fc7\u4e86\u3002",
			"\u58eb\u5143\u5144\uff0c\u4f60\u82e5\u8fd8\u5728\uff0c\u4f55\u6101\u5929\u4e0b\u4e0d\u5b9a\u554a\u3002",
			"\u7f62\u4e86\uff0c\u7f62\u4e86\uff0c\u5929\u610f\u706d\u6c49\uff0c\u4e1e\u76f8\u5c31\u4e0d\u8981\u52c9\u5f3a\u4e86\u3002" };
	/**
	 * Six rising items for level 4, held in parallel arrays: kind 0 to 2, pixel position {x, y},
	 * upward speed of 1 to 5 pixels per update, and a sideways step of +1 or -1.
	 */
	private int[] itemKind = new int[6];
	private int[][] itemPosition = new int[6][2];
	private int[] itemSpeed = new int[6];
	private int[] itemDirection = new int[6];
	/**
	 * Update counter for level 4. It wraps to 0 after 20000, and every fifth tick the items may
	 * change sideways direction.
	 */
	private int tick = 0;
	private Image[] bombFrames = null;
	/**
	 * Horizontal shake in pixels applied to the board in paint. It flips sign and shrinks by one
	 * each update while shaking is true.
	 */
	private int shakeOffset;
	private boolean shaking = false;
	/**
	 * Level 1 snow state. Flakes with an index below activeFlakes may become visible, and
	 * flakeSpeed caps both the sideways velocity and the extra fall per update.
	 */
	private int activeFlakes;
	private int flakeCount;
	private int flakeSpeed;
	private int[] flakeX = null;
	private int[] flakeY = null;
	private int[] flakeVelocityX = null;
	private int[] flakeColor = null;
	private boolean[] flakeVisible = null;
	/**
	 * Clip rectangle for the opening reveal of the board. It starts as a point at the screen
	 * centre and grows 12 pixels per side per update in state 1.
	 */
	private int viewX = GameCanvas.screenWidth >> 1;
	private int viewY = GameCanvas.screenHeight >> 1;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private HandCursor handCursor;
	private Image menuPanel = null;
	private Image tempBorderImage = null;
	private Image borderImage = null;
	private int menuMargin;
	private MenuNavigator menuManager = null;
	private Playlist menuContainer = null;
	private Cell resumeButton = null;
	private Cell musicButton = null;
	private Cell exitButton = null;
	private Cell helpButton = null;
	private int mode = 0;
	/**
	 * Scratch digit values for drawNumber; they are meaningful only during one call.
	 */
	private int firstDigit;
	private int secondDigit;
	private int thirdDigit;
	private int fourthDigit;
	/**
	 * Time of the last confirm press, of the first play update, or of the end of an idle talk.
	 * After 8000 ms with none of these, an idle talk starts.
	 */
	private long lastActivityTime;
	private boolean firstFrame = true;
	private boolean showingTalk = false;
	private int talkTimer = 1;
	private int talkIndex;
	private int talkLine = 0;
	private String[][] talkLines = { { "\u4e1e\u76f8\uff0c\u83ab\u975e\u68cb\u8def\u4e0d\u5bf9\uff1f",
			"\u6b64\u68cb\u5927\u6709\u7384\u673a\u3002" },
			{ "\u83ab\u975e\u4e1e\u76f8\u9047\u5230\u96be\u5904\u4e86\uff1f", "\u672a\u5fc5\u672a\u5fc5\u3002",
					"\u6216\u8bb8\u5f39\u6307\u4e4b\u95f4\u5c31\u7834\u89e3\u4e86\u3002" },
			{ "\u4e1e\u76f8\u7d20\u79f0\u4e00\u6b65\u4e00\u8ba1\uff0c\u4e3a\u4f55\u4eca\u65e5\u6162\u4e86\u8bb8\u591a\u3002",
					"\u8ba1\u7531\u5fc3\u751f\uff0c\u65b9\u5706\u672a\u5b9a\uff1b\u65e2\u5b9a\u65b9\u5706\uff0c\u632a\u79fb\u5219\u4e0d\u4fbf\u3002" },
			{ "\u4e1e\u76f8\u597d\u8010\u6027\u3002", "\u83ab\u6025\uff0c\u83ab\u6025\u3002" } };
	/**
	 * Matches talkLines entry by entry: 1 shows the opponent on the right, 2 shows the player on
	 * the left.
	 */
	private int[][] talkSides = { { 1, 2 }, { 1, 2, 2 }, { 1, 2 }, { 1, 2 } };
	private boolean showingTaunt = false;
	private int tauntTimer = 1;
	private int tauntIndex = 0;
	private String[] tauntLines = { "\u4e7e\u5764\u5df2\u5b9a\uff01", "\u8fde\uff01", "\u4e94\u5b50\u8fde\u73e0\uff01",
			"\u5929\u4e7e\u5730\u5764\uff01\u3002", "\u770b\u6211\u7edd\u5999\u597d\u68cb\uff01",
			"\u516b\u9635\u56fe\u4e5f\u672a\u6709\u6b64\u7384\u5999\uff01" };
	private boolean showingHint = false;
	private int hintTimer = 1;
	private int hintIndex = 0;
	private String[] hintLines = { "\u82cd\u5929\u52a9\u6211\uff0c\u547c\u98ce\u5524\u96e8\uff01",
			"\u96f7\u9706\u4e07\u94a7\uff01", "\u5929\u96f7\u7834\uff01" };
	private long lastFrameTime;
	private int movingPieceType;
	private int[] currentStep;
	private int[] nextStep;
	private int pieceCount = 0;
	/**
	 * Five {row, col} cells removed by the last thunder strike; paint draws a bomb frame at each
	 * while showBoom is true.
	 */
	private int[][] struckCells = null;
	private boolean showBoom = false;
	private int boomFrame = 0;
	/**
	 * Copied from GameCanvas once at construction and used only to place the labels on the help
	 * page.
	 */
	private int panelX = GameCanvas.viewX;
	private int panelY = GameCanvas.viewY;
	private int panelWidth = GameCanvas.viewWidth;
	private int panelHeight = GameCanvas.viewHeight;
	private int helpPage = 0;
	private String[] helpPages = { "\u6e38\u620f\u7b80\u4ecb \u4e09\u56fd\u4e89\u96c4\u4e4b\u5367\u9f99\u4f20\u5947\u662f\u4e00\u6b3e\u5f69\u7ebf\u7cfb\u5217\u76ca\u667a\u7c7b\u6e38\u620f\u3002\u4ee5\u4e09\u56fd\u4e3a\u80cc\u666f\uff0c\u8bb2\u8ff0\u4e86\u8bf8\u845b\u4eae\u5728\u4eba\u751f\u6700\u540e\u7684\u65f6\u523b\uff0c\u901a\u8fc7\u4e00\u4e2a\u7279\u6b8a\u7684\u68a6\u6240\u7ecf\u5386\u7684\u5947\u5f02\u6545\u4e8b\uff0c\u5176\u7cbe\u7f8e\u7684\u753b\u9762\uff0c\u5b8c\u5584\u7684\u7ec6\u8282\u5904\u7406\uff0c\u5bcc\u6709\u8da3\u5473\u7684\u4eba\u7269\u5bf9\u8bdd\uff0c\u4e3a\u7cbe\u5f69\u7684\u6e38\u620f\u5e26\u6765\u66f4\u591a\u7684\u4e50\u8da3\u3002",
			"\u6e38\u620f\u89c4\u5219 \u4e00\u3001\u5982\u4f55\u5f97\u5206\uff1a\u5c065\u9897\u62165\u9897\u4ee5\u4e0a\u76f8\u540c\u989c\u8272\u7684\u5b50\u6392\u6210\u7ad6\u3001\u6a2a\u659c\u7ebf\uff0c\u5373\u53ef\u6d88\u53bb\uff0c\u5f97\u5230\u5341\u5206\u3002",
			"\u4e8c\u3001\u5982\u4f55\u79fb\u52a8\u68cb\u5b50\uff1a\u9996\u5148\u5c06\u9009\u62e9\u6846\u79fb\u52a8\u5230\u8981\u88ab\u79fb\u52a8\u7684\u68cb\u5b50\u4e0a\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u952e\u201c\u6216\u201c5\u952e\u201d\uff0c\u9009\u4e2d\u8981\u79fb\u52a8\u7684\u68cb\u5b50\uff0c\u7136\u540e\u5c06\u9009\u62e9\u6846\u79fb\u52a8\u5230\u8981\u53ef\u79fb\u52a8\u5230\u7684\u4f4d\u7f6e\u4e0a\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u952e\u201d\u6216\u201c5\u952e\u201d\u5373\u53ef\uff0c\u5982\u679c\u9009\u4e2d\u7684\u68cb\u5b50\u56e0\u68cb\u8def\u88ab\u5835\u4e0d\u80fd\u5230\u8fbe\u76ee\u6807\u4f4d\u7f6e\uff0c\u5219\u672c\u6b21\u79fb\u52a8\u64cd\u4f5c\u5c06\u88ab\u53d6\u6d88. ",
			"\u6e38\u620f\u6309\u952e\n\u2191/2:\u5411\u4e0a\u79fb\u52a8\u9009\u62e9\u6846\n\u2193/8:\u5411\u4e0b\u79fb\u52a8\u9009\u62e9\u6846\n\u2190/4:\u5411\u5de6\u79fb\u52a8\u9009\u62e9\u6846\n\u2192/6:\u53f3\u79fb\u79fb\u52a8\u9009\u62e9\u6846\n\u4e2d\u952e/5:\u9009\u62e9\u5f53\u524d\u68cb\u5b50\n'*'\u952e\u91ca\u653e\u8f70\u5929\u96f7\uff08\u968f\u673a\u6d88\u96645\u4e2a\u68cb\u5b50\uff09\n\u53f3\u8f6f\u952e:\u8c03\u51fa\u83dc\u5355" };

	public ChessGame() {
		// Canvas-wide timing and update and draw flags are set first. State 0 makes every level
		// open on its intro dialog.
		GameMIDlet.TIMER_PRE_FRAME = 60;
		this.screenWidth = GameCanvas.screenWidth;
		this.screenHeight = GameCanvas.screenHeight;
		GameCanvas.updateEnabled = true;
		GameCanvas.drawEnabled = true;
		this.state = 0;
		// Clouds and their animation thread exist only for levels 1 to 3. The thread is given this
		// instance and reaches the images through the static accessors at the end of the class, so
		// cloudsLoaded and cloudImages are set before it starts.
		if (GameScreen.stage != 4) {
			this.cloudsLoaded = true;
			this.cloudImages = new Image[4];
			this.cloudImages[0] = ImageLoader.load("/res/menu/cloud1.png");
			this.cloudImages[1] = ImageLoader.load("/res/menu/cloud2.png");
			this.cloudImages[2] = ImageLoader.load("/res/menu/cloud3.png");
			this.cloudImages[3] = ImageLoader.load("/res/menu/cloud4.png");
			this.cloudX = new int[] { 200, 110, 80, 10 };
			new AnimationThread(this).start();
		}
		this.boardBackground = ImageLoader.load("/res/game/44.png");
		this.boardShadow = ImageLoader.load("/res/game/50.png");
		this.tempImage = ImageLoader.load("/res/game/Bomb.png");
		// The bomb strip is cut into seven frames, and paint shows one frame per call while
		// showBoom is true.
		this.bombFrames = ImageLoader.split(this.tempImage, 7);
		this.tempImage = null;
		this.playerPortrait = ImageLoader.load("/res/menu/liang.png");
		this.talkBackImage = ImageLoader.load("/res/menu/talkback.png");
		this.talkBarImage = ImageLoader.load("/res/menu/bar2.png");
		this.wenImage1 = ImageLoader.load("/res/menu/wen1.png");
		this.wenImage2 = ImageLoader.load("/res/menu/wen2.png");
		this.speechBubble = ImageLoader.load("/res/game/58.png");
		this.dialogBubble = ImageLoader.load("/res/game/59.png");
		this.barBlue = ImageLoader.load("/res/game/blue.png");
		this.barGreen = ImageLoader.load("/res/game/green.png");
		this.headIcon = ImageLoader.load("/res/game/headIcon.png");
		this.thunderIcon = ImageLoader.load("/res/game/thunder.png");
		this.tempImage = ImageLoader.load("/res/game/num.png");
		this.numberImages = ImageLoader.split(this.tempImage, 11);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/fuhao.png");
		this.symbolImages = ImageLoader.split(this.tempImage, 2);
		this.tempImage = null;
		this.handCursor = new HandCursor(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 82);
		this.borderImage = ImageLoader.load("/res/menu/border.png");
		this.menuPanel = ImageLoader.load("/res/menu/Menu.png");
		// Pause menu. Each Cell's last constructor argument, 1 to 4, is the value accept()
		// switches on. The navigator is offset 50 pixels down and reports key results to this
		// instance.
		this.menuContainer = new Playlist("", null);
		this.resumeButton = new Cell(this.menuPanel, this.borderImage, this, null, 1);
		this.musicButton = new Cell(this.menuPanel, this.borderImage, this, null, 2);
		this.helpButton = new Cell(this.menuPanel, this.borderImage, this, null, 3);
		this.exitButton = new Cell(this.menuPanel, this.borderImage, this, null, 4);
		this.menuContainer.addItem(this.resumeButton);
		this.menuContainer.addItem(this.musicButton);
		this.menuContainer.addItem(this.helpButton);
		this.menuContainer.addItem(this.exitButton);
		this.menuManager = new MenuNavigator(this.menuContainer, this.screenWidth, this.screenHeight, new FlashTexture(this.screenWidth));
		this.menuMargin = 50;
		this.menuManager.setOffset(0, this.menuMargin);
		this.menuManager.setScrollPosition(this.screenWidth, this.screenHeight - this.menuMargin);
		this.menuManager.setWaitParams(10, 20L);
		this.menuManager.setListener(this);
		this.tempBorderImage = null;
		this.menuManager.setListener(this);
		this.menuManager.start();
		// Per-level setup: title art, the opponent's panel type, the intro dialog with its side
		// array, and the ambient effect (snow for level 1, rising items for level 4). This expects
		// GameScreen.stage to be 1 to 4.
		switch (GameScreen.stage) {
		case 1:
			this.titleImage = ImageLoader.load("/res/game/45.png");
			this.opponentType = 2;
			this.currentDialog = new String[5];
			this.currentDialog[0] = "\u8fd9\u4e0d\u662f\u519b\u5e08\uff0c\u4e0d\u5bf9\uff0c\u73b0\u5728\u5e94\u8be5\u79f0\u547c\u4e1e\u76f8\u4e86\u3002";
			this.currentDialog[1] = "\u6b64\u68cb\u7684\u89c4\u5219\u5c0a\u592b\u4eba\u5df2\u7ecf\u90fd\u4ea4\u4ee3\u6e05\u695a\u4e86\u5427\u3002";
			this.currentDialog[2] = "\u53ea\u6709\u4e00\u70b9\u5c1a\u4e0d\u77e5\uff0c\u6b64\u68cb\u8be5\u5982\u4f55\u53d6\u80dc\uff1f";
			this.currentDialog[3] = "\u4e94\u5b50\u8fde\u6210\u4e00\u7ebf\u540e\u4fbf\u4f1a\u6d88\u5931\uff0c\u6d88\u53bb\u82e5\u5e72\u7ec4\u5373\u53ef\u3002";
			this.currentDialog[4] = "\u90a3\u53c8\u6709\u4f55\u96be\u3002";
			this.currentDialogSides = new int[5];
			this.currentDialogSides[0] = 1;
			this.currentDialogSides[1] = 1;
			this.currentDialogSides[2] = 2;
			this.currentDialogSides[3] = 1;
			this.currentDialogSides[4] = 2;
			this.initFlakes();
			this.characterPortrait = ImageLoader.load("/res/menu/pan.png");
			break;
		case 2:
			this.titleImage = ImageLoader.load("/res/game/46.png");
			this.opponentType = 5;
			this.currentDialog = new String[6];
			this.currentDialog[0] = "\u5f20\u5c06\u519b\uff01";
			this.currentDialog[1] = "\u54df\uff01\u539f\u6765\u662f\u4e1e\u76f8\uff01\u6765\u6765\u6765\uff01\u6211\u4eec\u75db\u996e\u4e09\u676f\uff01";
			this.currentDialog[2] = "\u5c06\u519b\u53c8\u559d\u9152\u4e86\uff01\u4e3b\u516c\u53ee\u5631\u518d\u4e09\u884c\u519b\u5207\u52ff\u996e\u9152\uff01";
			this.currentDialog[3] = "\u5509......\u4ffa\u4e5f\u4e0d\u60f3\uff0c\u53ef\u4ffa\u4e0d\u559d\u9152\u5c31\u5934\u75bc\u3002";
			this.currentDialog[4] = "\u8fd9\u76d8\u68cb\u5f04\u5f97\u6211\u597d\u751f\u607c\u706b\uff01\u519b\u5e08\u4f60\u6765\u66ff\u4ffa\u51fa\u4e2a\u4e3b\u610f\uff01";
			this.currentDialog[5] = "\u5c06\u519b\u83ab\u6025\uff0c\u5bb9\u6211\u7ec6\u770b\u3002";
			this.currentDialogSides = new int[6];
			this.currentDialogSides[0] = 2;
			this.currentDialogSides[1] = 1;
			this.currentDialogSides[2] = 2;
			this.currentDialogSides[3] = 1;
			this.currentDialogSides[4] = 1;
			this.currentDialogSides[5] = 2;
			this.characterPortrait = ImageLoader.load("/res/menu/yu.png");
			break;
		case 3:
			this.titleImage = ImageLoader.load("/res/game/47.png");
			this.opponentType = 4;
			this.currentDialog = new String[4];
			this.currentDialog[0] = "\u597d\u4f60\u4e2a\u5367\u9f99\uff01\u4f60\u4e0d\u8f85\u4f50\u4e3b\u516c\uff0c\u6765\u6b64\u505a\u751a\uff01";
			this.currentDialog[1] = "\u539f\u6765\u662f\u51e4\u96cf\uff0c\u4f60\u8d70\u4e4b\u540e\uff0c\u8bf8\u4e8b\u4e0d\u5229\u554a\uff01";
			this.currentDialog[2] = "\u4f60\u4f11\u5f97\u63a8\u8131\uff0c\u4eca\u5929\u4e0d\u89e3\u5f00\u6b64\u68cb\uff0c\u4f11\u5f97\u79bb\u5f00\uff01";
			this.currentDialog[3] = "\u597d\u4f60\u4e2a\u51e4\u96cf\uff0c\u8fd8\u662f\u8fd9\u4e48\u4e0d\u8ba9\u4eba\u7701\u5fc3\u3002";
			this.currentDialogSides = new int[4];
			this.currentDialogSides[0] = 1;
			this.currentDialogSides[1] = 2;
			this.currentDialogSides[2] = 1;
			this.currentDialogSides[3] = 2;
			this.characterPortrait = ImageLoader.load("/res/menu/nv.png");
			break;
		case 4:
			this.titleImage = ImageLoader.load("/res/game/48.png");
			this.opponentType = 3;
			this.currentDialog = new String[4];
			this.currentDialog[0] = "\u4e3b\u516c\uff01\u771f\u7684\u662f\u4e3b\u516c\uff01\u81e3......\u5df2\u7ecf\u5c3d\u529b\u4e86\u3002";
			this.currentDialog[1] = "\u4e1e\u76f8\u901f\u901f\u8d77\u6765\uff0c\u901f\u901f\u8d77\u6765\u3002\u7f6a\u4e0d\u81f3\u4e1e\u76f8\u554a\u3002";
			this.currentDialog[2] = "\u4e3b\u516c\uff01\u81e3\u6709\u4e07\u5343\u4e4b\u8bed\uff0c\u53ef\u5374\u4e0d\u77e5\u9053\u5982\u4f55\u5f00\u53e3\u3002";
			this.currentDialog[3] = "\u4e1e\u76f8\uff0c\u5929\u547d\u5982\u6b64\uff0c\u4e0d\u53ef\u5f3a\u6c42\u3002";
			this.currentDialogSides = new int[4];
			this.currentDialogSides[0] = 2;
			this.currentDialogSides[1] = 1;
			this.currentDialogSides[2] = 2;
			this.currentDialogSides[3] = 1;
			this.tempImage = ImageLoader.load("/res/game/qipao.png");
			ImageLoader.split(this.tempImage, 3);
			this.tempImage = null;
			// The items start just below the bottom edge at a random x, up to 9 pixels lower.
			// nextInt() >>> 1 clears the sign bit, so each % gives a non-negative result; with
			// width 240, x falls in 0 to 229.
			for (int i = 0; i < 6; ++i) {
				this.itemPosition[i][0] = (this.random.nextInt() >>> 1) % (GameCanvas.screenWidth - 10);
				this.itemPosition[i][1] = GameCanvas.screenHeight + (this.random.nextInt() >>> 1) % 10;
				this.itemSpeed[i] = (this.random.nextInt() >>> 1) % 5 + 1;
				// The shift >> 1 keeps the sign, so the test is true for about half of all values,
				// which gives a direction of +1 or -1.
				this.itemDirection[i] = ((this.random.nextInt() >> 1 > 0) ? 1 : -1);
				this.itemKind[i] = (this.random.nextInt() >>> 1) % 3;
			}
			this.characterPortrait = ImageLoader.load("/res/menu/long.png");
			break;
		}
		// update and paint read the dialog through these fields, which point at the per-level
		// arrays built above.
		this.dialogLines = this.currentDialog;
		this.dialogSides = this.currentDialogSides;
		this.barImage1 = ImageLoader.load("/res/menu/bar1.png");
		this.barImage2 = ImageLoader.load("/res/menu/bar2.png");
		this.barImage3 = ImageLoader.load("/res/menu/bar3.png");
		this.barImage4 = ImageLoader.load("/res/menu/bar4.png");
		this.cornerImage1 = ImageLoader.load("/res/menu/corner5.png");
		this.cornerImage2 = ImageLoader.load("/res/menu/corner6.png");
		this.cornerImage3 = ImageLoader.load("/res/menu/corner7.png");
		this.cornerImage4 = ImageLoader.load("/res/menu/corner8.png");
		// Background music is a static player shared on GameCanvas. A new one is created only if
		// music is on and none exists, so a player left from another scene keeps going.
		if (GameCanvas.musicOn && GameCanvas.bgm == null) {
			GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
			GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
			GameCanvas.bgm.play();
		}
		// initBoard runs last because it reads GameScreen.stage and the screen size set above.
		this.initBoard();
	}

	@Override
	public final void update() {
		if (GameScreen.stage == 4) {
			++this.tick;
			if (this.tick > 20000) {
				this.tick = 0;
			}
			for (int i = 0; i < 6; ++i) {
				// Every fifth tick each item picks a new sideways direction; between changes it
				// drifts one pixel per update.
				if (this.tick % 5 == 0) {
					this.itemDirection[i] = ((this.random.nextInt() >> 1 > 0) ? 1 : -1);
				}
				this.itemPosition[i][0] += this.itemDirection[i];
				// An item rises until it is above y = -10, then respawns below the screen with a
				// new x, speed and kind. The respawn depth is up to 29 pixels, deeper than the
				// initial 9.
				if (this.itemPosition[i][1] > -10) {
					this.itemPosition[i][1] -= this.itemSpeed[i];
				}
				else {
					this.itemPosition[i][0] = (this.random.nextInt() >>> 1) % (GameCanvas.screenWidth - 10);
					this.itemPosition[i][1] = GameCanvas.screenHeight + (this.random.nextInt() >>> 1) % 30;
					this.itemSpeed[i] = (this.random.nextInt() >>> 1) % 5 + 1;
					this.itemKind[i] = (this.random.nextInt() >>> 1) % 3;
				}
			}
		}
		if (GameScreen.stage == 1) {
			// The number of flakes allowed to show grows by flakeSpeed, which is 2, each update
			// until it reaches flakeCount.
			this.activeFlakes += this.flakeSpeed;
			if (this.activeFlakes > this.flakeCount) {
				this.activeFlakes = this.flakeCount;
			}
			// Even and odd indices are handled in two passes that apply the same steps.
			for (int i = 0; i < this.flakeCount; i += 2) {
				// nextInt() % 4 ranges from -3 to 3, so the velocity wanders both ways before it
				// is clamped to plus or minus flakeSpeed.
				this.flakeVelocityX[i] += this.random.nextInt() % 4;
				if (this.flakeVelocityX[i] > this.flakeSpeed) {
					this.flakeVelocityX[i] = this.flakeSpeed;
				}
				else if (this.flakeVelocityX[i] < -this.flakeSpeed) {
					this.flakeVelocityX[i] = -this.flakeSpeed;
				}
				if (this.flakeX != null) {
					this.flakeX[i] += this.flakeVelocityX[i];
				}
				// Adding the width before % keeps x in 0 to screenWidth - 1 as long as x went no
				// more than one width negative. For example, x = -2 on a 240-pixel screen becomes
				// 238.
				this.flakeX[i] = (this.flakeX[i] + this.screenWidth) % this.screenWidth;
				this.flakeY[i] = this.flakeY[i] + 1 + (this.random.nextInt() >>> 1) % this.flakeSpeed;
				// At the bottom, a flake restarts at the top with its sideways velocity reversed.
				// It is shown only if its index is below activeFlakes, which is how the snow
				// thickens over time.
				if (this.flakeY[i] >= this.screenHeight) {
					if (i < this.activeFlakes) {
						this.flakeVisible[i] = true;
					}
					else {
						this.flakeVisible[i] = false;
					}
					this.flakeY[i] = 0;
					this.flakeVelocityX[i] = -this.flakeVelocityX[i];
				}
			}
			for (int i = 1; i < this.flakeCount; i += 2) {
				this.flakeVelocityX[i] += this.random.nextInt() % 4;
				if (this.flakeVelocityX[i] > this.flakeSpeed) {
					this.flakeVelocityX[i] = this.flakeSpeed;
				}
				else if (this.flakeVelocityX[i] < -this.flakeSpeed) {
					this.flakeVelocityX[i] = -this.flakeSpeed;
				}
				if (this.flakeX != null) {
					this.flakeX[i] += this.flakeVelocityX[i];
				}
				this.flakeX[i] = (this.flakeX[i] + this.screenWidth) % this.screenWidth;
				this.flakeY[i] = this.flakeY[i] + 1 + (this.random.nextInt() >>> 1) % this.flakeSpeed;
				if (this.flakeY[i] >= this.screenHeight) {
					if (i < this.activeFlakes) {
						this.flakeVisible[i] = true;
					}
					else {
						this.flakeVisible[i] = false;
					}
					this.flakeY[i] = 0;
					this.flakeVelocityX[i] = -this.flakeVelocityX[i];
				}
			}
		}
		// Key 131072 sets the pause menu mode in every state and mode, before the mode switch
		// runs.
		if (GameCanvas.isKeyHeld(131072)) {
			this.mode = 1;
		}
		switch (this.mode) {
		case 0: {
			switch (this.state) {
			case 0: {
				this.handCursor.update();
				// 262176 is 262144 | 32, the same two codes the pause menu forwards as 262144.
				// Each press shows the next intro line; after the last line, dialogIndex resets
				// and play begins.
				if (GameCanvas.isKeyHeld(262176)) {
					if (this.dialogIndex + 1 < this.dialogLines.length) {
						++this.dialogIndex;
					}
					else {
						this.dialogIndex = 0;
						this.state = 1;
					}
				}
				return;
			}
			case 1: {
				// With screenWidth 240, viewX goes 120, 108 and so on down to 0 in ten updates. If
				// half the size is not a multiple of 12 it ends slightly negative, which makes the
				// clip a little larger than the screen.
				if (this.viewX > 0) {
					this.viewX -= 12;
				}
				if (this.viewY > 0) {
					this.viewY -= 12;
				}
				this.viewWidth = GameCanvas.screenWidth - (this.viewX << 1);
				this.viewHeight = GameCanvas.screenHeight - (this.viewY << 1);
				// The movement codes are 16400 = 16384 | 16, 32832 = 32768 | 64, 4100 = 4096 | 4
				// and 8448 = 8192 | 256. Only the first one held is handled per update. Each moves
				// the cursor one 18-pixel cell and undoes the move if it leaves the board.
				if (GameCanvas.isKeyHeld(16400)) {
					this.cursorX -= ChessGame.BOARD_SIZE / 9;
					if (this.cursorX < (this.screenWidth - ChessGame.BOARD_SIZE) / 2) {
						this.cursorX += ChessGame.BOARD_SIZE / 9;
					}
				}
				else if (GameCanvas.isKeyHeld(32832)) {
					this.cursorX += ChessGame.BOARD_SIZE / 9;
					// An equality test is enough here because cursorX only moves in whole cells
					// from the board origin. Origin 39 gives the first position past the board as
					// 39 + 162 = 201.
					if (this.cursorX == (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + ChessGame.BOARD_SIZE) {
						this.cursorX -= ChessGame.BOARD_SIZE / 9;
					}
				}
				else if (GameCanvas.isKeyHeld(4100)) {
					this.cursorY -= ChessGame.BOARD_SIZE / 9;
					if (this.cursorY < (this.screenHeight - ChessGame.BOARD_SIZE) / 2) {
						this.cursorY += ChessGame.BOARD_SIZE / 9;
					}
				}
				else if (GameCanvas.isKeyHeld(8448)) {
					this.cursorY += ChessGame.BOARD_SIZE / 9;
					if (this.cursorY == (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + ChessGame.BOARD_SIZE) {
						this.cursorY -= ChessGame.BOARD_SIZE / 9;
					}
				}
				else if (GameCanvas.isKeyHeld(262176)) {
					// Converts the cursor's pixel position to a grid cell; for example, cursorY =
					// origin + 72 gives row 72 / 18 = 4.
					this.selectedRow = (this.cursorY - (this.screenHeight - ChessGame.BOARD_SIZE) / 2) / (ChessGame.BOARD_SIZE / 9);
					this.selectedCol = (this.cursorX - (this.screenWidth - ChessGame.BOARD_SIZE) / 2) / (ChessGame.BOARD_SIZE / 9);
					// Three checks run in order on one press. When idle, a piece is selected. With
					// a selection and an empty target, a path is sought. With a selection and an
					// occupied target, the selection switches to that piece. A target that can't
					// be reached clears the selection.
					if (this.animState == 0 && this.board.grid[this.selectedRow][this.selectedCol] != 0) {
						this.animState = 1;
						this.selectedCell[0] = this.selectedRow;
						this.selectedCell[1] = this.selectedCol;
						this.selectedCell[2] = this.board.grid[this.selectedRow][this.selectedCol];
					}
					if (this.animState == 1 && this.board.grid[this.selectedRow][this.selectedCol] == 0) {
						this.moveTo[0] = this.selectedRow;
						this.moveTo[1] = this.selectedCol;
						this.moveTo[2] = this.selectedCell[2];
						// findPath fills board.path, and a non-empty path starts the move
						// animation that drawBoard runs.
						this.board.findPath(this.selectedCell, this.moveTo);
						if (!this.board.path.isEmpty()) {
							this.animState = 2;
						}
						else {
							this.animState = 0;
						}
					}
					if (this.animState == 1 && this.board.grid[this.selectedRow][this.selectedCol] != 0) {
						this.animState = 1;
						this.selectedCell[0] = this.selectedRow;
						this.selectedCell[1] = this.selectedCol;
						this.selectedCell[2] = this.board.grid[this.selectedRow][this.selectedCol];
					}
				}
				// Key 2048 strikes five random pieces while thunder charges remain. With five or
				// fewer pieces on the board nothing happens and no charge is used.
				if (GameCanvas.isKeyHeld(2048) && GameScreen.thunderCount > 0) {
					final int[][] grid = this.board.grid;
					this.pieceCount = 0;
					for (int k = 0; k < grid.length; ++k) {
						for (int l = 0; l < grid[k].length; ++l) {
							if (grid[k][l] != 0) {
								this.pieceCount++;
							}
						}
					}
					// Needs more than five pieces, because the swap index below is taken modulo
					// pieceCount - 5, which must be positive.
					if (this.pieceCount > 5) {
						final int[][] struck = new int[5][2];
						// Lists every occupied cell as {row, col} in row-major order, ready for
						// the partial shuffle.
						final int[][] allNodes = new int[this.pieceCount][2];
						int index = 0;
						for (int m = 0; m < grid.length; ++m) {
							for (int n = 0; n < grid[m].length; ++n) {
								if (grid[m][n] != 0) {
									allNodes[index][0] = m;
									allNodes[index][1] = n;
									++index;
								}
							}
						}
						// Shuffle five random occupied cells to the end of the list
						for (int i = 0; i < 5; ++i) {
							final int last = this.pieceCount - 1 - i;
							// Swaps each of the last five slots with a random slot among the first
							// pieceCount - 5. Picks can repeat, so this is not a uniform sample.
							final int pick = (this.random.nextInt() >>> 1) % (this.pieceCount - 5);
							final int[] swap = new int[2];
							for (int j = 0; j < 2; ++j) {
								swap[j] = allNodes[pick][j];
								allNodes[pick][j] = allNodes[last][j];
								allNodes[last][j] = swap[j];
							}
						}
						// The last five entries of the shuffled list are the cells that get
						// struck.
						for (int i = 0; i < 5; ++i) {
							struck[i] = allNodes[this.pieceCount - 1 - i];
						}
						this.struckCells = struck;
						for (int l = 0; l < this.struckCells.length; ++l) {
							this.board.grid[this.struckCells[l][0]][this.struckCells[l][1]] = 0;
						}
						// Drops the selection when the selected piece was one of those removed; a
						// move under way goes on.
						if (this.animState == 1 && this.board.grid[this.selectedRow][this.selectedCol] == 0) {
							this.animState = 0;
						}
						// Starts the bomb frames, a 15-pixel horizontal shake, and, through
						// showBoom, a hint line.
						this.showBoom = true;
						this.shaking = true;
						this.shakeOffset = 15;
						--GameScreen.thunderCount;
					}
				}
				// The offset flips sign and then moves one step toward zero: 15 becomes -14, then
				// 13, then -12, and so on, reaching 0 and stopping after 15 updates.
				if (this.shaking) {
					this.shakeOffset = -this.shakeOffset;
					if (this.shakeOffset < 0) {
						++this.shakeOffset;
					}
					else if (this.shakeOffset > 0) {
						--this.shakeOffset;
					}
					if (this.shakeOffset == 0) {
						this.shaking = false;
					}
				}
				// The idle clock starts on the first play update rather than at construction, so
				// time spent in the intro dialog does not count.
				if (this.firstFrame) {
					this.lastActivityTime = System.currentTimeMillis();
					this.firstFrame = false;
				}
				if (GameCanvas.isKeyHeld(262176)) {
					this.lastActivityTime = System.currentTimeMillis();
				}
				// After 8 seconds with no confirm press, and with no other line on screen, a
				// random idle talk begins.
				if (this.state != 2 && System.currentTimeMillis() - this.lastActivityTime > 8000L && !this.showingTalk && !this.showingTaunt && !this.showingHint) {
					this.showingTalk = true;
					this.talkIndex = (this.random.nextInt() >>> 1) % this.talkLines.length;
				}
				// talkTimer starts at 1 and is tested before it is incremented, so each talk line
				// stays for 30 updates. After the last line the timer resets and the idle clock
				// restarts.
				if (this.showingTalk && this.talkTimer++ % 30 == 0) {
					if (this.talkLine + 1 < this.talkLines[this.talkIndex].length) {
						++this.talkLine;
					}
					else {
						this.talkLine = 0;
						this.talkTimer = 1;
						this.showingTalk = false;
						this.lastActivityTime = System.currentTimeMillis();
					}
				}
				// A completed line (animState 3) brings up a random taunt. Talk, taunt and hint
				// each start only when none of the three is showing, so at most one is active.
				if (this.animState == 3 && !this.showingTalk && !this.showingTaunt && !this.showingHint) {
					this.showingTaunt = true;
					this.tauntIndex = (this.random.nextInt() >>> 1) % this.tauntLines.length;
				}
				// Pre-incrementing from 1 hides the taunt after 29 updates; the hint below uses
				// the same timing.
				if (this.showingTaunt && ++this.tauntTimer % 30 == 0) {
					this.tauntTimer = 1;
					this.showingTaunt = false;
				}
				if (this.showBoom && !this.showingTalk && !this.showingTaunt && !this.showingHint) {
					this.showingHint = true;
					this.hintIndex = (this.random.nextInt() >>> 1) % this.hintLines.length;
				}
				if (this.showingHint && ++this.hintTimer % 30 == 0) {
					this.hintTimer = 1;
					this.showingHint = false;
				}
				// Reaching the score target wins the level and grants three more thunder charges.
				if (this.isLevelComplete()) {
					this.playerWon = true;
					GameScreen.thunderCount += 3;
					this.state = 2;
				}
				// A board with no empty cell is a loss. This check runs after the win check, so if
				// both hold in the same update the result is a loss.
				int emptyCells = 0;
				for (int i = 0; i < 9; ++i) {
					for (int j = 0; j < 9; ++j) {
						if (this.board.grid[i][j] == 0) {
							++emptyCells;
						}
					}
				}
				if (emptyCells == 0) {
					this.playerWon = false;
					this.state = 2;
					return;
				}
				return;
			}
			case 2: {
				this.handCursor.update();
				if (GameCanvas.isKeyHeld(262176)) {
					if (this.playerWon) {
						// A win advances the level number, wrapping from 4 to 1. A win means
						// isLevelComplete() still holds, so the first branch is taken exactly when
						// level 4 was just won; it stops the music and changes to scene 15. Other
						// wins change to scene 13.
						if (++GameScreen.stage > 4) {
							GameScreen.stage = 1;
						}
						if (this.isLevelComplete() && GameScreen.stage == 1) {
							if (GameCanvas.bgm != null) {
								GameCanvas.bgm.close();
								GameCanvas.bgm = null;
							}
							GameCanvas.replaceScene = false;
							GameCanvas.changeScene(15);
							return;
						}
						GameCanvas.replaceScene = true;
						GameCanvas.changeScene(13);
						return;
					}
					else {
						// A loss keeps the level number, resets thunder charges to 3 and changes
						// to scene 13.
						GameCanvas.replaceScene = true;
						GameScreen.thunderCount = 3;
						GameCanvas.changeScene(13);
					}
					return;
				}
				return;
			}
			}
			break;
		}
		case 1: {
			// In the pause menu each pair of codes is forwarded as one: 4096 or 4, 8192 or 256,
			// and 262144 or 32. Only the first match is sent in each update.
			if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(4)) {
				this.menuManager.handleKey(4096);
				return;
			}
			if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(256)) {
				this.menuManager.handleKey(8192);
				return;
			}
			if (GameCanvas.isKeyHeld(262144) || GameCanvas.isKeyHeld(32)) {
				this.menuManager.handleKey(262144);
				return;
			}
			break;
		}
		case 2: {
			// On the help pages, 335904 turns forward and wraps from the last page to the first,
			// while 4096 turns back but stops at the first page.
			if (GameCanvas.isKeyHeld(335904)) {
				++this.helpPage;
				this.helpPage %= this.helpPages.length;
			}
			if (GameCanvas.isKeyHeld(4096) && this.helpPage - 1 >= 0) {
				--this.helpPage;
			}
			if (GameCanvas.isKeyHeld(131072)) {
				this.mode = 0;
				return;
			}
			break;
		}
		case 3: {
			// Confirming exit stops and drops the music, moves to the next level if this one was
			// won, saves through GameMIDlet.putSave() and changes to scene 2.
			if (GameCanvas.isKeyHeld(327712)) {
				if (GameCanvas.bgm != null) {
					GameCanvas.bgm.close();
					GameCanvas.bgm = null;
				}
				if (this.playerWon && ++GameScreen.stage > 4) {
					GameScreen.stage = 1;
				}
				GameMIDlet.putSave();
				GameCanvas.replaceScene = true;
				GameCanvas.changeScene(2);
			}
			if (GameCanvas.isKeyHeld(131072)) {
				this.mode = 0;
				return;
			}
			break;
		}
		}
	}

	/**
	 * Draws a non-negative number of up to four digits from the digit strip. numberImages[d + 1]
	 * is digit d, so index 0 is never used as a digit. The anchor must be TOP | LEFT (digits grow
	 * right) or TOP | RIGHT (digits grow left). Any other anchor draws nothing for numbers of 10 or
	 * more. Example: 257 with TOP | RIGHT draws 7 at x, 5 at x - w and 2 at x - 2w.
	 */
	private void drawNumber(final int number, final Graphics g, final int x, final int y, final int anchor) {
		if (number < 10) {
			g.drawImage(this.numberImages[number + 1], x, y, anchor);
		}
		else if (number < 100) {
			this.firstDigit = number / 10;
			this.secondDigit = number % 10;
			if (anchor == (Graphics.TOP | Graphics.LEFT)) {
				g.drawImage(this.numberImages[this.firstDigit + 1], x, y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.secondDigit + 1], x + this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
			}
			else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
				g.drawImage(this.numberImages[this.secondDigit + 1], x, y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.firstDigit + 1], x - this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.RIGHT);
			}
		}
		else if (number < 1000) {
			this.firstDigit = number / 100;
			// number % 100 / 10 takes the tens digit; for example, 257 % 100 = 57 and 57 / 10 = 5.
			this.secondDigit = number % 100 / 10;
			this.thirdDigit = number % 100 % 10;
			if (anchor == (Graphics.TOP | Graphics.LEFT)) {
				g.drawImage(this.numberImages[this.firstDigit + 1], x, y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.secondDigit + 1], x + this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.thirdDigit + 1], x + (this.numberImages[0].getWidth() << 1), y, Graphics.TOP | Graphics.LEFT);
			}
			else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
				g.drawImage(this.numberImages[this.thirdDigit + 1], x, y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.secondDigit + 1], x - this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.firstDigit + 1], x - (this.numberImages[0].getWidth() << 1), y, Graphics.TOP | Graphics.RIGHT);
			}
		}
		else {
			if (number > 9999) {
				System.out.println("drawNum can't draw a num >9999");
				return;
			}
			this.firstDigit = number / 1000;
			this.secondDigit = number % 1000 / 100;
			this.thirdDigit = number % 1000 % 100 / 10;
			this.fourthDigit = number % 1000 % 100 % 10;
			if (anchor == (Graphics.TOP | Graphics.LEFT)) {
				g.drawImage(this.numberImages[this.firstDigit + 1], x, y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.secondDigit + 1], x + this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.thirdDigit + 1], x + (this.numberImages[0].getWidth() << 1), y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.numberImages[this.fourthDigit + 1], x + this.numberImages[0].getWidth() * 3, y, Graphics.TOP | Graphics.LEFT);
			}
			else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
				g.drawImage(this.numberImages[this.fourthDigit + 1], x, y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.thirdDigit + 1], x - this.numberImages[0].getWidth(), y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.secondDigit + 1], x - (this.numberImages[0].getWidth() << 1), y, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(this.numberImages[this.firstDigit + 1], x - this.numberImages[0].getWidth() * 3, y, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	@Override
	public final void paint(final Graphics g) {
		// Clears to white (16777215 is 0xFFFFFF), then draws the title art. Except on level 4, the
		// board shadow is drawn 5 pixels above the bottom edge of the title.
		g.setFont(this.font);
		g.setColor(16777215);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.drawImage(this.titleImage, GameCanvas.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		if (GameScreen.stage != 4) {
			g.drawImage(this.boardShadow, GameCanvas.screenWidth >> 1, this.titleImage.getHeight() - 5, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(this.headIcon, 4, 3, 0);
		g.drawImage(this.barBlue, this.headIcon.getWidth() + 5, 3, 0);
		// The green bar is clipped to the share of the blue bar's width that the score covers.
		// Width 100, score 30 and target 60 clip at 100 * 30 / 60 = 50 pixels; multiplying first
		// keeps the division from rounding to zero.
		g.setClip(this.headIcon.getWidth() + 5, 3, this.barBlue.getWidth() * this.score / this.scoreTarget, this.barBlue.getHeight());
		g.drawImage(this.barGreen, this.headIcon.getWidth() + 5, 3, 0);
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.drawImage(this.thunderIcon, 5 + this.headIcon.getWidth() + this.barBlue.getWidth(), 3, 0);
		g.drawImage(this.symbolImages[0], 5 + this.headIcon.getWidth() + this.barBlue.getWidth() + this.thunderIcon.getWidth(), 3, 0);
		this.drawNumber(GameScreen.thunderCount, g, 5 + this.headIcon.getWidth() + this.barBlue.getWidth() + this.thunderIcon.getWidth() + this.symbolImages[0].getWidth(), 3, Graphics.TOP | Graphics.LEFT);
		// The score is drawn right-anchored at the screen centre and the target left-anchored one
		// digit width past it, with symbolImages[1] between them.
		this.drawNumber(this.score, g, GameCanvas.screenWidth >> 1, this.barBlue.getHeight() << 1, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(this.symbolImages[1], GameCanvas.screenWidth >> 1, this.barBlue.getHeight() << 1, Graphics.TOP | Graphics.LEFT);
		this.drawNumber(this.scoreTarget, g, (GameCanvas.screenWidth >> 1) + this.numberImages[0].getWidth(), this.barBlue.getHeight() << 1, Graphics.TOP | Graphics.LEFT);
		switch (this.state) {
		case 0: {
			TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
			switch (this.dialogSides[this.dialogIndex]) {
			case 1: {
				GameCanvas.drawRightPanel(g, this.characterPortrait, this.speechBubble, this.opponentType, this.dialogBubble, this.dialogLines[this.dialogIndex]);
				break;
			}
			case 2: {
				GameCanvas.drawLeftPanel(g, this.playerPortrait, this.speechBubble, 0, this.dialogBubble, this.dialogLines[this.dialogIndex]);
				break;
			}
			}
			this.handCursor.draw(g);
			break;
		}
		case 1: {
			// The hand preview is drawn before the shake translate, so it stays still while the
			// board shakes.
			this.drawHand(g);
			g.translate(this.shakeOffset, 0);
			// Board and pieces are clipped to the reveal rectangle. The clip is set inside the
			// translate, so it moves with the shake.
			g.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
			g.drawImage(this.boardBackground, (this.screenWidth >> 1) - 1, (this.screenHeight >> 1) - 1 + this.boardOffsetY, Graphics.VCENTER | Graphics.HCENTER);
			this.drawBoard(g);
			// The clip is reset before the removal, drop-in and bomb frames, so those show even
			// outside the reveal.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			this.drawElimination(g);
			this.drawNewPieces(g);
			// One bomb frame is drawn per paint at each struck cell. After the last of the seven
			// frames showBoom goes false, which also lets a new hint start.
			if (this.showBoom) {
				for (int i = 0; i < this.struckCells.length; ++i) {
					g.drawImage(this.bombFrames[this.boomFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.struckCells[i][1] * (ChessGame.BOARD_SIZE / 9) + 8, (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.struckCells[i][0] * (ChessGame.BOARD_SIZE / 9) + 8 + this.boardOffsetY, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (this.boomFrame + 1 < this.bombFrames.length) {
					++this.boomFrame;
				}
				else {
					this.boomFrame = 0;
					this.showBoom = false;
				}
			}
			g.translate(-this.shakeOffset, 0);
			TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
			g.drawString("\u83dc\u5355", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.RIGHT);
			// Each of talk, taunt and hint redraws the footer bar beneath its line.
			if (this.showingTalk) {
				TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
				switch (this.talkSides[this.talkIndex][this.talkLine]) {
				case 1: {
					GameCanvas.drawRightPanel(g, this.characterPortrait, this.speechBubble, this.opponentType, this.dialogBubble, this.talkLines[this.talkIndex][this.talkLine]);
					break;
				}
				case 2: {
					GameCanvas.drawLeftPanel(g, this.playerPortrait, this.speechBubble, 0, this.dialogBubble, this.talkLines[this.talkIndex][this.talkLine]);
					break;
				}
				}
			}
			if (this.showingTaunt) {
				TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
				GameCanvas.drawLeftPanel(g, this.playerPortrait, this.speechBubble, 0, this.dialogBubble, this.tauntLines[this.tauntIndex]);
			}
			if (this.showingHint) {
				TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
				GameCanvas.drawLeftPanel(g, this.playerPortrait, this.speechBubble, 0, this.dialogBubble, this.hintLines[this.hintIndex]);
				break;
			}
			break;
		}
		case 2: {
			// The final board is drawn without the reveal clip or the shake.
			g.drawImage(this.boardBackground, (this.screenWidth >> 1) - 1, (this.screenHeight >> 1) - 1 + this.boardOffsetY, Graphics.VCENTER | Graphics.HCENTER);
			this.drawBoard(g);
			this.drawHand(g);
			this.drawElimination(g);
			this.drawNewPieces(g);
			TextRenderer.drawFooterBar(g, this.talkBackImage, this.talkBarImage, this.wenImage1, this.wenImage2, this.screenWidth, this.screenHeight);
			if (this.playerWon) {
				if (GameScreen.stage == 4) {
					// On a win, the line comes from victoryTexts by level. Level 4 uses the opponent
					// layout with portrait type 5.
					GameCanvas.drawRightPanel(g, this.characterPortrait, this.speechBubble, 5, this.dialogBubble, this.victoryTexts[GameScreen.stage - 1]);
				}
				else {
					GameCanvas.drawLeftPanel(g, this.playerPortrait, this.speechBubble, 0, this.dialogBubble, this.victoryTexts[GameScreen.stage - 1]);
				}
			}
			else {
				// On a loss, the line comes from lossTexts, with portrait type level + 1.
				GameCanvas.drawRightPanel(g, this.characterPortrait, this.speechBubble, GameScreen.stage + 1, this.dialogBubble, this.lossTexts[GameScreen.stage - 1]);
			}
			this.handCursor.draw(g);
			break;
		}
		}
		// The framed border is drawn over every state, before any mode overlay.
		TextRenderer.drawFramedBox(g, 0, 0, this.screenWidth, this.screenHeight, this.barImage1, this.barImage2, this.barImage3, this.barImage4, this.cornerImage1, this.cornerImage2, this.cornerImage3, this.cornerImage4);
		// The pause menu, help and exit overlays are drawn last, over the game screen.
		switch (this.mode) {
		case 1: {
			this.menuManager.draw(g);
			return;
		}
		case 2: {
			// The help page clears the whole screen to white through GameCanvas and wraps the page
			// text from the top-left. Two labels go to GameCanvas.screenGraphics while the page
			// counter, shown as current/total such as 2/4, goes to g.
			GameCanvas.clearScreen(16777215);
			g.setColor(0);
			TextRenderer.drawWrappedText(g, this.helpPages[this.helpPage], 0, 0, this.screenWidth);
			TextRenderer.drawText(GameCanvas.screenGraphics, "\u4e0b\u4e00\u9875", this.panelX + 2, this.panelY + this.panelHeight - TextRenderer.fontHeight - 2 - 2, 0, 0, Graphics.TOP);
			TextRenderer.drawText(g, (this.helpPage + 1) + "/" + this.helpPages.length, (GameCanvas.screenWidth - TextRenderer.textWidth((this.helpPage + 1) + "/" + this.helpPages.length)) / 2, this.panelY + this.panelHeight - TextRenderer.fontHeight - 2 - 2, 0, 0, Graphics.TOP);
			TextRenderer.drawText(GameCanvas.screenGraphics, "\u8fd4\u56de", this.panelX + this.panelWidth - TextRenderer.textWidth("\u8fd4\u56de") - 2, this.panelY + this.panelHeight - TextRenderer.fontHeight - 2 - 2, 0, 0, Graphics.TOP);
			return;
		}
		case 3: {
			// The exit prompt fills the screen with 263172 (0x040404) and centres the question by
			// taking it as six characters, each the width of one sample character.
			g.setColor(263172);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(16777215);
			final int charWidth = GameCanvas.smallFont.stringWidth("\u66f4");
			g.drawString("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", (GameCanvas.screenWidth - charWidth * 6) / 2 + 3, GameCanvas.screenHeight / 2 - 30, 0);
			g.drawString("\u786e\u5b9a", 12, GameCanvas.screenHeight - 18 - 2, 0);
			g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth("\u9000\u51fa") - 3 - 3 - 3 - 3, GameCanvas.screenHeight - 18 - 2, 0);
			break;
		}
		}
	}

	/**
	 * Moves a running piece one path step per call, then draws every piece and a two-pixel cursor
	 * outline. Because it changes board.grid, a move finishes only as paint keeps being called.
	 */
	private void drawBoard(final Graphics graphics) {
		if (this.animState == 2) {
			this.board.smoothPath();
			if (!this.board.path.isEmpty()) {
				// Moves the piece one cell by clearing the cell at pathIndex and writing the type
				// at pathIndex + 1. A three-cell path takes two calls, 0 to 1 and then 1 to 2, and
				// ends when pathIndex reaches size - 1 = 2.
				this.currentStep = (int[])this.board.path.elementAt(this.pathIndex);
				this.movingPieceType = this.board.grid[this.currentStep[0]][this.currentStep[1]];
				++this.pathIndex;
				this.board.grid[this.currentStep[0]][this.currentStep[1]] = 0;
				this.nextStep = (int[])this.board.path.elementAt(this.pathIndex);
				this.board.grid[this.nextStep[0]][this.nextStep[1]] = this.movingPieceType;
				// At the last step, the path state is cleared. The piece either completes a line,
				// scoring 10 and removing the run in board.lineCells, or causes the three hand pieces
				// to drop in.
				if (this.pathIndex == this.board.path.size() - 1) {
					this.pathIndex = 0;
					this.animState = 0;
					this.board.frontier.removeAllElements();
					this.board.path.removeAllElements();
					// The line check uses moveTo, whose cell already holds the moved type because
					// the last step has just been written.
					if (this.checkFiveInLine(this.moveTo)) {
						this.score += 10;
						this.animState = 3;
						this.lastPieceType = this.board.grid[this.moveTo[0]][this.moveTo[1]];
						// The run's cells are zeroed in the grid now, while drawElimination still
						// draws them from board.lineCells.
						for (int i = 0; i < this.board.lineCells.size(); ++i) {
							final int[] array = (int[])this.board.lineCells.elementAt(i);
							this.board.grid[array[0]][array[1]] = 0;
						}
					}
					else {
						// No line formed: the pieces shown in hand drop onto the board
						this.droppedPieces = this.board.randomCells(3);
						for (int i = 0; i < this.droppedPieces.length; ++i) {
							this.droppedPieces[i].type = this.handPieces[i].type;
						}
						// A fresh hand of three is dealt after the old hand's types have been
						// copied onto the dropped cells.
						this.handPieces = this.board.randomCells(3);
						this.animState = 4;
					}
				}
			}
			else {
				this.board.frontier.removeAllElements();
			}
		}
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				// The selected cell cycles through frames 0 to 2 while every other piece shows
				// frame 2. Type 0, an empty cell, matches no case and draws nothing.
				if (this.animState == 1 && i == this.selectedRow && j == this.selectedCol) {
					switch (this.board.grid[i][j]) {
					case 1: {
						graphics.drawImage(this.pieceType1Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 2: {
						graphics.drawImage(this.pieceType2Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3: {
						graphics.drawImage(this.pieceType3Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 4: {
						graphics.drawImage(this.pieceType4Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 5: {
						graphics.drawImage(this.pieceType5Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 6: {
						graphics.drawImage(this.pieceType6Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 7: {
						graphics.drawImage(this.pieceType7Images[this.frameIndex], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					}
					// The frame changes at most every 100 ms, however fast paint runs.
					if (System.currentTimeMillis() - this.lastFrameTime > 100L) {
						++this.frameIndex;
						if (this.frameIndex > 2) {
							this.frameIndex = 0;
						}
						this.lastFrameTime = System.currentTimeMillis();
					}
				}
				else {
					switch (this.board.grid[i][j]) {
					case 1: {
						graphics.drawImage(this.pieceType1Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 2: {
						graphics.drawImage(this.pieceType2Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3: {
						graphics.drawImage(this.pieceType3Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 4: {
						graphics.drawImage(this.pieceType4Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 5: {
						graphics.drawImage(this.pieceType5Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 6: {
						graphics.drawImage(this.pieceType6Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 7: {
						graphics.drawImage(this.pieceType7Images[2], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + j * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + i * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					}
				}
			}
		}
		graphics.setColor(0, 0, 0);
		// Two 18-pixel squares, one and two pixels up and left of the cell corner, make a cursor
		// outline two pixels thick.
		graphics.drawRect(this.cursorX - 1, this.cursorY + this.boardOffsetY - 1, ChessGame.BOARD_SIZE / 9, ChessGame.BOARD_SIZE / 9);
		graphics.drawRect(this.cursorX - 2, this.cursorY + this.boardOffsetY - 2, ChessGame.BOARD_SIZE / 9, ChessGame.BOARD_SIZE / 9);
	}

	/**
	 * Draws the three preview pieces in a row from (handX, handY + boardOffsetY), 18 pixels apart,
	 * each in its rest frame 2.
	 */
	private void drawHand(final Graphics graphics) {
		for (int i = 0; i < this.handPieces.length; ++i) {
			switch (this.handPieces[i].type) {
			case 1: {
				graphics.drawImage(this.pieceType1Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 2: {
				graphics.drawImage(this.pieceType2Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 3: {
				graphics.drawImage(this.pieceType3Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 4: {
				graphics.drawImage(this.pieceType4Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 5: {
				graphics.drawImage(this.pieceType5Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 6: {
				graphics.drawImage(this.pieceType6Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 7: {
				graphics.drawImage(this.pieceType7Images[2], this.handX + i * ChessGame.BOARD_SIZE / 9, this.handY + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			}
		}
	}

	/**
	 * Plays the removal frames backwards, 2, 1, 0, one per paint, then clears board.lineCells. The
	 * grid cells were already zeroed when the line was found.
	 */
	private void drawElimination(final Graphics graphics) {
		// Every cell is drawn with lastPieceType, the type saved when the line was found, because
		// the grid cells already read 0.
		if (this.animState == 3) {
			for (int i = 0; i < this.board.lineCells.size(); ++i) {
				final int[] array = (int[])this.board.lineCells.elementAt(i);
				switch (this.lastPieceType) {
				case 1: {
					graphics.drawImage(this.pieceType1Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 2: {
					graphics.drawImage(this.pieceType2Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 3: {
					graphics.drawImage(this.pieceType3Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 4: {
					graphics.drawImage(this.pieceType4Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 5: {
					graphics.drawImage(this.pieceType5Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 6: {
					graphics.drawImage(this.pieceType6Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 7: {
					graphics.drawImage(this.pieceType7Images[this.eliminateFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + array[1] * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + array[0] * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				}
			}
			--this.eliminateFrame;
			if (this.eliminateFrame < 0) {
				this.animState = 0;
				this.eliminateFrame = 2;
				this.board.lineCells.removeAllElements();
			}
		}
	}

	/**
	 * Plays the drop-in frames 0, 1 and 2, one per paint, over cells that are still empty in the
	 * grid. After frame 2 it writes the pieces into the grid and checks each one for a line.
	 */
	private void drawNewPieces(final Graphics graphics) {
		if (this.animState == 4) {
			for (int i = 0; i < this.droppedPieces.length; ++i) {
				switch (this.droppedPieces[i].type) {
				case 1: {
					graphics.drawImage(this.pieceType1Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 2: {
					graphics.drawImage(this.pieceType2Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 3: {
					graphics.drawImage(this.pieceType3Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 4: {
					graphics.drawImage(this.pieceType4Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 5: {
					graphics.drawImage(this.pieceType5Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 6: {
					graphics.drawImage(this.pieceType6Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 7: {
					graphics.drawImage(this.pieceType7Images[this.dropFrame], (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].col * (ChessGame.BOARD_SIZE / 9), (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + this.droppedPieces[i].row * (ChessGame.BOARD_SIZE / 9) + this.boardOffsetY, Graphics.TOP | Graphics.LEFT);
					break;
				}
				}
			}
			++this.dropFrame;
			if (this.dropFrame > 2) {
				this.animState = 0;
				this.dropFrame = 0;
				for (int i = 0; i < this.droppedPieces.length; ++i) {
					final int[] array = new int[3];
					this.board.grid[this.droppedPieces[i].row][this.droppedPieces[i].col] = this.droppedPieces[i].type;
					array[0] = this.droppedPieces[i].row;
					array[1] = this.droppedPieces[i].col;
					array[2] = this.droppedPieces[i].type;
					// Only the first line is checked, because board.lineCells can hold only one run
					// for the removal animation; the pieces after it are still placed.
					if (this.animState != 3 && this.checkFiveInLine(array)) {
						this.score += 10;
						this.animState = 3;
						this.lastPieceType = this.board.grid[array[0]][array[1]];
						for (int j = 0; j < this.board.lineCells.size(); ++j) {
							final int[] array2 = (int[])this.board.lineCells.elementAt(j);
							this.board.grid[array2[0]][array2[1]] = 0;
						}
					}
				}
				// animState is 0 here unless one of the placed pieces completed a line, in which
				// case the removal animation follows.
				this.droppedPieces = null;
			}
		}
	}

	/**
	 * Loads three frames for each of the seven piece types and centres the cursor. It then resets
	 * the animation state, creates the PathFinder, places five starting pieces, deals the first
	 * hand and sets the score target for GameScreen.stage.
	 */
	private void initBoard() {
		this.tempImage = ImageLoader.load("/res/game/1.png");
		this.pieceType1Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/2.png");
		this.pieceType2Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/3.png");
		this.pieceType3Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/4.png");
		this.pieceType4Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/5.png");
		this.pieceType5Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/6.png");
		this.pieceType6Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		this.tempImage = ImageLoader.load("/res/game/7.png");
		this.pieceType7Images = ImageLoader.split(this.tempImage, 3);
		this.tempImage = null;
		// Cell (4, 4) is the centre of the 9 by 9 board, at origin + 4 * 18 = origin + 72 pixels
		// on each axis.
		this.cursorY = (this.screenHeight - ChessGame.BOARD_SIZE) / 2 + 4 * (ChessGame.BOARD_SIZE / 9);
		this.cursorX = (this.screenWidth - ChessGame.BOARD_SIZE) / 2 + 4 * (ChessGame.BOARD_SIZE / 9);
		this.animState = 0;
		this.frameIndex = 0;
		this.eliminateFrame = 2;
		this.dropFrame = 0;
		this.pathIndex = 0;
		this.moveTo = new int[3];
		this.selectedCell = new int[3];
		this.board = new PathFinder();
		this.droppedPieces = this.board.randomCells(5);
		for (int i = 0; i < 5; ++i) {
			this.board.grid[this.droppedPieces[i].row][this.droppedPieces[i].col] = this.droppedPieces[i].type;
		}
		this.handPieces = this.board.randomCells(3);
		this.score = 0;
		// Targets of 60, 300, 600 and 1250 points mean 6, 30, 60 and 125 lines at 10 points each.
		switch (GameScreen.stage) {
		case 1: {
			this.scoreTarget = 60;
			break;
		}
		case 2: {
			this.scoreTarget = 300;
			break;
		}
		case 3: {
			this.scoreTarget = 600;
			break;
		}
		case 4: {
			this.scoreTarget = 1250;
			break;
		}
		}
	}

	// Collects the run through the given cell in each of the four directions; true if one has five or more
	private boolean checkFiveInLine(final int[] cell) {
		// cell is {row, col, type}; i walks columns and j walks rows. Results go into
		// board.lineCells, which must be empty on entry, since the size test counts whatever it
		// already holds.
		int i = cell[1];
		int j = cell[0];
		// Each direction walks back from the cell itself, counted once, then forward from the next
		// cell. With the type at columns 2 to 6 and the cell at column 4, the walk collects 4, 3,
		// 2 and then 5, 6: five cells, so the result is true.
		while (i >= 0 && this.board.grid[j][i] == cell[2]) {
			final int[] vec = new int[2];
			vec[0] = j;
			vec[1] = i;
			this.board.lineCells.addElement(vec);
			--i;
		}
		i = cell[1] + 1;
		while (i < 9 && this.board.grid[j][i] == cell[2]) {
			final int[] vec = new int[2];
			vec[0] = j;
			vec[1] = i;
			this.board.lineCells.addElement(vec);
			++i;
		}
		// More than four means five or more. A shorter run is discarded before the next direction,
		// so on true lineCells holds only the winning run.
		if (this.board.lineCells.size() > 4) {
			return true;
		}
		this.board.lineCells.removeAllElements();
		i = cell[1];
		j = cell[0];
		while (j >= 0 && this.board.grid[j][i] == cell[2]) {
			final int[] vec2 = new int[2];
			vec2[0] = j;
			vec2[1] = i;
			this.board.lineCells.addElement(vec2);
			--j;
		}
		j = cell[0] + 1;
		while (j < 9 && this.board.grid[j][i] == cell[2]) {
			final int[] vec2 = new int[2];
			vec2[0] = j;
			vec2[1] = i;
			this.board.lineCells.addElement(vec2);
			++j;
		}
		if (this.board.lineCells.size() > 4) {
			return true;
		}
		this.board.lineCells.removeAllElements();
		j = cell[0];
		i = cell[1];
		// The anti-diagonal runs up-right and then down-left. Both bounds are checked before the
		// grid is read.
		while (j >= 0 & i < 9 && this.board.grid[j][i] == cell[2]) {
			final int[] vec3 = new int[2];
			vec3[0] = j;
			vec3[1] = i;
			this.board.lineCells.addElement(vec3);
			--j;
			++i;
		}
		j = cell[0] + 1;
		i = cell[1] - 1;
		while (j < 9 & i >= 0 && this.board.grid[j][i] == cell[2]) {
			final int[] vec3 = new int[2];
			vec3[0] = j;
			vec3[1] = i;
			this.board.lineCells.addElement(vec3);
			++j;
			--i;
		}
		if (this.board.lineCells.size() > 4) {
			return true;
		}
		this.board.lineCells.removeAllElements();
		j = cell[0];
		i = cell[1];
		// The main diagonal runs up-left and then down-right.
		while (j >= 0 & i >= 0 && this.board.grid[j][i] == cell[2]) {
			final int[] vec4 = new int[2];
			vec4[0] = j;
			vec4[1] = i;
			this.board.lineCells.addElement(vec4);
			--j;
			--i;
		}
		j = cell[0] + 1;
		i = cell[1] + 1;
		while (j < 9 & i < 9 && this.board.grid[j][i] == cell[2]) {
			final int[] vec4 = new int[2];
			vec4[0] = j;
			vec4[1] = i;
			this.board.lineCells.addElement(vec4);
			++j;
			++i;
		}
		if (this.board.lineCells.size() > 4) {
			return true;
		}
		// On false, lineCells is left empty for the next check.
		this.board.lineCells.removeAllElements();
		return false;
	}

	private boolean isLevelComplete() {
		if (this.score >= this.scoreTarget) {
			return true;
		}
		return false;
	}

	/**
	 * Creates screenWidth / 2 flakes at random positions, all hidden at first. Each gets a
	 * sideways velocity from -2 to 2, worked out as (r % 5) - 2, and a grey colour.
	 */
	private void initFlakes() {
		this.activeFlakes = 0;
		this.flakeCount = this.screenWidth >> 1;
		this.flakeSpeed = 2;
		this.flakeX = new int[this.flakeCount];
		this.flakeVelocityX = new int[this.flakeCount];
		this.flakeY = new int[this.flakeCount];
		this.flakeColor = new int[this.flakeCount];
		this.flakeVisible = new boolean[this.flakeCount];
		for (int i = 0; i < this.flakeCount; ++i) {
			this.flakeX[i] = (this.random.nextInt() >>> 1) % this.screenWidth;
			this.flakeY[i] = (this.random.nextInt() >>> 1) % this.screenHeight;
			this.flakeVelocityX[i] = (this.random.nextInt() >>> 1) % ((this.flakeSpeed << 1) + 1) - this.flakeSpeed;
			// 65793 is 0x010101, so one level from 200 to 253 becomes an even grey; for example,
			// 210 gives 0xD2D2D2.
			this.flakeColor[i] = 0x0 | (200 + (this.random.nextInt() >>> 1) % 54) * 65793;
			this.flakeVisible[i] = false;
			this.flakeY[i] = (this.random.nextInt() >>> 1) % this.screenHeight;
			this.flakeVelocityX[i] = (this.random.nextInt() >>> 1) % ((this.flakeSpeed << 1) + 1) - this.flakeSpeed;
			this.flakeColor[i] = 0x0 | (200 + (this.random.nextInt() >>> 1) % 54) * 65793;
			this.flakeVisible[i] = false;
		}
	}

	/**
	 * The pause menu calls this with the chosen Cell, whose value is the number given when the
	 * button was built. 1 resumes play, 2 toggles music, 3 opens help at the first page and 4 asks
	 * for exit confirmation.
	 */
	public final void accept(final Cell cell) {
		switch (cell.getValue()) {
		case 1: {
			this.mode = 0;
			break;
		}
		case 2: {
			// Turning music off closes and drops the shared player and clears musicOn. Turning it
			// on builds a new player from the same MIDI file at the saved volume.
			if (GameCanvas.musicOn) {
				GameCanvas.bgm.close();
				GameCanvas.bgm = null;
				GameCanvas.musicOn = false;
				System.gc();
				break;
			}
			GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
			GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
			GameCanvas.bgm.play();
			GameCanvas.musicOn = true;
			break;
		}
		case 3: {
			this.mode = 2;
			this.helpPage = 0;
			break;
		}
		case 4: {
			this.mode = 3;
			break;
		}
		}
	}

	/**
	 * The menu navigator calls this with two cells. The second gets border1.png as its selected
	 * image and the first, if present, gets border.png. Both images are loaded again on every
	 * call.
	 */
	@Override
	public final void onPair(final Cell cell, final Cell cell2) {
		if (cell2 != null) {
			this.tempBorderImage = null;
			this.tempBorderImage = ImageLoader.load("/res/menu/border1.png");
			cell2.setSelectedImage(this.tempBorderImage);
			if (cell != null) {
				this.tempBorderImage = null;
				this.tempBorderImage = ImageLoader.load("/res/menu/border.png");
				cell.setSelectedImage(this.tempBorderImage);
			}
		}
	}

	/**
	 * Drops references to all images, text arrays, the board and the menu objects so they can be
	 * collected. update and paint read many of these, so no other call may follow. The shared
	 * background music on GameCanvas is left as it is.
	 */
	@Override
	public final void release() {
		this.cloudsLoaded = false;
		this.titleImage = null;
		this.pieceType1Images = null;
		this.pieceType2Images = null;
		this.pieceType3Images = null;
		this.pieceType4Images = null;
		this.pieceType5Images = null;
		this.pieceType6Images = null;
		this.pieceType7Images = null;
		this.boardBackground = null;
		this.boardShadow = null;
		this.tempImage = null;
		this.cloudX = null;
		this.cloudImages = null;
		this.barImage1 = null;
		this.barImage2 = null;
		this.barImage3 = null;
		this.barImage4 = null;
		this.cornerImage1 = null;
		this.cornerImage2 = null;
		this.cornerImage3 = null;
		this.cornerImage4 = null;
		this.talkBackImage = null;
		this.talkBarImage = null;
		this.wenImage1 = null;
		this.wenImage2 = null;
		this.playerPortrait = null;
		this.speechBubble = null;
		this.dialogBubble = null;
		this.characterPortrait = null;
		this.dialogLines = null;
		this.dialogSides = null;
		this.currentDialog = null;
		this.currentDialogSides = null;
		this.moveTo = null;
		this.droppedPieces = null;
		this.handPieces = null;
		this.barBlue = null;
		this.barGreen = null;
		this.headIcon = null;
		this.thunderIcon = null;
		this.numberImages = null;
		this.symbolImages = null;
		this.selectedCell = null;
		this.board = null;
		this.lossTexts = null;
		this.victoryTexts = null;
		this.itemKind = null;
		this.itemPosition = null;
		this.itemSpeed = null;
		this.itemDirection = null;
		this.bombFrames = null;
		this.flakeX = null;
		this.flakeY = null;
		this.flakeVelocityX = null;
		this.flakeVisible = null;
		this.flakeColor = null;
		this.borderImage = null;
		this.tempBorderImage = null;
		this.menuPanel = null;
		this.menuManager = null;
		this.menuContainer = null;
		this.resumeButton = null;
		this.musicButton = null;
		this.helpButton = null;
		this.exitButton = null;
		this.helpPages = null;
		this.hintLines = null;
		this.tauntLines = null;
		this.talkLines = null;
	}

	// Accessors used by the cloud animation thread
	static boolean isCloudsLoaded(final ChessGame game) {
		// After release() this returns false, and getCloudImages returns null.
		return game.cloudsLoaded;
	}

	static Image[] getCloudImages(final ChessGame game) {
		return game.cloudImages;
	}
}
