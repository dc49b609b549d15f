/*
 * Interface for a showcase target that reports its location and type and accepts circle or
 * rectangle bounds plus a margin.
 */
package galvario.generalutils.showcase.targets;

/**
 * Represents a generic target
 */
public interface Target {
    float[] getLocation();

    TargetView.ShowcaseType getType();

    void setCircleLocation(float x1, float y1, float radius);

    void setRectLocation(float x1, float y1, float x2, float y2);

    void setTargetMargin(int margin);
}
