import javax.microedition.lcdui.Graphics;

/**
 * Screens are stepped with tick, drawn with render and dropped with release.
 */
public interface GameScreen2 {

    void tick();

    void render(final Graphics g);

    void release();
}
