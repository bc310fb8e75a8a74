/**
 * Fills a buffer with four identical copies of count ints, built from the same base value as
 * FlashTexture.
 */
final class GlowTexture extends ItemRenderer {
   private int[] intBuf;
   private int intCount;

   public GlowTexture(int count) {
      this.intCount = count;
      this.intBuf = new int[this.intCount << 2];

      for(int i = 0; i < this.intCount; ++i) {
         // The division runs before the multiply, and |i - count/2| is below count for every
         // index, so the quotient is 0 and each entry gets top byte 128.
         int color = 0x888800 + (128 - Math.abs(i - this.intCount / 2) / this.intCount * 255 << 24);
         this.intBuf[i] = color;
         this.intBuf[i + this.intCount] = color;
         this.intBuf[i + (this.intCount << 1)] = color;
         this.intBuf[i + this.intCount * 3] = color;
      }

   }
}
