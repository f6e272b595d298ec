package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ExprOrNumberTest {

    /**
     * A plain number with no expression.
     */
    private static ExprOrNumber num(double d) {
        return new ExprOrNumber(null, d);
    }

    @Test
    public void foldsNumbersAndBuildsExpressionsOtherwise() {
        assertEquals(num(5), num(2).plus(num(3)));
        assertEquals(num(6), num(2).mult(num(3)));
        assertEquals(Double.valueOf(0.5), num(1).divide(num(2)).getNumber());

        ExprOrNumber w = new ExprOrNumber("{{w}}", null);
        // {{w}} is read as data.w, and the sum is kept as a parenthesised expression.
        assertEquals("(data.w+3E0)", w.plus(num(3)).getExpression());
        // A negative number is parenthesised so it never reads as a decrement.
        assertEquals("(data.w-(-2E0))", w.minus(num(-2)).getExpression());
        // max with an expression builds Math.max instead of folding the values.
        assertEquals("(Math.max(data.w,1E0))", ExprOrNumber.max(w, num(1)).getExpression());
    }

    @Test
    public void numbersCompareWithinTheThreshold() {
        // 1e-9 off still counts as equal; 0.001 off does not.
        assertEquals(num(1), num(1 + 1e-9));
        assertNotEquals(num(1), num(1.001));
        // asin of a value a rounding error past 1 is snapped instead of giving NaN.
        assertEquals(num(Math.PI / 2), ExprOrNumber.asin(num(1 + 1e-9)));
    }
}
