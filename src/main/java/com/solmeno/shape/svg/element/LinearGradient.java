/*
 * Emits a canvas linear gradient for the element being painted and returns the script variable
 * name that holds it. The endpoints come either from fractions of the element's bounding box or
 * from user-space lengths, depending on gradientUnits, and only elements that can report a
 * bounding box get a gradient.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import org.jsoup.nodes.Node;

public class LinearGradient extends SvgGradientBase {

    public LinearGradient(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public String getGradient(Writer w,Ctx ctx, SvgElement e) throws IOException {
        if(e instanceof SvgBoundingBox) {
            SvgBoundingBox element = (SvgBoundingBox)e;
            String name = "linearGradient_" + new Date().getTime();

            // Missing endpoints default to 0,0 and 1,0, a left-to-right gradient; they are stored
            // on this element, so later calls see them as set.
            if(!getAttribute("x1").hasValue()) {
                getAttribute("x1",true).setValue("0");
            }
            if(!getAttribute("y1").hasValue()) {
                getAttribute("y1",true).setValue("0");
            }
            if(!getAttribute("x2").hasValue()) {
                getAttribute("x2",true).setValue("1");
            }
            if(!getAttribute("y2").hasValue()) {
                getAttribute("y2",true).setValue("0");
            }

            boolean isBBUnits = gradientUnits.equals("objectBoundingBox");
            ExprOrNumber x1,y1,x2,y2;

            if(isBBUnits) {
                BoundingBox bb = element.getBoundingBox(ctx);
                // Each fraction is scaled by the box size and offset by the box origin: with a box
                // at x 10 and width 100, x1 of 0 becomes 10 and x2 of 1 becomes 110.
                x1 = bb.getWidth().mult(getAttribute("x1").numValue()).plus(bb.getX());
                y1 = bb.getHeight().mult(getAttribute("y1").numValue()).plus(bb.getY());
                x2 = bb.getWidth().mult(getAttribute("x2").numValue()).plus(bb.getX());
                y2 = bb.getHeight().mult(getAttribute("y2").numValue()).plus(bb.getY());
            } else {
                x1 = getAttribute("x1").toPixels("x", ctx);
                y1 = getAttribute("y1").toPixels("y", ctx);
                x2 = getAttribute("x2").toPixels("x", ctx);
                y2 = getAttribute("y2").toPixels("y", ctx);
            }

            w.write(SvgUtil.toExpr("var %s = ctx.createLinearGradient(%s,%s,%s,%s);\n",
                new ExprOrNumber(name,null),x1,y1,x2,y2));

            return name;
        } else {
            return null;
        }
    }
}
