/*
 * Checks RGBColor's reading of named, hex and rgb() colours into rgb, rgba and hex strings, and
 * that a data variable is handed to the script's own RGBColor.
 */
package com.solmeno.shape.svg.color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RGBColorTest {

    @Test
    public void readsNamesHexAndRgb() {
        assertEquals("rgb(255,0,0)", new RGBColor("Red").toRGB());
        // Each hex pair is one channel, 1a=26, 2b=43, 3c=60; in the three-digit form each digit is
        // doubled, so #f80 is ff, 88, 00.
        assertEquals("rgb(26,43,60)", new RGBColor("#1a2b3c").toRGB());
        assertEquals("rgb(255,136,0)", new RGBColor("#f80").toRGB());
        assertEquals("rgba(10,20,30,0.4)", new RGBColor("RGB(10, 20, 30)").toRGBA("0.4"));
        // Channels past 255 are clamped as the hex definitions clamp.
        assertEquals("rgb(255,0,7)", new RGBColor("rgb(300,0,7)").toRGB());
        // toHex writes two upper-case digits a channel: 10 is 0A, 20 is 14, 255 is FF.
        assertEquals("#0A14FF", new RGBColor("rgb(10,20,255)").toHex());
        // Anything unreadable ends up black.
        assertEquals("rgb(0,0,0)", new RGBColor("nonsense").toRGB());
        assertEquals("rgb(0,0,0)", new RGBColor("bluish").toRGB());
    }

    @Test
    public void keepsDataVariablesForTheRuntime() {
        // The variable is wrapped in a function called at once, which builds the colour with the
        // opacity when the script runs.
        assertEquals("(function(){return new _solmeno.RGBColor(data.c).toRGBA(0.5);})()",
                new RGBColor("data.c").toRGBA("0.5"));
    }
}
