import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text into lines that fit a given width and draws them.
 *
 * <p>Lines are broken at the width limit and at line breaks.
 * </p>
 *
 */
public final class TextPager {
	/** Full text body. */
	private String text;
	/** Lengths of each text line. */
	private short[] lineLengths;
	/** Starting indices of each text line. */
	private short[] lineStarts;
	/** Total number of lines. */
	private int lineCount;
	/** Font used for text. */
	private Font font;
	/** Line height in pixels. */
	private int lineHeight;
	/** Number of lines visible per page. */
	private int linesPerPage;
	/** X coordinate. */
	private int x;
	/** Y coordinate. */
	private int y;

	/**
	 * Creates line buffers and wraps the text for the measured text area.
	 *
	 * @param f       the font used for wrapping and rendering
	 * @param content the source text
	 * @param pageX   the left bound of the visible text area
	 * @param pageY   the top bound of the visible text area
	 * @param maxW    the available width
	 * @param maxH    the available height
	 */
	public TextPager(Font f, String content, int pageX, int pageY, int maxW, int maxH) {
		x = pageX;
		y = pageY;
		// Ten pixels of width are held back as a margin before wrapping.
		maxW -= 10;
		text = content;
		font = f;
		int n = text.length();
		short cpStart = 0;
		// The starting capacity is 1.5 entries per character; it grows by 64 when full.
		lineLengths = new short[n * 3 / 2];
		lineStarts = new short[n * 3 / 2];
		// Text is only wrapped while more than four characters remain, so very short or trailing
		// text gets no line of its own.
		while (cpStart < n - 4) {
			if (lineCount >= lineLengths.length) {
				short[] tmp = new short[lineCount + 64];
				for (int i = 0; i < lineCount; i++)
					tmp[i] = lineLengths[i];
				lineLengths = tmp;
				tmp = new short[lineCount + 64];
				for (int i = 0; i < lineCount; i++)
					tmp[i] = lineStarts[i];
				lineStarts = tmp;
			}
			lineStarts[lineCount] = cpStart;
			char breakCh = 0;
			int len;
			// Grows the line one character at a time until it is too wide or a CR or LF has just
			// been included.
			for (len = 1; len <= n - cpStart; len++) {
				int w = font.substringWidth(text, cpStart, len);
				if (w > maxW || (breakCh = text.charAt(cpStart + len - 1)) == '\r' || breakCh == '\n')
					break;
			}
			// Steps back one character: the one that overflowed, or the line-break character,
			// which is then dropped.
			len--;
			// Stops if the remaining text fits without a break, once it is recorded as the last line.
			if (len >= n - cpStart) {
				lineLengths[lineCount++] = (short) len;
				break;
			}
			if (breakCh == '\r' || breakCh == '\n') {
				lineLengths[lineCount] = (short) len;
				// A "\r\n" or "\n\r" pair is skipped as one line break.
				if (cpStart + len + 1 < n && (text.charAt(cpStart + len + 1) == '\r' || text.charAt(cpStart + len + 1) == '\n') && breakCh != text.charAt(cpStart + len + 1)) {
					cpStart += len + 2;
				} else {
					cpStart += len + 1;
				}
			} else {
				cpStart += len;
				lineLengths[lineCount] = (short) len;
			}
			lineCount++;
		}
		lineHeight = font.getHeight() + 2;
		// At least one line per page, even when maxH is smaller than one line.
		linesPerPage = maxH / lineHeight;
		if (linesPerPage <= 0)
			linesPerPage = 1;
	}

	/**
	 * Renders the first page of text.
	 *
	 * @param g    the destination graphics context
	 * @param page unused
	 */
	public final void drawPage(Graphics g, int page) {
		g.setFont(font);
		int cy = y;
		g.setColor(16777011);
		// Only the first page is drawn; page is ignored.
		for (int i = 0; i < linesPerPage && i < lineCount; i++) {
			g.drawSubstring(text, lineStarts[i], lineLengths[i], x + 1, cy, Graphics.TOP | Graphics.LEFT);
			cy += lineHeight;
		}
	}
}
