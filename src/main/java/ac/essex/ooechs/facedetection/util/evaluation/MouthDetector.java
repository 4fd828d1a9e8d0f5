package ac.essex.ooechs.facedetection.util.evaluation;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Finds a mouth: a dark horizontal band in the lower half of a face window. Returns 1 where the
 * window holds one and 0 elsewhere.
 */
public class MouthDetector implements ObjectDetector {

    public double calculate(int x, int y, int width, int height, PixelLoader image) {
        // A window that runs past the right or bottom edge holds no mouth.
        if (x + width > image.getWidth() || y + height > image.getHeight()) {
            return 0;
        }
        int middle = x + width / 2;
        double band = image.get3x3Mean(middle, y + height * 3 / 4);
        double above = image.get3x3Mean(middle, y + height / 2);
        double below = image.get3x3Mean(middle, y + height - 1);
        return band < 0.8 * above && band < 0.8 * below ? 1 : 0;
    }
}
