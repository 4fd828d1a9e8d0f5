/*
 * Labels one pixel by evaluating a fixed expression tree of ternaries and guarded divisions. The
 * tree reads local statistics around (x, y) from line, perimeter and 3x3 neighbourhoods, plus
 * whole-image hue, saturation and lightness means. pcm1 then maps the resulting number to a class.
 */
package ac.essex.ooechs.facedetection.util.evaluation;

import ac.essex.gp.multiclass.BetterDRS;
import ac.essex.gp.multiclass.PCM;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;

public class SkinSegmenter extends Segmenter {

    /**
     * pcm1 is the mapper that segment uses; it is built from two numeric constants and an integer
     * table.
     */
    PCM pcm1 = new BetterDRS(-417.47030971943695, 285.5315071340451, new int[]{1, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
    PCM pcm0 = new BetterDRS(0.008317784382298079, 0.39387601613998413, new int[]{1, -1, 1, -1, -1,-1, -1, -1, -1, 1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1});
    
    /**
     * Nodes are computed bottom-up, and each ternary picks a branch by a sign test. node11 is
     * either 0.78... or 8.0, both positive, so node10 always takes node18, and the chromatic-blue
     * branch node23 is never chosen.
     */
    public int segment(PixelLoader image, int x, int y) {

        double node6 = image.getPerimeter2().getStatistics(image, x, y).getMin() - image.getSatMean();
        double node12 = image.getHLine1().getMean(image, x, y);
        double node11 = node12 > 0.0 ? 0.7834122062738319 : 8.0;
        double node19 = image.getVLine2().getMean(image, x, y) + image.getPerimeter1().getStatistics(image, x, y).getMin();
        double node18 = node19 / 2.0364862755708977;
        double node25;
        // Both divisions in the tree are guarded, so a zero divisor gives 0.0 rather than infinity
        // or NaN.
        if (image.get3x3Stats(x, y, 3).getStandardDeviation() != 0.0) {
            node25 = image.get3x3Stats(x, y, 1).getMean() / image.get3x3Stats(x, y, 3).getStandardDeviation();
        } else {
            node25 = 0.0;
        }
        double node23 = image.getChromaticBlue(x, y);
        double node10 = node11 > 0.0 ? node18 : node23;
        double node32 = image.getLightnessMean() > 0 ? 0.9350722686745141 : 2;
        double node29 = image.getChromaticBlue(x, y) > 0.0 ? 0.0 : node32;
        double node39 = image.getPerimeter2().getStatistics(image, x, y).getStandardDeviation() > 0.0f ? image.getVLine2().getEdgeCount(image, x, y) : 0.422372971372333;
        double node36 = image.getVLine2().getStatistics(image, x, y).getStandardDeviation() > 0.0f ? image.getHLine1().getStatistics(image, x, y).getStandardDeviation() : node39;
        double node9 = node10 > 0.0 ? node29 : node36;
        double node4 = image.get3x3Mean(x, y) > 0.0f ? node6 : node9;
        double node43 = 0.0f - image.get3x3Stats(x, y, 1).getMean();
        double node3 = node4 > 0.0 ? node43 : 0.19612546637002248;
        double node1;
        if (node3 != 0.0) {
            node1 = image.getHueMean() / node3;
        } else {
            node1 = 0.0;
        }
        double node47 = image.getSaturation(x, y) > 0 ? image.getHue(x, y) : image.getHLine1().getEdgeCount(image, x, y);
        // The class from pcm1 is shifted down by one before it is returned, so class 1 becomes 0
        // and class 2 becomes 1.
        return pcm1.getClassFromOutput(node1 - node47) - 1;

    }


}
