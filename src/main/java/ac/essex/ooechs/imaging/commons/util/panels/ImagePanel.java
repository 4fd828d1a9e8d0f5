package ac.essex.ooechs.imaging.commons.util.panels;

import ac.essex.ooechs.imaging.commons.PixelLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import javax.swing.JPanel;

/**
 * Shows an image at a zoom that starts at 1. Mouse positions and rectangles are given in image
 * coordinates.
 */
public class ImagePanel extends JPanel {

    private PixelLoader image;
    private double zoom = 1;

    public void setImage(PixelLoader image) {
        this.image = image;
        resize();
    }

    public void zoomIn() {
        zoom *= 2;
        resize();
    }

    public void zoomOut() {
        zoom /= 2;
        resize();
    }

    // The preferred size follows the image and the zoom, so a scroll pane scrolls over it.
    private void resize() {
        if (image != null) {
            setPreferredSize(new Dimension((int) (image.getWidth() * zoom), (int) (image.getHeight() * zoom)));
        }
        revalidate();
        repaint();
    }

    public int getX(MouseEvent e) {
        return (int) (e.getX() / zoom);
    }

    public int getY(MouseEvent e) {
        return (int) (e.getY() / zoom);
    }

    public void drawRect(Graphics g, int x, int y, int width, int height) {
        g.drawRect((int) (x * zoom), (int) (y * zoom), (int) (width * zoom), (int) (height * zoom));
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image.getBufferedImage(), 0, 0, (int) (image.getWidth() * zoom), (int) (image.getHeight() * zoom), null);
        }
    }
}
