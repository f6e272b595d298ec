/*
 * Base for gradient elements that write JavaScript drawing code for a 2D canvas. The constructor
 * reads the units and treats every child as a Stop. createGradient has the subclass's getGradient
 * write the gradient and return its variable name. It then writes one addColorStop call per stop,
 * taking the stops from an xlink:href target when one is set. When gradientTransform is present,
 * it replaces that variable with a pattern drawn from a transformed rectangle on a temporary
 * canvas.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.ViewPort;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;

public abstract class SvgGradientBase extends SvgElementBase implements SvgGradient{

    /**
     * Defaults to objectBoundingBox when the attribute is absent.
     */
    protected String gradientUnits;
    protected ArrayList<Stop> stops;

    protected SvgGradientBase(Node node, Ctx ctx) {
        super(node, ctx);
        gradientUnits = getAttribute("gradientunits").valueOrDefault("objectBoundingBox");
        stops = new ArrayList<Stop>();
        // Each child is cast to Stop, so any other child element throws ClassCastException here.
        for(SvgElement child : children)
            stops.add((Stop)child);
    }

    /**
     * Gradients draw nothing by themselves; their output comes only through createGradient.
     */
    @Override
    public void render(Writer w, Ctx ctx) throws IOException {

    }

    @Override
    public String createGradient(Writer w, Ctx ctx, SvgElement e, SvgProperty opacity) throws IOException {
        SvgGradient stopsContainer=this;
        if(getAttribute("xlink:href").hasValue()) {
            // Stops come from the referenced gradient, but the gradient itself is still created
            // from this element's own attributes.
            stopsContainer = (SvgGradient)getAttribute("xlink:href").getDefinition(ctx);
        }

        String gradientName = getGradient(w, ctx, e);

        for(Stop stop : stopsContainer.getStops()) {
            SvgProperty colorProperty = stop.getColor();

            if(opacity!=null && opacity.hasValue()) {
                colorProperty = colorProperty.addOpacity(opacity.getValue());
            }
            // A variable colour becomes a runtime expression that maps 'none' to transparent
            // black; for value data.c it emits data.c==='none'?'rgba(0,0,0,0)':data.c. A literal
            // colour is emitted quoted.
            String color = colorProperty.isVariable()
                    ? String.format("%s==='none'?'rgba(0,0,0,0)':%s",colorProperty.getValue(),colorProperty.getValue())
                    : String.format("'%s'",colorProperty.getValue());
            w.write(String.format("%s.addColorStop(%s,%s);\n", gradientName, stop.getOffset().getExpression(), color));
        }
        if(getAttribute("gradienttransform").hasValue()) {
            ViewPort rootView = ctx.getViewports().getRootView();
            ExprOrNumber width = rootView.getWidth();
            ExprOrNumber height = rootView.getHeight();
            // The transformed version is only built for a positive root size and is skipped when
            // ctx is a window['C2S'] instance.
            w.write(SvgUtil.toExpr("if(%s>0.0 && %s>0.0 && !(window['C2S'] && ctx instanceof window['C2S'])) {\n", width,height));

            String s = SvgUtil.toExpr("<svg x=\"0\" y=\"0\" width=\"%s\" height=\"%s\"> \n" +
                    "    <g transform=\"%s\">\n" +
                    "    \t<rect x=\"-10000\" y=\"-10000\" width=\"30000\" height=\"30000\" fill=\"{{transform_gradient_fill}}\" />\n" +
                    "    </g>\n" +
                    "</svg>", width, height, new ExprOrNumber(getAttribute("gradienttransform").getValue(), null));
            w.write("var c = document.createElement('canvas');\n");
            // The temporary canvas is at least 800 pixels on each side; a root width of 300 gives
            // c.width=800.
            w.write(SvgUtil.toExpr("c.width=%s;\n", ExprOrNumber.max(width,new ExprOrNumber(null,800.0))));
            w.write(SvgUtil.toExpr("c.height=%s;\n", ExprOrNumber.max(height,new ExprOrNumber(null,800.0))));
            w.write("var tmpCtx = c.getContext('2d');\n");
            // The rectangle's fill is the {{transform_gradient_fill}} placeholder, so the gradient
            // is exposed under that data key before the rectangle code runs.
            w.write(String.format("data.transform_gradient_fill=%s;\n",gradientName));

            // render the transformed fill rectangle into the temporary canvas
            Writer tmpWriter = new StringWriter();
            // A fresh Ctx sized to the root view keeps this nested rendering from touching the
            // caller's viewport stack.
            Ctx tmpCtx = new Ctx();
            tmpCtx.getViewports().clear();
            tmpCtx.getViewports().setCurrent(width,height);

            SvgElement svg = SvgUtil.createElement(Jsoup.parse(s).select("svg").get(0), tmpCtx);
            svg.setRoot(true);
            svg.render(tmpWriter, tmpCtx);
            // Redirects every emitted ctx. call to the temporary canvas context.
            String result = tmpWriter.toString().replace("ctx.","tmpCtx.");
            w.write(result);

            w.write(String.format("%s=tmpCtx.createPattern(c,'no-repeat');\n", gradientName));

            w.write("}\n");
        }

        return gradientName;
    }

    @Override
    public ArrayList<Stop> getStops() {
        return stops;
    }
}
