/**
 * Scrolls the four cloud positions in the game's shared cloudX array one pixel left every 60 ms
 * while ChessGame reports the clouds loaded and GameCanvas reports scene type 14, and ends once
 * either check fails. A cloud whose x drops below minus its image width, so that it has fully left
 * the screen, restarts at GameCanvas.screenWidth; an interrupted sleep is printed and the loop
 * goes on.
 */
final class AnimationThread extends Thread {
    private final ChessGame game;

    public final void run() {
        while (ChessGame.isCloudsLoaded(this.game) && GameCanvas.getSceneType() == 14) {
            --this.game.cloudX[0];
            --this.game.cloudX[1];
            --this.game.cloudX[2];
            --this.game.cloudX[3];
            if (this.game.cloudX[0] < -ChessGame.getCloudImages(this.game)[0].getWidth()) {
                this.game.cloudX[0] = GameCanvas.screenWidth;
            }
            if (this.game.cloudX[1] < -ChessGame.getCloudImages(this.game)[1].getWidth()) {
                this.game.cloudX[1] = GameCanvas.screenWidth;
            }
            if (this.game.cloudX[2] < -ChessGame.getCloudImages(this.game)[2].getWidth()) {
                this.game.cloudX[2] = GameCanvas.screenWidth;
            }
            if (this.game.cloudX[3] < -ChessGame.getCloudImages(this.game)[3].getWidth()) {
                this.game.cloudX[3] = GameCanvas.screenWidth;
            }
            try {
                Thread.sleep(60L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    AnimationThread(final ChessGame game) {
        this.game = game;
    }
}
