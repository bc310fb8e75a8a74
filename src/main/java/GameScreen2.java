import javax.microedition.lcdui.Graphics;

/**
 * Screens are stepped with update, drawn with paint and dropped with release.
 */
public interface GameScreen2 {

    void update();

    void paint(final Graphics g);

    void release();
}
