/*
 * Emits a canvas radial gradient for an SVG radialGradient applied to an element that can report a
 * bounding box. It returns the script variable name, or null for any other element. Missing cx, cy
 * and r default to 50%, and the focus defaults to the centre. With objectBoundingBox units the
 * values are fractions of the target's box; otherwise they are converted to pixels.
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

public class RadialGradient extends SvgGradientBase {

    public RadialGradient(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public String getGradient(Writer writer, Ctx ctx, SvgElement elementToApplyTo) throws IOException {
        if(!(elementToApplyTo instanceof SvgBoundingBox)){
            return null;
        }

        SvgBoundingBox element = (SvgBoundingBox)elementToApplyTo;

        String name = "radialGradient_"+new Date().getTime();
        if(!(getAttribute("cx").hasValue())){
            // The default is stored on the element through setValue, so later calls find the
            // attribute already present.
            getAttribute("cx",true).setValue("50%");
        }
        if(!(getAttribute("cy").hasValue())){
            getAttribute("cy",true).setValue("50%");
        }
        if(!(getAttribute("r").hasValue())){
            getAttribute("r",true).setValue("50%");
        }
        boolean isBBUnits = gradientUnits.equals("objectBoundingBox");

        ExprOrNumber cx;
        ExprOrNumber cy;
        ExprOrNumber fx;
        ExprOrNumber fy;
        ExprOrNumber r;

        if(isBBUnits){
            BoundingBox bb = element.getBoundingBox(ctx);

            // The fraction is placed inside the box: box x 10, width 200 and cx 0.5 give 10 + 200
            // * 0.5 = 110.
            cx = bb.getX().plus(bb.getWidth().mult(getAttribute("cx").numValue()));
            cy = bb.getY().plus(bb.getHeight().mult(getAttribute("cy").numValue()));

            fx = cx;
            fy = cy;
            if(getAttribute("fx").hasValue()){
                fx = bb.getX().plus(bb.getWidth().mult(getAttribute("fx").numValue()));
            }
            if(getAttribute("fy").hasValue()){
                fy = bb.getY().plus(bb.getHeight().mult(getAttribute("fy").numValue()));
            }
            // The radius scales the mean of width and height: width 200, height 100 and r 0.5 give
            // (200 + 100) / 2 * 0.5 = 75.
            r = bb.getWidth().plus(bb.getHeight()).divide(new ExprOrNumber(null,2.0)).mult(getAttribute("r").numValue());
        }else{
            cx = getAttribute("cx").toPixels("x",ctx);
            cy = getAttribute("cy").toPixels("y",ctx);

            fx = cx;
            fy = cy;
            if(getAttribute("fx").hasValue()){
                fx = getAttribute("fx").toPixels("x",ctx);
            }
            if(getAttribute("fy").hasValue()){
                fy = getAttribute("fy").toPixels("y",ctx);
            }
            r = getAttribute("r").toPixels("",ctx);
        }

        // The inner circle sits at the focus with radius 0 and the outer circle at the centre with
        // radius r.
        writer.write(SvgUtil.toExpr("var %s = ctx.createRadialGradient(%s,%s,0.0,%s,%s,%s);\n",
                new ExprOrNumber(name,null),
                fx,
                fy,
                cx,
                cy,
                r));
        return name;
    }
}
