/*
 * Translates an element's SVG presentation styles into JavaScript canvas assignments written to a
 * Writer, and records the values it applies in the Ctx attribute map so later steps can read what
 * is in effect (opacity, non-scaling stroke, and the overflow check in Svg). setContext works in a
 * fixed order: fill rule, fill and stroke paint with their opacities, line width, rounded corners,
 * vector effect, caps, joins and miter, dash array, overflow, font, transform, clip-path and
 * global opacity. setFillStyle and setStrokeStyle each handle one paint value and report whether
 * it was a url(...) pattern or gradient. clearContext undoes the dash state that setContext may
 * have left.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.MustacheVariable;
import com.solmeno.shape.svg.SvgFont;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public abstract class RenderedElementBase extends SvgElementBase {

    protected RenderedElementBase(Node node, Ctx ctx) {
        super(node, ctx);
    }

    /**
     * Writes ctx.fillStyle for one fill value and records it under "fillStyle". It returns true
     * only for a url(...) paint, even when getFillStyleDefinition yields null and nothing is
     * written, so the caller skips fill-opacity for it. With no value at all, nothing is written
     * and false is returned.
     */
    private boolean setFillStyle(SvgProperty fill, Writer w, Ctx ctx) throws IOException {
        if (fill.isUrlDefinition()) {
            String patternOrGradient = fill
                    .getFillStyleDefinition(w, ctx, this, this.getStyle("fill-opacity"));
            if (patternOrGradient != null) {
                w.write(String.format("ctx.fillStyle=%s;\n", patternOrGradient));
                ctx.attr("fillStyle", new ExprOrNumber(patternOrGradient, null));
            }
            return true;
        } else if (fill.hasValue()) {
            //If the fill style is a variable, check at render time whether it is 'none'; if so,
            //use a transparent color instead.
            if (fill.isVariable()) {
                // For a variable v this writes ctx.fillStyle=(v==='none')?'rgba(0,0,0,0)':v; with
                // v unquoted, so the expression is evaluated in the generated script.
                w.write(String.format("ctx.fillStyle=(%s==='none')?'rgba(0,0,0,0)':%s;\n", fill.getValue(), fill.getValue()));
                ctx.attr("fillStyle", new ExprOrNumber(fill.getValue(), null));

            } else if (fill.getValue().equals("none")) {
                w.write("ctx.fillStyle='rgba(0,0,0,0)';\n");
                ctx.attr("fillStyle", new ExprOrNumber("rgba(0,0,0,0)", null));
            } else {
                w.write(String.format("ctx.fillStyle='%s';\n", fill.getValue()));
                ctx.attr("fillStyle", new ExprOrNumber(fill.getValue(), null));
            }
        }
        return false;
    }

    /**
     * Returns true only for a url(...) paint, so the caller skips applying stroke-opacity to it.
     */
    private boolean setStrokeStyle(SvgProperty stroke, Writer w, Ctx ctx) throws IOException {
        if (stroke.isUrlDefinition()) {
            String patternOrGradient = stroke
                    .getFillStyleDefinition(w, ctx, this, this.getStyle("stroke-opacity"));
            if (patternOrGradient != null) {
                w.write(String.format("ctx.strokeStyle=%s;\n", patternOrGradient));
                ctx.attr("strokeStyle", new ExprOrNumber(patternOrGradient, null));
            }
            return true;
        } else if (stroke.hasValue()) {
            // The raw value is recorded first, and only the literal "none" branch replaces it with
            // the transparent colour. For a variable, the stored attr is the expression itself,
            // even if it evaluates to 'none' at render time.
            ctx.attr("strokeStyle", new ExprOrNumber(stroke.getValue(), null));
            //Same as above.
            if (stroke.getMustacheVariable().getVariable() != null) {
                w.write(String
                        .format("ctx.strokeStyle=(%s==='none')?'rgba(0,0,0,0)':%s;\n", stroke.getValue(),
                                stroke.getValue()));
            } else if (stroke.getValue().equals("none")) {
                w.write("ctx.strokeStyle='rgba(0,0,0,0)';\n");
                ctx.attr("strokeStyle", new ExprOrNumber("rgba(0,0,0,0)", null));
            } else {
                w.write(String.format("ctx.strokeStyle='%s';\n", stroke.getValue()));
            }
        }
        return false;
    }

    @Override
    public void clearContext(Writer w, Ctx ctx) throws IOException {
        super.clearContext(w, ctx);
        // Only elements that set a dash array in setContext leave "dasharray" in ctx, so the reset
        // call is emitted only then. Both the attr and the Ctx field are cleared so the next
        // element starts undashed.
        if (ctx.has("dasharray")) {
            ctx.removeAttr("dasharray");
            ctx.setDasharray(null);
            w.write("_solmeno.candash.cleanCtx(ctx);\n");
        }
    }

    @Override
    public void setContext(Writer w, Ctx ctx) throws IOException {

        //Fill rule: check the current ctx fill rule, then check the shape fill rule.
        //If the style has it as evenodd, AND the ctx is currently nonzero, turn on evenodd
        //If the style has it as nonzero, AND the ctx is currently evenodd, turn off evenodd
        ExprOrNumber fillRule = ctx.attr("fillRule");
        // No recorded rule means the canvas is still at its default, which is treated as nonzero.
        if (fillRule == null) {
            fillRule = new ExprOrNumber("nonzero", null);
        }
        // A statement is written only when the rule changes. A missing fill-rule style defaults to
        // nonzero, so it never turns evenodd on.
        if (getStyle("fill-rule").valueOrDefault("nonzero").equals("evenodd")
                && fillRule.getExpression().equals("nonzero")) {
            w.write("ctx.mozFillRule=\"evenodd\";\n");
            ctx.attr("fillRule", new ExprOrNumber("evenodd", null));
        } else if (getStyle("fill-rule").getValue().equals("nonzero") && fillRule.getExpression().equals("evenodd")) {
            w.write("ctx.mozFillRule=\"nonzero\";\n");
            ctx.attr("fillRule", new ExprOrNumber("nonzero", null));
        }

        boolean isDefinition = false;
        //Set the canvas fill style
        SvgProperty fillProperties[] = new SvgProperty[]{getStyle("fill"), getStyle("stylefill")};
        // fill is applied before stylefill, so when both have values the second assignment wins,
        // both at render time and in ctx.
        for (SvgProperty fill : fillProperties) {
            MustacheVariable fillVariable = fill.getMustacheVariable();
            // A conditional template value is wrapped in the condition's opening and closing text,
            // and only the condition's value is rendered inside it.
            if (fillVariable.getCondition() != null) {
                w.write(fillVariable.getCondition());
                // Every entry is applied; isDefinition remembers whether any was a url definition.
                isDefinition = setFillStyle(new SvgProperty("fill", fillVariable.getConditionValue()), w, ctx) || isDefinition;
                w.write(fillVariable.getEndCondition());
            } else {
                isDefinition = setFillStyle(fill, w, ctx) || isDefinition;
            }
        }

        // Opacity is folded into the last recorded fill via addOpacity. For example, fill #ff0000
        // with fill-opacity 0.5 gives a new value combining both, which replaces the ctx attr and
        // the canvas assignment. Transparent fills and url definitions are left alone.
        if ((getStyle("fill-opacity").hasValue()
                && !ctx.attr("fillStyle").equals(new ExprOrNumber("rgba(0,0,0,0)", null))
                && !isDefinition)) {
            SvgProperty fillStyle = new SvgProperty("fill", ctx.attr("fillStyle").getExpression());
            fillStyle = fillStyle.addOpacity(getStyle("fill-opacity").getValue());
            ctx.attr("fillStyle", new ExprOrNumber(fillStyle.getValue(), null));
            // A template colour becomes an expression, written unquoted so it runs.
            w.write(String.format(fillStyle.isVariable() ? "ctx.fillStyle=%s;\n" : "ctx.fillStyle='%s';\n", fillStyle.getValue()));
        }


        //Set the canvas stroke style
        SvgProperty strokeProperties[] = new SvgProperty[]{getStyle("stroke"), getStyle("stylestroke")};
        boolean isStrokeDefinition = false;
        // Mirrors the fill loop: stroke first, then stylestroke, so the later value wins.
        for (SvgProperty stroke : strokeProperties) {
            MustacheVariable strokeVariable = stroke.getMustacheVariable();
            if (strokeVariable.getCondition() != null) {
                w.write(strokeVariable.getCondition());
                isStrokeDefinition = setStrokeStyle(new SvgProperty("stroke", strokeVariable.getConditionValue()), w, ctx) || isStrokeDefinition;
                w.write(strokeVariable.getEndCondition());
            } else {
                isStrokeDefinition = setStrokeStyle(stroke, w, ctx) || isStrokeDefinition;
            }
        }

        // As for fill, transparent strokes and url definitions are skipped.
        if (getStyle("stroke-opacity").hasValue()
                && !ctx.attr("strokeStyle").equals(new ExprOrNumber("rgba(0,0,0,0)", null))
                && !isStrokeDefinition) {
            SvgProperty strokeStyle = new SvgProperty("stroke", ctx.attr("strokeStyle").getExpression());
            strokeStyle = strokeStyle.addOpacity(getStyle("stroke-opacity").getValue());
            ctx.attr("strokeStyle", new ExprOrNumber(strokeStyle.getValue(), null));
            w.write(String.format(strokeStyle.isVariable() ? "ctx.strokeStyle=%s;\n" : "ctx.strokeStyle='%s';\n", strokeStyle.getValue()));
        }


        //LineWidth / StrokeWidth
        SvgProperty strokeWidth = getStyle("stroke-width");
        // The width is resolved to pixels once and reused for the zero test, the ctx attr and the
        // written assignment.
        if (strokeWidth.hasValue()) {
            ExprOrNumber lineWidth = strokeWidth.toPixels("", ctx);

            // A width that resolves to the number 0 hides the stroke by making it transparent.
            // Canvas ignores a lineWidth of 0, so without this the previous width would still be
            // drawn.
            if (lineWidth.isNumber() && lineWidth.getNumber().equals(0.0)) {
                ctx.attr("strokeStyle", new ExprOrNumber("rgba(0,0,0,0)", null));
                w.write("ctx.strokeStyle='rgba(0,0,0,0)';\n");
            } else if (strokeWidth.isVariable()) {
                //For a variable width, check for zero at render time.
                w.write(String.format("if(%s===0){ctx.strokeStyle='rgba(0,0,0,0)';}\n", strokeWidth.getValue()));
            }

            // lineWidth is still recorded after a zero or variable check, so non-scaling-stroke
            // below can copy it.
            ctx.attr("lineWidth", lineWidth);
            w.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n", lineWidth));
        }

        //Rounded corners
        SvgProperty roundedCorners = getStyle("rounded-corners");
        if (roundedCorners.hasValue()) {
            // Only recorded in ctx; no canvas statement is written for it here.
            ctx.attr("roundedCorners", new ExprOrNumber(roundedCorners.getValue(), null));
        }

        //Vector Effect
        SvgProperty vectorEffect = getStyle("vector-effect");
        if (vectorEffect.hasValue()) {
            ctx.attr("vectorEffect", new ExprOrNumber(vectorEffect.getValue(), null));

            if (vectorEffect.getValue().equals("non-scaling-stroke")) {
                // Copies the current lineWidth, which may come from this element or an earlier
                // one, into originalStrokeWidth, keeping either its expression or its number.
                ExprOrNumber lineWidth = ctx.attr("lineWidth");
                String expression = lineWidth.isExpression() ? lineWidth.getExpression() : null;
                Double number = lineWidth.isNumber() ? lineWidth.getNumber() : null;
                ExprOrNumber original = new ExprOrNumber(expression, number);
                ctx.attr("originalStrokeWidth", original);

                // Collect non-scaling-corners if present and non-scaling-stroke
                SvgProperty nonScalingCorners = getStyle("non-scaling-corners");
                if (nonScalingCorners.hasValue()) {
                    ctx.attr("nonScalingCorners", new ExprOrNumber(nonScalingCorners.getValue(), null));
                }

            }
        } else {
            //Clear any stored vector-scale information
            ctx.removeAttr("vectorEffect");
            // Without vector-effect, stale non-scaling data from a previous element is dropped so
            // it does not carry over to this one.
            ctx.removeAttr("originalStrokeWidth");
            ctx.removeAttr("nonScalingCorners");
        }


        //Stroke Line Cap and Join
        SvgProperty lineCap = getStyle("stroke-linecap");
        if (lineCap.hasValue()) {
            ctx.attr("lineCap", new ExprOrNumber(lineCap.getValue(), null));
            // Variable values are written unquoted so they evaluate; literal values are quoted as
            // strings.
            if (lineCap.isVariable()) {
                w.write(String.format("ctx.lineCap=%s;\n", lineCap.getValue()));
            } else {
                w.write(String.format("ctx.lineCap='%s';\n", lineCap.getValue()));
            }
        }

        SvgProperty lineJoin = getStyle("stroke-linejoin");
        if (lineJoin.hasValue()) {
            ctx.attr("lineJoin", new ExprOrNumber(lineJoin.getValue(), null));
            if (lineJoin.isVariable()) {
                w.write(String.format("ctx.lineJoin=%s;\n", lineJoin.getValue()));
            } else {
                w.write(String.format("ctx.lineJoin='%s';\n", lineJoin.getValue()));
            }
        }

        SvgProperty miterLimit = getStyle("stroke-miterlimit");
        if (miterLimit.hasValue()) {
            ctx.attr("miterLimit", new ExprOrNumber(miterLimit.getValue(), null));
            if (miterLimit.isVariable()) {
                w.write(String.format("ctx.miterLimit=%s;\n", miterLimit.getValue()));
            } else {
                // A literal miter limit is also written quoted, e.g. ctx.miterLimit='4';
                // JavaScript converts the string to a number on assignment.
                w.write(String.format("ctx.miterLimit='%s';\n", miterLimit.getValue()));
            }
        }

        //Set the dash array
        SvgProperty dashArray = getStyle("stroke-dasharray");
        // The values null, none and inherit mean no dashing, so nothing is written for them.
        if (dashArray.hasValue() && !dashArray.getValue().equals("null") && !dashArray.getValue()
                .equals("none") && !dashArray.getValue().equals("inherit")) {
            if (dashArray.isVariable()) {
                w.write(String.format("ctx.dasharray = %s;\n", dashArray.getValue()));
                ctx.attr("dasharray", new ExprOrNumber(dashArray.getValue(), null));
            } else {
                String dashArrayString = dashArray.getValue();
                StringBuilder dashArrayBuilder = new StringBuilder();
                ExprOrNumber sw = strokeWidth.toPixels("", ctx);
                // With a stroke exactly 1px wide, zero-length dashes are replaced by 0.5 in the
                // output text. The total below still sums the parsed value, so they add 0.
                boolean updateLengthZero = (sw.isNumber() && sw.getNumber() == 1D);
                // For example, "5, 0 3" splits into 5, an empty piece, 0 and 3. Empty pieces are
                // skipped, so with a 1px stroke the output is "5,0.5,3" with a total of 8.
                String[] dashArrayParts = dashArrayString.split("[,\\s]"); //split on either comma or whitespace
                Double total = 0D;
                for (int i = 0; i < dashArrayParts.length; i++) {
                    dashArrayParts[i] = dashArrayParts[i].trim();
                    if (dashArrayParts[i].length() > 0) {
                        // A non-numeric piece makes parseDouble throw NumberFormatException, which
                        // propagates out of setContext.
                        Double part = Double.parseDouble(dashArrayParts[i]);
                        if (updateLengthZero && !part.isNaN() && part.equals(0D)) {
                            dashArrayParts[i] = "0.5";
                        }

                        if (dashArrayBuilder.length() > 0) {
                            dashArrayBuilder.append(",");
                        }
                        total += part;
                        dashArrayBuilder.append(dashArrayParts[i]);
                    }
                }

                // A total of 0, as with all zeros, means no visible dashes, so nothing is written
                // and the Ctx dash field is cleared.
                if (total > 0) {
                    dashArrayString = dashArrayBuilder.toString();

                    String line = String.format("var dasharray = '%s'.split(',');\n", dashArrayString);
                    w.write(line);
                    // At render time, a single non-numeric entry is ignored rather than assigned
                    // as a dash list.
                    line = "if(!(dasharray.length === 1 && isNaN(parseFloat(dasharray[0])))) ctx.dasharray = dasharray;\n";
                    w.write(line);
                    ctx.attr("dasharray", new ExprOrNumber(dashArrayString, null));
                    ctx.setDasharray(dashArrayString);
                } else {
                    ctx.setDasharray(null);
                }

            }
        }

        //Store the overflow mode, if any.
        SvgProperty overflow = getStyle("overflow");
        // Recorded so Svg can skip its viewport clip when overflow is visible; cleared otherwise
        // so an earlier value does not carry over.
        if (overflow.hasValue()) {
            ctx.attr("overflow", new ExprOrNumber(overflow.getValue(), null));
        } else {
            ctx.removeAttr("overflow");
        }

        //Setup font
        String font = SvgFont.FontToString(SvgFont.CreateFont(
                getStyle("font-style").getValue(),
                getStyle("font-variant").getValue(),
                getStyle("font-weight").getValue(),
                getStyle("font-size").hasValue() ? getStyle("font-size").toPixels(null, ctx).getNumber() + "px" : "",
                getStyle("font-family").getValue().replace("'", "\""),
                null, ctx));

        // The font string is always written, even when no font style is set. Single quotes in the
        // family were turned into double quotes above so they cannot end the single-quoted JS
        // string.
        w.write(String.format("ctx.font='%s';\n", font));
        ctx.attr("font", new ExprOrNumber(font, null));


        //Check for transform and apply it
        SvgProperty transform = getAttribute("transform");
        if (transform.hasValue()) {
            // The transform is applied after all styles and before the clip path, so the clip is
            // drawn in the transformed coordinate system.
            SvgTransform t = new SvgTransform(transform.getValue());
            t.apply(w, ctx);
        }


        //Check for clip-path and apply it
        SvgProperty clipPath = getAttribute("clip-path");
        if (clipPath.hasValue()) {
            SvgElement element = clipPath.getDefinition(ctx);
            // Only a ClipPath definition is applied; a missing reference or another element type
            // is ignored.
            if (element != null && element instanceof ClipPath) {
                ((ClipPath) element).apply(w, ctx);
            }
        }


        //Check the style / opacity tag
        SvgProperty opacity = getStyle("opacity");
        if (opacity.hasValue()) {
            // The value is resolved with numValue and written through toExpr, so an expression
            // opacity is emitted as code rather than a number.
            ExprOrNumber alpha = opacity.numValue();
            ctx.attr("globalAlpha", alpha);
            w.write(SvgUtil.toExpr("ctx.globalAlpha=%s;\n", alpha));
        }
    }
}
