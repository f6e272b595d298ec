/*
 * Represents an SVG skewX(angle) transform as the matrix 1 0 tan(angle) 1 0 0, which is built once
 * in the constructor. A numeric angle gives a computed tangent. An expression angle gives a
 * Math.tan(...) expression string instead. apply, applyToPoint and updateAffineTransform all use
 * that single six-value matrix.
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

public class SvgSkewX implements SvgTransformAttribute {
        
	private SvgProperty angle;
	private List<ExprOrNumber> matrix;
	
	public SvgSkewX(String data) {
		
		angle = new SvgProperty("angle", data);
		ExprOrNumber rads = angle.toRadians();
		// For example, with a tangent of 1 the point (0, 10) becomes (10, 10), because x gains c
		// times y.
		ExprOrNumber tangent = rads.isNumber() ? 
				new ExprOrNumber(null, Math.tan(rads.getNumber())) : 
				new ExprOrNumber(SvgUtil.toExpr("(Math.tan(%s))", rads), null);
		
		// The tangent sits in slot c, so x shifts by tan times y while y is unchanged.
		matrix = SvgUtil.toNumberArray(SvgUtil.toExpr("1.0 0.0 %s 1.0 0.0 0.0", tangent));
		
	}

	@Override
	public void apply(Writer w, Ctx ctx) throws IOException {
		ctx.transform(w, 
				matrix.get(0), 
				matrix.get(1), 
				matrix.get(2), 
				matrix.get(3), 
				matrix.get(4), 
				matrix.get(5)); 
	}

	@Override
	public void applyToPoint(SvgPoint pt) {
		pt.applyTransform(matrix);
	}
	
	@Override
	public void updateAffineTransform(AffineTransform t) {
		// The matrix is applied only when all six entries are numbers; an expression tangent
		// leaves the Java transform unchanged.
		if (SvgUtil.isNumber(matrix.get(0), matrix.get(1), matrix.get(2), matrix.get(3), matrix.get(4), matrix.get(5))) {
			t.concatenate(new AffineTransform(
				matrix.get(0).getNumber(), 
				matrix.get(1).getNumber(), 
				matrix.get(2).getNumber(), 
				matrix.get(3).getNumber(), 
				matrix.get(4).getNumber(), 
				matrix.get(5).getNumber()));
		}
	}	

}
