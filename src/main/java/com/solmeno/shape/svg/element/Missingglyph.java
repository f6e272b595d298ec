/*
 * A glyph for characters the font lacks, whose advance width is always zero whatever its
 * horiz-adv-x attribute says.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import org.jsoup.nodes.Node;

public class Missingglyph extends Glyph {
    private ExprOrNumber horizAdvX = new ExprOrNumber(null,0d);

    public Missingglyph(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public ExprOrNumber getHorizAdvX() {
        return this.horizAdvX;
    }
}
