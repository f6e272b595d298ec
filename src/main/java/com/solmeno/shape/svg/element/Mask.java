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
            int n = ++count;
            String canvasName = "maskCanvas_" + n;
            String contextName = "maskCtx_" + n;
            // The offscreen canvas matches the main one and starts with its transform and
            // drawing state, which the element's setContext has already written to ctx.
            w.write("var " + canvasName + " = document.createElement('canvas');\n");
            w.write(canvasName + ".width=ctx.canvas.width;\n");
            w.write(canvasName + ".height=ctx.canvas.height;\n");
            w.write("var " + contextName + " = " + canvasName + ".getContext('2d');\n");
            w.write(contextName + ".setTransform(ctx.getTransform());\n");
            w.write("['fillStyle','strokeStyle','lineWidth','lineCap','lineJoin','miterLimit','font','textBaseline','dasharray']"
                    + ".forEach(function(p){" + contextName + "[p]=ctx[p];});\n");

            StringWriter tmpWriter = new StringWriter();
            element.renderChildren(tmpWriter, ctx);
            // Only the parts of the element under the mask's painted content are kept.
            tmpWriter.write("ctx.globalCompositeOperation='destination-in';\n");
            for (SvgElement child : children) {
                child.render(tmpWriter, ctx);
            }
            // The renderers write calls against ctx; renaming them draws on the offscreen canvas.
            w.write(tmpWriter.toString().replaceAll("\\bctx\\b", contextName));

            w.write("ctx.save();\n");
            w.write("ctx.setTransform(1,0,0,1,0,0);\n");
            w.write("ctx.drawImage(" + canvasName + ",0,0);\n");
            w.write("ctx.restore();\n");
        } catch (IOException e) {
            throw new RuntimeException("IOException thrown while applying a mask.", e);
        }
    }
}
