/*
 * Draws text and framed decorations on MIDP Graphics with one shared static font. setFontSize
 * creates that font, and textWidth needs it to have run first, since font starts null. drawText
 * layers a black outline chosen by a 3x3 offset mask under the text in its own colour, and
 * drawWrappedText splits a string into width-limited lines through wrapText before drawing them
 * one font height apart. The other methods fill areas, translucent ARGB colours included, and tile
 * edge and corner images around boxes and a footer bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    // The requested size is ignored; the font is always created small.
    public static final void setFontSize(final int size) {
        // After the first call fontSize equals SIZE_SMALL, so the Font is created once and later
        // calls return here.
        if (fontSize == Font.SIZE_SMALL) {
            return;
        }
        fontSize = Font.SIZE_SMALL;
        if (fontSize == -1) {
            font = null;
            fontHeight = 0;
            return;
        }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        fontHeight = font.getHeight();
    }

    /**
     * The result is one less than the font's stringWidth.
     */
    public static final int textWidth(final String t) {
        return TextRenderer.font.stringWidth(t) - 1;
    }

    // Draws the text at each of the 3x3 neighbouring offsets whose bit is set in flags.
    private static final void drawOutlinedText(final Graphics g, final String s, final int x, final int y, final int color, final int flags) {
        // Bits run left to right, top to bottom from (x-1, y-1): bit 0 is the top-left offset, bit
        // 4 (16) the centre and bit 8 (256) the bottom-right, so 495 draws all eight neighbours.
        if (flags == 0) {
            return;
        }
        int _x = x - 1;
        int _y = y - 1;
        int i = 1;
        g.setColor(color);
        while (true) {
            if ((i & flags) != 0) {
                g.drawString(s, _x, _y, Graphics.TOP | Graphics.LEFT);
            }
            _x++;
            if (_x > x + 1) {
                _y++;
                if (_y > y + 1) {
                    return;
                }
                _x = x - 1;
            }
            i <<= 1;
        }
    }

    /**
     * Draws the outline in black at the offsets set in borderFlags, then the text in centerColor
     * at the centre (flag 16) on top; a null string draws nothing, but the font is still set.
     */
    public static final void drawText(final Graphics g, final String s, final int x, final int y, final int centerColor, final int borderFlags, final int alignment) {
        g.setFont(TextRenderer.font);
        if (s != null) {
            TextRenderer.drawOutlinedText(g, s, x, y, 0, borderFlags);
            TextRenderer.drawOutlinedText(g, s, x, y, centerColor, 16);
        }
    }

    /**
     * -1 means no font has been made yet; setFontSize replaces it.
     */
    private static int fontSize = -1;
    private static Font font;
    public static int fontHeight;

    public static final void fillArea(final Graphics g, final int x, final int y, final int w, final int h, final int argb) {
        // The alpha byte picks the path: 0xFF draws an opaque fillRect, 0 draws nothing, and
        // anything between builds a w x h ARGB buffer drawn with drawRGB and alpha processing on.
        // The translucent path needs w * h of at least 1, since buf[0] is written before any
        // check.
        if ((argb & 0xFF000000) == 0xFF000000) {
            g.setColor(argb);
            g.fillRect(0, y, w, h);
        } else if ((argb & 0xFF000000) != 0x0) {
            int len = w * h;
            final int[] buf = new int[len];
            buf[0] = argb;
            // Fill the buffer by repeatedly doubling the already filled part.
            int i = 1;
            // Each pass copies the filled prefix after itself, capped at the end: for 10 pixels
            // the copies are 1, 2, 4 and then 2, filling indexes 1 to 9.
            while (i < buf.length) {
                int _len = i;
                if (i + _len > buf.length) {
                    _len = buf.length - i;
                }
                System.arraycopy(buf, 0, buf, i, _len);
                i += _len;
            }
            g.drawRGB(buf, 0, w, 0, y, w, h, true);
        }
    }

    /**
     * Paints a 66-pixel white strip at the bottom and tiles backTile over it from its top row.
     * It then lays edgeTile along the top and anchors the two end images to the bottom.
     */
    public static void drawFooterBar(final Graphics g, final Image backTile, final Image edgeTile, final Image leftEnd, final Image rightEnd, final int screenW, final int screenH) {
        g.setColor(16777215);
        g.fillRect(0, screenH - 66, screenW, 66);
        // The +1 covers a partial last column; the edge row below uses whole tiles only.
        int middleCount = screenW / backTile.getWidth() + 1;
        final int backCount = 64 / backTile.getHeight() + 1;
        final int repeatCount = screenW / edgeTile.getWidth();
        for (int i = 0; i < middleCount; ++i) {
            for (int j = 0; j < backCount; ++j) {
                // Row j starts at screenH - 66 + j * tile height, so the first row begins at the
                // top of the white strip.
                g.drawImage(backTile, i * backTile.getWidth(), screenH - 64 + backTile.getHeight() * j - 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int i = 0; i < repeatCount; ++i) {
            g.drawImage(edgeTile, i * edgeTile.getWidth(), screenH - 64 - 2, Graphics.TOP | Graphics.LEFT);
        }
        // The image's bottom-left corner sits at (40, screenH).
        g.drawImage(leftEnd, 40, screenH, Graphics.BOTTOM | Graphics.LEFT);
        // The image sits flush with the bottom-right corner.
        g.drawImage(rightEnd, screenW, screenH, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawFramedBox(final Graphics g, final int x, final int y, final int w, final int h, final Image left, final Image top, final Image right, final Image bottom, final Image topLeft, final Image topRight, final Image bottomLeft, final Image bottomRight) {
        final int count1 = h / left.getHeight() + 1;
        final int count2 = w / top.getWidth() + 1;
        final int count3 = h / right.getHeight() + 1;
        final int count4 = w / bottom.getWidth() + 1;
        // The edges are clipped one pixel short at the top and bottom, then the clip widens to the
        // whole box for the corners; the caller's clip is not restored.
        g.setClip(x, y + 1, w, h - 2);
        for (int j = 0; j < count1; ++j) {
            g.drawImage(left, x, y + j * left.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        for (int j = 0; j < count2; ++j) {
            g.drawImage(top, x + j * top.getWidth(), y, Graphics.TOP | Graphics.LEFT);
        }
        for (int j = 0; j < count3; ++j) {
            // The right edge ends at x + w.
            g.drawImage(right, x + w, y + j * right.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }
        for (int j = 0; j < count4; ++j) {
            g.drawImage(bottom, x + j * bottom.getWidth(), y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setClip(x, y, w, h);
        g.drawImage(topLeft, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(topRight, x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(bottomLeft, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bottomRight, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawBorderedFrame(final Graphics g, final int x, final int y, final int w, final int h, final int clipW, final int clipH, final Image left, final Image top, final Image right, final Image bottom, final Image topLeft, final Image topRight, final Image bottomLeft, final Image bottomRight) {
        final int count1 = h / left.getHeight() + 1;
        final int count2 = w / top.getWidth() + 1;
        final int count3 = h / right.getHeight() + 1;
        final int count4 = w / bottom.getWidth() + 1;
        // Unlike drawFramedBox, the edges are clipped to the box itself, and the clip then opens
        // to (0, 0, clipW, clipH) so corners placed one pixel outside the box stay visible; that
        // clip is left set.
        g.setClip(x, y, w, h);
        for (int i = 0; i < count1; ++i) {
            g.drawImage(left, x, y + i * left.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < count2; ++i) {
            g.drawImage(top, x + i * top.getWidth(), y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < count3; ++i) {
            g.drawImage(right, x + w, y + i * right.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }
        for (int i = 0; i < count4; ++i) {
            g.drawImage(bottom, x + i * bottom.getWidth(), y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setClip(0, 0, clipW, clipH);
        g.drawImage(topLeft, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(topRight, x + w + 1, y - 1, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(bottomLeft, x - 1, y + h + 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bottomRight, x + w + 1, y + h + 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawPanel(final Graphics g, final int x, final int y, final int width, final int height, final int cx, final int cy) {
        g.setColor(3355494);
        g.fillRect(x, y, width, height);
        g.setColor(3355545);
        // drawRect covers width + 1 pixels, so width - 9 places the outline 4 pixels in from every
        // side: with x 0 and width 100 it spans columns 4 to 95.
        g.drawRect(x + 4, y + 4, width - 9, height - 9);
    }

    /**
     * Wraps at spaces using the shared font, whose height also spaces the lines: line i is drawn
     * at y + i * font height.
     */
    public static void drawWrappedText(final Graphics g, final String text, final int x, final int y, final int width) {
        g.setFont(TextRenderer.font);
        final Vector vector = wrapText(text, g.getFont(), width, " ");
        for (int i = 0; i < vector.size(); ++i) {
            g.drawString((String) vector.elementAt(i), x, y + g.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
        }
        System.gc();
    }

    /**
     * Returns the lines of orginalText that fit lineWidth, breaking after the last separator
     * character where one exists. Any exception, a null text included, ends the loop and returns
     * the lines gathered so far.
     */
    private static Vector wrapText(final String orginalText, final Font textFont, final int lineWidth, final String lineSeperators) {
        final Vector wrappedText = new Vector();
        String word = orginalText;
        String temText = "";
        int mid = 1;
        try {
            while (!word.equals(temText)) {
                int newLinePose;
                // A newline is honoured only when the text before it, less its last character, is
                // narrower than lineWidth; a newline at index 0 gives 0 here, so an empty line is
                // emitted and the newline dropped.
                if ((newLinePose = word.indexOf("\n")) > 0 && textFont.stringWidth(word.substring(0, newLinePose - 1)) >= lineWidth) {
                    newLinePose = -1;
                }
                if (!(newLinePose != -1)) {
                    // Once the previous line length exceeds what remains, the whole rest becomes
                    // the last line.
                    if (mid > word.length()) {
                        newLinePose = word.length();
                    }
                    else {
                        // Start from the previous line length and move until the line just fits.
                        newLinePose = mid;
                        boolean moveRight = false;
                        if (textFont.stringWidth(word.substring(0, newLinePose)) > lineWidth) {
                            moveRight = false;
                        }
                        else {
                            moveRight = true;
                        }
                        if (newLinePose < word.length()) {
                            // Stops when the prefix up to newLinePose fits but one more character
                            // would not, or when the whole remainder is reached.
                            while (textFont.stringWidth(word.substring(0, newLinePose)) > lineWidth || textFont.stringWidth(word.substring(0, newLinePose + 1)) <= lineWidth) {
                                if (moveRight) {
                                    ++newLinePose;
                                }
                                else {
                                    --newLinePose;
                                }
                                if (newLinePose == word.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!lineSeperators.equals("")) {
                        // Step back to the last separator; keep the hard break if none is found.
                        final int hPose = newLinePose;
                        if (newLinePose < word.length()) {
                            // The separator stays at the end of this line: with room for "ab c" in
                            // "ab cd", the break steps back from 4 to 3 and the line is "ab ".
                            while (lineSeperators.indexOf(word.substring(newLinePose - 1, newLinePose)) == -1 && --newLinePose != 0) {}
                            if (newLinePose == 0) {
                                newLinePose = hPose;
                            }
                        }
                    }
                }
                wrappedText.addElement(word.substring(0, newLinePose));
                mid = newLinePose;
                if (newLinePose == word.length()) {
                    word = "";
                }
                else {
                    word = word.substring(newLinePose);
                    // A newline that ended this line is consumed here so it does not start the
                    // next one.
                    if (word.substring(0, 1).equals("\n")) {
                        word = word.substring(1);
                    }
                }
            }
        }
        catch (Exception ex) {}
        return wrappedText;
    }
}
