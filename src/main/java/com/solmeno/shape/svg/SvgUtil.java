/*
 * Static helpers for the SVG-to-canvas conversion, built around ExprOrNumber values that hold
 * either a parsed number or a script expression. Attribute strings are tokenised into such values
 * and grouped into points or point lists. Tag names are mapped to element classes, and aspectRatio
 * writes translate and scale steps through Ctx to fit a viewBox into a viewport. Circle helpers
 * build points from center, radius and angle. The comparison threshold is kept per thread.
 */
package com.solmeno.shape.svg;

import com.solmeno.shape.svg.element.Circle;
import com.solmeno.shape.svg.element.ClipPath;
import com.solmeno.shape.svg.element.Defs;
import com.solmeno.shape.svg.element.Desc;
import com.solmeno.shape.svg.element.Ellipse;
import com.solmeno.shape.svg.element.Filter;
import com.solmeno.shape.svg.element.Font;
import com.solmeno.shape.svg.element.Fontface;
import com.solmeno.shape.svg.element.G;
import com.solmeno.shape.svg.element.Glyph;
import com.solmeno.shape.svg.element.Line;
import com.solmeno.shape.svg.element.LinearGradient;
import com.solmeno.shape.svg.element.Marker;
import com.solmeno.shape.svg.element.Mask;
import com.solmeno.shape.svg.element.Missingglyph;
import com.solmeno.shape.svg.element.Path;
import com.solmeno.shape.svg.element.Pattern;
import com.solmeno.shape.svg.element.Polygon;
import com.solmeno.shape.svg.element.Polyline;
import com.solmeno.shape.svg.element.RadialGradient;
import com.solmeno.shape.svg.element.Rect;
import com.solmeno.shape.svg.element.Stop;
import com.solmeno.shape.svg.element.Svg;
import com.solmeno.shape.svg.element.SvgElement;
import com.solmeno.shape.svg.element.Symbol;
import com.solmeno.shape.svg.element.TagNotImplemented;
import com.solmeno.shape.svg.element.Text;
import com.solmeno.shape.svg.element.Title;
import com.solmeno.shape.svg.element.Tspan;
import com.solmeno.shape.svg.element.Use;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;

public class SvgUtil {
    private SvgUtil() {
    }

    /**
     * A ThreadLocal gives each thread its own threshold, starting at 1e-6; setDefaultThreshold
     * changes it only for the calling thread.
     */
    private static class DefaultThreshold extends ThreadLocal<Double> {
        @Override
        protected Double initialValue() { return 1e-6; }
    }
    private static final DefaultThreshold defaultThreshold = new DefaultThreshold();

    public static void setDefaultThreshold(double defaultThreshold) {
        SvgUtil.defaultThreshold.set(defaultThreshold);
    }

    /**
     * Builds a scientific pattern with sigFigs-1 optional fraction digits, so 7 gives
     * "0.######E0". It returns null when the English NumberFormat is not a DecimalFormat.
     */
    private static DecimalFormat createFormat(int sigFigs) {
        if (sigFigs < 2)
            throw new IllegalArgumentException("Significant digits should be greater or equal to two.");
        NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
        if (f instanceof DecimalFormat) {
            DecimalFormat d = (DecimalFormat) f;
            String pattern = String.format("0.%sE0", StringUtils.repeat("#", sigFigs - 1));
            d.applyPattern(pattern);
            return d;
        }
        return null;
    }

    /**
     * Example: 0.00125 with 3 digits uses "0.##E0" and yields "1.25E-3".
     */
    public static String toScientificNotation(double value, int sigFigs) {
        return createFormat(sigFigs).format(value);
    }

    /**
     * "(1e-1)" becomes "1E-1" and parses to 0.1. DecimalFormat.parse throws ParseException only
     * when the text does not start with a number, so trailing characters after a leading number
     * are ignored.
     */
    public static Double parseScientificNotation(String value, int sigFigs) throws ParseException {
        value = value.replaceAll("(\\(|\\))", ""); // remove parenthesis
        value = value.replaceAll("e", "E");
        return createFormat(sigFigs).parse(value).doubleValue();
    }

    // Routine to compare if two numbers are within some threshold
    public static boolean similar(double value1, double value2, double threshold) {
        // The bound is inclusive: values exactly threshold apart count as similar.
        return Math.abs(value1 - value2) <= threshold;
    }

    public static boolean similar(double value1, double value2) {
        return similar(value1, value2, defaultThreshold.get());
    }

    /* Takes a string like 2,5 1e-1 and splits it into tokens */
    public static List<ExprOrNumber> toNumberArray(String values) {

        final ArrayList<ExprOrNumber> result = new ArrayList<ExprOrNumber>();
        // Commas act as separators, and whitespace runs collapse before splitting, so "2,5  1e-1"
        // gives the tokens 2, 5 and 1e-1.
        final String[] stringArray = compressSpaces(values.replace(",", " ")).trim().split(" ");
        for (String v: stringArray) {
            ExprOrNumber n;
            try {
                n = new ExprOrNumber(null, parseScientificNotation(v, 7));
            } catch (ParseException e) {
                // A token that does not start with a number is kept as an expression, rewritten by
                // cleanVariable.
                n = new ExprOrNumber(cleanVariable(v), null);
            }
            result.add(n);
        }
        return result;
    }

    public static String cleanVariable(final String variable) {
        // Single quotes become double quotes and semicolons are dropped; a whole-token placeholder
        // such as "{{width}}" becomes "data.width".
        String result = variable.replace("'", "\"").replace(";", "");
        if (result.startsWith("{{") && result.endsWith("}}")) {
            result = String.format("data.%s", result.replaceAll("[{}]", ""));
        }
        return result;
    }

    public static String compressSpaces(final String s) {
        return s.replaceAll("\\s+", " ");
    }

    /**
     * Returns true only if every argument holds a number, and also when none are passed.
     */
    public static boolean isNumber(final ExprOrNumber ... numbers) {
        for (ExprOrNumber n : numbers) if (!n.isNumber()) return false;
        return true;
    }

    public static String toExpr(final String format, final ExprOrNumber ...numbers) {
        final Object[] args = new Object[numbers.length];
        // Each value's expression is cleaned and filled into the format in argument order.
        for (int i = 0; i < numbers.length; ++i) args[i] = cleanVariable(numbers[i].getExpression());
        return String.format(format, args);
    }

    public static SvgPoint createPoint(final String s) {
        final List<ExprOrNumber> args = toNumberArray(s);
        // Any count other than exactly two values yields the origin point (0, 0).
        if (args.size() != 2) return new SvgPoint(new ExprOrNumber(null, 0d), new ExprOrNumber(null, 0d));
        return new SvgPoint(args.get(0), args.get(1));
    }

    public static ArrayList<SvgPoint> createPath(final String s) {
        final List<ExprOrNumber> args = toNumberArray(s);
        final ArrayList<SvgPoint> path = new ArrayList<SvgPoint>();
        // Values are consumed in x,y pairs; an odd count makes args.get(i+1) throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < args.size(); i+=2) {
            path.add(new SvgPoint(args.get(i), args.get(i+1)));
        }
        return path;
    }

    public static SvgElement createElement(final Element node, final Ctx ctx) {
        final SvgElement e;
        String classname = node.nodeName();
        // A namespace prefix is stripped and hyphens removed, so "svg:font-face" maps to
        // "fontface" and "missing-glyph" to "missingglyph".
        classname = classname.replaceAll("^[^:]+:", "");
        classname = classname.replaceAll("-", "");
        if (classname.equals("svg")) {
            e = new Svg(node, ctx);
        } else if (classname.equals("rect")) {
            e = new Rect(node, ctx);
        } else if (classname.equals("g")) {
            e = new G(node, ctx);
        } else if (classname.equals("defs")) {
            e = new Defs(node, ctx);
        } else if (classname.equals("lineargradient")) {
            e = new LinearGradient(node, ctx);
        } else if (classname.equals("circle")) {
            e = new Circle(node, ctx);
        } else if (classname.equals("stop")) {
            e = new Stop(node, ctx);
        } else if (classname.equals("ellipse")) {
            e = new Ellipse(node, ctx);
        } else if (classname.equals("radialgradient")) {
            e = new RadialGradient(node, ctx);
        } else if (classname.equals("line")) {
            e = new Line(node, ctx);
        } else if (classname.equals("path")) {
            e = new Path(node, ctx);
        } else if (classname.equals("polyline")) {
            e = new Polyline(node, ctx);
        } else if (classname.equals("symbol")) {
            e = new Symbol(node, ctx);
        } else if (classname.equals("polygon")) {
            e = new Polygon(node, ctx);
        } else if (classname.equals("marker")) {
            e = new Marker(node, ctx);
        } else if (classname.equals("use")) {
            e = new Use(node, ctx);
        } else if (classname.equals("pattern")) {
            e = new Pattern(node, ctx);
        } else if (classname.equals("clippath")) {
            e = new ClipPath(node, ctx);
        } else if (classname.equals("title")) {
            e = new Title(node, ctx);
        } else if (classname.equals("desc")) {
            e = new Desc(node, ctx);
        } else if (classname.equals("text")) {
            e = new Text(node, ctx);
        } else if (classname.equals("tspan")) {
            e = new Tspan(node, ctx);
        } else if (classname.equals("font")) {
            e = new Font(node, ctx);
        } else if (classname.equals("fontface")) {
            e = new Fontface(node, ctx);
        } else if (classname.equals("glyph")) {
            e = new Glyph(node, ctx);
        } else if (classname.equals("missingglyph")) {
            e = new Missingglyph(node, ctx);
        } else if (classname.equals("mask")) {
            e = new Mask(node, ctx);
        } else if (classname.equals("filter")) {
            e = new Filter(node, ctx);
        } else {
            // Unrecognised tags still get an element object, so this method never returns null.
            e = new TagNotImplemented(node, ctx);
        }
        return e;
    }

    /**
     * Applies a preserveAspectRatio value such as "xMidYMid meet". A leading "defer " is dropped,
     * and alignment and mode default to xMidYMid and meet when absent. It then emits, in order, an
     * alignment or reference translation, a scale, and a viewBox-origin translation.
     */
    public static void aspectRatio(final Writer w,
            final Ctx ctx,
            /* Destination coordinates */
            String aspectRatio, final ExprOrNumber width, ExprOrNumber desiredWidth,
            final ExprOrNumber height, ExprOrNumber desiredHeight,
            /* Source coordinates */
            final ExprOrNumber minX, final ExprOrNumber minY,
            ExprOrNumber referenceX, ExprOrNumber referenceY) throws IOException {

        aspectRatio = SvgUtil.compressSpaces(aspectRatio);

        //TODO: This parsing is not robust
        aspectRatio = aspectRatio.replaceAll("^defer\\s", "");
        String[] aspectArray = aspectRatio.split(" ");
        String align = aspectArray.length > 0 && aspectArray[0].length() > 0 ? aspectArray[0] : "xMidYMid";
        String meetOrSlice = aspectArray.length > 1 && aspectArray[1].length() > 0 ? aspectArray[1] : "meet";

        // Each axis scale is viewport size over viewBox size. For example, a width of 200 over a
        // desired width of 100 gives 2, and a height of 100 over 100 gives 1, so scaleMin is 1 and
        // scaleMax is 2.
        ExprOrNumber scaleX = width.divide(desiredWidth);
        ExprOrNumber scaleY = height.divide(desiredHeight);

        ExprOrNumber scaleMin = ExprOrNumber.min(scaleX, scaleY);
        ExprOrNumber scaleMax = ExprOrNumber.max(scaleX, scaleY);

        // The desired size becomes the size the content occupies after uniform scaling. With meet
        // and the numbers above, it stays 100×100. A mode other than meet or slice leaves it
        // unscaled.
        if (meetOrSlice.equals("meet")) {
            desiredWidth = desiredWidth.mult(scaleMin);
            desiredHeight = desiredHeight.mult(scaleMin);
        } else if (meetOrSlice.equals("slice")) {
            desiredWidth = desiredWidth.mult(scaleMax);
            desiredHeight = desiredHeight.mult(scaleMax);
        }

        final SvgProperty refX = new SvgProperty("refX", referenceX.getExpression());
        final SvgProperty refY = new SvgProperty("refY", referenceY.getExpression());

        final ExprOrNumber two = new ExprOrNumber(null, 2d);
        final ExprOrNumber zero = new ExprOrNumber(null, 0d);

        /* Translation */
        if (refX.hasValue() && refY.hasValue()) {
            // When refX and refY both have values, the content is shifted by minus the scale times
            // the reference point, and the alignment keywords are ignored.
            ctx.translate(w, scaleMin.mult(new ExprOrNumber(null, -1d)).mult(refX.toPixels("x", ctx)),
                    scaleMin.mult(new ExprOrNumber(null, -1d)).mult(refY.toPixels("y", ctx)));
        } else {

            // Horizontal centring applies only when the Y scale was the one chosen, which leaves
            // spare room on x. With the example above, it translates by 200/2 − 100/2 = 50 on x.
            if (align.startsWith("xMid")) {
                if (meetOrSlice.equals("meet") && scaleMin.equals(scaleY) ||
                        meetOrSlice.equals("slice") && scaleMax.equals(scaleY)) {
                    ctx.translate(w, width.divide(two).minus(desiredWidth.divide(two)), zero);
                }
            }

            // This is the vertical counterpart: it applies only when the X scale was chosen, so
            // the spare room is on y.
            if (align.endsWith("YMid")) {
                if (meetOrSlice.equals("meet") && scaleMin.equals(scaleX) ||
                        meetOrSlice.equals("slice") && scaleMax.equals(scaleX)) {
                    ctx.translate(w, zero, height.divide(two).minus(desiredHeight.divide(two)));
                }
            }

            // Max alignment pushes the content against the right edge by the full leftover width.
            if (align.startsWith("xMax")) {
                if (meetOrSlice.equals("meet") && scaleMin.equals(scaleY) ||
                        meetOrSlice.equals("slice") && scaleMax.equals(scaleY)) {
                    ctx.translate(w, width.minus(desiredWidth), zero);
                }
            }

            if (align.endsWith("YMax")) {
                if (meetOrSlice.equals("meet") && scaleMin.equals(scaleX) ||
                        meetOrSlice.equals("slice") && scaleMax.equals(scaleX)) {
                    ctx.translate(w, zero, height.minus(desiredHeight));
                }
            }

        }

        // With "none" each axis keeps its own scale, and the current scale is recorded in ctx;
        // otherwise one uniform factor is used for both axes.
        if (align.equals("none")) {
            ctx.updateCurrentScale(scaleX, scaleY);
            ctx.scale(w, scaleX, scaleY);
        } else if (meetOrSlice.equals("meet")) {
            ctx.scale(w, scaleMin, scaleMin);
        } else if (meetOrSlice.equals("slice")) {
            ctx.scale(w, scaleMax, scaleMax);
        }

        // The origin translation is skipped only when minX and minY are both numeric zero; any
        // expression or non-zero value shifts by their negation.
        if (!isNumber(minX, minY) || !minX.getNumber().equals(0d)
                || !minY.getNumber().equals(0d)) {
            ctx.translate(w, minX.mult(new ExprOrNumber(null, -1d)), minY.mult(new ExprOrNumber(null, -1d)));
        }

    }

    public static SvgPoint pointOnCircle(SvgPoint center, final ExprOrNumber r, final ExprOrNumber a) {
        // This gives x = cx + r·cos(a) and y = cy + r·sin(a), kept as expressions when the inputs
        // are not plain numbers.
        final ExprOrNumber x = center.getX().plus(r.mult(ExprOrNumber.cos(a)));
        final ExprOrNumber y = center.getY().plus(r.mult(ExprOrNumber.sin(a)));
        return new SvgPoint(x, y);
    }

    public static List<SvgPoint> pointsOnACircle(SvgPoint center, final ExprOrNumber r, final ExprOrNumber start, final ExprOrNumber delta, int samples) {
        final List<SvgPoint> points = new ArrayList<SvgPoint>();
        final ExprOrNumber s = new ExprOrNumber(null, samples - 1.0);
        for (int i = 0; i < samples; ++i) {
            // Angle i is start + delta·i/(samples−1), so both endpoints are included. With 3
            // samples, start 0 and delta π, the angles are 0, π/2 and π.
            points.add(pointOnCircle(center, r, start.plus(delta.mult(new ExprOrNumber(null, (double) i)).divide(s))));
        }
        return points;
    }
}
