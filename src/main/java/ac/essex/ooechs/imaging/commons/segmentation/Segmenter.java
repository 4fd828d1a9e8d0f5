package ac.essex.ooechs.imaging.commons.segmentation;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Labels each pixel of an image with a class.
 */
public abstract class Segmenter {

    public abstract int segment(PixelLoader image, int x, int y);

    /**
     * Returns the label of every pixel, indexed [x][y].
     */
    public int[][] segment(PixelLoader image) {
        int[][] labels = new int[image.getWidth()][image.getHeight()];
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                labels[x][y] = segment(image, x, y);
            }
        }
        return labels;
    }
}
