package ac.essex.ooechs.facedetection.util.evaluation;

import ac.essex.ooechs.imaging.commons.PixelLoader;

/**
 * Decides whether a window of an image holds the object: an output over 0 means it does.
 */
public interface ObjectDetector {

    public double calculate(int x, int y, int width, int height, PixelLoader image);
}
