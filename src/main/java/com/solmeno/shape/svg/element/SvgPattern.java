/*
 * Element that writes JavaScript pattern code and returns its name.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

public interface SvgPattern {
    String createPattern(Writer w, Ctx ctx, SvgElement e) throws IOException;
}
