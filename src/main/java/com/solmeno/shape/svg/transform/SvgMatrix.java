/*
 * Holds an SVG matrix(a b c d e f) transform as six values, each either a number or an expression.
 * apply passes them in order to the context's transform. applyToPoint multiplies a point by them.
 * updateAffineTransform folds them into a Java AffineTransform, but only when all six are plain
 * numbers.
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

public class SvgMatrix implements SvgTransformAttribute {
    
	private List<ExprOrNumber> matrix;
			
	
	public SvgMatrix(String data) {
		matrix = SvgUtil.toNumberArray(data);
		// Any other count, such as four or seven values, is rejected here, so the get(0) to get(5)
		// calls below cannot go out of range.
		if (matrix.size() != 6) {
			throw new IllegalArgumentException(String.format("Expected six arguments for a matrix transform but was:%s", data));
		}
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
		// AffineTransform's six-argument constructor takes m00, m10, m01, m11, m02, m12, which
		// matches SVG's a, b, c, d, e, f order. If any value is an expression, the transform is
		// left unchanged.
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
