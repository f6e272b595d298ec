/*
 * Parses an SVG transform attribute string into an ordered list of transform parts and applies
 * them as one transform. The constructor splits the string into calls like "rotate(45)" and builds
 * one part per call. apply writes the parts in list order, while applyToPoint runs them from last
 * to first, following SVG's rule that the rightmost transform acts on coordinates first.
 * updateAffineTransform concatenates the parts into an AWT transform, which applyToBoundingBox
 * uses to map box corners.
 */
package com.solmeno.shape.svg.transform;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgUtil;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgTransform implements SvgTransformAttribute {

    private ArrayList<SvgTransformAttribute> transforms = new ArrayList<SvgTransformAttribute>();

    /**
     * TYPE captures the name before the parenthesis, and VALUE captures everything inside up to
     * the final closing parenthesis.
     */
    private static Pattern TYPE = Pattern.compile("^(\\w+)\\(.+\\)$");
    private static Pattern VALUE = Pattern.compile("^\\w+\\((.+)\\)$");

    public SvgTransform(String s) {
        // Splits at a space followed by a lowercase letter, so "translate(10 20) rotate(45)"
        // yields "translate(10 20)" and "rotate(45)".
        String[] transformArray = SvgUtil.compressSpaces(s).trim().split("\\s(?=[a-z])");
        for(String t: transformArray) {
            Matcher typeMatcher = TYPE.matcher(t);
            Matcher valueMatcher = VALUE.matcher(t);
            // Both patterns must match each piece; otherwise the whole input string is reported in
            // the exception.
            if(!typeMatcher.matches() || !valueMatcher.matches()) {
                throw new IllegalArgumentException("Unexpected transform values:"+s);
            }
            String type = typeMatcher.group(1);
            String value = valueMatcher.group(1);

            if(type.equals("matrix")) {
                transforms.add(new SvgMatrix(value));
            } else if(type.equals("rotate")) {
                transforms.add(new SvgRotate(value));
            } else if(type.equals("scale")) {
                transforms.add(new SvgScale(value));
            } else if(type.equals("translate")) {
                transforms.add(new SvgTranslate(value));
            } else if(type.equals("skewX")) {
                transforms.add(new SvgSkewX(value));
            } else if(type.equals("skewY")) {
                transforms.add(new SvgSkewY(value));
            } else {
                throw new IllegalArgumentException("Unexpected transform type:"+type);
            }
        }
    }

    public void apply(Writer w, Ctx ctx) throws IOException {
        for(SvgTransformAttribute t: transforms) {
            t.apply(w, ctx);
        }
    }

    public void applyToPoint(SvgPoint p) {
        // The last part of the list is the nearest to the point, so it is applied first.
        for(int i = transforms.size() - 1; i >= 0; i--) {
            transforms.get(i).applyToPoint(p);
        }
    }

    /**
     * Returns the internal list itself, so changes to it alter this transform.
     */
    public List<SvgTransformAttribute> getTransforms() {
        return transforms;
    }

    /**
     * Maps the corners of a BoundingBox through the combined transform and
     * returns the box enclosing the transformed corners.
     */
    public BoundingBox applyToBoundingBox(BoundingBox b) {
        BoundingBox bb = new BoundingBox();
        // If any edge is unset, an empty box is returned without transforming anything.
        if(b.getX() == null || b.getY() == null || b.getX2() == null || b.getY2() == null) {
            return bb;
        }
        AffineTransform t = new AffineTransform();
        updateAffineTransform(t);

        // Builds the SVG matrix order a b c d e f from the AWT fields, so translate(10 20) becomes
        // "1.0 0.0 0.0 1.0 10.0 20.0".
        SvgMatrix matrixTransform = new SvgMatrix(t.getScaleX()+" "+t.getShearY()+" "+t.getShearX()+" "+t.getScaleY()+" "+t.getTranslateX()+" "+t.getTranslateY());

        SvgPoint c1 = new SvgPoint(b.getX(), b.getY());
        SvgPoint c2 = new SvgPoint(b.getX2(), b.getY());
        SvgPoint c3 = new SvgPoint(b.getX(), b.getY2());
        SvgPoint c4 = new SvgPoint(b.getX2(), b.getY2());

        // all four corners are needed, since after a rotation any of them may end up on the outer edge
        for(SvgPoint p: new SvgPoint[] { c1, c2, c3, c4 } ) {
            matrixTransform.applyToPoint(p);
            bb.addPoint(p.getX(), p.getY());
        }

        return bb;
    }

    /**
     * Each part concatenates onto t in list order, so the last part acts on points first, matching
     * applyToPoint.
     */
    public void updateAffineTransform(AffineTransform t) {
        for(SvgTransformAttribute part: transforms) {
            part.updateAffineTransform(t);
        }
    }
}
