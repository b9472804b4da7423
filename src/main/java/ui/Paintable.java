/*
 * Describes an object Scene draws: position, rotation, image name and nested objects.
 */
package ui;

import java.util.List;

public interface Paintable {
    public double getX();

    public double getY();

    public double getAngle();

    public String getView();

    public List<Paintable> getPaintableChildren();
}
