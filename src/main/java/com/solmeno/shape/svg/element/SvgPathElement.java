/*
 * Path-like element that has a bounding box and yields marker points with angles.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgPointAngle;

import java.util.ArrayList;

public interface SvgPathElement extends SvgBoundingBox, SupportsSvgPathElement {

    ArrayList<SvgPointAngle> getMarkers(Ctx ctx);

}
