/*
 * Renders an SVG marker by wrapping its children in a proxy svg element, built at construction
 * time, and drawing that proxy at each point it is given. The positioned render moves, rotates and
 * scales the canvas, draws the proxy with dashing switched off, and then undoes each transform by
 * its inverse instead of relying on save and restore.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class Marker extends SvgElementBase {
    private SvgElement proxySvg;

    public Marker(Node node, Ctx ctx) {
        super(node,ctx);

        // create a proxy svg to render
        Element svg = Jsoup.parse("<svg></svg>").select("svg").get(0);
        // The viewbox and the marker size are read under lower-case names and copied to the proxy,
        // so it lays out the marker content in its own viewport.
        String[] attributes = new String[] { "viewbox" };
        for(String attribute : attributes) {
            svg.attr(attribute,node.attr(attribute));
        }
        // The reference point defaults to 0,0; it places the marker in place of the alignment.
        svg.attr("refx",getAttribute("refx").valueOrDefault("0"));
        svg.attr("refy",getAttribute("refy").valueOrDefault("0"));
        svg.attr("overflow",getAttribute("overflow").valueOrDefault("visible"));
        svg.attr("fill",getAttribute("fill").valueOrDefault("black"));
        svg.attr("stroke",getAttribute("stroke").valueOrDefault("none"));
        svg.attr("width",node.attr("markerwidth"));
        svg.attr("height",node.attr("markerheight"));
        for(Node n: node.childNodes()) {
            svg.appendChild(n.clone());
        }

        proxySvg = SvgUtil.createElement(svg,ctx);
        proxySvg.setRoot(false);
    }

    /**
     * Draws nothing during a normal tree walk; markers appear only through the positioned
     * overload.
     */
    @Override
    public void render(Writer w,Ctx ctx) throws IOException {
    }

    public void render(Writer w,Ctx ctx,SvgPoint point, ExprOrNumber angle) throws IOException {
        ctx.translate(w,point.getX(),point.getY());

        // A numeric orient is a fixed angle in degrees instead of the line's direction.
        boolean fixed = getAttribute("orient").hasValue() && getAttribute("orient").numValue().isNumber();
        angle = fixed ? getAttribute("orient").toRadians() : angle;
        // An absent orient counts as auto; any other non-numeric value leaves the marker
        // unrotated.
        if(fixed || getAttribute("orient").valueOrDefault("auto").equals("auto")) {
            ctx.rotate(w,angle);
        }

        if(getAttribute("markerunits").valueOrDefault("strokeWidth").equals("strokeWidth") ) {
            ctx.scale(w,ctx.attr("lineWidth"),ctx.attr("lineWidth"));
        }

        // Dashing is cleared both in the emitted script and in the context model so the marker is
        // drawn solid, then both are put back.
        ctx.save(w);
        boolean hasDashArray = ctx.has("dasharray");
        ExprOrNumber dashArray = ctx.attr("dasharray");
        if(hasDashArray) {
            w.write("var tmpDashArray = ctx.dasharray;\n");
            w.write("delete ctx.dasharray;\n");
            ctx.removeAttr("dasharray");
            ctx.setDasharray(null);
        }

        proxySvg.render(w, ctx);

        if(hasDashArray) {
            ctx.attr("dasharray",dashArray);
            ctx.setDasharray(dashArray.getExpression());
            w.write("ctx.dasharray = tmpDashArray;\n");
        }
        ctx.restore(w);

        // Rotation is undone before the scale even though it was applied first; this still inverts
        // correctly because the scale is uniform and so commutes with rotation.
        if(fixed || getAttribute("orient").valueOrDefault("auto").equals("auto")) {
            ctx.rotate(w, angle.mult(new ExprOrNumber(null,-1d)));
        }

        if(getAttribute("markerunits").valueOrDefault("strokeWidth").equals("strokeWidth")) {
            ctx.scale(w,new ExprOrNumber(null,1d).divide(ctx.attr("lineWidth")),
                new ExprOrNumber(null,1d).divide(ctx.attr("lineWidth")));
        }

        ctx.translate(w,point.getX().mult(new ExprOrNumber(null,-1d)),
            point.getY().mult(new ExprOrNumber(null,-1d)));
    }
}
