/*
 * Checks SvgFont.Parse on the CSS font shorthand, read word by word into style, variant, weight,
 * size and family entries of a map.
 */
package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class SvgFontTest {

    @Test
    public void parsesTheShorthandInOrder() {
        Map<String, String> font = SvgFont.Parse("italic small-caps bold 12px/14px Open Sans");
        assertEquals("italic", font.get("fontStyle"));
        assertEquals("small-caps", font.get("fontVariant"));
        assertEquals("bold", font.get("fontWeight"));
        assertEquals("12px", font.get("fontSize"));
        // Spaces inside the family are removed, so "Open Sans" comes back joined.
        assertEquals("OpenSans", font.get("fontFamily"));

        // A weight closes the style and variant slots, so a later style word is the size.
        font = SvgFont.Parse("bold 10px serif");
        assertNull(font.get("fontStyle"));
        assertEquals("10px", font.get("fontSize"));

        // A null shorthand still gives a map, with an empty size.
        assertEquals("", SvgFont.Parse(null).get("fontSize"));
    }
}
