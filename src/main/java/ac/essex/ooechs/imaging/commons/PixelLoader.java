package ac.essex.ooechs.imaging.commons;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Holds one image in RGB and gives the pixel features that segmenters and detectors use.
 */
public class PixelLoader {

    protected static final Neighbourhood perimeter1 = Neighbourhood.ring(1);
    protected static final Neighbourhood perimeter2 = Neighbourhood.ring(2);
    protected static final Neighbourhood hLine1 = new Neighbourhood(new int[][]{{-1, 0}, {0, 0}, {1, 0}});
    protected static final Neighbourhood vLine2 = new Neighbourhood(new int[][]{{0, -2}, {0, -1}, {0, 0}, {0, 1}, {0, 2}});

    protected BufferedImage img;
    // The means over the whole image, computed on first use.
    protected SummaryStatistics hueStats, satStats, lightnessStats;

    public PixelLoader(File f) throws IOException {
        BufferedImage read = ImageIO.read(f);
        if (read == null) {
            throw new IOException("Cannot read " + f);
        }
        img = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
        img.getGraphics().drawImage(read, 0, 0, null);
    }

    protected PixelLoader(BufferedImage img) {
        this.img = img;
    }

    public int getWidth() {
        return img.getWidth();
    }

    public int getHeight() {
        return img.getHeight();
    }

    public BufferedImage getBufferedImage() {
        return img;
    }

    /**
     * Copies the window's area into a new image. Parts outside this image are left black.
     */
    public PixelLoader getSubImage(ImageWindow w) {
        BufferedImage sub = new BufferedImage(w.width, w.height, BufferedImage.TYPE_INT_RGB);
        sub.getGraphics().drawImage(img, -w.left, -w.top, null);
        return new PixelLoader(sub);
    }

    /**
     * Saves the image in the format of the file's extension, such as bmp.
     */
    public void saveAs(File f) throws IOException {
        String name = f.getName();
        if (!ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f)) {
            throw new IOException("No writer for " + f);
        }
    }

    protected boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    /**
     * The grey level, (R + G + B) / 3, from 0 to 255.
     */
    protected int getGrey(int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        return (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    }

    protected float[] getHSB(int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
    }

    public float getHue(int x, int y) {
        return getHSB(x, y)[0];
    }

    public float getSaturation(int x, int y) {
        return getHSB(x, y)[1];
    }

    /**
     * (max + min) / 2 of R, G and B, from 0 to 1.
     */
    protected float getLightness(int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
        int min = Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
        return (max + min) / 2f / 255f;
    }

    /**
     * B / (R + G + B), or 0 for black.
     */
    public float getChromaticBlue(int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        int sum = c.getRed() + c.getGreen() + c.getBlue();
        return sum == 0 ? 0 : c.getBlue() / (float) sum;
    }

    protected double getChannel(int x, int y, int channel) {
        switch (channel) {
            case 1:
                return getHue(x, y);
            case 2:
                return getSaturation(x, y);
            case 3:
                return getLightness(x, y);
            default:
                return getGrey(x, y);
        }
    }

    /**
     * The statistics of the 3x3 block centred on (x, y); pixels outside the image are left out.
     * The channel is 0 for grey, 1 for hue, 2 for saturation and 3 for lightness.
     */
    public SummaryStatistics get3x3Stats(int x, int y, int channel) {
        SummaryStatistics stats = new SummaryStatistics();
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (inside(x + dx, y + dy)) {
                    stats.addValue(getChannel(x + dx, y + dy, channel));
                }
            }
        }
        return stats;
    }

    public double get3x3Mean(int x, int y) {
        return get3x3Stats(x, y, 0).getMean();
    }

    protected void computeMeans() {
        hueStats = new SummaryStatistics();
        satStats = new SummaryStatistics();
        lightnessStats = new SummaryStatistics();
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                hueStats.addValue(getHue(x, y));
                satStats.addValue(getSaturation(x, y));
                lightnessStats.addValue(getLightness(x, y));
            }
        }
    }

    public double getHueMean() {
        if (hueStats == null) {
            computeMeans();
        }
        return hueStats.getMean();
    }

    public double getSatMean() {
        if (satStats == null) {
            computeMeans();
        }
        return satStats.getMean();
    }

    public double getLightnessMean() {
        if (lightnessStats == null) {
            computeMeans();
        }
        return lightnessStats.getMean();
    }

    public Neighbourhood getPerimeter1() {
        return perimeter1;
    }

    public Neighbourhood getPerimeter2() {
        return perimeter2;
    }

    public Neighbourhood getHLine1() {
        return hLine1;
    }

    public Neighbourhood getVLine2() {
        return vLine2;
    }
}
