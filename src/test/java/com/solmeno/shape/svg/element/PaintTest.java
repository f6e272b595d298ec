/*
 * Checks a transform with a template argument, and fill and stroke opacities applied to template
 * colours and to a gradient stroke.
 */
package com.solmeno.shape.svg.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeno.shape.svg.Stencils;

import org.junit.Test;

public class PaintTest {

    @Test
    public void templateTransformIsWrittenAsAnExpression() throws Exception {
        String js = Stencils.convert("moved.svg", "<svg width=\"100\" height=\"100\">"
                + "<rect x=\"1\" y=\"2\" width=\"3\" height=\"4\" fill=\"red\" transform=\"translate({{dx}} 0)\"/></svg>");
        // {{dx}} becomes data.dx inside the translate, and the literal 0 is written as a number.
        assertTrue(js, js.contains("ctx.translate(data.dx,0E0);"));
        assertTrue(js, js.contains("ctx.fill();"));
    }

    @Test
    public void opacityAppliesToTemplateColoursAndLeavesGradientsAlone() throws Exception {
        // The first rect takes both colours from templates with their own opacities; the second
        // strokes with a two-stop gradient at opacity 0.5.
        String js = Stencils.convert("paint.svg", "<svg width=\"100\" height=\"100\"><defs>"
                + "<linearGradient id=\"g\"><stop offset=\"0\" stop-color=\"red\"/><stop offset=\"1\" stop-color=\"blue\"/></linearGradient></defs>"
                + "<rect width=\"20\" height=\"20\" fill=\"{{color}}\" fill-opacity=\"0.4\" stroke=\"{{line}}\" stroke-opacity=\"0.5\"/>"
                + "<rect width=\"20\" height=\"20\" stroke=\"url(#g)\" stroke-opacity=\"0.5\"/></svg>");
        // A template colour is converted with its opacity by the script's RGBColor, 0.4 for the
        // fill and 0.5 for the stroke.
        assertTrue(js, js.contains("ctx.fillStyle=(function(){return new _solmeno.RGBColor(data.color).toRGBA(0.4);})();"));
        assertTrue(js, js.contains("ctx.strokeStyle=(function(){return new _solmeno.RGBColor(data.line).toRGBA(0.5);})();"));
        // The gradient takes the opacity in its stops and stays the stroke.
        assertTrue(js, js.contains(".addColorStop(0E0,'rgba(255,0,0,0.5)');"));
        // The gradient is assigned to strokeStyle, and the next statement sets the font, not
        // another stroke style.
        assertTrue(js, js.matches("(?s).*ctx.strokeStyle=linearGradient_\\d+;\nctx.font=.*"));
        // An unreadable colour reads as black, so this checks the url(#g) stroke was not run
        // through the colour parser with its opacity.
        assertFalse(js, js.contains("rgba(0,0,0,0.5)"));
    }
}
