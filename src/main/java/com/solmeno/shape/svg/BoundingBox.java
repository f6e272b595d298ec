/*
 * Tracks the smallest box around points and quadratic or cubic Bézier curves whose coordinates may
 * be plain numbers or symbolic expressions. Every add call ends in addPoint, which widens the
 * lower corner (x1, y1) and the upper corner (x2, y2) on each axis. Numbers are compared directly,
 * while symbolic values are wrapped in min or max expressions. The curve methods add both end
 * points, then solve the derivative on each axis for the parameter t of an extremum and add the
 * curve's value there, so bulges past the end points count.
 */
package com.solmeno.shape.svg;

public class BoundingBox {
    /**
     * Lower x bound; it stays null until an x value is added, which isEmpty and getWidth test for.
     */
    private ExprOrNumber x1;
    private ExprOrNumber y1;
    private ExprOrNumber x2;
    private ExprOrNumber y2;

    /**
     * Corners may come in any order: (5,0) then (1,3) leaves x from 1 to 5 and y from 0 to 3.
     */
    public BoundingBox(ExprOrNumber x1, ExprOrNumber y1, ExprOrNumber x2, ExprOrNumber y2) {
        addPoint(x1, y1);
        addPoint(x2, y2);
    }

    public BoundingBox() {
    }

    public ExprOrNumber getX() {
        return x1;
    }

    public ExprOrNumber getY() {
        return y1;
    }

    public ExprOrNumber getY2() {
        return y2;
    }

    public ExprOrNumber getX2() {
        return x2;
    }

    /**
     * True while either axis lacks a value, which is still the case after only addX or only addY
     * calls.
     */
    public boolean isEmpty() {
        return getX() == null ||
                getY() == null ||
                getX2() == null ||
                getY2() == null;
    }

    /**
     * Numeric corners give x2 minus x1, so 2 and 7 give 5; otherwise an expression for the
     * difference is returned, and an axis with no values yields 0.
     */
    public ExprOrNumber getWidth() {
        if(x2 != null && x1 != null) {
            if(SvgUtil.isNumber(x2, x1)) {
                return new ExprOrNumber(null, x2.getNumber() - x1.getNumber());

            } else {
                return new ExprOrNumber(SvgUtil.toExpr("(%s-%s)", x2,x1), null);
            }
        } else {
            return new ExprOrNumber(null, 0.0);
        }
    }


    public ExprOrNumber getHeight() {
        if(y2 != null && y1 != null) {
            if(SvgUtil.isNumber(y2, y1)) {
                return new ExprOrNumber(null, y2.getNumber() - y1.getNumber());

            } else {
                return new ExprOrNumber(SvgUtil.toExpr("(%s-%s)", y2, y1), null);
            }
        } else {
            return new ExprOrNumber(null, 0.0);
        }
    }

    /**
     * A null coordinate leaves its axis untouched, which addX and addY rely on to update a single
     * axis.
     */
    public void addPoint(ExprOrNumber x, ExprOrNumber y) {
        if(x != null) {
            // The first value on an axis becomes both its lower and upper bound, so the
            // comparisons below always have a bound to compare against.
            if(x1 == null || x2 == null) {
                x1 = x;
                x2 = x;
            }
            if(SvgUtil.isNumber(x, x1)) {
                if(x.getNumber() < x1.getNumber()) {
                    x1 = x;
                }
            } else {
                // When either side is symbolic the order can't be decided here, so the bound
                // becomes a min expression that the script evaluates later.
                x1 = ExprOrNumber.min(x, x1);
            }
            if(SvgUtil.isNumber(x, x2)) {
                if(x.getNumber() > x2.getNumber()) {
                    x2 = x;
                }
            } else {
                x2 = ExprOrNumber.max(x, x2);
            }
        }
        if(y != null) {
            if(y1 == null || y2 == null) {
                y1 = y;
                y2= y;
            }
            if(SvgUtil.isNumber(y, y1)) {
                if(y.getNumber() < y1.getNumber()) {
                    y1 = y;
                }
            } else {
                y1 = ExprOrNumber.min(y1, y);
            }

            if(SvgUtil.isNumber(y, y2)) {
                if(y.getNumber() > y2.getNumber()) {
                    y2 = y;
                }
            } else {
                y2 = ExprOrNumber.max(y, y2);
            }
        }
    }

    public void addX(ExprOrNumber x) {
        addPoint(x, null);
    }

    public void addY(ExprOrNumber y) {
        addPoint(null, y);
    }

    /**
     * Adding both corners of the other box covers it entirely; addPoint skips any of its bounds
     * that are null.
     */
    public void addBoundingBox(BoundingBox bb) {
        addPoint(bb.x1, bb.y1);
        addPoint(bb.x2, bb.y2);
    }

    /**
     * For x control values 0, 10, 0, t is 0.5 and the curve reaches 5 there, widening the box
     * beyond both end points.
     */
    public void addQuadraticCurve(
            ExprOrNumber p0x, ExprOrNumber p0y,
            ExprOrNumber p1x, ExprOrNumber p1y,
            ExprOrNumber p2x, ExprOrNumber p2y) {
        addPoint(p0x, p0y);
        addPoint(p2x, p2y);

        ExprOrNumber tx = base2Root(p0x, p1x, p2x);
        // NaN or infinite roots fail this range check and are skipped. A symbolic t is
        // range-checked by the script, which takes the start point when it fails.
        if(tx.isNumber() && tx.getNumber() >= 0 && tx.getNumber() <= 1) {
            addX(quadraticCurve(tx, p0x, p1x, p2x));
        } else if (!tx.isNumber()) {
            addX(onCurve(tx, quadraticCurve(tx, p0x, p1x, p2x), p0x));
        }

        ExprOrNumber ty = base2Root(p0y, p1y, p2y);
        if(ty.isNumber() && ty.getNumber() >= 0 && ty.getNumber() <= 1) {
            addY(quadraticCurve(ty, p0y, p1y, p2y));
        } else if (!ty.isNumber()) {
            addY(onCurve(ty, quadraticCurve(ty, p0y, p1y, p2y), p0y));
        }
    }
    /**
     * The curve's value at a symbolic t when the script finds t within 0..1, else the start point,
     * which is already in the box; a NaN or infinite t fails the check too.
     */
    private ExprOrNumber onCurve(ExprOrNumber t, ExprOrNumber value, ExprOrNumber start) {
        return new ExprOrNumber(SvgUtil.toExpr("((%s>=0&&%s<=1)?%s:%s)", t, t, value, start), null);
    }
    /**
     * Sets the quadratic's derivative to zero, giving t = (p0 - p1) / (p0 - 2·p1 + p2); a control
     * value midway between the ends makes the divisor zero.
     */
    private ExprOrNumber base2Root(ExprOrNumber start, ExprOrNumber control, ExprOrNumber end) {
        return start.minus(control).divide(start.minus(new ExprOrNumber(null, 2.0).mult(control)).plus(end));
    }
    /**
     * Evaluates (1-t)²·p0 + 2(1-t)t·p1 + t²·p2 at t.
     */
    private ExprOrNumber quadraticCurve(ExprOrNumber t, ExprOrNumber start, ExprOrNumber control, ExprOrNumber end) {
        ExprOrNumber mt = new ExprOrNumber(null, 1.0).minus(t);
        return mt.mult(mt).mult(start).plus(new ExprOrNumber(null, 2.0).mult(mt).mult(t).mult(control)).plus(t.mult(t).mult(end));
    }

    /**
     * Roots of the cubic's derivative by the quadratic formula, t = (tl ± tr) / dn. For values 0,
     * 3, 0, 0: tl is 6, the discriminant 9, dn 9, so t is 1/3 or 1. A negative discriminant yields
     * NaN roots, which the callers' range check drops.
     */
    private ExprOrNumber[] base3Roots(ExprOrNumber p0, ExprOrNumber p1, ExprOrNumber p2, ExprOrNumber p3) {
        ExprOrNumber tl = new ExprOrNumber(null,-1.0).mult(p0).plus(new ExprOrNumber(null, 2.0).mult(p1)).minus(p2);
        ExprOrNumber tr;
        ExprOrNumber discriminant = new ExprOrNumber(null,-1.0).mult(p0).mult(p2.minus(p3)).plus(p1.mult(p1)).minus(p1.mult(p2.plus(p3))).plus(p2.mult(p2));
        if(discriminant.isNumber()) {
            tr = new ExprOrNumber(null, -Math.sqrt(discriminant.getNumber()));
        } else {
            tr = new ExprOrNumber(SvgUtil.toExpr("(-Math.sqrt(%s))", discriminant), null);
        }
        ExprOrNumber dn = new ExprOrNumber(null, -1.0).mult(p0).plus(new ExprOrNumber(null, 3.0).mult(p1)).minus(new ExprOrNumber(null, 3.0).mult(p2)).plus(p3);
        return new ExprOrNumber[]{tl.plus(tr).divide(dn), tl.minus(tr).divide(dn)};
    }

    /**
     * Evaluates (1-t)³·p0 + 3(1-t)²t·p1 + 3(1-t)t²·p2 + t³·p3; with 0, 3, 0, 0 at t = 1/3 this
     * gives 4/3.
     */
    private ExprOrNumber cubicCurve(ExprOrNumber t, ExprOrNumber start, ExprOrNumber control1, ExprOrNumber control2, ExprOrNumber end) {
        ExprOrNumber mt = new ExprOrNumber(null, 1.0).minus(t);
        return mt.mult(mt).mult(mt).mult(start)
                .plus(new ExprOrNumber(null, 3.0).mult(mt).mult(mt).mult(t).mult(control1))
                .plus(new ExprOrNumber(null, 3.0).mult(mt).mult(t).mult(t).mult(control2))
                .plus(t.mult(t).mult(t).mult(end));
    }

    /**
     * Each axis has up to two derivative roots, and each one inside 0..1 adds the curve's value
     * there; for x values 0, 3, 0, 0, the roots 1/3 and 1 add 4/3 and 0, so x spans 0 to 4/3.
     */
    public void addBezierCurve(
            ExprOrNumber p0x, ExprOrNumber p0y,
            ExprOrNumber p1x, ExprOrNumber p1y,
            ExprOrNumber p2x, ExprOrNumber p2y,
            ExprOrNumber p3x, ExprOrNumber p3y) {
        addPoint(p0x, p0y);
        addPoint(p3x, p3y);

        ExprOrNumber[] tx = base3Roots(p0x, p1x, p2x, p3x);
        for(ExprOrNumber t : tx) {
            if(t.isNumber() && t.getNumber() >= 0 && t.getNumber() <= 1) {
                addX(cubicCurve(t, p0x, p1x, p2x, p3x));

            } else if (!t.isNumber()){
                addX(onCurve(t, cubicCurve(t, p0x, p1x, p2x, p3x), p0x));
            }
        }

        ExprOrNumber[] ty = base3Roots(p0y, p1y, p2y, p3y);
        for(ExprOrNumber t : ty) {
            if(t.isNumber() && t.getNumber() >= 0 && t.getNumber() <= 1) {
                addY(cubicCurve(t,p0y, p1y, p2y, p3y));
            } else if (!t.isNumber()) {
                addY(onCurve(t, cubicCurve(t, p0y, p1y, p2y, p3y), p0y));
            }
        }
    }
}
