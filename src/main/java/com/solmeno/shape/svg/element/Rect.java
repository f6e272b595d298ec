/*
 * Draws an SVG rect as canvas path commands, with optional rounded corners, non-scaling strokes
 * and dashed outlines, and reports its bounding box. path resolves the geometry and builds the
 * outline with drawPath. For a non-scaling stroke it rebuilds that outline under an inverse scale
 * so the line width is not scaled. Dashed outlines are traced piece by piece by drawPathDashed. A
 * roundedCorners value in the Ctx limits which corners are rounded. getBoundingBox repeats the
 * geometry without drawing and returns an empty box when display is none.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.transform.SvgScale;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Rect extends PathElementBase {

    public Rect(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public BoundingBox path(Writer writer,Ctx ctx) throws IOException{

        ExprOrNumber x = getAttribute("x").toPixels("x",ctx);
        ExprOrNumber y = getAttribute("y").toPixels("y",ctx);
        ExprOrNumber width = getAttribute("width").toPixels("x",ctx);
        ExprOrNumber height = getAttribute("height").toPixels("y",ctx);
        ExprOrNumber rx = getAttribute("rx").toPixels("x",ctx);
        ExprOrNumber ry = getAttribute("ry").toPixels("y",ctx);

        // A single given radius serves both axes: rx 5 with no ry gives corners 5 by 5, and the
        // reverse holds for ry alone.
        if(getAttribute("rx").hasValue()&&!getAttribute("ry").hasValue()){
            ry = rx;
        }
        if(getAttribute("ry").hasValue()&&!getAttribute("rx").hasValue()){
            rx = ry;
        }

        // Read once before drawing; it selects the dashed branches in both the scaled and the
        // plain case.
        boolean hasDashedLines = ctx.has("dasharray");
        // The box is taken in user units, before a non-scaling stroke scales the coordinates.
        BoundingBox bb = new BoundingBox(x,y,x.plus(width),y.plus(height));

        // An identity scale, which the plain dashed branch passes to the dash calls unchanged.
        SvgScale scale = new SvgScale(new ExprOrNumber(null,1.0),new ExprOrNumber(null,1.0));

        if(ctx!=null){
            // The first outline is built in user units. When the stroke is neither non-scaling nor
            // dashed, this is the path PathElementBase then fills and strokes.
            drawPath(writer, ctx, x, y, width, height, rx, ry);
            if(ctx.useNonScalingStroke()){
                // Without nonScalingCorners, the fill uses this first unscaled outline before the
                // coordinate system changes.
                if(ctx.has("fillStyle") && !ctx.has("nonScalingCorners")){
                    ctx.fill(writer);
                }
                ctx.save(writer);
                ExprOrNumber one = new ExprOrNumber(null,1.0);
                scale = ctx.getCurrentScale();
                // Multiplying by the reciprocal cancels the current scale so the stroke width is
                // not magnified. The coordinates are then multiplied by the scale to keep their
                // place: with scale 2, x 5 becomes 10 drawn under 0.5, landing where 5 did before.
                ctx.scale(writer,one.divide(scale.getScaleX()),one.divide(scale.getScaleY()));
                x = x.mult(scale.getScaleX());
                y = y.mult(scale.getScaleY());
                width = width.mult(scale.getScaleX());
                height = height.mult(scale.getScaleY());
                // With nonScalingCorners set, the radii stay unmultiplied in the cancelled space,
                // so corners keep a fixed on-screen size instead of growing with the scale.
                if(ctx.attr("nonScalingCorners")==null){
                    rx = rx.mult(scale.getScaleX());
                    ry = ry.mult(scale.getScaleY());
                }

                // re-draw path
                drawPath(writer, ctx, x, y, width, height, rx, ry);

                // With nonScalingCorners, fill the redrawn path so the fill matches the unscaled
                // corners.
                if(ctx.has("fillStyle") && ctx.has("nonScalingCorners")){
                    ctx.fill(writer);
                }
                if(hasDashedLines){
                    // The coordinates are already multiplied, so the dashes get an identity scale
                    // rather than the current one.
                    drawPathDashed(writer, ctx, x, y, width, height, rx, ry, new SvgScale(new ExprOrNumber(null,1.0),new ExprOrNumber(null,1.0)));
                }
                // After a dashed pass this strokes the dash path, because drawPathDashed begins a
                // new path. Otherwise it strokes the redrawn outline, and the restore then brings
                // back the original scale.
                ctx.stroke(writer);
                ctx.restore(writer);
            }else{
                if(hasDashedLines){
                    // Without non-scaling stroke, the plain path is filled and its dashes are
                    // stroked here; PathElementBase paints it unless a dash array is set.
                    if(ctx.has("fillStyle")){
                        ctx.fill(writer);
                    }
                    drawPathDashed(writer, ctx, x, y, width, height, rx, ry, scale);
                    ctx.stroke(writer);
                }
            }
        }

        // The box is mapped through the element's own transform attribute before it is returned.
        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()){
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }
        return bb;
    }

    /**
     * Traces the outline clockwise along the top edge, starting just after the top-left corner. A
     * rounded corner is a quadratic curve with the corner as its control point, inset rx
     * horizontally and ry vertically; any other corner is sharp. Example: x 0, width 100, rx 10
     * and a rounded top-right give a line to (90,0), then a curve through (100,0) to (100,ry).
     */
    private void drawPath(final Writer writer, final Ctx ctx, final ExprOrNumber x, final ExprOrNumber y, final ExprOrNumber width, final ExprOrNumber height, final ExprOrNumber rx, final ExprOrNumber ry) throws IOException {
        boolean tl = true;
        boolean tr = true;
        boolean bl = true;
        boolean br = true;

        // Without roundedCorners every corner is rounded; with it, only the corners it lists are
        // rounded.
        if(ctx.has("roundedCorners")){
            tl = false;
            tr = false;
            bl = false;
            br = false;

            // Each entry must equal tl, tr, bl or br exactly after splitting on commas, so entries
            // with spaces or other names leave that corner sharp.
            String[] corners = ctx.attr("roundedCorners").getExpression().split(",");
            for(String corner:corners){
                if(corner.equals("tl")){
                    tl = true;
                }else if(corner.equals("tr")){
                    tr = true;
                }else if(corner.equals("bl")){
                    bl = true;
                }else if(corner.equals("br")){
                    br = true;
                }
            }
        }

        ctx.beginPath(writer);
        if (tl) {
            ctx.moveTo(writer, x.plus(rx), y);
        } else {
            ctx.moveTo(writer, x, y);
        }
        if (tr) {
            ctx.lineTo(writer, x.plus(width).minus(rx), y);
            ctx.quadraticCurveTo(writer, x.plus(width), y, x.plus(width), y.plus(ry));
        } else {
            ctx.lineTo(writer, x.plus(width), y);
        }
        if (br) {
            ctx.lineTo(writer, x.plus(width), y.plus(height).minus(ry));
            ctx.quadraticCurveTo(writer, x.plus(width), y.plus(height), x.plus(width).minus(rx), y.plus(height));
        } else {
            ctx.lineTo(writer, x.plus(width), y.plus(height));
        }
        if (bl) {
            ctx.lineTo(writer, x.plus(rx), y.plus(height));
            ctx.quadraticCurveTo(writer, x, y.plus(height), x, y.plus(height).minus(ry));
        } else {
            ctx.lineTo(writer, x, y.plus(height));
        }
        if (tl) {
            ctx.lineTo(writer, x, y.plus(ry));
            ctx.quadraticCurveTo(writer, x, y, x.plus(rx), y);
        } else {
            ctx.lineTo(writer, x, y);
        }
        // Closing joins the end back to the starting move, which only matters when a corner leaves
        // a gap.
        ctx.closePath(writer);
    }

    /**
     * Follows the same corner rules, order and points as drawPath, but emits each edge through
     * dashLineTo and each corner through dashQuadraticCurveTo. current carries each piece's end
     * point forward as the start of the next piece, and the scale is passed with every point.
     */
    private void drawPathDashed(final Writer writer, final Ctx ctx, final ExprOrNumber x, final ExprOrNumber y, final ExprOrNumber width, final ExprOrNumber height, final ExprOrNumber rx, final ExprOrNumber ry, SvgScale scale) throws IOException {
        boolean tl = true;
        boolean tr = true;
        boolean bl = true;
        boolean br = true;

        SvgPoint current = null;
        SvgPoint next = null;

        if(ctx.has("roundedCorners")){
            tl = false;
            tr = false;
            bl = false;
            br = false;

            String[] corners = ctx.attr("roundedCorners").getExpression().split(",");
            for(String corner:corners){
                if(corner.equals("tl")){
                    tl = true;
                }else if(corner.equals("tr")){
                    tr = true;
                }else if(corner.equals("bl")){
                    bl = true;
                }else if(corner.equals("br")){
                    br = true;
                }
            }
        }

        ctx.beginPath(writer);
        if (tl) {
            ctx.moveTo(writer, x.plus(rx), y);
            current = new SvgPoint(x.plus(rx),y);
        } else {
            ctx.moveTo(writer, x, y);
            current = new SvgPoint(x,y);
        }
        if (tr) {
            next = new SvgPoint(x.plus(width).minus(rx),y);
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
            next = new SvgPoint(x.plus(width),y.plus(ry));
            ctx.dashQuadraticCurveTo(writer,scale,current, new SvgPoint(x.plus(width),y), new SvgPoint(x.plus(width), y.plus(ry)));
            current = next;
        } else {
            next = new SvgPoint(x.plus(width),y);
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
        }
        if (br) {
            next = new SvgPoint(x.plus(width),y.plus(height).minus(ry));
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
            next = new SvgPoint(x.plus(width).minus(rx), y.plus(height));
            ctx.dashQuadraticCurveTo(writer,scale,current, new SvgPoint(x.plus(width),y.plus(height)), next );
            current = next;
        } else {
            next = new SvgPoint(x.plus(width),y.plus(height));
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
        }
        if (bl) {
            next = new SvgPoint(x.plus(rx),y.plus(height));
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
            next = new SvgPoint(x,y.plus(height).minus(ry));
            ctx.dashQuadraticCurveTo(writer,scale,current, new SvgPoint(x,y.plus(height)), next);
            current = next;
        } else {
            next = new SvgPoint(x,y.plus(height));
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
        }
        if (tl) {
            next = new SvgPoint(x,y.plus(ry));
            ctx.dashLineTo(writer,scale,current,next);
            current = next;
            next = new SvgPoint(x.plus(rx),y);
            // The last corner ends at the starting point, so current needs no update before
            // closing.
            ctx.dashQuadraticCurveTo(writer,scale,current, new SvgPoint(x,y), next);
        } else {
            next = new SvgPoint(x,y);
            ctx.dashLineTo(writer,scale,current,next);
        }
        ctx.closePath(writer);
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        // Hidden rects report an empty box so they add no area to any enclosing box.
        if(getStyle("display").getValue().equals("none")){
            return new BoundingBox();
        }

        ExprOrNumber x = getAttribute("x").toPixels("x",ctx);
        ExprOrNumber y = getAttribute("y").toPixels("y",ctx);
        ExprOrNumber width = getAttribute("width").toPixels("x",ctx);
        ExprOrNumber height = getAttribute("height").toPixels("y",ctx);

        // Corners come from position plus size, with no allowance for stroke width or corner
        // rounding.
        BoundingBox bb = new BoundingBox(x, y, x.plus(width), y.plus(height));
        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()){
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }
        return bb;
    }
}
