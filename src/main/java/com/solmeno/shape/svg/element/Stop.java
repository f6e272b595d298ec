/*
 * Holds one gradient stop: its numeric offset and its stop-color with stop-opacity folded in once,
 * at construction.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgProperty;

import org.jsoup.nodes.Node;

public class Stop extends SvgElementBase {

    private ExprOrNumber offset;
    private SvgProperty color;

    public Stop(Node node, Ctx ctx) {
        super(node, ctx);
        offset = getAttribute("offset").numValue();
        color = getStyle("stop-color");

        SvgProperty stopOpacity = getStyle("stop-opacity");
        if (stopOpacity.hasValue()) {
            // The opacity is combined into the colour, so gradient code needs only getColor.
            color = color.addOpacity(stopOpacity.getValue());
        }

    }

    public ExprOrNumber getOffset() {
        return offset;
    }

    public SvgProperty getColor() {
        return color;
    }


}
