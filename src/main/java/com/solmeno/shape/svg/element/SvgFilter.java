/*
 * Applies a mask or filter effect while rendering a given element.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.Writer;

public interface SvgFilter {
    public void apply(Writer w,Ctx ctx,SvgElement element);
}
