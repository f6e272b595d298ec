/*
 * Contract for gradient paint servers: writing the gradient script for an element, a variant that
 * also takes an opacity, and exposing the gradient's stop list.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgProperty;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public interface SvgGradient {
    public String getGradient(Writer w,Ctx ctx, SvgElement element) throws IOException;

    public String createGradient(Writer w,Ctx ctx, SvgElement element,SvgProperty opacity) throws IOException;

    public ArrayList<Stop> getStops();
}
