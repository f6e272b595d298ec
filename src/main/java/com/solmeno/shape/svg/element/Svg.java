/*
 * Renders an svg element as a nested viewport. setContext writes canvas defaults, applies the
 * shared styles from RenderedElementBase, then positions the content, clips non-root elements to
 * their width and height, pushes a viewport size and maps any viewBox into it. clearContext pops
 * that viewport after the base cleanup, so the two calls must be paired. getBoundingBox also sizes
 * the optional background clearing at the end of setContext.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jsoup.nodes.Node;

public class Svg extends RenderedElementBase implements SvgBoundingBox {

    /**
     * A root element skips the viewport clip and keeps the enclosing viewport size.
     */
    private boolean isRoot = false;

    public Svg(Node node, Ctx ctx) {
        super(node, ctx);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearContext(Writer w, Ctx ctx) throws IOException {
        super.clearContext(w, ctx);
        ctx.getViewports().removeCurrent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRoot() {
        return this.isRoot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRoot(boolean root) {
        isRoot = root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContext(Writer w, Ctx ctx) throws IOException {
        // Defaults are written before super.setContext, so any stroke, cap, join or miter style on
        // this element overrides them.
        w.write("ctx.strokeStyle='rgba(0,0,0,0)';\n");
        w.write("ctx.lineCap='butt';\n");
        w.write("ctx.lineJoin='miter';\n");
        w.write("ctx.miterLimit=10.0;\n");

        ctx.attr("strokeStyle", new ExprOrNumber("rgba(0,0,0,0)", null));
        ctx.attr("lineCap", new ExprOrNumber("butt", null));
        ctx.attr("lineJoin", new ExprOrNumber("miter", null));
        ctx.attr("miterLimit", new ExprOrNumber(null, 10.0d));

        super.setContext(w, ctx);

        SvgProperty x = getAttribute("x");
        SvgProperty y = getAttribute("y");
        // Both x and y are needed; one alone causes no offset.
        if (x.hasValue() && y.hasValue()) {
            ctx.translate(w, x.toPixels("x", ctx), y.toPixels("y", ctx));
        }

        ExprOrNumber width = ctx.getViewports().width();
        ExprOrNumber height = ctx.getViewports().height();

        // Missing sizes become 100%, resolved against the enclosing viewport on the x or y axis.
        if (!getAttribute("width").hasValue()) {
            setAttribute("width", "100%");
        }
        if (!getAttribute("height").hasValue()) {
            setAttribute("height", "100%");
        }

        if (!isRoot() && getAttribute("width").hasValue() && getAttribute("height").hasValue()) {

            //Width/height default to 100% (set above when missing); clip to the resulting viewport.
            width = getAttribute("width").toPixels("x", ctx);
            height = getAttribute("height").toPixels("y", ctx);

            ExprOrNumber xval = new ExprOrNumber(null, 0.0d);
            ExprOrNumber yval = new ExprOrNumber(null, 0.0d);
            // The clip rectangle runs from (-refx, -refy) to (width, height). For example, refx
            // 10, refy 5, width 100 and height 50 clip from (-10,-5) to (100,50).
            if (getAttribute("refx").hasValue() && getAttribute("refy").hasValue()) {
                xval = xval.minus(getAttribute("refx").toPixels("x", ctx));
                yval = yval.minus(getAttribute("refy").toPixels("y", ctx));
            }

            // Overflow was just stored by the base class for this element; only the value visible
            // disables the clip.
            if (ctx.attr("overflow") == null || !ctx.attr("overflow").getExpression().equals("visible")) {

                ctx.beginPath(w);

                ctx.moveTo(w, xval, yval);
                ctx.lineTo(w, width, yval);
                ctx.lineTo(w, width, height);
                ctx.lineTo(w, xval, height);

                ctx.closePath(w);

                ctx.clip(w);
            }


        }
        //Set the current viewport size
        ctx.getViewports().setCurrent(width, height);

        //Perform viewbox adjustments
        if (getAttribute("viewbox").hasValue()) {
            // The viewBox is read as four numbers: min x, min y, width and height. Fewer entries
            // make get throw IndexOutOfBoundsException.
            List<ExprOrNumber> viewBox = SvgUtil.toNumberArray(getAttribute("viewbox").getValue());
            ExprOrNumber minX = viewBox.get(0);
            ExprOrNumber minY = viewBox.get(1);
            width = viewBox.get(2);
            height = viewBox.get(3);
            // Scaling maps the viewBox size onto the viewport pushed just above, before that
            // viewport is swapped out.
            SvgUtil.aspectRatio(w, ctx,
                    getAttribute("preserveaspectratio").getValue(),
                    ctx.getViewports().width(),
                    width,
                    ctx.getViewports().height(),
                    height,
                    minX,
                    minY,
                    // Absent, they are empty, and preserveAspectRatio aligns the viewBox.
                    new ExprOrNumber(getAttribute("refx").getValue(), null),
                    new ExprOrNumber(getAttribute("refy").getValue(), null)
            );

            //Replace the viewbox coordinates...
            ctx.getViewports().removeCurrent();
            // The current viewport becomes the viewBox size, e.g. 200 by 100 for viewBox "0 0 200
            // 100". Exactly one entry is left for clearContext to pop.
            ctx.getViewports().setCurrent(width, height);
        } else if (getAttribute("refx").hasValue() && getAttribute("refy").hasValue()) {
            // Without a viewBox the reference point is moved to 0,0 at scale 1.
            ctx.translate(w, new ExprOrNumber(null, 0d).minus(getAttribute("refx").toPixels("x", ctx)),
                    new ExprOrNumber(null, 0d).minus(getAttribute("refy").toPixels("y", ctx)));
        }

        SvgProperty clearStartBackground = getAttribute("clearstartbackground");
        SvgProperty clearEndBackground = getAttribute("clearendbackground");
        ExprOrNumber zero = new ExprOrNumber(null, 0d);
        if (clearStartBackground.hasValue() || clearEndBackground.hasValue()) {
            // The box is computed once, from custombb or the children. Each flag equal to "true"
            // clears that rectangle, offset by clearx and cleary (default 0), inside save and
            // restore so the translate does not persist.
            BoundingBox bb = getBoundingBox(ctx);
            if (clearStartBackground.hasValue()) {
                if (clearStartBackground.getValue().equals("true")) {
                    ctx.save(w);
                    ctx.translate(w, new ExprOrNumber(getAttribute("clearx").valueOrDefault("0"), null),
                            new ExprOrNumber(getAttribute("cleary").valueOrDefault("0"), null));
                    ctx.clearRect(w, zero, zero, bb.getWidth(), bb.getHeight());
                    ctx.restore(w);
                }
            }
            if (clearEndBackground.hasValue()) {
                if (clearEndBackground.getValue().equals("true")) {
                    ctx.save(w);
                    ctx.translate(w, new ExprOrNumber(getAttribute("clearx").valueOrDefault("0"), null),
                            new ExprOrNumber(getAttribute("cleary").valueOrDefault("0"), null));
                    ctx.clearRect(w, zero, zero, bb.getWidth(), bb.getHeight());
                    ctx.restore(w);
                }
            }
        }


    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        // Hidden elements contribute an empty box.
        if (getStyle("display").getValue().equals("none")) {
            return new BoundingBox();
        }

        BoundingBox bb = new BoundingBox();

        SvgProperty custombb = getAttribute("custombb");
        if (custombb.hasValue()) {
            // custombb gives two corners as four numbers, x1 y1 x2 y2, and replaces the children's
            // extent; no transform is applied to it.
            List<ExprOrNumber> bounds = SvgUtil.toNumberArray(custombb.getValue());
            bb.addPoint(bounds.get(0), bounds.get(1));
            bb.addPoint(bounds.get(2), bounds.get(3));
        } else {
            // Only children implementing SvgBoundingBox contribute; their union is then mapped
            // through this element's transform.
            for (SvgElement child : children) {
                if (child instanceof SvgBoundingBox) {
                    bb.addBoundingBox(((SvgBoundingBox) child).getBoundingBox(ctx));
                }
            }
            SvgProperty transform = getAttribute("transform");
            if (transform.hasValue()) {
                SvgTransform t = new SvgTransform(transform.getValue());
                bb = t.applyToBoundingBox(bb);
            }
        }

        return bb;

    }


}
