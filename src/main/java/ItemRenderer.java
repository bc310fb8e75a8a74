import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Default J2ME renderer that paints playlist cells using item bitmaps.
 *
 * <p>The renderer centers the playlist label and stacks the visible cells
 * vertically below it, keeping the selected item in view.
 * </p>
 *
 */
public class ItemRenderer {
	/** Font used for item labels. */
	protected Font labelFont;
	/** Font used for measuring and painting cells. */
	protected Font textFont;
	/** Focus color used for the label. */
	protected int highlightColor;
	/** Shadow color used behind the label. */
	protected int shadowColor;
	/** Color used for active cells. */
	protected int selectedColor;
	/** Default inactive item color. */
	protected int normalColor;
	/** Color used for the focused cell. */
	protected int textColor;
	/** Padding between label and icon. */
	protected int padding;

	/**
	 * Creates a renderer with the default game colors.
	 */
	public ItemRenderer() {
		labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		highlightColor = 16711680;
		shadowColor = 8912896;
		selectedColor = 65535;
		normalColor = 8947848;
		textColor = 16777215;
		padding = 4;
	}

	/**
	 * Paints the entire playlist into the requested bounds.
	 *
	 * @param g            the destination graphics context
	 * @param list         the playlist to render
	 * @param localX       the local left coordinate
	 * @param localY       the local top coordinate
	 * @param boundedWidth the available width
	 * @param boundedHeight the available height
	 */
	public void paint(Graphics g, Playlist list, int localX, int localY, int boundedWidth, int boundedHeight) {
		paintRow(g, list, localX, localY, boundedWidth, boundedHeight, false, false);
	}

	/**
	 * Paints the item rows and the playlist label.
	 *
	 * @param g             the destination graphics context
	 * @param list          the playlist to render
	 * @param localX        the local left coordinate
	 * @param localY        the local top coordinate
	 * @param boundedWidth  the available width
	 * @param boundedHeight the available height
	 * @param unused1       unused flag
	 * @param unused2       unused flag
	 */
	protected void paintRow(Graphics g, Playlist list, int localX, int localY, int boundedWidth, int boundedHeight, boolean unused1, boolean unused2) {
		if (list == null)
			return;

		// Items start one label-font height plus 8 pixels below the top, leaving room for the
		// label drawn afterwards.
		paintItems(g, list, localX, localY + getFontHeight() + 8, boundedWidth, boundedHeight, false, false);
		paintItemLabel(g, list, localX + boundedWidth / 2, localY);
	}

	/**
	 * Paints the icon and label of the playlist.
	 *
	 * @param g    the destination graphics context
	 * @param list the playlist to render
	 * @param x    the center x coordinate
	 * @param y    the top y coordinate
	 */
	protected void paintItemLabel(Graphics g, Playlist list, int x, int y) {
		String name = list.getName();
		Image image = list.getImage();
		int imgW = 0;
		int imgH = 0;
		int textW = 0;
		int textH = textFont.getHeight();
		// Always true, so the image branch in the ternaries below is the only one taken.
		boolean leftAlign = 0 == 0;
		if (name != null)
			textW = textFont.stringWidth(name);

		if (image != null) {
			imgW = image.getWidth();
			imgH = image.getHeight();
		}

		// Padding is added only when both an image and text are present; with only one, the total
		// is just its width.
		int totalW = imgW + textW + (imgW == 0 || textW == 0 ? 0 : padding);
		int rowH = Math.max(imgH, textH);
		if (image != null) {
			// The image sits to the left of the centred text block.
			g.drawImage(image, x + (leftAlign ? -totalW / 2 : textW / 2), y + (rowH - imgH) / 2, Graphics.TOP | Graphics.LEFT);
			// Shifts the text right by half of image width plus padding, so the text clears the
			// image.
			imgW += padding;
		}

		if (name != null) {
			int textX = leftAlign ? imgW / 2 : -imgW / 2;
			g.setFont(labelFont);
			g.setColor(shadowColor);
			// The shadow is drawn first, one pixel down and right, so the highlight colour lands
			// on top.
			g.drawString(name, x + textX + 1, y + (rowH - textH) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(highlightColor);
			g.drawString(name, x + textX, y + (rowH - textH) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Paints the visible cells, choosing the first row so that the selected item fits.
	 *
	 * @param g               the destination graphics context
	 * @param list            the playlist to render
	 * @param startX          the local left coordinate
	 * @param startY          the local top coordinate
	 * @param renderedWidth   the available width
	 * @param usableHeight    the bottom limit for painting
	 * @param compactStacking unused flag
	 * @param useLabelColor   unused flag
	 */
	protected void paintItems(Graphics g, Playlist list, int startX, int startY, int renderedWidth, int usableHeight, boolean compactStacking, boolean useLabelColor) {
		// getSelectedIndex moves off a cell that became unavailable, so painting may change the
		// playlist's state.
		int selectedIndex = list.getSelectedIndex();
		Cell currentItem = list.getItem(selectedIndex);
		Cell nextItem;
		Cell bgItem;
		// When the selection is the last item, its own height is reserved twice.
		if ((nextItem = list.getItem(selectedIndex + 1)) == null)
			bgItem = currentItem;
		else
			bgItem = nextItem;

		// A negative selection, meaning none, starts the range at 0.
		int top = selectedIndex >= 0 ? selectedIndex : 0;
		int bottom = selectedIndex;
		int total = list.getItemCount();
		int remaining;
		if (currentItem != null) {
			remaining = usableHeight - startY;
			remaining -= getCellHeight(currentItem);
			remaining -= getCellHeight(bgItem);

			// Widen the visible range downwards first, then upwards, until the space is used up.
			while (true) {
				// Each pass grows one row down, then one row up while space remains, so the
				// selection stays in view.
				if (bottom < total - 1)
					remaining -= getCellHeight(list.getItem(++bottom));

				if (remaining > 0 && top > 0)
					remaining -= getCellHeight(list.getItem(--top));

				if (remaining <= 0)
					break;
				// Stops once the whole list fits even when space is left over.
				if (top <= 0 && bottom >= total - 1)
					break;
			}

			if (top < 0)
				top = 0;

			// From here on, remaining holds the first index to paint, not a pixel count.
			remaining = top;
		} else {
			remaining = top;
			if (remaining < 0)
				remaining = 0;
		}

		// Every item from the first visible one to the end of the list is measured, including rows
		// below the cut-off.
		int maxWidth = 0;
		for (int i = remaining; i < total; i++) {
			bottom = getCellWidth(list.getItem(i));
			if (bottom > maxWidth)
				maxWidth = bottom;
		}

		for (int i = remaining; i < total; i++) {
			boolean isSelected = i == selectedIndex;
			Cell cell = list.getItem(i);
			paintCell(g, cell, isSelected, startX + renderedWidth / 2, startY, maxWidth);
			startY += getCellHeight(cell);
			// A row that starts above usableHeight is still painted in full, even if it runs past
			// the limit.
			if (startY >= usableHeight)
				break;
		}
	}

	/**
	 * Paints a single cell: its background and one quarter-height frame of its icon.
	 *
	 * @param g       the destination graphics context
	 * @param cell    the cell to paint
	 * @param focused whether the cell is currently highlighted
	 * @param x       the center x coordinate
	 * @param y       the top y coordinate
	 * @param maxW    the maximum cell width
	 */
	protected void paintCell(Graphics g, Cell cell, boolean focused, int x, int y, int maxW) {
		Image icon = cell.getImage();
		boolean active = cell.isEnabled();
		Image background = cell.getSelectedImage();
		int clipW = 0;
		int stackCount = cell.getValue();
		int textH = textFont.getHeight();
		int clipH = 0;
		int translate = 0;
		// Both flags are constants: forward is always false, so offset is always 0.
		boolean forward = (0 == 2) | (translate == 3);
		boolean backward = (translate == 0) | (translate == 2);
		if (icon != null) {
			clipW = icon.getWidth();
			clipH = icon.getHeight();
		}

		int rowH = Math.max(0, textH);
		if (icon != null) {

			int offset;
			if (focused)
				g.setColor(textColor);
			else
				g.setColor(active ? selectedColor : normalColor);
			if (forward)
				offset = backward ? (maxW - clipW) / 2 : -(maxW - clipW) / 2;
			else
				offset = 0;
			// Resets the clip to a fixed 240x320 area before drawing the background.
			g.setClip(0, 0, 240, 320);
			if (background != null)
				g.drawImage(background, x + offset, y + (rowH - textH) / 2, Graphics.TOP | Graphics.HCENTER);
			g.setFont(textFont);
			// The clip shows one quarter of the icon's height, for example 10 pixels of a 40-pixel
			// icon.
			g.setClip(x - clipW / 2, y + (rowH - textH) / 2 + 3, clipW, clipH / 4);
			// The icon is shifted up by (stackCount - 1) quarters, so stack count 1 to 4 picks the
			// frame; at 3 the third quarter shows.
			g.drawImage(icon, x - clipW / 2, y + (rowH - textH) / 2 + 3 - (stackCount - 1) * (clipH / 4), 0);
			// The clip goes back to the full area, so the playlist label drawn afterwards shows.
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Returns the default row height derived from the label font.
	 * @return the default row height
	 */
	protected int getFontHeight() {
		return labelFont.getHeight();
	}

	/**
	 * Returns the visual height needed to render one cell.
	 *
	 * @param cell the source cell
	 * @return the cell height in pixels
	 */
	protected int getCellHeight(Cell cell) {
		Image background;
		return Math.max(textFont.getHeight(), (background = cell.getSelectedImage()) == null ? 0 : background.getHeight());
	}

	/**
	 * Returns the visual width occupied by one cell and its icons.
	 *
	 * @param cell the source cell
	 * @return the total width in pixels
	 */
	protected int getCellWidth(Cell cell) {
		Image background = cell.getSelectedImage();
		Image icon = cell.getImage();
		int total = (background == null ? 0 : background.getWidth()) + (icon == null ? 0 : icon.getWidth());
		// As in the label, padding counts only when both images exist.
		return total += background == null || icon == null ? 0 : padding;
	}
}
