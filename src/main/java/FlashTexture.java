/**
 * Fills a buffer with four identical copies of count ints, whose top byte peaks at the middle
 * index.
 */
final class FlashTexture extends ItemRenderer {
   private int[] intBuf;
   private int intCount;

   public FlashTexture(int count) {
      this.intCount = count;
      this.intBuf = new int[this.intCount << 2];

      for(int i = 0; i < this.intCount; ++i) {
         // With count 10, index 5 gets top byte 128 and index 0 gets 128 - 5*255/10 = 1; count 0
         // leaves the buffer empty.
         int color = 0x888800 + (128 - Math.abs(i - this.intCount / 2) * 255 / this.intCount << 24);
         this.intBuf[i] = color;
         this.intBuf[i + this.intCount] = color;
         this.intBuf[i + (this.intCount << 1)] = color;
         this.intBuf[i + this.intCount * 3] = color;
      }

   }
}
