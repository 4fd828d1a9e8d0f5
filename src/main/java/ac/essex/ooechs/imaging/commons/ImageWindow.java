package ac.essex.ooechs.imaging.commons;

/**
 * A rectangular area of an image, in image coordinates. colour marks how it is drawn: 1 for
 * the window under the cursor, 0 otherwise.
 */
public class ImageWindow {

    public int left, top, width, height;
    public int colour;

    public ImageWindow(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
