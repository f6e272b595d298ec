/*
 * Holds a coordinate either as a number or as expression text, and lets callers do arithmetic
 * without caring which. Each operation folds its operands into a new number when SvgUtil.isNumber
 * accepts them; otherwise it builds a parenthesized expression through SvgUtil.toExpr, so symbolic
 * parts grow into one formula. getExpression is how any value, numeric or not, is rendered as
 * text. No shown method changes an instance after construction; every operation returns a new one.
 */
package com.solmeno.shape.svg;

public class ExprOrNumber {
    /**
     * The constructor lets both or neither field be set; getExpression prefers the number, and
     * isNumber and isExpression are checked independently.
     */
    private Double number;
    private String expression;

    @Override
    public String toString() {
        return "ExprOrNumber{" +
                "number=" + number +
                ", expression='" + expression + '\'' +
                '}';
    }

    public ExprOrNumber(String expression, Double number) {
        this.number = number;
        this.expression = expression;
    }

    public Double getNumber() {
        return number;
    }

    /**
     * Numbers go through SvgUtil.toScientificNotation with argument 7. A negative is wrapped in
     * parentheses so that, placed after an operator, its sign can't merge with it, as a minus
     * followed by -3 would.
     */
    public String getExpression() {
        if( isNumber() ) {
            if(number<0) {
                return String.format("(%s)", SvgUtil.toScientificNotation( number, 7 ));
            } else
                return SvgUtil.toScientificNotation( number, 7 );
        }else
            return expression;
    }

    public boolean isExpression() {
        return expression != null;
    }

    public boolean isNumber() {
        return number != null;
    }

    /**
     * Expressions must match exactly, while numbers only need to satisfy SvgUtil.similar, so two
     * values can be equal without holding identical doubles.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExprOrNumber)) return false;

        ExprOrNumber that = (ExprOrNumber) o;

        if (expression != null ? !expression.equals(that.expression) : that.expression != null)
            return false;
        if (number != null ? (that.number == null || !SvgUtil.similar(number, that.number)) : that.number != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Numbers equal within a tolerance must hash alike, so only whether there is one counts.
        int result = number != null ? 1 : 0;
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        return result;
    }

    /**
     * Like minus, mult and divide: 2 plus 3 folds to 5; if either side is symbolic, the result is
     * the text (a+b) built from both operands.
     */
    public ExprOrNumber plus(ExprOrNumber other) {
        ExprOrNumber result;
        if(SvgUtil.isNumber(this, other)) {
            result = new ExprOrNumber(null, getNumber() + other.getNumber());
        } else {
            result = new ExprOrNumber(SvgUtil.toExpr( "(%s+%s)",this, other ), null);
        }
        return result;
    }

    public ExprOrNumber minus(ExprOrNumber other) {
        ExprOrNumber result;
        if(SvgUtil.isNumber(this, other)) {
            result = new ExprOrNumber(null, getNumber() - other.getNumber());
        } else {
            result = new ExprOrNumber(SvgUtil.toExpr( "(%s-%s)",this, other ), null);
        }
        return result;
    }

    public ExprOrNumber mult(ExprOrNumber other) {
        ExprOrNumber result;
        if(SvgUtil.isNumber(this, other)) {
            result = new ExprOrNumber(null, getNumber() * other.getNumber());
        } else {
            result = new ExprOrNumber(SvgUtil.toExpr("(%s*%s)", this, other), null);
        }
        return result;
    }

    /**
     * A numeric zero divisor follows double arithmetic, so 1/0 gives infinity and 0/0 gives NaN;
     * BoundingBox's range checks then reject these.
     */
    public ExprOrNumber divide(ExprOrNumber other) {
        ExprOrNumber result;
        if(SvgUtil.isNumber(this, other)) {
            result = new ExprOrNumber(null, getNumber() / other.getNumber());
        } else {
            result = new ExprOrNumber(SvgUtil.toExpr("(%s/%s)", this, other), null);
        }
        return result;
    }

    /**
     * The power is wrapped as a numeric value so that it is rendered like every other number in
     * the expression.
     */
    public static ExprOrNumber pow(ExprOrNumber e, Double power) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.pow(e.getNumber(), power));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.pow(%s,%s))", e, new ExprOrNumber(null, power)), null);
        }
    }

    public static ExprOrNumber sqrt(ExprOrNumber e) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.sqrt(e.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.sqrt(%s))", e), null);
        }
    }

    public static ExprOrNumber abs(ExprOrNumber e) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.abs(e.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.abs(%s))", e), null);
        }
    }

    public static ExprOrNumber cos(ExprOrNumber e) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.cos(e.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.cos(%s))", e), null);
        }
    }

    public static ExprOrNumber sin(ExprOrNumber e) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.sin(e.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.sin(%s))", e), null);
        }
    }

    public static ExprOrNumber tan(ExprOrNumber e) {
        if(e.isNumber()) {
            return  new ExprOrNumber(null, Math.tan(e.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.tan(%s))", e), null);
        }
    }

    /**
     * Values within SvgUtil.similar of ±1 are snapped to exactly ±1, since rounding just past that
     * range would make Math.asin return NaN.
     */
    public static ExprOrNumber asin(ExprOrNumber e){
        if(e.isNumber()) {
            Double number = e.getNumber();
            if(SvgUtil.similar( number, 1.0 )) {
                number = 1.0;
            } else if( SvgUtil.similar( number,-1.0 )) {
                number = -1.0;
            }
            return  new ExprOrNumber(null, Math.asin(number));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.asin(%s))", e), null);
        }
    }

    /**
     * Same snapping as asin, keeping Math.acos from returning NaN for inputs such as 1.0000000001.
     */
    public static ExprOrNumber acos(ExprOrNumber e) {
        if(e.isNumber()) {
            Double number = e.getNumber();
            if(SvgUtil.similar( number, 1.0 )) {
                number = 1.0;
            } else if( SvgUtil.similar( number,-1.0 )) {
                number = -1.0;
            }
            return  new ExprOrNumber(null, Math.acos(number));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.acos(%s))", e), null);
        }
    }

    /**
     * Numbers give the larger value directly; otherwise the choice is deferred to a Math.max
     * expression, as BoundingBox uses for symbolic upper bounds.
     */
    public static ExprOrNumber max(ExprOrNumber a, ExprOrNumber b) {
        if(SvgUtil.isNumber(a, b)) {
            return new ExprOrNumber(null, Math.max(a.getNumber(),b.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.max(%s,%s))", a, b), null);
        }
    }

    public static ExprOrNumber min(ExprOrNumber a, ExprOrNumber b) {
        if(SvgUtil.isNumber(a, b)) {
            return new ExprOrNumber(null, Math.min(a.getNumber(),b.getNumber()));
        } else {
            return new ExprOrNumber(SvgUtil.toExpr("(Math.min(%s,%s))", a, b), null);
        }
    }

}
