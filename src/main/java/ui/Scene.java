/*
 * Shows a window that paints registered Paintable objects over a background image using an
 * off-screen buffer. The constructor sizes and shows the frame, then blocks until the background
 * image has loaded. Each paint fills the buffer with the background, draws every top-level object
 * and its children depth-first, and copies the buffer to the screen. Images are loaded by name
 * from folder/name.png and cached in the views map for later paints.
 */
package ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class Scene extends JFrame implements Viewable {

    private static final long serialVersionUID = 3156908574585134605L;

    private Toolkit toolkit = this.getToolkit();
    private Image buffer, bg;

    protected String folder, background;

    public Scene(int w, int h, String folder, String background) {
        // Properties, actually nothing special
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(w, h);
        this.setVisible(true);

        this.folder = folder;
        this.background = background;

        // A null folder falls back to the current directory, so names resolve as ./name.png.
        if (this.folder == null)
            this.folder = ".";
        if (background != null) {
            this.bg = loadImage(background);

            // Wait until the background image has finished loading
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(bg, 0);
            // Keeps waiting until the tracker reports the image COMPLETE; an ERRORED status throws
            // with the expected file's absolute path instead.
            while ((tracker.statusID(0, true) & MediaTracker.COMPLETE) == 0) {
                try {
                    tracker.waitForAll();

                    if ((tracker.statusID(0, true) & MediaTracker.ERRORED) != 0)
                        throw new RuntimeException(
                                "Not an image: " + (new File(this.folder + "/"
                                        + background + ".png")).getAbsolutePath());
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Builds the path as folder/name.png, so folder "img" and name "ship" gives img/ship.png; the
     * returned Image may still be loading.
     */
    private Image loadImage(String name) {
        if (debug)
            System.out.println("Loading image: " + (new File(this.folder + "/" + name + ".png")).getAbsolutePath());
        return toolkit.getImage(folder + "/" + name + ".png");
    }

    @Override
    public synchronized void paint(Graphics g) {
        // The buffer is created once, at the first paint where the frame has a nonzero size, and
        // keeps that size afterwards.
        if (buffer == null && this.getWidth() > 0 && this.getHeight() > 0)
            buffer = new BufferedImage(this.getWidth(), this.getHeight(),
                    BufferedImage.TYPE_INT_RGB);

        Graphics2D g2d = (Graphics2D) buffer.getGraphics();

        g2d.drawImage(bg, 0, 0, this);

        // Iterates over an array copy, so objects added or removed during the loop do not disturb
        // it.
        for (Paintable paintable : paintables.toArray(new Paintable[0]))
            draw(paintable, g2d);
        g2d.dispose();

        // The frame receives the finished image in one draw.
        g.drawImage(buffer, 0, 0, this);
    }

    private void draw(Paintable paintable, Graphics2D g2d) {
        if (paintable == null)
            return;

        double x, y, angle;

        x = paintable.getX();
        y = paintable.getY();
        angle = paintable.getAngle();

        AffineTransform transform = new AffineTransform();

        // Translates to the object's position, then rotates about that point, so the image turns
        // around its own placement point.
        transform.translate(x, y);
        transform.rotate(angle, 0, 0);

        String view = paintable.getView();

        // Each view name is loaded only once; later paints reuse the cached Image.
        if (!views.containsKey(view))
            views.put(view, loadImage(view));

        // With the half-size shift below, a 40x20 image at (100,50) and angle 0 has its top-left
        // corner at (80,40).
        Image img = views.get(view);

        // Used as the center
        transform.translate(-img.getWidth(null) / 2, -img.getHeight(null) / 2);

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.drawImage(img, transform, this);

        // Draw the children
        List<Paintable> children = paintable.getPaintableChildren();

        // Each child gets a fresh transform from its own x and y, so children are not offset by
        // the parent; a null list means no children.
        if (children != null)
            for (Paintable child : children)
                draw(child, g2d);
    }

    /**
     * Drawn in insertion order, so objects added later appear on top.
     */
    private List<Paintable> paintables = new ArrayList<Paintable>();
    private Map<String, Image> views = new HashMap<String, Image>();

    @Override
    public void addObject(Paintable obj) {
        paintables.add(obj);
    }

    @Override
    public void removeObject(Paintable obj) {
        paintables.remove(obj);
    }

    /**
     * When true, loadImage prints each absolute image path it loads.
     */
    private boolean debug = false;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
