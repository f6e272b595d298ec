/*
 * Represents an SVG skewY(angle) transform as the matrix 1 tan(angle) 0 1 0 0, computed in the
 * constructor. The tangent is a number, or a Math.tan(...) expression when the angle is not
 * numeric. apply writes the matrix to the context and applyToPoint multiplies a point by it.
 * updateAffineTransform concatenates it only when every entry is numeric.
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

public class SvgSkewY implements SvgTransformAttribute {
    
	private SvgProperty angle;
	private List<ExprOrNumber> matrix;
	
	public SvgSkewY(String data) {
		
		angle = new SvgProperty("angle", data);
		ExprOrNumber rads = angle.toRadians();
		ExprOrNumber tangent = rads.isNumber() ? 
				new ExprOrNumber(null, Math.tan(rads.getNumber())) : 
				new ExprOrNumber(SvgUtil.toExpr("(Math.tan(%s))", rads), null);
		
		// The tangent sits in slot b, so y gains tan times x. For example, with a tangent of 1 the
		// point (10, 0) becomes (10, 10).
		matrix = SvgUtil.toNumberArray(SvgUtil.toExpr("1.0 %s 0.0 1.0 0.0 0.0", tangent));		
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
		// An expression tangent makes this a no-op, so the Java transform then leaves out the
		// skew.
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
