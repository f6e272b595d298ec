/*
 * Turns an SVG pattern into canvas JavaScript. The constructor copies the pattern's viewbox,
 * position and size attributes and clones its children into a detached svg element. render emits
 * nothing. createPattern later renders that proxy through the normal element renderer into a
 * separate canvas, then wraps the canvas as a repeating pattern and returns the variable name.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class Pattern extends SvgElementBase implements SvgPattern {

    /**
     * Built once in the constructor from deep clones of the node's children, so it does not follow
     * later changes to the source node.
     */
    private Element proxySvg;

    public Pattern(Node node, Ctx ctx) {
        super(node, ctx);

        ExprOrNumber width = getAttribute("width").toPixels("x",ctx,true);
        ExprOrNumber height = getAttribute("height").toPixels("y",ctx,true);
        // these are how we can pass through the existing renderer
        Document document = Jsoup.parse("<svg></svg>");
        Element svg = document.select("svg").get(0);

        String[] attributes = {
                "viewbox",
                "x",
                "y",
                "width",
                "height"
        };
        for (String name : attributes) {
            svg.attr(name, node.attr(name));
        }
        // Only sizes that resolve to plain numbers overwrite the copied attribute; an expression
        // leaves the raw attribute text in place.
        if(width.isNumber())
            svg.attr("width", width.getNumber().toString());
        if(height.isNumber())
            svg.attr("height", height.getNumber().toString());
        for (Node n : node.childNodes()) {
            svg.appendChild(n.clone());
        }

        proxySvg = svg;
    }


    @Override
    public void render(Writer writer, Ctx ctx) throws IOException {
        // do nothing, wait to be asked to create a pattern
    }

    @Override
    public String createPattern(Writer out, Ctx ctx, SvgElement elementToApplyTo) throws IOException {
        StringWriter tmpWriter = new StringWriter();
        // A fresh context whose viewport is only the pattern size, but which shares the caller's
        // definitions so references inside the pattern still resolve.
        Ctx tmpCtx = new Ctx();
        tmpCtx.getViewports().clear();
        tmpCtx.setDefinitions(ctx.getDefinitions());
        // make a canvas which we will render into
        ExprOrNumber width = getAttribute("width").toPixels("x",ctx,true);
        ExprOrNumber height = getAttribute("height").toPixels("y",ctx,true);
        tmpCtx.getViewports().setCurrent(width, height);
        long time = new Date().getTime();
        String canvasName = "cPattern_"+time;
        // All three variable names share one timestamp suffix, tying the canvas, its context and
        // the pattern together in the emitted script.
        String contextName = "cPatternCtx_"+time;
        String patternName = "simplePattern_"+time;
        out.write("var "+canvasName+" = document.createElement('canvas');\n");
        out.write(SvgUtil.toExpr(canvasName+".width=%s;\n", width));
        out.write(SvgUtil.toExpr(canvasName+".height=%s;\n",height));
        out.write("var "+contextName+" = "+canvasName+".getContext('2d');\n");
        SvgElement svg = SvgUtil.createElement(proxySvg, tmpCtx);
        svg.render(tmpWriter,tmpCtx);
        String result = tmpWriter.toString();
        // The proxy's output draws on ctx; rewriting every "ctx." prefix redirects it to the
        // pattern canvas's own context, while the createPattern line below still runs on ctx.
        result = result.replace("ctx.",contextName+".");
        out.write(result);
        out.write("var "+patternName+"=ctx.createPattern("+canvasName+",'repeat');\n");
        return patternName;
    }
}
