/*
 * Keeps an ordered list of Cell items with a cursor that skips disabled entries and wraps at both
 * ends. addItem appends and puts the cursor on the first item added. moveCursor searches for the
 * nearest enabled item in the direction of the requested move. getSelectedIndex repairs a cursor
 * left on a disabled item, and all list methods synchronize on the playlist.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Playlist {
    private String name;
    private Image image;
    private int count;
    private Vector items;
    private int cursor;

    public Playlist(String name, Image logo) {
        this.count = 0;
        this.items = new Vector();
        this.cursor = -1;
        this.name = name;
        // the passed image is not kept
        this.image = null;
    }

    public final String getName() {
        return this.name;
    }

    public final Image getImage() {
        return this.image;
    }

    public final synchronized void addItem(Cell item) {
        this.items.addElement(item);
        if (this.cursor == -1) {
            this.cursor = 0;
        }
    }

    public final synchronized int getItemCount() {
        return this.items.size();
    }

    public final synchronized int getSelectedIndex() {
        Cell item = this.getItem(this.cursor);
        if (item != null && !item.isEnabled()) {
            this.moveCursor(this.cursor + 1);
        }

        return this.cursor;
    }

    /**
     * Direction comes from comparing the target with the current cursor, so a target equal to it
     * searches backwards. An empty list or one with every item disabled sets the cursor to -1.
     * Otherwise out-of-range targets wrap and the search steps until it reaches an enabled item.
     * With three items, cursor 2 and moveCursor(3), the target wraps to 0, and a disabled item 0
     * moves it on to 1.
     */
    public final synchronized void moveCursor(int index) {
        int size = this.getItemCount();
        boolean forward = index - this.cursor > 0;
        boolean full = true;

        int j;
        for (j = 0; full && j < size; ++j) {
            full = !this.getItem(j).isEnabled();
        }

        if (size != 0 && !full) {
            boolean check;
            do {
                if (index >= size) {
                    index = 0;
                } else if (index < 0) {
                    index = size - 1;
                }

                check = this.getItem(index).isEnabled();
                if (!check) {
                    if (forward) {
                        ++index;
                    } else {
                        --index;
                    }
                }
            } while (!check);
        } else {
            index = -1;
        }

        this.cursor = index;
    }

    public final synchronized Cell getItem(int index) {
        return index >= 0 && index < this.getItemCount() ? (Cell) this.items.elementAt(index) : null;
    }
}
