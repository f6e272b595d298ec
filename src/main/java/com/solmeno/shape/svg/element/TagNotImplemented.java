/*
 * Placeholder for an unsupported SVG tag: it renders nothing but keeps its jsoup node for later
 * inspection.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class TagNotImplemented extends SvgElementBase {
    private Node node;

    public TagNotImplemented(Node node, Ctx ctx) {
        super(node, ctx);
        this.node = node;
    }

    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        //do nothing
    }

    public Node getNode() {
        return node;
    }
}
