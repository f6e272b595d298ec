/*
 * Checks that bounds over curves whose control points hold a script expression are written as
 * script that tests each extremum's parameter before using it.
 */
package com.solmeno.shape.svg;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundingBoxTest {

    @Test
    public void symbolicCurveExtremaAreRangeCheckedByTheScript() {
        ExprOrNumber zero = new ExprOrNumber(null, 0.0), ten = new ExprOrNumber(null, 10.0), h = new ExprOrNumber("data.h", null);
        // With h=5 the x root divides by zero; the script must then keep the end points.
        BoundingBox quadratic = new BoundingBox();
        quadratic.addQuadraticCurve(zero, zero, h, ten, ten, zero);
        BoundingBox cubic = new BoundingBox();
        cubic.addBezierCurve(zero, zero, zero, h, ten, h, ten, zero);
        // Each of these four bounds depends on h (the quadratic's x control point, the cubic's two
        // y control points), so each must carry the range check.
        for (ExprOrNumber bound : new ExprOrNumber[] {quadratic.getX(), quadratic.getX2(), cubic.getY(), cubic.getY2()}) {
            assertTrue(bound.getExpression(), bound.getExpression().contains(">=0&&"));
        }
    }
}
