package ac.essex.ooechs.imaging.commons;

/**
 * The coordinates of one pixel.
 */
public class Pixel {

    public int x, y;

    public Pixel(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
