/*
 * Collects the pixels of one region as Grouper's flood fill adds them, widening the bounding box
 * with each one, while getMass gives the pixel count.
 */
package ac.essex.ooechs.imaging.shapes;

import ac.essex.ooechs.imaging.commons.Pixel;

import java.util.Vector;

/**
 * One connected region of segmented pixels and its bounding box.
 */
public class SegmentedShape {

    public Vector<Pixel> pixels = new Vector<Pixel>();
    /**
     * These start values make the first add set all four bounds, and a shape with no pixels keeps
     * minX above maxX.
     */
    public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;

    protected void add(int x, int y) {
        pixels.add(new Pixel(x, y));
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    public int getMass() {
        return pixels.size();
    }
}
