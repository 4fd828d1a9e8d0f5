/*
 * Drives the window-search GUI through its fields, buttons, menus and mouse events on a temporary
 * folder of two generated bitmaps, checking browsing, searching, hovering, removing, zooming,
 * saving, exiting and the webcam loop. setUp writes the images before each test, open builds the
 * GUI with alert and exit overridden to record into said, and tearDown undoes the global settings
 * a test may change and disposes the GUI. Every test must leave gui set, or tearDown fails on
 * dispose.
 */
package ac.essex.ooechs.facedetection.util.evaluation;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;

import ac.essex.ooechs.imaging.commons.ImageWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the GUI does, on a folder of two images: a.bmp holds one skin patch with a dark band
 * across it, b.bmp two patches.
 */
public class WindowSearchGUITest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File folder, saved;
    WindowSearchGUI gui;
    // What the GUI would show in a dialog, and its exits, which would end the test run.
    Vector<String> said = new Vector<String>();

    /**
     * Every image is 80 high on a blue (0,0,200) background; each patch is {left, top, width,
     * height, red, green, blue}, drawn in order so later patches cover earlier ones.
     */
    static void image(File f, int width, int[]... patches) throws Exception {
        BufferedImage b = new BufferedImage(width, 80, BufferedImage.TYPE_INT_RGB);
        Graphics g = b.getGraphics();
        g.setColor(new Color(0, 0, 200));
        g.fillRect(0, 0, width, 80);
        for (int[] p : patches) {
            g.setColor(new Color(p[4], p[5], p[6]));
            g.fillRect(p[0], p[1], p[2], p[3]);
        }
        ImageIO.write(b, "bmp", f);
    }

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("images");
        saved = new File(tmp.getRoot(), "saved");
        // Skin fills x 20 to 69 and y 20 to 59, and the dark strip x 30 to 59 and y 45 to 48;
        // b.bmp is 160 wide with two skin patches that do not touch.
        image(new File(folder, "a.bmp"), 100, new int[]{20, 20, 50, 40, 220, 62, 58}, new int[]{30, 45, 30, 4, 60, 20, 20});
        image(new File(folder, "b.bmp"), 160, new int[]{5, 5, 45, 35, 220, 62, 58}, new int[]{82, 42, 45, 35, 220, 62, 58});
    }

    WindowSearchGUI open() {
        gui = new WindowSearchGUI(folder, new SkinSegmenter(), new MouthDetector()) {
            public void alert(String message) {
                said.add(message);
            }

            public void exit() {
                said.add("exit");
            }
        };
        // The saved folder is not made here; the save tests list it only after the GUI has written
        // into it.
        gui.saveTo.setText(saved.getPath());
        return gui;
    }

    @After
    public void tearDown() {
        // Without these resets, a later test's WebcamGrabber would still find frames, and the
        // handler that records into said would outlive its test.
        System.clearProperty("webcam.frames");
        Thread.setDefaultUncaughtExceptionHandler(null);
        gui.dispose();
    }

    @Test
    public void startsOnTheHomeFolderWhereTheFolderIsMissing() {
        String home = System.getProperty("user.home");
        // user.home is swapped so the fallback opens the generated images, and restored in finally
        // so later tests see the real home; a width of 100 marks a.bmp.
        System.setProperty("user.home", folder.getPath());
        try {
            gui = new WindowSearchGUI(new File(folder, "missing"), new SkinSegmenter(), new MouthDetector());
        } finally {
            System.setProperty("user.home", home);
        }
        assertEquals("GP Smile Detection v0.1", gui.getTitle());
        assertEquals(800, gui.getWidth());
        assertEquals(100, gui.image.getWidth());
    }

    @Test
    public void browsesAndStopsAtTheEnds() {
        open();
        // With two images, going back from the first and on from the last both return false.
        assertFalse(gui.back(true));
        assertTrue(gui.next(true));
        assertFalse(gui.next(true));
        assertTrue(gui.back(true));
    }

    @Test
    public void searchFindsTheShapeAndTheMouthsInIt() {
        open().mnuRun.doClick();
        ImageWindow box = gui.windows.get(0);
        // The first window is the bounding box of the skin shape, and (40,30) lies inside the skin
        // patch, so its label is 1.
        assertEquals(Arrays.asList(21, 21, 47, 37), Arrays.asList(box.left, box.top, box.width, box.height));
        assertTrue(gui.windows.size() > 1);
        assertTrue(gui.status.getText().startsWith("Found " + gui.windows.size() + " objects in "));
        assertEquals(1, gui.results[40][30]);
        // Painting the mask leaves the image, and so the crops saved from it, unchanged.
        gui.ip.paint(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(new Color(220, 62, 58).getRGB(), gui.image.getBufferedImage().getRGB(40, 30));
    }

    @Test
    public void mouseShowsHoversRemovesAndZooms() {
        open();
        // Zoom is 1 here, so event positions equal image positions; the first left click turns the
        // mask on and a second one turns it off.
        WindowSearchGUI.WindowPanel ip = (WindowSearchGUI.WindowPanel) gui.ip;
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertTrue(gui.showingMask);
        int found = gui.windows.size();
        // (5,5) is outside the box (21 to 67, 21 to 57), so window 0 keeps colour 0; (30,24) is
        // inside it, so window 0 gets colour 1 and the object text.
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
        assertEquals("x=5, y=5", gui.position.getText());
        assertEquals(0, gui.windows.get(0).colour);
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_MOVED, 0, 0, 30, 24, 0, false));
        assertEquals(1, gui.windows.get(0).colour);
        assertEquals(" FOUND OBJECT", gui.result.getText());
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_MOVED, 0, 0, 90, 70, 0, false));
        assertEquals("", gui.result.getText());
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_MOVED, 0, 0, 21, 21, 0, false));
        // A right click on the box's top-left corner must remove every window that holds that
        // point.
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_PRESSED, 0, 0, 21, 21, 1, false, MouseEvent.BUTTON3));
        assertTrue(gui.windows.size() < found);
        for (ImageWindow w : gui.windows) {
            assertFalse(ip.contains(w, 21, 21));
        }
        ip.dispatchEvent(new MouseEvent(ip, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertFalse(gui.showingMask);
        // A wheel rotation of -1 doubles the zoom (preferred width 100 to 200), and +1 halves it
        // back.
        ip.dispatchEvent(new MouseWheelEvent(ip, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(200, ip.getPreferredSize().width);
        ip.dispatchEvent(new MouseWheelEvent(ip, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        assertEquals(100, ip.getPreferredSize().width);
    }

    @Test
    public void plusAndMinusChangeTheWindowSize() {
        open();
        assertSame(gui.next.getParent(), gui.plus.getParent());
        assertSame(gui.next.getParent(), gui.minus.getParent());
        // windowWidth and windowHeight are static, so the values this test leaves stay visible to
        // tests run later in the same JVM.
        gui.plus.doClick();
        assertEquals(31, WindowSearchGUI.windowWidth);
        gui.minus.doClick();
        assertEquals(30, WindowSearchGUI.windowHeight);
    }

    @Test
    public void saveWritesAboutAFifthOfTheWindows() {
        open().windows = new Vector<ImageWindow>();
        for (int i = 0; i < 100; i++) {
            // 100 windows of 5x5 at lefts 0 to 59 and top 10; fewer than 60 files must appear.
            gui.windows.add(new ImageWindow(i % 60, 10, 5, 5));
        }
        gui.save.doClick();
        int count = saved.list().length;
        assertTrue(count > 0 && count < 60);
        assertTrue(new File(saved, "bad0.bmp").exists());
        // The path lies under bad0.bmp, a file, so the save is expected to raise an alert ending
        // in "x is not a directory".
        gui.saveTo.setText(new File(saved, "bad0.bmp/x").getPath());
        gui.save.doClick();
        assertTrue(said.get(0).endsWith("x is not a directory"));
    }

    @Test
    public void runAllSavesTheShapesOfEveryImage() {
        open().saveEnabled.setSelected(true);
        gui.runAll.doClick();
        String[] names = saved.list();
        Arrays.sort(names);
        // Across both images four crops are saved, and the GUI ends on the second image.
        assertEquals(Arrays.asList("false0.bmp", "false1.bmp", "false2.bmp", "segmentation_error3.bmp"), Arrays.asList(names));
        assertEquals(1, gui.index);
    }

    @Test
    public void exitsFromTheMenuAndOnClosing() {
        open().mnuExit.doClick();
        gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        // The menu item and the closing event must each reach exit once.
        assertEquals(Arrays.asList("exit", "exit"), said);
    }

    @Test
    public void webcamStartsOnTheFirstClickAndStopsOnTheNext() throws Exception {
        // Frames of two sizes, shown while they are searched, fail nowhere.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> said.add(e.toString()));
        // The grabber plays a.bmp and b.bmp, 100 and 160 wide, so frames change size while the
        // loop runs.
        System.setProperty("webcam.frames", folder.getPath());
        open().time.setText("0");
        gui.btnCapture.doClick();
        assertEquals("Stop", gui.btnCapture.getText());
        // Waits up to 100 times 100 ms for the first search to report.
        for (int i = 0; i < 100 && gui.status.getText().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(gui.status.getText().startsWith("Found "));
        // One more second lets further frames of both sizes pass before the stop; an empty said
        // means no alert and no uncaught exception.
        Thread.sleep(1000);
        gui.btnCapture.doClick();
        assertEquals("Test on Webcam", gui.btnCapture.getText());
        assertTrue(gui.stop);
        assertEquals(new Vector<String>(), said);
    }
}
