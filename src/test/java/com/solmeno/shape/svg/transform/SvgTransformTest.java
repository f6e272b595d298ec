/*
 * Checks how SvgTransform parses SVG transform lists, maps bounding boxes and points through them,
 * and rejects malformed input. The parts of a list are applied right to left, so the last part
 * acts on a point first. The helpers build values that hold only numbers. Template placeholders
 * such as {{cx}} instead stay symbolic as data expressions.
 */
package com.solmeno.shape.svg.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;

import org.junit.Test;

public class SvgTransformTest {

    private static BoundingBox box(double x1, double y1, double x2, double y2) {
        // A null expression makes each coordinate a plain number.
        return new BoundingBox(new ExprOrNumber(null, x1), new ExprOrNumber(null, y1),
                new ExprOrNumber(null, x2), new ExprOrNumber(null, y2));
    }

    private static void assertBox(BoundingBox b, double x1, double y1, double x2, double y2) {
        assertEquals(x1, b.getX().getNumber(), 1e-9);
        assertEquals(y1, b.getY().getNumber(), 1e-9);
        assertEquals(x2, b.getX2().getNumber(), 1e-9);
        assertEquals(y2, b.getY2().getNumber(), 1e-9);
    }

    @Test
    public void mapsBoundingBoxesInOrder() {
        assertBox(new SvgTransform("translate(10 20)").applyToBoundingBox(box(0, 0, 10, 10)), 10, 20, 20, 30);
        // scale(2) runs before the translate, so corner (10,5) becomes (20,10) and then (30,10).
        assertBox(new SvgTransform("translate(10,0) scale(2)").applyToBoundingBox(box(0, 0, 10, 5)), 10, 0, 30, 10);
        // rotate(90) sends (x,y) to (-y,x), so corners (0,5) and (10,5) go to (-5,0) and (-5,10),
        // and the new box spans x from -5 to 0 and y from 0 to 10.
        assertBox(new SvgTransform("rotate(90)").applyToBoundingBox(box(0, 0, 10, 5)), -5, 0, 0, 10);
        assertBox(new SvgTransform("matrix(1 0 0 1 3 4)").applyToBoundingBox(box(0, 0, 1, 1)), 3, 4, 4, 5);
        // An empty box stays empty after mapping.
        assertTrue(new SvgTransform("scale(2)").applyToBoundingBox(new BoundingBox()).isEmpty());
    }

    private static SvgPoint map(String transform, double x, double y) {
        SvgPoint p = new SvgPoint(new ExprOrNumber(null, x), new ExprOrNumber(null, y));
        new SvgTransform(transform).applyToPoint(p);
        return p;
    }

    @Test
    public void mapsPointsThroughTheLastPartFirst() {
        // The x value 1 is scaled to 2 and then shifted to 12.
        assertEquals(12, map("translate(10,0) scale(2)", 1, 0).getX().getNumber(), 1e-9);
        // Rotating about (1,1): (0,0) is offset to (-1,-1), turns to (1,-1), and moves back to
        // (2,0).
        SvgPoint p = map("rotate(90 1 1)", 0, 0);
        assertEquals(2, p.getX().getNumber(), 1e-9);
        assertEquals(0, p.getY().getNumber(), 1e-9);
        // A centre given by the template is kept as an expression.
        assertTrue(map("rotate(90 {{cx}} 0)", 0, 0).getX().getExpression().contains("data.cx"));
        // A single templated factor also serves as the y scale.
        assertEquals("data.s", new SvgScale("{{s}}").getScaleY().getExpression());
    }

    @Test
    public void refusesUnknownTransforms() {
        // A capitalised name, an unknown name and a three-value matrix must each make the
        // constructor throw.
        for (String s : new String[] {"Scale(2)", "spin(3)", "matrix(1 2 3)"}) {
            try {
                new SvgTransform(s);
                fail(s);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
