package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.jsoup.nodes.Node;

/**
 * Renders nothing itself; apply() draws a masked element onto an offscreen canvas, keeps it only
 * where the mask's content is painted, and draws the result back.
 */
public class Mask extends SvgElementBase implements SvgFilter {

    /**
     * Numbers the offscreen canvases, so a mask inside masked content gets names of its own.
     */
    private static int count = 0;

    public Mask(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        // do nothing, wait to be applied to an element
    }

    @Override
    public void apply(Writer w, Ctx ctx, SvgElement element) {
        try {
            // The counter is static and never reset, so every mask applied in this JVM gets
            // different names, not just those in one stencil.
            int n = ++count;
            String canvasName = "maskCanvas_" + n;
            String contextName = "maskCtx_" + n;
            String contentCanvasName = "maskContentCanvas_" + n;
            String contentContextName = "maskContentCtx_" + n;

            createCanvas(w, canvasName, contextName);
            // The output is buffered so its calls can be renamed before they reach w.
            StringWriter tmpWriter = new StringWriter();
            element.renderChildren(tmpWriter, ctx);
            // The renderers write calls against ctx; renaming them draws on the offscreen canvas.
            w.write(tmpWriter.toString().replaceAll("\\bctx\\b", contextName));

            // The mask's content is painted on a canvas of its own, which is then composed onto the
            // element with destination-in, so the element shows only where the content is painted.
            // Drawn straight onto the element, each shape would clear all that lies outside it.
            createCanvas(w, contentCanvasName, contentContextName);
            tmpWriter = new StringWriter();
            // The mask's own children paint the content canvas, not the element's children.
            for (SvgElement child : children) {
                child.render(tmpWriter, ctx);
            }
            w.write(tmpWriter.toString().replaceAll("\\bctx\\b", contentContextName));
            // The identity transform makes drawImage copy pixel for pixel between two canvases of
            // one size. Without it, the transform that createCanvas copied would shift the content
            // again.
            w.write(contextName + ".setTransform(1,0,0,1,0,0);\n");
            w.write(contextName + ".globalCompositeOperation='destination-in';\n");
            w.write(contextName + ".drawImage(" + contentCanvasName + ",0,0);\n");

            // save and restore keep the main context's transform for whatever is drawn after the
            // mask.
            w.write("ctx.save();\n");
            w.write("ctx.setTransform(1,0,0,1,0,0);\n");
            w.write("ctx.drawImage(" + canvasName + ",0,0);\n");
            w.write("ctx.restore();\n");
        } catch (IOException e) {
            throw new RuntimeException("IOException thrown while applying a mask.", e);
        }
    }

    /**
     * An offscreen canvas the size of the main one that starts with its transform and drawing
     * state, which the element's setContext has already written to ctx.
     */
    private void createCanvas(Writer w, String canvasName, String contextName) throws IOException {
        w.write("var " + canvasName + " = document.createElement('canvas');\n");
        // The canvas has the main canvas's pixel size, so both drawImage calls at 0,0 line up.
        w.write(canvasName + ".width=ctx.canvas.width;\n");
        w.write(canvasName + ".height=ctx.canvas.height;\n");
        w.write("var " + contextName + " = " + canvasName + ".getContext('2d');\n");
        w.write(contextName + ".setTransform(ctx.getTransform());\n");
        // Only these properties are copied; any other state starts at the canvas defaults.
        w.write("['fillStyle','strokeStyle','lineWidth','lineCap','lineJoin','miterLimit','font','textBaseline','dasharray']"
                + ".forEach(function(p){" + contextName + "[p]=ctx[p];});\n");
    }
}
