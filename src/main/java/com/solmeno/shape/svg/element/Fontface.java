/*
 * Holds the metrics read from a font-face element: ascent and descent as raw attribute strings and
 * units-per-em as a number, all captured once after the base constructor has parsed the
 * attributes.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import org.jsoup.nodes.Node;

public class Fontface extends SvgElementBase {

    private String ascent = getAttribute("ascent").getValue();
    private String descent = getAttribute("descent").getValue();
    private ExprOrNumber unitsPerEm = getAttribute("units-per-em").numValue();

    public Fontface(Node node, Ctx ctx) {
        super(node, ctx);
    }

    public ExprOrNumber getUnitsPerEm() {
        return this.unitsPerEm;
    }

    public String getDescent() {
        return this.descent;
    }

    public String getAscent() {
        return this.ascent;
    }
}
