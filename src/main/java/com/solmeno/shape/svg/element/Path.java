/*
 * Converts an SVG path's d attribute into canvas drawing calls and a bounding box. The constructor
 * normalizes the d string by applying cleanPath until the text stops changing, then parses it with
 * PathParser, replacing that parser with a converted one when it reports arc commands. path and
 * getBoundingBox both go through walk, which rewinds the shared parser and replays its commands; a
 * null writer makes walk only measure. Drawing helpers scale every coordinate by the SvgScale
 * chosen in path, and getMarkers reads the marker points and angles that the walks record on the
 * parser.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.PathParser;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgPointAngle;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgMatrix;
import com.solmeno.shape.svg.transform.SvgScale;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Node;

/**
 * Implementation of an SVG <path> element.
 *
 */
public class Path extends PathElementBase {

    /**
     * Holds the parsed commands and the cursor state (current point, subpath start, control point,
     * markers) that walk reads and updates.
     */
    private PathParser pathParser;

    /**
     * This is a helper function for the path constructor that fixes paths with missing spaces
     * Things such as M100-100 need to be formatted as M100 -100 for the parser to work
     * Fix: Change "-100-100" to "-100 -100" with regex replacements
     */
    public static String cleanPath(String path) {
        // Each token is appended with a trailing space and the extra spaces are collapsed
        // afterwards, so the result is built by simple concatenation.
        String cleanedPath = "";
        // Splitting on single spaces lets a token that is exactly a {{...}} expression pass
        // through untouched while plain tokens get rewritten.
        String[] parts = path.split(" ");
        for (String part : parts) {
            // Skip expressions {{...}}, they are fine
            if (!part.matches("^\\{\\{(.+)\\}\\}$")) {
                // Separates two adjacent command letters. Matches cannot overlap, so "ZMZ" becomes
                // "Z MZ" on this pass and "Z M Z" only after the identical second pass.
                part = part.replaceAll("([MmZzLlHhVvCcSsQqTtAa])([MmZzLlHhVvCcSsQqTtAa])", "$1 $2");
                part = part.replaceAll("([MmZzLlHhVvCcSsQqTtAa])([MmZzLlHhVvCcSsQqTtAa])", "$1 $2");
                // Puts a space after a command letter that touches anything, e.g. "M100" becomes
                // "M 100".
                part = part.replaceAll("([MmZzLlHhVvCcSsQqTtAa])([^\\s])", "$1 $2");
                // Puts a space before a command letter glued to the preceding value, e.g. "100L"
                // becomes "100 L".
                part = part.replaceAll("([^\\s])([MmZzLlHhVvCcSsQqTtAa])", "$1 $2");
                // Splits a number from a following sign, e.g. "100-100" becomes "100 -100". A sign
                // after 'e' in "1e-5" is left alone because 'e' is not a digit.
                part = part.replaceAll("([0-9])([+\\-])", "$1 $2");
                // Matches cannot overlap, so ".1.2.3" only becomes ".1 .2.3" here; the remaining
                // dot is split on a later call from the constructor's loop.
                part = part.replaceAll("(\\.[0-9]*)(\\.)", "$1 $2"); // Support .20.10 -> .20 .10
            }
            cleanedPath += part + " ";
        }
        // Remove the extra spaces added above
        cleanedPath = SvgUtil.compressSpaces(cleanedPath);
        // Separates arc flags written together, e.g. "A 60 60 0 11 180" becomes "A 60 60 0 1 1
        // 180"; this spans tokens, so it runs on the whole path, and relies on the three
        // radius/rotation values being plain integers.
        cleanedPath = cleanedPath.replaceAll("([Aa](\\s+[0-9]+){3})\\s+([01])\\s*([01])", "$1 $3 $4 "); // Support for A 60 60 0 1 180,110
        // Now trim start/end
        cleanedPath = cleanedPath.trim();
        return cleanedPath;
    }

    /**
     * Runs the element base setup first so the d attribute is available, then prepares the parser
     * once; every later walk reuses it.
     */
    public Path(Node node, Ctx ctx) {
        super(node, ctx);
        String d = this.getAttribute("d").getValue();
        // Commas become spaces so that cleanPath's space split also separates comma-delimited
        // coordinates.
        d = d.replaceAll(",", " ");

        String lastPath = d;
        String cleanedPath = Path.cleanPath(lastPath);
        // One cleanPath pass can leave work behind, as with ".1.2.3" becoming ".1 .2.3" and then
        // ".1 .2 .3". The loop repeats until a pass returns its input unchanged.
        while (!cleanedPath.equals(lastPath)) {
            lastPath = cleanedPath;
            cleanedPath = Path.cleanPath(cleanedPath);
        }

        this.pathParser = new PathParser(cleanedPath);
        // The parser itself reports whether the path contains arc commands and supplies the
        // converted parser used from then on.
        if (this.pathParser.hasArcCommand()) {
            this.pathParser = this.pathParser.convertPathParser();
        }
    }

    /**
     * Produces the outline through walk and returns its bounding box. A null writer only measures,
     * so getBoundingBox calls this without drawing anything. When the stroke is non-scaling or a
     * dash array is set, it also fills, dashes and strokes the path.
     */
    @Override
    public BoundingBox path(Writer w, Ctx ctx) throws IOException {
        // Unit scale unless the stroke is non-scaling; the scale factors are multiplied into every
        // emitted coordinate, so at unit scale output equals parsed coordinates.
        SvgScale scale = new SvgScale(new ExprOrNumber(null, 1d), new ExprOrNumber(null, 1d));
        // Non-scaling handling is skipped when only measuring, so a null writer never touches ctx
        // state.
        boolean nonScaling = w != null && ctx.useNonScalingStroke();
        if (nonScaling) {
            // As Line, Polyline and Ellipse do: undo the current scale so the line width is not
            // magnified, and draw the coordinates times that scale.
            ctx.save(w);
            // The scale is read before ctx.scale below changes it. Coordinates are then multiplied
            // by it, e.g. a current scale of 2 gives a context scale of 0.5 and points drawn at
            // twice their value.
            scale = ctx.getCurrentScale();
            ExprOrNumber one = new ExprOrNumber(null, 1d);
            ctx.scale(w, one.divide(scale.getScaleX()), one.divide(scale.getScaleY()));
            // Sets the line width from the originalStrokeWidth attribute, emitted as an
            // expression, after the scale has been undone.
            w.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n", ctx.attr("originalStrokeWidth")));
        }
        // This first walk writes the solid outline and yields the returned box. A later dashed
        // walk draws only; its box is discarded.
        BoundingBox bb = walk(w, ctx, scale, false);
        // With non-scaling stroke or a dash array the path paints itself: the outline is filled,
        // drawn again dash by dash where a dash array is set, and stroked.
        if (w != null && (nonScaling || ctx.has("dasharray"))) {
            if (ctx.has("fillStyle")) ctx.fill(w);
            if (ctx.has("dasharray")) walk(w, ctx, scale, true);
            if (ctx.has("strokeStyle")) ctx.stroke(w);
            // Pairs with the save made before the scale was undone, so the inverse scale does not
            // leak into later elements.
            if (nonScaling) ctx.restore(w);
        }
        return bb;
    }

    /**
     * Walks the commands once, writing the outline, or its dashes when dashed is set, with every
     * coordinate multiplied by scale. A null writer only measures.
     */
    private BoundingBox walk(Writer w, Ctx ctx, SvgScale scale, boolean dashed) throws IOException {
        // The parser's cursor is shared across walks, so reset rewinds it before the commands are
        // replayed.
        PathParser pp = this.pathParser;
        pp.reset();
        ExprOrNumber one = new ExprOrNumber(null, 1d);
        ExprOrNumber scaleX = scale.getScaleX();
        ExprOrNumber scaleY = scale.getScaleY();
        BoundingBox bb = new BoundingBox();
        // Only the beginPath is issued here; filling, stroking or closing is left to the caller
        // and to Z commands.
        if(w != null) ctx.beginPath(w);
        while (!pp.isEnd()) {
            pp.nextCommand();
            ExprOrNumber command = pp.getCommand();

            // After a move, further coordinate pairs in the same command are implicit line
            // segments, drawn by the inner loop.
            if (command.getExpression().matches("(m|M)")) {
                SvgPoint p = pp.getAsCurrentPoint();
                pp.addMarker(p, null, null);
                bb.addPoint(p.getX(), p.getY());
                if(w != null) ctx.moveTo(w,p.getX().mult(scaleX),p.getY().mult(scaleY));
                // Records the subpath start that Z later returns to and that markers for the
                // implicit lines refer to.
                pp.setStart(pp.getCurrent());
                while (!pp.isCommandOrEnd()) {
                    SvgPoint from = pp.getCurrent();
                    SvgPoint current = pp.getAsCurrentPoint();
                    pp.addMarker(current, pp.getStart(), null);
                    bb.addPoint(current.getX(), current.getY());
                    lineTo(w, ctx, scale, dashed, from, current);
                }
                continue;
            } else if (command.getExpression().matches("(l|L)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint c = pp.getCurrent();
                    SvgPoint p = pp.getAsCurrentPoint();
                    pp.addMarker(p, c, null);
                    bb.addPoint(p.getX(), p.getY());
                    lineTo(w, ctx, scale, dashed, c, p);
                }
                continue;
            } else if (command.getExpression().matches("(h|H)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint from = pp.getCurrent();
                    SvgPoint newP = new SvgPoint(
                            (pp.isRelativeCommand() ? pp.getCurrent().getX().mult(one) : new ExprOrNumber(null, 0d)).plus(pp.getScalar()),
                            pp.getCurrent().getY().mult(one));
                    pp.addMarker(newP, pp.getCurrent(), null);
                    // The new point is set as current by hand because it is built here rather than
                    // read through getAsCurrentPoint.
                    pp.setCurrent(newP);
                    bb.addPoint(pp.getCurrent().getX(), pp.getCurrent().getY());
                    lineTo(w, ctx, scale, dashed, from, newP);
                }
                continue;
            } else if (command.getExpression().matches("(v|V)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint from = pp.getCurrent();
                    SvgPoint newP = new SvgPoint(pp.getCurrent().getX().mult(one),
                            (pp.isRelativeCommand() ? pp.getCurrent().getY().mult(one) : new ExprOrNumber(null, 0d)).plus(pp.getScalar())
                    );
                    pp.addMarker(newP, pp.getCurrent(), null);
                    pp.setCurrent(newP);
                    bb.addPoint(pp.getCurrent().getX(), pp.getCurrent().getY());
                    lineTo(w, ctx, scale, dashed, from, newP);
                }
                continue;
            } else if (command.getExpression().matches("(c|C)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint curr = pp.getCurrent();
                    SvgPoint p1 = pp.getPoint();
                    SvgPoint cntrl = pp.getAsControlPoint();
                    SvgPoint cp = pp.getAsCurrentPoint();
                    pp.addMarker(cp, cntrl, p1);
                    // The curve's exact extent can only be computed when all eight coordinates are
                    // numbers. When measuring, an expression makes walk return a box from (0,0) to
                    // data.graphic_width and data.graphic_height. When drawing, the curve is still
                    // emitted but left out of the box.
                    if (SvgUtil.isNumber(curr.getX(), curr.getY(), p1.getX(), p1.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY())) {
                        bb.addBezierCurve(curr.getX(), curr.getY(), p1.getX(), p1.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY());
                    } else if (w == null) {
                        return new BoundingBox(new ExprOrNumber(null, 0d), new ExprOrNumber(null, 0d), new ExprOrNumber("data.graphic_width", null), new ExprOrNumber("data.graphic_height", null));
                    }
                    bezierCurveTo(w, ctx, scale, dashed, curr, p1, cntrl, cp);
                }
                continue;
            } else if (command.getExpression().matches("(s|S)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint curr = pp.getCurrent();
                    // For S the first control point comes from getReflectedControlPoint instead of
                    // the command's own arguments.
                    SvgPoint p1 = pp.getReflectedControlPoint();
                    SvgPoint cntrl = pp.getAsControlPoint();
                    SvgPoint cp = pp.getAsCurrentPoint();
                    pp.addMarker(cp, cntrl, p1);
                    if (SvgUtil.isNumber(curr.getX(), curr.getY(), p1.getX(), p1.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY())) {
                        bb.addBezierCurve(curr.getX(), curr.getY(), p1.getX(), p1.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY());
                    } else if (w == null) {
                        return new BoundingBox(new ExprOrNumber(null, 0d), new ExprOrNumber(null, 0d), new ExprOrNumber("data.graphic_width", null), new ExprOrNumber("data.graphic_height", null));
                    }
                    bezierCurveTo(w, ctx, scale, dashed, curr, p1, cntrl, cp);
                }
                continue;
            } else if (command.getExpression().matches("(Q|q)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint curr = pp.getCurrent();
                    SvgPoint cntrl = pp.getAsControlPoint();
                    SvgPoint cp = pp.getAsCurrentPoint();
                    // A quadratic curve has one control point, so it is passed as both marker
                    // arguments.
                    pp.addMarker(cp, cntrl, cntrl);
                    if (SvgUtil.isNumber(curr.getX(), curr.getY(),  cntrl.getX(), cntrl.getY(),  cp.getX(), cp.getY())) {
                        bb.addQuadraticCurve(curr.getX(), curr.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY());
                    } else if (w == null) {
                        return new BoundingBox(new ExprOrNumber(null, 0d), new ExprOrNumber(null, 0d), new ExprOrNumber("data.graphic_width", null), new ExprOrNumber("data.graphic_height", null));
                    }
                    quadraticCurveTo(w, ctx, scale, dashed, curr, cntrl, cp);
                }
                continue;
            } else if (command.getExpression().matches("(T|t)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint curr = pp.getCurrent();
                    SvgPoint cntrl = pp.getReflectedControlPoint();
                    // T supplies no control coordinates, so the reflected point is stored as the
                    // parser's control point before the endpoint is read.
                    pp.setControl(cntrl);
                    SvgPoint cp = pp.getAsCurrentPoint();
                    pp.addMarker(cp, cntrl, cntrl);
                    if (SvgUtil.isNumber(curr.getX(), curr.getY(), cntrl.getX(), cntrl.getY(),  cp.getX(),cp.getY())) {
                        bb.addQuadraticCurve(curr.getX(), curr.getY(), cntrl.getX(), cntrl.getY(), cp.getX(), cp.getY());
                    } else if (w == null) {
                        return new BoundingBox(new ExprOrNumber(null, 0d), new ExprOrNumber(null, 0d), new ExprOrNumber("data.graphic_width", null), new ExprOrNumber("data.graphic_height", null));
                    }
                    quadraticCurveTo(w, ctx, scale, dashed, curr, cntrl, cp);
                }
                continue;
            } else if (command.getExpression().matches("(A|a)")) {
                while (!pp.isCommandOrEnd()) {
                    SvgPoint curr = pp.getCurrent();
                    ExprOrNumber rx = pp.getScalar();
                    ExprOrNumber ry = pp.getScalar();
                    // The rotation is given in degrees and converted to radians for the cos and
                    // sin calls below.
                    ExprOrNumber xAxisRotation = pp.getScalar().mult(new ExprOrNumber(null, Math.PI / 180d));
                    ExprOrNumber largeArcFlag = pp.getScalar();
                    ExprOrNumber sweepFlag = pp.getScalar();
                    SvgPoint cp = pp.getAsCurrentPoint();
                    ExprOrNumber two = new ExprOrNumber(null, 2d);
                    // Half the vector from the end point to the start point, rotated by minus the
                    // x-axis rotation. This is the first step of the standard endpoint-to-center
                    // arc conversion.
                    SvgPoint currp = new SvgPoint(ExprOrNumber.cos(xAxisRotation).mult(curr.getX().minus(cp.getX())).divide(two).plus(ExprOrNumber.sin(xAxisRotation).mult(curr.getY().minus(cp.getY())).divide(two)),
                            ExprOrNumber.sin(xAxisRotation).mult(new ExprOrNumber(null, -1d)).mult(curr.getX().minus(cp.getX())).divide(two).plus(ExprOrNumber.cos(xAxisRotation).mult(curr.getY().minus(cp.getY())).divide(two)));
                    ExprOrNumber l = ExprOrNumber.pow(currp.getX(), 2d).divide(ExprOrNumber.pow(rx, 2d)).plus(ExprOrNumber.pow(currp.getY(), 2d).divide(ExprOrNumber.pow(ry, 2d)));
                    // Radii too small to span the endpoints are scaled up. With rx=ry=10, no
                    // rotation and endpoints 40 apart on x, currp is (±20,0), so l=400/100=4 and
                    // both radii are multiplied by 2 to 20.
                    if (l.isNumber() && l.getNumber() > 1d) {
                        rx = rx.mult(new ExprOrNumber(null, Math.sqrt(l.getNumber())));
                        ry = ry.mult(new ExprOrNumber(null, Math.sqrt(l.getNumber())));
                    }
                    // The sign is negative when the large-arc and sweep flags are equal; it
                    // chooses which of the two possible centres is used.
                    ExprOrNumber s = (largeArcFlag.equals(sweepFlag)?new ExprOrNumber(null, -1d):new ExprOrNumber(null, 1d)).mult(ExprOrNumber.sqrt(
                            ExprOrNumber.pow(rx, 2d).mult(ExprOrNumber.pow(ry, 2d)).minus(ExprOrNumber.pow(rx, 2d).mult(ExprOrNumber.pow(currp.getY(),2d))).minus(ExprOrNumber.pow(ry, 2d).mult(ExprOrNumber.pow(currp.getX(), 2d))).divide(
                                    ExprOrNumber.pow(rx, 2d).mult(ExprOrNumber.pow(
                                            currp.getY(), 2d)).plus(ExprOrNumber.pow(ry, 2d).mult(ExprOrNumber.pow(currp.getX(), 2d)))
                            )
                    ));
                    // The square root is NaN when rounding leaves its argument slightly negative,
                    // and 0/0 when the endpoints coincide. A coefficient of 0 then puts the centre
                    // at the midpoint. For expressions, the same guard is written into the emitted
                    // script.
                    if (s.isNumber() && (Double.isNaN(s.getNumber()) || Double.isInfinite(s.getNumber()))) {
                        s = new ExprOrNumber(null,0d);
                    } else if(s.isExpression()) {
                        s = new ExprOrNumber(SvgUtil.toExpr("(isFinite(%s)?%s:0.0)",s,s),null);
                    }
                    // Centre in the rotated frame. It is rotated back and offset by the endpoints'
                    // midpoint on the next line.
                    SvgPoint cpp = new SvgPoint(s.mult(rx).mult(currp.getY()).divide(ry),s.mult(ry).mult(new ExprOrNumber(null,-1d).mult(currp.getX()).divide(rx)));
                    SvgPoint centp = new SvgPoint(curr.getX().plus(cp.getX()).divide(two).plus(ExprOrNumber.cos(xAxisRotation).mult(cpp.getX()).minus(ExprOrNumber.sin(xAxisRotation).mult(cpp.getY()))),
                            curr.getY().plus(cp.getY()).divide(two).plus(ExprOrNumber.sin(xAxisRotation).mult(cpp.getX()).plus(ExprOrNumber.cos(xAxisRotation).mult(cpp.getY()))));
                    // a1 is the start angle, measured from the x axis to the normalized start
                    // vector.
                    ExprOrNumber a1 = angle(new SvgPoint(new ExprOrNumber(null,1d),new ExprOrNumber(null,0d)), new SvgPoint(currp.getX().minus(cpp.getX()).divide(rx), currp.getY().minus(cpp.getY()).divide(ry)));
                    SvgPoint u = new SvgPoint(currp.getX().minus(cpp.getX()).divide(rx), currp.getY().minus(cpp.getY()).divide(ry));
                    SvgPoint v = new SvgPoint(new ExprOrNumber(null,-1d).mult(currp.getX()).minus(cpp.getX()).divide(rx), new ExprOrNumber(null,-1d).mult(currp.getY()).minus(cpp.getY()).divide(ry));
                    ExprOrNumber ad = angle(u, v);
                    // ad is the sweep between the normalized start and end vectors. Rounding can
                    // push their cosine just past ±1, where acos is NaN, so values at or beyond
                    // the ends are pinned to π or 0.
                    if (ad.isNumber() && ratio(u, v).getNumber() <= -1d) {
                        ad = new ExprOrNumber(null,Math.PI);
                    }
                    else if (ad.isNumber() && ratio(u, v).getNumber() >= 1d) {
                        ad = new ExprOrNumber(null,0d);
                    }
                    // Sweep flag 0 gives direction 1, anything else gives -1. The direction places
                    // the mid-arc marker at a1 + dir·ad/2.
                    ExprOrNumber dir = sweepFlag.equals(new ExprOrNumber(null,0d))?new ExprOrNumber(null,1d):new ExprOrNumber(null,-1d);
                    ExprOrNumber ah = a1.plus(dir.mult(ad.divide(two)));
                    SvgPoint halfWay = new SvgPoint(centp.getX().plus(rx.mult(ExprOrNumber.cos(ah))),centp.getY().plus(ry.mult(ExprOrNumber.sin(ah))));
                    // Markers are recorded at the arc's midpoint and end, each with its angle
                    // offset by the direction.
                    pp.addMarkerAngle(halfWay, ah.minus(dir.mult(new ExprOrNumber(null,Math.PI).divide(two))));
                    pp.addMarkerAngle(cp, ah.minus(dir.mult(new ExprOrNumber(null,Math.PI))));
                    // The arc is drawn as a circle of the larger radius, squashed on the other
                    // axis. For rx=20 and ry=10: r=20, sx=1, sy=0.5.
                    ExprOrNumber r = rx.getNumber() > ry.getNumber()?rx:ry;
                    ExprOrNumber sx = rx.getNumber() > ry.getNumber()?one:rx.divide(ry);
                    ExprOrNumber sy = rx.getNumber() > ry.getNumber()?ry.divide(rx):one;

                    if(w != null) {
                        // Translate, rotate and scale put the circle onto the ellipse. They are
                        // undone afterwards in reverse order so later commands draw in the
                        // original space.
                        ctx.translate(w,centp.getX(),centp.getY());
                        ctx.rotate(w,xAxisRotation);
                        ctx.scale(w,sx,sy);
                        // The last argument is 1 minus the sweep flag, which turns sweep flag 1
                        // into 0 for the arc call.
                        ctx.arc(w,new ExprOrNumber(null,0d),new ExprOrNumber(null,0d),r,a1,a1.plus(ad),one.minus(sweepFlag));
                        ctx.scale(w,one.divide(sx),one.divide(sy));
                        ctx.rotate(w,xAxisRotation.mult(new ExprOrNumber(null,-1d)));
                        ctx.translate(w,centp.getX().mult(new ExprOrNumber(null,-1d)),centp.getY().mult(new ExprOrNumber(null,-1d)));
                    }

                    // The extent is estimated from 50 sampled points on the circle, from a1
                    // through ad, mapped by the same translate, rotate and scale as the drawing.
                    List<SvgPoint> points = SvgUtil.pointsOnACircle(new SvgPoint(new ExprOrNumber(null,0d),new ExprOrNumber(null,0d)),r,a1,ad,50);
                    AffineTransform transform = new AffineTransform();
                    transform.translate(centp.getX().getNumber(), centp.getY().getNumber());
                    transform.rotate(xAxisRotation.getNumber());
                    transform.scale(sx.getNumber(), sy.getNumber());
                    // The matrix string lists the AffineTransform entries in SVG matrix(a b c d e
                    // f) order: scaleX, shearY, shearX, scaleY, translateX, translateY.
                    SvgMatrix matrixTransform = new SvgMatrix(transform.getScaleX() + " "+transform.getShearY()+" "+transform.getShearX()+" "+transform.getScaleY()+" "+transform.getTranslateX() + " "+ transform.getTranslateY());
                    for(SvgPoint p: points) {
                        matrixTransform.applyToPoint(p);
                        bb.addPoint(p.getX(),p.getY());
                    }
                }
                continue;
            } else if (command.getExpression().matches("(Z|z)")) {
                // Dashes close the subpath with one more dashed line, as closePath would draw a
                // solid one back to the last dash's start.
                if (dashed) lineTo(w, ctx, scale, true, pp.getCurrent(), pp.getStart());
                else if(w != null) ctx.closePath(w);
                // After Z the current point returns to the subpath start, so relative coordinates
                // that follow are measured from there.
                pp.setCurrent(pp.getStart());
            }
        }
        // The element's own transform attribute is applied to the measured box. The drawing calls
        // above write untransformed coordinates.
        SvgProperty transform = this.getAttribute("transform");
        if(transform.hasValue()) {
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }

        return bb;
    }

    /**
     * Does nothing without a writer. A dashed walk passes both endpoints to ctx.dashLineTo;
     * otherwise only the scaled end point is written.
     */
    private void lineTo(Writer w, Ctx ctx, SvgScale scale, boolean dashed, SvgPoint from, SvgPoint to) throws IOException {
        if(w == null) return;
        if(dashed) ctx.dashLineTo(w, scale, from, to);
        else ctx.lineTo(w, to.getX().mult(scale.getScaleX()), to.getY().mult(scale.getScaleY()));
    }

    /**
     * Same dispatch as lineTo. The dashed form gets the unscaled points plus the scale, while the
     * plain form gets each control and end coordinate already multiplied.
     */
    private void bezierCurveTo(Writer w, Ctx ctx, SvgScale scale, boolean dashed, SvgPoint from, SvgPoint cp1, SvgPoint cp2, SvgPoint to) throws IOException {
        if(w == null) return;
        if(dashed) ctx.dashBezierCurveTo(w, scale, from, cp1, cp2, to);
        else ctx.bezierCurveTo(w, cp1.getX().mult(scale.getScaleX()), cp1.getY().mult(scale.getScaleY()), cp2.getX().mult(scale.getScaleX()), cp2.getY().mult(scale.getScaleY()), to.getX().mult(scale.getScaleX()), to.getY().mult(scale.getScaleY()));
    }

    /**
     * Quadratic counterpart of bezierCurveTo, with one control point.
     */
    private void quadraticCurveTo(Writer w, Ctx ctx, SvgScale scale, boolean dashed, SvgPoint from, SvgPoint cp, SvgPoint to) throws IOException {
        if(w == null) return;
        if(dashed) ctx.dashQuadraticCurveTo(w, scale, from, cp, to);
        else ctx.quadraticCurveTo(w, cp.getX().mult(scale.getScaleX()), cp.getY().mult(scale.getScaleY()), to.getX().mult(scale.getScaleX()), to.getY().mult(scale.getScaleY()));
    }

    private ExprOrNumber magnitude(SvgPoint v) {
        return ExprOrNumber.sqrt(ExprOrNumber.pow(v.getX(), 2d).plus(ExprOrNumber.pow(v.getY(), 2d)));
    }

    /**
     * Cosine of the angle between u and v: dot product over product of lengths. For u=(1,0) and
     * v=(0,1) the dot product is 0, giving 0.
     */
    private ExprOrNumber ratio(SvgPoint u, SvgPoint v) {
        return u.getX().mult(v.getX()).plus(u.getY().mult(v.getY())).divide(
                magnitude(u).mult(magnitude(v)));
    }

    /**
     * Signed angle from u to v, negative when the cross product u.x·v.y − u.y·v.x is below zero.
     * For u=(1,0) and v=(0,−1): −1 < 0, so the result is −acos(0) = −π/2. Returns null unless all
     * four coordinates are numbers.
     */
    private ExprOrNumber angle(SvgPoint u, SvgPoint v) {
        if(SvgUtil.isNumber(u.getX(),u.getY(),v.getX(),v.getY())) {
            return (u.getX().mult(v.getY()).getNumber() < u.getY().mult(v.getX()).getNumber()?
                    new ExprOrNumber(null,-1d):new ExprOrNumber(null,1d)).mult(ExprOrNumber.acos(ratio(u, v)));
        } else {
            return null;
        }
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        try {
            // A display:none element contributes an empty box and is not walked.
            if (this.getStyle("display").getValue().equals("none")) {
                return new BoundingBox();
            }
            // Passing a null writer means no output is produced, so the IOException below is only
            // rethrown unchecked.
            return path(null, ctx);
        } catch (IOException e) {
            throw new RuntimeException("IOException thrown from bounding box code. This should never happen.", e);
        }
    }

    @Override
    public ArrayList<SvgPointAngle> getMarkers(Ctx ctx) {
        // Points and angles are paired by index, so the angle list must hold at least as many
        // entries as the point list.
        ArrayList<ExprOrNumber> angles = this.pathParser.getMarkerAngles();
        ArrayList<SvgPoint> points = this.pathParser.getMarkerPoints();
        ArrayList<SvgPointAngle> result = new ArrayList<SvgPointAngle>();
        for (int i = 0; i < points.size(); i++) {
            result.add(new SvgPointAngle(points.get(i), angles.get(i)));
        }
        return result;
    }

}
