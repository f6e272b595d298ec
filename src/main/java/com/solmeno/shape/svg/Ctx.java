/*
 * Builds the JavaScript text of a canvas drawing as it goes, writing one or more ctx statements to
 * the given Writer for each call, while keeping the state the generator needs. Attribute values
 * live in a map that is always the top of a stack; save and restore push a copy and pop it,
 * alongside the emitted ctx.save() and ctx.restore(). A separate stack holds the cumulative scale,
 * built by multiplying each new factor into the current top. When a numeric dash array is set and
 * every coordinate and scale is a plain number, the dash methods hand pre-scaled points to
 * DashedLine, which reads the dash array and the dash progress (index and remainder) back from
 * this object; otherwise they emit _solmeno.candash calls so the dashes are applied when the
 * script runs.
 */
package com.solmeno.shape.svg;

import com.solmeno.shape.svg.element.SvgElement;
import com.solmeno.shape.svg.transform.SvgScale;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringEscapeUtils;

public class Ctx {

    /**
     * Current attribute map; it is always the same object as stateStack.peek(), because the
     * constructor pushes it and save and restore both reassign it from peek().
     */
    private Map<String, ExprOrNumber> state;
    /**
     * The bottom entry is the defaults map from the constructor, so each restore needs an earlier
     * save for a map to remain beneath it after the pop.
     */
    private Stack<Map<String, ExprOrNumber>> stateStack = new Stack<Map<String, ExprOrNumber>>();
    /**
     * Stack of cumulative scales whose top is the current one; it starts at 1.0 by 1.0.
     */
    private Stack<SvgScale> scale;
    private ViewPorts viewports;
    private Map<String, SvgElement> definitions;
    /**
     * Always of even length when set; null means no numeric dash pattern is known, which sends
     * every dash call to the runtime branch.
     */
    private Double[] dasharray;
    /**
     * Progress through the dash pattern, as index and remainder, created lazily by updateDashinfo
     * and cleared only when setDasharray receives null.
     */
    private Map<String, Object> dashinfo;
    /**
     * Given this Ctx on every call, so it can read the dash array and store its progress through
     * updateDashinfo.
     */
    private DashedLine dashedLine;

    /**
     * Default attributes are stored as expressions with no number, the same way any other
     * expression attribute is held.
     */
    public Ctx() {
        state = new HashMap<String, ExprOrNumber>();
        state.put("font", new ExprOrNumber("10px sans-serif", null));
        state.put("lineWidth", new ExprOrNumber("1", null));
        state.put("strokeStyle", new ExprOrNumber("#000000", null));
        state.put("fillStyle", new ExprOrNumber("#000000", null));

        stateStack.push(state);

        scale = new Stack<SvgScale>();
        scale.push(new SvgScale("1.0 1.0"));

        dashinfo = null;
        dasharray = null;
        dashedLine = new DashedLine();

        viewports = new ViewPorts();
        definitions = new HashMap<String, SvgElement>();
    }

    public Map<String, SvgElement> getDefinitions() {
        return this.definitions;
    }

    public void setDefinitions(Map<String, SvgElement> definitions) {
        this.definitions = definitions;
    }

    public ViewPorts getViewports() {
        return this.viewports;
    }

    /**
     * removeAttr and both attr methods act only on the top map, so anything changed after a save
     * is dropped by the matching restore.
     */
    public void removeAttr(String attr) {
        state.remove(attr);
    }

    public ExprOrNumber attr(String attr) {
        return state.get(attr);
    }

    public void attr(String attr, ExprOrNumber value) {
        state.put(attr, value);
    }

    public SvgScale getCurrentScale() { return scale.peek(); }

    /**
     * Pairs with pushScale; updateCurrentScale replaces the top instead, so it needs no pop.
     */
    public void popScale() { scale.pop(); }

    /**
     * Each value is rebuilt as a new ExprOrNumber, passing null for whichever side is unset, so
     * attribute changes made in the new level leave the map beneath it as it was.
     */
    private Map<String, ExprOrNumber> copyCurrentMap() {
        Map<String, ExprOrNumber> copy = new HashMap<String, ExprOrNumber>();
        for (String key : state.keySet()) {
            ExprOrNumber value = state.get(key);
            String expr = value.isExpression() ? value.getExpression() : null;
            Double number = value.isNumber() ? value.getNumber() : null;
            copy.put(key, new ExprOrNumber(expr, number));
        }
        return copy;
    }

    /**
     * The copy is pushed before state is reassigned, so later attr writes go to the copy while the
     * saved map stays untouched.
     */
    public void save(Writer w) throws IOException {
        stateStack.push(copyCurrentMap());
        state = stateStack.peek();
        w.write("ctx.save();\n");
    }

    /**
     * Pops the current level, then takes the map below as current, dropping every attribute change
     * made since the matching save.
     */
    public void restore(Writer w) throws IOException {
        stateStack.pop();
        state = stateStack.peek();
        w.write("ctx.restore();\n");
    }

    /**
     * Leaves the current scale on the stack beneath the new product, so popScale returns to it;
     * for example, a top of 2,3 and pushScale(0.5,2) push 1,6.
     */
    public void pushScale(ExprOrNumber scaleX, ExprOrNumber scaleY) {
        updateScale(scale.peek(), scaleX, scaleY);
    }

    /**
     * Pops first, so the product replaces the top instead of nesting; a top of 2,3 with
     * updateCurrentScale(0.5,2) leaves 1,6 where 2,3 was and no extra level.
     */
    public void updateCurrentScale(ExprOrNumber scaleX, ExprOrNumber scaleY) {
        updateScale(scale.pop(), scaleX, scaleY);
    }

    /**
     * Multiplies each axis separately through ExprOrNumber.mult, X with X and Y with Y.
     */
    private void updateScale(SvgScale currentScale, ExprOrNumber scaleX, ExprOrNumber scaleY) {
        scale.push(new SvgScale(currentScale.getScaleX().mult(scaleX),
                                currentScale.getScaleY().mult(scaleY)));
    }

    /**
     * Matches a fillStyle expression of word characters, then Gradient_ or Pattern_ and digits,
     * such as linearGradient_3 or Pattern_12.
     */
    private boolean hasPatternOrGradient() {
        return this.attr("fillStyle") != null &&
               (this.attr("fillStyle").getExpression().matches("\\w*Gradient_\\d+") ||
                this.attr("fillStyle").getExpression().matches("\\w*Pattern_\\d+"));
    }

    /**
     * Returns false as soon as any of originalStrokeWidth, strokeStyle, lineWidth or vectorEffect
     * is missing from the current map.
     */
    public boolean useNonScalingStroke() {
        return this.attr("originalStrokeWidth") != null &&
               this.attr("strokeStyle") != null &&
               this.attr("lineWidth") != null &&
               this.attr("vectorEffect") != null &&
               // Apply non-scaling-stroke (i.e. transform the stroke-width) when
               // - the attribute is set to non-scaling
               this.attr("vectorEffect").getExpression().equals("non-scaling-stroke") &&
               // - and either has no pattern or gradient fill, or has one
               //   with non-numeric scales
               (!this.hasPatternOrGradient() ||
                 (this.hasPatternOrGradient() &&
                  !SvgUtil.isNumber(this.getCurrentScale().getScaleX(),
                                    this.getCurrentScale().getScaleY())));
    }

    public void beginPath(Writer w) throws IOException {
        w.write("ctx.beginPath();\n");
    }

    public void closePath(Writer w) throws IOException {
        w.write("ctx.closePath();\n");
    }

    public void moveTo(Writer w, ExprOrNumber x, ExprOrNumber y) throws IOException {
        w.write(SvgUtil.toExpr("ctx.moveTo(%s,%s);\n", x, y));
    }

    public void dashLineTo(Writer w, SvgScale scale, SvgPoint start, SvgPoint end) throws IOException {
        // When the dash array is known here and the scale and every coordinate are plain numbers,
        // the dash pattern is laid out here through dashedLine; otherwise (a template dash array,
        // or expressions) a runtime call is emitted so the browser applies the dashes.
        if (this.dasharray != null && SvgUtil.isNumber(scale.getScaleY(), scale.getScaleX(), 
                             start.getX(), start.getY(), end.getX(), end.getY())) {
            // Points are multiplied by the scale before DashedLine sees them, so dash lengths are
            // laid out in scaled units; start 10,4 with scale 2,0.5 becomes 20,2.
            Double scaleX = scale.getScaleX().getNumber();
            Double scaleY = scale.getScaleY().getNumber();
            this.dashedLine.lineTo(w, this,
                                   new Double[]{start.getX().getNumber() * scaleX,
                                                start.getY().getNumber() * scaleY},
                                   new Double[]{end.getX().getNumber() * scaleX,
                                                end.getY().getNumber() * scaleY});
        } else {
            // In this branch each coordinate is multiplied through mult, so coordinates or scales
            // held as expressions end up inside the emitted call.
            w.write(SvgUtil.toExpr("_solmeno.candash.lineTo({x:%s,y:%s},{x:%s,y:%s},ctx);\n",
                                   start.getX().mult(scale.getScaleX()),
                                   start.getY().mult(scale.getScaleY()),
                                   end.getX().mult(scale.getScaleX()),
                                   end.getY().mult(scale.getScaleY())));
        }
    }

    public void lineTo(Writer w, ExprOrNumber x, ExprOrNumber y) throws IOException {
        w.write(SvgUtil.toExpr("ctx.lineTo(%s,%s);\n", x, y));
    }

    public void dashQuadraticCurveTo(Writer w, SvgScale scale, SvgPoint start,
                                     SvgPoint cp, SvgPoint end) throws IOException {
        // Same test as dashLineTo with the control point added, so an expression in any of the six
        // coordinates or either scale sends the whole curve to the runtime call.
        if (this.dasharray != null && SvgUtil.isNumber(scale.getScaleY(), scale.getScaleX(),
                             start.getX(), start.getY(), cp.getX(), cp.getY(),
                             end.getX(), end.getY())) {
            Double scaleX = scale.getScaleX().getNumber();
            Double scaleY = scale.getScaleY().getNumber();
            this.dashedLine.quadraticCurveTo(w, this,
                                             new Double[]{start.getX().getNumber() * scaleX,
                                                          start.getY().getNumber() * scaleY},
                                             new Double[]{cp.getX().getNumber() * scaleX,
                                                          cp.getY().getNumber() * scaleY},
                                             new Double[]{end.getX().getNumber() * scaleX,
                                                          end.getY().getNumber() * scaleY});
        } else {
            w.write(SvgUtil.toExpr("_solmeno.candash.quadraticCurveTo({x:%s,y:%s},{x:%s,y:%s},{x:%s,y:%s},ctx);\n",
                                   start.getX().mult(scale.getScaleX()),
                                   start.getY().mult(scale.getScaleY()),
                                   cp.getX().mult(scale.getScaleX()),
                                   cp.getY().mult(scale.getScaleY()),
                                   end.getX().mult(scale.getScaleX()),
                                   end.getY().mult(scale.getScaleY())));
        }
    }

    // Only use the below method when not drawing paths or if the
    // dash array is null or zero-length. Instead use one of:
    // - ctx.dashLineTo
    // - ctx.dashQuadraticCurveTo
    // - ctx.dashBezierCurveTo
    public void quadraticCurveTo(Writer w, ExprOrNumber x0, ExprOrNumber y0, ExprOrNumber x1, ExprOrNumber y1) throws IOException {
        w.write(SvgUtil.toExpr("ctx.quadraticCurveTo(%s,%s,%s,%s);\n", x0, y0, x1, y1));
    }

    public void scale(Writer w, ExprOrNumber scaleX, ExprOrNumber scaleY) throws IOException {
        w.write(SvgUtil.toExpr("ctx.scale(%s,%s);\n", scaleX, scaleY));
    }

    public void stroke(Writer w) throws IOException {
        w.write("ctx.stroke();\n");
    }

    public void fill(Writer w) throws IOException {
        w.write("ctx.fill();\n");
    }

    public void arc(Writer w, ExprOrNumber a, ExprOrNumber b, ExprOrNumber c, ExprOrNumber d, ExprOrNumber e, ExprOrNumber f)
            throws IOException {
        w.write(SvgUtil.toExpr("ctx.arc(%s,%s,%s,%s,%s,%s);\n", a, b, c, d, e, f));
    }

    public void arc(Writer w, ExprOrNumber cx, ExprOrNumber cy, ExprOrNumber r) throws IOException {
        // Draws a full circle, from angle 0 to Math.PI*2 with the anticlockwise flag true.
        w.write(SvgUtil.toExpr("ctx.arc(%s,%s,%s,0.0,Math.PI*2,true);\n", cx, cy, r));
    }

    public void dashBezierCurveTo(Writer w, SvgScale scale, SvgPoint start, SvgPoint cp1,
                                  SvgPoint cp2, SvgPoint end) throws IOException {
        // All eight coordinates and both scales must be plain numbers for DashedLine to lay out
        // the dashes here.
        if (this.dasharray != null && SvgUtil.isNumber(scale.getScaleY(), scale.getScaleX(), start.getX(), start.getY(),
                             cp1.getX(), cp1.getY(),
                             cp2.getX(), cp2.getY(),
                             end.getX(), end.getY())) {
            Double scaleX = scale.getScaleX().getNumber();
            Double scaleY = scale.getScaleY().getNumber();
            this.dashedLine.bezierCurveTo(w, this,
                                          new Double[]{start.getX().getNumber() * scaleX,
                                                       start.getY().getNumber() * scaleY},
                                          new Double[]{cp1.getX().getNumber() * scaleX,
                                                       cp1.getY().getNumber() * scaleY},
                                          new Double[]{cp2.getX().getNumber() * scaleX,
                                                       cp2.getY().getNumber() * scaleY},
                                          new Double[]{end.getX().getNumber() * scaleX,
                                                       end.getY().getNumber() * scaleY});
        } else {
            w.write(SvgUtil.toExpr("_solmeno.candash.bezierCurveTo(" +
                                   "{x:%s,y:%s},{x:%s,y:%s},{x:%s,y:%s},{x:%s,y:%s},ctx);\n",
                                   start.getX().mult(scale.getScaleX()),
                                   start.getY().mult(scale.getScaleY()),
                                   cp1.getX().mult(scale.getScaleX()),
                                   cp1.getY().mult(scale.getScaleY()),
                                   cp2.getX().mult(scale.getScaleX()),
                                   cp2.getY().mult(scale.getScaleY()),
                                   end.getX().mult(scale.getScaleX()),
                                   end.getY().mult(scale.getScaleY())));
        }
    }

    // Only use the below method when not drawing paths or if the
    // dash array is null or zero-length. Instead use one of:
    // - ctx.dashLineTo
    // - ctx.dashQuadraticCurveTo
    // - ctx.dashBezierCurveTo
    public void bezierCurveTo(Writer w, ExprOrNumber a, ExprOrNumber b, ExprOrNumber c, ExprOrNumber d, ExprOrNumber e, ExprOrNumber f)
            throws IOException {
        w.write(SvgUtil.toExpr("ctx.bezierCurveTo(%s,%s,%s,%s,%s,%s);\n", a, b, c, d, e, f));
    }

    public void translate(Writer w, ExprOrNumber x, ExprOrNumber y) throws IOException {
        w.write(SvgUtil.toExpr("ctx.translate(%s,%s);\n", x, y));
    }

    public void clip(Writer w) throws IOException {
        w.write("ctx.clip();\n");
    }

    /**
     * True only when the attribute exists and its expression is non-empty, so an attribute set to
     * an empty expression counts as absent.
     */
    public boolean has(String attr) {
        return this.attr(attr) != null && this.attr(attr).getExpression().length() > 0;
    }

    public void rotate(Writer w, ExprOrNumber angle) throws IOException {
        w.write(SvgUtil.toExpr("ctx.rotate(%s);\n", angle));
    }

    public void transform(Writer w, ExprOrNumber a, ExprOrNumber b, ExprOrNumber c, ExprOrNumber d, ExprOrNumber e, ExprOrNumber f)
            throws IOException {
        w.write(SvgUtil.toExpr("ctx.transform(%s,%s,%s,%s,%s,%s);\n", a, b, c, d, e, f));
    }

    public void clearRect(Writer w, ExprOrNumber x, ExprOrNumber y, ExprOrNumber width, ExprOrNumber height) throws IOException {
        w.write(SvgUtil.toExpr("ctx.clearRect(%s,%s,%s,%s);\n", x, y, width, height));
    }

    public void strokeText(Writer w, String text, ExprOrNumber x, ExprOrNumber y) throws IOException {
        // The text is compressed and escaped for a single-quoted JavaScript literal before being
        // placed in solmenoText, which the next emitted line draws.
        w.write(String.format("var solmenoText='%s';\n", StringEscapeUtils.escapeJavaScript(SvgUtil.compressSpaces(text))));
        w.write(SvgUtil.toExpr("ctx.strokeText(solmenoText,%s,%s);\n", x, y));
    }

    public void fillText(Writer w, String text, ExprOrNumber x, ExprOrNumber y) throws IOException {
        // Same two-step output as strokeText, reusing the solmenoText variable for the text.
        w.write(String.format("var solmenoText='%s';\n", StringEscapeUtils.escapeJavaScript(SvgUtil.compressSpaces(text))));
        w.write(SvgUtil.toExpr("ctx.fillText(solmenoText,%s,%s);\n", x, y));
    }

    /**
     * Null clears the dash array and the dash progress together; a non-null value replaces only
     * the array and leaves any existing index and remainder in place.
     */
    public void setDasharray(String dasharray) {
        if (dasharray == null) {
            this.dasharray = null;
            this.dashinfo = null;
        } else {
            List<Double> dashes = new ArrayList<Double>();
            // Each comma-separated piece goes through Double.valueOf, which accepts surrounding
            // whitespace but throws NumberFormatException for an empty or non-numeric piece, so an
            // empty string fails here.
            for (String s : dasharray.split(",")) {
                dashes.add(Double.valueOf(s));
            }
            // An odd list is repeated to make it even, as SVG does: 6 is 6,6 and 5,3,2 is
            // 5,3,2,5,3,2, so dashes and gaps keep alternating on even and odd indexes.
            if (dashes.size() % 2 == 1) {
                // A copy of the list is appended, doubling it; a single entry 6 becomes 6,6.
                dashes.addAll(new ArrayList<Double>(dashes));
            }
            this.dasharray = dashes.toArray(new Double[dashes.size()]);
        }
    }

    public Double[] getDasharray() {
        return this.dasharray;
    }

    /**
     * Creates the map on first use, so the getters return null until the first call after the dash
     * array was last set to null.
     */
    public void updateDashinfo(Integer index, Double remainder) {
        if (this.dashinfo == null) {
            this.dashinfo = new HashMap<String, Object>();
        }
        this.dashinfo.put("index", index);
        this.dashinfo.put("remainder", remainder);
    }

    /**
     * The cast matches what updateDashinfo stores under index; remainder below is read the same
     * way.
     */
    public Integer getDashinfoIndex() {
        return this.dashinfo == null ? null : (Integer) this.dashinfo.get("index");
    }

    public Double getDashinfoRemainder() {
        return this.dashinfo == null ? null : (Double) this.dashinfo.get("remainder");
    }

}
