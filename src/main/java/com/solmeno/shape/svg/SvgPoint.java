/*
 * Holds a 2D point whose coordinates are ExprOrNumber values, so each coordinate is either a plain
 * number or expression text. angleTo and applyTransform compute directly when SvgUtil.isNumber
 * accepts every operand, and otherwise build an expression string through SvgUtil.toExpr.
 * applyTransform changes the point in place, and the other methods leave it unchanged.
 */
package com.solmeno.shape.svg;

import java.util.List;

public class SvgPoint {
    
    private ExprOrNumber x;
    private ExprOrNumber y;
    
    public SvgPoint(ExprOrNumber x, ExprOrNumber y) {
        this.x = x;
        this.y = y;
    }
    
    public ExprOrNumber getX() {
        return x;
    }
    
    public ExprOrNumber getY() {
        return y;
    }
    
    /**
     * Returns the angle in radians from this point to p, as atan2 of the y difference over the x
     * difference; from (0,0) to (1,1) this gives pi/4. The expression branch emits the same
     * formula as text.
     */
    public ExprOrNumber angleTo(SvgPoint p) {
        if(SvgUtil.isNumber(p.getX(), p.getY(), x, y)) {
            return new ExprOrNumber(null,
                Math.atan2(
                    p.getY().getNumber() - getY().getNumber(),
                    p.getX().getNumber() - getX().getNumber()
                )
            );
        }
        return new ExprOrNumber(
            SvgUtil.toExpr(
                "(Math.atan2(%s-%s,%s-%s))", p.getY(), getY(), p.getX(), getX()
            ), 
            null
        );
    }
    
    @Override
    public String toString() {
        return "SvgPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
    
    /**
     * Applies an affine matrix given as six entries a,b,c,d,e,f, so x' = a*x + c*y + e and y' =
     * b*x + d*y + f. With (2,0,0,3,10,20), the point (1,1) becomes (12,23). A list of any other
     * size throws before the point changes.
     */
    public void applyTransform(List<ExprOrNumber> transform) {
        if(transform.size() != 6) {
            throw new IllegalArgumentException(String.format(
                "Expected 6 arguments for a transform:%s",
                transform.toString()
            ));
        }
        ExprOrNumber xp;
        if(SvgUtil.isNumber(x, y, transform.get(0), transform.get(2), transform.get(4))) {
            xp = new ExprOrNumber(
                null,
                x.getNumber() * transform.get(0).getNumber() +
                    y.getNumber() * transform.get(2).getNumber() +
                    transform.get(4).getNumber()
            );
        } else {
            xp = new ExprOrNumber(
                SvgUtil.toExpr(
                    "(%s*%s + %s*%s + %s)",
                    x,
                    transform.get(0),
                    y,
                    transform.get(2),
                    transform.get(4)
                ),
                null
            );
        }
        ExprOrNumber yp;
        if(SvgUtil.isNumber(x, y, transform.get(1), transform.get(3), transform.get(5))) {
            yp = new ExprOrNumber(
                null,
                x.getNumber() * transform.get(1).getNumber() +
                    y.getNumber() * transform.get(3).getNumber() +
                    transform.get(5).getNumber()
            );
        } else {
            yp = new ExprOrNumber(
                SvgUtil.toExpr(
                    "(%s*%s + %s*%s + %s)",
                    x,
                    transform.get(1),
                    y,
                    transform.get(3),
                    transform.get(5)
                ),
                null
            );
        }
        // Both new coordinates are computed before either field is replaced, so yp uses the
        // original x rather than the transformed one.
        x = xp;
        y = yp;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SvgPoint)) return false;
        
        SvgPoint svgPoint = (SvgPoint) o;
        
        // Compares both fields with null checks, and hashCode combines the same two fields so
        // equal points hash alike.
        if (x != null ? !x.equals(svgPoint.x) : svgPoint.x != null) return false;
        if (y != null ? !y.equals(svgPoint.y) : svgPoint.y != null) return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = x != null ? x.hashCode() : 0;
        result = 31 * result + (y != null ? y.hashCode() : 0);
        return result;
    }
    
}
