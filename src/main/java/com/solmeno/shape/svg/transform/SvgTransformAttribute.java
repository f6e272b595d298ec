package com.solmeno.shape.svg.transform;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgPoint;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;

/**
 * One parsed piece of an SVG transform attribute, usable for output, point mapping or matrix
 * building.
 */
public interface SvgTransformAttribute {

    /**
     * Apply the current transform to a given svg writer.
     */
    void apply(Writer w, Ctx ctx) throws IOException;

    /**
     * Apply the current transform to a point.
     */
    void applyToPoint(SvgPoint p);

    /**
     * Update the provided AffineTransform with this transform.
     */
    void updateAffineTransform(AffineTransform t);
}
