/*
 * Opens a 640x480 scene over the background view and adds a ship whose moon child sits at its own
 * coordinates. It then turns the ship forever by raising its angle and repainting every 20 ms.
 */
import java.util.List;

import ui.Paintable;
import ui.Scene;

/**
 * A caller of the ui library: a ship turning over a background, with a moon as its child.
 */
public class Example {

    /**
     * Mutable Paintable whose getters return its fields; only angle changes after construction,
     * and the scene picks it up on the next repaint.
     */
    static class Thing implements Paintable {
        double x, y, angle;
        String view;
        List<Paintable> children;

        Thing(double x, double y, String view, List<Paintable> children) {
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

    public static void main(String[] args) throws InterruptedException {
        Scene scene = new Scene(640, 480, "example", "background");
        Thing ship = new Thing(320, 240, "ship", List.of(new Thing(480, 120, "moon", null)));
        scene.addObject(ship);
        while (true) {
            // At 0.02 per tick a full turn of 2π takes about 314 ticks, roughly 6.3 s plus repaint
            // time.
            ship.angle += 0.02;
            scene.repaint();
            Thread.sleep(20);
        }
    }
}
