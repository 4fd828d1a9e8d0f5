/*
 * Steps through the .bmp, .gif and .jpg files of a directory, segments each with the given
 * Segmenter, and groups the mask into shapes with Grouper. It then scans the bounding box of each
 * large shape with an ObjectDetector and collects candidate windows, which are drawn over the
 * image. The fields image, results, windows and showingMask are shared by the button handlers, the
 * mouse listeners of the inner WindowPanel and an optional webcam thread, which hands its work to
 * the event thread. load sets image, runFast rebuilds results and windows from it, and
 * paintComponent draws them. Hovering marks windows, other mouse buttons delete the marked ones,
 * and Save writes a random sample of them to disk.
 */
package ac.essex.ooechs.facedetection.util.evaluation;

import ac.essex.ooechs.imaging.commons.ImageWindow;
import ac.essex.ooechs.imaging.commons.Pixel;
import ac.essex.ooechs.imaging.commons.PixelLoader;
import ac.essex.ooechs.imaging.commons.apps.webcam.WebcamGrabber;
import ac.essex.ooechs.imaging.commons.segmentation.Segmenter;
import ac.essex.ooechs.imaging.commons.util.panels.ImagePanel;
import ac.essex.ooechs.imaging.shapes.Grouper;
import ac.essex.ooechs.imaging.shapes.SegmentedShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class WindowSearchGUI extends JFrame implements ActionListener {

    /**
     * These sizes are static, so they are shared by every instance; they set the detector window
     * size, the cursor rectangle and the crop size in saveWindows.
     */
    public static int windowWidth = 30;
    public static int windowHeight = 30;
    protected JLabel result;
    protected JLabel position;
    protected JLabel status;
    protected File imageDirectory;
    protected JButton next, back, save, plus, minus;
    protected JTextField saveTo;
    protected JMenuItem mnuExit, mnuRun, runAll;
    protected PixelLoader image;
    protected ImagePanel ip;
    protected Segmenter segmenter;
    protected ObjectDetector objectDetector;
    protected JCheckBox saveEnabled;
    protected File[] images;
    /**
     * index selects the current entry of images; loadImages resets it to 0, and next and back keep
     * it within 0 to length-1.
     */
    protected int index = 0;
    protected JButton btnCapture;
    protected JTextField time;
    public WebcamGrabber webcam;
    /**
     * stop starts true, so the first press of the webcam button starts capture; it is volatile
     * because the capture thread reads it while the event thread writes it.
     */
    volatile boolean stop = true;

    public static void main(String[] args) throws Exception {
        new WindowSearchGUI(new File("/home/researcher/Data/me/originals/"), new SkinSegmenter(), new MouthDetector());
    }

    public WindowSearchGUI(File imageDirectory, Segmenter segmenter, ObjectDetector solution) {
        this(imageDirectory, segmenter, solution, "GP Smile Detection v0.1");
    }

    public WindowSearchGUI(File imageDirectory, Segmenter segmenter, ObjectDetector solution, String title) {
        super(title);
        this.segmenter = segmenter;
        this.objectDetector = solution;
        // A missing directory falls back to the user's home directory, which is then listed for
        // images like any other.
        if (imageDirectory.exists()) {
            this.imageDirectory = imageDirectory;
        } else {
            this.imageDirectory = new File(System.getProperty("user.home"));
        }
        loadImages();
        Container c = getContentPane();
        mnuExit = new JMenuItem("Exit");
        mnuExit.addActionListener(this);
        mnuRun = new JMenuItem("Run");
        mnuRun.addActionListener(this);
        runAll = new JMenuItem("Run All");
        runAll.addActionListener(this);

        JMenu file = new JMenu("File");
        file.add(mnuExit);
        JMenu tools = new JMenu("Tools");
        tools.add(mnuRun);
        tools.add(runAll);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(tools);
        setJMenuBar(bar);
        JToolBar buttons = new JToolBar();
        save = new JButton("Save");
        save.addActionListener(this);
        saveTo = new JTextField("/home/researcher/Data/me/");
        buttons.add(saveTo);

        buttons.add(save);
        buttons.addSeparator();
        next = new JButton("Next");
        back = new JButton("Prev");
        next.addActionListener(this);
        back.addActionListener(this);
        buttons.addSeparator();
        plus = new JButton("+");
        minus = new JButton("-");
        plus.addActionListener(this);
        minus.addActionListener(this);

        buttons.add(back);
        buttons.add(next);
        buttons.add(plus);
        buttons.add(minus);
        saveEnabled = new JCheckBox();
        buttons.add(saveEnabled);
        c.add(buttons, BorderLayout.NORTH);

        // ip must exist before load(true), because load passes the image to ip.setImage when show
        // is true.
        ip = new WindowPanel();
        load(true);
        c.add(new JScrollPane(ip), BorderLayout.CENTER);
        status = new JLabel("");
        position = new JLabel("");
        result = new JLabel("");
        JPanel statusPanel = new JPanel(new GridLayout(1, 3));
        statusPanel.add(status);
        statusPanel.add(position);
        statusPanel.add(result);
        c.add(statusPanel, BorderLayout.SOUTH);
        // If building the WebcamGrabber throws any Exception or Error, the capture button and the
        // interval field are never added, and the rest of the window works without them.
        try {
            webcam = new WebcamGrabber();
            btnCapture = new JButton("Test on Webcam");
            btnCapture.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // The button toggles between starting one capture thread and setting stop so
                    // that the running thread ends.
                    if (stop) {
                        stop = false;
                        // Grabs and processes webcam frames until stopped
                        Thread t = new Thread() {
                            public void run() {
                                while (!stop) {
                                    try {
                                        // The pause is the interval field in milliseconds; if the
                                        // text does not parse, the exception skips the sleep and
                                        // the next frame follows at once.
                                        sleep(Integer.parseInt(time.getText()));
                                    } catch (Exception ex) {
                                    }

                                    // The frame is searched and shown on the event thread, which
                                    // paints and reads the same fields.
                                    try {
                                        SwingUtilities.invokeAndWait(new Runnable() {
                                            public void run() {
                                                // Clearing windows and forcing showingMask on means
                                                // each frame shows only its own mask and windows.
                                                windows = null;
                                                image = webcam.grab();
                                                showingMask = true;
                                                runFast();
                                                ip.setImage(image);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        // A failure in grabbing or searching a frame is rethrown
                                        // and ends the capture thread.
                                        throw new RuntimeException(ex);
                                    }
                                }
                            }
                        };
                        t.start();
                        btnCapture.setText("Stop");
                    } else {
                        // The thread sees the flag after its current sleep and frame, then leaves
                        // its loop.
                        stop = true;
                        btnCapture.setText("Test on Webcam");
                    }
                }
            }); 
            buttons.add(btnCapture);
            time = new JTextField("400");
            buttons.add(new JLabel("Interval: "));
            buttons.add(time);
        } catch (Exception e1) {
        }
        catch (Error e2){
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        setSize(800, 600);
        setVisible(true);
    }

    public void exit() {
        System.exit(0);
    }

    /**
     * Each source is compared separately; since only one component raised the event, at most one
     * branch runs.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == next) {
            next(true);
        }
        if (e.getSource() == back) {
            back(true);
        }
        if (e.getSource() == plus) {
            increaseWindowSize();
        }
        if (e.getSource() == minus) {
            decreaseWindowSize();
        }
        if (e.getSource() == mnuRun) {
            // run does not touch the panel, so a repaint is needed to show the new mask and
            // windows.
            run();
            ip.repaint();
        }
        if (e.getSource() == runAll) {
            // Searches every image in turn without showing it, then shows the last one.
            index = 0;
            load(false);
            // The do-while searches the first image even when it is the only one; next(false)
            // returns false at the last index and ends the loop.
            do {
                run();
            } while (next(false));
            ip.setImage(image);
        }
        if (e.getSource() == mnuExit) {
            exit();
        }
        if (e.getSource() == save) {
            saveWindows();
        }
    }
    /**
     * counter numbers files from all three save paths ("bad", "false" and "segmentation_error"),
     * so each name saved in one session is distinct.
     */
    int counter = 0;

    /**
     * Each kept window is cut from its top-left corner using the current static windowWidth and
     * windowHeight, not the window's own size, so a shape's box is saved at detector-window size.
     */
    private void saveWindows() {
        try {
            System.out.println("saveWindows()");
            if (windows != null) {
                for (int i = 0; i < windows.size(); i++) {
                    ImageWindow window = windows.elementAt(i);
                    // only a random sample of roughly a fifth of the windows is saved
                    if (Math.random() > 0.2) {
                        continue;
                    }
                    
                    File saveDir = new File(saveTo.getText());
                    // mkdirs is tried first, and existence is checked again; if the folder still
                    // does not exist, an alert is shown for each window.
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    if (saveDir.exists()) {
                        File f = new File(saveDir, "bad" + counter + ".bmp");
                        PixelLoader subimage = image.getSubImage(new ImageWindow(window.left, window.top, windowWidth, windowHeight));
                        subimage.saveAs(f);
                        counter++;
                    } else {
                        alert(saveTo.getText() + " is not a directory");
                    }
                }
                System.out.println("Counter: " + counter);
            }
        } catch (Exception e) {
            alert(e.toString());
        }
    }

    public void alert(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * windows and results are cleared first, so the panel never draws the previous image's mask or
     * windows. If reading fails, or images is empty and images[0] throws, the stack trace is
     * printed and image keeps its previous value.
     */
    private void load(boolean show) {
        windows = null;
        results = null;
        try {
            image = new PixelLoader(images[index]);
            showingMask = false;
            if (show == true) {
                ip.setImage(image);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    protected Vector<ImageWindow> windows = null;
    int[][] results;

    public void runFast() {
        if (windows == null) {
            windows = new Vector<ImageWindow>(10);
        } else {
            windows.clear();
        }
        // results is the segmentation mask, indexed [x][y], with positive values marking
        // foreground pixels.
        results = segmenter.segment(image);
        Grouper gr = new Grouper();
        Vector<SegmentedShape> shapes = gr.getShapes(results);
        // The Graphics comes from the image's own buffer, so the mass labels drawn below become
        // part of the image pixels and appear in later saves and crops.
        Graphics g = image.getBufferedImage().getGraphics();
        long start = System.currentTimeMillis();
        windows = new Vector<ImageWindow>(10);
        int shapeCount = 0;
        for (int i = 0; i < shapes.size(); i++) {
            SegmentedShape s = shapes.elementAt(i);
            // Only shapes with a mass above 1000 are searched; a shape with a mass of exactly 1000
            // is skipped.
            if (s.getMass() > 1000) {
                g.setColor(Color.BLUE);
                g.drawString(s.getMass() + "px", s.minX, s.minY);
                shapeCount++;
                // Width and height are max minus min, so a shape spanning columns 10 to 40 gets
                // width 30; its own box is added as a window before any detector hits.
                int width = s.maxX - s.minX;
                int height = s.maxY - s.minY;

                windows.add(new ImageWindow(s.minX, s.minY, width, height));

                // With saving enabled, each large shape's box is written out as "false" plus the
                // counter.
                if (saveEnabled.isSelected()) {
                    PixelLoader subimage = image.getSubImage(new ImageWindow(s.minX, s.minY, width, height));

                    File saveDir = new File(saveTo.getText());
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    if (saveDir.exists()) {
                        File f = new File(saveDir, "false" + counter + ".bmp");

                        try {
                            subimage.saveAs(f);
                            counter++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        alert(saveTo.getText() + " is not a directory");
                    }
                }
                // scan the shape's bounding box with the detector on every second pixel
                for (int y = 0; y < height; y += 2) {

                    for (int x = 0; x < width; x += 2) {
                        // The detector window always has the static size and starts at points
                        // inside the shape's box, so it can reach past the box.
                        double result = objectDetector.calculate(x + s.minX, y + s.minY, WindowSearchGUI.windowWidth, WindowSearchGUI.windowHeight, image);
                        if (result > 0) {
                            windows.add(new ImageWindow(x + s.minX, y + s.minY, WindowSearchGUI.windowWidth, WindowSearchGUI.windowHeight));

                        }
                    }
                }
            }
        }
        // start was taken after segmenting and grouping, so the reported time covers only
        // labelling and detector scanning.
        long time = System.currentTimeMillis() - start;
        // The count includes the shape boxes as well as the detector hits, so one shape with three
        // hits reports 4.
        status.setText("Found " + windows.size() + " objects in " + time + "ms.");
        for (int i = 0; i < shapes.size(); i++) {
            SegmentedShape s = shapes.elementAt(i);
            for (int j = 0; j < s.pixels.size(); j++) {
                Pixel p = s.pixels.elementAt(j);
            }
        }

        // With saving on, more than one large shape causes the whole image, including the drawn
        // labels, to be saved as "segmentation_error" plus the counter.
        if (shapeCount > 1 && saveEnabled.isSelected()) {
            File saveDir = new File(saveTo.getText());
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (saveDir.exists()) {
                File f = new File(saveDir, "segmentation_error" + counter + ".bmp");
                try {
                    image.saveAs(f);
                    counter++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                alert(saveTo.getText() + " is not a directory");
            }
        }
    }

    public void run() {
        runFast();
    }

    public void loadImages() {
        // The suffix test is case-sensitive, so a file ending ".JPG" is not listed.
        images = imageDirectory.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".jpg");
            }
        });
        index = 0;
    }

    /**
     * At the last image, next returns false without reloading, which ends the Run All loop.
     */
    public boolean next(boolean show) {
        if (index < images.length - 1) {
            index++;

            load(show);
            return true;
        } else {
            return false;
        }
    }

    public boolean back(boolean show) {
        if (index > 0) {
            index--;
            load(show);
            return true;
        } else {
            return false;
        }
    }

    public void increaseWindowSize() {
        WindowSearchGUI.windowWidth++;
        WindowSearchGUI.windowHeight++;

        // Clearing windows hides the old results until the next run, since they were found with
        // the previous size.
        windows = null;
        ip.repaint();
    }

    public void decreaseWindowSize() {
        WindowSearchGUI.windowWidth--;
        WindowSearchGUI.windowHeight--;
        windows = null;
        ip.repaint();
    }

    public int eval(int x, int y) {

        // As in the search, any positive detector output is a hit (1); anything else is 0.
        return objectDetector.calculate(x, y, windowWidth, windowHeight, image) > 0 ? 1 : 0;
    }
    boolean showingMask = true;

    /**
     * A left click flips the display of windows; turning it on when there are no windows runs the
     * search first.
     */
    private void toggle() {
        showingMask = !showingMask;
        if (showingMask == true && windows == null) {
            run();
        }
        ip.repaint();
    }

    /**
     * The panel draws the mask, the windows and a rectangle at the cursor; x and y hold the last
     * mouse position from getX and getY.
     */
    class WindowPanel extends ImagePanel {

        protected int x, y;

        public WindowPanel() {
            this.addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {

                    x = getX(e);
                    y = getY(e);
                    // Windows containing the cursor get colour 1 and all others 0; colour 1 both
                    // paints a window red and marks it for removal.
                    if (showingMask == true && windows != null) {
                        for (int i = 0; i < windows.size(); i++) {
                            ImageWindow window = windows.elementAt(i);
                            if (contains(window, x, y)) {
                                window.colour = 1;
                            } else {
                                window.colour = 0;
                            }
                        }
                    }
                    position.setText("x=" + x + ", y=" + y);
                    repaint();

                    // The detector is also run at the cursor itself, and any RuntimeException it
                    // throws is reported as "Out of bounds".
                    try {
                        int decision = eval(x, y);
                        if (decision == 1) {
                            result.setText(" FOUND OBJECT");
                        } else {
                            result.setText("");
                        }
                    } catch (RuntimeException ex) {
                        result.setText("Out of bounds");
                    }
                }
            });
            this.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        toggle();
                    } else {
                        // other buttons remove the windows under the cursor
                        if (windows != null) {
                            // Marked windows are collected first and removed together, because
                            // removing them during the indexed loop would skip elements.
                            Vector<ImageWindow> toRemove = new Vector<ImageWindow>();
                            for (int i = 0; i < windows.size(); i++) {
                                ImageWindow window = windows.elementAt(i);
                                if (window.colour == 1) {
                                    toRemove.add(window);
                                }
                            }
                            windows.removeAll(toRemove);
                            repaint();
                        }
                    }
                }
            });
            this.addMouseWheelListener(new MouseWheelListener() {

                public void mouseWheelMoved(MouseWheelEvent e) {
                    // Positive scroll units zoom out; zero or negative units zoom in.
                    if (e.getUnitsToScroll() > 0) {
                        zoomOut();
                    } else {
                        zoomIn();
                    }
                    repaint();
                }
            });
        }

        public boolean contains(ImageWindow window, int x, int y) {
            // The test uses the window's own size and includes both edges. With left=10 and width
            // 30, x from 10 to 40 counts as inside.
            return x >= window.left && x <= window.left + window.width && y >= window.top && y <= window.top + window.height;
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The mask is drawn whenever results is set, whatever showingMask says; windows are
            // drawn only while showingMask is on.
            if (results != null) {
                g.setColor(Color.BLUE);
                for (int y = 0; y < image.getHeight(); y += 2) {
                    for (int x = 0; x < image.getWidth(); x += 2) {
                        // results is indexed [x][y]. Every second mask pixel in each direction is
                        // drawn blue over the image, which itself is left unchanged.
                        if (results[x][y] > 0) {
                            drawRect(g, x, y, 0, 0);
                        }
                    }
                }
            }
            if (showingMask == true && windows != null) {
                for (int i = 0; i < windows.size(); i++) {
                    ImageWindow window = windows.elementAt(i);
                    if (window.colour == 1) {
                        g.setColor(Color.RED);
                    } else {
                        g.setColor(Color.BLUE);
                    }
                    drawRect(g, window.left, window.top, window.width, window.height);
                }
            }
            // The cursor rectangle uses the current static window size, so it outlines exactly the
            // area that eval tests.
            drawRect(g, x, y, windowWidth, windowHeight);
        }
    }
}
