package com.solmeno.shape.svg.transform;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgUtil;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Applies a translation to a path.
 * This will move the path to a new x,y coordinate.
 */
public class SvgTranslate implements SvgTransformAttribute {

    /**
     * Holds the x and y offsets; the y value comes from however SvgUtil.createPoint fills a
     * missing second value.
     */
    private SvgPoint point;

    public SvgTranslate(String s) {
        point = SvgUtil.createPoint(s);
    }

    public void apply(Writer w, Ctx ctx) throws IOException {
        ctx.translate(w, point.getX(), point.getY());
    }

    public void applyToPoint(SvgPoint p) {
        // the translation is the last two values of the matrix
        // so we just generate the matrix vector and apply to the point
        List<ExprOrNumber> translate = SvgUtil.toNumberArray(SvgUtil.toExpr("1.0 0.0 0.0 1.0 %s %s", point.getX(), point.getY()));
        // For example, offsets 5 and 7 give the matrix 1 0 0 1 5 7, which moves (2,3) to (7,10).
        p.applyTransform(translate);
    }

    public SvgPoint getPoint() {
        return point;
    }

    public void updateAffineTransform(AffineTransform t) {
        // The AWT transform is translated only when both offsets are numbers.
        if (SvgUtil.isNumber(point.getX(), point.getY())) {
            t.translate(point.getX().getNumber(), point.getY().getNumber());
        }
    }
}
