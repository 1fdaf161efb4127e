/*
 * Interface for objects that accept a ShapeModel as their shape appearance.
 */
package unnamed;

public interface ShapeAppearanceTarget {
    public void setShapeAppearanceModel(ShapeModel shapeModel);
}
