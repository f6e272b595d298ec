/*
 * Checks SvgProperty's conversions: lengths to pixels against the current viewport and font,
 * durations to milliseconds, and angles to radians, with template values left as script
 * expressions.
 */
package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SvgPropertyTest {

    private static double px(String value, Ctx ctx) {
        return new SvgProperty("x", value).toPixels("x", ctx).getNumber();
    }

    @Test
    public void convertsUnitsToPixels() {
        Ctx ctx = new Ctx();
        // The viewport is 200 wide and 100 high; a property named x resolves percentages against
        // the width, so 50% below is 100.
        ctx.getViewports().setCurrent(new ExprOrNumber(null, 200d), new ExprOrNumber(null, 100d));
        assertEquals(15, px("12pt", ctx), 1e-9);
        assertEquals(15, px("1pc", ctx), 1e-9);
        // An inch is 96 pixels, and 2.54cm and 25.4mm are each one inch.
        assertEquals(96, px("1in", ctx), 1e-9);
        assertEquals(96, px("2.54cm", ctx), 1e-9);
        assertEquals(96, px("25.4mm", ctx), 1e-9);
        assertEquals(7, px("7px", ctx), 1e-9);
        assertEquals(100, px("50%", ctx), 1e-9);
        // em and ex follow the current font's size.
        ctx.attr("font", new ExprOrNumber("20px serif", null));
        // With a 20px font, 2em is 2*20=40 and 1ex is half the font size, 10.
        assertEquals(40, px("2em", ctx), 1e-9);
        assertEquals(10, px("1ex", ctx), 1e-9);
        // A template stays an expression.
        assertEquals("data.w", new SvgProperty("x", "{{w}}").toPixels("x", ctx).getExpression());
    }

    @Test
    public void convertsDurationsToMilliseconds() {
        assertEquals(2000, new SvgProperty("dur", "2s").toMilliseconds().getNumber(), 1e-9);
        assertEquals(500, new SvgProperty("dur", "500ms").toMilliseconds().getNumber(), 1e-9);
    }

    @Test
    public void convertsAnglesToRadians() {
        // A unitless angle is read as degrees, and 200grad is a half turn, as 180 degrees is.
        assertEquals(Math.PI, new SvgProperty("a", "180").toRadians().getNumber(), 1e-9);
        assertEquals(Math.PI, new SvgProperty("a", "200grad").toRadians().getNumber(), 1e-9);
        assertEquals(1, new SvgProperty("a", "1rad").toRadians().getNumber(), 1e-9);
        // The template angle is multiplied in the script by the degree-to-radian factor.
        assertEquals("(data.a*(Math.PI/180.0))", new SvgProperty("a", "{{a}}").toRadians().getExpression());
    }
}
