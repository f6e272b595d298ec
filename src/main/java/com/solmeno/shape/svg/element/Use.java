/*
 * Draws the element that xlink:href points to in place of this one. setContext shifts the context
 * by the x and y attributes. getDefinition resolves the reference and copies this element's width
 * and height onto the target. path and renderChildren both go through getDefinition, so the
 * target's path or full rendering is produced under the shifted context.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgProperty;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Use extends RenderedElementBase implements SupportsSvgPathElement {

	public Use(Node node, Ctx ctx) {
		super(node, ctx);
	}

	@Override
	public void setContext(Writer w, Ctx ctx) throws IOException {
		super.setContext(w, ctx);
		// Each axis is translated on its own, with zero on the other, so a missing x or y leaves
		// that axis unshifted.
		if (getAttribute("x").hasValue()) {
			ctx.translate(w, getAttribute("x").toPixels("x", ctx), new ExprOrNumber(null, 0.0));
		}
		if (getAttribute("y").hasValue()) {
			ctx.translate(w, new ExprOrNumber(null, 0.0), getAttribute("y").toPixels("y", ctx));
		}
	}
	
	public SvgElement getDefinition(Ctx ctx) {
		SvgElement e = getAttribute("xlink:href").getDefinition(ctx);
		SvgProperty width = getAttribute("width");
		SvgProperty height = getAttribute("height");
		// A reference that resolves to nothing is returned as null, untouched.
		if (e != null && width.hasValue()) {
			// The width and height from the use element are set on the resolved element and
			// override its own values.
			e.setAttribute(width.getName(), width.getValue());
		}
		if (e != null && height.hasValue()) {
			e.setAttribute(height.getName(), height.getValue());
		}
		
		return e;
	}


	@Override
	public BoundingBox path(Writer w, Ctx ctx) throws IOException {
		SvgElement e = getDefinition(ctx);
		
		// A target that cannot give a path yields an empty bounding box rather than an error.
		if (e != null && e instanceof SvgPathElement) {
			return ((SvgPathElement) e).path(w, ctx);
		} else {
			return new BoundingBox();
		}
		
	}

	@Override
	public void renderChildren(Writer w, Ctx ctx) throws IOException {
		SvgElement e = getDefinition(ctx);
		
		if (e != null) {
			// The parent is saved here and put back after render, so the definition stays attached
			// where it sits in the document for any later reference.
			SvgElement parent = e.getParent();
			
			//temporarily remove parent
			e.setParent(null);
			e.render(w, ctx);
			
			//reattach parent
			e.setParent(parent);
			
		}
	}

	
	
}
