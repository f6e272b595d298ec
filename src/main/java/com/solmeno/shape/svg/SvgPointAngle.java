package com.solmeno.shape.svg;

/**
 * A marker's place on a path and the direction, in radians, that the marker is turned to.
 */
public class SvgPointAngle {

    /**
     * Set only by the constructor; the class has no setters.
     */
    private SvgPoint point;
    /**
     * May hold a script expression, so the turn can depend on template data.
     */
    private ExprOrNumber angle;

    public SvgPointAngle(SvgPoint point, ExprOrNumber angle) {
        this.point = point;
        this.angle = angle;
    }

    public SvgPoint getPoint() {
        return point;
    }

    public ExprOrNumber getAngle() {
        return angle;
    }
}
