/*
 * Computes a group's bounding box as the union of its children's boxes, then maps that box through
 * the group's own transform.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.transform.SvgTransform;

import org.jsoup.nodes.Node;

public class G extends RenderedElementBase implements SvgBoundingBox{

    public G(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        BoundingBox bb = new BoundingBox();

        // Display is looked up through getStyle, so a hidden ancestor also yields the empty box,
        // and the children are not visited.
        if(this.getStyle("display").getValue().equals("none")) {
            return bb;
        }

        for(SvgElement child : children) {
            if(child instanceof SvgBoundingBox) {
                SvgBoundingBox element = (SvgBoundingBox)child;
                bb.addBoundingBox(element.getBoundingBox(ctx));
            }
        }

        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()) {
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }

        return bb;
    }
}
