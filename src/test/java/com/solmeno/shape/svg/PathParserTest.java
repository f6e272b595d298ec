package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

public class PathParserTest {

    @Test
    public void turnsArcsIntoCubicCurves() {
        // The L after the arc checks that the commands following an arc survive the conversion.
        PathParser arc = new PathParser("M 0 0 A 10 10 0 0 1 20 0 L 20 5");
        PathParser curves = arc.convertPathParser();
        assertFalse(curves.hasArcCommand());

        List<ExprOrNumber> t = curves.getTokens();
        // A half circle needs two cubic segments of at most 120 degrees: M x y C 6 C 6 L x y.
        assertEquals(20, t.size());
        // Token 0 is M and 1-2 are its point; 3 is the first C, with its six numbers in 4-9.
        assertEquals("C", t.get(3).getExpression());
        assertEquals("C", t.get(10).getExpression());
        assertEquals("L", t.get(17).getExpression());
        // The first segment is exactly 120 degrees round the centre (10,0), above the chord for
        // sweep 1; the second ends at the arc's end point.
        assertEquals(15, t.get(8).getNumber(), 1e-6);
        assertEquals(-10 * Math.sin(Math.PI / 3), t.get(9).getNumber(), 1e-6);
        assertEquals(20, t.get(15).getNumber(), 1e-6);
        assertEquals(0, t.get(16).getNumber(), 1e-6);

        // Sweep 0 goes round the other side.
        t = new PathParser("M 0 0 A 10 10 0 0 0 20 0").convertPathParser().getTokens();
        // Token 9 is the y of the first segment's end.
        assertEquals(10 * Math.sin(Math.PI / 3), t.get(9).getNumber(), 1e-6);
    }
}
