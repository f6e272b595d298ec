/*
 * Represents an SVG scale(sx [sy]) transform whose factors may be numbers or expressions; both
 * factors default to 1. apply records the factors on the context, then writes the scale.
 * applyToPoint multiplies a point by a diagonal matrix. updateAffineTransform scales a Java
 * transform when both factors are numeric. equals and hashCode compare both factors and treat null
 * as a value.
 */
package com.solmeno.shape.svg.transform;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgUtil;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class SvgScale implements SvgTransformAttribute {
    
	//should always have at least 1 value (x)
	//if 2 values exist, 2nd is for y
	private ExprOrNumber scaleX = new ExprOrNumber(null, 1.0);
	private ExprOrNumber scaleY = new ExprOrNumber(null, 1.0);


	/**
	 * Takes both factors exactly as given; no default is applied here, so either one may be null.
	 */
	public SvgScale(ExprOrNumber scaleX, ExprOrNumber scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SvgScale)) return false;

		SvgScale svgScale = (SvgScale) o;

		// This comparison is null-safe: two nulls count as equal, and a null against a non-null
		// does not.
		if (scaleX != null ? !scaleX.equals(svgScale.scaleX) : svgScale.scaleX != null) return false;
		if (scaleY != null ? !scaleY.equals(svgScale.scaleY) : svgScale.scaleY != null) return false;

		return true;
	}

	@Override
	public String toString() {
		return "SvgScale{" +
				"scaleX=" + scaleX +
				", scaleY=" + scaleY +
				'}';
	}

	@Override
	public int hashCode() {
		// Combines the two hashes with the usual 31 multiplier over the same fields that equals
		// compares.
		int result = scaleX != null ? scaleX.hashCode() : 0;
		result = 31 * result + (scaleY != null ? scaleY.hashCode() : 0);
		return result;
	}

	public SvgScale(String data) {
		List<ExprOrNumber> pair = SvgUtil.toNumberArray(data);

		// If parsing yields no values, both factors keep their 1.0 defaults and the scale has no
		// effect.
		if (pair.size() > 0) {
			scaleX = pair.get(0);

			if (pair.size() > 1) {
				scaleY = pair.get(1);
			} else {
				// With one value y copies x, so "2" means 2 by 2.
				scaleY = scaleX;
			}
		}
	}

	@Override
	public void apply(Writer w, Ctx ctx) throws IOException {
		// The factors are recorded on the context first, and only then is the scale operation
		// written to w.
		ctx.updateCurrentScale(scaleX, scaleY);
		ctx.scale(w, scaleX, scaleY);
	}

	@Override
	public void applyToPoint(SvgPoint pt) {
		//sx    0    0
		//0    sy    0
		//0    0     1
		List<ExprOrNumber> scale = SvgUtil.toNumberArray(SvgUtil.toExpr("%s 0.0 0.0 %s 0.0 0.0", scaleX, scaleY));
		pt.applyTransform(scale);
	}

	public ExprOrNumber getScaleX() {
		return scaleX;
	}

	public ExprOrNumber getScaleY() {
		return scaleY;
	}

	@Override
	public void updateAffineTransform(AffineTransform t) {
		if (SvgUtil.isNumber(scaleX, scaleY)) {
			// This is skipped unless both factors are numbers, because AffineTransform.scale needs
			// doubles.
			t.scale(scaleX.getNumber(), scaleY.getNumber());
		}
	}	
}
