package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Text element that lays out its text runs in one line of canvas calls. The constructor wraps raw
 * text nodes as Tspan children. setContext writes the text baseline. renderChildren and
 * getBoundingBox run the same layout: a pen position advances by each run's measured width, and
 * runs with an absolute x start a new chunk that text-anchor shifts. Both methods store positions
 * on the children through setX and setY.
 */
public class Text extends RenderedElementBase implements SvgBoundingBox {
    public Text(Node node, Ctx ctx) {
        super(node, ctx);
        // The child list is rebuilt so raw text and element children keep document order.
        children = new ArrayList<SvgElement>();
        for(Node child:node.childNodes()) {
            if(child instanceof TextNode) {
                SvgElement c = new Tspan(child, ctx);
                c.setParent(this);
                children.add(c);
            }
            else if(child instanceof Element)
                addChild((Element) child, ctx);
        }
    }

    @Override
    public void setContext(Writer w, Ctx ctx) throws IOException {
        super.setContext(w, ctx);
        if(getStyle("dominant-baseline").hasValue()) {
            ctx.attr("textBaseline", new ExprOrNumber(getStyle("dominant-baseline").getValue(), null));
            w.write(String.format(getStyle("dominant-baseline").isVariable() ? "ctx.textBaseline=%s;\n" : "ctx.textBaseline='%s';\n", getStyle("dominant-baseline").getValue()));
        }
        // Written after dominant-baseline, so alignment-baseline wins when both are set.
        if(getStyle("alignment-baseline").hasValue()) {
            ctx.attr("textBaseline", new ExprOrNumber(getStyle("alignment-baseline").getValue(), null));
            w.write(String.format(getStyle("alignment-baseline").isVariable() ? "ctx.textBaseline=%s;\n" : "ctx.textBaseline='%s';\n", getStyle("alignment-baseline").getValue()));
        }
    }

    @Override
    public void renderChildren(Writer w, Ctx ctx) throws IOException {
        String textAnchor = getStyle("text-anchor").valueOrDefault("start");
        // x and y act as the running pen position across children.
        ExprOrNumber x = getAttribute("x").toPixels("x", ctx);
        ExprOrNumber y = getAttribute("y").toPixels("y", ctx);

        for(int i=0; i<children.size(); i++) {
            if(children.get(i) instanceof TextElementBase) {
                TextElementBase child = (TextElementBase)children.get(i);

                if(child.getAttribute("x").hasValue())
                    child.setX(child.getAttribute("x").toPixels("x", ctx));
                else{
                    // The parent's dx is added again before every child without its own x, not
                    // once. With dx=5 and x=0, two such children start at 5 and at 5 plus the
                    // first width.
                    if(getAttribute("dx").hasValue())
                        x = x.plus(getAttribute("dx").toPixels("x", ctx));
                    if(child.getAttribute("dx").hasValue())
                        x = x.plus(child.getAttribute("dx").toPixels("x", ctx));
                    child.setX(x);
                }
                ExprOrNumber childLength = child.measureText(ctx);

                // Anchoring applies only at the start of a chunk, meaning the first child or one
                // with an absolute x. The chunk width sums the following runs up to the next
                // absolute x. With x=100 and a chunk width of 40, end gives 60; any other
                // non-start value gives 80.
                if(!textAnchor.equals("start") && (i==0 || child.getAttribute("x").hasValue())) {
                    //loop all children to get the width
                    ExprOrNumber groupLength = childLength;
                    for(int j = i+1; j<children.size(); j++) {
                        if(children.get(j) instanceof TextElementBase) {
                            TextElementBase childInGroup = (TextElementBase)children.get(j);
                            boolean terminate = childInGroup.getAttribute("x").hasValue();
                            if(terminate)
                                break;
                            groupLength = groupLength.plus(childInGroup.measureText(ctx));
                        }
                    }
                    if(textAnchor.equals("end"))
                        child.setX(child.getX().minus(groupLength));
                    else
                        child.setX(child.getX().minus(groupLength.divide(new ExprOrNumber(null, 2.0))));
                }

                // The next run starts where this one ends after anchoring.
                x = child.getX().plus(childLength);

                // Vertical placement follows the same absolute-or-relative rule but is never
                // anchored.
                if(child.getAttribute("y").hasValue()) {
                    child.setY(child.getAttribute("y").toPixels("y", ctx));
                }
                else{
                    if(getAttribute("dy").hasValue()) {
                        y = y.plus(getAttribute("dy").toPixels("y", ctx));
                    }
                    if(child.getAttribute("dy").hasValue()) {
                        y = y.plus(child.getAttribute("dy").toPixels("y", ctx));
                    }
                    child.setY(y);
                }

                child.render(w, ctx);

            }
        }
    }

    @Override
    public BoundingBox getBoundingBox(Ctx ctx) {
        // A hidden text yields an empty box.
        if(getStyle("display").getValue().equals("none")) {
            return new BoundingBox();
        }

        // Repeats the renderChildren layout but records points instead of drawing, so the
        // children's x and y are updated here too.
        BoundingBox bb = new BoundingBox();

        String textAnchor = getStyle("text-anchor").valueOrDefault("start");
        ExprOrNumber x = getAttribute("x").toPixels("x", ctx);
        ExprOrNumber y = getAttribute("y").toPixels("y", ctx);

        for(int i=0; i<children.size(); i++) {
            if(children.get(i) instanceof TextElementBase) {
                TextElementBase child = (TextElementBase)children.get(i);

                if(child.getAttribute("x").hasValue())
                    child.setX(child.getAttribute("x").toPixels("x", ctx));
                else{
                    if(getAttribute("dx").hasValue())
                        x = x.plus(getAttribute("dx").toPixels("x", ctx));
                    if(child.getAttribute("dx").hasValue())
                        x = x.plus(child.getAttribute("dx").toPixels("x", ctx));
                    child.setX(x);
                }
                ExprOrNumber childLength = child.measureText(ctx);

                if(!textAnchor.equals("start") && (i==0 || child.getAttribute("x").hasValue())) {
                    //loop all children to get the width
                    ExprOrNumber groupLength = childLength;
                    for(int j = i+1; j<children.size(); j++) {
                        if(children.get(j) instanceof TextElementBase) {
                            TextElementBase childInGroup = (TextElementBase)children.get(j);
                            boolean terminate = childInGroup.getAttribute("x").hasValue();
                            if(terminate)
                                break;
                            groupLength = groupLength.plus(childInGroup.measureText(ctx));
                        }
                    }
                    if(textAnchor.equals("end"))
                        child.setX(child.getX().minus(groupLength));
                    else
                        child.setX(child.getX().minus(groupLength.divide(new ExprOrNumber(null, 2.0))));
                }

                x = child.getX().plus(childLength);

                if(child.getAttribute("y").hasValue()) {
                    child.setY(child.getAttribute("y").toPixels("y", ctx));
                }
                else{
                    if(getAttribute("dy").hasValue()) {
                        y = y.plus(getAttribute("dy").toPixels("y", ctx));
                    }
                    if(child.getAttribute("dy").hasValue()) {
                        y = y.plus(child.getAttribute("dy").toPixels("y", ctx));
                    }
                    child.setY(y);
                }

                // Adds the baseline start and end of the run.
                bb.addPoint(child.getX(), child.getY());
                bb.addPoint(x, y);

                //approximate ascent and descent from the text height
                bb.addPoint(x,y.minus(child.measureHeight(ctx).mult(new ExprOrNumber(null, 0.75))));
                bb.addPoint(x,y.plus(child.measureHeight(ctx).mult(new ExprOrNumber(null, 0.25))));

            }
        }

        return bb;
    }
}
