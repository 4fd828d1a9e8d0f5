/*
 * Checks the rules under the window search with numbers worked by hand: slot choice and clamping
 * in BetterDRS, 4-connectivity and bounding boxes in Grouper, MouthDetector's band test and its
 * edge rejection, and border handling in the 3x3 statistics. Images are written by
 * WindowSearchGUITest.image into a temporary folder for each test.
 */
package ac.essex.ooechs.facedetection.util.evaluation;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import ac.essex.gp.multiclass.BetterDRS;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.shapes.Grouper;
import ac.essex.ooechs.imaging.shapes.SegmentedShape;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the search rests on: the classification map, grouping, the detector and the
 * pixel statistics.
 */
public class DetectionRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void betterDRSMapsSlotsAndClampsOutsideTheRange() {
        // Range 0 to 3 in three slots of one unit each: 1.5 gives floor(1.5) = 1, the second slot,
        // while -10 and 10 give slots -10 and 10, clamped to 0 and 2.
        BetterDRS drs = new BetterDRS(0, 3, new int[]{1, 2, -1});
        assertEquals(1, drs.getClassFromOutput(0.5));
        assertEquals(2, drs.getClassFromOutput(1.5));
        assertEquals(-1, drs.getClassFromOutput(2.5));
        assertEquals(1, drs.getClassFromOutput(-10));
        assertEquals(-1, drs.getClassFromOutput(10));
    }

    @Test
    public void grouperJoinsFourConnectedPixelsOnly() {
        int[][] labels = new int[4][3];
        labels[0][0] = labels[1][0] = labels[1][1] = 1;
        // (1,1) and (2,2) touch only diagonally, so they stay apart, and the -2 label is not over
        // 0, so it forms no shape.
        labels[2][2] = 2;
        labels[3][0] = -2;
        Vector<SegmentedShape> shapes = new Grouper().getShapes(labels);
        assertEquals(2, shapes.size());
        // The scan runs over x on the outside, so it meets (0,0) first and that shape comes first.
        SegmentedShape s = shapes.get(0);
        assertEquals(3, s.getMass());
        assertArrayEquals(new int[]{0, 0, 1, 1}, new int[]{s.minX, s.minY, s.maxX, s.maxY});
        assertEquals(1, shapes.get(1).getMass());
    }

    @Test
    public void mouthDetectorNeedsADarkBandInsideTheImage() throws Exception {
        File f = tmp.newFile("a.bmp");
        WindowSearchGUITest.image(f, 100, new int[]{20, 20, 50, 40, 220, 62, 58}, new int[]{30, 45, 30, 4, 60, 20, 20});
        PixelLoader image = new PixelLoader(f);
        MouthDetector detector = new MouthDetector();
        // Middle x is 45, and the band row 24 + 90/4 = 46 is in the dark strip (grey 33). Rows 39
        // and 53 are in skin (grey 113), and 33 < 0.8 * 113.
        assertEquals(1, detector.calculate(30, 24, 30, 30, image), 0);
        assertEquals(0, detector.calculate(30, 10, 30, 30, image), 0);
        assertEquals(0, detector.calculate(60, 24, 41, 30, image), 0);
        assertEquals(0, detector.calculate(30, 24, 30, 57, image), 0);
    }

    @Test
    public void statsAtACornerLeaveOutPixelsOutsideTheImage() throws Exception {
        File f = tmp.newFile("b.bmp");
        WindowSearchGUITest.image(f, 100, new int[]{1, 1, 1, 1, 255, 0, 0});
        // Only (0,0), (1,0), (0,1) and the red (1,1) are inside; blue has grey 200/3 = 66 and red
        // 255/3 = 85.
        SummaryStatistics grey = new PixelLoader(f).get3x3Stats(0, 0, 0);
        assertEquals(4, grey.getN());
        assertEquals((66 * 3 + 85) / 4.0, grey.getMean(), 1e-9);
        assertEquals(2 / 3.0, new PixelLoader(f).get3x3Stats(0, 0, 1).getMax(), 1e-6);
    }
}
