/*
 * Window operations for registering, removing and redrawing Paintable objects.
 */
package ui;

public interface Viewable {
    public void repaint();

    public void addObject(Paintable objectToBeAdded);

    public void removeObject(Paintable objectToBeRemoved);
}
