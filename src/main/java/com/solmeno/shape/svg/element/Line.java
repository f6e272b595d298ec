/*
 * Draws an SVG line as canvas script, computes its bounding box and reports its two marker
 * positions. All three operations convert x1, y1, x2 and y2 to pixels through getPoints, so they
 * agree on the endpoints; path both writes drawing commands and returns the transformed box, while
 * getBoundingBox computes the same box without writing.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgPointAngle;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgScale;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.nodes.Node;

public class Line extends PathElementBase {

    public Line(Node node, Ctx ctx) {
        super(node, ctx);
    }

    /**
     * Returns start and end, with the x attributes resolved against the horizontal axis and the y
     * attributes against the vertical one.
     */
    private SvgPoint[] getPoints(Ctx ctx) {
        SvgPoint start = new SvgPoint(
                getAttribute("x1").toPixels("x",ctx),
                getAttribute("y1").toPixels("y",ctx)
        );

        SvgPoint end = new SvgPoint(
                getAttribute("x2").toPixels("x",ctx),
                getAttribute("y2").toPixels("y",ctx)
        );

        return new SvgPoint[] { start, end };
    }

    @Override
    public BoundingBox path(Writer w, Ctx ctx) throws IOException {
        SvgPoint[] points = getPoints(ctx);

        // With no writer only the bounding box is produced, so the line can be measured without
        // emitting script.
        if(w != null) {
            // For a non-scaling stroke the context is scaled by the inverse of the current scale
            // so the line width keeps its original value, and each coordinate is pre-multiplied by
            // that scale to land where it would have; with scale 2, x 10 is written as 20 and
            // drawn at 20 times 0.5 times 2, the same 20 device units as before.
            if(ctx.useNonScalingStroke()) {
                ctx.save(w);
                SvgScale scale = ctx.getCurrentScale();
                ExprOrNumber one = new ExprOrNumber(null,1.0d);
                ctx.scale(w,one.divide(scale.getScaleX()),one.divide(scale.getScaleY()));
                w.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n",ctx.attr("originalStrokeWidth")));
                ctx.beginPath(w);
                ctx.moveTo(w, points[0].getX().mult(scale.getScaleX()), points[0].getY().mult(scale.getScaleY()));
                if(ctx.has("dasharray")) {
                    ctx.dashLineTo(w, scale, points[0], points[1]);
                } else {
                    ctx.lineTo(w, points[1].getX().mult(scale.getScaleX()), points[1].getY().mult(scale.getScaleY()));
                }
                ctx.stroke(w);
                // This branch strokes inside its own save/restore; the other branch builds the
                // path and strokes only its dashes.
                ctx.restore(w);
            } else {
                ctx.beginPath(w);
                ctx.moveTo(w, points[0].getX(), points[0].getY());
                ctx.lineTo(w, points[1].getX(), points[1].getY());
                // A fresh beginPath discards the solid path, and the dashes are stroked at unit
                // scale because no compensating scale is in effect here.
                if(ctx.has("dasharray")) {
                    ctx.beginPath(w);
                    ctx.dashLineTo(w, new SvgScale(new ExprOrNumber(null,1.0), new ExprOrNumber(null,1.0)), points[0], points[1]);
                    ctx.stroke(w);
                }
            }
        }
        
        BoundingBox bb = new BoundingBox(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY());

        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()) {
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }

        return bb;
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        if(this.getStyle("display").getValue().equals("none")) {
            return new BoundingBox();
        }

        SvgPoint[] points = getPoints(ctx);
        BoundingBox bb = new BoundingBox(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY());

        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()) {
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }

        return bb;
    }

    @Override
    public ArrayList<SvgPointAngle> getMarkers(Ctx ctx) {
        ArrayList<SvgPointAngle> result = new ArrayList<SvgPointAngle>();

        SvgPoint[] points = getPoints(ctx);
        // Both markers share the start-to-end angle, so the start and end markers point the same
        // way along the line.
        ExprOrNumber angle = points[0].angleTo(points[1]);
        result.add(new SvgPointAngle(points[0],angle));
        result.add(new SvgPointAngle(points[1],angle));

        return result;
    }
}
