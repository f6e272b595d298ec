package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

/**
 * Renders nothing itself; apply() draws a filtered element with the canvas filter that its
 * feGaussianBlur primitive translates to. Other primitives are not translated, and an element
 * whose filter has none that are draws unfiltered.
 */
public class Filter extends SvgElementBase implements SvgFilter {

    public Filter(Node node, Ctx ctx) {
        super(node, ctx);
    }

    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        // do nothing, wait to be applied to an element
    }

    @Override
    public void apply(Writer w, Ctx ctx, SvgElement element) {
        try {
            for (SvgElement child : children) {
                // A primitive this converter does not translate is kept as TagNotImplemented. The
                // prefix is stripped so that a namespaced svg:feGaussianBlur matches too, and the
                // name is compared in lower case.
                if (child instanceof TagNotImplemented
                        && ((TagNotImplemented) child).getNode().nodeName().replaceAll("^[^:]+:", "").equals("fegaussianblur")) {
                    // The canvas blur has one radius, so only the first standard deviation is
                    // used. The filter is part of the state that the element's restore undoes.
                    String stdDeviation = ((TagNotImplemented) child).getNode().attr("stddeviation");
                    // For stdDeviation "2 3" this writes ctx.filter='blur('+2E0+'px)'.
                    w.write(SvgUtil.toExpr("ctx.filter='blur('+%s+'px)';\n", SvgUtil.toNumberArray(stdDeviation).get(0)));
                }
            }
            // The children are drawn after the filter statement, so they are blurred. With no blur
            // child they are drawn unfiltered.
            element.renderChildren(w, ctx);
        } catch (IOException e) {
            throw new RuntimeException("IOException thrown while applying a filter.", e);
        }
    }
}
