/*
 * Wraps one named SVG attribute value and turns it into numbers or expressions for drawing. The
 * constructor passes the raw text through setValue, which keeps a MustacheVariable and stores
 * either its extracted variable or the original text. numValue parses that text, and toPixels,
 * toMilliseconds and toRadians scale the parsed result by the unit suffix read from the stored
 * text. getDefinition and getFillStyleDefinition resolve url(#id) references against the
 * definitions held by the Ctx.
 */
package com.solmeno.shape.svg;

import com.solmeno.shape.svg.color.RGBColor;
import com.solmeno.shape.svg.element.SvgElement;
import com.solmeno.shape.svg.element.SvgGradient;
import com.solmeno.shape.svg.element.SvgPattern;

import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;

public class SvgProperty {

    private String name;
    private String value;
	private MustacheVariable mustacheVariable;
    
    public static final SvgProperty EMPTY_PROPERTY = new SvgProperty("EMPTY", "");

    public SvgProperty(String name, String value) {
        this.name = name;

        setValue(value);
    }
    
    public String getValue() {
		if (value.startsWith("{{") &&  value.endsWith("}}") ) {
			return value.replace("'", "\"").replace(";", "");
		}
		return value.replace("'", "\"");
	}

	public void setValue(String value) {
		mustacheVariable = new MustacheVariable(value);
		// Replaces the stored value and the MustacheVariable together, so later reads see the
		// extracted variable whenever one exists.
		this.value =  mustacheVariable.getVariable() != null ? mustacheVariable.getVariable() : mustacheVariable.getOriginal();
	}

	public boolean isVariable() {
		// Returns true when the MustacheVariable has no original text. Otherwise it is true only
		// for values starting with data. or (function, checked on the quote-adjusted getValue
		// text.
		return mustacheVariable.getOriginal() == null ? true : getValue().startsWith("data.") || getValue().startsWith("(function");
	}

	public String getName() {
        return name;
    }

    public boolean hasValue() {
        // && binds tighter than ||, so any condition counts as a value even when the text is
        // empty.
        return mustacheVariable.getCondition() != null || (value != null) && (value.length() > 0);
    }
    
    public ExprOrNumber numValue() {
        if(!hasValue()) {
            return new ExprOrNumber(null, 0.0);
        }
        try {
            // A percent value is divided by 100, so 50% parses to 0.5; toPixels then scales this
            // fraction again.
            if (value.endsWith("%")) {
                return new ExprOrNumber(
                    null,
                    SvgUtil.parseScientificNotation(value.substring(0, value.length() - 1), 7) / 100d
                );
            } else {
                return new ExprOrNumber(
                    null, 
                    SvgUtil.parseScientificNotation(value, 7)
                );
            }
        } catch (ParseException ex) {
            // Text that does not parse as a number is kept as an expression holding the raw value
            // rather than failing.
            return new ExprOrNumber(value, null);
        }
    }

    public String valueOrDefault(String propertyDefault) {
        if(hasValue()) {
            return value;
        } else {
            return propertyDefault;
        }
    }

    public ExprOrNumber numValueOrDefault(double propertyDefault) {
        if(hasValue()) {
            return numValue();
        } else {
            return new ExprOrNumber("", propertyDefault);
        }
    }

    public SvgProperty addOpacity(String opacity) {
        // Returns a new property and leaves this one unchanged; without an opacity, the copy keeps
        // the same value.
        String newValue = value;
        if(opacity != null && opacity.length() > 0) {
            RGBColor color = new RGBColor(value);
            newValue = color.toRGBA(opacity);
        }
        return new SvgProperty(name, newValue);
    }
    
    public SvgElement getDefinition(Ctx ctx) {
        String name = value;
        // Strips an optional url( ) wrapper and the leading #, so url(#grad1) and #grad1 both look
        // up grad1. Text that does not match is used as the key unchanged.
        name = name.replaceAll("^(url\\()?#([^\\)]+)\\)?$", "$2");
        return ctx.getDefinitions().get(name);
    }

    public boolean isUrlDefinition() {
        return value.startsWith("url(");
    }

    public String getFillStyleDefinition(Writer w, Ctx ctx, SvgElement e, SvgProperty opacity) throws IOException {
        SvgElement def = getDefinition(ctx);
        // Only gradient and pattern definitions produce a fill style; a missing or other
        // definition yields null.
        if(def != null && def instanceof SvgGradient) {
            return ((SvgGradient)def).createGradient(w, ctx, e, opacity);
        } else if(def != null && def instanceof SvgPattern) {
            return ((SvgPattern)def).createPattern(w, ctx, e);
        }
        return null;
    }
    
    public Double getDPI() {
        return 96d;
    }
    
    public ExprOrNumber getEM(String d, Ctx ctx) {
        // Defaults to 12 px when the font attribute carries no fontSize; otherwise that size is
        // itself converted with toPixels.
        ExprOrNumber em = new ExprOrNumber(null, 12d);
        SvgProperty fontSize = new SvgProperty(
            "fontSize",
            SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize")
        );
        if(fontSize.hasValue()) {
            em = fontSize.toPixels(d, ctx);
        }
        return em;
    }

    public String getUnits() {
        // Removes digits, dots and minus signs, so 12.5px gives px.
        return value.replaceAll("[0-9\\.\\-]", "");
    }

    public ExprOrNumber toPixels(String d, Ctx ctx) {
        return toPixels(d, ctx, false);
    }

    public ExprOrNumber toPixels(String d, Ctx ctx, boolean processPercent) {
        if(!hasValue()) {
            return new ExprOrNumber(null, 0.0);
        }
        ExprOrNumber value = numValue();
        Double dpi = getDPI();
        // Suffixes are tested on the stored text, while the number comes from numValue. A value
        // parsed as 2 with suffix in gives 2*96 = 192, and 12pt gives 15.
        if (this.value.endsWith("em")) {
            ExprOrNumber em = getEM(d, ctx);
            return value.mult(em);
        } else if (this.value.endsWith("ex")) {
            ExprOrNumber em = getEM(d, ctx);
            return value.mult(em.divide(new ExprOrNumber(null, 2d)));
        } else if (this.value.endsWith("px")) {
            return value;
        } else if (this.value.endsWith("pt")) {
            return value.mult(new ExprOrNumber(null, 1.25));
        } else if (this.value.endsWith("pc")) {
            return value.mult(new ExprOrNumber(null, 15d));
        } else if (this.value.endsWith("cm")) {
            return value.mult(new ExprOrNumber(null, dpi / 2.54d));
        } else if (this.value.endsWith("mm")) {
            return value.mult(new ExprOrNumber(null, dpi / 25.4d));
        } else if (this.value.endsWith("in")) {
            return value.mult(new ExprOrNumber(null, dpi));
        } else if (this.value.endsWith("%")) {
            // numValue has already divided by 100, so 50% against a computed size of 800 gives
            // 400.
            return value.mult(ctx.getViewports().computeSize(d));
        }
        if(processPercent) {
            // plain fractions below 1 are scaled up
            if (value.isNumber() && (value.getNumber() < 1)) {
                // Zero and negative numbers also pass the below-1 test, so 0.5 becomes 100 and
                // -0.5 becomes -100.
                return value.mult(new ExprOrNumber(null, 200d));
            }
        }
        return value;
    }
    
    /**
     * A trailing "s" multiplies by 1000, so "2s" gives 2000, while "500ms" stays 500. Anything
     * else is returned as parsed.
     */
    public ExprOrNumber toMilliseconds() {
        if(!hasValue()) {
            return new ExprOrNumber(null, 0.0);
        }
        ExprOrNumber value = numValue();
        // ms is excluded so that milliseconds are not multiplied; the expression branch wraps the
        // same factor in text.
        if(this.value.endsWith("s") && !this.value.endsWith("ms")) {
            if(value.isNumber()) {
                return new ExprOrNumber(
                    null,
                    value.getNumber() * 1000.0
                );
            } else {
                return new ExprOrNumber(
                    SvgUtil.toExpr(
                        "(%s*1000.0)", value
                    ),
                    null
                );
            }
        } else {
            return value;
        }
    }
    
    public ExprOrNumber toRadians() {
        if(!hasValue()) {
            return new ExprOrNumber(null, 0.0);
        }
        ExprOrNumber value = numValue();
        // grad is tested before rad because every grad value also ends with rad.
        if(this.value.endsWith("grad")) {
            if(value.isNumber()) {
                return new ExprOrNumber(
                    null,
                    value.getNumber() * (Math.PI / 200.0)
                );
            } else {
                return new ExprOrNumber(
                    SvgUtil.toExpr(
                        "(%s*(Math.PI/200.0))", value
                    ),
                    null
                );
            }
        } else if(this.value.endsWith("rad")) {
            return value;
        } else {
            // Any other suffix, including none, is treated as degrees, so 90 becomes pi/2.
            if(value.isNumber()) {
                return new ExprOrNumber(
                    null,
                    value.getNumber() * (Math.PI / 180.0)
                );
            } else {
                return new ExprOrNumber(
                    SvgUtil.toExpr(
                        "(%s*(Math.PI/180.0))", value
                    ),
                    null
                );
            }
        }
    }

	public MustacheVariable getMustacheVariable() {
		return mustacheVariable;
	}
}
