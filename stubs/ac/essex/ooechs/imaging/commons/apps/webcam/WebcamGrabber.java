// Stand-in for the webcam, a device that these machines lack: it plays the images of the folder
// that the system property webcam.frames names as if they were frames from a camera.
package ac.essex.ooechs.imaging.commons.apps.webcam;

import ac.essex.ooechs.imaging.commons.PixelLoader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class WebcamGrabber {

    protected File[] frames;
    protected int index = 0;

    /**
     * Throws when there is no webcam: when webcam.frames names no folder holding images.
     */
    public WebcamGrabber() {
        String folder = System.getProperty("webcam.frames");
        if (folder != null) {
            frames = new File(folder).listFiles((dir, name) -> name.matches("(?i).*\\.(bmp|gif|jpg|png)"));
        }
        if (frames == null || frames.length == 0) {
            throw new IllegalStateException("No webcam");
        }
        Arrays.sort(frames);
    }

    /**
     * Returns the next frame, going round the folder in name order.
     */
    public PixelLoader grab() {
        File f = frames[index];
        index = (index + 1) % frames.length;
        try {
            return new PixelLoader(f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
