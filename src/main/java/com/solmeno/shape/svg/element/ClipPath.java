/*
 * Turns an SVG clipPath into one canvas clip: path-capable children write their paths into a
 * buffer, which is merged into a single path and then clipped.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class ClipPath extends SvgElementBase {

  private static java.util.regex.Pattern BEGIN_PATH = java.util.regex.Pattern.compile("^ctx.beginPath\\(\\);\\s", java.util.regex.Pattern.MULTILINE);

  public ClipPath(Node node, Ctx ctx) {
    super(node, ctx);
  }

  @Override
  public void render(Writer out, Ctx ctx) throws IOException {
    // clip paths are not rendered; they are applied through apply
  }

  public void apply(Writer out, Ctx ctx) throws IOException {
    StringWriter pathRender = new StringWriter();
    for (SvgElement child : children) {

      // render each sub element
      if (child instanceof SupportsSvgPathElement) {
        ((SupportsSvgPathElement)child).path(pathRender, ctx);
      }

    }
    String innerRender = pathRender.toString();
    // remove the redundant ctx.beginPath calls
    innerRender = BEGIN_PATH.matcher(innerRender).replaceAll("");

    // One beginPath replaces the stripped ones; MULTILINE makes ^ match each line start, so every
    // child's leading call goes and the shapes join one path.
    ctx.beginPath(out);
    out.write(innerRender);
    ctx.clip(out);

  }
}
