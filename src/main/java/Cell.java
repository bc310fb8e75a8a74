/*
 * Holds one selectable entry: a normal and a selected image, a Callback listener, the owning
 * Playlist and an int value, all fixed at construction and read through getters, with only the
 * selected image replaceable afterwards.
 */
import javax.microedition.lcdui.Image;

public final class Cell {

    private Image image;
    private Image selectedImage;
    private int index;
    private boolean enabled;
    private Callback listener;
    private Playlist owner;
    private int value;

    private Cell(final Image image, final Image selectedImage, final Callback callback, final Playlist viewPanel) {
        this.index = 0;
        this.enabled = true;
        this.value = Integer.MIN_VALUE;
        this.image = image;
        this.selectedImage = selectedImage;
        this.listener = callback;
        this.owner = viewPanel;
    }

    /**
     * Chains to the private constructor for the images, listener, owner and the enabled default,
     * then replaces its Integer.MIN_VALUE placeholder with the given value.
     */
    public Cell(final Image image, final Image selectedImage, final Callback callback, final Playlist viewPanel, final int value) {
        this(image, selectedImage, callback, viewPanel);
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final Image getImage() {
        return this.image;
    }

    public final Playlist getOwner() {
        return this.owner;
    }

    public final Callback getListener() {
        return this.listener;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final Image getSelectedImage() {
        return this.selectedImage;
    }

    public final void setSelectedImage(final Image selectedImage) {
        this.selectedImage = selectedImage;
    }
}
