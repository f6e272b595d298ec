/*
 * Symbol element whose optional viewBox maps its content onto its width and height. setContext
 * pushes a viewport sized to the viewBox, and clearContext pops that viewport, so the two calls
 * must come in pairs.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jsoup.nodes.Node;

public class Symbol extends RenderedElementBase {
    public Symbol(Node node, Ctx ctx) {super(node, ctx);}

    @Override
    public void setContext(Writer w, Ctx ctx) throws IOException {
        super.setContext(w, ctx);
        if(getAttribute("viewbox").hasValue()) {
            // The viewBox needs four numbers (min-x, min-y, width, height); fewer makes the get
            // calls throw IndexOutOfBoundsException.
            List<ExprOrNumber> viewBox = SvgUtil.toNumberArray(getAttribute("viewbox").getValue());
            ExprOrNumber minX = viewBox.get(0);
            ExprOrNumber minY = viewBox.get(1);
            ExprOrNumber width = viewBox.get(2);
            ExprOrNumber height = viewBox.get(3);
            // Writes the scale and offset that fit the viewBox into the pixel width and height,
            // honouring preserveAspectRatio and the refX and refY point.
            SvgUtil.aspectRatio(w, ctx, getAttribute("preserveaspectratio").getValue(),
                    getAttribute("width").toPixels("x", ctx),width,
                    getAttribute("height").toPixels("y", ctx),height,
                    minX,minY,
                    new ExprOrNumber(getAttribute("refx").getValue(), null),new ExprOrNumber(getAttribute("refy").getValue(), null));

            // Later percentage lengths of the content resolve against the viewBox size instead of
            // the outer viewport.
            ctx.getViewports().setCurrent(width, height);
        }
    }

    @Override
    public void clearContext(Writer w, Ctx ctx) throws IOException {
        super.clearContext(w, ctx);
        // Pops only when setContext pushed, which keeps the viewport stack balanced.
        if(getAttribute("viewbox").hasValue()) {
            ctx.getViewports().removeCurrent();
        }
    }
}
