package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.Writer;

/**
 * Definition used for mask or filter; it draws originalElement in place of renderChildren.
 */
public interface SvgFilter {
    void apply(Writer w, Ctx ctx, SvgElement originalElement);
}
