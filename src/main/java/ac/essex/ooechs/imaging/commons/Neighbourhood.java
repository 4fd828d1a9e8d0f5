package ac.essex.ooechs.imaging.commons;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * A set of pixel offsets around a centre, in order, whose grey values are measured.
 * Offsets that fall outside the image are left out.
 */
public class Neighbourhood {

    protected int[][] offsets;

    public Neighbourhood(int[][] offsets) {
        this.offsets = offsets;
    }

    /**
     * The ring of pixels at distance r around the centre, clockwise from the top left corner.
     */
    public static Neighbourhood ring(int r) {
        int[][] offsets = new int[8 * r][];
        int i = 0;
        for (int d = -r; d < r; d++) {
            offsets[i] = new int[]{d, -r};
            offsets[i + 2 * r] = new int[]{r, d};
            offsets[i + 4 * r] = new int[]{-d, r};
            offsets[i + 6 * r] = new int[]{-r, -d};
            i++;
        }
        return new Neighbourhood(offsets);
    }

    public SummaryStatistics getStatistics(PixelLoader image, int x, int y) {
        SummaryStatistics stats = new SummaryStatistics();
        for (int[] o : offsets) {
            if (image.inside(x + o[0], y + o[1])) {
                stats.addValue(image.getGrey(x + o[0], y + o[1]));
            }
        }
        return stats;
    }

    public double getMean(PixelLoader image, int x, int y) {
        return getStatistics(image, x, y).getMean();
    }

    /**
     * The number of consecutive pixel pairs whose grey values differ by more than 32.
     */
    public int getEdgeCount(PixelLoader image, int x, int y) {
        int count = 0;
        for (int i = 1; i < offsets.length; i++) {
            int x1 = x + offsets[i - 1][0], y1 = y + offsets[i - 1][1];
            int x2 = x + offsets[i][0], y2 = y + offsets[i][1];
            if (image.inside(x1, y1) && image.inside(x2, y2) && Math.abs(image.getGrey(x1, y1) - image.getGrey(x2, y2)) > 32) {
                count++;
            }
        }
        return count;
    }
}
