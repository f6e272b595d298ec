package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;

/**
 * Interface for bounding box svg elements
 */
public interface SvgBoundingBox {

    /**
     * Gets the bounding box of an item
     */
    BoundingBox getBoundingBox(Ctx ctx);

}
