package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgProperty;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Gradient definition; createGradient writes code for element e and returns the gradient's name.
 */
public interface SvgGradient {
    String createGradient(Writer w, Ctx ctx, SvgElement e, SvgProperty opacity) throws IOException;
    String getGradient(Writer w, Ctx ctx, SvgElement e) throws IOException;

    ArrayList<Stop> getStops();
}
