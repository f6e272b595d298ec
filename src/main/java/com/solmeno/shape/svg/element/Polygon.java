package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import org.jsoup.nodes.Node;

/**
 * A polyline whose outline, plain, non-scaling or dashed, closes back to its first point.
 */
public class Polygon extends Polyline {

    public Polygon(Node node,Ctx ctx) {
        super(node,ctx);
    }

    @Override
    protected boolean isClosed(){
        return true;
    }
}
