/*
 * Runs a sequence in three states. State 0 starts a SlideThread once and draws a framed box from
 * boxX, boxY, boxWidth and boxHeight, plus one of two title pages while showingTitles is set; once
 * finished becomes true, update moves to state 1. State 1 shows one dialogue line at a time beside
 * the portrait chosen by lineKinds and advances on key 262176; after the last line, state 5
 * switches to scene 13. The box size and titles flag are package fields, and the static helpers
 * give package code access to the private flags.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene implements GameScreen2 {
   private Image liangImage;
   private Image moonImage;
   private String[] lines;
   private int[] lineKinds;
   private String[] storyLines = new String[]{"奇怪，我这是在哪里？", "这里云雾弥漫，山势奇特，莫非我在梦中？", "不行，我得立刻回去，军中不能无主。", "夫君，你来了。", "月英？你为何在此？你不是在成都吗？", "夫君，梦中之事就无需计较了。", "请随我来。"};
   private int[] storyKinds = new int[]{2, 2, 2, 1, 2, 1, 1};
   private String[] titles = new String[]{"五丈原，诸葛亮点亮了最后一盏续魂灯  ", "在他人生最后时刻，做了一个特殊的梦……    "};
   private int state = 0;
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private int lineIndex;
   private int titleIndex = 0;
   private boolean started = false;
   private boolean finished = false;
   private Image bar5Image;
   private Image bar6Image;
   private Image bar1Image;
   private Image bar2Image;
   private Image bar3Image;
   private Image bar4Image;
   private Image corner1Image;
   private Image corner2Image;
   private Image corner3Image;
   private Image corner4Image;
   private Image corner5Image;
   private Image corner6Image;
   private Image corner7Image;
   private Image corner8Image;
   private Image talkbackImage;
   private Image bar2AltImage;
   private Image wen1Image;
   private Image wen2Image;
   private Image game58Image;
   private Image game59Image = null;
   int boxX;
   int boxWidth;
   private int boxY;
   int boxHeight;
   int startWidth;
   private int startHeight;
   int endWidth;
   int endHeight;
   boolean showingTitles = false;
   private HandCursor handCursor;
   private TextPager titlePageFirst = null;
   private TextPager titlePageSecond = null;
   private boolean heightDone = false;
   private boolean widthDone = false;

   public StoryScene() {
      GameCanvas.drawEnabled = true;
      this.bar5Image = ImageLoader.load("/res/menu/bar5.png");
      this.bar6Image = ImageLoader.load("/res/menu/bar6.png");
      this.bar1Image = ImageLoader.load("/res/menu/bar1.png");
      this.bar2Image = ImageLoader.load("/res/menu/bar2.png");
      this.bar3Image = ImageLoader.load("/res/menu/bar3.png");
      this.bar4Image = ImageLoader.load("/res/menu/bar4.png");
      this.corner1Image = ImageLoader.load("/res/menu/corner1.png");
      this.corner2Image = ImageLoader.load("/res/menu/corner2.png");
      this.corner3Image = ImageLoader.load("/res/menu/corner3.png");
      this.corner4Image = ImageLoader.load("/res/menu/corner4.png");
      this.corner5Image = ImageLoader.load("/res/menu/corner5.png");
      this.corner6Image = ImageLoader.load("/res/menu/corner6.png");
      this.corner7Image = ImageLoader.load("/res/menu/corner7.png");
      this.corner8Image = ImageLoader.load("/res/menu/corner8.png");
      this.liangImage = ImageLoader.load("/res/menu/liang.png");
      this.moonImage = ImageLoader.load("/res/menu/yue.png");
      this.talkbackImage = ImageLoader.load("/res/menu/talkback.png");
      this.bar2AltImage = ImageLoader.load("/res/menu/bar2.png");
      this.wen1Image = ImageLoader.load("/res/menu/wen1.png");
      this.wen2Image = ImageLoader.load("/res/menu/wen2.png");
      this.game58Image = ImageLoader.load("/res/game/58.png");
      this.game59Image = ImageLoader.load("/res/game/59.png");
      this.startWidth = 20;
      this.startHeight = 80;
      // Four fifths of viewWidth rounded down to a multiple of 4: for 240, 240/5 = 48, shifted
      // left by 2, gives 192.
      this.endWidth = GameCanvas.viewWidth / 5 << 2;
      this.endHeight = 80;
      // The box starts centred at its start width (x = (240 - 20) >> 1 = 110 for a 240 view) and
      // is centred vertically on endHeight, which equals startHeight.
      this.boxX = GameCanvas.viewWidth - this.startWidth >> 1;
      this.boxY = GameCanvas.viewHeight - this.endHeight >> 1;
      this.boxWidth = this.startWidth;
      this.boxHeight = this.startHeight;
      this.lines = this.storyLines;
      this.lineKinds = this.storyKinds;
      this.handCursor = new HandCursor(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 80 - 2);
      // Both title pages are sized for the final box (width less 12, height less 8) and inset 6 px
      // from its left and 4 px from its top.
      this.titlePageFirst = new TextPager(this.font, this.titles[0], (GameCanvas.screenWidth >> 1) + 6 - (this.endWidth >> 1), this.boxY + 4, this.endWidth - 12, this.boxHeight - 8);
      this.titlePageSecond = new TextPager(this.font, this.titles[1], (GameCanvas.screenWidth >> 1) + 6 - (this.endWidth >> 1), this.boxY + 4, this.endWidth - 12, this.boxHeight - 8);
      // Music starts only when none exists and music is enabled, so an existing GameCanvas.bgm is
      // kept as it is.
      if(GameCanvas.bgm == null && GameCanvas.musicOn) {
         GameCanvas.bgm = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
         GameCanvas.bgm.setVolume(GameMIDlet.VolumeBGM);
         GameCanvas.bgm.play();
      }

   }

   public final void update() {
      switch(this.state) {
      case 0:
         // started keeps later updates from launching a second SlideThread.
         if(!this.started) {
            (new SlideThread(this)).start();
            this.started = true;
         }

         // finished is written only by markFinished and release; once it is true, the next update
         // enters the dialogue state.
         if(this.finished) {
            this.state = 1;
            return;
         }
         break;
      case 1:
         if(GameCanvas.isKeyHeld(262176)) {
            // On the last line (index 6 of 7), the next press resets the index and moves to state
            // 5 instead of advancing.
            if(this.lineIndex + 1 < this.lines.length) {
               ++this.lineIndex;
            } else {
               this.lineIndex = 0;
               this.state = 5;
            }
         }

         this.handCursor.update();
         return;
      case 5:
         // Each update while in this state calls changeScene(13) again; the fall-through into
         // default does nothing.
         GameCanvas.changeScene(13);
      default:
      }
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.setFont(this.font);
      graphics.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
      switch(this.state) {
      case 0:
         // The panel and frame are rebuilt from the current box fields on every paint, so any
         // change to boxX, boxWidth or boxHeight shows on the next frame.
         TextRenderer.drawPanel(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 3355494, 3355545);
         TextRenderer.drawBorderedFrame(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, GameCanvas.screenWidth, GameCanvas.screenHeight, this.bar5Image, this.bar6Image, this.bar5Image, this.bar6Image, this.corner1Image, this.corner2Image, this.corner3Image, this.corner4Image);
         // Only titleIndex 0 and 1 have a page; once nextTitle moves it past 1, nothing is drawn
         // inside the box.
         if(this.showingTitles) {
            switch(this.titleIndex) {
            case 0:
               this.titlePageFirst.drawPage(graphics, 16777011);
               return;
            case 1:
               this.titlePageSecond.drawPage(graphics, 16777011);
            default:
               return;
            }
         }
         break;
      case 1:
         GameCanvas.drawBackground(graphics, this.talkbackImage, this.bar2AltImage, this.wen1Image, this.wen2Image, GameCanvas.screenWidth, GameCanvas.screenHeight);
         switch(this.lineKinds[this.lineIndex]) {
         case 1:
            GameCanvas.drawRightPanel(graphics, this.moonImage, this.game58Image, 1, this.game59Image, this.lines[this.lineIndex]);
            break;
         case 2:
            GameCanvas.drawLeftPanel(graphics, this.liangImage, this.game58Image, 0, this.game59Image, this.lines[this.lineIndex]);
         }

         // The cursor and then the framed box are drawn last, so they sit over the speaker panel.
         this.handCursor.draw(graphics);
         TextRenderer.drawFramedBox(graphics, GameCanvas.viewX, GameCanvas.viewY, GameCanvas.viewWidth, GameCanvas.viewHeight, this.bar1Image, this.bar2Image, this.bar3Image, this.bar4Image, this.corner5Image, this.corner6Image, this.corner7Image, this.corner8Image);
      default:
      }
   }

   /**
    * Also sets finished to true; paint and update must not run afterwards, since they read the
    * images and arrays cleared here.
    */
   public final void release() {
      this.handCursor = null;
      this.finished = true;
      this.liangImage = null;
      this.moonImage = null;
      this.lines = null;
      this.lineKinds = null;
      this.storyLines = null;
      this.storyKinds = null;
      this.titles = null;
      this.bar5Image = null;
      this.bar6Image = null;
      this.bar1Image = null;
      this.bar2Image = null;
      this.bar3Image = null;
      this.bar4Image = null;
      this.corner1Image = null;
      this.corner2Image = null;
      this.corner3Image = null;
      this.corner4Image = null;
      this.corner5Image = null;
      this.corner6Image = null;
      this.corner7Image = null;
      this.corner8Image = null;
      this.talkbackImage = null;
      this.bar2AltImage = null;
      this.wen1Image = null;
      this.wen2Image = null;
      this.game58Image = null;
      this.game59Image = null;
      this.handCursor = null;
   }

    static boolean isFinished(StoryScene story) {
      return story.finished;
   }

    /**
     * The set helpers store true and return it; these flags are private and nothing in the class
     * writes false to them, so a flag once set stays set.
     */
    static boolean markHeightDone(StoryScene story, boolean b) {
      return story.heightDone = true;
   }

    static boolean markWidthDone(StoryScene story, boolean b) {
      return story.widthDone = true;
   }

    static boolean isHeightDone(StoryScene story) {
      return story.heightDone;
   }

    static boolean isWidthDone(StoryScene story) {
      return story.widthDone;
   }

    /**
     * Post-increment: the caller gets the old index, and titleIndex has already moved on.
     */
    static int nextTitle(StoryScene story) {
      return story.titleIndex++;
   }

    static boolean markFinished(StoryScene story, boolean b) {
      return story.finished = true;
   }
}
