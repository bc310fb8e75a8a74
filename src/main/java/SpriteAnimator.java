/**
 * Thread that, every 100 ms while MainMenuScreen.state is 0 and the owner is not released, moves
 * the owner's two sprites vertically and steps their frames.
 */
final class SpriteAnimator extends Thread {
   private final MainMenuScreen owner;

   SpriteAnimator(MainMenuScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      int phase = 0;

      while(MainMenuScreen.state == 0 && !MainMenuScreen.isReleased(this.owner)) {
         // Offsets alternate between +3/+2 and -3/-2, so after every two passes both sprites are
         // back where they started.
         if(phase != 0) {
            MainMenuScreen.getFlySprite1(this.owner).move(0, -3);
            MainMenuScreen.getFlySprite2(this.owner).move(0, -2);
            phase = 0;
         } else {
            MainMenuScreen.getFlySprite1(this.owner).move(0, 3);
            MainMenuScreen.getFlySprite2(this.owner).move(0, 2);
            phase = 1;
         }

         MainMenuScreen.getFlySprite1(this.owner).nextFrame();
         MainMenuScreen.getFlySprite2(this.owner).nextFrame();

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

   }
}
