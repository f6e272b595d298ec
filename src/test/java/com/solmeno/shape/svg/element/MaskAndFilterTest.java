/*
 * Converts stencils with a mask and with filters, and checks the order of offscreen drawing that a
 * mask writes, the blur written for feGaussianBlur, an unfiltered draw for another primitive, and
 * a group whose style names the filter.
 */
package com.solmeno.shape.svg.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.shape.svg.Stencils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MaskAndFilterTest {

    @Test
    public void masksAnElementOnAnOffscreenCanvas() throws Exception {
        String js = Stencils.convert("masked.svg", "<svg width=\"100\" height=\"100\"><defs>"
                + "<mask id=\"m\"><rect width=\"50\" height=\"50\" fill=\"white\"/></mask></defs>"
                + "<rect x=\"10\" y=\"10\" width=\"80\" height=\"80\" fill=\"red\" mask=\"url(#m)\"/></svg>");
        // The canvas number comes from a static counter that outlives a single conversion, so the
        // name is read from the script rather than assumed.
        Matcher m = Pattern.compile("var (maskCanvas_\\d+) = document.createElement\\('canvas'\\);").matcher(js);
        assertTrue(js, m.find());
        String canvas = m.group(1);
        // The context and the content canvas and context carry the same number as the canvas.
        String context = canvas.replace("maskCanvas", "maskCtx");
        assertTrue(js, js.contains(context + ".setTransform(ctx.getTransform());"));

        // The masked rect, at (10,10), must be drawn on the offscreen context.
        int element = js.indexOf(context + ".moveTo(1E1,1E1);");
        // The mask's content is painted on a canvas of its own, composed onto the element's.
        String content = canvas.replace("maskCanvas", "maskContentCtx");
        // The mask's 50 by 50 rect, at (0,0), must be drawn on the content context.
        int mask = js.indexOf(content + ".moveTo(0E0,0E0);\n" + content + ".lineTo(5E1,0E0);");
        int compose = js.indexOf(context + ".globalCompositeOperation='destination-in';\n"
                + context + ".drawImage(" + canvas.replace("maskCanvas", "maskContentCanvas") + ",0,0);");
        int back = js.indexOf("ctx.setTransform(1,0,0,1,0,0);\nctx.drawImage(" + canvas + ",0,0);");
        // Element first, then the mask's content, then the destination-in composite, and last the
        // copy back onto the main canvas under an identity transform.
        assertTrue(js, element > 0 && element < mask && mask < compose && compose < back);
        // Nothing of the element or the mask is drawn on the main canvas.
        assertEquals(js, -1, js.indexOf("ctx.moveTo(1E1,1E1);"));
        // The leading newline matches only a fill called on ctx at the start of a statement.
        assertEquals(js, -1, js.indexOf("\nctx.fill();"));
    }

    @Test
    public void blursAnElementUnderAGaussianBlurOnly() throws Exception {
        // The first circle has a blur with two deviations, 2 and 3; the second a filter holding
        // only feOffset.
        String js = Stencils.convert("blur.svg", "<svg width=\"100\" height=\"100\"><defs>"
                + "<filter id=\"f\"><feGaussianBlur stdDeviation=\"2 3\"/></filter>"
                + "<filter id=\"o\"><feOffset dx=\"2\"/></filter></defs>"
                + "<circle cx=\"50\" cy=\"50\" r=\"20\" fill=\"blue\" filter=\"url(#f)\"/>"
                + "<circle cx=\"5\" cy=\"5\" r=\"2\" fill=\"green\" filter=\"url(#o)\"/></svg>");
        // The radius is 2, from "2 3", written just before the blurred circle's path.
        assertTrue(js, js.contains("ctx.filter='blur('+2E0+'px)';\nctx.beginPath();\nctx.arc(5E1,5E1,2E1,"));
        // The whole script sets the filter once, so the feOffset filter writes none.
        assertEquals(js, 1, js.split("ctx.filter", -1).length - 1);
        // An untranslated primitive draws the element unfiltered.
        assertTrue(js, js.contains("ctx.arc(5E0,5E0,2E0,0.0,Math.PI*2,true);\nctx.closePath();\nctx.fill();"));
    }

    @Test
    public void blursAGroupWhoseStyleNamesTheFilterOnce() throws Exception {
        // The filter is named in the group's style, not in an attribute.
        String js = Stencils.convert("blur.svg", "<svg width=\"100\" height=\"100\"><defs>"
                + "<filter id=\"f\"><feGaussianBlur stdDeviation=\"2\"/></filter></defs>"
                + "<g style=\"filter:url(#f)\"><rect width=\"4\" height=\"4\" fill=\"red\"/></g></svg>");
        // The blur is set once for the whole group.
        assertEquals(js, 1, js.split("ctx.filter='blur\\('", -1).length - 1);
    }
}
