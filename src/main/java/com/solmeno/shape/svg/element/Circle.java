/*
 * Draws an SVG circle as canvas script and reports its bounding box. For a non-scaling or dashed
 * stroke, path fills the circle, then redraws the outline inside a save/restore pair and strokes
 * it. getBoundingBox computes the same box without drawing, and both methods map it through the
 * transform attribute.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.transform.SvgScale;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Circle extends PathElementBase {

  public Circle(Node node, Ctx ctx) {
    super(node, ctx);
  }

  /**
   * With a null writer nothing is drawn, and only the box is computed and returned.
   */
  public BoundingBox path(Writer out, Ctx ctx) throws IOException {

    ExprOrNumber cx = getAttribute("cx").toPixels("x", ctx);
    ExprOrNumber cy = getAttribute("cy").toPixels("y", ctx);
    ExprOrNumber r = getAttribute("r").toPixels("", ctx);
    // The box is built from cx, cy and r before a non-scaling stroke scales the centre, and then
    // mapped through this element's own transform, if it has one.
    BoundingBox bb = new BoundingBox(cx.minus(r), cy.minus(r),
                                      cx.plus(r), cy.plus(r));

    if(null != out) {
      ctx.beginPath(out);

      ctx.arc(out, cx, cy, r);

      ctx.closePath(out);

      // In the plain case only the path is written here; otherwise the fill and a separately built
      // stroke outline follow.
      if (ctx.useNonScalingStroke() || ctx.has("dasharray")) {
        // Fills only when a fill style with a non-empty expression is set, so an unfilled circle
        // is only stroked.
        if (ctx.attr("fillStyle") != null && ctx.attr("fillStyle").getExpression().length() > 0)
          ctx.fill(out);
        // save and the matching restore keep the inverse scale and stroke changes from leaking
        // into later drawing.
        ctx.save(out);

        // After the inverse scale, multiplying by the current scale puts the outline where the
        // fill was. With scale 2 and r 10, the outline is drawn with radius 20 at scale 1. Without
        // the inverse scale the outline keeps the fill's coordinates.
        SvgScale currentScale = ctx.useNonScalingStroke() ? ctx.getCurrentScale()
            : new SvgScale(new ExprOrNumber(null,1.0), new ExprOrNumber(null,1.0));
        if (ctx.useNonScalingStroke())
          ctx.scale(out, new ExprOrNumber(null,1.0).divide(currentScale.getScaleX()), new ExprOrNumber(null,1.0).divide(currentScale.getScaleY()));
        // 4·(√2−1)/3 ≈ 0.5523: control points this fraction of the radius out from each axis point
        // make a cubic Bézier close to a quarter circle.
        ExprOrNumber KAPPA = new ExprOrNumber(null,4 * ((Math.sqrt(2) - 1) / 3));
        ExprOrNumber radiusX = r.mult(currentScale.getScaleX());
        ExprOrNumber radiusY = r.mult(currentScale.getScaleY());
        cx = cx.mult(currentScale.getScaleX());
        cy = cy.mult(currentScale.getScaleY());

        // Dashes get a unit scale, since any scale is already folded into the radii and centre
        // above.
        if(ctx.has("dasharray"))
        {
          Ellipse.drawDashedStrokePath(out, ctx, KAPPA, radiusX, radiusY, cx, cy,
              new SvgScale(new ExprOrNumber(null,1.0), new ExprOrNumber(null,1.0)));
        }
        else
        {
          drawStrokePath(out, ctx, KAPPA, radiusX, radiusY, cx, cy);
        }

        ctx.closePath(out);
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
   * Traces the outline from the top point clockwise on screen (y down) through right, bottom and
   * left back to the top, as four cubic curves using the KAPPA control points; the caller closes
   * and strokes it.
   */
  private void drawStrokePath(Writer out, Ctx ctx, ExprOrNumber KAPPA, ExprOrNumber radiusX, ExprOrNumber radiusY, ExprOrNumber cx, ExprOrNumber cy) throws IOException
  {
    ctx.beginPath(out);

    ctx.moveTo(out, cx, cy.minus(radiusY));

    ctx.bezierCurveTo(out,
        cx.plus(KAPPA.mult(radiusX)), cy.minus(radiusY),
        cx.plus(radiusX), cy.minus(KAPPA.mult(radiusY)),
        cx.plus(radiusX), cy);

    ctx.bezierCurveTo(out,
        cx.plus(radiusX), cy.plus(KAPPA.mult(radiusY)),
        cx.plus(KAPPA.mult(radiusX)), cy.plus(radiusY),
        cx, cy.plus(radiusY));

    ctx.bezierCurveTo(out,
        cx.minus(KAPPA.mult(radiusX)), cy.plus(radiusY),
        cx.minus(radiusX), cy.plus(KAPPA.mult(radiusY)),
        cx.minus(radiusX), cy);

    ctx.bezierCurveTo(out,
        cx.minus(radiusX), cy.minus(KAPPA.mult(radiusY)),
        cx.minus(KAPPA.mult(radiusX)), cy.minus(radiusY),
        cx, cy.minus(radiusY));
  }

  /**
   * Returns an empty box for display:none; otherwise it returns the same box as path, without
   * writing anything.
   */
  @Override
  public BoundingBox getBoundingBox(Ctx ctx) {
    if(getStyle("display").getValue().equals("none"))
      return new BoundingBox();

    ExprOrNumber cx = getAttribute("cx").toPixels("x", ctx);
    ExprOrNumber cy = getAttribute("cy").toPixels("y", ctx);
    ExprOrNumber r = getAttribute("r").toPixels("", ctx);

    BoundingBox bb = new BoundingBox(cx.minus(r), cy.minus(r),
                                      cx.plus(r), cy.plus(r));

    SvgProperty transform = getAttribute("transform");
    if (transform.hasValue()) {
      SvgTransform t = new SvgTransform(transform.getValue());
      bb = t.applyToBoundingBox(bb);
    }

    return bb;
  }
}
