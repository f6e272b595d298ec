/*
 * Stands for a title element: it is built like other elements, but rendering writes nothing to the
 * output.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Title extends SvgElementBase {
	
	public Title(Node node, Ctx ctx) {
		super(node, ctx);
	}

	@Override
	public void render(Writer w, Ctx ctx) throws IOException {
		//Nothing to do
	}
}
