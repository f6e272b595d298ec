package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgUtil;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class Tspan extends TextElementBase {

	private String text;
	
	public Tspan(Node node, Ctx ctx) {
		super(node, ctx);
		
		// Otherwise the first text child is taken as the text; with none the text is empty.
		if (node instanceof TextNode) {
			text = ((TextNode) node).getWholeText();
		} else if(((Element) node).textNodes().size() > 0) {
			text = ((Element) node).textNodes().get(0).getWholeText();
		}
		else {
			text = "";
		}
	}
	
	@Override
	public String getText() {
		// Spaces are compressed each time the text is read, not when it is stored.
		return SvgUtil.compressSpaces(text);
	}
	

}
