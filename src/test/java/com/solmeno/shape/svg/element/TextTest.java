/*
 * Feeds small SVG documents to Stencils.convert and checks the canvas JavaScript it produces for
 * text. Text in a system font becomes fillText calls that read a solmenoText variable, and a tspan
 * can switch the fill between runs. Text in a font defined inside the SVG is instead drawn glyph
 * by glyph as paths, each translated to the pen and scaled. Numbers in the output are written in
 * exponent form, so 10 appears as 1E1.
 */
package com.solmeno.shape.svg.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeno.shape.svg.Stencils;

import org.junit.Test;

public class TextTest {

    @Test
    public void drawsSystemFontTextThroughTheVariableItSets() throws Exception {
        String js = Stencils.convert("label.svg", "<svg viewBox=\"0 0 100 40\">"
                + "<text x=\"10\" y=\"20\" fill=\"black\" font-size=\"12\" dominant-baseline=\"middle\">"
                + "Hi <tspan fill=\"red\">there</tspan></text></svg>");
        // The dominant-baseline attribute is carried over to the canvas textBaseline.
        assertTrue(js, js.contains("ctx.textBaseline='middle';"));
        // Each run is stored in solmenoText before it is drawn, and x=10, y=20 appear as 1E1 and
        // 2E1.
        assertTrue(js, js.contains("var solmenoText='Hi ';\nctx.fillText(solmenoText,1E1,2E1);"));
        assertTrue(js, js.contains("ctx.fillStyle='red';"));
        // Only the start of this call is checked, so the x position of the tspan run is left open.
        assertTrue(js, js.contains("var solmenoText='there';\nctx.fillText(solmenoText,"));
    }

    @Test
    public void drawsEachGlyphOfAnSvgFont() throws Exception {
        String js = Stencils.convert("glyphs.svg", "<svg viewBox=\"0 0 100 40\"><defs>"
                + "<font horiz-adv-x=\"500\"><font-face font-family=\"Blocky\" units-per-em=\"1000\"/>"
                + "<missing-glyph d=\"M0,0 L400,0 L400,700 Z\"/>"
                + "<glyph unicode=\"A\" horiz-adv-x=\"600\" d=\"M0,0 L300,700 L600,0 Z\"/>"
                + "<glyph unicode=\"B\" horiz-adv-x=\"550\" d=\"M0,0 L0,700 L500,700 Z\"/></font></defs>"
                + "<text x=\"5\" y=\"30\" font-family=\"Blocky\" font-size=\"20\" fill=\"blue\">AB?</text></svg>");
        // Every character, including one with no glyph, is drawn as a path, so no fillText call is
        // produced.
        assertFalse(js, js.contains("fillText"));
        assertFalse(js, js.contains("+)"));
        // Each glyph is placed at the pen, scaled from font units with y flipped, and drawn.
        assertTrue(js, js.contains("ctx.translate(5E0,3E1);\nctx.scale(2E-2,(-2E-2));"));
        assertTrue(js, js.contains("ctx.moveTo(0E0,0E0);\nctx.lineTo(3E2,7E2);\nctx.lineTo(6E2,0E0);"));
        // The pen moves by each glyph's advance: 20 * 600 / 1000, then 20 * 550 / 1000.
        assertTrue(js, js.contains("ctx.translate(1.7E1,3E1);"));
        assertTrue(js, js.contains("ctx.lineTo(0E0,7E2);\nctx.lineTo(5E2,7E2);"));
        // The third pen position is 17 + 20 * 550 / 1000 = 28, written 2.8E1.
        assertTrue(js, js.contains("ctx.translate(2.8E1,3E1);"));
        // The font has no glyph for '?', so its missing-glyph outline is drawn at the third pen
        // position.
        assertTrue(js, js.contains("ctx.lineTo(4E2,0E0);\nctx.lineTo(4E2,7E2);"));
        assertTrue(js, js.contains("ctx.fill();"));
    }

    @Test
    public void aGlyphWithoutItsOwnAdvanceTakesTheFonts() throws Exception {
        // C comes first and has no horiz-adv-x, so A is placed after the font's default advance of
        // 500.
        String js = Stencils.convert("glyphs.svg", "<svg viewBox=\"0 0 100 40\"><defs>"
                + "<font horiz-adv-x=\"500\"><font-face font-family=\"Blocky\" units-per-em=\"1000\"/>"
                + "<glyph unicode=\"C\" d=\"M0,0 L400,0 L400,700 Z\"/><glyph unicode=\"A\" d=\"M0,0 L300,700 L600,0 Z\"/></font></defs>"
                + "<text x=\"5\" y=\"30\" font-family=\"Blocky\" font-size=\"20\" fill=\"blue\">CA</text></svg>");
        // 5 + 20 * 500 / 1000.
        assertTrue(js, js.contains("ctx.translate(1.5E1,3E1);"));
    }

    @Test
    public void aTspanStartingWithACommentDrawsItsText() throws Exception {
        String js = Stencils.convert("label.svg", "<svg viewBox=\"0 0 100 40\">"
                + "<text x=\"10\" y=\"20\" fill=\"black\"><tspan><!-- note -->there</tspan></text></svg>");
        // A comment node at the start of the tspan must not stop the text after it from being
        // drawn.
        assertTrue(js, js.contains("var solmenoText='there';\nctx.fillText(solmenoText,"));
    }
}
