/*
 * Implemented by elements that write a path to the writer and return the bounding box it covers.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

public interface SupportsSvgPathElement {

    BoundingBox path(Writer w, Ctx ctx) throws IOException;

}
