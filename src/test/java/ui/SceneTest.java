/*
 * Tests Scene by writing one-colour PNGs into a temporary folder and opening a 320x240 scene over
 * a green background. Each check paints the scene into an off-screen image and compares chosen
 * pixels, repainting until they match or five seconds pass. After each test every Frame is
 * disposed.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SceneTest {

    /**
     * Opaque ARGB values, which is what getRGB returns for a TYPE_INT_RGB image, so they can be
     * compared directly.
     */
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Scene scene;

    /**
     * Fields stay mutable so a test can rotate an object after adding it.
     */
    private static class Obj implements Paintable {
        double x, y, angle;
        String view;
        List<Paintable> children;

        Obj(double x, double y, String view, List<Paintable> children) {
            this.x = x;
            this.y = y;
            this.view = view;
            this.children = children;
        }

        public double getX() { return x; }
        public double getY() { return y; }
        public double getAngle() { return angle; }
        public String getView() { return view; }
        public List<Paintable> getPaintableChildren() { return children; }
    }

    @After
    public void disposeScenes() {
        // Disposes every Frame in the JVM, so windows a Scene may open do not carry over into
        // later tests.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    /**
     * Writes a w by h image of one colour as name.png in the temporary root and returns the file;
     * scenes look it up by the name without the extension.
     */
    private File png(String name, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, rgb);
        File file = new File(tmp.getRoot(), name + ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    private Scene open() throws Exception {
        png("bg", 320, 240, GREEN);
        // The background is the scene's size, so any pixel no object covers reads GREEN; the scene
        // is kept for assertDrawn.
        return scene = new Scene(320, 240, tmp.getRoot().getPath(), "bg");
    }

    /** Paints until each (x, y, colour) triple holds; Toolkit images load asynchronously. */
    private void assertDrawn(int... pixels) throws Exception {
        BufferedImage shot = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Five-second deadline; the loop also stops as soon as one pass finds no wrong pixel.
        long end = System.currentTimeMillis() + 5000;
        String wrong;
        do {
            Thread.sleep(10);
            scene.paint(shot.getGraphics());
            // Reset on every pass, so a failure reports only the last paint's mismatches, each
            // with its actual colour in hex.
            wrong = "";
            for (int i = 0; i < pixels.length; i += 3)
                if (shot.getRGB(pixels[i], pixels[i + 1]) != pixels[i + 2])
                    wrong += String.format("(%d,%d)=%08x ", pixels[i], pixels[i + 1],
                            shot.getRGB(pixels[i], pixels[i + 1]));
        } while (!wrong.isEmpty() && System.currentTimeMillis() < end);
        assertEquals("", wrong);
    }

    @Test
    public void opensWithBackgroundFromFolderOrWorkingDirectory() throws Exception {
        open();
        assertDrawn(5, 5, GREEN, 315, 235, GREEN);

        png("blue", 320, 240, BLUE);
        // A null folder makes the scene resolve the name against the working directory, so the
        // path is made relative to it.
        String relative = Paths.get("").toAbsolutePath()
                .relativize(tmp.getRoot().toPath().toAbsolutePath()) + "/blue";
        scene = new Scene(320, 240, null, relative);
        assertDrawn(5, 5, BLUE);
    }

    @Test
    public void refusesBackgroundThatIsNotAnImage() throws Exception {
        Files.writeString(tmp.newFile("text.png").toPath(), "not a png");
        // A file that is not an image and a file that does not exist must both fail with the same
        // message naming the absolute .png path.
        for (String name : new String[] { "text", "missing" }) {
            try {
                new Scene(320, 240, tmp.getRoot().getPath(), name);
                fail(name);
            } catch (RuntimeException e) {
                assertEquals("Not an image: " + new File(tmp.getRoot(), name + ".png").getAbsolutePath(),
                        e.getMessage());
            }
        }
    }

    @Test
    public void drawsObjectsCentredAndRotatedWithChildrenAtOwnCoordinates() throws Exception {
        png("wide", 40, 20, RED);
        png("dot", 10, 10, BLUE);
        Obj wide = new Obj(100, 50, "wide", List.of(new Obj(200, 150, "dot", null)));
        open().addObject(wide);
        // 40x20 centred on (100, 50) covers x 80..119, y 40..59; the child is not offset by it.
        assertDrawn(82, 42, RED, 117, 57, RED, 77, 50, GREEN, 100, 62, GREEN, 200, 150, BLUE);
        // Only the field changes; the new drawing shows that the angle is read again on each
        // paint.
        wide.angle = Math.PI / 2;
        // A quarter turn covers x 90..109, y 30..69.
        assertDrawn(92, 32, RED, 107, 67, RED, 87, 50, GREEN, 112, 50, GREEN, 200, 150, BLUE);
    }

    @Test
    public void removeObjectTakesOffOneOfTwoEqualEntries() throws Exception {
        png("dot", 10, 10, BLUE);
        Obj dot = new Obj(50, 50, "dot", null);
        // Adding the same object twice keeps two entries, so the first removal leaves the dot
        // drawn and only the second brings back the green background.
        open().addObject(dot);
        scene.addObject(dot);
        assertDrawn(50, 50, BLUE);
        scene.removeObject(dot);
        assertDrawn(50, 50, BLUE);
        scene.removeObject(dot);
        assertDrawn(50, 50, GREEN);
    }

    @Test
    public void debugPrintsEachImageLoadOnce() throws Exception {
        File dot = png("dot", 10, 10, BLUE);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Debug is switched on after the background has loaded, so only the dot's load can
            // appear in the output.
            open().setDebug(true);
            scene.addObject(new Obj(50, 50, "dot", null));
            scene.addObject(new Obj(150, 50, "dot", null));
            // Two objects share the dot view and the scene is painted at least twice, yet one line
            // is expected, so each image file is loaded only once.
            assertDrawn(50, 50, BLUE, 150, 50, BLUE);
            assertDrawn(50, 50, BLUE, 150, 50, BLUE);
        } finally {
            // Restored in finally, so a failing assertion does not leave System.out captured for
            // later tests.
            System.setOut(out);
        }
        assertEquals("Loading image: " + dot.getAbsolutePath() + System.lineSeparator(),
                printed.toString());
    }
}
