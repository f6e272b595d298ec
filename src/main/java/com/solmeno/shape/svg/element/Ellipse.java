/*
 * Draws an SVG ellipse as canvas script and reports its bounding box. The shape is four cubic
 * Bézier quarters with KAPPA control points. For a non-scaling or dashed stroke, path fills it,
 * then inside a save/restore pair redraws the outline, either unscaled or through the dash routine
 * that Circle also uses, and strokes it. getBoundingBox returns the same box without drawing, and
 * both methods map it through the transform attribute.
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

public class Ellipse extends PathElementBase {

  public Ellipse(Node node, Ctx ctx) {
    super(node, ctx);
  }

  /**
   * A null writer skips all drawing, and only the box is computed.
   */
  public BoundingBox path(Writer out, Ctx ctx) throws IOException {

    // rx and ry may be special units!
    ExprOrNumber KAPPA = new ExprOrNumber(null,4 * ((Math.sqrt(2) - 1) / 3));
    // rx scales with the x axis and ry with the y axis, as their centres do.
    ExprOrNumber rx = getAttribute("rx").toPixels("x", ctx);
    ExprOrNumber ry = getAttribute("ry").toPixels("y", ctx);
    ExprOrNumber cx = getAttribute("cx").toPixels("x", ctx);
    ExprOrNumber cy = getAttribute("cy").toPixels("y", ctx);
    // Taken before a non-scaling stroke scales the centre and radii.
    BoundingBox bb = new BoundingBox(cx.minus(rx), cy.minus(ry),
                                      cx.plus(rx), cy.plus(ry));

    if(null != out) {
      // The path is drawn once at the current scale. For a non-scaling or dashed stroke it is
      // filled, then redrawn (unscaled, or dash by dash) and stroked.
      drawPath(out, ctx, KAPPA, cx, cy, rx, ry);
      if (ctx.useNonScalingStroke() || ctx.has("dasharray")) {
        // Filled only when a fill style with a non-empty expression is set.
        if (ctx.attr("fillStyle") != null && ctx.attr("fillStyle").getExpression().length() > 0)
          ctx.fill(out);
        ctx.save(out);

        // Undoes the current scale with its inverse and scales the geometry up by it instead: at
        // scale 2 with rx 10 and cx 5, the redraw uses rx 20 and cx 10 at net scale 1, landing on
        // the filled shape while the stroke is drawn at unit scale.
        if (ctx.useNonScalingStroke()) {
          SvgScale currentScale = ctx.getCurrentScale();
          ctx.scale(out, new ExprOrNumber(null, 1.0).divide(currentScale.getScaleX()), new ExprOrNumber(null, 1.0).divide(currentScale.getScaleY()));
          rx = rx.mult(currentScale.getScaleX());
          ry = ry.mult(currentScale.getScaleY());
          cx = cx.mult(currentScale.getScaleX());
          cy = cy.mult(currentScale.getScaleY());
        }

        // Dashes get a unit scale, since any scale is already in the coordinates; with no dashes,
        // the solid outline is redrawn with the same routine as the fill.
        if (ctx.has("dasharray"))
          drawDashedStrokePath(out, ctx, KAPPA, rx, ry, cx, cy,
              new SvgScale(new ExprOrNumber(null,1.0), new ExprOrNumber(null,1.0)));
        else
          drawPath(out, ctx, KAPPA, cx, cy, rx, ry);
        // The stroke runs inside save, so the inverse scale is discarded by the restore that
        // follows.
        ctx.stroke(out);

        ctx.restore(out);
      }

    }

    SvgProperty transform = getAttribute("transform");
    if (transform.hasValue()) {
      SvgTransform t = new SvgTransform(transform.getValue());
      bb = t.applyToBoundingBox(bb);
    }

    return bb;
  }

  /**
   * Starts a new path at the top point and closes it itself, unlike Circle's stroke outline, so a
   * fill or stroke can follow directly.
   */
  private void drawPath(Writer out, Ctx ctx, ExprOrNumber KAPPA, ExprOrNumber cx, ExprOrNumber cy, ExprOrNumber rx, ExprOrNumber ry) throws IOException
  {
    ctx.beginPath(out);

    ctx.moveTo(out, cx, cy.minus(ry));

    ctx.bezierCurveTo(out,
        cx.plus(KAPPA.mult(rx)), cy.minus(ry),
        cx.plus(rx), cy.minus(KAPPA.mult(ry)),
        cx.plus(rx), cy);

    ctx.bezierCurveTo(out,
        cx.plus(rx), cy.plus(KAPPA.mult(ry)),
        cx.plus(KAPPA.mult(rx)), cy.plus(ry),
        cx, cy.plus(ry));

    ctx.bezierCurveTo(out,
        cx.minus(KAPPA.mult(rx)), cy.plus(ry),
        cx.minus(rx), cy.plus(KAPPA.mult(ry)),
        cx.minus(rx), cy);

    ctx.bezierCurveTo(out,
        cx.minus(rx), cy.minus(KAPPA.mult(ry)),
        cx.minus(KAPPA.mult(rx)), cy.minus(ry),
        cx, cy.minus(ry));

    ctx.closePath(out);
  }

  /**
   * Same four quarters as the solid outline, but drawn through the dash pattern with every curve
   * given its start point explicitly. Circle draws its dashes here too, with equal radii.
   */
  static void drawDashedStrokePath(Writer out, Ctx ctx, ExprOrNumber KAPPA, ExprOrNumber radiusX, ExprOrNumber radiusY, ExprOrNumber cx, ExprOrNumber cy, SvgScale currentScale) throws IOException
  {
    // A fresh path with the pen at the top point; each dash call below is then given its start
    // point, which matches the end of the previous quarter.
    ctx.beginPath(out);

    ctx.moveTo(out, cx, cy.minus(radiusY));


    ctx.dashBezierCurveTo(out,  currentScale,
        new SvgPoint(cx, cy.minus(radiusY)),
        new SvgPoint(cx.plus(KAPPA.mult(radiusX)), cy.minus(radiusY)),
        new SvgPoint(cx.plus(radiusX), cy.minus(KAPPA.mult(radiusY))),
        new SvgPoint(cx.plus(radiusX), cy));

    ctx.dashBezierCurveTo(out, currentScale,
        new SvgPoint(cx.plus(radiusX), cy),
        new SvgPoint(cx.plus(radiusX), cy.plus(KAPPA.mult(radiusY))),
        new SvgPoint(cx.plus(KAPPA.mult(radiusX)), cy.plus(radiusY)),
        new SvgPoint(cx, cy.plus(radiusY)));

    ctx.dashBezierCurveTo(out, currentScale,
        new SvgPoint(cx, cy.plus(radiusY)),
        new SvgPoint(cx.minus(KAPPA.mult(radiusX)), cy.plus(radiusY)),
        new SvgPoint(cx.minus(radiusX), cy.plus(KAPPA.mult(radiusY))),
        new SvgPoint(cx.minus(radiusX), cy));

    ctx.dashBezierCurveTo(out, currentScale,
        new SvgPoint(cx.minus(radiusX), cy),
        new SvgPoint(cx.minus(radiusX), cy.minus(KAPPA.mult(radiusY))),
        new SvgPoint(cx.minus(KAPPA.mult(radiusX)), cy.minus(radiusY)),
        new SvgPoint(cx, cy.minus(radiusY)));
  }

  @Override
  public BoundingBox getBoundingBox(Ctx ctx) {
    // display:none gives an empty box; otherwise the box matches the one path computes before any
    // drawing.
    if(getStyle("display").getValue().equals("none"))
      return new BoundingBox();

    // rx and ry may be special units!
    ExprOrNumber rx = getAttribute("rx").toPixels("x", ctx);
    ExprOrNumber ry = getAttribute("ry").toPixels("y", ctx);
    ExprOrNumber cx = getAttribute("cx").toPixels("x", ctx);
    ExprOrNumber cy = getAttribute("cy").toPixels("y", ctx);

    BoundingBox bb = new BoundingBox(cx.minus(rx), cy.minus(ry), cx.plus(rx), cy.plus(ry));

    SvgProperty transform = getAttribute("transform");
    if (transform.hasValue()) {
      SvgTransform t = new SvgTransform(transform.getValue());
      bb = t.applyToBoundingBox(bb);
    }

    return bb;
  }
}
