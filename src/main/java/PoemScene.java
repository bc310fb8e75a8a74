/*
 * Animates a screen in which three images slide right into place while four lines of text, each
 * drawn as a vertical column, are uncovered by a clip that widens leftward one pixel per update.
 * The constructor lays out the positions and the clip, update advances both animations and handles
 * the exit key, and paint redraws everything from the current state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoemScene implements GameScreen2 {
   private Image[] overImages = new Image[3];
   private int[][] imagePositions = new int[3][2];
   private Font poemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private String[] poemLines = new String[]{"运筹帷幄隆中对。", "九州方圆分三国，", "鞠躬尽瘁五十载。", "呕心沥血万世歌，"};
   private int textX;
   private int textY;
   private int lineSpacing;
   private int textLeft;
   private int textTop;
   private int clipWidth;
   private int clipHeight;

   public PoemScene() {
      GameCanvas.drawEnabled = true;
      GameMIDlet.TIMER_PRE_FRAME = 100;
      this.overImages[0] = ImageLoader.load("/res/game/over3.png");
      this.overImages[1] = ImageLoader.load("/res/game/over2.png");
      this.overImages[2] = ImageLoader.load("/res/game/over1.png");

      // Image 0 sits at x 0 and each next image sits its own width further left, so image 2 starts
      // furthest off-screen; all three are centred vertically.
      for(int i = 0; i < 3; ++i) {
         if(i == 0) {
            this.imagePositions[0][0] = 0;
         } else {
            this.imagePositions[i][0] = this.imagePositions[i - 1][0] - this.overImages[i].getWidth();
         }

         this.imagePositions[i][1] = GameCanvas.screenHeight - this.overImages[i].getHeight() >> 1;
      }

      this.textX = 70;
      this.textY = 80;
      this.lineSpacing = 10;
      // The clip starts at the right edge of the last column: with a 12 px glyph, 70 + 4 * (12 +
      // 10) = 158, and a width of 0 shows nothing yet.
      this.textLeft = this.textX + this.poemLines.length * (this.poemFont.charWidth('国') + this.lineSpacing);
      this.textTop = this.textY;
      this.clipWidth = 0;
      this.clipHeight = this.poemLines[0].length() * this.poemFont.getHeight();
   }

   public final void update() {
      // The clip's right edge stays fixed as its left edge moves, so columns appear right to left;
      // with the numbers above this stops after 88 updates.
      if(this.textLeft > this.textX) {
         --this.textLeft;
         ++this.clipWidth;
      }

      // All images move right together while image 2's x is at most -3, so they stop with it at
      // -2.
      if(this.imagePositions[2][0] + 3 <= 0) {
         for(int i = 0; i < 3; ++i) {
            ++this.imagePositions[i][0];
         }
      }

      // Leaving the scene resets progress to stage 1 and 3 thunder charges and saves before the
      // menu scene replaces this one.
      if(GameCanvas.isKeyHeld(131072)) {
         GameScreen.stage = 1;
         GameScreen.thunderCount = 3;
         GameMIDlet.putSave();
         GameCanvas.replaceScene = true;
         GameCanvas.changeScene(2);
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      for(int i = 0; i < 3; ++i) {
         graphics.drawImage(this.overImages[i], this.imagePositions[i][0], this.imagePositions[i][1], 0);
      }

      graphics.setClip(this.textLeft, this.textTop, this.clipWidth, this.clipHeight);
      int x = this.textX;
      int y = this.textY;
      String[] lines = this.poemLines;
      int spacing = this.lineSpacing;
      Font font = this.poemFont;
      graphics.setColor(16711680);
      graphics.setFont(font);

      // each line is drawn as a vertical column of characters
      for(int column = 0; column < lines.length; ++column) {
         for(int row = 0; row < lines[column].length(); ++row) {
            char ch = lines[column].charAt(row);
            graphics.drawChar(ch, x + (spacing + font.charWidth('国')) * column, y + (font.getHeight() - 2) * row, 0);
         }
      }

      // Reset first, or the label below would be cut by the text clip.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.setColor(16777215);
      // The text sits 5 px from the bottom right corner.
      graphics.drawString("返回", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, Graphics.BASELINE | Graphics.RIGHT);
   }

   public final void release() {
      this.overImages = null;
      this.poemLines = null;
   }
}
