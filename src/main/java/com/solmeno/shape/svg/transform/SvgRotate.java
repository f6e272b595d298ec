/*
 * Represents an SVG rotate(angle [cx cy]) transform whose angle and centre may be numbers or
 * expressions. The constructor keeps the angle as a property and defaults the centre to 0,0. apply
 * writes translate, rotate and translate back to the context. applyToPoint builds the same three
 * steps as matrices and applies them to a point. updateAffineTransform rotates a Java transform
 * about the centre when every part is numeric.
 */
package com.solmeno.shape.svg.transform;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class SvgRotate implements SvgTransformAttribute {
	
	private SvgProperty angle;
	private ExprOrNumber cx;
	private ExprOrNumber cy;
	
	public SvgRotate(String data) {
		
		List<ExprOrNumber> list = SvgUtil.toNumberArray(data);
		// Only the first value is required; an empty argument list makes get(0) throw.
		angle = new SvgProperty("angle", list.get(0).getExpression());
		cx = list.size() > 1 ? list.get(1) : new ExprOrNumber(null, 0.0);
		cy = list.size() > 2 ? list.get(2) : new ExprOrNumber(null, 0.0);
		
	}

	@Override
	public void apply(Writer w, Ctx ctx) throws IOException {
		
		// Translating to the centre, rotating, then translating back rotates about (cx, cy). For
		// rotate(90 10 0), the point (10,0) goes to (0,0), stays there, and returns to (10,0).
		ctx.translate(w, cx, cy);
		ctx.rotate(w, angle.toRadians());
		ctx.translate(w, cx.mult(new ExprOrNumber(null, -1.0)), cy.mult(new ExprOrNumber(null, -1.0)));
	}

	@Override
	public void applyToPoint(SvgPoint pt) {
		ExprOrNumber radians = angle.toRadians();
		ExprOrNumber cos = ExprOrNumber.cos(radians);
		ExprOrNumber sin = ExprOrNumber.sin(radians);
		ExprOrNumber minusSin = sin.mult(new ExprOrNumber(null, -1.0));
		
		List<ExprOrNumber> translate = SvgUtil.toNumberArray(SvgUtil.toExpr("1.0 0.0 0.0 1.0 %s %s", cx, cy));
		
		// In SVG's a b c d e f layout this is cos, sin, -sin, cos with no translation.
		List<ExprOrNumber> rotate = SvgUtil.toNumberArray(SvgUtil.toExpr("%s %s %s %s 0.0 0.0", cos, sin, minusSin, cos));
		
		// A numeric zero centre is passed through as it is instead of being multiplied by -1.
		List<ExprOrNumber> minusTranslate = SvgUtil.toNumberArray(SvgUtil.toExpr("1.0 0.0 0.0 1.0 %s %s", 
				SvgUtil.isNumber(cx) && cx.getNumber() == 0 ? cx : cx.mult(new ExprOrNumber(null, -1.0)), 
				SvgUtil.isNumber(cy) && cy.getNumber() == 0 ? cy : cy.mult(new ExprOrNumber(null, -1.0))));
		
		// The point is moved so the centre is at the origin, rotated, then moved back.
		pt.applyTransform(minusTranslate);
		pt.applyTransform(rotate);
		pt.applyTransform(translate);
	}
	
	@Override
	public void updateAffineTransform(AffineTransform t) {
		// Both the angle and the centre must be numeric, or the Java transform is left as it is.
		// AffineTransform.rotate(theta, x, y) rotates about the anchor point (x, y).
		if (SvgUtil.isNumber(angle.toRadians(), cx, cy)) {
			t.rotate(angle.toRadians().getNumber(), cx.getNumber(), cy.getNumber());
		}
	}	
}
